/*
 * Quote screen variant supplying Fragment_Quote_Detail_CN as its detail fragment.
 */
package com.gallerex.fragments;

public class Fragment_Quote_CN extends Fragment_Quote
{
    protected BaseFragment createDetailFragment()
    {
        return (BaseFragment) new Fragment_Quote_Detail_CN();
    }
}
