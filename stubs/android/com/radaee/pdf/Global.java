// Stand-in for the Radaee PDF library (native engine, not to be had): settings and activation, which refuses every key.
package com.radaee.pdf;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public class Global {
    public static String tmp_path = null;
    public static int selColor = 0x400000C0;
    public static float zoomLevel = 3;
    public static int render_mode = 2;

    public static boolean Init(Activity act, int license_type, String company, String mail, String serial) {
        // No key is valid for this stand-in: the library stays in reader mode and paid calls fail.
        Init(act);
        return false;
    }

    public static boolean Init(Context context) {
        File dir = new File(context.getCacheDir(), "rdtmp");
        dir.mkdirs();
        tmp_path = dir.getAbsolutePath();
        return true;
    }

    /**
     * Ignores the color, unlike Radaee, which applies it to annotations.
     */
    public static void setAnnotTransparency(int color) {
    }

    public static void default_config() {
        selColor = 0x400000C0;
        zoomLevel = 3;
        render_mode = 2;
    }
}
