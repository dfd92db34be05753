// Stand-in for iText's commercial licence-key library (not served): no licence file is accepted, so iText stays in trial.
package com.itextpdf.license;

import java.io.InputStream;

public class LicenseKey {
    private static boolean trial = true;

    /** No key is read: the licence stays a trial one. */
    public static void loadLicenseFile(InputStream licenseStream) {
    }

    public static boolean isTrial() {
        return trial;
    }

    /** For tests of the code behind the licence check only. */
    public static void setTrial(boolean value) {
        trial = value;
    }
}
