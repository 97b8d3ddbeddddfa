/*
 * Shows a scrolling list of top traders and pages more in when the user stops at the bottom.
 * onResume registers the fragment and its adapter on the social user manager's event bus, requests
 * traders with loadTopTraders(true), empties m_listData and shows the spinner; onPause unregisters
 * both. Each TopTraderListEvent appends traders and hides the spinner, while the scroll listener
 * stores positions in fields and calls queryNext once scrolling stops at the very end.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.adapter.TopTraderAdapter;
import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.data.social.SocialTopTrader;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Fragment_Find_People_Top_Traders extends BaseFragment {

    private TopTraderAdapter m_adapterTopTraders;
    private ArrayList<SocialTopTrader> m_listData;
    private ListView m_lvTopTrader;
    private ProgressBar m_progressBar;
    private View m_vEmpty;
    private AppSettings.Market mMarket;

    /**
     * Last positions reported by onScroll; onScrollStateChanged receives none of its own and reads
     * these to tell whether the end of the list is showing.
     */
    private int m_nFirst;
    private int m_nVisibleCount;
    private int m_nTotalCount;

    /**
     * INVISIBLE, unlike GONE, keeps the spinner's space reserved in the layout.
     */
    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing while the manager reports no more traders, so stopping at the end again sends
     * no request; otherwise the spinner stays up until the TopTraderListEvent handler hides it.
     */
    private void queryNext() {
        if (ForexApplication.getInstance2().getSocialManager().getSocialUserManager().hasMoreTopTraders()) {
            showLoading();

            ForexApplication.getInstance2().getSocialManager().getSocialUserManager().loadTopTraders(false);
        }
    }

    private void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isAlone = true;

        // The market id comes from the "extra_which_market" argument when present; otherwise the
        // app's default market is used.
        if (getArguments() != null && getArguments().containsKey("extra_which_market")) {
            String id = getArguments().getString("extra_which_market");
            mMarket = AppSettings.Market.getAppMarket(id);
        } else {
            mMarket = AppSettings.Market.getAppMarket();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.find_people_list, null);

        m_lvTopTrader = (ListView) rootView.findViewById(R.id.find_people_list);

        // Passed to the adapter here; onResume clears it and each TopTraderListEvent appends to it
        // before the adapter is refreshed.
        m_listData = new ArrayList<SocialTopTrader>();
        m_adapterTopTraders = new TopTraderAdapter(getActivity(), m_listData);

        m_lvTopTrader.setAdapter(m_adapterTopTraders);
        m_lvTopTrader.setDivider(null);
        m_lvTopTrader.setDividerHeight(0);
        m_lvTopTrader.setVerticalScrollBarEnabled(false);
        m_lvTopTrader.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                m_nFirst = firstVisibleItem;
                m_nVisibleCount = visibleItemCount;
                m_nTotalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                boolean loadMore =
                    i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

                if (loadMore) {
                    // Child indexes count from the first visible row, so m_nVisibleCount - 1 is
                    // the bottom visible row; with no visible rows the index is -1, getChildAt
                    // returns null and the height becomes -1, which never matches.
                    View lastItem = m_lvTopTrader.getChildAt(m_nVisibleCount - 1);
                    int lastItemVisibleHeight = lastItem == null ? -1 : lastItem.getBottom();

                    // Both must hold, e.g. first 10 + visible 5 == total 15 means the final row is
                    // on screen, and its bottom equal to the list height means it is fully shown
                    // rather than cut off.
                    if (m_nVisibleCount + m_nFirst == m_nTotalCount && lastItemVisibleHeight == absListView.getHeight()) {
                        queryNext();
                    }
                }
            }
        });

        m_progressBar = (ProgressBar) rootView.findViewById(R.id.find_people_list_progress);

        m_vEmpty = rootView.findViewById(android.R.id.empty);
        TextView tvEmpty = (TextView) m_vEmpty.findViewById(R.id.list_empty_view_tv);
        tvEmpty.setText(R.string.sys_no_results);
        m_lvTopTrader.setEmptyView(m_vEmpty);
        
        return rootView;
    }

    /**
     * Only events tagged "type_popular" apply; the event's phoneNumber is matched against each
     * trader's user_id and its emailAddress becomes that trader's isfollowing value, stopping at
     * the first match. The adapter is refreshed even when nothing matched.
     */
    public void onEvent(SocialUserManager.AccountInfo event) {
        if ("type_popular".equals(event.userId)) {
            for (SocialTopTrader item : m_listData) {
                if (!TextUtils.isEmpty(event.phoneNumber) && event.phoneNumber.equals(item.user_id)) {
                    item.isfollowing = event.emailAddress;
                    break;
                }
            }

            m_adapterTopTraders.notifyDataSetChanged();
        }
    }

    public void onEvent(SocialUserManager.TopTraderListEvent event) {
        ArrayList<SocialTopTrader> arrTraders = event.traders;
        // Results arriving after the view is gone, or with a status other than SUCCESS, are
        // dropped, but the spinner is still hidden below.
        if (getActivity() != null && getView() != null && event.status == SocialManager.ResultState.SUCCESS) {

            if (arrTraders != null) {
                for (int nLoop = 0; nLoop < arrTraders.size(); nLoop++) {
                    // Traders with a null or empty user_id are skipped; the rest go after rows
                    // added by earlier pages.
                    if (!TextUtils.isEmpty(arrTraders.get(nLoop).user_id)) {
                        m_listData.add(arrTraders.get(nLoop));
                    }
                }

                m_adapterTopTraders.replaceTraders(m_listData);
            }

            m_adapterTopTraders.notifyDataSetChanged();
        }

        hideLoading();
    }

    @Override
    public void onPause() {
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
        if (m_adapterTopTraders != null) {
            m_adapterTopTraders.unregisterBus();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
        if (m_adapterTopTraders != null) {
            m_adapterTopTraders.registerBus();
        }

        // Every resume requests traders again and empties m_listData, so the next
        // TopTraderListEvent fills it instead of adding to rows from before the pause.
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().loadTopTraders(true);
        m_listData.clear();
        showLoading();
    }
}
