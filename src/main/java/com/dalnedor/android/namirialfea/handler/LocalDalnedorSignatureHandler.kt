/*
 * Signs with key material taken from a PKCS#12 keystore. The constructors open the file or stream,
 * load it with the password, and then pick the first alias that holds a private key and a
 * non-empty certificate chain; the chain's first entry becomes the signer certificate. The three
 * overridden getters pass these fields to the base class's createSignature, and because
 * isRemoteSignature returns false, that method requires the private key.
 */
package com.dalnedor.android.namirialfea.handler

import com.dalnedor.android.namirialfea.BiometricData
import com.dalnedor.android.namirialfea.exceptions.InvalidPKCS12Exception
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.security.Key
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Security
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import org.spongycastle.jce.provider.BouncyCastleProvider

internal class LocalDalnedorSignatureHandler : BaseDalnedorSignatureHandler {

    var mSigningPrivateKey: PrivateKey? = null

    var mSigningCertificateChain: Array<Certificate>? = null

    var mSigningCertificate: X509Certificate? = null

    override val signingPrivateKey: PrivateKey?
        get() = mSigningPrivateKey

    override val signingCertificateChain: Array<Certificate>?
        get() = mSigningCertificateChain

    override val signingCertificate: X509Certificate?
        get() = mSigningCertificate

    private val keystore : KeyStore

    @Throws(InvalidPKCS12Exception::class, FileNotFoundException::class)
    constructor(p12Path: String, p12Password: String) : this(
        p12Path,
        p12Password,
        null
    )

    @Throws(FileNotFoundException::class)
    constructor(p12Path: String, p12Password: String, biometricData: BiometricData?) : this(
        FileInputStream(p12Path),
        p12Password,
        biometricData
    )

    constructor(p12Stream: InputStream, p12Password: String, biometricData: BiometricData?) : super(
        biometricData
    ){

        // Load keystore from the PKCS12 stream
        try {

            // Insert provider
            Security.insertProviderAt(BouncyCastleProvider(), 1);

            // Init keystore
            keystore = KeyStore.getInstance("PKCS12")

            // Load user-supplied p12 certificate
            keystore.load(p12Stream, p12Password.toCharArray())

        } catch(e: Exception){

            // Any failure while creating or loading the keystore, such as a wrong password, is
            // rethrown as InvalidPKCS12Exception carrying only the original message.
            throw InvalidPKCS12Exception(e.message)

        }

        // Get first occurance of private key and certificate chain
        val aliases = keystore.aliases()
        for(alias in aliases) {

            // Clearing the fields at the start of each pass keeps values from an earlier alias
            // from mixing with the current one.
            mSigningPrivateKey = null
            mSigningCertificateChain = null
            mSigningCertificate = null

            // The keystore password is also used as the password for each entry's key.
            val key: Key? = keystore.getKey(alias, p12Password.toCharArray())

            if(key is PrivateKey){
                mSigningPrivateKey = key
            }

            // Get certificate chain
            mSigningCertificateChain = keystore.getCertificateChain(alias)

            if(mSigningPrivateKey != null) {
                if ((mSigningCertificateChain != null) && (mSigningCertificateChain!!.isNotEmpty())) {

                    // The chain's first element is taken as the signer certificate.
                    mSigningCertificate = mSigningCertificateChain!![0] as X509Certificate

                    if (mSigningCertificate != null) {

                        // Stop
                        break
                    }
                }
            }
        }
    }

    /**
     * Because this returns false, createSignature returns an empty array when no private key was
     * found in the keystore.
     */
    override fun isRemoteSignature() : Boolean {

        // Offline signature
        return false
    }
}
