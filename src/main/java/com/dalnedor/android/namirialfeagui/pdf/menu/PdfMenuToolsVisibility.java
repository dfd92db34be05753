package com.dalnedor.android.namirialfeagui.pdf.menu;

/**
 * This class allows you to choose which tools are available for use through the side menu.
 * The sliding menu is a panel that can be shown or hidden with a sliding motion, it contains some icons that allow you to do some specific actions; tools.
 * You can choose to not show a specific tool; use {@link #isAllDisabled()} of the base class {@link BeDisabled} to know whether every tool is hidden.
 * */
public class PdfMenuToolsVisibility extends BeDisabled {

    /**
     * All flags default to true, so a fresh instance shows every tool until the caller turns some
     * off.
     */
    public Sign sign = new Sign();
    public Document document = new Document();
    public General general = new General();

    @Override
    public boolean isAllDisabled() {
        // The whole menu counts as disabled only when every group is; one visible tool in any
        // group makes this false.
        return sign.isAllDisabled() && document.isAllDisabled() && general.isAllDisabled();
    }

    /**
     * This class allows you to choose which signature tools are available, respectively the button to sign a specific area not linked to any signature field on document,
     * the button to sign a specific area on document that is linked to a specific signature field and the button to verify any signature present on the document.
     * */
    public class Sign extends BeDisabled {

        /**Button to sign a specific area on document.*/
        public boolean area = true;
        /**Button to sign a specific area on document, and in particular that area is a signature field.*/
        public boolean field = true;
        /**Button to verify any signature present on this document.*/
        public boolean verify = true;

        @Override
        public boolean isAllDisabled() {
            // Each flag hides one signature tool; the group is disabled only when all three are
            // false.
            return !area && !field && !verify;
        }
    }

    /**
     * This class allows you to choose which document tools are available.
     * */
    public class Document extends BeDisabled {

        /**
         * Each flag hides one document tool; all default to visible.
         */
        public boolean signInformative = true;
        public boolean viewInformative = true;
        public boolean flat = true;

        @Override
        public boolean isAllDisabled() {
            // The group is disabled only when all three document tools are hidden.
            return !signInformative && !viewInformative && !flat;
        }
    }

    /**
     * This class allows you to choose which general tools are available.
     * */
    public class General extends BeDisabled {

        public boolean share = true;

        @Override
        public boolean isAllDisabled() {
            // The general group holds just the share tool, so it is disabled exactly when sharing
            // is hidden.
            return !share;
        }
    }
}
