/*
 * Lists chat rooms and opens the chat view for the room tapped. A room-list request goes out when
 * the view is created and on each swipe refresh. The answer arrives as a ChatRoomListResult event,
 * received only while the fragment is resumed, and is stored in mRooms and bound on the UI thread.
 * The adapter draws two kinds of rows: rooms, and section titles, which are entries without a room
 * id. Tapping a room opens the chat view with an IMUser made from the room, saves the room's last
 * message time, and keeps the position so the next reload scrolls near it.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.SocialChatRoom;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.ImTimeUtils;
import com.gallerex.thridparty.im.SocialImManager;

import java.util.List;

public class Fragment_IM_ChatRoomList extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "Fragment_im_chartroomlist";
	private ListView mLvChartroomList;
	private List<SocialChatRoom> mRooms;
	private ChatRoomAdapter adapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Position of the last room opened; bindDataList uses it to scroll back after a reload.
	 */
	private int clickPosition;
	private ImageView mIvNocontent;
	private ImageView mIvBack;
	private ImageView mIvRight;
	private TextView mTvTitle;
	private LinearLayout mLlayoutNocontent;

    private boolean m_tradermode = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: {
			ForexApplication.getInstance2().getNetworkManager().navigateBack();
			break;
		}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Read once, each time the view is created.
        m_tradermode = DataManager.getInstance().getStore().isTraderMode();

		View view = inflater.inflate(R.layout.layout_chatroom_list, container,
				false);
		initView(inflater, view);
		// Called before any data exists, so the no-content layout shows until the first result
		// arrives.
		bindDataList();
		queryChartRoom();
		return view;
	}

	private void initView(LayoutInflater inflater, View view) {
		mLvChartroomList = (ListView) view.findViewById(R.id.lv_chartroom_list);
		mLvChartroomList.setOnItemClickListener(this);
		mLlayoutNocontent = (LinearLayout) view.findViewById(R.id.llayout_nocontent);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.sys_swipe_progress_color);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						queryChartRoom();
					}
				});
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvTitle.setText(R.string.chatroom_title);
		mIvRight = (ImageView) view.findViewById(R.id.iv_right);
		mIvRight.setVisibility(View.GONE);
		mIvBack = (ImageView) view.findViewById(R.id.iv_back);
		mIvBack.setOnClickListener(this);
		mIvNocontent = (ImageView) view.findViewById(R.id.iv_nocontent);
	}

	private void queryChartRoom() {
		ForexApplication.getInstance2().getImManager().getSocialImManager().getChatRoomList();
	}

	private void bindDataList() {
		// The spinner stops for every result, including an empty one.
		mSwipeRefreshLayout.setRefreshing(false);
		// With no rooms it returns before the adapter is replaced or the list is made visible.
		if (mRooms == null || mRooms.size() == 0) {
			mLlayoutNocontent.setVisibility(View.VISIBLE);
			return;
		}
		// A new adapter is built for each result and wraps mRooms itself.
		adapter = new ChatRoomAdapter(getActivity(), mRooms);
		mLvChartroomList.setAdapter(adapter);
		mLvChartroomList.setVisibility(View.VISIBLE);
		mLlayoutNocontent.setVisibility(View.GONE);
		if (clickPosition == 0)
			return;
		// scroll back near the room that was opened last
		if (clickPosition - 2 > 0) {
			// E.g. clickPosition 5 selects row 3, leaving the opened room two rows down; for 1 or
			// 2 no selection is set.
			mLvChartroomList.setSelection(clickPosition - 2);
		}

	}

	/**
	 * Holder for section-title rows, stored in the row's tag.
	 */
	public static class TitleViewHolder {
		public View rootView;
		public FDTTextView tv_data_type;

		public TitleViewHolder(View rootView) {
			this.rootView = rootView;
			this.tv_data_type = (FDTTextView) rootView
					.findViewById(R.id.tv_data_type);
		}
	}

	/**
	 * Holder for room rows, stored in the row's tag so recycled rows skip the view lookups.
	 */
	public static class ViewHolder {
		public View rootView;
		public FDTImageView mImgRoomMark;
		public TextView mTvRoomTitle;
		public TextView mTvRoomDescription;
		public TextView mTvMsgdate;
		public View mIvNew;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
			this.mImgRoomMark = (FDTImageView) rootView
					.findViewById(R.id.img_room_mark);
			this.mTvRoomTitle = (TextView) rootView
					.findViewById(R.id.tv_room_title);
			mTvRoomDescription = (TextView) rootView
					.findViewById(R.id.tv_room_description);
			mTvMsgdate = (TextView) rootView.findViewById(R.id.tv_msgdate);
			mIvNew = rootView.findViewById(R.id.iv_new);
		}
	}

	class ChatRoomAdapter extends BaseAdapter {

		private LayoutInflater m_Inflater;
		private Context m_Context;
		private List<SocialChatRoom> m_rooms;
		/**
		 * Worked out once per adapter; it picks the full-date pattern and is passed on to
		 * formatRelativeDate.
		 */
		boolean isChinese = AppSettings.getLanguage2().isSimpleChinese()
				|| AppSettings.getLanguage2().isTraditionChinese();

		public ChatRoomAdapter(Context c, List<SocialChatRoom> data) {
			this.m_Inflater = LayoutInflater.from(c);
			this.m_Context = c;
			this.m_rooms = data;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder = null;
			TitleViewHolder titleViewHolder = null;
			SocialChatRoom chatRoom = m_rooms.get(position);
			// Recycled rows come from the same view type, so the tag cast below matches the holder
			// stored when the row was built.
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case 0:
					convertView = m_Inflater.inflate(R.layout.layout_chatroom_row,
							parent, false);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
					break;
				case 1:
					convertView = m_Inflater.inflate(R.layout.item_member_type,
							parent, false);
					titleViewHolder = new TitleViewHolder(convertView);
					convertView.setTag(titleViewHolder);
					break;
				}
			} else {
				switch (type) {
				case 0:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				case 1:
					titleViewHolder = (TitleViewHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case 0:
				if (!TextUtils.isEmpty(chatRoom.getAvator())) {
					viewHolder.mImgRoomMark.setImageURI(Uri.parse(chatRoom
							.getAvator()));
				} else {
					// The image is cleared so a recycled row does not keep the last room's avatar.
					viewHolder.mImgRoomMark.setImageURI((Uri) null);
				}
				String title = chatRoom.getTitle();
				if (!TextUtils.isEmpty(title)) {
					// Title followed by the member count, e.g. "Lobby(12)".
					viewHolder.mTvRoomTitle.setText(title + "("+chatRoom.getNumber()+")");
				} else {
					viewHolder.mTvRoomTitle.setText("");
				}
				if (!TextUtils.isEmpty(chatRoom.getLastMsg())) {
					// The last message is shown as HTML, not as plain text.
					viewHolder.mTvRoomDescription.setText(Html.fromHtml(chatRoom.getLastMsg()));
				} else {
					viewHolder.mTvRoomDescription.setText("");
				}
				long mTime = chatRoom.getLastMsgTime();

				// 0 means the room has no last message, and the date is cleared.
				if (mTime != 0) {
					// Patterns are passed as time, empty, month/day, then a full date whose field
					// order depends on isChinese.
					String date = ImTimeUtils.formatRelativeDate(mTime, "HH:mm",
							"", "MM/dd",
							isChinese ? "yyyy/MM/dd" : "MM/dd/yyyy",
							isChinese);
					viewHolder.mTvMsgdate.setText(date);
				} else {
					viewHolder.mTvMsgdate.setText("");
				}
				// INVISIBLE keeps the marker's space, so rows stay aligned whether or not they
				// have new messages.
				viewHolder.mIvNew.setVisibility(chatRoom.isNewMsg()?View.VISIBLE:View.INVISIBLE);
				break;
			case 1:
				titleViewHolder.tv_data_type.setText(chatRoom.getTitle());
				break;
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover both values getItemViewType returns, 0 and 1.
			return 2;
		}

		// rows without a room id are section titles
		@Override
		public int getItemViewType(int position) {
			String roomId = m_rooms.get(position).getRoomId();
			if (TextUtils.isEmpty(roomId)) {
				return 1;
			} else {
				return 0;
			}
		}


		@Override
		public int getCount() {
			return m_rooms.size();
		}

		@Override
		public SocialChatRoom getItem(int position) {
			return m_rooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	@Override
	public void loginOK() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mRooms can be replaced by a newer result, so the position is checked against it. Section
		// title rows (no room id) open nothing.
		if (mRooms == null || position >= mRooms.size() || TextUtils.isEmpty(mRooms.get(position).getRoomId()))
			return;
		SocialChatRoom chatRoom = mRooms.get(position);
		Bundle bundle = new Bundle();
		// The room is passed as an IMUser keyed by its room id, with title and member count copied
		// in.
		IMUser user = new IMUser(chatRoom.getRoomId(), "", true);
		user.groupMemberNum = chatRoom.getNumber();
		user.username = chatRoom.getTitle();
		bundle.putSerializable("ContactUserTag", user);
		ForexApplication.getInstance2()
				.getNetworkManager()
				.showView(86021, bundle, false);
		clickPosition = position;
		// The last message time is saved under the room id when the room is opened.
		ForexApplication.getInstance2().getImManager().getSocialImManager().saveLastMsgTime(chatRoom.getRoomId(),chatRoom.getLastMsgTime());
	}

	public void onEvent(SocialImManager.ChatRoomListResult result) {
		if (getActivity() != null) {
			// Set right away but read only when bindDataList runs on the UI thread; if the
			// fragment is not attached, the result is dropped.
			mRooms = result.rooms;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					bindDataList();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so room lists that arrive while paused are not handled
		// here.
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().unregister(this);
	}

}
