/*
 * Builds the tools menu as three sections: signature, document and general. Each section is an
 * array of Tool entries, sized to the options left on in the activity's PdfMenuToolsVisibility.
 * init must run before any section query, because the count and lookup methods read the arrays it
 * fills. Each Tool also takes a boolean computed at init time from the document's state, such as
 * whether an unsigned or a signed signature field exists. Taps on the tools are forwarded to the
 * hosting PDFViewerActivity.
 */
package com.dalnedor.android.namirialfeagui.pdf.menu;

import android.view.View;

import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Android;
import com.dalnedor.android.utils.Mime;

import java.io.File;
import java.util.Locale;

/**
 * Sliding menu page listing the PDF tools, grouped in signature, document and general sections.
 */
public class SMPPDFViewerActivityTools extends SMPTools {

    /**
     * Section titles in display order. The positions match the switch cases below: 0 signature, 1
     * document, 2 general.
     */
    private String[] sections = null;
    /**
     * These three arrays are null until init. Afterwards each holds exactly the visible tools of
     * its section and may have length zero.
     */
    private Tool[] toolsSignature = null;
    private Tool[] toolsDocument = null;
    private Tool[] toolsGeneral = null;

    View.OnClickListener onClickFlat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPDFViewerActivity().flatPdf();
        }
    };

    View.OnClickListener onClickSignArea = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPDFViewerActivity().signArea();
        }
    };

    /**
     * Unlike the sign-area and flat handlers, this one and the verify handler switch the
     * activity's menu to another page instead of acting directly.
     */
    View.OnClickListener onClickSignField = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPDFViewerActivity().selectPdfMenuPage(2);
        }
    };

    View.OnClickListener onClickVerifyField = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPDFViewerActivity().selectPdfMenuPage(3);
        }
    };

    View.OnClickListener onClickSignInformartive = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPDFViewerActivity().signInformative();
        }
    };

    View.OnClickListener onClickViewInformartive = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPDFViewerActivity().viewInformative();
        }
    };

    View.OnClickListener onClickSharePdf = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getPDF returns null when the page has no activity, and sharing is skipped in that
            // case.
            File pdf = getPDF();

            if (pdf != null) {
                Android.shareFile(getContext(), pdf, Mime.TYPE.ALL, "");
            }
        }
    };

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * Titles are upper-cased with the default locale, so the casing follows the device language.
     */
    private void createSections() {

        sections = new String[3];

        sections[0] = getString(R.string.pdfvieweractivity_menu_tools_section_signature).toUpperCase(Locale.getDefault());
        sections[1] = getString(R.string.pdfvieweractivity_menu_tools_section_document).toUpperCase(Locale.getDefault());
        sections[2] = getString(R.string.pdfvieweractivity_menu_tools_section_general).toUpperCase(Locale.getDefault());
    }

    /**
     * Works in two passes. The first counts the enabled flags so the array gets the exact size.
     * The second fills it in the fixed order area, field, verify, so toolIndex never passes the
     * count. Example: with area off and field and verify on, the array has length 2, with field at
     * 0 and verify at 1.
     */
    private void createToolsSignature() {

        PdfMenuToolsVisibility visibility = getPDFViewerActivity().getPdfMenuToolsVisibility();
        int tools = 0;

        if (visibility.sign.area) ++tools;
        if (visibility.sign.field) ++tools;
        if (visibility.sign.verify) ++tools;

        toolsSignature = new Tool[tools];

        int toolIndex = 0;

        if (tools > 0) {

            if (visibility.sign.area) {
                toolsSignature[toolIndex] = new Tool(
                        getString(R.string.pdfvieweractivity_menu_tools_signature_area),
                        R.drawable.ic_menu_tools_signarea,
                        onClickSignArea,
                        true);
                ++toolIndex;
            }

            if (visibility.sign.field) {
                // Read once here, so this flag shows whether an unsigned field existed when init
                // ran, not at tap time.
                boolean available = getPDFViewerActivity().hasEmptySignature();
                toolsSignature[toolIndex] = new Tool(
                        getString(R.string.pdfvieweractivity_menu_tools_signature_field),
                        R.drawable.ic_menu_tools_signfield,
                        onClickSignField,
                        available);
                ++toolIndex;
            }

            if (visibility.sign.verify) {
                // Follows hasSignedSignature as it stood when init ran.
                boolean available = getPDFViewerActivity().hasSignedSignature();
                toolsSignature[toolIndex] = new Tool(
                        getString(R.string.pdfvieweractivity_menu_tools_signature_verify),
                        R.drawable.ic_menu_tools_verifiy,
                        onClickVerifyField,
                        available);
            }
        }
    }

    /**
     * Uses the same count-then-fill scheme as the signature section, in the order sign
     * informative, view informative, flat.
     */
    private void createToolsDocument() {

        PdfMenuToolsVisibility visibility = getPDFViewerActivity().getPdfMenuToolsVisibility();
        int tools = 0;

        if (visibility.document.signInformative) ++tools;
        if (visibility.document.viewInformative) ++tools;
        if (visibility.document.flat) ++tools;

        toolsDocument = new Tool[tools];

        int toolIndex = 0;

        if (tools > 0) {

            // Read once and used both ways. The sign entry gets its negation and the view entry
            // gets it directly, so exactly one of the two receives true.
            boolean informativeSigned = getPDFViewerActivity().isInformativeSigned();

            if (visibility.document.signInformative) {
                toolsDocument[toolIndex] = new Tool(
                        getString(R.string.pdfvieweractivity_menu_tools_informative_sign),
                        R.drawable.ic_menu_tools_informative,
                        onClickSignInformartive,
                        !informativeSigned);
                ++toolIndex;
            }

            if (visibility.document.viewInformative) {
                toolsDocument[toolIndex] = new Tool(
                        getString(R.string.pdfvieweractivity_menu_tools_informative_view),
                        R.drawable.ic_menu_tools_informative,
                        onClickViewInformartive,
                        informativeSigned);
                ++toolIndex;
            }

            if (visibility.document.flat) {
                toolsDocument[toolIndex] = new Tool(
                        getString(R.string.pdfvieweractivity_menu_tools_flat),
                        R.drawable.ic_menu_tools_flat,
                        onClickFlat,
                        true);
            }
        }
    }

    /**
     * Share is the only possible entry, so the array has length 0 or 1.
     */
    private void createToolsGeneral() {

        PdfMenuToolsVisibility visibility = getPDFViewerActivity().getPdfMenuToolsVisibility();
        int tools = 0;

        if (visibility.general.share) ++tools;

        toolsGeneral = new Tool[tools];

        int toolIndex = 0;

        if (tools > 0) {
            if (visibility.general.share) {
                toolsGeneral[toolIndex] = new Tool(
                        getString(R.string.pdfvieweractivity_menu_tools_share),
                        R.drawable.ic_menu_tools_share,
                        onClickSharePdf,
                        true);
            }
        }
    }

    @Override
    public int getSectionCount() {
        // This is 3 after init. Before init, sections is null and this throws
        // NullPointerException.
        return sections.length;
    }

    @Override
    public String getSectionName(int sectionIndex) {
        return sections[sectionIndex];
    }

    @Override
    public int getSectionToolsCount(int sectionIndex) {

        // Any index outside 0 to 2 returns 0 instead of failing.
        switch (sectionIndex) {
            case 0:
                return toolsSignature.length;
            case 1:
                return toolsDocument.length;
            case 2:
                return toolsGeneral.length;
            default:
                return 0;
        }
    }

    @Override
    public Tool getSectionTool(int sectionIndex, int toolIndex) {

        // A toolIndex past the section's length throws ArrayIndexOutOfBoundsException, and an
        // unknown section returns null.
        switch (sectionIndex) {
            case 0:
                return toolsSignature[toolIndex];
            case 1:
                return toolsDocument[toolIndex];
            case 2:
                return toolsGeneral[toolIndex];
            default:
                return null;
        }
    }

    @Override
    public void init() {
        // Each create method reads the visibility settings and the document state when it is
        // called. Calling init again therefore rebuilds the whole menu from the current values.
        createSections();
        createToolsSignature();
        createToolsDocument();
        createToolsGeneral();
    }
}
