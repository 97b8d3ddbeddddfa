/*
 * One trading position record: its ids, trade date and symbol as strings, and its quantity, price,
 * ac_pnl and pnl as doubles.
 */
package com.gallerex.core.manager.data.social;

public class SocialPosition
{
    public String positions_id;
    public String user_id;
    public String account_id;
    public String trade_date;
    public String symbol;
    public double qty;
    public double price;
    public double ac_pnl;
    public double pnl;
    public String date;
    public String create;
}
