/*
 * Runs a free-text document search through TopMediaClient and shows the hits as list rows, with
 * follow-up actions on each row. A search starts from the keyboard's search key or from the AND/OR
 * buttons. SearchTask fetches one result table per document type, then starts SearchResultsTask,
 * which turns those tables into SearchResultElement rows using DocumentService metadata lookups.
 * Row clicks either toggle selection or open details through LoadDetailsTask. EventBus events,
 * received only between onResume and onPause, start a permission-guarded DownloadTask or a
 * SaveQueryTask, and the tasks share fragment fields such as searchText, isAnd, foundCount and
 * currentQuery.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.ExternalStoragePublicFileProvider;
import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.DataList;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataSearchAttribute;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.model.QueryDescriptorWrapper;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.model.SearchResultElement;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.model.SearchCriteria;
import it.zalvodex.surfermobile.framework.api.model.SearchQuery;
import it.zalvodex.surfermobile.framework.api.model.SelectItem;
import it.zalvodex.surfermobile.framework.api.model.SortOrder;
import it.zalvodex.surfermobile.framework.api.model.TidRequest;
import it.zalvodex.surfermobile.framework.api.model.WhereCondition;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.ResultsAdapter;
import it.zalvodex.surfermobile.ui.adapter.ResultsAdapter.ElementSelectedEvent;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.widget.LoadingDialog;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * onItemClick reads rows by position from resultsAdapter's current item list, so positions must
 * match the rows set by the last search.
 */
public class SearchResultFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

    TextView countText;
    EditText searchField;
    Button andButton, orButton;
    StickyListHeadersListView resultsList;
    ResultsAdapter resultsAdapter;
    RelativeLayout loadingView, noDataView;

    /**
     * Per-metadata display choices. In buildResults a system column is shown only when an entry
     * here has its mid and userEyePressed set, and when this list is null, system columns are
     * never shown. The list is also passed, with searchAttributes, to the saved-query builder.
     */
    List<MetadataSearchAttribute> userAttributes;
    List<MetadataSearchAttribute> searchAttributes;
    /**
     * Parsed with Integer.valueOf when a query is saved; a null or non-numeric value throws inside
     * SaveQueryTask and ends that save with succeeded false.
     */
    String tidText;
    DocumentService searchService;
    SearchResultDescriptor descriptor;
    /**
     * Application context, assigned once in onCreateView and kept when the view is recreated. It
     * backs the strings, dialogs and toasts here and every TopMediaClient created here.
     */
    Context context4;

    BaseActivity mainActivity;

    /**
     * Row waiting for the storage permission. requestWriteExternalStorage takes no argument, so
     * the row is held here and cleared once its download has started.
     */
    SearchResultElement pendingElement;

    /**
     * Kept in step with the search field by its TextWatcher and read by SearchTask on the worker
     * thread. Because this field outlives the view, onCreateView puts non-empty text back into a
     * recreated field.
     */
    String searchText = "";
    /**
     * Sent as matchAll on every search; each AND or OR press flips it.
     */
    boolean isAnd = false;
    /**
     * Sent to the service as searchInTag in every free search.
     */
    boolean isFilterOn = false;

    /**
     * Saved query this search is tied to, null until the first save; while it is null, the save
     * dialog hides the update option. SaveQueryTask creates and fills it, then stores the id
     * returned by the service.
     */
    QueryDescriptorWrapper currentQuery;

    /**
     * Total documents reported by the service. SearchResultsTask sums it over the result
     * descriptors and resets it when constructed. It can exceed the row count, because rows of
     * skipped document types are never built.
     */
    int foundCount = 0;

    boolean isSearchOpen;



    /**
     * Only SEARCH_BY_ID changes behaviour here: it lets rows of document types that are not free
     * searchable through.
     */
    SearchMode searchMode;

    public enum SearchMode {
        FREE_SEARCH, SEARCH_BY_ID
    }

    /**
     * Inflates the layout, wires the search field, the AND/OR buttons and the result list, and
     * restores any earlier search text; no search starts here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_result_fragment, container, false);

        if (context4 == null) {
            context4 = getActivity().getApplicationContext();
        }

        // Main activity
        mainActivity = (BaseActivity) getActivity();
        setupActionBar();

        searchService = DocumentService.getInstance(getActivity());

        searchField = (EditText) v.findViewById(R.id.txtSearch);
        // Treats a tap on the field's right-hand compound drawable as a clear button, and pushes
        // the keyboard up on every touch.
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right drawable. The tap counts when x
                    // lies past the width minus the right padding minus the drawable width: for
                    // width 600, padding 20 and a 48-pixel icon, any x above 532 clears the text.
                    if (searchField.getCompoundDrawables()[2] != null) {
                        if (event.getX() > (v.getWidth() - v.getPaddingRight() - searchField.getCompoundDrawables()[2].getIntrinsicWidth())) {

                            if (searchField != null)
                                searchField.setText("");
                        }
                    }
                }

                // for refresh search field
                v.clearFocus();
                v.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
                // These calls run for every touch action, not only ACTION_DOWN; SHOW_FORCED keeps
                // the keyboard open until it is hidden explicitly.
                inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                // Returning false leaves the event unconsumed, so the EditText still handles the
                // touch normally.
                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only the cached string is updated; typing alone never starts a search.
                searchText = s.toString();

            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a query; other actions return false and
                // get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    new SearchTask().execute();

                    // The keyboard is hidden twice: once through this posted runnable, after work
                    // already queued on the view, and once directly below.
                    searchField.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                        }
                    });
                    InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

                    // True consumes the editor action.
                    return true;
                }

                return false;
            }
        });


        // searchText survives in the fragment when its view is destroyed, so a recreated view
        // shows the last typed query.
        if (!TextUtils.isEmpty(searchText)) {
            searchField.setText(searchText);
        }


        andButton = (Button) v.findViewById(R.id.btnAnd);
        // AND and OR each flip isAnd rather than set it. The pressed button is disabled and the
        // other enabled, and every press reruns the search with the same text.
        andButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orButton.setEnabled(true);
                andButton.setEnabled(false);
                isAnd = !isAnd;
                new SearchTask().execute();
            }
        });


        orButton = (Button) v.findViewById(R.id.btnOr);
        orButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                orButton.setEnabled(false);
                andButton.setEnabled(true);
                isAnd = !isAnd;
                new SearchTask().execute();
            }
        });


        countText = (TextView) v.findViewById(R.id.txtNumberOfMetadataFound);

        resultsList = (StickyListHeadersListView) v.findViewById(R.id.listview);
        // The adapter is built with the application context, not the activity.
        resultsAdapter = new ResultsAdapter(context4);
        resultsList.setAdapter(resultsAdapter);
        resultsList.setDrawingListUnderStickyHeader(false);
        resultsList.setDividerHeight(0);

        loadingView = (RelativeLayout) v.findViewById(R.id.loading);
        noDataView = (RelativeLayout) v.findViewById(R.id.no_data_found);


        return v;

    }



    /**
     * Registers for EventBus events each time the fragment resumes, and onPause unregisters. The
     * pair must stay balanced, because greenrobot EventBus throws when an already registered
     * subscriber registers again.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Register event bus
        EventBus.getDefault().register(this);

        // Update search state
        setupActionBar();
    }


    @Override
    public void onPause() {

        super.onPause();

        // Unregister event bus
        EventBus.getDefault().unregister(this);
    }



    /**
     * Hands the rows to the adapter and writes the summary line. The shown count is
     * elements.size() and the total is the field this.foundCount, not the parameter: with 12 rows
     * and a field of 40, the text reads the found string, 12, the returned string, 40 and a
     * closing parenthesis.
     */
    public void showResults(List<SearchResultElement> elements, int foundCount) {

        resultsAdapter.setItems(elements);

        countText.setText(context4.getString(R.string.search_items_found) + " " + elements.size() + " " +
                context4.getString(R.string.search_items_returned) + " " + this.foundCount + ")");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        SearchResultElement current = resultsAdapter.getItems().get(position);

        // Outside selection mode a click fetches the document's full metadata; in selection mode
        // it only toggles the row and redraws the list.
        if (!resultsAdapter.isSelectionMode()) {
            new LoadDetailsTask(current).execute();
        } else {

            if (resultsAdapter.getSelectedItems().contains(current)) {
                resultsAdapter.deselect(current);
            } else {
                resultsAdapter.select(current);
            }
            resultsAdapter.notifyDataSetChanged();
        }
    }


    // EVENTS


    public void onEvent(ElementSelectedEvent event) {

        // Called by EventBus for each posted ElementSelectedEvent while registered; a second event
        // before the permission answer replaces the pending row.
        pendingElement = event.element;
        requestWriteExternalStorage();
    }


    /**
     * The annotation lets EasyPermissions call this method again once permission for code 19020 is
     * granted, so the request code below must stay the same value. With the permission already
     * held, the pending row downloads at once.
     */
    @AfterPermissionGranted(19020)
    private void requestWriteExternalStorage() {
        String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        if (EasyPermissions.hasPermissions(context4, perm)) {
            downloadElement(pendingElement);
            pendingElement = null;
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.write_ext_storage_rationale), 19020, perm);
        }
    }


    public void onEvent(BaseActivity.AddSavedSearchEvent event) {

        // Goes on only when this fragment is an instance of the class of the fragment shown in
        // content_frame; otherwise it returns without a dialog.
        if (!getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().isInstance(this)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(context4.getString(R.string.choose_saved_search_title));
        builder.setMessage(context4.getString(R.string.choose_saved_search_name));

        LayoutInflater inflater = LayoutInflater.from(context4);
        View v = inflater.inflate(R.layout.save_update_query_dialog, null);

        final CheckBox updateQueryCheck = (CheckBox) v.findViewById(R.id.update_query_cb);
        final EditText queryNameField = (EditText) v.findViewById(R.id.save_query_et);

        // Without a saved query there is nothing to update, so the update checkbox is hidden.
        if (currentQuery==null) {
            updateQueryCheck.setVisibility(View.GONE);
        }

        builder.setView(v);

        builder.setPositiveButton(context4.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String queryName = queryNameField.getText().toString();
                // SaveQueryTask takes the name and an update flag given as the string true or
                // false, in that order.
                if (updateQueryCheck.isChecked()) {
                    new SaveQueryTask().execute(queryName, "true");
                } else {
                    new SaveQueryTask().execute(queryName, "false");
                }
            }
        });

        builder.setNegativeButton(context4.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The dialog closes only through its buttons, and cancel does nothing further.
        builder.setCancelable(false);

        builder.show();

    }


    /**
     * Starts DownloadTask for one row with a progress dialog, skipping rows that have no file.
     */
    private void downloadElement(SearchResultElement item) {

        int did = item.dId;
        int tid = item.tId;

        final String message = context4.getString(R.string.download) + " " + item.fileType;

        // Rows whose FileExt value was empty got the upper-cased archive_section_metadata string
        // as fileType in buildResults; such rows have no file, so no download starts.
        if (getResources().getString(R.string.archive_section_metadata).toUpperCase().equals(item.fileType))
            return;

        // Cancelling only closes the dialog; the DownloadTask already started keeps running and
        // later dismisses the dialog itself.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        };

        LoadingDialog progressDialog = new LoadingDialog(getActivity(), message, onClickListener);

        new DownloadTask(tid, did, progressDialog, item.fileType).execute();
    }



    /**
     * Opens a downloaded file in another app with ACTION_VIEW. The MIME type comes from the file's
     * extension and can be null for an unknown extension. The file is exposed as a content URI
     * from ExternalStoragePublicFileProvider under the given authority, and the read-grant flag
     * lets the receiving app open it. With no app to handle the intent startActivity throws, and
     * DownloadTask turns that into a toast.
     */
    protected void openFile(File file) {

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        String fileType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);

        intent.setDataAndType(ExternalStoragePublicFileProvider.getUriForFile(
                "it.zalvodex.surfermobile.espfileprovider", file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
    }


    /**
     * Downloads one document file in the background, then opens it. onPreExecute creates the
     * client and the result holder on the UI thread before doInBackground uses them, and
     * showResult dismisses the progress dialog in every outcome.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        // Parameters
        int tid;
        int dId;
        String fileType;
        LoadingDialog progressDialog;

        // Working
        Boolean succeeded = true;
        TopMediaClient service = null;
        ServiceResult<String> result;


        public DownloadTask(int tid, int dId, LoadingDialog progressDialog, String fileType) {

            this.tid = tid;
            this.dId = dId;
            this.progressDialog = progressDialog;
            this.fileType = fileType;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            //Create the service
            service = new TopMediaClient(context4);
            result = new ServiceResult<String>();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return download(params);
        }

        protected Boolean download(Void... params) {

            try {
                // The template tid stays 0 when the local store has no descriptor for this
                // document type.
                int tidTemplate = 0;
                DcmtTypeLightDescriptor dcmtType = searchService.getDcmtTypeByTid(tid);
                if (dcmtType != null) {
                    tidTemplate = dcmtType.templateTid;
                }
                service.downloadFile(context4, tid, dId, fileType, tidTemplate, result);
            } catch (Exception e) {
                // Any exception marks failure; showResult then only dismisses the dialog, with no
                // message.
                succeeded = false;
            }
            return succeeded;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            showResult(succeeded);
        }

        protected void showResult(Boolean succeeded) {

            //Hide the progress dialog
            progressDialog.dismiss();

            if (succeeded) {
                // A completed call can still carry a service error, which is shown as a dialog.
                // Otherwise the result value is taken as the local path of the downloaded file.
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context4, result.getError());
                } else {

                    try {

                        File file = new File(result.getValue());
                        openFile(file);

                    } catch (Exception e) {

                        // Any exception from building the File or from opening it, including no
                        // app for the type, ends here.
                        SurferUtils.showToast(context4, "We are sorry. No default app can open this file type.");
                    }

                }
            }
        }

    }


    /**
     * Saves the current search as a named query, creating or updating it on the server. The
     * parameters are the query name and the update flag, in that order, and the loading view stays
     * visible until showResult.
     */
    private class SaveQueryTask extends AsyncTask<String, Void, Boolean> {

        // Working
        Boolean succeeded = true;
        TopMediaClient service = null;
        ServiceResult<String> result;


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            //Create the service
            service = new TopMediaClient(context4);
            result = new ServiceResult<String>();
            loadingView.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(String... query) {

            return saveQuery(query);
        }

        protected Boolean saveQuery(String... queryName) {

            try {

                // The first save creates the wrapper; later saves reuse it, so the name and id
                // carry over between saves.
                if (currentQuery == null) {
                    currentQuery = new QueryDescriptorWrapper();
                }
                // An empty name keeps the previous name instead of clearing it.
                if (!TextUtils.isEmpty(queryName[0])) {
                    currentQuery.name = queryName[0];
                }
                currentQuery.isEasyWhere = true;

                // Keeps the id of the descriptor already built, so the rebuilt request refers to
                // the same query; it is null on the first save.
                Integer queryId = null;
                if (currentQuery.queryDescriptor != null) {
                    queryId = currentQuery.queryDescriptor.id;
                }

                // Integer.valueOf throws for a null or non-numeric tidText, and the catch below
                // turns that into a failed save.
                currentQuery.queryDescriptor = SurferUtils.buildSearchRequest(userAttributes, searchAttributes, true, Integer.valueOf(tidText), true, queryId);
                String updateQueryFlag = queryName[1];

                // Only the exact string true updates; anything else creates a new saved query.
                if (updateQueryFlag != null && updateQueryFlag.equals("true")) {
                    service.updateSavedQuery(currentQuery, result);

                } else {
                    service.createSavedQuery(currentQuery, result);
                }
                if (!result.isFailed()) {
                    // The service returns the saved query's id as text. A non-numeric value throws
                    // and marks the save as failed even though the server call went through.
                    currentQuery.id = Integer.valueOf(result.getValue());
                }

            } catch (Exception e) {
                e.printStackTrace();
                succeeded = false;
            }
            return succeeded;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            showResult(succeeded);
        }

        protected void showResult(Boolean succeeded) {

            //Hide the progress view
            loadingView.setVisibility(View.GONE);

            if (succeeded) {
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context4, result.getError());
                } else {
                    SurferUtils.showToast(context4, context4.getString(R.string.saved_search_success));
                }
            }
        }
    }


    /**
     * Fetches every viewable metadata value of one document and shows them in a MetadataFragment
     * that replaces this view.
     */
    class LoadDetailsTask extends AsyncTask<Void, Void, Boolean> {

        // Parameters
        SearchResultElement element;
        DcmtTypeLightDescriptor templateDescriptor;

        // Working
        Boolean succeeded = true;
        TopMediaClient service = null;
        ServiceResult<SearchResultDescriptor> result;

        public LoadDetailsTask(SearchResultElement element) {
            this.element = element;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            //Create the service
            service = new TopMediaClient(context4);
            result = new ServiceResult<SearchResultDescriptor>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadDetails(params);
        }

        protected Boolean loadDetails(Void... params) {

            try {

                List<MetadataLightDescriptor> metadata = searchService.getViewableMetadataByTid(element.tId);
                // Kept for the metadata fragment, which receives it as the template descriptor.
                templateDescriptor = searchService.getDcmtTypeByTid(element.tId);

                SearchQuery query = new SearchQuery();
                List<SelectItem> select = new ArrayList<SelectItem>();
                List<WhereCondition> where = new ArrayList<WhereCondition>();
                ArrayList<SortOrder> orderBy = new ArrayList<SortOrder>();

                // Selects each viewable metadata of the document type; the single where condition
                // compares the DID system metadata with the row's dId.
                for (MetadataLightDescriptor each : metadata) {
                    select.add(SelectItem.of(each.mid));
                }

                where.add(WhereCondition.of(MetadataType.DID.mID, String.valueOf(element.dId), "", false, 1));

                query.select = select;
                query.from = TidRequest.of(element.tId);
                query.where = where;
                query.orderBy = orderBy;
                // maxDocuments comes from the client's getStatus call, the same source SearchTask
                // uses.
                query.maxDocuments = service.getStatus(context4);
                service.searchById(query, result);

            } catch (Exception e) {
                // On an exception nothing is shown and the fragment stays as it is.
                succeeded = false;
            }
            return succeeded;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            showResult(succeeded);
        }

        protected void showResult(Boolean succeeded) {

            if (succeeded) {
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context4, result.getError());

                } else {
                    mainActivity.reshowFragment(MetadataFragment.createForSearch(context4, templateDescriptor, result.getValue()));
                }
            }
        }
    }


    /**
     * Turns SearchTask's list of per-type result tables into adapter rows in the background and
     * shows them. It reads the fragment's searchMode and userAttributes, and it writes foundCount
     * from the worker thread.
     */
    class SearchResultsTask extends AsyncTask<Void, Void, Boolean> {

        // Parameters
        List<SearchResultDescriptor> descriptors;

        // Working
        Boolean succeeded = true;
        List<SearchResultElement> elements = new ArrayList();


        public SearchResultsTask(List<SearchResultDescriptor> descriptors) {

            this.descriptors = descriptors;
            // Resets the total on the UI thread when the task is created, before doInBackground
            // adds to it.
            foundCount = 0;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            countText.setText("");
            noDataView.setVisibility(View.GONE);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return buildResults(params);
        }

        protected Boolean buildResults(Void... params) {

            try {

                Iterator<SearchResultDescriptor> descriptorsIterator = descriptors.iterator();
                while (descriptorsIterator.hasNext()) {

                    SearchResultDescriptor descriptor = descriptorsIterator.next();

                    // Types with no hits add nothing and are not counted.
                    if (descriptor.dcmtsFound == 0) {
                        continue;
                    }

                    // Increase count
                    foundCount += descriptor.dcmtsFound;

                    DcmtTypeLightDescriptor dcmtType = searchService.getDcmtTypeByTid(descriptor.fromTID);

                    // Check if it is free searchable
                    if (!dcmtType.isFreeSearchable) {
                        // Types that are not free searchable are dropped unless the search is by
                        // id or this fragment is a TagSearchFragment; their hits were already
                        // added to foundCount above.
                        if (searchMode != SearchMode.SEARCH_BY_ID && !(SearchResultFragment.this instanceof TagSearchFragment)) {
                            continue;
                        }
                    }

                    // The metadata for the selected columns is keyed by mid so each column finds
                    // its descriptor in one lookup; columns with no descriptor are skipped below.
                    List<MetadataLightDescriptor> metadata = searchService.getMetadataByMids(descriptor.selectMIDs, String.valueOf(descriptor.fromTID));

                    // Build a map
                    SparseArray<MetadataLightDescriptor> metadataMap = new SparseArray<MetadataLightDescriptor>();

                    for (MetadataLightDescriptor eachMetadata : metadata) {
                        metadataMap.put(eachMetadata.mid, eachMetadata);
                    }

                    // jsonResult is a grid with one inner list per document and one value per
                    // selected column, and the column count is taken from the first row. An empty
                    // grid throws here and fails the whole task.
                    int columns = descriptor.jsonResult.get(0).size();
                    int rows = descriptor.jsonResult.size();

                    List<SearchResultElement> tempElements = new ArrayList<SearchResultElement>();
                    // Walks column by column. The first column that passes the checks creates one
                    // element per row, and every later column merges into the element of the same
                    // row. With columns DID, Subject and FileExt over two rows, DID creates two
                    // elements with their ids, Subject appends its text and FileExt sets the file
                    // type.
                    for (int index = 0; index < columns; index += 1) {

                        // A mid of 0 marks a column that is skipped.
                        if (descriptor.selectMIDs.get(index) == 0)
                            continue;

                        MetadataLightDescriptor metadataForMid = metadataMap.get(descriptor.selectMIDs.get(index));
                        if (metadataForMid == null) {
                            continue;
                        }

                        // Only the DID column sets did; for other columns it stays 0, and the
                        // merge below copies it only when it is non-zero, so an id set earlier is
                        // kept.
                        int did = 0;

                        for (int row = 0; row < rows; row++) {

                            Boolean isSigned = null, isLogDel = null;
                            String fileType = "";

                            // System columns carry the file extension, the document id and the
                            // deletion and signature flags. A stored value of 1 means true and any
                            // other number false, while a non-numeric value throws.
                            if (metadataForMid.isSystem == MetadataLightDescriptor.MetadataDataValues.YES()) {

                                if (metadataForMid.mid == MetadataType.FileExt.mID) {
                                    fileType = descriptor.jsonResult.get(row).get(index);
                                    // An empty extension becomes the upper-cased
                                    // archive_section_metadata string, which downloadElement
                                    // treats as a row without a file.
                                    if (TextUtils.isEmpty(fileType))
                                        fileType = getResources().getString(R.string.archive_section_metadata).toUpperCase();
                                }

                                if (metadataForMid.mid == MetadataType.DID.mID) {
                                    did = Integer.parseInt(descriptor.jsonResult.get(row).get(index));
                                }

                                if (metadataForMid.mid == MetadataType.IsLogDel.mID) {
                                    isLogDel = Integer.parseInt(descriptor.jsonResult.get(row).get(index)) == 1 ? true : false;

                                }
                                if (metadataForMid.mid == MetadataType.IsSigned.mID) {
                                    isSigned = Integer.parseInt(descriptor.jsonResult.get(row).get(index)) == 1 ? true : false;

                                }
                            }


                            // Decides whether this column's value goes into the row text:
                            // non-system columns always do, system columns only by the user's
                            // choice below.
                            boolean filterOn = false;
                            if (userAttributes == null) {
                                if (metadataForMid.isSystem == MetadataLightDescriptor.MetadataDataValues.NO()) {
                                    filterOn = true;
                                }
                            } else {
                                if (metadataForMid.isSystem == MetadataLightDescriptor.MetadataDataValues.NO()) {
                                    filterOn = true;
                                } else {
                                    // System metadata is shown only when marked visible by the user
                                    for (MetadataSearchAttribute searchAttribute : userAttributes) {
                                        if (searchAttribute.metadataLightDescriptor.mid == metadataForMid.mid) {
                                            if (searchAttribute.userEyePressed) {
                                                filterOn = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // If true, show the values
                            String metadataValues = "";
                            if (filterOn) {

                                String value = descriptor.jsonResult.get(row).get(index);

                                if (!TextUtils.isEmpty(value)) {
                                    // A value tied to a data list is replaced by the description
                                    // of the item whose value matches it ignoring case. Once it is
                                    // replaced, later items are compared with that description,
                                    // and no match keeps the raw value.
                                    if (metadataForMid.dataListID != 0) {
                                        DataList dataList = searchService.getDataList(metadataForMid.dataListID);

                                        for (int lIndex = 0; lIndex < dataList.dataListItems.length; lIndex += 1) {

                                            if (!TextUtils.isEmpty(value)) {
                                                if (dataList.dataListItems[lIndex].value.equalsIgnoreCase(value)) {
                                                    value = dataList.dataListItems[lIndex].description;
                                                }
                                            }
                                        }

                                    } else if (metadataForMid.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {

                                        // Convert the value
                                        String pattern = SurferUtils.getDatePattern(metadataForMid.metadataFormatDescriptor, context4);
                                        // Date-time values are reformatted with the pattern taken
                                        // from the metadata's format descriptor.
                                        value = SurferUtils.formatDateString(value, pattern);
                                    }

                                    // The fragment is the localized name, a colon and the value
                                    // wrapped in b tags.
                                    metadataValues = metadataForMid.metadataNameLocalized + ": <b>" + value + "</b>";
                                }
                            }

                            // First time we have to add new elements
                            if (tempElements.size() < rows) {
                                // tempElements grows to the row count during the first processed
                                // column only, so elements are created only then and their indexes
                                // stay aligned with rows.
                                tempElements.add(SearchResultElement.newInstance(descriptor.fromTID, did, dcmtType.dcmtTypeNameLocalized, metadataValues, fileType, isLogDel, isSigned));

                            } else {

                                // I already have this element
                                SearchResultElement temp = tempElements.get(row);

                                // Modify elements
                                if (!TextUtils.isEmpty(metadataValues)) {
                                    if (!TextUtils.isEmpty(temp.metadataValues)) {
                                        // Joins the text of several columns with a comma and a
                                        // space, with no separator before the first.
                                        temp.metadataValues += ", ";
                                    }
                                    temp.metadataValues += metadataValues;
                                }
                                if (!TextUtils.isEmpty(fileType)) {
                                    temp.fileType = fileType;
                                }
                                if (did != 0) {
                                    temp.dId = did;
                                }
                                if (isLogDel != null) {
                                    temp.isLogDel = isLogDel;
                                }
                                if (isSigned != null) {
                                    temp.isSigned = isSigned;
                                }

                                tempElements.set(row, temp);
                            }
                        }
                    }

                    // End for columns and rows loop
                    elements.addAll(tempElements);
                }
            } catch (Exception e) {
                e.printStackTrace();
                succeeded = false;
            }
            return succeeded;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);

            // The loading view shown by SearchTask is hidden only here, after the rows are built.
            loadingView.setVisibility(View.GONE);

            if (succeeded) {
                // An empty list empties the rows, shows the no-data view and leaves countText at the
                // blank value set in onPreExecute.
                if (elements != null && elements.size() == 0) {
                    resultsAdapter.setItems(elements);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    showResults(elements, foundCount);
                }

            } else {
                // Any exception while building rows ends in this generic dialog, and the previous
                // rows stay in the adapter.
                SurferUtils.showErrorDialog(context4, "Ops, something went wrong!");
            }
        }
    }


    /**
     * Sends the free search to the service and hands the per-type result tables to
     * SearchResultsTask. On success the loading view stays visible across both tasks, and every
     * failure path hides it and shows a dialog.
     */
    public class SearchTask extends AsyncTask<Void, Void, Boolean> {

        // Working
        Boolean succeeded = true;
        TopMediaClient service = null;
        ServiceResult<List<SearchResultDescriptor>> result;


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            //Create the service
            service = new TopMediaClient(context4);
            result = new ServiceResult<List<SearchResultDescriptor>>();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return search(params);
        }

        protected Boolean search(Void... params) {
            try {
                SurferUtils.logDebug("step 4 AND: " + isAnd);
                // The criteria are built from the fragment fields as they are when the worker
                // thread reaches this point.
                SearchCriteria criteria = new SearchCriteria();
                criteria.searchString = searchText;
                criteria.matchAll = isAnd;
                criteria.searchInTag = isFilterOn;
                // maxDocuments comes from getStatus on the client, as in LoadDetailsTask.
                criteria.maxDocuments = service.getStatus(context4);

                service.freeSearch(criteria, result);

            } catch (Exception e) {
                // Exceptions surface in onPostExecute as a generic error dialog.
                succeeded = false;
            }
            return succeeded;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);

            if (succeeded) {
                if (result.isFailed()) {
                    loadingView.setVisibility(View.GONE);
                    SurferUtils.showErrorDialog(context4, result.getError());
                } else {
                    // Building rows from the returned descriptors runs as a second background
                    // task.
                    new SearchResultsTask(result.getValue()).execute();
                }
            } else {
                loadingView.setVisibility(View.GONE);
                SurferUtils.showErrorDialog(context4, "Ops, something went wrong!");
            }
        }
    }

}
