/*
 * Binds SocialLeader rows of a leaderboard list, each with a compact header and a detail panel
 * that the base adapter slides open or shut when the row is tapped. createItemView inflates and
 * collapses a row once, and bindItem calls populate to fill avatar, rank, school, profit colors
 * and a follow button whose look follows the leader's follow state. A follow tap marks the leader
 * as loading and opens a follow popup, which either calls the follow manager or starts a purchase.
 * The results arrive through the two onEvent methods once register has subscribed the adapter to
 * both event buses, and unregister must undo that. clickCallback gets beforeClick when such an
 * action begins and afterClick when it ends.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.Dashboard.Dashboard;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.Product;
import com.gallerex.core.manager.data.social.SocialLeader;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Follow;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.School;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeaderboardAdapter extends AnimatedAdapter<SocialLeader> {
	private int itemHeight = 35;
	private Popup_Follow followPopup = null;
	private ClickCallback clickCallback = null;
	private ClickCallback itemClickCallback = null;
	private boolean showWinLabels = false;
	private List<String> winLabels = new ArrayList<String>();
	/**
	 * Name text sizes and avatar sizes in dp until the constructor converts each to pixels;
	 * bindItem uses the first, second and third values for rows 0 to 2 and the default for every
	 * later row, and only while showWinLabels is true.
	 */
	private float defaultTextSize = 16;
	private float thirdTextSize = 16;
	private float secondTextSize = 16;
	private float firstTextSize = 16;
	private float defaultAvatarSize = 40;
	private float thirdAvatarSize = 40;
	private float secondAvatarSize = 40;
	private float firstAvatarSize = 40;
	private boolean showSchool = true;
	private Context context;
	/**
	 * Chooses what the rank column shows and whether the extra percentage panel appears: Ignored
	 * shows a dash and hides the panel, Remote shows seq, Generated shows ranking.
	 */
	public enum ExtendMode {
		Ignored,
		Generated,
		Remote;
	};
	/**
	 * Handles the dialog shown when the purchase manager still holds data it has not uploaded;
	 * contact and close end the click cycle by calling afterClick, and retry does nothing here.
	 */
	private CustomPurchaseManager.PaymentListener paymentCallback = new CustomPurchaseManager.PaymentListener() {

		@Override
		public void tryAgain() {
		}

		@Override
		public void contactUs() {
			if (clickCallback != null)
				clickCallback.afterClick();
		}

		@Override
		public void close() {
			if (clickCallback != null)
				clickCallback.afterClick();
			
		}
	};
	/**
	 * Generated by default; the three-argument constructor and setExtendMode replace it.
	 */
	private ExtendMode extendMode = ExtendMode.Generated;
	
	public LeaderboardAdapter(Context context, List<SocialLeader> objects) {
		this(context, objects, ExtendMode.Generated);
	}
	
	public LeaderboardAdapter(Context context, List<SocialLeader> objects, ExtendMode mode) {
		super(context, objects);
		// The base adapter slides the leaderitem_extend view open or shut over 200 ms when
		// animateItem is called.
		setAnimationDuration(200);
		setAnimatedViewId(R.id.leaderitem_extend);
		this.context = context;
		itemHeight  = (int)CommonUtils.dpToPx(itemHeight);
		
		// The popup reports the follow mode the user picked; beforeClick is sent here and the
		// matching afterClick comes later from one of the onEvent methods.
		followPopup = new Popup_Follow(this.context, new Popup_Follow.PopupFollowListener() {

			
			@Override
			public void didClickFollow(String userId, FollowManager.FollowMode mode) {
				if (clickCallback != null)
					clickCallback.beforeClick();
				if (mode == FollowManager.FollowMode.FREEFOLLOW) {
					ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(userId, FollowManager.FollowMode.FREEFOLLOW);
				} else if (mode == FollowManager.FollowMode.UNFOLLOW) {
					ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(userId, FollowManager.FollowMode.UNFOLLOW);
				} else if (mode == FollowManager.FollowMode.PREMIUMFOLLOW) {
					// Premium follows go through a payment instead of the follow manager; the
					// leader's id travels in the product params under userid, and the outcome
					// arrives as a PurchaseEvent.
					Product product = new Product();
					product.price = 0.1f;
					product.packageName = "dshdshsdhs";
					product.productId = "pf";
					product.params = new HashMap<String, String>();
					product.params.put("userid", userId);
					
					CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
					if (manager != null && product != null) {
						manager.payment(product);
					}		
				}
			}
		});
		// Converted to pixels once here, because bindItem passes these to setTextSize with
		// COMPLEX_UNIT_PX and to layout params, which both take pixels.
		defaultTextSize = CommonUtils.dpToPx(defaultTextSize);
		thirdTextSize = CommonUtils.dpToPx(thirdTextSize);
		secondTextSize = CommonUtils.dpToPx(secondTextSize);
		firstTextSize = CommonUtils.dpToPx(firstTextSize);
		defaultAvatarSize = CommonUtils.dpToPx(defaultAvatarSize);
		thirdAvatarSize = CommonUtils.dpToPx(thirdAvatarSize);
		secondAvatarSize = CommonUtils.dpToPx(secondAvatarSize);
		firstAvatarSize = CommonUtils.dpToPx(firstAvatarSize);
		
		extendMode = mode;
	}
	@Override
	public View createItemView(final int position, View convertView,
			ViewGroup parent) {
		// Only newly inflated rows are measured and collapsed; recycled rows skip this block and
		// keep their current margin.
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			convertView = vi.inflate(R.layout.discover_leaderboard_item, null);
			
			View v = convertView.findViewById(R.id.leaderitem_extend);
			// On the live platform the share and social panels of the detail view are hidden
			// before measuring, so the collapsed height leaves them out; if one of these id fields
			// is absent at runtime, the NoSuchFieldError is logged and setup continues.
			if (AppSettings.Platform.isLive())
			try {
				v.findViewById(R.id.dis_leader_item_share_panel).setVisibility(View.GONE);
				v.findViewById(R.id.leaderboard_item_panel_social).setVisibility(View.GONE);
				v.findViewById(R.id.leaderboard_item_panel_social_upperline).setVisibility(View.GONE); 
			} catch (NoSuchFieldError e) {
				e.printStackTrace();
			}
			// An UNSPECIFIED spec lets the panel report its natural height before it has been laid
			// out, when getHeight would still be 0. Example: a 180 px panel gets a bottom margin
			// of -180, so it takes no vertical space.
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int height = v.getMeasuredHeight();
			
			// Collapse the extended panel by pulling it up by its own height
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
			param.bottomMargin = 0 - height;
			v.requestLayout();
		}
		// Binding runs for new and recycled rows alike, so every listener and visual state is
		// reset for the row's current leader.
		bindItem(convertView, position);
		return convertView;
	}
	/**
	 * Subscribes this adapter's onEvent methods to the follow manager's bus and, when a purchase
	 * manager exists, to its bus as well; pair it with unregister, or the adapter keeps receiving
	 * events.
	 */
	public void register() {
		ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().register(this);

		CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
		if (manager != null) {
			manager.getEventBus().register(this);
		}
	}
	private int avatarSizePx = -1;
	
	/**
	 * Converts 40 dp to pixels on first use and caches the result; this is the size requested when
	 * loading avatar URLs.
	 */
	private int getAvatarSize() {
		if (avatarSizePx <= 0)
			avatarSizePx = (int)CommonUtils.dpToPx(40);
		return avatarSizePx;
	}

	
	public void setClickCallback(ClickCallback callback) {
		clickCallback = callback;
	}
	
	/**
	 * populate fills in the data; this method then applies win-label styling, the tap-to-expand
	 * listener and the avatar image.
	 */
	private void bindItem(final View convertView, final int position) {
		final SocialLeader leader = this.getItem(position);
		
		
		populate(leader, convertView, context, position);
		// With win labels on, row position p shows winLabels[p] when the list is long enough and
		// hides the label otherwise; for example, three labels leave rows 3 and up without one.
		if (showWinLabels) {
			TextView label = (TextView)convertView.findViewById(R.id.leaderitem_win);
			TextView name = (TextView)convertView.findViewById(R.id.leaderitem_name);
			FDTImageView iv = (FDTImageView)convertView.findViewById(R.id.leaderitem_avatar);
				
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
			if (winLabels.size() > position) {
				label.setText(winLabels.get(position));
				label.setVisibility(View.VISIBLE);
			} else
				label.setVisibility(View.GONE);
			
			switch (position) {
			case 0:
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, firstTextSize);
				lp.width = (int)firstAvatarSize;
				lp.height = (int)firstAvatarSize;
				break;
			case 1:
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondTextSize);
				lp.width = (int)secondAvatarSize;
				lp.height = (int)secondAvatarSize;
				break;
			case 2:
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, thirdTextSize);
				lp.width = (int)thirdAvatarSize;
				lp.height = (int)thirdAvatarSize;
				break;
			default:
				name.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
				lp.width = (int)defaultAvatarSize;
				lp.height = (int)defaultAvatarSize;
				break;
					
			}
			name.setIncludeFontPadding(false);
			iv.setLayoutParams(lp);
			iv.invalidate();
		}
		
		// Giving the detail panel its own click listener makes it clickable, so taps inside it are
		// consumed there and do not reach the row's listener that toggles the animation.
		View v = convertView.findViewById(R.id.leaderitem_extend);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemClickCallback != null)
					itemClickCallback.beforeClick();
				// The row's parent is cast to ListView, so this adapter must back a ListView; the
				// item callbacks bracket the expand or collapse.
				animateItem(position, (ListView)convertView.getParent());
				if (itemClickCallback != null)
					itemClickCallback.afterClick();
			}
		});
		
		FDTImageView iv = (FDTImageView)convertView.findViewById(R.id.leaderitem_avatar);
		String url = leader.servingurl;
		// A null, empty or literal null URL clears the image instead of loading one.
		if (url == null || url.equals("") || url.equals("null"))
			iv.setImageURI(Uri.parse(""));
		else
			iv.setImageUrl(url,getAvatarSize());
		
	}
	/**
	 * Fills one row from leader. Several fields are read without null checks: country, userid and,
	 * unless the leader is loading, isfollowing must be non-null, or this throws a
	 * NullPointerException.
	 */
	public void populate(final SocialLeader leader, final View convertView, Context context, final int position) {
		View extendView = convertView.findViewById(R.id.leaderitem_extend);

		((FDTImageView)convertView.findViewById(R.id.leaderitem_avatar)).setRoundBorder(Color.WHITE, CommonUtils.dpToPx(1.0f));
		/**for school**/
		School school = null;
		// The school lookup is skipped for a null, empty or literal null key; the panel shows only
		// when a school is found and showSchool is on.
		if (leader.school_key != null && !leader.school_key.equals("") && !leader.school_key.equals("null"))
			school = CountryManager.getSchool(leader.school_key);
		View schoolPanel = convertView.findViewById(R.id.leaderitem_panel_school);
		if (school != null && showSchool) {
			schoolPanel.setVisibility(View.VISIBLE);
			// For either of these two school names, the leader's own school_name text is shown
			// instead of the looked-up name.
			if (school.getName().equals("\u5176\u4ed6") || school.getName().equals("Other School")) {
				((TextView)convertView.findViewById(R.id.leaderitem_tv_school)).setText(leader.school_name);
			} else {
				((TextView)convertView.findViewById(R.id.leaderitem_tv_school)).setText(school.getName());				
			}
		} else
			schoolPanel.setVisibility(View.GONE);
		Dashboard dashboard = (Dashboard)extendView.findViewById(R.id.leaderitem_dashboard);
		dashboard.setTitle(context.getResources().getString(R.string.dis_item_winratio));
		// The gauge runs from 0 to 100; a winratio that is null or not a number falls back to 0
		// through the catch.
		dashboard.setEdge(0.0f, 100.0f);
		dashboard.setTitleSize(13);
		try {
			dashboard.setValue(Float.valueOf(leader.winratio));
		} catch (Exception e) {
			dashboard.setValue(0f);
		}
		
		((TextView)extendView.findViewById(R.id.leaderitem_trades)).setText(leader.numtrades);
		((TextView)extendView.findViewById(R.id.leaderitem_followers)).setText(String.valueOf(leader.followers));
		
		
		TextView index = (TextView)convertView.findViewById(R.id.leaderitem_index);
		switch(extendMode) {
		case Ignored:
			index.setText("-");
			break;
		case Remote:
			index.setText(leader.seq);
			break;
		case Generated:
			index.setText(leader.ranking);
			break;
		}
		
		TextView name = (TextView)convertView.findViewById(R.id.leaderitem_name);
		// Falls back to the user id when the username is null, empty or the literal null.
		if (leader.username != null && !leader.username.equals("") && !leader.username.equals("null"))
			name.setText(leader.username);
		else
			name.setText(leader.userid);
		
		ImageView country = (ImageView)convertView.findViewById(R.id.leaderitem_country);
		country.setImageResource(ResourceCache.getDrawableId(context, leader.country.toLowerCase()));
		
		TextView money = (TextView)extendView.findViewById(R.id.leaderitem_money);
		money.setText(leader.pl + "%");
		
		TextView pl = (TextView)extendView.findViewById(R.id.leaderitem_pl);
		
		// The sign of pl picks the color for both profit texts: -1.5 gives DOWN and 0 gives EVEN.
		// If pl does not parse, only the money text is colored, from isUp().
		try {
			double change = Double.parseDouble(leader.pl);
			AppDefine.ColorDef color = AppDefine.ColorDef.EVEN;
			if (change > 0)
				color = AppDefine.ColorDef.UP;
			else if (change < 0)
				color = AppDefine.ColorDef.DOWN;
			else
				color = AppDefine.ColorDef.EVEN;
			money.setTextColor(color.getColor());
			pl.setTextColor(color.getColor());
		} catch (Exception e) {
			AppDefine.ColorDef color = (leader.isUp()) ? AppDefine.ColorDef.UP : AppDefine.ColorDef.DOWN;
			money.setTextColor(color.getColor());
		}
		
		/** extend image and text**/
		if (extendMode == ExtendMode.Ignored)
			convertView.findViewById(R.id.leaderitem_panel_ext).setVisibility(View.GONE);
		else {
			convertView.findViewById(R.id.leaderitem_panel_ext).setVisibility(View.VISIBLE);
			ImageView extIv = (ImageView)convertView.findViewById(R.id.leaderitem_extimg);
			TextView extTv = (TextView)convertView.findViewById(R.id.leaderitem_exttext);
			extTv.setText(leader.pl_per + "%");
			try {
				double change = Double.parseDouble(leader.pl_per);
				AppSettings.ColorScheme cs = ForexApplication.getInstance2().getColorSetting();
				// && binds tighter than ||, so each test pairs a sign with one color scheme.
				// Example: pl_per 2.3 under GREENUP_REDDOWN falls into the second branch and shows
				// ranking_down with sys_down; zero or any other scheme hides the arrow and uses
				// blue text.
				if (change > 0 && cs == AppSettings.ColorScheme.REDUP_GREENDOWN
						|| (change < 0 && cs == AppSettings.ColorScheme.GREENUP_REDDOWN)) {
					extIv.setVisibility(View.VISIBLE);
					extIv.setImageResource(R.drawable.ranking_up);
					extTv.setTextColor(context.getResources().getColor(R.color.sys_up));
				} else if (change < 0 && cs == AppSettings.ColorScheme.REDUP_GREENDOWN
						|| change > 0 && cs == AppSettings.ColorScheme.GREENUP_REDDOWN) {
					extIv.setVisibility(View.VISIBLE);
					extIv.setImageResource(R.drawable.ranking_down);
					extTv.setTextColor(context.getResources().getColor(R.color.sys_down));
				} else {
					extIv.setVisibility(View.GONE);
					extIv.setImageResource(R.drawable.ranking_down);
					extTv.setTextColor(context.getResources().getColor(R.color.sys_blue));
				}
			} catch (Exception e) {
				// When pl_per does not parse, the arrow and text color follow isUp().
				extIv.setImageResource((leader.isUp()) ? R.drawable.ranking_up : R.drawable.ranking_down);
				extTv.setTextColor(leader.isUp() ? context.getResources().getColor(R.color.sys_up) : context.getResources().getColor(R.color.sys_down));
			}
		}
		
		TextView startDate = (TextView)extendView.findViewById(R.id.leaderitem_startdate);
		startDate.setText(this.context.getResources().getString(R.string.dis_item_since) + leader.since);
		
		
		
		final View btnProfile = convertView.findViewById(R.id.leaderitem_profile);
		final View btnFoll = convertView.findViewById(R.id.leaderitem_follow);
		final View btnShare = convertView.findViewById(R.id.dis_leader_item_share_panel);
		final ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.leaderitem_follow_progressBar);
		TextView foll_text = (TextView)btnFoll.findViewById(R.id.leaderitem_follow_text);
		ImageView foll_img = (ImageView)btnFoll.findViewById(R.id.leaderitem_follow_img);
		
		String following = leader.isfollowing;
		
		// The user's own row hides the follow button with INVISIBLE, which keeps its space so the
		// row layout does not shift.
		if (leader.userid.equals(ForexApplication.getInstance2().getDataManager().getStore().getSavedUserId())) {
			btnFoll.setVisibility(View.INVISIBLE);
		} else {
			btnFoll.setVisibility(View.VISIBLE);
			
			int followIvSize = (int)CommonUtils.dpToPx(12);
			LinearLayout.LayoutParams lp;
			// Button states in order of priority: loading shows only the spinner; isfollowing 1 is
			// a free follow; a value ending in 2 is a premium follow; anything else shows the
			// follow prompt with a 2:1 wide icon and text colors taken from a color state list.
			if (leader.isLoading) {
				lp = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(followIvSize, followIvSize));
				btnFoll.setBackgroundResource(R.drawable.sys_btn_round_bg);
				progressBar.setVisibility(View.VISIBLE);
				btnFoll.findViewById(R.id.leaderitem_follow_panel).setVisibility(View.GONE);
			} else if (following.equals("1")) {
				btnFoll.setBackgroundResource(R.drawable.leaderitem_click_freefollow);
				lp = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(followIvSize, followIvSize));
				foll_img.setImageResource(R.drawable.leaderitem_click_follow_icon_freefollow);
				foll_text.setText(ResourceCache.getStringId(BaseApplication.getInstance(), "following"));
				foll_text.setTextColor(Color.WHITE);
				progressBar.setVisibility(View.GONE);
				btnFoll.findViewById(R.id.leaderitem_follow_panel).setVisibility(View.VISIBLE);
			} else if (following.endsWith("2")) {
				btnFoll.setBackgroundResource(R.drawable.leaderitem_click_premiumfollow);
				lp = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(followIvSize, followIvSize));
				foll_img.setImageResource(R.drawable.leaderitem_click_follow_icon_premiumfollow);
				foll_text.setText(ResourceCache.getStringId(BaseApplication.getInstance(), "following"));
				foll_text.setTextColor(Color.WHITE);
				progressBar.setVisibility(View.GONE);
				btnFoll.findViewById(R.id.leaderitem_follow_panel).setVisibility(View.VISIBLE);
			} else {
				btnFoll.setBackgroundResource(R.drawable.leaderitem_click_profile);
				lp = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(followIvSize*2, followIvSize));
				foll_img.setImageResource(R.drawable.leaderitem_click_follow_icon_unfollow);
				foll_text.setText(ResourceCache.getStringId(BaseApplication.getInstance(), "follow"));
				progressBar.setVisibility(View.GONE);
				btnFoll.findViewById(R.id.leaderitem_follow_panel).setVisibility(View.VISIBLE);
				
				try {
					XmlResourceParser csl = BaseApplication.getInstance().getResources().getXml(R.drawable.dis_leader_button_text);
					ColorStateList cslFromXml = ColorStateList.createFromXml(this.context.getResources(), csl);
					foll_text.setTextColor(cslFromXml);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Every branch above sets lp, so this always runs: a right margin of a quarter of the
			// 12 dp icon size separates the icon from the text.
			lp.setMargins(0, 0, followIvSize/4, 0);
			foll_img.setLayoutParams(lp);
		}
		
		
		btnProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-out users are sent to one view; otherwise another view opens with the
				// leader's userid in the Bundle.
				if (!DataManager.getInstance().getStore().isLoggedIn())
					BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
				else {
					Bundle arg = new Bundle();
					arg.putString("userid", leader.userid);
					BaseApplication.getInstance().getNetworkManager().showView(83005, arg, false);
				}
			}
		});
		
		btnFoll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!DataManager.getInstance().getStore().isLoggedIn())
					BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
				else {
					// The isLoading guard ignores repeat taps, and setting it with an immediate
					// notify swaps the button for the spinner; onEvent(FollowResult) clears it
					// when the follow manager answers.
					if (!leader.isLoading) {
						leader.isLoading = true;
						notifyDataSetChanged();
						
						CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
						if (manager != null) {
							// Unuploaded purchase data blocks a new follow: the dialog is shown
							// instead, and its paymentCallback sends afterClick for the
							// beforeClick sent here.
							if (manager.hasNotUploadedData()) {
								if (clickCallback != null)
									clickCallback.beforeClick();
								manager.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), paymentCallback);
							} else {
								if (leader.isfollowing != null && followPopup != null) {
									// The popup starts from the leader's current follow mode,
									// decoded from isfollowing.
									followPopup.show(leader.username, leader.userid, FollowManager.FollowMode.getFollowMode(leader.isfollowing), leader.servingurl);
								}
							}
						}
					}
				}
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!DataManager.getInstance().getStore().isLoggedIn())
					BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
				else {
					// Sharing works only while the detail panel is visible; the row is captured
					// from its drawing cache, which is turned off again right after the bitmap is
					// taken.
					if (convertView.findViewById(R.id.leaderitem_extend).getVisibility() == View.VISIBLE) {
						convertView.setDrawingCacheEnabled(true);
						Bitmap bitmap = Bitmap.createBitmap(convertView.getDrawingCache());
						convertView.setDrawingCacheEnabled(false);
						new Popup_Sharing(LeaderboardAdapter.this.context).show(CommonUtils.createSharingBanner(bitmap));
					}
				}
			}
		});
	}
	
	/** Prize lines shown in the rows' win labels (an ended contest). */
	public void setWinLabels(List<String> labels) {
		// Indexed by row position in bindItem; the labels take effect on the next bind.
		winLabels = labels;
	}

	public void setShowWinLabels(boolean show) {
		showWinLabels = show;
	}

	public void setExtendMode(ExtendMode mode) {
		// Read during populate, so rows already on screen change only after they are rebound.
		extendMode = mode;
	}

	/** Ranking text of the first row of userId, or null. */
	public String getRankingOf(String userId) {
		// Linear scan in list order; a null userId never matches because equals(null) is false.
		for (int i = 0; i < getCount(); i++) {
			SocialLeader leader = getItem(i);
			if (leader != null && leader.userid != null && leader.userid.equals(userId)) {
				return leader.ranking;
			}
		}
		return null;
	}

	public void setShowSchool(boolean show) {
		showSchool = show;
	}
	
	/**
	 * Reverses register; the purchase manager is looked up again and skipped when it is null.
	 */
	public void unregister() {
		ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().unregister(this);

		CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
		if (manager != null) {
			manager.getEventBus().unregister(this);
		}
	}
	
	public void onEvent(CustomPurchaseManager.PurchaseEvent event) {
		// SUCCESS and ERROR end the click cycle, and ERROR also shows a toast on the current
		// activity; UNDONE reopens the unuploaded-data dialog, whose paymentCallback sends
		// afterClick later.
		if (event.status == CustomPurchaseManager.ResultStatus.SUCCESS) {
			if (clickCallback != null)
				clickCallback.afterClick();
		} else if (event.status == CustomPurchaseManager.ResultStatus.ERROR) {
			Toast.makeText(BaseApplication.getInstance().getCurrentActivity(), R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
			if (clickCallback != null)
				clickCallback.afterClick();
		} else if (event.status == CustomPurchaseManager.ResultStatus.UNDONE){
			event.manager.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), paymentCallback);
		}
	}
	
	public void onEvent(FollowManager.FollowResult event) {
		// Clears loading on the first leader whose userid matches and, only on success, stores the
		// new mode's value as isfollowing, so a failure returns the button to its previous state.
		// afterClick is sent whether or not a row matched.
		int count = getCount();
		SocialLeader l = null;
		for (int i = 0; i < count; i++) {
			l = getItem(i);
			if (l.userid.equals(event.userId)) {
				l.isLoading = false;
				
				if (event.status == SocialManager.ResultState.SUCCESS)
					l.isfollowing = event.mode.getValue();
				
				notifyDataSetChanged();
				break;
			}
			l = null;
		}
		if (clickCallback != null)
			clickCallback.afterClick();
	}
}
