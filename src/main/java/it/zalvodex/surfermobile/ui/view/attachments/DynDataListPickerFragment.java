/*
 * Shows a dialog that lists the rows of a dynamic data list fetched for primaryMid and
 * secondaryMid, lets the user narrow them by text, and posts the chosen row on the EventBus. The
 * factory stores the caller's lists, index and mode in fields. onCreateView starts LoadDataTask,
 * whose callback fills data and displayedResults, and handleResult then attaches ResultsAdapter
 * and the search-field listeners. The adapter and DynDataListFilter both find the column to show
 * by matching the active config's description mid against data.selectMids, so both need data to be
 * loaded first. A tap maps the row back to its position in data.results before the event is posted
 * and the dialog closes.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.DynamicDataListValues;
import it.zalvodex.surfermobile.model.MetadataLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataSearchAttribute;
import it.zalvodex.surfermobile.model.OnValueChangeDynDataListsToBeRefreshed;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Works either from attributes (each wrapping a descriptor) or from plain descriptors. Every
 * lookup checks attributes first and falls back to descriptors, so at least one of the two must be
 * non-null.
 */
public class DynDataListPickerFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * ARCHIVE selects config slot 0, sends the "Update" change type and posts ArchiveSelectEvent.
     * SEARCH selects slot 1 for multi-config descriptors, sends "None" and posts
     * SearchSelectEvent.
     */
    public enum PickerMode {
        SEARCH,
        ARCHIVE
    }

    /**
     * Both are passed unchanged to getDynDataListValues. secondaryMid is also compared with every
     * refresh entry in buildRefreshKey.
     */
    Integer primaryMid;
    Integer secondaryMid;

    List<MetadataSearchAttribute> attributes;
    List<MetadataLightDescriptor> descriptors;
    /**
     * Maps a descriptor's mid to the name appended to the refresh key in the descriptors branch.
     */
    HashMap<Integer, String> midNames;

    /**
     * Rows currently shown. It starts as the very list in data.results and is replaced by the
     * filter's output, so after filtering its positions no longer match data.results.
     */
    List<List<String>> displayedResults;

    PickerMode mode;
    Context context;
    BaseActivity activity;
    /**
     * Set only by the load callback and null until then. The adapter, the filter and onItemClick
     * all read it.
     */
    DynamicDataListValues data;

    /**
     * Index into attributes or descriptors of the field being picked. It is also copied into the
     * select events.
     */
    int attributeIndex;

    ResultsAdapter adapter;
    RelativeLayout noDataView;
    RelativeLayout loadingView;

    ListView listView;
    EditText searchField;

    /**
     * Either attributes or descriptors may be null. When both are set, attributes wins in every
     * lookup.
     */
    public static DynDataListPickerFragment newInstance(Context context, Integer primaryMid, Integer secondaryMid, List<MetadataSearchAttribute> attributes, List<MetadataLightDescriptor> descriptors, HashMap<Integer, String> midNames, int attributeIndex, PickerMode mode) {
        return build(context, primaryMid, secondaryMid, attributes, descriptors, midNames, attributeIndex, mode);
    }

    private static DynDataListPickerFragment build(Context context, Integer primaryMid, Integer secondaryMid, List<MetadataSearchAttribute> attributes, List<MetadataLightDescriptor> descriptors, HashMap<Integer, String> midNames, int attributeIndex, PickerMode mode) {
        DynDataListPickerFragment fragment = new DynDataListPickerFragment();
        fragment.context = context;
        fragment.primaryMid = primaryMid;
        fragment.secondaryMid = secondaryMid;
        fragment.attributes = attributes;
        fragment.descriptors = descriptors;
        fragment.midNames = midNames;
        fragment.attributeIndex = attributeIndex;
        fragment.mode = mode;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dyndatalist_generic_picker, null);
        // Without a supplied context, the application context is used for resources, the network
        // client and the adapter.
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
        activity = (BaseActivity) getActivity();

        String title = context.getResources().getString(R.string.picker_generic_title);

        getDialog().setTitle(title);
        listView = (ListView)view.findViewById(R.id.genericList);
        searchField = (EditText) view.findViewById(R.id.txtSearch);
        noDataView = (RelativeLayout)view.findViewById(R.id.no_data_found);

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);

        // Loading starts as soon as the view exists. The list, search and empty-state views are
        // bound above because the task's onPreExecute and handleResult use them.
        new LoadDataTask().execute(new Void[0]);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mode.equals(PickerMode.ARCHIVE)) {
            // position refers to displayedResults, and indexOf maps that row back to its index in
            // data.results, which is what the event carries. Example: filtering leaves rows 3 and
            // 7, and tapping the second gives position 1 and index 7. Rows with equal contents
            // resolve to the first match.
            EventBus.getDefault().post(new ArchiveSelectEvent(data, data.results.indexOf(displayedResults.get(position)), attributeIndex));
        } else {
            EventBus.getDefault().post(new SearchSelectEvent(data, data.results.indexOf(displayedResults.get(position)), attributeIndex));
        }
        // The dialog closes right after posting, so a listener receives the event while the dialog
        // is being dismissed.
        getDialog().dismiss();
    }

    /**
     * Builds a list of field names, each followed by ";", whose active config says they refresh
     * when secondaryMid changes. For every attribute or descriptor with a dynamic config, each
     * refresh entry is checked, and a match on any of its five mItem values appends the name once
     * per matching entry. Example: secondaryMid 12, with fields A and B both listing 12, gives
     * "A;B;". The result is empty when nothing matches, and a non-numeric mItem throws
     * NumberFormatException.
     */
    private String buildRefreshKey() {
        String key = "";

        if (attributes != null) {
            for (MetadataSearchAttribute searchAttribute : attributes) {
                if (searchAttribute.metadataLightDescriptor.dynamicDLCfg != null) {

                    for (OnValueChangeDynDataListsToBeRefreshed refreshedList : searchAttribute.metadataLightDescriptor.dynamicDLCfg.get(getMultiCfgIndexFor(searchAttribute.metadataLightDescriptor)).onValueChangeDynDataListsToBeRefresheds) {
                        // The || chain short-circuits, so later mItem values are parsed only while
                        // earlier ones fail to match.
                        if (Integer.parseInt(refreshedList.mItem1) == secondaryMid ||
                                Integer.parseInt(refreshedList.mItem2) == secondaryMid ||
                                Integer.parseInt(refreshedList.mItem3) == secondaryMid ||
                                Integer.parseInt(refreshedList.mItem4) == secondaryMid ||
                                Integer.parseInt(refreshedList.mItem5) == secondaryMid) {
                            // In search mode the attribute's dataListValueField1 is the name that
                            // goes into the key.
                            key = key + searchAttribute.dataListValueField1 + ";";
                        }
                    }
                }
            }
        } else { // descriptors

            // This branch runs only when attributes is null, so descriptors must be set.
            for (MetadataLightDescriptor desc : descriptors) {
                if (desc.dynamicDLCfg != null) {

                    for (OnValueChangeDynDataListsToBeRefreshed refreshedList : desc.dynamicDLCfg.get(getMultiCfgIndexFor(desc)).onValueChangeDynDataListsToBeRefresheds) {
                        if (Integer.parseInt(refreshedList.mItem1) == secondaryMid ||
                                Integer.parseInt(refreshedList.mItem2) == secondaryMid ||
                                Integer.parseInt(refreshedList.mItem3) == secondaryMid ||
                                Integer.parseInt(refreshedList.mItem4) == secondaryMid ||
                                Integer.parseInt(refreshedList.mItem5) == secondaryMid) {
                            // In the descriptors branch the name comes from midNames, keyed by the
                            // descriptor's mid.
                            key = key + midNames.get(desc.mid) + ";";
                        }
                    }
                }
            }
        }

        return key;
    }

    /**
     * Se è multicfg allora, in modalità archivio ritorna la prima cfg (indice 0),
     * altrimenti ritorna la cfg per il search (indice 1)
     */
    private int getMultiCfgIndex() {
        // The multi-config flag is read from the descriptor at attributeIndex; buildRefreshKey
        // uses each descriptor's own flag instead.
        MetadataLightDescriptor descriptor = attributes != null ? attributes.get(attributeIndex).metadataLightDescriptor : descriptors.get(attributeIndex);

        if (descriptor.dynDlIsMultiCfg) {
            if (mode.equals(PickerMode.ARCHIVE))
                return 0;
            else
                return 1;
        }

        // A single-config descriptor uses slot 0 in both modes.
        return 0;
    }

    /**
     * Same rule as getMultiCfgIndex, applied to the descriptor passed in: slot 1 only for a
     * multi-config descriptor outside ARCHIVE mode, otherwise 0.
     */
    private int getMultiCfgIndexFor(MetadataLightDescriptor descriptor) {
        return descriptor.dynDlIsMultiCfg && !mode.equals(PickerMode.ARCHIVE) ? 1 : 0;
    }

    /**
     * Posted on the default EventBus for SEARCH picks. position indexes values.results, not the
     * filtered list.
     */
    public class SearchSelectEvent {
        public DynamicDataListValues values;
        public int position;
        public int attributeIndex;

        public SearchSelectEvent(DynamicDataListValues values, int position, int attributeIndex) {
            this.values = values;
            this.position = position;
            this.attributeIndex = attributeIndex;
        }
    }

    /**
     * ARCHIVE counterpart of SearchSelectEvent, with the same fields and meaning.
     */
    public class ArchiveSelectEvent {
        public DynamicDataListValues values;
        public int position;
        public int attributeIndex;

        public ArchiveSelectEvent(DynamicDataListValues values, int position, int attributeIndex) {
            this.values = values;
            this.position = position;
            this.attributeIndex = attributeIndex;
        }
    }

    /**
     * Case-insensitive substring match on the description column only. Filter runs
     * performFiltering on a worker thread and delivers to publishResults on the main thread.
     */
    public class DynDataListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Empty text restores the full list, handing back data.results itself rather than a
            // copy.
            if (constraint.length() == 0) {
                results.values = data.results;
                results.count = data.results.size();
            }
            else {
                List<List<String>> filterList = new ArrayList<>();
                String filter = constraint.toString().toLowerCase();

                MetadataLightDescriptor descriptor = attributes != null ?
                        attributes.get(attributeIndex).metadataLightDescriptor :
                        descriptors.get(attributeIndex);

                // selectItemForDescription is a numeric string that indexes the config's select
                // list. The mid of that entry names the description column.
                int selectItemIndex = Integer.parseInt(descriptor.dynamicDLCfg.get(getMultiCfgIndex()).selectItemForDescription);

                int mid = descriptor.dynamicDLCfg.get(getMultiCfgIndex()).queryDescriptor.select.get(selectItemIndex).mid;

                // Finds that mid's column in the result rows. Example: selectMids [5, 9, 14] with
                // mid 9 gives index 1. If the mid is absent, index stays 0 and the first column is
                // searched.
                int index = 0;
                for (int i=0; i<data.selectMids.size(); i++) {
                    if (data.selectMids.get(i) == mid) {
                        index = i;
                        break;
                    }
                }

                for (int i=0; i<data.results.size(); i++) {
                    // Both sides are lower-cased, so "ab" matches "xABc". Matching rows keep their
                    // order from data.results.
                    if (data.results.get(i).get(index).toLowerCase().contains(filter)) {
                        filterList.add(data.results.get(i));
                    }
                }

                results.values = filterList;
                results.count = filterList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list and redraws it. onItemClick then maps taps through this new
            // list.
            displayedResults = (List<List<String>>)results.values;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row count and items come from displayedResults, which handleResult has set to a non-empty
     * list before it creates the adapter.
     */
    private class ResultsAdapter extends BaseAdapter implements Filterable {
        LayoutInflater inflater;

        public ResultsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return displayedResults.size();
        }

        @Override
        public Object getItem(int position) {
            return displayedResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the current displayedResults.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ResultsAdapter.ResultsViewHolder holder;

            // New rows get a holder stored as the view's tag. Recycled rows reuse it, so
            // findViewById runs once per row view.
            if (convertView == null) {

                view = inflater.inflate(R.layout.dyndatalist_picker_row, parent, false);
                holder = new ResultsAdapter.ResultsViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.subTitleView = (TextView) view.findViewById(R.id.subTitle);

                view.setTag(holder);
            }
            else {
                view = convertView;
                holder = (ResultsAdapter.ResultsViewHolder)view.getTag();
            }


            // Same column lookup as in the filter, repeated for every row that is bound.
            MetadataLightDescriptor descriptor = attributes != null ?
                    attributes.get(attributeIndex).metadataLightDescriptor :
                    descriptors.get(attributeIndex);

            int selectItemIndex = Integer.parseInt(descriptor.dynamicDLCfg.get(getMultiCfgIndex()).selectItemForDescription);

            int mid = descriptor.dynamicDLCfg.get(getMultiCfgIndex()).queryDescriptor.select.get(selectItemIndex).mid;

            int index = 0;
            for (int i=0; i<data.selectMids.size(); i++) {
                if (data.selectMids.get(i) == mid) {
                    index = i;
                    break;
                }
            }

            // The title is the row's description column.
            holder.titleView.setText(displayedResults.get(position).get(index));

            String subTitle = "";

            // For each column in selectMids order, every select entry of the active config with
            // the same mid adds a bold "name: value" pair followed by a comma and two spaces.
            // Example: selectMids [5, 9], entries 9 "City" and 5 "Code", and row ["A1","Rome"]
            // give "<b>Code: </b>A1,  <b>City: </b>Rome,  ".
            for (int i=0; i<data.selectMids.size(); i++) {
                // The loop bound and the elements both come from the active config.
                for (int y=0; y<descriptor.dynamicDLCfg.get(getMultiCfgIndex()).queryDescriptor.select.size(); y++) {
                    if (data.selectMids.get(i) == descriptor.dynamicDLCfg.get(getMultiCfgIndex()).queryDescriptor.select.get(y).mid) {
                        subTitle = subTitle + "<b>" + descriptor.dynamicDLCfg.get(getMultiCfgIndex()).queryDescriptor.select.get(y).metadataName + ": </b>" + displayedResults.get(position).get(i) + ",  ";
                    }
                }
            }

            // Html.fromHtml renders the bold labels. The trailing separator stays in the text.
            holder.subTitleView.setText(Html.fromHtml(subTitle));

            return view;
        }

        @Override
        public Filter getFilter() {
            // A new filter on each call, so no state carries over between searches.
            return new DynDataListFilter();
        }

        class ResultsViewHolder {

            TextView titleView;
            TextView subTitleView;
        }
    }

    /**
     * Raw AsyncTask. onPreExecute builds the client and the callback on the main thread,
     * doInBackground makes the service call, and onPostExecute passes the Boolean to handleResult.
     */
    public class LoadDataTask extends AsyncTask {

        /**
         * Set to false only when loadData catches an exception.
         */
        Boolean success = true;
        TopMediaClient dataService = null;
        ServiceResult<DynamicDataListValues> callback;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dataService = new TopMediaClient(context);

            // onSuccess stores the result in both data and displayedResults. handleResult reads
            // callback.isFailed() and data after doInBackground returns, so it relies on the
            // callback having been resolved by then.
            callback = new ServiceResult<DynamicDataListValues>() {
                @Override
                public void onSuccess(DynamicDataListValues result) {
                    super.onSuccess(result);
                    data = result;
                    displayedResults = data.results;
                }
            };

            // The spinner shows before the background call, and every branch of handleResult hides
            // it again.
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
           return loadData((Void[]) params);
        }

        protected Boolean loadData(Void... params) {

            try {

                // ARCHIVE sends change type "Update" and SEARCH sends "None". The secondary change
                // type carries the refresh key.
                String primaryChangeType = mode.equals(PickerMode.ARCHIVE) ? "Update" : "None";
                String secondaryChangeType = buildRefreshKey();

                dataService.getDynDataListValues(primaryMid, secondaryMid, primaryChangeType, secondaryChangeType, callback);

            } catch (Exception ex) {
                // Any exception, including a parse failure in buildRefreshKey, ends as
                // success=false, and handleResult then hides the loading view and shows the
                // no-data view.
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Object mSuccess) {
            handleResult((Boolean) mSuccess);
        }

        protected void handleResult(Boolean mSuccess) {
            super.onPostExecute(mSuccess);
            if (mSuccess) {
                // A failure reported by the service shows an error dialog. The list and no-data
                // views keep their current visibility.
                if (callback.isFailed()) {
                    loadingView.setVisibility(View.GONE);
                    SurferUtils.showErrorDialog(context, callback.getError());
                }
                else {
                    loadingView.setVisibility(View.GONE);

                    // A null or empty result shows the no-data view in place of the list, and no
                    // search listeners are attached.
                    if (data.results == null || data.results.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    else {
                        if (data.results != null && data.results.size() > 0) {

                            adapter = new ResultsAdapter(context);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(DynDataListPickerFragment.this);

                            // Index 2 of getCompoundDrawables is the right-hand drawable (left,
                            // top, right, bottom). A press whose x falls within that drawable's
                            // width from the right padding clears the text. That fires
                            // onTextChanged below, which restores the full list.
                            searchField.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    final int DRAWABLE_RIGHT = 2;

                                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                        if(searchField.getCompoundDrawables()[DRAWABLE_RIGHT] != null && event.getX() > (v.getWidth() - v.getPaddingRight() - searchField.getCompoundDrawables()[DRAWABLE_RIGHT].getIntrinsicWidth()) && searchField != null) {
                                            searchField.setText("");
                                        }
                                    }

                                    // questa porcheria di seguito forza la visualizzazione della tastiera
                                    v.clearFocus();
                                    v.requestFocus();

                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
                                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

                                    // Returning false lets the EditText handle the touch as well,
                                    // so the cursor still moves.
                                    return false;
                                }
                            });

                            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                                    boolean handled = false;
                                    // Filtering runs only on the keyboard's search action. Typing
                                    // alone does not filter.
                                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                                        adapter.getFilter().filter(searchField.getText());
                                        // The keyboard is hidden right away and again in a posted
                                        // runnable, which runs after the current event has been
                                        // handled.
                                        searchField.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                                                        Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                                            }});

                                        final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                                                Context.INPUT_METHOD_SERVICE);

                                        inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

                                        handled = true;
                                    }
                                    return handled;
                                }
                            });

                            searchField.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Clearing the text restores the full list at once. Non-empty
                                    // text waits for the search action.
                                    if (TextUtils.isEmpty(s)) {
                                        adapter.getFilter().filter(s);
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                        }
                    }
                }
            }
            else {
                loadingView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }
}
