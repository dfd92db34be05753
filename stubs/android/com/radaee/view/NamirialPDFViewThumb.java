// Stand-in for the Radaee PDF library: the thumbnail strip's listener type.
package com.radaee.view;

public class NamirialPDFViewThumb {
    public interface PDFThumbListener {
        void OnPageClicked(int pageno);
    }
}
