/*
 * Robolectric tests of signing through SignActivity and through a free area of PDFViewerActivity.
 * signScreen turns a Wizard into the JSON "jsonFields" extra that SignActivity reads: one PDF with
 * a required field sig1, and a photo when asked for. It then waits until the signature pad is in
 * its container. Tests draw on the pad with GuiTestSupport.stroke and press the navigation bar's
 * OK; the signing engine then refuses for lack of a licence. Each test checks the dialog, toast,
 * camera fragment or result code the user gets, and reads the file again with DalnedorFEA to
 * confirm that nothing was signed.
 */
package com.dalnedor.android.namirialfeagui.pdf;

import static com.dalnedor.android.namirialfeagui.GuiTestSupport.pdf;
import static com.dalnedor.android.namirialfeagui.GuiTestSupport.stroke;
import static com.dalnedor.android.namirialfeagui.GuiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalnedor.android.namirialcamera.camera1.CameraFragment;
import com.dalnedor.android.namirialfea.DalnedorFEA;
import com.dalnedor.android.namirialfeagui.GuiTestSupport;
import com.dalnedor.android.namirialfeagui.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Signing a field through the wizard and SignActivity, and a free area of the viewer. No licence is
 * installed: the signing engine refuses, and these tests show what the user then sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignJobsTest {

    /**
     * A fresh temporary folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** SignActivity started as PDFViewerActivity.signField starts it for field sig1. */
    private SignActivity signScreen(File file, boolean photoRequired) throws Exception {
        Wizard.WizardConfiguration configuration = new Wizard.WizardConfiguration();
        // With a photo required, OK opens the camera after the stroke instead of signing.
        configuration.setPhotoRequired(photoRequired);
        Wizard wizard = new Wizard();
        wizard.setWizardConfiguration(configuration);
        Wizard.WizardPDF wizardPDF = new Wizard.WizardPDF(file.getPath(), "");
        // Makes SignActivity work on the listed fields of this PDF.
        wizardPDF.setHandleSignatureFields(true);
        // The true flag makes the field required: an empty pad is refused in
        // aRequiredFieldIsNotLeftEmpty.
        wizardPDF.addSignatureField(new Wizard.WizardSignatureField("sig1", true));
        wizard.addWizardPDF(wizardPDF);
        // toJSONString serializes the whole wizard into the single extra that SignActivity reads.
        final SignActivity activity = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra("jsonFields", wizard.toJSONString())).setup().get();
        // The pad is added to its container after setup, so it has to be waited for.
        waitFor(() -> pad(activity) != null);
        return activity;
    }

    /**
     * Returns null while the container is missing or empty, so it can serve as a waitFor
     * condition.
     */
    private static View pad(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.fragment_sign_dalnedorFEASignatureView_container);
        return container == null || container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    @Test
    public void signingAFieldWithoutALicenceTellsTheRefusalAndClosesTheSignScreenWithTheFieldStillEmpty() throws Exception {
        File file = pdf(folder.newFile("contract.pdf"), null, 1, false);
        final SignActivity activity = signScreen(file, false);
        // The description and the total of signatures to make, 1 here for the single field.
        assertEquals("Customer", PDFViewerJobsTest.text(activity.getWindow().getDecorView(), R.id.signactivity_textview_description));
        assertEquals("1", PDFViewerJobsTest.text(activity.getWindow().getDecorView(), R.id.signwizard_navigationbar_texview_totalsignnumber));

        // A stroke on the pad, so OK has a signature to apply.
        stroke(pad(activity));
        activity.findViewById(R.id.signwizard_navigationbar_ok).performClick();
        // The refusal arrives as an AlertDialog with the message "No licence".
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("No licence", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The dialog is dismissed before the test waits for the screen to finish.
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(activity::isFinishing);

        // The sign screen ends cancelled, and the field on disk is still empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("sig1", new DalnedorFEA(file.getPath(), "").getSignatureFieldsEmpty().get(0).name);
    }

    @Test
    public void keepingTheFieldOrderKeepsTheAreaOfAnEarlierPdf() throws Exception {
        Wizard.WizardConfiguration configuration = new Wizard.WizardConfiguration();
        // Keeps the fields in the order the PDFs are listed, so the first PDF's area counts
        // towards the total.
        configuration.setKeepSignatureFieldsOrder(true);
        Wizard wizard = new Wizard();
        wizard.setWizardConfiguration(configuration);
        Wizard.WizardPDF first = new Wizard.WizardPDF(pdf(folder.newFile("first.pdf"), null, 1, false).getPath(), "");
        // The first PDF asks for an area rather than a field.
        first.addSignatureArea(new Wizard.WizardSignatureArea("Area", 0, 50, 700, 150, 50, false, true, "area1"));
        wizard.addWizardPDF(first);
        Wizard.WizardPDF second = new Wizard.WizardPDF(pdf(folder.newFile("second.pdf"), null, 1, false).getPath(), "");
        second.setHandleSignatureFields(true);
        second.addSignatureField(new Wizard.WizardSignatureField("sig1", true));
        wizard.addWizardPDF(second);
        final SignActivity activity = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra("jsonFields", wizard.toJSONString())).setup().get();
        waitFor(() -> pad(activity) != null);
        // The total is 2: the first PDF's area plus the second PDF's field sig1.
        assertEquals("2", PDFViewerJobsTest.text(activity.getWindow().getDecorView(), R.id.signwizard_navigationbar_texview_totalsignnumber));
    }

    @Test
    public void aRequiredFieldIsNotLeftEmpty() throws Exception {
        SignActivity activity = signScreen(pdf(folder.newFile("contract.pdf"), null, 1, false), false);

        // OK is pressed with nothing drawn on the pad.
        activity.findViewById(R.id.signwizard_navigationbar_ok).performClick();

        // The required field is refused with a toast, while the screen stays open and OK stays
        // usable.
        assertEquals("This signature is required.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.signwizard_navigationbar_ok).isEnabled());
    }

    @Test
    public void aFieldWithAPhotoOpensTheCameraShootsAndReturnsToThePad() throws Exception {
        // Camera permission and a back camera are both set up, so the camera fragment can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GuiTestSupport.addBackCamera();
        SignActivity activity = signScreen(pdf(folder.newFile("contract.pdf"), null, 1, false), true);
        View ok = activity.findViewById(R.id.signwizard_navigationbar_ok);
        View shot = activity.findViewById(R.id.signwizard_navigationbar_camera_shot);

        stroke(pad(activity));
        // With a photo required, OK replaces the pad with the camera fragment tagged "camera" and
        // hides itself.
        ok.performClick();
        // Runs the fragment transaction so the camera fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("camera"));
        assertEquals(View.GONE, ok.getVisibility());

        shot.performClick();
        // the capture is the device's; its picture reaches the screen as CameraFragment hands it on
        ((CameraFragment.OnCameraFragmentInteractionListener) activity).onPicture(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // Runs the posted removal of the camera fragment.
        shadowOf(Looper.getMainLooper()).idle();

        // Once a picture arrives, the camera closes, OK is shown again and the pad is back.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("camera"));
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertNotNull(pad(activity));
    }

    @Test
    public void signingAFreeAreaWithoutALicenceShowsTheErrorAndLeavesTheAreaMode() throws Exception {
        File file = pdf(folder.newFile("contract.pdf"), null, 1, false);
        final PDFViewerActivity activity = PDFViewerJobsTest.open(PDFViewerActivity.class, file, "").get();
        View root = activity.getWindow().getDecorView();
        // Draws the decor view once onto a bitmap the size of the window; the next line checks
        // that the page display parameters have then been filled.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        assertNotNull(activity.getPageDisplayParameters());

        // This tool adds a drawing area over the page, inside the main container.
        PDFViewerJobsTest.clickTool(activity, "Sign a free area");
        final ViewGroup area = activity.findViewById(R.id.pdfvieweractivity_maincontainer);
        // The area must be attached and laid out with a width before a stroke on it can count.
        waitFor(() -> area.getChildCount() == 1 && area.getChildAt(0).getWidth() > 0);
        stroke(area.getChildAt(0));
        activity.findViewById(R.id.pdfvieweractivity_signarea_sign_fab).performClick();
        // The job ends when the area is removed and the progress dialog field is cleared.
        waitFor(() -> area.getChildCount() == 0 && activity.mProgressDialog == null);

        // The refusal is shown as a toast carrying the LICENSE error code.
        assertTrue(ShadowToast.showedToast("Error code :" + DalnedorFEA.DalnedorFEAError.LICENSE.getValue()));
        // The start button is visible again, so the viewer has left the free-area mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdfvieweractivity_start_fab).getVisibility());
        assertTrue(new DalnedorFEA(file.getPath(), "").getSignatureFieldsSigned().isEmpty());
    }
}
