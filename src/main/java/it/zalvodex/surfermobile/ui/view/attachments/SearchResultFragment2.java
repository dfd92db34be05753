/*
 * Shows the user's recently viewed items by reusing the inherited search-result screen with its
 * search controls hidden. LoadResultsTask fetches the recent descriptors through getViewRecent and
 * hands them to SearchResultsTask. A delete event puts the adapter into selection mode (menu state
 * 8). A confirm action then starts one DeleteResultTask per selected element. Each successful task
 * removes its element locally. The pendingDeleteCount and deletedCount pair decides when the
 * loading view is hidden, and menu state 7 is the normal, non-selecting state.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.model.SearchResultElement;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.List;

public class SearchResultFragment2 extends SearchResultFragment {
	
	/**
	 * Last list passed to showResults; the delete event checks it so selection mode starts only
	 * when there is something to select.
	 */
	List<SearchResultElement> results;
	/**
	 * Number of DeleteResultTasks started by deleteSelected; deletedCount counts their
	 * completions, e.g. with 3 selected the loading view hides after the third onPostExecute.
	 */
	int pendingDeleteCount = 0;
	int deletedCount = 0;
	
	
	public static SearchResultFragment2 newInstance(Context ctx) {
		
		SearchResultFragment2 f = create (ctx, SearchMode.SEARCH_BY_ID);
		return f;
		
	}

	
	/**
	 * Configures the fragment through its fields rather than an arguments Bundle, so context4 and
	 * the action bar title and menu state 7 are set before any view exists.
	 */
	private static SearchResultFragment2 create(Context ctx, SearchMode mode) {

		SearchResultFragment2 f = new SearchResultFragment2();
		f.getActionBar().setTitle(ctx.getString(R.string.search_section_recent));
		f.getActionBar().setMenuState(7);
		f.context4 = ctx;
		f.searchText = "";
		f.descriptor = null;
		f.searchMode = mode;
		f.isAnd = false;
		f.isFilterOn = false;

		return f;

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View current = super.onCreateView(inflater, container, savedInstanceState);
		
		// The inherited layout is trimmed so that only the result count and the list stay visible.
		RelativeLayout buttons = (RelativeLayout) current.findViewById(R.id.buttonsContainer);
		buttons.setVisibility(View.GONE);
		
		RelativeLayout resultCount = (RelativeLayout) current.findViewById(R.id.resultCountContainer);
		resultCount.setVisibility(View.VISIBLE);
		
		LinearLayout searchContainer = (LinearLayout) current.findViewById(R.id.searchContainer);
		searchContainer.setVisibility(View.GONE);
		
		Button btnSave = (Button) current.findViewById(R.id.btnSaveFilter);
		btnSave.setVisibility(View.GONE);
		
		resultsList.setOnItemClickListener(this);
		// Loading starts every time the view is created.
		new LoadResultsTask().execute();

		return current;

	}
	

	@Override
	public void showResults(List<SearchResultElement> results, int totalCount) {
		
		this.results = results;
		// The adapter is made writable so that items can be selected for deletion.
		resultsAdapter.setReadOnly(false);
		resultsAdapter.setItems(results);
		
		// Built from the current list size and foundCount, e.g. 12 shown of 40 found yields "...
		// 12 ... 40)".
		countText.setText(context4.getString(R.string.search_items_found) + " " + results.size() + " " + context4.getString(R.string.search_items_returned) + " " + foundCount + ")");
		
	}

	
	// Switch the list to selection mode
	@SuppressWarnings("unused")
	public void onEvent(BaseActivity.RecentDeleteEvent event) {
		
		if(results != null && results.size() > 0) {
			
			resultsAdapter.startSelectionMode();
			getActionBar().setMenuState(8);
			setupActionBar();
			
		}
		
	}
		
	
	@SuppressWarnings("unused")
	public void onEvent(BaseActivity.RecentDeleteAction action) {

		switch(action.choice) {

			case CONFIRM:

				deleteSelected();
				break;

			case CANCEL:

				resultsAdapter.clearSelection();
				break;

			default:

				break;

		}

		// Whatever the choice, the menu returns to state 7 at once; deletions confirmed above
		// still finish asynchronously afterwards.
		getActionBar().setMenuState(7);
		setupActionBar();

	}

	
	@SuppressWarnings("unused")
	public void onEvent(Events.SearchFinishedEvent event) {

		// The recent list is fetched again every time a search finishes.
		new LoadResultsTask().execute();

	}

	
	private void deleteSelected() {
		
		if(resultsAdapter.getSelectedItems() != null && resultsAdapter.getSelectedItems().size() != 0) {
			
			// The expected count is set before any task starts, so onDeleteDone compares against
			// the full number.
			pendingDeleteCount = resultsAdapter.getSelectedItems().size();
			deletedCount = 0;
			loadingView.setVisibility(View.VISIBLE);
			
			for(SearchResultElement resultElement : resultsAdapter.getSelectedItems()) new DeleteResultTask(resultElement).execute();
			
		}
		
	}
	
	
	private void onDeleteDone() {
		
		// Every DeleteResultTask reaches this call, whether or not it succeeded, so the counter
		// can catch up with pendingDeleteCount.
		deletedCount++;
		if(deletedCount == pendingDeleteCount) loadingView.setVisibility(View.GONE);
		resultsAdapter.clearSelection();
		
	}
	
	
	private void downloadElement(SearchResultElement resultElement) {
		
    	// Updates the screen locally after a server-side delete instead of reloading. It drops the
    	// element from the items and the selection and decrements foundCount. It then shows
    	// noDataView when the list is empty, or calls showResults again so the count text is
    	// refreshed.
    	resultsAdapter.getItems().remove(resultElement);
    	resultsAdapter.removeFromSelection(resultElement);
    	
		foundCount--;
    	if(resultsAdapter.getItems() != null && resultsAdapter.getItems().size() == 0) 
    		noDataView.setVisibility(View.VISIBLE);
    	else 
    		showResults(resultsAdapter.getItems(), resultsAdapter.getItems().size());
    	
	}
	
	
	public boolean isEditing(){
			
		boolean res = resultsAdapter.isSelectionMode();
	       
		return res;
	}
	

	/**
	 * onPreExecute creates the client and result holder on the UI thread, and doInBackground fills
	 * the holder with getViewRecent. If an exception is thrown, success is false and onPostExecute
	 * only hides the loading view.
	 */
	class LoadResultsTask extends AsyncTask<Void, Void, Boolean> {

		Boolean success = true;
		TopMediaClient connector = null;
		ServiceResult<List<SearchResultDescriptor>> result;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			connector = new TopMediaClient(context4);
			result = new ServiceResult<List<SearchResultDescriptor>>();

			loadingView.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				connector.getViewRecent(result);

			} catch (Exception e) { success = false; }

			return success;

		}

		@Override
		protected void onPostExecute(Boolean loaded) {

			loadingView.setVisibility(View.GONE);

			if(loaded) {

				// Service errors carried in the result, rather than thrown, are reported in a
				// dialog; otherwise the descriptors go on to SearchResultsTask.
				if (result.isFailed())

					SurferUtils.showErrorDialog(context4, result.getError());

				else

					new SearchResultsTask(result.getValue()).execute();

			}

		}

	}
	

	class DeleteResultTask extends AsyncTask<Void, Void, Boolean> {

		SearchResultElement element;
		Boolean success = true;
		TopMediaClient connector = null;
		ServiceResult<Boolean> result;
		
		public DeleteResultTask(SearchResultElement resultElement) {
			
			super();
			this.element = resultElement;
			
		}
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			connector = new TopMediaClient(context4);
			result = new ServiceResult<Boolean>();
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				
				// The result is marked successful only when removeRecentView returns true.
				if (connector.removeRecentView(element.tId, element.dId)) result.onSuccess(true);
				
			} catch (Exception e) { success = false; }

			return success;

		}

		@Override
		protected void onPostExecute(Boolean deleted) {

			if(deleted) {

				if (result.isFailed())

					SurferUtils.showErrorDialog(context4, result.getError());

				else

					downloadElement(element);

			}

			// Runs on every outcome, including exceptions and service errors, so the completion
			// count always advances.
			onDeleteDone();

		}

	}
	
}
