/*
 * Holds a user's coin balance and market, together with lists of per-feature fees and
 * subscriptions. The nested fee and subscription classes are inner classes, so they need an
 * enclosing CoinStatus, and both mark an unset feature with -1.
 */
package com.gallerex.core.manager.data.social;

import java.util.ArrayList;

public class CoinStatus {
	public String userId;
	public int coins;
	public String market;
	public ArrayList<CoinStatusFees> fees;
	public ArrayList<CoinStatusSubscriptions> subscriptions;
	public class CoinStatusFees {
		public int feature = -1;
		public int days;
		public int coins;
	}
	public class CoinStatusSubscriptions {
		public int feature = -1;
		public String user_id;
		public String last_update_time;
		public String date_end;
		public String publish_time;
		public String date_start;
		public String market;
		public int auto_renew;
		public int renew_coins;
	}
}
