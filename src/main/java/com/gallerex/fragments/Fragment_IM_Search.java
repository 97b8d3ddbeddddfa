/*
 * Searches the recent contacts handed over in the arguments as the user types, and lists at most
 * three matching people. Each text change that is non-blank after trimming lowercases the key,
 * filters the cached contacts into m_listRecent and copies them into the adapter's list. An empty
 * field clears all results. When more than three contacts match, a view-more item opens a second
 * page with the key and the whole cached list. While the page is resumed, contact refresh events
 * replace the cache.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.FDTRecentContact;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.search.ListItem;
import com.gallerex.thridparty.im.Data.search.PeopleItem;
import com.gallerex.thridparty.im.Data.search.SessionItem;
import com.gallerex.thridparty.im.Data.search.ViewMoreItem;
import com.gallerex.thridparty.im.IMEvents;
import com.gallerex.thridparty.im.adapter.MessageListAdapter2;

import java.util.ArrayList;
import java.util.List;

public class Fragment_IM_Search extends Fragment_Im_Base
{
	public static final String IM_SEARCH_RECENT = "IMSearchRecentKey";

	/**
	 * Number of matches shown before a view-more row is added; searchRecent shows how the overflow
	 * is counted.
	 */
	private final int m_nLimit = 3; // show at most 3 results when searching

	private MessageListAdapter2 m_adapter;
	/**
	 * The adapter's backing list; mergeList refills it in place so the adapter sees each update.
	 */
	private List<ListItem> m_listData = new ArrayList<ListItem>();
	private ArrayList<FDTRecentContact> m_listRecentCache;
	private EditText m_edtSearch;
	private ImageView m_imgClear;

	private String m_strSearchKey = "";

	private List<ListItem> m_listRecent = new ArrayList<ListItem>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		if (bundle != null && bundle.containsKey(IM_SEARCH_RECENT))
		{
			m_listRecentCache = bundle.getParcelableArrayList(IM_SEARCH_RECENT);
			// Removed from the arguments after reading, so a recreation from the same arguments
			// starts with an empty cache until a refresh event arrives.
			bundle.remove(IM_SEARCH_RECENT);
		}
		else
		{
			m_listRecentCache = new ArrayList<FDTRecentContact>();
		}
	}
	
	@Override
	public void loginOK()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View convertView = inflater.inflate(R.layout.im_search_withtitlebar, container, false);

		m_adapter = new MessageListAdapter2(m_listData);
		ListView listView = (ListView) convertView.findViewById(R.id.im_search_list);
		listView.setEmptyView(convertView.findViewById(android.R.id.empty));
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setAdapter(m_adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any change of scroll state hides the soft keyboard.
				ForexApplication.getInstance2().getMainActivity().hideSoftKeyboard();
			}
		});

		initTitleBar(convertView);

		return convertView;
	}

	private void initEdtSearch()
	{
		m_edtSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Whitespace-only text counts as non-empty here, but search ignores it after
				// trimming, so the previous results stay on screen.
				if (s.length() > 0)
				{
					m_imgClear.setVisibility(View.VISIBLE);
					search(s.toString());
				}
				else
				{
					m_imgClear.setVisibility(View.GONE);
					m_listData.clear();
					m_listRecent.clear();
					m_strSearchKey = "";
					m_adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});
	}

	/**
	 * when searching, only show at most 3 results
	 */
	private void searchRecent()
	{
		m_listRecent.clear();
		List<FDTRecentContact> list = new ArrayList<FDTRecentContact>();
		int nCount = 0;
		for (FDTRecentContact contact : m_listRecentCache)
		{
			if (contact.getUserType2() == IMUser.UserType.Social)
			{// no social user list
			}
			else
			{
				// A case-insensitive containment test: the display name is lowercased here, and
				// search already lowercased the key.
				if (ForexApplication.getInstance2().getImManager().getSocialImManager()
						.getDisplayName(contact.getUser()).toLowerCase()
						.indexOf(m_strSearchKey) >= 0)
				{
					// The count is raised before adding. With five matches, the first three are
					// added, then the fourth raises nCount to 4 and stops the loop. With exactly
					// three matches, nCount ends at 3 and no view-more row follows.
					if (++nCount > m_nLimit)
					{
						break;
					}
					m_listRecent.add(createRecentItem(contact));
					list.add(contact);
				}
			}
		}

		
		if (m_listRecent.size() > 0)
		{
			SessionItem sessionItem = new SessionItem(getString(R.string.im_search_title_people));
			// The section header goes first and is added only when something matched.
			m_listRecent.add(0, sessionItem);

			if (nCount > m_nLimit)
			{
				ViewMoreItem viewMoreItem = new ViewMoreItem(new ViewMoreItem.OnItemClickListener()
				{
					@Override
					public void onItemClick(String key)
					{
						Bundle bundle = new Bundle();
						bundle.putString(Fragment_IM_Search_Recent.SEARCH_RECENT_KEY, key);
						bundle.putParcelableArrayList(Fragment_IM_Search_Recent.SEARCH_RECENT_ALL,
								m_listRecentCache);
						BaseApplication.getInstance().getNetworkManager()
								.showView(86025, bundle, false);
					}
				}, m_strSearchKey);
				m_listRecent.add(viewMoreItem);
			}
		}
	}

	private ListItem createRecentItem(FDTRecentContact recentContact)
	{
		return new PeopleItem(recentContact.getUser(), m_strSearchKey);
	}

	private void search(String strKey)
	{
		strKey = strKey.trim().toLowerCase();
		if (!TextUtils.isEmpty(strKey))
		{
			// The key is stored before searchRecent runs, because both the filter and the created
			// items read it.
			m_strSearchKey = strKey;
			searchRecent();
			mergeList();
		}
	}

	private void mergeList()
	{
		m_listData.clear();
		m_listData.addAll(m_listRecent);
		m_adapter.notifyDataSetChanged();
	}

	private AbsListView.OnScrollListener m_scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

	};

	public void initTitleBar(View parent)
	{
		m_edtSearch = (EditText) parent.findViewById(R.id.title_bar_search_edt_search);
		m_edtSearch.setHint(R.string.im_search_chat_and_msg);
		// Restores the current key, which is empty on first creation, and puts the cursor after
		// it.
		m_edtSearch.setText(m_strSearchKey);
		m_edtSearch.setSelection(m_edtSearch.getText().length());
		initEdtSearch();
		ForexApplication.getInstance2().getMainActivity().showKeyboardDelayed(m_edtSearch);

		m_imgClear = (ImageView) parent.findViewById(R.id.title_bar_search_img_clear);
		m_imgClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the text triggers afterTextChanged, which empties the results.
				m_edtSearch.setText("");
			}
		});

		View imgBack = parent.findViewById(R.id.title_bar_search_img_back);
		imgBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				BaseApplication.getInstance().getNetworkManager().navigateBack();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Listens only while resumed, so refreshes that arrive during a pause never reach the
		// cache.
		ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().unregister(this);
	}

	/*
	 * event bus
	 */
	public void onEvent(IMEvents.ContactsRefreshEvent event)
	{
		// Replaces the cache without rerunning the search, so the shown results change only on the
		// next edit.
		m_listRecentCache.clear();
		m_listRecentCache.addAll(event.contacts);
	}
}
