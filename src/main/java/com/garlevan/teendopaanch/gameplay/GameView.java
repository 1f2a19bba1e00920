/*
 * Runs one round of a three-player, thirty-card trick-taking game on a drawing surface: playGame
 * deals, lets the dealer choose trump, settles the card exchanges owed from the previous round,
 * plays ten tricks and records the result. Player 0 is the human, and players 1 and 2 are computer
 * strategies. The human's choices arrive through onTap, which fills one of three ResultHolder
 * objects and wakes any thread waiting on it. drawFrame repaints the hands, the trick in progress
 * and the won/needed counts from the same fields that playGame changes. The deck and the
 * GameHolder are static, so every view shares the scores, dealer, layout and pending exchanges,
 * and saveGame and restoreGame persist that shared state as delimited preference strings.
 */
package com.garlevan.teendopaanch.gameplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.garlevan.teendopaanch.GameStatsActivity;
import com.garlevan.teendopaanch.PrefsUtil;
import com.garlevan.teendopaanch.R;
import com.garlevan.teendopaanch.SettingsActivity;
import com.garlevan.teendopaanch.gameplay.strategy.AdvancedStrategy;
import com.garlevan.teendopaanch.gameplay.strategy.BaseStrategy;
import com.garlevan.teendopaanch.gameplay.strategy.HumanPlayer;
import com.garlevan.teendopaanch.gameplay.strategy.SmartStrategy;
import com.garlevan.teendopaanch.layout.AdHelper;
import com.garlevan.teendopaanch.layout.AnimatedCard;
import com.garlevan.teendopaanch.layout.CardAnimator;
import com.garlevan.teendopaanch.layout.GameHolder;
import com.garlevan.teendopaanch.layout.GameSurface;
import com.garlevan.teendopaanch.layout.ScreenLayout;
import com.garlevan.teendopaanch.card.Card;
import com.garlevan.teendopaanch.model.CardSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameView extends GameSurface {

    /**
     * Thirty cards built by startNewGame; static, so it is shared by every view and reshuffled in
     * place by each dealRound.
     */
    private static List<Card> deck = new ArrayList<>();
    /**
     * Absolute seat (0-2) that leads the next trick; it starts at the dealer and then becomes each
     * trick's winner.
     */
    private int currentPlayer;
    /**
     * Cards on the table for the current trick, used for drawing; it is cleared once the trick has
     * been swept to the winner.
     */
    private List<Card> trickCards = new ArrayList<>();
    private List<BaseStrategy> players;
    /**
     * Holds the four suit choice slots during trump selection and afterwards only the chosen trump
     * slot, which stays drawn as the trump marker.
     */
    private List<CardSlot> playerSlots = new ArrayList<>();
    /**
     * Suit returned by the dealer's chooseSuit, which matches one of the slot ids 1-4.
     */
    private int trump;
    /**
     * Handoffs between onTap and the players: a true flag means a tap is awaited, and the value
     * carries the answer back.
     */
    private ResultHolder suitResponse;
    private ResultHolder cardPlayResponse;
    private ResultHolder cardReturnResponse;
    private static GameHolder gameHolder;
    private String displayText = null;
    /**
     * Both maps are keyed by absolute seat 0-2; tricksNeeded is 5 for the dealer, 3 for the next
     * seat and 2 for the one after, summing to the ten tricks dealt.
     */
    private Map<Integer, Integer> tricksWon;
    private Map<Integer, Integer> tricksNeeded;
    /**
     * Card moving between hands during an exchange, drawn last so it appears on top; null when no
     * exchange card is in flight.
     */
    private Card playingCard;
    private Activity activity;
    private boolean debug = false;

    public GameView(Context context) {
        super(context);
        init(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // The two-argument constructor makes the surface transparent and orders it on top, so
        // whatever lies behind the view shows through the pixels that drawFrame clears.
        setBackgroundColor(Color.TRANSPARENT);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        // probe whether a large allocation succeeds
        try {
            // An OutOfMemoryError is a Throwable, so a failed 12 MB allocation is caught and
            // printed and construction goes on; on success the array is dropped and a collection
            // is requested.
            byte[] chunk = new byte[12 * 1024 * 1024];
            Log.e("size", chunk.length + "");
            chunk = null;
            System.gc();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // trump cards score 20 above the rest; cards not following the first card's suit cannot win
    private int pickWinnerIndex(List<Card> tableCards) {
        // Expects exactly three cards in play order with the leader first, and returns a position
        // in that order rather than an absolute seat.
        int p1Score, p2Score, p3Score;
        Card p1Card = tableCards.get(0);
        Card p2Card = tableCards.get(1);
        Card p3Card = tableCards.get(2);

        p1Score = p1Card.getRank();
        p2Score = p2Card.getRank();
        p3Score = p3Card.getRank();

        if (p1Card.getSuit() == trump) {
            p1Score += 20;
        }
        if (p2Card.getSuit() == trump) {
            p2Score += 20;
        } else if (p2Card.getSuit() != p1Card.getSuit()) {
            p2Score = -1;
        }
        if (p3Card.getSuit() == trump) {
            p3Score += 20;
        } else if (p3Card.getSuit() != p1Card.getSuit()) {
            p3Score = -1;
        }
        // A score wins only when it is strictly higher, and ties go to the later card. Example: a
        // non-trump lead of rank 12 scores 12, a trump of rank 8 played second scores 28, and a
        // follow of rank 14 played third scores 14; 12 does not beat 28, and 28 is higher than 14,
        // so the method returns 1.
        if (p1Score > p2Score && p1Score > p3Score) {
            return 0;
        } else if (p2Score > p3Score) {
            return 1;
        }
        return 2;
    }

    public static void initGameHolder() {
        // Replaces all shared state, including scores, dealer and pending exchanges, with a fresh
        // holder.
        gameHolder = new GameHolder();
    }

    private void init(Context context) {
        // setupPlayers reads the dealer from the static holder, so startNewGame or initGameHolder
        // must have run before any GameView is constructed.
        setupPlayers();
        // The context must be an Activity; it is used later to load prompt strings and to open the
        // stats screen.
        activity = (Activity) context;
    }

    private static void addPlayedCard(Card card) {
        // Keeps one list per suit of every card played this round, highest first by the Card
        // ordering; recordRound discards the map at the end of the round.
        List<Card> cards = getGameHolder().suitToPlayedCards.get(card.getSuit());
        if (cards==null) {
            cards = new ArrayList<>();
            getGameHolder().suitToPlayedCards.put(card.getSuit(), cards);
        }
        cards.add(card);
        Collections.sort(cards, Collections.<Card>reverseOrder());
    }

    /**
     * Trick pile position for seat 0 (bottom), 1 (left) or 2 (right); any other index gives (0,0).
     */
    private int[] getPileCoords(int index) {
        int[] coords = new int[2];
        if (index == 0) {
            coords[0] = getGameHolder().layout.bottomPileX;
            coords[1] = getGameHolder().layout.bottomPileY;
        }
        if (index == 1) {
            coords[0] = getGameHolder().layout.leftPileX;
            coords[1] = getGameHolder().layout.leftPileY;
        }
        if (index == 2) {
            coords[0] = getGameHolder().layout.rightPileX;
            coords[1] = getGameHolder().layout.rightPileY;
        }
        return coords;
    }

    public static void resetHolder() {
        getGameHolder().reset();
    }

    /**
     * Point a won trick is swept to: bottom centre for seat 0, and the left or right edge one card
     * height above mid-screen for seats 1 and 2; any other index gives (0,0).
     */
    private int[] getHandPosition(int index) {
        int[] coords = new int[2];
        if (index == 0) {
            coords[0] = getScreenW() / 2;
            coords[1] = getScreenH() - getGameHolder().layout.cardHeight;
        }
        if (index == 1) {
            coords[0] = 10;
            coords[1] = (getScreenH() / 2) - getGameHolder().layout.cardHeight;
        }
        if (index == 2) {
            coords[0] = getScreenW() - getGameHolder().layout.cardWidth - 10;
            coords[1] = (getScreenH() / 2) - getGameHolder().layout.cardHeight;
        }

        return coords;
    }

    /**
     * Shuffles the deck and deals all thirty cards in packets of 5, 3 and 2 per player, so each
     * player ends with ten cards and index reaches 30. The dealer gets the first five and chooses
     * trump after seeing only those. Example with dealer 1: seat 1 gets deck[0..4], seat 2 gets
     * [5..9], seat 0 gets [10..14], then seat 1 gets [15..17], and so on.
     */
    private int dealRound(int dealerIndex) {
        Collections.shuffle(deck, new Random());
        int index = 0;
        BaseStrategy player = players.get(dealerIndex);
        for (int i=0; i< 5; i++) {
            player.addCard(deck.get(i + index));
        }
        // Sorted before chooseSuit so the dealer's five cards are shown in order while trump is
        // being chosen.
        Collections.sort(player.getCards(), Collections.reverseOrder());
        // createSlots appends, so playerSlots must be empty here; it is cleared after every choice
        // below.
        createSlots();
        refresh();
        int suit = player.chooseSuit();
        // chooseSuit must return 1-4 because slot i has id i+1; for example, suit 3 selects
        // playerSlots.get(2).
        CardSlot slot = playerSlots.get(suit-1);
        // The chosen slot shrinks to half size before it moves to the trump position, where it
        // remains as the marker.
        slot.setBounds(getGameHolder().layout.slotSize/2, getGameHolder().layout.slotSize/2);
        playerSlots.clear();
        playerSlots.add(slot);

        CardAnimator.animate(slot,
                getGameHolder().layout.trumpSlotX, getGameHolder().layout.trumpSlotY,
                getGameHolder().layout.speedDelay, this);

        index += 5;
        player = players.get((dealerIndex + 1) % 3);
        for (int i = 0; i< 5; i++) {
            player.addCard(deck.get(i + index));
        }
        index += 5;
        player = players.get((dealerIndex + 2) % 3);
        for (int i = 0; i< 5; i++) {
            player.addCard(deck.get(i + index));
        }
        index += 5;
        // (dealer+3)%3 is the dealer again, so the second and third rounds of packets each start
        // with the dealer, like the first.
        player = players.get((dealerIndex + 3) % 3);
        for (int i = 0; i< 3; i++) {
            player.addCard(deck.get(i + index));
        }
        index += 3;
        player = players.get((dealerIndex + 4) % 3);
        for (int i = 0; i< 3; i++) {
            player.addCard(deck.get(i + index));
        }
        index += 3;
        player = players.get((dealerIndex + 5) % 3);
        for (int i = 0; i< 3; i++) {
            player.addCard(deck.get(i + index));
        }
        index += 3;
        player = players.get((dealerIndex + 6) % 3);
        for (int i = 0; i< 2; i++) {
            player.addCard(deck.get(i + index));
        }
        index += 2;
        player = players.get((dealerIndex + 7) % 3);
        for (int i = 0; i< 2; i++) {
            player.addCard(deck.get(i + index));
        }
        index += 2;
        player = players.get((dealerIndex + 8) % 3);
        for (int i = 0; i< 2; i++) {
            player.addCard(deck.get(i + index));
        }
        return suit;
    }

    public static void startNewGame(int screenW, int screenH) {
        // Card codes 108-114, 208-214, 307-314 and 407-414 give 7+7+8+8 = 30 cards, exactly what
        // dealRound hands out.
        deck = new ArrayList<>();
        for (int i = 8; i <= 14; i++) {
            deck.add(new Card(100 + i));
        }
        for (int i = 8; i <= 14; i++) {
            deck.add(new Card(200 + i));
        }
        for (int i = 7; i <= 14; i++) {
            deck.add(new Card(300 + i));
        }
        for (int i = 7; i <= 14; i++) {
            deck.add(new Card(400 + i));
        }

        // A new holder drops the scores, dealer and pending exchanges from any earlier game.
        initGameHolder();
        getGameHolder().layout = ScreenLayout.create(screenW, screenH);
        getGameHolder().initLayout();
        AdHelper.loadFonts();
        // The card back image is named by the "card_back" preference and scaled to card size. It
        // is used for opponent hands, hidden exchange cards and collected tricks.
        String cardBackName = PrefsUtil.getString(AdHelper.getAppContext(), "card_back", "card_back");
        getGameHolder().cardBack = AdHelper.loadBitmap(cardBackName,"drawable", getGameHolder().layout.cardWidth, getGameHolder().layout.cardHeight);
        // Every card is sized to the layout, so hit testing and drawing use the same bounds.
        for (Card card:deck) {
            card.setSize(getGameHolder().layout.cardWidth, getGameHolder().layout.cardHeight);
        }
        getGameHolder().countPaint = AdHelper.createPaint();
        getGameHolder().textPaint = AdHelper.createBoldPaint();
    }

    /**
     * Only the human hand (seat 0) is searched. The first card in hand order that contains the
     * point is returned, so where cards overlap the earlier card in the sorted hand wins.
     */
    private Card findHandCard(int x, int y) {
        List<Card> handCards = players.get(0).getCards();
        for (Card card: handCards) {
            if (card.contains(x,y)) {
                return card;
            }
        }
        return null;
    }

    private CardSlot findSlotAt(int x, int y) {
        for (CardSlot slot: playerSlots) {
            if (slot.contains(x,y)) {
                return slot;
            }
        }
        return null;
    }

    public static GameHolder getGameHolder() {
        return gameHolder;
    }

    public static Map<Integer, List<Card>> getSuitToPlayedCards() {
        return getGameHolder().suitToPlayedCards;
    }

    /**
     * Ends the round: stores tricksWon as one score row, moves the deal to the next seat, clears
     * the played cards and works out next round's exchanges.
     */
    private void recordRound() {
        int[] score = new int[3];
        for (int i=0; i<3; i++) {
            score[i] = tricksWon.get(i);
        }
        getGameHolder().scores.add(score);

        // setupPlayers and restoreGame read this dealer when the next round starts.
        getGameHolder().dealer = (getGameHolder().dealer + 1) % 3;
        getGameHolder().handPulls = new HashMap<>();
        getGameHolder().suitToPlayedCards = new HashMap<>();

        int[] trickDiff = new int[3];
        List<Integer> receivers = new ArrayList<>();
        List<Integer> givers = new ArrayList<>();

        // Ten tricks are played and the needs sum to ten, so the diffs sum to zero. The only
        // nonzero cases are therefore one receiver with one giver, one receiver with two givers,
        // and two receivers with one giver. Example: needs 5,3,2 for seats 0,1,2 and wins 3,5,2
        // give diffs -2,+2,0, so handPulls maps 1 to [[0,2]].
        for (Map.Entry<Integer, Integer> entry: tricksNeeded.entrySet()) {
            int playerIndex = entry.getKey();
            int diff = tricksWon.get(playerIndex) - tricksNeeded.get(playerIndex);
            if (diff>0) {
                receivers.add(playerIndex);
            }
            if (diff<0) {
                givers.add(playerIndex);
            }
            trickDiff[playerIndex]=diff;
        }

        if (receivers.size() == 1) {
            if (givers.size() == 1) {
                // the receiver pulls its surplus from the single giver
                int[] pullParams = new int[]{givers.get(0), trickDiff[receivers.get(0)]};
                List<int[]> params = new ArrayList<>();
                params.add(pullParams);
                getGameHolder().handPulls.put(receivers.get(0), params);
            } else if (givers.size() == 2) {
                int[] pullParam1 = new int[]{givers.get(0), Math.abs(trickDiff[givers.get(0)])};
                int[] pullParam2 = new int[]{givers.get(1), Math.abs(trickDiff[givers.get(1)])};
                List<int[]> params = new ArrayList<>();
                params.add(pullParam1);
                params.add(pullParam2);
                getGameHolder().handPulls.put(receivers.get(0), params);
            }
        } else if (receivers.size() == 2) {
            // both receivers pull their surplus from the single giver
            int[] pullParam1 = new int[]{givers.get(0), trickDiff[receivers.get(0)]};
            List<int[]> params = new ArrayList<>();
            params.add(pullParam1);
            int[] pullParam2 = new int[]{givers.get(0), trickDiff[receivers.get(1)]};
            List<int[]> params2 = new ArrayList<>();
            params2.add(pullParam2);
            // Each entry maps a receiver to its [giver, count] pairs, which playGame reads in the
            // next round.
            getGameHolder().handPulls.put(receivers.get(0), params);
            getGameHolder().handPulls.put(receivers.get(1), params2);
        }

        // Runs only when debug is set: it checks that the cards pulled add up to the total
        // surplus, prints the inputs, and ends the process if they differ.
        if (debug) {
            int total = 0;
            Iterator it = getGameHolder().handPulls.entrySet().iterator();
            while (it.hasNext()) {
                List<int[]> handPulls = (List<int[]>) ((Map.Entry) it.next()).getValue();
                for (int[] param : handPulls) {
                    total += param[1];
                }
            }
            for (int val: trickDiff) {
                if (val>0) {
                    total -= val;
                }
            }
            System.out.println(tricksNeeded);
            System.out.println(tricksWon);
            System.out.println(receivers);
            System.out.println(givers);
            for (Map.Entry entry: getGameHolder().handPulls.entrySet()) {
                List<int[]> handPulls = (List<int[]>) entry.getValue();
                for (int[] param : handPulls) {
                    System.out.println(entry.getKey() + "  " + param[0] + "  " + param[1]);
                }
            }
            if (total!=0) {
                System.exit(1);
            }
        }
        // This count of completed rounds is saved under the "totalRounds" key.
        getGameHolder().roundsPlayed++;
    }

    private void createSlots() {
        // Four choice slots with ids 1-4, one per suit, placed in a row slotSize apart.
        for (int i = 0; i < 4; i++) {
            // This id (1-4) is the suit value that onTap reports through suitResponse.
            CardSlot slot = new CardSlot(i+1);
            slot.setBounds(getGameHolder().layout.slotSize, getGameHolder().layout.slotSize);
            slot.setX(getGameHolder().layout.leftMargin + i* getGameHolder().layout.slotSize);
            slot.setY(getGameHolder().layout.buttonY);
            playerSlots.add(slot);
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // CLEAR mode wipes the frame to full transparency, so stale pixels don't remain on the
        // transparent, top-ordered surface.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //draw Text
        if (displayText != null && !displayText.equals("")) {
            int textW = AdHelper.measureText(getGameHolder().textPaint, displayText);
            int y = getGameHolder().layout.footerY;
            // Four slots means trump selection is on screen, so the prompt text moves up by one
            // slot height to sit above them.
            if (playerSlots.size() == 4) {
                y -= getGameHolder().layout.slotSize;
            }
            canvas.drawText(displayText, getGameHolder().layout.midX - textW / 2, y, getGameHolder().textPaint);
        }

        // draw slot cards
        for (CardSlot slot: playerSlots) {
            slot.draw(canvas);
        }

        // adjust hand row cards positions
        for (int i=0; i<players.size(); i++) {
            // layoutCards sets each card's position before drawing; these positions are also used
            // for the opponents' card backs and for tap hit testing.
            players.get(i).layoutCards(i, getGameHolder().layout);
        }

        // draw hand row cards
        BaseStrategy player = players.get(0);
        List<Card> cards = player.getCards();
        for (Card card: cards) {
            card.draw(canvas);
        }
        // Each opponent hand is drawn as a single card back at its first card's position; the size
        // check skips a hand that is empty.
        if (players.get(1).getCards().size() > 0) {
            Card theirCard = players.get(1).getCards().get(0);
            canvas.drawBitmap(getGameHolder().cardBack, theirCard.getX(), theirCard.getY(), null);
        }
        if (players.get(2).getCards().size() > 0) {
            Card theirCard = players.get(2).getCards().get(0);
            canvas.drawBitmap(getGameHolder().cardBack, theirCard.getX(), theirCard.getY(), null);
        }

        // draw played cards
        for(Card trickCard:trickCards) {
            trickCard.draw(canvas);
        }

        // draw card being played
        if (playingCard != null) {
            playingCard.draw(canvas);
        }

        // Counts are shown as "won/needed", for example "2/5". The human's count is centred above
        // the hand, and the opponents' counts are centred over their card columns at countY.
        int countY = getGameHolder().layout.topOffset + (getGameHolder().layout.cardSpacing * 5) - (int)(7 * getGameHolder().layout.density);
        int leftCountX = getGameHolder().layout.sideInset;
        int rightCountX = getScreenW() - getGameHolder().layout.sideInset - getGameHolder().layout.cardWidth;
        String trickCount1 = String.valueOf(tricksWon.get(0)) + "/" + String.valueOf(tricksNeeded.get(0));
        String trickCount2 = String.valueOf(tricksWon.get(1)) + "/" + String.valueOf(tricksNeeded.get(1));
        String trickCount3 = String.valueOf(tricksWon.get(2)) + "/" + String.valueOf(tricksNeeded.get(2));
        canvas.drawText(trickCount1, (getScreenW()-AdHelper.measureText(getGameHolder().countPaint, trickCount1))/2, getScreenH() - getGameHolder().layout.cardHeight - (10 * getGameHolder().layout.density),getGameHolder().countPaint);
        canvas.drawText(trickCount2, leftCountX+(getGameHolder().layout.cardWidth-AdHelper.measureText(getGameHolder().countPaint, trickCount2))/2, countY,getGameHolder().countPaint);
        canvas.drawText(trickCount3, rightCountX +(getGameHolder().layout.cardWidth-AdHelper.measureText(getGameHolder().countPaint, trickCount3))/2, countY,getGameHolder().countPaint);
    }

    @Override
    public boolean onTap(int x, int y) {
        // The unlocked check avoids taking the lock when no answer is awaited, and the check is
        // repeated under the lock because the flag can change in between. A tap that hits no card
        // leaves the flag set, so the request stays open.
        if (cardPlayResponse.isFlag()) {
            synchronized (cardPlayResponse) {
                if (cardPlayResponse.isFlag()) {
                    Card card = findHandCard(x, y);
                    if (card != null) {
                        cardPlayResponse.setFlag(false);
                        cardPlayResponse.setValue(card);
                        cardPlayResponse.notifyAll();
                    }
                }
            }
        }
        // Same handoff for choosing which card to give back during an exchange.
        if (cardReturnResponse.isFlag()) {
            synchronized (cardReturnResponse) {
                if (cardReturnResponse.isFlag()) {
                    Card card = findHandCard(x, y);
                    if (card != null) {
                        cardReturnResponse.setFlag(false);
                        cardReturnResponse.setValue(card);
                        cardReturnResponse.notifyAll();
                    }
                }
            }
        }
        // Same handoff for trump selection, except the answer is the tapped slot's id (1-4).
        if (suitResponse.isFlag()) {
            synchronized (suitResponse) {
                if (suitResponse.isFlag()) {
                    CardSlot slot = findSlotAt(x, y);
                    if (slot != null) {
                        suitResponse.setFlag(false);
                        suitResponse.setValue(slot.getId());
                        suitResponse.notifyAll();
                    }
                }
            }
        }
        // The tap is always reported as consumed, whether or not it answered a request.
        return true;
    }

    @Override
    public void onRelease(int x, int y) {

    }

    /**
     * Resets per-round state: the leader is the dealer, every seat has zero tricks, and needs are
     * 5/3/2 from the dealer, so dealer 2 gives {2:5, 0:3, 1:2}. Seat 0 is human, and the two
     * opponents are SmartStrategy when the GAME_LEVEL preference is 0 and AdvancedStrategy
     * otherwise. All flags start false, so taps are ignored until a request is raised.
     */
    public void setupPlayers() {
        currentPlayer = getGameHolder().dealer;
        tricksNeeded = new HashMap<>();
        tricksWon = new HashMap<>();
        for (int i=0; i<3; i++) {
            tricksWon.put(i, 0);
        }
        tricksNeeded.put(currentPlayer, 5);
        tricksNeeded.put((currentPlayer+1)%3, 3);
        tricksNeeded.put((currentPlayer+2)%3, 2);

        players = new ArrayList<>();
        players.add(new HumanPlayer(this));
        int level = PrefsUtil.getInt(getContext(), "GAME_LEVEL", 0);
        if (level == 0) {
            players.add(new SmartStrategy());
            players.add(new SmartStrategy());
        } else {
            players.add(new AdvancedStrategy());
            players.add(new AdvancedStrategy());
        }
        suitResponse = new ResultHolder();
        suitResponse.setFlag(false);
        cardPlayResponse = new ResultHolder();
        cardPlayResponse.setFlag(false);
        cardReturnResponse = new ResultHolder();
        cardReturnResponse.setFlag(false);
    }

    @Override
    public void playGame() {
        // Any exception is printed and ends the round without recording it.
        try {
            AdHelper.pause(500);
            // currentPlayer still equals the dealer here, so the dealer gets the first packet and
            // chooses trump.
            trump = dealRound(currentPlayer);
            for (BaseStrategy player: players) {
                Collections.sort(player.getCards(), Collections.reverseOrder());
            }
            refresh();

            AdHelper.pause(1000);
            refresh();
            if (!getGameHolder().handPulls.isEmpty()) {
                AdHelper.pause(1000);
            }
            // exchange the cards owed from the previous round
            int firstPlayer = currentPlayer;
            // Receivers are handled in seat order starting from the dealer. handPulls was produced
            // by the previous recordRound or by restoreGame, keyed by receiver with [giver, count]
            // pairs.
            for (int i=0; i<3; i++) {
                int player = (firstPlayer+i) % 3;
                if (getGameHolder().handPulls.containsKey(player)) {
                    List<int[]> handPulls = getGameHolder().handPulls.get(player);
                    for (int[] params: handPulls) {
                        int opponent = params[0];
                        int numCards = params[1];
                        // Each count is one swap: the receiver takes a card chosen by the giver's
                        // drawCard and then returns one chosen by its own pickCard, so both hands
                        // stay at ten. Example: [0,2] for receiver 1 means two swaps with the
                        // human.
                        for (int k=0; k<numCards; k++) {
                            AdHelper.pause(500);
                            Card pickedCard = players.get(opponent).drawCard(trump);
                            Bitmap img = pickedCard.getBitmap();
                            // The face is hidden only when neither side is the human, and the real
                            // bitmap is put back after the animation, before the card joins the
                            // hand.
                            if (opponent!=0 && player!=0) {
                                pickedCard.setBitmap(getGameHolder().cardBack);
                            }
                            playingCard = pickedCard;
                            CardAnimator.animate(pickedCard, players.get(player).startPosition(player, getGameHolder().layout),
                                    players.get(player).endPosition(player, getGameHolder().layout),
                                    getGameHolder().layout.speedDelay * 2, this);
                            pickedCard.setBitmap(img);
                            players.get(player).addCard(pickedCard);
                            // All hands are re-sorted after every move so layout and hit testing
                            // follow the new order.
                            for (BaseStrategy player1: players) {
                                Collections.sort(player1.getCards(), Collections.reverseOrder());
                            }
                            playingCard = null;
                            refresh();

                            if (player!=0) {
                                AdHelper.pause(200);
                            }
                            Card pushCard = players.get(player).pickCard(trump);
                            Bitmap buffer = pushCard.getBitmap();
                            if (opponent!=0 && player!=0) {
                                pushCard.setBitmap(getGameHolder().cardBack);
                            }

                            playingCard = pushCard;
                            CardAnimator.animate(pushCard, players.get(opponent).startPosition(opponent, getGameHolder().layout),
                                    players.get(opponent).endPosition(opponent, getGameHolder().layout),
                                    getGameHolder().layout.speedDelay*2, this);

                            pushCard.setBitmap(buffer);
                            players.get(opponent).addCard(pushCard);
                            for (BaseStrategy player1: players) {
                                Collections.sort(player1.getCards(), Collections.reverseOrder());
                            }
                            playingCard = null;
                            refresh();
                        }
                    }
                }
            }
            for (BaseStrategy player: players) {
                Collections.sort(player.getCards(), Collections.reverseOrder());
            }
            refresh();
            if (currentPlayer!=0) {
                AdHelper.pause(1000);
            }

            // Ten tricks of three use all thirty cards. Each trick starts at currentPlayer and
            // goes up in seat order modulo 3, and ledSuit -1 tells the first player that it leads.
            for (int i = 0; i < 10; i++) {
                List<Card> trickList = new ArrayList<>();
                int ledSuit = -1;
                for (int k=0; k<3; k++) {
                    int playerIndex = (currentPlayer+k) % 3;
                    Card card = players.get(playerIndex).chooseCard(ledSuit, trump, trickList);
                    if (getGameHolder().soundEnabled) {
                        getGameHolder().soundPool.play(getGameHolder().cardSoundId, 1, 1, 1, 0, 1f);
                    }
                    // The card is recorded as soon as it is played, so later players in the same
                    // trick can see it through getSuitToPlayedCards.
                    addPlayedCard(card);
                    if (ledSuit == -1) {
                        ledSuit = card.getSuit();
                    }
                    // trickCards drives drawing, while trickList holds the same cards for
                    // chooseCard and for scoring the trick.
                    trickCards.add(card);
                    trickList.add(card);
                    int[] coords = getPileCoords(playerIndex);
                    CardAnimator.animate(card, coords[0], coords[1], getGameHolder().layout.speedDelay, this);
                }
                if (getGameHolder().soundEnabled) {
                    getGameHolder().soundPool.play(getGameHolder().trickSoundId, 1, 1, 1, 0, 1f);
                }
                if (currentPlayer!=1) {
                    AdHelper.pause(200);
                }
                // The winner is relative to the leader and is converted to a seat: leader 2 with
                // winner 1 gives (2+1)%3 = 0, which takes the trick and leads next.
                int winner = pickWinnerIndex(trickList);
                currentPlayer = (currentPlayer+winner) % 3;
                tricksWon.put(currentPlayer, tricksWon.get(currentPlayer) + 1);

                // The trick is swept to the winner face down, and each face is restored by index
                // because trickImages was filled in the same order as trickCards.
                List<Bitmap> trickImages = new ArrayList<>();
                for (Card card: trickCards) {
                    trickImages.add(card.getBitmap());
                    card.setBitmap(getGameHolder().cardBack);
                }
                int[] coords = getHandPosition(currentPlayer);
                List<AnimatedCard> proxies = new ArrayList<>();
                for (Card card: trickCards) {
                    proxies.add(new AnimatedCard(card, coords[0], coords[1]));
                }
                CardAnimator.animate(proxies, getGameHolder().layout.speedDelay, this);

                for (int k=0; k<trickCards.size(); k++) {
                    trickCards.get(k).setBitmap(trickImages.get(k));
                }

                trickCards.clear();
                refresh();
            }

            // The round is recorded and the stats screen opened only when getWaitingOnStop returns
            // 0 or 2; otherwise playGame returns without recording.
            if (getWaitingOnStop() == 0 || getWaitingOnStop()==2) {
                recordRound();
                Intent i = new Intent(activity, GameStatsActivity.class);
                activity.startActivity(i);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the save flag is set and the saved round count equals the current
     * rounds setting (default 9), so a save made under another setting is ignored.
     */
    public boolean hasSavedGame() {
        int flag = PrefsUtil.getInt(getContext(), "savedGame", 0);
        if (flag == 0) {
            return false;
        }
        int numRounds = PrefsUtil.getInt(getContext(), "saveRounds", 0);
        if (numRounds == PrefsUtil.getInt(getContext(), SettingsActivity.ROUNDS_KEY, 9))
            return true;
        return false;
    }

    public boolean restoreGame() {
        // Reads the keys written by saveGame: "saveRounds" holds totalRounds, "totalRounds" holds
        // roundsPlayed and "hand" holds the dealer. tricksWon is left as setupPlayers zeroed it.
        getGameHolder().totalRounds = PrefsUtil.getInt(getContext(), "saveRounds", 9);
        getGameHolder().roundsPlayed = PrefsUtil.getInt(getContext(), "totalRounds", 0);
        getGameHolder().dealer = PrefsUtil.getInt(getContext(), "hand", 0);
        currentPlayer = getGameHolder().dealer;
        tricksNeeded = new HashMap<>();
        tricksNeeded.put(currentPlayer, 5);
        tricksNeeded.put((currentPlayer+1)%3, 3);
        tricksNeeded.put((currentPlayer+2)%3, 2);

        // One row per receiver, in the form "receiver;giver,count,:|". For "1;0,2,:|", the split
        // on | gives "1;0,2,:", which yields key 1 and "0,2,:", then "0,2," and finally [0,2];
        // String.split drops the trailing empty pieces. An empty string leaves the holder's
        // current map in place.
        String handPull = PrefsUtil.getString(getContext(), "handpull", "");
        if (!handPull.isEmpty()) {
            Map<Integer, List<int[]>> handPulls = new HashMap<>();
            String[] rows = handPull.split("\\|");
            for (String row: rows) {
                String[] parts = row.split(";");
                Integer key = Integer.valueOf(parts[0]);
                String params = parts[1];
                String[] pullParams = params.split(":");
                List<int[]> values = new ArrayList<>();
                for (String pp: pullParams) {
                    String[] pval = pp.split(",");
                    int[] p = new int[pval.length];
                    for(int i=0; i<pval.length; i++) {
                        p[i] = Integer.valueOf(pval[i]);
                    }
                    values.add(p);
                }
                handPulls.put(key, values);
            }
            getGameHolder().handPulls = handPulls;
        }

        // Score rows look like "3,5,2,;" with one row per round; they are parsed the same way and
        // replace the score list.
        String score = PrefsUtil.getString(getContext(), "score", "");
        if (!score.isEmpty()) {
            List<int[]> scoreVals = new ArrayList<>();
            getGameHolder().scores = scoreVals;
            String[] rows = score.split(";");
            for (String row: rows) {
                String[] parts = row.split(",");
                int[] vals = new int[parts.length];
                for(int i=0; i<parts.length; i++) {
                    vals[i] = Integer.valueOf(parts[i]);
                }
                scoreVals.add(vals);
            }
        }
        Toast.makeText(getContext(), getContext().getString(R.string.resumeString), Toast.LENGTH_LONG).show();
        // The save flag is cleared so a saved game is resumed only once; the method returns true
        // in every case.
        PrefsUtil.setInt(getContext(), "savedGame", 0);
        return true;
    }

    /**
     * Writes the format restoreGame reads. Every int is followed by ",", every pair by ":", every
     * receiver by "|" and every score row by ";", so an empty exchange map is stored as "" and
     * skipped on restore.
     */
    public void saveGame() {
        PrefsUtil.setInt(getContext(), "savedGame", 1);
        PrefsUtil.setInt(getContext(), "saveRounds", getGameHolder().totalRounds);
        PrefsUtil.setInt(getContext(), "hand", getGameHolder().dealer);
        PrefsUtil.setInt(getContext(), "totalRounds", getGameHolder().roundsPlayed);

        StringBuilder ss = new StringBuilder();
        for (Map.Entry<Integer, List<int[]>> entry: getGameHolder().handPulls.entrySet()) {
            ss.append(entry.getKey());
            ss.append(";");
            List<int[]> val = entry.getValue();
            for (int[] vals: val) {
                for (Integer v: vals) {
                    ss.append(v);
                    ss.append(",");
                }
                ss.append(":");
            }
            ss.append("|");
        }
        PrefsUtil.setString(getContext(), "handpull", ss.toString());
        ss = new StringBuilder();
        for (int[] row: getGameHolder().scores) {
            for(Integer val: row) {
                ss.append(val);
                ss.append(",");
            }
            ss.append(";");
        }
        PrefsUtil.setString(getContext(), "score", ss.toString());
    }

    /**
     * The human player's code reaches the tap handoffs through these getters.
     */
    public ResultHolder getCardPlayResponse() {
        return cardPlayResponse;
    }

    public String getCardPlayString() {
        // Prompt texts are loaded from the activity's resources.
        return activity.getString(R.string.playCardString);
    }

    public ResultHolder getCardReturnResponse() {
        return cardReturnResponse;
    }

    public String getCardReturnString() {
        return activity.getString(R.string.returnCardString);
    }

    public String getSelectTrumpString() {
        return activity.getString(R.string.selectTrumpString);
    }

    public ResultHolder getSuitResponse() {
        return suitResponse;
    }

    public void setDisplayText(String text) {
        // Null or empty text hides the prompt in drawFrame; refresh is called so the change is
        // repainted.
        this.displayText = text;
        refresh();
    }
}
