/*
 * Portfolio fragment subclass that adds nothing and inherits all behavior.
 */
package com.gallerex.fragments;

public class Fragment_Portfolio_Multiple extends Fragment_Portfolio
{

}
