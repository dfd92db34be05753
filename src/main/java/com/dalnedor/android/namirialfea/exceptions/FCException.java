package com.dalnedor.android.namirialfea.exceptions;

/**
 * Thrown with a message when the signing engine fails.
 */
public final class FCException extends Exception {
    public FCException(String message) {
        super(message);
    }
}
