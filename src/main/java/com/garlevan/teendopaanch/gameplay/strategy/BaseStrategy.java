/*
 * Holds one player's hand in a list that subclasses read and remove from directly, and supplies
 * the shared pieces strategies build on: screen positions for players 0 to 2, card layout, random
 * drawing, a suit-following check and a trump-aware weakest-card search. Any playerNo other than
 * 0, 1 or 2 gets position 0 and no layout.
 */
package com.garlevan.teendopaanch.gameplay.strategy;

import com.garlevan.teendopaanch.card.Card;
import com.garlevan.teendopaanch.layout.ScreenLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BaseStrategy implements CardStrategy {

	protected Random random = new Random(System.currentTimeMillis());
	protected List<Card> cards = new ArrayList<Card>();

	BaseStrategy() {
	}

	public int startPosition(int playerNo, ScreenLayout layout) {
		int position = 0;
		if (playerNo == 0) {
			position = layout.screenWidth / 2;
		} else if (playerNo == 1) {
			position = layout.sideInset;
		} else if (playerNo == 2) {
			position = layout.screenWidth - layout.sideInset
					- layout.cardWidth;
		}
		return position;
	}

	public int endPosition(int playerNo, ScreenLayout layout) {
		int position = 0;
		if (playerNo == 0) {
			position = layout.screenHeight - layout.cardHeight;
		} else if (playerNo == 1) {
			position = layout.topOffset + layout.cardSpacing * 5;
		} else if (playerNo == 2) {
			position = layout.topOffset + layout.cardSpacing * 5;
		}
		return position;
	}

	public void layoutCards(int playerNo, ScreenLayout layout) {
		if (cards.size() == 0)
			return;

		// Player 0's cards form a centred row along the bottom: screenWidth 1100, cardWidth 100
		// and five cards give startX 300, then 400, 500 and so on.
		if (playerNo == 0) {
			int startX = (layout.screenWidth - (layout.cardWidth * cards
					.size())) / 2;
			int startY = layout.screenHeight - layout.cardHeight;
			for (Card card : cards) {
				card.setX(startX);
				card.setY(startY);
				startX += layout.cardWidth;
			}
		}
		// Players 1 and 2 put every card at the same point, so their hands stack.
		if (playerNo == 1) {
			int startX = layout.sideInset;
			int startY = layout.topOffset + (layout.cardSpacing * (5));
			for (Card card : cards) {
				card.setX(startX);
				card.setY(startY);
			}
		}
		if (playerNo == 2) {
			int startX = layout.screenWidth - layout.sideInset
					- layout.cardWidth;
			int startY = layout.topOffset + (layout.cardSpacing * (5));
			for (Card card : cards) {
				card.setX(startX);
				card.setY(startY);
			}
		}
	}

	/**
	 * Draw a card and delete from the pile.
	 */
	public Card drawCard(int trump) {
		// The hand must hold at least ten cards, since the index is drawn from 0 to 9 whatever the
		// hand size.
		int cardNum = random.nextInt(10);
		Card card = cards.get(cardNum);

		cards.remove(card);
		return card;
	}

	/**
	 * Returns the live hand, so sorting or removing through it changes this strategy's cards.
	 */
	public List<Card> getCards() {
		return cards;
	}

	public void addCard(Card card) {
		cards.add(card);
	}

	/**
	 * True if the card matches the suit, or if no card in hand has that suit, so the player is
	 * free to play another suit.
	 */
	protected boolean canPlayInSuit(int suit, Card card) {

		if (card.getSuit() == suit)
			return true;

		// we check whether this player have any other suit card for the played
		// suit.
		for (Card c : cards) {
			if (c.getSuit() == suit)
				return false;
		}

		return true;
	}

	protected int effectiveRank(Card card, int specialSuit) {
		// Adding 20 lifts every specialSuit card above any other card: a 7 scores 27, an ace 14.
		return (card.getSuit() == specialSuit) ? card.getRank() + 20 : card.getRank();
	}

	protected Card weakestCard(int trump) {

		// Needs a non-empty hand; the strict comparison keeps the earliest card on ties.
		Card weakest = cards.get(0);
		for (Card card : cards) {
			if (effectiveRank(card, trump) < effectiveRank(weakest, trump))
				weakest = card;
		}
		return weakest;
	}
}
