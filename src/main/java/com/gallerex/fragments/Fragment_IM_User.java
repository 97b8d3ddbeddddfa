/*
 * Shows settings for one chat contact: a header, plus invite-to-group, mute, block, report and
 * clear-history rows. The target IMUser comes from the arguments in onCreate. onCreateView builds
 * the rows and hides invite, header, report and block for users whose type is not Normal. While
 * resumed, the fragment is registered on the social IM manager's event bus and asks for fresh user
 * info; the resulting events fill the name, photo and switches on the UI thread. The mute and
 * block switches keep their on/off state as a string tag on their ImageView.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.action.ClearHistoryPopup;
import com.gallerex.thridparty.im.SocialImManager;

public class Fragment_IM_User extends Fragment_Im_Base {

	public static final String TARGET_USER = "TargetUser";

	private ImageView m_imgMute;

	private ImageView m_imgBlock;

	private FDTImageView m_imgPhoto;
	private TextView m_tvName;

	/**
	 * Target contact; replaced by fill when a matching UserInfoResult arrives.
	 */
	private IMUser m_user = null;

	@Override
	public void loginOK() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments must hold an IMUser under TARGET_USER, because onCreateView, onResume and
		// the event handlers use m_user without a null check.
		m_user = (IMUser) getArguments().getSerializable(TARGET_USER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.im_user, container, false);
		m_imgPhoto = (FDTImageView) view.findViewById(R.id.im_user_img_photo);
		m_tvName = (TextView) view.findViewById(R.id.im_user_tv_name);


		// Only Normal users get the invite row; for others the row and its divider are hidden, and
		// initItem never runs for it.
		if(m_user.getUserType() == IMUser.UserType.Normal)
			initItem(view, R.id.im_user_item_invite_member, R.drawable.chat_invite, R.string.im_group_invite_members);
		else {
			view.findViewById(R.id.im_user_item_invite_member).setVisibility(View.GONE);
			view.findViewById(R.id.line_invite_member).setVisibility(View.GONE);
		}
		initItem(view, R.id.im_user_item_mute, R.drawable.icon_mute, R.string.im_user_item_mute);
		initItem(view, R.id.im_user_item_block, R.drawable.icon_settingblock, R.string.im_user_item_block);
		initItem(view, R.id.im_user_item_report, R.drawable.icon_reportabuse, R.string.im_user_item_report);
		initItem(view, R.id.im_user_item_clear, R.drawable.icon_clearchathisory, R.string.im_user_item_clear);

		view.findViewById(R.id.im_user_panel_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putString("userid", m_user.userid);
				BaseApplication.getInstance().getNetworkManager().showView(83005,
						data, false);
			}
		});

		// Non-Normal users also lose the header panel and the report and block rows with their
		// dividers; the block row was still initialised above, so m_imgBlock is set either way.
		if(m_user.getUserType() != IMUser.UserType.Normal) {
			view.findViewById(R.id.im_user_panel_title).setVisibility(View.GONE);
			view.findViewById(R.id.im_user_item_report).setVisibility(View.GONE);
			view.findViewById(R.id.im_user_item_report_line).setVisibility(View.GONE);
			view.findViewById(R.id.im_user_item_block).setVisibility(View.GONE);
			view.findViewById(R.id.im_user_item_block_line).setVisibility(View.GONE);
		}

		TitleBarHelper.setupTitleBar(view, ForexApplication.getInstance2().getImManager().getSocialImManager().getDisplayName(m_user));

		return view;
	}

	/**
	 * Stores the state as the string "true" or "false" in the view tag, which getOnOffStatus reads
	 * back, and swaps the on/off drawable to match.
	 */
	private void changeOnOffStatus(final ImageView imageView, boolean isOn) {
		imageView.setTag(String.valueOf(isOn));
		if (isOn) {
			imageView.setImageResource(R.drawable.me_notification_on);
		} else {
			imageView.setImageResource(R.drawable.me_notification_off);
		}
	}

	/**
	 * An untagged view counts as off; otherwise Boolean.valueOf gives true only for the text
	 * "true", in any case.
	 */
	private boolean getOnOffStatus(ImageView imageView) {
		Object value = imageView.getTag();
		if (value == null) return false;
		return Boolean.valueOf(value.toString());
	}

	/**
	 * Sets a row's icon and title and chooses its trailing widget. The mute and block rows show an
	 * on/off image and keep it in m_imgMute or m_imgBlock for later toggles and events; every
	 * other row shows an arrow.
	 */
	private void initItem(View v, int viewId, int resIcon, int resTitle) {
		View item = v.findViewById(viewId);
		ImageView imgIcon = ((ImageView) item.findViewById(R.id.im_user_item_img_icon));
		imgIcon.setImageResource(resIcon);

		((TextView) item.findViewById(R.id.im_user_item_tv_title)).setText(resTitle);

		ImageView imgArrow = (ImageView) item.findViewById(R.id.im_user_item_img_arrow);
		ImageView imgOnOff = (ImageView) item.findViewById(R.id.im_user_item_img_onoff);

		if (viewId == R.id.im_user_item_invite_member) {
			imgOnOff.setVisibility(View.GONE);
			imgArrow.setVisibility(View.VISIBLE);
		} else if (viewId == R.id.im_user_item_mute) {
			m_imgMute = imgOnOff;
			imgOnOff.setVisibility(View.VISIBLE);
			imgArrow.setVisibility(View.GONE);
		} else if (viewId == R.id.im_user_item_block) {
			m_imgBlock = imgOnOff;
			imgOnOff.setVisibility(View.VISIBLE);
			imgArrow.setVisibility(View.GONE);
		} else {
			imgOnOff.setVisibility(View.GONE);
			imgArrow.setVisibility(View.VISIBLE);
		}


		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached to the row container, so this id is the viewId that was
				// passed to initItem.
				int vid = v.getId();

				if (vid == R.id.im_user_item_invite_member) {
					goCreateGroupWithPerson();
				}
				else if (vid == R.id.im_user_item_mute) {
					// Mute is optimistic: the switch flips at once and the request starts, and
					// MuteUserResult flips it back only if the request failed. Tracking is sent
					// only when turning mute on.
					boolean isMute = !getOnOffStatus(m_imgMute);
					changeOnOffStatus(m_imgMute, isMute);

					BaseApplication.getInstance().getNetworkManager().showTransition(false);

					ForexApplication.getInstance2().getImManager().getSocialImManager().muteUser(m_user, isMute);
					if (isMute) {
						BaseApplication.getInstance().trackObjectEvent(Fragment_IM_User.this,
								"IM", "Mute", null);
					}
				}
				else if (vid == R.id.im_user_item_block) {

					BaseApplication.getInstance().getNetworkManager().showTransition(false);

					// Block toggles against the switch's current tag, which is the last confirmed
					// state because this path never flips it.
					boolean isBlock = getOnOffStatus(m_imgBlock);
					if (isBlock) {
						isBlock = false;
					} else {
						isBlock = true;
					}

					// The switch itself is updated once the block result event arrives
					ForexApplication.getInstance2().getImManager().getSocialImManager().blockUser(m_user, isBlock);
					if (isBlock) {
						BaseApplication.getInstance().trackObjectEvent(Fragment_IM_User.this,
								"IM", "Block", null);
					}
				}
				else if (vid == R.id.im_user_item_report) {
					Bundle bundle = new Bundle();
					// The key is the same one Fragment_IM_User_Abuse reads as EXTRA_USER.
					bundle.putSerializable("extra_user", m_user);
					BaseApplication.getInstance().getNetworkManager().showView(86027, bundle, false);
				}
				else if (vid == R.id.im_user_item_clear) {
					if (m_user != null) {
						new ClearHistoryPopup(getActivity()).show(m_user);
					}
				}
			}
		});

	}

	private void goCreateGroupWithPerson() {
		Bundle b = new Bundle();
		b.putBoolean("is_create_group", true);
		b.putSerializable("imuser",  m_user);
		BaseApplication.getInstance().getNetworkManager().showView(70012, b, false);
	}

	/**
	 * Runs on the UI thread from the UserInfoResult handler and relies on onCreateView having set
	 * the name, photo and switch views.
	 */
	private void fill(IMUser user) {
		m_user = user;

		// Falls back to the user id when the name is null or empty.
		if (CommonUtils.StringChecks.isNullOrEmpty(user.username)) {
			m_tvName.setText(user.userid);
		} else {
			m_tvName.setText(user.username);
		}

		// A null, empty or literal "null" URL clears the photo; otherwise the image loads at 100dp
		// converted to pixels.
		if (user.servingUrl == null || user.servingUrl.equals("") || user.servingUrl.equals("null")) {
			m_imgPhoto.setImageURI((android.net.Uri) null);
        } else {
			m_imgPhoto.setImageUrl(user.servingUrl, (int)CommonUtils.dpToPx(100.0F));
        }
		// Both switches are reset from the received user, overwriting any optimistic toggle still
		// pending.
		changeOnOffStatus(m_imgMute, user.isMute());
		changeOnOffStatus(m_imgBlock, user.isBlocked());
	}

	public void onEvent(final SocialImManager.UserInfoResult event) {
		final Activity act = getActivity();
		// Ignored when detached, when the event carries no user, or when it is about another user;
		// the update is posted with runOnUiThread because views must be changed on the UI thread.
		if (act == null || event.user == null || !m_user.userid.equals(event.user.userid)) {
			return;
		}
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fill(event.user);
			}
		});
	}

	public void onEvent(final SocialImManager.BlockUserResult event) {
		Activity act = getActivity();
		// Only a successful result for this user moves the block switch, to event.block. Any other
		// result, including one for another user, just hides the transition shown when the row was
		// tapped.
		if (act != null && event.success && m_user.userid.equals(event.userId)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					changeOnOffStatus(m_imgBlock, event.block);
					BaseApplication.getInstance().getNetworkManager().hideTransition();
				}
			});
		} else if(act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BaseApplication.getInstance().getNetworkManager().hideTransition();
				}
			});
		}
	}

	public void onEvent(final SocialImManager.MuteUserResult event) {
		final FragmentActivity act = getActivity();
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ForexApplication.getInstance2().getNetworkManager().hideTransition();
					// The transition is hidden for every event. On failure for this user the
					// switch is set to the opposite of the requested state, e.g. a failed mute
					// with event.mute true turns it back off, and a toast reports the error.
					if (m_user.userid.equals(event.userId) && !event.success) {
						changeOnOffStatus(m_imgMute, !event.mute);
						Toast.makeText(act, R.string.im_user_item_mute_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Events reach this fragment only between onResume and onPause; a result arriving while
		// paused is not delivered here.
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);
		// User info is requested on every resume, after registering, so the UserInfoResult it
		// produces can reach onEvent.
		ForexApplication.getInstance2().getImManager().getSocialImManager().getUserInfo(m_user.userid);
	}
}
