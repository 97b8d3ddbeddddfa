/*
 * Shares symbol lookup, fast mode, event registration and an empty placeholder among per-symbol
 * order list fragments. In onCreate it resolves mSymbol from the symbol code stored by buildArgs.
 * In onResume it copies the fast-mode flag from a parent Fragment_Quote, and FastModeEvent keeps
 * it current after that. It registers on both the default EventBus and the order manager's own
 * bus, so subclasses' onEvent methods receive events from either. Subclasses build their rows and
 * call showEmptyView or hideEmptyView to swap a placeholder in and out of the root view.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public abstract class Fragment_Order extends Fragment_Simple_RecyclerView {

    /**
     * Argument key written by buildArgs and read by getSymbolFromArgs.
     */
    public static final String KEY_SYMBOL_CODE = "key.symbol.code";

    protected QuoteSymbol mSymbol; // 品种

    protected View mEmptyView;

    /**
     * Posting UpdateQuoteEvent when a popup closes lets the quote screen refresh.
     */
    PopupDialog.DismissListener m_PopupDismissListener = new PopupDialog.DismissListener() {
        @Override
        public void onDismiss() {
            EventBus.getDefault().post(new Fragment_Quote.UpdateQuoteEvent());
        }
    };
    private boolean mIsFastMode;

    public static Bundle buildArgs(String symbolCode) {
        Bundle args = new Bundle();
        args.putString(KEY_SYMBOL_CODE, symbolCode);
        return args;
    }

    /**
     * Applies only when nested in Fragment_Quote; otherwise the flag keeps its last value, false
     * by default.
     */
    private void initFastMode() {
        if (getParentFragment() instanceof Fragment_Quote) {
            final boolean fastMode = ((Fragment_Quote) getParentFragment()).getFastMode();
            setFastMode(fastMode);
        }
    }

    /**
     * Returns false and opens view 70001 when the market's connection is not logged in; callers
     * should stop on false.
     */
    protected static boolean isLogin(MarketQuotes market) {
        if (!ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(market)) // 未登录
        {
            BaseApplication.getInstance().getNetworkManager().showView(70001, null,
                    false);
            return false;
        }
        return true;
    }

    /**
     * Same check and outcome as isLogin: false, plus view 70001, when the market is not logged in.
     */
    protected static boolean isServerUpdating(MarketQuotes market) {
        if (!ForexApplication.getInstance2().getConnectManager().isMarketLoggedIn(market)) // 未登录
        {
            BaseApplication.getInstance().getNetworkManager().showView(70001, null,
                    false);
            return false;
        }
        return true;
    }

    /**
     * Leaves mSymbol unchanged when no arguments were set; otherwise mSymbol is whatever the quote
     * manager returns for the code.
     */
    protected void getSymbolFromArgs() {
        // get symbol
        if (getArguments() != null) {
            final String symbolCode = getArguments().getString(KEY_SYMBOL_CODE);
            mSymbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(symbolCode);
        }
    }

    /**
     * Detaches the placeholder and drops the reference, so the next showEmptyView inflates a fresh
     * one; the list then gets the gray background.
     */
    public void hideEmptyView() {
        if (mEmptyView != null) {
            ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
            mEmptyView = null;
        }
        getRecyclerView().setBackgroundResource(R.color.normal_gray_back);
    }

    public boolean isFastMode() {
        return mIsFastMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSymbolFromArgs();
    }

    public void onEvent(Fragment_Quote.FastModeEvent event) {
        setFastMode(event.isFastMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        initFastMode();
    }

    @Override
    public void registerEventBus() {
        EventBus.getDefault().register(this);
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
    }

    public void setFastMode(boolean fastMode) {
        mIsFastMode = fastMode;
    }

    /**
     * Detaching first keeps the same view from being added twice; an existing view is reused
     * rather than inflated again.
     */
    public void showEmptyView() {
        if (mEmptyView != null) {
            ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
        }

        if (mEmptyView == null) {
            mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.quote_empty_view, null, false);
        }

        // Index 1 puts the placeholder after the root's first child, which in the subclasses is
        // the column header added at index 0.
        getRootView().addView(mEmptyView, 1);
        getRecyclerView().setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    public void unregisterEventBus() {
        // Mirrors registerEventBus by leaving both buses.
        EventBus.getDefault().unregister(this);
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
    }
}
