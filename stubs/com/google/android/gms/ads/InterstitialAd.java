// Stand-in for the AdMob SDK's InterstitialAd: every load reports no fill to the listener on the
// main looper, after loadAd has returned; show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd
{
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        Log.d("InterstitialAd", "loadAd " + adUnitId + ": no fill (stand-in)");
        // Posted, so a listener set right after loadAd still gets the answer.
        new Handler(Looper.getMainLooper()).post(() ->
        {
            final AdListener listener = adListener;
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void show()
    {
        Log.d("InterstitialAd", "show: no ad loaded (stand-in)");
    }
}
