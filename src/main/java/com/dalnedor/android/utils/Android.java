package com.dalnedor.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import it.zalvodex.surfermobile.ExternalStoragePublicFileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;

public final class Android {

    /** Screen density buckets, in dots per inch. */
    public enum DPI {
        LDPI(DisplayMetrics.DENSITY_LOW),
        MDPI(DisplayMetrics.DENSITY_MEDIUM),
        HDPI(DisplayMetrics.DENSITY_HIGH),
        XHDPI(DisplayMetrics.DENSITY_XHIGH),
        XXHDPI(DisplayMetrics.DENSITY_XXHIGH),
        XXXHDPI(DisplayMetrics.DENSITY_XXXHIGH);

        private final int value;

        DPI(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final String UNKNOWN = "unknown";

    private Android() {
    }

    private static void setWindowVisibility(Window window, int visibility) {
        if (window != null) {
            window.getDecorView().setVisibility(visibility);
        }
    }

    /** Makes the dialog's window invisible without dismissing it. */
    public static void hideWindow(Dialog dialog) {
        if (dialog != null) {
            setWindowVisibility(dialog.getWindow(), View.INVISIBLE);
        }
    }

    /** Makes the activity's window invisible without finishing it. */
    public static void hideWindow(Activity activity) {
        setWindowVisibility(activity.getWindow(), View.INVISIBLE);
    }

    public static void showWindow(Dialog dialog) {
        if (dialog != null) {
            setWindowVisibility(dialog.getWindow(), View.VISIBLE);
        }
    }

    public static void showWindow(Activity activity) {
        setWindowVisibility(activity.getWindow(), View.VISIBLE);
    }

    public static void setKeepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearKeepScreenOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Keeps the activity in its current orientation until {@link #unlockOrientation(Activity)}. */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** @return the screen density bucket in dpi. */
    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** @return the mean of the screen's exact horizontal and vertical dpi. */
    public static float getDpiXY(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (metrics.xdpi + metrics.ydpi) / 2f;
    }

    /**
     * @return the hardware address of the Wi-Fi interface as "aa:bb:cc:dd:ee:ff", "unknown" when
     * it cannot be read.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return UNKNOWN;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            return UNKNOWN;
        }
        return UNKNOWN;
    }

    private static Intent buildPickFileIntent(Mime.TYPE[] mimes, String message) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimes == null || mimes.length == 0) {
            intent.setType(Mime.TYPE.ALL.getValue());
        } else {
            intent.setType(mimes[0].getValue());
            String[] types = new String[mimes.length];
            for (int i = 0; i < mimes.length; i++) {
                types[i] = mimes[i].getValue();
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        return Intent.createChooser(intent, message);
    }

    /**
     * Opens a file picker; the result arrives in the activity's onActivityResult under requestCode
     * and is read by {@link #pickFileHandleResult(Context, Intent)}.
     * @param mimes the accepted types, null for any.
     */
    public static void pickFile(Activity activity, int requestCode, Mime.TYPE[] mimes, String message) {
        activity.startActivityForResult(buildPickFileIntent(mimes, message), requestCode);
    }

    public static void pickFile(Fragment fragment, int requestCode, Mime.TYPE[] mimes, String message) {
        fragment.startActivityForResult(buildPickFileIntent(mimes, message), requestCode);
    }

    /**
     * @return the content of the file the picker returned, null when it returned none or it cannot be read.
     */
    public static byte[] pickFileHandleResult(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(data.getData())) {
            return in != null ? Files.readAll(in) : null;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Offers the file to the apps that can receive it. */
    public static void shareFile(Context context, File file, Mime.TYPE mime, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime.getValue());
        intent.putExtra(Intent.EXTRA_STREAM, ExternalStoragePublicFileProvider.getUriForFile("it.zalvodex.surfermobile.espfileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, message);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
