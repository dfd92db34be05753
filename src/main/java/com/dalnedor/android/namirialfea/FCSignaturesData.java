/*
 * Gathers the signature records of a document given as a file or as bytes. Each constructor loads
 * the content, registers the listener with FCAndroid, and passes the content, password and this
 * object to FCAndroid.getSignaturesDataFromBytes. addSignatureData is how records reach
 * signaturesData: each call wraps its arguments in an FCSignatureData and appends it. The list is
 * public and is filled during construction, not later.
 */
package com.dalnedor.android.namirialfea;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FCSignaturesData {
    public ArrayList<FCSignatureData> signaturesData;
    private byte[] content;
    private String password;
    protected FCCallback mCallBack;

    public FCSignaturesData(File path, String password, FCCallback listener) throws IOException {
        signaturesData = new ArrayList();
        // A null result from readFile is turned into a FileNotFoundException naming the path.
        content = CertificateData.readFile(path);
        if (content == null) throw new FileNotFoundException(path.getPath());
        this.password = password;
        this.mCallBack = listener;
        this.signaturesData.clear();
        // The callback is registered through a static call, so it is tied to FCAndroid rather than
        // to this instance.
        FCAndroid.setCallBack(mCallBack);
        FCAndroid.getSignaturesDataFromBytes(content, password, this);
    }

    public FCSignaturesData(byte[] bytes, String password, FCCallback listener) {
        signaturesData = new ArrayList();
        // The array is kept as passed, and null is not checked here.
        this.content = bytes;
        this.password = password;
        this.mCallBack = listener;
        this.signaturesData.clear();
        FCAndroid.setCallBack(mCallBack);
        FCAndroid.getSignaturesDataFromBytes(content, password, this);
    }

    @SuppressWarnings("unused")
    public void addSignatureData(boolean valid, String field_name, String hash_algorithm, boolean coverWholeDocument, Calendar signature_date, Date cert_not_before, Date cert_not_after, String cert_algorithm, String cert_root_state, String cert_root_organization, String cert_root_organization_unity, String cert_root_authority, String cert_user_state, String cert_user_organization, String cert_user_name, String cert_user_serialnumber, String location, String reason, String contact_info, int page_pop) {
        // The page_pop parameter becomes the record's page.
        FCSignatureData toAdd = new FCSignatureData(valid, field_name,hash_algorithm , coverWholeDocument, signature_date, cert_not_before, cert_not_after, cert_algorithm, cert_root_state, cert_root_organization, cert_root_organization_unity, cert_root_authority, cert_user_state, cert_user_organization, cert_user_name, cert_user_serialnumber, location, reason, contact_info, page_pop);
        this.signaturesData.add(toAdd);
    }
}
