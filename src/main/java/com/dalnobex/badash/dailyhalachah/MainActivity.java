/*
 * Shows the halachot for one date as HTML in a scrolling text view, with a side drawer for the
 * reminder time, a list of dates and an about page, plus web and banner ads, a rating prompt and
 * an occasional share snackbar. onCreate builds the views and then asks the Database singleton for
 * the halachot up to today. Its callback fills the drawer header and calls loadHalachah, which
 * renders one date and sets selectedDate. The favorite and share actions only work once
 * loadedHalachot is true and showingAbout is false. Opening the about page sets showingAbout, and
 * loading a date clears it. Favorites and the reminder time are kept in the shared preferences.
 */
package com.dalnobex.badash.dailyhalachah;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.martarodriguezm.rateme.OnRatingListener;
import com.github.martarodriguezm.rateme.RateMeDialog;
import com.github.martarodriguezm.rateme.RateMeDialogTimer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private Database database;
    /**
     * Every halachah the database returned for the range ending today. It stays null until the
     * first loadHalachot callback runs, and each date's entries are expected to sit next to each
     * other.
     */
    private ArrayList<Halachah> halachot;
    /**
     * Date string of the halachot on screen. It is also the preferences key for the favorite flag
     * and is saved on rotation.
     */
    private String selectedDate;
    private ProgressBar loading;
    /**
     * Saved state from onCreate, kept so the asynchronous loadHalachot callback can read the saved
     * date after onCreate has returned.
     */
    private Bundle bundle;
    private NavigationView navigationView;
    private CoordinatorLayout coordinatorLayout;
    private DrawerLayout drawerLayout;
    private NestedScrollView scrollView;
    private TextView content;
    private Button backButton;
    /**
     * Seeded from the preferences in onCreate and used as the starting time of the reminder
     * picker. The picker updates it.
     */
    private int reminderHour;
    private int reminderMinute;
    private String[] congregations;
    private SharedPreferences preferences;
    private MenuItem actionFavorite;
    /**
     * Becomes true in the first loadHalachot callback; until then favorite and share ignore taps
     * because halachot is still null.
     */
    private boolean loadedHalachot = false;
    /**
     * True while the about page replaces the halachah text, so favorite and share do not act on
     * selectedDate.
     */
    private boolean showingAbout = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView mAdView;

    /**
     * HTML built by loadHalachah, reset to empty on each call.
     */
    private String source;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Tools.forceRTLIfSupported(this); // This has to be called BEFORE setContentView and any call to setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("");
        setSupportActionBar(findViewById(R.id.app_bar));
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        coordinatorLayout = findViewById(R.id.coordinator);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        database = Database.getInstance(getApplicationContext());
        preferences = Tools.getPreferences(this);

        // initUI and initNavigationDrawer must run before loadHalachot, because its callback uses
        // loading, navigationView and content.
        bundle = savedInstanceState;
        initUI();
        initNavigationDrawer();
        loadHalachot(Tools.getTodaysDateString());
        // Falls back to the Global defaults when no time has been saved yet.
        reminderHour = preferences.getInt(getString(R.string.reminder_hour), Global.DEFAULT_REMINDER_HOUR);
        reminderMinute = preferences.getInt(getString(R.string.reminder_minute), Global.DEFAULT_REMINDER_MINUTE);
        Tools.setDailyReminders(this);
        Tools.setDailyRemindersSabat(this);
        // Turns the NotificationPublisher receiver on each time the activity is created;
        // DONT_KILL_APP keeps the running process alive while the state changes.
        PackageManager pm  = this.getPackageManager();
        ComponentName componentName = new ComponentName(this, NotificationPublisher.class);
        pm.setComponentEnabledSetting(componentName , PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        showAdUp();
        showAdDown();

        showBannerAd();


        RateMeDialogTimer.onStart(this);
        // When the library's timer check passes, logs an analytics event first and then shows the
        // custom dialog.
        if (RateMeDialogTimer.shouldShowRateDialog(this, 7, 3)) {
            Bundle b = new Bundle();
            b.putString("RateMeDialogTimer", "0");
            mFirebaseAnalytics.logEvent("RateMeDialogTimer", b);
            showCustomRateMeDialog();
        }

        Random rand = new Random();
        // nextInt(8) returns 0 to 7, so r equals 1, and the snackbar appears, on about one launch
        // in eight.
        Integer r = rand.nextInt(8);
        Log.d("rand","r:"+r);
        if(1==r){
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.snackbar_text), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.snackbar_action), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            mFirebaseAnalytics.logEvent("share", b);
                            // The same guard as the share action in onOptionsItemSelected, so
                            // tapping the action before the data arrives or on the about page only
                            // logs the event.
                            if (loadedHalachot && !showingAbout) {
                                Tools.shareText(getBaseContext(), String.format(
                                        getString(R.string.send_to_text),
                                        getString(R.string.app_link),
                                        Tools.getShareString(getBaseContext(), Tools.getHalachotWithDate(halachot, selectedDate))));
                            }
                        }
                    });

            snackbar.show();

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key a notification uses, so after recreation loadHalachot reopens
        // this date instead of today.
        outState.putString(NotificationPublisher.NOTIFICATION_HALACHAH_DATE, selectedDate);
    }

    public void showBannerAd(){
        // Adds a banner ad to the layout's ad container.

        View bannerLayout = findViewById(R.id.adMobView);
        String banner = getResources().getString(R.string.banner_ad_unit_id);
        // Builds a 300 by 250 AdView in code and adds it to the adMobView container, which must be
        // a RelativeLayout for the cast.
        AdSize customAd = new AdSize(300,250);
        AdView adView = new AdView(this);
        adView.setAdSize(customAd);
        adView.setAdUnitId(banner);
        RelativeLayout layout = (RelativeLayout)bannerLayout;
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();


        adView.loadAd(adRequest);
        // The listener is attached after loadAd is called. When an ad loads, the container is
        // shown and the top web ad is hidden, so both are not shown at once.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                findViewById(R.id.adMobView).setVisibility(View.VISIBLE);
                WebView wbUp = findViewById(R.id.webview_ad_up);
                wbUp.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }


    private void showAdUp(){
        // Two chained database lookups: first an on/off flag, then, only if it is on, the URL. A
        // null result from either falls back to the matching string resource.
        database.getLinkAdUpOn(new Tools.Consumer<String>() {
            @Override
            public void run() {
                arg = (arg)!=null? arg:getString(R.string.LinkAdUpOn);
                // Only the exact, case-sensitive text ON turns the top web ad on; any other value
                // leaves the WebView untouched.
                if(new String("ON").equals(arg)){
                    final WebView wbUp = findViewById(R.id.webview_ad_up);
                    wbUp.getSettings().setJavaScriptEnabled(true);
                    database.getLinkAdUp(new Tools.Consumer<String>() {
                        @Override
                        public void run() {
                            arg = (arg)!=null? arg:getString(R.string.LinkAdUp);
                            wbUp.loadUrl(arg);
                        }
                    });
                }
            }
        });
    }
    private void showAdDown() {
        // Same two-step flag-then-URL lookup as showAdUp, for the bottom WebView and its own
        // resources.
        database.getLinkAdDownOn(new Tools.Consumer<String>() {
            @Override
            public void run() {
                arg = (arg)!=null? arg:getString(R.string.LinkAdDownOn);
                if(new String("ON").equals(arg)){
                        final WebView wbdown = findViewById(R.id.webview_ad_down);
                        wbdown.getSettings().setJavaScriptEnabled(true);
                        database.getLinkAdDown(new Tools.Consumer<String>() {
                            @Override
                            public void run() {
                                arg = (arg)!=null? arg:getString(R.string.LinkAdDown);
                                wbdown.loadUrl(arg);
                            }
                        });
                }
            }
        });
    }

    private void showCustomRateMeDialog() {
        RateMeDialog rateMeDialog = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
                .setHeaderBackgroundColor(getResources().getColor(R.color.colorPrimaryDark))
                    .setBodyBackgroundColor(getResources().getColor(R.color.white))
                .setBodyTextColor(getResources().getColor(R.color.black))
                .enableFeedbackByEmail("feedback@app.example")
                .showAppIcon(R.mipmap.ic_launcher_web)
                .setShowShareButton(true)
                .setRateButtonBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .setRateButtonPressedBackgroundColor(getResources().getColor(R.color.black))
                // set up a callback to listen to rating events
                .setOnRatingListener(new OnRatingListener() {
                    // Logs the score to Firebase as text and to SplashActivity.logger cut to an
                    // int (4.5 becomes 4). Any exception is printed, so logging can never break
                    // the dialog.
                    @Override
                    public void onRating(RatingAction action, float ratingScore) {
                                try{
                                    Bundle b = new Bundle();
                                    b.putString("onRating", ratingScore+"");
                                    mFirebaseAnalytics.logEvent("onRating", b);
                                    Bundle rateBundle = new Bundle();
                                    rateBundle.putInt("fb_max_rating_value",(int) ratingScore);
                                    SplashActivity.logger.logEvent("fb_mobile_rate", rateBundle);
                                }catch (Exception e){
                                    System.out.println("Error "+e.getMessage());

                                }
                    }

                    // The listener type is Parcelable, so these two methods must exist; nothing is
                    // written to the parcel.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                })
                .build();
        rateMeDialog.show(this.getFragmentManager(),"custom-dialog");
    }

    // initialize UI components
    @SuppressLint("ClickableViewAccessibility")
    private void initUI() {
        drawerLayout = findViewById(R.id.drawer_layout);
        scrollView = findViewById(R.id.content_scroll);
        content = findViewById(R.id.content);
        // Restores the saved text size in pixels. With nothing saved, the view's current size is
        // used, so the size does not change.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, preferences.getFloat(this.getString(R.string.content_text_size_key), content.getTextSize()));
        content.setOnTouchListener(new Tools.TextZoomListener(this, content));
        loading = findViewById(R.id.loading);
        backButton = findViewById(R.id.back_button);
        backButton.setVisibility(View.GONE);
        // Returns to today's halachot and hides the button. loadHalachah shows the button again
        // only when the date is not today.
        backButton.setOnClickListener((View view) -> {

            loadHalachah(Tools.getTodaysDateString());
            backButton.setVisibility(View.GONE);
        });
    }

    private void initNavigationDrawer() {
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.set_reminder:
                    // Saves the chosen time, updates the fields that seed the next picker, and
                    // reschedules through Tools.setDailyReminders.
                    TimePickerDialog dialog = new TimePickerDialog(this, (view, hour, minute) -> {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt(getString(R.string.reminder_hour), hour);
                                editor.putInt(getString(R.string.reminder_minute), minute);
                                editor.apply();
                                reminderHour = hour;
                                reminderMinute = minute;
                                Tools.setDailyReminders(this);
                            }, reminderHour, reminderMinute, DateFormat.is24HourFormat(this));

                    dialog.show();
                    break;
                case R.id.view_list:
                    TextView titleView = (TextView) LayoutInflater.from(this)
                            .inflate(R.layout.list_dialog_title, null);

                    // Builds one list entry per date from halachot; picking entry pos loads that
                    // entry's date.
                    ArrayList<HalachahListItem> listItems = getHalachahListItems(halachot);
                    new AlertDialog.Builder(this).setCustomTitle(titleView)
                            .setAdapter(new HalachahListItemAdapter(this, listItems),
                                    (dialogInterface, pos) -> {
                                        loadHalachah(listItems.get(pos).getDate());
                                    }).show();
                    break;
                case R.id.about:
                    // The spinner shows until the about text arrives. A null text falls back to
                    // the bundled about string, and the back button leads back to today.
                    loading.setVisibility(View.VISIBLE);
                    database.getAbout(new Tools.Consumer<String>() {
                        @Override
                        public void run() {
                            Tools.setHtmlText(content,  (arg!=null)? arg:getString(R.string.about));
                            backButton.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                        }
                    });
                    // The favorite tint is cleared and showingAbout is set at once, before the
                    // text arrives, so favorite and share are blocked right away.
                    actionFavorite.getIcon().clearColorFilter();
                    showingAbout = true;
                    break;
            }
            // Every drawer choice closes the drawer and is reported as handled.
            drawerLayout.closeDrawers();
            return true;
        });
        navigationView.getMenu().findItem(R.id.congregation_spinner).setVisible(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        // Kept so loadHalachah can tint it. It is null until the menu is inflated, which is why
        // loadHalachah checks it.
        actionFavorite = menu.findItem(R.id.action_favorite);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.action_favorite:
                if (loadedHalachot  && !showingAbout) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Toggles a boolean stored under the date string itself: an unset or false key
                    // becomes true and the icon turns red; true becomes false and the tint is
                    // cleared.
                    if (!preferences.getBoolean(selectedDate, false)) {
                        item.getIcon().setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_light), PorterDuff.Mode.SRC_ATOP);
                        editor.putBoolean(selectedDate, true);
                        editor.apply();
                    } else {
                        item.getIcon().clearColorFilter();
                        editor.putBoolean(selectedDate, false);
                        editor.apply();
                    }
                }
                return true;
            case R.id.action_share:
                if (loadedHalachot && !showingAbout) {
                    // Fills send_to_text with the app link and the share text for the halachot of
                    // selectedDate.
                    Tools.shareText(this, String.format(
                            getString(R.string.send_to_text),
                            getString(R.string.app_link),
                            Tools.getShareString(this, Tools.getHalachotWithDate(halachot, selectedDate))));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Collapses runs of consecutive halachot that share a date into one list item with bulleted
     * questions, using the topic and dates of the run's first entry. For dates A, A, B: i=0
     * collects both A's and stops at 2, steps back to 1, the for loop moves to 2, and B becomes
     * the second item. If the same date appears again after a different one, it gets a separate
     * item. An empty list gives an empty result.
     */
    public ArrayList<HalachahListItem> getHalachahListItems(@NonNull ArrayList<Halachah> halachot) {
        ArrayList<HalachahListItem> result = new ArrayList<>();
        for (int i = 0; i < halachot.size(); i++) {
            Halachah halachah = halachot.get(i);
            ArrayList<String> questions = new ArrayList<>();
            while (i < halachot.size() && halachot.get(i).getDate().equals(halachah.getDate())) {
                questions.add("• "+halachot.get(i).getQuestion());
                i++;
            }
            // step back to the last item of this date; the for loop advances to the next one
            i--;
            String[] questionsArr = new String[questions.size()];
            questions.toArray(questionsArr);
            result.add(new HalachahListItem(halachah.getDate(), halachah.getHebrewDate(),
                    halachah.getTopic(), questionsArr));
        }
        return result;
    }

    private void loadHalachot(@NonNull String endDate) {
        loading.setVisibility(View.VISIBLE);
        // The callback reads its result from the Consumer's arg field, and loading stays visible
        // until loadHalachah hides it.
        database.getHalachot(endDate, new Tools.Consumer<ArrayList<Halachah>>(){
            @Override
            public void run() {
                halachot = arg;
                loadedHalachot = true;
                ArrayList<Halachah> halachAtDate = Tools.getHalachotWithDate(halachot, endDate);
                // The drawer header shows the Hebrew date and day of endDate's first halachah; if
                // that date has none, the header keeps its previous text.
                if (halachAtDate.size() > 0) {
                    TextView date = navigationView.getHeaderView(0).findViewById(R.id.nav_header_date);
                    TextView day = navigationView.getHeaderView(0).findViewById(R.id.nav_header_day);
                    date.setText(halachAtDate.get(0).getHebrewDate());
                    day.setText(halachAtDate.get(0).getDay());
                }
                // Chooses the date to show from the intent, then the saved bundle, then endDate,
                // in the order these are passed to Tools.retrieveValue.
                loadHalachah(Tools.retrieveValue(getIntent(), bundle,
                        NotificationPublisher.NOTIFICATION_HALACHAH_DATE, endDate));
            }
        });
    }

    private void loadHalachah(@NonNull String date) {
        source = new String();
        // Must not run before halachot is loaded, since it filters that list.
        ArrayList<Halachah> halachotWithDate = Tools.getHalachotWithDate(halachot, date);
        // Show topic and holidays
        if (halachotWithDate.size() > 0) {
            source += "<font color='gray'>" + halachotWithDate.get(0).getTopic() + "</font><br>";
            if (!halachotWithDate.get(0).getHolidays().isEmpty()) {
                source += "<small>(" + halachotWithDate.get(0).getHolidays() + ")</small><br>";
            }
        }

        for (Halachah halachah : halachotWithDate) {
            source += "<br><br><font color='#009788'>" + halachah.getQuestion() + "</font><br><br>"
                    + Tools.getAnswer(this, halachah);
        }

        // Show credit
        if (halachotWithDate.size() > 0) {
            source += "<br><br>" + Tools.getCredit(this, halachotWithDate.get(halachotWithDate.size() - 1));
        }

        Tools.setHtmlText(content, source);
        loading.setVisibility(View.GONE);
        selectedDate = date;
        showingAbout = false;
        // Shows the favorite state stored for this date on the star; it is skipped if the menu
        // does not exist yet.
        if (preferences.getBoolean(selectedDate, false)) {
            if (null != actionFavorite) {
                actionFavorite.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (null != actionFavorite) {
                actionFavorite.getIcon().clearColorFilter();
            }
        }

        // Only shows the button here; the back button's click handler is what hides it again.
        if (!selectedDate.equals(Tools.getTodaysDateString())) {
            backButton.setVisibility(View.VISIBLE);
        }
        scrollView.scrollTo(0, 0);
    }
}
