/*
 * Extends Purchase with currency, regular and discounted prices, credit value, product and package
 * identifiers, and a free-form map of string parameters.
 */
package com.gallerex.core.manager.data.social;

import java.util.HashMap;

public class Product extends Purchase {
	public String currency;
	public float price;
	public float discountedPrice;
	public String discountPercent;
	public String lastupdatetime;
	public float creditValue;
	public String productId;
	public String packageName;
	public HashMap<String, String> params;
}
