/*
 * Base fragment for a paged, endlessly scrolling list whose pages come from a loader with id 0.
 * Subclasses supply the layout, the row adapter and the loading message through abstract methods.
 * onViewCreated finds the views and wraps the row adapter in a HeaderFooterAdapter with a loading
 * footer. onActivityCreated must run after that: it starts the loader and the scroll listener.
 * When scrolling stops, the next page index goes to restartLoader through the args Bundle.
 * onLoadFinished merges each result into items, advances page and hasMore, and switches between
 * progress bar, empty view and list.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.adapter.HeaderFooterAdapter;
import com.gallerex.adapter.ViewHolderListAdapter;
import com.gallerex.util.ViewFinder;
import com.gallerex.util.ViewUtils;
import com.gallerex.forex.R;
import com.gallerex.views.LoadMoreFooter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPageFragment<E> extends BaseFragment implements LoaderManager.LoaderCallbacks<List<E>>,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

  /**
   * Key in the loader args Bundle; isForceRefresh reads it and treats a null Bundle or a missing
   * key as false.
   */
  private static final String FORCE_REFRESH = "forceRefresh";
  /**
   * Public so loaders can read the requested page index and size from their args Bundle.
   */
  public static final String PAGE_INDEX = "page.index";
  public static final String PAGE_SIZE = "page.size";
  public static final int DEFAULT_PAGE_SIZE = 10;
  /**
   * True once setListShown has switched from the progress bar to content (list or empty view);
   * onDestroyView resets it.
   */
  protected boolean listShown;
  protected View emptyView;
  protected View progressBar;
  protected ListView listView;
  protected ViewFinder finder;

  private LoadMoreFooter loadingIndicator;
  private SwipeRefreshLayout swipeLayout;
  /**
   * Updated by onScrollStateChanged and onScroll; isScrollCompleted needs an idle state and a
   * visible count above zero.
   */
  int currentScrollState;
  int currentFirstVisibleItem;
  int currentVisibleItemCount;
  /**
   * 1-based index of the next page to request. It advances after every newly loaded result (not a
   * redelivered one) and is reset to 1 by forceRefresh and onLoaderReset.
   */
  private int page = 1;
  /**
   * Compared by reference, so a result the loader redelivers does not advance the page again.
   */
  private List<E> lastResult;
  private int pageSize = DEFAULT_PAGE_SIZE;
  /**
   * Becomes false once a page comes back shorter than pageSize, which stops further paging until
   * forceRefresh or onLoaderReset.
   */
  private boolean hasMore = true;
  /**
   * Set by showMore and refresh and cleared in onLoadFinish; while either is set,
   * isScrollCompleted requests no other page.
   */
  private boolean isLoadingMore = false;
  private boolean isLoadging = false;

  /**
   * All items loaded so far across pages, without duplicates by equals; it is not cleared in
   * onDestroyView.
   */
  protected List<E> items = new ArrayList<E>();

  protected boolean isUsable() {
    return getActivity() != null;
  }

  public ListPageFragment<E> setListShown(boolean animate) {
    return setListShown(animate, true);
  }

  /**
   * Switch list visibility
   *
   * @param shown
   * @param animate
   * @return this fragment
   */
  public ListPageFragment<E> setListShown(final boolean shown, final boolean animate) {
    if (!isUsable()) {
      return this;
    }

    // Even with no state change, a shown list still re-chooses between list and empty view,
    // because items may have changed.
    if (shown == listShown) {
      if (shown) {
        if (items.isEmpty()) {
          hide(listView).show(emptyView);
        } else {
          hide(emptyView).show(listView);
        }
      }
      return this;
    }

    // Example: the first load returns nothing, so shown goes from false to true with empty items;
    // the progress bar hides and the empty view fades in.
    this.listShown = shown;
    if (shown) {
      if (!items.isEmpty()) {
        hide(progressBar).hide(emptyView).fadeIn(listView, animate).show(listView);
      } else {
        hide(progressBar).hide(listView).fadeIn(emptyView, animate).show(emptyView);
      }
    } else {
      hide(listView).hide(emptyView).fadeIn(progressBar, animate).show(progressBar);
    }

    return this;
  }

  private ListPageFragment<E> show(View view) {
    ViewUtils.setHidden(view, false);
    return this;
  }

  private ListPageFragment<E> hide(View view) {
    ViewUtils.setHidden(view, true);
    return this;
  }


  private ListPageFragment<E> fadeIn(View view, boolean animate) {
    if (view != null) {
      if (animate) {
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
      } else {
        view.clearAnimation();
      }
    }
    return this;
  }

  /**
   * Notify list adapter that the data set has changed. This will cause the list to refresh
   *
   * @return this fragment
   */
  protected ListPageFragment<E> notifyDataSetChanged() {
    // Null when the view is destroyed or no adapter is set yet.
    HeaderFooterAdapter<ViewHolderListAdapter> listAdapter = getListAdapter();
    if (listAdapter != null) {
      BaseAdapter adapter = listAdapter.getDataAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    return this;
  }

  /**
   * Modify empty text
   *
   * @param message Message resource ID
   * @return this fragment
   */
  protected ListPageFragment<E> setEmptyText(final int message) {
    if (emptyView != null) {
      ((TextView) emptyView.findViewById(android.R.id.empty)).setText(message);
    }
    return this;
  }

  /**
   * Modify empty text
   *
   * @param message
   * @return this fragment
   */
  protected ListPageFragment<E> setEmptyText(final String message) {
    if (emptyView != null) {
      ((TextView) emptyView.findViewById(android.R.id.empty)).setText(message);
    }
    return this;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    // Items kept from before the view was recreated are shown at once, without animation.
    if (!items.isEmpty()) {
      setListShown(true, false);
    }

    // The same id 0 is used by restartLoader. initLoader may hand back a loader's earlier result,
    // and lastResult exists to catch that.
    getLoaderManager().initLoader(0, null, this);
    getListView().setOnScrollListener(this);

  }

  protected static boolean isForceRefresh(Bundle bundle) {
    return bundle != null && bundle.getBoolean(FORCE_REFRESH, false);
  }

  private void showMore() {
    // Example: after the first page loads, page is 2, so this requests PAGE_INDEX 2 with the
    // footer visible.
    isLoadingMore = true;
    loadingIndicator.setFooterAdded(true);
    Bundle bundle = new Bundle();
    bundle.putBoolean(FORCE_REFRESH, false);
    bundle.putInt(PAGE_INDEX, page);
    bundle.putInt(PAGE_SIZE, pageSize);
    refresh(bundle);
  }

  // Loads the next page once scrolling has stopped and nothing is loading
  private void isScrollCompleted() {
    if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE
        && !isLoadging && !isLoadingMore && isUsable() && hasMore && !getLoaderManager().hasRunningLoaders()) {
      Log.i("master", "pos:" + listView.getLastVisiblePosition());
      // A list with no items never pages further, so an empty first result stops here.
      if (listView != null && items.size() != 0) {
        showMore();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

  }

  @Override
  public Loader<List<E>> onCreateLoader(int id, Bundle args) {
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(getFragmentLayout(), null);
    return v;
  }

  /**
   * fragment layout resource id
   *
   * @return
   */
  public abstract int getFragmentLayout();

  @Override
  public void onDestroyView() {
    listShown = false;
    emptyView = null;
    progressBar = null;
    listView = null;
    super.onDestroyView();
  }

  /**
   * List item click
   *
   * @param l
   * @param v
   * @param position
   * @param id
   */
  public void onListItemClick(AdapterView<?> l, View v, int position, long id) {
  }

  public void onLoadFinish(Loader<List<E>> loader, List<E> newItems) {
    // The flags are cleared before the usability check, so a result that arrives while detached
    // does not block later requests.
    isLoadging = false;
    isLoadingMore = false;
    if (!isUsable()) {
      return;
    }
    if (isPullToRefreshEnabled()) {
      swipeLayout.setRefreshing(false);
    }
    // The page advances on every newly loaded result, so the next showMore asks for the following
    // page.
    if (newItems != lastResult) {
      page++;
    }
    lastResult = newItems;
    // Example: pageSize 10 and 7 new items means this was the last page.
    if (newItems.size() < pageSize) {
      setHasMore(false);
    }
    for (E item : newItems) {
      // contains is a linear scan, so this merge costs items times newItems.
      if (!items.contains(item)) {
        items.add(item);
      }
    }
    // The whole merged list is handed to the row adapter, replacing its contents on every load.
    getListAdapter().getDataAdapter().setItems(items.toArray());
    showList();
  }

  @Override
  public void onLoadFinished(Loader<List<E>> loader, List<E> newItems) {
    // The footer comes off before the merge, whether the load came from showMore or a refresh.
    loadingIndicator.setFooterAdded(false);
    onLoadFinish(loader, newItems);
  }

  @Override
  public void onLoaderReset(Loader<List<E>> loader) {
    // Resets paging state only; the adapter keeps its rows until the next load pushes items.
    items.clear();
    page = 1;
    hasMore = true;
  }

  @Override
  public void onRefresh() {
    forceRefresh();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    this.currentScrollState = scrollState;
    // Only a scroll-state change can trigger paging; onScroll just records positions.
    isScrollCompleted();
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    this.currentFirstVisibleItem = firstVisibleItem;
    this.currentVisibleItemCount = visibleItemCount;
  }

  /**
   * ListViewy configuration after fragment view is created
   */
  protected void configureList(final Activity activity, final ListView listView) {
    // This must run before showMore or onLoadFinished, which use loadingIndicator.
    listView.setAdapter(createAdapter());
    loadingIndicator = new LoadMoreFooter(activity, this.getLoadingMessage());
    // The adapter is set first, so getListAdapter returns the new HeaderFooterAdapter for the
    // footer to attach to.
    loadingIndicator.attachTo(getListAdapter());
  }

  protected abstract ViewHolderListAdapter<E> createAdapter(List<E> items);

  protected HeaderFooterAdapter<ViewHolderListAdapter> createAdapter() {
    ViewHolderListAdapter<E> adapter = createAdapter(items);
    // getListAdapter casts the list's adapter back to this type.
    return new HeaderFooterAdapter<ViewHolderListAdapter>(getListView(), adapter);
  }

  public boolean isPullToRefreshEnabled() {
    // Off by default: onViewCreated then disables the swipe layout, and onLoadFinish skips
    // setRefreshing.
    return false;
  }

  protected void forceRefresh() {
    // Clears items before the reload; the adapter shows the old rows until onLoadFinish sets the
    // new array.
    items.clear();
    page = 1;
    hasMore = true;

    Bundle bundle = new Bundle();
    bundle.putBoolean(FORCE_REFRESH, true);
    bundle.putInt(PAGE_INDEX, page);
    bundle.putInt(PAGE_SIZE, pageSize);
    refresh(bundle);
  }

  private void refresh(Bundle bundle) {
    if (isUsable()) {
      isLoadging = true;
      // Drops any current loader with id 0 and starts one with the new args; it does nothing while
      // detached.
      getLoaderManager().restartLoader(0, bundle, this);
    }
  }

  protected void refreshWithProgress() {
    // Shows the progress bar, then restarts loading from page 1.
    setListShown(false);
    forceRefresh();
  }

  /**
   * Get list view
   *
   * @return list view
   */
  public ListView getListView() {
    return listView;
  }

  /**
   * Set list adapter
   *
   * @param adapter
   * @return this fragment
   */
  protected ListPageFragment<E> setListAdapter(ListAdapter adapter) {

    if (listView != null) {
      listView.setAdapter(adapter);
    }
    return this;
  }

  protected HeaderFooterAdapter<ViewHolderListAdapter> getListAdapter() {
    // Null once onDestroyView has cleared listView.
    return listView != null ? (HeaderFooterAdapter<ViewHolderListAdapter>) listView.getAdapter() : null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    finder = new ViewFinder(view);
    // The layout must contain swipe_item, pb_loading, empty_view and android.R.id.list, because
    // each result is used without a null check.
    swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_item);
    if (isPullToRefreshEnabled()) {
      swipeLayout.setOnRefreshListener(this);
    } else {
      swipeLayout.setEnabled(false);
    }
    progressBar = finder.findView(R.id.pb_loading);
    emptyView = finder.findView(R.id.empty_view);
    listView = (ListView) finder.findView(android.R.id.list);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        onListItemClick(l, v, position, id);
      }
    });
    configureList(getActivity(), getListView());
    setupOtherViews();
  }

  /**
   * get loading message
   *
   * @return
   */
  protected abstract int getLoadingMessage();

  public void setupOtherViews() {

  }

  protected void showList() {
    // Loads that finish while the fragment is not resumed switch views without animation.
    setListShown(true, isResumed());
  }

  public boolean isHasMore() {
    return hasMore;
  }

  public void setHasMore(boolean hasMore) {
    this.hasMore = hasMore;
  }

  public int getPage() {
    return page;
  }

  public void setPage(int page) {
    // Changes which page index the next showMore requests.
    this.page = page;
  }

  public int getPageSize() {
    return pageSize;
  }

  public void setPageSize(int pageSize) {
    // Also the threshold for hasMore: a shorter page ends paging.
    this.pageSize = pageSize;
  }
}
