/*
 * Abstract base fragment that builds its layout in code: a full-size vertical LinearLayout holding
 * a single RecyclerView with a vertical LinearLayoutManager and a gray background. Subclasses
 * supply the adapter and their own event-bus registration. This class registers in onResume and
 * unregisters in onPause, so events are received only while the page is visible.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gallerex.forex.R;

public abstract class Fragment_Simple_RecyclerView extends BaseFragment {
    private LinearLayout mRootView;
    private RecyclerView mRecyclerView;

    /**
     * Returns null until onCreateView has run, and the same applies to getRecyclerView.
     */
    public LinearLayout getRootView() {
        return mRootView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Called once in each onCreateView, before the list is attached, so a subclass must be able to
     * return its adapter by then.
     */
    public abstract RecyclerView.Adapter getAdapter();

    /**
     * Called from every onResume and paired with unregisterEventBus in onPause, so a subclass
     * should register exactly once per call.
     */
    public abstract void registerEventBus();

    public abstract void unregisterEventBus();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT);
        mRootView.setLayoutParams(params);
        mRootView.setOrientation(LinearLayout.VERTICAL);


        mRecyclerView = new RecyclerView(getContext());

        RecyclerView.LayoutParams params0 = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView
                .LayoutParams.MATCH_PARENT);
        mRecyclerView.setLayoutParams(params0);
        mRecyclerView.setBackgroundResource(R.color.normal_gray_back);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is fixed when the view is built; switching adapters later needs
        // getRecyclerView().setAdapter.
        mRecyclerView.setAdapter(getAdapter());


        mRootView.addView(mRecyclerView);

        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();

    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
    }
}
