/*
 * Lists the blog posts of one dossier group in a pull-to-refresh list. LoadBlogPostsTask fetches
 * the posts for groupId when the view is built, on each swipe and on each BlogPostAddedEvent.
 * After a response that is not failed, it starts CheckNewPostIdsTask, which fetches a list of ints
 * and posts it wrapped in an IntPair. Tapping a row opens the post's detail. An AddPostEvent opens
 * the add form. Both events reach this fragment only between onResume and onPause.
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
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.DossierGroupBlogPost;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.DossierGroupBlogAdapter;
import it.zalvodex.surfermobile.ui.util.IntPair;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class DossierGroupDetailFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

	Context context;

	BaseActivity activity;

	private int groupId;
	
	/**
	 * Handed unchanged to adapter.setPosts on every load; the ids fetched afterwards do not update
	 * it.
	 */
	private int newPosts;

	private SwipeRefreshLayout refreshLayout;

	private ListView listView;
	private RelativeLayout loadingView;

	DossierGroupBlogAdapter adapter;
	
	public static DossierGroupDetailFragment newInstance(Context context, int groupId, int newPosts) {
		DossierGroupDetailFragment f = new DossierGroupDetailFragment();
		f.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.menu_item_practice)));
		f.getActionBar().setMenuState(18);
		f.context = context;
		f.groupId = groupId;
		f.newPosts = newPosts;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dossier_group_detail_fragment, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (context == null)
			context = this.getActivity().getApplicationContext();
		activity = (BaseActivity) this.getActivity();
		setupActionBar();


		loadingView = (RelativeLayout) view.findViewById(R.id.loading);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		listView = (ListView) view.findViewById(R.id.list);
		loadingView = (RelativeLayout) view.findViewById(R.id.loading);
		listView = (ListView) view.findViewById(R.id.list);

		adapter = new DossierGroupBlogAdapter(context);	
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The no-data view stays hidden until a load ends empty or failed.
		container = (RelativeLayout) view.findViewById(R.id.no_data_found);
		container.setVisibility(View.GONE);
		
		
		// The first load starts as soon as the views are wired; swipe refresh and the added-post
		// event start later ones.
		new LoadBlogPostsTask().execute();

		refreshLayout.setOnRefreshListener(
				() -> loadPosts());
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_default_color));
	}
	
	private void loadPosts(){
		new LoadBlogPostsTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// position indexes the adapter's getPosts list, so rows must keep that list's order.
		DossierGroupBlogAdapter adapter = (DossierGroupBlogAdapter) listView.getAdapter();
		DossierGroupBlogPost item = adapter.getPosts().get(position);
		activity.reshowFragment(DossierGroupBlogDetailFragment.newInstance(context, item, groupId));		
	}
	

	@SuppressWarnings("unused")
	public void onEvent(BaseActivity.AddPostEvent e) {
		// Opens a new add form each time, for this group's id.
		activity.reshowFragment(DossierGroupBlogAddFragment.newInstance(context, groupId));
	}
	
	@SuppressWarnings("unused")
	public void onEvent(DossierGroupBlogAddFragment.BlogPostAddedEvent e) {
		//Reload the post list
		new LoadBlogPostsTask().execute();
	}
	
	
	class LoadBlogPostsTask extends AsyncTask<Void, Void, Boolean> {

		ServiceResult<List<DossierGroupBlogPost>> result;
		/**
		 * Becomes false only when getDossierBlog throws; then the list stays as it was and no
		 * error is shown.
		 */
		Boolean success = true;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			service = new TopMediaClient(context);

			result = new ServiceResult<List<DossierGroupBlogPost>>();

			loadingView.setVisibility(View.VISIBLE);
		}


		@Override
		protected Boolean doInBackground(Void... params) {
			try {				
				service.getDossierBlog(groupId, result);
			} catch (Exception ex) {
				success = false;
			}
			return success;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			onPostsLoaded(result);			
		}


		protected void onPostsLoaded(Boolean result) {

			// Both indicators are cleared in every outcome, including a thrown exception, so the
			// swipe spinner always stops.
			loadingView.setVisibility(View.GONE);
			refreshLayout.setRefreshing(false);
			listView.setVisibility(View.VISIBLE);
			if (result) {
				if (this.result.isFailed()) {
					SurferUtils.showErrorDialog(context, this.result.getError());
					container.setVisibility(View.VISIBLE);
				} else {
					List<DossierGroupBlogPost> posts = this.result.getValue();
					// On an empty response the adapter keeps the posts of any earlier load beneath
					// the no-data view.
					if (posts == null || posts.size() <= 0) {
						container.setVisibility(View.VISIBLE);
					} else {
						adapter.setPosts(posts, newPosts);	
						container.setVisibility(View.GONE);
					}
					// Started after any response that is not failed, even an empty one.
					new CheckNewPostIdsTask().execute();
				}
			}
		}
		TopMediaClient service = null;

	}

	class CheckNewPostIdsTask extends AsyncTask<Void, Void, Boolean> {
		
		ServiceResult<List<Integer>> result;
		Boolean success = true;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			service = new TopMediaClient(context);

			result = new ServiceResult<List<Integer>>();

		}


		@Override
		protected Boolean doInBackground(Void... params) {
			try {				
				service.getNewPostsCount(this.result);
			} catch (Exception ex) {
				success = false;
			}
			return success;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			onPostIdsLoaded(result);			
		}


		protected void onPostIdsLoaded(Boolean result) {

			if (result) {
				if (!this.result.isFailed()) {
					
					List<Integer> newPostIdsResult = this.result.getValue();
					
					// A null value becomes an empty list, so the IntPair is always built from a
					// list.
					List<Integer> newPostIds = newPostIdsResult == null 
							? Collections.emptyList() 
							: newPostIdsResult;
					
					// This fragment has no IntPair handler; other subscribers receive the ids.
					EventBus.getDefault().post(new IntPair(newPostIds));
				}
			}
		}
		TopMediaClient service = null;

	}
}
