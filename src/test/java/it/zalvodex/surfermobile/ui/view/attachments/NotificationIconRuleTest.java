/*
 * Checks that NotificationAdapter picks each row's icon from the notification's Class and FromID,
 * using three descriptors parsed by Gson from JSON with the server's field names. Each row view is
 * built with getView, and its icon's source resource is read through the Robolectric drawable
 * shadow, then compared in order with the expected drawables.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.NotificationDescriptor;
import it.zalvodex.surfermobile.ui.adapter.NotificationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notification icon rule shared with the filter (notes: class "1" not from the platform,
 * groups: class "20", platform: class "1" from sender 2).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationIconRuleTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notificationIconFollowsItsClass() {
        Gson gson = new Gson();
        List<NotificationDescriptor> items = new ArrayList<>();
        // The first and third items differ only in FromID, 5 against 2, which is what separates
        // the note icon from the platform icon.
        for (String json : new String[]{"{\"Class\":\"1\",\"FromID\":5}", "{\"Class\":\"20\",\"FromID\":5}", "{\"Class\":\"1\",\"FromID\":2}"}) {
            items.add(gson.fromJson(json, NotificationDescriptor.class));
        }
        NotificationAdapter adapter = new NotificationAdapter(context);
        adapter.setNotifications(items);

        int[] expected = {R.drawable.ic_note_notification, R.drawable.ic_group_notification, R.drawable.ic_platform_notification};
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) {
            // A null convertView makes the adapter build a new row each time; the FrameLayout
            // serves only as parent for inflation.
            ImageView icon = adapter.getView(i, null, new FrameLayout(context)).findViewById(R.id.notification_type_ic);
            shown[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
        }
        assertArrayEquals(expected, shown);
    }
}
