/*
 * Collects an optional note and applies one accept or reject workflow action to a list of items,
 * one item after another, in the background. The action and the list arrive through newInstance
 * and are kept both in fields and in the arguments Bundle, and onCreateView rebuilds the fields
 * from the Bundle when they are missing. Confirming starts BulkSubmitActionTask, which for each
 * item runs a search to learn the work item's task and document ids and then calls the accept or
 * reject service with the note. On success it posts a WorkflowUpdatedEvent and pops this fragment
 * off the back stack; otherwise it shows an error dialog.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.model.SearchQuery;
import it.zalvodex.surfermobile.framework.api.model.SelectItem;
import it.zalvodex.surfermobile.framework.api.model.SortOrder;
import it.zalvodex.surfermobile.framework.api.model.TidRequest;
import it.zalvodex.surfermobile.framework.api.model.WhereCondition;
import it.zalvodex.surfermobile.model.MetadataLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataType;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.util.WorkflowUpdatedEvent;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.attachments.WorkflowActionFragment.WorkflowAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BulkWorkflowActionFragment extends OfflineSignFragment {

    /**
     * Set by newInstance, or read back from the "action" argument when the fragment was recreated
     * and its fields start out null.
     */
    private WorkflowAction action;
    /**
     * Work items to act on, processed in list order by BulkSubmitActionTask.
     */
    private ArrayList<ItemReference> items;
    /**
     * Context passed to newInstance; it is not stored in the arguments, so after recreation
     * onCreateView falls back to the application context.
     */
    private Context context;
    private View loadingView;
    private EditText noteInput;

    public static BulkWorkflowActionFragment newInstance(Context context, WorkflowAction action , ArrayList<ItemReference> items) {

        BulkWorkflowActionFragment workflowAction = new BulkWorkflowActionFragment();

        workflowAction.getActionBar().setMenuState(0);

        workflowAction.action = action;
        workflowAction.items = items;
        workflowAction.context = context;

        // Storing action and items as arguments lets a recreated fragment, whose fields start
        // empty, get them back in onCreateView; both values go in with putSerializable, which is
        // why ItemReference implements Serializable.
        Bundle args = new Bundle();
        args.putSerializable("action", action);
        args.putSerializable("items", items);
        workflowAction.setArguments(args);

        return workflowAction;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workflow_action, null);

        if (context == null) context = getActivity().getApplicationContext();
        // A null action means the fields were not set on this instance, so both values are read
        // from the arguments; items is only restored together with action.
        if (action == null) {
            action = (WorkflowAction) getArguments().getSerializable("action");
            items = (ArrayList<ItemReference>) getArguments().getSerializable("items");
        }

        setupActionBar();

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);

        noteInput = (EditText) view.findViewById(R.id.note_et);

        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // For ACCEPT the title becomes the workflow label, a dash, then the accept label; REJECT
        // works the same with the reject label.
        String title = context.getString(R.string.menu_item_workflow);
        switch (action) {
            case ACCEPT:
                title += " - " + context.getString(R.string.workflow_accept);
                break;
            case REJECT:
                title += " - " + context.getString(R.string.workflow_reject);
                break;
        }

        TextView mainTitle = (TextView) view.findViewById(R.id.title_tv);
        mainTitle.setText(title);

        // Pan mode shifts the window so the focused note field stays above the soft keyboard
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void confirm() {

        // A reject needs a note: isEmpty is true for an empty string, so an empty field blocks a
        // reject, while an accept may go with an empty note; text of only spaces counts as not
        // empty.
        if ( action == WorkflowAction.REJECT && StringUtils.isEmpty(noteInput.getText().toString()) ) {

            SurferUtils.showErrorDialog(context,
                                        context.getString(R.string.workflow_action_note_mandatory));

        } else {

            // The DocumentService session supplies the metadata that decides which columns each
            // item's search selects.
            new BulkSubmitActionTask(noteInput.getText().toString(), items,
                                         DocumentService.getInstance(getActivity())).execute();

        }

    }

    class BulkSubmitActionTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Starts true and becomes false only in the catch block of doInBackground.
         */
        Boolean success = true;
        String note = "";
        TopMediaClient service = null;
        private final ArrayList<ItemReference> items;
        private final DocumentService session;
        /**
         * One result holder is passed to every accept or reject call in the loop and is read once
         * in showResult after the loop ends.
         */
        ServiceResult<Boolean> result;
        /**
         * Text of the caught exception, shown by showResult when success is false.
         */
        String error;

        public BulkSubmitActionTask( String note, ArrayList<ItemReference> items, DocumentService session ) {
            this.note = note;
            this.items = items;
            this.session = session;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            // Client and result holder are created on the UI thread before doInBackground, which
            // uses both, starts.
            service = new TopMediaClient(context);
            result = new ServiceResult<Boolean>();
        }

        /**
         * Any exception stops the loop, and items already processed stay processed; the task then
         * returns false and the error is shown to the user.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {

            try {

                for ( ItemReference item : items ) {

                    // The metadata viewable for the item's tId becomes the list of selected
                    // columns below.
                    List<MetadataLightDescriptor> metadata = session.getViewableMetadataByTid(item.getTId());

                    SearchQuery q = new SearchQuery();
                    List<SelectItem> v = new ArrayList<SelectItem>();
                    List<WhereCondition> wc = new ArrayList<WhereCondition>();
                    ArrayList<SortOrder> sortv = new ArrayList<SortOrder>();

                    for (MetadataLightDescriptor m : metadata) {
                        v.add( SelectItem.of( m.mid ) );
                    }

                    // Filters on the document id column equal to the item's dId, so the search
                    // should return that document's row.
                    wc.add( WhereCondition.of( MetadataType.DID.mID , String.valueOf(item.getDId()) , "" , false, 1) );
                    q.select = v;
                    q.from = TidRequest.of(item.getTId());
                    q.where = wc;
                    q.orderBy = sortv;
                    q.maxDocuments = service.getStatus(context);

                    ServiceResult<SearchResultDescriptor> serviceResult = new ServiceResult<SearchResultDescriptor>();
                    service.searchById(q, serviceResult );
                    // A null value here makes the next field access throw, which the catch turns
                    // into an error for the whole run.
                    SearchResultDescriptor descr = serviceResult.getValue();

                    // Stays 0 when none of the selected columns is the document id column.
                    int documentID = 0;

                    // find the column holding the document id
                    for (int i = 0; i< descr.selectMIDs.size() ; i++) {
                        if (descr.selectMIDs.get(i) == MetadataType.DID.mID) {
                            // Reads the first row at the matching column: with selectMIDs [7, DID,
                            // 9] and first row ["a", "42", "b"], i is 1 and documentID becomes 42.
                            // An empty row list makes get(0) throw and a non-numeric value throws
                            // NumberFormatException; both land in the catch.
                            documentID = Integer.parseInt(descr.jsonResult.get(0).get(i));
                            break;
                        }
                    }

                    // The task id is taken from the search result's fromTID, not copied from the
                    // item's tId.
                    int taskID = descr.fromTID;

                    // Uses the fragment's action, the same for every item; each call writes into
                    // the shared result holder.
                    switch (action) {
                        case ACCEPT:
                            service.completeWorkItem(taskID, documentID, note, result);
                            break;
                        case REJECT:
                            service.rejectWorkItem(taskID, documentID, note, result);
                            break;
                    }

                }

                return success;

            } catch(Exception ex) {
                error = ex.toString();
                success=false;
                return success;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showResult(success);
        }

        protected void showResult(Boolean success) {

            // The loader is hidden on every outcome.
            loadingView.setVisibility(View.GONE);

            if (success) {
                // Reached only when no exception occurred; the holder's failed state, as the calls
                // in the loop left it, chooses between the toast and a server error dialog.
                if (!result.isFailed()) {
                    SurferUtils.showToast(context,context.getString(R.string.operation_success));
                    // SearchResultsFragment2 has an onEvent handler for this event that reloads
                    // its list of pending items.
                    EventBus.getDefault().post(new WorkflowUpdatedEvent());
                    close();
                }
                else {
                    SurferUtils.showErrorDialog(context, result.getError());
                }
            } else {
                SurferUtils.showErrorDialog(context, error);
            }


        }

    }

    /**
     * Pops one entry from the activity's back stack; used by the cancel button and after a
     * successful bulk action.
     */
    private void close() {
        ((BaseActivity)getActivity()).getSupportFragmentManager().popBackStack();
    }

    /**
     * Pair of ids for one work item, built by SearchResultsFragment2 from a selected result's tId
     * and dId; Serializable so the list can travel in the arguments Bundle.
     */
    public static class ItemReference implements Serializable {

        private int tId;
        private int dId;

        public ItemReference( int tId, int dId ) {
            this.tId=tId; this.dId=dId;
        }

        public int getTId() {
            return tId;
        }

        public int getDId() {
            return dId;
        }

    }

}
