/*
 * Runs the app's start path under Robolectric as a manual check rather than a test with
 * assertions. It builds LoadingActivity, follows it to WelcomeActivity through App.open, then
 * walks the home window's view tree depth first and prints the text of every shown, non-empty
 * TextView.
 */
package com.garlevan.teendopaanch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as its host would, on a landscape screen: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Launcher {

    @Test
    public void run() throws Exception {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        System.out.println("up: LoadingActivity");
        Activity home = App.open(loading, WelcomeActivity.class);
        System.out.println("up: " + home.getClass().getSimpleName() + ", showing:");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown needs the view and all its ancestors to be visible, so text inside hidden
        // containers is left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        // Children are visited in index order, so the printed lines follow the layout tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
