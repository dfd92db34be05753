/*
 * Persists the chosen BillFormat by enum name in the userPrefs preferences. It falls back to
 * AssoHtml when nothing is stored or when the stored name matches no constant.
 */
package it.zalvodex.surfermobile.framework.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class BillFormatStore {

    private static SharedPreferences prefs;
    private static final BillFormat defaultBillFormat = BillFormat.AssoHtml;

    public static void setBillFormat(Context context, BillFormat billingInfo) {
        prefs = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Passing null removes the key, so the next read returns the default.
        if (billingInfo != null) {
            editor.putString("KEY_BILL_FORMAT", billingInfo.name());
        } else {
            editor.remove("KEY_BILL_FORMAT");
        }
        editor.apply();
    }

    public static BillFormat getBillFormat(Context context) {
        prefs = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        try {
            return BillFormat.valueOf(prefs.getString("KEY_BILL_FORMAT", defaultBillFormat.name()));
        } catch (Exception e1) {
            // Drop an unreadable stored value and fall back to the default
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("KEY_BILL_FORMAT");
            editor.apply();
            // apply updates the in-memory copy at once, so this read no longer sees the removed
            // name; a stored value of Foo therefore yields AssoHtml.
            return BillFormat.valueOf(prefs.getString("KEY_BILL_FORMAT", defaultBillFormat.name()));
        }
    }
}
