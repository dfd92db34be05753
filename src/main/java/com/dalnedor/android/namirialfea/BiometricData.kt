/*
 * Builds a text record of a handwritten signature from digitizer settings and sampled pen points.
 * init converts parallel coordinate, pressure and time arrays into BiometricPoint objects.
 * serialize emits key=value pairs in a fixed order, each ended by the separator from
 * NamDSPDFConstants. toByteArray prefixes a version header and either appends that text as bytes
 * or wraps it in a single-entry zip.
 */
package com.dalnedor.android.namirialfea

import com.dalnedor.android.namirialfea.DalnedorDSUtilsKt.serialize
import com.dalnedor.android.namirialfea.DalnedorGenericUtilsKt.format
import com.dalnedor.android.namirialfea.NamDSPDFConstants.INSTANCE as NamDSPDFConstants
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal class BiometricData(
    val digitizerInfo: BiometricSettings,
    rawSignaturePoints: FCSignatureGraphometric.SignatureArrays
) {
    var model = "0"
    var signaturePoints: ArrayList<BiometricPoint> = ArrayList<BiometricPoint>()
    private val formatVersion: String = "2"

    init {
        // Iterates over the indices of xs. If ys, pressures or times are shorter, indexing them
        // throws.
        for (i in rawSignaturePoints.xs.indices) {
            signaturePoints.add(BiometricPoint(rawSignaturePoints.xs[i], rawSignaturePoints.ys[i], rawSignaturePoints.pressures[i], rawSignaturePoints.times[i]))
        }
    }

    fun serialize(): String {
        // Every pair, including the last, ends with the separator. With the default model the
        // record starts "Model=0" followed by the separator.
        var s: String = "Model=" + model + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "ScreenWidthMM=" + format(digitizerInfo.scaleX, 2) + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "ScreenHeightMM=" + format(digitizerInfo.scaleY, 2) + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "ScreenWidthDefault=" + digitizerInfo.width + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "ScreenHeightDefault=" + digitizerInfo.height + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "SamplesRate=" + digitizerInfo.resolution + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "Resolution=" + digitizerInfo.strokeWidth + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "SignatureAreaWidth=" + digitizerInfo.penColor + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "SignatureAreaHeight=" + digitizerInfo.digitizerInfo + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "MaxX=" + digitizerInfo.maxX + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "MaxY=" + digitizerInfo.maxY + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "MaxPressure=" + digitizerInfo.pressureMax + NamDSPDFConstants.pdfBiometricDataSeparator
        s += "DeviceName=" + digitizerInfo.deviceName + NamDSPDFConstants.pdfBiometricDataSeparator
        // This serialize takes the point list, so it resolves to the imported top-level function
        // rather than recursing into this method.
        s += "Points=" + serialize(signaturePoints) + NamDSPDFConstants.pdfBiometricDataSeparator
        return s
    }

    // Output is the "<version>@" header followed by the serialized data, zipped when requested.
    fun toByteArray(useCompression: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // Kotlin's String.toByteArray() encodes as UTF-8 by default, in both branches.
        val serialized = serialize()
        var pdfFieldData : ByteArray? = null
        if (useCompression) {
            ByteArrayOutputStream().let { bos ->
                ByteArrayInputStream(serialized.toByteArray()).let { bis ->
                    ZipOutputStream(bos).let { zos ->
                        val entry = ZipEntry("biodata")
                        // The whole serialized text goes into one zip entry named "biodata".
                        zos.putNextEntry(entry)
                        zos.write(bis.readBytes())
                        // Closing the zip stream finishes the entry and writes the archive
                        // directory. Reading bos before this would yield an incomplete archive.
                        zos.close()
                        bis.close()
                    }
                    bos.close()
                    pdfFieldData = bos.toByteArray()
                }
                // The header stays outside the zip, so the version can be read before unzipping.
                // For example, "2@" is followed directly by the zip bytes.
                val header = "${formatVersion}@"
                output.write(header.toByteArray() + pdfFieldData!!)
            }
        } else {
            val header = "${formatVersion}@"
            // Uncompressed output is plain text such as "2@Model=0" plus the separator and the
            // remaining pairs.
            output.write(header.toByteArray() + serialized.toByteArray())
        }
        return output.toByteArray()
    }
}
