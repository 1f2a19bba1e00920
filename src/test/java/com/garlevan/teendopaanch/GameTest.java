/*
 * Plays the game screen under Robolectric in landscape and checks the state it leaves in the
 * GameHolder returned by GameView.getGameHolder(): rounds played, dealer, per-round tricks and the
 * saved game. Tests set up mid-game state in one of two ways. They either write that holder
 * directly or store PrefsUtil keys before Play is clicked, then open GameStatsActivity or
 * GameActivity and read the result. Sounds are checked through the SoundPool shadow, which is
 * extended here to record stop calls so the test can show that the looping win sound ends only
 * when the score screen is left.
 */
package com.garlevan.teendopaanch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garlevan.teendopaanch.gameplay.GameView;
import com.garlevan.teendopaanch.layout.GameHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = GameTest.StopRecordingSoundPool.class)
public class GameTest {

    /** Records the streams stopped, which Robolectric's sound pool does not. */
    @Implements(SoundPool.class)
    public static class StopRecordingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it gathers stops from every pool and keeps them between tests; the test that
         * reads it clears it first.
         */
        static List<Integer> stopped = new ArrayList<>();

        /**
         * Only stop is replaced; play still goes through ShadowSoundPool, whose playback records
         * are what the wasResourcePlayed and getResourcePlaybacks checks read.
         */
        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }
    }

    @Test
    public void aRoundIsPlayedToTheScoreTable() throws Exception {
        WelcomeActivity home = App.home();
        App.click(home, R.string.play);
        App.playRound(App.open(home, GameActivity.class));

        GameHolder holder = GameView.getGameHolder();
        // One finished round leaves roundsPlayed at 1 and the deal with seat 1, and the three
        // seats' tricks for that round add up to the ten tricks of a hand.
        assertEquals(1, holder.roundsPlayed);
        assertEquals(1, holder.dealer);
        int[] tricks = holder.scores.get(0);
        assertEquals(10, tricks[0] + tricks[1] + tricks[2]);
        assertTrue(shadowOf(holder.soundPool).wasResourcePlayed(R.raw.card));
        assertTrue(shadowOf(holder.soundPool).wasResourcePlayed(R.raw.trick));
    }

    @Test
    public void theScoreTableShowsEachRoundAndGoesOnToTheNextRound() throws Exception {
        WelcomeActivity home = App.home();
        App.click(home, R.string.play);
        GameHolder holder = GameView.getGameHolder();
        // Two rounds are written straight into the holder, in which seat 0 took 4 and then 6
        // tricks.
        holder.scores.add(new int[]{4, 3, 3});
        holder.scores.add(new int[]{6, 2, 2});
        holder.roundsPlayed = 2;
        GameStatsActivity stats = Robolectric.buildActivity(GameStatsActivity.class).setup().get();

        TableLayout table = stats.findViewById(R.id.score_table);
        // Row 1 is seat 0; the last of its four cells holds the total, 4 + 6 = 10.
        TableRow you = (TableRow) table.getChildAt(1);
        assertEquals(4, you.getChildCount());
        assertEquals("10", ((TextView) you.getChildAt(3)).getText().toString());
        // The status line stays hidden while rounds remain.
        assertEquals(View.INVISIBLE, stats.findViewById(R.id.status_view).getVisibility());
        App.click(stats, R.string.continueLabel);
        App.open(stats, GameActivity.class);

        // A fresh score screen shows that back also leads into the next round rather than home.
        stats = Robolectric.buildActivity(GameStatsActivity.class).setup().get();
        stats.onBackPressed();
        App.open(stats, GameActivity.class);
    }

    @Test
    public void theLastRoundEndsTheGameAndCountsTheResult() throws Exception {
        StopRecordingSoundPool.stopped.clear();
        WelcomeActivity home = App.home();
        // Six rounds are configured and the save holds five score entries of 10,0,0 with
        // totalRounds 5, so the one round played here ends the game.
        PrefsUtil.setInt(home, SettingsActivity.ROUNDS_KEY, 6);
        PrefsUtil.setInt(home, "savedGame", 1);
        PrefsUtil.setInt(home, "saveRounds", 6);
        PrefsUtil.setInt(home, "totalRounds", 5);
        PrefsUtil.setInt(home, "hand", 2);
        PrefsUtil.setString(home, "score", "10,0,0,;10,0,0,;10,0,0,;10,0,0,;10,0,0,;");
        App.click(home, R.string.play);
        GameStatsActivity stats = App.playRound(App.open(home, GameActivity.class));

        assertEquals(home.getString(R.string.wonString), ((TextView) stats.findViewById(R.id.status_view)).getText().toString());
        // A first game won moves the win, total and consecutive-win counters from 0 to 1 each.
        assertEquals(1, (int) PrefsUtil.getInt(home, GameStatsActivity.RESULT_WIN, 0));
        assertEquals(1, (int) PrefsUtil.getInt(home, GameStatsActivity.RESULT_TOTAL, 0));
        assertEquals(1, (int) PrefsUtil.getInt(home, GameStatsActivity.RESULT_CONSECUTIVE_WINS, 0));
        SoundPool sounds = GameView.getGameHolder().soundPool;
        // Loop -1 makes SoundPool repeat the win sound until it is stopped.
        assertEquals(-1, shadowOf(sounds).getResourcePlaybacks(R.raw.win).get(0).loop);
        // Nothing is stopped while the result shows; back stops exactly one stream, recorded as id
        // 1.
        assertTrue(StopRecordingSoundPool.stopped.isEmpty());
        stats.onBackPressed();
        assertEquals(Arrays.asList(1), StopRecordingSoundPool.stopped);

        // Play Again starts a new game, so the round count returns to 0 and the score list is
        // emptied.
        App.click(stats, R.string.playAgain);
        App.open(stats, GameActivity.class);
        assertEquals(0, GameView.getGameHolder().roundsPlayed);
        assertTrue(GameView.getGameHolder().scores.isEmpty());
    }

    @Test
    public void backSavesTheGameAndPlayResumesItOnce() throws Exception {
        WelcomeActivity home = App.home();
        App.click(home, R.string.play);
        GameActivity game = App.open(home, GameActivity.class);
        App.startRound(game);
        GameHolder holder = GameView.getGameHolder();
        // These values are set mid-round so the save written by back can be checked field by field
        // after resuming.
        holder.dealer = 2;
        holder.roundsPlayed = 2;
        holder.scores.add(new int[]{5, 3, 2});
        holder.scores.add(new int[]{3, 2, 5});
        holder.handPulls.put(2, Arrays.asList(new int[]{0, 1}, new int[]{1, 2}));
        // Back from a running game stores it and closes the game screen.
        game.onBackPressed();
        assertTrue(game.isFinishing());

        App.click(home, R.string.play);
        App.open(home, GameActivity.class);
        holder = GameView.getGameHolder();
        // Resuming shows the resume toast and restores the dealer, the round count, each score row
        // and the pulls stored under key 2.
        assertEquals(home.getString(R.string.resumeString), ShadowToast.getTextOfLatestToast());
        assertEquals(2, holder.dealer);
        assertEquals(2, holder.roundsPlayed);
        assertArrayEquals(new int[]{3, 2, 5}, holder.scores.get(1));
        assertArrayEquals(new int[]{1, 2}, holder.handPulls.get(2).get(1));

        // The toast record is cleared so that the absence of a toast on the next Play can be
        // asserted.
        ShadowToast.reset();
        App.click(home, R.string.play);
        App.open(home, GameActivity.class);
        // The save is used only once: the second Play shows no toast and starts from round 0.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, GameView.getGameHolder().roundsPlayed);
    }
}
