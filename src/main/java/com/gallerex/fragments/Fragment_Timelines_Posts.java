/*
 * Shows a paged timeline of social posts in a swipe-refreshable ListView, with a header of
 * suggested traders above it. Data arrives through event-bus callbacks that are registered in
 * onResume and removed in onPause. reload and queryNext only show the progress bar and send a
 * request; onEvent(m.j) later either replaces m_rows or appends to it, and the trader events
 * rebuild the header. m_rows is shared by the adapter and every handler. When a post list comes
 * back empty, m_rows holds one placeholder row whose numLike carries the pixel height left below
 * the header. onResume also applies deletions and like changes stored in PrefCache while the
 * fragment was paused, and uses a stored timestamp to decide whether to request suggested traders
 * again.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.b.ag;
import com.gallerex.b.w;
import com.gallerex.b.x;
import com.gallerex.common.d_2;
import com.gallerex.common.g.b_2;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialPost;
import com.gallerex.core.manager.data.social.SocialWishTrader;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.h;
import com.gallerex.core.manager.data.social.manager.m;
import com.gallerex.core.manager.data.social.manager.o;
import com.gallerex.core.manager.data.social.manager.v;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Follow;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Timelines_Posts extends BaseFragment {
	/**
	 * These three fields copy the latest onScroll arguments, so the idle-scroll check can tell
	 * whether the end of the list is on screen.
	 */
	protected int m_nFirst = 0;
	/**
	 * Index of the trader row whose follow popup was opened. It is reset to -1 after every follow
	 * result, and while it is -1 a successful follow result stores no new state.
	 */
	protected int m_nSelectIndex;
	protected int m_nVisibleCount = 0;
	protected int m_nTotalCount = 0;
	protected ListView m_listView;
	protected ProgressBar m_progressBar;
	protected SwipeRefreshLayout m_swipeContainer;
	/**
	 * Adapter over m_rows. Changes to m_rows appear only after notifyDataSetChanged.
	 */
	private w m_postAdapter;
	private ag m_manager;
	/**
	 * Created lazily in init, at most once per fragment instance.
	 */
	private Popup_Follow m_popupFollow=null;
	/**
	 * Container attached as the list header. It holds the title row, the trader rows and the
	 * more-people panel, and its layout changes update m_nHeaderHeight.
	 */
	private LinearLayout m_lvSuggestedHeader;
	private String m_sUserId;

	/**
	 * Single placeholder row with view_type 1, reused on every empty result. Its numLike holds a
	 * height in pixels, not a like count.
	 */
	private x<SocialPost> m_SocialAdapterItemEmpty;
	/**
	 * Passed to showUploadedDialog; every callback it defines is empty.
	 */
	private CustomPurchaseManager.e_2 m_Listener;
	/**
	 * Follow mode last sent from the popup. onEvent(h.a_2) turns it into the stored following
	 * value.
	 */
	private h.b_2 m_modeFunction = h.b_2.FREEFOLLOW;

	/**
	 * Header view height in pixel.
	 */
	protected int m_nHeaderHeight;

	/**
	 * Rows shown by the adapter, in display order. The placeholder, when present, is at index 0.
	 */
	private List<x> m_rows = new ArrayList<x>();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hands this fragment to the application instance each time it becomes visible.
		if (isVisibleToUser) {
			BaseApplication.getInstance().a(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isAlone = true;
		super.onCreateView(inflater, container, savedInstanceState);

		// inflate sub view
		View infaltedLayout = inflater.inflate(R.layout.page_fragment_list_base, container, false);
		// get UI
		m_listView = (ListView) infaltedLayout.findViewById(R.id.list_view);
        m_swipeContainer  = (SwipeRefreshLayout) infaltedLayout.findViewById(R.id.swipe_container);
		m_swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);
		m_progressBar = (ProgressBar) infaltedLayout.findViewById(R.id.list_progress_view);
		// update U/I
		m_postAdapter = new w(getActivity(), m_rows);
		m_manager = new ag(getActivity());
		m_postAdapter.b(m_manager);
		
		// The header is added before setAdapter because older ListView versions refuse
		// addHeaderView once an adapter is set.
		initEmptyRowItem();
		initHeaderView();
		m_listView.setAdapter(m_postAdapter);

		// Any successful event from m_manager triggers a full reload of the timeline.
		m_manager.a(new ag.a_2() {

			@Override
			public void onEventFinished(m.l event) {

				if (event.a == o.b_2.SUCCESS) {
					reload();
				}
			}

			@Override
			public void beforeClick() {
			}

			@Override
			public void afterClick() {
			}
		});

		// Pull-to-refresh starts a reload; the spinner is stopped in onEvent(m.j).
		m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
		m_listView.setVerticalScrollBarEnabled(false);
		m_listView.setDividerHeight(0);
		m_listView.setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_lightGray));
		m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is requested only when scrolling stops, the last item is on screen
				// and its bottom edge equals the list height. Example: first 10, visible 5 and
				// total 15 satisfies the count test, so queryNext runs only if the last child's
				// bottom equals view.getHeight(). A missing child gives -1, which never matches.
				if (scrollState == SCROLL_STATE_IDLE) {
					View lastViewInList = m_listView.getChildAt(m_nVisibleCount - 1);
					int iLastViewBottom = (lastViewInList == null) ? -1 : lastViewInList.getBottom();
					if (m_nVisibleCount + m_nFirst == m_nTotalCount && iLastViewBottom == view.getHeight()) {
						queryNext();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				m_nFirst = firstVisibleItem;
				m_nVisibleCount = visibleItemCount;
				m_nTotalCount = totalItemCount;
			}
		});
		// Raises the progress bar so it draws above the list.
		m_progressBar.bringToFront();

		m_sUserId = BaseApplication.getInstance().e();

		return infaltedLayout;
	}

	private void initEmptyRowItem() {
		SocialPost postItem = new SocialPost();
		postItem.view_type = 1;
		m_SocialAdapterItemEmpty = new x<SocialPost>(postItem);
	}

	/**
	 * Every layout change of the header stores its new height and recomputes the placeholder's
	 * spare height.
	 */
	private void initHeaderView() {
		m_lvSuggestedHeader = new LinearLayout(BaseApplication.getInstance().getCurrentActivity());
		m_lvSuggestedHeader.setOrientation(LinearLayout.VERTICAL);
		m_lvSuggestedHeader.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				m_nHeaderHeight = v.getHeight();
				updateEmptyView();
			}
		});
		m_listView.addHeaderView(m_lvSuggestedHeader);
	}

	@Override
	public void onSameTabClick() {
		if (m_listView != null) {
			m_listView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Query data from the beginning.
	 */
	protected void reload() {
		showLoading();
		// Passes true; the old rows are not cleared here, only once a result with its flag set
		// arrives.
		ForexApplication.getInstance2().getSocialManager().q().a("", true);
	}

	protected void queryNext() {
		showLoading();
		// Same request as reload but with false, so results are appended to the existing rows.
		ForexApplication.getInstance2().getSocialManager().q().a("", false);
	}

	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void loginOK() {
	}

	/**
	 * Builds the purchase listener and the follow popup on first use. updateHeader calls it before
	 * any trader row can open the popup.
	 */
	private void init() {
		if (m_Listener==null) {
			m_Listener = new CustomPurchaseManager.e_2(){
				@Override
				public void tryAgain() {}

				@Override
				public void contactUs() {}

				@Override
				public void close() {}
			};
		}
		
		if(m_popupFollow==null){
			m_popupFollow = new Popup_Follow(getActivity(), new Popup_Follow.PopupFollowListener() {
				@Override
				public void didClickFollow(final String userId, final h.b_2 mode) {
					// Free follow and unfollow are sent at once and the mode is recorded. Premium
					// follow instead asks the purchase manager for follow products and is skipped
					// when no purchase manager exists.
					if (mode == h.b_2.FREEFOLLOW) {
						m_modeFunction = h.b_2.FREEFOLLOW;
						ForexApplication.getInstance2().getSocialManager().l().a(userId, h.b_2.FREEFOLLOW);
					}else if (mode == h.b_2.UNFOLLOW) {
						m_modeFunction = h.b_2.UNFOLLOW;
						ForexApplication.getInstance2().getSocialManager().l().a(userId, h.b_2.UNFOLLOW);
					} else if (mode == h.b_2.PREMIUMFOLLOW) {
						CustomPurchaseManager purMng = ForexApplication.getInstance2().getPurchaseManager();
						if (purMng!=null) {
							purMng.queryFollowProducts(userId, ForexApplication.getInstance2().getDataManager().e().d());
						}
					}
				}
			});

			m_popupFollow.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});
		}
	}

	/**
	 * A null or empty list removes the header, and when e().g() is true it also postpones the
	 * panel by 48 hours. Otherwise the header is rebuilt from scratch: a title row with a delete
	 * icon, then one row per trader.
	 */
	private void updateHeader(ArrayList<SocialWishTrader> listSocialWish) {
		boolean isNoRecommended = true;
		
		if (!(listSocialWish != null && !listSocialWish.isEmpty()) ) {
			if (ForexApplication.getInstance2().getSocialManager().e().g()) {
				// delay 48 hrs, if user do nothing(click delete icon or more people panel)
				updateNextTimeOfShowingSuggestFriendPanel(172800000L);
			}
			removeHeaderView();
			
			return;
		}

		init();

		// Clearing first keeps repeated calls from stacking duplicate rows.
		m_lvSuggestedHeader.removeAllViews();
		// header
		LinearLayout lvSuggestedView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.timelines_wish_trader_header, null);
		ImageView imageDelete = (ImageView) lvSuggestedView.findViewById(R.id.timelines_wish_header_delete_image);
		imageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// delay 96 hrs, if user click delete icon
				updateNextTimeOfShowingSuggestFriendPanel(345600000L);
				// m_nHeaderHeight is zeroed before removeHeaderView so that the placeholder height
				// computed there uses the full space.
				ForexApplication.getInstance2().getSocialManager().e().a(true);
				m_nHeaderHeight = 0;
				removeHeaderView();
			}
		});

		m_lvSuggestedHeader.addView(lvSuggestedView);
		// header item
		for (int i = 0; i < listSocialWish.size(); i++) {
			// Traders whose isfollowing is "1" or "2" get no row.
			if ("2".equals(listSocialWish.get(i).isfollowing) || "1".equals(listSocialWish.get(i).isfollowing)) {
				continue;
			}
			
			LinearLayout ll = null;

			// Only types "T" and "P" produce a row; any other type adds nothing and does not count
			// as a recommendation.
			if ("T".equals(listSocialWish.get(i).type)) {
				isNoRecommended = false;
				ll = getTopTraderListItem(listSocialWish.get(i), i);
			} else if ("P".equals(listSocialWish.get(i).type)) {
				isNoRecommended = false;
				ll = getPopularTraderListItem(listSocialWish.get(i), i);
			}
			if (ll != null) {
				m_lvSuggestedHeader.addView(ll);
			}
		}
		
		// If every trader was skipped, the header is removed and the panel postponed, just as for
		// an empty list.
		if (isNoRecommended) {
			updateNextTimeOfShowingSuggestFriendPanel(172800000L);
			removeHeaderView();
		} else {
			// show more people panel
			LinearLayout linear = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.timelines_wish_trader_more_people, null);
			linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                BaseApplication.getInstance().getNetworkManager().showView(87003, null, false);
				}
			});
			m_lvSuggestedHeader.addView(linear);
				
		}
	}

	/**
	 * Builds a top-trader row: name, avatar, ROI with an up or down style, a follow button and a
	 * click handler for the profile.
	 */
	private LinearLayout getTopTraderListItem(final SocialWishTrader tWishTrader, final int pIndex) {
		LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance().getCurrentActivity());
		LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.find_people_top_traders_list_itme, null);

		FDTImageView avatarImg = (FDTImageView) linear.findViewById(R.id.find_people_top_traders_list_item_photo_img);

		TextView line1Tv = (TextView) linear.findViewById(R.id.find_people_top_traders_list_item_line1);
		line1Tv.setText(tWishTrader.username);
		
		String url = tWishTrader.serving_url;
		// The literal text "null" counts as no avatar, so the image is cleared instead of loaded.
		if (!TextUtils.isEmpty(url) && !url.equals("null")) {
			int avatarWidthHeight = BaseApplication.getInstance()
					.getResources()
					.getDimensionPixelSize(R.dimen.find_people_list_item_avatar_width_height);
			avatarImg.setImageUrl(url, avatarWidthHeight);		
		}
		else {
			avatarImg.setImageURI((android.net.Uri) null);	
		}

		TextView line2Tv = (TextView) linear.findViewById(R.id.find_people_top_traders_list_item_roi_value);
		ImageView line2Iv = (ImageView) linear.findViewById(R.id.find_people_top_traders_list_item_roi_ranking);
		line2Tv.setText(linear.getContext().getString(R.string.find_people_roi_amount, tWishTrader.roi, "%"));
		// roi is parsed as a float, so "0" gets the up style and "-0.5" the down style. A null or
		// non-numeric roi makes Float.valueOf throw.
		if (Float.valueOf(tWishTrader.roi) >= 0) {
			line2Iv.setImageResource(R.drawable.ranking_up);
			line2Tv.setTextColor(linear.getContext().getResources().getColor(R.color.sys_up));
		} else {
			line2Iv.setImageResource(R.drawable.ranking_down);
			line2Tv.setTextColor(linear.getContext().getResources().getColor(R.color.sys_down));
		}

		Button follow = (Button) linear.findViewById(R.id.find_people_top_traders_list_item_follow);
		// No follow button on the user's own row.
		if (isMe(tWishTrader.user_id)) {
			follow.setVisibility(View.INVISIBLE);
		} else {
			ProgressBar followPb = (ProgressBar) linear.findViewById(R.id.find_people_top_traders_list_item_follow_progress);
			setFollowButton(tWishTrader, follow, followPb);
			follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the g().n() check fails, view 70001 is shown instead. isLoading blocks
					// repeated taps: it is set before the popup opens and makes setFollowButton
					// show the progress bar when the row is rebuilt. Pending purchase data shows
					// the upload dialog instead of the popup.
					if (ForexApplication.getInstance2().getDataManager().g().n()) {
						if (!tWishTrader.isLoading) {
							tWishTrader.isLoading = true;
							CustomPurchaseManager purMng = ForexApplication.getInstance2().getPurchaseManager();
							if (purMng != null) {
								if (purMng.hasNotUploadedData()) {
									purMng.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), m_Listener);
								} else {
									if (tWishTrader.isfollowing != null && m_popupFollow != null) {
										m_nSelectIndex=pIndex;
										m_popupFollow.show(tWishTrader.username,tWishTrader.user_id,h.b_2.getFollowMode(tWishTrader.isfollowing), tWishTrader.serving_url);
									}
								}
							}
						}
					} else {
						BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
					}
				}
			});
		}

		// The user's own id opens view 83005 with IsAlone false; any other id opens it with that
		// user's id.
		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tWishTrader.user_id.equals(ForexApplication.getInstance2().getDataManager().g().e())) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("IsAlone", false);
	                BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("userid", tWishTrader.user_id);
	                BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
				}
			}
		});

		return linear;
	}
	
	/**
	 * Same row-building flow as the top-trader row, but it shows an identity label and the
	 * follower count instead of ROI.
	 */
	private LinearLayout getPopularTraderListItem(final SocialWishTrader tWishTrader, final int pIndex) {
		LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance().getCurrentActivity());
		LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.find_people_popular_traders_list_itme, null);

		FDTImageView avatarImg = (FDTImageView) linear.findViewById(R.id.find_people_popular_traders_list_item_photo_img);

		TextView line1 = (TextView) linear.findViewById(R.id.find_people_popular_traders_list_item_line1);
		line1.setText(tWishTrader.username);
		
		String url = tWishTrader.serving_url;
		if (!TextUtils.isEmpty(url) && !url.equals("null")) {
			int avatarWidthHeight = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.find_people_list_item_avatar_width_height);
			avatarImg.setImageUrl(url, avatarWidthHeight);		
		}
		else {
			avatarImg.setImageURI((android.net.Uri) null);
		}
		
		// Exclusive Label
		View excludeLabel = linear.findViewById(R.id.icon_user_identify);
		
		// INVISIBLE rather than GONE keeps the label's space, so rows stay aligned.
		if (d_2.b(tWishTrader.identify)) {
			excludeLabel.setVisibility(View.VISIBLE);
		} else {
			excludeLabel.setVisibility(View.INVISIBLE);
		}

		TextView tv = (TextView) linear.findViewById(R.id.find_people_popular_traders_list_item_follower);
		tv.setText(linear.getContext().getString(R.string.find_people_follower_amount, tWishTrader.followers));

		Button follow = (Button) linear.findViewById(R.id.find_people_popular_traders_list_item_follow);
		if (isMe(tWishTrader.user_id)) {
			follow.setVisibility(View.INVISIBLE);
		} else {
			ProgressBar followPb = (ProgressBar) linear.findViewById(R.id.find_people_popular_traders_list_item_follow_progress);
			setFollowButton(tWishTrader, follow, followPb);

			follow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ForexApplication.getInstance2().getDataManager().g().n()) {
						// Same guard as the top-trader button: one popup per tap until isLoading
						// is cleared elsewhere.
						if (tWishTrader.isLoading != true) {
							tWishTrader.isLoading = true;
							CustomPurchaseManager purMng = ForexApplication.getInstance2().getPurchaseManager();
							
							if (purMng != null) {
								if (purMng.hasNotUploadedData()) {
									purMng.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), m_Listener);
								} else {
									if (tWishTrader.isfollowing != null && m_popupFollow != null) {
										m_nSelectIndex=pIndex;
										m_popupFollow.show(tWishTrader.username,tWishTrader.user_id,h.b_2.getFollowMode(tWishTrader.isfollowing), tWishTrader.serving_url);
									}
								}
							}
						}
					} else {
						BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
					}
				}
			});
		}

		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tWishTrader.user_id.equals(ForexApplication.getInstance2().getDataManager().g().e())) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("IsAlone", false);
	                BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("userid", tWishTrader.user_id);
	                BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
				}
			}
		});

		return linear;
	}
	
	/**
	 * A null isfollowing leaves the button as inflated. While loading, only the progress bar
	 * shows. Otherwise "0" gets the follow style, "2" the premium style and any other value, such
	 * as "1", the following style.
	 */
	private void setFollowButton(SocialWishTrader tWishTrader, Button follow,ProgressBar followPb) {
		String isfollowing = tWishTrader.isfollowing;

		if (isfollowing != null) {
			if (tWishTrader.isLoading==true) {
				follow.setVisibility(View.INVISIBLE);
				followPb.setVisibility(View.VISIBLE);
			} else {
				if ("0".equals(isfollowing)) {
					follow.setBackgroundResource(R.drawable.list_btn_follow);
					follow.setVisibility(View.VISIBLE);
					followPb.setVisibility(View.GONE);
				} else if ("2".equals(isfollowing)) {
					follow.setBackgroundResource(R.drawable.list_btn_follow_premium);
					follow.setVisibility(View.VISIBLE);
					followPb.setVisibility(View.GONE);
				} else {
					follow.setBackgroundResource(R.drawable.list_btn_following);
					follow.setVisibility(View.VISIBLE);
					followPb.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Empties the container, detaches it from the list, then recomputes the placeholder height for
	 * the space that is now free.
	 */
	private void removeHeaderView() {
		if (m_lvSuggestedHeader != null) {
			m_lvSuggestedHeader.removeAllViews();
		}
		if (m_listView != null) {
			m_listView.removeHeaderView(m_lvSuggestedHeader);
		}
		updateEmptyView();
	}

	private void updateEmptyView() {
		// Only a placeholder at index 0 (view_type 1) is resized; real posts are left alone.
		if (m_rows != null && !m_rows.isEmpty()) {
			x<SocialPost> postAdapterItem = m_rows.get(0);
			if (postAdapterItem != null && postAdapterItem.a().view_type == 1) {
				postAdapterItem.a().numLike = getHeaderHeight();
				m_postAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Spare height is the root view height minus d_2.a(45) minus the header height. Example: root
	 * 1200, d_2.a result 135 and header 400 give 665. A header taller than the remaining space
	 * gives a negative result.
	 */
	private int getHeaderHeight() {
		// Height of other views.
		float fOtherViewsHeight = 45.0F;
		int iTempHeight = (int) d_2.a(fOtherViewsHeight);

		int heightOfTargetView = getView().getHeight();
		heightOfTargetView = heightOfTargetView - iTempHeight - m_nHeaderHeight;

		return heightOfTargetView;
	}
	
	private void updateNextTimeOfShowingSuggestFriendPanel(long nDelayInMillisecond) {
		String sAccount = b_2.a;
		// The next show time is stored as a decimal string under the account key from b_2.a.
		// Example: now 1000000 plus 172800000 is stored as "173800000". onResume compares it with
		// the clock.
		long lNextTime = System.currentTimeMillis() + nDelayInMillisecond;
		PrefCache.getInstance().putPref("NextShowTimeSuggestFriend", String.valueOf(lNextTime), sAccount);
	}
	
	public void onEvent(m.k socialPostsUpdatedEvent) {
		Activity activity = getActivity();
		// When the fragment is detached the refresh is skipped, because runOnUiThread needs the
		// activity.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_postAdapter.notifyDataSetChanged();
				}
			});	
		}
	}

	public void onEvent(m.i socialPostsUpdatedDeleteEvent) {
		
	}
	
	public void onEvent(h.a_2 socialFollowerUpdatedEvent) {
		String sIsFollow = "0";
		// On success with a selected row, FREEFOLLOW stores "1", PREMIUMFOLLOW stores "2" and
		// UNFOLLOW stores "0" for event.b. ERROR stores "0". Any other result stores nothing, but
		// the header is still rebuilt from e().e().
		if (socialFollowerUpdatedEvent.a == o.b_2.SUCCESS) {
			if (m_nSelectIndex != -1) {
				if (m_modeFunction == h.b_2.FREEFOLLOW) {
					sIsFollow = "1";
				} else if (m_modeFunction == h.b_2.PREMIUMFOLLOW) {
					sIsFollow = "2";
				}
				ForexApplication.getInstance2().getSocialManager().e().a(socialFollowerUpdatedEvent.b, sIsFollow);
			}	
		} else if (socialFollowerUpdatedEvent.a == o.b_2.ERROR) {
			ForexApplication.getInstance2().getSocialManager().e().a(socialFollowerUpdatedEvent.b, "0");
		}
		
		m_nSelectIndex=-1;
		updateHeader(ForexApplication.getInstance2().getSocialManager().e().e());
	}

	public void onEvent(m.j socialFollowerSereverUpdatedEvent) {
		// The spinners stop for every result, including errors.
		hideLoading();
		m_swipeContainer.setRefreshing(false);

		if (socialFollowerSereverUpdatedEvent.b != o.b_2.ERROR) {
			// With the flag set, old rows are dropped. An empty or null list then leaves only the
			// placeholder, sized to the current spare height.
			if (socialFollowerSereverUpdatedEvent.c) {
				m_rows.clear();
				if (socialFollowerSereverUpdatedEvent.a == null || socialFollowerSereverUpdatedEvent.a.isEmpty()) {
					m_SocialAdapterItemEmpty.a().numLike = getHeaderHeight();
					m_rows.add(m_SocialAdapterItemEmpty);
				}
			}
			if (socialFollowerSereverUpdatedEvent.a != null) {
				for (SocialPost p : socialFollowerSereverUpdatedEvent.a) {
					m_rows.add(new x<SocialPost>(p));
				}

				// Scrolls to the first post below the header only when the rows were replaced and
				// a list arrived.
				if (socialFollowerSereverUpdatedEvent.c) {
					m_listView.setSelectionAfterHeaderView();
				}
			}
			
			m_postAdapter.notifyDataSetChanged();
		}
	}

	public void onEvent(v.l socialWishTraderUpdateEvent) {
		ArrayList<SocialWishTrader> listSocialWish = socialWishTraderUpdateEvent.a;
		Activity hostingActivity = getActivity();
		View rootView = getView();
		// Ignored once the fragment has no activity or view, since updateHeader inflates views.
		// Failed results leave the current header as it is.
		if (hostingActivity != null && rootView != null) {
			if (socialWishTraderUpdateEvent.b == o.b_2.SUCCESS) {
				updateHeader(listSocialWish);
			}
		}
	}
	
	/**
	 * Successful m.f_2 events reload the timeline; errors change nothing.
	 */
	public void onEventMainThread(m.f_2 e) {
		o.b_2 result = e.a;
		if (result == o.b_2.SUCCESS) {
			reload();
		} else if (result == o.b_2.ERROR) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

        // Registering here and unregistering in onPause means events are handled only while the
        // fragment is resumed.
        ForexApplication.getInstance2().getSocialManager().q().getEventBus().a(this);
        ForexApplication.getInstance2().getSocialManager().e().getEventBus().a(this);
        ForexApplication.getInstance2().getSocialManager().l().getEventBus().a(this);
			
		m_manager.d();	
		
		// Empty rows trigger a first load. Otherwise rows with a non-null cacheId are replaced by
		// the posts from q().a("-1"). Each one is inserted at index 0, so a returned list A, B, C
		// ends up as C, B, A at the top.
		if (m_rows.size() == 0) {
			reload();
		} else {
			List<x> toeasy = new ArrayList<x>();

			for (x p : m_rows) {
				if (((SocialPost) p.a()).cacheId != null) {
					toeasy.add(p);
				}
			}
			for (x p : toeasy) {
				m_rows.remove(p);
			}
			for (SocialPost p : ForexApplication.getInstance2().getSocialManager().q().a("-1")) {
				m_rows.add(0, new x<SocialPost>(p));
			}
		}

		// The panel is requested again only when e().f() is false and the stored time is missing
		// or has passed. A non-numeric stored value makes parseLong throw.
		if (!ForexApplication.getInstance2().getSocialManager().e().f()) {
			String sAccount = b_2.a;
			String sNextTimeMillisecond = PrefCache.getInstance().getPref("NextShowTimeSuggestFriend", sAccount, "");
	
			if (TextUtils.isEmpty(sNextTimeMillisecond)
					|| (!TextUtils.isEmpty(sNextTimeMillisecond) 
								&& (Long.parseLong(sNextTimeMillisecond) <= System.currentTimeMillis()) )) {
				ForexApplication.getInstance2().getSocialManager().e().d();
			}
		}

		// try to delete post from preference (for background deletion)
		checkDeletePost();
		// try to like post by using preference (for background query result)
		checkLikedPost();
	}
	
	private boolean isMe(String uid) {
		// With an empty own id, no user counts as the current user.
		return !TextUtils.isEmpty(m_sUserId) && m_sUserId.equals(uid);
	}

	@Override
	public void onPause() {
        // Mirrors the registrations in onResume, in the same order.
        ForexApplication.getInstance2().getSocialManager().q().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().e().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().l().getEventBus().b(this);
		m_manager.e();
		super.onPause();
	}
	
	private boolean isLiked(x row) {
		// Returns false whenever d_2.b_2.c accepts the liked value; otherwise only "1" counts as
		// liked.
		return d_2.b_2.c(((SocialPost) row.a()).liked) ? false : ((SocialPost) row.a()).liked.equals("1");
	}
	
	private void checkDeletePost() {
		// If any row's postid or repostid matches the stored id, those rows are removed and q() is
		// told about the deletion. The stored id is always cleared, even when no row matched, so
		// it is applied only once.
		String deletePostId = PrefCache.getInstance().getCache("DeletePostID", "");
		if (deletePostId != null && deletePostId.length() != 0) {
			List<x> removeRows = new ArrayList<x>();
			
			for(x row : m_rows) {
				String postId = ((SocialPost) row.a()).postid;
				String repostId = ((SocialPost) row.a()).repostid;
				if(!TextUtils.isEmpty(postId) && deletePostId.equals(postId)) {
					removeRows.add(row);
				}
				if(!TextUtils.isEmpty(repostId) && deletePostId.equals(repostId)) {
					removeRows.add(row);
				}
			}
			
			if(!removeRows.isEmpty()) {
				m_rows.removeAll(removeRows);
				ForexApplication.getInstance2().getSocialManager().q().a(deletePostId, "-1");
			}
			
			PrefCache.getInstance().putCache("DeletePostID", "");
			m_postAdapter.notifyDataSetChanged();
		}
	}
	
	private void checkLikedPost() {
		String likedPostId = PrefCache.getInstance().getCache("LikedPostID", "");
		if (!d_2.b_2.c(likedPostId)) {
			// The like flag is stored under the post id itself, defaulting to "true" when absent.
			boolean isLiked = PrefCache.getInstance().getCache(likedPostId, "true").equalsIgnoreCase("true");
			// With no rows, both keys stay stored and are applied on a later resume.
			if (m_rows == null || m_rows.isEmpty()) {
				return;
			}
			
			for(x row : m_rows) {
				SocialPost post = (SocialPost) row.a();
				if (!d_2.b_2.c(post.postid) && post.postid.equals(likedPostId)) {
					// If the row already has the stored state, the keys are cleared and the loop
					// stops without changing the count.
					if(isLiked == isLiked(row)) {
						PrefCache.getInstance().removeCached("LikedPostID");
						PrefCache.getInstance().removeCached(likedPostId);
						return;
					}
					
					// Example: stored "false" and a row with liked "1" and numLike 5 becomes liked
					// "0" and numLike 4.
					post.liked = isLiked ? "1" : "0";
					if(isLiked) {
						post.numLike++;
					} else {
						post.numLike--;
					}
				}
			}
			
			PrefCache.getInstance().removeCached("LikedPostID");
			PrefCache.getInstance().removeCached(likedPostId);
		}
	}
	
}
