/*
 * Collects the bytes the PDF library hands over through appendData and, in createSignature, turns
 * them into a detached CMS SignedData blob signed with SHA-256 with RSA. Subclasses supply the
 * signer certificate, its chain and its private key through the three open properties, and
 * isRemoteSignature tells this class whether a local key has to exist. The expected call order is
 * reset, then appendData one or more times, then createSignature, with mData as the state carried
 * between those calls. The signed attributes always hold a signingCertificateV2 entry. Three more
 * attributes, encrypted with biometricDataCertificate's public key, are added when biometric data
 * and that certificate are both set.
 */
package com.dalnedor.android.namirialfea.handler

import com.dalnedor.android.namirialfea.BiometricData
import com.dalnedor.android.namirialfea.CustomSignedAttributeTableGeneratorNoSigningTime
import com.dalnedor.android.namirialfea.NamDSPDFConstants.INSTANCE as NamDSPDFConstants
import com.dalnedor.android.namirialfea.exceptions.InvalidPKCS12Exception
import com.pdftron.sdf.SignatureHandler
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Arrays
import javax.crypto.Cipher
import org.spongycastle.asn1.ASN1EncodableVector
import org.spongycastle.asn1.ASN1ObjectIdentifier
import org.spongycastle.asn1.ASN1Sequence
import org.spongycastle.asn1.DEROctetString
import org.spongycastle.asn1.DERSet
import org.spongycastle.asn1.cms.AttributeTable
import org.spongycastle.asn1.ess.ESSCertIDv2
import org.spongycastle.asn1.ess.SigningCertificateV2
import org.spongycastle.asn1.nist.NISTObjectIdentifiers
import org.spongycastle.asn1.pkcs.Attribute
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.spongycastle.asn1.x509.AlgorithmIdentifier
import org.spongycastle.asn1.x509.GeneralName
import org.spongycastle.asn1.x509.GeneralNames
import org.spongycastle.asn1.x509.IssuerSerial
import org.spongycastle.cert.jcajce.JcaCertStore
import org.spongycastle.cms.CMSProcessableByteArray
import org.spongycastle.cms.CMSSignedDataGenerator
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder
import org.spongycastle.jce.X509Principal
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.operator.DigestCalculatorProvider
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder

internal abstract class BaseDalnedorSignatureHandler : SignatureHandler {

    /**
     * biometricData is fixed at construction, but biometricDataCertificate can be assigned later
     * and must be set before createSignature for the biometric attributes to be added.
     */
    val biometricData: BiometricData?
    var biometricDataCertificate: Certificate? = null

    /**
     * Boxed byte list that gathers every chunk passed to appendData in arrival order;
     * createSignature signs its whole contents and reset empties it.
     */
    val mData = arrayListOf<Byte>()

    /**
     * Each of these three getters throws unless a subclass overrides it, and createSignature reads
     * all three, so a subclass that misses one makes every real signing call fail with
     * InvalidPKCS12Exception.
     */
    open val signingCertificateChain: Array<Certificate>?
        get() = throw InvalidPKCS12Exception("getSigningCertificateChain not implemented in derived class!")

    open val signingCertificate: X509Certificate?
        get() = throw InvalidPKCS12Exception("getSigningCertificate not implemented in derived class!")

    open val signingPrivateKey: PrivateKey?
        get() = throw InvalidPKCS12Exception("getSigningPrivateKey not implemented in derived class!")

    constructor(biometricData: BiometricData?) : super(){
        this.biometricData = biometricData
    }

    override fun getName(): String?{
        return NamDSPDFConstants.pdfNameAdobePpkLite
    }

    /**
     * Null chunks are ignored; calls with [1,2] and then [3] build the same document as a single
     * call with [1,2,3].
     */
    override fun appendData(data: ByteArray?) {
        data?.let {
            mData.addAll(it.toCollection(ArrayList<Byte>()))
        }
    }

    /**
     * Always reports success; clearing the buffer makes the next signature start from an empty
     * document.
     */
    override fun reset(): Boolean {
        mData.clear()
        return true
    }

    abstract fun isRemoteSignature(): Boolean

    /**
     * Returns DER-encoded CMS SignedData over the buffered bytes, or an empty array when the
     * certificate, the chain or, for local signing, the private key is null; exceptions from the
     * crypto calls propagate to the caller.
     */
    override fun createSignature(): ByteArray {

        // A fixed dummy input yields a zero-filled 4096-byte buffer
        val doc = mData.toByteArray()
        // This check runs before any certificate getter is read, so it succeeds even when no
        // signer is configured.
        if(Arrays.equals(doc, byteArrayOf(0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B))){
            return ByteArray(4096)
        }

        // Prepare hashing
        val md = MessageDigest.getInstance("SHA-256", BouncyCastleProvider())

        // Check for certificate
        if((this.signingCertificate == null) || (this.signingCertificateChain == null)){
            return ByteArray(0)
        }

        // Check for privatekey if offline signature
        if((!isRemoteSignature()) && (this.signingPrivateKey == null)){
            return ByteArray(0)
        }

        // Prepare signer certificate
        val signingCertificate : X509Certificate = this.signingCertificate!!
        val signingCertificateEncoded = signingCertificate.encoded

        // Build signingCertificateV2 attribute
        val attributeV2 : SigningCertificateV2
        val asn1Vector = ASN1EncodableVector()
        // Identifies the signer certificate by its issuer name and serial number.
        val ias = IssuerSerial(
            GeneralNames(
                GeneralName(
                    X509Principal(
                        signingCertificate.issuerX500Principal.encoded
                    )
                )
            ), signingCertificate.serialNumber
        )
        // SHA-256 of the DER-encoded certificate; together with ias it ties the signed attributes
        // to exactly this certificate, so a different certificate for the same key would not
        // match.
        val certHash = md.digest(signingCertificateEncoded)
        val algId = AlgorithmIdentifier(
            NISTObjectIdentifiers.id_sha256, null)
        val dssArray = arrayOf(
            ESSCertIDv2(algId, certHash, ias)
        )
        attributeV2 = SigningCertificateV2(dssArray)
        asn1Vector.add(
            Attribute(
                PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                DERSet(attributeV2)
            )
        )

        // Biometric data, only when both data and its certificate are set
        if (biometricData != null && biometricDataCertificate != null) {

            // Init factory and cipher
            val factory = CertificateFactory.getInstance("X.509")
            // RSA PKCS#1 v1.5 encryption accepts at most the modulus length minus 11 bytes, for
            // example 245 bytes with a 2048-bit key; the 32-byte digests below fit, and the
            // constant's byte form must fit as well.
            val cipher = Cipher.getInstance("RSA/None/PKCS1Padding", BouncyCastleProvider())
            cipher.init(Cipher.ENCRYPT_MODE, biometricDataCertificate!!.publicKey)

            // Build pdfBiometricDataFeatureNotSupported biometric data signature
            var bioSignature = cipher.doFinal(NamDSPDFConstants.pdfBiometricDataFeatureNotSupported.toByteArray())
            asn1Vector.add(
                Attribute(
                    ASN1ObjectIdentifier(NamDSPDFConstants.pdfOIDBiometricDataKey),
                    DERSet(
                        DEROctetString(
                            bioSignature
                        )
                    )
                )
            )

            // Calculate document hash
            md.reset()
            // Hash of the same bytes that get signed; it feeds both of the following attribute
            // hashes.
            val docHash = md.digest(doc)

            // Build pdfBiometricDataFeatureNotSupported biometric data signature hash
            cipher.init(Cipher.ENCRYPT_MODE, biometricDataCertificate!!.publicKey)
            md.reset()
            md.update(signingCertificateEncoded)
            md.update(docHash)
            md.update(NamDSPDFConstants.pdfBiometricDataFeatureNotSupported.toByteArray())
            // The encrypted value is SHA-256 over the certificate encoding, then docHash, then the
            // constant's bytes, in that order; any other order gives a different hash.
            bioSignature = cipher.doFinal(md.digest())
            asn1Vector.add(
                Attribute(
                    ASN1ObjectIdentifier(NamDSPDFConstants.pdfOIDBiometricDataKeyHash),
                    DERSet(
                        DEROctetString(
                            bioSignature
                        )
                    )
                )
            )

            // Build bio doc hash
            md.reset()
            md.update(signingCertificateEncoded)
            md.update(docHash)
            // Same construction as the previous hash, but with the serialized biometric data in
            // place of the constant, binding that data to this certificate and this document.
            md.update(biometricData.toByteArray(false))
            val bioDocHash = md.digest()
            cipher.init(Cipher.ENCRYPT_MODE, biometricDataCertificate!!.publicKey)
            bioSignature = cipher.doFinal(bioDocHash)
            asn1Vector.add(
                Attribute(
                    ASN1ObjectIdentifier(NamDSPDFConstants.pdfOIDBiometricDocHash),
                    DERSet(
                        DEROctetString(
                            bioSignature
                        )
                    )
                )
            )
        }

        // Prepare attribute table
        val signedAttrTable = AttributeTable(asn1Vector)
        // The collected attributes are handed to this generator as the signer's signed attributes.
        val customSignedAttributeTableGenerator = CustomSignedAttributeTableGeneratorNoSigningTime(signedAttrTable)

        // Prepare certstore for CMS
        val subList = Arrays.asList(*this.signingCertificateChain!!)
        val certStore = JcaCertStore(
            subList
        )

        // Prepare CMS wrapping
        val signatureGenerator =
            CMSSignedDataGenerator()
        // A remote handler passes a null key here; signing then depends on
        // DalnedorJcaContentSignerBuilder handling that case.
        val csDigest = DalnedorJcaContentSignerBuilder("SHA256WITHRSA")
            .setProvider(BouncyCastleProvider())
            .build(this.signingPrivateKey)
        // Provides the digest calculators used to compute the message digest of doc for the signer
        // info.
        val dcpDigest: DigestCalculatorProvider = JcaDigestCalculatorProviderBuilder()
            .setProvider(BouncyCastleProvider()).build()
        val giDigestSel = JcaSignerInfoGeneratorBuilder(dcpDigest)
            .setSignedAttributeGenerator(customSignedAttributeTableGenerator)
        signatureGenerator.addSignerInfoGenerator(
            giDigestSel.build(
                csDigest,
                this.signingCertificate!!
            )
        )
        signatureGenerator.addCertificates(certStore)

        // Generate CMS signature
        val signedData =
            signatureGenerator
                .generate(CMSProcessableByteArray(doc), false)

        // Re-encode signature as DER
        val sign_result = ASN1Sequence.fromByteArray(signedData.encoded).getEncoded("DER")

        return sign_result
    }

}
