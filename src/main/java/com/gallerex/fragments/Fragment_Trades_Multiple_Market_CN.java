/*
 * Trades fragment subclass that adds nothing and inherits all behavior.
 */
package com.gallerex.fragments;

public class Fragment_Trades_Multiple_Market_CN extends Fragment_Trades_Multiple_Market
{

}
