/*
 * Shows a paged, pull-to-refresh list of social users for one target ID and list mode taken from
 * the fragment arguments. Pages are requested through the profile manager's loadUserListPage, and
 * results come back as UserListEvent on that manager's event bus, which the fragment joins in
 * onResume and leaves in onPause. onEvent, run on the UI thread, replaces or appends the data,
 * stores the paging label and the more-pages flag, and stops both loading indicators. Each resume
 * restarts from the first page through reloadData.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.adapter.SocialUserAdapter;
import com.gallerex.common.view.LoadMoreListView;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Timelines_User_List extends BaseFragment
{

    /**
     * Argument keys a caller puts in the fragment's Bundle; onCreate reads the target ID as a
     * String and the mode as a Serializable UserListMode.
     */
    public static final String USER_LIST_TARGETID_TAG = "UserListTargetIDTag";
    public static final String USER_LIST_MODE_TAG = "UserListModeTag";
    private View m_rootView;
    protected LoadMoreListView m_listView;
    protected SwipeRefreshLayout m_swipeContainer;

    private String m_strTitle = null;
    private String m_strTargetID = null;;
    /**
     * The LIKES default is overwritten in onCreate, with null if the arguments hold no mode.
     */
    private SocialProfileManager.UserListMode m_mode = SocialProfileManager.UserListMode.LIKES;

    /**
     * Paging cursor: null requests the first page, and each UserListEvent replaces it with its
     * label.
     */
    protected String m_currentLabel;
    /**
     * Answers the list's canLoadMore, so no further page is requested until an event reports more.
     */
    protected boolean m_hasMore;

    private List<SocialUser> m_listData;
    private SocialUserAdapter m_adapter;

    /**
     * False between the adapter's beforeClick and afterClick callbacks; onBackPress returns its
     * inverse.
     */
    private boolean m_CanBack = true;

    private void findViews(View pView)
    {
        m_listView = (LoadMoreListView) pView.findViewById(R.id.listview);
        View emptyView = pView.findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(android.R.id.empty)).setText(R.string.no_content);
        // The list shows this view, with the no-content text, whenever the adapter has no rows.
        m_listView.setEmptyView(emptyView);

        m_swipeContainer = (SwipeRefreshLayout) pView.findViewById(R.id.swipe_container);
    }

    private void initControls()
    {
        // The adapter starts on the empty list built in onCreate, so onCreate must run first;
        // later data arrives through updateData.
        m_adapter = new SocialUserAdapter(m_listData, this.getContext());
        m_adapter.setCallback(new SocialUserAdapter.AdapterCallback() {
            @Override
            public void reload() {
                reloadData();
            }

            @Override
            public void beforeClick() {
                m_CanBack = false;
            }

            @Override
            public void afterClick() {
                m_CanBack = true;
            }
        });

        m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadData();
            }

        });

        m_listView.setAdapter(m_adapter);

        m_listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public boolean canLoadMore() {
                return m_hasMore;
            }

            @Override
            public void scrollHead(boolean isIn) {
                // Swipe-to-refresh is enabled only while the list reports true for scrollHead.
                m_swipeContainer.setEnabled(isIn);
            }

            @Override
            public void loadMoreData() {
                loadMore();
            }
        });
    }
    protected void initTitleBar(View pView)
    {
        TitleBarHelper.setupTitleBar(pView, m_strTitle);
    }

    protected void loadMore()
    {
        // The label from the last page event is passed as the paging cursor.
        ForexApplication.getInstance2().getSocialManager().getProfileManager().loadUserListPage(m_strTargetID, m_mode, m_currentLabel);
    }

    @Override
    public boolean onBackPress()
    {
        return !m_CanBack;
    }

    @Override
    public void loginOK()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        m_strTitle = args.getString("AppTitleTag", getString(R.string.timelines_user_list_title)) ;
        m_strTargetID = args.getString(USER_LIST_TARGETID_TAG, "");
        m_mode = (SocialProfileManager.UserListMode) args.getSerializable(USER_LIST_MODE_TAG);

        m_listData = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view is kept and returned again on later calls, so views and listeners are set
        // up once; findViews must precede initControls, which uses the views it finds.
        if ( m_rootView == null )
        {
            // Inflate the layout for this fragment
            m_rootView = inflater.inflate(R.layout.fragment_timelines, container, false);
            findViews(m_rootView);
            initControls();
            initTitleBar(m_rootView);
        }
        return m_rootView;
    }

    public void onEvent(final SocialPostManager.UserListEvent pEvent)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A first-page event replaces the list and a later page is appended; both update the
                // paging label and m_hasMore, and every event still stops both loading indicators.
                List<SocialUser> users = new ArrayList<>();
                // A new list is built rather than changing the old one; with 20 users shown, a
                // later page of 20 gives 40, while a first page of 5 gives 5.
                if (!pEvent.first)
                {
                    users.addAll(m_listData);
                }
                users.addAll(pEvent.users);
                m_listData = users;
                m_hasMore = pEvent.hasMore;
                m_adapter.updateData(m_listData);
                // The stored label becomes the cursor that the next loadMore sends.
                m_currentLabel = pEvent.label;

                m_swipeContainer.setRefreshing(false);
                m_listView.finishLoading();
            }
        });

    }

    @Override
    public void onPause()
    {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);

        m_adapter.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering before reloadData lets the response to that request reach onEvent.
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);

        m_adapter.resume();

        reloadData();

    }

    protected void reloadData()
    {
        // Clearing the cursor asks for the first page, and clearing the flag blocks loadMore until
        // that page's event arrives.
        m_currentLabel = null;
        m_hasMore = false;

        m_adapter.reset();

        ForexApplication.getInstance2().getSocialManager().getProfileManager().loadUserListPage(m_strTargetID, m_mode, m_currentLabel);
    }

}
