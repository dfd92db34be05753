/*
 * Signs a PDF off the UI thread with a fresh DalnedorFEA instance per run, picking field signing,
 * cropped-area signing or plain area signing from the SignatureAreaField type. While
 * doInBackground runs, the task is registered as the library's error listener, so onError writes
 * the error code and message into the shared mResult. onPostExecute then adds the boolean outcome
 * to that same object and passes it to the listener. The listener gets onStart before the work and
 * onEnd after it, so it must be set before execute for onStart to arrive.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnedor.android.namirialfea.DalnedorFEA;
import com.dalnedor.android.namirialfea.DalnedorFEAData;

import java.util.ArrayList;

public class SignAsyncTask extends AsyncTask<Void, Void, Boolean> implements DalnedorFEA.OnDalnedorFEAErrorListener {

    /**
     * Callbacks run on the UI thread through onPreExecute and onPostExecute; onEnd receives the
     * same result object that onError filled.
     */
    interface OnSignAsyncTaskListener {
        void onStart();
        void onEnd(SignAsyncTaskResult result);
    }

    private SignatureAreaField mSignatureAreaField;
    private DalnedorFEAData.SignatureData mSignatureData;
    /**
     * One result per task; error and errorMessage stay null unless the library reported an error
     * through onError.
     */
    private SignAsyncTaskResult mResult = new SignAsyncTaskResult();
    private OnSignAsyncTaskListener mListener;
    private Context mContext;

    public SignAsyncTask(Context mContext, SignatureAreaField signatureAreaField, DalnedorFEAData.SignatureData signatureData) {
        this.mSignatureAreaField = signatureAreaField;
        this.mSignatureData = signatureData;
        this.mContext = mContext;
    }

    public void setOnSignAsyncTaskListener(OnSignAsyncTaskListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null)
            mListener.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        DalnedorFEA dalnedorFEA = new DalnedorFEA();
        // Registered before setPDF, so errors the library reports while the file is opened also
        // land in mResult.
        dalnedorFEA.setOnDalnedorFEAErrorListener(this);

        dalnedorFEA.setPDF(mSignatureAreaField.fileName, mSignatureAreaField.password);

        boolean pdfSignedSuccess = false;

        // FIELD signs an existing named field, AREA_AUTOCROP calls signAreaCrop, and any other
        // type, that is AREA, calls signArea with the stored rectangle and page. A thrown
        // exception is only printed, so pdfSignedSuccess stays false and onEnd reports failure,
        // possibly with a null error.
        if (SignatureAreaField.SIGNATURE_FIELD_TYPE.FIELD == mSignatureAreaField.type) {

            try {
                pdfSignedSuccess = dalnedorFEA.signField(mContext, mSignatureAreaField.name, mSignatureAreaField.includeBiometricData, mSignatureData);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (SignatureAreaField.SIGNATURE_FIELD_TYPE.AREA_AUTOCROP == mSignatureAreaField.type) {

            try {
                pdfSignedSuccess = dalnedorFEA.signAreaCrop(
                        mContext,
                        mSignatureAreaField.name,
                        mSignatureAreaField.x0,
                        mSignatureAreaField.y0,
                        mSignatureAreaField.width,
                        mSignatureAreaField.height,
                        mSignatureAreaField.page,
                        mSignatureAreaField.includeBiometricData,
                        mSignatureData);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {
                pdfSignedSuccess = dalnedorFEA.signArea(
                        mContext,
                        mSignatureAreaField.name,
                        mSignatureAreaField.x0,
                        mSignatureAreaField.y0,
                        mSignatureAreaField.width,
                        mSignatureAreaField.height,
                        mSignatureAreaField.page,
                        mSignatureAreaField.includeBiometricData,
                        mSignatureData);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Detaches the task so the library instance no longer holds a reference to it.
        dalnedorFEA.setOnDalnedorFEAErrorListener(null);

        return pdfSignedSuccess;
    }

    @Override
    protected void onPostExecute(Boolean pdfSuccess) {
        super.onPostExecute(pdfSuccess);

        // Drops the context once the work is finished so the task does not keep it alive.
        mContext = null;

        mResult.success = pdfSuccess;
        if (mListener != null)
            mListener.onEnd(mResult);
    }

    @Override
    public void onError(DalnedorFEA.DalnedorFEAError error, String s) {
        mResult.error = error;
        mResult.errorMessage = s;
    }

    /**
     * Inner class whose package-private fields are read by the listener in the same package.
     */
    public class SignAsyncTaskResult {
        boolean                                     success;
        DalnedorFEA.DalnedorFEAError error;
        String errorMessage;

        ArrayList<DalnedorFEAData.SignatureFieldEmpty> emptySignatureFields;
        ArrayList<DalnedorFEAData.SignatureFieldSigned> signedSignatureList;
    }
}
