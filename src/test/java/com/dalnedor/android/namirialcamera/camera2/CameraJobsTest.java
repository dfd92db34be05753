/*
 * Drives the camera wizard end to end in Robolectric, through two photos. It builds a Wizard with
 * two JPEG outputs, starts it from a plain activity and launches the Camera2Activity the wizard
 * asked for. It then plays the device's part: it makes the preview surface available and, after
 * each press of the shot button, hands the camera callback JPEG bytes. Once both photos are
 * confirmed, it checks that the activity's result carries the two output paths and that the second
 * file decodes.
 */
package com.dalnedor.android.namirialcamera.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnedor.android.namirialcamera.Camera;
import com.dalnedor.android.namirialcamera.R;
import com.dalnedor.android.namirialcamera.Wizard;
import com.dalnedor.android.namirialfeagui.GuiTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/** Photos through the camera wizard, as OfflineSignFragment.capturePhotos takes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void takesTheWizardsPhotosOneAfterTheOther() throws Exception {
        // The camera fragment opens the camera only when this permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GuiTestSupport.addBackCamera();
        Wizard wizard = new Wizard();
        // Each photo gets its own file in the temporary folder, and its file name as the
        // description the activity shows.
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            Wizard.WizardPhoto photo = new Wizard.WizardPhoto();
            photo.setOutputPath(new File(folder.getRoot(), name).getPath());
            photo.setDescription(name);
            photo.setOutputWidth(320);
            photo.setOutputHeight(240);
            photo.setCompressFormat(Bitmap.CompressFormat.JPEG);
            wizard.addWizardPhoto(photo);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startWizard only starts an activity here; the test collects that intent below with
        // getNextStartedActivity.
        wizard.startWizard(caller, 1981);
        Camera2Activity activity = Robolectric.buildActivity(Camera2Activity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The test needs the camera's callback, so it reads the first fragment's private mCamera
        // field.
        Camera camera = ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "mCamera");
        // the preview surface the device's TextureView would get
        AutoFitTextureView texture = activity.findViewById(R.id.texture);
        // Calls the listener the activity set on the texture view, as the system would once a
        // surface exists: texture name 0 and a 480 by 640 portrait size.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);

        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            // The description names the photo the wizard expects next, which checks the order of
            // the photos.
            assertEquals(name, ((TextView) activity.findViewById(R.id.camera2_textView_description)).getText().toString());
            activity.findViewById(R.id.camera_fab_shot).performClick();
            // the device's capture ends in the JPEG bytes of the camera's callback
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // A blank 640 by 480 bitmap compressed to JPEG at quality 90 gives bytes that decode.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            camera.getCallback().onPictureTaken(jpeg.toByteArray());
            // The shot is shown for review before the OK button accepts it.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.camera2_imageView_photo).getVisibility());
            activity.findViewById(R.id.camera_fab_ok).performClick();
            // Runs the main-looper work posted by the OK click before the next round or the result
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // One path per wizard photo, under the extra outputPaths.
        ArrayList<String> paths = shadowOf(activity).getResultIntent().getStringArrayListExtra("outputPaths");
        assertEquals(2, paths.size());
        assertNotNull(BitmapFactory.decodeFile(paths.get(1)));
    }
}
