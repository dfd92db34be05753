/*
 * Lists the user's tags in a sticky-header list so they can be picked and combined into a search,
 * or deleted in bulk. LoadTagsTask fetches the tags, sorts them and hands them to the adapter. The
 * search button joins the selected tag codes with ';' and opens TagSearchFragment with the AND/OR
 * choice. Delete mode is driven by EventBus events, which are received only between onResume and
 * onPause. Confirming a deletion starts one SubmitTagTask per selected tag and reloads the list
 * after the last one finishes.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.Tag;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.TagListAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TagSearchFragment2 extends OfflineSignFragment implements AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener {

    Context context;
    StickyListHeadersListView tagList;
    TagListAdapter tagAdapter;
    EditText searchInput;
    Button andButton;
    Button orButton;
    /**
     * True for AND, false for OR; passed to TagSearchFragment when searching.
     */
    boolean andMode;

    RelativeLayout loadingView;

    BaseActivity activity;

    /**
     * Replaced by each successful LoadTagsTask; onItemClick and clearSelection work on it.
     */
    List<Tag> tags = new ArrayList<>();
    /**
     * The number of deletion tasks started by the last confirm, and how many of them have
     * finished; the list reloads when the two match.
     */
    int pendingTagCount = 0;
    int completedTagCount = 0;

    public static TagSearchFragment2 newInstance(Context context){
        TagSearchFragment2 frag = new TagSearchFragment2();
        frag.getActionBar().setTitle(context.getString(R.string.search_section_tag));
        // 13 is the menu state this fragment returns to after a delete action; TagListDeleteEvent
        // switches it to 14.
        frag.getActionBar().setMenuState(13);
        frag.context = context;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tag_list_fragment, null);

        if (context == null) {
            context = this.getActivity().getApplicationContext();
        }

        activity = (BaseActivity) getActivity();

        setupActionBar();

        tagList = (StickyListHeadersListView) view.findViewById(R.id.tagList);
        tagAdapter = new TagListAdapter(context);
        tagList.setAdapter(tagAdapter);

        tagList.setDrawingListUnderStickyHeader(false);
        tagList.setOnItemClickListener(this);
        tagList.setOnHeaderClickListener(this);

        searchInput = (EditText) view.findViewById(R.id.txtSearch);
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {

                // Index 2 of getCompoundDrawables is the right-hand drawable, since the order is
                // left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                // a tap on the right-hand drawable clears the search text and the selection
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The tap counts as on the icon when its x lies within the icon's width at the
                    // right edge: for a 400px field with 16px right padding and a 48px icon, any x
                    // above 336 clears the field.
                    if(searchInput.getCompoundDrawables()[DRAWABLE_RIGHT] != null && (event.getX() > v.getWidth() - v.getPaddingRight() - searchInput.getCompoundDrawables()[DRAWABLE_RIGHT].getIntrinsicWidth())){
                        if(searchInput != null) {
                            searchInput.setText("");
                            clearSelection();
                        }
                    }
                }


                // Focus is dropped on every touch, and returning false lets the EditText handle
                // the event as usual.
                v.clearFocus();
                return false;
            }
        });

        andMode = false;
        andButton = (Button) view.findViewById(R.id.btnAnd);
        andButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button disables itself and enables the other, and the mode is flipped
                // rather than set, so it relies on the disabled button not being tapped twice in a
                // row.
                orButton.setEnabled(true);
                andButton.setEnabled(false);
                andMode = !andMode;
                SurferUtils.logDebug("step 0 AND: " + andMode);
            }
        });

        orButton = (Button) view.findViewById(R.id.btnOr);
        orButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orButton.setEnabled(false);
                andButton.setEnabled(true);
                andMode = !andMode;
                SurferUtils.logDebug("step 1 AND: " + andMode);
            }
        });

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);

        Button btnSearch = (Button) view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing happens when no tag is selected, because the join then returns an empty
                // string.
                String selectedTags = joinSelectedTags(";");

                if(TextUtils.isEmpty(selectedTags))
                    return;

                activity.reshowFragment(TagSearchFragment.newInstance(context, selectedTags, andMode));
            }
        });

        new LoadTagsTask().execute();

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        setupActionBar();
        // Registration is paired with unregister in onPause, so events arrive only while the
        // fragment is in the foreground and the subscriber is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps toggle a tag's selection only while the adapter is in selection mode; otherwise
        // they are ignored.
        if(tagAdapter.isSelectionMode()){

            // The position indexes the fragment's tags list, which is the same list handed to the
            // adapter in onTagsLoaded and clearSelection.
            Tag item = tags.get(position);
            if(tagAdapter.getSelectedTags().contains(item)){
                tagAdapter.deselectTag(tags.get(position));
            }
            else{
                tagAdapter.selectTag(tags.get(position));
            }

            // Redraws the rows so the changed selection shows.
            tagAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    public boolean onHeaderLongClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
        return false;
    }

    /**
     * Walks the adapter's items in order and joins the codes of the selected tags, with the
     * delimiter only between codes: with A and C selected and ';' it returns "A;C", and with none
     * selected it returns an empty string.
     */
    private String joinSelectedTags(String delimiter){

        String joined = "";

        List<Tag> all = tagAdapter.getItems();

        for (Tag tag : all) {

            if(tag.isSelectd) {
                if (!TextUtils.isEmpty(joined))
                    joined += delimiter;

                joined += tag.code;
            }
        }

        return joined;
    }

    /**
     * Clears the selection flag on every loaded tag and hands the list back to the adapter so it
     * redraws.
     */
    private void clearSelection(){
        for(Tag tg : tags)
            tg.isSelectd = false;

        tagAdapter.setItems(tags);
    }

    /**
     * Copies the current selection into the search field as a comma-separated list.
     */
    public void onEvent(TagListAdapter.TagsChangedEvent event){
        searchInput.setText(joinSelectedTags(", "));
    }

    /**
     * Enters delete mode: ignored when the list is empty; otherwise clears the adapter's tags,
     * switches the menu to state 14 and turns off fast scroll.
     */
    public void onEvent(BaseActivity.TagListDeleteEvent event){

        if(tagAdapter.getItems() == null || tagAdapter.getItems().size() <= 0)
            return;

        tagAdapter.clearTags();
        getActionBar().setMenuState(14);
        setupActionBar();
        tagList.setFastScrollEnabled(false);
    }

    /**
     * Leaves delete mode: CONFIRM deletes the selected tags and CANCEL drops the selection; in
     * both cases menu state 13 and fast scroll come back.
     */
    public void onEvent(BaseActivity.TagListDeleteAction event){

        switch (event.choice){
            case CONFIRM:
                submitSelectedTags();
                break;

            case CANCEL:
                tagAdapter.clearSelection();
                break;
        }

        getActionBar().setMenuState(13);
        setupActionBar();
        tagList.setFastScrollEnabled(true);
    }

    /**
     * With no selection this returns early, so the counters are not reset and no reload happens.
     */
    private void submitSelectedTags() {

        if(tagAdapter.getSelectedTags() == null || tagAdapter.getSelectedTags().size() == 0)
            return;

        // The counters are reset before the tasks start; with three tags selected, for example,
        // the list reloads after the third task reports back.
        pendingTagCount = tagAdapter.getSelectedTags().size();
        completedTagCount = 0;

        // The spinner stays up until the reload's onTagsLoaded hides it.
        loadingView.setVisibility(View.VISIBLE);

        for(Tag tag : tagAdapter.getSelectedTags()){
            new SubmitTagTask(tag).execute();
        }
    }

    // reloads the tag list once every started tag task has finished
    private void onTagTaskDone() {

        // Runs on the UI thread from each task's onPostExecute, so the increments never race; a
        // failed deletion counts as finished too.
        completedTagCount++;
        if(completedTagCount == pendingTagCount)
            new LoadTagsTask().execute();
    }

    /**
     * Fetches the user's tags from the server; onTagsLoaded sorts them and shows them.
     */
    class LoadTagsTask extends AsyncTask<Void,Void,Boolean> {

        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<List<Tag>> result;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            api = new TopMediaClient(context);
            result = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try{
                api.getMyTags(result);
            }
            catch(Exception e){
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            onTagsLoaded(value);
        }

        protected void onTagsLoaded(Boolean success){

            // The spinner is hidden in every case, including after a thrown exception, which
            // leaves the old list in place.
            loadingView.setVisibility(View.GONE);

            if(success){

                if(result.isFailed()){
                    SurferUtils.showErrorDialog(context, result.getError());
                    return;
                }

                List<Tag> temp = result.getValue();

                tags = temp;
                // Sorting uses Tag's natural ordering and happens in place before the list goes to
                // the adapter.
                Collections.sort(tags);
                tagAdapter.setItems(tags);
            }
        }
    }

    /**
     * Deletes one tag on the server by its code; its completion feeds the shared counter in
     * onTagTaskDone.
     */
    class SubmitTagTask extends AsyncTask<Void,Void,Boolean> {

        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<Boolean> result;
        Tag tag;

        public SubmitTagTask(Tag tag){
            super();
            this.tag = tag;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            api = new TopMediaClient(context);
            result = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try{
                api.deleteTag(this.tag.code);
            }
            catch(Exception e){
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean value) {
            onSubmitResult(value);
        }

        protected void onSubmitResult(Boolean success){

            if(success && result.isFailed())
                SurferUtils.showErrorDialog(context, result.getError());

            onTagTaskDone();
        }
    }
}
