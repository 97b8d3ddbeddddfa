/*
 * Shows the user's orders and trades as two pages of a ViewPager, with two header labels acting as
 * tabs. The arguments choose the first page shown. The pager reports page changes so the matching
 * label is marked selected, and label clicks move the pager. The left button navigates back
 * through the app's network manager.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Fragment_ME_Order_Trade extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager m_ViewPager;
    private TextView m_tvTitleOrder, m_tvTitleTrade;
    private OrderTradeAdapter m_Adapter;
    /**
     * Page to show, 0 for orders and 1 for trades; set in onCreate and by label clicks, while
     * swiping does not change it.
     */
    private int m_Index;
    public static final String KEY_SHOW_TYPE = "show_type";

    /**
     * FragmentStatePagerAdapter calls getItem for a page it holds no fragment or state for, and
     * this returns a fresh fragment each time: trades for position 1, orders for any other.
     */
    private class OrderTradeAdapter extends FragmentStatePagerAdapter {

        public OrderTradeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            return i == 1 ? new Fragment_Me_Trades() : new Fragment_Me_Orders();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // Only the exact string "trade" picks page 1; a missing key or any other value picks
            // 0. Removing the key means a later onCreate reading the same Bundle starts on orders.
            m_Index = "trade".equals(bundle.getString(KEY_SHOW_TYPE, "")) ? 1 : 0;
            bundle.remove(KEY_SHOW_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me_order_trade, container, false);
        m_Adapter = new OrderTradeAdapter(getChildFragmentManager());
        m_ViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        m_ViewPager.setAdapter(m_Adapter);
        m_ViewPager.addOnPageChangeListener(this);
        // This runs before the labels are looked up, so any page-change callback it triggers meets
        // the null check in setTitle; the setTitle call at the end of this method marks the labels
        // instead.
        m_ViewPager.setCurrentItem(m_Index);
        rootView.findViewById(R.id.leftBtn).setOnClickListener(this);
        m_tvTitleOrder = (TextView) rootView.findViewById(R.id.tv_select_left);
        m_tvTitleTrade = (TextView) rootView.findViewById(R.id.tv_select_right);
        m_tvTitleOrder.setOnClickListener(this);
        m_tvTitleTrade.setOnClickListener(this);
        setTitle(m_Index);
        return rootView;
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        setTitle(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.leftBtn) {
            ForexApplication.getInstance2().getNetworkManager().navigateBack();
        } else if (id == R.id.tv_select_left) {
            m_Index = 0;
            if (m_ViewPager != null) {
                m_ViewPager.setCurrentItem(m_Index);
            }
        } else if (id == R.id.tv_select_right) {
            m_Index = 1;
            if (m_ViewPager != null) {
                m_ViewPager.setCurrentItem(m_Index);
            }
        }
    }

    private void setTitle(int index) {
        // Both labels are assigned together in onCreateView, so checking one covers the other.
        if (m_tvTitleOrder != null) {
            m_tvTitleOrder.setSelected(index == 0);
            m_tvTitleTrade.setSelected(index == 1);
        }
    }
}
