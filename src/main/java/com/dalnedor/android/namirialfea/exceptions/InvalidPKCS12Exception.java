/*
 * Checked exception that carries only a message.
 */
package com.dalnedor.android.namirialfea.exceptions;

public final class InvalidPKCS12Exception extends Exception {
    public InvalidPKCS12Exception(String message) {
        super(message);
    }
}
