/*
 * Robolectric tests that drive PDFViewerActivity and SignedSignatureActivity over PDFs that
 * GuiTestSupport.pdf writes into a per-test temporary folder. The static helpers open, menuPage,
 * text and clickTool are also used by SignJobsTest: open starts a viewer from "pdf" and "password"
 * extras and blocks until the document is shown or a password dialog appears; menuPage brings up a
 * side-menu page by slot and lays out its list; clickTool taps a tools row by its label. Each test
 * checks the outcome in the views, in the intents the activity records as started, or by reading
 * the file again through DalnedorFEA. Steps that post work to the main looper are followed by an
 * explicit idle or a waitFor poll before anything is checked.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import static com.dalnedor.android.namirialfeagui.GuiTestSupport.pdf;
import static com.dalnedor.android.namirialfeagui.GuiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import com.dalnedor.android.namirialfea.DalnedorFEA;
import com.dalnedor.android.namirialfea.DalnedorFEAData;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.pdf.menu.SMPSignaturesEmpty;

import com.itextpdf.license.LicenseKey;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Viewing a PDF as OfflineSignFragment opens it: pages, fields, password, tools; a signed signature in detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDFViewerJobsTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so every test can create its
     * own contract.pdf under the same name.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Generic so that a subclass such as NoThumbsViewer can be opened the same way; the controller
     * is returned rather than the activity, so callers can save its state, destroy it and rebuild
     * it.
     */
    static <T extends PDFViewerActivity> ActivityController<T> open(Class<T> type, File pdf, String password) throws Exception {
        // An empty password is what the tests pass for an unencrypted file.
        Intent intent = new Intent().putExtra("pdf", pdf.getPath()).putExtra("password", password);
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views exist before the wait starts.
        final ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // && binds tighter than ||, so the wait ends either when the document is open and its
        // title is filled, or when a password dialog exists. The second branch lets an encrypted
        // file return here without ever opening; without it the wait would never end for that
        // file.
        waitFor(() -> controller.get().getFragment().getStatus().documentOpened
                && ((TextView) controller.get().findViewById(R.id.pdfvieweractivity_toolbar_title)).getText().length() > 0
                || controller.get().getSupportFragmentManager().findFragmentByTag("PASSWORD_DIALOG") != null);
        return controller;
    }

    /**
     * Slots used by these tests: 2 is the empty-signatures page, 3 the signed-signatures page and
     * 4 the tools page. The list id must be the one that the chosen page inflates.
     */
    static RecyclerView menuPage(PDFViewerActivity activity, int slot, int list) {
        activity.selectPdfMenuPage(slot);
        // Runs the page switch that was posted, so the new page's list can be found on the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(list);
        // A forced measure and layout at 600 by 1000 px makes the RecyclerView create its rows, so
        // getChildAt returns views; a single field per list fits easily.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 1000);
        return rv;
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void viewsAPdfWithItsPagesAndItsEmptyAndSignedFieldsInTheSideMenu() throws Exception {
        // Two pages, no password, and the last argument true, which these tests expect to give an
        // empty field sig1 and a signed field signed1.
        File file = pdf(folder.newFile("contract.pdf"), null, 2, true);
        PDFViewerActivity activity = open(PDFViewerActivity.class, file, "").get();

        assertEquals("contract.pdf", text(activity.getWindow().getDecorView(), R.id.pdfvieweractivity_toolbar_title));
        // The bottom bar shows the page count, 2 here, and starts on page 1.
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.pdfvieweractivity_bottombar_page_total));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.pdfvieweractivity_bottombar_page_current));
        assertTrue(activity.hasEmptySignature() && activity.hasSignedSignature());

        // Each list should hold one row, because the file has one field of each kind.
        RecyclerView empty = menuPage(activity, 2, R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_empty_rv);
        assertEquals(1, empty.getAdapter().getItemCount());
        assertEquals("sig1", text(empty.getChildAt(0), R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_item_blank_name));
        RecyclerView signed = menuPage(activity, 3, R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_signed_rv);
        assertEquals(1, signed.getAdapter().getItemCount());
        assertEquals("signed1", text(signed.getChildAt(0), R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_signatures_item_signed_name));

        // a tap on the empty field starts the wizard on it
        activity.onSignatureTapListener(activity.getSignatureFieldByName("sig1"));
        // The shadow only records the intent; SignActivity is not actually launched, so its extras
        // are checked directly.
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), wizard.getComponent().getClassName());
        // The "jsonFields" extra is a JSON string: the first entry of its "pdfs" array names the
        // file's path and lists only the tapped field.
        JSONObject pdf = new JSONObject(wizard.getStringExtra("jsonFields")).getJSONArray("pdfs").getJSONObject(0);
        assertEquals(file.getPath(), pdf.getString("fileName"));
        assertEquals("sig1", pdf.getJSONArray("signatureFields").getString(0));
    }

    @Test
    public void asksForThePasswordAgainUntilItIsRight() throws Exception {
        // Encrypted with "secret"; one page and no signed field.
        File file = pdf(folder.newFile("secret.pdf"), "secret", 1, false);
        final PDFViewerActivity activity = open(PDFViewerActivity.class, file, "").get();
        // Opened with an empty password, the document stays closed and open() returned because the
        // password dialog appeared.
        assertTrue(!activity.getFragment().getStatus().documentOpened);

        // The wrong password comes first, so the dialog's answer is checked for both a rejected
        // and an accepted password.
        for (String password : new String[]{"wrong", "secret"}) {
            // Looked up again on each pass, because a rejected password leads to a new dialog
            // instance.
            final Fragment asked = activity.getSupportFragmentManager().findFragmentByTag("PASSWORD_DIALOG");
            TextInputLayout input = ((DialogFragment) asked).getDialog().findViewById(R.id.dialog_text_input_layout);
            input.getEditText().setText(password);
            ((DialogFragment) asked).getDialog().findViewById(R.id.dialog_text_ok).performClick();
            // The wait ends when the fields are loaded (right password) or when a dialog other
            // than the one just answered is showing (wrong password). The comparison with asked
            // keeps the old dialog from ending the wait too early.
            waitFor(() -> activity.getEmptySignatureFields() != null
                    || activity.getSupportFragmentManager().findFragmentByTag("PASSWORD_DIALOG") != asked
                    && activity.getSupportFragmentManager().findFragmentByTag("PASSWORD_DIALOG") != null);
            // documentOpened is false after "wrong" and true after "secret".
            assertEquals(password.equals("secret"), activity.getFragment().getStatus().documentOpened);
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PASSWORD_DIALOG"));
        // The activity keeps the password that opened the file.
        assertEquals("secret", activity.getPDFPassword());

        // a file that is no PDF is told, and goes to no viewer
        File broken = folder.newFile("broken.pdf");
        // Bytes that no PDF reader accepts, written over the empty file that newFile created.
        java.nio.file.Files.write(broken.toPath(), "no pdf".getBytes());
        // Built directly rather than through open(), whose wait needs either an open document or a
        // password dialog, and neither appears for this file.
        PDFViewerActivity failed = Robolectric.buildActivity(PDFViewerActivity.class,
                new Intent().putExtra("pdf", broken.getPath()).putExtra("password", "")).setup().get();
        // The failure is shown in an AlertDialog; the wait lasts until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(failed.getString(R.string.unable_open_file), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(failed.getFragment().getStatus().documentOpened);
    }

    /**
     * Rows are matched by their visible label, so the names depend on the English strings. Every
     * row with that label is clicked, and a name that matches no row does nothing.
     */
    static void clickTool(PDFViewerActivity activity, String name) {
        RecyclerView tools = menuPage(activity, 4, R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_tools_rv);
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView label = tools.getChildAt(i).findViewById(R.id.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_tools_item_name);
            if (label != null && label.getText().toString().equals(name)) tools.getChildAt(i).performClick();
        }
        // Runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flattensOnlyBehindTheITextLicenceAndSharesFromTheToolsMenu() throws Exception {
        File file = pdf(folder.newFile("contract.pdf"), null, 1, true);
        // Unlicensed first, then licensed; the file is still signed in the second pass because
        // flattening did nothing in the first.
        for (boolean licensed : new boolean[]{false, true}) {
            final PDFViewerActivity activity = open(PDFViewerActivity.class, file, "").get();
            // Set after the viewer is open and before the Flatten tool is used.
            LicenseKey.setTrial(!licensed);
            try {
                clickTool(activity, "Flatten");
                // the document is signed: confirm, then keep the empty field
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
                // The progress dialog field is cleared when the flatten job ends, whether it
                // succeeded or not.
                waitFor(() -> activity.mProgressDialog == null);
            } finally {
                // Restored to trial so that later iterations and tests run unlicensed.
                LicenseKey.setTrial(true);
            }
            // Reads the file back from disk with an empty password to see what the job wrote.
            DalnedorFEA fea = new DalnedorFEA(file.getPath(), "");
            // Licensed: the signed field is flattened away (0 left). Unlicensed: it stays (1). The
            // empty sig1 survives either way.
            assertEquals(licensed ? 0 : 1, fea.getSignatureFieldsSigned().size());
            assertEquals("sig1", fea.getSignatureFieldsEmpty().get(0).name);

            clickTool(activity, "Share");
            // The started activity is a chooser; the ACTION_SEND intent travels inside it under
            // EXTRA_INTENT.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The file is shared through a content URI whose path is the file's own path.
            assertEquals(file.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }
    }

    /** A viewer without the thumbnails page: the side-menu list positions no longer match the pages' slots. */
    public static class NoThumbsViewer extends PDFViewerActivity {
        /**
         * Sets a MaterialComponents theme before super.onCreate, so the theme is in place when the
         * layout is inflated.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        /**
         * Dropping the thumbnails page shifts every later side-menu page down one list position,
         * while the slot numbers used by selectPdfMenuPage stay the same.
         */
        @Override
        public boolean isPdfMenuThumbsVisible() {
            return false;
        }
    }

    @Test
    public void opensAndRestoresSideMenuPagesByTheirSlotWhenAPageIsHidden() throws Exception {
        // One page with a signed field, so both signature pages have content.
        File file = pdf(folder.newFile("contract.pdf"), null, 1, true);
        ActivityController<NoThumbsViewer> controller = open(NoThumbsViewer.class, file, "");

        // the tools' "sign a field" opens the empty signatures page (slot 2, list position 1)
        controller.get().selectPdfMenuPage(2);
        // Runs the page change so the page fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The page fragment is found by the tag "PAGE_FRAGMENT"; slot 2 must give the
        // empty-signatures page even though it sits at list position 1.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("PAGE_FRAGMENT") instanceof SMPSignaturesEmpty);

        Bundle state = new Bundle();
        // The state is saved before the activity is torn down, in the same order as a real
        // configuration change.
        controller.saveInstanceState(state).pause().stop().destroy();
        // The same intent reopens the same file; setup(state) hands the saved bundle to onCreate.
        final ActivityController<NoThumbsViewer> again = Robolectric.buildActivity(NoThumbsViewer.class, controller.getIntent()).setup(state);
        waitFor(() -> text(again.get().getWindow().getDecorView(), R.id.pdfvieweractivity_toolbar_title).length() > 0);
        // The restored page is still the empty-signatures one, so the restore also follows the
        // slot and not the list position.
        assertTrue(again.get().getSupportFragmentManager().findFragmentByTag("PAGE_FRAGMENT") instanceof SMPSignaturesEmpty);
    }

    @Test
    public void reloadsTheFieldsWhenTheSignScreenReturnsNoLists() throws Exception {
        // No signed field, so the only field is the empty sig1.
        final File file = pdf(folder.newFile("contract.pdf"), null, 1, false);
        final PDFViewerActivity activity = open(PDFViewerActivity.class, file, "").get();
        activity.startWizard();
        // Takes the SignActivity intent so a result can be returned for it.
        Intent sign = shadowOf(activity).getNextStartedActivity();

        // receiveResult calls onActivityResult with the request code the activity used. A
        // cancelled result with an empty intent carries no field lists, so the viewer must read
        // them from the file again.
        shadowOf(activity).receiveResult(sign, android.app.Activity.RESULT_CANCELED, new Intent());
        waitFor(() -> activity.getEmptySignatureFields() != null);
        assertEquals("sig1", activity.getEmptySignatureFields().get(0).name);

        // lists that were cleared when the state was saved are read again after recreation
        ActivityController<PDFViewerActivity> controller = open(PDFViewerActivity.class, file, "");
        // Both lists are cleared before saving, so the saved state holds none.
        controller.get().getFragment().setEmptySignatureFields(null);
        controller.get().getFragment().setSignedSignatureFields(null);
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        final PDFViewerActivity again = Robolectric.buildActivity(PDFViewerActivity.class, controller.getIntent()).setup(state).get();
        // The title is filled once the document is open again; only then are the fields checked.
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.pdfvieweractivity_toolbar_title).length() > 0);
        // The recreated viewer reads the fields from the file, since the saved state had no lists.
        assertEquals("sig1", again.getEmptySignatureFields().get(0).name);
    }

    /** SignedSignatureActivity started as showSignedFieldInfo starts it. */
    private static View inspect(File file, String name) throws Exception {
        // Serialized signed fields of the file, passed under "signedSignatureFields" as the
        // activity expects.
        ArrayList<String> signed = new ArrayList<>();
        for (DalnedorFEAData.SignatureFieldSigned field : new DalnedorFEA(file.getPath(), "").getSignatureFieldsSigned())
            signed.add(field.serialize());
        Intent intent = new Intent().putExtra("key_pdf", file.getPath()).putExtra("key_password", "")
                .putExtra("key_signaturename", name).putStringArrayListExtra("signedSignatureFields", signed);
        // The decor view is returned so a caller can read any view of the screen.
        return Robolectric.buildActivity(SignedSignatureActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    @Test
    public void showsASignedSignatureInFourTabsAndNothingForAnUnknownName() throws Exception {
        File file = pdf(folder.newFile("contract.pdf"), null, 1, true);
        // The signed field that the fourth pdf() argument true puts in the file.
        View screen = inspect(file, "signed1");

        TabLayout tabs = screen.findViewById(R.id.tabs);
        // Four tabs; the one at index 1 is the signer tab.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Signer", tabs.getTabAt(1).getText());
        assertEquals("signed1", text(screen, R.id.activity_signedsignature_info_name));
        assertEquals("Test", text(screen, R.id.activity_signedsignature_info_reason));
        ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Test Signer", text(screen, R.id.activity_signedsignature_user_name));

        // no details of the signature seen before
        assertEquals("", text(inspect(file, "unknown"), R.id.activity_signedsignature_info_name));
    }
}
