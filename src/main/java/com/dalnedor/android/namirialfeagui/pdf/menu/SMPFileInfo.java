/*
 * Shows the name, directory, dimensions and last-modified text of the PDF whose path reaches
 * refresh, each in its own text view. The strings come from the Files helpers. setUpView looks up
 * the four views and must run before refresh, because refresh writes to them. The password
 * argument is not used.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import android.view.View;
import android.widget.TextView;

import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Files;

import java.io.File;

/**
 * This class shows some informations with regards PDF file.
 */
public class SMPFileInfo extends SMPFile {

    /**
     * All four views stay null until setUpView runs.
     */
    private TextView tvName;
    private TextView tvDirectory;
    private TextView tvDimensions;
    private TextView tvLastModified;

    @Override
    protected int getLayoutID() {
        return R.layout.com_dalnedor_android_namirialfeagui_menu_slidingmenupage_file;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.pdfvieweractivity_menu_fileinfo_title);
    }

    @Override
    protected void setUpView(View rootView) {
        tvName = rootView.findViewById(R.id.pdfvieweractivity_menu_fileinfo_name);
        tvDirectory = rootView.findViewById(R.id.pdfvieweractivity_menu_fileinfo_directory);
        tvDimensions = rootView.findViewById(R.id.pdfvieweractivity_menu_fileinfo_dimensions);
        tvLastModified = rootView.findViewById(R.id.pdfvieweractivity_menu_fileinfo_lastmodified);
    }

    @Override
    protected void refresh(String path, String password) {

        // A null path, or a path whose file does not exist, leaves the views untouched, so they
        // keep whatever text they held before.
        if (path != null) {

            File file = new File(path);

            if (file.exists()) {

                final String name = file.getName();
                final String directory = Files.getDirectoryString(file);
                final String dimensions = Files.getDimensionsString(file);
                final String lastModified = Files.getLastModifiedString(file);

                tvName.setText(name);
                tvDirectory.setText(directory);
                tvDimensions.setText(dimensions);
                tvLastModified.setText(lastModified);
            }
        }
    }
}
