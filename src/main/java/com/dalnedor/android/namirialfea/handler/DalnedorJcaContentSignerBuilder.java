/*
 * Extends the SpongyCastle JCA content signer builder so that a null private key produces a
 * placeholder signer instead of failing. With a key, build hands off to the parent builder.
 * Without one, it returns a signer that reports the algorithm identifier resolved in the
 * constructor, buffers whatever is written to it and returns an empty signature. An
 * OperatorCreationException from the parent is rethrown unchanged through sneakyThrow, even though
 * build declares no checked exceptions.
 */
package com.dalnedor.android.namirialfea.handler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PrivateKey;

import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

public final class DalnedorJcaContentSignerBuilder extends JcaContentSignerBuilder {
            /**
             * Resolved once from the algorithm name, so the keyless signer reports the same
             * identifier the name maps to.
             */
            private final AlgorithmIdentifier algorithmIdentifier;

            @Override
            public final ContentSigner build(final PrivateKey privateKey) {
                try {
                    return privateKey != null
                            ? super.build(privateKey)
                            : buildRemoteSigned();
                } catch (OperatorCreationException e) {
                    // sneakyThrow never returns; the throw statement only satisfies the compiler's
                    // need for an exit path.
                    throw sneakyThrow(e);
                }
            }

            // Signer without a private key: collects the content and yields an empty signature
            public final ContentSigner buildRemoteSigned() throws OperatorCreationException {
                return new ContentSigner() {
                    // Each returned signer has its own buffer, and nothing in this class reads
                    // what it collects.
                    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    @Override
                    public final AlgorithmIdentifier getAlgorithmIdentifier() {
                        return algorithmIdentifier;
                    }

                    @Override
                    public final OutputStream getOutputStream() {
                        return buffer;
                    }

                    @Override
                    public final byte[] getSignature() {
                        // A new zero-length array is returned on each call.
                        return new byte[0];
                    }
                };
            }

            public DalnedorJcaContentSignerBuilder(final String signatureAlgorithm) {
                super(signatureAlgorithm);
                AlgorithmIdentifier identifier = (new DefaultSignatureAlgorithmIdentifierFinder()).find(signatureAlgorithm);
                this.algorithmIdentifier = identifier;
            }

            // Rethrows a checked exception without declaring it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast is erased at run time, so the original exception is thrown as it is.
                throw (T) thrown;
            }
        }
