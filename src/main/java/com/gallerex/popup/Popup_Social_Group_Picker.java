/*
 * Shows a popup for choosing which social group to repost to, filled from the group manager's
 * results. show registers this object on three social event buses, then asks for the current
 * user's private groups and refreshes the user. The onEvent methods fill or redraw the list from
 * the results that arrive. Done passes the selected group to the listener and closes the popup.
 * The dismiss listener undoes the three registrations, so they stay paired with show.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gallerex.adapter.SocialGroupPickerAdapter;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class Popup_Social_Group_Picker
{
	/**
	 * Receives the group chosen when Done is pressed, or null when the adapter has no selected
	 * row.
	 */
	public interface GroupPickerListener
	{
		void onDoneClick(SocialGroup value);
	}
	
	private GroupPickerListener m_listener;
	private String m_strDefault           = "-1";
	private PopupDialog   	   m_popup;
	private ProgressBar   	   m_progressBar;
	private ListView      	   m_listView;
	/**
	 * Backing list shared with m_adapter; it is rebuilt in place on each successful group result,
	 * so the adapter only sees the change after notifyDataSetChanged.
	 */
	private List<SocialGroup>  m_listData;
	private SocialGroupPickerAdapter m_adapter;
	/**
	 * Fixed first row built by SocialGroup.groupAll(), put ahead of the fetched groups on every
	 * reload.
	 */
	private SocialGroup m_MyTimeline;
	private DialogInterface.OnDismissListener m_dismissListener;

	public Popup_Social_Group_Picker(final Context context) {
		m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		FrameLayout layout = new FrameLayout(context);
		LayoutInflater infalter = LayoutInflater.from(context);
		View view = infalter.inflate(R.layout.timelines_group_picker, layout);
		FDTTextView tvTitle = (FDTTextView)view.findViewById(R.id.textView1);
		tvTitle.setText(R.string.mytimeline_repost);
		
		Button button = (Button)view.findViewById(R.id.button1);
		// Only the second button is used, as Done; the first is INVISIBLE rather than GONE, so it
		// still takes its space in the layout.
		button.setVisibility(View.INVISIBLE);
		button = (Button)view.findViewById(R.id.button2);
		button.setText(R.string.create_alert_done);
		button.setOnClickListener(new View.OnClickListener() {                      
            @Override
            public void onClick(View v) {
            	if(m_listener != null) {
            		// A selected position of -1 means no row is chosen; it is reported as null
            		// instead of being used as an adapter index.
            		if(m_adapter.getSelectedPosition() == -1) {
            			m_listener.onDoneClick(null);
            		}
            		else {
                    	m_listener.onDoneClick(m_adapter.getItem(m_adapter.getSelectedPosition()));
            		}
            	}
            	// The popup closes after Done whether or not a listener is set.
            	m_popup.dismiss();
            }
        });
		
		m_progressBar = (ProgressBar)view.findViewById(R.id.social_group_picker_progressBar);
		m_listView = (ListView)view.findViewById(R.id.social_group_picker_list);
		m_listData = new ArrayList<SocialGroup>();
		m_adapter = new SocialGroupPickerAdapter(context, m_listData);
		m_MyTimeline = SocialGroup.groupAll();

		m_listView.setDividerHeight(0);
    	m_listView.setDivider(null);
		m_listView.setAdapter(m_adapter);
		
		m_popup.initWindow();
		m_popup.setContent(layout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT),
				1);
		
		m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            	// Undoes the three registrations made in show, so a closed picker gets no more
            	// events, then forwards the dismiss to the caller's listener.
            	ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().unregister(Popup_Social_Group_Picker.this);
            	ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(Popup_Social_Group_Picker.this);
            	ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(Popup_Social_Group_Picker.this);
            	if(m_dismissListener != null) {
            		m_dismissListener.onDismiss(dialog);
            	}
            }
		});
	}
	
	//event
	public void onEvent(SocialGroupManager.GroupListResult result) {
		// Any result, successful or not, hides the progress bar; only a successful result with a
		// non-null group list replaces the rows.
		if(result.status == SocialManager.ResultState.SUCCESS) {
			if(result.groups != null) {
				m_listData.clear();
				m_listData.add(m_MyTimeline);
				m_listData.addAll(result.groups);
				// Selection goes back to row 0, the my-timeline entry, after each reload; e.g.
				// three fetched groups give four rows with row 0 selected.
				m_adapter.setSelectedPosition(0);
				m_adapter.notifyDataSetChanged();
			}
		}
		m_progressBar.setVisibility(View.INVISIBLE);
	}
	
	public void onEvent(SocialProfileManager.ProfileEvent result) {
	}
	
	/**
	 * User data only needs a redraw of the existing rows; the row list itself is unchanged.
	 */
	public void onEvent(SocialUserManager.UserProfileEvent result) {
		if(result.user != null) {
			m_adapter.notifyDataSetChanged();
		}
	}
	
	public void setGroupPickerListener(GroupPickerListener listener) {
		m_listener = listener;
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		m_dismissListener = listener;
	}
	
	public void show()
	{
		show("-1");
	}
	
	public void show(String strDefault)
	{
		m_strDefault = strDefault;
		m_popup.show();
		m_progressBar.setVisibility(View.VISIBLE);
		//load group list
		ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().register(this);
		// Registration comes before the two requests, so a result posted straight away still
		// reaches onEvent.
		ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().onGroupTypeChanged(
				SocialGroupManager.GroupType.PRIVATE, 
				SocialManager.getCurrentUserId());
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshUser(SocialManager.getCurrentUserId());
	}
}
