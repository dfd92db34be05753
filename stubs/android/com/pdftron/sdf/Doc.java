// Stand-in for PDFTron PDFNet (commercial, not available): the low-level document type.
package com.pdftron.sdf;

public interface Doc {
}
