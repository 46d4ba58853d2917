// Stand-in for the AdMob SDK's MobileAds: initialization only records the call in the Android log,
// since no ad service is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds
{
    private MobileAds()
    {
    }

    public static void initialize(Context context, String applicationId)
    {
        Log.d("MobileAds", "initialize " + applicationId + " (stand-in, no ads are served)");
    }
}
