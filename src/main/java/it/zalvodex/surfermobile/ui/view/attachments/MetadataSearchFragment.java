/*
 * Shows search results for a single descriptor, reusing the SearchResultFragment layout with its
 * button bar and search box hidden. The factory methods fill the fields before any view exists.
 * onCreateView then runs SearchResultsTask on a one-element list holding that descriptor. On a
 * DocumentDeletedEvent, SearchDescriptorTask fetches the descriptor again in the background, using
 * tidText as the numeric id. When that succeeds, it passes the new descriptor back into
 * SearchResultsTask, so the task and the view share the descriptor, context4 and loadingView
 * fields.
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
import it.zalvodex.surfermobile.framework.api.model.SearchQuery;
import it.zalvodex.surfermobile.model.MetadataSearchAttribute;
import it.zalvodex.surfermobile.model.QueryDescriptorWrapper;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.util.ArrayList;
import java.util.List;

public class MetadataSearchFragment extends SearchResultFragment
{
	/**
	 * Sets the title, menu state 10 and context, and clears searchText and descriptor. Callers
	 * that need results should use newInstance, because a null descriptor makes onCreateView skip
	 * loading.
	 */
	public static MetadataSearchFragment create(Context context, SearchMode searchMode)
	{
		MetadataSearchFragment instance = new MetadataSearchFragment();
		instance.getActionBar().setTitle(context.getString(R.string.archive_section_metadata));
		instance.getActionBar().setMenuState(10);
		
		instance.context4 = context;
		instance.searchText = "";
		instance.descriptor = null;
		instance.searchMode = searchMode;
		
		return instance;
	}
	
	/**
	 * The text argument becomes tidText, which SearchDescriptorTask parses with Integer.parseInt.
	 * It must therefore be an integer string, or the reload fails with no message.
	 */
	public static MetadataSearchFragment newInstance(Context context, SearchMode searchMode, SearchResultDescriptor descriptor, List<MetadataSearchAttribute> inAttributes, List<MetadataSearchAttribute> openAttributes, boolean isSearchOpened, String text, QueryDescriptorWrapper query)
	{
		MetadataSearchFragment instance = create(context, searchMode);
		instance.tidText = text;
		instance.descriptor = descriptor;
		instance.userAttributes = inAttributes;
		instance.searchAttributes = openAttributes;
		instance.isSearchOpen = isSearchOpened;
		instance.currentQuery = query;
		
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Without a descriptor the base view is returned as is: nothing is hidden and no results
		// task starts.
		if (descriptor == null)
			return view;
		
		RelativeLayout buttonsContainer = (RelativeLayout)view.findViewById(R.id.buttonsContainer);
		buttonsContainer.setVisibility(View.GONE);
		
		LinearLayout searchContainer = (LinearLayout)view.findViewById(R.id.searchContainer);
		searchContainer.setVisibility(View.GONE);	
		
		Button sortButton = (Button)view.findViewById(R.id.btnSaveFilter);
		sortButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
		
		// The list shows only the one descriptor passed in, wrapped in a list because
		// SearchResultsTask takes a list.
		resultsList.setOnItemClickListener(this);
		List<SearchResultDescriptor> descriptors = new ArrayList<SearchResultDescriptor>();
		descriptors.add(descriptor);
		new SearchResultsTask(descriptors).execute();
		
		return view;
	}
	
	/**
	 * Reloads the descriptor from the server after a document is deleted, so that the shown
	 * results follow the new server state.
	 */
	public void onEvent(MetadataFragment.DocumentDeletedEvent event)
	{
		new SearchDescriptorTask().execute();
	}
	
	/**
	 * Runs the by-id search off the main thread. onPreExecute builds the client and result holder
	 * on the main thread before doInBackground uses them.
	 */
	class SearchDescriptorTask extends AsyncTask<Void, Void, Boolean> 
	{
		Boolean success = true;
		ServiceResult<SearchResultDescriptor> resultHolder;
		TopMediaClient dataSource = null;		
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dataSource = new TopMediaClient(context4);
			
			// onSuccess replaces the fragment's descriptor field, which onPostExecute then reads
			// when it rebuilds the list.
			resultHolder = new ServiceResult<SearchResultDescriptor>()
			{
				@Override
				public void onSuccess(SearchResultDescriptor result)
				{
					super.onSuccess(result);
					descriptor = result;
				}
			};
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{			
			try 
			{
				SearchQuery searchRequest = SurferUtils.buildSearchRequest(userAttributes, searchAttributes, isSearchOpen, Integer.parseInt(tidText), false, null);
				// Before the search is sent, the document cap comes from the client's getStatus
				// call.
				searchRequest.maxDocuments = dataSource.getStatus(context4); 
				dataSource.searchById(searchRequest, resultHolder);
			} 
			catch (Exception e)
			{
				// Any exception, including a NumberFormatException from parsing tidText, ends
				// here. onPostExecute then only hides the loading view and shows no error.
				success = false;
			}
	
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			loadingView.setVisibility(View.GONE);
			// The else belongs to the inner if. A false result therefore does nothing beyond
			// hiding the loading view.
			if (result)
				if (resultHolder.isFailed())
				{
					SurferUtils.showErrorDialog(context4, resultHolder.getError());
				}
				else
				{
					List<SearchResultDescriptor> list = new ArrayList<SearchResultDescriptor>();
					list.add(descriptor);
					new SearchResultsTask(list).execute();
				}
		}
	}
}
