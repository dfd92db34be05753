/*
 * Describes one photo to be written to disk: target path, description, optional maximum size and
 * output encoding. It is Parcelable, so it can travel inside Camera2Settings. savePhoto fits a
 * captured bitmap inside width by heigth while keeping its aspect ratio. It then passes the
 * bitmap, the format chosen by compressFormat and the quality to Bitmaps.saveBitmapToFile, whose
 * Boolean it returns.
 */
package com.dalnedor.android.namirialcamera.camera2

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.dalnedor.android.utils.Bitmaps
import java.io.File
import java.util.Locale

data class Photo(
        val path: String,
        val description : String,
        val width : Int,
        val heigth : Int,
        val crop : Boolean = false,
        val format : String = "JPEG",
        val quality: Int = 100
) : Parcelable {
    /**
     * The order matches writeToParcel. The !! on path, description and format makes a parcel
     * holding null there throw.
     */
    constructor(parcel: Parcel) : this (
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readInt()
    )

    internal fun savePhoto(bitmap: Bitmap) : Boolean {
        // If either dimension is zero or negative, scaling is skipped and the bitmap is saved at
        // its own size.
        return if (width > 0 && heigth > 0) {
            // Scaled size is derived from the bitmap's own aspect ratio
            val tempBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    with(bitmap) {
                        // Inside with(bitmap), width and height are the bitmap's; the target is
                        // this@Photo.width by heigth. Example: a 400x300 bitmap has ratio 1.333…, so a
                        // target width of 200 gives scaledHeight = (200 / 1.333…).toInt() = 150.
                        // Float truncation can lose a pixel.
                        var scaledWidth = this@Photo.width
                        var scaledHeight = (this@Photo.width / (width.toFloat() / height)).toInt()
                        if (scaledHeight > heigth) {
                            // Height-bound case: a 400x300 bitmap with a 200x100 target first
                            // gives scaledHeight 150, which is above 100. So scaledWidth becomes
                            // (100 * 1.333…).toInt() = 133 and scaledHeight becomes 100.
                            scaledWidth = (heigth * (width.toFloat() / height)).toInt()
                            scaledHeight = heigth
                        }
                        scaledWidth
                    },
                    with(bitmap) {
                        // Repeats the same computation as the width block but returns the height.
                        // Both blocks must stay identical or the two dimensions would come from
                        // different rules.
                        var scaledWidth = this@Photo.width
                        var scaledHeight = (this@Photo.width / (width.toFloat() / height)).toInt()
                        if (scaledHeight > heigth) {
                            scaledWidth = (heigth * (width.toFloat() / height)).toInt()
                            scaledHeight = heigth
                        }
                        scaledHeight
                    },
                    true)
            // The returned Boolean is whatever saveBitmapToFile reports for the scaled bitmap.
            Bitmaps.saveBitmapToFile(tempBitmap, compressFormat(), quality, File(path))
        } else Bitmaps.saveBitmapToFile(bitmap, compressFormat(), quality, File(path))
    }


    /**
     * Any empty or unrecognised format falls back to JPEG. Matching is case-insensitive, so "png"
     * selects PNG and "jpg" selects JPEG.
     */
    private fun compressFormat(): Bitmap.CompressFormat {
        var imageFormat = Bitmap.CompressFormat.JPEG
        if (format != "") {
            // Locale.ENGLISH keeps upper-casing independent of the device locale, so "jpg" always
            // becomes "JPG".
            when (format.toUpperCase(Locale.ENGLISH)) {
                "JPG", "JPEG" -> imageFormat = Bitmap.CompressFormat.JPEG
                "PNG" -> imageFormat = Bitmap.CompressFormat.PNG
                "WEBP" -> imageFormat = Bitmap.CompressFormat.WEBP
            }
        }
        return imageFormat
    }

    /**
     * Write order must stay in step with the Parcel constructor, which reads positionally.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(description)
        dest.writeInt(width)
        dest.writeInt(heigth)
        dest.writeByte(if (crop) 1 else 0)
        dest.writeString(format)
        dest.writeInt(quality)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Photo> = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(source: Parcel): Photo {
                return Photo(source)
            }

            override fun newArray(size: Int): Array<Photo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
