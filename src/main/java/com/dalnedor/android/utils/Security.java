package com.dalnedor.android.utils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.Enumeration;

public final class Security {

    private Security() {
    }

    /**
     * @return true if the bytes are a PKCS#12 store that opens with the password and holds a private key.
     */
    public static boolean isValidP12Certificate(byte[] p12, String password) {
        if (p12 == null || password == null) {
            return false;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(p12), password.toCharArray());
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                if (keyStore.isKeyEntry(aliases.nextElement())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
