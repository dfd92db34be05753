/*
 * Exercises the archive and document screens after login against a TopMediaServer. ArchiveFragment
 * sections lead through DocumentTypesFragment to a MetadataFragment form, whose save ends on an
 * ArchiveResultFragment; TagSearchFragment results reopen that form for edits, file changes and
 * deletes. setUp grants storage and camera permissions, mounts external storage, logs a
 * TopMediaClient in and builds a ConnectionsActivity, onto which tests push screens directly. Each
 * step waits with StandIn.await for the expected top screen or row, and results are checked on
 * screen and through the client's own server calls. With NATIVE graphics, camera answers are real
 * JPEG files whose pixel sizes survive into built PDFs.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialfeagui.GuiTestSupport;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import it.zalvodex.surfermobile.ExternalStoragePublicFileProvider;
import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.api.model.DocumentData;
import it.zalvodex.surfermobile.framework.api.model.MetadataValue;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.model.Tag;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.activity.ConnectionsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import topmedia.TopMediaServer;

/**
 * After login, against the TopMediaService stand-in: archiving from the Archive grid (metadata only,
 * a picked file, a camera photo, one PDF from several photos), then editing and deleting documents
 * opened from a tag search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveJobsTest {
    TopMediaServer server;
    Application app;
    /**
     * Logged in during setUp and used to seed documents before a test and to read back what the
     * app saved.
     */
    TopMediaClient client;
    BaseActivity activity;
    /**
     * Kept so a test can pause and resume the activity.
     */
    ActivityController<ConnectionsActivity> controller;

    @Before
    public void logIn() throws Exception {
        server = StandIn.startServer();
        StandIn.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the app's connection at this server before logging in and before the activity is
        // built.
        StandIn.pointAt(app, server);
        client = StandIn.logIn(app);
        controller = Robolectric.buildActivity(ConnectionsActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Throws if no screen is on top or its view is gone, so callers wait for the screen first.
     */
    View view(int id) {
        return top().getView().findViewById(id);
    }

    /** The list or grid with that id on the screen on top, if that screen is of the given type. */
    Supplier<AdapterView<?>> list(Class<?> screen, int id) {
        // Returns null until the top screen has the right type and a view, so tap keeps waiting
        // instead of reading rows from the previous screen.
        return () -> screen.isInstance(top()) && top().getView() != null ? (AdapterView<?>) view(id) : null;
    }

    Supplier<AdapterView<?>> results() {
        // Results sit in a StickyListHeadersListView; its wrapped plain list holds the row views
        // and takes the item clicks.
        return () -> top() instanceof TagSearchFragment ? ((StickyListHeadersListView) view(R.id.listview)).getWrappedList() : null;
    }

    /** Taps the first row whose view textId shows text (or a text holding it), once the list shows it. */
    void tap(Supplier<AdapterView<?>> list, int textId, String text) throws Exception {
        // A one-element array lets the lambda record the matching child index across polls.
        int[] row = {-1};
        StandIn.await(() -> {
            AdapterView<?> l = list.get();
            // Only laid-out child views are searched, so i is a child index, not an adapter
            // position.
            for (int i = 0; l != null && row[0] < 0 && i < l.getChildCount(); i++) {
                TextView t = l.getChildAt(i).findViewById(textId);
                if (t != null && t.getText().toString().contains(text)) row[0] = i;
            }
            return row[0] >= 0;
        });
        AdapterView<?> l = list.get();
        // A child index becomes an adapter position by adding the first visible position: first
        // visible 3 and child 1 give position 4, whose item id is passed with the click.
        int position = l.getFirstVisiblePosition() + row[0];
        l.performItemClick(l.getChildAt(row[0]), position, l.getItemIdAtPosition(position));
    }

    void archiveSection(int label) throws Exception {
        // Each call pushes a fresh ArchiveFragment on top of whatever is shown.
        activity.pushFragment(ArchiveFragment.newInstance(activity), null);
        tap(list(ArchiveFragment.class, R.id.archiveGrid), R.id.text, app.getString(label));
    }

    void documentType(String name) throws Exception {
        tap(list(DocumentTypesFragment.class, R.id.documentTypesGrid), R.id.text, name);
        awaitForm();
    }

    void awaitForm() throws Exception {
        // The form counts as ready once MetadataFragment is on top and its scrollView is VISIBLE.
        StandIn.await(() -> top() instanceof MetadataFragment && view(R.id.scrollView).getVisibility() == View.VISIBLE);
    }

    /**
     * Labels must match exactly; a missing field throws an AssertionError naming it, so the test
     * fails with a clear message.
     */
    EditText field(String label) {
        ViewGroup form = (ViewGroup) view(R.id.metadataContainer);
        for (int i = 0; i < form.getChildCount(); i++) {
            View row = form.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.metadataName)).getText().toString()))
                return row.findViewById(R.id.metaDataValue);
        }
        throw new AssertionError("no field " + label);
    }

    /**
     * Clicks every suggested button whose text equals tag; with no match nothing happens.
     */
    void suggestedTag(String tag) {
        ViewGroup suggested = (ViewGroup) view(R.id.suggestedTagsContainer);
        for (int i = 0; i < suggested.getChildCount(); i++)
            if (tag.equals(((TextView) suggested.getChildAt(i).findViewById(R.id.customBtnTabText)).getText().toString()))
                suggested.getChildAt(i).performClick();
    }

    /** Saves the form and waits for the result screen; true when it reports success. */
    boolean save(Class<? extends ArchiveResultFragment> screen) throws Exception {
        // The success button's visibility on the result screen tells success from failure.
        view(R.id.btnArchive).performClick();
        StandIn.await(() -> screen.isInstance(top()));
        return view(R.id.btnSuccess).getVisibility() == View.VISIBLE;
    }

    /** Runs the toolbar's menu item, as a tap on it does; false when the toolbar lacks it. */
    boolean menu(int id) throws Exception {
        StandIn.await(() -> true);
        return activity.toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** The message of the latest alert dialog. */
    String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null means no alert has been shown; a shown alert with no message gives the string
        // "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps the result screen's success button and waits for the tag search's list. */
    void backToResults() throws Exception {
        view(R.id.btnSuccess).performClick();
        StandIn.await(() -> top() instanceof TagSearchFragment);
        // The toolbar title also returns to the tag search section's name.
        assertEquals(app.getString(R.string.search_section_tag), ((TextView) activity.toolbar.findViewById(R.id.toolbar_title_tv)).getText().toString());
    }

    /** Taps a row of the delete chooser, then confirms. */
    void delete(int row, int label) throws Exception {
        // The chooser is the latest alert dialog; the row is found by view id, its label is
        // checked, then it is clicked and the dialog confirmed.
        assertTrue("the toolbar offers delete", menu(R.id.menu_delete_document));
        View item = ShadowAlertDialog.getLatestAlertDialog().findViewById(row);
        assertEquals(app.getString(label), ((TextView) item.findViewById(R.id.txt_item)).getText().toString());
        item.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Answers the camera intent the app started with a JPEG of that size at the intent's output URI. */
    void answerCamera(int width, int height) throws Exception {
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // ExternalStoragePublicFileProvider maps the EXTRA_OUTPUT URI back to a file, so the JPEG
        // is written where the app will read it.
        try (FileOutputStream out = new FileOutputStream(ExternalStoragePublicFileProvider.getFileForUri(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            // Blank pixels at quality 90; only width and height matter to the tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result Intent is empty because, with EXTRA_OUTPUT, ACTION_IMAGE_CAPTURE delivers the
        // photo in the file, not in the result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** The columns and row of an invoice, as the server answers them. */
    String invoice(int did) {
        // getValue is read right after the call, so the client has to fill the result before
        // returning.
        ServiceResult<SearchResultDescriptor> found = new ServiceResult<>();
        client.getMetadata(10, did, found);
        // The selected column ids and the JSON rows joined in one string, which tests search for
        // values.
        return found.getValue().selectMIDs + "" + found.getValue().jsonResult;
    }

    /** The row, among the user's recently archived documents as the server lists them, that holds text. */
    String archived(String text) {
        ServiceResult<List<SearchResultDescriptor>> recent = new ServiceResult<>();
        // Each descriptor groups recent rows of one type; the match is prefixed with its fromTID,
        // as in "11 [...]", and an empty string means no match, so callers' checks fail instead of
        // throwing.
        client.getArchiveRecent(recent);
        for (SearchResultDescriptor type : recent.getValue())
            for (List<String> row : type.jsonResult)
                if (row.contains(text)) return type.fromTID + " " + row;
        return "";
    }

    @Test
    public void archiveMetadataOnlyRefusesAnEmptyRequiredFieldThenIsFound() throws Exception {
        archiveSection(R.string.archive_section_metadata);
        documentType("Fatture");
        view(R.id.btnArchive).performClick();
        StandIn.await(() -> "The field Numero is required".equals(alert()));

        field("Numero").setText("F-100");
        // Rif. fattura is filled through a picker shown as a fragment tagged "dialog"; the row
        // titled F-002 in its genericList is tapped.
        field("Rif. fattura").performClick();
        tap(() -> {
            Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            return picker == null || picker.getView() == null ? null : (AdapterView<?>) picker.getView().findViewById(R.id.genericList);
        }, R.id.title, "F-002");
        StandIn.await(() -> field("Rif. fattura").getText().toString().equals("F-002"));
        // Tagging with 2024 lets the later tag search for 2024 list this document.
        suggestedTag("2024");
        assertTrue(save(DocumentArchiveFragment.class));

        activity.pushFragment(TagSearchFragment.newInstance(activity, "2024", false), null);
        tap(results(), R.id.txtMetaValues, "F-100");
        awaitForm();
        // Reopening from the results proves the picked reference was stored.
        assertEquals("F-002", field("Rif. fattura").getText().toString());
    }

    @Test
    public void archivePickedFile() throws Exception {
        // Writes contratto.pdf into external storage, where FilePickerFragment lists it.
        GuiTestSupport.pdf(new File(Environment.getExternalStorageDirectory(), "contratto.pdf"), null, 1, false);
        archiveSection(R.string.archive_section_document);
        tap(list(FilePickerFragment.class, R.id.listview), R.id.filename, "contratto.pdf");
        documentType("Contratti");
        field("Cliente").setText("Beta S.p.A.");
        assertTrue(save(DocumentArchiveFragment.class));
        String archived = archived("Beta S.p.A.");
        // The matching row belongs to type 11 and names a pdf file.
        assertTrue(archived, archived.startsWith("11 ") && archived.contains("pdf"));
    }

    @Test
    public void archivePhotoFromTheCamera() throws Exception {
        archiveSection(R.string.archive_section_photo);
        // The photo section first asks where the image comes from; mediaMakeNewOneContainer starts
        // a new camera shot.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mediaMakeNewOneContainer).performClick();
        answerCamera(64, 48);
        documentType("Fatture");
        field("Numero").setText("FOTO-1");
        assertTrue(save(DocumentArchiveFragment.class));
        assertTrue(archived("FOTO-1").contains("jpg"));
    }

    @Test
    public void onePdfFromSeveralPhotosInTheirDraggedOrder() throws Exception {
        archiveSection(R.string.archive_section_multi_file);
        // Distinct heights let the PDF pages be told apart afterwards.
        int[] heights = {50, 100, 200};
        for (int height : heights) {
            StandIn.await(() -> top() instanceof MultiFileFragment);
            assertTrue(menu(R.id.menu_multi_file_add));
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mediaMakeNewOneContainer).performClick();
            answerCamera(100, height);
        }
        AdapterView<?> grid = (AdapterView<?>) view(R.id.dynamicGridView);
        StandIn.await(() -> grid.getChildCount() == 3);
        // the third photo is dragged onto the first cell, then the photo now second is removed
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        View first = grid.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A MOVE to the centre of the first cell, then an UP there, drops the dragged photo on
        // that cell; both events share down time t.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, first.getX() + first.getWidth() / 2f, first.getY() + first.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, first.getX() + first.getWidth() / 2f, first.getY() + first.getHeight() / 2f, 0));
        StandIn.await(() -> true);
        // After the drop the order is 200, 50, 100, so removing child 1 drops the 50-high photo
        // and leaves 200 then 100.
        grid.getChildAt(1).findViewById(R.id.deleteItem).performClick();
        StandIn.await(() -> grid.getAdapter().getCount() == 2);

        view(R.id.btnSave).performClick();
        StandIn.await(() -> top() instanceof DocumentTypesFragment);
        documentType("Fatture");
        // sourcePath is the PDF built from the photos, read before saving; page 1 must hold the
        // 200-high image and page 2 the 100-high one.
        PdfReader pdf = new PdfReader(((MetadataFragment) top()).sourcePath);
        assertEquals(2, pdf.getNumberOfPages());
        for (int page = 1; page <= 2; page++) {
            PdfDictionary images = pdf.getPageResources(page).getAsDict(PdfName.XOBJECT);
            // Only the first XObject key of each page is read, since each page carries one image.
            assertEquals(page == 1 ? 200 : 100, images.getAsStream(images.getKeys().iterator().next()).getAsNumber(PdfName.HEIGHT).intValue());
        }
        field("Numero").setText("MULTI-1");
        assertTrue(save(DocumentArchiveFragment.class));
        assertTrue(archived("MULTI-1").contains("pdf"));
    }

    @Test
    public void editSendsOnlyWhatChangedAndReportsSuccess() throws Exception {
        // Seeded before the form opens, so the later save has to leave this field as the server
        // holds it.
        DocumentData retired = new DocumentData();
        retired.tid = 10;
        retired.metadataValues = List.of(MetadataValue.of(104, "SOSP")); // a Stato no longer in its list
        client.updateArchive(retired, 10, 1, new ServiceResult<>());
        activity.pushFragment(TagSearchFragment.newInstance(activity, "urgente", false), null);
        tap(results(), R.id.txtMetaValues, "F-001");
        awaitForm();
        // Changed on the server after the form has loaded; the save must not overwrite it with the
        // older value the form holds.
        DocumentData meanwhile = new DocumentData();
        meanwhile.tid = 10;
        meanwhile.metadataValues = List.of(MetadataValue.of(102, "2024-03-03T00:00:00"));
        client.updateArchive(meanwhile, 10, 1, new ServiceResult<>());

        field("Importo").setText("1300");
        assertTrue(save(DocumentArchiveFragment.class));
        String saved = invoice(1);
        assertTrue("only the amount is sent: " + saved, saved.contains("1300") && saved.contains("2024-03-03T00:00:00") && saved.contains("SOSP"));

        backToResults();
        tap(results(), R.id.txtMetaValues, "F-001");
        awaitForm();
        int tagButtons = ((ViewGroup) view(R.id.suggestedTagsContainer)).getChildCount();
        controller.pause().resume(); // the user leaves the app and comes back: both loads run again
        StandIn.await(() -> ((MetadataFragment) top()).loadCount == 4);
        // The reload must not add duplicate tag buttons: the count taken before pausing must still
        // hold.
        assertEquals("each suggested tag shows once", tagButtons, ((ViewGroup) view(R.id.suggestedTagsContainer)).getChildCount());
        suggestedTag("2024");
        File note = new File(Environment.getExternalStorageDirectory(), "nota.txt");
        Files.writeString(note.toPath(), "Nota di credito");
        // menu_change_document leads back to ArchiveFragment to pick a replacement file; choosing
        // nota.txt returns to the form, which keeps the tag picked just before.
        assertTrue(menu(R.id.menu_change_document));
        tap(list(ArchiveFragment.class, R.id.archiveGrid), R.id.text, app.getString(R.string.archive_section_document));
        tap(list(FilePickerFragment.class, R.id.listview), R.id.filename, "nota.txt");
        awaitForm();
        assertTrue("tags and file saved", save(DocumentArchiveFragment.class));
        assertTrue(invoice(1).contains("txt"));
        ServiceResult<List<Tag>> tags = new ServiceResult<>();
        client.getTagsForDocument(1, tags);
        // Index 0 holds the tag the document already had, so the added 2024 comes second.
        assertEquals("2024", tags.getValue().get(1).code);
    }

    @Test
    public void deleteLogicallyRestoreAndDeleteForGood() throws Exception {
        // A second invoice with no file, tagged urgente so the same search lists it; created
        // receives its new id.
        DocumentData noFile = new DocumentData();
        noFile.tid = 10;
        noFile.tagValue = "urgente;";
        noFile.metadataValues = List.of(MetadataValue.of(101, "F-009"));
        ServiceResult<Integer> created = new ServiceResult<>();
        client.createArchive(noFile, created);
        activity.pushFragment(TagSearchFragment.newInstance(activity, "urgente", false), null);

        tap(results(), R.id.txtMetaValues, "F-001");
        awaitForm();
        // For F-001, chooser row 3 is logical delete; reopening the document offers restore in the
        // same row.
        delete(R.id.chooseContainerItem3, R.string.logical_delete);
        StandIn.await(() -> top() instanceof DeleteDocumentFragment);
        backToResults();
        tap(results(), R.id.txtMetaValues, "F-001");
        awaitForm();
        delete(R.id.chooseContainerItem3, R.string.restore_logical_delete);
        StandIn.await(() -> top() instanceof RestoreSuccessFragment);
        backToResults();

        tap(results(), R.id.txtMetaValues, "F-009");
        awaitForm();
        // Row 1 deletes for good: tapping the row again reports document_not_exists, and the
        // server no longer returns the document.
        delete(R.id.chooseContainerItem1, R.string.deleting_dcmt);
        StandIn.await(() -> top() instanceof DeleteDocumentFragment);
        backToResults();
        tap(results(), R.id.txtMetaValues, "F-009");
        StandIn.await(() -> app.getString(R.string.document_not_exists).equals(alert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> top() instanceof TagSearchFragment);
        ServiceResult<SearchResultDescriptor> gone = new ServiceResult<>();
        client.getMetadata(10, created.getValue(), gone);
        assertTrue(gone.isFailed());
    }
}
