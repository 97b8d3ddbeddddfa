package com.gallerex.fragments;

/**
 * Row adapter of the quote screen's order, fill and position lists: Fragment_Me_Account_Base's
 * account list adapter, with nothing to clear and a settable title height.
 */
public abstract class Fragment_QuoteBaseAdapter<T> extends Fragment_Me_Account_Base.AccountBaseAdapter<T> {

    /** 0 keeps the account adapter's default title height. */
    private int mTitleHeight = 0;

    public void setTitleHeight(int height) {
        mTitleHeight = height;
    }

    @Override
    public int getTitleHeight() {
        return mTitleHeight != 0 ? mTitleHeight : super.getTitleHeight();
    }

    @Override
    public void clear() {
    }
}
