/*
 * Lists the master or detail documents for a given range, hiding the search box, buttons, result
 * count and save-filter button. newInstance records the role and range. onCreateView hides those
 * controls and starts a DocumentLoader, which calls the client method for the role on a worker
 * thread. On success the descriptors go to a SearchResultsTask, and showResults fills the list as
 * read-only.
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

import java.util.List;

public class DocumentListFragment extends SearchResultFragment {

	public enum DcmtRole {
		MASTER,
		DETAIL
	}

	/**
	 * The role picks both the title and the client call the loader makes; rangeStart and rangeEnd
	 * are passed to that call unchanged.
	 */
	public static DocumentListFragment newInstance(Context context, DcmtRole role,int rangeStart, int rangeEnd) {

		DocumentListFragment fragment = create(context, SearchMode.SEARCH_BY_ID);
		fragment.role = role;
		if(fragment.role==DcmtRole.MASTER)
			fragment.getActionBar().setTitle(context.getString(R.string.dcmt_master));
		else
			fragment.getActionBar().setTitle(context.getString(R.string.dcmt_detail));
		fragment.rangeStart = rangeStart;
		fragment.rangeEnd = rangeEnd;

		return fragment;
	}

	/**
	 * Resets the inherited search state: empty text, no descriptor, the given mode, and the AND
	 * and filter flags off.
	 */
	private static DocumentListFragment create(Context context, SearchMode searchMode) {
		DocumentListFragment fragment = new DocumentListFragment();
		fragment.getActionBar().setMenuState(0);
		fragment.context = fragment.context4 = context;
		fragment.searchText = ""; 
		fragment.descriptor = null;
		fragment.searchMode = searchMode;
		fragment.isAnd = false;
		fragment.isFilterOn = false;
		return fragment;
	}

	int rangeStart;
	int rangeEnd;
	DcmtRole role;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout buttonsContainer = (RelativeLayout) root.findViewById(R.id.buttonsContainer);
		buttonsContainer.setVisibility(View.GONE);  
		RelativeLayout countContainer = (RelativeLayout) root.findViewById(R.id.resultCountContainer);
		countContainer.setVisibility(View.GONE);
		LinearLayout searchContainer = (LinearLayout) root.findViewById(R.id.searchContainer);
		searchContainer.setVisibility(View.GONE);
		Button ss = (Button) root.findViewById(R.id.btnSaveFilter);
		ss.setVisibility(View.GONE);

		resultsList.setOnItemClickListener(this);

		DocumentLoader loader = new DocumentLoader();
		loader.execute();

		return root;
	}

	@Override
	public void showResults(List<SearchResultElement> list,int totalCount) {
		resultsAdapter.setReadOnly(true);
		resultsAdapter.setItems(list);
	}

	class DocumentLoader extends AsyncTask<Void, Void, Boolean>{

		TopMediaClient service = null; 
		ServiceResult<List<SearchResultDescriptor>> result;
		Boolean success = true;
		/**
		 * Holds the exception text that is shown when the worker throws.
		 */
		String errorMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.service = new TopMediaClient(context);
			this.result = new ServiceResult<List<SearchResultDescriptor>>();
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Any role other than MASTER, null included, fetches detail documents.
				if(role==DcmtRole.MASTER)
					this.service.getMasterDocuments(rangeStart,rangeEnd,this.result);
				else
					this.service.getDetailDocuments(rangeStart,rangeEnd,this.result);

			} catch (Exception e) {
				success = false;
				errorMessage = e.toString();
			} 
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDocumentsLoaded(result);
		}

		/**
		 * There are three outcomes. A thrown exception shows its text, a failed service result
		 * shows the service error, and only a successful result passes its descriptors on. The
		 * loading view is hidden first in every case.
		 */
		protected void onDocumentsLoaded(Boolean success) {
			loadingView.setVisibility(View.GONE);
			if (success) {
				if (result.isFailed())
					SurferUtils.showErrorDialog(context, result.getError());
				else
					new SearchResultsTask(result.getValue()).execute();
			} else {
				SurferUtils.showErrorDialog(context, errorMessage);
			}
		}
	}
}
