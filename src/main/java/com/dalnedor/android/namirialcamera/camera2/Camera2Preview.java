/*
 * Adapts an AutoFitTextureView to CameraPreview. It exposes the view, a Surface over its
 * SurfaceTexture, and SurfaceTexture as the output class. The listener installed by the
 * constructor runs on surface availability and on size changes. Each time it records the size,
 * recomputes the transform with configureTransform, and dispatches a surface-changed event.
 * setDisplayOrientation uses updateTransform instead. Both methods replace the texture view's
 * matrix, so whichever runs last decides the transform.
 */
package com.dalnedor.android.namirialcamera.camera2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.dalnedor.android.namirialcamera.CameraPreview;

public final class Camera2Preview extends CameraPreview {

    private final AutoFitTextureView textureView;
    private final TextureView.SurfaceTextureListener surfaceTextureListener;
    private int displayOrientation;

    @Override
    public Surface getSurface() {
        // A new Surface is created on every call, wrapping the texture as it is now; check isReady
        // first, since the texture is null until it becomes available.
        return new Surface(this.textureView.getSurfaceTexture());
    }

    @Override
    public View getView() {
        return (View)this.textureView;
    }

    @Override
    public Class<?> getOutputClass() {
        return SurfaceTexture.class;
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        this.updateTransform();
    }

    @Override
    public boolean isReady() {
        return this.textureView.getSurfaceTexture() != null;
    }

    @Override
    public void setBufferSize(int width, int height) {
        // Requires the texture to exist, that is, isReady returns true.
        this.textureView.getSurfaceTexture().setDefaultBufferSize(width, height);
    }

    private final void updateTransform() {
        Matrix matrix = new Matrix();
        // For 90 and 270 the four view corners are remapped within the same width x height: at 90,
        // top-left goes to bottom-left and top-right to top-left; at 270, top-left goes to
        // top-right and top-right to bottom-right.
        if (this.displayOrientation % 180 == 90) {
            int width = this.getWidth();
            int height = this.getHeight();
            matrix.setPolyToPoly(new float[]{0.0F, 0.0F, (float)width, 0.0F, 0.0F, (float)height, (float)width, (float)height}, 0, this.displayOrientation == 90 ? new float[]{0.0F, (float)height, 0.0F, 0.0F, (float)width, (float)height, (float)width, 0.0F} : new float[]{(float)width, 0.0F, (float)width, (float)height, 0.0F, 0.0F, 0.0F, (float)height}, 0, 4);
        } else if (this.displayOrientation == 180) {
            // The centre uses integer division, so an odd size puts it half a pixel off.
            matrix.postRotate(180.0F, this.getWidth() / 2, this.getHeight() / 2);
        }

        this.textureView.setTransform(matrix);
    }

    /**
     * Takes displayOrientation in degrees. For 90 and 270 the rotation is orientation - 180,
     * so 90 gives -90 degrees and 270 gives +90. The scale takes the larger of the two ratios so the
     * rotated preview fills the view.
     */
    private final void configureTransform(int width, int height) {
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0.0F, 0.0F, (float)width, (float)height);
        // The texture rect uses this preview's height and width swapped; for example, with width
        // 1080 and height 1920 it is 1920x1080, and it is recentred on (540, 960) before the
        // mapping.
        RectF textuRect = new RectF(0.0F, 0.0F, (float)this.getHeight(), (float)this.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (90 == this.displayOrientation || 270 == this.displayOrientation) {
            textuRect.offset(centerX - textuRect.centerX(), centerY - textuRect.centerY());
            matrix.setRectToRect(viewRect, textuRect, Matrix.ScaleToFit.FILL);

            float scale = Math.max((float)height / (float)this.getHeight(), (float)width / (float)this.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate((float)(this.displayOrientation - 180), centerX, centerY);
        } else if (180 == this.displayOrientation) {
            matrix.postRotate(180.0F, centerX, centerY);
        }

        this.textureView.setTransform(matrix);
    }

    public Camera2Preview(AutoFitTextureView autoFitTextureView) {
        super();
        Intrinsics.checkParameterIsNotNull(autoFitTextureView, "autoFitTextureView");
        this.textureView = autoFitTextureView;
        this.surfaceTextureListener = (TextureView.SurfaceTextureListener)(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                Intrinsics.checkParameterIsNotNull(texture, "texture");
                // The size is stored before the transform and the dispatch, so both see the new
                // dimensions.
                Camera2Preview.this.setSize(width, height);
                Camera2Preview.this.configureTransform(width, height);
                Camera2Preview.this.dispatchSurfaceChanged();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                Intrinsics.checkParameterIsNotNull(texture, "texture");
                Camera2Preview.this.setSize(width, height);
                Camera2Preview.this.configureTransform(width, height);
                Camera2Preview.this.dispatchSurfaceChanged();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                Intrinsics.checkParameterIsNotNull(texture, "texture");
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                Intrinsics.checkParameterIsNotNull(texture, "texture");
            }
        });
        this.textureView.setSurfaceTextureListener((TextureView.SurfaceTextureListener)this.surfaceTextureListener);
    }
}
