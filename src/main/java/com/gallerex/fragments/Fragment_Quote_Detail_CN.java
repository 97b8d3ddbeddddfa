/*
 * Quote detail subclass that adds nothing and inherits all behavior.
 */
package com.gallerex.fragments;

public class Fragment_Quote_Detail_CN extends Fragment_Quote_Detail
{

}
