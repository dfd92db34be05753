// Stand-in for PDFTron PDFNet (commercial, not available): a PDF date string split into its parts (iText 5 PdfDate).
package com.pdftron.pdf;

import com.itextpdf.text.pdf.PdfDate;
import com.pdftron.sdf.Obj;

import java.util.Calendar;

public class Date {
    private final Calendar date;
    private final int offsetMinutes;

    public Date(Obj d) {
        date = PdfDate.decode(d.getAsPDFText());
        offsetMinutes = date.get(Calendar.ZONE_OFFSET) / 60000;
    }

    public short getYear() { return (short) date.get(Calendar.YEAR); }

    /** 1 to 12, as written in the PDF. */
    public byte getMonth() { return (byte) (date.get(Calendar.MONTH) + 1); }

    public byte getDay() { return (byte) date.get(Calendar.DAY_OF_MONTH); }

    public byte getHour() { return (byte) date.get(Calendar.HOUR_OF_DAY); }

    public byte getMinute() { return (byte) date.get(Calendar.MINUTE); }

    public byte getSecond() { return (byte) date.get(Calendar.SECOND); }

    /** The relation to UT: 'Z', '+' or '-'. */
    public byte getUT() { return (byte) (offsetMinutes == 0 ? 'Z' : offsetMinutes > 0 ? '+' : '-'); }

    public byte getUTHour() { return (byte) (Math.abs(offsetMinutes) / 60); }

    public byte getUTMinutes() { return (byte) (Math.abs(offsetMinutes) % 60); }
}
