/*
 * Lets the user write a text post for a working group, attach files chosen on a picker screen, and
 * send it to the server. The picker is opened with the current attachment list and answers with a
 * SelectionEvent over EventBus, which replaces the list and updates the count row. Sending runs
 * SendPostTask, which shows a loading dialog, calls the client off the main thread with the typed
 * text, groupId and attachments, and after a server-accepted result posts PostSentEvent so the
 * post list can reload.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.model.Attachment;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.widget.LoadingDialog;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class WorkingGroupBlogAddFragment extends OfflineSignFragment {
    /**
     * Empty marker event posted once the server accepts a post; WorkingGroupDetailFragment
     * subscribes to it and starts a new PostsLoadTask.
     */
    public class PostSentEvent {
    }

    private EditText descriptionField;
    private TextView attachmentCountView;
    private View attachmentsContainer;

    /**
     * Starts as the immutable empty list so refreshAttachments and SendPostTask can use it before
     * any selection arrives; it is only ever replaced whole by onEvent, never added to.
     */
    private List<Attachment> attachments = Collections.emptyList();
    /**
     * Set by newInstance; onViewCreated falls back to the application context when it is null, as
     * for a fragment the system re-creates without newInstance.
     */
    Context context17;
    BaseActivity activity;

    int groupId;

    /**
     * WordUtils.capitalizeFully upper-cases the first letter of each word and lower-cases the
     * rest, so a title string such as "new COMMENT" becomes "New Comment".
     */
    public static WorkingGroupBlogAddFragment newInstance(Context context, int groupId) {

        WorkingGroupBlogAddFragment fragment = new WorkingGroupBlogAddFragment();

        fragment.getActionBar().setTitle(WordUtils.capitalizeFully(context.getString(R.string.comment)));
        fragment.getActionBar().setMenuState(0);

        fragment.groupId = groupId;
        fragment.context17 = context;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.working_group_blog_add, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (context17 == null) {
            context17 = getActivity().getApplicationContext();
        }
        activity = (BaseActivity) getActivity();

        setupActionBar();

        descriptionField = (EditText) view.findViewById(R.id.description_tv);

        attachmentCountView = (TextView) view.findViewById(R.id.tv_attachment_number);
        attachmentsContainer = view.findViewById(R.id.attachments_container);

        view.findViewById(R.id.btnAttachments).setOnClickListener(v -> this.openAttachments(v));
        view.findViewById(R.id.btnSend).setOnClickListener(v -> this.submitPost(v));
        // Runs when the view is built, so the attachments row is hidden while the list is empty
        // and shows the kept count when the view is re-created after a selection.
        this.refreshAttachments();
    }

    private void openAttachments(View v) {
        // Passes the current list, groupId and context to the picker; the picker's choice comes
        // back later through onEvent, not as a return value.
        activity.reshowFragment(AttachmentPickerFragment.newInstance(context17, groupId, attachments));
    }

    private void submitPost(View v) {
        String options = context17.getString(R.string.offline_upload);

        // The dialog button only cancels the dialog; it does not stop SendPostTask, whose
        // onPostExecute still runs and acts on the result.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        };

        LoadingDialog progressDialog = new LoadingDialog(context17, options, dialogClickListener);
        new SendPostTask(progressDialog).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus delivers SelectionEvent only between this register and the unregister in
        // onPause, so a selection is applied only while this screen is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With three attachments the row shows lbl_attachment_number filled with "3"; with none the
     * whole row is GONE and the label text is left unchanged.
     */
    public void refreshAttachments() {
        int size = attachments.size();
        if (size > 0) {
            attachmentCountView.setText(getResources().getString(R.string.lbl_attachment_number, String.valueOf(size)));
            attachmentsContainer.setVisibility(View.VISIBLE);

        } else {
            attachmentsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus finds this public method by its name and parameter type; the event's list replaces
     * the current one, so items dropped in the picker disappear here too.
     */
    public void onEvent(AttachmentPickerFragment.SelectionEvent event) {
        this.attachments = event.attachments;
        this.refreshAttachments();
    }

    /**
     * onPreExecute builds the client and result holder and shows the dialog on the main thread,
     * doInBackground makes the network call, and onPostExecute handles the outcome back on the
     * main thread.
     */
    private class SendPostTask extends AsyncTask<Void, Void, Boolean> {
        Boolean success = true;
        TopMediaClient api = null;
        ServiceResult<Integer> result;
        LoadingDialog progressDialog;

        public SendPostTask(LoadingDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            api = new TopMediaClient(context17);
            result = new ServiceResult<>();

            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The client writes its outcome into result instead of returning it; any exception
                // thrown here sets success to false.
                api.addWorkingGroupPost(groupId, descriptionField.getText().toString(), attachments, result);
            } catch (Exception ex1) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressDialog.dismiss();
            if (success) {
                if (result.isFailed()) {
                    SurferUtils.showErrorDialog(context17, result.getError());
                } else {

                    // On success this screen is closed first, then PostSentEvent tells the list
                    // screen to reload.
                    // A screen the user has already left is not closed again.
                    if (isResumed())
                        activity.onBackPressed();
                    // Posted even when the screen was not closed, so a list screen that is
                    // registered at that moment still reloads.
                    EventBus.getDefault().post(new PostSentEvent());
                }
            }
        }
    }
}
