/*
 * Runs a tag search for the text and AND flag given to newInstance. The results are shown without
 * the buttons, search box or save-filter button. A SearchTask starts when the view is created and
 * again on each SearchFinishedEvent.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.ui.SurferUtils;

public class TagSearchFragment extends SearchResultFragment {

	public static TagSearchFragment newInstance(Context context,String searchText, boolean isAnd) {
		TagSearchFragment fragment = create(context, SearchMode.FREE_SEARCH);
		fragment.searchText = searchText;
		fragment.isAnd = isAnd;
		// Only newInstance turns isFilterOn on; create leaves it unchanged.
		fragment.isFilterOn = true;
		return fragment; 
	}

	public static TagSearchFragment create(Context context, SearchMode searchMode) {
		TagSearchFragment fragment = new TagSearchFragment();
		fragment.getActionBar().setTitle(context.getString(R.string.search_section_tag));
		fragment.getActionBar().setMenuState(0);
		fragment.context4 = context;
		fragment.searchText = ""; 
		fragment.descriptor = null;
		fragment.searchMode = searchMode;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = super.onCreateView(inflater, container, savedInstanceState);

		// With no text, the inherited layout is returned untouched and no search runs, so the
		// containers below stay as the superclass left them.
		if(TextUtils.isEmpty(searchText))
			return root;

		RelativeLayout buttonsContainer = (RelativeLayout) root.findViewById(R.id.buttonsContainer);
		buttonsContainer.setVisibility(View.GONE);   

		LinearLayout searchContainer = (LinearLayout) root.findViewById(R.id.searchContainer);
		searchContainer.setVisibility(View.GONE);

		resultsList.setOnItemClickListener(this);

		Button ss = (Button) root.findViewById(R.id.btnSaveFilter);
		ss.setVisibility(View.GONE);

		// Logs the AND flag that the search about to start will use.
		SurferUtils.logDebug("step 3 AND: " +isAnd);

		SearchTask task = new SearchTask();
		task.execute();

		return root;
	}

	/**
	 * Reruns the search with the current text and flag. Unlike onCreateView, this does not check
	 * for empty text.
	 */
	public void onEvent(Events.SearchFinishedEvent event) {
		SearchTask task = new SearchTask();
		task.execute();
	}
}
