/*
 * Two static helpers, independent of each other: one formats a double with a fixed number of
 * fraction digits and a '.' separator, and one copies an input stream into a file at a given path.
 */
package com.dalnedor.android.namirialfea;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

final public class DalnedorGenericUtilsKt {
    /**
     * Grouping is off and the fraction digits are fixed in both directions. Example: 1234.5 with 2
     * digits gives "1234.50"; in a locale using a comma, "3,14" becomes "3.14".
     */
    static public final String format(double $receiver, int digits) {
        NumberFormat decimalFormat = new DecimalFormat();
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setMaximumFractionDigits(digits);
        decimalFormat.setMinimumFractionDigits(digits);
        String res = decimalFormat.format($receiver);
        Intrinsics.checkExpressionValueIsNotNull(res, "res");
        // Since grouping is disabled, the only comma that can appear is the decimal separator.
        return StringsKt.replace(res, ',' , '.', false);
    }


    /**
     * Creates or overwrites the file; only the output stream is closed here, and the input stream
     * stays open.
     */
    static public final void copyTo(InputStream $receiver, String path) throws IOException {
        Intrinsics.checkParameterIsNotNull($receiver, "$this$copyTo");
        Intrinsics.checkParameterIsNotNull(path, "path");
        File out = new File(path);
        OutputStream outputStream = new FileOutputStream(out);
        Throwable cause = (Throwable)null;

        try {
            FileOutputStream it = (FileOutputStream)outputStream;
            ByteStreamsKt.copyTo($receiver, (OutputStream)it, ConstantsKt.DEFAULT_BUFFER_SIZE);
        } catch (Throwable e) {
            // Keeping the failure lets closeFinally attach any close error as suppressed instead
            // of letting it replace this one.
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(outputStream, cause);
        }

    }
}
