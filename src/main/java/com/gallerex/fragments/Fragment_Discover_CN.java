/*
 * Adds nothing to Fragment_Discover and inherits all of its behavior unchanged.
 */
package com.gallerex.fragments;

public class Fragment_Discover_CN extends Fragment_Discover
{

}
