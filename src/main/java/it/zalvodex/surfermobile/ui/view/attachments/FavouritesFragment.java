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

import java.util.List;

/**
 * Fragment which shows the favourite searches saved by the user.
 */
public class FavouritesFragment extends SearchResultFragment {

    /**
     *
     * @param context
     * @return a new instance of this fragment, used to display the results of a search.
     */
    public static FavouritesFragment newInstance(Context context) {
        // Both this overload and the public two-argument one turn the filter off; the two-argument
        // overload leaves isFilterOn at whatever the parent class sets by default.
        FavouritesFragment fragment = newInstance(context, SearchMode.SEARCH_BY_ID);
        fragment.isFilterOn = false;
        return fragment;
    }

    /**
     * @param context
     * @param searchMode (in this case SEARCH_BY_ID)
     * @return a new instance of this fragment, used to display the results of a search
     * given the parameters passed.
     */
    public static FavouritesFragment newInstance(Context context, SearchMode searchMode) {

        FavouritesFragment fragment = new FavouritesFragment();

        fragment.getActionBar().setTitle(context.getString(R.string.search_section_favourites));

        fragment.getActionBar().setMenuState(0);

        fragment.context = fragment.context4 = context;
        fragment.searchText = "";
        fragment.descriptor = null;
        fragment.searchMode = searchMode;

        return fragment;

    }

    /**
     * Create the UI for this fragment.
     * Extends its parent method, overrides it a bit anyway.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // hide some buttons/fields useless in this case
        ((RelativeLayout) v.findViewById(R.id.buttonsContainer)).setVisibility(View.GONE);
        ((LinearLayout) v.findViewById(R.id.searchContainer)).setVisibility(View.GONE);

        resultsList.setOnItemClickListener(this);

        // The save button must be still invisible
        ((Button)v.findViewById(R.id.btnSaveFilter)).setVisibility(View.GONE);

        // Like the workflow list, favourites are loaded anew each time the view is created.
        new LoadFavouritesTask().execute();

        return v;
    }

    /**
     * A deleted document can be among the favourites, so the list is loaded again.
     */
    public void onEvent(MetadataFragment.DocumentDeletedEvent e) {
        new LoadFavouritesTask().execute();
    }

    /**
     * A document added to or removed from the favourites changes the list, so it is loaded again.
     */
    public void onEvent(MetadataFragment.FavouriteChangedEvent e) {
        new LoadFavouritesTask().execute();
    }

    /**
     * Download the list of favouries from the server.
     */
    private class LoadFavouritesTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient service = null;
        ServiceResult<List<SearchResultDescriptor>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<List<SearchResultDescriptor>>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                service.getFavorites(result);
            } catch (Exception ex) {
                success=false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showResult(success);
        }

        /**
         * Errors of both kinds are ignored with no message, and the list keeps whatever it showed
         * before.
         */
        protected void showResult(Boolean success) {

            if (success) {
                if (!result.isFailed()) {
                    List<SearchResultDescriptor> descriptors = result.getValue();

                    new SearchResultsTask(descriptors).execute();
                }
            }
        }

    }

}
