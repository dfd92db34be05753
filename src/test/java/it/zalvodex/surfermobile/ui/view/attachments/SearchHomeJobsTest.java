/*
 * Drives the search screens of FirstLevelActivity end to end against a local TopMediaServer,
 * tapping views as a user would and waiting with StandIn.await for each fragment or list count
 * that the asynchronous calls produce. The @Before method starts the server, resets singletons,
 * grants the storage permissions, points the app at the server, logs in and opens the activity,
 * then waits until ArchiveSearchFragment shows its section grid. The helpers read the fragment in
 * content_frame, its grid, result list, row text and form values afresh on every call, since the
 * top fragment changes as the user moves. The TopMediaClient returned by the login checks
 * server-side effects such as saved queries and recents directly.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.model.SavedQuery;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.ui.view.activity.FirstLevelActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import topmedia.TopMediaServer;

/** The search jobs, from the search home after login, against the TopMediaService stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchHomeJobsTest {
    TopMediaServer server;
    Application app;
    TopMediaClient client;
    FirstLevelActivity home;

    @Before
    public void openSearchHome() throws Exception {
        server = StandIn.startServer();
        StandIn.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        StandIn.pointAt(app, server);
        client = StandIn.logIn(app);
        home = Robolectric.buildActivity(FirstLevelActivity.class).setup().get();
        StandIn.await(() -> top() instanceof ArchiveSearchFragment && grid().getCount() > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    Fragment top() {
        // Returns whatever fragment is in content_frame at the moment of the call, so callers must
        // not keep it across navigation.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    GridView grid() {
        return top().getView().findViewById(R.id.archiveGrid);
    }

    String title() {
        return ((TextView) home.findViewById(R.id.toolbar_title_tv)).getText().toString();
    }

    ListView results() {
        // The sticky-header list wraps a plain ListView, and the wrapped list supplies the adapter
        // and item clicks the tests use.
        return ((StickyListHeadersListView) top().getView().findViewById(R.id.listview)).getWrappedList();
    }

    String rowText(int row) {
        // Builds a fresh row view from the adapter instead of reading a child on screen, so the
        // row need not be laid out.
        return ((TextView) results().getAdapter().getView(row, null, results()).findViewById(R.id.txtMetaValues)).getText().toString();
    }

    /** The position of the item whose text view (id) shows text, as the user finds it on screen. */
    static int find(AdapterView<?> list, int id, String text) {
        for (int i = 0; i < list.getCount(); i++)
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString().startsWith(text)) return i;
        throw new AssertionError("no " + text);
    }

    void openSection(int label) throws Exception {
        // The section label comes from the string resources, so the lookup matches the text
        // actually shown in the grid.
        grid().performItemClick(null, find(grid(), R.id.text, app.getString(label)), 0);
    }

    void search(String text) {
        EditText field = top().getView().findViewById(R.id.txtSearch);
        field.setText(text);
        // Setting the text and sending the search action stands for pressing search on the
        // keyboard; the screen reacts asynchronously.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    void openDocument(String number) throws Exception {
        search(number);
        // The number must match exactly one document before its row is opened.
        StandIn.await(() -> top() instanceof FreeSearchFragment && results().getCount() == 1);
        results().performItemClick(null, 0, 0);
        // The metadata screen counts as loaded only when its scroll view is visible, not merely
        // when the fragment is on top.
        StandIn.await(() -> top() instanceof MetadataFragment && top().getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
    }

    String formValue(String label) {
        android.widget.LinearLayout form = top().getView().findViewById(R.id.metadataContainer);
        for (int i = 0; i < form.getChildCount(); i++)
            if (label.equals(((TextView) form.getChildAt(i).findViewById(R.id.metadataName)).getText().toString()))
                return ((TextView) form.getChildAt(i).findViewById(R.id.metaDataValue)).getText().toString();
        throw new AssertionError("no field " + label);
    }

    static Dialog dialog() {
        // The latest dialog may belong to an earlier step, so callers check that it is showing or
        // holds the expected view where that matters.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void freeSearchListsMatchesThenNone() throws Exception {
        // An empty search first moves the screen to FreeSearchFragment, and the following searches
        // run inside it.
        search("");
        StandIn.await(() -> top() instanceof FreeSearchFragment);
        search("F-00");
        StandIn.await(() -> results().getCount() == 2);
        // The row text is the assertion message, so a failure shows what the row held.
        assertTrue(rowText(0), rowText(0).contains("Numero: F-00"));

        search("nothing-like-this");
        // With no match the no_data_found view becomes visible and the list is empty.
        StandIn.await(() -> top().getView().findViewById(R.id.no_data_found).getVisibility() == View.VISIBLE);
        assertEquals(0, results().getCount());

        search("F-002");
        StandIn.await(() -> results().getCount() == 1);
        results().performItemClick(null, 0, 0);
        StandIn.await(() -> top() instanceof MetadataFragment);
    }

    /** Search by type with a date filter, then with Stato picked from its data list, then the search saved, updated, made default and deleted. */
    @Test
    public void searchByTypeWithADataListFilterAndSavedQueries() throws Exception {
        openSection(R.string.search_section_metadata);
        StandIn.await(() -> top() instanceof DocumentTypesFragment && ((GridView) top().getView().findViewById(R.id.documentTypesGrid)).getCount() > 0);
        GridView types = top().getView().findViewById(R.id.documentTypesGrid);
        types.performItemClick(null, find(types, R.id.text, "Fatture"), 0);
        StandIn.await(() -> top() instanceof SearchDcmntTypeFragment && ((ListView) top().getView().findViewById(R.id.metadataList)).getChildCount() > 3);
        tapFilter("Data documento", R.id.operationButton);
        shadowOf(app).getLatestListPopupWindow().performItemClick(2); // Greater than
        // With the operator chosen, pickDate sets the date, so the filter reads greater than 15
        // January 2024, month 0 being January.
        pickDate(2024, 0, 15);
        top().getView().findViewById(R.id.btnSearch).performClick();
        StandIn.await(() -> top() instanceof MetadataSearchFragment && results().getCount() > 0);
        // Only one document of this type falls after that day.
        assertEquals(1, results().getCount());
        assertTrue(rowText(0), rowText(0).contains("F-002"));

        home.onBackPressed();
        StandIn.await(() -> top() instanceof SearchDcmntTypeFragment);
        // Month 11 is December, so the date becomes 31 December 2023 before Stato is picked from
        // its data list.
        pickDate(2023, 11, 31);
        tapFilter("Stato", R.id.metaDataValue1);
        shadowOf(app).getLatestListPopupWindow().performItemClick(1); // Pagata
        top().getView().findViewById(R.id.btnSearch).performClick();
        StandIn.await(() -> top() instanceof MetadataSearchFragment && results().getCount() > 0);
        // With Stato added, the same single document comes back.
        assertEquals(1, results().getCount());
        assertTrue(rowText(0), rowText(0).contains("F-002"));

        // The first save creates a query; the second, with update checked, renames that same query
        // instead of adding one, so the count stays 1.
        saveSearch("Pagate", false);
        StandIn.await(() -> savedQueries().size() == 1);
        saveSearch("Fatture pagate", true);
        StandIn.await(() -> "Fatture pagate".equals(savedQueries().get(0).name));
        assertEquals(1, savedQueries().size());
        // The id is kept to compare with the default query, which the server returns as text.
        int id = savedQueries().get(0).id;

        home.onBackPressed();
        StandIn.await(() -> top() instanceof SearchDcmntTypeFragment);
        shadowOf(home).clickMenuItem(R.id.menu_saved_search);
        // Two child rows are expected while one query exists on the server, and the query is taken
        // as the row at index 1.
        StandIn.await(() -> top() instanceof SavedQueryFragment && ((ListView) top().getView().findViewById(R.id.saved_query_lv)).getChildCount() == 2);
        ListView queries = top().getView().findViewById(R.id.saved_query_lv);
        queries.getChildAt(1).findViewById(R.id.btn_default).performClick();
        StandIn.await(() -> String.valueOf(id).equals(defaultQuery()));

        shadowOf(home).clickMenuItem(R.id.menu_recent_delete);
        // Idling the main looper lets delete mode take effect before a row is selected.
        shadowOf(Looper.getMainLooper()).idle();
        queries.performItemClick(queries.getChildAt(1), 1, 0);
        shadowOf(home).clickMenuItem(R.id.menu_recent_delete_confirm);
        // The deletion counts as done only when the server's own list is empty.
        StandIn.await(() -> savedQueries().isEmpty());
    }

    /** Taps the view (id) of the search filter row labelled name. */
    void tapFilter(String name, int id) {
        // Only rows laid out on screen are children of the ListView, so a filter scrolled out of
        // view would not be tapped, and a label matching no row taps nothing.
        ListView filters = top().getView().findViewById(R.id.metadataList);
        for (int i = 0; i < filters.getChildCount(); i++)
            if (name.equals(((TextView) filters.getChildAt(i).findViewById(R.id.txtMetadataName)).getText().toString()))
                filters.getChildAt(i).findViewById(id).performClick();
    }

    void pickDate(int year, int month, int day) {
        tapFilter("Data documento", R.id.metaDataValue1);
        // Tapping the date value opens a DatePickerDialog, taken as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date callback, so the filter holds the date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void saveSearch(String name, boolean update) throws Exception {
        shadowOf(home).clickMenuItem(R.id.menu_add_saved_search);
        // The save dialog appears asynchronously, so the wait checks both that it is showing and
        // that it holds the name field.
        StandIn.await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.save_query_et) != null);
        ((EditText) dialog().findViewById(R.id.save_query_et)).setText(name);
        ((CheckBox) dialog().findViewById(R.id.update_query_cb)).setChecked(update);
        ((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    List<SavedQuery> savedQueries() {
        ServiceResult<List<SavedQuery>> result = new ServiceResult<>();
        // Type 10 is the one LoginJobTest lists as Fatture, the type searched in this class.
        client.getSavedQueries(10, result);
        return result.getValue();
    }

    String defaultQuery() {
        ServiceResult<String> result = new ServiceResult<>();
        client.getDefaultSavedQuery(10, result);
        return result.getValue();
    }

    @Test
    public void tagSearchWithTwoTagsThenBothTagsDeleted() throws Exception {
        openSection(R.string.search_section_tag);
        // The tag screen must list two tags before any is selected.
        StandIn.await(() -> top() instanceof TagSearchFragment2 && ((StickyListHeadersListView) top().getView().findViewById(R.id.tagList)).getCount() == 2);
        StickyListHeadersListView tagList = top().getView().findViewById(R.id.tagList);
        ListView tags = tagList.getWrappedList();
        // Rows built by the adapter are clicked directly to select both tags before searching.
        tagList.getAdapter().getView(0, null, tags).performClick();
        tagList.getAdapter().getView(1, null, tags).performClick();
        top().getView().findViewById(R.id.btnSearch).performClick();
        // Both tags together bring back two documents.
        StandIn.await(() -> top() instanceof TagSearchFragment && results().getCount() == 2);

        home.onBackPressed();
        StandIn.await(() -> top() instanceof TagSearchFragment2);
        shadowOf(home).clickMenuItem(R.id.menu_tag_list_delete);
        // With delete mode on, item clicks select the tags to be deleted.
        tags.performItemClick(null, 0, 0);
        tags.performItemClick(null, 1, 0);
        shadowOf(home).clickMenuItem(R.id.menu_tag_list_delete_confirm);
        StandIn.await(() -> tags.getCount() == 0);
    }

    @Test
    public void recentsListBothTabsAndDeleteOne() throws Exception {
        openSection(R.string.search_section_recent);
        // One recent document, F-002, is expected on the first tab.
        StandIn.await(() -> top() instanceof RecentSearchFragment && results().getCount() == 1);
        assertEquals(app.getString(R.string.search_section_recent), title());
        assertTrue(rowText(0), rowText(0).contains("F-002"));

        // btnArc switches to the other recents tab, whose single row mentions Alfa, and btnVis
        // switches back; the title stays the same on both.
        top().getView().findViewById(R.id.btnArc).performClick();
        StandIn.await(() -> results().getCount() == 1 && rowText(0).contains("Alfa"));
        assertEquals(app.getString(R.string.search_section_recent), title());

        top().getView().findViewById(R.id.btnVis).performClick();
        StandIn.await(() -> results().getCount() == 1 && rowText(0).contains("F-002"));
        shadowOf(home).clickMenuItem(R.id.menu_recent_delete);
        shadowOf(Looper.getMainLooper()).idle();
        results().performItemClick(null, 0, 0);
        shadowOf(home).clickMenuItem(R.id.menu_recent_delete_confirm);
        StandIn.await(() -> results().getCount() == 0);
        ServiceResult<List<SearchResultDescriptor>> recents = new ServiceResult<>();
        // The server's recents list is read to show the deletion reached the server and not only
        // the screen.
        client.getViewRecent(recents);
        assertTrue(recents.getValue().isEmpty());
    }

    String favouritesLabel() {
        // Builds the favourites cell afresh and returns its whole label, count suffix included.
        return ((TextView) grid().getAdapter().getView(find(grid(), R.id.text, app.getString(R.string.search_section_favourites)), null, grid()).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void favouritesCountAndListFollowAnAddAndARemove() throws Exception {
        // One favourite exists at the start, so the label ends in "(1)".
        assertEquals(app.getString(R.string.search_section_favourites) + " (1)", favouritesLabel());
        openSection(R.string.search_section_favourites);
        StandIn.await(() -> top() instanceof FavouritesFragment && results().getCount() == 1);
        // The favourites fragment is kept so its list can still be checked after the document
        // opens over it.
        FavouritesFragment favourites = (FavouritesFragment) top();
        results().performItemClick(null, 0, 0);
        StandIn.await(() -> top() instanceof MetadataFragment && top().getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);

        top().getView().findViewById(R.id.documentFavouriteSelector).performClick();
        // Unmarking the document from its own screen empties the favourites list behind it.
        StandIn.await(() -> ((StickyListHeadersListView) favourites.getView().findViewById(R.id.listview)).getCount() == 0);
        home.onBackPressed();
        // Two backs return from the document through favourites to the section grid.
        home.onBackPressed();
        StandIn.await(() -> top() instanceof ArchiveSearchFragment && favouritesLabel().endsWith("(0)"));

        openDocument("F-002");
        top().getView().findViewById(R.id.documentFavouriteSelector).performClick();
        home.onBackPressed();
        home.onBackPressed();
        // Marking F-002 as a favourite brings the count back to 1.
        StandIn.await(() -> top() instanceof ArchiveSearchFragment && favouritesLabel().endsWith("(1)"));
    }

    @Test
    public void resultOpensWithItsRelatedDocuments() throws Exception {
        openDocument("F-001");
        // Only the first 10 characters, the date part, are compared, so the time does not matter.
        assertEquals("01/01/2024", formValue("CreationTime").substring(0, 10));
        top().getView().findViewById(R.id.documentRelatedSelector).performClick();
        StandIn.await(() -> dialog() != null && dialog().isShowing());
        dialog().findViewById(R.id.chooseContainerItem2).performClick(); // details
        StandIn.await(() -> top() instanceof DocumentListFragment && results().getCount() == 1);
        // The single related document is listed, and its row must show the expected Cliente value.
        assertTrue(rowText(0), rowText(0).contains("Cliente: Alfa S.r.l."));
    }
}
