/*
 * A trump choice that reuses Card's position, drawing and hit-testing. It has value 0, so its suit
 * and rank are 0 and only id tells the slots apart.
 */
package com.garlevan.teendopaanch.model;

import com.garlevan.teendopaanch.card.Card;
import com.garlevan.teendopaanch.layout.AdHelper;

/**
 * One of the four trump choices, id 1 to 4 = suit, placed, drawn and tapped like a card.
 */
public class CardSlot extends Card {

	private final int id;

	public CardSlot(int id) {
		super(0);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Loads the suit's slot image (drawable slotID) at this size in pixels.
	 */
	public void setBounds(int width, int height) {
		// Must run before the slot is drawn or tapped, because Card reads the bitmap's size.
		setBitmap(AdHelper.loadBitmap("slot" + id, "drawable", width, height));
	}
}
