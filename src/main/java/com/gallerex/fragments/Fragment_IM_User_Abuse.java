/*
 * Lets the user report a chat contact by picking one of five reasons and submitting it.
 * onCreateView fills the list through init, then sets up the title bar, whose right button is the
 * submit action. A row tap records the selection in AbuseAdapter and enables submit. Submit sends
 * the chosen reason text to the social IM manager, and the AbuseUserResult event, received only
 * while resumed, either navigates back or shows an error toast.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.SocialImManager;

import java.util.ArrayList;

public class Fragment_IM_User_Abuse extends BaseFragment {

	public static final String EXTRA_USER = "extra_user";
	private ListView m_listview;
	
	private ArrayList<String> m_abuseReasons;
	private AbuseAdapter m_adapter;
	
	private TextView m_submitView;
	
	private IMUser m_user;
	
	@Override
	public void loginOK() {
		
	}
	
	/**
	 * Needs an attached activity for getString and m_listview already found, so onCreateView calls
	 * it after the lookup; the order of the adds is the row order shown.
	 */
	private void init() {
		Activity act = getActivity();
		m_abuseReasons = new ArrayList<String>();
		
		m_abuseReasons.add(act.getString(R.string.im_user_report_item_porn));
		m_abuseReasons.add(act.getString(R.string.im_user_report_item_scam));
		m_abuseReasons.add(act.getString(R.string.im_user_report_item_spam));
		m_abuseReasons.add(act.getString(R.string.im_user_report_item_sensitive));
		m_abuseReasons.add(act.getString(R.string.im_user_report_item_copyright));
		
		m_adapter = new AbuseAdapter();
		m_listview.setAdapter(m_adapter);
		
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				m_adapter.setSelection(position);
				// m_submitView is assigned only in initTitleBar, which runs after init, hence the
				// null check.
				if(m_submitView != null){
					m_submitView.setEnabled(true);
				}
			}
			
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must hold the IMUser under EXTRA_USER, because the submit handler and onEvent use m_user
		// unchecked.
		m_user = (IMUser) getArguments().getSerializable(EXTRA_USER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.im_user_abuse, container, false);
		m_listview = (ListView) view.findViewById(R.id.abuse_listview);
		init();
		initTitleBar(view);
		return view;
	}
	
	public void initTitleBar(View view){
		TitleBarHelper.setupTitleBar(view, R.string.im_user_report_title);
		
		// Submit stays disabled until a reason is selected
		m_submitView = (TextView) view.findViewById(R.id.rightBtn);
		m_submitView.setEnabled(false);
		m_submitView.setText(R.string.im_user_report_submit);
		m_submitView.setVisibility(View.VISIBLE);
		m_submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit is enabled only after a row tap has set the selection, so the index here
				// is a valid position and the reason sent is that row's display text.
				String reason = m_adapter.getItem(m_adapter.getSelection());
				ForexApplication.getInstance2().getImManager().getSocialImManager().abuseUser(m_user,reason);
			}
			
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().unregister(this);
	}
	
	public void onEvent(SocialImManager.AbuseUserResult event) {
		// Results for other users are ignored. Success leaves the screen; failure shows a toast
		// only while attached and keeps the selection so the user can submit again.
		if (m_user.userid.equals(event.userId)) {
			if (event.success) {
				BaseApplication.getInstance().getNetworkManager().navigateBack();
			} else {
				FragmentActivity act = getActivity();
				if (act != null) {
					Toast.makeText(act, R.string.im_user_report_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class ViewHolder {
		public ImageView m_selectState;
		public TextView m_reasonDesp;
		public View m_line;
	}
	
	
	private class AbuseAdapter extends BaseAdapter {

		/**
		 * Position of the selected row; -1 means nothing is selected yet.
		 */
		private int m_selection = -1;
		
		@Override
		public int getCount() {
			return m_abuseReasons != null ? m_abuseReasons.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return m_abuseReasons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in their tag instead of looking up the child
			// views again.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_user_abuse_item, parent, false);
				holder = new ViewHolder();
				holder.m_selectState = (ImageView) view.findViewById(R.id.select_state);
				holder.m_reasonDesp = (TextView) view.findViewById(R.id.reason_desp);
				holder.m_line = view.findViewById(R.id.line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.m_reasonDesp.setText(getItem(position));
			// Every visible row is redrawn from m_selection, so after notifyDataSetChanged only
			// the selected row shows the done mark.
			if (position == m_selection) {
				holder.m_selectState.setImageResource(R.drawable.select_done);
			} else {
				holder.m_selectState.setImageResource(R.drawable.select01);
			}
			// The last row hides its divider, and every other row re-shows it, since a recycled
			// view may still carry the hidden state.
			if (position == getCount() - 1) {
				holder.m_line.setVisibility(View.GONE);
			} else {
				holder.m_line.setVisibility(View.VISIBLE);
			}
			return view;
		}
		
		public int getSelection() {
			return m_selection;
		}
		
		public void setSelection(int selection) {
			// Tapping the row that is already selected skips the redraw.
			if (selection != m_selection) {
				m_selection = selection;
				notifyDataSetChanged();
			}
		}
	}

}
