// Stand-in for the Facebook SDK's AppEventsLogger: app activation and events are written to the
// Android log instead of being sent.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger
{
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger()
    {
    }

    public static void activateApp(Application application)
    {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName)
    {
        Log.i(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters)
    {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }
}
