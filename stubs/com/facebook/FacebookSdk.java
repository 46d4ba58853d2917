// Stand-in for the Facebook SDK's FacebookSdk: turning on a logging behaviour is only noted in the
// Android log; the stand-in AppEventsLogger always logs.
package com.facebook;

import android.util.Log;

public final class FacebookSdk
{
    private FacebookSdk()
    {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior)
    {
        Log.d("FacebookSdk", "addLoggingBehavior " + behavior);
    }
}
