/*
 * Base for menu pages hosted by PDFViewerActivity. It gives typed access to that activity and to
 * its current PDF as a File.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import com.dalnedor.android.namirialfeagui.menu.SlidingMenuPage;
import com.dalnedor.android.namirialfeagui.pdf.PDFViewerActivity;

import java.io.File;

public abstract class SMPPDFViewerActivity extends SlidingMenuPage {

    /**
     * The cast assumes the host is a PDFViewerActivity; any other host throws ClassCastException.
     */
    protected PDFViewerActivity getPDFViewerActivity() {
        return (PDFViewerActivity)getActivity();
    }

    protected File getPDF() {
        PDFViewerActivity activity = getPDFViewerActivity();
        // Stays null when the page is not attached to an activity.
        File pdf = null;
        if (activity != null) {
            String path = activity.getPDFPath();
            pdf = new File(path);
        }

        return pdf;
    }
}
