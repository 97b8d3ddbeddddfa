/*
 * Shows popular traders with an avatar, an identity icon, a follower count and a follow button,
 * and runs a popup-driven follow flow. A tap on the button marks the row as loading and opens one
 * shared Popup_Follow. The choice in the popup starts a follow request or a premium product query.
 * onEvent, delivered while register() is in effect, writes the result to the row and to the social
 * user manager's stored state, and posts it as an AccountInfo event on that manager's bus. The
 * current user's own row gets no follow button.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialPopularTrader;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.FollowManager.FollowMode;
import com.gallerex.core.manager.data.social.manager.FollowManager.FollowResult;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager.AccountInfo;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Follow;
import com.gallerex.popup.Popup_Follow.PopupFollowListener;
import com.gallerex.util.UserIdentityIcon;

import java.util.ArrayList;

public class FindPeoplePopularTraderAdapter extends ArrayAdapter<SocialPopularTrader> {

	private Popup_Follow followPopup = null;
	/**
	 * Index into items of the row whose popup is open or whose request is pending, or
	 * INVALID_POSITION when there is none.
	 */
	private int selectedPosition = AdapterView.INVALID_POSITION;
	/**
	 * Any popup choice clears this flag, so the dismiss that follows keeps selectedPosition for
	 * onEvent; a successful result sets it back to true.
	 */
	private boolean resetSelectionOnDismiss = true;
	private FollowMode followMode = FollowMode.FREEFOLLOW;
	/**
	 * Avatar size in pixels, loaded by getAvatarSize on first use; -1 means not yet loaded.
	 */
	private int avatarSize = -1;

	/**
	 * Own copy of the constructor list's references; getCount and bindView read only this list.
	 */
	private ArrayList<SocialPopularTrader> items = new ArrayList<SocialPopularTrader>();

	private CustomPurchaseManager.PaymentListener paymentListener;
	/**
	 * isSelfUser compares this value with each row's user_id; the constructor fills it from the
	 * application's getLanguage().
	 */
	private String currentUserId;

	public FindPeoplePopularTraderAdapter(Context context, ArrayList<SocialPopularTrader> items) {
		super(context, 0, items);
		this.items.addAll(items);

		paymentListener = new CustomPurchaseManager.PaymentListener() {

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

		// One popup serves every row. Free-follow and unfollow record followMode for onEvent and
		// call the follow manager, while premium-follow only asks the purchase manager for follow
		// products for the target and current user.
		followPopup = new Popup_Follow(context, new PopupFollowListener() {

			@Override
			public void didClickFollow(String toUserId, FollowMode followMode) {
				if (followMode == FollowMode.FREEFOLLOW) {
					resetSelectionOnDismiss = false;
					FindPeoplePopularTraderAdapter.this.followMode = FollowMode.FREEFOLLOW;
					ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(toUserId, FollowMode.FREEFOLLOW);
				} else if (followMode == FollowMode.UNFOLLOW) {
					resetSelectionOnDismiss = false;
					FindPeoplePopularTraderAdapter.this.followMode = FollowMode.UNFOLLOW;
					ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(toUserId, FollowMode.UNFOLLOW);
				} else if (followMode == FollowMode.PREMIUMFOLLOW) {
					resetSelectionOnDismiss = false;
					CustomPurchaseManager purchaseManager = ForexApplication.getInstance2().getPurchaseManager();
					if (purchaseManager != null) {
						purchaseManager.queryFollowProducts(toUserId, ForexApplication.getInstance2().getCurrentUserId());
					}
				}
			}
		});
		// A dismiss with no choice made drops the selection but leaves the row's loading flag as
		// it is.
		followPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (resetSelectionOnDismiss) {
					selectedPosition = AdapterView.INVALID_POSITION;
				}
			}
		});

		currentUserId = BaseApplication.getInstance().getLanguage();
	}

	/**
	 * These methods don't redraw the list; call notifyDataSetChanged afterwards. Replacing items
	 * while a follow is pending leaves selectedPosition on whatever row now has that index.
	 */
	public void clearItems() {
		items.clear();
	}

	public void addItems(ArrayList<SocialPopularTrader> list) {
		items.addAll(list);
	}
	
	public void replaceItems(ArrayList<SocialPopularTrader> list) {
		clearItems();
		addItems(list);
	}

	/**
	 * Needed before onEvent can receive any follow result; pair it with unregister().
	 */
	public void register() {
		ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().register(this);
	}	
	
	public void unregister() {
		ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().unregister(this);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and tagged with a ViewHolder; a recycled row reuses its own.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_people_popular_traders_list_itme, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.photoView = (FDTImageView) convertView.findViewById(R.id.find_people_popular_traders_list_item_photo_img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.find_people_popular_traders_list_item_line1);
			viewHolder.followerText = (TextView) convertView.findViewById(R.id.find_people_popular_traders_list_item_follower);
			viewHolder.followButton = (Button) convertView.findViewById(R.id.find_people_popular_traders_list_item_follow);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.find_people_popular_traders_list_item_follow_progress);
			viewHolder.identifyIcon = (ImageView) convertView.findViewById(R.id.icon_user_identify);
			convertView.setTag(viewHolder);
		}

		bindView(convertView, position);

		return convertView;
	}

	private void bindView(View convertView, final int position) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		final SocialPopularTrader trader = items.get(position);

		viewHolder.nameText.setText(trader.username);
		
		String serving_url = trader.serving_url;
		// An empty URL or the literal text "null" is not loaded; the view gets an empty URI
		// instead.
		if (TextUtils.isEmpty(serving_url) || serving_url.equals("null")) {
			viewHolder.photoView.setImageURI(Uri.parse(""));
		} else {
			// Loads at the cached pixel size; for example, a 48dp dimension on a density-2 screen
			// gives 96.
			viewHolder.photoView.setImageUrl(serving_url, getAvatarSize());
		}

		UserIdentityIcon.setUserIdentityIcon(viewHolder.identifyIcon, trader.identify);

		// Inserts trader.followers into the follower-amount string resource.
		viewHolder.followerText.setText(convertView.getContext().getString(R.string.find_people_follower_amount, trader.followers));

		// The current user's own row hides the follow button and sets no click listener on it.
		if (isSelfUser(trader.user_id)) {
			viewHolder.followButton.setVisibility(convertView.INVISIBLE);
		} else {
			// "0" shows the follow image, and any other non-null value shows the following image;
			// while the row is loading, the progress bar replaces the button.
			String isfollowing = trader.isfollowing;
			if (trader.isfollowing != null) {
				if (trader.isLoading) {
					viewHolder.followButton.setVisibility(convertView.INVISIBLE);
					viewHolder.progressBar.setVisibility(convertView.VISIBLE);
				} else {
					if ("0".equals(isfollowing)) { // not follow
						viewHolder.followButton.setBackgroundResource(R.drawable.list_btn_follow);
						viewHolder.followButton.setVisibility(convertView.VISIBLE);
						viewHolder.progressBar.setVisibility(convertView.GONE);
					} else { // follow
						viewHolder.followButton.setBackgroundResource(R.drawable.list_btn_following);
						viewHolder.followButton.setVisibility(convertView.VISIBLE);
						viewHolder.progressBar.setVisibility(convertView.GONE);
					}
				}
			}

			viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A second tap while the row is loading does nothing; the isLoading set here
					// is cleared only in onEvent, because no branch below resets it.
					if (!trader.isLoading) {
						trader.isLoading = true;
						FindPeoplePopularTraderAdapter.this.notifyDataSetChanged();

						CustomPurchaseManager purchaseManager = ForexApplication.getInstance2().getPurchaseManager();
						if (purchaseManager != null) {
							if (purchaseManager.hasNotUploadedData()) {
								purchaseManager.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network),
										paymentListener);
							} else {
								if ((trader.isfollowing != null) && (followPopup != null)) {
									// Records the row for onEvent and passes the avatar URL to the
									// popup as well.
									selectedPosition = position;
									followPopup.show(trader.username, trader.user_id, FollowMode.getFollowMode(trader.isfollowing), trader.serving_url);
								}
							}
						}
					}
				}
			});
		}

		// A tap on the row outside the button opens a view for this user, passing its id under
		// "userid".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("userid", trader.user_id);
				BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
			}
		});
	}

	private boolean isSelfUser(String user_id) {
		// True only when currentUserId is non-empty and equal to user_id, so a null user_id gives
		// false.
		return (!TextUtils.isEmpty(currentUserId)) && (currentUserId.equals(user_id));
	}

	private int getAvatarSize() {
		// Reads the dimension resource once, then returns the cached value on later calls.
		if (avatarSize <= 0) {
			avatarSize = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.find_people_list_item_avatar_width_height);
		}
		return avatarSize;
	}

	/**
	 * The pending row always stops loading, and only a SUCCESS maps followMode to isfollowing:
	 * FREEFOLLOW gives "1", PREMIUMFOLLOW "2" and anything else "0". For example, after an
	 * unfollow the row gets "0" and shows the follow image.
	 */
	public void onEvent(FollowResult followResult) {

		if (selectedPosition != AdapterView.INVALID_POSITION) {
			items.get(selectedPosition).isLoading = false;
		}

		if ((followResult.status == SocialManager.ResultState.SUCCESS) && (selectedPosition != AdapterView.INVALID_POSITION)) {
			String isfollowing = "0";
			if (followMode == FollowMode.FREEFOLLOW) {
				isfollowing = "1";
			} else if (followMode == FollowMode.PREMIUMFOLLOW) {
				isfollowing = "2";
			}

			SocialPopularTrader trader = items.get(selectedPosition);
			trader.isfollowing = isfollowing;

			// The new value is stored through updateFollowState and posted as an AccountInfo
			// tagged "type_popular", so other subscribers can update the same user.
			ForexApplication.getInstance2().getSocialManager().getSocialUserManager().updateFollowState(trader.user_id, isfollowing);

			ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().post(new AccountInfo("type_popular", trader.user_id, isfollowing));

			selectedPosition = AdapterView.INVALID_POSITION;
			resetSelectionOnDismiss = true;
		}

		notifyDataSetChanged();
	}

	/**
	 * Child views found once per inflated row and stored as the row's tag.
	 */
	private class ViewHolder {

		private FDTImageView photoView;
		private TextView nameText;
		private TextView followerText;
		private Button followButton;
		private ProgressBar progressBar;
		private ImageView identifyIcon;
	}
}
