/*
 * Turns a screen width and height plus the display density into the pixel sizes and positions of
 * cards, piles, slots and buttons, kept in public fields that other code reads. create needs
 * AdHelper.getContext() to supply a Context for the density, the strings and the stored animation
 * speed.
 */
package com.garlevan.teendopaanch.layout;

import com.garlevan.teendopaanch.PrefsUtil;
import com.garlevan.teendopaanch.R;
import com.garlevan.teendopaanch.SettingsActivity;

public class ScreenLayout {

	public int screenWidth;
	public int screenHeight;
	public int cardHeight;
	public int bottomPileY;
	public int bottomPileX;
	public int cardWidth;

	public float density;
	public int leftPileY;
	public int midX;

	public int rightPileY;
	public int leftPileX;
	public int rightPileX;
	public int footerY;
	public int speedDelay;
	public int slotSize;
	public int leftMargin;
	public int buttonY;
	public int trumpSlotX;
	public int trumpSlotY;
	public int topOffset;
	public int cardSpacing;
	public int sideInset;

	public static ScreenLayout create(int w, int h) {
		ScreenLayout l = new ScreenLayout();
		l.screenWidth = w;
		l.screenHeight = h;

		// Eleven card widths span the screen: w=1100 gives cardWidth 100 and cardHeight 145.
		l.cardWidth = w / 11;
		l.cardHeight = (int) (l.cardWidth * 1.45f);
		l.density = AdHelper.getContext().getResources().getDisplayMetrics().density;
		// Density-scaled margins keep gaps in dp: h 720, cardHeight 145 and density 2 give
		// bottomPileY 720 - 290 - 120 = 310.
		l.bottomPileY = h - 2 * l.cardHeight - (int) (60f * l.density);
		l.bottomPileX = (w - l.cardWidth) / 2;

		l.leftPileY = h - 3 * l.cardHeight - (int) (70 * l.density);
		l.midX = w / 2;
		l.leftPileX = l.midX - l.cardWidth - (int) (5f * l.density);

		l.rightPileY = h - 3 * l.cardHeight - (int) (70 * l.density);
		l.rightPileX = l.midX + (int) (5f * l.density);
		l.footerY = h - l.cardHeight - (int) (35 * l.density);

		// The stored speed preference falls back to the medium label when none is saved.
		l.speedDelay = delayFor(PrefsUtil.getString(AdHelper.getContext(),
				SettingsActivity.ANIMATION_SPEED_KEY,
				AdHelper.getContext().getString(R.string.medium)));
		l.slotSize = w / 10;
		// Centres a row four slotSize wide: w=1000 gives slotSize 100 and leftMargin 300.
		l.leftMargin = (w - 4 * l.slotSize) / 2;

		l.buttonY = h - l.cardHeight - (int) (25f * l.density) - l.slotSize
				- (int) (2 * l.density);

		l.trumpSlotX = (int) (10f * l.density);
		l.trumpSlotY = (int) (10f * l.density);
		l.cardSpacing = (int) (8f * l.density);
		// Centres nine cardSpacing steps in the height left after two card heights.
		l.topOffset = (h - 9 * l.cardSpacing - 2 * l.cardHeight) / 2;
		// At density 2, sideInset is 80 px and cardSpacing 16 px.
		l.sideInset = (int) (40f * l.density);

		return l;
	}

	private static int delayFor(String speed) {
		// Slow and any unmatched label give 50, medium 40, fast 30.
		int d = 50;
		if (speed.equals(AdHelper.getContext().getString(R.string.slow)))
			d = 50;
		else if (speed.equals(AdHelper.getContext().getString(R.string.medium)))
			d = 40;
		else if (speed.equals(AdHelper.getContext().getString(R.string.fast)))
			d = 30;
		return d;
	}

	/**
	 * Lets the speed change later without rebuilding the layout.
	 */
	public void setSpeed(String speed) {
		this.speedDelay = delayFor(speed);
	}
}
