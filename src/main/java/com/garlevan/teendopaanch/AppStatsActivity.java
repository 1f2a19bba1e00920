/*
 * Shows the saved lifetime win, loss, draw, total and consecutive-win counts as one block of text,
 * over the background drawable whose name the settings saved.
 */
package com.garlevan.teendopaanch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The lifetime counts that the game-over screen keeps, over the saved background.
 */
public class AppStatsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_stats);
        String backgroundName = PrefsUtil.getString(this, "background", "background");
        // The background is saved as a drawable name, so it is turned into a resource id at
        // runtime in this app's package.
        findViewById(R.id.statsLayout).setBackgroundResource(getResources().getIdentifier(backgroundName, "drawable", getPackageName()));

        StringBuilder text = new StringBuilder();
        // Each label is also its preference key, so every line reads "label: count", with 0 for a
        // count never saved.
        for (String label : new String[]{GameStatsActivity.RESULT_WIN, GameStatsActivity.RESULT_LOSE,
                GameStatsActivity.RESULT_DRAW, GameStatsActivity.RESULT_TOTAL, GameStatsActivity.RESULT_CONSECUTIVE_WINS}) {
            text.append(label).append(": ").append(PrefsUtil.getInt(this, label, 0)).append('\n');
        }
        ((TextView) findViewById(R.id.statsText)).setText(text.toString().trim());
    }
}
