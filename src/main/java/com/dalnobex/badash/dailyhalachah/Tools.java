/*
 * Static helpers shared by the app's screens. Day/month/year date strings are formatted and
 * compared. A congregation choice is kept in the default preferences as its display string, and
 * its position among the three congregation names selects which answer and credit a Halachah
 * supplies. Other helpers share text, show a Google interstitial with optional callbacks, render
 * HTML, and schedule daily or weekly broadcasts to NotificationPublisher through AlarmManager.
 * Consumer carries a value into a Runnable, and TextZoomListener turns pinch gestures into text
 * size changes that are saved to preferences. The share and ad-click paths log through
 * SplashActivity.logger, which SplashActivity.onCreate assigns.
 */
package com.dalnobex.badash.dailyhalachah;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Tools
{
    /**
     * Platform line separator, used both in share text and in the splash heading.
     */
    public static final String NewLine = System.lineSeparator();

    /**
     * Shared by getTodaysDateString and compareDates, so stored halachah dates must use two-digit
     * day and month and a four-digit year, separated by slashes.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    @NonNull
    public static String getKeyHash(@NonNull final Context context)
    {
        try
        {
            // Hashes the first signing certificate with SHA-1 and Base64-encodes it;
            // Base64.DEFAULT ends the result with a newline. If there are no signatures or the
            // lookup fails, an empty string is returned.
            final PackageInfo info = context.getPackageManager().getPackageInfo("com.dalnobex.badash.dailyhalachah", PackageManager.GET_SIGNATURES);
            final Signature[] signatures = info.signatures;
            if (signatures.length > 0)
            {
                final Signature signature = signatures[0];
                final MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }

        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param leftDate   in the format of DATE_FORMAT
     * @param rightDate  in the format of DATE_FORMAT
     * @return -1 if the left date is before the right date <br/>0 if the left date equals to the right date <br/>1 otherwise
     */
    public static int compareDates(@NonNull final String leftDate, @NonNull final String rightDate)
    {
        // parseDateTime throws IllegalArgumentException for text that does not match the pattern,
        // so both arguments must be well formed.
        final DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_FORMAT);
        final DateTime left = formatter.parseDateTime(leftDate);
        final DateTime right = formatter.parseDateTime(rightDate);
        return left.compareTo(right);
    }

    public static void createNotificationChannel(@NonNull final Context context, @NonNull final String channelID)
    {
        // Notification channels exist only from API 26, so on older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            final String name = context.getString(R.string.channel_name);
            final String description = context.getString(R.string.channel_description);
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.setDescription(description);
            final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void forceRTLIfSupported(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public static String getAnswer(Context context, Halachah halachah)
    {
        // The index follows the order in getCongregations: 0 Ashkenazi, 1 Sephardi, 2 Teimani. A
        // saved value that matches none gives -1 and an empty answer.
        switch (getSelectedCongregationIndex(context))
        {
            case 0:
                return halachah.getAshkenazi();
            case 1:
                return halachah.getSephardi();
            case 2:
                return halachah.getTeimani();
            default:
                return "";
        }
    }

    public static String getCredit(Context context, Halachah halachah)
    {
        switch (getSelectedCongregationIndex(context))
        {
            case 0:
                return halachah.getCreditAshkenazi();
            case 1:
                return halachah.getCreditSephardi();
            case 2:
                return halachah.getCreditTeimani();
            default:
                return "";
        }
    }

    /**
     * Assumes the list is grouped by date. It collects the first unbroken run that matches and
     * stops at the first different date after it. With dates A, B, B, A, asking for B gives two
     * items, and asking for A gives only the first item.
     */
    public static ArrayList<Halachah> getHalachotWithDate(ArrayList<Halachah> halachot, String date)
    {
        ArrayList<Halachah> list = new ArrayList<>();
        boolean todaysStarted = false;
        for (Halachah halachah : halachot)
        {
            if (halachah.getDate().equals(date))
            {
                todaysStarted = true;
                list.add(halachah);
            }
            else if (todaysStarted && !halachah.getDate().equals(date))
            {
                break;
            }
        }
        return list;
    }

    @NonNull
    public static String getShareString(Context context, ArrayList<Halachah> halachot)
    {
        // Each halachah adds two newlines, a fixed label and the question, two more newlines,
        // another label and the answer for the selected congregation, then one newline; an empty
        // list gives an empty string.
        String text = new String();
        for (Halachah halachah : halachot)
        {
            text += NewLine + NewLine + "\u05e9\u05d0\u05dc\u05d4: " + halachah.getQuestion() + NewLine + NewLine + "\u05ea\u05e9\u05d5\u05d1\u05d4: " + getAnswer(context, halachah) + NewLine;
        }
        // Needs SplashActivity.logger to have been assigned, which happens in
        // SplashActivity.onCreate.
        SplashActivity.logger.logEvent("share");
        return text;
    }

    @NonNull
    public static final SharedPreferences getPreferences(@NonNull final Context context)
    {
        // Uses the application context, so the returned preferences are not bound to the caller's
        // activity.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    @NonNull
    public static final String[] getCongregations(@NonNull final Context context)
    {
        // The order of this array defines the indices used by getAnswer, getCredit and
        // getSelectedCongregationIndex.
        return new String[]{context.getString(R.string.ashkenazi), context.getString(R.string.sephardi), context.getString(R.string.teimani)};
    }

    public static String getSelectedCongregation(@NonNull final Context context)
    {
        // The choice is stored as the localized display name, so it only matches while the string
        // resources stay the same; when nothing is saved, the name at
        // Global.DEFAULT_CONGREGATION_INDEX is returned.
        return getPreferences(context).getString(context.getString(R.string.selected_congregation), getCongregations(context)[Global.DEFAULT_CONGREGATION_INDEX]);
    }

    public static int getSelectedCongregationIndex(@NonNull final Context context)
    {
        final String[] congregations = getCongregations(context);
        int i = 0;
        for (final String congregation : congregations)
        {
            // Reads the preference again on each pass and returns the first position whose name
            // matches.
            if (getSelectedCongregation(context).equals(congregation))
                return i;
            i++;
        }
        return -1;
    }

    public static String getTodaysDateString()
    {
        // Current time in the device's default time zone, so "today" follows the local calendar.
        final DateTime today = new DateTime();
        final DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_FORMAT);
        return formatter.print(today);
    }

    @Nullable
    public static <T> T retrieveValue(@NonNull final Intent intent, @Nullable final Bundle savedInstanceState, @NonNull final String key, @Nullable final T defaultVal)
    {
        // A non-null savedInstanceState always wins, even when it lacks the key; in that case the
        // default is returned and the intent is not checked.
        final Object obj = savedInstanceState == null
                ? (intent.getExtras() != null ? intent.getExtras().get(key) : null)
                : savedInstanceState.get(key);
        // The cast is unchecked, so a stored value of another type fails with ClassCastException
        // where the caller uses it, not here.
        return obj == null ? defaultVal : (T) obj;
    }

    public static void shareText(@NonNull final Context context, @NonNull final String text)
    {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Required because the context may not be an Activity; the chooser that is started
        // carries it too.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // The chooser is a separate intent, so it needs NEW_TASK too when started from a
        // non-activity context.
        context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.send_to_title)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showInterstitialAd(@NonNull final Activity activity)
    {
        // Shows an ad without callbacks: when it loads it is shown, and nothing else happens.
        showInterstitialAd(activity, null, null, null);
    }

    public static void showInterstitialAd(@NonNull final Activity activity, @Nullable final Runnable onLoaded, @Nullable final Runnable onClose, @Nullable final Runnable onFail)
    {
        // Each call builds and loads a new ad. When it loads, onLoaded runs before show, so a
        // caller can cancel pending work before the ad covers the screen.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_unit_id));
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                Log.d("SplashActivity", "onAdLoaded");
                if (onLoaded != null)
                    onLoaded.run();
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                Log.d("SplashActivity", "onAdFailedToLoad");
                Log.d(activity.getClass().getSimpleName(), "Interstitial ad failed to load. Error code: " + errorCode);
                if (onFail != null)
                    onFail.run();
            }

            @Override
            public void onAdLeftApplication()
            {
                Log.d("SplashActivity", "onAdLeftApplication");
                final Bundle params = new Bundle();
                params.putString("ad_type", "InterstitialAd");
                // Counts a click on the ad as an "AdClick" event through the shared logger.
                SplashActivity.logger.logEvent("AdClick", params);
            }

            @Override
            public void onAdClosed()
            {
                Log.d("SplashActivity", "onAdClosed");
                if (onClose != null)
                    onClose.run();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static void setHtmlText(TextView textView, String text)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // From API 24 the flags form of fromHtml is used; older versions only have the
            // one-argument form.
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
            textView.setText(Html.fromHtml(text));
        }
        // Makes the links in the parsed HTML clickable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setDailyReminders(@NonNull final Context context)
    {
        final MutableDateTime reminderTime = new MutableDateTime();
        final SharedPreferences preferences = getPreferences(context);
        final int hour = preferences.getInt(context.getString(R.string.reminder_hour), Global.DEFAULT_REMINDER_HOUR);
        final int minute = preferences.getInt(context.getString(R.string.reminder_minute), Global.DEFAULT_REMINDER_MINUTE);
        // If today's reminder time has been reached, counting the same minute as reached, the
        // first alarm moves to tomorrow. With a reminder at 20:00, the first alarm is tomorrow at
        // 20:00 when it is 20:30, today when it is 19:59, and tomorrow when it is 20:00:10.
        if (reminderTime.getHourOfDay() > hour || (reminderTime.getHourOfDay() == hour && reminderTime.getMinuteOfHour() >= minute))
        {
            reminderTime.addDays(1);
        }
        reminderTime.setHourOfDay(hour);
        reminderTime.setMinuteOfHour(minute);
        reminderTime.setSecondOfMinute(0);
        Log.d("setDailyReminders", "set alarm for " + reminderTime.toString());
        // Request code 0 is used for the daily alarm, so each call replaces the previous daily
        // alarm.
        setAlarm(context, 0, reminderTime.toDateTime(), true, AlarmManager.INTERVAL_DAY);
    }

    public static void setDailyRemindersSabat(@NonNull final Context context)
    {
        final MutableDateTime reminderTime = new MutableDateTime();
        getPreferences(context);
        final int hour = Global.DEFAULT_REMINDER_HOUR_SHABAT;
        final int minute = Global.DEFAULT_REMINDER_MINUTE_SHABAT;
        reminderTime.setDayOfWeek(DateTimeConstants.SATURDAY);
        reminderTime.setHourOfDay(hour);
        reminderTime.setMinuteOfHour(minute);
        reminderTime.setSecondOfMinute(0);
        // This week's Saturday (of Monday to Sunday) may have passed: then the next one.
        if (!reminderTime.isAfterNow())
        {
            reminderTime.addDays(7);
        }
        Log.d("setDailyRemindersShabat", "set alarm for " + reminderTime.toString());
        // Request code 1 keeps this weekly alarm apart from the daily one; it repeats every 7 × 24
        // hours.
        setAlarm(context, 1, reminderTime.toDateTime(), true, AlarmManager.INTERVAL_DAY * 7);
    }

    private static void setAlarm(@NonNull final Context context, final int requestCode, DateTime reminderTime, boolean repeating, final long interval)
    {
        final Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // Both reminders send the same intent, so only the request code tells their PendingIntents
        // apart; flags 0 reuses a matching PendingIntent that already exists.
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent, 0);
        // Cancels any alarm registered for an equal PendingIntent with this request code, so
        // rescheduling leaves no duplicate alarm.
        cancelAlarmIfExists(context, requestCode, notificationIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeating)
        {
            // RTC_WAKEUP uses wall-clock time and wakes the device. The first broadcast is at
            // reminderTime, then once every interval.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, reminderTime.getMillis(), interval, alarmIntent);
        }
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime.getMillis(), alarmIntent);
    }

    private static void cancelAlarmIfExists(@NonNull final Context context, final int requestCode, final Intent intent)
    {
        try
        {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    @NonNull
    public static Bitmap drawableToBitmap(@NonNull final Drawable drawable)
    {
        // A BitmapDrawable that already holds a bitmap returns it directly; every other drawable
        // is drawn onto a new bitmap.
        if (drawable instanceof BitmapDrawable)
        {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null)
            {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, which report 0 or -1, get a 1×1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
        {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        else
        {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);
        // The bounds match the whole canvas, so the drawable fills the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Runnable that takes a value: accept stores it in arg and then calls run synchronously, so
     * run reads the value passed last. Calling run directly sees null or the previous value.
     */
    public static abstract class Consumer<T> implements Runnable
    {
        T arg;

        public void accept(T arg)
        {
            this.arg = arg;
            run();
        }
    }

    public static class TextZoomListener implements View.OnTouchListener
    {

        private Context context;
        private ScaleGestureDetector scaleGD;
        private TextView textView;
        /**
         * Set once an event with two or more pointers arrives, so the single-finger lift that ends
         * a pinch is consumed and not treated as a tap.
         */
        private boolean pinching = false;

        public TextZoomListener(@NonNull Context context, @NonNull TextView textView)
        {
            this.context = context;
            this.textView = textView;
            this.scaleGD = new ScaleGestureDetector(context, new SimpleOnScaleGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // With one pointer, a lift that follows a pinch is consumed and clears the flag. A
            // plain lift returns false so the view can handle it as a tap, and every other
            // single-pointer event is consumed.
            if (event.getPointerCount() == 1)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        if (pinching)
                        {
                            pinching = false;
                        }
                        else
                        {
                            return false;
                        }
                }
                return true;
            }

            pinching = true;
            // During a pinch the parent is asked not to intercept, so a scrolling container does
            // not take over the gesture; on ACTION_UP it may intercept again.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    scaleGD.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    scaleGD.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return true;
        }

        public class SimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // The size is read and written in pixels. A factor above 1 adds 2 × factor: 40 px
                // at 1.1 becomes 42.2 px. A factor below 1 subtracts 2 × factor: 40 px at 0.9
                // becomes 38.2 px. The result is then clamped to Global.MIN_TEXT_SIZE and
                // Global.MAX_TEXT_SIZE.
                float textSize = textView.getTextSize();
                float diffScale = detector.getScaleFactor();
                float newScale;
                if (diffScale > 1)
                {
                    newScale = textSize + (2 * diffScale);
                }
                else if (diffScale < 1)
                {
                    newScale = textSize + (-2 * diffScale);
                }
                else
                {
                    newScale = textSize;
                }
                if (newScale > Global.MAX_TEXT_SIZE)
                {
                    newScale = Global.MAX_TEXT_SIZE;
                }
                else if (newScale < Global.MIN_TEXT_SIZE)
                {
                    newScale = Global.MIN_TEXT_SIZE;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newScale);
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Saves the new pixel size on every scale step; apply writes to disk in the
                // background.
                final SharedPreferences.Editor edit = getPreferences(context).edit();
                edit.putFloat(context.getString(R.string.content_text_size_key), newScale);
                edit.apply();
                return true;
            }
        }
    }
}
