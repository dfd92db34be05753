/*
 * Builds the metadata search form for one document type and runs the search against the server. On
 * view creation a chain of tasks runs: QueryIdLoadTask asks for the type's default saved query id,
 * QueryLoadTask fetches that query when the id is not 1, and AttributeLoadTask turns the type's
 * viewable metadata into MetadataSearchAttribute rows, prefilled from queryWrapper when one is
 * held. Rows go into three shared lists: searchable rows shown in the ListView, system rows shown
 * only through the system toggle, and unsearchable rows that in this class are used only when
 * SearchTask builds the query. EventBus events, received between onResume and onPause, switch
 * saved queries and open a dynamic data-list picker whose selection DynamicValuesTask applies to
 * the rows. SearchTask then hands the results to MetadataSearchFragment.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.model.SearchQuery;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.model.DataList;
import it.zalvodex.surfermobile.model.DataListItem;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.DynamicDataListValues;
import it.zalvodex.surfermobile.model.MetadataLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataPermissions;
import it.zalvodex.surfermobile.model.MetadataSearchAttribute;
import it.zalvodex.surfermobile.model.OnValueChangeDynDataListsToBeRefreshed;
import it.zalvodex.surfermobile.model.OnValueChangeMIDSToBeUpdated;
import it.zalvodex.surfermobile.model.QueryDescriptorWrapper;
import it.zalvodex.surfermobile.model.SearchOperator;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.MetadataSearchFilterAdapter;
import it.zalvodex.surfermobile.ui.adapter.SavedQueryAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * The fields below are shared between the UI thread and the background methods of the inner
 * AsyncTask classes, which read and replace them directly.
 */
public class SearchDcmntTypeFragment extends OfflineSignFragment {
    /**
     * Set by newInstance, or replaced by the application context in onCreateView when it is still
     * null.
     */
    Context context;
    DcmtTypeLightDescriptor dcmtType;
    ListView listView;
    DocumentService dataService;
    /**
     * Rows whose descriptor has isSystem equal to YES, rebuilt on every AttributeLoadTask run and
     * put into the list only while showSystem is true.
     */
    List<MetadataSearchAttribute> systemAttributes;
    /**
     * Rows without ALLOWED search permission; they are never put in the adapter here but
     * SearchTask appends them to the visible rows when building the query.
     */
    List<MetadataSearchAttribute> unsearchableAttributes;
    RelativeLayout loadingView;
    /**
     * Saved query id as text, set by the QueryIdLoadTask success callback or by a
     * SelectedQueryEvent, and passed on to SavedQueryFragment.
     */
    String queryId;
    /**
     * Saved query used to prefill rows; null means rows get their defaults. QueryLoadTask sets it
     * only for queries whose isEasyWhere is true.
     */
    QueryDescriptorWrapper queryWrapper;
    BaseActivity activity;
    /**
     * Toggle state for system rows; it is passed to the search request builder and to the result
     * fragment, and clearSearch resets it to false.
     */
    boolean showSystem = false;
    /**
     * Sets the action bar title to the section label, a dash and the localized type name run
     * through WordUtils.capitalizeFully, so a name such as PURCHASE ORDER shows as Purchase Order.
     * Context and type are stored in fields directly rather than in an arguments Bundle.
     */
    public static SearchDcmntTypeFragment newInstance(Context context, DcmtTypeLightDescriptor dcmtType) {
        SearchDcmntTypeFragment fragment = new SearchDcmntTypeFragment();
        fragment.getActionBar().setTitle(context.getString(R.string.search_section_metadata) + " - " + WordUtils.capitalizeFully(dcmtType.dcmtTypeNameLocalized));
        fragment.getActionBar().setMenuState(0);
        fragment.context = context;
        fragment.dcmtType = dcmtType;
        return fragment;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment manager attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.search_dcmnt_type_fragment, null);
        // Covers a fragment that was created without newInstance having set a context.
        if(context==null) {
            context = getActivity().getApplicationContext();
        }
        // The cast is needed for reshowFragment and getSupportFragmentManager, which the event
        // handlers and tasks call on BaseActivity.
        activity = ((BaseActivity) getActivity());
        getActionBar().setMenuState(9);
        setupActionBar();
        // Local storage from which AttributeLoadTask reads metadata descriptors and static data
        // lists.
        dataService = DocumentService.getInstance(getActivity());
        activity.getWindow().setSoftInputMode(32);
        listView = (ListView) v.findViewById(R.id.metadataList);
        Button btnSearch = (Button) v.findViewById(R.id.btnSearch);
        // The search button starts SearchTask, which reads whatever rows the adapter holds at that
        // moment, including any system rows currently shown.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchTask().execute(new Void[]{});
            }
        });
        Button btnSystem = (Button) v.findViewById(R.id.btnSystem);
        // Each press flips showSystem and rebuilds the adapter from the current row objects, so
        // values typed into rows carry over between the two views.
        btnSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSystem = !showSystem;
                if(showSystem)
                    showSystemAttributes();
                else
                    hideSystemAttributes();
            }
        });
        Button btnClean = (Button) v.findViewById(R.id.btnClean);
        // The clean button rebuilds every row through clearSearch.
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });
        // Assigned before the load chain starts, because QueryIdLoadTask shows this view in its
        // onPreExecute.
        loadingView = (RelativeLayout) v.findViewById(R.id.loading);

        // Starts the load chain; every branch of QueryIdLoadTask and QueryLoadTask ends in
        // AttributeLoadTask, so the list is filled even when the server calls fail.
        new QueryIdLoadTask().execute(new Void[]{});
        return v;
    }

    /**
     * Registration here and unregistration in onPause mean the onEvent handlers below receive
     * events only while the fragment is resumed; the action bar is set up again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
        EventBus.getDefault().register(this);
    }

    /**
     * Pairs with the register call in onResume so the fragment is subscribed at most once per
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens SavedQueryFragment for this type, passing the type id as an Integer and the currently
     * held queryId.
     */
    public void onEvent(BaseActivity.SavedSearchEvent event) {
        activity.reshowFragment(SavedQueryFragment.newInstance(context, Integer.valueOf(dcmtType.tId), queryId));
    }

    /**
     * Only records the chosen id as text; the rows are reloaded when a QueryIdEvent arrives.
     */
    public void onEvent(SavedQueryAdapter.SelectedQueryEvent event) {
        queryId = event.id.toString();
    }

    /**
     * An id of 1 clears queryWrapper before reloading, because AttributeLoadTask prefills from any
     * non-null queryWrapper; any other id is fetched by QueryLoadTask, which reloads the rows when
     * it ends.
     */
    public void onEvent(SavedQueryFragment.QueryIdEvent event) {
        if(event.id == 1) {
            queryWrapper = null;
            new AttributeLoadTask().execute(new Void[]{});
        } else {
            new QueryLoadTask().execute(new String[]{event.id.toString()});
        }
    }

    /**
     * Opens the dynamic data-list picker dialog in SEARCH mode for the edited metadata id and row
     * position, passing the current rows; the picker's choice returns as a SearchSelectEvent.
     */
    public void onEvent(MetadataSearchFilterAdapter.MetadataEditEvent event) {
        List<MetadataSearchAttribute> attributes = ((MetadataSearchFilterAdapter)listView.getAdapter()).getItems();
        DynDataListPickerFragment.newInstance(context, Integer.parseInt(dcmtType.tId), event.metadataId, attributes, null, null, event.position, DynDataListPickerFragment.PickerMode.SEARCH)
                .show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * The picked values are applied to the rows off the UI thread by DynamicValuesTask.
     */
    public void onEvent(DynDataListPickerFragment.SearchSelectEvent event) {
        new DynamicValuesTask().execute(event);
    }

    /**
     * Puts the system rows before the current rows in a new adapter, which shifts every visible
     * row's position. Expects an adapter and systemAttributes already set by AttributeLoadTask.
     */
    public void showSystemAttributes(){
        List<MetadataSearchAttribute> allAttributes = new ArrayList<>();
        allAttributes.addAll(systemAttributes);
        MetadataSearchFilterAdapter listAdapter = (MetadataSearchFilterAdapter)listView.getAdapter();
        allAttributes.addAll(listAdapter.getItems());

        MetadataSearchFilterAdapter adapter = new MetadataSearchFilterAdapter(context, allAttributes);
        listView.setAdapter(adapter);
    }

    /**
     * Keeps only the rows whose isSystem differs from YES and sets them in a new adapter, keeping
     * their order and their typed values.
     */
    public void hideSystemAttributes() {
        List<MetadataSearchAttribute> noSystemAttributes = new ArrayList<>();
        MetadataSearchFilterAdapter listAdapter = (MetadataSearchFilterAdapter)listView.getAdapter();
        for(MetadataSearchAttribute item : listAdapter.getItems()) {
            if(item.metadataLightDescriptor.isSystem != MetadataLightDescriptor.MetadataDataValues.YES()) {
                noSystemAttributes.add(item);
            }
        }

        MetadataSearchFilterAdapter adapter = new MetadataSearchFilterAdapter(context, noSystemAttributes);
        listView.setAdapter(adapter);
    }

    /**
     * Resets the toggle and rebuilds every row; queryWrapper is not cleared, so when a saved query
     * is held the rows are prefilled from it again rather than left at the defaults.
     */
    public void clearSearch() {
        showSystem = false;
        new AttributeLoadTask().execute(new Void[]{});
    }

    /**
     * Asks the server for the default saved query id of the document type and decides which load
     * runs next.
     */
    class QueryIdLoadTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient serverClient = null;
        ServiceResult<String> idResult;

        @Override
        protected void onPreExecute() {
            // The client and the callback are created on the UI thread before the background call
            // starts.
            serverClient = new TopMediaClient(context);
            // On success the callback writes the returned id straight into the fragment's queryId
            // field.
            idResult = new ServiceResult<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    queryId = s;
                }
            };
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(final Void... queryDscr) {
            try {
                // The callback is filled by this call and read in onPostExecute; any thrown
                // exception only marks the task as failed.
                serverClient.getDefaultSavedQuery(Integer.valueOf(dcmtType.tId), idResult);
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A server error shows a dialog and loads the default rows; an exception loads the
            // defaults without a dialog; a successful id leads on to the saved query or to the
            // defaults.
            if (success) {
                if( idResult.isFailed() )  {
                    SurferUtils.showErrorDialog(context, idResult.getError());
                    loadingView.setVisibility(View.GONE);
                    new AttributeLoadTask().execute(new Void[] {});
                } else {
                    // With an id of 1 the rows load with their defaults; with any other id, for
                    // example 57, QueryLoadTask fetches that query and the loading view stays
                    // shown until QueryLoadTask hides it.
                    if(queryId.equals("1")) {
                        loadingView.setVisibility(View.GONE);
                        new AttributeLoadTask().execute(new Void[]{});
                    } else {
                        new QueryLoadTask().execute(new String[]{queryId});
                    }
                }
            } else {
                loadingView.setVisibility(View.GONE);
                new AttributeLoadTask().execute(new Void[]{});
            }

        }
    }

    /**
     * Fetches one saved query by its id, then always rebuilds the rows.
     */
    class QueryLoadTask extends AsyncTask<String, Void, Boolean> {
        ServiceResult<QueryDescriptorWrapper> queryResult;
        Boolean success = true;
        TopMediaClient serverClient = null;

        @Override
        protected void onPreExecute() {
            serverClient = new TopMediaClient(context);
            queryResult = new ServiceResult<QueryDescriptorWrapper>() {
                @Override
                public void onSuccess(QueryDescriptorWrapper queryDescriptorWrapper) {
                    super.onSuccess(queryDescriptorWrapper);
                    // A null isEasyWhere counts as false; in that case queryWrapper keeps whatever
                    // value it already held.
                    if(queryDescriptorWrapper.isEasyWhere != null && queryDescriptorWrapper.isEasyWhere)
                        queryWrapper = queryDescriptorWrapper;
                }
            };
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(final String... queryId) {
            try {
                // The id is the first and only argument passed to execute.
                serverClient.getSavedQueryById(queryId[0], queryResult);
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // The loading view is hidden and the rows rebuilt whatever the outcome; an exception
            // ends without a dialog, and only a server error shows one.
            loadingView.setVisibility(View.GONE);
            if(success) {
                if( queryResult.isFailed() )  {
                    SurferUtils.showErrorDialog(context, queryResult.getError());
                }
            }
            new AttributeLoadTask().execute(new Void[]{});
        }
    }

    /**
     * Builds one MetadataSearchAttribute per viewable descriptor of the type, fills defaults and
     * data-list values, applies the saved query if one is held, and sorts each row into the
     * searchable, system or unsearchable list.
     */
    class AttributeLoadTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        List<MetadataLightDescriptor> descriptors;
        List<MetadataSearchAttribute> attributes;
        String[] varcharOperators;
        String[] numberOperators;
        String[] datetimeOperators;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fresh lists on every run; the fragment's shared system and unsearchable lists are
            // replaced here on the UI thread before the background step fills them.
            attributes = new ArrayList<>();
            descriptors = new ArrayList<>();
            systemAttributes = new ArrayList<>();
            unsearchableAttributes = new ArrayList<>();

        }
        @Override
        protected Boolean doInBackground(final Void... queryDscr) {
            try {
                // Descriptors come from local storage by the type's sequence; a null or empty
                // result leaves the lists empty and the current adapter unchanged.
                descriptors = dataService.getViewableMetadataBySequence(dcmtType.sequence);
                if (descriptors != null ) {
                    if(descriptors.size() > 0) {
                        // Each defaults array holds the operator key at index 0, its text at index
                        // 1 and the number of value fields at index 2, which is parsed to an int.
                        varcharOperators = SurferUtils.getStringDefaults(context);
                        numberOperators = SurferUtils.getNumberDefaults(context);
                        datetimeOperators = SurferUtils.getDateDefaults(context);
                        for(MetadataLightDescriptor metadata : descriptors) {
                            MetadataSearchAttribute item = new MetadataSearchAttribute();
                            item.metadataLightDescriptor = metadata;
                            item.dataType = metadata.dataType;

                            // Data types other than NUMBER, VARCHAR and DATETIME keep these empty
                            // values and zero fields.
                            String defaultOperatorKey = "";
                            String defaultOperatorValue = "";
                            int defaultOperationField = 0;

                            if(metadata.dataType == MetadataLightDescriptor.MetadataDataTypes.NUMBER()) {
                                defaultOperatorKey = numberOperators[0];
                                defaultOperatorValue = numberOperators[1];
                                defaultOperationField = Integer.parseInt(numberOperators[2]);
                            } else if (metadata.dataType == MetadataLightDescriptor.MetadataDataTypes.VARCHAR()) {
                                defaultOperatorKey = varcharOperators[0];
                                defaultOperatorValue = varcharOperators[1];
                                defaultOperationField = Integer.parseInt(varcharOperators[2]);
                            } else if (metadata.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                                defaultOperatorKey = datetimeOperators[0];
                                defaultOperatorValue = datetimeOperators[1];
                                defaultOperationField = Integer.parseInt(datetimeOperators[2]);
                            }

                            item.defaultOperatorKey = defaultOperatorKey;
                            item.defaultOperatorValue = defaultOperatorValue;
                            item.defaultOperationField = defaultOperationField;

                            // The user fields start equal to the defaults and are overwritten
                            // below only when a saved where clause matches this row.
                            item.userOperatorKey = defaultOperatorKey;
                            item.userOperatorValue = defaultOperatorValue;
                            item.userOperationField = defaultOperationField;

                            item.metadataFormatDescriptor = metadata.metadataFormatDescriptor;

                            item.userDataListID = metadata.dataListID;

                            ArrayList<DataListItem> itemsDataList = new ArrayList<>();
                            // A non-zero dataListID pulls the static list items from storage; zero
                            // leaves the row with an empty list.
                            if (metadata.dataListID != 0) {
                                DataList dList = dataService.getDataList(metadata.dataListID);
                                for (int dd = 0; dd < dList.dataListItems.length; dd++)
                                    itemsDataList.add(dList.dataListItems[dd]);
                            }
                            item.dataListValues = itemsDataList;

                            // The saved query is applied in three passes over its select, orderBy
                            // and where lists; each pass uses only the first entry whose mid
                            // matches this row.
                            if(queryWrapper != null) {
                                SearchQuery query = queryWrapper.queryDescriptor;

                                // Assegno la visibilità
                                item.userEyePressed = false;
                                // A row listed in select is marked visible with indicator 1;
                                // otherwise it stays not visible while a saved query is held.
                                for(int i = 0; i < query.select.size(); i++) {
                                    if(query.select.get(i).mid == item.metadataLightDescriptor.mid) {
                                        item.userEyePressed = true;
                                        item.userIndicator = 1;
                                        break;
                                    }
                                }

                                // Assegno l'ordinamento
                                for(int i = 0; i < query.orderBy.size(); i++) {
                                    // Matching is by mid, the same key used in the select and
                                    // where passes.
                                    if(query.orderBy.get(i).mid == item.metadataLightDescriptor.mid) {
                                        if(query.orderBy.get(i).ascending) {
                                            // userOrder uses 2 for ascending and 1 for descending.
                                            // It is left unset when the mid is not in orderBy.
                                            item.userOrder = 2;
                                        } else {
                                            item.userOrder = 1;
                                        }
                                        break;
                                    }
                                }

                                // Assegno la condizione
                                for(int i = 0; i < query.where.size(); i++) {
                                    // Only the first where entry for this mid is applied, and the
                                    // loop ends after it.
                                    if (query.where.get(i).mid == item.metadataLightDescriptor.mid) {

                                        // The operator table to search depends on the row's data
                                        // type; other types find no operator.
                                        SearchOperator operator = null;

                                        if (item.dataType == MetadataLightDescriptor.MetadataDataTypes.NUMBER()) {
                                            for(SearchOperator op : SurferUtils.loadNumericOperators(context)) {
                                                // Operator keys are held as strings and compared
                                                // here as ints with the stored operator.
                                                if (Integer.valueOf(op.key) == query.where.get(i).operator) {
                                                    operator = op;
                                                    break;
                                                }
                                            }
                                        } else if (item.dataType == MetadataLightDescriptor.MetadataDataTypes.VARCHAR()) {
                                            for(SearchOperator op : SurferUtils.loadSearchOperators(context)) {
                                                if (Integer.valueOf(op.key) == query.where.get(i).operator) {
                                                    operator = op;
                                                    break;
                                                }
                                            }
                                        } else if (item.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                                            for(SearchOperator op : SurferUtils.loadDateOperators(context)) {
                                                if (Integer.valueOf(op.key) == query.where.get(i).operator) {
                                                    operator = op;
                                                    break;
                                                }
                                            }
                                        }

                                        // With no matching operator the where loop ends here, so
                                        // the row keeps its default operator, its values and its
                                        // and/or flag, while its visibility and order from the
                                        // earlier passes stay.
                                        if (operator == null) {
                                            break;
                                        }
                                        // The row takes the operator's field count, key and text.
                                        item.userOperationField = operator.fields;
                                        item.userOperatorKey = operator.key;
                                        item.userOperatorValue = operator.value;

                                        // Operators with zero value fields need no input; the row
                                        // gets indicator 2 when visible or 3 when not, and its
                                        // condition text is the operator text.
                                        if(operator.fields == 0) {
                                            if(item.userEyePressed) {
                                                item.userIndicator = 2;
                                            } else {
                                                item.userIndicator = 3;
                                            }
                                            item.userCondition = item.userOperatorValue;
                                        }

                                        // userAndClause holds the inverse of the query's or
                                        // flag.
                                        item.userAndClause = !query.where.get(i).or;

                                        // For data-list rows the stored raw value goes to
                                        // dataListValueField1 and the matching item's description
                                        // is shown; if no item matches, userField1 is left as it
                                        // was.
                                        if(!TextUtils.isEmpty(query.where.get(i).value1)) {
                                            if (item.userDataListID != 0) {
                                                item.dataListValueField1 = query.where.get(i).value1;
                                                for(int d = 0; d < item.dataListValues.size(); d++) {
                                                    if(item.dataListValues.get(d).value.equals(query.where.get(i).value1)) {
                                                        item.userField1 = item.dataListValues.get(d).description;
                                                        break;
                                                    }
                                                }
                                            } else if(item.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                                                // Stored text of the form yyyy-MM-ddTHH:mm:ss has
                                                // the T replaced by a space, is parsed, and is shown
                                                // as dd/MM/yyyy HH:mm, dropping the seconds; the raw
                                                // text is kept in dataListValueField1. Unparseable
                                                // text throws and fails the whole load.
                                                Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(query.where.get(i).value1.replace("T", " "));
                                                item.userField1 = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(dt);
                                                item.dataListValueField1 = query.where.get(i).value1;
                                            } else {
                                                item.userField1 = query.where.get(i).value1;
                                            }
                                        }

                                        // The second value follows the same rules as the first.
                                        if(!TextUtils.isEmpty(query.where.get(i).value2)) {
                                            if (item.userDataListID != 0) {
                                                item.dataListValueField2 = query.where.get(i).value2;
                                                for (int d = 0; d < item.dataListValues.size(); d++) {
                                                    if (item.dataListValues.get(d).value.equals(query.where.get(i).value2)) {
                                                        item.userField2 = item.dataListValues.get(d).description;
                                                        break;
                                                    }
                                                }
                                            } else if(item.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME()) {
                                                Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(query.where.get(i).value2.replace("T", " "));
                                                item.userField2 = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(dt);
                                                item.dataListValueField2 = query.where.get(i).value2;
                                            } else {
                                                item.userField2 = query.where.get(i).value2;
                                            }
                                        }
                                        break;
                                    }
                                }
                            }


                            // System rows are sorted first whatever their permissions. Without a
                            // saved query, searchable and unsearchable rows start visible with
                            // indicator 1, while system rows keep their earlier setting.
                            if(metadata.isSystem == MetadataLightDescriptor.MetadataDataValues.YES()) {
                                systemAttributes.add(item);
                            } else if(metadata.metadataPermissions.canSearch == MetadataPermissions.AccessLevels.ALLOWED()) {
                                if(queryWrapper==null) {
                                    item.userEyePressed = true;
                                    item.userIndicator = 1;
                                }
                                attributes.add(item);
                            } else {
                                if(queryWrapper==null) {
                                    item.userEyePressed = true;
                                    item.userIndicator = 1;
                                }
                                unsearchableAttributes.add(item);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a parse error or a missing data list, stops the load;
                // rows already added stay in the shared lists but the adapter is not replaced.
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {


            if(success) {
                if (descriptors != null && descriptors.size() > 0) {

                    // Only the searchable rows become the new adapter; system rows reach the list
                    // only through the toggle.
                    MetadataSearchFilterAdapter adapter = new MetadataSearchFilterAdapter(context, attributes);
                    listView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Applies a row picked in the dynamic data-list picker: fills the edited row, copies values
     * into dependent rows, looks up descriptions the pick did not carry, and blanks rows whose
     * lists depend on the edited value.
     */
    class DynamicValuesTask extends AsyncTask<DynDataListPickerFragment.SearchSelectEvent, Void, Boolean> {
        Boolean success = true;
        TopMediaClient serverClient = null;
        ServiceResult<DynamicDataListValues> valuesResult;
        DynDataListPickerFragment.SearchSelectEvent event;

        @Override
        protected void onPreExecute() {
            serverClient = new TopMediaClient(context);
            valuesResult = new ServiceResult<DynamicDataListValues>();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(final DynDataListPickerFragment.SearchSelectEvent... values) {
            List<MetadataSearchAttribute> toUpdate = new ArrayList<>();
            event = values[0];
            // attributeIndex is a position in the current adapter list, which moves when system
            // rows are shown because they are placed first.
            MetadataSearchAttribute editedAttr = ((MetadataSearchFilterAdapter)listView.getAdapter()).getItems().get(event.attributeIndex);

            // Maps each selected column's mid to the picked row's text; with selectMids 12 and 15
            // and a picked row of A01 and Alpha the map becomes 12 to A01 and 15 to Alpha.
            HashMap<Integer, String> selectMap = new HashMap<>();
            for(int r = 0; r < event.values.selectMids.size(); r++) {
                selectMap.put(event.values.selectMids.get(r), event.values.results.get(event.position).get(r));
            }

            // dynDlIsMultiCfg picks config entry 1, otherwise entry 0. selectItemForValue and
            // selectItemForDescription are text indexes into that config's select list, whose mids
            // key the map; with an index of 0 pointing at mid 12, the value is A01.
            int valueMid = editedAttr.metadataLightDescriptor.dynamicDLCfg.get(editedAttr.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).queryDescriptor.select.get(Integer.parseInt(editedAttr.metadataLightDescriptor.dynamicDLCfg.get(editedAttr.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).selectItemForValue)).mid;
            int descMid = editedAttr.metadataLightDescriptor.dynamicDLCfg.get(editedAttr.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).queryDescriptor.select.get(Integer.parseInt(editedAttr.metadataLightDescriptor.dynamicDLCfg.get(editedAttr.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).selectItemForDescription)).mid;

            // The row keeps the raw value for the query and the description for display.
            editedAttr.dataListValueField1 = selectMap.get(valueMid);
            editedAttr.userField1 = selectMap.get(descMid);

            // Each update entry names a target row by mid in mItem1 and, in mItem2, the index into
            // the edited row's select list whose picked value the target takes; targets not in the
            // current list are skipped.
            for(int i = 0; i < editedAttr.metadataLightDescriptor.dynamicDLCfg.get(editedAttr.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).onValueChangeMIDSToBeUpdateds.size(); i++) {
                MetadataSearchAttribute item = null;
                OnValueChangeMIDSToBeUpdated onChange = editedAttr.metadataLightDescriptor.dynamicDLCfg.get(editedAttr.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).onValueChangeMIDSToBeUpdateds.get(i);
                for(MetadataSearchAttribute attribute : ((MetadataSearchFilterAdapter)listView.getAdapter()).getItems()) {
                    if(attribute.metadataLightDescriptor.mid == Integer.parseInt(onChange.mItem1)) {
                        item = attribute;
                        break;
                    }
                }
                if(item == null) {
                    continue;
                }
                int valueMidToBeUpdated = editedAttr.metadataLightDescriptor.dynamicDLCfg.get(editedAttr.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).queryDescriptor.select.get(Integer.parseInt(onChange.mItem2)).mid;
                item.dataListValueField1 = selectMap.get(valueMidToBeUpdated);
                // A target with its own dynamic config takes its description from the map when its
                // description column was picked; otherwise it is queued for a server lookup. A
                // target without one shows the raw value.
                if(item.metadataLightDescriptor.dynamicDLCfg != null && item.metadataLightDescriptor.dynamicDLCfg.get(item.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0) != null) {
                    int descIdDynList = item.metadataLightDescriptor.dynamicDLCfg.get(item.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).queryDescriptor.select.get(Integer.parseInt(item.metadataLightDescriptor.dynamicDLCfg.get(item.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).selectItemForDescription)).mid;
                    if(selectMap.containsKey(descIdDynList)) {
                        item.userField1 = selectMap.get(descIdDynList);
                    } else {
                        toUpdate.add(item);
                    }
                } else {
                    item.userField1 = selectMap.get(valueMidToBeUpdated);
                }
            }

            // Each queued row is looked up on the server using the values of the rows whose lists
            // refresh when this row changes; a failure marks the task failed and goes on with the
            // next row.
            if(toUpdate.size() > 0) {
                for(MetadataSearchAttribute item : toUpdate) {
                    try {
                        serverClient.getDynDataListValues(Integer.valueOf(Integer.parseInt(dcmtType.tId)),
                                Integer.valueOf(item.metadataLightDescriptor.mid),
                                "None",
                                buildRefreshedValues(Integer.valueOf(item.metadataLightDescriptor.mid)),
                                valuesResult
                        );
                        DynamicDataListValues result = valuesResult.getValue();
                        if(result != null && result.results != null) {
                            int valueIdDynList = item.metadataLightDescriptor.dynamicDLCfg.get(item.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).queryDescriptor.select.get(Integer.parseInt(item.metadataLightDescriptor.dynamicDLCfg.get(item.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).selectItemForValue)).mid;
                            int descIdDynList = item.metadataLightDescriptor.dynamicDLCfg.get(item.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).queryDescriptor.select.get(Integer.parseInt(item.metadataLightDescriptor.dynamicDLCfg.get(item.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).selectItemForDescription)).mid;

                            // Column positions come from the result's own selectMids; a missing
                            // column gives -1, and the get that follows throws and is caught.
                            int valueSqlPos = result.selectMids.indexOf(valueIdDynList);
                            int descSqlPos = result.selectMids.indexOf(descIdDynList);

                            // Every result row is checked without stopping, so the last row whose
                            // value matches supplies the description.
                            for(int r = 0; r < result.results.size(); r++) {
                                if(result.results.get(r).get(valueSqlPos).equals(item.dataListValueField1)) {
                                    item.userField1 = result.results.get(r).get(descSqlPos);
                                }
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }
            }

            // Rows whose lists refresh when the edited value changes are blanked, dropping any
            // value picked before. This runs after the updates above, so a row listed in both ends
            // up blank.
            for(int i = 0; i < editedAttr.metadataLightDescriptor.dynamicDLCfg.get(editedAttr.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).onValueChangeDynDataListsToBeRefresheds.size(); i++) {
                MetadataSearchAttribute item = null;
                OnValueChangeDynDataListsToBeRefreshed onChange = editedAttr.metadataLightDescriptor.dynamicDLCfg.get(editedAttr.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).onValueChangeDynDataListsToBeRefresheds.get(i);
                for(MetadataSearchAttribute attribute : ((MetadataSearchFilterAdapter)listView.getAdapter()).getItems()) {
                    if(attribute.metadataLightDescriptor.mid == Integer.parseInt(onChange.mItem1)) {
                        item = attribute;
                        break;
                    }
                }
                if(item != null) {
                    item.dataListValueField1 = "";
                    item.userField1 = "";
                }
            }

            return success;
        }

        /**
         * Joins, in adapter order, the userField1 of every row whose dynamic config lists the
         * given mid among its refresh targets, each followed by a semicolon; two such rows showing
         * North and Rome give North;Rome;, and no such row gives an empty string.
         */
        private String buildRefreshedValues(Integer mid) {
            String result = "";

            for(MetadataSearchAttribute item : ((MetadataSearchFilterAdapter)listView.getAdapter()).getItems()) {
                if(item.metadataLightDescriptor.dynamicDLCfg!=null) {
                    for (OnValueChangeDynDataListsToBeRefreshed refreshed : item.metadataLightDescriptor.dynamicDLCfg.get(item.metadataLightDescriptor.dynDlIsMultiCfg ? 1 : 0).onValueChangeDynDataListsToBeRefresheds) {
                        if (Integer.parseInt(refreshed.mItem1) == mid) {
                            result += item.userField1 + ";";
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {


            // The success flag is not checked, so a failed lookup shows no error and the list
            // redraws with whatever values were set.
            loadingView.setVisibility(View.GONE);
            ((MetadataSearchFilterAdapter)listView.getAdapter()).notifyDataSetChanged();
        }

    }

    /**
     * Builds the search query from the current rows and runs it on the server, then opens the
     * result view.
     */
    class SearchTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient serverClient = null;
        ServiceResult<SearchResultDescriptor> results;
        List<MetadataSearchAttribute> attributes;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            serverClient = new TopMediaClient(context);
            results = new ServiceResult<SearchResultDescriptor>();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(final Void... values) {
            try {
                MetadataSearchFilterAdapter adapter = (MetadataSearchFilterAdapter)listView.getAdapter();
                // A copy of the adapter's rows, so appending the unsearchable rows leaves the
                // shown list unchanged.
                attributes = new ArrayList<>(adapter.getItems());
                attributes.addAll(unsearchableAttributes);
                // System rows are passed separately together with showSystem, and the type id is
                // parsed from text.
                SearchQuery query = SurferUtils.buildSearchRequest(attributes, systemAttributes, showSystem, Integer.parseInt(dcmtType.tId), false,null);
                // Aggiungo il limite massimo di documenti lato client
                query.maxDocuments = serverClient.getStatus(context);
                // The search result and any server error are read from results in onPostExecute.
                serverClient.searchById(query, results);
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            loadingView.setVisibility(View.GONE);
            // An exception only hides the loading view; a server error shows a dialog; otherwise
            // the results, the rows used, the system rows, the toggle, the type id and any saved
            // query go to MetadataSearchFragment.
            if(success) {
                if( results.isFailed() )  {
                    SurferUtils.showErrorDialog(context, results.getError());
                } else {
                    activity.reshowFragment(MetadataSearchFragment.newInstance(context, SearchResultFragment.SearchMode.SEARCH_BY_ID, results.getValue(), attributes, systemAttributes, showSystem, dcmtType.tId, queryWrapper));
                }
            }
        }

    }
}
