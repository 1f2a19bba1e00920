/*
 * Turns each decision of the human seat into a blocking request: it shows a prompt, raises a
 * ResultHolder's flag and waits on the holder until the flag is cleared, then returns the value
 * stored there. Because it blocks until a tap answers, it must run on the game thread rather than
 * the UI thread.
 */
package com.garlevan.teendopaanch.gameplay.strategy;

import com.garlevan.teendopaanch.card.Card;
import com.garlevan.teendopaanch.gameplay.GameView;
import com.garlevan.teendopaanch.gameplay.ResultHolder;
import com.garlevan.teendopaanch.layout.LayoutException;

import java.util.List;

/**
 * Seat 0: each choice is raised as a request on the GameView and waits until a tap answers it.
 */
public class HumanPlayer extends BaseStrategy {

	private GameView view;

	public HumanPlayer(GameView view) {
		this.view = view;
	}

	@Override
	public int chooseSuit() {
		return (Integer) await(view.getSuitResponse(), view.getSelectTrumpString());
	}

	/**
	 * A tapped card that does not follow suit is refused and the request raised again.
	 */
	@Override
	public Card chooseCard(int suit, int trump, List<Card> trick) {
		// canPlayInSuit comes from BaseStrategy. A refused card stays in the hand, and the same
		// request is raised again.
		Card card;
		do {
			card = (Card) await(view.getCardPlayResponse(), view.getCardPlayString());
		} while (!canPlayInSuit(suit, card));
		// Only the accepted card leaves the hand.
		cards.remove(card);
		return card;
	}

	@Override
	public Card pickCard(int trump) {
		Card card = (Card) await(view.getCardReturnResponse(), view.getCardReturnString());
		cards.remove(card);
		return card;
	}

	private Object await(ResultHolder request, String prompt) {
		view.setDisplayText(prompt);
		// Setting and testing the flag inside the holder's monitor, in a loop, means the wait ends
		// only once the flag is cleared, whatever else wakes the thread.
		synchronized (request) {
			request.setFlag(true);
			try {
				while (request.isFlag()) {
					request.wait();
				}
			} catch (InterruptedException e) {
				// An interrupt, as from stopGame, ends the seat's turn with a LayoutException
				// instead of a value.
				throw new LayoutException(e);
			}
		}
		// The prompt is cleared before the answer is read, so nothing is shown between requests.
		view.setDisplayText(null);
		return request.getValue();
	}
}
