/*
 * Offers the signing choices for one document version. Sign, mark and mark-and-sign each open
 * MarkSignFragment with the document id, version and extension, and PDF files also get a
 * graphometric signature button. That button uses the stored offline copy when SessionManager has
 * one. Otherwise, once write-storage permission is granted, it reuses a temp copy that already has
 * signed fields or downloads the file with DocumentOpenTask. Each path sets the inherited pdfPath
 * before it starts CountFieldsTask or SignDocumentTask.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnedor.android.namirialfea.DalnedorFEA;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.OfflineDoc;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SignTypesFragment extends OfflineSignFragment {

    private View progressView;
    BaseActivity activity;
    Context context;
    private String fileExtension;
    private int signatureType;

    /**
     * Sets the inherited docId and docVersion plus the extension and signature type directly on
     * the instance, like the context, rather than through fragment arguments.
     */
    public static SignTypesFragment newInstance(Context context, int intDocId, int intDocVersion, String docExtension, int intSignatureType) {
        SignTypesFragment fragment = createWithContext(context);
        fragment.docId = intDocId;
        fragment.docVersion = intDocVersion;
        fragment.fileExtension = docExtension;
        fragment.signatureType = intSignatureType;
        return fragment;
    }

    private static SignTypesFragment createWithContext(Context context) {
        SignTypesFragment fragment = new SignTypesFragment();
        fragment.getActionBar().setMenuState(0);
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_metadata_sign_types, container, false);

        activity = (BaseActivity) getActivity();
        if (context == null) {
            // Falls back to the application context when the fragment was built without
            // newInstance; this context feeds the permission check, the download client, dialogs
            // and toasts.
            context = getActivity().getApplicationContext();
        }

        setupActionBar();

        progressView = rootView.findViewById(R.id.loading);

        rootView.findViewById(R.id.signature_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reshowFragment(MarkSignFragment.newInstance(view.getContext(), MarkSignFragment.OperationMode.SIGN, docId, docVersion, fileExtension));
            }
        });

        rootView.findViewById(R.id.mark_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reshowFragment(MarkSignFragment.newInstance(view.getContext(), MarkSignFragment.OperationMode.MARK, docId, docVersion, fileExtension));
            }
        });

        rootView.findViewById(R.id.mark_signature_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.reshowFragment(MarkSignFragment.newInstance(view.getContext(), MarkSignFragment.OperationMode.MARK_AND_SIGN, docId, docVersion,  fileExtension));
            }
        });

        if (SurferUtils.isPdfFile(fileExtension)) {
            rootView.findViewById(R.id.graphometric_signature_btn).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.graphometric_signature_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SessionManager repository = SessionManager.getInstance(getActivity());
                    OfflineDoc doc = repository.getOfflineDoc(docId, docVersion);

                    // An offline copy skips both the permission request and the download; its path
                    // goes straight to CountFieldsTask.
                    if (doc != null) {
                        pdfPath = doc.filePath;
						new CountFieldsTask().execute();
                    } else {
                        requestWriteExternalStorage();
                    }
                }
            });
        } else {
            rootView.findViewById(R.id.graphometric_signature_btn).setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * EasyPermissions calls this method again once the permission for request code 19014 is
     * granted, so the same code has to be passed to requestPermissions below.
     */
    @AfterPermissionGranted(19014)
    private void requestWriteExternalStorage() {
        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if(EasyPermissions.hasPermissions(context, perms)) {
			// Check whether the local PDF already has signed fields.
			boolean hasFields = hasSignatureFields(docId, docVersion, fileExtension);
			// A temp copy that already carries signed fields goes to SignDocumentTask instead of
			// a new download.
			if(hasFields) {
				new SignDocumentTask().execute();
			} else {
				new DocumentOpenTask().execute();
			}
		} else {
            EasyPermissions.requestPermissions(this,
				getString(R.string.write_ext_storage_rationale),
				19014,
				perms);
        }
    }

	/**
	 * Builds the temp-copy path from id, version and lowercased extension, so doc 42, version 3
	 * and extension "PDF" give 42_3.pdf in the temp directory. Returns true only when that file
	 * exists, opens, and reports at least one signed field, and in that case it also sets pdfPath.
	 */
	private boolean hasSignatureFields(int docId, int docVersion, String fileExtension) {
	  boolean result = false;

	  String filePath = SurferUtils.getSurferTempDirectory() +
		  File.separator + docId + "_" + docVersion + "." +
		  fileExtension.toLowerCase();
	  // Only a name ending in .pdf is opened, so any other extension returns false without
	  // touching the file.
	  if(StringUtils.isNotEmpty(filePath) && filePath.endsWith(".pdf")) {
		File file = new File(filePath);
		if(file.exists()) {
		  try {
			DalnedorFEA dalnedorFEA = new DalnedorFEA(filePath, "");
			List fields = dalnedorFEA.getSignatureFieldsSigned();

			if (fields != null && fields.size() > 0) {
			  result = true;
			  pdfPath = filePath;
			}
		  } catch (IOException e) {
			e.printStackTrace();
		  }
		}
	  }

	  return result;
	}

    @Override
    public void onResume() {
        super.onResume();

        setupActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onProgressStart() {
        super.onProgressStart();

        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressEnd() {
        super.onProgressEnd();

        progressView.setVisibility(View.GONE);
    }

	/**
	 * Downloads the document for the chosen signature type through TopMediaClient, which reports
	 * either the local path or an error in the ServiceResult. A path is stored in pdfPath and
	 * starts CountFieldsTask, while an error is shown in a dialog.
	 */
	private class DocumentOpenTask extends AsyncTask<Void, Void, Boolean> {
      TopMediaClient processor = null;
      ServiceResult<String> result;
      Boolean success = true;

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        processor = new TopMediaClient(context);
        result = new ServiceResult<>();
        progressView.setVisibility(View.VISIBLE);
      }

      @Override
      protected Boolean doInBackground(Void... params) {
        try {
          processor.downloadFile(context, docId, docVersion, fileExtension,
              signatureType, result);
        } catch (Exception e) {
          // An exception leaves onPostExecute to hide the progress view with no message shown.
          success = false;
        }

        return success;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        progressView.setVisibility(View.GONE);

        if (result) {
          // The parameter result is the task outcome and this.result is the service answer; both
          // have to succeed before pdfPath is replaced.
          if (this.result.isFailed()) {
            SurferUtils.showErrorDialog(context, this.result.getError());
          } else {
            try {
              pdfPath = this.result.getValue();
              new CountFieldsTask().execute();
            }
            catch (Exception ex) {
              SurferUtils.showToast(context, "We are sorry. No default app can open this file type.");
            }
          }
        }
      }
    }
}
