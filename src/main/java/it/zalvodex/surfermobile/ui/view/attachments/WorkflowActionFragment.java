/*
 * Collects a note and accepts or rejects a single work item, identified by the task id and
 * document id passed to newInstance. Confirming checks the note and starts SubmitActionTask, which
 * calls the accept or reject service in the background and reports the outcome on the UI thread.
 * On success it shows a toast, leaves through the activity's popTwoFragments and posts a
 * WorkflowUpdatedEvent. The WorkflowAction enum declared here is also used by
 * BulkWorkflowActionFragment and SearchResultsFragment2.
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
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.util.WorkflowUpdatedEvent;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import org.apache.commons.lang3.StringUtils;

public class WorkflowActionFragment extends OfflineSignFragment {

    /**
     * Null until newInstance sets it or onCreate restores it; onCreateView and doInBackground both
     * switch on it.
     */
    private WorkflowAction action;
    /**
     * Task and document ids go unchanged into the accept or reject call; as primitives they read 0
     * if never set or restored.
     */
    private int taskId;
    private int documentId;
    private Context context;
    private View loadingView;
    private EditText noteInput;

    /**
     * State is stored in plain fields, not in an arguments Bundle; the fields are kept in the saved
     * instance state so a recreated fragment gets them back, and onCreateView falls back to the
     * application context.
     */
    public static WorkflowActionFragment newInstance(Context context, WorkflowAction action , int taskId , int documentId) {

        WorkflowActionFragment workflowAction = new WorkflowActionFragment();

        workflowAction.getActionBar().setMenuState(0);

        workflowAction.action = action;
        workflowAction.taskId = taskId;
        workflowAction.documentId = documentId;

        workflowAction.context = context;

        return workflowAction;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the same instance the fields set by newInstance survive, so only a recreated
        // fragment, where action is still null, reads them from the saved state.
        if (action == null && savedInstanceState != null) {
            action = (WorkflowAction) savedInstanceState.getSerializable("action");
            taskId = savedInstanceState.getInt("taskId");
            documentId = savedInstanceState.getInt("documentId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putSerializable("action", action);
        outState.putInt("taskId", taskId);
        outState.putInt("documentId", documentId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workflow_action, null);

        // The context field is not saved, so a recreated fragment uses the application context for
        // strings and for the client.
        if (context == null) context = getActivity().getApplicationContext();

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

        // Pan mode shifts the window so the note field stays above the soft keyboard.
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

        // Same rule as the bulk form: a reject needs a non-empty note, an accept does not.
        if ( action == WorkflowAction.REJECT && StringUtils.isEmpty(noteInput.getText().toString()) ) {

            SurferUtils.showErrorDialog(context,
                                        context.getString(R.string.workflow_action_note_mandatory));

        } else {

            new SubmitActionTask(noteInput.getText().toString()).execute();

        }

    }

    class SubmitActionTask extends AsyncTask<Void, Void, Boolean> {

        Boolean success = true;
        String note = "";
        TopMediaClient service = null;
        /**
         * Filled by the service call and read in showResult to tell a server error from success.
         */
        ServiceResult<Boolean> resultHolder;

        public SubmitActionTask(String note) {
            this.note = note;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            // Created on the UI thread before the background call that uses them.
            service = new TopMediaClient(context);
            resultHolder = new ServiceResult<Boolean>();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                switch (action) {
                    case ACCEPT:
                        service.completeWorkItem(taskId,documentId, note, resultHolder);
                        break;
                    case REJECT:
                        service.rejectWorkItem(taskId,documentId, note, resultHolder);
                        break;
                }

                // success is still true here; it turns false only when the call throws.
                return success;

            } catch(Exception ex) {
                success=false;
                return success;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showResult(success);
        }

        protected void showResult(Boolean success) {

            loadingView.setVisibility(View.GONE);

            // After a caught exception the loader is hidden and nothing else is shown.
            if (success) {
                if (!resultHolder.isFailed()) {
                    SurferUtils.showToast(context,context.getString(R.string.operation_success));
                    ((BaseActivity)getActivity()).popTwoFragments();
                    // SearchResultsFragment2 reloads its pending items when this event arrives.
                    EventBus.getDefault().post(new WorkflowUpdatedEvent());
                }
                else {
                    SurferUtils.showErrorDialog(context,resultHolder.getError());
                }
            }


        }

    }

    /**
     * Pops one back stack entry; used by the cancel button.
     */
    private void close() {
        ((BaseActivity)getActivity()).getSupportFragmentManager().popBackStack();
    }

    /**
     * Like any enum it is Serializable, so it can be stored in a Bundle as both workflow fragments
     * do.
     */
    public enum WorkflowAction {
        ACCEPT,
        REJECT
    }

}
