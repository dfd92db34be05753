/*
 * Plain holder for a field rectangle in whole units, with its page index and label, filled by
 * SignatureRequest.setBounds.
 */
package com.dalnedor.android.namirialfea;

class FieldBounds {
    int left;
    int top;
    int width;
    int height;
    int pageIndex;
    String label;
}
