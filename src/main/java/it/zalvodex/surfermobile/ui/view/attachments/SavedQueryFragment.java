/*
 * Lists the saved queries of one type and lets the user either pick one or delete several.
 * LoadQueriesTask fetches the list, keeps only the isEasyWhere entries, puts an all-documents
 * entry with id 1 at index 0, stores the result in queries and passes it to the adapter. Outside
 * selection mode a row tap posts QueryIdEvent and goes back; inside selection mode it toggles that
 * row. Deletion is driven by EventBus events, received only between onResume and onPause. Each
 * selected query gets one CheckQueryTask, and totalCount and completedCount decide when the
 * loading view is hidden.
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

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.SavedQuery;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.SavedQueryAdapter;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SavedQueryFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener
{
	Context context7;
	SavedQueryAdapter adapter;
	RelativeLayout loadingView;
	List<SavedQuery> queries;
	/**
	 * totalCount and completedCount track one batch delete and are reset in deleteSelectedQueries.
	 */
	int queryType, totalCount = 0, completedCount = 0;
	/**
	 * Holds a query id as a string. Both ExecuteQueryTask and LoadQueriesTask.onPostExecute parse
	 * it with Integer.valueOf, so it must be numeric by the time they run.
	 */
	String queryParam;
	BaseActivity activity;
	
	public static SavedQueryFragment newInstance(Context context, int queryType, String error)
	{
		return createFragment(context, queryType, error);
	}
	
	private static SavedQueryFragment createFragment(Context context, int queryType, String error)
	{
		SavedQueryFragment instance = new SavedQueryFragment();
		instance.getActionBar().setMenuState(7);
		instance.getActionBar().setTitle(context.getString(R.string.saved_search));
		instance.context7 = context;
		instance.queryType = queryType;
		instance.queryParam = error;
		
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.saved_query_fragment, null);
			
		if (context7 == null)
			context7 = getActivity().getApplicationContext();	
		
		activity = (BaseActivity) getActivity();
		
		// The saved state is restored only when queryParam is null, that is when the factory did
		// not set the fields.
		if (savedInstanceState != null && queryParam == null)
		{
			queryParam = savedInstanceState.getString("queryParam");
			queryType = savedInstanceState.getInt("queryType");
		}
			
		setupActionBar();
		
		loadingView = (RelativeLayout) view.findViewById(R.id.loading);
		this.container = (RelativeLayout) view.findViewById(R.id.no_data_found);
		ListView lv = (ListView) view.findViewById(R.id.saved_query_lv);
		adapter = new SavedQueryAdapter(context7);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
		new LoadQueriesTask().execute();		
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		EventBus.getDefault().register(this);
		setupActionBar();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("queryParam", queryParam);
		outState.putInt("queryType", queryType);
	}
	
	public void onEvent(BaseActivity.RecentDeleteEvent event)
	{
		// Selection mode starts only when there is at least one query to choose from.
		if(adapter.getQueries() != null && adapter.getQueries().size() > 0)
		{
			adapter.enableSelectionMode();
			getActionBar().setMenuState(8);
			setupActionBar();
		}
	}

	public void onEvent(BaseActivity.RecentDeleteAction action)
	{
		switch(action.choice)
		{
			case CONFIRM:
				deleteSelectedQueries();
				break;
			case CANCEL:
				adapter.disableSelectionMode();
				break;
		}
		
		getActionBar().setMenuState(7);
		setupActionBar();
	}
	
	public void onEvent(SavedQueryAdapter.SelectedQueryEvent event)
	{
		// Stores the chosen id and makes that query the default on the server through
		// ExecuteQueryTask.
		queryParam = event.id.toString();
		new ExecuteQueryTask().execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (adapter.isSelectionMode())
		{			
			// Position 0 is the prepended all-documents entry, so it cannot be selected for
			// deletion.
			if (position == 0)
				return;
			
			if (adapter.getSelectedQueries().contains(queries.get(position)))
				adapter.deselectQuery(queries.get(position));
			else
				adapter.selectQuery(queries.get(position));
			
			adapter.notifyDataSetChanged();
		}
		else
		{
			// Indexes the queries field, so this relies on the adapter holding the same list in
			// the same order, which LoadQueriesTask passes to it.
			EventBus.getDefault().post(new QueryIdEvent(queries.get(position).id));
			activity.onBackPressed();
		}
	}
	
	private void deleteSelectedQueries()
	{		
		// A null or empty selection does nothing, and no loading view is shown.
		if (adapter.getSelectedQueries() == null || adapter.getSelectedQueries().size() == 0)
			return;
		
		totalCount = adapter.getSelectedQueries().size();
		completedCount = 0;
		// Passing 0 is View.VISIBLE.
		loadingView.setVisibility(0);
		
		for(SavedQuery query : adapter.getSelectedQueries())
			new CheckQueryTask(query).execute();
	}
		
	/**
	 * Once the list is empty, the no-data container is shown in place of a list refresh.
	 */
	private void removeQuery(SavedQuery query)
	{
		adapter.getQueries().remove(query);
		adapter.deselectQuery(query);
		
		if (adapter.getQueries() == null || adapter.getQueries().size() != 0)
			adapter.notifyDataSetChanged();
		else
			container.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Counts both successful and failed deletes. For example, with 3 selected, the loading view
	 * hides on the third callback whatever the outcomes were.
	 */
	private void onQueryTaskFinished()
	{
		completedCount++;
		if (completedCount == totalCount)
			loadingView.setVisibility(View.GONE);
	}
	

	public class ExecuteQueryTask extends AsyncTask<Void, Void, Boolean>
	{
		Boolean success = true;
		ServiceResult<String> resultHolder;	
		TopMediaClient dataSource = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dataSource = new TopMediaClient(context7);
			resultHolder = new ServiceResult<String>();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{			
				dataSource.setDefaultSavedQuery(queryType, Integer.valueOf(queryParam), resultHolder);
			}
			catch (Exception e)
			{
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			if (!result)
				return;

			if (resultHolder.isFailed())			
				SurferUtils.showErrorDialog(context7, resultHolder.getError());
		}
	}
	
	public class LoadQueriesTask extends AsyncTask<Void, Void, Boolean>
	{
		Boolean success = true;
		ServiceResult<List<SavedQuery>> resultHolder;	
		TopMediaClient dataSource = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dataSource = new TopMediaClient(context7);
			
			resultHolder = new ServiceResult<List<SavedQuery>>()
			{
				@Override
				public void onSuccess(List<SavedQuery> value)
				{
					super.onSuccess(value);
					// A null isEasyWhere counts as false, so that query is dropped.
					List<SavedQuery> tmpQueries = new ArrayList<SavedQuery>();

                   for(SavedQuery q : value)
                    {
                       if(q.isEasyWhere != null && q.isEasyWhere){
                            tmpQueries.add(q);
                        }
                    }

					//Aggiunge la ricerca generica in cima alla lista
					SavedQuery queryAll = new SavedQuery();
					// The synthetic all-documents entry is added after filtering, so it is always
					// first whatever the server returned.
					queryAll.id = 1;
					queryAll.name = context7.getString(R.string.all_docs);
					tmpQueries.add(0, queryAll);
					queries = tmpQueries;
				}
			};		

			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{			
				dataSource.getSavedQueries(queryType, resultHolder);
			}
			catch (Exception e)
			{
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			if (!result)
			{
				loadingView.setVisibility(View.GONE);
				return;
			}

			
			if (resultHolder.isFailed())
			{
				loadingView.setVisibility(View.GONE);
				SurferUtils.showErrorDialog(context7, resultHolder.getError());
			}
			else
			{
				loadingView.setVisibility(View.GONE);
				// The adapter gets the filtered list that onSuccess stored in queries, which
				// onItemClick also reads.
				adapter.setQueries(queries, Integer.valueOf(queryParam));
			}
		}
	}
	
	/**
	 * Deletes one saved query. On success it removes the query from the adapter; in every case it
	 * reports back through onQueryTaskFinished.
	 */
	class CheckQueryTask extends AsyncTask<Void, Void, Boolean> 
	{		
		Boolean success = true;
		ServiceResult<String> resultHolder;
		TopMediaClient dataSource = null;		
		SavedQuery query;
				
		public CheckQueryTask(SavedQuery query)
		{
			this.query = query;
		}
	
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dataSource = new TopMediaClient(context7);
			resultHolder = new ServiceResult<String>();
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{		
			try 
			{
				dataSource.deleteSavedQuery(query.id, resultHolder);
			}
			catch (Exception e)
			{
				success = false;
			}
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			// The else belongs to the inner if. A failed server call shows a dialog and keeps the
			// row, and an exception does neither.
			if (result)
				if (resultHolder.isFailed())
					SurferUtils.showErrorDialog(context7, resultHolder.getError());
				else
					removeQuery(query);

			// Runs on every outcome, so the batch counter reaches totalCount even when some
			// deletes fail.
			onQueryTaskFinished();
		}
	}
	
	/**
	 * Carries the chosen query's id to any EventBus subscriber when a row is tapped outside
	 * selection mode.
	 */
	public class QueryIdEvent
	{
		public Integer id;
		
		public QueryIdEvent(Integer id2)
		{
			id = id2;
		}
	}
}
