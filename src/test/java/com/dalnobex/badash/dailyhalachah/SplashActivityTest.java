/*
 * Checks the splash screen. It shows a fact and animates the logo, then, after a time taken from
 * the database, else from the string resource, else ten seconds, opens the main screen, or the
 * first-run screen when no congregation has been chosen. It also hands a notification's date on to
 * the main screen.
 */
package com.dalnobex.badash.dailyhalachah;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase
{
    /**
     * Starts the splash and runs the main looper in steps of 100 ms until it opens the next screen.
     * Returns the time that took, rounded up to the step.
     */
    private long splashTime(JSONObject database) throws Exception
    {
        // A new singleton for each call, so each call reads its own TimerSplash instead of a
        // cached one.
        newDatabase();
        writeDatabase(database);
        final long start = SystemClock.uptimeMillis();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (shadowOf(splash).getNextStartedActivity() == null)
            idleFor(100);
        // Rounds the elapsed time up to a multiple of 100 ms; for example, 2001 ms becomes (2001 +
        // 99) / 100 * 100 = 2100.
        return (SystemClock.uptimeMillis() - start + 99) / 100 * 100;
    }

    @Test
    public void showsAFactPulsesAndOpensTheMainScreen()
    {
        chooseCongregation(R.string.sephardi);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first line is a fixed heading; the second must be one of the six did_you_know
        // strings.
        final String[] text = ((TextView) splash.findViewById(R.id.textView)).getText().toString().split(Tools.NewLine);
        assertEquals("הידעת?", text[0]);
        assertTrue(Arrays.asList(context.getString(R.string.did_you_know_1), context.getString(R.string.did_you_know_2),
                context.getString(R.string.did_you_know_3), context.getString(R.string.did_you_know_4),
                context.getString(R.string.did_you_know_5), context.getString(R.string.did_you_know_6)).contains(text[1]));
        assertNotNull(splash.findViewById(R.id.logo).getAnimation());

        idleFor(15000);
        final Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theSplashTimeComesFromTheDatabaseElseTheStringResourceElseTenSeconds() throws Exception
    {
        chooseCongregation(R.string.sephardi);
        final JSONObject withoutTimer = database();
        withoutTimer.remove("TimerSplash");
        // The database's 2000 is measured as 2100. Without TimerSplash the resource value plus 100
        // is expected, and the unparsable "soon" falls back to ten seconds, giving 10100.
        assertEquals(2100, splashTime(database()));
        assertEquals(Long.parseLong(context.getString(R.string.TimerSplash)) + 100, splashTime(withoutTimer));
        assertEquals(10100, splashTime(database().put("TimerSplash", "soon")));
    }

    @Test
    public void theNotificationsDateIsHandedToTheMainScreen()
    {
        chooseCongregation(R.string.sephardi);
        // The date extra from a notification is passed on, so the main screen shows yesterday's
        // entry 1.
        final Activity main = startApp(new Intent(context, SplashActivity.class).putExtra(NotificationPublisher.NOTIFICATION_HALACHAH_DATE, YESTERDAY));
        assertEquals(YESTERDAY, main.getIntent().getStringExtra(NotificationPublisher.NOTIFICATION_HALACHAH_DATE));
        assertTrue(((TextView) main.findViewById(R.id.content)).getText().toString().contains("question1"));
    }

    @Test
    public void aFirstRunChoosesTheCongregationBeforeTheMainScreen() throws Exception
    {
        // No congregation has been saved, so the splash leads to the first-run screen.
        final Activity firstTime = startApp(null);
        assertTrue(firstTime instanceof FirstTimeActivity);

        // Choosing Teimani saves the choice and closes the screen, and the main screen then shows
        // the Teimani answers and credits.
        firstTime.findViewById(R.id.teimani_button).performClick();
        assertEquals(context.getString(R.string.teimani), Tools.getSelectedCongregation(context));
        assertTrue(firstTime.isFinishing());
        final Activity main = start(shadowOf(firstTime).getNextStartedActivity());
        final String content = ((TextView) main.findViewById(R.id.content)).getText().toString();
        assertTrue(content.contains("teimani3") && content.contains("teimani_credit2"));
        assertFalse(content.contains("sephardi3"));

        // The choice is kept: the next start goes straight to the main screen.
        newDatabase();
        // Only the Database singleton is reset; the saved preferences remain from the earlier part
        // of the test.
        assertTrue(startApp(null) instanceof MainActivity);
    }

}
