// Stand-in for the AdMob SDK's AdSize: a banner size in dp; the stand-in AdView only keeps it.
package com.google.android.gms.ads;

public class AdSize
{
    private final int width;
    private final int height;

    public AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }
}
