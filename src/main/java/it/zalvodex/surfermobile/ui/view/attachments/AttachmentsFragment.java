/*
 * Shows the documents attached to one working group and lets the user download and open them. A
 * chain of tasks starts when the view is created: LoadListTask fetches the group's documents for
 * parentId, LoadResultsTask fetches the group's draft folder, and ResolveTask turns both into
 * Attachment rows. ResolveTask keeps only the metadata maps that resolveMetadata can match against
 * the descriptors given to newInstance. A tap stores the row in pendingAttachment and goes through
 * the storage permission check; DownloadTask then fetches the file and openFile hands it to a
 * viewer app. Every task reads the shared fields appContext, parentId, dataService and the views
 * set up in onViewCreated.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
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
import it.zalvodex.surfermobile.model.Attachment;
import it.zalvodex.surfermobile.model.AttachmentDescriptor;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.AttachmentAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment is its own list click listener, so a tapped row position maps straight to an index
 * in attachments.
 */
public class AttachmentsFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {
    
    /**
     * Set by newInstance, or in onViewCreated from the activity's application context when still
     * null; used for strings, the API clients, the adapter and dialogs.
     */
    Context appContext;
    BaseActivity hostActivity;
    
    DocumentService dataService;
    
    private RelativeLayout loadingView;
    private ListView listView;
    private AttachmentAdapter adapter;
    
    /**
     * Lookup table for findDescriptorId; a null list makes every lookup fail, so every row is
     * dropped.
     */
    private List<AttachmentDescriptor> descriptors = new ArrayList<>();
    /**
     * Replaced wholesale by ResolveTask and indexed by onItemClick, so it must stay in the same
     * order as the adapter's rows.
     */
    private List<Attachment> attachments = new ArrayList<>();
    /**
     * Only newInstance sets this; both network tasks send it as the working group id.
     */
    private Integer parentId;
    
    /**
     * Keeps the tapped row while a permission request is pending; it is cleared only once a
     * download has started.
     */
    private Attachment pendingAttachment;
    
    public AttachmentsFragment() {
        super();
    }
    
    /**
     * The values are stored in plain fields rather than in an arguments Bundle, so a fragment that
     * the framework recreates through the empty constructor has them at their defaults.
     * capitalizeFully lowercases everything after each word's first letter; for example, "MY
     * FILES" becomes "My Files".
     */
    public static AttachmentsFragment newInstance(Context context, List<AttachmentDescriptor> desc, int id) {
        AttachmentsFragment fragment = new AttachmentsFragment();
        fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.attachments)));
        fragment.getActionBar().setMenuState(0);
        
        fragment.appContext = context;
        fragment.descriptors = desc;
        fragment.parentId = id;
        
        return fragment;
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the working-groups layout, which must provide the loading, list and no_data_found
        // ids looked up below.
        return inflater.inflate(R.layout.workinggroups_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        if (appContext == null)
            appContext = getActivity().getApplicationContext();
        
        hostActivity = (BaseActivity) getActivity();
        setupActionBar();
        
        dataService = DocumentService.getInstance(getActivity());
        
        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);
        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);
        // The adapter starts empty and gets its rows only from ResolveTask.showResults.
        adapter = new AttachmentAdapter(appContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // container is the empty-state view; it stays hidden until a load fails or ends with no
        // rows.
        container = (RelativeLayout) view.findViewById(R.id.no_data_found);
        container.setVisibility(View.GONE);
        
        // Starts the load chain: LoadListTask, then LoadResultsTask, then ResolveTask, each
        // launched from the previous task's onPostExecute.
        new LoadListTask().execute();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pendingAttachment = attachments.get(position);
        requestWriteExternalStorage();
    }
    
    /**
     * EasyPermissions calls this method again once request 19005 is granted, and it then reads
     * pendingAttachment; the code must match the one passed to requestPermissions below.
     */
    @AfterPermissionGranted(19005)
    private void requestWriteExternalStorage() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When the permission is already held, the download starts at once and the pending row is
        // cleared, so a later callback does nothing with it.
        if (EasyPermissions.hasPermissions(appContext, perms)) {
            download(pendingAttachment);
            pendingAttachment = null;
        }
        else {
            EasyPermissions.requestPermissions(this, getString(R.string.write_ext_storage_rationale),
                    19005, perms);
        }
    }
    
    private void download(Attachment attachment) {
        // DID and TID come back as strings; a missing one defaults to 0, and a non-numeric one
        // makes Integer.valueOf throw.
        String didValue = attachment.metadatas.get(MetadataType.DID);
        String tidValue = attachment.metadatas.get(MetadataType.TID);
        String file_ext = attachment.metadatas.get(MetadataType.FileExt);
        
        int did = 0, tid = 0;
        
        if (didValue != null) did = Integer.valueOf(didValue);
        if (tidValue != null) tid = Integer.valueOf(tidValue);
    
        String msg = appContext.getString(R.string.download) + " " + file_ext;
        String metadataString = getResources().getString(R.string.archive_section_metadata);
        // The resource text is upper-cased and compared exactly, so only an upper-case FileExt
        // value counts as a metadata entry.
        boolean isMetadata = metadataString.toUpperCase().equals(file_ext);
    
        // metadata entries are not downloaded
        if (isMetadata) {
            return;
        }
        
        // The cancel button only closes the dialog; nothing in this listener touches the
        // DownloadTask.
        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
    
        LoadingDialog dialog = new LoadingDialog(appContext, msg, onCancelListener);
        // The file extension is passed in as the task's fileName argument.
        new DownloadTask(tid, did, dialog, file_ext).execute();
    }
    
    /**
     * Gets the MIME type from the file's extension; for example, "/x/report.pdf" gives "pdf" and
     * then "application/pdf". It shares the file through the provider authority and grants the
     * viewer read access. If no app handles the type, startActivity throws, and onDownloadFinished
     * catches that and shows a toast.
     */
    protected void openFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        
        Uri uri = Uri.fromFile(file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Uri fileUri = ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", file);
        intent.setDataAndType(fileUri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
    }
    
    // Drafts (tid 6) are matched by draft id and yield the document id; others yield 1 when found
    private Integer findDescriptorId(int tid, int did) {
        // The first matching descriptor wins. Example: with descriptors [{tID 6, draftID 42, dID
        // 900}], the call (6, 42) returns 900 and (6, 43) returns null; with [{tID 3, dID 17}],
        // the call (3, 17) returns 1.
        if (descriptors == null)
            return null;
    
        for (AttachmentDescriptor d : descriptors) {
            if (d == null) continue;
            
            Integer t = d.gettID();
            // Comparing a boxed Integer with an int unboxes it, so the values are compared
            // numerically, not by reference.
            if (t == null || t != tid) continue;
    
            if (tid == 6) {
                Integer draft = d.getDraftID();
                if (draft == null || draft != did) continue;
    
                Integer id = d.getdID();
                return id;
            }
            
            Integer d_id = d.getdID();
            if (d_id == null || d_id != did) continue;
    
            return 1;
        }
        
        return null;
    }
    
    /**
     * Returns the same map it was given (possibly changed) when the row is known to the
     * descriptors, or null to drop it. For draft rows (TID "6") it prefers DraftID. Example: {TID
     * "6", DraftID "42", DID "5"} with descriptor {tID 6, draftID 42, dID 900} returns the map
     * with DID set to "900".
     */
    private Map<MetadataType, String> resolveMetadata(Map<MetadataType, String> md) {
        if (md == null)
            return null;
    
        String tid = md.get(MetadataType.TID);
        String did = md.get(MetadataType.DID);
        
        if (tid != null && tid.equals("6")) {
            String draftId = md.get(MetadataType.DraftID);
        
            if (draftId != null) {
                Integer dId = findDescriptorId(Integer.valueOf(tid), Integer.valueOf(draftId));
            
                // When a draft id finds no descriptor, control falls through to the final return
                // null.
                if (dId != null) {
                    String s = String.valueOf(dId);
                    // Writes into the caller's map, so the Attachment built from it downloads by
                    // the resolved document id.
                    md.put(MetadataType.DID, s);
                    return md;
                }
            }
            else {
                // A draft-type row without a DraftID is matched by its DID as a draft id, and the
                // map is returned unchanged.
                if (did != null) {
                    Integer id = findDescriptorId(Integer.valueOf(tid), Integer.valueOf(did));
                    if (id != null) return md;
                }
                return null;
            }
        }
        else if (tid != null && did != null) {
            // Rows of other types need both TID and DID; a row missing either is dropped.
            Integer id = findDescriptorId(Integer.valueOf(tid), Integer.valueOf(did));
            if (id != null) return md;
            return null;
        }
        
        return null;
    }
    
    /**
     * Builds the attachment list off the main thread. It turns the group's document results into
     * rows titled with their localized type name, then adds draft-folder rows titled with their
     * Nome metadata.
     */
    private class ResolveTask extends AsyncTask<Void, Void, Boolean> {
        
        List<SearchResultDescriptor> results;
        SearchResultDescriptor folderResult;
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible on the main thread.
         */
        List<Attachment> resolved;
        
        public ResolveTask(List<SearchResultDescriptor> results, SearchResultDescriptor folderResult) {
            this.results = results;
            this.folderResult = folderResult;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected Boolean doInBackground(Void... voids) {
            resolved = new ArrayList<>();
            
            if (results != null) {
                for (SearchResultDescriptor descriptor : results) {
                    if (descriptor == null) continue;
                
                    // Every metadata map (one per document) is used. Results whose document type
                    // is unknown to the data service, or has no localized name, are skipped.
                    List<Map<MetadataType, String>> mds = descriptor.resolveMetadatas();
                    // The type is looked up once per result, and its name and template tid are
                    // shared by every metadata map of that result.
                    DcmtTypeLightDescriptor dcmt = dataService.getDcmtTypeByTid(descriptor.fromTID);
                    if (mds != null && dcmt != null) for (Map<MetadataType, String> md : mds) {
                        String title = dcmt.dcmtTypeNameLocalized;
                        int templateTid = dcmt.templateTid;
                    
                        // This local shadows the field, which is why the list is reached through
                        // this.resolved.
                        Map<MetadataType, String> resolved = resolveMetadata(md);
                        if (resolved != null && title != null) {
                            Attachment a = new Attachment(resolved, title, templateTid);
                            this.resolved.add(a);
                        }
                    }
                }
            }
            
            if (folderResult != null) {
                List<Map<MetadataType, String>> mds = folderResult.resolveMetadatas();
                if (mds != null) {
                    for (Map<MetadataType, String> md : mds) {
                        Map<MetadataType, String> resolved = resolveMetadata(md);
                        if (resolved != null && resolved.containsKey(MetadataType.Nome)) {
                            String name = resolved.get(MetadataType.Nome);
                            if (name != null) {
                                // Folder rows carry template tid 0.
                                Attachment a = new Attachment(resolved, name, 0);
                                this.resolved.add(a);
                            }
                        }
                    }
                }
            }
            // Returns true on every path, so an empty list shows the empty-state view rather than
            // counting as a failure.
            return true;
        }
        
        protected void showResults(Boolean success) {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (success) {
                // Swapping the list here keeps onItemClick's indices in step with what the adapter
                // shows.
                attachments= resolved;
                
                if (attachments != null && attachments.size() > 0) {
                    adapter.setAttachments(attachments);
                    container.setVisibility(View.GONE);
                }
                else {
                    container.setVisibility(View.VISIBLE);
                }
            }
            else {
                container.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            showResults(result);
        }
    }
    
    /**
     * The second step of the load chain: it passes the document results from LoadListTask through
     * unchanged and fetches the group's draft folder before resolving.
     */
    private class LoadResultsTask extends AsyncTask<Void, Void, Boolean> {
        
        List<SearchResultDescriptor> results;
        TopMediaClient service = null;
        ServiceResult<SearchResultDescriptor> resultHolder;
        
        public LoadResultsTask(List<SearchResultDescriptor> results) {
            super();
            this.results = results;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the background call; the client writes its outcome
            // into resultHolder, not into a return value.
            service = new TopMediaClient(appContext);
            resultHolder = new ServiceResult<>();
            
            loadingView.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean success = true;
            try {
                service.getWorkingGroupDraft(parentId, resultHolder);
            }
            catch (Exception e) {
                // Only a thrown exception counts as failure here; errors the service reports are
                // read from resultHolder afterwards.
                success = false;
            }
            return success;
        }
        
        protected void onResultsLoaded(Boolean success) {
            // Hidden here and shown again by ResolveTask.onPreExecute when the chain goes on.
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            
            if (success) {
                if (resultHolder.isFailed()) {
                    SurferUtils.showErrorDialog(appContext, resultHolder.getError());
                    container.setVisibility(View.VISIBLE);
                }
                else {
                    SearchResultDescriptor folder = resultHolder.getValue();
                    // The folder value may be null; ResolveTask then builds rows from the document
                    // results only.
                    new ResolveTask(results, folder).execute();
                }
            }
            else {
                container.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            onResultsLoaded(result);
        }
    }
    
    /**
     * The first step of the load chain: it fetches the working group's documents for parentId.
     */
    private class LoadListTask extends AsyncTask<Void, Void, Boolean> {
        
        TopMediaClient service = null;
        ServiceResult<List<SearchResultDescriptor>> resultHolder;
    
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(appContext);
            resultHolder = new ServiceResult<>();
            
            loadingView.setVisibility(View.VISIBLE);
        }
    
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean success = true;
            try {
                service.getWorkingGroupDocuments(parentId, resultHolder);
            }
            catch (Exception e) {
                success = false;
            }
            return success;
        }
    
        protected void onListLoaded(Boolean success) {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        
            if (success) {
                if (resultHolder.isFailed()) {
                    SurferUtils.showErrorDialog(appContext, resultHolder.getError());
                    container.setVisibility(View.VISIBLE);
                }
                else {
                    List<SearchResultDescriptor> results = resultHolder.getValue();
                    // A missing list becomes empty, so the chain still goes on and fetches the
                    // draft folder.
                    if (results == null) results = Collections.emptyList();
                    new LoadResultsTask(results).execute();
                }
            }
            else {
                container.setVisibility(View.VISIBLE);
            }
        }
    
        @Override
        protected void onPostExecute(Boolean result) {
            onListLoaded(result);
        }
    }
    
    /**
     * Fetches one attachment file while a cancellable progress dialog is shown. On success
     * resultHolder holds the saved file's path, which is opened with openFile.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        
        TopMediaClient service = null;
        ServiceResult<String> resultHolder;
        LoadingDialog progressDialog;
        /**
         * Starts as true and turns false only when doInBackground catches an exception; the
         * parameter of onDownloadFinished shadows it.
         */
        Boolean success = true;
        int tid;
        int did;
        String fileName;
        
        public DownloadTask(int tid, int did, LoadingDialog progressDialog, String fileName) {
            this.tid = tid;
            this.did = did;
            this.progressDialog = progressDialog;
            this.fileName = fileName;
        }
    
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(appContext);
            resultHolder = new ServiceResult<>();
            progressDialog.show();
        }
    
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                DcmtTypeLightDescriptor dcmt = dataService.getDcmtTypeByTid(this.tid);
                // A type unknown to the data service gives a template tid of 0.
                int templateTid = dcmt != null ? dcmt.templateTid : 0;
                service.downloadFile(appContext, tid, did, fileName, templateTid, resultHolder);
            }
            catch (Exception e) {
                success = false;
            }
            return success;
        }
        
        protected void onDownloadFinished(Boolean success) {
            // Dismissed in every outcome; a thrown exception during the download ends here with no
            // message.
            progressDialog.dismiss();
            
            if (success) {
                if (resultHolder.isFailed()) {
                    SurferUtils.showErrorDialog(appContext, resultHolder.getError());
                }
                else {
                    try {
                        // Any exception from building the File or starting the viewer, such as a
                        // null path or no matching app, ends in the toast below.
                        File file = new File(resultHolder.getValue());
                        openFile(file);
                    } catch (Exception e1) {
                        SurferUtils.showToast(appContext, "We are sorry. No default app can open this file type.");
                    }
                }
            }
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }
    }
}
