/*
 * Robolectric tests for messages, working groups and dossiers, run through FirstLevelActivity
 * after logIn has signed in against a fresh server. The helpers find the screen in content_frame,
 * its list, texts, badges and rows, and they poll with StandIn.await because loading and
 * navigation are asynchronous. postInvoices, leaveBeforeTheAnswer and openAttachmentsOfNewPost are
 * shared by the group and dossier tests; they take fragment classes and row counts as parameters.
 * Each of them expects the screen left by the one before, so they must run in that order. The last
 * one recreates the activity and replaces the activity field.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.model.NotificationDescriptor;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.activity.ConnectionsJobsTest;
import it.zalvodex.surfermobile.ui.view.activity.FirstLevelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import topmedia.TopMediaServer;

/**
 * From the side menu after login, against the TopMediaService stand-in: messages, working groups
 * and dossiers, each with its badge, list, filter and posts; a post gets two invoices attached.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * A new server for each test, stopped in stopServer.
     */
    TopMediaServer server;
    /**
     * Replaced by openAttachmentsOfNewPost when the controller recreates the activity; helpers
     * always read this field.
     */
    FirstLevelActivity activity;
    /**
     * Kept so the activity can be recreated.
     */
    ActivityController<FirstLevelActivity> controller;

    @Before
    public void logIn() throws Exception {
        server = StandIn.startServer();
        // Clears app state left by earlier tests before the app is pointed at the new server.
        ConnectionsJobsTest.resetAppState();
        Application app = RuntimeEnvironment.getApplication();
        // Grants storage permissions ahead of time, so attachment downloads do not stop at a
        // permission request.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        StandIn.pointAt(app, server);
        StandIn.logIn(app);
        // Built after the login, so the activity starts already signed in.
        controller = Robolectric.buildActivity(FirstLevelActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    Fragment top() {
        // The fragment now shown in content_frame; null before any screen is placed there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    ListView list() {
        return top().getView().findViewById(R.id.list);
    }

    void awaitList(Class<?> screen, int rows) throws Exception {
        // Checks run in order (class, created view, row count), so list() is never called on a
        // screen without a view.
        StandIn.await(() -> screen.isInstance(top()) && top().getView() != null && list().getCount() == rows);
    }

    String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title_tv)).getText().toString();
    }

    void awaitBadge(int id, String count) throws Exception {
        TextView badge = activity.findViewById(id);
        // A null count means the badge must be GONE; otherwise it must be VISIBLE with exactly
        // that text, for example "1".
        StandIn.await(() -> count == null ? badge.getVisibility() == View.GONE : badge.getVisibility() == View.VISIBLE && count.equals(badge.getText().toString()));
    }

    void search(String text, int rows) throws Exception {
        ((EditText) top().getView().findViewById(R.id.txtSearch)).setText(text);
        StandIn.await(() -> list().getCount() == rows);
    }

    String rowText(int i, int textId) {
        // Builds a fresh row from the adapter instead of reading visible children, so rows outside
        // the visible area can be read too.
        return ((TextView) list().getAdapter().getView(i, null, list()).findViewById(textId)).getText().toString();
    }

    int row(int textId, String text) {
        // Returns the first row whose text matches; if none matches it throws an AssertionError
        // that names the text.
        for (int i = 0; i < list().getCount(); i++)
            if (text.equals(rowText(i, textId))) return i;
        throw new AssertionError("no row " + text);
    }

    void openMessage(String description) throws Exception {
        // The row position comes from the matching description; the clicked view is null and the
        // id is 0.
        list().performItemClick(null, row(R.id.description_tv, description), 0);
        StandIn.await(() -> top() instanceof MessageDetailFragment);
    }

    DialogFragment filterDialog() {
        // The filter dialog is found by its fragment tag, not through the content frame.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    void filter(int row) throws Exception {
        // Opens the filter from the menu and waits for the dialog's view before clicking one of
        // its rows.
        shadowOf(activity).clickMenuItem(R.id.menu_notification_filter_item);
        StandIn.await(() -> filterDialog() != null && filterDialog().getView() != null);
        filterDialog().getView().findViewById(row).performClick();
    }

    @Test
    public void messagesBadgeFilterReadUnreadAndDelete() throws Exception {
        awaitBadge(R.id.txtNumberOfNotification, "1");
        activity.findViewById(R.id.menuItemMessage).performClick();
        awaitList(MessageListFragment.class, 2);

        filter(R.id.row3); // groups
        awaitList(MessageListFragment.class, 1);
        // After the groups filter, the one remaining message has notification class "20".
        assertEquals("20", ((NotificationDescriptor) list().getItemAtPosition(0)).notificationClasses);
        filter(R.id.row1); // all
        awaitList(MessageListFragment.class, 2);

        openMessage("Nuovo documento da approvare");
        activity.onBackPressed();
        // Opening a message and going back marks it read, so the badge hides.
        awaitBadge(R.id.txtNumberOfNotification, null); // read

        openMessage("Nuovo documento da approvare");
        // On a message that is already read, this button makes it unread again: the badge comes
        // back with "1".
        top().getView().findViewById(R.id.mark_as_read_btn).performClick();
        awaitBadge(R.id.txtNumberOfNotification, "1");

        openMessage("Nuovo documento da approvare");
        // Delete asks for confirmation; after the positive button, one message remains and no
        // unread badge is left.
        shadowOf(activity).clickMenuItem(R.id.menu_notification_delete_item);
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitList(MessageListFragment.class, 1);
        awaitBadge(R.id.txtNumberOfNotification, null);
    }

    @Test
    public void workingGroupsListFilterPostsAndAPostWithTwoInvoicesAndADraft() throws Exception {
        awaitBadge(R.id.txtNumberOfNotificationGroupware, "1");
        activity.findViewById(R.id.menuItemGroups).performClick();
        awaitList(WorkingGroupsFragment.class, 1);
        // txtNumberOfChild shows the group's count of new posts.
        assertEquals("1", rowText(0, R.id.txtNumberOfChild)); // new posts
        // "xyz" matches no group; "AMM" matches the one group.
        search("xyz", 0);
        search("AMM", 1);
        list().performItemClick(null, 0, 0);
        awaitList(WorkingGroupDetailFragment.class, 1);
        // Opening the group marks its posts read and hides the badge.
        awaitBadge(R.id.txtNumberOfNotificationGroupware, null); // read
        // The picker lists 4 documents and the draft is picked too, so the post carries three
        // attachments.
        postInvoices(WorkingGroupBlogAddFragment.class, AttachmentPickerFragment.class, 4, "Bozza di verbale", true, "Group", 17);
        awaitList(WorkingGroupDetailFragment.class, 2);
        // The post that is left before the answer still arrives, which makes three rows.
        leaveBeforeTheAnswer(WorkingGroupBlogAddFragment.class, WorkingGroupDetailFragment.class, 3);
        openAttachmentsOfNewPost(WorkingGroupBlogDetailFragment.class, AttachmentsFragment.class, "10_1.pdf", "10_2.pdf", "6_6.pdf");
    }

    @Test
    public void dossiersListFilterPostsAndAPostWithTwoInvoices() throws Exception {
        awaitBadge(R.id.txtNumberOfPractices, "1");
        activity.findViewById(R.id.menuItemPractices).performClick();
        awaitList(DossierGroupsFragment.class, 1);
        assertEquals("1", rowText(0, R.id.txtNumberOfChild)); // new posts
        search("xyz", 0);
        search("PRATICA", 1);
        list().performItemClick(null, 0, 0);
        awaitList(DossierGroupDetailFragment.class, 2);
        awaitBadge(R.id.txtNumberOfPractices, null);
        // The dossier picker lists 3 documents; "Contratti" is listed but not picked, so the post
        // carries two attachments.
        postInvoices(DossierGroupBlogAddFragment.class, AttachmentChooserFragment.class, 3, "Contratti", false, "Practice", 18);
        awaitList(DossierGroupDetailFragment.class, 3);
        leaveBeforeTheAnswer(DossierGroupBlogAddFragment.class, DossierGroupDetailFragment.class, 4);
        // Only the two invoices are attached here.
        openAttachmentsOfNewPost(DossierGroupBlogDetailFragment.class, AttachmentListFragment.class, "10_1.pdf", "10_2.pdf");
    }

    /** From a group's posts: a new post whose attachments, chosen twice, are the two invoices, and other too when picked. */
    void postInvoices(Class<?> add, Class<?> picker, int documents, String other, boolean pickOther, String groupTitle, int groupMenu) throws Exception {
        // The expected counter after each pass: 2 invoices, plus the other document when it is
        // picked, so pickOther true gives "Attachments: 3".
        String attached = "Attachments: " + (pickOther ? 3 : 2);
        shadowOf(activity).clickMenuItem(R.id.menu_add_post);
        StandIn.await(() -> add.isInstance(top()) && top().getView() != null);
        ((EditText) top().getView().findViewById(R.id.description_tv)).setText("Due fatture");
        // The picker opens twice, but rows are selected only on the first pass; the second pass
        // confirms without selecting and checks that the count neither resets nor doubles.
        for (int pick = 0; pick < 2; pick++) {
            top().getView().findViewById(R.id.btnAttachments).performClick();
            awaitList(picker, documents);
            // Fails if the other document is missing from the picker, even when it is not going to
            // be picked.
            row(R.id.txtDocumentType, other); // listed besides the two invoices
            // The pick == 0 condition skips all selection on the second pass.
            for (int i = 0; pick == 0 && i < documents; i++)
                if (rowText(i, R.id.txtDocumentType).equals("Fatture") || pickOther && rowText(i, R.id.txtDocumentType).equals(other))
                    list().performItemClick(null, i, 0);
            top().getView().findViewById(R.id.btnConfirm).performClick();
            StandIn.await(() -> add.isInstance(top()));
            // Back from the picker, the add screen is titled "Comment".
            assertEquals("Comment", title());
            assertEquals(View.VISIBLE, top().getView().findViewById(R.id.attachments_container).getVisibility());
            assertEquals(attached, text(R.id.tv_attachment_number));
        }
        top().getView().findViewById(R.id.btnSend).performClick();
        // Sending leaves the add screen; the title and BaseActivity.menuState show that the
        // group's screen is back.
        StandIn.await(() -> !add.isInstance(top()));
        assertEquals(groupTitle, title());
        assertEquals(groupMenu, BaseActivity.menuState);
    }

    /** A post sent, then its "Uploading..." cancelled and the screen left before the answer: the posts stay shown, one more. */
    void leaveBeforeTheAnswer(Class<?> add, Class<?> posts, int rows) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_add_post);
        StandIn.await(() -> add.isInstance(top()) && top().getView() != null);
        ((EditText) top().getView().findViewById(R.id.description_tv)).setText("Lasciato");
        // Sending shows a progress dialog; it is cancelled and back is pressed before the reply
        // comes.
        top().getView().findViewById(R.id.btnSend).performClick();
        ShadowDialog.getLatestDialog().cancel();
        activity.onBackPressed();
        // Runs the back navigation now, so the wait below sees the posts screen and not the add
        // screen.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The row count includes the post sent above, which the server still accepts.
        awaitList(posts, rows);
        // Back only popped a fragment; the activity itself stays open.
        assertFalse(activity.isFinishing());
    }

    /** Opens the post "Due fatture", its attachments, and each of them in a viewer: the files named. */
    void openAttachmentsOfNewPost(Class<?> post, Class<?> attachments, String... files) throws Exception {
        // Finds the "Due fatture" post by its description, wherever it sits in the list.
        list().performItemClick(null, row(R.id.description_tv, "Due fatture"), 0);
        StandIn.await(() -> post.isInstance(top()) && top().getView() != null);
        assertEquals("Attachments: " + files.length, text(R.id.tv_attachment_number));
        top().getView().findViewById(R.id.tv_see_attachments).performClick();
        awaitList(attachments, files.length);
        for (int i = 0; i < files.length; i++) {
            // Each tap starts an ACTION_VIEW intent for a PDF whose path ends in that file's name.
            list().performItemClick(null, i, 0);
            StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes the intent, so the next peek only sees the intent
            // from the next tap.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertTrue(view.getData().getPath(), view.getData().getPath().endsWith("/" + files[i]));
        }
        // recreate returns a new instance; the field is replaced so that top() and the other
        // helpers use it.
        activity = controller.recreate().get(); // the post below the attachments is restored with its content
        StandIn.await(() -> top() instanceof ArchiveSearchFragment);
    }
}
