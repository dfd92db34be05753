/*
 * Edits a date-time field through the platform pickers, with one Calendar shared across the steps.
 * The constructor seeds it from the field's raw value; show opens the date picker and, when
 * needed, chains the time picker after it. apply then writes the result back as both the visible
 * text and the raw tag.
 */
package it.zalvodex.surfermobile.ui.view.picker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Asks for a date and, when the pattern shows the time, a time. The field then shows the value in
 * the pattern, and its tag holds it as the server writes dates, "yyyy-MM-ddTHH:mm:ss".
 */
public class DateTimePickerDialog {
    private static final String RAW_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private final Context context;
    private final EditText field;
    private final String pattern;
    /**
     * Starts at the current moment and keeps it when there is no raw value to read.
     */
    private final Calendar calendar = Calendar.getInstance();

    public DateTimePickerDialog(Context context, EditText field, String pattern, String rawValue) {
        this.context = context;
        this.field = field;
        this.pattern = pattern;
        if (rawValue != null && !rawValue.isEmpty()) {
            try {
                // Every 'T' in the raw value is turned into a space before parsing; a value this
                // format cannot read raises ParseException and the calendar keeps the current
                // time.
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(rawValue.replace("T", " ")));
            } catch (ParseException e) {
                // an unreadable value starts the picker from now
            }
        }
    }

    public void show() {
        // Any of d, M or y opens the date picker first; a pattern such as "HH:mm" has none, so
        // only the time picker opens and the seeded date is kept.
        if (pattern.contains("d") || pattern.contains("M") || pattern.contains("y"))
            showDate();
        else
            showTime();
    }

    private void showDate() {
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Setting year, month and day leaves the time fields as they were, so a time
                // picker that follows opens at the seeded hour and minute.
                calendar.set(year, month, dayOfMonth);
                // Only an upper-case H asks for the time; without it the time is zeroed, so the
                // tag ends in "T00:00:00".
                if (pattern.contains("H"))
                    showTime();
                else {
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    apply();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showTime() {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                apply();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void apply() {
        // The tag always uses the fixed raw pattern in the US locale, while the text uses the
        // field's own pattern in the default locale and is trimmed.
        field.setTag(new SimpleDateFormat(RAW_PATTERN, Locale.US).format(calendar.getTime()));
        field.setText(new SimpleDateFormat(pattern).format(calendar.getTime()).trim());
    }
}
