package com.garlevan.teendopaanch.gameplay.strategy;

import com.garlevan.teendopaanch.card.Card;
import com.garlevan.teendopaanch.gameplay.GameView;
import com.garlevan.teendopaanch.layout.AdHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartStrategy extends BaseStrategy {

	@Override
	public Card chooseCard(int trump, int lead, List<Card> trick) {

		Map<Integer, List<Card>> suitGroup = groupBySuit();
		Map<Integer, List<Card>> playedBySuit = GameView
				.getSuitToPlayedCards();

		// random selection of a suit from his own card.
		if (trump == -1) {

			// The hand must not be empty. A suit the hand lacks becomes its first held suit; the
			// lead suit is kept only if it is all that is left or its top card passes isSafe.
			while (trump == -1) {
				trump = random.nextInt(4) + 1;

				if (!suitGroup.containsKey(trump))
					trump = suitGroup.keySet().iterator().next();

				if (trump != lead) // a suit other than the lead suit is kept.
					break;

				List<Card> cd = suitGroup.get(trump);
				if (cd.size() == cards.size()) // only this suit is left, keep
												// it.
					continue;

				List<Card> playedCard = playedBySuit.get(trump);

				if (!isSafe(cd.get(0), trick, playedCard, true)) {
					trump = -1;
				}

			}
		}

		// Index 0 of each grouped list is treated as the highest card, the last as the lowest.
		List<Card> trumpSuit = suitGroup.get(trump);
		List<Card> playedCard = playedBySuit.get(trump);
		Card selected = null;

		if (trumpSuit == null || trumpSuit.isEmpty()) {
			// no card to manage trump, null it.
			trump = -1;
		} else {

			if (trick.isEmpty()) {

				if (trumpSuit.size() == 1 || trumpSuit.get(0).getRank() == 14
						|| isSafe(trumpSuit.get(0), trick, playedCard, false))
					selected = trumpSuit.get(0);
				else
					selected = trumpSuit.get(trumpSuit.size() - 1);

			} else if (trick.size() == 1) {
				// Second to play: if nothing beats the first card, the lowest goes; otherwise a
				// random card.
				Card c = trick.get(0);

				if (trumpSuit.size() == 1 || trumpSuit.get(0).getRank() == 14
						|| isSafe(trumpSuit.get(0), trick, playedCard, false))
					selected = trumpSuit.get(0);
				else {

					boolean foundGreat = false;
					for (Card c1 : trumpSuit) {
						if (c1.getRank() > c.getRank()) {
							foundGreat = true;
							break;
						}
					}

					if (!foundGreat)
						selected = trumpSuit.get(trumpSuit.size() - 1);
					else
						selected = trumpSuit.get(random.nextInt(trumpSuit
								.size()));
				}
			} else {

				Card c1 = trick.get(0);
				Card c2 = trick.get(1);

				if (lead != trump && c2.getSuit() == lead) {
					selected = trumpSuit.get(trumpSuit.size() - 1);
				} else {

					Card greatest = c2.getRank() > c1.getRank() ? c2 : c1;

					if (trumpSuit.size() == 1)
						selected = trumpSuit.get(0);
					else {

						// Walks down from the top and stops at the first card not above greatest,
						// leaving the lowest winner: K, 10, 4 against a 9 gives the 10.
						for (Card c : trumpSuit) {
							if (c.getRank() > greatest.getRank())
								selected = c;
							else
								break;
						}

						if (selected == null)
							selected = trumpSuit.get(trumpSuit.size() - 1);
					}
				}
			}
		}

		if (trump == -1) {
			List<Card> leadSuit = suitGroup.get(lead);

			if (leadSuit != null && !leadSuit.isEmpty()) {

				// With lead cards held, the trick must hold one or two cards here, since two are
				// read otherwise.
				if (trick.size() == 1)
					selected = leadSuit.get(leadSuit.size() - 1);
				else {

					Card c1 = trick.get(0);
					Card c2 = trick.get(1);

					if (lead != trump && c2.getSuit() == lead) {

						for (Card c : leadSuit) {
							if (c.getRank() > c2.getRank())
								selected = c;
							else
								break;
						}

						if (selected == null)
							selected = weakestCard(lead);

					} else {

						selected = leadSuit.get(leadSuit.size() - 1);
					}
				}
			} else {
				selected = weakestCard(lead);
			}
		}

		cards.remove(selected);
		return selected;
	}

	// check for the safe card on the whole deck.
	protected boolean isSafe(Card card, List<Card> trick, List<Card> playedCard,
			boolean isChalu) {

		if (!isChalu && (playedCard == null || playedCard.isEmpty()))
			return false;

		int greaterCard = 0;
		int rank = card.getRank();

		if (playedCard != null) {
			for (Card c : playedCard) {
				if (!trick.contains(c) && c.getRank() > rank)
					greaterCard++;
			}
		}

		return (14 - greaterCard) == rank;
	}

	@Override
	public int chooseSuit() {
		AdHelper.sleep(1000L);

		// Sorts the hand in place after blocking the calling thread for a second.
		Collections.sort(getCards(), Collections.reverseOrder());
		List<Card> cards = getCards();

		int[] estimatedStrengths = new int[4];
		for (Card card : cards) {
			int suit = card.getSuit();
			// Ties keep the lower suit; suit 1 is returned when no sum is above 0.
			estimatedStrengths[suit - 1] += card.getScore();
		}

		int suit = 1;
		int max = 0;
		for (int i = 0; i < estimatedStrengths.length; i++) {
			if (estimatedStrengths[i] > max) {
				max = estimatedStrengths[i];
				suit = i + 1;
			}
		}
		return suit;
	}

	@Override
	public Card pickCard(int trump) {

		Map<Integer, List<Card>> cardsBySuit = groupBySuit();
		cardsBySuit.remove(trump);

		Card picked = null;

		// just a single suit, drop if not ace.
		for (List<Card> cards : cardsBySuit.values()) {
			if (cards.size() == 1 && cards.get(0).getRank() != 14) {
				picked = cards.get(0);
				break;
			}
		}

		// a two-card suit without a king: drop its lower card.
		if (picked == null) {
			for (List<Card> cards : cardsBySuit.values()) {
				if (cards.size() == 2) {

					boolean found = false;

					for (Card c : cards) {
						if (c.getRank() == 13) {
							found = true;
							break;
						}
					}

					if (!found) {
						picked = cards.get(1);
						break;
					}
				}
			}
		}

		if (picked == null) {
			for (List<Card> cards : cardsBySuit.values()) {
				if (cards.size() >= 3) {

					Card card = cards.get(cards.size() - 1);

					if (picked == null || picked.getRank() > card.getRank())
						picked = card;
				}
			}
		}

		if (picked == null)
			picked = weakestCard(trump);

		// Inside the loops cards meant a suit list; here it is the whole hand.
		cards.remove(picked);
		return picked;
	}

	/**
	 * Builds fresh lists each call and leaves the hand itself untouched.
	 */
	protected Map<Integer, List<Card>> groupBySuit() {

		Map<Integer, List<Card>> cardsBySuit = new HashMap<Integer, List<Card>>();

		for (Card card : cards) {
			int suit = card.getSuit();
			List<Card> cardsOfSuit = cardsBySuit.get(suit);

			if (cardsOfSuit == null) {
				cardsOfSuit = new ArrayList<Card>();
				cardsBySuit.put(suit, cardsOfSuit);
			}
			cardsOfSuit.add(card);
		}

		for (Map.Entry<Integer, List<Card>> entry : cardsBySuit.entrySet())
			Collections.sort(entry.getValue(), Collections.reverseOrder());

		return cardsBySuit;
	}

}
