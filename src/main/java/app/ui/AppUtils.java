/*
 * Stateless helpers shared by the UI, reached through the single instance. They format and parse
 * date-time text, hide the soft keyboard, open a store listing, format numbers by locale, pick
 * random integers and parse numbers with a fallback. currentDateTimeText writes the same pattern
 * that formatStoredDateTime parses, so a stored timestamp can later be shown in the user's local
 * date format. Most methods catch failures and return an empty string or the caller's fallback
 * instead of throwing.
 */
package app.ui;

import kotlin.random.RandomKt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class AppUtils {
    public static final AppUtils instance = new AppUtils();

    private AppUtils() {
    }

    public final String currentDateTimeText() {
        try {
            Calendar calendar = Calendar.getInstance();
            // This pattern must stay identical to the parser in formatStoredDateTime, or stored
            // values stop parsing there.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return format.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    public final String localDateText(Context context) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Uses the date order and separators from the device's user settings, taken through
            // the Context.
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
            return dateFormat.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    public final void hideKeyboard(Context context, View view) {
        Object systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast is guarded, so a missing or unexpected service leaves the keyboard alone
        // instead of throwing.
        InputMethodManager imm = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void openStoreListing(Context context, String packageName) {
        // A null or empty package name does nothing, since it would build a listing URI with no
        // id.
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            // The market scheme opens the store app; when no activity handles it, the catch
            // retries with the web URL.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Uri fallbackUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, fallbackUri);
            // NEW_TASK lets the browser start even when the context passed in is not an Activity.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        }
    }

    public final String formatNumber(double value) {
        if (isKorean()) {
            // The Korean locale drops the fraction by truncating toward zero: 1234.56 becomes
            // 1234, shown as "1,234", and -2.7 becomes -2.
            int rounded = (int) value;
            NumberFormat format = NumberFormat.getInstance();
            return format.format(rounded);
        }
        NumberFormat format2 = NumberFormat.getInstance();
        // Other locales keep up to NumberFormat's default of three fraction digits, so in English
        // 1234.5678 shows as "1,234.568".
        return format2.format(value);
    }

    public final boolean isKorean() {
        // Only the language code is compared, so every Korean region variant matches.
        return Locale.getDefault().getLanguage().compareTo("ko") == 0;
    }

    /**
     * A random whole number between from and to, both included.
     */
    public final int randomBetween(int from, int to) {
        // nextInt excludes its upper bound, hence to + 1: from 1, to 6 calls nextInt(1, 7) and
        // yields 1 through 6. The generator is newly seeded from the current time on each call.
        return RandomKt.Random(System.currentTimeMillis()).nextInt(from, to + 1);
    }

    public final float parseFloatOr(String value, float fallback) {
        // Null, empty or unparsable text such as "abc" all return the fallback instead of
        // throwing.
        if (value == null || value.length() == 0) {
            return fallback;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public final int parseIntOr(String value, int fallback) {
        // Same rules as parseFloatOr, but text with a fraction such as "3.5" also falls back,
        // since parseInt accepts only whole numbers.
        if (value == null || value.length() == 0) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public final String formatStoredDateTime(Context context, String value) {
        // Missing input yields an empty string, matching the result of any parse failure below.
        if (context == null || value == null || value.length() == 0) {
            return "";
        }
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = parser.parse(value);
            if (date == null) {
                return "";
            }
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
            String datePart = dateFormat.format(date);
            // The time part is always 24-hour, whatever the user's clock setting, so a stored
            // 13:05:09 stays 13:05:09.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String timePart = timeFormat.format(date);
            return datePart + " " + timePart;
        } catch (Exception e) {
            return "";
        }
    }
}
