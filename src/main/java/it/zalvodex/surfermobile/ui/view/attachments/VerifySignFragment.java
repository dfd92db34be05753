/*
 * Shows the signature verification result for one document version: the signers in a list, with a
 * header that appears only when the document is verified. onCreateView sets up the views and
 * starts LoadVerifyResultTask, whose ServiceResult subclass stores the value in verifyResult on
 * success. The result handler then picks one display: the server error in the no-data view, the
 * no-data message when there are no signers, or the signer list.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.VerifySignResult;
import it.zalvodex.surfermobile.ui.adapter.VerifySignersAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

public class VerifySignFragment extends OfflineSignFragment {

    Context context;
    ListView listView;
    VerifySignersAdapter signersAdapter;

    View loadingView;
    View noDataView;
    View headerView;

    BaseActivity hostActivity;

    /**
     * Document and version ids passed to verifySign; set only by newInstance.
     */
    int documentId;
    int versionId;
    VerifySignResult verifyResult;

    public static VerifySignFragment newInstance(Context context, int documentId, int versionId){
        VerifySignFragment frag = new VerifySignFragment();
        frag.getActionBar().setTitle(context.getString(R.string.verify_signs));
        frag.getActionBar().setMenuState(0);
        frag.documentId = documentId;
        frag.versionId = versionId;
        frag.context = context;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verify_sign_fragment, null);

        // A fragment not built through newInstance has no context yet, so the application context
        // is used.
        if (context == null) {
            context = this.getActivity().getApplicationContext();
        }

        hostActivity = (BaseActivity) getActivity();
        setupActionBar();

        headerView = view.findViewById(R.id.header);
        loadingView = view.findViewById(R.id.loading);
        noDataView = view.findViewById(R.id.no_data_found);
        listView = (ListView) view.findViewById(R.id.listview);

        signersAdapter = new VerifySignersAdapter(context);
        listView.setAdapter(signersAdapter);

        new LoadVerifyResultTask().execute();

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        setupActionBar();
    }

    class LoadVerifyResultTask extends AsyncTask<Void,Void,Boolean> {

        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<VerifySignResult> result;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            api = new TopMediaClient(context);

            // The anonymous subclass captures the value as it arrives, so verifyResult is filled
            // during the call itself rather than read back from result afterwards.
            result = new ServiceResult<VerifySignResult>() {

                @Override
                public void onSuccess(VerifySignResult value) {
                    super.onSuccess(value);
                    verifyResult = value;
                }
            };

            loadingView.setVisibility(View.VISIBLE);
            // Hides any message left from a previous load while the new one runs.
            noDataView.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try{
                api.verifySign(documentId, versionId, result);
            }
            catch(Exception e){
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            onVerifyResultLoaded(value);
        }

        protected void onVerifyResultLoaded(Boolean success){

            loadingView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);

            // A thrown exception ends with neither the list nor a message shown.
            if(!success)
                return;

            if(result.isFailed()) {

                TextView noDataText = (TextView) noDataView.findViewById(R.id.txtNoDataFound);
                noDataText.setText(result.getError());
                noDataView.setVisibility(View.VISIBLE);
                return;
            }

            // A missing level anywhere from the result down to the signer list, or an empty list,
            // shows the no-data message instead.
            if(verifyResult == null || verifyResult.signerInfoDescriptor == null || verifyResult.signerInfoDescriptor.signers == null || verifyResult.signerInfoDescriptor.signers.size() <= 0){
                TextView noDataText = (TextView) noDataView.findViewById(R.id.txtNoDataFound);
                noDataText.setText(R.string.no_data_found);
                noDataView.setVisibility(View.VISIBLE);
                return;
            }

            signersAdapter.setItems(verifyResult.signerInfoDescriptor.signers);

            // The header shows only for a verified result; the signers are listed either way.
            if(verifyResult.isVerified)
                headerView.setVisibility(View.VISIBLE);
            else
                headerView.setVisibility(View.GONE);
        }
    }
}
