/*
 * Shows a list of friends with a follow button on each row and starts follow, unfollow and
 * premium-follow requests from it. A tap on the button marks the row as loading and opens one
 * shared Popup_Follow. The choice made in the popup starts a request through the follow manager or
 * a product query through the purchase manager. The result comes back through onEvent, which the
 * follow manager's event bus calls only between register() and unregister(). selectedPosition and
 * followMode carry the pending row and action from the popup to onEvent, so only one follow can be
 * tracked at a time.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialFriend;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.FollowManager.FollowMode;
import com.gallerex.core.manager.data.social.manager.FollowManager.FollowResult;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Follow;
import com.gallerex.popup.Popup_Follow.PopupFollowListener;

import java.util.ArrayList;

public class FindPeopleFriendAdapter extends ArrayAdapter<SocialFriend> {

	private Popup_Follow followPopup = null;
	/**
	 * Index into items of the row whose popup is open or whose request is pending, or
	 * INVALID_POSITION when there is none.
	 */
	private int selectedPosition = AdapterView.INVALID_POSITION;
	/**
	 * Each popup choice sets this to false, so dismissing the popup after a choice keeps
	 * selectedPosition for onEvent. It goes back to true when the popup opens and once a
	 * successful result has been applied.
	 */
	private boolean resetSelectionOnDismiss = true;
	/**
	 * Action of the pending request, which onEvent uses to pick the row's new isfollowing value;
	 * only the free-follow and unfollow choices set it.
	 */
	private FollowMode followMode = FollowMode.FREEFOLLOW;

	/**
	 * The adapter's own copy of the constructor list's references; getCount and bindView read only
	 * this list, so later changes to the caller's list are not seen.
	 */
	private ArrayList<SocialFriend> items = new ArrayList<SocialFriend>();

	private CustomPurchaseManager.PaymentListener paymentListener;

	public FindPeopleFriendAdapter(Context context, ArrayList<SocialFriend> items) {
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

		// Each choice clears resetSelectionOnDismiss before the popup closes, so the pending row
		// stays selected; a premium choice only queries follow products for the target and current
		// user.
		followPopup = new Popup_Follow(context, new PopupFollowListener() {

			@Override
			public void didClickFollow(String toUserId, FollowMode followMode) {
				if (followMode == FollowMode.FREEFOLLOW) {
					resetSelectionOnDismiss = false;
					FindPeopleFriendAdapter.this.followMode = FollowMode.FREEFOLLOW;
					ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(toUserId, FollowMode.FREEFOLLOW);
				} else if (followMode == FollowMode.UNFOLLOW) {
					resetSelectionOnDismiss = false;
					FindPeopleFriendAdapter.this.followMode = FollowMode.UNFOLLOW;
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
		// A dismiss with no choice made clears the spinner on the selected row and drops the
		// selection; after a choice it does nothing, and onEvent finishes the row.
		followPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (resetSelectionOnDismiss) {
					if (selectedPosition != AdapterView.INVALID_POSITION) {
						items.get(selectedPosition).isLoading = false;
						notifyDataSetChanged();
					}
					selectedPosition = AdapterView.INVALID_POSITION;
				}
			}
		});
	}

	/**
	 * Neither clearItems nor addItems redraws the list, so callers call notifyDataSetChanged
	 * afterwards; changing items while a follow is pending leaves selectedPosition on whatever row
	 * now has that index.
	 */
	public void clearItems() {
		items.clear();
	}

	public void addItems(ArrayList<SocialFriend> list) {
		items.addAll(list);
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
	
	public void replaceItems(ArrayList<SocialFriend> list) {
		clearItems();
		addItems(list);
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
		// Only a new row is inflated and given a ViewHolder tag; a recycled row reuses its own,
		// and bindView refills it either way.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_people_friends_list_itme, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.photoView = (FDTImageView) convertView.findViewById(R.id.find_people_friend_list_item_photo_img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.find_people_friend_list_item_line1);
			viewHolder.schoolText = (TextView) convertView.findViewById(R.id.find_people_friend_list_item_line2);
			viewHolder.followButton = (Button) convertView.findViewById(R.id.find_people_friend_list_item_follow);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.find_people_friend_list_item_follow_progress);
			convertView.setTag(viewHolder);
		}

		bindView(convertView, position);

		return convertView;
	}

	private void bindView(View convertView, final int position) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		final SocialFriend friend = items.get(position);

		viewHolder.nameText.setText(friend.username);
		viewHolder.schoolText.setText(friend.school_name);

		// "0" shows the follow image, and any other non-null value, such as "1" or "2" set by
		// onEvent, shows the following image; while the row is loading, the progress bar replaces
		// the button.
		String isfollowing = friend.isfollowing;
		if (friend.isfollowing != null) {
			if (friend.isLoading) {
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
				// A second tap while the row is loading does nothing.
				if (!friend.isLoading) {
					friend.isLoading = true;
					FindPeopleFriendAdapter.this.notifyDataSetChanged();

					CustomPurchaseManager purchaseManager = ForexApplication.getInstance2().getPurchaseManager();
					if (purchaseManager != null) {
						// With unsent purchase data, a network-failure dialog is shown instead of
						// the popup, and the code falls through to undo the loading state.
						if (purchaseManager.hasNotUploadedData()) {
							purchaseManager.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), paymentListener);
						} else {
							if ((friend.isfollowing != null) && (followPopup != null)) {
								// Only this path returns with the row still loading; the dismiss
								// listener or onEvent clears it later.
								selectedPosition = position;
								resetSelectionOnDismiss = true;
								followPopup.show(friend.username, friend.user_id, FollowMode.getFollowMode(friend.isfollowing), null);
								return;
							}
						}
					}
					// Reached when there is no purchase manager, when the upload dialog was shown,
					// or when isfollowing or the popup is null.
					friend.isLoading = false;
					FindPeopleFriendAdapter.this.notifyDataSetChanged();
				}
			}
		});

		// A tap on the row outside the button opens a view for this user, passing its id under
		// "userid".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("userid", friend.user_id);
				BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
			}
		});

	}

	/**
	 * The pending row always stops loading, but only a SUCCESS rewrites its isfollowing from
	 * followMode: FREEFOLLOW gives "1", so bindView then shows the following image. After a
	 * failure, selectedPosition is kept.
	 */
	public void onEvent(FollowResult followResult) {

		if (selectedPosition != AdapterView.INVALID_POSITION) {
			items.get(selectedPosition).isLoading = false;
		}

		if ((followResult.status == SocialManager.ResultState.SUCCESS) && (selectedPosition != AdapterView.INVALID_POSITION)) {
			if (followMode == FollowMode.FREEFOLLOW) {
				items.get(selectedPosition).isfollowing = "1";
			} else if (followMode == FollowMode.PREMIUMFOLLOW) {
				items.get(selectedPosition).isfollowing = "2";
			} else {
				items.get(selectedPosition).isfollowing = "0";
			}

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
		private TextView schoolText;
		private Button followButton;
		private ProgressBar progressBar;
	}
}
