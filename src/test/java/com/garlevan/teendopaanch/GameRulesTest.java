/*
 * Robolectric tests, run in landscape, that check the round rules on a real GameView reached by
 * starting the app and tapping Play. They set its private fields and call its private methods by
 * reflection. They cover who takes a trick, how surplus tricks become pulls, that the human seat
 * refuses a card that does not follow suit, and that the computer strategies follow suit and fall
 * back to trump.
 */
package com.garlevan.teendopaanch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.garlevan.teendopaanch.card.Card;
import com.garlevan.teendopaanch.gameplay.GameView;
import com.garlevan.teendopaanch.gameplay.strategy.AdvancedStrategy;
import com.garlevan.teendopaanch.gameplay.strategy.BaseStrategy;
import com.garlevan.teendopaanch.gameplay.strategy.HumanPlayer;
import com.garlevan.teendopaanch.gameplay.strategy.SmartStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameRulesTest {

    /**
     * Goes the whole way from the launcher to the game screen, so the view and the shared
     * GameHolder are set up as they are in the app.
     */
    private static GameView gameView() throws Exception {
        WelcomeActivity home = App.home();
        App.click(home, R.string.play);
        return App.open(home, GameActivity.class).findViewById(R.id.gameView);
    }

    private static Field field(String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Fresh cards built from values, with no images, so they cannot be drawn or hit-tested.
     */
    private static List<Card> cards(int... values) {
        Card[] cards = new Card[values.length];
        for (int i = 0; i < values.length; i++) {
            cards[i] = new Card(values[i]);
        }
        return Arrays.asList(cards);
    }

    @Test
    public void trumpWinsTheTrickElseTheHighestCardOfTheLedSuit() throws Exception {
        GameView view = gameView();
        // Trump is suit 4 for every trick below.
        field("trump").set(view, 4);
        Method winner = GameView.class.getDeclaredMethod("pickWinnerIndex", List.class);
        winner.setAccessible(true);

        // 114 leads suit 1, but 407 is trump, so seat 1 beats the higher 114 and 113.
        assertEquals(1, winner.invoke(view, cards(114, 407, 113)));
        // Two trumps: 408 beats 407, so the index is 2.
        assertEquals(2, winner.invoke(view, cards(108, 407, 408)));
        // No trump played: 112 is the highest card of the led suit 1.
        assertEquals(1, winner.invoke(view, cards(108, 112, 110)));
        // No trump and no other card of the led suit: the leader's 108 wins over the higher but
        // off-suit 214 and 309.
        assertEquals(0, winner.invoke(view, cards(108, 214, 309)));
        // Trump led: 414 beats 408, and 214 is off suit despite its rank.
        assertEquals(2, winner.invoke(view, cards(408, 214, 414)));
    }

    @Test
    public void surplusTricksArePulledFromTheSeatsShortOfTheirTarget() throws Exception {
        GameView view = gameView();
        Method recordRound = GameView.class.getDeclaredMethod("recordRound");
        recordRound.setAccessible(true);
        // Targets of 5, 3 and 2 add up to 10, as does every round's row below.
        Map<Integer, Integer> needed = new HashMap<>();
        needed.put(0, 5);
        needed.put(1, 3);
        needed.put(2, 2);
        field("tricksNeeded").set(view, needed);
        // Round 0 meets every target. Round 1 gives seat 0 two extra tricks, both pulled from seat
        // 1. Round 2 gives seat 2 two extra, one from each of seats 0 and 1. Round 3 gives seats 0
        // and 1 one extra each, both pulled from seat 2.
        int[][] won = {{5, 3, 2}, {7, 1, 2}, {4, 2, 4}, {6, 4, 0}};
        Map<Integer, List<int[]>> pulls;
        for (int round = 0; round < won.length; round++) {
            Map<Integer, Integer> tricksWon = new HashMap<>();
            for (int seat = 0; seat < 3; seat++) {
                tricksWon.put(seat, won[round][seat]);
            }
            field("tricksWon").set(view, tricksWon);
            recordRound.invoke(view);
            pulls = GameView.getGameHolder().handPulls;
            switch (round) {
                case 0:
                    // The asserted sizes show each recorded round's pulls replacing the previous
                    // round's.
                    assertTrue(pulls.isEmpty());
                    break;
                case 1:
                    assertEquals(1, pulls.size());
                    assertArrayEquals(new int[]{1, 2}, pulls.get(0).get(0));
                    break;
                case 2:
                    assertEquals(1, pulls.size());
                    assertArrayEquals(new int[]{0, 1}, pulls.get(2).get(0));
                    assertArrayEquals(new int[]{1, 1}, pulls.get(2).get(1));
                    break;
                default:
                    assertEquals(2, pulls.size());
                    assertArrayEquals(new int[]{2, 1}, pulls.get(0).get(0));
                    assertArrayEquals(new int[]{2, 1}, pulls.get(1).get(0));
            }
        }
        // Four recordRound calls make four rounds played, and the deal ends at seat 1.
        assertEquals(4, GameView.getGameHolder().roundsPlayed);
        assertEquals(1, GameView.getGameHolder().dealer);
    }

    @Test
    public void aTappedCardThatDoesNotFollowSuitIsRefused() throws Exception {
        GameView view = gameView();
        // Seat 0 of the players list is the HumanPlayer.
        HumanPlayer human = (HumanPlayer) ((List<?>) field("players").get(view)).get(0);
        Card offSuit = new Card(108);
        Card following = new Card(209);
        for (Card card : Arrays.asList(offSuit, following)) {
            // Images are loaded at the layout's card size so drawFrame can place and draw the
            // cards and taps can hit them.
            card.setSize(GameView.getGameHolder().layout.cardWidth, GameView.getGameHolder().layout.cardHeight);
            human.addCard(card);
        }
        // chooseCard blocks until a tap answers it, so it runs on its own thread while this thread
        // taps.
        ExecutorService seat = Executors.newSingleThreadExecutor();
        // Suit 2 is led with 212 and trump is 4: of the hand's two cards, 108 does not follow suit
        // while 209 does.
        Future<Card> played = seat.submit(() -> human.chooseCard(2, 4, cards(212)));
        Canvas screen = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

        for (Card tapped : Arrays.asList(offSuit, following)) {
            // Waits up to about five seconds for the request flag; after the refused tap the seat
            // raises the request again.
            for (int i = 0; i < 500 && !view.getCardPlayResponse().isFlag(); i++) {
                Thread.sleep(10);
            }
            // Drawing a frame places the hand, so each card's x and y are set before the tap lands
            // one pixel inside it.
            view.drawFrame(screen);
            App.tap(view, tapped.getX() + 1, tapped.getY() + 1);
        }
        // The following card is the one returned, and only it has left the hand.
        assertSame(following, played.get(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(offSuit), human.getCards());
        seat.shutdown();
    }

    @Test
    public void computerPlayersFollowSuitAndTrumpWhenTheyHaveNone() {
        // The shared holder is set up directly, since no screen is started here.
        GameView.initGameHolder();
        for (BaseStrategy player : Arrays.asList(new SmartStrategy(), new AdvancedStrategy())) {
            for (Card card : cards(113, 108, 209, 407, 410)) {
                player.addCard(card);
            }
            // Hand 113, 108, 209, 407, 410 against a lead of 111 with trump 4: the first two plays
            // must be the two suit 1 cards. With suit 1 gone, the next play against 111, and the
            // one against 112 and 114, is a trump rather than 209.
            assertEquals(1, player.chooseCard(1, 4, cards(111)).getSuit());
            assertEquals(1, player.chooseCard(1, 4, cards(111)).getSuit());
            assertEquals(4, player.chooseCard(1, 4, cards(111)).getSuit());
            assertEquals(4, player.chooseCard(1, 4, cards(112, 114)).getSuit());
            assertFalse(player.getCards().isEmpty());
        }
    }
}
