/*
 * The launcher class is looked up by name from the launch intent at run time, so nothing here
 * names a screen; setup() takes it through create, start and resume before anything is printed.
 * Output goes to standard output and nothing is asserted.
 */
package com.ralvalor.safeclient.certcreation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the activity that the manifest names as launcher, as Android would, and
 * prints what its screen shows, then any dialog over it. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which makes the next line throw.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        // Null when no dialog was shown; a dismissed one is skipped by isShowing().
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle());
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, and INVISIBLE counts as hidden just as GONE does.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses, so hint "IP" prints "(IP)"; a view
            // with neither is skipped.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (text.getText().length() > 0 || text.getHint() != null) {
                // Buttons extend TextView, so they land here too and are bracketed, e.g. "[OK]".
                System.out.println(view instanceof Button ? "[" + shown + "]" : shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
