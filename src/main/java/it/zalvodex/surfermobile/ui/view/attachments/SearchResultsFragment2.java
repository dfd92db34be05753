package it.zalvodex.surfermobile.ui.view.attachments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.model.SearchResultElement;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.ResultsAdapter.SelectionChangeListener;
import it.zalvodex.surfermobile.ui.util.WorkflowUpdatedEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Search results fragment listing the pending workflow items.
 * Selected items can be accepted or rejected together.
 * It is an extension of SearchResultFragment.
 */
public class SearchResultsFragment2 extends SearchResultFragment {

    // results of the last search performed
    List<SearchResultElement> results;

    /*
        Long click listener: selects the clicked item
     */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            resultsAdapter.startSelectionMode();
            resultsAdapter.toggleSelection(resultsAdapter.getElementAt(position));
            resultsAdapter.notifyDataSetChanged();
            return true;
        }
    };

    private SelectionChangeListener selectionListener = new SelectionChangeListener() {

        @Override
        public void onSelectionChanged() {

            final View v = getView().findViewById(R.id.confirm_reject_container);

            ValueAnimator anim;

            int toHeight = 0;

            if (resultsAdapter != null && resultsAdapter.getSelectedItems() != null && !resultsAdapter.getSelectedItems().isEmpty()) {

                // The bar is measured with wrap-content height to find its full target height,
                // since its current height may be zero during the animation.
                v.measure(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                toHeight = v.getMeasuredHeight();

                getView().findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The selection is copied before clearSelection empties it, so the next
                        // screen receives the items.
                        acceptItems( new ArrayList( resultsAdapter.getSelectedItems() ) );

                        // close selection mode
                        resultsAdapter.clearSelection();
                        // Calling the listener again collapses the bar at once, because the
                        // selection is now empty.
                        selectionListener.onSelectionChanged();
                    }
                });

                getView().findViewById(R.id.reject).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        rejectItems(new ArrayList(resultsAdapter.getSelectedItems()));

                        // close selection mode
                        resultsAdapter.clearSelection();
                        selectionListener.onSelectionChanged();
                    }
                });

            } else {
                if (resultsAdapter != null) {
                    resultsAdapter.clearSelection();
                }
                getView().findViewById(R.id.complete).setOnClickListener(null);
                getView().findViewById(R.id.reject).setOnClickListener(null);
            }

            // Animates from the current height, so a change that interrupts a running animation
            // continues from where it was.
            int from = v.getHeight();
            anim = ValueAnimator.ofInt(from, toHeight);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    v.requestLayout();
                }
            });

            anim.start();
        }
    };

    /**
     *
     * @param context
     * @return a new instance of this fragment, used to display the results of a search.
     */
    public static SearchResultsFragment2 newInstance(Context context) {

        // This screen always uses SEARCH_BY_ID mode.
        return newInstance(context, SearchMode.SEARCH_BY_ID);
    }

    /**
     * @param context
     * @param searchMode (in this case SEARCH_BY_ID)
     * @return a new instance of this fragment, used to display the results of a search
     * given the parameters passed.
     */
    private static SearchResultsFragment2 newInstance(Context context, SearchMode searchMode) {

        SearchResultsFragment2 fragment = new SearchResultsFragment2();

        fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.menu_item_workflow)));

        fragment.getActionBar().setMenuState(0);

        fragment.context4 = context;
        fragment.searchText = "";
        fragment.descriptor = null;
        fragment.searchMode = searchMode;
        fragment.isAnd = false;
        fragment.isFilterOn = false;

        return fragment;

    }

    private void rejectItems( List<SearchResultElement> items) {
        ArrayList<BulkWorkflowActionFragment.ItemReference> references = new ArrayList<BulkWorkflowActionFragment.ItemReference>();
        for ( SearchResultElement item : items ) {
            references.add( new BulkWorkflowActionFragment.ItemReference( item.tId,item.dId ) );
        }

        mainActivity.reshowFragment(BulkWorkflowActionFragment.newInstance(context4, WorkflowActionFragment.WorkflowAction.REJECT,references));
    }

    private void acceptItems( List<SearchResultElement> items) {
        ArrayList<BulkWorkflowActionFragment.ItemReference> references = new ArrayList<BulkWorkflowActionFragment.ItemReference>();
        for ( SearchResultElement item : items ) {
            references.add( new BulkWorkflowActionFragment.ItemReference( item.tId,item.dId ) );
        }

        mainActivity.reshowFragment(BulkWorkflowActionFragment.newInstance(context4, WorkflowActionFragment.WorkflowAction.ACCEPT ,references));
    }


    /**
     * Create the UI for this fragment.
     * Extends its parent method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // hide/show some UI elements of the parent to show also the countText
        v.findViewById(R.id.buttonsContainer).setVisibility(View.GONE);
        v.findViewById(R.id.resultCountContainer).setVisibility(View.VISIBLE);
        v.findViewById(R.id.searchContainer).setVisibility(View.GONE);
        (v.findViewById(R.id.btnSaveFilter)).setVisibility(View.GONE);

        resultsList.setOnItemLongClickListener(longClickListener);

        resultsList.setOnItemClickListener(this);

        // perform the search to get the results
        new LoadSearchResultsTask().execute();

        return v;

    }

    /**
     * Given the results of a search, show them in the list view.
     * Overrides showResults of the parent, adding selection mode.
     */
    @Override
    public void showResults(List<SearchResultElement> items, int originalSize) {

        results = items;

        // Selection mode starts with a long press; further long presses or taps add items.
        resultsAdapter.setSelectionListener(selectionListener);
        resultsAdapter.setReadOnly(true);

        resultsAdapter.setItems(items);

        // The text supplies the closing parenthesis itself, so search_items_returned is expected
        // to open one.
        countText.setText(context4.getString(R.string.search_items_found) + " " + items.size() + " " + context4.getString(R.string.search_items_returned) + " " + foundCount + ")");

        // Called after every reload so that the bar's height and listeners match the new, empty
        // selection.
        selectionListener.onSelectionChanged();

    }

    /**
     * Perform a new search when an event is posted.
     */
    public void onEvent(WorkflowUpdatedEvent searchFinished) {
        new LoadSearchResultsTask().execute();
    }

    /**
     * Loads the pending workflow items and converts them to search results.
     */
    class LoadSearchResultsTask extends AsyncTask<Void, Void, Boolean> {

        Boolean success = true;
        TopMediaClient service = null;
        ServiceResult<List<SearchResultDescriptor>> result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context4);
            result = new ServiceResult<List<SearchResultDescriptor>>();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                service.getWorkflowApprovals(result);
            } catch (Exception ex) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showResults(success);
        }

        /**
         * Errors reported by the server get a dialog; an exception gets nothing beyond hiding the
         * spinner. Descriptors are turned into list items by a second task.
         */
        protected void showResults(Boolean success) {

            loadingView.setVisibility(View.GONE);

            // if no errors occurred
            if (success) {

                if (result.isFailed()) { // show error dialog
                    SurferUtils.showErrorDialog(context4, result.getError());
                }

                else {

                    new SearchResultsTask(result.getValue()).execute();

                }

            }
        }
    }

}
