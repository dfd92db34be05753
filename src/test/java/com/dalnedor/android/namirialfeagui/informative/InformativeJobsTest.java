/*
 * Drives InformativeActivity under Robolectric in two ways. The first test builds a Wizard with
 * the informative flag, launches SignActivity, and takes the intent it starts to build the notice
 * screen. There it checks that missing owner data shows as blanks, never "null". The second starts
 * the notice directly with owner and signer extras and walks its pages with the next button. It
 * answers the camera request with JPEG files it writes itself, then checks the result's form
 * bundle, photo paths and a PDF with an empty "informative_signature" field.
 */
package com.dalnedor.android.namirialfeagui.informative;

import static com.dalnedor.android.namirialfeagui.GuiTestSupport.pdf;
import static com.dalnedor.android.namirialfeagui.GuiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.dalnedor.android.namirialcamera.camera2.Camera2Activity;
import com.dalnedor.android.namirialfea.DalnedorFEA;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.namirialfeagui.pdf.SignActivity;
import com.dalnedor.android.namirialfeagui.pdf.Wizard;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.ArrayList;

/** The privacy notice flow, started with the extras SignActivity sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformativeJobsTest {

    /**
     * A fresh folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void withoutInformativeDataTheSignScreenOpensANoticeWithBlanks() throws Exception {
        Wizard wizard = new Wizard();
        wizard.setInformative(true);
        // A one-page unsigned PDF holding "sig1".
        Wizard.WizardPDF wizardPDF = new Wizard.WizardPDF(pdf(folder.newFile("contract.pdf"), null, 1, false).getPath(), "");
        wizardPDF.addSignatureField(new Wizard.WizardSignatureField("sig1", true));
        wizard.addWizardPDF(wizardPDF);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, new Intent().putExtra("jsonFields", wizard.toJSONString())).setup().get();
        // Only the intent is recorded, and the notice activity is not run, so it is built from
        // this intent next.
        Intent notice = shadowOf(sign).getNextStartedActivity();
        assertEquals(InformativeActivity.class.getName(), notice.getComponent().getClassName());

        InformativeActivity activity = Robolectric.buildActivity(InformativeActivity.class, notice).setup().get();
        String text = ((TextView) activity.findViewById(R.id.fragment_informative_text)).getText().toString();
        // With no owner extras each placeholder is empty, leaving "()" and bare punctuation.
        assertTrue(text, text.contains("(), as data controller") && text.contains("writing to . Further information: ."));
        assertFalse(text, text.contains("null"));
    }

    @Test
    public void turnsTheNoticeTheFormAndTheDocumentPhotosIntoAPdfToSign() throws Exception {
        // documentPhoto turns on the photo page; the birth date is left out on purpose.
        Intent intent = new Intent().putExtra("documentPhoto", true).putExtra("deviceOwner", "Acme Srl")
                .putExtra("deviceOwnerShort", "Acme").putExtra("deviceOwnerEmail", "privacy@acme.example")
                .putExtra("deviceOwnerWeb", "acme.example").putExtra("socialNumber", "RSSMRA80A01H501U")
                .putExtra("surnameName", "Rossi Mario").putExtra("birthPlace", "Roma");
        final InformativeActivity activity = Robolectric.buildActivity(InformativeActivity.class, intent).setup().get();
        // Owner name and short name are shown as "Acme Srl (Acme)".
        assertTrue(((TextView) activity.findViewById(R.id.fragment_informative_text)).getText().toString().contains("Acme Srl (Acme)"));

        // Leaves the notice page for the form.
        next(activity);
        // the birth date was not given: the form stays, the field asks for it
        next(activity);
        TextInputLayout birthDate = activity.findViewById(R.id.fragment_informative_form_birthdate);
        // Next is refused and the empty birth date is marked "Required".
        assertEquals("Required", birthDate.getError());
        birthDate.getEditText().setText("01/01/1980");
        next(activity);

        // the photo page takes front and back of the document through the camera wizard
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(Camera2Activity.class.getName(), camera.getComponent().getClassName());
        // Each "photos" entry names an outputPath; a 60 by 40 JPEG is written there, as a capture
        // would be.
        JSONArray photos = new JSONObject(camera.getStringExtra("jsonFields")).getJSONArray("photos");
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < photos.length(); i++) {
            paths.add(photos.getJSONObject(i).getString("outputPath"));
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(paths.get(i)));
        }
        // Returns the paths in request order, so the second one is the rear photo.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putStringArrayListExtra("outputPaths", paths));
        // The last next builds the PDF off the main thread, so the test waits for finish.
        next(activity);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Bundle form = result.getBundleExtra("resultForm");
        assertEquals("Rossi Mario", form.getString("surnameName"));
        // Only the length is checked, ten characters.
        assertEquals(10, form.getString("date").length());
        assertEquals(paths.get(1), result.getBundleExtra("resultPhoto").getString("rearPath"));
        // The result URI's path is the generated PDF, opened with an empty password.
        assertEquals("informative_signature", new DalnedorFEA(result.getData().getPath(), "").getSignatureFieldsEmpty().get(0).name);
    }

    /**
     * Clicks, then runs the looper so posted work is done before the next assertion.
     */
    private static void next(Activity activity) {
        activity.findViewById(R.id.informative_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
