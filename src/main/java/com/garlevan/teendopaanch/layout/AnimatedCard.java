/*
 * An immutable triple of untyped values. CardAnimator casts them to a Card and two Integer
 * targets, so callers must store exactly those types or the casts there fail.
 */
package com.garlevan.teendopaanch.layout;

/**
 * An item with its target x and y, as CardAnimator moves it. LoadingView carries the view's width
 * and height in the first two.
 */
public class AnimatedCard {

	private final Object first;
	private final Object second;
	private final Object third;

	public AnimatedCard(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}

	public Object getThird() {
		return third;
	}
}
