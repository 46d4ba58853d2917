// Stand-in for the AdMob SDK's AdRequest: an empty request, built by its Builder; also holds the
// no-fill error code that every load of the stand-in reports.
package com.google.android.gms.ads;

public class AdRequest
{
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
