package com.dalnedor.android.namirialfea;

import c.c.a_2;
import c.c.b_2;
import c.e.b.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

final public class DalnedorGenericUtilsKt {
    /**
     * Fixed number of fraction digits, with commas then replaced by dots so the output does not
     * depend on a comma-decimal locale.
     */
    static public final String format(double $receiver, int digits) {
        NumberFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(digits);
        decimalFormat.setMinimumFractionDigits(digits);
        String res = decimalFormat.format($receiver);
        f.a(res, "res");
        return c.i.f.a(res, ',' , '.', false, 4, null);
    }


    static public final void copyTo(InputStream $receiver, String path) throws IOException {
        f.b($receiver, "$this$copyTo");
        f.b(path, "path");
        File out = new File(path);
        OutputStream outputStream = new FileOutputStream(out);
        Throwable cause = (Throwable)null;

        try {
            FileOutputStream it = (FileOutputStream)outputStream;
            // Copies the whole stream to the file; the file is overwritten, not appended.
            a_2.a($receiver, (OutputStream)it, 0, 2, (Object)null);
        } catch (Throwable e) {
            // The throwable is kept so the closing helper can receive it and the original error
            // propagates.
            cause = e;
            throw e;
        } finally {
            b_2.a(outputStream, cause);
        }

    }
}
