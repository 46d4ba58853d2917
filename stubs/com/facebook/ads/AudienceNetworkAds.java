// Stand-in for Facebook Audience Network's AudienceNetworkAds: initialization only records the call
// in the Android log, since no ad service is contacted.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds
{
    private AudienceNetworkAds()
    {
    }

    public static void initialize(Context context)
    {
        Log.d("AudienceNetworkAds", "initialize (stand-in, no ads are served)");
    }
}
