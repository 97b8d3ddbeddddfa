/*
 * Serializable holder of four integer fuel counters, among them the amount held and the maximum
 * limit.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;

public class Fuel implements Serializable{
	public int fuelCanChangeLimit;
	public int fuelChangeCoinQuantity;
	public int fuelHold;
	public int fuelMaxLimit;
}
