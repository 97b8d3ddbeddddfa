/*
 * Supplies random non-negative int task ids and random UUID strings.
 */
package com.f.net;

import java.util.UUID;

public class RandomIds {
	public static int randomId() {
		return (int) (Math.random() * Integer.MAX_VALUE);
	}

	public static String randomUuid() {
		return "" + UUID.randomUUID();
	}
}
