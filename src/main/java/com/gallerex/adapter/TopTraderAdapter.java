/*
 * Lists top traders with an avatar, a name, an ROI value coloured by direction, and a follow
 * button. Rows are read from the adapter's own traders copy, and clearTraders, appendTraders and
 * replaceTraders do not notify the list. A follow tap marks the trader as loading, stores its
 * index in pendingPosition and opens Popup_Follow, whose choice calls FollowManager or the
 * purchase manager. The FollowResult then reaches onEvent, but only between registerBus and
 * unregisterBus, and onEvent writes the new state onto the pending trader. dismissResets links the
 * popup's dismissal to that pending result.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialTopTrader;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.data.social.manager.FollowManager.FollowMode;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Follow;
import com.gallerex.util.UserIdentityIcon;

import java.util.ArrayList;

public class TopTraderAdapter extends ArrayAdapter<SocialTopTrader> {
	private class ViewHolder {
		private TextView titleText;
		private TextView roiText;
		private FDTImageView avatarView;
		private ImageView roiIcon;
		private Button followButton;
		private ProgressBar loadingBar;
		private ImageView identifyIcon;
	}

	private Popup_Follow followPopup = null;

	/**
	 * Index into traders of the row waiting for a follow result, or -1 when none is pending.
	 * Because it is an index, replacing traders between the tap and the result makes it refer to
	 * whatever row then sits there.
	 */
	private int pendingPosition = -1;
	/**
	 * Stays true until the popup reports a choice. onDismiss clears pendingPosition only while it
	 * is true, so a chosen action keeps the index for onEvent, which sets it back to true on
	 * success.
	 */
	private boolean dismissResets = true;
	/**
	 * Mode last chosen in the popup. onEvent turns it into the stored isfollowing code.
	 */
	private FollowMode followMode = FollowMode.FREEFOLLOW;

	private int avatarSize = -1;
	/**
	 * Own copy of the rows; getCount and bindView read this list, not the one passed to the
	 * ArrayAdapter superclass.
	 */
	private ArrayList<SocialTopTrader> traders = new ArrayList<SocialTopTrader>();
	/**
	 * Holds the string returned by BaseApplication.getLanguage(). isCurrentUser compares each
	 * trader's user_id against it.
	 */
	private String currentUserId;

	public TopTraderAdapter(Context context, ArrayList<SocialTopTrader> traders) {
		super(context, 0, traders);
		this.traders.addAll(traders);

		// Every callback is empty; the listener is only needed as an argument to
		// showUploadedDialog.
		purchaseListener = new CustomPurchaseManager.PaymentListener() {
			@Override
			public void tryAgain() {
			}

			@Override
			public void contactUs() {
			}

			@Override
			public void close() {
			}
		};

		// Free follow and unfollow call FollowManager directly, while premium asks the purchase
		// manager for products when one exists. Each branch clears dismissResets so that closing
		// the popup keeps pendingPosition.
		followPopup = new Popup_Follow(context, new Popup_Follow.PopupFollowListener() {
			@Override
			public void didClickFollow(String uid, FollowMode mode) {
				if (mode == FollowMode.FREEFOLLOW) {
					dismissResets = false;
					followMode = FollowMode.FREEFOLLOW;
					ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(uid, FollowMode.FREEFOLLOW);
				} else if (mode == FollowMode.UNFOLLOW) {
					dismissResets = false;
					followMode = FollowMode.UNFOLLOW;
					ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(uid, FollowMode.UNFOLLOW);
				} else if (mode == FollowMode.PREMIUMFOLLOW) {
					dismissResets = false;
					CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
					if (manager != null) {
						manager.queryFollowProducts(uid, ForexApplication.getInstance2().getCurrentUserId());
					}
				}
			}
		});
		followPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing the popup before any choice drops the pending index, so a later
				// FollowResult changes no row.
				if (dismissResets) {
					pendingPosition = -1;
				}
			}
		});

		currentUserId = BaseApplication.getInstance().getLanguage();
	}

	private void bindView(View view, final int position) {
		// Expects the ViewHolder tag that getView sets when it inflates the row.
		ViewHolder holder = (ViewHolder) view.getTag();
		final SocialTopTrader trader = traders.get(position);
		holder.titleText.setText(trader.username);

		String avatarUrl = trader.serving_url;

		// Empty text or the literal "null" counts as no avatar, and the image is then cleared.
		if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.equals("null")) {
			holder.avatarView.setImageUrl(avatarUrl, getAvatarSize());
		} else {
			holder.avatarView.setImageURI(Uri.parse(""));
		}

		UserIdentityIcon.setUserIdentityIcon(holder.identifyIcon, trader.identify);

		holder.roiText.setText(view.getContext().getString(R.string.find_people_roi_amount, trader.roi, "%"));
		// update the up down
		AppSettings.ColorScheme scheme = ForexApplication.getInstance2().getColorSetting();
		// The up icon and colour appear when the ROI sign matches the scheme's up direction. For
		// example, an ROI of "-3.5" under GREENUP_REDDOWN shows ranking_up with sys_up.
		// Float.valueOf throws if roi is not numeric.
		if ((Float.valueOf(trader.roi) >= 0.0f && scheme == AppSettings.ColorScheme.REDUP_GREENDOWN)
				|| (Float.valueOf(trader.roi) < 0.0f && scheme == AppSettings.ColorScheme.GREENUP_REDDOWN)) {
			holder.roiIcon.setImageResource(R.drawable.ranking_up);
			holder.roiText.setTextColor(view.getContext().getResources().getColor(R.color.sys_up));
		} else {
			holder.roiIcon.setImageResource(R.drawable.ranking_down);
			holder.roiText.setTextColor(view.getContext().getResources().getColor(R.color.sys_down));
		}

		if (this.isCurrentUser(trader.user_id)) {
			holder.followButton.setVisibility(View.INVISIBLE);
		} else {
			final String isFollowing = trader.isfollowing;

			// With a null isfollowing the button keeps whatever state the recycled view had. "0"
			// shows the follow style and any other value shows following.
			if (trader.isfollowing != null) {
				if (trader.isLoading) {
					holder.followButton.setVisibility(View.INVISIBLE);
					holder.loadingBar.setVisibility(View.VISIBLE);
				} else if ("0".equals(isFollowing)) {
					holder.followButton.setBackgroundResource(R.drawable.list_btn_follow);
					holder.followButton.setVisibility(View.VISIBLE);
					holder.loadingBar.setVisibility(View.GONE);
				} else {
					holder.followButton.setBackgroundResource(R.drawable.list_btn_following);
					holder.followButton.setVisibility(View.VISIBLE);
					holder.loadingBar.setVisibility(View.GONE);
				}
			}

			holder.followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isLoading blocks repeated taps until onEvent clears it, and
					// notifyDataSetChanged rebinds at once so the progress bar replaces the
					// button.
					if (trader.isLoading == false) {
						trader.isLoading = true;
						notifyDataSetChanged();
						CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
						if (manager != null) {
							// While purchase data is waiting to upload, the retry dialog opens
							// instead of the follow popup.
							if (manager.hasNotUploadedData()) {
								String msg = BaseApplication.getInstance().getResources()
										.getString(R.string.payment_transaction_failed_network);
								manager.showUploadedDialog(null, msg, purchaseListener);
							} else {
								if (trader.isfollowing != null && followPopup != null) {
									// Set before the popup shows, so the index is already recorded
									// when a choice leads to a FollowResult.
									pendingPosition = position;
									followPopup.show(trader.username, trader.user_id,
											FollowManager.FollowMode.getFollowMode(trader.isfollowing), trader.serving_url);
								}
							}
						}
					}
				}
			});
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("userid", trader.user_id);
				// Opens the view with id 83005, passing the trader's user_id under "userid".
				BaseApplication.getInstance().getNetworkManager().showView(83005, b, false);
			}
		});
	}

	private boolean isCurrentUser(String uid) {
		// An empty currentUserId matches no trader, so every row then shows the follow button.
		if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(uid)) {
			return true;
		}

		return false;
	}

	private int getAvatarSize() {
		if (avatarSize <= 0) {
			// Reads the avatar dimension once and caches it, since bindView runs for every row.
			avatarSize = BaseApplication.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.find_people_list_item_avatar_width_height);
		}

		return avatarSize;
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged for the list to show the change.
	 */
	public void clearTraders() {
		traders.clear();
	}

	public void appendTraders(ArrayList<SocialTopTrader> items) {
		traders.addAll(items);
	}

	/**
	 * Puts this adapter on the follow manager's event bus so onEvent receives FollowResult posts.
	 * It should be paired with unregisterBus.
	 */
	public void registerBus() {
		ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().register(this);
	}

	public void replaceTraders(ArrayList<SocialTopTrader> items) {
		clearTraders();
		appendTraders(items);
	}

	public void unregisterBus() {
		ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().unregister(this);
	}

	@Override
	public int getCount() {
		return traders.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;

		if (result == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			// Inflated without a parent, and the holder is attached as the tag so recycled rows
			// skip the findViewById lookups.
			result = layoutInflater.inflate(R.layout.find_people_top_traders_list_itme, null);

			ViewHolder holder = new ViewHolder();
			holder.avatarView = (FDTImageView) result.findViewById(R.id.find_people_top_traders_list_item_photo_img);
			holder.titleText = (TextView) result.findViewById(R.id.find_people_top_traders_list_item_line1);
			holder.roiText = (TextView) result.findViewById(R.id.find_people_top_traders_list_item_roi_value);
			holder.roiIcon = (ImageView) result.findViewById(R.id.find_people_top_traders_list_item_roi_ranking);
			holder.followButton = (Button) result.findViewById(R.id.find_people_top_traders_list_item_follow);
			holder.loadingBar = (ProgressBar) result.findViewById(R.id.find_people_top_traders_list_item_follow_progress);
			holder.identifyIcon = (ImageView) result.findViewById(R.id.icon_user_identify);

			result.setTag(holder);
		}

		bindView(result, position);

		return result;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Clears loading on the pending row whatever the status. On success it maps followMode to a
	 * code: FREEFOLLOW gives "1", PREMIUMFOLLOW gives "2" and anything else gives "0". It stores
	 * the code on the trader and in SocialUserManager, and posts an AccountInfo tagged "type_top"
	 * so other listeners see the change. On failure pendingPosition stays set, and the list is
	 * refreshed in both cases.
	 */
	public void onEvent(FollowManager.FollowResult result) {
		if (pendingPosition != -1) {
			SocialTopTrader trader = traders.get(pendingPosition);
			trader.isLoading = false;
		}

		if (result.status == SocialManager.ResultState.SUCCESS) {
			if (pendingPosition != -1) {
				String isfollowing = "0";

				if (followMode == FollowMode.FREEFOLLOW) {
					isfollowing = "1";
				} else if (followMode == FollowMode.PREMIUMFOLLOW) {
					isfollowing = "2";
				}

				SocialTopTrader trader = traders.get(pendingPosition);
				trader.isfollowing = isfollowing;

				ForexApplication.getInstance2().getSocialManager().getSocialUserManager().updateFollowState(trader.user_id, isfollowing);
				ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus()
						.post(new SocialUserManager.AccountInfo("type_top", trader.user_id, isfollowing));

				pendingPosition = -1;
				dismissResets = true;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Created in the constructor and handed to showUploadedDialog when the follow tap finds data
	 * waiting to upload.
	 */
	private CustomPurchaseManager.PaymentListener purchaseListener;
}
