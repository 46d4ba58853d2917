// Stand-in for Facebook Audience Network's AdError: the stand-in only reports NO_FILL.
package com.facebook.ads;

public class AdError
{
    public static final AdError NO_FILL = new AdError("No fill (stand-in: no ads are served)");

    private final String errorMessage;

    public AdError(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
