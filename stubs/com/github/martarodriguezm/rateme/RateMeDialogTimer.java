// Stand-in for the rate-me library's RateMeDialogTimer: counts launches and keeps the first-launch
// time in the app's default preferences, to tell when the rate dialog is due.
package com.github.martarodriguezm.rateme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings("deprecation")
public final class RateMeDialogTimer
{
    private static final String KEY_FIRST_LAUNCH_MILLIS = "rateme_first_launch_millis";
    private static final String KEY_LAUNCH_COUNT = "rateme_launch_count";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private RateMeDialogTimer()
    {
    }

    public static void onStart(Context context)
    {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(KEY_FIRST_LAUNCH_MILLIS))
            editor.putLong(KEY_FIRST_LAUNCH_MILLIS, System.currentTimeMillis());
        editor.putInt(KEY_LAUNCH_COUNT, preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        editor.apply();
    }

    /**
     * True once at least the given number of launches were counted and at least the given number of
     * days have passed since the first launch.
     */
    public static boolean shouldShowRateDialog(Context context, int days, int launches)
    {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final long now = System.currentTimeMillis();
        final long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH_MILLIS, now);
        final int count = preferences.getInt(KEY_LAUNCH_COUNT, 0);
        return count >= launches && now - firstLaunch >= days * DAY_MILLIS;
    }
}
