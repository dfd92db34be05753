/*
 * Robolectric tests for workflow actions, signature verification and signing, run through
 * FirstLevelActivity after a login against a fresh server. Results are read back on screen and,
 * directly, through TopMediaClient calls to the server. workflow, open and openTagged reach a
 * document's form; confirm finishes an accept or reject. markSign with pickAndConfirm does a
 * remote signature and returns the signers, and viewer or graphometricViewer get the PDF viewer's
 * start intent. signedInTheViewer signs that file through the FEA test helper and hands the result
 * back to home, while signedOnServer uploads a PDF with an empty field "sig1" or counts signed
 * fields. The upload must come first on the graphometric paths, and each started intent can be
 * taken only once.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnedor.android.namirialfea.DalnedorFEA;
import com.dalnedor.android.namirialfea.DalnedorFEAJobsTest;
import com.dalnedor.android.namirialfeagui.GuiTestSupport;
import com.dalnedor.android.namirialfeagui.pdf.SignActivity;


import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.api.ServiceResult;
import it.zalvodex.surfermobile.framework.api.TopMediaClient;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.SearchResultElement;
import it.zalvodex.surfermobile.model.SignerInfo;
import it.zalvodex.surfermobile.model.VerifySignResult;
import it.zalvodex.surfermobile.ui.view.activity.ConnectionsJobsTest;
import it.zalvodex.surfermobile.ui.view.activity.FirstLevelActivity;
import it.zalvodex.surfermobile.ui.view.activity.SurferPDFViewerActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import topmedia.TopMediaServer;

/**
 * After login, against the TopMediaService stand-in: the workflow from the side menu (a work item
 * opened, accepted, rejected with its note, two rejected at once, its showcase), verifying a signed
 * and an unsigned document, a remote signature and a time stamp alone, graphometric signing of a
 * document and of offline documents. No licence is installed: the test's own keys sign right
 * behind the licence step.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowSignJobsTest {
    TopMediaServer server;
    Application app;
    ActivityController<FirstLevelActivity> controller;
    FirstLevelActivity home;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void logIn() throws Exception {
        server = StandIn.startServer();
        ConnectionsJobsTest.resetAppState();
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted ahead of time, so downloads and offline files do not
        // stop at a permission request.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        StandIn.pointAt(app, server);
        StandIn.logIn(app);
        // Built after the login, so the activity starts already signed in.
        controller = Robolectric.buildActivity(FirstLevelActivity.class).setup();
        home = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    ListView list() {
        // The list is a sticky-headers wrapper; the inner ListView is unwrapped for counts and
        // clicks.
        return ((StickyListHeadersListView) top().getView().findViewById(R.id.listview)).getWrappedList();
    }

    void click(int id) {
        top().getView().findViewById(id).performClick();
    }

    /** The workflow list from the side menu, once it shows its two work items. */
    void workflow() throws Exception {
        home.findViewById(R.id.menuItemWorkflow).performClick();
        // The workflow list has loaded once both work items are on screen.
        StandIn.await(() -> top() instanceof SearchResultsFragment2 && list().getChildCount() == 2);
    }

    /** Opens row i of the list on screen: the document's form. */
    void open(int i) throws Exception {
        // Passes the visible child at i as the clicked view, with i as both position and id.
        list().performItemClick(list().getChildAt(i), i, i);
        // The form counts as loaded only when its scroll view turns visible, not just when the
        // fragment is on top.
        StandIn.await(() -> top() instanceof MetadataFragment && top().getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
    }

    /** Opens document did of type 10 (Fatture) from the search of its tag. */
    void openTagged(String tag, int did) throws Exception {
        // Pushes the tag search straight onto home instead of going through a menu.
        home.pushFragment(TagSearchFragment.newInstance(home, tag, false), null);
        StandIn.await(() -> top() instanceof TagSearchFragment && list().getChildCount() > 0);
        // Scans the adapter's items rather than the visible rows, then opens the position whose
        // dId matches; if no item matches, nothing is opened.
        List<SearchResultElement> rows = ((SearchResultFragment) top()).resultsAdapter.getItems();
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).dId == did) open(i);
    }

    /** Confirms the accept or reject screen with the note, back on the list once it shows rows (none: no data). */
    void confirm(String note, int rows) throws Exception {
        ((EditText) top().getView().findViewById(R.id.note_et)).setText(note);
        click(R.id.confirm_btn);
        // With rows 0 it waits for the no-data view, because an empty list has no count to reach,
        // for example after both items are rejected together.
        StandIn.await(() -> top() instanceof SearchResultsFragment2 && (rows == 0 ? ((SearchResultFragment) top()).noDataView.getVisibility() == View.VISIBLE : list().getCount() == rows));
    }

    static boolean shown(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // False when there is no dialog or it is hidden; otherwise the shown message must equal
        // the text exactly.
        return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
    }

    @Test
    public void aWorkItemShowsItsFieldsAndShowcaseAndIsAccepted() throws Exception {
        workflow();
        // A work item's row shows its activity and its sender from the metadata.
        assertEquals("Attività: Approvazione fattura F-001, Mittente: anna.bianchi", ((TextView) list().getChildAt(0).findViewById(R.id.txtMetaValues)).getText().toString());
        open(0);
        // The workflow panel is visible only on a work item's form.
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.workflow_view).getVisibility());

        click(R.id.btnShowcase);
        // The showcase shows one post for this work item.
        StandIn.await(() -> top() instanceof WorkflowBlogPostsFragment && ((ListView) top().getView().findViewById(R.id.list)).getChildCount() == 1);
        home.onBackPressed();
        StandIn.await(() -> top() instanceof MetadataFragment);

        click(R.id.btnAccept);
        StandIn.await(() -> top() instanceof WorkflowActionFragment);
        // Accepting works with an empty note; one work item remains, and it is the other one.
        confirm("", 1);
        assertEquals("Attività: Approvazione contratto Alfa, Mittente: anna.bianchi", ((TextView) list().getChildAt(0).findViewById(R.id.txtMetaValues)).getText().toString());
    }

    @Test
    public void rejectingAWorkItemNeedsANote() throws Exception {
        workflow();
        open(1);
        click(R.id.btnReject);
        StandIn.await(() -> top() instanceof WorkflowActionFragment);

        // Confirming a reject with no note shows the mandatory-note alert and stays on the screen.
        click(R.id.confirm_btn);
        assertTrue(shown(app.getString(R.string.workflow_action_note_mandatory)));
        confirm("Importo errato", 1);
    }

    @Test
    public void twoWorkItemsAreRejectedTogether() throws Exception {
        workflow();
        for (int i = 0; i < 2; i++)
            list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(i), i, i);
        assertEquals(2, ((SearchResultFragment) top()).resultsAdapter.getSelectedItems().size());

        click(R.id.reject);
        StandIn.await(() -> top() instanceof BulkWorkflowActionFragment);
        confirm("Da rifare", 0);
    }

    @Test
    public void verifiesASignedDocumentAndNotAnUnsignedOne() throws Exception {
        openTagged("urgente", 1);
        // Document 1 is unsigned, so verify is disabled and the signed icon is invisible.
        assertFalse(top().getView().findViewById(R.id.verify_signs_btn).isEnabled());
        assertEquals(View.INVISIBLE, top().getView().findViewById(R.id.signed_iv).getVisibility());

        openTagged("2024", 2);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.signed_iv).getVisibility());
        click(R.id.verify_signs_btn);
        // Verification lists one signer row, with the header shown.
        StandIn.await(() -> top() instanceof VerifySignFragment && ((ListView) top().getView().findViewById(R.id.listview)).getChildCount() == 1);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.header).getVisibility());
        View signer = ((ListView) top().getView().findViewById(R.id.listview)).getChildAt(0);
        assertEquals("Firma Remota Mario Rossi", ((TextView) signer.findViewById(R.id.from_tv)).getText().toString());
        // The description holds the user and the signing time on two lines.
        assertEquals("mario.rossi\n2024-02-01 11:00:00", ((TextView) signer.findViewById(R.id.description_tv)).getText().toString());
    }

    /** From the document tagged "urgente", the remote sign screen in the given mode. */
    void markSign(int button) throws Exception {
        openTagged("urgente", 1);
        click(R.id.apply_signs_btn);
        StandIn.await(() -> top() instanceof SignTypesFragment);
        click(button);
        // Signature mode loads certificates and mark mode loads the TSA list; either one shows
        // that the screen has its choices.
        StandIn.await(() -> top() instanceof MarkSignFragment && (((MarkSignFragment) top()).signCerts != null || ((MarkSignFragment) top()).tsaList != null));
    }

    /** Picks the first entry of the list behind the button, confirms, and returns the signers the server then lists. */
    List<SignerInfo> pickAndConfirm(int button) throws Exception {
        click(button);
        // Picks the first entry of the list dialog opened by the button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(R.id.confirm_btn);
        // Confirm asks again; the positive button sends the request, and the success toast marks
        // that it has finished.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> app.getString(R.string.operation_success).equals(ShadowToast.getTextOfLatestToast()));
        ServiceResult<VerifySignResult> verify = new ServiceResult<>();
        // Verifies document 1 of type 10 on the server; the value is read right after the call
        // returns.
        new TopMediaClient(app).verifySign(10, 1, verify);
        return verify.getValue().signerInfoDescriptor.signers;
    }

    @Test
    public void signsRemotelyInPades() throws Exception {
        markSign(R.id.signature_btn);
        ((EditText) top().getView().findViewById(R.id.pin_sign_et)).setText("12345678");
        ((EditText) top().getView().findViewById(R.id.otp_sign_et)).setText("123456");
        click(R.id.pades_rb);

        List<SignerInfo> signers = pickAndConfirm(R.id.certificate_btn);
        assertEquals("Firma Remota Mario Rossi", signers.get(0).info1);
        // The first signer is the remote signature, not a time stamp.
        assertFalse(signers.get(0).isTimeStamp);
    }

    @Test
    public void addsATimeStampAlone() throws Exception {
        markSign(R.id.mark_btn);
        ((EditText) top().getView().findViewById(R.id.pin_mark_et)).setText("tsa");

        List<SignerInfo> signers = pickAndConfirm(R.id.server_btn);
        assertEquals("TSA interna", signers.get(0).info1);
        // The first and only kind of signer is the time stamp, flagged as such.
        assertTrue(signers.get(0).isTimeStamp);
    }

    /** Graphometric signing from the PDF opened: FEA, no photos; the viewer's start. */
    Intent viewer() throws Exception {
        // Waits until the sign-type list dialog exists, then takes its first entry and declines
        // with the negative button.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // peek waits without consuming; get then takes the viewer intent.
        StandIn.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The field signed behind the licence step in the viewer's PDF, the viewer closes and the success is confirmed. */
    void signedInTheViewer(Intent viewer) throws Exception {
        // Signs field "sig1" of the file named by the "pdf" extra outside the viewer, so the
        // result looks like a signing done in the viewer.
        assertTrue(DalnedorFEAJobsTest.signBehindTheLicence(viewer.getStringExtra("pdf"), "sig1"));
        // Pausing, delivering RESULT_OK and resuming repeats the order in which home gets a result
        // back from the viewer.
        controller.pause();
        shadowOf(home).receiveResult(viewer, Activity.RESULT_OK, new Intent());
        controller.resume();
        StandIn.await(() -> shown(app.getString(R.string.operation_success)));
        // Closes the success alert so later checks see a fresh state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The signed fields of invoice 1's file on the server; with upload, it first gets a PDF with the empty field "sig1". */
    int signedOnServer(boolean upload) throws Exception {
        TopMediaClient client = new TopMediaClient(app);
        // Replaces document 1's file with a generated one-page PDF, and fails if the upload is
        // refused.
        if (upload) assertTrue(client.addOrSubstituteFile(10, 1, GuiTestSupport.pdf(folder.newFile("contract.pdf"), null, 1, false).getPath()));
        ServiceResult<String> file = new ServiceResult<>();
        client.downloadFile(app, 10, 1, "pdf", 10, file);
        // Counts the signed fields in the downloaded PDF, so 0 means the field is still empty and
        // 1 means "sig1" is signed.
        return new DalnedorFEA(file.getValue(), "").getSignatureFieldsSigned().size();
    }

    /** Invoice 1, given a PDF with the empty field "sig1", signed graphometrically from its document; the viewer's start. */
    Intent graphometricViewer() throws Exception {
        // The upload comes first, so the document opened below carries the empty field.
        signedOnServer(true);
        openTagged("urgente", 1);
        click(R.id.apply_signs_btn);
        StandIn.await(() -> top() instanceof SignTypesFragment);
        click(R.id.graphometric_signature_btn);
        return viewer();
    }

    @Test
    public void graphometricSigningShowsTheLicenceRefusalAndUploadsTheFileSignedBehindIt() throws Exception {
        Intent viewer = graphometricViewer();

        SurferPDFViewerActivity pdf = Robolectric.buildActivity(SurferPDFViewerActivity.class, viewer).setup().get();
        // Waits until the viewer has loaded the PDF and can find "sig1".
        StandIn.await(() -> pdf.getSignatureFieldByName("sig1") != null);
        pdf.onSignatureTapListener(pdf.getSignatureFieldByName("sig1"));
        // Tapping the field starts SignActivity; it is built from exactly that intent.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, shadowOf(pdf).getNextStartedActivity()).setup().get();
        ViewGroup pad = sign.findViewById(com.dalnedor.android.namirialfeagui.R.id.fragment_sign_dalnedorFEASignatureView_container);
        // The pad's view is added asynchronously; a stroke is drawn only once it exists.
        StandIn.await(() -> pad.getChildCount() > 0);
        GuiTestSupport.stroke(pad.getChildAt(0));
        sign.findViewById(com.dalnedor.android.namirialfeagui.R.id.signwizard_navigationbar_ok).performClick();
        // Waits for either outcome, and the asserts below require the refusal alert.
        StandIn.await(() -> sign.isFinishing() || ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue("the refusal is told", refusal instanceof androidx.appcompat.app.AlertDialog && refusal.isShowing());
        assertEquals("No licence", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // Every other AppCompat dialog shown, such as the sign screen's progress, must be closed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) // the sign screen's progress is gone
            assertTrue(shown == refusal || !(shown instanceof androidx.appcompat.app.AppCompatDialog) || !shown.isShowing());
        refusal.dismiss();
        // Dismissing the refusal finishes the sign screen.
        StandIn.await(sign::isFinishing);

        signedInTheViewer(viewer);
        StandIn.await(() -> top() instanceof MetadataFragment);
        // After signing behind the licence, the upload leaves one signed field on the server.
        assertEquals(1, signedOnServer(false));
    }

    @Test
    public void aSignedFileThatTheServerDoesNotTakeIsReported() throws Exception {
        Intent viewer = graphometricViewer();
        // With the server stopped, the upload of the signed file fails and the generic error alert
        // is shown.
        server.stop();
        signedInTheViewer(viewer);
        StandIn.await(() -> shown("OPS! Something went wrong."));
    }

    @Test
    public void offlineDocumentsAreDownloadedSignedUploadedAndDeleted() throws Exception {
        // Uploads the PDF with the empty "sig1" first, so the offline copy of document 1 can be
        // signed.
        signedOnServer(true);
        StandIn.await(() -> top() instanceof ArchiveSearchFragment && ((GridView) top().getView().findViewById(R.id.archiveGrid)).getCount() > 0);
        GridView sections = top().getView().findViewById(R.id.archiveGrid);
        for (int i = 0; i < sections.getCount(); i++)
            if (app.getString(R.string.search_section_offline_docs).equals(((ArchiveSearchFragment) top()).sectionNames[i])) sections.performItemClick(null, i, i);
        StandIn.await(() -> top() instanceof OfflineDocsFragment);
        OfflineDocsFragment offline = (OfflineDocsFragment) top();
        click(R.id.download_btn);
        // The download stores both documents in the SessionManager.
        StandIn.await(() -> SessionManager.getInstance(app).getOfflineDocs().size() == 2);
        // Advances the main looper by one second, so delayed UI work runs before the list is laid
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.await(() -> list().getChildCount() == 2 && list().getHeight() > 0);

        // signed as from the connections screen, behind the licence step
        home.pushFragment(OfflineDocsFragment.newInstance(home, OfflineDocsFragment.Mode.CONNECTION), null);
        StandIn.await(() -> top() != offline && list().getChildCount() == 2);
        // Picks the row holding document 1, whichever position it has in the list.
        int row = ((SearchResultFragment) top()).resultsAdapter.getItems().get(0).dId == 1 ? 0 : 1;
        list().performItemClick(list().getChildAt(row), row, row);
        signedInTheViewer(viewer());
        // The stored copy is marked signed once the result comes back.
        StandIn.await(() -> SessionManager.getInstance(app).getOfflineDoc(10, 1).isSigned);
        home.onBackPressed();

        StandIn.await(() -> top() == offline);
        click(R.id.upload_btn);
        // The upload takes away the signed document and leaves one, and the server then has one
        // signed field.
        StandIn.await(() -> list().getCount() == 1 && SessionManager.getInstance(app).getOfflineDocs().size() == 1);
        assertEquals(1, signedOnServer(false));

        shadowOf(home).clickMenuItem(R.id.menu_offline_docs_list_delete);
        // Confirming with no row selected deletes nothing; the row still opens its form below.
        shadowOf(home).clickMenuItem(R.id.menu_offline_docs_list_delete_confirm); // none selected
        open(0);
        home.onBackPressed();
        StandIn.await(() -> top() == offline);
        shadowOf(home).clickMenuItem(R.id.menu_offline_docs_list_delete);
        list().performItemClick(list().getChildAt(0), 0, 0);
        // Deleting the selected last row empties the list and the stored offline documents.
        shadowOf(home).clickMenuItem(R.id.menu_offline_docs_list_delete_confirm);
        StandIn.await(() -> offline.noDataView.getVisibility() == View.VISIBLE);
        assertTrue(SessionManager.getInstance(app).getOfflineDocs().isEmpty());

        // as from the connections screen, Delete selects: the tapped row goes, the other stays and still opens
        click(R.id.download_btn);
        StandIn.await(() -> SessionManager.getInstance(app).getOfflineDocs().size() == 2);
        home.pushFragment(OfflineDocsFragment.newInstance(home, OfflineDocsFragment.Mode.CONNECTION), null);
        StandIn.await(() -> top() != offline && list().getChildCount() == 2);
        // Picks the row of document 2 for deletion.
        int two = ((SearchResultFragment) top()).resultsAdapter.getItems().get(0).dId == 2 ? 0 : 1;
        shadowOf(home).clickMenuItem(R.id.menu_offline_docs_list_delete);
        list().performItemClick(list().getChildAt(two), two, two);
        shadowOf(home).clickMenuItem(R.id.menu_offline_docs_list_delete_confirm);
        StandIn.await(() -> list().getCount() == 1 && SessionManager.getInstance(app).getOfflineDocs().size() == 1);
        assertNull(SessionManager.getInstance(app).getOfflineDoc(10, 2));
        list().performItemClick(list().getChildAt(0), 0, 0);
        // The remaining row still opens the viewer on its stored file.
        assertEquals(SessionManager.getInstance(app).getOfflineDoc(10, 1).filePath, viewer().getStringExtra("pdf"));
    }
}
