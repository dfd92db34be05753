/*
 * Lets the user pick attachments from the documents and draft of one working group (sourceId), and
 * download and open any of them. Loading runs as a chain of AsyncTasks. LoadResultsTask fetches
 * the group's documents, its onPostExecute starts LoadDetailsTask to fetch the draft, and that in
 * turn starts BuildAttachmentsTask to turn both into Attachment rows. The tasks share the
 * fragment's views, adapter, shownAttachments and selectedAttachments, and each next step starts
 * only from the previous task's onPostExecute on the main thread. Tapping a row toggles its
 * selection, and the confirm button posts the adapter's selection as a SelectionEvent on EventBus.
 * A download click from the adapter goes through a storage-permission check before DownloadTask
 * runs.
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

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.ExternalStoragePublicFileProvider;
import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.model.Attachment;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.ChooseAttachmentAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shows attachments in a list, with selected ones sorted first; it handles row taps itself and
 * receives download clicks from the adapter over EventBus.
 */
public class AttachmentPickerFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

    /**
     * Set by newInstance; after recreation, onViewCreated falls back to the application context.
     */
    Context context;
    DocumentService service;
    private RelativeLayout loadingView;
    private static final String ARG_SOURCE_ID = "sourceId";
    private Integer sourceId;
    private ListView listView;
    private ChooseAttachmentAdapter adapter;
    /**
     * Starts empty so that onItemClick and the prune loop work before loading ends;
     * BuildAttachmentsTask replaces it with the sorted list that the adapter also receives.
     */
    private List<Attachment> shownAttachments = Collections.emptyList();
    /**
     * Holds the caller's list itself, and BuildAttachmentsTask removes entries from it in place.
     * The empty default is never modified, because its iterator yields no elements.
     */
    private List<Attachment> selectedAttachments = Collections.emptyList();
    BaseActivity activity;

    /**
     * Only sourceId is also stored in the arguments, so only it survives recreation. The context
     * and the selection live only in fields, and the action bar gets the capitalized attachments
     * title and menu state 0.
     */
    public static AttachmentPickerFragment newInstance(final Context context,
                                                       final int sourceId,
                                                       final List<Attachment> selectedAttachments) {
        AttachmentPickerFragment fragment = new AttachmentPickerFragment();
        fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.attachments)));
        fragment.getActionBar().setMenuState(0);
        fragment.sourceId = sourceId;
        // Existing arguments are reused so that any keys already present are kept alongside the
        // source id.
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putInt(ARG_SOURCE_ID, sourceId);
        fragment.setArguments(args);
        fragment.selectedAttachments = selectedAttachments;
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.choose_attachs_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // newInstance sets context, but after the fragment is recreated, fields set by the factory
        // are gone. sourceId is restored from the arguments; selectedAttachments does not get this fallback.
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
        if (sourceId == null && getArguments() != null && getArguments().containsKey(ARG_SOURCE_ID)) {
            sourceId = getArguments().getInt(ARG_SOURCE_ID);
        }
        // The host activity must be a BaseActivity; onConfirm uses it to go back.
        activity = (BaseActivity) getActivity();
        setupActionBar();
        service = DocumentService.getInstance(getActivity());
        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new ChooseAttachmentAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Shown whenever loading fails, the service reports an error, or no attachments result.
        container = (RelativeLayout) view.findViewById(R.id.no_data_found);
        container.setVisibility(View.GONE);
        final AttachmentPickerFragment fragment = this;
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> { fragment.onConfirm(v); } );
        // Starts the load chain; the chain's later steps need the views and adapter set up above.
        new LoadResultsTask().execute();
    }


    /**
     * Leaves the screen through the activity's back handling first, then posts the adapter's
     * current selection for whoever is subscribed.
     */
    private void onConfirm(View v) {
        activity.onBackPressed();
        EventBus.getDefault().post(new SelectionEvent(adapter.getSelected()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and paired with unregister in onPause, so adapter download
        // clicks are handled only in that window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The attachment is kept in a field because a permission grant calls
     * requestWriteExternalStorage again with no arguments.
     */
    public void onEvent(ChooseAttachmentAdapter.AttachmentClickEvent event) {
        pendingAttachment = event.attachment;
        requestWriteExternalStorage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes shownAttachments. That list is the one passed to the adapter after
        // sorting, so row order and list order match.
        Attachment attachment = shownAttachments.get(position);
        adapter.toggleSelection(attachment);
    }
    

    /**
     * The annotation code equals the request code below, so after the user grants the permission
     * EasyPermissions calls this method again. The pending attachment is then downloaded and
     * cleared.
     */
    @AfterPermissionGranted(19008)
    private void requestWriteExternalStorage() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] perms = { permission };
        if (EasyPermissions.hasPermissions(context, perms)) {
            download(pendingAttachment);
            pendingAttachment = null;
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.write_ext_storage_rationale), 19008, perms);
        }
    }

    Attachment pendingAttachment;
    /**
     * Reads the document id, type id and section or extension from the attachment's metadata, and
     * uses 0 for a missing id. Integer.valueOf throws NumberFormatException on a non-numeric
     * value, and that exception is not caught here.
     */
    private void download(Attachment a) {
        final String didStr = a.metadatas.get(MetadataType.DID);
        final String tidStr = a.metadatas.get(MetadataType.TID);
        final String sectNm = a.metadatas.get(MetadataType.FileExt);
        final int did = didStr != null ? Integer.valueOf(didStr) : 0;
        final int tid = tidStr != null ? Integer.valueOf(tidStr) : 0;
        final String message = context.getString(R.string.download) + " " + sectNm;
        // The attachment is skipped with no download and no message when its FileExt equals the
        // upper-cased archive_section_metadata string.
        if (getResources().getString(R.string.archive_section_metadata).toUpperCase().equals(sectNm)) {
            return;
        }
        // Cancel only closes the dialog; nothing here stops the DownloadTask.
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        LoadingDialog progressDialog = new LoadingDialog(context, message, onCancel);
        // The argument order is type id, then document id, matching the DownloadTask constructor.
        new DownloadTask(tid, did, progressDialog, sectNm).execute();
    }

    /**
     * The MIME type comes from the extension of the file URL, so ".../report.pdf" gives "pdf" and
     * then "application/pdf". The file is exposed to the viewer through the provider's content URI
     * with temporary read permission. startActivity throws when no app handles the type, and
     * DownloadTask catches that to show a toast.
     */
    protected void openFile(File f) {
        Intent openIntent = new Intent();
        openIntent.setAction(Intent.ACTION_VIEW);
        String myUrl = Uri.fromFile(f).toString();
        String ext = MimeTypeMap.getFileExtensionFromUrl(myUrl);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        final Uri uri = ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", f);
        openIntent.setDataAndType(uri, type);
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(openIntent);
    }

    /**
     * Turns the fetched descriptors into Attachment rows off the main thread, then updates the
     * list and prunes and orders the selection.
     */
    private class BuildAttachmentsTask extends AsyncTask<Void, Void, Boolean> {
        List<SearchResultDescriptor> descriptors;
        SearchResultDescriptor folderDescriptor;
        List<Attachment> attachments;
        public BuildAttachmentsTask(List<SearchResultDescriptor> descriptors, SearchResultDescriptor folderDescriptor) {
            this.descriptors = descriptors;
            this.folderDescriptor = folderDescriptor;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // Document attachments come first and carry their type's localized name and template
            // tid. Folder entries follow, named by their Nome metadata, with template tid 0.
            attachments = new ArrayList<>();
            if (descriptors != null) {
                for (SearchResultDescriptor descriptor : descriptors) {
                    if (descriptor == null) {
                        continue;
                    }
                    List<Map<MetadataType, String>> metadataMaps = descriptor.resolveMetadatas();
                    // The DocumentService lookup runs on the background thread, once per
                    // descriptor.
                    DcmtTypeLightDescriptor dcmtType = service.getDcmtTypeByTid(descriptor.fromTID);
                    // Descriptors are skipped when they have no metadata or their document type is
                    // not known to DocumentService. Each metadata map (one per document) is used.
                    if (metadataMaps == null || metadataMaps.size() <= 0 || dcmtType == null) {
                        continue;
                    }
                    for (Map<MetadataType, String> map : metadataMaps) {
                        String docTypeName = dcmtType.dcmtTypeNameLocalized;
                        int templateTid = dcmtType.templateTid;
                        // A null map or a type with no localized name is skipped per map, so one
                        // bad map does not drop the whole descriptor.
                        if (map == null || docTypeName == null) {
                            continue;
                        }
                        Attachment attachment = new Attachment(map, docTypeName, templateTid);
                        attachments.add(attachment);
                    }
                }
            }
            if (folderDescriptor != null) {
                List<Map<MetadataType, String>> metadataMaps = folderDescriptor.resolveMetadatas();
                if (metadataMaps == null) {
                    // A folder without metadata still succeeds, so the document attachments
                    // collected above are kept.
                    return true;
                }
                for (Map<MetadataType, String> map : metadataMaps) {
                    if (map == null || !map.containsKey(MetadataType.Nome)) {
                        continue;
                    }
                    String dcmtTypeName = map.get(MetadataType.Nome);
                    if (dcmtTypeName != null) {
                        Attachment attachment = new Attachment(map, dcmtTypeName, 0);
                        attachments.add(attachment);
                    }
                }
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean succeeded) {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (succeeded) {
                shownAttachments = attachments;
                if (shownAttachments != null) {
                    // Removes from the caller's selection any entry that is null or not among the
                    // loaded attachments, via Attachment.equals. This leaves only rows that can be
                    // displayed.
                    Iterator<Attachment> iterator = selectedAttachments.iterator();
                    while (iterator.hasNext()) {
                        Attachment attachment = iterator.next();
                        if (attachment == null || !shownAttachments.contains(attachment)) {
                            iterator.remove();
                        }
                    }
                    // Collections.sort is stable, so selected attachments move to the front and
                    // both groups keep their loaded order. For example, with [A, B, C] and only C
                    // selected, the result is [C, A, B].
                    Collections.sort(shownAttachments, (attachment, t1) -> { return compareAttachments(attachment, t1); });
                }
                if (shownAttachments != null && shownAttachments.size() > 0) {
                    adapter.updateAttachments(shownAttachments, selectedAttachments);
                    container.setVisibility(View.GONE);
                } else {
                    container.setVisibility(View.VISIBLE);
                }
            } else {
                container.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Orders nulls last, then selected before unselected, and reports every other pair as
         * equal.
         */
        private int compareAttachments(Attachment atta0, Attachment atta1) {
            if (atta0 == null && atta1 == null) {
                return 0;
            }
            if (atta0 == null) {
                return 1;
            }
            if (atta1 == null) {
                return -1;
            }
            boolean selected0 = selectedAttachments.contains(atta0);
            boolean selected1 = selectedAttachments.contains(atta1);
            if (selected0 == selected1) {
                return 0;
            }
            return selected0 ? -1 : 1;
        }
    }

    /**
     * Second step of the chain: fetches the working-group draft for the same sourceId and carries
     * the documents from the first step along.
     */
    private class LoadDetailsTask extends AsyncTask<Void, Void, Boolean> {
        TopMediaClient service = null;
        ServiceResult<SearchResultDescriptor> result;
        List<SearchResultDescriptor> descriptors;
        public LoadDetailsTask(List<SearchResultDescriptor> descriptors) {
            this.descriptors = descriptors;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<>();
            loadingView.setVisibility(View.VISIBLE);
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                service.getWorkingGroupDraft(sourceId, result);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean succeeded) {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (succeeded) {
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context, result.getError());
                    container.setVisibility(View.VISIBLE);
                } else {
                    SearchResultDescriptor descriptor = result.getValue();
                    // The draft value may be null; BuildAttachmentsTask then builds only the
                    // document attachments.
                    BuildAttachmentsTask sort = new BuildAttachmentsTask(descriptors, descriptor);
                    sort.execute();
                }
            } else {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * First step of the chain: fetches the working group's documents, using sourceId restored from
     * the arguments if needed.
     */
    private class LoadResultsTask extends AsyncTask<Void, Void, Boolean> {
        TopMediaClient service = null;
        ServiceResult<List<SearchResultDescriptor>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<>();
            loadingView.setVisibility(View.VISIBLE);
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                service.getWorkingGroupDocuments(sourceId, result);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean succeeded) {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (succeeded) {
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context, result.getError());
                    container.setVisibility(View.VISIBLE);
                } else {
                    List<SearchResultDescriptor> data = result.getValue();
                    // A null value becomes an empty list, so the next step always gets a list, and
                    // a group with no documents can still show draft attachments.
                    List<SearchResultDescriptor> descriptors  = (data != null) ? data : Collections.emptyList();
                    LoadDetailsTask loadDetailsTask = new LoadDetailsTask(descriptors);
                    loadDetailsTask.execute();
                }
            } else {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    //
    // Task to download attachments
    //
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        TopMediaClient service = null;
        ServiceResult<String> result;
        LoadingDialog progressDialog;
        /**
         * Starts true and becomes false only when the download throws; onPostExecute receives it
         * as its parameter.
         */
        Boolean succeeded = true;
        int tid;
        int dcmtId;
        String fileExt;
        public DownloadTask(int tid, int dcmtId, LoadingDialog progressDialog, String fileExt) {
            this.tid = tid;
            this.dcmtId = dcmtId;
            this.progressDialog = progressDialog;
            this.fileExt = fileExt;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<>();
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Uses the fragment's DocumentService, not this task's TopMediaClient of the same
                // name, to find the template tid; an unknown type uses 0.
                DcmtTypeLightDescriptor dcmtTypeDescriptor = AttachmentPickerFragment.this.service.getDcmtTypeByTid(tid);
                int templateTid = dcmtTypeDescriptor != null ? dcmtTypeDescriptor.templateTid : 0;
                service.downloadFile(context, tid, dcmtId, fileExt, templateTid, result);
            } catch (Exception ex) {
                succeeded = false;
            }
            return succeeded;
        }
        @Override
        protected void onPostExecute(Boolean succeeded) {
            // The dialog is closed in every case; when the download threw, nothing else is shown
            // to the user.
            progressDialog.dismiss();
            if (succeeded) {
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context, result.getError());
                } else {
                    try {
                        // The service result value is the local path of the downloaded file.
                        File f = new File(result.getValue());
                        openFile(f);
                    } catch (Exception ex) {
                        SurferUtils.showToast(context, "We are sorry. No default app can open this file type.");
                    }
                }
            }
        }
    }

    /**
     * An inner, non-static class, so it is created only through a fragment instance; it carries
     * the adapter's selection posted by onConfirm.
     */
    public class SelectionEvent {
        public List<Attachment> attachments;
        public SelectionEvent(List<Attachment> attachments) { this.attachments = attachments; }
    }


}
