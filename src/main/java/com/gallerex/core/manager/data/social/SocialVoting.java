/*
 * Tallies votes on one symbol: the total, bullish and bearish counts as ints, and myvote as a
 * string.
 */
package com.gallerex.core.manager.data.social;

public class SocialVoting
{
    public String symbol;
    public int votes;
    public int bullish;
    public int bearish;
    public String myvote;
}
