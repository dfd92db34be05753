/*
 * Writes the bytes of a camera Image's first plane to a file when run, so the work can go to a
 * background thread or executor. The Image is closed in a finally block whether or not the write
 * succeeds. The stream is closed in a second step that is reached only after a successful open and
 * write. I/O failures are logged under TAG and not thrown.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.media.Image;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ImageSaver implements Runnable {

    /**
     * The image we read and save.
     */
    private final Image image;

    /**
     * The file we save the image into.
     */
    private final File file;

    public ImageSaver(Image image, File file) {
        this.image = image;
        this.file = file;
    }

    @Override

    public void run() {
        // Only plane 0 is read. For a single-plane format such as JPEG, that plane holds the whole
        // encoded image.
        Image.Plane plane = image.getPlanes()[0];

        ByteBuffer buffer = plane.getBuffer();
        // The remaining() bytes from the buffer's position are copied out before the Image is
        // closed, because the plane's buffer stops being valid once the image is released.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        FileOutputStream output;

        try {
            output = new FileOutputStream(file);
            output.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return;
        } finally {
            // Runs on both the normal path and the early return, so the Image is always handed
            // back to its source.
            image.close();
        }
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
    private static String TAG = "ImageSaver";
}
