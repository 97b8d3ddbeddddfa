/*
 * Serializable contest record with public fields. Most are strings even where they hold counts or
 * switches, such as Enabled, ContestEnable and ContestMaxCoins. A few booleans cover eligibility,
 * school contest, school setting and membership.
 */
package com.gallerex.core.manager.data.social;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM derives one from the field set. Changing fields changes
 * that id.
 */
public class SocialContest implements Serializable {
	public String ContestID;
	public String m_strTimeRange;
	public String ContestName;
	public String ContestTitle;
	public String Description;
	public boolean Eligibility;
	public String EndDate;
	public String StartDate;
	public String ContestReward;
	public String ContestBonus;
	/**
	 * Defaults to "1" when the source does not set it.
	 */
	public String ContestVesion = "1";
	public String ContestJoinButton;
	public String ContestEnable;
	public String ContestMaxCoins;
	public boolean IsSchoolContest;
	public String CoinName;
	public boolean UserSchoolSetting;
	public String CoinMark;
	public String PriceUnit;
	public String ContestantsCurrentTotal;
	public String ContestActiveUserSum;
	public String Enabled;
	public boolean InContest;
	public String CanInviteFriends;
	public String ContestPhoto;
	public String ContestIcon;
	public String ContestJoinIcon;
	public String ContestCurrentAmount;
	public String CreateTime;
	/**
	 * Starts false.
	 */
	public boolean isLoading = false;
	/**
	 * Prints only twelve fields, one name=value pair per line, followed by a separator line.
	 * Rewards, coins, counts and times are left out, so this output cannot be used to compare two
	 * contests.
	 */
	public String toString() {
		String ret = "ContestName=" + ContestName + "\n";
		ret += "ContestTitle=" + ContestTitle + "\n";
		ret += "Eligibility=" + Eligibility + "\n";
		ret += "EndDate=" + EndDate + "\n";
		ret += "ContestID=" + ContestID + "\n";
		ret += "StartDate=" + StartDate + "\n";
		ret += "Enabled=" + Enabled + "\n";
		ret += "InContest=" + InContest + "\n";
		ret += "ContestPhoto=" + ContestPhoto + "\n";
		ret += "ContestIcon=" + ContestIcon + "\n";
		ret += "ContestJoinIcon=" + ContestJoinIcon + "\n";
		ret += "Description=" + Description + "\n";
		ret += "=============================================================\n";
		return ret;
	}
}
