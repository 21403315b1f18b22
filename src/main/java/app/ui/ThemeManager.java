/*
 * Saves the chosen theme in the "Settings" preferences and applies it as the app-wide night mode.
 * setTheme saves and then applies a theme, while applySavedTheme reads the stored value back and
 * applies it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public final class ThemeManager {
    public static final ThemeManager instance = new ThemeManager();

    private ThemeManager() {
    }

    private final void applyNightMode(int theme) {
        // 1 forces light and 2 forces dark; any other value, including the stored default 0,
        // follows the system on Android Q and later and battery saver on older versions.
        switch (theme) {
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.Q) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }
                break;
        }
    }

    private final void saveTheme(Context context, int theme) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        // A null context skips saving, so the theme still applies but is not kept.
        if (context != null && (settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)) != null && (editor = settings.edit()) != null) {
            editor.putInt("theme", theme);
            // apply writes in the background; the value is already visible to getSavedTheme in
            // this process.
            editor.apply();
        }
    }

    public final void applySavedTheme(Context context) {
        applyNightMode(getSavedTheme(context));
    }

    public final void setTheme(Context context, int theme) {
        saveTheme(context, theme);
        applyNightMode(theme);
    }

    public final int getSavedTheme(Context context) {
        SharedPreferences settings;
        if (context == null || (settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)) == null) {
            // A null context and a theme never saved both give 0, which applyNightMode treats as
            // the system default.
            return 0;
        }
        return settings.getInt("theme", 0);
    }
}
