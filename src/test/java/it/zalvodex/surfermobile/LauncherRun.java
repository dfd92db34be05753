/*
 * Starts the app's launcher screen under Robolectric with native graphics, against a local
 * TopMediaServer loaded from a data file and a local licence server, each on a port taken from a
 * system property or its default. It builds ConnectionsActivity, runs the main looper, and prints
 * both server URLs. printTexts then prints every shown, non-blank text in the view tree, and the
 * decor view is drawn into a bitmap saved as PNG. Both servers stop in finally, even when setup,
 * drawing or writing fails.
 */
package it.zalvodex.surfermobile;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.zalvodex.surfermobile.ui.view.activity.ConnectionsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.dalnedor.android.namirialfea.license.server.LicenseServerStandIn;

import topmedia.TopMediaServer;

/**
 * Starts the program as a user would: the TopMediaService and licence stand-ins on 127.0.0.1, then the launcher
 * activity under Robolectric. Prints the first screen's texts and saves its screenshot.
 * Run: mvn -q -B test -Dtest=LauncherRun (-Dtopmedia.port=8090, -Dscreenshot=target/connections.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun {

    @Test
    public void start() throws Exception {
        // The data file path is relative to the working directory.
        TopMediaServer server = TopMediaServer.start(Integer.getInteger("topmedia.port", 8090), new File("stubs/server/topmedia-data.json"));
        LicenseServerStandIn licenceServer = LicenseServerStandIn.start(Integer.getInteger(LicenseServerStandIn.PORT_PROPERTY, LicenseServerStandIn.DEFAULT_PORT));
        try {
            ConnectionsActivity activity = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
            // Runs work posted during setup before the views are read.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("TopMediaService stand-in: " + server.url() + "/TopMediaService");
            System.out.println("Licence server stand-in: " + licenceServer.getBaseUrl() + LicenseServerStandIn.PATH);
            System.out.println("First screen (" + activity.getClass().getSimpleName() + "):");
            printTexts(root);

            // NATIVE graphics mode lets draw produce real pixels at the decor view's laid-out
            // size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("screenshot", "target/connections.png"));
            // The absolute form gives a bare file name a parent directory to create.
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
            licenceServer.stop();
        }
    }

    /**
     * Walks depth-first in child order; a view that is not shown skips its whole subtree, and
     * blank texts are not printed.
     */
    static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
