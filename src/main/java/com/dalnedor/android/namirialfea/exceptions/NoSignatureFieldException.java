/*
 * Checked exception that carries only a message.
 */
package com.dalnedor.android.namirialfea.exceptions;

public final class NoSignatureFieldException extends Exception {
    public NoSignatureFieldException(String message) {
        super(message);
    }
}
