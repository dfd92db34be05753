/*
 * Signs a PDF with a PAdES-style detached signature, choosing between a PKCS#12 file path and a
 * stream as the key source. Callers configure the key source, an optional biometric certificate
 * and biometric data, then call signPAdES. It reuses an unsigned signature field or creates a new
 * one, and draws the recorded pen strokes as the widget appearance when biometric data is present.
 * It fills in the signature dictionary, can embed the biometric data encrypted for a recipient
 * certificate, and saves incrementally to a destination path.
 */
package com.dalnedor.android.namirialfea

import com.dalnedor.android.namirialfea.NamDSPDFConstants.INSTANCE as NamDSPDFConstants
import com.dalnedor.android.namirialfea.exceptions.InvalidPKCS12Exception
import com.dalnedor.android.namirialfea.exceptions.NoSignatureFieldException
import com.dalnedor.android.namirialfea.handler.LocalDalnedorSignatureHandler
import com.pdftron.pdf.Annot
import com.pdftron.pdf.ElementWriter
import com.pdftron.pdf.Field
import com.pdftron.pdf.PDFDoc
import com.pdftron.pdf.Rect
import com.pdftron.pdf.annots.Widget
import com.pdftron.sdf.SDFDoc
import com.pdftron.sdf.Doc
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.spongycastle.asn1.ASN1EncodableVector
import org.spongycastle.asn1.ASN1ObjectIdentifier
import org.spongycastle.asn1.DERSet
import org.spongycastle.asn1.DERUTF8String
import org.spongycastle.asn1.cms.Attribute
import org.spongycastle.asn1.cms.AttributeTable
import org.spongycastle.cms.CMSAlgorithm
import org.spongycastle.cms.CMSEnvelopedData
import org.spongycastle.cms.CMSEnvelopedDataGenerator
import org.spongycastle.cms.CMSException
import org.spongycastle.cms.CMSProcessableByteArray
import org.spongycastle.cms.SimpleAttributeTableGenerator
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator
import org.spongycastle.jce.provider.BouncyCastleProvider

class Sign {
    /**
     * Empty whenever the stream overload of setPKCS12 was the last one called; the path and stream
     * sources are mutually exclusive.
     */
    private var pkcs12Path = ""
    private var pkcs12Password = ""
    private var biometricData: BiometricData? = null
    /**
     * Optional placement for a newly created field; when null, the field is created on page 1 with
     * a zero-sized rectangle.
     */
    internal var signatureLayout: FieldBounds? = null

    private var pkcs12Stream: InputStream? = null
    /**
     * Decides which LocalDalnedorSignatureHandler constructor signPAdES uses; the stream is chosen
     * only when this is true and the stream is non-null.
     */
    private var usePkcs12Stream = false
    private var biometricDataCertificate: Certificate? = null
    /**
     * Embedding in signPAdES also requires both biometricData and biometricDataCertificate to be
     * set, so true alone embeds nothing.
     */
    var includeBiometricDataInDocument = true

    /**
     * Clears any earlier stream so a later signPAdES reads the key store from this path.
     */
    fun setPKCS12(path: String, password: String) {
        pkcs12Path = path
        pkcs12Password = password
        pkcs12Stream = null

        usePkcs12Stream = false
    }
    
    /**
     * Clears the path so the stream is the only key source; the stream is handed to the handler
     * when signPAdES runs.
     */
    fun setPKCS12(p12stream: InputStream, password: String) {
        pkcs12Stream = p12stream
        pkcs12Password = password
        pkcs12Path = ""

        usePkcs12Stream = true
    }

    /**
     * Parses DER or PEM X.509 bytes; a CertificateException from malformed input propagates to the
     * caller and leaves the previous certificate in place.
     */
    fun setBiometricDataCertificate(bs: ByteArray) {
        val cf = CertificateFactory.getInstance("X.509")
        biometricDataCertificate = cf.generateCertificate(ByteArrayInputStream(bs))
    }

    internal fun setBiometricData(biometricData: BiometricData) {
        this.biometricData = biometricData
    }

    /**
     * Opens the source PDF with the given password and picks or creates a signature field. It
     * attaches a local signature handler and, with biometric data, writes a stroke appearance. It
     * fills the signature dictionary and saves incrementally. It returns false if embedding fails
     * or the save throws; the document is closed on both paths.
     */
    @Throws(NoSignatureFieldException::class, InvalidPKCS12Exception::class)
    fun signPAdES(srcPdfPath: String, pdfPassword: String, destPdfPath: String, contactInfo: String, location: String, reason: String, signatureFieldName: String = ""): Boolean {
        val doc = PDFDoc(srcPdfPath).apply {
            initStdSecurityHandler(pdfPassword)
        }

        // Collects names of signature fields that have no value yet, so already-signed fields are
        // never reused.
        val signatureFields = ArrayList<String>().also { ret ->
            val fieldIter = doc.fieldIterator
            while (fieldIter.hasNext()) {
                val field = fieldIter.next() as Field
                if (field.type != Field.e_signature) continue
                if (field.value != null) continue
                ret.add(field.name)
            }
        }

        var sigField: Field
        var widgetAnnot: Annot
        var widget = Rect(0.0, 0.0, 0.0, 0.0)
        // A blank name, or one that is missing or already signed, falls through to creating a
        // fresh field instead of failing.
        if (signatureFieldName.isNotBlank() && signatureFields.contains(signatureFieldName)) {
            // Find it on the document
            try {
                sigField = doc.getField(signatureFieldName)
            } catch (e: Exception) {
                // Any lookup failure is rethrown as NoSignatureFieldException naming the field.
                throw NoSignatureFieldException("$signatureFieldName not available")
            }
            sigField.updateRect
            widgetAnnot = Annot(sigField.sdfObj)
        } else {
            // Create field

            val newSigFieldName = UUID.randomUUID().toString()
            // layout.pageIndex is passed straight to getPage as the page number, so it must follow
            // the same numbering as the default of 1.
            var pageNumber = 1
            signatureLayout?.let { layout ->
                pageNumber = layout.pageIndex
                // The rectangle runs from (left, top) to (left + width, top + height), so top is
                // used as the lower y bound.
                widget = Rect(
                    layout.left.toDouble(),
                    layout.top.toDouble(),
                    (layout.left + layout.width).toDouble(),
                    (layout.top + layout.height).toDouble()
                )
            }
            val pg = doc.getPage(pageNumber)

            // When an AcroForm dictionary exists but lacks a Fields array, an empty one is added
            // before fieldCreate; with no AcroForm entry nothing is changed.
            doc.root?.let { root ->
                val iterator = root.find("AcroForm")
                if (iterator.hasNext()) {
                    iterator.value()?.let { acroFormObj ->
                        if (acroFormObj.findObj("Fields") == null) {
                            acroFormObj.putArray("Fields")
                        }
                    }
                }
            }

            // The random UUID name keeps the new field from clashing with existing field names.
            sigField = doc.fieldCreate(newSigFieldName, Field.e_signature)
            widgetAnnot = Widget.create(doc.sdfDoc as Doc, widget, sigField).also {
                it.setFlag(2, true)
                it.setPage(pg)

                it.sdfObj.apply {
                    putNumber("F", (4 + 128).toDouble())
                    putName("Type", "Annot")
                }

                pg.annotPushBack(it)
            }
        }

        // Setup our Dalnedor Local Handler
        val handler = if (usePkcs12Stream && pkcs12Stream != null) {
            // The handler gets biometricData here, and its certificate is assigned just below
            // before the handler is registered.
            LocalDalnedorSignatureHandler(pkcs12Stream!!, pkcs12Password, biometricData)
        } else {
            LocalDalnedorSignatureHandler(pkcs12Path, pkcs12Password, biometricData)
        }

        handler.biometricDataCertificate = biometricDataCertificate

        // The returned signature dictionary is filled in below and linked to the widget as its V
        // entry.
        val signature = sigField.useSignatureHandler(doc.addSignatureHandler(handler))

        if (biometricData != null) {

            val bd = biometricData!!

            // Add lines to approx pen movement
            val writer = ElementWriter()
            writer.begin(doc.sdfDoc as Doc, true)
            // Locale.US forces a dot as the decimal separator, which PDF content-stream operands
            // need; every number gets exactly two decimals.
            val formatter = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).apply {
                maximumFractionDigits = 2
                minimumFractionDigits = 2
            }
            val content = StringBuilder()

            content.append("q\r\n")
            content.append("0.6666718 0 0 0.69 0 0 cm\r\n")
            content.append("1 J 1 j\r\n")

            // Each stroke joins consecutive points, so a single point or an empty list draws
            // nothing; a segment is drawn only if both ends have positive pressure.
            val endCount = bd.signaturePoints.size - 1
            if (endCount > 0) for (i in 1 until bd.signaturePoints.size) {
                val prev = bd.signaturePoints[i - 1]
                val curr = bd.signaturePoints[i]
                if (curr.press > 0 && prev.press > 0) {
                    // Worked example with Int values: press 512 and pressureMax 1024 give 0,
                    // shifted to 0, so lineWidthM is 1.0. minPressurePx is min(0.6, 0.5) = 0.5, dw
                    // is 0.1 / 3 ≈ 0.033, and the width prints as 0.13.
                    val pressure_px = curr.press / bd.digitizerInfo.pressureMax
                    val press_mm = pressure_px shl 2
                    val lineWidthM = Math.max(1.0, press_mm.toDouble())
                    val minPressurePx = Math.min(0.6, curr.press.toDouble() / bd.digitizerInfo.pressureMax)
                    val dw = Math.abs(0.6 - minPressurePx) / 3.0
                    val lineWidth = (lineWidthM * (0.1 + dw)).toDouble()

                    // Coordinates are scaled to 0–100 and y is flipped. For example, x 2500 with
                    // maxX 10000 gives 25.00, and y 2000 with maxY 10000 gives 100 − 20 = 80.00.
                    val x1 = (prev.x * 100).toDouble() / bd.digitizerInfo.maxX.toDouble()
                    val y1 = 100.0 - (invertY(prev.y) * 100).toDouble() / bd.digitizerInfo.maxY.toDouble()
                    val x2 = (curr.x * 100).toDouble() / bd.digitizerInfo.maxX.toDouble()
                    val y2 = 100.0 - (invertY(curr.y) * 100).toDouble() / bd.digitizerInfo.maxY.toDouble()

                    content.append("${formatter.format(x1)} ${formatter.format(y1)} m ${formatter.format(x2)} ${formatter.format(y2)} l ${formatter.format(lineWidth)} w 0.000 0.000 0.000 RG S\r\n")
                }
            }

            // Read from the handler with !!, so the handler must have loaded a signing certificate
            // by this point or this throws.
            val cert = handler.mSigningCertificate!!
            val hex = cert.serialNumber.toString(16).uppercase()

            // Signing certificates with these serial numbers get a red frame and cross
            if (hex in listOf("6B13BE4EF1137EC0", "1A2EC0E48C7B2626")) {
                content.append("10.00 10.00 m 90.00 90.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n")
                content.append("90.00 10.00 m 10.00 90.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n")
                content.append("10.00 10.00 m 90.00 10.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n")
                content.append("90.00 10.00 m 90.00 90.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n")
                content.append("90.00 90.00 m 10.00 90.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n")
                content.append("10.00 90.00 m 10.00 10.00 l 0.50 w 1.000 0.000 0.000 RG S\r\n")
            }

            content.append("Q\r\n")

            val buff = content.toString().encodeToByteArray()
            writer.writeBuffer(buff)

            // The written stream becomes the widget's appearance with a 70 by 70 bounding box.
            val newMap = writer.end().apply {
                putRect("BBox", 0.0, 0.0, 70.0, 70.0)
            }

            widgetAnnot.setAppearance(newMap)
            widgetAnnot.refreshAppearance()
        }

        // Marks the widget as a signature field and points its value at the signature dictionary.
        widgetAnnot.sdfObj.apply {
            putName(NamDSPDFConstants.pdfNameType, NamDSPDFConstants.pdfNameAnnot)
            putName(NamDSPDFConstants.pdfNameFt, NamDSPDFConstants.pdfNameSig)
            put(NamDSPDFConstants.pdfNameV, signature)
        }

        // Empty reason, location or contact info are replaced by the constants' defaults rather
        // than written empty.
        signature.apply {
            putName(NamDSPDFConstants.pdfNameType, NamDSPDFConstants.pdfNameSig)
            putName(NamDSPDFConstants.pdfNameFilter, NamDSPDFConstants.pdfNameAdobePpkLite)
            putName(NamDSPDFConstants.pdfNameSubFilter, NamDSPDFConstants.pdfNameFilterDetached)
            putString(NamDSPDFConstants.pdfNameReason, if (reason.isEmpty()) NamDSPDFConstants.pdfDefaultReason else reason)
            putString(NamDSPDFConstants.pdfNameLocation, if (location.isEmpty()) NamDSPDFConstants.pdfDefaultLocation else location)
            putString(NamDSPDFConstants.pdfNameContactInfo, if (contactInfo.isEmpty()) NamDSPDFConstants.pdfDefaultContactInfo else contactInfo)


            // The signing time is the current clock time, formatted by
            // CertificateData.formatPdfDate.
            val signDate = CertificateData.formatPdfDate(Date())
            putString(NamDSPDFConstants.pdfNameTime, signDate)
        }

        if (includeBiometricDataInDocument && biometricData != null && biometricDataCertificate != null) {
            val data: ByteArray? = encryptBiometricData(biometricData!!)
            // A null result means encryption threw; the document is closed and nothing is written.
            if (data == null) {
                doc.close()
                return false
            }
            signature.putString(NamDSPDFConstants.pdfNameBiometricData, data)
        }

        // The incremental save appends changes to the loaded content. An exception is printed and
        // turned into false, while finally still closes the document.
        try {
            doc.save(destPdfPath, SDFDoc.SaveMode.INCREMENTAL, null)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            doc.close()
        }
        return true
    }

    /**
     * Orientation 2 mirrors y as maxY − y; any other orientation, or no biometric data, returns y
     * unchanged.
     */
    private fun invertY(i: Int): Int {
        return biometricData?.let { bd ->
            if (bd.digitizerInfo.orientation == 2) {
                bd.digitizerInfo.maxY - i
            } else { i }
        } ?: i
    }

    /**
     * Builds a CMS enveloped-data blob from biometricData.toByteArray(true), with a single
     * key-transport recipient taken from biometricDataCertificate. Returns its DER encoding, or
     * null when a certificate, IO or CMS exception is caught and printed.
     */
    private fun encryptBiometricData(biometricData: BiometricData): ByteArray? {
        val compressedData = biometricData.toByteArray(true)
        var encryptedData: ByteArray? = null
        try {
            val cmsEnvelopedDataGenerator = CMSEnvelopedDataGenerator()
            val cf = CertificateFactory.getInstance("X.509")
            val unprotectedAttrs = ASN1EncodableVector()

            // The digitizer device name travels as an unprotected attribute under the
            // pdfOIDBiometricDataDevice object identifier, so it is readable without decrypting.
            val v = DERSet(DERUTF8String(biometricData.digitizerInfo.deviceName))
            unprotectedAttrs.add(Attribute(ASN1ObjectIdentifier(NamDSPDFConstants.pdfOIDBiometricDataDevice), v))
            cmsEnvelopedDataGenerator.setUnprotectedAttributeGenerator(SimpleAttributeTableGenerator(AttributeTable(unprotectedAttrs)))

            cmsEnvelopedDataGenerator.addRecipientInfoGenerator(JceKeyTransRecipientInfoGenerator(biometricDataCertificate as X509Certificate).setProvider(BouncyCastleProvider()))
            // The content is encrypted with triple-DES in CBC mode using the BouncyCastle
            // provider; only the holder of the recipient's private key can decrypt it.
            val cmsEnvelopedData: CMSEnvelopedData = cmsEnvelopedDataGenerator.generate(CMSProcessableByteArray(compressedData), JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider(BouncyCastleProvider()).build())
            encryptedData = cmsEnvelopedData.encoded
        } catch (e: CertificateEncodingException) {
            e.printStackTrace()
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: CMSException) {
            e.printStackTrace()
        }
        
        return encryptedData
    }
}
