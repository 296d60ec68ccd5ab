/*
 * Turns any exception into an unchecked one, wrapping it only when it is checked.
 */
package com.jaldera.ellipsis.util;

/**
 * 受检异常转为运行时异常
 */
public class Exceptions {

	public static RuntimeException unchecked(Exception e) {
		return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
	}
}
