/*
 * Plays a hand by rules built on the hand grouped by suit and on the per-suit played cards that
 * GameView holds. chooseCard leads or follows, falls back to trump or the weakest card when the
 * suit is missing, and removes the chosen card from the hand; pickCard discards a non-trump card
 * the same way. isSafe tells whether a card is the highest still unplayed in its suit, and
 * chooseSuit names a trump from summed card scores.
 */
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
	public Card chooseCard(int suit, int trump, List<Card> trick) {

		// Each list is sorted in reverse of Card's natural order, so index 0 is the top card and
		// the last index the lowest.
		Map<Integer, List<Card>> suitGroup = groupBySuit();
		Map<Integer, List<Card>> playedBySuit = GameView
				.getSuitToPlayedCards();

		// random selection of a suit from his own card.
		if (suit == -1) {

			// The hand must not be empty. A suit the hand lacks becomes its first held suit; the
			// trump suit is kept only if it is all that is left or its top card passes isSafe.
			while (suit == -1) {
				suit = random.nextInt(4) + 1;

				if (!suitGroup.containsKey(suit))
					suit = suitGroup.keySet().iterator().next();

				if (suit != trump) // a suit other than trump is kept.
					break;

				List<Card> cd = suitGroup.get(suit);
				if (cd.size() == cards.size()) // only this suit is left, keep
												// it.
					continue;

				List<Card> playedCard = playedBySuit.get(suit);

				if (!isSafe(cd.get(0), trick, playedCard, true)) {
					suit = -1;
				}

			}
		}

		List<Card> cardsOfSuit = suitGroup.get(suit);
		List<Card> playedCard = playedBySuit.get(suit);
		Card selected = null;

		if (cardsOfSuit == null || cardsOfSuit.isEmpty()) {
			// no card of the suit: trump or the weakest card goes below.
			suit = -1;
		} else {

			if (trick.isEmpty()) {

				// Leading: play the top card when it is the only one, an ace, or safe; otherwise
				// lead the lowest.
				if (cardsOfSuit.size() == 1 || cardsOfSuit.get(0).getRank() == 14
						|| isSafe(cardsOfSuit.get(0), trick, playedCard, false))
					selected = cardsOfSuit.get(0);
				else
					selected = cardsOfSuit.get(cardsOfSuit.size() - 1);

			} else if (trick.size() == 1) {
				Card c = trick.get(0);

				if (cardsOfSuit.size() == 1 || cardsOfSuit.get(0).getRank() == 14
						|| isSafe(cardsOfSuit.get(0), trick, playedCard, false))
					selected = cardsOfSuit.get(0);
				else {

					// If no card beats the lead's rank the lowest is thrown; otherwise a card is
					// chosen at random, which may or may not beat it.
					boolean foundGreat = false;
					for (Card c1 : cardsOfSuit) {
						if (c1.getRank() > c.getRank()) {
							foundGreat = true;
							break;
						}
					}

					if (!foundGreat)
						selected = cardsOfSuit.get(cardsOfSuit.size() - 1);
					else
						selected = cardsOfSuit.get(random.nextInt(cardsOfSuit
								.size()));
				}
			} else {

				Card c1 = trick.get(0);
				Card c2 = trick.get(1);

				if (trump != suit && c2.getSuit() == trump) {
					selected = cardsOfSuit.get(cardsOfSuit.size() - 1);
				} else {

					Card greatest = c2.getRank() > c1.getRank() ? c2 : c1;

					if (cardsOfSuit.size() == 1)
						selected = cardsOfSuit.get(0);
					else {

						// Walks down from the top while cards beat greatest, keeping the last such
						// card, the lowest winner: with K, 10, 5 against a 9 it keeps the king,
						// then the 10, and stops at the 5.
						for (Card c : cardsOfSuit) {
							if (c.getRank() > greatest.getRank())
								selected = c;
							else
								break;
						}

						if (selected == null)
							selected = cardsOfSuit.get(cardsOfSuit.size() - 1);
					}
				}
			}
		}

		if (suit == -1) {
			List<Card> trumpCards = suitGroup.get(trump);

			if (trumpCards != null && !trumpCards.isEmpty()) {

				// With trump cards held, the trick must hold one or two cards here, since two are
				// read otherwise.
				if (trick.size() == 1)
					selected = trumpCards.get(trumpCards.size() - 1);
				else {

					Card c1 = trick.get(0);
					Card c2 = trick.get(1);

					if (trump != suit && c2.getSuit() == trump) {

						// The same lowest-winner walk over the trumps against c2; if no trump
						// beats it, weakestCard prefers a non-trump card because effectiveRank
						// lifts trumps by 20.
						for (Card c : trumpCards) {
							if (c.getRank() > c2.getRank())
								selected = c;
							else
								break;
						}

						if (selected == null)
							selected = weakestCard(trump);

					} else {

						selected = trumpCards.get(trumpCards.size() - 1);
					}
				}
			} else {
				selected = weakestCard(trump);
			}
		}

		cards.remove(selected);
		return selected;
	}

	// check for the safe card on the whole deck.
	protected boolean isSafe(Card card, List<Card> trick, List<Card> playedCard,
			boolean isTrump) {

		if (!isTrump && (playedCard == null || playedCard.isEmpty()))
			return false;

		// Counts higher cards already played outside the current trick, and the card is safe when
		// those cover every rank above it: a king (13) with the ace played earlier gives 14 - 1 =
		// 13. Cards still in the trick do not count, and with no played list only an ace passes.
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
		// Sorts the live hand in place, then sums getScore per suit into slots 0 to 3 for suits 1
		// to 4; the strict comparison gives ties to the lower suit and returns suit 1 when every
		// total is 0 or less.
		AdHelper.sleep(1000L);

		Collections.sort(getCards(), Collections.reverseOrder());
		List<Card> cards = getCards();

		int[] estimatedStrengths = new int[4];
		for (Card card : cards) {
			int suit = card.getSuit();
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
		// Trump is removed from this new map only, not from the hand, so trump cards are left out
		// of the three passes below.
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
			// Index 1 of a two-card suit is its lower card, given the descending order.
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

		// Here cards is the hand field again, since the loop variables that shadowed it are out of
		// scope.
		cards.remove(picked);
		return picked;
	}

	protected Map<Integer, List<Card>> groupBySuit() {

		// Only suits held get a key; the lists are new but hold the hand's own Card objects.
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
