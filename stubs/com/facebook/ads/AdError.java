// Stand-in for Facebook Audience Network's AdError: an error code and message; the stand-in only
// reports NO_FILL.
package com.facebook.ads;

public class AdError
{
    public static final AdError NO_FILL = new AdError(1, "No fill (stand-in: no ads are served)");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage)
    {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
