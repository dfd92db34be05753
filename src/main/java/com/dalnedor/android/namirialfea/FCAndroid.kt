package com.dalnedor.android.namirialfea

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

object FCAndroid {
    private var mSignatureLayout: FieldBounds? = null
    private var mSignatureEmptyFieldName = ""
    private var mSignatureInfo: SignatureInfo? = null

    private var mDigitizerInfo: BiometricSettings? = null
    private var mSignatureStrokeColor: FCSignatureGraphometric.Origin? = null
    private var mSignaturePoints: FCSignatureGraphometric.SignatureArrays? = null
    private var mPhoto: ByteArray? = null
    private var mIncludeBiometricDataInDocument = false

    private var mCallBackListener: FCCallback? = null

    private var mSigningCertificate: ByteArray? = null
    private var mSigningCertificatePassword: String? = null
    private var mSigningCertificateIssuer: ByteArray? = null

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

        if (mSignaturePoints != null && mDigitizerInfo != null) {
            val biometricData = BiometricData(mDigitizerInfo!!, mSignaturePoints!!)
            sign.biometricData = biometricData
        }

        sign.includeBiometricDataInDocument = mIncludeBiometricDataInDocument

        sign.setPKCS12(ByteArrayInputStream(mSigningCertificate), mSigningCertificatePassword!!)
        sign.biometricDataCertificate = mBiometricDataPublicKeyCertificate
        sign.signatureLayout = mSignatureLayout

        try {
            sign.signPAdES(filename, "", filename, mSignatureInfo!!.contactInfo, mSignatureInfo!!.location, mSignatureInfo!!.reason, mSignatureEmptyFieldName)
            return true
        }
        catch (e: InvalidPKCS12Exception) {
            e.printStackTrace()
        }
        catch (e: NoSignatureFieldException) {
            e.printStackTrace()
        }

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
        return getPdfEmptySignatureFieldsFromBytes(f.readBytes(), password, collection)
    }

    @JvmStatic
    fun getPdfEmptySignatureFieldsFromBytes(content: ByteArray, password: String, collection: FCSignaturesEmptyField) {
        val pdfdoc = PDFDoc(content)
        pdfdoc.a(password as Any)
        val list = ArrayList<String>()
        val fieldIterator = pdfdoc.m()
        while (fieldIterator.hasNext()) {
            val field = fieldIterator.a() as Field
            if (field.c() == 5 && field.d() == null) {
                list.add(field.name)
                val tu = field.m().b("TU")
                var signatureTitle = ""
                if (tu != null) {
                    signatureTitle = tu.asPDFText
                }
                collection.addEmptyField(field.name, field.updateRect.f().toFloat(), field.updateRect.g().toFloat(), field.updateRect.b().toFloat(), field.updateRect.c().toFloat(), getPageNumber(field.name, pdfdoc), Annot(field.m()).b(0), signatureTitle, field.b(1), field.b(0))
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
        pdfdoc.a(password as Any)

        if (!pdfdoc.w()) {
            return
        }
        val list = ArrayList<String>()
        val fieldIterator = pdfdoc.m()
        while (fieldIterator.hasNext()) {
            val field = fieldIterator.a() as Field
            if (field.c() == 5 && field.d() != null) {
                var notBefore = Date(0)
                var notAfter = Date(0)
                var signTime = Calendar.getInstance()
                list.add(field.name)
                val v = field.m().b(NamDSPDFConstants.pdfNameV)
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
                if (v != null && v.e()) {
                    val size = v.j().toInt()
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
                            if (chars[pos] == '%'.toByte()) {
                                end = pos + 5
                                if (end < chars.size) {
                                    if (chars[pos + 1] == '%'.toByte()) {
                                        if (chars[pos + 2] == 'E'.toByte()) {
                                            if (chars[pos + 3] == 'O'.toByte()) {
                                                if (chars[pos + 4] == 'F'.toByte()) {
                                                    if (chars[end] != '\n'.toByte()) {
                                                        val secondEnd = pos + 6
                                                        if (secondEnd < chars.size) {
                                                            if (chars[end] == '\r'.toByte()) {
                                                                if (chars[secondEnd] == '\n'.toByte()) {
                                                                    end = secondEnd
                                                                    break
                                                                }
                                                            }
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

                    val signatureByteRange = content.copyOfRange(0, end + 1);

                    val byterange = v.b(NamDSPDFConstants.pdfNameByteRange)
                    val offset1 = byterange.getAt(0).l().toInt()
                    val length1 = byterange.getAt(1).l().toInt()
                    val offset2 = byterange.getAt(2).l().toInt()
                    val length2 = byterange.getAt(3).l().toInt()

                    val signedPart1 = byteRangePart(content, offset1, length1)
                    val signedPart2 = byteRangePart(content, offset2, length2)
                    val signedPart = if (signedPart1 != null && signedPart2 != null) signedPart1 + signedPart2 else null

                    val messageDigest = MessageDigest.getInstance("SHA-256", BouncyCastleProvider())

                    // The signature covers the whole document only if its revision ends where the file ends
                    val signatureMessageDigest = messageDigest.digest(signatureByteRange)
                    val pdfDocumentMessageDigest = messageDigest.digest(content)
                    if (signatureMessageDigest != null) {
                        isDocumentCoveredByTheSignature = Arrays.equals(signatureMessageDigest, pdfDocumentMessageDigest)
                    }

                    payload = v.b(NamDSPDFConstants.pdfNameLocation)?.asPDFText ?: ""
                    reason = v.b(NamDSPDFConstants.pdfNameReason)?.asPDFText ?: ""
                    sigCount = v.b(NamDSPDFConstants.pdfNameContactInfo)?.asPDFText ?: ""
                    signature_contents = v.b(NamDSPDFConstants.pdfNameContents)?.n() ?: ByteArray(0)
                    val timeDate = com.pdftron.pdf.Date(v.b(NamDSPDFConstants.pdfNameTime))
                    signTime = CertificateData.toCalendar(
                        timeDate.a(),
                        timeDate.b(),
                        timeDate.c(),
                        timeDate.d(),
                        timeDate.e(),
                        timeDate.f(),
                        timeDate.g(),
                        timeDate.h(),
                        timeDate.i()
                    )

                    val signedData = CMSProcessableByteArray(signedPart ?: ByteArray(0))

                    val signedDataPkcs7 = CMSSignedData(signedData, signature_contents)

                    val certStore = signedDataPkcs7.certificates

                    val signers = signedDataPkcs7.signerInfos
                    for (o in signers.signers) {
                        var signerExtractedFromPkcs7 = o as SignerInformation

                        var certificates = certStore.getMatches(signerExtractedFromPkcs7.sid) as Collection<*>
                        val certIt: Iterator<*> = certificates.iterator()

                        val certHolder = certIt.next() as X509CertificateHolder
                        serialNumber  = certHolder.getSerialNumber().toString(16).toUpperCase();

                        notBefore = certHolder.notBefore
                        notAfter = certHolder.notAfter

                        val algOID = certHolder.getSignatureAlgorithm().algorithm
                        sigOID = CertificateData.algorithmName(algOID.id)

                        // Name of the digest algorithm used by the signer
                        val md = MessageDigest.getInstance(signerExtractedFromPkcs7?.getDigestAlgOID(), BouncyCastleProvider());
                        digestOID = md.getAlgorithm()

                        val contentVerifierProvider = JcaSimpleSignerInfoVerifierBuilder().setProvider(
                            BouncyCastleProvider()
                        ).build(certHolder)
                        try {
                            isValidPkcs7 = signedPart != null && signerExtractedFromPkcs7?.verify(contentVerifierProvider)!!
                        }
                        catch (cmsException: CMSException) {
                            cmsException.printStackTrace()
                        }

                        val issuer = certHolder.issuer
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
        if (offset < 0 || length < 0 || offset > content.size - length) {
            return null
        }
        return content.copyOfRange(offset, offset + length)
    }

    @Throws(PDFNetException::class)
    private fun getPageNumber(field_name: String, pdfdoc: PDFDoc): Int {
        var page_number = 1
        val pageIterator = pdfdoc.h()
        while (pageIterator.hasNext()) {
            val page = pageIterator.a()!!
            for (j in 0 until page.i()) {
                val annot = page.c(j)
                if (annot.a() && annot.c() == 19) {
                    val field = Widget(annot).s()
                    if (field.name == field_name) return page.b()
                }
            }
        }
        return page_number
    }
}
