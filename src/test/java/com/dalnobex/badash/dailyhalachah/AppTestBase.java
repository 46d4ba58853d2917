/*
 * Shared base for the Robolectric tests. Before each test it clears the Database singleton and
 * writes a new JSON database file, whose path goes into the system property named by
 * FirebaseDatabase.FILE_PROPERTY. Subclasses build or change that JSON with database() and
 * entry(), save a congregation choice with chooseCongregation, start screens with startApp or
 * start, and move the main looper's virtual clock with idleFor. The database file and the
 * preferences must be written before the screen that reads them is started.
 */
package com.dalnobex.badash.dailyhalachah;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with a new Database singleton reading a database file that the test writes:
 * entry 1 dated yesterday, entries 2 and 3 today, entry 4 tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    /**
     * YESTERDAY and TOMORROW are formatted by date(), while TODAY is taken from the app's own
     * Tools.getTodaysDateString, so entries dated TODAY match whatever the app counts as today.
     */
    static final String YESTERDAY = date(-1);
    static final String TODAY = Tools.getTodaysDateString();
    static final String TOMORROW = date(1);

    final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void newDatabase() throws Exception
    {
        // Setting the private static INSTANCE to null makes the next Database.getInstance build a
        // new object, so values cached by an earlier test are not reused.
        final Field instance = Database.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        writeDatabase(database());
    }

    static String date(int days)
    {
        // Uses Joda's current time, shifted by the given number of days: date(1) is the day after
        // today, with a two-digit day and month.
        return DateTimeFormat.forPattern("dd/MM/yyyy").print(new DateTime().plusDays(days));
    }

    static JSONObject entry(String date, int n) throws JSONException
    {
        // Each text ends in the entry number, so a test can tell which entry a shown string came
        // from. For example, entry(TODAY, 2) has "question2" and "sephardi2". Only entry 3 has a
        // non-empty holidays value.
        final JSONObject entry = new JSONObject().put("date", date).put("day", "day" + n)
                .put("hebrew_date", "hebrew" + n).put("topic", "topic" + n).put("holidays", n == 3 ? "holiday" + n : "")
                .put("question", "question" + n);
        // Each congregation gets an answer and a credit, for example "teimani3" and
        // "teimani_credit3".
        for (String congregation : new String[]{"ashkenazi", "sephardi", "teimani"})
            entry.put(congregation, congregation + n).put(congregation + "_credit", congregation + "_credit" + n);
        return entry;
    }

    JSONObject database() throws JSONException
    {
        // TimerSplash is stored as a string. LinkAdUpOn is "ON" and LinkAdDownOn is lowercase
        // "on"; the ad test relies on this difference to check that only an exact "ON" loads an
        // ad.
        return new JSONObject().put("about", "about <a href=\"https://example.com/\">link</a>")
                .put("TimerSplash", "2000")
                .put("LinkAdUpOn", "ON").put("LinkAdUp", "https://example.com/up")
                .put("LinkAdDownOn", "on").put("LinkAdDown", "https://example.com/down")
                .put("1", entry(YESTERDAY, 1)).put("2", entry(TODAY, 2)).put("3", entry(TODAY, 3)).put("4", entry(TOMORROW, 4));
    }

    void writeDatabase(JSONObject root) throws Exception
    {
        // Each call creates a new temporary file, which the TemporaryFolder rule deletes after the
        // test. Writing again moves the property to the newer file and leaves older files
        // untouched.
        final File file = folder.newFile();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
    }

    void chooseCongregation(int congregation)
    {
        // Saves the congregation's resource string together with the set_congregation flag.
        // SplashActivityTest shows that with this flag set, the splash opens the main screen
        // instead of the first-run screen.
        Tools.getPreferences(context).edit().putString(context.getString(R.string.selected_congregation), context.getString(congregation))
                .putBoolean(context.getString(R.string.set_congregation), true).apply();
    }

    static void idleFor(long millis)
    {
        // Runs the main looper's tasks that fall due within millis of virtual time. idleFor(0)
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the splash as the launcher does and runs it until its timer opens the next screen,
     * which is started and returned.
     */
    Activity startApp(Intent intent)
    {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Fifteen virtual seconds outlast the splash timer, whose fallback is ten seconds
        // according to SplashActivityTest.
        idleFor(15000);
        return start(shadowOf(splash).getNextStartedActivity());
    }

    static Activity start(Intent intent)
    {
        try
        {
            // The activity class is read from the intent's component, so the same call can start
            // MainActivity or FirstTimeActivity.
            final Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Lets tasks posted during setup, such as database callbacks, run before the caller
            // looks at the screen.
            idleFor(0);
            return activity;
        }
        catch (ClassNotFoundException e)
        {
            // Wraps the checked exception so callers need not declare it, while the test still
            // fails.
            throw new AssertionError(e);
        }
    }
}
