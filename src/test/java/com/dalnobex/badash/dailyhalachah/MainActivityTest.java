/*
 * Drives the main screen, reached through the splash with Sephardi chosen, and checks what it
 * shows and does: the content text, the favorite heart, sharing, the list of dates, the about
 * page, reminders, pinch zoom, house ads and the rating dialog. The helpers tap toolbar and drawer
 * items by performing their menu actions directly; tapDrawer then idles the looper so that
 * database callbacks arrive. Expected strings follow the entry numbering in AppTestBase: entries 2
 * and 3 are dated today, so today's texts end in 2 or 3.
 */
package com.dalnobex.badash.dailyhalachah;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase
{
    private MainActivity main()
    {
        // Without a saved choice, startApp would return the first-run screen instead of
        // MainActivity.
        chooseCongregation(R.string.sephardi);
        return (MainActivity) startApp(null);
    }

    private static String content(MainActivity main)
    {
        return ((TextView) main.findViewById(R.id.content)).getText().toString();
    }

    private static MenuItem tapAppBar(MainActivity main, int id)
    {
        // The item is fetched before its action runs, so the caller can inspect its icon
        // afterwards.
        final MenuItem item = ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().findItem(id);
        ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(id, 0);
        return item;
    }

    private static void tapDrawer(MainActivity main, int id)
    {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idleFor(0);
    }

    private boolean favorite(String date)
    {
        // A favorite is stored as a boolean preference whose key is the date string.
        return Tools.getPreferences(context).getBoolean(date, false);
    }

    @Test
    public void todaysHalachotShowInTheChosenCongregationsVersion()
    {
        final MainActivity main = main();
        final String content = content(main);
        // The text starts with the topic of entry 3, the highest key, followed by its holiday in
        // parentheses.
        assertTrue(content, content.startsWith("topic3\n(holiday3)\n"));
        // OR-ing 0xFF000000 into both values forces full alpha, so only the RGB parts are
        // compared. The span covering the six characters of "topic3" must be gray.
        assertEquals(Color.GRAY | 0xFF000000, ((Spanned) ((TextView) main.findViewById(R.id.content)).getText()).getSpans(0, 6, ForegroundColorSpan.class)[0].getForegroundColor() | 0xFF000000);
        // Each question is followed by its answer, entry 3 before entry 2, and the text ends with
        // the credit of the last entry shown.
        assertTrue(content.indexOf("question3") < content.indexOf("sephardi3") && content.indexOf("sephardi3") < content.indexOf("question2"));
        assertTrue(content.contains("sephardi2") && content.endsWith("sephardi_credit2"));
        assertFalse(content.contains("question1") || content.contains("question4") || content.contains("ashkenazi"));
        final View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("hebrew3", ((TextView) header.findViewById(R.id.nav_header_date)).getText().toString());
        assertEquals("day3", ((TextView) header.findViewById(R.id.nav_header_day)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.back_button).getVisibility());
    }

    @Test
    public void theFavoriteHeartTogglesTheShownDateButNotOnTheAboutPage()
    {
        final MainActivity main = main();
        // The first tap marks today as a favorite and tints the heart with a color filter; the
        // second tap clears both.
        MenuItem heart = tapAppBar(main, R.id.action_favorite);
        assertTrue(favorite(TODAY));
        assertNotNull(heart.getIcon().getColorFilter());
        tapAppBar(main, R.id.action_favorite);
        assertFalse(favorite(TODAY));
        assertNull(heart.getIcon().getColorFilter());

        // On the about page the heart does nothing. After row 1 of the date list, which is
        // yesterday, is chosen, the heart marks yesterday instead.
        tapDrawer(main, R.id.about);
        tapAppBar(main, R.id.action_favorite);
        assertFalse(favorite(TODAY));
        tapDrawer(main, R.id.view_list);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        tapAppBar(main, R.id.action_favorite);
        assertTrue(favorite(YESTERDAY));
    }

    @Test
    public void shareOpensTheChooserWithTheShownDatesText()
    {
        final MainActivity main = main();
        tapAppBar(main, R.id.action_share);
        assertTheChooserSharesToday(main);
    }

    @Test
    public void theSnackbarsShareActionOpensTheChooser()
    {
        MainActivity main = main();
        // The snackbar does not appear on every start, so more main screens are started, up to 200
        // tries, until one of them shows it.
        for (int start = 0; main.findViewById(R.id.snackbar_action) == null && start < 200; start++)
            main = (MainActivity) start(new Intent(context, MainActivity.class));
        main.findViewById(R.id.snackbar_action).performClick();
        assertTheChooserSharesToday(main);
    }

    private void assertTheChooserSharesToday(MainActivity main)
    {
        // The chooser is started through the application, so it is read from the application's
        // shadow.
        final Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        final String nl = Tools.NewLine;
        // Expected text: send_to_text filled with the app link and a body in which each halachah
        // is its question label and question, then its answer label and answer, entry 3 before
        // entry 2, all separated by Tools.NewLine.
        assertEquals(String.format(context.getString(R.string.send_to_text), context.getString(R.string.app_link),
                nl + nl + "שאלה: question3" + nl + nl + "תשובה: sephardi3" + nl + nl + nl + "שאלה: question2" + nl + nl + "תשובה: sephardi2" + nl), text);
        // The share is also logged as a "share" event under the AppEventsLogger tag.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(item -> item.msg.equals("logEvent share")));
    }

    @Test
    public void theListOfDatesShowsARowPerDateAndOpensTheTappedDate()
    {
        Tools.getPreferences(context).edit().putBoolean(YESTERDAY, true).apply();
        final MainActivity main = main();
        tapDrawer(main, R.id.view_list);
        final ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        final ListAdapter adapter = list.getAdapter();
        // Two rows: today, with entries 2 and 3 merged into one row, then yesterday. Tomorrow is
        // not listed.
        assertEquals(2, adapter.getCount());
        final View today = adapter.getView(0, null, list);
        assertEquals("hebrew3 - " + context.getString(R.string.list_item_todays_date_ext), ((TextView) today.findViewById(R.id.date)).getText().toString());
        assertEquals("topic3", ((TextView) today.findViewById(R.id.topic)).getText().toString());
        assertEquals("• question3" + Tools.NewLine + "• question2", ((TextView) today.findViewById(R.id.questions)).getText().toString());
        // A date that is not a favorite has its heart INVISIBLE, not GONE. Yesterday was marked as
        // a favorite before the start, so its heart is VISIBLE.
        assertEquals(View.INVISIBLE, today.findViewById(R.id.favorite).getVisibility());
        final View yesterday = adapter.getView(1, null, list);
        assertEquals("hebrew1", ((TextView) yesterday.findViewById(R.id.date)).getText().toString());
        assertEquals(View.VISIBLE, yesterday.findViewById(R.id.favorite).getVisibility());

        // Tapping a row shows that date, and the back button appears because the shown date is not
        // today.
        list.performItemClick(yesterday, 1, 1);
        assertTrue(content(main).startsWith("topic1"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_button).getVisibility());
    }

    @Test
    public void theListOfDatesOpensEmptyWithoutHalachot() throws Exception
    {
        // An empty object has no entries, yet the dialog still opens, with no rows.
        writeDatabase(new JSONObject());
        final MainActivity main = main();
        tapDrawer(main, R.id.view_list);
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void aReCreatedMainScreenKeepsTheDateItShowed()
    {
        chooseCongregation(R.string.sephardi);
        // Builds MainActivity directly, without the splash. recreate() then stands in for a
        // configuration change, and the date picked before it must still be shown.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(0);
        tapDrawer(controller.get(), R.id.view_list);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        controller.recreate();
        idleFor(0);
        assertTrue(content(controller.get()).startsWith("topic1"));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.back_button).getVisibility());
    }

    @Test
    public void theBackButtonReturnsToTodayAndLeavesTheAboutPage()
    {
        final MainActivity main = main();
        tapDrawer(main, R.id.about);
        // Back returns to today's content and hides itself, and the heart works again.
        main.findViewById(R.id.back_button).performClick();
        assertTrue(content(main).startsWith("topic3"));
        assertEquals(View.GONE, main.findViewById(R.id.back_button).getVisibility());
        tapAppBar(main, R.id.action_favorite);
        assertTrue(favorite(TODAY));
    }

    @Test
    public void aboutShowsTheDatabaseTextWithLinksElseTheStringResource() throws Exception
    {
        MainActivity main = main();
        tapDrawer(main, R.id.about);
        // The HTML is rendered: the tags are gone, the link becomes a URLSpan, and a movement
        // method is set on the view.
        assertEquals("about link", content(main));
        final TextView content = main.findViewById(R.id.content);
        assertEquals("https://example.com/", ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0].getURL());
        assertNotNull(content.getMovementMethod());
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_button).getVisibility());

        // The singleton is reset first; otherwise the cached about text would be reused.
        newDatabase();
        final JSONObject database = database();
        database.remove("about");
        writeDatabase(database);
        main = main();
        tapDrawer(main, R.id.about);
        assertTrue(content(main).startsWith("הלכה יומית"));
    }

    @Test
    public void theReminderTimeIsSavedAndTheDailyReminderRescheduled()
    {
        final MainActivity main = main();
        tapDrawer(main, R.id.set_reminder);
        final TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 6:45. If that time has already passed today, the daily alarm is expected tomorrow.
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(6, Tools.getPreferences(context).getInt(context.getString(R.string.reminder_hour), -1));
        assertEquals(45, Tools.getPreferences(context).getInt(context.getString(R.string.reminder_minute), -1));
        DateTime expected = new DateTime().withTime(6, 45, 0, 0);
        if (!expected.isAfterNow())
            expected = expected.plusDays(1);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms())
        {
            // Only the daily alarm is checked. The one-second tolerance covers the time between
            // scheduling the alarm and computing the expected time.
            if (alarm.interval == AlarmManager.INTERVAL_DAY)
                assertEquals(expected.getMillis(), alarm.triggerAtTime, 1000);
        }
    }

    /**
     * Sends eleven two-finger ACTION_MOVE events, 10 ms apart, centered at x=400, with the finger
     * distance moving linearly from fromSpan to toSpan. For example, step 5 of a 300 to 600 pinch
     * has span 450, so the fingers are at x=175 and x=625.
     */
    private static void pinch(View view, float fromSpan, float toSpan)
    {
        final long time = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++)
        {
            final float span = fromSpan + (toSpan - fromSpan) * step / 10;
            final MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            final MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int i = 0; i < 2; i++)
            {
                properties[i].id = i;
                coords[i].x = 400 + (i == 0 ? -span : span) / 2;
                coords[i].y = 400;
            }
            // The remaining obtain arguments are meta state 0, button state 0, x and y precision
            // 1, device id 0, edge flags 0, source 0 and flags 0.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void aPinchZoomsTheTextWithin50To150PixelsAndTheSizeIsKept()
    {
        final TextView content = main().findViewById(R.id.content);
        pinch(content, 300, 600);
        final float zoomedIn = content.getTextSize();
        assertTrue(zoomedIn > Global.MIN_TEXT_SIZE);
        pinch(content, 600, 300);
        assertTrue(content.getTextSize() < zoomedIn);
        // Ten pinches in one direction drive the size to the limit, where it must stay clamped
        // exactly at Global.MAX_TEXT_SIZE, and then at Global.MIN_TEXT_SIZE going the other way.
        for (int i = 0; i < 10; i++)
            pinch(content, 300, 600);
        assertEquals(Global.MAX_TEXT_SIZE, content.getTextSize(), 0);
        for (int i = 0; i < 10; i++)
            pinch(content, 600, 300);
        assertEquals(Global.MIN_TEXT_SIZE, content.getTextSize(), 0);
        pinch(content, 300, 600);

        // A new main screen must start with the size left by the last pinch.
        final MainActivity next = (MainActivity) start(new Intent(context, MainActivity.class));
        assertEquals(content.getTextSize(), ((TextView) next.findViewById(R.id.content)).getTextSize(), 0);
    }

    @Test
    public void eachHouseAdLoadsOnlyWhenItsSwitchIsExactlyOnAndTheBannerIsAdded() throws Exception
    {
        MainActivity main = main();
        // The upper ad loads because its switch is exactly "ON"; the lower one, set to "on", does
        // not. An AdView is added as the first child of adMobView.
        assertEquals("https://example.com/up", shadowOf((WebView) main.findViewById(R.id.webview_ad_up)).getLastLoadedUrl());
        assertNull(shadowOf((WebView) main.findViewById(R.id.webview_ad_down)).getLastLoadedUrl());
        assertTrue(((ViewGroup) main.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);

        newDatabase();
        final JSONObject database = database();
        // Removing the upper switch and URL and setting the lower switch to "ON" reverses which ad
        // loads.
        database.remove("LinkAdUpOn");
        database.remove("LinkAdUp");
        writeDatabase(database.put("LinkAdDownOn", "ON"));
        main = main();
        assertNull(shadowOf((WebView) main.findViewById(R.id.webview_ad_up)).getLastLoadedUrl());
        assertEquals("https://example.com/down", shadowOf((WebView) main.findViewById(R.id.webview_ad_down)).getLastLoadedUrl());
    }

    private static <T extends View> T find(View view, Class<T> type)
    {
        // Depth-first search: the view itself is checked first, then its children in order, and
        // the first match is returned.
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            final T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void theRateDialogShowsAfterSevenDaysAndThreeLaunchesAndARatingIsLogged()
    {
        // The first-launch time is set seven days back. No dialog appears on the second main
        // screen start in this test; it appears on the third, under the tag "custom-dialog".
        Tools.getPreferences(context).edit().putLong("rateme_first_launch_millis", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)).apply();
        main();
        MainActivity main = (MainActivity) start(new Intent(context, MainActivity.class));
        assertNull(main.getFragmentManager().findFragmentByTag("custom-dialog"));
        main = (MainActivity) start(new Intent(context, MainActivity.class));
        final View dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("custom-dialog")).getDialog().getWindow().getDecorView();
        find(dialog, RatingBar.class).setRating(4);
        // The rating of 4 must be logged as onRating with 4.0 under FirebaseAnalytics and as
        // fb_mobile_rate with =4 under AppEventsLogger.
        find(dialog, Button.class).performClick();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.startsWith("logEvent onRating") && item.msg.contains("4.0")));
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(item -> item.msg.startsWith("logEvent fb_mobile_rate") && item.msg.contains("=4")));
    }
}
