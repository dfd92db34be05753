/*
 * Lists the user's working groups, filters them from a search field, and on tap opens the chosen
 * group's post list with its id and new-post count. GroupsLoadTask shows the loading view, fetches
 * the groups off the main thread, and either fills the adapter or shows the no-data container.
 * After a server-accepted fetch it starts GroupIdsLoadTask, which fetches ids with new posts and
 * posts them as an IntPair on EventBus. Every text change goes to the adapter's filter; a tap on
 * the field's right-hand icon clears the text, and the search key clears it and hides the
 * keyboard.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.model.WorkingGroupDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.DossierGroupAdapter;
import it.zalvodex.surfermobile.ui.util.IntPair;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class WorkingGroupsFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

    private RelativeLayout loadingView;
    private ListView listView;
    private DossierGroupAdapter adapter;

    /**
     * Set by newInstance; onViewCreated falls back to the application context when it is null.
     */
    Context context20;
    BaseActivity activity;

    public static WorkingGroupsFragment newInstance(Context context) {

        WorkingGroupsFragment fragment = new WorkingGroupsFragment();

        // The title is menu_item_groups with each word capitalized.
        fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.menu_item_groups)));
        fragment.getActionBar().setMenuState(0);

        fragment.context20 = context;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.workinggroups_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (context20 == null) {
            context20 = getActivity().getApplicationContext();
        }
        activity = (BaseActivity) getActivity();

        setupActionBar();

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new DossierGroupAdapter(context20);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // container is an inherited field used as the no-data view, hidden until a load fails on
        // the server or finds no groups.
        container = (RelativeLayout) view.findViewById(R.id.no_data_found);
        container.setVisibility(View.GONE);

        this.setupSearch(view);
        new GroupsLoadTask().execute();
    }

    private void setupSearch(View view){
        EditText txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        // onSearchTouch always returns false, so the touch is not consumed and the EditText still
        // handles it normally.
        txtSearch.setOnTouchListener((v, event) -> this.onSearchTouch(txtSearch, v, event));
        // Both callbacks pass the whole current text, not just the changed part, to the adapter's
        // filter, so a setText("") elsewhere in this method also refilters the list.
        txtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s.toString());
            }
        });

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // On the search key the text is cleared, which refilters through the watcher, and
                // the keyboard is hidden now and again from a Runnable posted to the field; true
                // marks the action handled, while any other action returns false and keeps its
                // default handling.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    txtSearch.setText("");
                    txtSearch.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                        }
                    });

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * getCompoundDrawables returns left, top, right and bottom drawables, so index 2 is the
     * right-hand icon; the clear check runs only on ACTION_DOWN.
     */
    private boolean onSearchTouch(EditText txtSearch, View view, MotionEvent event){
        final int DRAWABLE_RIGHT = 2;

        // A tap on the clear icon at the right edge empties the search text
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // A tap counts as on the icon when its x lies past width minus right padding minus
            // icon width: with width 400, padding 16 and a 48-pixel icon, x above 336 clears the
            // text.
            if (txtSearch.getCompoundDrawables()[DRAWABLE_RIGHT] != null &&
                    (event.getX() > (view.getWidth() - view.getPaddingRight() - txtSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getIntrinsicWidth())) && txtSearch != null) {

                txtSearch.setText("");
            }
        }
        // These focus and keyboard steps run for every touch action, not only ACTION_DOWN; the
        // keyboard is then asked to show with SHOW_FORCED.
        view.clearFocus();
        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(view.getWindowToken(),0);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This screen never registers with EventBus; the IntPair it posts goes to other
        // subscribers.
        setupActionBar();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkingGroupDescriptor descriptor = ((DossierGroupAdapter) listView.getAdapter()).getDossier(position);

        Integer groupId = descriptor.id;
        Integer newPosts = descriptor.newPosts;
        // A group without a new-post count is sent as 0; both Integer values are unboxed into
        // newInstance's int parameters.
        if (newPosts == null) {
            newPosts = Integer.valueOf(0);
        }

        activity.reshowFragment(WorkingGroupDetailFragment.newInstance(context20, groupId, newPosts));
    }

    /**
     * success is false only when the client call throws; then the loading view hides and the list
     * shows, but neither an error nor the no-data view.
     */
    class GroupsLoadTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<List<WorkingGroupDescriptor>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api = new TopMediaClient(context20);
            result = new ServiceResult<>();

            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                api.getWorkingGroups(result);

            } catch (Exception ex1) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (success) {
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context20, result.getError());
                    container.setVisibility(View.VISIBLE);

                } else {
                    List<WorkingGroupDescriptor> groups = result.getValue();
                    // A null list and an empty list are handled alike, showing the no-data view
                    // without calling the adapter.
                    if (groups == null || groups.size() <= 0) {
                        container.setVisibility(View.VISIBLE);
                    } else {
                        adapter.setDossiers(groups);
                        container.setVisibility(View.GONE);
                    }
                    // Chained only after a server-accepted response, even an empty one; a server
                    // error or an exception does not start it.
                    new GroupIdsLoadTask().execute();
                }
            }
        }
    }

    /**
     * Makes the same getNewPostsCount call as PostIdsLoadTask; a null list is sent as empty, and
     * nothing is posted when the call throws or the server reports a failure.
     */
    class GroupIdsLoadTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<List<Integer>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api = new TopMediaClient(context20);
            result = new ServiceResult<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                api.getNewPostsCount(result);

            } catch (Exception ex1) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if (!result.isFailed()) {
                    List<Integer> ids = result.getValue();
                    if (ids == null) {
                        ids = Collections.emptyList();
                    }

                    IntPair pair = new IntPair(ids);
                    EventBus.getDefault().post(pair);
                }
            }
        }
    }
}
