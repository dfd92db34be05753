/*
 * Lists the user's dossier groups with a search field that filters them as the user types.
 * LoadDossierGroupsTask runs once per view creation and fills DossierGroupAdapter, showing the
 * no-data view when the result is empty or failed. After a response that is not failed, it starts
 * CheckNewGroupsTask, which fetches a list of ints with getNewPostsCount and posts it as an
 * IntPair. Touching the field's right icon clears it. The search action clears the text and hides
 * the keyboard. Tapping a row opens DossierGroupDetailFragment with that group's id and its
 * new-post count, using 0 when the count is null.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.DossierDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.DossierGroupAdapter;
import it.zalvodex.surfermobile.ui.util.IntPair;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class DossierGroupsFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

	Context context;

	BaseActivity activity;

	private ListView listView;
	private RelativeLayout loadingView;

	DossierGroupAdapter adapter;
	
	public static DossierGroupsFragment newInstance(Context context) {
		DossierGroupsFragment f = new DossierGroupsFragment();
		f.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.menu_item_practices)));
		f.getActionBar().setMenuState(0);
		f.context = context;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dossiergroups_fragment, container, false);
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
		listView = (ListView) view.findViewById(R.id.list);
		loadingView = (RelativeLayout) view.findViewById(R.id.loading);
		listView = (ListView) view.findViewById(R.id.list);

		adapter = new DossierGroupAdapter(context);	
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The no-data view stays hidden until the load ends empty or failed.
		container = (RelativeLayout) view.findViewById(R.id.no_data_found);
		container.setVisibility(View.GONE);
		setupSearch(view);

		
		// Loads only here; this screen has no refresh action.
		new LoadDossierGroupsTask().execute();
	}
	
	private void setupSearch(View view) {
		EditText searchField = (EditText) view.findViewById(R.id.txtSearch);

		// onSearchTouch always returns false, so the EditText still handles the touch itself after
		// it.
		searchField.setOnTouchListener( (v, e) -> onSearchTouch(searchField, v, e));

		searchField.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Filters the adapter with the whole current text; afterTextChanged sends the same
				// text again for the same edit.
				adapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {           
			}

			@Override
			public void afterTextChanged(Editable s) {
				adapter.getFilter().filter(s.toString());
			}
		});

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	// Clearing the text fires the TextWatcher with an empty string, which resets
                	// the filter.
                	searchField.setText("");
                	// Hides the keyboard now and again on the next pass of the view's message
                	// queue.
                	searchField.post(new Runnable() {
                		@Override
                		public void run() {
                			InputMethodManager imm = 
                					(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                		}
                	});
                	InputMethodManager imm = 
        					(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                	// Only the search action is consumed; other actions return false and get
                	// default handling.
                	consumed = true;
                }
                return consumed;
            }
        });
	}
	
    private boolean onSearchTouch(final EditText searchField, View v, MotionEvent e) {
    	
    	boolean consumed = false;
    	
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
            // drawable.
            int drawableRight = 2;

            // Touching the right-hand drawable clears the search text
            if (searchField.getCompoundDrawables()[drawableRight] != null) {
                // A touch is on the icon when x lies past width minus right padding minus icon
                // width: with width 600, padding 20 and a 48-pixel icon, any x above 532 clears
                // the text.
                if (e.getX() > v.getWidth() - v.getPaddingRight() - searchField.getCompoundDrawables()[drawableRight].getIntrinsicWidth() && searchField != null) {
                	searchField.setText("");
                }
            }
        }
        //To force Focus on Edit text field when touched anywhere on EditText View.
        v.clearFocus();
        v.requestFocus();
        //Need to open soft key Board when Focused on Edit text field
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs for every touch action, not only ACTION_DOWN; SHOW_FORCED keeps the keyboard up
        // until it is hidden explicitly.
        imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        return consumed;
    }


	@Override
	public void onResume() {
		super.onResume();
		// Reapplies this fragment's title and menu state each time it comes back to the front.
		setupActionBar();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DossierGroupAdapter adapter = (DossierGroupAdapter) listView.getAdapter();
		// position indexes getDisplayed, not the full list given to setDossiers, so a tap maps to
		// the row as shown after filtering.
		DossierDescriptor item = adapter.getDisplayed().get(position);
		Integer itemId = item.id;
		Integer newPosts = item.newPosts;
		// newInstance takes an int, so a null count becomes 0 rather than failing on unboxing.
		newPosts = (newPosts == null) 
				? 0
				: newPosts;
		activity.reshowFragment(DossierGroupDetailFragment.newInstance(context, itemId, newPosts));
	}
	
	
	class LoadDossierGroupsTask extends AsyncTask<Void, Void, Boolean> {

		ServiceResult<List<DossierDescriptor>> result;
		/**
		 * Becomes false only when getDossiers throws; then the indicators are cleared and nothing
		 * else is shown.
		 */
		Boolean success = true;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			service = new TopMediaClient(context);

			result = new ServiceResult<List<DossierDescriptor>>();

			loadingView.setVisibility(View.VISIBLE);
		}


		@Override
		protected Boolean doInBackground(Void... params) {
			try {				
				service.getDossiers(result);
			} catch (Exception ex) {
				success = false;
			}
			return success;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			onGroupsLoaded(result);			
		}


		protected void onGroupsLoaded(Boolean result) {

			loadingView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			if (result) {
				if (this.result.isFailed()) {
					SurferUtils.showErrorDialog(context, this.result.getError());
					container.setVisibility(View.VISIBLE);
				} else {
					List<DossierDescriptor> dossierGroups = this.result.getValue();
					// On an empty response the adapter is left as it was and the no-data view is
					// shown.
					if (dossierGroups == null || dossierGroups.size() <= 0) {
						container.setVisibility(View.VISIBLE);
					} else {
						adapter.setDossiers(dossierGroups);	
						container.setVisibility(View.GONE);
					}
					// Started after any response that is not failed, including an empty one.
					new CheckNewGroupsTask().execute();
				}
			}
		}
		TopMediaClient service = null;

	}

	class CheckNewGroupsTask extends AsyncTask<Void, Void, Boolean> {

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
				service.getNewPostsCount(result);
			} catch (Exception ex) {
				success = false;
			}
			return success;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			onNewGroupsChecked(result);			
		}


		protected void onNewGroupsChecked(Boolean result) {

			if (result) {
				if (!this.result.isFailed()) {

					List<Integer> newPostCountsResult = this.result.getValue();

					// A null value becomes an empty list before it is wrapped.
					List<Integer> newPostCounts = newPostCountsResult == null 
							? Collections.emptyList() 
									: newPostCountsResult;

							// Nothing in this fragment registers on the EventBus, so only other
							// subscribers receive this IntPair.
							EventBus.getDefault().post(new IntPair(newPostCounts));
				}
			}
		}
		TopMediaClient service = null;

	}
}
