/*
 * Shows the blog posts of one entity for a given page in a list. newInstance stores the context,
 * entity id and page index, and onCreateView builds the list with its adapter and starts
 * LoadBlogPostsTask. The task fetches the posts for that entity and page in the background, then
 * on the UI thread either fills the adapter or shows the no-data view, with an error dialog when
 * the server reports a failure.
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

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.BlogPost;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.BlogPostAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.List;

/**
 * Fragment used to show the list of blog posts for a specific document.
 */
public class WorkflowBlogPostsFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

    /**
     * Null after recreation, in which case onCreateView uses the application context.
     */
    private Context context;
    /**
     * Set only by newInstance and not saved, so a recreated fragment requests entity 0.
     */
    private int entityId;
    private BlogPostAdapter adapter;
    private RelativeLayout loadingView;
    private View noDataView;
    private ListView listView;
    /**
     * Set only by newInstance and not saved; a recreated fragment requests page 0.
     */
    private int pageIndex;
    private BaseActivity activity;

    /**
     * Structure all data used by the fragment in a static way.
     * @param context context
     * @param entityId id of the entity selected
     * @param pageIndex page index of the list
     * @return a new instance of the fragment prepared with the data passed
     */
    public static WorkflowBlogPostsFragment newInstance(Context context, int entityId, int pageIndex) {
        WorkflowBlogPostsFragment fragment = new WorkflowBlogPostsFragment();
        fragment.context = context;
        fragment.entityId = entityId;
        fragment.pageIndex = pageIndex;

        // The title is set here once; onCreateView only sets the menu state and reapplies the
        // action bar.
        fragment.getActionBar().setTitle(context.getString(R.string.workflow_showcase));

        return fragment;
    }

    /**
     * Create the UI for this fragment: download blog posts from the server and display them in the list view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workflow_blogposts, null);

        if (context == null) context = getActivity().getApplicationContext();
        this.activity = (BaseActivity) getActivity();

        getActionBar().setMenuState(0);
        setupActionBar();

        loadingView = (RelativeLayout) v.findViewById(R.id.loading);

        listView = (ListView) v.findViewById(R.id.list);
        adapter = new BlogPostAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        noDataView = v.findViewById(R.id.no_data_found);
        // Hidden until the load finishes, so it does not appear while posts are loading.
        noDataView.setVisibility(View.GONE);

        // The load runs on each view creation, so a fragment whose view is rebuilt, for example
        // when it returns from the back stack, fetches its posts again.
        new LoadBlogPostsTask().execute();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks the server for blog posts of the item whose ids were passed to newInstance.
     */
    class LoadBlogPostsTask extends AsyncTask<Void, Void, Boolean> {

        Boolean success = true;
        TopMediaClient service = null;
        ServiceResult<List<BlogPost>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<List<BlogPost>>();
            // The loader is shown on the UI thread before the request starts.
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Fills result; an exception only clears success and leaves result as it was
                // created.
                service.getBlogPosts(entityId, pageIndex, result);
            } catch (Exception ex) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showResults(success);
        }

        protected void showResults(Boolean success) {

            loadingView.setVisibility(View.GONE);
            // The list is made visible on every outcome, even when it stays empty.
            listView.setVisibility(View.VISIBLE);

            // After an exception nothing more happens: no dialog and no no-data view.
            if (success) {
                // On a server error the dialog is shown and the no-data view as well.
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context, result.getError());
                    noDataView.setVisibility(View.VISIBLE);
                }
                else {
                    List<BlogPost> posts = result.getValue();
                    // Null and empty lists are treated alike: the no-data view is shown and the
                    // adapter keeps whatever posts it held before.
                    if (posts != null && posts.size() > 0) {
                        adapter.setPosts(posts);
                        noDataView.setVisibility(View.GONE);
                    }
                    else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

}
