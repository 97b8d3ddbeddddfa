/*
 * Adds load-more paging to a ListView. When scrolling stops with the last row visible, a footer
 * spinner is shown and the LoadMoreListener is asked for data once, until finishLoading is called.
 * The view acts as its own scroll listener and forwards every scroll callback to any listener set
 * through setOnScrollListener.
 */
package com.gallerex.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gallerex.common.log.LogUtils;
import com.gallerex.forex.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener
{
    public interface LoadMoreListener
    {
        boolean canLoadMore();

        void loadMoreData();

        void scrollHead(boolean head);
    }

    private View footerView;
    private boolean isLoading;

    private LoadMoreListener loadMoreListener;
    private ProgressBar progressBar;
    private AbsListView.OnScrollListener userScrollListener;
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;

    public LoadMoreListView(Context context)
    {
        super(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void finishLoading()
    {
        // Must be called after each loadMoreData to allow the next trigger; progressBar exists
        // only after onFinishInflate, so the view must be inflated from XML.
        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // super is used to get past the override below, which would otherwise store this view as
        // the caller's listener.
        super.setOnScrollListener(this);
        setCacheColorHint(Color.TRANSPARENT);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.listview_loadmore_footer, this, false);
        progressBar = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);
        addFooterView(footerView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (userScrollListener != null)
        {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Cached for onScrollStateChanged, which receives only the scroll state.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (userScrollListener != null)
        {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null)
        {
            // Reports whether the first row is at the top each time scrolling stops.
            loadMoreListener.scrollHead(view.getFirstVisiblePosition() == 0 ? true : false);
        }
        // Example: first 10, visible 6 and total 16 gives 16 >= 16, so loading starts; the total
        // includes the footer row, and isLoading blocks repeat calls.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && scrollState == SCROLL_STATE_IDLE && !isLoading && loadMoreListener != null && loadMoreListener.canLoadMore())
        {
            isLoading = true;
            progressBar.setVisibility(View.VISIBLE);
            LogUtils.error("jdoe", "timeline load more");
            loadMoreListener.loadMoreData();
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener)
    {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener)
    {
        // Stores the caller's listener instead of replacing this one, so load-more detection keeps
        // working.
        userScrollListener = listener;
    }
}
