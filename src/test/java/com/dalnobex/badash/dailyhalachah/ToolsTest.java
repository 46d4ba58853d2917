/*
 * Checks Tools' helpers under Robolectric, using the context that AppTestBase supplies. Each test
 * first sets the needed state through a shadow: package signatures, shared preferences or a fixed
 * Joda clock. It then compares what Tools returns or schedules with values worked out by hand.
 * Reminder tests read alarms back from the shadow AlarmManager by PendingIntent request code: 0
 * for the daily reminder and 1 for the weekly one.
 */
package com.dalnobex.badash.dailyhalachah;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ToolsTest extends AppTestBase
{
    @Test
    public void theKeyHashIsTheBase64ShaOfTheFirstSignatureElseEmpty() throws Exception
    {
        // Two signatures are installed, but only the first one's SHA digest is expected. The
        // expected string is built with the same Base64.DEFAULT flags, so any line break that
        // encoding adds is on both sides.
        final Signature signature = new Signature(new byte[]{1, 2, 3, 4});
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{signature, new Signature(new byte[]{5})};
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.DEFAULT), Tools.getKeyHash(context));

        // With the package gone there is no package info to read, and the hash falls back to the
        // empty string.
        shadowOf(context.getPackageManager()).removePackage(context.getPackageName());
        assertEquals("", Tools.getKeyHash(context));
    }

    @Test
    public void datesCompareAsDatesNotAsText()
    {
        // As text, "31/01/2026" sorts after "01/02/2026" because '3' > '0', yet the date is
        // earlier, so -1 shows the strings are parsed as day/month/year. Results are exact -1, 0
        // and 1, not just signs.
        assertEquals(-1, Tools.compareDates("31/01/2026", "01/02/2026"));
        assertEquals(0, Tools.compareDates("01/02/2026", "01/02/2026"));
        assertEquals(1, Tools.compareDates("01/01/2027", "31/12/2026"));
    }

    private static Halachah halachah(String date, String question)
    {
        // Each text field gets its own marker, so an assertion shows which field Tools read. Only
        // the date and the question vary.
        return new Halachah("ashkenazi", "creditAshkenazi", "creditSephardi", "creditTeimani", "", date, "day", "hebrew", question, "sephardi", "teimani", "topic");
    }

    @Test
    public void onlyTheFirstRunOfADateIsTaken()
    {
        // Dates run A, B, B, C, B. The result holds questions 2 and 3 but not 5, so the search
        // stops at the end of the first run of "B" rather than collecting every match.
        final ArrayList<Halachah> halachot = new ArrayList<>(Arrays.asList(halachah("A", "1"), halachah("B", "2"),
                halachah("B", "3"), halachah("C", "4"), halachah("B", "5")));
        final ArrayList<Halachah> b = Tools.getHalachotWithDate(halachot, "B");
        assertEquals(2, b.size());
        assertEquals("2", b.get(0).getQuestion());
        assertEquals("3", b.get(1).getQuestion());
    }

    private void select(String congregation)
    {
        // SharedPreferences.apply updates the in-memory values at once, so Tools sees the choice
        // on the very next call.
        Tools.getPreferences(context).edit().putString(context.getString(R.string.selected_congregation), congregation).apply();
    }

    @Test
    public void answerAndCreditFollowTheChosenCongregationWithSephardiByDefault()
    {
        final Halachah halachah = halachah("A", "1");
        // Nothing is stored yet, so the Sephardi text is the default.
        assertEquals("sephardi", Tools.getAnswer(context, halachah));
        assertEquals("creditSephardi", Tools.getCredit(context, halachah));
        select(context.getString(R.string.ashkenazi));
        assertEquals("ashkenazi", Tools.getAnswer(context, halachah));
        assertEquals("creditAshkenazi", Tools.getCredit(context, halachah));
        select(context.getString(R.string.teimani));
        assertEquals("teimani", Tools.getAnswer(context, halachah));
        assertEquals("creditTeimani", Tools.getCredit(context, halachah));
        // An unknown congregation matches no branch and gives empty strings for both the answer
        // and the credit.
        select("other");
        assertEquals("", Tools.getAnswer(context, halachah));
        assertEquals("", Tools.getCredit(context, halachah));
    }

    private long dailyReminderAt(DateTime time)
    {
        // Only the hour and minute are stored; Tools picks the day itself. The daily alarm is then
        // read back as request code 0.
        Tools.getPreferences(context).edit().putInt(context.getString(R.string.reminder_hour), time.getHourOfDay())
                .putInt(context.getString(R.string.reminder_minute), time.getMinuteOfHour()).apply();
        Tools.setDailyReminders(context);
        return triggerTime(0);
    }

    private long triggerTime(int requestCode)
    {
        // An AssertionError is thrown when no alarm has the code, so a missing reminder fails the
        // test instead of passing a zero time.
        for (ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms())
        {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode)
                return alarm.triggerAtTime;
        }
        throw new AssertionError("no reminder " + requestCode);
    }

    @Test
    public void theDailyReminderIsLaterTodayOrTomorrowOnceItsTimeHasCome()
    {
        // Truncating to the minute makes the expected times exact. Two minutes ahead is still to
        // come today. The current minute has already begun, so that reminder moves to the same
        // time tomorrow. The 1000 ms delta absorbs the milliseconds the reminder keeps.
        final DateTime thisMinute = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
        // The reminder keeps the milliseconds of the moment it was set.
        assertEquals(thisMinute.plusMinutes(2).getMillis(), dailyReminderAt(thisMinute.plusMinutes(2)), 1000);
        assertEquals(thisMinute.plusDays(1).getMillis(), dailyReminderAt(thisMinute), 1000);
    }

    private long weeklyReminderSetAt(DateTime now)
    {
        // Fixing Joda's clock lets setDailyRemindersSabat see the chosen "now". The finally block
        // puts back the system clock even if the call throws, so later tests run on real time.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        try
        {
            Tools.setDailyRemindersSabat(context);
        }
        finally
        {
            DateTimeUtils.setCurrentMillisSystem();
        }
        return triggerTime(1);
    }

    @Test
    public void theWeeklyReminderIsTheNextSaturdayAt21StillToCome()
    {
        // 17/12/2026 is a Thursday.
        assertEquals(new DateTime(2026, 12, 19, 21, 0).getMillis(), weeklyReminderSetAt(new DateTime(2026, 12, 17, 22, 0)));
        // From Sunday 20/12 at 10:00 the Saturday just past is gone, so the reminder falls on
        // 26/12 at 21:00. Both sides use the default time zone, so the millis compare exactly.
        assertEquals(new DateTime(2026, 12, 26, 21, 0).getMillis(), weeklyReminderSetAt(new DateTime(2026, 12, 20, 10, 0)));
    }

    @Test
    public void savedStateWinsOverTheIntentsExtras()
    {
        final Intent intent = new Intent().putExtra("key", "intent");
        final Bundle saved = new Bundle();
        // With no saved state, the intent's extra is used.
        assertEquals("intent", Tools.retrieveValue(intent, null, "key", "default"));
        // A saved Bundle, even one without the key, replaces the intent entirely, so the default
        // comes back although the intent holds "key".
        assertEquals("default", Tools.retrieveValue(intent, saved, "key", "default"));
        saved.putString("key", "saved");
        assertEquals("saved", Tools.retrieveValue(intent, saved, "key", "default"));
        // Neither source has the key, so the default is returned.
        assertEquals("default", Tools.retrieveValue(new Intent(), null, "key", "default"));
    }
}
