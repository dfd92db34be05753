/*
 * Carries camera session settings (label, face detection flag, camera index, current photo
 * position and the photos to take) across Android Parcel boundaries. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and CREATOR routes unparcelling through
 * it. isLastPhoto changes photoIndex, so the session is stepped by calling it once per captured
 * photo.
 */
package com.dalnedor.android.namirialcamera.camera2

import android.os.Parcel
import android.os.Parcelable

internal data class Camera2Settings (
    val label: String?,
    val faceDetection: Boolean,
    val cameraIndex: Int,
    var photoIndex: Int,
    val photos: ArrayList<Photo>?
) : Parcelable {
    /**
     * The photos list is always rebuilt as a new non-null ArrayList here.
     */
    constructor(source: Parcel) : this (
        source.readString(),
        source.readByte() != 0.toByte(),
        source.readInt(),
        source.readInt(),
        ArrayList<Photo>().also { source.readList(it, Photo::class.java.classLoader) }
    )

    // Advances to the next photo and tells whether the sequence is finished.
    internal fun isLastPhoto() : Boolean {
        // Increments before comparing: with 3 photos and photoIndex 2, it becomes 3 and returns
        // true. photos!! throws if the list is null.
        photoIndex++
        return photoIndex >= photos!!.size
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeByte(if (faceDetection) 1 else 0)
        dest.writeInt(cameraIndex)
        dest.writeInt(photoIndex)
        dest.writeList(photos)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Camera2Settings> = object : Parcelable.Creator<Camera2Settings> {
            override fun createFromParcel(source: Parcel): Camera2Settings {
                return Camera2Settings(source)
            }

            override fun newArray(size: Int): Array<Camera2Settings?> {
                return arrayOfNulls(size)
            }
        }
    }

}
