/*
 * Holds a card's encoded value together with its scaled image and screen position, so the same
 * object serves the rules (suit, rank, order) and the drawing and hit-testing.
 */
package com.garlevan.teendopaanch.card;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.garlevan.teendopaanch.layout.AdHelper;

/**
 * A playing card whose value is suit x 100 + rank (suits 1 to 4, ranks 7 to 14, the ace high).
 * Cards order by value, so a hand sorted in reverse runs high to low, suit by suit.
 */
public class Card implements Comparable<Card> {

	private final int value;
	private Bitmap bitmap;
	private int x;
	private int y;

	public Card(int value) {
		this.value = value;
	}

	public int getSuit() {
		// Example: value 413 gives suit 4 and rank 13.
		return value / 100;
	}

	public int getRank() {
		return value % 100;
	}

	/**
	 * A card's weight when the dealer weighs each suit to choose trump.
	 */
	public int getScore() {
		return getRank();
	}

	/**
	 * Loads the face image (drawable card_VALUE) at this size in pixels.
	 */
	public void setSize(int width, int height) {
		// This, or setBitmap, must run before contains or draw, which both read the bitmap.
		bitmap = AdHelper.loadBitmap("card_" + value, "drawable", width, height);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean contains(int px, int py) {
		// The left and top edges are inside and the right and bottom edges outside, so a tap
		// exactly at x + width misses this card.
		return px >= x && px < x + bitmap.getWidth() && py >= y && py < y + bitmap.getHeight();
	}

	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, x, y, null);
	}

	@Override
	public int compareTo(Card other) {
		// Compares the whole value, so suit outranks rank: 114 sorts below 207.
		return Integer.compare(value, other.value);
	}
}
