/*
 * Plain data holder that pairs a coin id with a coin count kept as a string.
 */
package com.gallerex.core.manager.data.social;

public class AccountReset {
	public String coin_id;
	public String coin_num;
}
