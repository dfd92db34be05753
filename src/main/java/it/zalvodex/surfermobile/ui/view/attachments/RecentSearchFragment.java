/*
 * Hosts the recent-searches screen, where two buttons swap a child fragment inside
 * frameLayoutRecent between visible results and archive results. The disabled button marks the tab
 * that is showing, and the visible tab opens first. onReturnedTo checks whether the shown child is
 * editing and sets menu state 8 if so, or 7 if not.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

public class RecentSearchFragment extends OfflineSignFragment
{
	Context context6;
	BaseActivity activity;
	FrameLayout recentFrameLayout;
	Button visibleButton;
	Button archiveButton;

	/**
	 * Stores the caller's context and sets menu state 0. onViewCreated falls back to the
	 * application context if this field is null.
	 */
	public static RecentSearchFragment newInstance(Context context)
	{
		RecentSearchFragment instance = new RecentSearchFragment();
		instance.getActionBar().setTitle(context.getString(R.string.search_section_recent));
		instance.getActionBar().setMenuState(0);
		instance.context6 = context;
		
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.recent_fragment, container, false);
		return view;		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// The field is null when the fragment was not built by newInstance, for example after the
		// system recreates it.
		if (context6 == null)
			context6 = getActivity().getApplicationContext();	
		
		activity = (BaseActivity) getActivity();
		
		setupActionBar();
		
		recentFrameLayout = (FrameLayout) view.findViewById(R.id.frameLayoutRecent);
		
		visibleButton = (Button) view.findViewById(R.id.btnVis);
		visibleButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Disabling the pressed button and enabling the other one keeps exactly one tab
				// selectable.
				archiveButton.setEnabled(true);
				visibleButton.setEnabled(false);
				showVisibleResults();
								
			}
		});
		
		archiveButton = (Button) view.findViewById(R.id.btnArc);
		
		archiveButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				archiveButton.setEnabled(false);
				visibleButton.setEnabled(true);
				showArchiveResults();
								
			}
		});
		
		showVisibleResults();
	}
	private void showVisibleResults()
	{
		// replace removes the current child, so the frame holds at most one results fragment at a
		// time.
		androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
		
		fm.replace(R.id.frameLayoutRecent, SearchResultFragment2.newInstance(context6));
		
		// commit
		fm.commit();
	}
	private void showArchiveResults() {
		androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();

		fm.replace(R.id.frameLayoutRecent, SearchResultsFragment.newInstance(context6));

		// commit
		fm.commit();
	}

	@Override
	public void onReturnedTo()
	{
		super.onReturnedTo();
		
		boolean result = false;
		androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
		try
		{
			// The first cast works only when the archive tab is showing. Otherwise a
			// ClassCastException, or a NullPointerException if the frame is empty, falls through
			// to the second cast. If both casts fail, result stays false and menu state 7 is used.
			result = ((SearchResultsFragment) fm.findFragmentById(R.id.frameLayoutRecent)).isEditing();
		}
		catch(Exception ex)
		{
			try{
				result = ((SearchResultFragment2) fm.findFragmentById(R.id.frameLayoutRecent)).isEditing();
			}
			catch(Exception exs){}
		}
		if (result == true)
		{
			getActionBar().setMenuState(8);
		}
		else
		{
			getActionBar().setMenuState(7);
		}
		setupActionBar();
	}
}
