/*
 * Lists every recent contact whose display name contains the key it receives, with the key as the
 * page title and no limit on matches. The key and the contact list come from the arguments under
 * SEARCH_RECENT_KEY and SEARCH_RECENT_ALL, and the list is filtered again on every resume.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.FDTRecentContact;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.search.ListItem;
import com.gallerex.thridparty.im.Data.search.PeopleSearchItem;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.thridparty.im.adapter.MessageListAdapter2;
import com.gallerex.util.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

public class Fragment_IM_Search_Recent extends Fragment_Im_Base
{
	public static final String SEARCH_RECENT_KEY = "SearchRecentKey";
	public static final String SEARCH_RECENT_ALL = "SearchRecentAll";

	private MessageListAdapter2 m_adapter;
	private List<ListItem> m_listData = new ArrayList<ListItem>();;
	private ArrayList<FDTRecentContact> m_listRecentCache;
	private String m_strKey;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		if (bundle == null)
		{
			m_strKey = "";
			m_listRecentCache = new ArrayList<FDTRecentContact>();
		}
		else
		{
			// A missing key falls back to an empty string, which keeps null out of the indexOf
			// test.
			m_strKey = bundle.getString(SEARCH_RECENT_KEY, "");
			if (bundle.containsKey(SEARCH_RECENT_ALL))
			{
				m_listRecentCache = bundle.getParcelableArrayList(SEARCH_RECENT_ALL);
				// Removed after reading, so a recreation from the same arguments starts with no
				// contacts.
				bundle.remove(SEARCH_RECENT_ALL);
			}
			else
			{
				m_listRecentCache = new ArrayList<FDTRecentContact>();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View convertView = inflater.inflate(R.layout.fragment_im_search_recent, container, false);

		// The adapter wraps m_listData itself, so searchRecent's in-place refill followed by
		// notifyDataSetChanged updates the list.
		m_adapter = new MessageListAdapter2(m_listData);
		ListView listView = (ListView) convertView.findViewById(R.id.im_search_list);
		listView.setEmptyView(convertView.findViewById(android.R.id.empty));
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setAdapter(m_adapter);

		initTitleBar(convertView);

		return convertView;
	}

	public void initTitleBar(View convertView)
	{
		TitleBarHelper.setupTitleBar(convertView, m_strKey);
	}

	@Override
	public void loginOK()
	{
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		searchRecent();
	}

	private void searchRecent()
	{
		// Cleared first because this runs on every resume and would otherwise repeat entries.
		m_listData.clear();

		SocialImManager socialImManager = ForexApplication.getInstance2().getImManager().getSocialImManager();
		for (FDTRecentContact contact : m_listRecentCache)
		{
			// Contacts of the Social user type are never listed.
			if (contact.getUserType2() == IMUser.UserType.Social)
			{// no social user list
			}
			else
			{
				// Only the display name is lowercased here; the key that Fragment_IM_Search sends
				// is already trimmed and lowercased.
				if (socialImManager.getDisplayName(contact.getUser()).toLowerCase()
						.indexOf(m_strKey) >= 0)
				{
					m_listData.add(createRecentItem(contact));
				}
			}
		}

		m_adapter.notifyDataSetChanged();
	}

	private ListItem createRecentItem(FDTRecentContact recentContact)
	{
		return new PeopleSearchItem(recentContact.getUser(), m_strKey);
	}
}
