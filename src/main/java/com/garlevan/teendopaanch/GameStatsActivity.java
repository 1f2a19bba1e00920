/*
 * Shows the per-round score table after a round, sums each of the three columns of the shared game
 * holder's scores, and decides win, draw or loss from those totals. When the holder's roundsPlayed
 * has reached totalRounds, the game counts as over. In that case onCreate records the result in
 * preferences and updates the win streak. It then shows either one rating, share or happy-moment
 * prompt or a loaded interstitial, plays a looping win or lose sound, and shows the result text
 * and menu buttons. Otherwise nothing is recorded, and continuing or pressing back opens
 * GameActivity again. The lifecycle methods stop the looping sound through the shared sound pool
 * when the screen pauses, stops or is destroyed.
 */
package com.garlevan.teendopaanch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garlevan.teendopaanch.analytics.AnalyticsApplication;
import com.garlevan.teendopaanch.layout.AdHelper;
import com.garlevan.teendopaanch.layout.GameHolder;
import com.garlevan.teendopaanch.gameplay.GameView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GameStatsActivity extends Activity {

    /**
     * Preference keys. The three result labels double as counter keys in updateStats, TOTAL counts
     * finished games, and CONSECUTIVE_WINS holds the current win streak.
     */
    public static String RESULT_WIN = "WIN";
    public static String RESULT_LOSE = "LOSE";
    public static String RESULT_DRAW = "DRAW";
    public static String RESULT_TOTAL = "TOTAL";
    public static String RESULT_CONSECUTIVE_WINS = "CONSECUTIVE_WINS";
    private Button continueButton;
    private LinearLayout buttonsLayout;
    private Tracker tracker;
    /**
     * Set in onCreate once the holder's played rounds reach its total. It decides whether continue
     * and back return to the game or end it.
     */
    private boolean gameOver = false;
    /**
     * Result label for this screen's totals, one of the RESULT_ constants after onCreate, and also
     * the preference key that updateStats increments.
     */
    private String lastResult = "";
    /**
     * Stream id returned by the sound pool for the looping result sound; -1 means no sound was
     * started, so every stop call is skipped.
     */
    private int soundStreamId = -1;

    private AdView adView;

    /**
     * Increments two preference counters: the one keyed by lastResult and the overall total. It
     * runs once per finished game from onCreate, after lastResult is set. For example, a win with
     * WIN at 4 and TOTAL at 10 leaves them at 5 and 11.
     */
    private void updateStats() {
        int val = PrefsUtil.getInt(this,lastResult,0);
        val++;
        PrefsUtil.setInt(this,lastResult, val);
        int total = PrefsUtil.getInt(this,RESULT_TOTAL,0);
        total++;
        PrefsUtil.setInt(this,RESULT_TOTAL, total);
    }

    @Override
    public void onBackPressed() {

        // The result sound is started with loop -1, so it repeats until stopped here. Any
        // exception from the holder or pool is swallowed so navigation still goes ahead.
        if(soundStreamId!=-1)
            try {
                GameView.getGameHolder().soundPool.stop(soundStreamId);
            } catch (Exception e){}

        // Mid-game, back opens a new GameActivity and finishes this screen instead of returning to
        // the activity beneath it.
        if (!gameOver) {
            startActivity(new Intent(this, GameActivity.class));
            finish();
        }
        else super.onBackPressed();
    }

    /**
     * Bound from the layout. Both branches open GameActivity, but only a finished game sends the
     * analytics event and calls resetHolder first. Mid-game the shared holder is left as it is.
     */
    public void onContinue(View view) {
        Intent i;
        if (!gameOver) {
            i = new Intent(this, GameActivity.class);
        }
        else{
            if(tracker!=null) tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Game Started Continue")
                    .build());
            GameView.resetHolder();
            i = new Intent(this, GameActivity.class);
        }
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Index 0 is the player and 1 and 2 are the two opponents, matching the three columns of
        // each scores entry.
        int[] teamPoints = new int[3];

        super.onCreate(savedInstanceState);
        AdHelper.init(getResources());
        AdHelper.setupActivity(this);
        setContentView(R.layout.content_game_stats);
        RelativeLayout layout =  (RelativeLayout)findViewById(R.id.gamestatsLayout);
        String backgroundName=  PrefsUtil.getString(this, "background", "background");

        // The saved preference names a drawable, which is resolved by name at run time; the other
        // screens use the same lookup.
        layout.setBackgroundResource(getResources().getIdentifier(backgroundName, "drawable", getPackageName()));

        adView = (AdView)findViewById(R.id.adViewStats);
        adView.loadAd(AdHelper.buildAdRequest());

        tracker = ((AnalyticsApplication) getApplication()).getTracker();

        buttonsLayout = (LinearLayout)findViewById(R.id.linearLayoutButtons);
        continueButton = (Button)findViewById(R.id.continue_button);

        // Uses >= so that a round count past the total also ends the game.
        if (GameView.getGameHolder().roundsPlayed >= GameView.getGameHolder().totalRounds) {
            gameOver = true;
        }

        TableLayout scoreTable = (TableLayout)findViewById(R.id.score_table);

        // The header row holds a left-aligned label, one numbered column per scores entry (1, 2,
        // ...) and a Total column, so the table widens with each round.
        TableRow titleRow = new TableRow(this);
        TextView headerTv = AdHelper.createAlignedCell(this,"left");
        headerTv.setText("Round");
        titleRow.addView(headerTv);
        for (int index=0; index< GameView.getGameHolder().scores.size(); index++) {
            headerTv = AdHelper.createCell(this);
            headerTv.setText((index+1)+"");
            titleRow.addView(headerTv);
        }
        headerTv = AdHelper.createCell(this);
        headerTv.setText("Total");
        titleRow.addView(headerTv);
        scoreTable.addView(titleRow);

        // Each of the three player rows sums its own column of the scores entries. For example,
        // entries {3,1,1} and {2,2,1} give the You row the cells 3 and 2 and a total of 5.
        TableRow scoreRow0 = new TableRow(this);
        headerTv = AdHelper.createAlignedCell(this,"left");
        headerTv.setText("You");
        scoreRow0.addView(headerTv);
        int totalPoints0 = 0;
        for (int index=0; index< GameView.getGameHolder().scores.size(); index++) {
            TextView info = AdHelper.createCell(this);
            // Each scores entry must hold at least three values, read here at indexes 0 to 2.
            int points = GameView.getGameHolder().scores.get(index)[0];
            info.setText(points+"");
            totalPoints0+=points;
            scoreRow0.addView(info);
        }
        headerTv = AdHelper.createCell(this);
        teamPoints[0]= totalPoints0;
        headerTv.setText(totalPoints0+"");
        scoreRow0.addView(headerTv);
        scoreTable.addView(scoreRow0);

        TableRow scoreRow1 = new TableRow(this);
        headerTv = AdHelper.createAlignedCell(this,"left");
        headerTv.setText(getString(R.string.playerLeft));
        scoreRow1.addView(headerTv);
        int totalPoints1 = 0;
        for (int index=0; index< GameView.getGameHolder().scores.size(); index++) {
            TextView info = AdHelper.createCell(this);
            int points = GameView.getGameHolder().scores.get(index)[1];
            info.setText(points+"");
            totalPoints1+=points;
            scoreRow1.addView(info);
        }
        headerTv = AdHelper.createCell(this);
        teamPoints[1]= totalPoints1;
        headerTv.setText(totalPoints1+"");
        scoreRow1.addView(headerTv);
        scoreTable.addView(scoreRow1);

        TableRow scoreRow2 = new TableRow(this);
        headerTv = AdHelper.createAlignedCell(this,"left");
        headerTv.setText(getString(R.string.playerRight));
        scoreRow2.addView(headerTv);
        int totalPoints2 = 0;
        for (int index=0; index< GameView.getGameHolder().scores.size(); index++) {
            TextView info = AdHelper.createCell(this);
            int points = GameView.getGameHolder().scores.get(index)[2];
            info.setText(points+"");
            totalPoints2+=points;
            scoreRow2.addView(info);
        }
        headerTv = AdHelper.createCell(this);
        teamPoints[2]= totalPoints2;
        headerTv.setText(totalPoints2+"");
        scoreRow2.addView(headerTv);
        scoreTable.addView(scoreRow2);

        String resultString,resultLabel;
        // Being strictly ahead of both opponents is a win, sharing the top score is a draw, and
        // anything else is a loss. Totals 5, 5, 3 give a draw; 5, 6, 3 give a loss.
        if (teamPoints[0] > teamPoints[1] && teamPoints[0] > teamPoints[2]) {
            resultString = getString(R.string.wonString);
            resultLabel = RESULT_WIN;
        } else if (teamPoints[0] >= teamPoints[1] && teamPoints[0] >= teamPoints[2]) {
            resultString = getString(R.string.drawString);
            resultLabel = RESULT_DRAW;
        }else{
            resultString = getString(R.string.lostString);
            resultLabel = RESULT_LOSE;
        }
        lastResult =resultLabel;


        if(gameOver) {
            // Counted first, so the share prompt below sees this game's win.
            updateStats();

            // Whether the happy-moment dialog was shown.
            boolean fHappyMoment = false;
            // Whether the rate prompt was shown.
            boolean fRatePrompt = false;
            // Whether the share prompt was shown.
            boolean fSharePrompt = false;

            // A win extends the stored streak. Any other result, a draw included, resets the
            // streak to 0 in the else branch.
            if (lastResult.equals(RESULT_WIN)) {
                // Compute the number of consecutive wins.
                int winCount = PrefsUtil.getInt(this,RESULT_CONSECUTIVE_WINS,0);
                winCount++;
                PrefsUtil.setInt(this,RESULT_CONSECUTIVE_WINS, winCount);
                // Prompts are tried only in release builds, and at most one is shown: the
                // happy-moment check first, then the rate dialog, then the share dialog.
                if(AdHelper.isReleaseVersion()) {
                    int totalTricks = teamPoints[0];
                    int totalRounds = GameView.getGameHolder().totalRounds;
                    int maxOpponentTricks = Math.max(teamPoints[1], teamPoints[2]);
                    // Receives the player's total, the game length, the updated streak and the
                    // best opponent total. For example, totals 7, 4, 5 over 9 rounds pass 7, 9,
                    // the streak and 5.
                    fHappyMoment = RateHelper.checkHappyMoment(totalTricks, totalRounds, winCount, maxOpponentTricks, this, tracker);
                    if (!fHappyMoment) {
                        fRatePrompt = RateHelper.showRateDialogIfDue(this, tracker, "rate_us");
                    }
                    if(!fHappyMoment && !fRatePrompt){
                        fSharePrompt = RateHelper.showShareDialogIfDue(this, tracker);
                        if(fSharePrompt) {
                            if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Action")
                                        .setAction("Share Dialog Show")
                                        .build());
                            }
                        }
                    }
                }
            }
            else
                PrefsUtil.setInt(this,RESULT_CONSECUTIVE_WINS, 0);

            // Display the interstitial only when no dialog was shown.
            if (!fHappyMoment && !fRatePrompt && !fSharePrompt
                    && AdHelper.getInterstitial() != null && AdHelper.getInterstitial().isLoaded()) {
                AdHelper.getInterstitial().show();
            }
            // Sent for every finished game, whatever the result or prompt.
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Game Finished")
                        .build());
            }
        }


        TextView statusView = (TextView)findViewById(R.id.status_view);
        // Mid-game the status text and menu buttons stay hidden, leaving only the continue button.
        // The color and size set here take effect only if the view is shown.
        if (!gameOver) {
            statusView.setVisibility(View.INVISIBLE);
            statusView.setTextColor(Color.WHITE);
            statusView.setTextSize(40);
            buttonsLayout.setVisibility(View.INVISIBLE);
        }else{
            GameHolder gameHolder = GameView.getGameHolder();
            // Plays only when the holder has sound enabled. A draw uses the lose sound, and loop
            // -1 repeats it until a lifecycle method or onBackPressed stops it by soundStreamId.
            if(gameHolder.soundEnabled) {
                if (lastResult.equals(RESULT_WIN))
                    soundStreamId = gameHolder.soundPool.play(gameHolder.winSoundId, 1f, 1f, 1, -1, 1f);
                else
                    soundStreamId = gameHolder.soundPool.play(gameHolder.loseSoundId, 1f, 1f, 1, -1, 1f);
            }


            statusView.setVisibility(View.VISIBLE);
            statusView.setText(resultString);
            // At game end the continue button is hidden, so the player leaves through the menu
            // buttons or back.
            continueButton.setVisibility(View.INVISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
        }
        AdHelper.showAd(adView);
    }

    /**
     * Releases the banner ad and stops the looping result sound before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if(soundStreamId!=-1)
        try {
            GameView.getGameHolder().soundPool.stop(soundStreamId);
        } catch (Exception e){}

        super.onDestroy();
    }

    /**
     * Only finishes this activity, returning to whatever lies beneath it in the back stack.
     */
    public void onMainMenu(View view) {
        finish();
    }

    @Override
    public void onPause() {
        if (adView != null)
        {
            adView.pause();
        }
        if(soundStreamId!=-1)
            try {
                GameView.getGameHolder().soundPool.stop(soundStreamId);
            } catch (Exception e){}

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    protected void onStop(){
        // Repeats onPause's ad pause and sound stop.
        if (adView != null) {
            adView.pause();
        }
        if(soundStreamId!=-1)
            try {
                GameView.getGameHolder().soundPool.stop(soundStreamId);
            } catch (Exception e){}

        super.onStop();
    }


}
