/*
 * Shows a grid of search sections with a free-text box above it, and sends each choice to the
 * fragment that runs that kind of search. onCreateView wires the grid, adapter and search box,
 * then starts a SectionLoader. The loader reads section and icon names from resources on a worker
 * thread, fetches the favourites, appends their total to the favourites label and finally sizes
 * the adapter. The adapter reads sectionNames, sectionIcons and cellWidth straight from the
 * fragment, and onItemClick maps a position back through the same sectionNames array. The loader
 * runs again on each ArchiveChangedEvent received between onResume and onPause.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class ArchiveSearchFragment extends OfflineSignFragment implements AdapterView.OnItemClickListener {

	/**
	 * Pixel width of the grid content, which the adapter splits among columns; it is recomputed on
	 * each configuration change.
	 */
	int cellWidth = 0;
	SectionAdapter gridAdapter;
	GridView gridView;
	/**
	 * Parallel arrays filled by SectionLoader: index i holds the label and the drawable name of
	 * the same cell, so both resource arrays must keep the same order and length.
	 */
	String[] sectionNames;
	String[] sectionIcons;
	/**
	 * Set by newInstance, or by onCreateView to the application context when it is still null.
	 */
	Context context;
	BaseActivity activity;
	EditText searchInput;
	String searchText;

	/**
	 * Sets the title and menu state before the fragment is attached, and keeps the caller's
	 * context for resource lookups and the client.
	 */
	public static ArchiveSearchFragment newInstance(Context context) {
		ArchiveSearchFragment fragment = new ArchiveSearchFragment();
		String fragmentTitle = WordUtils.capitalizeFully(context.getString(R.string.menu_item_search));
		fragment.getActionBar().setTitle(fragmentTitle);
		fragment.getActionBar().setMenuState(3);
		fragment.context = context;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.archive_fragment, null);
		// A fragment not built through newInstance has no context yet, so the application context
		// is used instead.
		if (context == null) {
			context = getActivity().getApplicationContext();
		}

		this.activity = (BaseActivity) getActivity();
		setupActionBar();

		LinearLayout searchContainer = 	(LinearLayout)root.findViewById(R.id.searchContainer);
		searchContainer.setVisibility(View.VISIBLE);
		
		gridView = (GridView) root.findViewById(R.id.archiveGrid);
		gridView.setOnItemClickListener(this);

		gridAdapter = new SectionAdapter(context);
		gridView.setAdapter(gridAdapter);

		cellWidth = SurferUtils.getContentWidth(activity);

		searchInput = (EditText)root.findViewById(R.id.txtSearch);
		// This handler does two things: it clears the text when the right-hand icon is tapped, and
		// it forces the soft keyboard open on every touch.
		searchInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Index 2 of getCompoundDrawables is the right-hand drawable. A tap whose x
					// lies within that icon's width of the right padding edge clears the box; for
					// example, width 500, right padding 20 and a 40-pixel icon clear the box for
					// any x above 440.
					if (searchInput.getCompoundDrawables()[2] != null) {
						if (event.getX() > (v.getWidth() - v.getPaddingRight() -
								searchInput.getCompoundDrawables()[2].getIntrinsicWidth())) {
							if (searchInput != null)
								searchInput.setText("");
						}
					}
				}
				// Focus is dropped and taken back, then the keyboard is hidden and shown again
				// with SHOW_FORCED. Returning false leaves the event to the EditText, so the
				// cursor still moves normally.
				v.clearFocus();
				v.requestFocus();
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromInputMethod(v.getWindowToken(), 0);
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// searchText mirrors the box after every edit, including the setText("") calls,
				// which reset it to empty. It stays null until the first edit.
				searchText = s.toString();
			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; other editor actions return false and keep
				// their default handling. If nothing was typed, searchText is null or empty, and
				// FreeSearchFragment then shows its screen without running a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					activity.reshowFragment(FreeSearchFragment.newInstance(context, SearchResultFragment.SearchMode.FREE_SEARCH, searchText));
					searchText = "";
					searchInput.setText("");
					// The keyboard is hidden at once below, and again from this posted Runnable,
					// which runs after the messages already queued on the main thread.
					searchInput.post(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
						}
					});
					((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		// This is the first load. Until it finishes, the adapter count is zero, so the grid shows
		// no cells.
		SectionLoader loader = new SectionLoader();
		loader.execute();

		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setupActionBar();
		// Registration is paired with unregister in onPause, so onEvent only fires while the
		// fragment is resumed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A reload reads the names again from resources, so the favourites label gets a fresh count
	 * instead of a second suffix.
	 */
	public void onEvent(Events.ArchiveChangedEvent event) {
		SectionLoader loader = new SectionLoader();
		loader.execute();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		cellWidth = SurferUtils.getContentWidth(activity);
		// The column count comes from a resource, so it can differ by configuration. The adapter
		// needs it too, for its row count and separators.
		int numColumns = context.getResources().getInteger(R.integer.archive_section_num_columns);
		gridView.setNumColumns(numColumns);
		gridAdapter.setNumColumns(numColumns);
	}

	/**
	 * Loads section data on a worker thread. onPreExecute and onPostExecute run on the main
	 * thread, so the client and result are built there and the adapter is only touched there.
	 */
	class SectionLoader extends AsyncTask<Void, Void, Boolean> {

		TopMediaClient service = null;
		ServiceResult<List<SearchResultDescriptor>> result;
		/**
		 * Stays true unless the worker throws, and is the value passed on to updateCounts.
		 */
		Boolean success = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.service = new TopMediaClient(context);
			this.result = new ServiceResult<List<SearchResultDescriptor>>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				sectionNames = context.getResources().getStringArray(R.array.search_sections);
				sectionIcons = context.getResources().getStringArray(R.array.search_sections_ic);
				// If this call throws, success becomes false and the grid shows the sections
				// without a favourite count. The arrays may already have been replaced by then.
				service.getFavorites(result);
			} catch (Exception e) {
				Log.e("ArchiveSearchFragment", "Could not load favourites", e);
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			updateCounts(result);
		}

		/**
		 * Sums dcmtsFound over every returned descriptor and appends the total to each section
		 * name that contains the favourites string. For example, descriptors with 3 and 5
		 * documents add " (8)", and a null list adds " (0)". setNumColumns then copies the array
		 * length into the adapter count and refreshes the grid.
		 */
		protected void updateCounts(Boolean result){
			// On failure, the sections are still shown, without the favourite count.
			if(result){
				List<SearchResultDescriptor> descriptors = this.result.getValue();
				int favouriteCount = 0;
				if (descriptors != null){
					for (SearchResultDescriptor descriptor : descriptors) {
						favouriteCount = favouriteCount + descriptor.dcmtsFound;
					}
				}
				for (int i = 0; i < sectionNames.length; i++){
					if (sectionNames[i].contains(context.getResources().getString(R.string.search_section_favourites))){
						sectionNames[i] = sectionNames[i] + " (" + favouriteCount + ")";
					}
				}
				gridAdapter.setNumColumns(context.getResources().getInteger(R.integer.archive_section_num_columns));
			} else if (sectionNames != null) {
				gridAdapter.setNumColumns(context.getResources().getInteger(R.integer.archive_section_num_columns));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Positions map straight into sectionNames, since the adapter shows that array in order.
		String sectionName = sectionNames[position];
		// Labels are compared to exact strings with equalsIgnoreCase. The favourites cell, whose
		// label carries the count suffix, matches none of these and reaches the final branch, as
		// does any other unmatched label.
		if (sectionName.equalsIgnoreCase(context.getResources().getString(R.string.search_section_recent))) {
			activity.reshowFragment(RecentSearchFragment.newInstance(context));
		} 
		else if (sectionName.equalsIgnoreCase(context.getResources().getString(R.string.search_section_metadata))) {
			activity.reshowFragment(DocumentTypesFragment.newInstance(context, context.getResources().getString(R.string.archive_section_metadata), DocumentTypesFragment.DocumentKind.META, DocumentTypesFragment.Mode.SEARCH, ""));
		} 
		else if (sectionName.equalsIgnoreCase(context.getResources().getString(R.string.search_section_tag))) {
			activity.reshowFragment(TagSearchFragment2.newInstance(context));
		} 
		else if (sectionName.equalsIgnoreCase(context.getResources().getString(R.string.search_section_offline_docs))) {
			activity.reshowFragment(OfflineDocsFragment.newInstance(context, OfflineDocsFragment.Mode.SEARCH));
		} 
		else {
			activity.reshowFragment(FavouritesFragment.newInstance(context));
		}
	}

	/**
	 * Grid adapter whose cells are tiles with separators drawn between cells but not along the
	 * right and bottom edges of the grid.
	 */
	public class SectionAdapter extends BaseAdapter {

		LayoutInflater inflater;
		/**
		 * numColumns, numRows and count are set only by setNumColumns and stay zero until then.
		 */
		int numColumns = 0;
		int numRows = 0;
		int count = 0;
		int cellSize = 0;

		public SectionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Must be called after sectionNames is set, because it reads its length. For example, 7
		 * sections in 3 columns give numRows = ceil(7 / 3.0) = 3.
		 */
		public void setNumColumns(int numColumns) {
			count = sectionNames.length;
			this.numColumns = numColumns;
			numRows = (int) Math.ceil(count / (double) this.numColumns);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Items are addressed by position through sectionNames instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {

			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled views are reused as they come, so every property below is set again for
			// each position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_cell, parent, false);
			} 

			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			View rightSeparator = convertView.findViewById(R.id.rightSeparator);
			View bottomSeparator = convertView.findViewById(R.id.bottomSeparator);
			RelativeLayout imageContainer = (RelativeLayout) convertView.findViewById(R.id.imageContainer);
			// Rows and columns count from 1; for example, position 4 with 3 columns lands on row
			// 2, column 2.
			int row = (int) Math.floor((double) position / (double) numColumns) + 1;
			int column = position % numColumns + 1;

			//set who has separator and who not
			rightSeparator.setVisibility(View.VISIBLE);
			bottomSeparator.setVisibility(View.VISIBLE);
			if (row == numRows) { // ultima riga senza separatore orizzontale
				bottomSeparator.setVisibility(View.GONE);
			}
			if (column == numColumns) { // ultima colonna senza separatore verticale 
				rightSeparator.setVisibility(View.GONE);
			}

			// square cells: the image container gets the same width and height
			cellSize = cellWidth / numColumns;
			ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
			params.height = cellSize;
			if (column == numColumns) { // ultima colonna < width classica 
				// Integer division leaves a remainder, and the last column absorbs it. For
				// example, cellWidth 1000 and 3 columns give cellSize 333, so the last column is
				// 1000 - 2 * 333 = 334 wide and the row fills the width exactly.
				params.width = cellWidth - ((numColumns - 1) * cellSize);
			} else {
				params.width = cellSize;
			}

			TextView name = (TextView) convertView.findViewById(R.id.text);
			name.setText(sectionNames[position]);
			// The icon name is turned into a drawable id of this package by name, and Picasso
			// loads that id into the image.
			String iconName = sectionIcons[position];
			Picasso.with(context)
			.load(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()))
			.into(image);

			return convertView;
		}
	}
}
