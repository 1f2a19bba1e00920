/*
 * Declares the decisions a computer player makes: a discard given the trump, a card for a trick,
 * and a trump suit.
 */
package com.garlevan.teendopaanch.gameplay.strategy;

import com.garlevan.teendopaanch.card.Card;

import java.util.List;

public interface CardStrategy {

	public Card pickCard(int trump);
	
	public Card chooseCard(int suit, int trump, List<Card> trick);
	
	public int chooseSuit();
}
