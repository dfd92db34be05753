/*
 * Static helpers for the UI layer. They cover dialogs, toasts and keyboard hiding, tablet
 * detection, temp directories on external storage, and per-kind name sequences for captured
 * pictures and videos. They also build date patterns, parse plain and "/Date(...)/" date strings,
 * load operator and language lists from JSON assets, and assemble SearchQuery objects from filter
 * attributes. The class keeps no fields: shared state lives in SharedPreferences files, in the
 * session's user defaults read through SessionManager, and in directories on external storage.
 * buildMetadataRequest feeds buildSearchRequest, getDatePattern funnels into buildDatePattern, and
 * the asset loaders all read through readAssetText.
 */
package it.zalvodex.surfermobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.zalvodex.surfermobile.AppConfig;
import it.zalvodex.surfermobile.R;
import it.zalvodex.surfermobile.framework.api.model.SearchQuery;
import it.zalvodex.surfermobile.framework.api.model.SelectItem;
import it.zalvodex.surfermobile.framework.api.model.SortOrder;
import it.zalvodex.surfermobile.framework.api.model.TidRequest;
import it.zalvodex.surfermobile.framework.api.model.WhereCondition;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.framework.storage.SessionManager;
import it.zalvodex.surfermobile.model.AttachmentDescriptor;
import it.zalvodex.surfermobile.model.DataListItem;
import it.zalvodex.surfermobile.model.DateTimeFormat;
import it.zalvodex.surfermobile.model.MetadataFormatDescriptor;
import it.zalvodex.surfermobile.model.MetadataLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataSearchAttribute;
import it.zalvodex.surfermobile.model.SearchOperator;
import it.zalvodex.surfermobile.model.SmLanguage;
import it.zalvodex.surfermobile.model.UserDefaults;
import it.zalvodex.surfermobile.ui.view.activity.BaseActivity;
import it.zalvodex.surfermobile.ui.view.picker.DateTimePickerDialog;
import it.zalvodex.surfermobile.ui.view.picker.ListPickerDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class which holds various UI-related utility methods:
 * - show toasts
 * - check if the device is a tablet or not
 *
 */
public class  SurferUtils {


    /**
     * Writes only when isDebugEnabled returns true, and that method returns the constant false, so
     * as the code stands nothing reaches Logcat from here.
     */
    public static void  logDebug(String message) {
        if (isDebugEnabled())
            Log.d("DEBUG_SURFER_MOBILE", message);
    }

    public static boolean isDebugEnabled() {

        return false;
    }

    /**
     * The isTablet bool resource wins when true. Otherwise the physical diagonal is computed from
     * pixel counts and per-axis dpi, and only a diagonal between 6.5 and 8.02 inches counts. For
     * example, 800x1280 pixels at 213 dpi gives about 3.76 by 6.01 inches, a diagonal of about
     * 7.09, so the result is true. A larger screen not flagged by the resource returns false.
     */
    public static boolean isTablet(Context context) {

        boolean xlarge = ((context.getResources().getBoolean(R.bool.isTablet)));
        if (!xlarge) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(metrics);
            float widthDpi = metrics.xdpi;
            float heightDpi = metrics.ydpi;
            // Each axis uses its own dpi (xdpi, ydpi), so non-square pixels still give correct
            // inches.
            float widthInches = metrics.widthPixels / widthDpi;
            float heightInches = metrics.heightPixels / heightDpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            if (diagonalInches >= 6.5 && diagonalInches <= 8.02){
                xlarge = true;
            }else {
                xlarge = false;
            }
        }
        return xlarge;

    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null message shows nothing at all. Any exception while building or showing the dialog is
     * logged rather than thrown, so callers never see a failure. The dialog is not cancelable, so
     * only the OK button closes it.
     */
    public static void showErrorDialog(Context context, String message) {
        if (message != null)
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.attention));
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception ex) {
                Log.e("Utility", "toastError", ex);
            }
    }

    public static void hideKeyboard(final EditText editText, final Context context) {

        // The same hide call runs twice: once immediately and once posted to the view's message
        // queue, so it also runs after work already queued on that view.
        editText.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager)context.getSystemService( Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
        ((InputMethodManager)context.getSystemService( Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isExternalStorageMounted() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getExternalStorageRoot()
    {
        return Environment.getExternalStorageDirectory();
    }

    public static File getPicturesDirectory()
    {
        return Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES);
    }

    /**
     * Returns Pictures/SurferMobileTemp, creating it if absent. A failed mkdirs is only logged, so
     * the returned File may point to a directory that does not exist.
     */
    public static File getSurferTempDirectory()
    {
        File newDirectoryName = new File(SurferUtils.getPicturesDirectory(), "/SurferMobileTemp");
        if (!newDirectoryName.exists()){
            if (!newDirectoryName.mkdirs()){
                Log.d("getOutputMediaFile", "failed to create directory");
            }
        }

        return newDirectoryName;

    }

    /**
     * Same scheme as getSurferTempDirectory but for Pictures/OfflineDocs; callers get the File
     * even when creation failed.
     */
    public static File getOfflineDocsDirectory()
    {
        File newDirectoryName = new File(SurferUtils.getPicturesDirectory(), "/OfflineDocs");
        if (!newDirectoryName.exists()){
            if (!newDirectoryName.mkdirs()){
                Log.d("getOutputMediaFile", "failed to create directory /OfflineDocs");
            }
        }

        return newDirectoryName;

    }


    // Since timestamp is set when the action is performed, the first of the list is the first the user has performed
    public static String nextPictureName(Context context)
    {

        // The counter lives in its own preferences file "pictureSequence" under key "sequence",
        // starting from 0 when absent. apply() writes asynchronously, and the in-memory value
        // updates at once, so the next call in this process sees the increment. With a stored 4
        // the name becomes "5_" followed by the createTimestamp text.
        SharedPreferences prefs = context.getSharedPreferences("pictureSequence", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        int javaSequence = prefs.getInt("sequence", 0);
        javaSequence++;
        String camera_temp_name = String.valueOf(javaSequence);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("sequence", javaSequence);
        edit.apply();

        String timeStamp = createTimestamp();

        camera_temp_name += "_";
        camera_temp_name += timeStamp;

        return camera_temp_name;
    }

    /**
     * Mirrors nextPictureName but keeps its counter in the separate "videoSequence" file, so
     * picture and video numbers advance independently.
     */
    public static String nextVideoName(Context context)
    {

        SharedPreferences prefs = context.getSharedPreferences("videoSequence", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        int javaSequence = prefs.getInt("sequence", 0);
        javaSequence++;
        String video_temp_name = String.valueOf(javaSequence);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("sequence", javaSequence);
        edit.apply();

        String timeStamp = createTimestamp();

        video_temp_name += "_";
        video_temp_name += timeStamp;

        return video_temp_name;
    }



    /**
     * Full display width in pixels, minus the side menu's width (menu_tablet_width) when isTablet
     * reports a tablet; on phones the whole width is returned.
     */
    public static int getContentWidth(final BaseActivity activity) {

        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels - (SurferUtils.isTablet(activity) ? activity.getResources()
                .getDimensionPixelSize(R.dimen.menu_tablet_width) : 0);
    }

    /**
     * Opens a DateTimePickerDialog bound to editText; the format string and date type are passed
     * through unchanged.
     */
    public static void showSuggestionPopup(EditText editText, final Context mContext, String stringFormat, String sDateType){


        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(mContext, editText, stringFormat, sDateType);
        dateTimePickerDialog.show();
    }


    public static void showDataListPopup(EditText editText, final Context mContext, List<DataListItem> dataListItems){

        ListPickerDialog listPickerDialog = new ListPickerDialog(mContext, editText, dataListItems);
        listPickerDialog.show();
    }

    /**
     * A null descriptor falls back to "dd/MM/yyyy"; otherwise the descriptor's numeric format goes
     * through the int overload.
     */
    public static String getDatePattern(MetadataFormatDescriptor format, Context context){

        if (format == null)
            return "dd/MM/yyyy";

        return getDatePattern(format.format, context);
    }

    public static String getDatePattern(int format, Context context) {

        return buildDatePattern(MetadataFormatDescriptor.DataFormat.toDateTimeFormat(format), context);
    }

    /**
     * Builds a SimpleDateFormat pattern in three stages: time, then the date is placed before it
     * with a space, then the weekday before that with ", ". With a short date, time without
     * seconds, a short weekday and language key 1, the result is "EEE, dd/MM/yyyy HH:mm". With a
     * date but no time, the empty time part is still joined, so the result ends in a space. A
     * DateTimeFormat with none of the three parts yields "".
     */
    public static String buildDatePattern(DateTimeFormat dtf, Context context) {

        if (dtf == null)
            return "dd/MM/yyyy";

        String[] dateFormats;
        String pattern = "";
        int languageCode;

        // Any failure reading the session language, including null defaults or a null language,
        // returns the plain day-first default instead of throwing.
        try {
            languageCode = SessionManager.getInstance(context).getUserDefaults().getLanguage().key;
        } catch (Exception e) {
            return "dd/MM/yyyy";
        }

        // Only index 1 (day-first) or 2 (month-first) is ever chosen, so the year-first entry at
        // index 0 of each array is not reached from here.
        int index = (languageCode == 1 ||
                     languageCode == 2 ||
                     languageCode == 4)
            ? 1 // day-first order, "dd/MM/yyyy" rather than "MM/dd/yyyy"
            : 2;

        if (dtf.hasTime()) {
            pattern = dtf.longTime() ? "HH:mm:ss" : "HH:mm";
        }

        if (dtf.hasDate()) {

            // "MMMM" prints the full month name and "MMM" the abbreviation, both in the default
            // locale of SimpleDateFormat.
            String M = dtf.longMonth() ? "MMMM" : "MMM";

            String IYD = "yyyy " + M + " dd";
            String DIY = "dd " + M + " yyyy";
            String MDY = M + " dd yyyy";

            String[] dateFormats2 = {
                IYD,
                DIY,
                MDY
            };

            String[] dateFormats3 = {
                    "yyyy/MM/dd",
                    "dd/MM/yyyy",
                    "MM/dd/yyyy",
            };

            // Long dates use the spelled-month arrangements, short ones the numeric slash forms;
            // both arrays keep the same year/day/month order so one index serves either.
            dateFormats = dtf.longDate() ? dateFormats2 : dateFormats3;

            pattern = TextUtils.join(" ", Arrays.asList(dateFormats[index], pattern));
        }

        if (dtf.hasWeekDay()) {
            String[] weekDayFormats = {"EEE", "EEEE"};
            String weekDay = dtf.longWeekDay() ? weekDayFormats[1] : weekDayFormats[0];
            pattern = TextUtils.join(", ", Arrays.asList(weekDay, pattern));
        }

        return pattern;
    }


    /**
     * Returns three strings: the default key, a default value looked up by resource name, and the
     * number_default_fields text. The value resource holds the name of another string resource,
     * which getIdentifier resolves. If that name does not exist, getIdentifier returns 0 and
     * getString throws Resources.NotFoundException.
     */
    public static String[] getStringDefaults(Context context) {

        String[] attributes = new String[3];

        String typeDefault = context.getResources().getString(R.string.string_default_key);
        String precisionDefault = context.getResources().getString(R.string.string_default_value);
        int code = context.getResources().getIdentifier(precisionDefault, "string", context.getPackageName());
        String precisionDefaultValue = context.getResources().getString(code);
        String typeValueDefault = context.getResources().getString(R.string.number_default_fields);
        attributes[0] = typeDefault;
        attributes[1] = precisionDefaultValue;
        attributes[2] = typeValueDefault;

        return attributes;
    }

    /**
     * Same three-slot layout as getStringDefaults, read from the number_default_* resources.
     */
    public static String[] getNumberDefaults(Context context) {

        String[] attributes = new String[3];

        String typeDefault = context.getResources().getString(R.string.number_default_key);
        String precisionDefault = context.getResources().getString(R.string.number_default_value);
        int code = context.getResources().getIdentifier(precisionDefault, "string", context.getPackageName());
        String precisionDefaultValue = context.getResources().getString(code);
        String typeValueDefault = context.getResources().getString(R.string.number_default_fields);
        attributes[0] = typeDefault;
        attributes[1] = precisionDefaultValue;
        attributes[2] = typeValueDefault;

        return attributes;
    }

    /**
     * Splits a ";"-separated string, skipping empty entries.
     */
    public static List<String> splitValues(String values) {

        // Null or empty input returns Collections.emptyList(), which is immutable, so callers must
        // not add to the result.
        if (values == null || values.isEmpty())
            return Collections.emptyList();

        // StringUtils.split merges adjacent separators and drops empty tokens, so "a;;b;" yields
        // ["a", "b"].
        String[] tokens = StringUtils.split(values, ";");
        if (tokens == null || tokens.length == 0)
            return Collections.emptyList();

        List<String> result = new ArrayList<>();
        for (String token : tokens) {
            if (token != null && !token.isEmpty())
                result.add(token);
        }

        return result;
    }

    /**
     * Counts only non-empty entries, so "a;;b" counts 2.
     */
    public static int countValues(String values) {

        return splitValues(values).size();
    }

    /**
     * Parses a ";"-separated list of attachments, each made of "|"-separated numbers.
     */
    public static List<AttachmentDescriptor> parseAttachmentDescriptors(String values) {

        // Each entry needs at least two numbers: "12|3" and "12|3|4" both work, with missing third
        // and fourth slots left null. A single-number entry throws ArrayIndexOutOfBoundsException,
        // and a non-numeric part throws NumberFormatException.
        List<AttachmentDescriptor> result = new ArrayList<>();
        for (String entry : splitValues(values)) {
            String[] parts = StringUtils.split(entry, "|");
            Integer[] numbers = new Integer[parts.length];
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                numbers[i] = part != null && !part.isEmpty() ? Integer.valueOf(part) : null;
            }
            Integer third = numbers.length > 2 ? numbers[2] : null;
            Integer fourth = numbers.length > 3 ? numbers[3] : null;
            result.add(new AttachmentDescriptor(numbers[0], numbers[1], third, fourth));
        }

        return result;
    }


    /**
     * Same three-slot layout as getStringDefaults, read from the date_default_* resources; the
     * third slot also comes from number_default_fields.
     */
    public static String[] getDateDefaults(Context context) {

        String[] attributes = new String[3];

        String typeDefault = context.getResources().getString(R.string.date_default_key);
        String precisionDefault = context.getResources().getString(R.string.date_default_value);
        int code = context.getResources().getIdentifier(precisionDefault, "string", context.getPackageName());
        String precisionDefaultValue = context.getResources().getString(code);
        String typeValueDefault = context.getResources().getString(R.string.number_default_fields);
        attributes[0] = typeDefault;
        attributes[1] = precisionDefaultValue;
        attributes[2] = typeValueDefault;

        return attributes;
    }


    /**
     * Sizes the buffer from available() and decodes the bytes with the platform default charset.
     * An asset that is missing makes open throw IOException, which the loaders catch.
     */
    private static String readAssetText(String fileName, Context context) throws IOException {

        AssetManager assetManager = context.getAssets();
        InputStream is = assetManager.open(fileName);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        return new String(buffer);
    }

    /**
     * Reads the string operator list from assets with Gson. Each operator's value is first a
     * string resource name and is replaced by its localized text. An IOException leaves an empty
     * list, while malformed JSON or an unknown resource name propagates as a runtime exception.
     */
    public static List<SearchOperator> loadSearchOperators(Context context) {

        final String fileName = "operators_string.json";
        List<SearchOperator> list = new ArrayList<>();
        Gson gson = new Gson();

        try {
            String jsonOperators = readAssetText(fileName, context);

            Type collectionType = new TypeToken<ArrayList<SearchOperator>>(){}.getType();
            list = gson.fromJson(jsonOperators, collectionType);
            for (SearchOperator searchOperator : list) {
                int code = context.getResources().getIdentifier(searchOperator.value, "string", context.getPackageName());
                searchOperator.value = context.getResources().getString(code);
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }



    /**
     * Same load-and-localize steps as loadSearchOperators, reading operators_numeric.json.
     */
    public static List<SearchOperator> loadNumericOperators(Context context) {

        final String fileName = "operators_numeric.json";
        List<SearchOperator> list = new ArrayList<>();
        Gson gson = new Gson();

        try {
            String jsonOperators = readAssetText(fileName, context);

            Type collectionType = new TypeToken<ArrayList<SearchOperator>>(){}.getType();
            list = gson.fromJson(jsonOperators, collectionType);
            for (SearchOperator searchOperator : list) {
                int code = context.getResources().getIdentifier(searchOperator.value, "string", context.getPackageName());
                searchOperator.value = context.getResources().getString(code);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Same load-and-localize steps as loadSearchOperators, reading operators_date.json.
     */
    public static List<SearchOperator> loadDateOperators(Context context) {

        final String fileName = "operators_date.json";
        List<SearchOperator> list = new ArrayList<>();
        Gson gson = new Gson();

        try {
            String jsonOperators = readAssetText(fileName, context);

            Type collectionType = new TypeToken<ArrayList<SearchOperator>>(){}.getType();
            list = gson.fromJson(jsonOperators, collectionType);
            for (SearchOperator searchOperator : list) {
                int code = context.getResources().getIdentifier(searchOperator.value, "string", context.getPackageName());
                searchOperator.value = context.getResources().getString(code);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * It performs formatting of dates (as strings) in the format "yyyy-MM-dd HH:mm:ss"
     * (a "T" separator is accepted too). Date patterns follow the ones used
     * by SimpleDateFormat.
     * The following example formats a date in the format "dd/MM/yyyy":
     * <code>
     * String date = "2018-09-11 18:06:26";
     * SurferUtils.formatDateString(date, "dd/MM/yyyy");
     * </code>
     * @param inputDate the date in string format following format "yyyy-MM-dd HH:mm:ss"
     * @param datePattern the date pattern used for the output string
     * @return the formatted date, or an empty string if it cannot be parsed
     */
    public static String formatDateString(String inputDate, String datePattern) {

        String dateStr = "";
        // Parsing and formatting both use the default time zone, so the clock time is carried over
        // unchanged.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {

            // Every "T" in the input is replaced, not just the separator. A null inputDate throws
            // NullPointerException, while a ParseException yields "".
            Date date = format1.parse(inputDate.replace("T", " "));
            SimpleDateFormat format2 = new SimpleDateFormat(datePattern);
            dateStr = format2.format(date);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    /**
     * getSurferTempDirectory creates the directory if missing, so this call may create it just
     * before deleting it.
     */
    public static void clearTempDirectory(){

        File dir = SurferUtils.getSurferTempDirectory();
        deleteRecursively(dir);

    }

    /**
     * A missing target is ignored. A subdirectory is emptied and removed by the recursive call,
     * and the later f.delete() on it then has nothing left to remove. Each child also prints the
     * parent path to standard output.
     */
    public static void deleteRecursively(File target){
        if(target.exists()) {
            if (target.isDirectory()) {
                String[] children = target.list();
                for (String fileChild : children) {
                    System.out.println(" " + target.getAbsolutePath());
                    File f = new File(target.getAbsolutePath() + "/" + fileChild);
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                        f.delete();
                    } else {
                        f.delete();
                    }
                }
            }
            // The target itself goes last, once its children are gone; a failed delete is silent.
            if (target.delete())
                logDebug(target.getAbsolutePath() + " cleaned!");
        }
    }

    /**
     * Parses the language list from assets, then marks isDefault by comparing each key with the
     * session's language key. Without user defaults or a language, the isDefault values from the
     * JSON stay as parsed. Any exception is printed, and the list is returned as far as it got,
     * possibly still empty.
     */
    public static List<SmLanguage> loadLanguages(Context context) {

        final String fileName = "surfermobile_languages.json";
        List<SmLanguage> list = new ArrayList<>();
        Gson gson = new Gson();

        try {
            String jsonOperators = readAssetText(fileName, context);

            Type collectionType = new TypeToken<ArrayList<SmLanguage>>(){}.getType();
            list = gson.fromJson(jsonOperators, collectionType);

            UserDefaults defaults = SessionManager.getInstance(context).getUserDefaults();
            if (defaults != null && defaults.getLanguage() != null) {
                for (SmLanguage smLanguage : list) {
                    smLanguage.isDefault = smLanguage.key == defaults.getLanguage().key;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reloads and re-parses the asset on every call, returns the first language flagged default,
     * or null when none is.
     */
    public static SmLanguage getDefaultLanguage(Context context) {

        for (SmLanguage language : loadLanguages(context)) {
            if (language.isDefault) return language;
        }

        return null;
    }

    /**
     * The resource value is the fallback; a positive user setting replaces it. With a resource of
     * 100, a user value of 0 keeps 100, while 250 returns 250. Session errors are printed and the
     * fallback is kept.
     */
    public static int getMaxRowsReturned(Context context) {

        int result = context.getResources().getInteger(R.integer.max_number_row_returned);

        try {
            UserDefaults userDefaults = SessionManager.getInstance(context).getUserDefaults();
            if (userDefaults != null) {
                int nrow = userDefaults.getMaxNumberOfRowReturned();
                if (nrow > 0) result = nrow;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * When the fragment already has arguments, that same Bundle is modified in place. Otherwise a
     * new Bundle is returned, and it reaches the fragment only if the caller passes it to
     * setArguments.
     */
    public static Bundle enablePickerMode(Fragment fragment) {

        Bundle args = fragment.getArguments();
        if (args == null) args = new Bundle();
        args.putBoolean("picker_mode", true);

        return args;
    }

    /**
     * Fragments without arguments, or without the "picker_mode" key, are not in picker mode.
     */
    public static boolean isPickerMode(Fragment fragment) {

        Bundle args = fragment.getArguments();
        return args != null ? args.getBoolean("picker_mode", false) : false;
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the supplied listener on OK is
     * the only way out.
     */
    public static void showDocumentNotFoundDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.attention));
        builder.setMessage(context.getString(R.string.document_not_exists));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), listener);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Matching is case-sensitive, so "photo.JPG" is not an image here. A name with no extension
     * gives "" and also returns false, as does any exception.
     */
    public static boolean isImageFile(File file) {

        String[] imageExtensions = {"jpeg", "jpg", "png", "gif", "bmp", "wbmp"};

        boolean isImage = false;
        try {
            isImage = Arrays.asList(imageExtensions).contains(getFileExtension(file));
        } catch (Exception ex) {
            // treated as not an image
        }

        return isImage;
    }

    public static String getFileExtension(File file) {

        return FilenameUtils.getExtension(file.getName());
    }


    /**
     * "hh" is the 12-hour clock field and the pattern has no AM/PM marker; the milliseconds field
     * makes names from the same second differ.
     */
    public static String createTimestamp()
    {
        return new SimpleDateFormat("yyyyMMdd_hhmmss_SSS")
            .format(new Date());
    }

    /**
     * Removes the temporary directories and their content.
     */
    public static void clearAllTempFiles(){

            // Removes the SurferMobileTemp directory at the external storage root through a shell
            // command; the Pictures copy is handled by clearTempDirectory.
            removeDirectory(getExternalStorageRoot().getAbsolutePath() + "/SurferMobileTemp");

        // Also clear the temporary directory under Pictures
        clearTempDirectory();
    }

    /**
     * Delete a directory including all its content.
     * @param dn - The path to the directory
     */
    private static void removeDirectory(String dn){

        // Runtime.exec only starts the "rm -r" process and does not wait for it, so deletion may
        // still be running when this returns. An IOException from exec is ignored.
        File file = new File(dn);
        if(file.exists()){
            String deleteCmd = "rm -r " + dn;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {}
        }
    }

    /**
     * Select items come first from the class columns, only when isClassOfDocument is false, then
     * from the filters. Nothing removes duplicates, so a column that is also an eye-pressed filter
     * appears twice. The from clause uses selectedTidFromPopup, and mid becomes the query id,
     * which may be null.
     */
    public static SearchQuery buildSearchRequest(List<MetadataSearchAttribute> currentFilters, List<MetadataSearchAttribute> columnsClassOfDocument, boolean isClassOfDocument, int selectedTidFromPopup,
      boolean includeSystemByDefault, Integer mid)
    {
        SearchQuery searchQuery = new SearchQuery();
        searchQuery.id = mid;

        List<SelectItem> select = new ArrayList<>();
        List<WhereCondition> where = new ArrayList<>();
        List<SortOrder> orderBy = new ArrayList<>();

        if (!isClassOfDocument)
            for (MetadataSearchAttribute column : columnsClassOfDocument){
                select.add(SelectItem.of(column.metadataLightDescriptor.mid));
            }

        //Query
        for (MetadataSearchAttribute filter: currentFilters) {

            if (filter.userEyePressed) {
                select.add(SelectItem.of(filter.metadataLightDescriptor.mid));
                // A userOrder of 0 adds no sort. Any other value adds one, and the flag passed to
                // SortOrder.of is true for every value except 1.
                if (filter.userOrder != 0)
                    orderBy.add(SortOrder.of(filter.metadataLightDescriptor.mid, filter.userOrder != 1));
            }else if (filter.metadataLightDescriptor.isSystem == MetadataLightDescriptor.MetadataDataValues.YES()
                    && !includeSystemByDefault) {
                select.add(SelectItem.of(filter.metadataLightDescriptor.mid));
            }

            // A where condition is added when the user typed a first value, or when
            // userOperationField is 0 even with no value typed.
            if (!TextUtils.isEmpty(filter.userField1) || filter.userOperationField == 0) {

                String field1 = filter.userField1;
                String field2 = filter.userField2;

                // Data-list, datetime and dynamic data-list attributes send the stored data-list
                // values instead of the typed text.
                if (filter.metadataLightDescriptor.dataListID != 0 ||
                    filter.metadataLightDescriptor.dataType == MetadataLightDescriptor.MetadataDataTypes.DATETIME() ||
                    filter.metadataLightDescriptor.dataDomain == MetadataLightDescriptor.MetadataDataDomains.DYNAMICDATALIST()) {
                    field1 = filter.dataListValueField1;
                    field2 = filter.dataListValueField2;
                }
                else if (!TextUtils.isEmpty(filter.userField1) &&
                    AppConfig.multiValueOperators.contains(filter.userOperatorKey)) {
                    field1 = "";
                    for (String value : filter.userField1.split(",")) {
                        if (!TextUtils.isEmpty(field1)) field1 += ",";
                        field1 += "'" + value.trim() + "'";
                    }
                }

                where.add(WhereCondition.of(filter.metadataLightDescriptor.mid,
                    field1, field2, !filter.userAndClause, Integer.parseInt(filter.userOperatorKey)));
            }
        }

        searchQuery.select = select;
        searchQuery.from = TidRequest.of(selectedTidFromPopup);
        searchQuery.where = where;
        searchQuery.orderBy = orderBy;

        return searchQuery;
    }


    public static void logPerformance(String message) {

        // Logs at info level under "LOG_PERFORMANCE" with a millisecond timestamp before the
        // message.
        Log.i("LOG_PERFORMANCE", "" +
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) +
            " - " + message);
    }

    public static Date parseJsonDate(String data)
    {
        // The pattern matches the "/Date(millis)/" form with an optional "+hhmm" or "-hhmm"
        // suffix. Group 2 holds the millis and group 3 holds the signed suffix. The millis group
        // takes an optional leading "-", so dates before 1970 keep their sign in group 2.
        Pattern p = Pattern.compile("\\/(Date\\((-?.*?)((\\+|\\-).*)?\\))\\/");
        // matches() needs the whole string to fit the pattern, so text around the "/Date(...)/"
        // token returns null. A null data throws NullPointerException, and non-numeric millis
        // throw NumberFormatException.
        Matcher m = p.matcher(data);
        if (!m.matches()) return null; // not match
        Date date = null;
        // Only a matched offset group sends the string to the offset branch.
        if(m.group(3) == null){
            date = new Date(Long.valueOf(m.group(2)));
        }else{
            // The offset group keeps its sign ("-" stays, "+" is dropped) and reads as hours times
            // 100 plus minutes: "/Date(1000+0130)/" adds 90 minutes to the epoch milliseconds.
            long offset = Long.valueOf(m.group(3).replace("+",""));
            // Negative offsets keep their sign in both parts: "-0130" gives -130, -130 / 100 = -1
            // and -130 % 100 = -30, so 90 minutes are subtracted.
            date = new Date(Long.valueOf(m.group(2))+ (offset / 100 * 60 + offset % 100) * 60 * 1000);
        }
        return date;
    }

    /**
     * Empty or unmatched input yields "". The result is formatted in GMT, so the offset already
     * added by parseJsonDate shows up as GMT wall time: "/Date(0+0100)/" with "HH:mm" prints
     * "01:00".
     */
    public static String formatJsonDate(String inputDate, String datePattern) {
        if (TextUtils.isEmpty(inputDate))
            return "";

        Date date = parseJsonDate(inputDate);

        if (date == null)
            return "";

        SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    /**
     * Stores the flag under "ClientCanViewArchive" in the "sp_topmedia" preferences file; apply()
     * writes in the background.
     */
    public static void setArchiveVisible(Context mContext, boolean canClientViewArchive) {
        SharedPreferences prefs = mContext.getSharedPreferences("sp_topmedia", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("ClientCanViewArchive", canClientViewArchive);
        edit.apply();
    }

    public static boolean isPdfFile(String fileExtension) {

        // Case-insensitive, so "PDF" matches; a null extension throws NullPointerException.
        return fileExtension.equalsIgnoreCase("pdf");
    }

    /**
     * Returns two localized labels in a fixed order: the FEA signature option first, the simple
     * one second.
     */
    public static List<String> getGraphometricOptions(Context context) {

        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.offline_graphometric_sign_fea));
        list.add(context.getString(R.string.offline_graphometric_sign_simple));

        return list;
    }

    /**
     * Every viewable metadata of the data list becomes an eye-pressed filter, so each one lands in
     * select. Setting userOperationField to 1 rather than 0 means buildSearchRequest adds a where
     * condition only for a filter whose userField1 is non-empty. A null or empty metadata list
     * gives a query with empty select and where.
     */
    public static SearchQuery buildMetadataRequest(int tid, int dataListId, DocumentService documentService, int MAX_ROWS) {

        List<MetadataLightDescriptor> metadataList = documentService.getViewableMetadataBySequence(dataListId);
        List<MetadataSearchAttribute> currentFilters = new ArrayList<>();
        if (metadataList != null && metadataList.size() > 0){
            for (MetadataLightDescriptor m : metadataList) {
                MetadataSearchAttribute mdf = new MetadataSearchAttribute();
                mdf.metadataLightDescriptor = m;
                mdf.userEyePressed = true;
                mdf.userOperationField = 1;
                currentFilters.add(mdf);
            }
        }

        // The empty column list together with isClassOfDocument false adds no class columns. The
        // null mid leaves the query id unset, and MAX_ROWS is applied afterwards as maxDocuments.
        SearchQuery searchQueryBody = SurferUtils.buildSearchRequest(currentFilters, new ArrayList<MetadataSearchAttribute>(),
            false, tid, false, null);
        searchQueryBody.maxDocuments = MAX_ROWS;

        return searchQueryBody;
    }
}
