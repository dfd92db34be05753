/*
 * Robolectric tests for the settings screen and the language picker, run through the real UI. A
 * ConnectionsJobsTest instance provides setup, teardown, the application, the server, login and
 * the click, type, top and dialog helpers. settings() logs in and opens the settings fragment, and
 * it stores the home activity that search() and results() read, so those two only work after
 * settings() has run. devices() reads the server's private user store by reflection to check push
 * registration. Every wait polls a UI or server condition through StandIn.await, and one test also
 * sleeps for a fixed time.
 */
package it.zalvodex.surfermobile.ui.view.activity;

import static it.zalvodex.surfermobile.ui.view.activity.ConnectionsJobsTest.click;
import static it.zalvodex.surfermobile.ui.view.activity.ConnectionsJobsTest.dialog;
import static it.zalvodex.surfermobile.ui.view.activity.ConnectionsJobsTest.top;
import static it.zalvodex.surfermobile.ui.view.activity.ConnectionsJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.notifications.NotificationHelper;
import it.zalvodex.surfermobile.model.MetadataFormatDescriptor;
import it.zalvodex.surfermobile.ui.App;
import it.zalvodex.surfermobile.ui.SurferUtils;
import it.zalvodex.surfermobile.ui.view.attachments.*;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import topmedia.TopMediaServer;

/** The settings and language jobs, run from the launcher against the TopMediaService stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Delegate fixture: its setUp and tearDown run here, and its app and server fields are shared
     * by every test in this class.
     */
    ConnectionsJobsTest connections = new ConnectionsJobsTest();
    /**
     * Assigned only in settings(); search() and results() dereference it, so they need settings()
     * to have run first.
     */
    FirstLevelActivity home;

    @Before
    public void setUp() throws Exception {
        // Reuses the connections fixture's setup, so the server and app state start out the same
        // as in those tests.
        connections.setUp();
    }

    /** The app's resources outlive a test: the language picked here must not reach the next ones. */
    @After
    public void tearDown() {
        connections.tearDown();
        // Runs after the connections teardown and puts the shared resources back to English,
        // because a test that picks Italian would otherwise change the texts seen by later tests.
        systemLanguageEnglish();
    }

    void systemLanguageEnglish() {
        // Changes the live Configuration object and pushes it back with updateConfiguration, so
        // strings resolved afterwards use the new locale.
        Configuration config = connections.app.getResources().getConfiguration();
        config.locale = Locale.ENGLISH;
        connections.app.getResources().updateConfiguration(config, null);
    }

    View settings() throws Exception {
        // Logs in through the connection's password dialog and keeps the home activity that
        // connections.home returns, then opens settings from its side menu.
        home = connections.home(connections.logIn("tm2024"));
        click(home, R.id.menuItemSettings);
        // The fragment swap happens asynchronously, so this waits until settings is on top before
        // reading its view.
        StandIn.await(() -> top(home) instanceof SettingsFragment);
        return top(home).getView();
    }

    static String text(View parent, int id) {
        // Casts without a check: an id that is not a TextView throws ClassCastException, and a
        // missing id throws NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Searches the archive from the search home; the results list once shown. */
    ListView search(String words) throws Exception {
        click(home, R.id.menuItemSearch);
        StandIn.await(() -> top(home) instanceof ArchiveSearchFragment);
        EditText input = top(home).getView().findViewById(R.id.txtSearch);
        input.setText(words);
        // Fires the keyboard's search action, which is what starts the query; setting the text
        // alone does not.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the results screen with at least one row, so a search with no hits never meets
        // this condition.
        StandIn.await(() -> top(home) instanceof FreeSearchFragment && results().getChildCount() > 0);
        return results();
    }

    ListView results() {
        // The list is a sticky-headers wrapper; getWrappedList gives the inner ListView, whose
        // counts the tests check.
        return ((StickyListHeadersListView) top(home).getView().findViewById(R.id.listview)).getWrappedList();
    }

    /** The push tokens the stand-in holds for mario.rossi. */
    JsonArray devices() {
        try {
            // Reads the server's private field "db" by reflection, since the tests check the
            // server's stored state directly.
            Field db = TopMediaServer.class.getDeclaredField("db");
            db.setAccessible(true);
            // Takes the first entry of "users" as the logged-in user.
            JsonObject user = ((JsonObject) db.get(connections.server)).getAsJsonArray("users").get(0).getAsJsonObject();
            // A user with no "Devices" yet gives an empty array, so contains() returns false
            // instead of throwing.
            return user.has("Devices") ? user.getAsJsonArray("Devices") : new JsonArray();
        } catch (ReflectiveOperationException e) {
            // Turns reflection failures into a test failure, so callers need not handle checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pickingALanguageTurnsTextsAndDatesAndIsAppliedAtTheNextStart() throws Exception {
        // Starts with no login; the English label is checked first as the baseline before the
        // language changes.
        ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        assertEquals("Add connection", text(activity.getWindow().getDecorView(), R.id.btnAddConnection));
        click(activity, R.id.btnLanguage);
        // Waits until the picker lists both languages before tapping, because the list fills in
        // after the fragment appears.
        StandIn.await(() -> top(activity) instanceof LanguagePickerFragment && ((ListView) activity.findViewById(R.id.list)).getCount() == 2);
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0); // Italiano
        StandIn.await(() -> top(activity) instanceof ConnectionsFragment);
        assertEquals("Aggiungi connessione", text(activity.getWindow().getDecorView(), R.id.btnAddConnection));
        // The Italian date pattern is day/month/year with a trailing space, as SurferUtils returns
        // it for this context.
        assertEquals("dd/MM/yyyy ", SurferUtils.getDatePattern(MetadataFormatDescriptor.DataFormat.DATE, activity));
        assertEquals("Documenti offline", text(activity.getWindow().getDecorView(), R.id.btnOffline));
        click(activity, R.id.btnOffline);
        // The delete item exists only once the offline screen has inflated its menu, so the wait
        // covers the fragment and its menu item together.
        StandIn.await(() -> top(activity) instanceof OfflineDocsFragment
                && activity.toolbar.getMenu().findItem(R.id.menu_offline_docs_list_delete) != null);
        assertEquals("Elimina", activity.toolbar.getMenu().findItem(R.id.menu_offline_docs_list_delete).getTitle().toString());

        // the next start begins in the system language; App applies the saved one
        systemLanguageEnglish();
        ((App) connections.app).onCreate();
        assertEquals("Connessioni", connections.app.getString(R.string.connections));
    }

    @Test
    public void changedPasswordRefusesADifferingRepeatAndTheNewOneLogsIn() throws Exception {
        settings().findViewById(R.id.changePasswordContainer).performClick();
        StandIn.await(() -> top(home) instanceof ChangePasswordFragment);
        View form = top(home).getView();
        type(form, R.id.oldPassword, "tm2024");
        type(form, R.id.newPassword, "nuova2025");
        type(form, R.id.repeatNewPassword, "nuova2024");
        // A repeat that differs from the new password shows the error and keeps confirm disabled.
        assertEquals(View.VISIBLE, form.findViewById(R.id.error_pwd).getVisibility());
        assertFalse(form.findViewById(R.id.confirmBtn).isEnabled());
        // Correcting the repeat enables confirm; the change is then sent, and the dialog that
        // follows is accepted.
        type(form, R.id.repeatNewPassword, "nuova2025");
        form.findViewById(R.id.confirmBtn).performClick();
        StandIn.await(() -> dialog() != null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A fresh ConnectionsActivity asks for the password in a dialog, and only the new password
        // lets it through.
        ConnectionsActivity again = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        StandIn.await(() -> dialog() != null);
        type(dialog().getWindow().getDecorView(), R.id.txtPassword, "nuova2025");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the home screen, which proves the new password was accepted.
        connections.home(again);
    }

    @Test
    public void leavingWhileThePasswordChangesKeepsTheSettings() throws Exception {
        settings().findViewById(R.id.changePasswordContainer).performClick();
        StandIn.await(() -> top(home) instanceof ChangePasswordFragment);
        View form = top(home).getView();
        type(form, R.id.oldPassword, "tm2024");
        type(form, R.id.newPassword, "nuova2025");
        type(form, R.id.repeatNewPassword, "nuova2025");
        form.findViewById(R.id.confirmBtn).performClick();
        // Back is pressed straight after confirm, before the server has replied.
        home.onBackPressed();
        StandIn.await(() -> top(home) instanceof SettingsFragment);
        // The fixed sleep gives the late reply time to arrive, so the next check sees whether it
        // replaced the settings screen or opened a dialog.
        Thread.sleep(500); // the answer comes after the screen has gone
        StandIn.await(() -> top(home) instanceof SettingsFragment && dialog() == null);
    }

    @Test
    public void versionShownAndTheChosenBillFormatIsUsedByTheNextDownload() throws Exception {
        View settings = settings();
        assertEquals("1.0", text(settings, R.id.appVersion));
        click(home, R.id.btnChangeBillFormat);
        StandIn.await(() -> dialog() != null);
        // Picks the third entry of the bill-format dialog; the label then reads "SdI PDF".
        dialog().getListView().performItemClick(null, 2, 2);
        assertEquals("SdI PDF", text(settings, R.id.tv_bill_format));

        // Opening the file of the first FE-7 result must use the format chosen above, seen as the
        // PDF MIME type of the viewer intent.
        search("FE-7").getChildAt(0).findViewById(R.id.btn_open_file).performClick();
        // peek waits without consuming; getNextStartedActivity then takes the intent.
        StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void maximumRowsAreUsedByTheNextSearch() throws Exception {
        EditText rows = settings().findViewById(R.id.txtSettingMaxRowReturned);
        rows.setText("99999999999");
        rows.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An eleven-digit entry is cut to 999999999 once Done is pressed.
        assertEquals("999999999", rows.getText().toString());
        rows.setText("1");
        rows.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With the limit at 1, the search returns a single row although two invoices match.
        assertEquals("two invoices match, one is returned", 1, search("F-00").getCount());
    }

    @Test
    public void thePushSwitchRegistersAndUnregistersTheToken() throws Exception {
        // The token is saved and push is turned off before settings opens, so the switch starts
        // unchecked and the first tap registers.
        NotificationHelper.saveRegistrationId(connections.app, "device-token");
        NotificationHelper.setPushEnabled(connections.app, false);
        View settings = settings();
        JsonPrimitive token = new JsonPrimitive("device-token");

        click(home, R.id.enablePushSelector);
        // Waits until the server's user holds the token, because registration is a network call.
        StandIn.await(() -> devices().contains(token));
        assertTrue(((android.widget.CheckBox) settings.findViewById(R.id.enablePushCheckbox)).isChecked());
        click(home, R.id.enablePushSelector);
        StandIn.await(() -> !devices().contains(token));
        // The second tap removes the token on the server and also clears the saved push flag.
        assertFalse(NotificationHelper.isPushEnabled(connections.app));
    }
}
