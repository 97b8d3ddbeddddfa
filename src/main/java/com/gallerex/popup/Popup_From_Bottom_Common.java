/*
 * Shows a list of actions in a full-width popup anchored to the bottom of the window that holds a
 * given view, with a cancel row below the list. The constructor builds everything up front: it
 * inflates the layout, binds an adapter over the action array, passes list taps straight to the
 * caller's item-click listener and forwards the popup's dismissal to an optional listener. show
 * and dismiss then only toggle that one PopupWindow, so one instance can be shown again after it
 * closes.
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

import com.gallerex.forex.R;

public class Popup_From_Bottom_Common<T> {
	private T[] actions;
	private Context mContext;
	private OnDismissListener m_Listener;
	private PopupWindow m_popup;
	private View showView;
	private boolean mChooseOrderType = true;

	/**
	 * itemClick receives the raw list position and the popup does not close itself on a tap, so
	 * the caller must call dismiss if it should close.
	 */
	public Popup_From_Bottom_Common(Context context, View showView, AdapterView.OnItemClickListener itemClick, T[] actions, OnDismissListener listener , boolean chooseOrderType) {
		this.showView = showView;
		this.actions = actions;
		mContext = context;
		m_Listener = listener;
		mChooseOrderType = chooseOrderType;

		View v = LayoutInflater.from(context).inflate(R.layout.layout_popup_from_bottom, null, false);

		v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ListView lvActions = (ListView) v.findViewById(R.id.lv_action);
		lvActions.setAdapter(new MyAdapter());
		lvActions.setOnItemClickListener(itemClick);

		m_popup = new PopupWindow();
		m_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		m_popup.setFocusable(true);
		m_popup.setBackgroundDrawable(new BitmapDrawable());
		m_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popup.setContentView(v);
		m_popup.setAnimationStyle(R.style.WindowShow);

		m_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (m_Listener != null)
					m_Listener.onDismissListener();
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null array gives an empty list, so getView is never asked to index into it.
			return actions == null ? 0 : actions.length;
		}

		@Override
		public Object getItem(int position) {
			return actions == null ? Integer.valueOf(0) : actions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popup_from_bottom, parent, false);
				holder = new ViewHolder();
				holder.tvAction = (TextView) convertView.findViewById(R.id.tv_acition);
				convertView.setTag(holder);
			}

			// The holder is read back from the tag on both paths, whether the row was just
			// inflated or recycled.
			holder = (ViewHolder) convertView.getTag();
			if (mChooseOrderType) {
				holder.tvAction.setText(actions[position].toString());
			} else {
				holder.tvAction.setText(actions[position].toString());
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvAction;
		}
	}

	public void dismiss() {
		if (m_popup != null && m_popup.isShowing())
			m_popup.dismiss();
	}

	public void show() {
		// Bottom gravity with zero offsets puts the popup on the bottom edge, centred
		// horizontally, in the window that contains showView.
		if (m_popup != null)
			m_popup.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public interface OnDismissListener {
		public void onDismissListener();
	}
}
