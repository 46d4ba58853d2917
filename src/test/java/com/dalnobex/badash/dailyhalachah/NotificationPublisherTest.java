/*
 * Checks the reminder alarms and the notification posted by NotificationPublisher, through
 * Robolectric's shadow AlarmManager and NotificationManager. Starting the app schedules a daily
 * and a weekly alarm and enables the receiver. A fired alarm or a direct broadcast posts today's
 * first question, and tapping it opens the splash with that date. After boot, the receiver only
 * schedules the daily alarm again.
 */
package com.dalnobex.badash.dailyhalachah;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationPublisherTest extends AppTestBase
{
    private ShadowAlarmManager alarms()
    {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    @Test
    public void theMainScreenSchedulesTheDailyAndTheWeeklyReminderAndEnablesTheReceiver()
    {
        chooseCongregation(R.string.sephardi);
        startApp(null);
        final List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Exactly two alarms, and both target NotificationPublisher.
        assertEquals(2, scheduled.size());
        for (ScheduledAlarm alarm : scheduled)
        {
            final DateTime time = new DateTime(alarm.triggerAtTime);
            assertEquals(NotificationPublisher.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // The daily alarm is at 8:00 within the next day. The other alarm repeats every seven
            // days, on Saturday at 21:00.
            if (alarm.interval == AlarmManager.INTERVAL_DAY)
            {
                assertEquals(8, time.getHourOfDay());
                assertTrue(time.isAfterNow() && time.isBefore(new DateTime().plusDays(1)));
            }
            else
            {
                assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
                assertEquals(DateTimeConstants.SATURDAY, time.getDayOfWeek());
                assertEquals(21, time.getHourOfDay());
            }
            assertEquals(0, time.getMinuteOfHour());
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, NotificationPublisher.class)));
    }

    @Test
    public void theReminderPostsTodaysFirstQuestionAndItsTapOpensTheSplashWithTodaysDate()
    {
        // Schedules the reminders without starting any screen. The looper is then idled so the
        // asynchronous database read can finish before the notification is checked.
        Tools.setDailyReminders(context);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idleFor(0);
        final List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(NotificationPublisher.DAILY_REMINDER_CHANNEL_ID, posted.get(0).getChannelId());
        // "question3" comes from entry 3, the highest key among today's entries.
        assertEquals("question3", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        final Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(TODAY, tap.getStringExtra(NotificationPublisher.NOTIFICATION_HALACHAH_DATE));

        // Shifts Joda's clock forward one day, so the app's today becomes TOMORROW. The finally
        // block restores the real clock for later tests.
        DateTimeUtils.setCurrentMillisOffset(DateTimeConstants.MILLIS_PER_DAY);
        try
        {
            context.sendBroadcast(new Intent(context, NotificationPublisher.class));
            idleFor(0);
            final Notification next = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
            assertEquals(TOMORROW, shadowOf(next.contentIntent).getSavedIntent().getStringExtra(NotificationPublisher.NOTIFICATION_HALACHAH_DATE));
        }
        finally
        {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void afterBootTheDailyReminderIsScheduledAgainAndNothingIsPosted()
    {
        // The boot broadcast is limited to this package. Afterwards the next alarm is the daily
        // one, and no notification has been posted.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        idleFor(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().getNextScheduledAlarm().interval);
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
