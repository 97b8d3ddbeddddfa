/*
 * Shows a paged social post feed with pull-to-refresh. reloadData asks the post manager for the
 * first page (null label), and loadMore asks for the page at the label saved from the last
 * successful result. Each reply arrives as a PostListResult, filtered by matchesFeed against the
 * label in flight. It replaces the list (no feedKey) or appends to it, updates the next label and
 * hasMore, and requests counts for the received posts. ModuleNumEvent applies those counts to the
 * shown posts, and LikeResultEvent updates one post's like state. Event registration follows
 * onResume and onPause.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallerex.timeline.TimelineAdapter;
import com.gallerex.common.view.LoadMoreListView;
import com.gallerex.core.manager.data.social.SocialModuleNum;
import com.gallerex.core.manager.data.social.SocialPostItem;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_TimeLine_ChoosePostType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_Timelines extends BaseFragment {
    /**
     * Static, so it is shared by all instances; setting it forces a reload on the next onResume,
     * which then clears it.
     */
    public static boolean m_NeedRefrsh = false;

    protected View m_emptyView;
    protected SwipeRefreshLayout m_swipeContainer;
    protected LoadMoreListView m_listView;
    protected TimelineAdapter mAdapter;
    /**
     * Gates the load-more listener; cleared by reloadData and set from each successful result.
     */
    protected boolean m_hasMore;
    /**
     * Label of the request in flight (null for the first page); incoming results are matched
     * against it.
     */
    protected String m_currentLabel;
    /**
     * Label for the next page, taken from the last successful result and handed to loadMore.
     */
    protected String m_nextLabel;
    /**
     * Cached so the layout is inflated and wired only once, even when onCreateView runs again for
     * the same fragment.
     */
    private View m_rootView;
    /**
     * Tag/key pair sent with count requests and compared with incoming ModuleNumEvents.
     */
    protected String m_ModuleTag, m_ModuleKey;

    private void findViews(View selfView) {
        m_emptyView = selfView.findViewById(R.id.empty_view);
        m_listView = (LoadMoreListView) selfView.findViewById(R.id.listview);
        m_swipeContainer = (SwipeRefreshLayout) selfView.findViewById(R.id.swipe_container);
    }
    private void initControls() {
        mAdapter = new TimelineAdapter();
        m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        m_listView.setAdapter(mAdapter);

        m_listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public boolean canLoadMore() {
                return m_hasMore;
            }

            @Override
            public void loadMoreData() {
                loadMore();

            }

            @Override
            public void scrollHead(boolean head) {
                // Pull-to-refresh is enabled only while the list is scrolled to its head, so the
                // swipe does not fight normal scrolling.
                m_swipeContainer.setEnabled(head);
            }
        });
    }

    protected void initTitleBar(View view) {
        TitleBarHelper.setupTitleBar(view, R.string.timelines_title);
        ImageView rightBtn = (ImageView) view.findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.nav_bar_edit);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Popup_TimeLine_ChoosePostType(getActivity()).show();
            }
        });
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new TimelineAdapter();
        m_ModuleTag = "Timeline";
        m_ModuleKey = "fdtPost";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is reused, findViews, initControls and initTitleBar are skipped, so
        // listeners and the adapter are not set twice.
        if (m_rootView == null) {
            m_rootView = inflater.inflate(R.layout.fragment_timelines, container, false);
            findViews(m_rootView);
            initControls();
            initTitleBar(m_rootView);
        }
        return m_rootView;
    }

    public void onEvent(final SocialPostManager.ModuleNumEvent event) {
        // isEventListener requires m_ModuleTag to equal the event's moduleKey and m_ModuleKey to
        // equal its moduleId.
        if (event.numbers != null && isEventListener(event)) {
            List<SocialPostItem> posts = mAdapter.getData();
            if (posts != null) {
                // Works on a copy of the adapter's list and indexes it by postId; for duplicate
                // ids the last post wins.
                posts = new ArrayList<SocialPostItem>(posts);
                Map<String, SocialPostItem> mapper = new HashMap<String, SocialPostItem>();
                for (SocialPostItem post : posts)
                    mapper.put(post.postId, post);

                boolean needUpdate = false;
                for (SocialModuleNum num : event.numbers) {
                    SocialPostItem post = mapper.get(num.moduleId);
                    if (post != null)
                        needUpdate |= post.update(num);
                }
                if (needUpdate) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    public void onEvent(final SocialPostManager.LikeResultEvent pEvent) {
        // Only successful like results for the "fdtPost" module change anything.
        if ("fdtPost".equals(pEvent.moduleKey) && pEvent.status == SocialManager.ResultState.SUCCESS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<SocialPostItem> posts = mAdapter.getData();
                    if (posts != null) {
                        String id = pEvent.moduleId;
                        for (SocialPostItem post : posts) {
                            if (post.postId.equals(id)) {
                                // A like adds one; an unlike subtracts one but stops at 0, so 0
                                // stays 0. Only the first post with the id is updated.
                                post.liked = (pEvent.liked ? 1 : 0);
                                if (pEvent.liked)
                                    post.numLike++;
                                else
                                    post.numLike = Math.max(post.numLike - 1, 0);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    public void onEvent(final SocialPostManager.PostListResult pEvent) {
        if (isEventListener(pEvent)) {
            // Counts are requested only for a successful, non-empty page, using the ids of the
            // posts just received.
            if (pEvent.success && pEvent.posts != null && pEvent.posts.size() > 0) {
                List<String> moduleIds = new ArrayList<String>();
                for (SocialPostItem post : pEvent.posts)
                    moduleIds.add(post.postId);
                ForexApplication.getInstance2().getSocialManager().getPostManager()
                        .loadCountNums(m_ModuleTag, m_ModuleKey, moduleIds);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pEvent.success) {
                        m_nextLabel = pEvent.label;
                        m_hasMore = pEvent.hasMore;

                        // An empty feedKey marks a first-page reply, which replaces the list; any
                        // other reply appends the new posts.
                        if (TextUtils.isEmpty(pEvent.feedKey)) {
                            // from fresh
                            mAdapter.setData(pEvent.posts);
                            if (mAdapter.getCount() == 0) {
                                m_emptyView.setVisibility(View.VISIBLE);
                                m_listView.setVisibility(View.GONE);
                            } else {
                                m_emptyView.setVisibility(View.GONE);
                                m_listView.setVisibility(View.VISIBLE);
                                m_listView.setSelection(0);
                            }
                        } else {
                            // from load more
                            mAdapter.addData(pEvent.posts);
                        }
                    } else {
                        // On failure, existing posts stay visible; the empty view appears only
                        // when there is nothing to show.
                        if (mAdapter.getCount() == 0) {
                            m_emptyView.setVisibility(View.VISIBLE);
                            m_listView.setVisibility(View.GONE);
                        }
                    }

                    // Both the refresh spinner and the load-more footer are stopped after every
                    // accepted reply, successful or not.
                    m_swipeContainer.setRefreshing(false);
                    m_listView.finishLoading();
                }
            });
        }
    }

    protected boolean isEventListener(SocialPostManager.PostListResult pEvent) {
        // Which replies count as current is decided by matchesFeed, given the label of the latest
        // request.
        return pEvent.matchesFeed(m_currentLabel);
    }

    protected boolean isEventListener(SocialPostManager.ModuleNumEvent pEvent) {
        return TextUtils.equals(this.m_ModuleTag, pEvent.moduleKey) && TextUtils.equals(this.m_ModuleKey, pEvent.moduleId);
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().register(this);
        // Reloads when nothing is shown or when another screen has set the static flag; otherwise
        // it keeps the posts and only refreshes their counts.
        if (mAdapter.getCount() == 0 || m_NeedRefrsh) {
            m_listView.setSelection(0);
            m_NeedRefrsh = false;
            reloadData();
        } else {
            List<String> ids = new ArrayList<String>();
            for (SocialPostItem post : mAdapter.getData())
                ids.add(post.postId);
            ForexApplication.getInstance2().getSocialManager().getPostManager()
                    .loadCountNums(m_ModuleTag, m_ModuleKey, ids);
        }
    }

    protected void reloadData() {
        // Clearing hasMore blocks load-more until the first page answers with a new value.
        m_currentLabel = null;
        m_hasMore = false;
        ForexApplication.getInstance2().getSocialManager().getPostManager().loadFeed(m_currentLabel);
    }

    protected void loadMore() {
        // Promotes the saved next label to the in-flight label, so the reply is matched against
        // the page actually asked for.
        m_currentLabel = m_nextLabel;
        ForexApplication.getInstance2().getSocialManager().getPostManager().loadFeed(m_currentLabel);
    }
}
