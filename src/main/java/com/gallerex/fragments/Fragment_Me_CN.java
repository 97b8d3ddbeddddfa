/*
 * Same screen as Fragment_Me, but with Fragment_Me_Profile as its profile page.
 */
package com.gallerex.fragments;

public class Fragment_Me_CN extends Fragment_Me {

    @Override
    protected BaseFragment createFramgentProfile() {
        return(new Fragment_Me_Profile());
    }

}
