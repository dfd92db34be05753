/*
 * Collects the empty signature fields of a PDF read from a path or from bytes. Every constructor
 * stores its input and password, then calls build. build clears the list, registers the listener
 * with FCAndroid, and passes this object to the file-based or byte-based extraction call.
 * addEmptyField wraps each field's position, size, page, visibility, reason and flags in an
 * FCSignatureEmptyField and appends it to the public emptyFields list.
 */
package com.dalnedor.android.namirialfea;

import java.io.File;
import java.util.ArrayList;

class FCSignaturesEmptyField {
    private byte[] mFileContent;
    private String mPath;
    private String mPassword;
    protected FCCallback mCallBack;
    public ArrayList<FCSignatureEmptyField> emptyFields;

    public FCSignaturesEmptyField(File path, String password, FCCallback listener) {
        emptyFields = new ArrayList();
        // A File is turned into its absolute path, so both path constructors extract through the
        // same string-based call.
        this.mPath = path.getAbsolutePath();
        this.mPassword = password;
        this.mCallBack = listener;
        this.build(false);
    }
    public FCSignaturesEmptyField(String path, String password, FCCallback listener) {
        emptyFields = new ArrayList();
        this.mPath = path;
        this.mPassword = password;
        this.mCallBack = listener;
        this.build(false);
    }

    public FCSignaturesEmptyField(byte[] bytes, String password, FCCallback listener) {
        emptyFields = new ArrayList();
        this.mFileContent = bytes;
        this.mPassword = password;
        this.mCallBack = listener;
        this.build(true);
    }

    public void addEmptyField(String fieldName, float x, float y, float width, float height, int page, boolean isVisible, String reason, boolean addCertificateToSigFields, boolean addPdfLockSigFields) {
        FCSignatureEmptyField toAdd = new FCSignatureEmptyField(fieldName, x, y, width, height, page, isVisible, reason, addCertificateToSigFields, addPdfLockSigFields);
        this.emptyFields.add(toAdd);
    }

    /**
     * Clearing first means a repeated build re-lists the fields instead of appending duplicates.
     */
    void build(boolean isBytes) {
        this.emptyFields.clear();
        FCAndroid.setCallBack(mCallBack);
        // The flag must match the constructor used, because the byte constructor leaves mPath null
        // and the path constructors leave mFileContent null.
        if (isBytes)
            FCAndroid.getPdfEmptySignatureFieldsFromBytes(this.mFileContent, this.mPassword, this);
        else
            FCAndroid.getPdfEmptySignatureFieldsFromFile(this.mPath, this.mPassword, this);
    }
}
