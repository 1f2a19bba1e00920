/*
 * Moves cards in a straight line, blocking the calling thread: each step places every card a
 * fraction of the way along, draws a frame through GameSurface.refresh, then sleeps.
 */
package com.garlevan.teendopaanch.layout;

import com.garlevan.teendopaanch.card.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves cards to their targets in STEPS steps, redrawing the view and sleeping the given delay
 * after each step, so the layout's speedDelay sets the pace.
 */
public class CardAnimator {

	private static final int STEPS = 10;

	public static void animate(Card card, int x, int y, int delay, GameSurface view) {
		List<AnimatedCard> moves = new ArrayList<>();
		moves.add(new AnimatedCard(card, x, y));
		animate(moves, delay, view);
	}

	/**
	 * Moves every card together, each from where it is to its own target.
	 */
	public static void animate(List<AnimatedCard> moves, int delay, GameSurface view) {
		// Start points are recorded once, before any card moves, because reading them again
		// mid-move would shift each step's origin.
		int[] fromX = new int[moves.size()];
		int[] fromY = new int[moves.size()];
		for (int i = 0; i < moves.size(); i++) {
			Card card = (Card) moves.get(i).getFirst();
			fromX[i] = card.getX();
			fromY[i] = card.getY();
		}
		for (int step = 1; step <= STEPS; step++) {
			for (int i = 0; i < moves.size(); i++) {
				AnimatedCard move = moves.get(i);
				Card card = (Card) move.getFirst();
				// Integer arithmetic, multiplying before dividing: a move from 0 to 95 gives 9,
				// 19, 28, and so on, and lands exactly on 95 at step 10.
				card.setX(fromX[i] + ((Integer) move.getSecond() - fromX[i]) * step / STEPS);
				card.setY(fromY[i] + ((Integer) move.getThird() - fromY[i]) * step / STEPS);
			}
			view.refresh();
			// Because of this sleep, interrupting the game thread ends the animation with a
			// LayoutException, leaving the cards part way.
			AdHelper.sleep(delay);
		}
	}
}
