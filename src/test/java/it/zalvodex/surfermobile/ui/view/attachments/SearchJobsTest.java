/*
 * Runs the app in Robolectric against a TopMediaServer started for each test. logIn configures the
 * app, logs it in, opens ConnectionsActivity and pushes a tag search for "urgente". Helpers find
 * the fragment in content_frame, unwrap the sticky list and look up form inputs by their label.
 * Each screen change is followed by StandIn.await on a condition before any assertion reads views.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.activity.ConnectionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import topmedia.TopMediaServer;

/**
 * After login, against the TopMediaService stand-in: a tag search lists its documents, a row opens
 * the metadata form, a changed value is saved, and the row's file icon opens the file in a viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Started in logIn and stopped in stopServer, so each test gets its own server.
     */
    TopMediaServer server;
    Application app;
    BaseActivity activity;

    @Before
    public void logIn() throws Exception {
        server = StandIn.startServer();
        // Runs before pointAt and logIn, so the reset cannot undo what those two calls set up.
        StandIn.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        StandIn.pointAt(app, server);
        StandIn.logIn(app);

        // setup() takes the activity through create, start and resume, so it can accept the
        // fragment pushed next.
        activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
        activity.pushFragment(TagSearchFragment.newInstance(activity, "urgente", false), null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    Fragment top() {
        // The fragment now in content_frame; tests check its class to tell which screen is
        // showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    ListView results() {
        // getWrappedList gives the ListView inside the sticky-header view, which holds the row
        // views and accepts performItemClick.
        return ((StickyListHeadersListView) top().getView().findViewById(R.id.listview)).getWrappedList();
    }

    /** The first row of the tag search results, once shown. */
    View firstResult() throws Exception {
        // Waits for the search fragment and at least one laid-out row; getCount then checks that
        // the adapter holds exactly one document.
        StandIn.await(() -> top() instanceof TagSearchFragment && results().getChildCount() > 0);
        assertEquals("one document tagged 'urgente'", 1, results().getCount());
        return results().getChildAt(0);
    }

    EditText field(String label) {
        LinearLayout form = top().getView().findViewById(R.id.metadataContainer);
        // Returns the input of the first row whose metadataName text equals label exactly; if no
        // row matches, the test fails with AssertionError instead of getting null.
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.metadataName)).getText().toString()))
                return row.findViewById(R.id.metaDataValue);
        }
        throw new AssertionError("no field " + label);
    }

    @Test
    public void tagSearchOpensTheMetadataFormAndSavesAChange() throws Exception {
        View row = firstResult();
        assertEquals("Fatture", ((TextView) row.findViewById(R.id.txtDocumentType)).getText().toString());
        assertEquals("pdf", ((TextView) row.findViewById(R.id.filetype)).getText().toString());

        // A click on position 0; the next wait expects it to replace the search with
        // MetadataFragment.
        results().performItemClick(row, 0, 0);
        // Fields are read only once the form's scrollView is visible, not just when the fragment
        // is on top.
        StandIn.await(() -> top() instanceof MetadataFragment && top().getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertEquals("F-001", field("Numero").getText().toString());
        assertEquals("1250.50", field("Importo").getText().toString());

        // Changes Importo from 1250.50 to 1300; archiving must then show DocumentArchiveFragment
        // with btnSuccess visible.
        field("Importo").setText("1300");
        top().getView().findViewById(R.id.btnArchive).performClick();
        StandIn.await(() -> top() instanceof DocumentArchiveFragment);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.btnSuccess).getVisibility());

        ServiceResult<it.zalvodex.surfermobile.model.SearchResultDescriptor> saved = new ServiceResult<>();
        // Reads the metadata back from the server, so the check covers what was stored and not
        // just the form: the first jsonResult entry must now contain 1300.
        new TopMediaClient(app).getMetadata(10, 1, saved);
        assertTrue(saved.getValue().jsonResult.get(0).contains("1300"));
    }

    @Test
    public void fileIconOpensTheDocumentInAViewer() throws Exception {
        firstResult().findViewById(R.id.btn_open_file).performClick();
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then takes it.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("application/pdf", view.getType());
        // FLAG_GRANT_READ_URI_PERMISSION must be set, since without it the viewer app cannot read
        // the content URI.
        assertFalse("the viewer may read the file", (view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0);
    }
}
