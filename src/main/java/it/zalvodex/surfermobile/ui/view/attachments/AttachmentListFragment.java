/*
 * Shows the documents of one dossier that a blog post names, and opens one when tapped.
 * newInstance stores the context, the post's descriptors and the dossier id. onCreateView then
 * builds the list and starts LoadAttachmentsTask, which fetches the dossier off the main thread,
 * keeps the details matching a descriptor, names each one and hands the result to the adapter. A
 * tap stores the row in pendingAttachment and goes through the storage permission check. Once
 * granted, DownloadTask fetches the file and opens it in another app through a content URI.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import it.zalvodex.surfermobile.ExternalStoragePublicFileProvider;
import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.model.AttachmentDescriptor;
import it.zalvodex.surfermobile.model.AttachmentDossier;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.DossierDescriptor;
import it.zalvodex.surfermobile.model.DossierDetail;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.AttachmentDossierAdapter;
import it.zalvodex.surfermobile.ui.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The attachments of a dossier blog post: the dossier's documents named in the post, each opened
 * on a tap. The dossier twin of AttachmentsFragment.
 */
public class AttachmentListFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

    Context appContext;
    DocumentService dataService;

    private RelativeLayout loadingView;
    private AttachmentDossierAdapter adapter;

    private List<AttachmentDescriptor> descriptors = new ArrayList<>();
    private List<AttachmentDossier> attachments = new ArrayList<>();
    private Integer dossierId;

    private AttachmentDossier pendingAttachment;

    public static AttachmentListFragment newInstance(Context context, List<AttachmentDescriptor> desc, int id) {
        AttachmentListFragment fragment = new AttachmentListFragment();
        // capitalizeFully lower-cases all but each word's first letter, so "ATTACHMENTS" becomes
        // "Attachments"; menu state 0 asks for no toolbar menu.
        fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.attachments)));
        fragment.getActionBar().setMenuState(0);
        fragment.appContext = context;
        fragment.descriptors = desc;
        fragment.dossierId = id;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workinggroups_fragment, container, false);
        // Falls back to the application context when newInstance did not set one.
        if (appContext == null)
            appContext = getActivity().getApplicationContext();
        setupActionBar();
        dataService = DocumentService.getInstance(getActivity());

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new AttachmentDossierAdapter(appContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The no-data view starts hidden and is shown again by LoadAttachmentsTask when nothing
        // could be listed.
        this.container = (RelativeLayout) view.findViewById(R.id.no_data_found);
        this.container.setVisibility(View.GONE);

        // The load starts on every onCreateView, so recreating the view fetches the dossier again.
        new LoadAttachmentsTask().execute();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // attachments is the same list handed to the adapter, so the row's position indexes it
        // directly.
        pendingAttachment = attachments.get(position);
        // pendingAttachment carries the tap across the permission request, which may finish later
        // in a callback.
        requestWriteExternalStorage();
    }

    /**
     * Tagged with the same request code passed to requestPermissions below, so EasyPermissions can
     * run this method again once that request is granted.
     */
    @AfterPermissionGranted(19021)
    private void requestWriteExternalStorage() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(appContext, perms)) {
            DossierDetail detail = pendingAttachment.detail;
            // Cleared once taken, so one tap leads to one download.
            pendingAttachment = null;
            LoadingDialog dialog = new LoadingDialog(appContext, appContext.getString(R.string.download) + " " + detail.fileExt,
                    (d, which) -> d.cancel());
            new DownloadTask(detail, dialog).execute();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.write_ext_storage_rationale), 19021, perms);
        }
    }

    private boolean isInPost(DossierDetail detail) {
        for (AttachmentDescriptor d : descriptors) {
            // A detail matches only when both its ID equals the descriptor's tID and its DID
            // equals its dID; null ids and null descriptors never match. For example, tID 5 and
            // dID 12 match detail ID 5 with DID 12, but not ID 5 with DID 13.
            if (d != null && detail.ID != null && detail.ID.equals(d.gettID()) && detail.DID != null && detail.DID.equals(d.getdID()))
                return true;
        }
        return false;
    }

    /**
     * Loads the dossier and keeps the documents the post names, each titled by its local document
     * type or, failing that, by the dossier name in its metadata.
     */
    private class LoadAttachmentsTask extends AsyncTask<Void, Void, Boolean> {
        TopMediaClient service;
        /**
         * Filled by getDossier in the background and read again in onPostExecute to decide on the
         * error dialog.
         */
        ServiceResult<DossierDescriptor> result = new ServiceResult<>();
        List<AttachmentDossier> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the client exists before
            // doInBackground uses it.
            service = new TopMediaClient(appContext);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                service.getDossier(dossierId, result);
                DossierDescriptor dossier = result.getValue();
                // A failed call or an empty dossier still returns true with nothing loaded, so
                // onPostExecute can show the service error and the no-data view.
                if (result.isFailed() || dossier == null || dossier.dossierDetails == null)
                    return true;
                for (DossierDetail detail : dossier.dossierDetails) {
                    if (detail == null || !isInPost(detail)) continue;
                    // Looks up the document type stored on the device first; the server metadata
                    // call below runs only for details with no local name.
                    DcmtTypeLightDescriptor type = dataService.getDcmtTypeByTid(detail.ID);
                    String name = type != null ? type.dcmtTypeNameLocalized : null;
                    if (name == null) {
                        ServiceResult<SearchResultDescriptor> metadata = new ServiceResult<>();
                        service.getMetadata(detail.ID, detail.DID, metadata);
                        List<Map<MetadataType, String>> rows = metadata.isFailed() || metadata.getValue() == null ? null : metadata.getValue().resolveMetadatas();
                        // Only the first metadata row is read, and its DossierName becomes the
                        // title.
                        if (rows != null && rows.size() > 0 && rows.get(0) != null)
                            name = rows.get(0).get(MetadataType.DossierName);
                    }
                    // A detail with no name from either source is left out of the list.
                    if (name != null) loaded.add(new AttachmentDossier(detail, name));
                }
                return true;
            } catch (Exception e) {
                // Any exception ends with false, which shows the no-data view but no error dialog.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingView.setVisibility(View.GONE);
            // The error dialog appears only for a failure reported in result, not for an exception
            // thrown in the background.
            if (success && result.isFailed())
                SurferUtils.showErrorDialog(appContext, result.getError());
            // Swapped in on the main thread together with the adapter, so tap positions and rows
            // stay in step.
            attachments = loaded;
            adapter.setDossiers(attachments);
            // The no-data view shows after an exception or when nothing was kept.
            container.setVisibility(success && !attachments.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        DossierDetail detail;
        LoadingDialog progressDialog;
        ServiceResult<String> result = new ServiceResult<>();

        DownloadTask(DossierDetail detail, LoadingDialog progressDialog) {
            this.detail = detail;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                DcmtTypeLightDescriptor type = dataService.getDcmtTypeByTid(detail.ID);
                new TopMediaClient(appContext).downloadFile(appContext, detail.ID, detail.DID, detail.fileExt,
                        type != null ? type.templateTid : 0, result);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();
            // A thrown exception just closes the dialog with no message.
            if (!success) return;
            if (result.isFailed()) {
                SurferUtils.showErrorDialog(appContext, result.getError());
                return;
            }
            try {
                File file = new File(result.getValue());
                // The extension is taken from the downloaded path, e.g. a file ending in ".pdf"
                // gives "pdf" and then the MIME type "application/pdf".
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file is shared through the app's file provider under this authority, and the
                // read flag below lets the viewer open that URI.
                intent.setDataAndType(ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", file),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                SurferUtils.showToast(appContext, "We are sorry. No default app can open this file type.");
            }
        }
    }
}
