// Stand-in for Facebook Audience Network's InterstitialAd: every load reports a no-fill error to the
// listener on the main looper, after loadAd has returned; show has nothing to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad
{
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId)
    {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd()
    {
        Log.d("InterstitialAd", "loadAd " + placementId + ": no fill (stand-in)");
        // Posted, so the answer arrives after loadAd returns, and not after destroy.
        new Handler(Looper.getMainLooper()).post(() ->
        {
            final InterstitialAdListener listener = adListener;
            if (listener != null)
                listener.onError(this, AdError.NO_FILL);
        });
    }

    public void show()
    {
        Log.d("InterstitialAd", "show: no ad loaded (stand-in)");
    }

    public void destroy()
    {
        adListener = null;
    }
}
