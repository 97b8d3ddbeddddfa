/*
 * Shows the posts that match a search keyword in a pull-to-refresh list and loads more pages as
 * the user reaches the bottom. The keyword comes from the fragment arguments and doubles as the
 * title. onResume registers with the post manager's event bus and starts a search. Pulling down or
 * scrolling to the very end asks for more. Results arrive later as PostListEvent. That event
 * either replaces or extends the posts list that backs the DelegatingAdapter. onPause unregisters
 * this fragment and the SocialPostAdapter from their buses, so this fragment gets result events
 * only between resume and pause.
 */
package com.gallerex.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.f.net.RequestManager;
import com.gallerex.adapter.DelegatingAdapter;
import com.gallerex.adapter.ItemWrapper;
import com.gallerex.adapter.SocialPostAdapter;
import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.social.SocialPost;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Timelines_Search_Post extends BaseFragment {

    /**
     * Both nav buttons are hidden with INVISIBLE rather than GONE, so they keep their space in the
     * bar. The title shows the keyword, which stays null if the fragment had no arguments.
     */
    public void initTitleBar(View view)
    {
        m_titleView = (TextView)view.findViewById(R.id.textView1);
        m_titleView.setText(keyword);
        
        m_navBtn1 = (TextView)view.findViewById(R.id.button1);
        m_navBtn1.setVisibility(View.INVISIBLE);
        m_navBtn2 = (TextView)view.findViewById(R.id.button2);
        m_navBtn2.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Ends the swipe spinner, then empties the list when the event is a refresh, so a refresh
     * replaces the results and any other event appends to them. A null posts field still notifies
     * the adapter and hides the progress bar, so the loading state always ends.
     */
    public void onEvent(SocialPostManager.PostListEvent event)
    {
        m_swipeContainer.setRefreshing(false);
        
        if(event.isRefresh)
        {
            posts.clear();
        }
        
        if(event.posts != null)
        {
            for (SocialPost socialPost : event.posts) {
                // The list behind the adapter holds wrappers, not raw posts.
                ItemWrapper itemWrapper = new ItemWrapper(socialPost);
                posts.add(itemWrapper);
            }
        }
        m_postAdapter.notifyDataSetChanged();
        hideLoading();
    }
    
    /**
     * Like results come over the same bus but need no action on this screen.
     */
    public void onEvent(SocialPostManager.LikeResultEvent event)
    {
        
    }
    
    /**
     * Delegate that renders rows for m_postAdapter; it has its own event bus registration, which
     * is tied to onResume and onPause.
     */
    private SocialPostAdapter m_manager;
    
    private DelegatingAdapter m_postAdapter;
    /**
     * Shared by reference with m_postAdapter, so every change here must be followed by
     * notifyDataSetChanged, as onEvent does.
     */
    private List<ItemWrapper> posts = new ArrayList<ItemWrapper>();
    
    private ListView m_listView;
    private ProgressBar m_progressBar;
    private String keyword;

    
    private void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }
    
    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }
    
    
    private SwipeRefreshLayout m_swipeContainer;
    private RequestManager stm;
    
    /**
     * Last values reported by onScroll; onScrollStateChanged reads them to decide whether the end
     * of the list is reached.
     */
    private int m_nFirst;
    private int m_nTotalCount;
    private int m_nVisibleCount;    
    private TextView m_titleView;
    private TextView m_navBtn1;
    private TextView m_navBtn2;

	private ProgressDialog loading;
    
    /**
     * Results are not returned here; they come back through onEvent, which hides the progress bar
     * again.
     */
    private void reload()
    {    	
    	showLoading();
        ForexApplication.getInstance2().getSocialManager().getPostManager().searchPosts(keyword, true);
    }
    
    /**
     * Same search with the flag cleared; this is called only from the scroll listener once the end
     * is reached.
     */
    private void queryNext()
    {
		showLoading();
        ForexApplication.getInstance2().getSocialManager().getPostManager().searchPosts(keyword, false);
    }

    
    @Override
    public void onPause() {
        // Unregistering before super.onPause keeps result events from reaching the fragment while
        // it is paused.
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().unregister(this);
        m_manager.unregisterEventBus();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().register(this);

        m_manager.registerEventBus();
        
        // Every resume issues a new search, so coming back to this screen reloads the results.
        reload();
    }   
  
    
    @Override
    public void loginOK() {
    	
    }
    
    @Override
    public void onStart(){
        super.onStart();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stm = new RequestManager();
        
        // The keyword is read from the "record" argument; without arguments it stays null.
        Bundle args = getArguments();
        if(args!=null)
            keyword = args.getString("record");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(R.layout.page_search_post, container, false);
        
        m_progressBar = (ProgressBar) rootView.findViewById(R.id.search_post_progressBar);
        m_listView = (ListView) rootView.findViewById(R.id.list_view);
        m_listView.setVerticalScrollBarEnabled(false);
        m_listView.setDividerHeight(0);
        
        // ListView shows this view in place of the rows while the adapter is empty.
        m_listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        
        m_swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);    
        m_swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);
        
        // The adapter wraps the posts field directly, so onEvent's edits show up after
        // notifyDataSetChanged.
        m_postAdapter = new DelegatingAdapter(getActivity(), posts);
        m_manager = new SocialPostAdapter(getActivity());
        m_postAdapter.setDelegate(m_manager);
        m_listView.setAdapter(m_postAdapter);
        
        m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                reload(); 
            }
        });
        
        m_listView.setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_lightGray));
       
        m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
             
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Load the next page once scrolling stops with the last item fully at the bottom
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    {
                        // getChildAt takes an index among on-screen children, so m_nVisibleCount -
                        // 1 is the last visible row. If nothing is shown, child is null and bottom
                        // stays -1, which can never match the height.
                        View child = m_listView.getChildAt(m_nVisibleCount - 1);
                        int bottom = -1;
                        
                        if(child != null)
                            bottom = child.getBottom();
                        
                        // Both tests are needed: the first shows that the last adapter item is on
                        // screen, the second that it ends exactly at the list's bottom edge.
                        // Example: first 7, visible 3, total 10, and a last child bottom equal to
                        // the view height trigger queryNext.
                        if(((m_nVisibleCount + m_nFirst) == m_nTotalCount) && bottom == view.getHeight())
                            queryNext();
                            
                    }
                    
                }
                 
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // Only stored here; the load decision waits until scrolling goes idle.
                    m_nFirst = firstVisibleItem;
                    m_nVisibleCount = visibleItemCount;
                    m_nTotalCount = totalItemCount;
                }
            
        });
        
        initTitleBar(rootView);
        
        return rootView;
    }
    
    
}
