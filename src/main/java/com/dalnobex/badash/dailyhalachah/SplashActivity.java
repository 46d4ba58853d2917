/*
 * Runs the splash screen: it paints a bold heading and one random fact, pulses the logo, starts
 * the database loads, and sets up event logging and two ad libraries. Then it opens the next
 * screen after a delay. onStart posts a launcher runnable on a handler, with the delay read
 * through the database; it falls back to a string resource and then to a fixed ten seconds. If a
 * Google interstitial loads, it cancels that post, and closing the ad runs the launcher instead.
 * onStop removes the post, and a halachah date passed in by a notification is carried on to the
 * next screen.
 */
package com.dalnobex.badash.dailyhalachah;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Created with the activity on the main thread, so the posted launcher runs there and can
     * start activities and finish this one.
     */
    private final Handler handler = new Handler();
    private final String TAG = SplashActivity.class.getSimpleName();
    private Database database;

    private Runnable launcher;
    /**
     * Halachah date from a notification, or null; onNewIntent replaces it, and the launcher reads
     * this field only when it runs.
     */
    private String date = null;

    /**
     * Set again on every onCreate; Tools uses it to log share and ad-click events, so those calls
     * need a SplashActivity created earlier in the process.
     */
    public static AppEventsLogger logger;

    /**
     * Fallback delay of 10,000 ms, used when the timer value is not a whole number.
     */
    private static final long SPLASH_THRESHOLD = 10 * 1000;

    private SharedPreferences preferences;
    private InterstitialAd interstitialAd;

    @Override
    protected void onDestroy()
    {
        // Releases the Facebook interstitial created in onCreate before the activity is torn down.
        if (interstitialAd != null)
            interstitialAd.destroy();
        super.onDestroy();
        database = null;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        date = getIntent().getStringExtra(NotificationPublisher.NOTIFICATION_HALACHAH_DATE);

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

        AppEventsLogger.activateApp(getApplication());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        logger = AppEventsLogger.newLogger(this);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        MobileAds.initialize(this, getResources().getString(R.string.admob_client_id));

        AudienceNetworkAds.initialize(this);


        interstitialAd.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // The Facebook interstitial shows itself as soon as it loads, separately from the
                // Google interstitial requested in onStart.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();

        loadFact();

        // The database is obtained here because onStart, which always follows onCreate, calls
        // getTimerSplash on it.
        database = Database.getInstance(getApplicationContext());
        database.loadHalachot(Tools.getTodaysDateString());
        database.loadAbout();
        database.loadLinkAdUp();
        database.loadLinkAdDown();
        database.loadLinkAdDownOn();
        database.loadLinkAdUp();
        database.loadLinkAdUpOn();
        database.loadTimerSplash();

        doAnimation();
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        date = intent.getStringExtra(NotificationPublisher.NOTIFICATION_HALACHAH_DATE);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A new launcher is built on each start; because it reads the date field when it runs, a
        // date delivered through onNewIntent is still forwarded.
        launcher = () ->
        {
            startActivity(createLauncherIntent(date));
            finish();
        };
        database.getTimerSplash(new Tools.Consumer<String>()
        {
            @Override
            public void run()
            {
                try
                {
                    // A null value falls back to the TimerSplash string resource, and the text is
                    // read as a base-10 count of milliseconds: "3000" gives a 3 s delay, while
                    // text such as "3s" throws and takes the 10 s fallback.
                    final long tmpTimerSplash = Long.parseLong(arg != null ? arg : getString(R.string.TimerSplash), 10);
                    handler.postDelayed(launcher, tmpTimerSplash);
                }
                catch (NumberFormatException e)
                {
                    handler.postDelayed(launcher, SPLASH_THRESHOLD);
                }
            }
        });
        // When the Google ad loads, the pending launch is removed so the splash does not leave
        // under the ad, and closing the ad runs the launcher. On failure no callback is passed, so
        // the posted timer still opens the next screen.
        Tools.showInterstitialAd(this, () -> handler.removeCallbacks(launcher), launcher, null);
    }

    @Override
    protected void onStop()
    {
        Log.d(TAG, "onStop");
        // Stops the next screen from opening while the splash is hidden; onStart posts it again
        // when the splash returns.
        handler.removeCallbacks(launcher);
        super.onStop();
    }

    private Intent createLauncherIntent(@Nullable final String date)
    {
        final SharedPreferences preferences = Tools.getPreferences(this);
        final boolean congregation = preferences.getBoolean(getString(R.string.set_congregation), false);
        // Until the congregation flag has been saved as true (it defaults to false), users are
        // sent to the first-time screen instead of the main screen.
        final Intent intent = new Intent(this, congregation ? MainActivity.class : FirstTimeActivity.class);
        if (date != null)
            intent.putExtra(NotificationPublisher.NOTIFICATION_HALACHAH_DATE, date);
        return intent;
    }

    private void doAnimation()
    {
        final ImageView logo = findViewById(R.id.logo);
        logo.clearAnimation();
        final Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);
        logo.startAnimation(pulse);
    }

    private void loadFact()
    {
        final TextView textView = findViewById(R.id.textView);
        textView.getRootView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        final String prefix = textView.getText() + Tools.NewLine;
        final SpannableStringBuilder sb = new SpannableStringBuilder(prefix);
        // The span ends one character before the end, so it leaves out the last character of the
        // appended line separator, which is a single newline on Android, and bolds just the
        // heading text.
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        final String[] arr = {getString(R.string.did_you_know_1), getString(R.string.did_you_know_2), getString(R.string.did_you_know_3), getString(R.string.did_you_know_4), getString(R.string.did_you_know_5), getString(R.string.did_you_know_6)};
        final Random rand = new Random();
        // nextInt(6) returns 0 to 5, so each of the six facts has an equal chance.
        sb.append(arr[rand.nextInt(arr.length)]);
        textView.setText(sb);
    }
}
