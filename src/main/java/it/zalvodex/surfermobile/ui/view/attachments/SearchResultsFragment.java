/*
 * Shows the recent archive items with a found count and lets the user delete a selection of them.
 * ResultsLoader fetches the recent list on a worker thread and hands it to a SearchResultsTask,
 * and showResults fills an editable list and the count text. BaseActivity events drive deletion:
 * RecentDeleteEvent switches the adapter to selection mode with menu state 8. RecentDeleteAction
 * either deletes the selected items or clears the selection, then restores menu state 7. Deletion
 * starts one ElementDeleter per selected item and counts completions to know when to hide the
 * loading view.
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

public class SearchResultsFragment extends SearchResultFragment {

	public static SearchResultsFragment newInstance(Context context) {
		return create(context, SearchMode.SEARCH_BY_ID);
	}

	/**
	 * Only context4 is set here, and every client and string lookup in this class uses it.
	 */
	private static SearchResultsFragment create(Context context, SearchMode searchMode) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		fragment.getActionBar().setTitle(context.getString(R.string.search_section_recent));
		fragment.getActionBar().setMenuState(7);
		fragment.context4 = context;
		fragment.searchText = ""; 
		fragment.descriptor = null;
		fragment.searchMode = searchMode;
		fragment.isAnd = false;
		fragment.isFilterOn = false;
		return fragment;
	}

	List<SearchResultElement> elements;
	/**
	 * pendingCount is the number of deletions started and completedCount the number finished; the
	 * loading view hides when the two are equal.
	 */
	int pendingCount = 0;
	int completedCount = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout buttonsContainer = (RelativeLayout) root.findViewById(R.id.buttonsContainer);
		buttonsContainer.setVisibility(View.GONE);  
		RelativeLayout countContainer = (RelativeLayout) root.findViewById(R.id.resultCountContainer);
		countContainer.setVisibility(View.VISIBLE);
		LinearLayout searchContainer = (LinearLayout) root.findViewById(R.id.searchContainer);
		searchContainer.setVisibility(View.GONE);
		Button ss = (Button) root.findViewById(R.id.btnSaveFilter);
		ss.setVisibility(View.GONE);

		resultsList.setOnItemClickListener(this);		 

		ResultsLoader loader = new ResultsLoader();
		loader.execute();

		return root;
	}

	@Override
	public void showResults(List<SearchResultElement> list,int totalCount) {
		this.elements = list;
		resultsAdapter.setReadOnly(false);
		resultsAdapter.setItems(list);
		// The text shows how many items are listed, followed by foundCount.
		countText.setText(context4.getString(R.string.search_items_found) + " " + list.size() + " " + context4.getString(R.string.search_items_returned) + " " + foundCount + ")");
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
	 * Selection mode is entered only when at least one element has been loaded.
	 */
	public void onEvent(BaseActivity.RecentDeleteEvent event) {
		if (elements != null)
			if(elements.size()>0){
				resultsAdapter.startSelectionMode();
				getActionBar().setMenuState(8);
				setupActionBar(); 
			}
	}

	public void onEvent(BaseActivity.RecentDeleteAction action) {
		switch (action.choice) {
		case CONFIRM:
			deleteSelected();
			break;
		case CANCEL:
			resultsAdapter.clearSelection();
			break;
		}
		// Both choices, and any other, return to menu state 7.
		getActionBar().setMenuState(7);
		setupActionBar();
	}

	public void onEvent(Events.SearchFinishedEvent event) {
		ResultsLoader loader = new ResultsLoader();
		loader.execute();
	}

	class ResultsLoader extends AsyncTask<Void, Void, Boolean>{

		TopMediaClient service = null; 
		ServiceResult<List<SearchResultDescriptor>> result;
		Boolean success = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.service = new TopMediaClient(context4);
			this.result = new ServiceResult<List<SearchResultDescriptor>>();
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				this.service.getArchiveRecent(this.result);
			} catch (Exception e) {
				success = false;
			} 
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onResultsLoaded(result);
		}

		/**
		 * A thrown exception only hides the loading view; no dialog is shown in that case.
		 */
		protected void onResultsLoaded(Boolean success) {
			loadingView.setVisibility(View.GONE);
			if (success) {
				if (result.isFailed())
					SurferUtils.showErrorDialog(context4, result.getError());
				else
					new SearchResultsTask(result.getValue()).execute();
			}
		}
	}

	/**
	 * All deleters start from this loop on the main thread, and their onPostExecute callbacks also
	 * run there. So none of them can change the selection while it is being iterated. For example,
	 * 3 selected items set pendingCount to 3.
	 */
	private void deleteSelected() {
		if (resultsAdapter.getSelectedItems() != null && resultsAdapter.getSelectedItems().size() != 0) { 
			pendingCount = resultsAdapter.getSelectedItems().size();
			completedCount = 0;
			loadingView.setVisibility(View.VISIBLE);
			for(SearchResultElement element : resultsAdapter.getSelectedItems()) {
				new ElementDeleter(element).execute();
			}
		}
	}

	/**
	 * Runs once per deleter whatever the outcome, so completedCount always reaches pendingCount;
	 * with 3 items, the loading view hides on the third call.
	 */
	private void onElementDeleted() {
		completedCount ++;
		if (completedCount == pendingCount)
			loadingView.setVisibility(View.GONE);
		resultsAdapter.clearSelection();
	}

	class ElementDeleter extends AsyncTask<Void, Void, Boolean> {

		TopMediaClient service = null;
		ServiceResult<Boolean> result;
		Boolean success = true;
		SearchResultElement element; 

		public ElementDeleter(SearchResultElement element) {
			this.element = element;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.service = new TopMediaClient(context4);
			this.result = new ServiceResult<Boolean>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The result is marked successful only when removeRecentArchive returns true.
				if (this.service.removeRecentArchive(element.tId, element.dId)) result.onSuccess(true);
			} catch (Exception e) {
				success = false;
			} 
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onElementRemoved(result);
		}

		protected void onElementRemoved(Boolean success) {
			if (success) {
				if (result.isFailed())
					SurferUtils.showErrorDialog(context4, result.getError());
				else
					downloadElement(element);
			}
			onElementDeleted();
		}
	}

	/**
	 * Removes the element from the adapter's list and selection and decrements foundCount, so 10
	 * found becomes 9. The list and count text are then redrawn, or the empty view is shown if no
	 * items remain.
	 */
	private void downloadElement(SearchResultElement element) {
		resultsAdapter.getItems().remove(element);
		resultsAdapter.removeFromSelection(element);
		foundCount = foundCount - 1;
		if(resultsAdapter.getItems()!=null && resultsAdapter.getItems().size()==0){
			noDataView.setVisibility(View.VISIBLE);
		}else{
			showResults(resultsAdapter.getItems(),resultsAdapter.getItems().size());
		}
	}


	/**
	 * True while the adapter is in selection mode.
	 */
	public boolean isEditing(){
		return this.resultsAdapter.isSelectionMode(); 
	}

}
