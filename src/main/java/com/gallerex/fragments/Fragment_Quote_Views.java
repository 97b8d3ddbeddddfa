package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Symbol vote page of the quote screen (Fragment_Quote.createCommentFragment, which nothing calls).
 * It takes the quote screen's arguments and shows an empty page.
 */
public class Fragment_Quote_Views extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void loginOK() {

    }
}
