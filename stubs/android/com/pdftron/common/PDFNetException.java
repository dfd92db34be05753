// Stand-in for PDFTron PDFNet (commercial, not available): its error type.
package com.pdftron.common;

/**
 * Unchecked, unlike PDFNet's.
 */
public class PDFNetException extends RuntimeException {
    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }
}
