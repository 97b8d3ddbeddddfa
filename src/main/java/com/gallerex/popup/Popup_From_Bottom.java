/*
 * Slides a list of order-type actions up from the bottom of the screen in a full-width PopupWindow
 * that has a cancel entry to close it. The caller supplies the actions, the item-click listener
 * and an optional dismiss listener. The list adapter reads the actions array directly. Every
 * dismissal, whether from cancel, a touch outside, the back key or the caller, reaches that
 * listener.
 */
package com.gallerex.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.forex.R;

public class Popup_From_Bottom {

	private Context mContext;
	private View showView;
	private OrderInfo.ExtraOrderType[] actions;
	private PopupWindow m_popup;
	private OnDismissListener m_Listener;
	private boolean mChooseOrderType = true;
	public interface OnDismissListener {
		public void onDismissListener();
	}
	
	/**
	 * The item-click listener receives positions into actions; this class does not close the popup
	 * on an item click.
	 */
	public Popup_From_Bottom(Context mContext, View showView, AdapterView.OnItemClickListener onItemClickListener, OrderInfo.ExtraOrderType[] actions, OnDismissListener pListener,boolean chooseOrderType){
		
		this.showView = showView;
		this.actions = actions;
		this.mContext = mContext;
		this.m_Listener = pListener;
		this.mChooseOrderType = chooseOrderType;
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_from_bottom, null, false);
		View tv_cancel = view.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ListView listView = (ListView)view.findViewById(R.id.lv_action);
		MyAdapter adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		m_popup = new PopupWindow();
		m_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		m_popup.setFocusable(true);
		// A non-null background together with setFocusable(true) lets a touch outside the window
		// or the back key dismiss it.
		m_popup.setBackgroundDrawable(new BitmapDrawable());
		m_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popup.setContentView(view);
		m_popup.setAnimationStyle(R.style.WindowShow);
		m_popup.setOnDismissListener(onDismissListener);
	}

	/**
	 * Forwards each dismissal to the caller's listener, if one was given.
	 */
	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if(m_Listener != null)
				m_Listener.onDismissListener();
		}
	};
	
	public void dismiss(){
		// The isShowing check makes a repeated call a no-op.
		if(m_popup != null && m_popup.isShowing())
			m_popup.dismiss();
	}
	
	public void show(){
		// showView supplies only the window token; the popup is placed at the bottom centre with
		// no offset.
		if(m_popup != null)
			m_popup.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null array yields an empty list.
			return actions == null ? 0 : actions.length;
		}

		@Override
		public Object getItem(int position) {
			return actions == null ? 0 : actions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popup_from_bottom, parent, false);
				holder = new ViewHolder();
				holder.tvAction = (TextView)convertView.findViewById(R.id.tv_acition);
				convertView.setTag(holder);
			}else
				holder = (ViewHolder)convertView.getTag();
			
			if(mChooseOrderType)
				holder.tvAction.setText(actions[position].getShowTitle());
			else
				holder.tvAction.setText(actions[position].getShowTitle());
			return convertView;
		}
		
		class ViewHolder{
			public TextView tvAction;
		}
	}
}
