package com.dalnobex.badash.dailyhalachah;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in starting the app, with Robolectric as the Android host: starts the launcher
 * activity of the manifest, runs the main looper through each screen's delays, starts the screen
 * that the app opens, and prints the text that each screen shows. On the first-run screen, which
 * waits for a choice, it taps the first button. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost
{
    @Test
    public void start() throws Exception
    {
        final Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null)
        {
            final Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            if (activity instanceof FirstTimeActivity)
                tapFirstButton(activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view)
    {
        if (view.getVisibility() == View.GONE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    private static boolean tapFirstButton(View view)
    {
        if (view instanceof Button)
        {
            System.out.println("-> " + ((Button) view).getText());
            return view.performClick();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tapFirstButton(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }
}
