/*
 * Wraps any exception in an unchecked one, so callers need not declare it.
 */
package com.garlevan.teendopaanch.layout;

public class LayoutException extends RuntimeException {

    public LayoutException(Exception e) {
        super(e);
    }
}
