/*
 * Keeps one flag, "ads_enabled", in the app's private "ad_preferences" file; it reads true until
 * set to false.
 */
package vim.lab.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether ads are shown, as the ad service's settings last said; AdHelper reads it.
 */
public class AdPreferences {
    private final SharedPreferences preferences;

    private AdPreferences(Context context) {
        // Using the application context keeps the preferences from holding on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences("ad_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper, but all read the same named preferences, so a value set
     * through one is seen by the others.
     */
    public static AdPreferences getInstance(Context context) {
        return new AdPreferences(context);
    }

    public void setAdsEnabled(boolean enabled) {
        // apply writes in the background; the new value can be read at once.
        preferences.edit().putBoolean("ads_enabled", enabled).apply();
    }

    public boolean isAdsEnabled() {
        return preferences.getBoolean("ads_enabled", true);
    }
}
