package com.dalnedor.android.namirialfea.license;

/**
 * Helpers shared by the license stacks.
 */
public final class LicenseUtils {

    private LicenseUtils() {
    }

    /**
     * The brand prefix a promo code belongs to: the letters it starts with, in upper case
     * (e.g. "NTL" for "NTL-1234-ABCD"). Purchase codes ("PURCHASE:&lt;order&gt;:&lt;time&gt;") name
     * no brand and give "".
     */
    public static String getBrandByPromoCode(String promoCode) {
        if (promoCode == null || promoCode.startsWith("PURCHASE:")) {
            return "";
        }
        int end = 0;
        while (end < promoCode.length() && Character.isLetter(promoCode.charAt(end))) {
            end++;
        }
        return promoCode.substring(0, end).toUpperCase(java.util.Locale.ROOT);
    }
}
