/*
 * Lists the blog posts of one working group with pull-to-refresh, opens a post's detail on tap,
 * and opens the add screen when an AddPostEvent arrives. A load runs PostsLoadTask: the loading
 * view is shown, the client fetches the group's posts, and on a server-accepted result the adapter
 * gets them together with newPosts, or the no-data container is shown. That result then chains
 * PostIdsLoadTask, which fetches the ids with new posts and posts them as an IntPair on EventBus.
 * PostSentEvent from the add screen starts the same reload, but events reach this screen only
 * between onResume and onPause.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.model.WorkingGroupBlogPost;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.DossierGroupBlogAdapter;
import it.zalvodex.surfermobile.ui.util.IntPair;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class WorkingGroupDetailFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

    private RelativeLayout loadingView;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private DossierGroupBlogAdapter adapter;

    private int groupId;
    /**
     * New-post count given by the group list (0 when the group has none); it goes to the adapter
     * with every successful load.
     */
    private int newPosts;

    Context context19;
    BaseActivity activity;

    /**
     * Stores context, group id and new-post count in plain fields and sets the title from
     * menu_item_group with each word capitalized.
     */
    public static WorkingGroupDetailFragment newInstance(Context context, int groupId, int newPosts) {

        WorkingGroupDetailFragment fragment = new WorkingGroupDetailFragment();

        fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.menu_item_group)));
        fragment.getActionBar().setMenuState(17);

        fragment.context19 = context;
        fragment.groupId = groupId;
        fragment.newPosts = newPosts;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.working_group_detail_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (context19 == null) {
            context19 = getActivity().getApplicationContext();
        }
        activity = (BaseActivity) getActivity();

        setupActionBar();

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        listView = (ListView) view.findViewById(R.id.list);

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new DossierGroupBlogAdapter(context19);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // container is an inherited field used as the no-data view; it stays hidden until a load
        // fails on the server or returns no posts.
        container = (RelativeLayout) view.findViewById(R.id.no_data_found);
        container.setVisibility(View.GONE);

        // The first load starts as soon as the view is built; swipes later start the same task
        // through refresh.
        new WorkingGroupDetailFragment.PostsLoadTask().execute();

        // Each swipe starts a new PostsLoadTask, whose onPostExecute stops the spinner with
        // setRefreshing(false).
        swipeRefresh.setOnRefreshListener(() -> this.refresh());
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.app_default_color));
    }

    private void refresh() {
        new PostsLoadTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies this screen's title and menu state each time it comes back to the front, such
        // as after the detail or add screen, which set their own.
        setupActionBar();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WorkingGroupBlogPost post = ((DossierGroupBlogAdapter) listView.getAdapter()).getPost(position);
        activity.reshowFragment(WorkingGroupBlogDetailFragment.newInstance(context19, post, groupId));
    }

    /**
     * Only delivered while this screen is resumed; opens the add screen for the current group.
     */
    public void onEvent(BaseActivity.AddPostEvent event) {
        activity.reshowFragment(WorkingGroupBlogAddFragment.newInstance(context19, groupId));
    }

    /**
     * Reloads after the add screen reports a sent post; the new load also refreshes the new-post
     * ids.
     */
    public void onEvent(WorkingGroupBlogAddFragment.PostSentEvent event) {
        new PostsLoadTask().execute();
    }

    /**
     * success is false only when the client call throws; then onPostExecute hides the spinners and
     * shows the list, but neither an error nor the no-data view.
     */
    class PostsLoadTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<List<WorkingGroupBlogPost>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api = new TopMediaClient(context19);
            result = new ServiceResult<>();

            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                api.getWorkingGroupBlog(groupId, result);

            } catch (Exception ex1) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            loadingView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            listView.setVisibility(View.VISIBLE);

            if (success) {
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context19, result.getError());
                    container.setVisibility(View.VISIBLE);

                } else {
                    List<WorkingGroupBlogPost> posts = result.getValue();
                    // A null list and an empty list are handled alike, showing the no-data view
                    // without calling the adapter.
                    if (posts == null || posts.size() <= 0) {
                        container.setVisibility(View.VISIBLE);
                    } else {
                        adapter.setPosts(posts, newPosts);
                        container.setVisibility(View.GONE);
                    }
                    // Chained only after a server-accepted response, even an empty one; a server
                    // error or an exception does not start it.
                    new PostIdsLoadTask().execute();
                }
            }
        }
    }

    /**
     * Fetches the ids that have new posts and posts them wrapped in an IntPair on EventBus; a null
     * list is sent as empty, and nothing is posted when the call throws or the server reports a
     * failure.
     */
    class PostIdsLoadTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<List<Integer>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api = new TopMediaClient(context19);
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
