// Stand-in for the rate-me library's RateMeDialog: a small working replacement showing the app's name
// and icon, a rating bar and a rate button; rating passes the score to the OnRatingListener.
package com.github.martarodriguezm.rateme;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * All builder values live in the arguments Bundle, so the framework can re-create the dialog.
 */
@SuppressWarnings("deprecation")
public class RateMeDialog extends DialogFragment
{
    private static final String KEY_APP_NAME = "rateme_app_name";
    private static final String KEY_ICON = "rateme_icon";
    private static final String KEY_HEADER_BACKGROUND_COLOR = "rateme_header_background_color";
    private static final String KEY_BODY_BACKGROUND_COLOR = "rateme_body_background_color";
    private static final String KEY_BODY_TEXT_COLOR = "rateme_body_text_color";
    private static final String KEY_RATE_BUTTON_BACKGROUND_COLOR = "rateme_rate_button_background_color";
    private static final String KEY_RATE_BUTTON_PRESSED_BACKGROUND_COLOR = "rateme_rate_button_pressed_background_color";
    private static final String KEY_LISTENER = "rateme_listener";

    public RateMeDialog()
    {
        // Public and empty, as the framework needs to re-create the fragment.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Activity activity = getActivity();
        final Bundle args = getArguments();
        final float density = activity.getResources().getDisplayMetrics().density;
        final int padding = Math.round(16 * density);

        final LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER);
        header.setPadding(padding, padding, padding, padding);
        header.setBackgroundColor(args.getInt(KEY_HEADER_BACKGROUND_COLOR, Color.DKGRAY));
        final int icon = args.getInt(KEY_ICON, 0);
        if (icon != 0)
        {
            final ImageView iconView = new ImageView(activity);
            iconView.setImageResource(icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final int iconSize = Math.round(64 * density);
            header.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        }

        final TextView appName = new TextView(activity);
        appName.setText(args.getString(KEY_APP_NAME));
        appName.setTextColor(args.getInt(KEY_BODY_TEXT_COLOR, Color.BLACK));
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        appName.setGravity(Gravity.CENTER);

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);

        final StateListDrawable buttonBackground = new StateListDrawable();
        buttonBackground.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(args.getInt(KEY_RATE_BUTTON_PRESSED_BACKGROUND_COLOR, Color.BLACK)));
        buttonBackground.addState(new int[0], new ColorDrawable(args.getInt(KEY_RATE_BUTTON_BACKGROUND_COLOR, Color.DKGRAY)));
        final Button rateButton = new Button(activity);
        rateButton.setText("Rate");
        rateButton.setTextColor(Color.WHITE);
        rateButton.setBackground(buttonBackground);
        rateButton.setOnClickListener(view -> rate(ratingBar.getRating()));

        final LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(padding, padding, padding, padding);
        body.setBackgroundColor(args.getInt(KEY_BODY_BACKGROUND_COLOR, Color.WHITE));
        body.addView(appName, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        body.addView(ratingBar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        body.addView(rateButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(body, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    private void rate(float rating)
    {
        final OnRatingListener listener = getArguments().getParcelable(KEY_LISTENER);
        if (listener != null)
            listener.onRating(OnRatingListener.RatingAction.RATED, rating);
        dismiss();
    }

    public static class Builder
    {
        private final Bundle args = new Bundle();

        /**
         * The package name is ignored in this stub, and no store page is ever opened. The rate-me
         * library uses it to send the user to the app's store listing.
         */
        public Builder(String packageName, String appName)
        {
            args.putString(KEY_APP_NAME, appName);
        }

        public Builder setHeaderBackgroundColor(int color)
        {
            args.putInt(KEY_HEADER_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setBodyBackgroundColor(int color)
        {
            args.putInt(KEY_BODY_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setBodyTextColor(int color)
        {
            args.putInt(KEY_BODY_TEXT_COLOR, color);
            return this;
        }

        /**
         * The stand-in has no feedback path.
         */
        public Builder enableFeedbackByEmail(String email)
        {
            return this;
        }

        public Builder showAppIcon(int drawableRes)
        {
            args.putInt(KEY_ICON, drawableRes);
            return this;
        }

        /**
         * The stand-in has no share button.
         */
        public Builder setShowShareButton(boolean show)
        {
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color)
        {
            args.putInt(KEY_RATE_BUTTON_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color)
        {
            args.putInt(KEY_RATE_BUTTON_PRESSED_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener)
        {
            args.putParcelable(KEY_LISTENER, listener);
            return this;
        }

        public RateMeDialog build()
        {
            final RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }
}
