/*
 * Declares a single size() query for implementing types.
 */
package com.eldato.util;

public interface Sized {
	public int size();
}
