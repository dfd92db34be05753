/*
 * Signs PDF files through Sign and reads back the signature fields of existing PDFs, all through
 * one process-wide object. The setters store the certificate, layout, field name, signature info
 * and biometric inputs in private fields, and signPdfFile reads them to configure a Sign, signs
 * the file in place, then clears the layout and field name. The reading side opens the bytes with
 * PDFDoc, walks the form fields and hands each result to a caller-supplied collector. Empty fields
 * go to FCSignaturesEmptyField, and filled ones go to FCSignaturesData after their byte ranges,
 * digest coverage and CMS signer are checked with spongycastle.
 */
package com.dalnedor.android.namirialfea

import com.dalnedor.android.namirialfea.DalnedorDSUtilsKt.getRDNString
import com.dalnedor.android.namirialfea.NamDSPDFConstants.INSTANCE as NamDSPDFConstants
import com.dalnedor.android.namirialfea.exceptions.InvalidPKCS12Exception
import com.dalnedor.android.namirialfea.exceptions.NoSignatureFieldException
import com.pdftron.common.PDFNetException
import com.pdftron.pdf.Annot
import com.pdftron.pdf.Field
import com.pdftron.pdf.PDFDoc
import com.pdftron.pdf.annots.Widget
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import org.spongycastle.asn1.x500.style.BCStyle
import org.spongycastle.cert.X509CertificateHolder
import org.spongycastle.cms.CMSException
import org.spongycastle.cms.CMSProcessableByteArray
import org.spongycastle.cms.CMSSignedData
import org.spongycastle.cms.SignerInformation
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.util.Selector

/**
 * The object holds mutable state shared by every caller in the process, so a value set by one
 * caller stays visible to later calls until it is overwritten or cleared.
 */
internal object FCAndroid {
    /**
     * Only this field and mSignatureEmptyFieldName are cleared by signPdfFile after each attempt;
     * every other setting persists across signings.
     */
    private var mSignatureLayout: FieldBounds? = null
    private var mSignatureEmptyFieldName = ""
    private var mSignatureInfo: SignatureInfo? = null

    private var mDigitizerInfo: BiometricSettings? = null
    private var mSignatureStrokeColor: FCSignatureGraphometric.Origin? = null
    private var mSignaturePoints: FCSignatureGraphometric.SignatureArrays? = null
    private var mPhoto: ByteArray? = null
    private var mIncludeBiometricDataInDocument = false

    private var mCallBackListener: FCCallback? = null

    /**
     * signPdfFile reads these as PKCS#12 bytes and their password, and dereferences the password
     * with !!, so it must be set before signing.
     */
    private var mSigningCertificate: ByteArray? = null
    private var mSigningCertificatePassword: String? = null
    private var mSigningCertificateIssuer: ByteArray? = null

    /**
     * signPdfFile dereferences this with !!, so it must be set before any signing, even when no
     * biometric points are supplied.
     */
    private var mBiometricDataPublicKeyCertificate: ByteArray? = null
    private var mSignPKCS1Listener: FCSignPKCS1? = null

    @JvmStatic
    fun setSigningCertificate(cert: ByteArray, password: String, issuer: ByteArray)
    {
        mSigningCertificate = cert
        mSigningCertificatePassword = password
        mSigningCertificateIssuer = issuer
    }

    @JvmStatic
    fun setSignatureLayout(signatureLayout: FieldBounds) {
        mSignatureLayout = signatureLayout
    }

    @JvmStatic
    fun setSignatureEmptyFieldName(fieldname: String) {
        mSignatureEmptyFieldName = fieldname
    }

    @JvmStatic
    fun setSignatureInfo(signatureInfo: SignatureInfo) {
        mSignatureInfo = signatureInfo
    }

    @JvmStatic
    fun setDigitizerInfo(digitizerInfo: BiometricSettings) {
        mDigitizerInfo = digitizerInfo
    }

    @JvmStatic
    fun setSignatureStrokeColor(signatureStrokeColor: FCSignatureGraphometric.Origin) {
        mSignatureStrokeColor = signatureStrokeColor
    }

    @JvmStatic
    fun setPhoto(mPhoto: ByteArray?) {
        // The parameter shares the field's name, so the assignment needs the this qualifier.
        this.mPhoto = mPhoto
    }

    @JvmStatic
    fun setBiometricDataPublicKeyCertificate(cert: ByteArray)
    {
        mBiometricDataPublicKeyCertificate = cert
    }

    @JvmStatic
    fun setBiometricDataPoints(mSignaturePoints: FCSignatureGraphometric.SignatureArrays?, mIncludeBiometricDataInDocument: Boolean) {
        this.mSignaturePoints = mSignaturePoints
        this.mIncludeBiometricDataInDocument = mIncludeBiometricDataInDocument
    }

    @JvmStatic
    fun signPdfFile(filename: String, password: String): Boolean {
        val sign = Sign()

        // If either input is missing, no BiometricData is built, but
        // includeBiometricDataInDocument is still passed on below.
        if (mSignaturePoints != null && mDigitizerInfo != null) {
            val biometricData = BiometricData(mDigitizerInfo!!, mSignaturePoints!!)
            sign.setBiometricData(biometricData)
        }

        sign.includeBiometricDataInDocument = mIncludeBiometricDataInDocument

        // These calls run before the try, so a missing password or biometric certificate throws
        // NullPointerException from !!, and the finally block never resets the layout or field
        // name.
        sign.setPKCS12(ByteArrayInputStream(mSigningCertificate), mSigningCertificatePassword!!)
        sign.setBiometricDataCertificate(mBiometricDataPublicKeyCertificate!!)
        sign.signatureLayout = mSignatureLayout

        try {
            // The same filename is both source and destination, so the signed output replaces the
            // file; contact info, location and reason come from mSignatureInfo, which must already
            // be set.
            return sign.signPAdES(filename, password, filename, mSignatureInfo!!.contactInfo, mSignatureInfo!!.location, mSignatureInfo!!.reason, mSignatureEmptyFieldName)
        }
        catch (e: InvalidPKCS12Exception) {
            // Only these two exceptions become a false result; any other exception from signPAdES
            // leaves the method once the finally block has run.
            e.printStackTrace()
        }
        catch (e: NoSignatureFieldException) {
            e.printStackTrace()
        }
        finally {
            // layout and field name belong to this signing only
            mSignatureLayout = null
            mSignatureEmptyFieldName = ""
        }

        // Reached only after one of the two caught exceptions.
        return false
    }

    @JvmStatic
    fun setCallBack(callBackListener: FCCallback): Boolean {
        mCallBackListener = callBackListener
        return true
    }

    @JvmStatic
    fun setSignPKCS1(signPKCS1Listener: FCSignPKCS1): Boolean {
        mSignPKCS1Listener = signPKCS1Listener
        return true
    }

    @JvmStatic
    fun getPdfEmptySignatureFieldsFromFile(filename: String, password: String, collection: FCSignaturesEmptyField) {
        val f = File(filename)
        // The whole file is read into memory before parsing.
        return getPdfEmptySignatureFieldsFromBytes(f.readBytes(), password, collection)
    }

    @JvmStatic
    fun getPdfEmptySignatureFieldsFromBytes(content: ByteArray, password: String, collection: FCSignaturesEmptyField) {
        val pdfdoc = PDFDoc(content)
        // The password opens an encrypted document through the standard security handler.
        pdfdoc.initStdSecurityHandler(password)
        val list = ArrayList<String>()
        val fieldIterator = pdfdoc.fieldIterator
        while (fieldIterator.hasNext()) {
            val field = fieldIterator.next() as Field
            // Keeps fields of type 5 whose value is still null.
            if (field.type == 5 && field.value == null) {
                list.add(field.name)
                // The field's TU entry, when present, supplies the title text; otherwise the title
                // stays empty.
                val tu = field.sdfObj.findObj("TU")
                var signatureTitle = ""
                if (tu != null) {
                    signatureTitle = tu.asPDFText
                }
                // Arguments follow addEmptyField's order: the update rectangle's x1, y1, width and
                // height, the page from getPageNumber, flag 0 of the field's annotation, the
                // title, then field flags 1 and 0.
                collection.addEmptyField(field.name, field.updateRect.x1.toFloat(), field.updateRect.y1.toFloat(), field.updateRect.width.toFloat(), field.updateRect.height.toFloat(), getPageNumber(field.name, pdfdoc), Annot(field.sdfObj).getFlag(0), signatureTitle, field.getFlag(1), field.getFlag(0))
            }
        }
    }

    @JvmStatic
    fun getSignaturesDataFromFile(filepath: String, password: String, collection: FCSignaturesData) {
        val f = File(filepath)
        return getSignaturesDataFromBytes(f.readBytes(), password, collection)
    }

    @JvmStatic
    fun getSignaturesDataFromBytes(content: ByteArray, password: String, collection: FCSignaturesData) {
        val pdfdoc = PDFDoc(content)
        pdfdoc.initStdSecurityHandler(password)

        // A document without signatures produces no callbacks at all.
        if (!pdfdoc.hasSignatures()) {
            return
        }
        val list = ArrayList<String>()
        val fieldIterator = pdfdoc.fieldIterator
        while (fieldIterator.hasNext()) {
            val field = fieldIterator.next() as Field
            // Keeps fields of type 5 that already carry a value.
            if (field.type == 5 && field.value != null) {
                // These defaults are reported when V is not a dictionary or no signer has a
                // matching certificate: epoch dates, the current time, empty strings and false
                // flags.
                var notBefore = Date(0)
                var notAfter = Date(0)
                var signTime = Calendar.getInstance()
                list.add(field.name)
                val v = field.sdfObj.findObj(NamDSPDFConstants.pdfNameV)
                var digestOID = ""
                var sigOID = ""
                var commonNameIssuer = ""
                var countryIssuer = ""
                var organizationUnitIssuer = ""
                var organizationIssuer = ""
                var commonNameSubject = ""
                var organizationSubject = ""
                var countrySubject = ""
                var serialNumber = ""
                var isValidPkcs7 = false
                var isDocumentCoveredByTheSignature = false
                var reason = ""
                var payload = ""
                var sigCount = ""

                val signature_contents: ByteArray
                if (v != null && v.isDict) {
                    // The scan for the end marker starts at the offset PDFDoc reports for the V
                    // dictionary.
                    val size = v.offset.toInt()
                    val chars = content
                    val chars2 = chars.size
                    var end = -1
                    // Find the end of the first "%%EOF" line after the signature dictionary, or -1 if there is none
                    run {
                        var pos = size
                        while (true) {
                            if (pos >= chars2) {
                                end = -1
                                break
                            }
                            // end is set provisionally to the byte just after a five-byte "%%EOF"
                            // and is only kept if the checks below break out of the loop.
                            if (chars[pos] == '%'.toByte()) {
                                end = pos + 5
                                if (end <= chars.size) {
                                    if (chars[pos + 1] == '%'.toByte()) {
                                        if (chars[pos + 2] == 'E'.toByte()) {
                                            if (chars[pos + 3] == 'O'.toByte()) {
                                                if (chars[pos + 4] == 'F'.toByte()) {
                                                    // When "%%EOF" is the last thing in the file, end
                                                    // points at its F.
                                                    if (end == chars.size) {
                                                        end = pos + 4
                                                        break
                                                    }
                                                    // A following \n leaves end on it, \r\n moves end
                                                    // onto the \n, and a lone \r leaves end on the \r;
                                                    // any other byte resumes the scan.
                                                    if (chars[end] != '\n'.toByte()) {
                                                        if (chars[end] == '\r'.toByte()) {
                                                            val secondEnd = pos + 6
                                                            if (secondEnd < chars.size && chars[secondEnd] == '\n'.toByte()) {
                                                                end = secondEnd
                                                            }
                                                            break
                                                        }
                                                    } else {
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            pos++
                        }
                    }

                    // end is inclusive; for "%%EOF\r\n" starting at byte 1000, end is 1006 and
                    // 1007 bytes are copied, while end of -1 gives an empty array.
                    val signatureByteRange = content.copyOfRange(0, end + 1);

                    val byterange = v.findObj(NamDSPDFConstants.pdfNameByteRange)
                    // The ByteRange array holds two offset and length pairs, the two file spans
                    // the signature covers.
                    val offset1 = byterange.getAt(0).number.toInt()
                    val length1 = byterange.getAt(1).number.toInt()
                    val offset2 = byterange.getAt(2).number.toInt()
                    val length2 = byterange.getAt(3).number.toInt()

                    val signedPart1 = byteRangePart(content, offset1, length1)
                    val signedPart2 = byteRangePart(content, offset2, length2)
                    // If either span falls outside the file, signedPart is null, and the signature
                    // is later checked against empty content and reported invalid.
                    val signedPart = if (signedPart1 != null && signedPart2 != null) signedPart1 + signedPart2 else null

                    val messageDigest = MessageDigest.getInstance("SHA-256", BouncyCastleProvider())

                    // The signature covers the whole document only if its revision ends where the file ends
                    val signatureMessageDigest = messageDigest.digest(signatureByteRange)
                    // digest() resets the instance after each call, so one MessageDigest serves
                    // both hashes.
                    val pdfDocumentMessageDigest = messageDigest.digest(content)
                    if (signatureMessageDigest != null) {
                        isDocumentCoveredByTheSignature = Arrays.equals(signatureMessageDigest, pdfDocumentMessageDigest)
                    }

                    // payload takes the Location text and sigCount the ContactInfo text; each
                    // falls back to an empty string when its entry is absent.
                    payload = v.findObj(NamDSPDFConstants.pdfNameLocation)?.asPDFText ?: ""
                    reason = v.findObj(NamDSPDFConstants.pdfNameReason)?.asPDFText ?: ""
                    sigCount = v.findObj(NamDSPDFConstants.pdfNameContactInfo)?.asPDFText ?: ""
                    signature_contents = v.findObj(NamDSPDFConstants.pdfNameContents)?.buffer ?: ByteArray(0)
                    // The PDF date from the time entry is split into its parts and rebuilt as a
                    // Calendar, including its UT offset fields.
                    val timeDate = com.pdftron.pdf.Date(v.findObj(NamDSPDFConstants.pdfNameTime))
                    signTime = CertificateData.buildCalendar(
                        timeDate.year,
                        timeDate.month,
                        timeDate.day,
                        timeDate.hour,
                        timeDate.minute,
                        timeDate.second,
                        timeDate.ut,
                        timeDate.utHour,
                        timeDate.utMinutes
                    )

                    // The concatenated byte ranges are the detached content the CMS signature is
                    // verified against.
                    val signedData = CMSProcessableByteArray(signedPart ?: ByteArray(0))

                    val signedDataPkcs7 = CMSSignedData(signedData, signature_contents)

                    val certStore = signedDataPkcs7.certificates

                    val signers = signedDataPkcs7.signerInfos
                    // Each signer overwrites the same variables, so with several signers the last
                    // one that has a matching certificate decides what is reported.
                    for (o in signers.signers) {
                        var signerExtractedFromPkcs7 = o as SignerInformation

                        var certificates = certStore.getMatches(signerExtractedFromPkcs7.sid as Selector<X509CertificateHolder>) as Collection<*>
                        val certIt: Iterator<*> = certificates.iterator()
                        // A signer whose identifier matches no certificate in the store is skipped
                        // and contributes nothing.
                        if (!certIt.hasNext()) {
                            continue
                        }

                        val certHolder = certIt.next() as X509CertificateHolder
                        // The serial number is written in uppercase hex, so a serial of 255
                        // becomes "FF".
                        serialNumber  = certHolder.getSerialNumber().toString(16).toUpperCase();

                        notBefore = certHolder.notBefore
                        notAfter = certHolder.notAfter

                        val algOID = certHolder.getSignatureAlgorithm().algorithm
                        // The certificate's signature algorithm OID string is turned into a name
                        // by CertificateData.algorithmName.
                        sigOID = CertificateData.algorithmName(algOID.id)

                        // Name of the digest algorithm used by the signer
                        val md = MessageDigest.getInstance(signerExtractedFromPkcs7?.getDigestAlgOID(), BouncyCastleProvider());
                        // The name reported by the provider for the signer's digest OID becomes
                        // digestOID.
                        digestOID = md.getAlgorithm()

                        val contentVerifierProvider = JcaSimpleSignerInfoVerifierBuilder().setProvider(
                            BouncyCastleProvider()
                        ).build(certHolder)
                        try {
                            // The short-circuit reports false without verifying when the byte
                            // ranges were out of bounds; if verify throws CMSException,
                            // isValidPkcs7 keeps the value it had before this signer.
                            isValidPkcs7 = signedPart != null && signerExtractedFromPkcs7?.verify(contentVerifierProvider)!!
                        }
                        catch (cmsException: CMSException) {
                            cmsException.printStackTrace()
                        }

                        val issuer = certHolder.issuer
                        // Each issuer and subject attribute is read from its X.500 name by RDN
                        // type through getRDNString.
                        commonNameIssuer = getRDNString(issuer, BCStyle.CN)
                        organizationIssuer = getRDNString(issuer, BCStyle.O)
                        countryIssuer = getRDNString(issuer, BCStyle.C)
                        organizationUnitIssuer = getRDNString(issuer, BCStyle.OU)

                        val subject = certHolder.subject
                        commonNameSubject = getRDNString(subject, BCStyle.CN)
                        organizationSubject = getRDNString(subject, BCStyle.O)
                        countrySubject = getRDNString(subject, BCStyle.C)
                    }
                }
                // This call runs for every filled field, even when V was not a dictionary, so such
                // fields arrive with the defaults above.
                collection.addSignatureData(
                    isValidPkcs7,
                    field.name,
                    digestOID,
                    isDocumentCoveredByTheSignature,
                    signTime,
                    notBefore,
                    notAfter,
                    sigOID,
                    countryIssuer,
                    organizationIssuer,
                    organizationUnitIssuer,
                    commonNameIssuer,
                    countrySubject,
                    organizationSubject,
                    commonNameSubject,
                    serialNumber,
                    payload,
                    reason,
                    sigCount,
                    getPageNumber(field.name, pdfdoc)
                )

            }
        }
    }

    private fun byteRangePart(content: ByteArray, offset: Int, length: Int): ByteArray? {
        // Comparing offset against size minus length avoids overflowing offset plus length; with a
        // 100-byte file, offset 90 and length 20 fails because 90 exceeds 80.
        if (offset < 0 || length < 0 || offset > content.size - length) {
            return null
        }
        return content.copyOfRange(offset, offset + length)
    }

    @Throws(PDFNetException::class)
    private fun getPageNumber(field_name: String, pdfdoc: PDFDoc): Int {
        // Returned when no matching widget is found on any page.
        var page_number = 1
        val pageIterator = pdfdoc.pageIterator
        while (pageIterator.hasNext()) {
            val page = pageIterator.next()!!
            // Every field lookup walks all pages and their annotations from the start, so the cost
            // grows with fields times annotations.
            for (j in 0 until page.numAnnots) {
                val annot = page.getAnnot(j)
                // Only valid annotations of type 19 are wrapped as widgets and compared by field
                // name.
                if (annot.isValid && annot.type == 19) {
                    val field = Widget(annot).field
                    // The first page holding a matching widget wins, and its index is returned
                    // directly.
                    if (field.name == field_name) return page.index
                }
            }
        }
        return page_number
    }
}
