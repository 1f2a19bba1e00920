/*
 * One mutable object holding what lasts across the rounds of a game: the layout, the dealer, the
 * rounds played and each round's tricks, the pending pulls, the played cards, and the bitmaps,
 * paints and sounds the rounds use. Its fields are public, and the game code reads and writes them
 * directly. reset clears the game's own state and rereads the settings, but leaves the layout and
 * the loaded assets in place. setCardBack needs layout set first, because it scales the back to
 * the card size.
 */
package com.garlevan.teendopaanch.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.SoundPool;

import com.garlevan.teendopaanch.PrefsUtil;
import com.garlevan.teendopaanch.R;
import com.garlevan.teendopaanch.SettingsActivity;
import com.garlevan.teendopaanch.card.Card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game state shared by the screens: the layout, the scores and pulls carried from round to
 * round, and the images, paints and sounds that every round uses.
 */
public class GameHolder {

	public ScreenLayout layout;
	public int dealer;
	/** Puller seat to its {opponent seat, card count} pairs, settled at the next deal. */
	public Map<Integer, List<int[]>> handPulls = new HashMap<>();
	/** The tricks that seats 0, 1 and 2 won, one entry a round. */
	public List<int[]> scores = new ArrayList<>();
	/** Rounds played. */
	public int roundsPlayed;
	/** The rounds setting: the game is over when roundsPlayed reaches it. */
	public int totalRounds;
	/**
	 * Cards played so far, grouped under a suit key; reset starts it empty.
	 */
	public Map<Integer, List<Card>> suitToPlayedCards = new HashMap<>();
	/**
	 * Set by setCardBack, scaled to the layout's card size.
	 */
	public Bitmap cardBack;
	public Paint countPaint;
	public Paint textPaint;
	public SoundPool soundPool;
	/**
	 * Ids returned by soundPool's load calls; they are only meaningful for that pool.
	 */
	public int cardSoundId;
	public int trickSoundId;
	public int winSoundId;
	public int loseSoundId;
	/**
	 * Read from the sound setting by reset.
	 */
	public boolean soundEnabled;

	/**
	 * The choices offered for card backs and backgrounds, each a drawable name that setCardBack or
	 * setBackground saves.
	 */
	private List<String> cardBacks = Arrays.asList("card_back", "card_back2", "card_back3");
	private List<String> backgrounds = Arrays.asList("background", "background2", "background3");

	/**
	 * Loads the sounds that the rounds play, once the layout is set.
	 */
	public void initLayout() {
		Context context = AdHelper.getAppContext();
		// A pool that plays up to four streams at once. Its loads finish asynchronously, so a
		// sound played straight after loading may not be ready yet.
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		cardSoundId = soundPool.load(context, R.raw.card, 1);
		trickSoundId = soundPool.load(context, R.raw.trick, 1);
		winSoundId = soundPool.load(context, R.raw.win, 1);
		loseSoundId = soundPool.load(context, R.raw.lose, 1);
	}

	/**
	 * Starts a new game from the settings: no rounds, scores or pulls, seat 0 deals.
	 */
	public void reset() {
		Context context = AdHelper.getAppContext();
		dealer = 0;
		handPulls = new HashMap<>();
		scores = new ArrayList<>();
		roundsPlayed = 0;
		suitToPlayedCards = new HashMap<>();
		// Nine rounds when the setting was never saved.
		totalRounds = PrefsUtil.getInt(context, SettingsActivity.ROUNDS_KEY, 9);
		// Only the exact string "true" turns sound on, and an unset value defaults to it.
		soundEnabled = PrefsUtil.getString(context, SettingsActivity.SOUND_KEY, "true").equals("true");
	}

	public List<String> getCardBacks() {
		return cardBacks;
	}

	public List<String> getBackgrounds() {
		return backgrounds;
	}

	/**
	 * Saves the card back and draws the rounds with it from now on.
	 */
	public void setCardBack(String name) {
		PrefsUtil.setString(AdHelper.getAppContext(), "card_back", name);
		// Loaded at once, so the rounds draw with the new back from now on rather than from the
		// next screen.
		cardBack = AdHelper.loadBitmap(name, "drawable", layout.cardWidth, layout.cardHeight);
	}

	/**
	 * Saves the background, which each screen reads when it opens.
	 */
	public void setBackground(String name) {
		// Unlike the card back, nothing is loaded here: each screen sets its background from the
		// saved name in onCreate.
		PrefsUtil.setString(AdHelper.getAppContext(), "background", name);
	}
}
