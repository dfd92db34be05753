package it.zalvodex.surfermobile.ui.view.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.FrameLayout;
import android.widget.ImageView;


import com.google.gson.Gson;

import it.zalvodex.surfermobile.ExternalStoragePublicFileProvider;
import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.model.NotificationDescriptor;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.adapter.NotificationAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notification icon rule shared with the filter (notes: class "1" not from the platform,
 * groups: class "20", platform: class "1" from sender 2), and the file provider that hands
 * downloaded documents to viewer and share apps.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAndRowRulesTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void notificationIconFollowsItsClass() {
        Gson gson = new Gson();
        List<NotificationDescriptor> items = new ArrayList<>();
        for (String json : new String[]{"{\"Class\":\"1\",\"FromID\":5}", "{\"Class\":\"20\",\"FromID\":5}", "{\"Class\":\"1\",\"FromID\":2}"}) {
            items.add(gson.fromJson(json, NotificationDescriptor.class));
        }
        NotificationAdapter adapter = new NotificationAdapter(context);
        adapter.setNotifications(items);

        int[] expected = {R.drawable.ic_note_notification, R.drawable.ic_group_notification, R.drawable.ic_platform_notification};
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) {
            ImageView icon = adapter.getView(i, null, new FrameLayout(context)).findViewById(R.id.notification_type_ic);
            shown[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
        }
        assertArrayEquals(expected, shown);
    }

    @Test
    public void providerServesDownloadedFiles() throws Exception {
        String authority = "it.zalvodex.surfermobile.espfileprovider";
        File file = new File(SurferUtils.getSurferTempDirectory(), "7_11.pdf");
        Files.write(file.toPath(), "%PDF-1.4 test".getBytes());

        Uri uri = ExternalStoragePublicFileProvider.getUriForFile(authority, file);
        assertEquals("content", uri.getScheme());
        assertEquals(file.getAbsolutePath(), ExternalStoragePublicFileProvider.getFileForUri(uri).getAbsolutePath());

        Robolectric.setupContentProvider(ExternalStoragePublicFileProvider.class, authority);
        ContentResolver resolver = context.getContentResolver();
        assertEquals("application/pdf", resolver.getType(uri));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("7_11.pdf", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
