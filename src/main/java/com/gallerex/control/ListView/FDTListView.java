/*
 * Builds a spreadsheet-like list. A vertical layout holds a title strip, an optional one-pixel top
 * divider and an inner list whose rows copy the title's split into a fixed part and a horizontally
 * scrollable part. The constructor reads style attributes, using attribute indexes looked up once
 * and kept in static fields, then calls init to build the child views. setAllData wraps a sorted
 * cache of rows in an FDTDataAdapter, whose getView fills FDTTextView and CircleImageView children
 * by field ID. A horizontal drag on HVListView scrolls the title's scrollable part and each
 * visible row's scrollable part by the same clamped amount. At most one append view sits beneath a
 * single row at a time.
 */
package com.gallerex.control.ListView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.gallerex.adapter.SlideAnimation;
import com.gallerex.adapter.AnimatedAdapter;
import com.gallerex.adapter.MarginAnimation;
import com.gallerex.common.SortedCache;
import com.gallerex.control.ImageView.CircleImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.resource.ResourceCache;

import java.util.ArrayList;
import java.util.HashMap;

public class FDTListView extends LinearLayout {

	/**
	 * These static attribute indexes are shared by every instance. -1 means the index has not been
	 * looked up yet, so ResourceCache is asked for each index only until it returns something
	 * other than -1.
	 */
	private static int m_FDTListView_FooterViewResId = -1;
	private static int m_FDTListView_HeaderViewResId = -1;
	private static int m_FDTListView_TitleNoScrollResId = -1;
	private static int m_FDTListView_TitleScrollResId = -1;
	private static int m_FDTListView_RowNoScrollResId = -1;
	private static int m_FDTListView_RowScrollResId = -1;
	private static int m_FDTListView_TitleBackgroundColor = -1;
	private static int m_FDTListView_RowBackgroundColor = -1;
	private static int m_FDTListView_ScrollWidth = -1;
	private static int m_FDTListView_DividerColor = -1;
	private static int m_FDTListView_TitleHeight = -1;
	private static int m_FDTListView_RowHeight = -1;
	private static int m_FDTListView_DividerHeight = -1;
	private static int m_Show_Top_Divider = -1;
	private static int[] m_StyleAble = null;
	/**
	 * The append view is given this ID in setAppendRow, so that resetLayout and
	 * resetLayoutAnimation can find it inside a row with findViewById.
	 */
	public static final int APPEND_VIEW_ID = Integer.MAX_VALUE;

	private HVListView m_ListView = null;
	/**
	 * Adding a header or footer makes ListView wrap the adapter in a HeaderViewListAdapter, so the
	 * wrapped adapter is unwrapped here. Before setAllData there is no adapter and this returns
	 * null, which setAppendRow, swapAppendRow and deleteAppendRow check for.
	 */
	private FDTDataAdapter getAdapter() {

		FDTDataAdapter fdtDataAdapter;
		if (m_ListView.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) m_ListView
					.getAdapter();
			fdtDataAdapter = (FDTDataAdapter) headerViewListAdapter
					.getWrappedAdapter();
		} else {
			fdtDataAdapter = (FDTDataAdapter) m_ListView.getAdapter();
		}
		return fdtDataAdapter;
	}

	private LinearLayout m_LlTitleContainer = null;
	private LinearLayout m_LlTitleNoScrollContainer = null;
	private LinearLayout m_LlTitleScrollContainer = null;
	private LayoutInflater m_Inflater = null;
	private ListViewCallback m_callback = null;
	private ListViewNoDataCallBack mDataChangeCallBack = null;

	private View m_HeaderView = null;
	private View m_FooterView = null;

	private boolean isShowTopDivider = true;
	/**
	 * Holds the rows, each keyed by a string and mapping field IDs to cell data. Adapters read it
	 * by position through getAt and size.
	 */
	private SortedCache<String, HashMap<Integer, LvData>> m_LvData = null;

	public interface ListViewCallback {
		void onScrollFirstItem(boolean isScrollToTop);

		void onScrollTop();

		void onScrollBottom();
	}

	public interface ListViewNoDataCallBack {
		void notifyDataChangeCallBack(int count);
	}

	/**
	 * These per-instance values come from the XML attributes. Integer.MIN_VALUE means the
	 * attribute was absent, and init and getView test for that value to skip inflating or sizing a
	 * part.
	 */
	private int m_FooterViewResId;
	private int m_HeaderViewResId;
	private int m_TitleNoScrollResId;
	private int m_TitleScrollResId;
	private int m_RowNoScrollResId;
	private int m_RowScrollResId;
	private Drawable m_TitleBackground = null;
	private Drawable m_RowBackground = null;
	private int m_ScrollWidth;
	private Drawable m_Divider = null;
	private int m_TitleHeight;
	private int m_RowHeight;
	private int m_DividerHeight;

	/**
	 * init runs only when the style array is found; otherwise no child views are built and
	 * m_ListView stays null.
	 */
	public FDTListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (m_FDTListView_FooterViewResId == -1) {
			m_FDTListView_FooterViewResId = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "FooterViewResId");
		}
		if (m_FDTListView_HeaderViewResId == -1) {
			m_FDTListView_HeaderViewResId = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "HeaderViewResId");
		}
		if (m_FDTListView_TitleNoScrollResId == -1) {
			m_FDTListView_TitleNoScrollResId = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "TitleNoScrollResId");
		}
		if (m_FDTListView_TitleScrollResId == -1) {
			m_FDTListView_TitleScrollResId = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "TitleScrollResId");
		}
		if (m_FDTListView_RowNoScrollResId == -1) {
			m_FDTListView_RowNoScrollResId = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "RowNoScrollResId");
		}
		if (m_FDTListView_RowScrollResId == -1) {
			m_FDTListView_RowScrollResId = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "RowScrollResId");
		}
		if (m_FDTListView_TitleBackgroundColor == -1) {
			m_FDTListView_TitleBackgroundColor = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "TitleBackgroundColor");
		}
		if (m_FDTListView_RowBackgroundColor == -1) {
			m_FDTListView_RowBackgroundColor = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "RowBackgroundColor");
		}
		if (m_FDTListView_ScrollWidth == -1) {
			m_FDTListView_ScrollWidth = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "ScrollWidth");
		}
		if (m_FDTListView_DividerColor == -1) {
			m_FDTListView_DividerColor = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "DividerColor");
		}
		if (m_FDTListView_TitleHeight == -1) {
			m_FDTListView_TitleHeight = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "TitleHeight");
		}
		if (m_FDTListView_RowHeight == -1) {
			m_FDTListView_RowHeight = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "RowHeight");
		}
		if (m_FDTListView_DividerHeight == -1) {
			m_FDTListView_DividerHeight = ResourceCache.getStyleValue(getContext(),
					"FDTListView", "DividerHeight");
		}
		if (m_Show_Top_Divider == -1) {
			m_Show_Top_Divider = ResourceCache.getStyleValue(getContext(), "FDTListView",
					"ShowTopDivider");
		}
		if (m_StyleAble == null) {
			m_StyleAble = ResourceCache.getStyleArray(getContext(), "FDTListView");
		}

		if (m_StyleAble != null) {
			TypedArray attrstypedArray = context.obtainStyledAttributes(attrs,
					m_StyleAble);

			// Integer.MIN_VALUE is the default for every resource ID and dimension, so an unset
			// attribute reads as MIN_VALUE. ShowTopDivider defaults to true.
			m_FooterViewResId = attrstypedArray.getResourceId(
					m_FDTListView_FooterViewResId, Integer.MIN_VALUE);
			m_HeaderViewResId = attrstypedArray.getResourceId(
					m_FDTListView_HeaderViewResId, Integer.MIN_VALUE);
			m_TitleNoScrollResId = attrstypedArray.getResourceId(
					m_FDTListView_TitleNoScrollResId, Integer.MIN_VALUE);
			m_TitleScrollResId = attrstypedArray.getResourceId(
					m_FDTListView_TitleScrollResId, Integer.MIN_VALUE);
			m_RowNoScrollResId = attrstypedArray.getResourceId(
					m_FDTListView_RowNoScrollResId, Integer.MIN_VALUE);
			m_RowScrollResId = attrstypedArray.getResourceId(
					m_FDTListView_RowScrollResId, Integer.MIN_VALUE);
			m_TitleBackground = attrstypedArray
					.getDrawable(m_FDTListView_TitleBackgroundColor);
			m_RowBackground = attrstypedArray
					.getDrawable(m_FDTListView_RowBackgroundColor);
			m_ScrollWidth = attrstypedArray.getDimensionPixelSize(
					m_FDTListView_ScrollWidth, Integer.MIN_VALUE);
			m_Divider = attrstypedArray
					.getDrawable(m_FDTListView_DividerColor);
			m_TitleHeight = attrstypedArray.getDimensionPixelSize(
					m_FDTListView_TitleHeight, Integer.MIN_VALUE);
			m_RowHeight = attrstypedArray.getDimensionPixelSize(
					m_FDTListView_RowHeight, Integer.MIN_VALUE);
			m_DividerHeight = attrstypedArray.getDimensionPixelSize(
					m_FDTListView_DividerHeight, Integer.MIN_VALUE);
			isShowTopDivider = attrstypedArray.getBoolean(m_Show_Top_Divider,
					true);
			// Recycling the TypedArray before init is safe because all values have already been
			// copied into fields.
			attrstypedArray.recycle();

			init();
		}
	}

	/**
	 * The build order fixes the child order of this vertical layout: title strip, then the
	 * optional divider, then the list. An empty view added later by setEmptyView goes after the
	 * list.
	 */
	private void init() {
		this.m_Inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.m_LvData = new SortedCache<String, HashMap<Integer, LvData>>();
		setOrientation(LinearLayout.VERTICAL);
		m_LlTitleContainer = new LinearLayout(getContext());
		m_LlTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
		if (m_TitleBackground != null) {
			m_LlTitleContainer.setBackgroundDrawable(m_TitleBackground);
		}
		addView(m_LlTitleContainer);
		m_LlTitleNoScrollContainer = new LinearLayout(getContext());
		m_LlTitleNoScrollContainer.setOrientation(LinearLayout.VERTICAL);

		m_LlTitleContainer.addView(m_LlTitleNoScrollContainer);
		m_LlTitleScrollContainer = new LinearLayout(getContext());
		m_LlTitleScrollContainer.setOrientation(LinearLayout.VERTICAL);
		m_LlTitleContainer.addView(m_LlTitleScrollContainer);
		// Without a scrollable title resource, the scroll container wraps its content and the
		// fixed part is set to MATCH_PARENT so it fills the strip. With one, all three containers
		// wrap their width. TitleHeight, when set (for example 40px), fixes the height of every
		// container.
		if (m_TitleHeight != Integer.MIN_VALUE) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, m_TitleHeight);
			if (m_TitleScrollResId == Integer.MIN_VALUE) {
				m_LlTitleScrollContainer.setLayoutParams(params);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, m_TitleHeight);
				m_LlTitleContainer.setLayoutParams(params);
				m_LlTitleNoScrollContainer.setLayoutParams(params);
			} else {
				m_LlTitleContainer.setLayoutParams(params);
				m_LlTitleNoScrollContainer.setLayoutParams(params);
				m_LlTitleScrollContainer.setLayoutParams(params);
			}
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (m_TitleScrollResId == Integer.MIN_VALUE) {
				m_LlTitleScrollContainer.setLayoutParams(params);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				m_LlTitleContainer.setLayoutParams(params);
				m_LlTitleNoScrollContainer.setLayoutParams(params);
			} else {
				m_LlTitleContainer.setLayoutParams(params);
				m_LlTitleNoScrollContainer.setLayoutParams(params);
				m_LlTitleScrollContainer.setLayoutParams(params);
			}
		}

		if (isShowTopDivider) {
			View topDivider = new View(getContext());
			topDivider.setBackgroundResource(ResourceCache.getDrawableId(getContext(),
					"sys_new_layout_border"));
			addView(topDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}

		m_ListView = new HVListView(getContext());
		m_ListView.setCacheColorHint(0x00000000);
		m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		if (m_Divider != null) {
			m_ListView.setDivider(m_Divider);
		}
		// The divider height defaults to 1px and is replaced only when DividerHeight was given.
		m_ListView.setDividerHeight(1);
		if (m_DividerHeight != Integer.MIN_VALUE) {
			m_ListView.setDividerHeight(m_DividerHeight);
		}

		m_ListView.setVerticalFadingEdgeEnabled(false);
		m_ListView.setFooterDividersEnabled(true);

		if (m_HeaderViewResId != Integer.MIN_VALUE) {
			// Inflating against m_ListView with attachToRoot false resolves the layout attributes
			// without attaching the view. AbsListView.LayoutParams are then set because ListView
			// requires that type for its header and footer views.
			m_HeaderView = m_Inflater.inflate(m_HeaderViewResId, m_ListView,
					false);
			
			m_HeaderView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			m_ListView.addHeaderView(m_HeaderView);
		}

		if (m_FooterViewResId != Integer.MIN_VALUE) {
			m_FooterView = m_Inflater.inflate(m_FooterViewResId, m_ListView,
					false);
			m_FooterView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			m_ListView.addFooterView(m_FooterView);
		}

		addView(m_ListView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// The two-argument inflate attaches the inflated title into the container, which
		// HVListView later scrolls as a whole.
		if (m_TitleNoScrollResId != Integer.MIN_VALUE) {
			m_Inflater.inflate(m_TitleNoScrollResId,
					m_LlTitleNoScrollContainer);
		}
		if (m_TitleScrollResId != Integer.MIN_VALUE) {
			m_Inflater.inflate(m_TitleScrollResId, m_LlTitleScrollContainer);
		}
		m_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int m_nFirst = 0;
			private int m_nVisibleCount = 0;
			private int m_nTotalCount = 0;
			// m_lastnFirst holds the first visible position from the previous onScroll. It changes
			// only while a callback is set.
			private int m_lastnFirst = 0;

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount,
					int totalCount) {
				m_nFirst = first;
				m_nVisibleCount = visibleCount;
				m_nTotalCount = totalCount;
				if (m_callback != null) {
					// onScrollFirstItem fires only on a change: true when the first visible
					// position moves from 0 to more than 0, false when it returns to 0. Scrolling
					// from 3 to 5 fires nothing.
					if (m_lastnFirst == 0 && m_nFirst > 0) {
						m_callback.onScrollFirstItem(true);
					} else if (m_lastnFirst > 0 && m_nFirst == 0) {
						m_callback.onScrollFirstItem(false);
					}
					m_lastnFirst = m_nFirst;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int top = -1;
				View currentTop = null;
				// Edges are checked only once scrolling has stopped. Bottom is reported when the
				// last visible child's bottom equals the list height and first plus visible equals
				// total (for example 15 + 5 = 20 of 20). Top is reported only when bottom is not
				// reached, the first position is 0 and its child's top is 0.
				if ((scrollState == SCROLL_STATE_IDLE) && (m_callback != null)) {
					currentTop = m_ListView.getChildAt(0);
					top = (currentTop == null) ? -1 : currentTop.getTop();

					int bottom = -1;
					View currentBottom = m_ListView
							.getChildAt(m_nVisibleCount - 1);
					bottom = (currentBottom != null) ? currentBottom
							.getBottom() : -1;
					if (((m_nVisibleCount + m_nFirst) == m_nTotalCount)
							&& bottom == view.getHeight()) {
						m_callback.onScrollBottom();
					} else if ((m_nFirst == 0) && (top == 0)) {
						m_callback.onScrollTop();
					}
				}
			}
		});
	}

	public void deleteAppendRow() {
		FDTDataAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.deleteAppendRow();
		}
	}

	public View getFooterView() {
		return m_FooterView;
	}

	public View getHeaderView() {
		return m_HeaderView;
	}

	public HVListView getListView() {
		return m_ListView;
	}

	/**
	 * Pairs the first visible adapter position with its pixel offset, which is the form that
	 * setListViewPosition passes back to setSelectionFromTop.
	 */
	public Position getListViewCurrentPosition() {
		Position lvPosition = new Position();
		lvPosition.m_Position = m_ListView.getFirstVisiblePosition();
		View v = m_ListView.getChildAt(0);
		lvPosition.m_top = (v == null) ? 0 : v.getTop();
		return lvPosition;
	}

	/**
	 * Builds a throwaway adapter and asks for position -1. getView builds the full row skeleton
	 * but skips data binding and scroll sync because the position is negative.
	 */
	public LinearLayout getRowContainer() {
		FDTDataAdapter adapter = new FDTDataAdapter(getContext(), m_LvData,
				m_LlTitleScrollContainer, m_RowBackground, m_RowNoScrollResId,
				m_RowScrollResId, m_RowHeight);
		LinearLayout convertView = (LinearLayout) adapter.getView(-1, null,
				m_ListView);
		return convertView;
	}

	public View getTitleView() {
		return m_LlTitleContainer;
	}

	public void hideTitleBarWhileScrolling(View v) {
		m_ListView.hideTitleBarWhileScrolling(v);
	}

	/**
	 * Refreshes the rows and then reports the new row count to the no-data callback. Adapter
	 * methods that change the append row also come through here.
	 */
	public void notifyDataSetChanged() {
		getAdapter().notifyDataSetChanged();
		if (mDataChangeCallBack != null) {
			mDataChangeCallBack.notifyDataChangeCallBack(getAdapter()
					.getCount());
		}
	}

	/**
	 * Builds each row as the same fixed and scrollable pair used by the title, plus an append
	 * container below. It binds LvData to views by field ID and tracks the single append view by
	 * index.
	 */
	class FDTDataAdapter extends BaseAdapter {
		private SortedCache<String, HashMap<Integer, LvData>> m_SortTable = null;
		private LayoutInflater m_Inflater = null;
		/**
		 * -1 means no row has the append view. Any index that matches no row has the same effect.
		 */
		private int m_AppendIndex = -1;
		private Context m_Context = null;
		private View m_AppendView = null;

		private OnTouchListener m_Listener = null;
		/**
		 * The ID of the leaf view in any row that was touched last. It is set by m_Listener, which
		 * returns false so the touch still reaches the view and the list.
		 */
		private int m_ID = -1;
		private LinearLayout m_LlTitleScrollContainer = null;
		private Drawable m_RowBackground = null;
		private int m_RowNoScrollResId = Integer.MIN_VALUE;
		private int m_RowScrollResId = Integer.MIN_VALUE;
		private int m_RowHeight = Integer.MIN_VALUE;

		private class ViewHolder {
			ArrayList<FDTTextView> m_FDTTextViewList = null;
			ArrayList<CircleImageView> m_circleImageViewList = null;
			LinearLayout m_LlRowDataScrollContainer = null;
			LinearLayout m_LlAppendRowContainer = null;
			boolean m_HasAppendView = false;
		}

		public FDTDataAdapter(Context context,
				SortedCache<String, HashMap<Integer, LvData>> sortTable,
				LinearLayout llTitleScrollContainer, Drawable rowBackground,
				int rowNoScrollResId, int rowScrollResId, int rowHeight) {
			m_Context = context;
			m_SortTable = sortTable;
			m_Inflater = (LayoutInflater) m_Context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_LlTitleScrollContainer = llTitleScrollContainer;
			m_RowBackground = rowBackground;
			m_RowNoScrollResId = rowNoScrollResId;
			m_RowScrollResId = rowScrollResId;
			m_RowHeight = rowHeight;
			// This listener is attached to every leaf view while rows are built, so that getItemId
			// can report which cell was touched.
			m_Listener = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, android.view.MotionEvent event) {
					m_ID = v.getId();
					return false;
				}
			};
		}

		/**
		 * Walks the row tree depth first. Only leaves get the touch listener; ViewGroups are only
		 * descended into. Each CircleImageView leaf is collected in tree order.
		 */
		private void getFDTImageView(View view,
				ArrayList<CircleImageView> circleImageViewList) {
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				int count = vg.getChildCount();
				for (int i = 0; i < count; i++) {
					getFDTImageView(vg.getChildAt(i), circleImageViewList);
				}
			} else {
				view.setOnTouchListener(m_Listener);
				if (view instanceof CircleImageView) {
					circleImageViewList.add((CircleImageView) view);
				}
			}
		}

		/**
		 * Same walk as getFDTImageView, but it collects FDTTextView leaves. Running both walks
		 * gives every leaf the same listener twice, which leaves one listener in place.
		 */
		private void getFDTTextView(View view,
				ArrayList<FDTTextView> fdtTextViewList) {
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				int count = vg.getChildCount();
				for (int i = 0; i < count; i++) {
					getFDTTextView(vg.getChildAt(i), fdtTextViewList);
				}
			} else {
				view.setOnTouchListener(m_Listener);
				if (view instanceof FDTTextView) {
					fdtTextViewList.add((FDTTextView) view);
				}
			}
		}

		/**
		 * Only one append view exists. It is moved to the row at m_AppendIndex, leaving any row
		 * that held it before, since a view can belong to a single parent; every other row drops
		 * any append view it still holds.
		 */
		private void resetLayout(final ViewHolder holder, int position) {
			// Any append view already in this row's container is found by the ID that setAppendRow
			// assigned.
			View v = holder.m_LlAppendRowContainer
					.findViewById(APPEND_VIEW_ID);
			if (m_AppendIndex == position) {
				// If the append view already sits in this row, nothing is changed, so a rebind of
				// the same row does not detach and reattach it.
				if (m_AppendView.getParent() != holder.m_LlAppendRowContainer) {
					if (v != null) {
						holder.m_LlAppendRowContainer.removeView(v);
					}
					if (m_AppendView.getParent() != null) {
						((ViewGroup) m_AppendView.getParent()).removeView(m_AppendView);
					}
					holder.m_LlAppendRowContainer.addView(m_AppendView);
				}
			} else if (v != null) {
				holder.m_LlAppendRowContainer.removeView(v);
			}
		}

		/**
		 * Makes the same choices as resetLayout with animation added. Attaching happens only when
		 * the append view has no parent, followed by a 500 ms MarginAnimation on the container.
		 * Removing a stale append view waits for the SlideAnimation's finish callback, so the view
		 * stays in place while it animates.
		 */
		private void resetLayoutAnimation(final ViewHolder holder, int position) {
			final View v = holder.m_LlAppendRowContainer.findViewById(APPEND_VIEW_ID);
			if (m_AppendIndex == position) {
				if (m_AppendView.getParent() == null) {
					if (v != null) {
						holder.m_LlAppendRowContainer.removeView(v);
					}
					holder.m_LlAppendRowContainer.addView(m_AppendView);
					MarginAnimation animation = new MarginAnimation(
							holder.m_LlAppendRowContainer, 500, 
							new AnimatedAdapter.OnAnimationFinishListener() {
								@Override
								public void onFinish() {
									if (m_AppendIndex >= 0) {
									}
								}
							});
					holder.m_LlAppendRowContainer.startAnimation(animation);
				}
			} else if (v != null) {
				SlideAnimation animation = new SlideAnimation(holder.m_LlAppendRowContainer,500,
						new AnimatedAdapter.OnAnimationFinishListener() {
							@Override
							public void onFinish() {
								holder.m_LlAppendRowContainer.removeView(v);
								if (m_AppendIndex >= 0) {
								}
							}
						});
				holder.m_LlAppendRowContainer.startAnimation(animation);
			}
		}

		/**
		 * Each text view and image view is matched to its cell by getFieldID. Views with no
		 * matching entry keep whatever a recycled row last showed. Integer.MAX_VALUE in a color
		 * field means "no color given".
		 */
		private void updateData(final ViewHolder holder, final int position) {
			HashMap<Integer, LvData> existingSet = getItem(position);
			LvData lvData = null;
			try {
				if (existingSet != null) {
					ArrayList<FDTTextView> fdtTextViewList = holder.m_FDTTextViewList;
					for (FDTTextView v : fdtTextViewList) {
						lvData = existingSet.get(v.getFieldID());
						if (lvData != null) {
							if (lvData.m_FDT_text_Format != null) {
								v.setFormat(lvData.m_FDT_text_Format);
							}
							v.setFDTText(lvData.m_FDT_TV_text);
							if (lvData.m_FDT_TV_Bgcolor != Integer.MAX_VALUE) {
								v.setBackgroundColor(lvData.m_FDT_TV_Bgcolor);
							} else {
								v.setBackgroundColor(0);
							}
							if (lvData.m_FDT_TV_text_color != Integer.MAX_VALUE) {
								v.setTextColor(lvData.m_FDT_TV_text_color);
							}
							v.setVisibility(lvData.m_FDT_Visibility);
						}
					}
					ArrayList<CircleImageView> circleImageViewList = holder.m_circleImageViewList;
					for (CircleImageView v : circleImageViewList) {
						lvData = existingSet.get(v.getFieldID());
						if (lvData != null) {
							if (lvData.m_FDT_IMG_Bgcolor != Integer.MAX_VALUE) {
								v.setBackgroundColor(lvData.m_FDT_IMG_Bgcolor);
							}
							if (lvData.m_FDT_IMG_bitmap != null) {
								v.setImageBitmap(lvData.m_FDT_IMG_bitmap);
							}
							v.setVisibility(lvData.m_FDT_Visibility);
						}
					}
					// The append view is placed only when the row has data. A position with no
					// entry in the cache leaves the append container as it was.
					resetLayout(holder, position);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Clears the index but keeps the view. The refresh that follows rebinds every visible row,
		 * and resetLayout then removes the append view from whichever row held it.
		 */
		public void deleteAppendRow() {
			if (m_AppendView != null) {
				m_AppendIndex = -1;
				FDTListView.this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return m_SortTable.size();
		}

		@Override
		public HashMap<Integer, LvData> getItem(int position) {
			return m_SortTable.getAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the ID of the leaf last touched in any row, whatever the position. Item
			// click listeners receive this value as their id argument.
			return m_ID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Row tree: a vertical root holding [horizontal row container holding (fixed part,
				// scrollable part), append container]. HVListView's scroll handler reaches the
				// scrollable part as child 1 of child 0 of each row, so this order must be kept.
				LinearLayout ll = new LinearLayout(m_Context);
				convertView = ll;
				ll.setOrientation(LinearLayout.VERTICAL);
				if (m_RowBackground != null) {
					ll.setBackgroundDrawable(m_RowBackground);
				}
				LinearLayout llRowContainer = new LinearLayout(m_Context);
				llRowContainer.setOrientation(LinearLayout.HORIZONTAL);
				ll.addView(llRowContainer);
				LinearLayout llNoScrollContainer = new LinearLayout(m_Context);
				llNoScrollContainer.setOrientation(LinearLayout.VERTICAL);
				llRowContainer.addView(llNoScrollContainer);
				LinearLayout llScrollContainer = new LinearLayout(m_Context);
				llScrollContainer.setOrientation(LinearLayout.VERTICAL);
				llRowContainer.addView(llScrollContainer);
				LinearLayout llAppendRowContainer = new LinearLayout(m_Context);
				llAppendRowContainer.setOrientation(LinearLayout.VERTICAL);
				ll.addView(llAppendRowContainer);
				holder = new ViewHolder();
				if (m_RowNoScrollResId != Integer.MIN_VALUE) {
					m_Inflater.inflate(m_RowNoScrollResId,
							llNoScrollContainer);
				}
				if (m_RowScrollResId != Integer.MIN_VALUE) {
					m_Inflater
							.inflate(m_RowScrollResId, llScrollContainer);
				}
				// Sized the same way as the title strip in init, using RowHeight and
				// RowScrollResId, so the row columns line up under the title.
				if (m_RowHeight != Integer.MIN_VALUE) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, m_RowHeight);
					if (m_RowScrollResId == Integer.MIN_VALUE) {
						llScrollContainer.setLayoutParams(params);
						params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								m_RowHeight);
						llNoScrollContainer.setLayoutParams(params);
						llRowContainer.setLayoutParams(params);
					} else {
						llRowContainer.setLayoutParams(params);
						llNoScrollContainer.setLayoutParams(params);
						llScrollContainer.setLayoutParams(params);
					}
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					if (m_RowScrollResId == Integer.MIN_VALUE) {
						llScrollContainer.setLayoutParams(params);
						params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						llNoScrollContainer.setLayoutParams(params);
						llRowContainer.setLayoutParams(params);
					} else {
						llRowContainer.setLayoutParams(params);
						llNoScrollContainer.setLayoutParams(params);
						llScrollContainer.setLayoutParams(params);
					}
				}
				holder.m_LlRowDataScrollContainer = llScrollContainer;
				holder.m_LlAppendRowContainer = llAppendRowContainer;
				// The leaf views are collected once when a row is created and kept in the holder.
				// Recycled rows are rebound without walking the tree again.
				ArrayList<FDTTextView> fdtTextViewList = new ArrayList<FDTTextView>();
				getFDTTextView(convertView, fdtTextViewList);
				holder.m_FDTTextViewList = fdtTextViewList;
				ArrayList<CircleImageView> circleImageViewList = new ArrayList<CircleImageView>();
				getFDTImageView(convertView, circleImageViewList);
				holder.m_circleImageViewList = circleImageViewList;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position >= 0) {
				updateData(holder, position);
				// A recycled row may have been scrolled under an earlier offset, so its scrollable
				// part is moved to the title's current scrollX to keep the columns aligned.
				int scrollX = m_LlTitleScrollContainer.getScrollX();
				if (holder.m_LlRowDataScrollContainer.getScrollX() != scrollX) {
					holder.m_LlRowDataScrollContainer
							.scrollTo(m_LlTitleScrollContainer.getScrollX(), 0);
				}
			}
			return convertView;
		}

		/**
		 * Gives the view APPEND_VIEW_ID, records the row index and refreshes the list so that
		 * resetLayout moves the view under that row.
		 */
		public void setAppendRow(View appendView, int index) {
			m_AppendView = appendView;
			m_AppendView.setId(APPEND_VIEW_ID);
			m_AppendIndex = index;
			FDTListView.this.notifyDataSetChanged();
		}

		/**
		 * Using the same index toggles the append row off. A different index moves it: with the
		 * view at row 3, a call for row 3 removes it and a call for row 5 puts it under row 5.
		 * Both branches refresh the list, and the second branch refreshes it twice.
		 */
		public void swapAppendRow(View appendView, int index) {
			if (index == m_AppendIndex) {
				deleteAppendRow();
			} else {
				deleteAppendRow();
				setAppendRow(appendView, index);
			}
		}

		/**
		 * Rebinds one data row in place, and only when it is on screen. The visible range is in
		 * list positions, so header views are added to the row index. The child index is the row
		 * minus the first visible position, plus 1 when there is a header view. For example, with
		 * a header showing at position 0, data row 2 is child 3.
		 */
		public void updateRow(HVListView lv, int rowPosition) {
			int first = lv.getFirstVisiblePosition();
			int last = lv.getLastVisiblePosition();
			if (rowPosition + lv.getHeaderViewsCount() < first
					|| rowPosition + lv.getHeaderViewsCount() > last) { // not on screen
			} else { // on screen
				int offset = 0;
				if (getHeaderView() != null) {
					offset = 1;
				}
				View view = lv.getChildAt(rowPosition - first + offset);
				if (view != null) {
					Object obj = view.getTag();
					if (obj != null && obj instanceof ViewHolder) {
						ViewHolder holder = (ViewHolder) obj;
						updateData(holder, rowPosition);
					}
				}
			}
		}
	}

	public void scrollTo(int index) {
		if (m_ListView != null) {
			m_ListView.smoothScrollToPosition(index);
		}
	}

	/**
	 * A null cache is ignored. A new adapter is built each time, so any append-row state is
	 * dropped. The list is hidden while the adapter is swapped, and its previous visibility is
	 * then restored.
	 */
	public void setAllData(
			SortedCache<String, HashMap<Integer, LvData>> allColunmData) {
		if (allColunmData != null) {
			m_LvData = allColunmData;
			int previousVisibility = m_ListView.getVisibility();
			m_ListView.setVisibility(View.GONE);
			m_ListView.setAdapter(new FDTDataAdapter(getContext(), m_LvData,
					m_LlTitleScrollContainer, m_RowBackground,
					m_RowNoScrollResId, m_RowScrollResId, m_RowHeight));
			m_ListView.setVisibility(previousVisibility);
			if (mDataChangeCallBack != null) {
				mDataChangeCallBack.notifyDataChangeCallBack(getAdapter()
						.getCount());
			}
		}
	}

	public void setAppendRow(View view, int position) {
		FDTDataAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.setAppendRow(view, position);
		}
	}

	public void setCallback(ListViewCallback callback) {
		m_callback = callback;
	}

	public void setCallback(ListViewNoDataCallBack mAddDataChangeCallBack) {
		mDataChangeCallBack = mAddDataChangeCallBack;
	}

	/**
	 * The empty view is added as a sibling below the list, and ListView switches between the two
	 * depending on whether the adapter has items.
	 */
	public void setEmptyView(View emptyView) {
		addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		m_ListView.setEmptyView(emptyView);
	}

	/**
	 * Any earlier header view is removed first, so at most one header view that this class added
	 * is in the list. The header gets the same inflate and layout params as in init.
	 */
	public View setHeaderView(int headerViewResId) {
		if (m_HeaderView != null) {
			m_ListView.removeHeaderView(m_HeaderView);
		}
		m_HeaderView = m_Inflater.inflate(headerViewResId, m_ListView,
				false);
		m_HeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		m_ListView.addHeaderView(m_HeaderView);
		return m_HeaderView;
	}

	public void setListViewPosition(Position position) {
		m_ListView.setSelectionFromTop(position.m_Position, position.m_top);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		m_ListView.setOnItemClickListener(onItemClickListener);
	}

	public void setScrollable(boolean able) {
		m_ListView.setScrollable(able);
	}

	public void setSelection(int position) {
		m_ListView.setSelection(position);
	}

	public void swapAppendRow(View view, int position) {
		FDTDataAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.swapAppendRow(view, position);
		}
	}

	/**
	 * Negative rows are ignored. Other rows need an adapter, which setAllData provides.
	 */
	public void updateRow(int row) {
		if (row >= 0) {
			getAdapter().updateRow(m_ListView, row);
		}
	}

	/**
	 * Inner list that adds synchronized horizontal scrolling of title and rows through a
	 * GestureDetector, and a switch that turns off the list's own touch handling.
	 */
	public class HVListView extends HideBarListView {
		/**
		 * The scroll offset that rows are moved to. It accumulates every clamped dx applied to the
		 * title, so it follows the title's scrollX as long as both start at 0.
		 */
		private int m_Offset = 0;
		private int m_screenWidth = 0;
		private GestureDetector m_Gesture = null;
		private boolean m_bScrollable = true;
		private GestureDetector.OnGestureListener m_OnGesture = new GestureDetector.SimpleOnGestureListener() {

			// Returning true on the down event lets the detector go on to report scroll events for
			// the gesture.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				synchronized (HVListView.this) {
					// Nothing scrolls horizontally unless both the title and the row have a
					// scrollable part. The layout is still requested and the event is still
					// consumed.
					if ((m_TitleScrollResId != Integer.MIN_VALUE)
							&& (m_RowScrollResId != Integer.MIN_VALUE)) {
						int nWidth = 0;
						// distanceX is positive when the finger moves left. Moving past the left
						// edge gives dx 0. The right clamp wins over that: with width 1200, screen
						// 600, scrollX 550 and distance 80, 1230 is more than 1200, so dx is 50
						// and scrollX reaches 600.
						int distance = (int) distanceX;
						int scrollX = m_LlTitleScrollContainer.getScrollX();
						// The scrollable extent is ScrollWidth when given and otherwise the list's
						// own width.
						if (m_ScrollWidth == Integer.MIN_VALUE) {
							nWidth = HVListView.this.getWidth();
						} else {
							nWidth = m_ScrollWidth;
						}
						int dx = (scrollX + distance >= 0) ? distance : 0;
						dx = ((distance + scrollX + getScreenWidth()) > nWidth) ? nWidth
								- getScreenWidth() - scrollX
								: dx;
						m_Offset += dx;
						int firstVisible = HVListView.this.getFirstVisiblePosition();
						// Only data-row children are moved. firstRow skips header views still on
						// screen, and lastRow stops before footers. For example, with 1 header, 10
						// rows, 1 footer, first visible 0 and 8 children, i runs from 1 to 7.
						int firstRow = Math.max(0, HVListView.this.getHeaderViewsCount()
								- firstVisible);
						int lastRow = Math.min(HVListView.this.getChildCount(),
								HVListView.this.getCount()
										- HVListView.this.getFooterViewsCount()
										- firstVisible);
						for (int i = firstRow; i < lastRow; ++i) {
							ViewGroup llRowContainer = (ViewGroup) ((ViewGroup) HVListView.this
									.getChildAt(i)).getChildAt(0);
							ViewGroup vg = (ViewGroup) llRowContainer
									.getChildAt(1);
							// Rows are set to the absolute m_Offset rather than moved by dx, so a
							// row that was out of step is corrected.
							if (vg.getScrollX() != m_Offset) {
								vg.scrollTo(m_Offset, 0);
							}
						}
						m_LlTitleScrollContainer.scrollBy(dx, 0);
					}
					HVListView.this.requestLayout();
					return true;
				}
			}
		};

		public HVListView(Context context) {
			super(context);
			m_Gesture = new GestureDetector(context, m_OnGesture);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			try {
				super.dispatchDraw(canvas);
			} catch (Exception e) {
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The list handles the event first (vertical scroll, clicks), then the detector sees
			// it. The detector's result is returned, whatever the list returned.
			super.dispatchTouchEvent(ev);
			return m_Gesture.onTouchEvent(ev);
		}

		/**
		 * The display width minus the fixed title part's measured width, cached after the first
		 * call. If the list has no child yet at that call, the full display width is cached and
		 * kept.
		 */
		public int getScreenWidth() {
			if (m_screenWidth == 0) {
				DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
				m_screenWidth = dm.widthPixels;
				if (getChildAt(0) != null) {
					m_screenWidth -= m_LlTitleNoScrollContainer
							.getMeasuredWidth();
				}
			}
			return m_screenWidth;
		}

		/**
		 * With scrolling off, the list neither intercepts nor handles touches. dispatchTouchEvent
		 * still feeds the detector, so horizontal column scrolling keeps working.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (m_bScrollable) {
				return super.onInterceptTouchEvent(ev);
			} else {
				return false;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean result = false;
			try {
				if (m_bScrollable) {
					result = super.onTouchEvent(event);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

		public void setScrollable(boolean bScrollable) {
			m_bScrollable = bScrollable;
		}
	}

	/**
	 * Holds the first visible position and its child's top offset, as saved by
	 * getListViewCurrentPosition and restored by setListViewPosition.
	 */
	public class Position {
		public int m_Position = 0;
		public int m_top = 0;
	}
}
