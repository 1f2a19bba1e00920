/*
 * A yes/no leave prompt: yes finishes the home screen through its static instance and then this
 * screen, while no only closes the prompt.
 */
package com.garlevan.teendopaanch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Asks whether to leave; yes closes the home screen and this one, no goes back home.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);
    }

    public void onYes(View view) {
        // The home screen is finished first so that closing this screen does not land back on it.
        WelcomeActivity.instance.finish();
        finish();
    }

    public void onNo(View view) {
        finish();
    }
}
