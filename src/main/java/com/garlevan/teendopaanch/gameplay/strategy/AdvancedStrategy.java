package com.garlevan.teendopaanch.gameplay.strategy;

import com.garlevan.teendopaanch.card.Card;

import java.util.List;
import java.util.Map;

/**
 * Unlike SmartStrategy, isSafe gets no played cards, so while leading only an ace counts as safe.
 */
public class AdvancedStrategy extends SmartStrategy {

	@Override
	public Card chooseCard(int suit, int trump, List<Card> trick) {

		Map<Integer, List<Card>> suitsGrouped = groupBySuit();

		if (suit == -1) { // check for unsafe card and try another suit if
							// possible.

			while (suit == -1) {

				suit = random.nextInt(4) + 1;

				if (!suitsGrouped.containsKey(suit))
					suit = suitsGrouped.keySet().iterator().next();

				if (suit != trump) // a suit other than trump is kept.
					break;

				List<Card> cd = suitsGrouped.get(suit);
				if (cd.size() == cards.size()) // only this suit is left, keep
												// it.
					continue;

				if (!isSafe(cd.get(0), trick, null, true)) {
					suit = -1;
				}
			}
		}

		List<Card> cardsOfSuit = suitsGrouped.get(suit);
		Card picked = null;

		// Without a card of the suit, a trump or the weakest card is played; the trick must then
		// hold one or two cards.
		if (cardsOfSuit == null || cardsOfSuit.isEmpty()) {
			List<Card> trumpCards = suitsGrouped.get(trump);

			if (trumpCards != null && !trumpCards.isEmpty()) {

				if (trick.size() == 1)
					picked = trumpCards.get(0);
				else {

					Card c1 = trick.get(0);
					Card c2 = trick.get(1);

					if (trump != suit && c2.getSuit() == trump) {

						// The list runs highest first, so this takes the top trump card whenever it
						// beats c2.
						for (Card c : trumpCards) {
							if (c.getRank() > c2.getRank()) {
								picked = c;
								break;
							}
						}

						if (picked == null)
							picked = weakestCard(trump);

					} else {

						picked = trumpCards.get(0);
					}
				}
			} else {
				picked = weakestCard(trump);
			}

		} else {

			if (trick.isEmpty()) {

				// Leading: an ace goes out at once, otherwise a random card of the suit.
				if (cardsOfSuit.get(0).getRank() != 14)
					picked = cardsOfSuit.get(random.nextInt(cardsOfSuit.size()));
				else
					picked = cardsOfSuit.get(0); // if ace drop ace.

			} else if (trick.size() == 1) {

				// play the highest card unless the lead card is an ace.

				Card card = trick.get(0);

				if (card.getRank() != 14)
					picked = cardsOfSuit.get(0);
				else
					picked = cardsOfSuit.get(random.nextInt(cardsOfSuit.size()));

			} else {

				Card c1 = trick.get(0);
				Card c2 = trick.get(1);

				if (trump != suit && c2.getSuit() == trump)
					picked = cardsOfSuit.get(cardsOfSuit.size() - 1);
				else {

					Card greater = c2.getRank() > c1.getRank() ? c2 : c1;

					if (cardsOfSuit.size() == 1)
						picked = cardsOfSuit.get(0);
					else {

						// The first card above greater is the top card; if none beats it, the
						// lowest goes.
						for (Card c : cardsOfSuit) {
							if (c.getRank() > greater.getRank()) {
								picked = c;
								break;
							}
						}

						if (picked == null)
							picked = cardsOfSuit.get(cardsOfSuit.size() - 1);
					}
				}
			}
		}

		cards.remove(picked);
		return picked;
	}
}
