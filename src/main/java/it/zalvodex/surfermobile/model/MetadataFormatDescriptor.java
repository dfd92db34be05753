package it.zalvodex.surfermobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Display format of a metadata ("Format" in the JSON), created automatically with its
 * MetadataLightDescriptor row.
 */
public class MetadataFormatDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is a generated key. The row is created along with its MetadataLightDescriptor.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * One of the DataFormat codes.
     */
    @DatabaseField
    @SerializedName("Format")
    public int format;

    /**
     * Date format codes and the parts each one shows; any other code shows the short date.
     */
    public static class DataFormat {
        public static final int DATE = 1;
        public static final int DATE_TIME = 2;
        public static final int DATE_LONG_TIME = 3;
        public static final int LONG_DATE = 4;
        public static final int LONG_DATE_TIME = 5;
        public static final int TIME = 6;
        public static final int LONG_TIME = 7;

        /**
         * For example, LONG_DATE_TIME (5) gives a long date and month with a short time. DATE (1)
         * and unknown codes such as 0 give the short date only.
         */
        public static DateTimeFormat toDateTimeFormat(int format) {
            switch (format) {
                case DATE_TIME:
                    return new DateTimeFormat().hasDate(true).hasTime(true);
                case DATE_LONG_TIME:
                    return new DateTimeFormat().hasDate(true).hasTime(true).longTime(true);
                case LONG_DATE:
                    return new DateTimeFormat().hasDate(true).longDate(true).longMonth(true);
                case LONG_DATE_TIME:
                    return new DateTimeFormat().hasDate(true).longDate(true).longMonth(true).hasTime(true);
                case TIME:
                    return new DateTimeFormat().hasTime(true);
                case LONG_TIME:
                    return new DateTimeFormat().hasTime(true).longTime(true);
                default:
                    return new DateTimeFormat().hasDate(true);
            }
        }
    }
}
