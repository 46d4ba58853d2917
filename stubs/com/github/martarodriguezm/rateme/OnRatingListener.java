// Stand-in for the rate-me library's OnRatingListener: told the user's rating; Parcelable so that it
// can travel in the dialog's arguments.
package com.github.martarodriguezm.rateme;

import android.os.Parcelable;

public interface OnRatingListener extends Parcelable
{
    enum RatingAction
    {
        RATED
    }

    void onRating(RatingAction action, float rating);
}
