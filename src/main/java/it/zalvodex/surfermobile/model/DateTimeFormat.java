/*
 * Seven independent flags, all false on a new instance, so a fresh object shows no part until one
 * is switched on. Each setter changes this object and returns it, so calls chain, as in new
 * DateTimeFormat().hasDate(true).hasTime(true).
 */
package it.zalvodex.surfermobile.model;

/**
 * Which parts a date text shows, and how long each is; SurferUtils.buildDatePattern turns it into
 * a SimpleDateFormat pattern. Each part reads with () and is set, fluently, with (boolean).
 */
public class DateTimeFormat {
    private boolean hasDate;
    private boolean hasTime;
    private boolean hasWeekDay;
    private boolean longDate;
    private boolean longTime;
    /**
     * Kept apart from longDate, although the LONG_DATE and LONG_DATE_TIME codes of
     * MetadataFormatDescriptor.DataFormat always set the two together.
     */
    private boolean longMonth;
    private boolean longWeekDay;

    public boolean hasDate() {
        return hasDate;
    }

    /**
     * Returns this rather than a copy, so a chain mutates one shared object, and a later change is
     * seen by every holder of that instance.
     */
    public DateTimeFormat hasDate(boolean hasDate) {
        this.hasDate = hasDate;
        return this;
    }

    public boolean hasTime() {
        return hasTime;
    }

    public DateTimeFormat hasTime(boolean hasTime) {
        this.hasTime = hasTime;
        return this;
    }

    public boolean hasWeekDay() {
        return hasWeekDay;
    }

    public DateTimeFormat hasWeekDay(boolean hasWeekDay) {
        this.hasWeekDay = hasWeekDay;
        return this;
    }

    public boolean longDate() {
        return longDate;
    }

    public DateTimeFormat longDate(boolean longDate) {
        this.longDate = longDate;
        return this;
    }

    public boolean longTime() {
        return longTime;
    }

    public DateTimeFormat longTime(boolean longTime) {
        this.longTime = longTime;
        return this;
    }

    public boolean longMonth() {
        return longMonth;
    }

    public DateTimeFormat longMonth(boolean longMonth) {
        this.longMonth = longMonth;
        return this;
    }

    public boolean longWeekDay() {
        return longWeekDay;
    }

    public DateTimeFormat longWeekDay(boolean longWeekDay) {
        this.longWeekDay = longWeekDay;
        return this;
    }
}
