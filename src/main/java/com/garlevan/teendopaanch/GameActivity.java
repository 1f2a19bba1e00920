/*
 * Opens the game screen over the saved background and hands the round to the GameView in its
 * layout, resuming a saved game when there is one. Back saves the game, then stops the round,
 * before the screen finishes.
 */
package com.garlevan.teendopaanch;

import android.app.Activity;
import android.os.Bundle;

import com.garlevan.teendopaanch.gameplay.GameView;

/**
 * Hosts one round in GameView over the saved background. Back saves the game and goes home.
 */
public class GameActivity extends Activity {

    private GameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        String backgroundName = PrefsUtil.getString(this, "background", "background");
        findViewById(R.id.gameLayout).setBackgroundResource(getResources().getIdentifier(backgroundName, "drawable", getPackageName()));
        gameView = (GameView) findViewById(R.id.gameView);
        // Restoring in onCreate comes before the view's surface is created, and so before its game
        // thread starts.
        if (gameView.hasSavedGame()) {
            gameView.restoreGame();
        }
    }

    @Override
    public void onBackPressed() {
        // The game is saved before stopGame, whose interrupt ends the game thread's waits and
        // sleeps, so the state is captured before the round unwinds.
        gameView.saveGame();
        gameView.stopGame();
        finish();
    }
}
