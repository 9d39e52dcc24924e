/*
 * Launches the app the way the manifest's launcher intent says, inside Robolectric with the
 * backend replacement from AppTestBase. If the launcher screen starts another activity at once, it
 * follows that one hop. It then runs the main looper once and prints the resulting activity's
 * class and every visible text in its view tree.
 */
package com.mibezo.app4w;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): opens the app through the manifest's launcher activity against the backend
 * replacement and prints the activity shown and its visible texts. Not part of the test suite.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the launch intent, so whatever the manifest marks as
        // launcher is what gets built.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        Activity shown = (Activity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        // Only one hop is followed; a screen started by the second activity is not built.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // A condition that is already true makes waitFor idle the main looper once, so posted work
        // runs before printing.
        waitFor(() -> true);
        System.out.println("shown: " + shown.getClass().getName());
        print(shown.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint; String.valueOf turns a missing hint into "null",
            // which the next check drops.
            String s = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(s)) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + s);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
