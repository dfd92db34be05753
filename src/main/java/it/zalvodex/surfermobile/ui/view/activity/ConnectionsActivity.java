/*
 * Shows the connections screen, which can be started with or without push-notification data.
 * newIntent stores the notification under the "EXTRA_NOTIFICATION" key, and onCreate reads it back
 * from the same key. onCreate inflates the shared frame layout and pins the inherited toolbarView
 * to the top of the activity container. It then puts a ConnectionsFragment built from that
 * notification into content_frame. Two public methods set the content area's layout parameters,
 * giving it either no top margin or a margin equal to the toolbar height.
 */
package it.zalvodex.surfermobile.ui.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.notifications.PushNotificationData;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.attachments.ConnectionsFragment;

/**
 * Connection handling activity.
 *
 */
public class ConnectionsActivity extends BaseActivity {

    /**
     * Returns the {@link Intent} to start this activity. The specified data is link to the context intent of activity.
     *
     * @param context Context of the application package implementing this class.
     * @param notificationData {@link PushNotificationData} delivered by this push notification.
     */
    public static Intent newIntent(Context context, PushNotificationData notificationData) {
        // The extra is stored even when notificationData is null, so onCreate then reads back null
        // and the fragment gets no notification.
        Intent intent = new Intent(context, ConnectionsActivity.class);
        intent.putExtra("EXTRA_NOTIFICATION", notificationData);

        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The cast matches the Serializable type that newIntent stores. When the activity is
        // started without the extra, for example from onSessionExpired in FirstLevelActivity, this
        // yields null.
        PushNotificationData notificationData = intent != null ? (PushNotificationData)intent.getSerializableExtra("EXTRA_NOTIFICATION") : null;

        setContentView(R.layout.frame_activity);

        RelativeLayout mainLayout = findViewById(R.id.activity_container);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The toolbar view is added on top of the layout's existing children, aligned to the
        // parent's top edge, with its own content height.
        mainLayout.addView(toolbarView, params);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, ConnectionsFragment.newInstance(this, notificationData))
                .commit();
    }

    /**
     * Resets content_frame to fill its parent with a zero top margin, so the content starts at the
     * very top, under the toolbar.
     */
    public void initToolbar() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = 0;

        FrameLayout content = findViewById(R.id.content_frame);
        content.setLayoutParams(params);
    }

    /**
     * Pushes the content area down by the toolbarHeight dimension so that it begins below the
     * toolbar. On tablets it resizes the container view, and on phones it resizes content_frame.
     */
    public void createBackStackListener() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    params.topMargin = (int)getResources().getDimension(R.dimen.toolbarHeight);
        if (SurferUtils.isTablet(this))
        {
            RelativeLayout content = findViewById(R.id.container);
            content.setLayoutParams(params);
        }
        else{
            FrameLayout content = findViewById(R.id.content_frame);
            content.setLayoutParams(params);
        }
    }
}
