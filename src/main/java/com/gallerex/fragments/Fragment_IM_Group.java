/*
 * Shows an invitation page for one IM group and lets the user join it, or jumps straight to the
 * group's chat when the group is already among the recent contacts. onCreate needs both the group
 * id and the invite from the arguments. Without them it closes the page; otherwise it subscribes
 * to the social and message event buses and asks for recent contacts under its own tag. The
 * contacts reply either opens the chat or starts a group-info fetch, whose reply fills the header.
 * The join button's request ends in a join reply that opens the chat or re-enables the button.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.common.CommonUtils;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.FDTRecentContact;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.IMEvents;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.util.ImageLoader;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;

import java.util.List;

public class Fragment_IM_Group extends BaseFragment
{
	private static final String TAG = "im_group";

	private String m_strGroupId;
	private String m_strInvite;
	private IMUser m_User;

	private ImageView m_GroupIcon;
	private TextView m_GroupName;
	private TextView m_GroupMember;
	private Button m_AddGroupBtn;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// get parameter
		Bundle bundle = this.getArguments();
		if (bundle != null)
		{
			m_strGroupId = bundle.getString("id");
			m_strInvite = bundle.getString("invite");
		}
		// Called here, finish runs before any view exists, so it keeps re-posting itself until the
		// view is created and no longer animating.
		if (TextUtils.isEmpty(m_strGroupId) || TextUtils.isEmpty(m_strInvite))
		{
			finish();
		}
		else
		{
			// Both buses stay registered until onDestroy, and the handlers below rely on this
			// happening only with a non-empty group id.
			ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);
			ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus()
					.register(this);
			ForexApplication.getInstance2().getImManager().getMessageManager().loadRecentContacts(TAG);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		View convertView = inflater.inflate(R.layout.fragment_im_group, container, false);

		initTitle(convertView);

		m_GroupIcon = (ImageView) convertView.findViewById(R.id.group_image);
		m_GroupName = (TextView) convertView.findViewById(R.id.group_name);
		m_GroupMember = (TextView) convertView.findViewById(R.id.group_members);
		m_AddGroupBtn = (Button) convertView.findViewById(R.id.add_group_btn);

		// add group btn
		m_AddGroupBtn.setEnabled(true);
		m_AddGroupBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabled so repeated taps send one join request. JoinGroupResult re-enables it
				// only on failure, while success moves on to the chat.
				m_AddGroupBtn.setEnabled(false);
				ForexApplication.getInstance2().getImManager().getSocialImManager()
						.joinGroup(m_strGroupId, m_strInvite);
			}

		});

		return convertView;
	}

	private void initTitle(View convertView)
	{
		TitleBarHelper.setupTitleBar(convertView, "");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Same test as in onCreate, so unregistering happens only when registering did.
		if (!TextUtils.isEmpty(m_strGroupId) && !TextUtils.isEmpty(m_strInvite))
		{
			ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus()
					.unregister(this);
			ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().unregister(this);
		}
	}

	/*
	 * event bus
	 */
	public void onEvent(IMEvents.ContactsRefreshEvent event)
	{
		FragmentActivity activity = getActivity();
		List<FDTRecentContact> list = event.contacts;

		// The tag filters out contact refreshes requested by other screens under a different tag.
		if (activity != null && list != null && TAG.equals(event.tag))
		{
			for (FDTRecentContact contact : list)
			{
				// go chat frag when join group or activate chat
				if (contact.isGroup() && m_strGroupId.equals(contact.getUser().userid))
				{
					goChat(contact.getUser());
					return;
				}
			}

			// Reached only when no group contact has this id, so the page stays and waits for the
			// fetched group details.
			ForexApplication.getInstance2().getImManager().getSocialImManager()
					.getGroupInfo(m_strGroupId);
		}
	}

	public void onEvent(SocialImManager.GroupInfoFetchResult result)
	{
		Activity activity = getActivity();

		// Results for other groups are ignored; m_strGroupId is non-empty here because the buses
		// are joined only when it is.
		if (activity != null && m_strGroupId.equals(result.groupId))
		{
			if (result.hasGroup)
			{
				m_User = result.user;
				// The icon is requested at 100 dp converted to pixels.
				ImageLoader.getInstance(ForexApplication.getInstance())
						.loadImage(
								result.user.servingUrl,
								(int) CommonUtils.dpToPx(100.0F),
								m_GroupIcon);
				m_GroupName.setText(result.user.username);
				m_GroupMember
						.setText(activity.getString(R.string.fragment_im_group_group_member, String
								.valueOf(result.user.groupMemberNum)));
			}
			else
			{
				PromptToast.showResultMessage(result.errorDetail, false);
				// Only this error code closes the page; any other failure just shows the toast and
				// leaves it open.
				if ("201".equals(result.errorMessage))
				{
					finish();
				}
			}
		}
	}

	public void onEvent(SocialImManager.JoinGroupResult result)
	{
		if (getActivity() != null && m_strGroupId.equals(result.groupId))
		{
			if (result.success)
			{
				goChat(result.user);
			}
			else
			{
				PromptToast.showResultMessage(result.message, false);
				m_AddGroupBtn.setEnabled(true);
			}
		}
	}

	private void finish()
	{
		// Not while the page is still being put up or sliding in: going back then would run inside
		// that transaction, or re-add the page beneath while its view is still leaving. Closes
		// once the page is in.
		View view = getView();
		if (view == null || view.getAnimation() != null && !view.getAnimation().hasEnded())
		{
			new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Ends the 50 ms retry loop once the fragment is no longer attached.
					if (isAdded())
					{
						finish();
					}
				}
			}, 50);
			return;
		}
		ForexApplication.getInstance2().getNetworkManager().navigateBack();
	}

	private void goChat(IMUser user)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable("ContactUserTag", user);
		// Opens view 86021 and passes it the user under the "ContactUserTag" key.
		ForexApplication.getInstance2().getNetworkManager()
				.showView(86021, bundle, false);
	}

	@Override
	public void loginOK()
	{
		
	}
}
