package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Detail page of a quote in the older quote screen (base of Fragment_Quote_Detail_CN, which only
 * Fragment_Quote_CN creates). It shows an empty page.
 */
public class Fragment_Quote_Detail extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void loginOK() {

    }
}
