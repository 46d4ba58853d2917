/*
 * Receives scheduled reminder broadcasts and the boot broadcast. On boot it only reschedules the
 * daily reminders through Tools and returns. Otherwise it makes sure the reminder channel exists,
 * loads today's halachot from the Database singleton, and in the asynchronous callback posts a
 * notification showing the first question. Tapping the notification opens SplashActivity with
 * today's date attached under NOTIFICATION_HALACHAH_DATE; MainActivity reads the same key when it
 * chooses which date to show.
 */
package com.dalnobex.badash.dailyhalachah;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

/**
 * Posts the daily halachah reminder notification and reschedules reminders after boot.
 */

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * A fixed id, so each new reminder replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Extra and saved-state key shared with MainActivity for the date to open.
     */
    public static final String NOTIFICATION_HALACHAH_DATE = "NOTIFICATION_HALACHAH_DATE";
    public static final String DAILY_REMINDER_CHANNEL_ID = "DAILY_REMINDER_CHANNEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getSimpleName(), "onReceive");
        // A boot broadcast reschedules with setDailyReminders only and posts nothing.
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(getClass().getSimpleName(), "BOOT_COMPLETED");
            Tools.setDailyReminders(context);
            return;
        }
        // The channel is created before any notification is built on it.
        Tools.createNotificationChannel(context, DAILY_REMINDER_CHANNEL_ID);

        Database database = Database.getInstance(context);
        database.loadHalachot(Tools.getTodaysDateString());
        database.getHalachot(Tools.getTodaysDateString(), new Tools.Consumer<ArrayList<Halachah>>() {
            @Override
            public void run() {
                // A null or empty result posts nothing.
                if (null != arg && arg.size() > 0) {
                    Log.d(NotificationPublisher.class.getSimpleName(), "posting notification");
                    Intent mainActivityIntent = new Intent(context, SplashActivity.class);

                    mainActivityIntent.putExtra(NOTIFICATION_HALACHAH_DATE,
                            Tools.getTodaysDateString());
                    // CLEAR_TASK together with a new activity starts the app fresh on
                    // SplashActivity, carrying today's date.
                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and
                    // replaces its extras with the latest date.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                            mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                            DAILY_REMINDER_CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher_web)
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText(arg.get(0).getQuestion())
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(Tools.drawableToBitmap(context.getDrawable(R.mipmap.ic_launcher_web)))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(arg.get(0).getQuestion()))
                            .setAutoCancel(true);

                    // Add as notification
                    NotificationManager manager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.notify(NOTIFICATION_ID, builder.build());
                }
            }
        });
    }
}
