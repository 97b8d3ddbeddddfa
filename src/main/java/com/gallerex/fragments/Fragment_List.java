/*
 * Base for list screens that load pages as the user scrolls. It inflates fragment_list, has the
 * subclass attach its adapter in bindValues, then installs the item-click and scroll listeners.
 * When scrolling stops with the last row's bottom flush with the list's bottom, it calls
 * queryNext. Subclasses supply bindValues, queryNext and onItemClick, and use showLoading and
 * hideLoading to toggle the progress bar.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public abstract class Fragment_List extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String DATA = "data_type";

    protected ListView mListView;

    private ProgressBar m_progressBar;


    private void initView(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.lv_data);
        m_progressBar = (ProgressBar) rootView.findViewById(R.id.group_member_progressBar);
        // Runs before the listeners are set, so the subclass adapter is in place and mListView is
        // already assigned when bindValues uses it.
        bindValues();
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScrollStateChanged gets no positions, so the latest values from onScroll are
            // cached here for it to use.
            private int m_nFirst = 0;
            private int m_nVisibleCount = 0;
            private int m_nTotalCount = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                m_nFirst = firstVisibleItem;
                m_nVisibleCount = visibleItemCount;
                m_nTotalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getChildAt counts only on-screen rows, so m_nVisibleCount - 1 is the last
                    // visible row; with no rows it is null and j becomes -1, which never equals
                    // the list height.
                    View v = mListView.getChildAt(m_nVisibleCount - 1);
                    int j = v == null ? -1 : v.getBottom();
                    // load the next page once the last item is fully shown
                    if ((m_nFirst + m_nVisibleCount) == m_nTotalCount && j == view.getHeight()) {
                        queryNext();
                    }
                } else {
                    // Any state other than idle, such as touch scrolling or a fling, hides the
                    // soft keyboard.
                    ForexApplication.getInstance2().getMainActivity().hideSoftKeyboard();
                }
            }
        });
    }

    public abstract void bindValues();

    @Override
    public void loginOK() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while BaseFragment.onCreate
        // runs.
        isAlone = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        initView(view);

        return view;
    }

    public abstract void queryNext();

    protected void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }


}
