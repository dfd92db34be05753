package com.dalnedor.android.namirialcamera

import android.view.Surface
import android.view.View

/**
 * Surface abstraction for a preview; it stores its size and notifies one listener of changes.
 */
abstract class CameraPreview {

    interface Callback {
        fun onSurfaceChanged()
    }

    /**
     * Only one listener is kept, and each assignment replaces the previous one.
     */
    var callback: Callback? = null

    private var width: Int = 0
    private var height: Int = 0

    /**
     * Does nothing until a callback has been set.
     */
    protected fun dispatchSurfaceChanged() {
        callback?.onSurfaceChanged()
    }

    /**
     * Stores the size without validating it and without notifying the listener.
     */
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    internal abstract fun setDisplayOrientation(displayOrientation: Int)

    internal abstract fun setBufferSize(width: Int, height: Int)

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    internal abstract fun getSurface(): Surface

    internal abstract fun getOutputClass(): Class<*>

    internal abstract fun getView(): View

    internal abstract fun isReady(): Boolean
}
