/*
 * Checks how SurferUtils parses and formats /Date(millis±hhmm)/ strings, and how it picks a date
 * pattern from the format and the user's language. Before each group of pattern checks, the second
 * test stores a language through SessionManager with setLanguage, and getDatePattern reads it from
 * the saved UserDefaults.
 */
package it.zalvodex.surfermobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.MetadataFormatDescriptor;
import it.zalvodex.surfermobile.model.SmLanguage;
import it.zalvodex.surfermobile.model.UserDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurferUtilsTest {

    @Test
    public void parsesJsonDates() {
        // The number inside the wrapper is milliseconds.
        assertEquals(1000L, SurferUtils.parseJsonDate("/Date(1000)/").getTime());
        // The offset is added to the milliseconds: +0130 adds 90 minutes, and -0530 subtracts 330
        // minutes.
        assertEquals(1000L + 90 * 60000L, SurferUtils.parseJsonDate("/Date(1000+0130)/").getTime());
        assertEquals(1000L - 330 * 60000L, SurferUtils.parseJsonDate("/Date(1000-0530)/").getTime());
        // Negative milliseconds parse too, with or without an offset.
        assertEquals(-86400000L, SurferUtils.parseJsonDate("/Date(-86400000)/").getTime());
        assertEquals(-86400000L + 60 * 60000L, SurferUtils.parseJsonDate("/Date(-86400000+0100)/").getTime());
        // A string without the /Date( wrapper gives null.
        assertNull(SurferUtils.parseJsonDate("2024-01-10T00:00:00"));
        assertEquals("01/01/2024 11:00", SurferUtils.formatJsonDate("/Date(1704103200000+0100)/", "dd/MM/yyyy HH:mm"));
        // Empty input formats to an empty string instead of failing.
        assertEquals("", SurferUtils.formatJsonDate("", "dd/MM/yyyy"));
    }

    @Test
    public void datePatternsFollowFormatAndLanguage() throws Exception {
        // Resets the singletons first, so the session starts without defaults left by an earlier
        // test.
        StandIn.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        MetadataFormatDescriptor format = new MetadataFormatDescriptor();
        format.format = MetadataFormatDescriptor.DataFormat.DATE_TIME;

        setLanguage(context, 1);
        // Language key 1 puts the day first, and DATE_TIME adds hours and minutes.
        assertEquals("dd/MM/yyyy HH:mm", SurferUtils.getDatePattern(format, context));
        // The DataFormat overload for DATE gives the date followed by a space; a null format gives
        // the date alone.
        assertEquals("dd/MM/yyyy ", SurferUtils.getDatePattern(MetadataFormatDescriptor.DataFormat.DATE, context));
        assertEquals("dd/MM/yyyy", SurferUtils.getDatePattern(null, context));

        setLanguage(context, 3);
        // Key 3 puts the month first.
        assertEquals("MM/dd/yyyy HH:mm", SurferUtils.getDatePattern(format, context));
    }

    /**
     * Saves defaults that hold only the language key, which getDatePattern reads back through
     * SessionManager.
     */
    static void setLanguage(Context context, int key) {
        SmLanguage language = new SmLanguage();
        language.key = key;
        UserDefaults defaults = new UserDefaults();
        defaults.setLanguage(language);
        SessionManager.getInstance(context).saveUserDefaults(defaults);
    }
}
