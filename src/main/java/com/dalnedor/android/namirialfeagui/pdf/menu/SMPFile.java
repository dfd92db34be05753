/*
 * Reads a file path and an optional password from a bundle and passes them to the two-argument
 * refresh that subclasses implement. The bundle version is final, so subclasses cannot override
 * it. Without a path nothing is called, and a missing password arrives as an empty string rather
 * than null.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import android.os.Bundle;

public abstract class SMPFile extends SMPPDFViewerActivity {

    public static final String KEY_PDF = "file";
    public static final String KEY_PASSWORD = "password";

    @Override
    protected final void refresh(Bundle savedInstanceState) {

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PDF)) {
            final String path = savedInstanceState.getString(KEY_PDF);
            final String password = savedInstanceState.containsKey(KEY_PASSWORD) ? savedInstanceState.getString(KEY_PASSWORD) : "";
            refresh(path, password);
        }
    }

    protected abstract void refresh(String path, String password);
}
