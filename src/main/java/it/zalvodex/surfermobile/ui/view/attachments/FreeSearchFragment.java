/*
 * Runs a free-text search for the text given to newInstance, reusing the inherited result screen
 * with the save-filter button hidden.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.zalvodex.surfermobile.R;

public class FreeSearchFragment extends SearchResultFragment {

	public static FreeSearchFragment newInstance(Context context, SearchMode searchMode, String searchText) {
		FreeSearchFragment fragment = create(context, searchMode);
		// Must come after create, because create resets searchText to empty.
		fragment.searchText = searchText;
		return fragment; 
	}

	public static FreeSearchFragment create(Context context, SearchMode searchMode) {
		FreeSearchFragment fragment = new FreeSearchFragment();
		fragment.getActionBar().setTitle(context.getString(R.string.search_free_search));
		fragment.getActionBar().setMenuState(0);
		fragment.context = fragment.context4 = context;
		fragment.searchText = ""; 
		fragment.descriptor = null;
		fragment.searchMode = searchMode;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = super.onCreateView(inflater, container, savedInstanceState);
		resultsList.setOnItemClickListener(this);
		Button ss = (Button) root.findViewById(R.id.btnSaveFilter);
		ss.setVisibility(View.GONE);
		// Null or empty text leaves the result screen without starting a SearchTask;
		// ArchiveSearchFragment passes either one when its box was never filled.
		if(TextUtils.isEmpty(searchText))
			return root;

		SearchTask task = new SearchTask();
		task.execute();

		return root;
	}
}
