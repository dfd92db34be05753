/*
 * Lets the user pick attachment dossiers that belong to one parent dossier, and open a single
 * attachment's file. When the view is created, LoadDescriptorTask fetches the parent dossier's
 * detail list and hands it to LoadDetailsTask, which gives each detail a display name and fills
 * the adapter with previously selected entries sorted first. Taps on rows toggle selection in the
 * adapter, and Confirm posts the adapter's selection on EventBus. A click event from the adapter
 * goes through the storage permission check and then DownloadTask, which opens the downloaded file
 * in another app. The fragment-level context24 and DocumentService are shared by all three tasks.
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
import it.zalvodex.surfermobile.model.AttachmentDossier;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.DossierDescriptor;
import it.zalvodex.surfermobile.model.DossierDetail;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.ChooseAttachmentDossierAdapter;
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

public class AttachmentChooserFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {


    /**
     * Event posted on the default EventBus by onConfirmClicked, carrying the adapter's current
     * selection to whichever subscriber receives it.
     */
    public class SelectedAttachments{

        public List<AttachmentDossier> attachments;

        public SelectedAttachments(List<AttachmentDossier> attachments) {
            this.attachments = attachments;
        }
    }

    // Data
    private Integer dossierId;
    /**
     * Rows currently shown, in the same sorted order given to the adapter, so onItemClick can
     * index it by list position.
     */
    private List<AttachmentDossier> dossiers = Collections.emptyList();
    /**
     * Same list object passed to newInstance; onDetailsLoaded removes entries from it in place, so
     * the caller sees the pruned list.
     */
    private List<AttachmentDossier> selectedDossiers = Collections.emptyList();

    /**
     * Context from newInstance, or the application context when the fragment was built some other
     * way; used for the adapter, clients, dialogs and toasts.
     */
    Context context24;

    // Views
    private ListView listView;
    private RelativeLayout loadingView;
    private ChooseAttachmentDossierAdapter adapter;

    BaseActivity activity;
    DocumentService dossierService;

    /**
     * Dossier waiting for the write permission; set by onEvent and cleared once its download
     * starts.
     */
    AttachmentDossier selectedDossier;

    /**
     * Factory that must be used instead of the constructor, since it is the only place dossierId,
     * the preselection and context24 are set.
     */
    public static AttachmentChooserFragment newInstance(Context context, int dossierId, List<AttachmentDossier> selectedDossiers) {

        AttachmentChooserFragment fragment = new AttachmentChooserFragment();
        // capitalizeFully upper-cases the first letter of each word and lower-cases the rest.
        fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.attachments)));
        fragment.getActionBar().setMenuState(0);
        fragment.dossierId = dossierId;
        fragment.selectedDossiers = selectedDossiers;
        fragment.context24 = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.choose_attachs_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A fragment created without newInstance has no context24, so the application context is
        // used instead.
        if (context24 == null) {
            context24 = getActivity().getApplicationContext();
        }

        activity = (BaseActivity) getActivity();
        setupActionBar();
        dossierService = DocumentService.getInstance(getActivity());
        this.loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        this.listView = (ListView) view.findViewById(R.id.list);
        this.adapter = new ChooseAttachmentDossierAdapter(context24);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);

        this.container = (RelativeLayout) view.findViewById(R.id.no_data_found);
        container.setVisibility(View.GONE);

        View button = view.findViewById(R.id.btnConfirm);
        // Confirm returns the current selection, not the preselection passed in.
        button.setOnClickListener(v -> onConfirmClicked(v));

        // Loading starts here, so the list is refetched each time the view is recreated.
        new LoadDescriptorTask().execute();
    }

    private void onConfirmClicked(View v) {

        // Navigates back before posting, so the event is sent after the chooser has been
        // dismissed.
        activity.onBackPressed();
        EventBus.getDefault().post(new SelectedAttachments(adapter.getSelected()));
    }

    @Override
    public void onResume() {

        super.onResume();
        // Registering only while resumed means adapter click events reach this fragment only while
        // it is in the foreground; onPause undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {

        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers to methods named onEvent, here the adapter's per-row click that asks to
     * open an attachment.
     */
    public void onEvent(ChooseAttachmentDossierAdapter.AttachmentDossierClickEvent event) {

        selectedDossier = event.dossier;
        requestWriteExternalStorage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Selection lives in the adapter; this list only maps the clicked position back to its
        // dossier.
        AttachmentDossier dossier = dossiers.get(position);
        adapter.toggleSelection(dossier);
    }

    /**
     * EasyPermissions calls this method again after request code 19008 is granted, which is why
     * selectedDossier is kept in a field rather than passed as an argument.
     */
    @AfterPermissionGranted(19008)
    private void requestWriteExternalStorage(){

        // Check/request Write Permission
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(context24, perms))
        {
            // Reached either directly, or on the re-invocation after a grant; a denial leaves
            // selectedDossier set.
            downloadDossier(selectedDossier);

            selectedDossier = null;
        }
        else
        {
            // Rationale
            String rationale = getString(R.string.write_ext_storage_rationale);

            EasyPermissions.requestPermissions(this, rationale,
                    19008, perms);
        }
    }

    /**
     * Reads the type and node ids and the file extension from the dossier's detail and starts
     * DownloadTask behind a cancellable LoadingDialog.
     */
    private void downloadDossier(AttachmentDossier dossier) {

        Integer dcmtType = dossier.detail.DID;
        Integer nodeID = dossier.detail.ID;
        String fileExtension = dossier.detail.fileExt;

        // Missing ids are sent as 0 rather than null, because DownloadTask takes primitive ints.
        int dcmtTypeId = dcmtType != null ? dcmtType : 0;
        int nodeId = nodeID != null ? nodeID : 0;

        String downloadTitle = context24.getString(R.string.download) + " " + fileExtension;

        // When the extension equals the upper-cased metadata section label, no download or dialog
        // is started.
        if (getResources().getString(R.string.archive_section_metadata)
                .toUpperCase().equals(fileExtension))
            return;

        // The dialog's button only cancels the dialog; the running task is not stopped.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };

        LoadingDialog progressDialog = new LoadingDialog(context24, downloadTitle, dialogClickListener);
        new DownloadTask(nodeId, dcmtTypeId, progressDialog, fileExtension).execute();
    }

    /**
     * Resolves a MIME type from the file name's extension and hands the file to the system viewer
     * through a content URI from the app's file provider.
     */
    protected void openFile(File file) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        String url = Uri.fromFile(file).toString();
        // Get a file extension, so we can get a MIME type later.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Get a MIME type.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Uri uriFI = ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", file);

        i.setDataAndType(uriFI, mime);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Throws if no installed app handles the type; onFileDownloaded catches this and shows a
        // toast.
        startActivity(i);
    }

    /**
     * First load step: fetches the parent dossier's descriptor and passes its detail list on to
     * LoadDetailsTask.
     */
    private class LoadDescriptorTask extends AsyncTask<Void, Void, Boolean> {

        TopMediaClient dossierService = null;
        ServiceResult<DossierDescriptor> descriptorResult;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            this.dossierService = new TopMediaClient(context24);
            this.descriptorResult = new ServiceResult<DossierDescriptor>();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                this.dossierService.getDossier(dossierId, this.descriptorResult);
            } catch (Exception ex) {
                // False here means the call threw; a service-reported error comes back as true
                // with a failed result.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            onDescriptorLoaded(success);
        }

        protected void onDescriptorLoaded(Boolean success) {

            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (success) {
                // The service answered but with an error, so an error dialog and the no-data view
                // are shown and no details are loaded.
                if (descriptorResult.isFailed()) {

                    SurferUtils.showErrorDialog(context24, descriptorResult.getError());
                    container.setVisibility(View.VISIBLE);
                } else {

                    DossierDescriptor dossier = descriptorResult.getValue();
                    // A null descriptor or detail list becomes an empty list, which ends in the
                    // no-data view.
                    List<DossierDetail> details = Collections.emptyList();
                    if (dossier != null && dossier.dossierDetails != null)
                        details = dossier.dossierDetails;
                    else
                        details = Collections.emptyList();

                    new LoadDetailsTask(details).execute();
                }
            } else {

                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Second load step: turns each DossierDetail into an AttachmentDossier with a display name,
     * dropping details for which no name can be found.
     */
    private class LoadDetailsTask extends AsyncTask<Void, Void, Boolean> {

        TopMediaClient dossierService = null;
        List<DossierDetail> detailList;
        List<AttachmentDossier> filteredDossiers;

        public LoadDetailsTask(List<DossierDetail> detailList) {

            this.detailList = detailList;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            this.dossierService = new TopMediaClient(context24);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            this.filteredDossiers = new ArrayList<AttachmentDossier>();

            if (detailList != null) {

                for (DossierDetail detail : detailList) {

                    if (detail == null) {

                        continue;
                    }

                    // Uses the fragment's DocumentService, while the unqualified dossierService in
                    // this task is the TopMediaClient created in onPreExecute.
                    DcmtTypeLightDescriptor dcmtType = AttachmentChooserFragment.this.dossierService.getDcmtTypeByTid(detail.ID);
                    String name = null;

                    if (dcmtType != null) {

                        name = dcmtType.dcmtTypeNameLocalized;
                    }

                    // No localized type name: fall back on the dossier name from the metadata
                    if (name == null) {

                        Integer nodeId = detail.ID;
                        Integer dcmtTypeId = detail.DID;

                        // Sanity check
                        if (nodeId == null || dcmtTypeId == null) {

                            continue;
                        }

                        ServiceResult<SearchResultDescriptor> searchResultDescriptorServiceResult = new ServiceResult<SearchResultDescriptor>();

                        try {

                            // An exception is swallowed here, and the detail is named only if the
                            // result reports success and carries metadata.
                            dossierService.getMetadata(nodeId, dcmtTypeId, searchResultDescriptorServiceResult);
                        } catch (Exception ex) {
                        }

                        if (!searchResultDescriptorServiceResult.isFailed()) {

                            SearchResultDescriptor desc = searchResultDescriptorServiceResult.getValue();

                            if (desc != null) {

                                List<Map<MetadataType, String>> resultSet = desc.resolveMetadatas();

                                if (resultSet != null && resultSet.size() > 0) {

                                    // Only the first metadata row is read for the dossier name.
                                    Map<MetadataType, String> metas = resultSet.get(0);

                                    if (metas != null) {

                                        name = metas.get(MetadataType.DossierName);
                                    }
                                }
                            }
                        }
                    }

                    // A detail with neither a localized type name nor a DossierName is not listed.
                    if (name != null) {

                        filteredDossiers.add(new AttachmentDossier(detail, name));
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            onDetailsLoaded(success);
        }

        protected void onDetailsLoaded(Boolean success) {

            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (success) {
                // Update our content
                dossiers = this.filteredDossiers;

                if (dossiers != null) {
                    // Drops preselected entries that are null or not among the loaded rows, using
                    // contains and so AttachmentDossier's equality, so the adapter never receives
                    // a selection it cannot show.
                    Iterator<AttachmentDossier> itr = selectedDossiers.iterator();

                    while (itr.hasNext()) {
                        AttachmentDossier dossier = itr.next();
                        if (dossier != null && dossiers.contains(dossier)) continue;
                        else itr.remove();
                    }

                    // Collections.sort is stable, so with rows A, B, C and only C preselected the
                    // order becomes C, A, B.
                    Collections.sort(dossiers, (dossier1, dossier2) -> compareSelected(dossier1, dossier2));
                }

                if (dossiers != null && dossiers.size() > 0) {

                    // The adapter gets the pruned preselection together with the rows, and its own
                    // selection is what Confirm later posts.
                    adapter.updateDossiers(dossiers, selectedDossiers);
                    container.setVisibility(View.GONE);
                } else {

                    container.setVisibility(View.VISIBLE);
                }
            } else {

                container.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Orders null entries last and preselected entries before the others; two entries in the
         * same group compare equal, keeping their loaded order.
         */
        private int compareSelected(AttachmentDossier o1, AttachmentDossier o2) {

            if (o1 == null && o2 == null) return 0;
            if (o1 == null) return 1;
            if (o2 == null) return -1;

            boolean o1InList = selectedDossiers.contains(o1);
            boolean o2InList = selectedDossiers.contains(o2);

            if (o1InList == o2InList) return 0;

            return o1InList ? -1 : 1;
        }
    }

    /**
     * Downloads one attachment in the background and opens it when the service returns a local
     * file path.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        int dossierId, dcmtTypeId;
        LoadingDialog progressDialog;
        TopMediaClient dossierService = null;
        ServiceResult<String> fileResult;
        String fileName;
        /**
         * Starts true and is set false only when the download call throws.
         */
        Boolean success = true;

        public DownloadTask(int dcmtTypeId, int dossierId, LoadingDialog progressDialog, String fileName) {

            this.dcmtTypeId = dcmtTypeId;
            this.dossierId = dossierId;
            this.progressDialog = progressDialog;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            this.dossierService = new TopMediaClient(context24);
            this.fileResult = new ServiceResult<String>();
            this.progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                DcmtTypeLightDescriptor dcmtType = AttachmentChooserFragment.this.dossierService.getDcmtTypeByTid(dcmtTypeId);
                // A type lookup that returns null sends a template id of 0.
                int templateTid = dcmtType != null ? dcmtType.templateTid : 0;

                // The unqualified dossierService here is this task's TopMediaClient; it writes the
                // local path or an error into fileResult.
                dossierService.downloadFile(context24, dcmtTypeId, dossierId, fileName, templateTid, this.fileResult);
            } catch (Exception ex) {

                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            onFileDownloaded(success);
        }

        protected void onFileDownloaded(Boolean success) {

            // The dialog is dismissed in every case; a thrown download shows nothing further.
            progressDialog.dismiss();

            if (success) {
                if (this.fileResult.isFailed()) {

                    SurferUtils.showErrorDialog(context24, this.fileResult.getError());
                } else {

                    try {
                        // The result value is treated as a local file path; a null path or an
                        // opening failure both lead to the toast below.
                        File file = new File(fileResult.getValue());

                        openFile(file);
                    } catch (Exception ex) {
                        SurferUtils.showToast(context24, "We are sorry. No default app can open this file type.");
                    }
                }
            }
        }
    }
}
