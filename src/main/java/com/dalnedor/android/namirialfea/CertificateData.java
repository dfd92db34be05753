/*
 * Pairs certificate bytes with an alias and offers static helpers that share no state with the
 * instances. The helpers read a whole file into memory, format a date as a PDF date string, build
 * a Calendar from broken-down date fields and an offset, and name two RSA signature algorithm
 * identifiers.
 */
package com.dalnedor.android.namirialfea;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;

final class CertificateData {
    private byte[] data;
    private String alias;

    /**
     * The given array is stored as is, so getData hands back that same array rather than a copy.
     */
    public CertificateData(byte[] data, String alias) {
        this.data = data;
        this.alias = alias;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final String getAlias() {
        return this.alias;
    }

    /**
     * Leaves both fields null, so getData returns null for such an instance.
     */
    CertificateData() {}

    /**
     * Returns null when the file does not exist; otherwise copies the file through a 1 KB buffer
     * and returns all bytes read.
     */
    static byte[] readFile(File certificateFile) throws IOException {
        if (certificateFile.exists()) {
            InputStream inputStream = new FileInputStream(certificateFile);

            ByteArrayOutputStream output = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[1024];
            // The loop stops on any result of 0 or less; read returns -1 at end of stream.
            while ((nRead = inputStream.read(data)) > 0) {
                output.write(data, 0, nRead);
            }
            inputStream.close();
            output.flush();
            data = output.toByteArray();
            output.close();
            return data;
        }
        return null;
    }

    // PDF date string: D:yyyyMMddHHmmss followed by the offset as +HH'mm'
    static String formatPdfDate(Date creationDate) {
        // Both formatters use the device default zone, so the date part and the offset describe
        // the same local time.
        TimeZone timeZone = TimeZone.getDefault();
        DateFormat dateFormat = new SimpleDateFormat("'D:'yyyyMMddHHmmss", Locale.US);
        dateFormat.setTimeZone(timeZone);
        DateFormat formatter2 = new SimpleDateFormat("ZZZZZ", Locale.US);
        formatter2.setTimeZone(timeZone);
        String datePart = dateFormat.format(creationDate);
        String dateEnd = formatter2.format(creationDate);
        // A colon is inserted only when the offset ends in four digits; an offset already written
        // as +01:00 is left unchanged, and the next line turns either form into quotes. For
        // example, +0100 becomes +01:00, then +01'00, and the closing quote gives +01'00'.
        dateEnd = dateEnd.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
        dateEnd = dateEnd.replace(":", "'");
        return datePart + dateEnd + "'";
    }

    /**
     * Builds the zone id from the sign character and a zero-padded offset, e.g. sign '+' with 1
     * and 30 gives GMT+01:30; TimeZone.getTimeZone falls back to GMT for an id it cannot parse.
     */
    public static Calendar buildCalendar(short year, byte month, byte day, byte hours, byte minutes, byte seconds,
                                         byte timezoneSign, byte tzHours, byte tzMinutes) {
        TimeZone.getDefault();
        // 90 is 'Z', meaning UTC; otherwise the sign character followed by the offset
        Calendar calendar = Calendar.getInstance(timezoneSign == 90 ? TimeZone.getTimeZone("UTC") :
                TimeZone.getTimeZone("GMT" + ((char) timezoneSign) +
                        String.format(Locale.getDefault(), "%02d", tzHours) + ":" + String.format(Locale.getDefault(), "%02d", tzMinutes)));
        // PDF months run from 1, Calendar months from 0; milliseconds keep the current instant's
        // value since they are not reset.
        calendar.set(year, month - 1, day, hours, minutes, seconds);
        return calendar;
    }

    /**
     * Only the SHA-256 and SHA-512 with RSA identifiers get a name; any other id, including null,
     * gives "UNKNOWN".
     */
    static String algorithmName(String algorithmId) {
        if (PKCSObjectIdentifiers.sha256WithRSAEncryption.getId().equals(algorithmId)) {
            return "SHA-256 with RSA encryption";
        } else if (PKCSObjectIdentifiers.sha512WithRSAEncryption.getId().equals(algorithmId)) {
            return "SHA-512 with RSA encryption";
        }
        return "UNKNOWN";
    }
}
