/*
 * Shows one notification's sender, text, creation date and a type icon, and talks to the server
 * through two background tasks built on one pattern: onPreExecute creates the client and an empty
 * ServiceResult on the UI thread, doInBackground makes the call, and handleResult reacts back on
 * the UI thread. Opening the view sends a read update at once, and the button sends another update
 * and then closes the screen. A NotificationDeleteEvent, received only between onResume and
 * onPause, asks for confirmation before deleting. The view reads the notification that newInstance
 * sets, and onDestroy posts DetailClosedEvent so listeners can refresh.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.DateTimeFormat;
import it.zalvodex.surfermobile.model.NotificationDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;

import org.apache.commons.lang3.text.WordUtils;

/// <summary>
/// Display the detail of a notification
/// </summary>
public class MessageDetailFragment extends OfflineSignFragment {

    /// <summary>
    /// Initiate the layaout of the view
    /// </summary>
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.message_detail_fragment, container, false);

        // Keeps the context handed to newInstance when there is one, and otherwise falls back to
        // the host activity's application context.
        if (context == null)
        {
            context = getActivity().getApplicationContext();
        }
        // Replaces the menu state 0 set in newInstance, so setupActionBar below works with state
        // 12.
        getActionBar().setMenuState(12);

        setupActionBar();

        loadingView = (RelativeLayout) view.findViewById(R.id.loading);

        TextView fromTitle = (TextView) view.findViewById(R.id.from_tv);
        TextView description = (TextView) view.findViewById(R.id.description_tv);
        TextView notificationDate = (TextView) view.findViewById(R.id.date_tv);
        ImageView typeImage = (ImageView) view.findViewById(R.id.notification_type_ic);
        Button markAsRead = (Button) view.findViewById(R.id.mark_as_read_btn);

        // Requires notification to have been assigned by newInstance before the view is created,
        // since it is not set anywhere else.
        fromTitle.setText(notification.fromName);
        description.setText(notification.description);

        //format date to show it
        DateTimeFormat dateTimeFormat = new DateTimeFormat().hasDate(true).longDate(true).hasTime(true).longTime(true);
        // Builds a pattern with long date and long time parts for this context, then applies it to
        // creationTime through formatJsonDate.
        String datePattern=SurferUtils.buildDatePattern(dateTimeFormat, context);
        String formattedDate = SurferUtils.formatJsonDate(notification.creationTime,datePattern);
        notificationDate.setText(formattedDate);

        //use different icon based on notification type
        if (notification.notificationClasses.equalsIgnoreCase("1") && notification.fromId != 2)
        {
            // Icon rule: class "1" from a sender id other than 2 gets the note icon, class "20"
            // gets the group icon, and class "1" from sender id 2 gets the platform icon through
            // the separate check below. Any other class keeps the icon from the layout. For
            // example, class "1" with fromId 2 skips both branches here and matches only the third
            // check.
            typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_note_notification));
        }
        else if (notification.notificationClasses.equalsIgnoreCase("20"))
        {
            typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_group_notification));
        }

        if (notification.notificationClasses.equalsIgnoreCase("1") && notification.fromId == 2)
        {
            typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_platform_notification));
        }

        //mark as read onclick
        markAsRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's task sends read=false with closeAfter=true. On success the screen
                // closes through close(). On a reported failure an error dialog is shown and the
                // screen stays open.
                MarkNotificationReadTask markTask = new MarkNotificationReadTask(false,true);
                markTask.execute(new Void[0]);
            }
        });
        // Runs each time the view is created, sending read=true with closeAfter=false, so a
        // successful update leaves the screen open.
        MarkNotificationReadTask markTask = new MarkNotificationReadTask(true,false);
        markTask.execute(new Void[0]);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupActionBar();
        // Registering only while resumed means NotificationDeleteEvent reaches this fragment only
        // in the foreground. onPause unregisters to keep the two calls balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: yes starts a DeleteNotificationTask
     * and no only dismisses the dialog.
     */
    public void onEvent(BaseActivity.NotificationDeleteEvent item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.attention));
        dialog.setMessage(context.getString(R.string.notification_delete_confirm));
        dialog.setCancelable(false);
        dialog.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonId) {
                new DeleteNotificationTask().execute(new Void[0]);
            }
        });
        dialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonId) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    public static MessageDetailFragment newInstance(Context context, NotificationDescriptor notification)
    {
        MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
        messageDetailFragment.getActionBar().setTitle(WordUtils.capitalizeFully( context.getString(R.string.menu_item_message)));
        messageDetailFragment.getActionBar().setMenuState(0);
        messageDetailFragment.context = context;
        messageDetailFragment.notification = notification;
        return messageDetailFragment;
    }

    /**
     * Closes the detail screen through the host's back handling; the host must be a BaseActivity.
     */
    private void close() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        activity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // DetailClosedEvent makes MessageListFragment reload its list, provided that fragment is
        // registered at the time.
        EventBus.getDefault().post(new DetailClosedEvent());
    }

    private RelativeLayout loadingView;
    private Context context;
    private NotificationDescriptor notification;

    // Task to delete the notification from the server
    class DeleteNotificationTask extends AsyncTask {
        /**
         * Created in onPreExecute on the UI thread, so both are set before doInBackground reads
         * them.
         */
        TopMediaClient service = null;
        ServiceResult<Boolean> result;
        /**
         * Stays true unless the server call throws. It tells handleResult whether the call
         * completed, separately from whether result recorded success.
         */
        Boolean succeeded = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<Boolean>();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute(new Void[0]) passes a Void array, so this cast holds for the raw AsyncTask
            // parameters.
            return deleteNotification((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean)result);
        }

        protected Boolean deleteNotification(Void... p) {
            try {
                // A refused delete leaves result failed, so handleResult keeps the screen open.
                if (service.deleteNotification(notification.id)) result.onSuccess(true);
            }
            catch (Exception ex) {
                succeeded = false;
            }
            return succeeded;
        }

        protected void handleResult(Boolean result) {
            // The parameter shadows the field: result here is the completed-call flag, while
            // this.result is the ServiceResult. When the call threw, this returns with no dialog
            // and no navigation.
            if(!result) return;

            if (result) {
                if (this.result.isFailed()) {
                    SurferUtils.showErrorDialog(context, this.result.getError());
                }
                else {
                    // Reached only when the delete was recorded as successful, and returns to the
                    // previous screen through the host's back handling.
                    close();
                }
            }
        }
    }

    // Task to update the read state of the notification
    class MarkNotificationReadTask extends AsyncTask {
        TopMediaClient service = null;
        ServiceResult<Boolean> result;
        Boolean succeeded = true;
        /**
         * read is the state sent to the server, and closeAfter decides whether a successful update
         * also closes the screen.
         */
        Boolean read;
        Boolean closeAfter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            service = new TopMediaClient(context);
            result = new ServiceResult<Boolean>();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return updateReadState((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean)result);
        }

        public MarkNotificationReadTask(Boolean read, Boolean closeAfter){
            this.read = read;
            this.closeAfter = closeAfter;
        }

        protected Boolean updateReadState(Void... p) {
            try {
                // Only a true return from setNotificationRead marks result successful, and an
                // exception leaves succeeded false.
                if (service.setNotificationRead(notification.id, read)) result.onSuccess(true);
            }
            catch (Exception ex)
            {
                succeeded = false;
            }
            return succeeded;
        }

        protected void handleResult(Boolean result) {
            // Uses the same shadowing as DeleteNotificationTask. A thrown call ends here silently,
            // a reported failure shows its error, and a success closes only when closeAfter is
            // set. For example, the automatic read=true task from onCreateView succeeds with no
            // visible effect.
            if(!result) {return;}

            if (result) {
                if (this.result.isFailed()) {
                    SurferUtils.showErrorDialog(context, this.result.getError());
                }
                else if (closeAfter) {
                    close();
                }
            }
        }
    }

    /**
     * Carries no data, because its type alone tells subscribers that a detail screen was
     * destroyed.
     */
    public class DetailClosedEvent{}
}
