/*
 * Shows the list of bank-futures transfer records. When the activity is created it shows an
 * in-layout loading overlay and sends a transfer-serial query. The records arrive as a
 * TransferSerialEvent on the order manager's event bus, which the fragment listens to between
 * onResume and onPause. The handler sorts the records newest first and gives them to
 * TransferHistoryAdapter, shows the empty-state layout when there are none, or shows a failure
 * toast when the packet carries no data.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.connect.PacketTimeoutQueue;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

import pkt.java.BasePacket;

import pkts.RspQryTransferSerialPacket;

public class Fragment_transfer_history extends BaseFragment {
	private ListView lv_history;
	private RelativeLayout main_rl_transition;
	private LinearLayout llayout_nocontent;

	private void initView(View view){
		lv_history = (ListView)view.findViewById(R.id.lv_history);
		main_rl_transition = (RelativeLayout) view.findViewById(R.id.main_rl_transition);
		llayout_nocontent = (LinearLayout)view.findViewById(R.id.llayout_nocontent);
		TitleBarHelper.setupTitleBar(view, R.string.transfer_account_title_history);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_transfer_history, container, false);
		initView(contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The overlay is made visible here and hidden by the query callbacks or by the event
		// handler, whichever runs.
		showProgressBar();
		MarketQuotes quotes = MarketQuotes.getInstance(AppSettings.Market.FC.name());
		ForexApplication.getInstance2().getDataManager().getOrderManager().queryTransferSerial(quotes, new PacketTimeoutQueue.TimeoutCallback() {
            @Override
            public void onStatusOK(BasePacket basePacket) {
                hideProgressBar();
            }

            @Override
            public void onTimeout() {
                hideProgressBar();
            }
        });
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		DataManager.getInstance().getOrderManager().getEventBus().register(this);
		super.onResume();
	}
	private void showProgressBar(){
		main_rl_transition.setVisibility(View.VISIBLE);
	}
	/**
	 * Posts to the UI thread and does nothing when detached, so it can be called from network
	 * callbacks as well as from UI-thread code.
	 */
	private void hideProgressBar(){
		Activity activity = getActivity();
		if(activity == null)return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				main_rl_transition.setVisibility(View.INVISIBLE);
			}
		});
		
	}

	@Override
	public void loginOK() {
		
	}
	public void onEvent(TradeCenter.TransferSerialEvent event) {
		Activity tActivity = getActivity();
        if (tActivity == null) {
            return;
        }
		// A null data list is treated as a failed query, and a toast is shown instead of the list.
		if (event.packet.m_data != null) {
			tActivity.runOnUiThread(new Runnable() {
				public void run() {
					hideProgressBar();
					// The records are turned into an array so that they can be sorted in place and
					// indexed by the adapter.
					RspQryTransferSerialPacket.TransferSerialRecord[] list = event.packet.m_data.toArray(RspQryTransferSerialPacket.TransferSerialRecord.class);
					// An empty result shows the no-content layout, and no adapter is set.
					if(list.length!=0){
                        // Newest first. m_tradingDay, then m_tradeTime, is compared as text in
                        // descending order, so "10:15:00" sorts before "09:30:00" on the same day.
                        // Within a day, a record with a null time compares equal to any other.
                        Arrays.sort(list, new Comparator<RspQryTransferSerialPacket.TransferSerialRecord>() {
                            @Override
                            public int compare(RspQryTransferSerialPacket.TransferSerialRecord o1, RspQryTransferSerialPacket.TransferSerialRecord o2) {
                                // Passing o2 before o1 gives descending order; comparing the days
                                // as text matches their numeric order only when all days have the
                                // same length and format.
                                int day = String.valueOf(o2.m_tradingDay).compareTo(String.valueOf(o1.m_tradingDay));
                                if(day!=0) return day;
                                if(o2.m_tradeTime!=null&&o1.m_tradeTime!=null)
                                 return o2.m_tradeTime.compareTo(o1.m_tradeTime);
                                else return 0;
                            }
                        });
						// Each event builds a new adapter, which replaces any list shown before.
						TransferHistoryAdapter adapter = new TransferHistoryAdapter(getActivity(), list);
						lv_history.setAdapter(adapter);
						lv_history.setVisibility(View.VISIBLE);
					}else llayout_nocontent.setVisibility(View.VISIBLE);
				}
			});
		} else {
			tActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideProgressBar();
					PromptToast.showResultMessage(getActivity(), R.string.query_fail, false);
				}
			});
		}
	}

	
	/**
	 * Serves rows straight from the sorted array; the position doubles as the item id, and each
	 * recycled row keeps its looked-up views in a ViewHolder stored as the view's tag.
	 */
	class TransferHistoryAdapter extends BaseAdapter {
		private LayoutInflater m_Inflater;
		private Context m_Context;
		private RspQryTransferSerialPacket.TransferSerialRecord[] m_records;
		public TransferHistoryAdapter(Context context,RspQryTransferSerialPacket.TransferSerialRecord[] records) {
			m_Inflater = LayoutInflater.from(context);
			this.m_Context = context;
			m_records = records;
		}

		@Override
		public int getCount() {
			return m_records.length;
		}

		@Override
		public Object getItem(int position) {
			return m_records[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RspQryTransferSerialPacket.TransferSerialRecord tTransferSerialRecord = m_records[position];
			ViewHolder holder = null;
			// Only new rows are inflated and get a holder; a recycled convertView reuses the
			// holder in its tag, so findViewById runs once per row view.
			if(convertView==null) {
				convertView = m_Inflater.inflate(R.layout.listitem_transfer_history, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Amount formatted with grouping and two decimals, e.g. 2500 becomes "2,500.00".
			DecimalFormat decimalFormat = new DecimalFormat(",##0.00");
			holder.tv_money.setText(decimalFormat.format(tTransferSerialRecord.m_tradeAmount));
			// Day and time are joined with a single space, in the same fields the sort uses.
			holder.tv_time.setText(tTransferSerialRecord.m_tradingDay + " " + tTransferSerialRecord.m_tradeTime);
			holder.tv_opertion.setText(tTransferSerialRecord.m_operateRemark);
			holder.tv_status.setText(tTransferSerialRecord.m_msg);
			return convertView;
		}

		/**
		 * Holds the four text views of one row so that getView fills them without looking them up
		 * again.
		 */
		class ViewHolder{

			public View rootView;
			public TextView tv_opertion;
			public TextView tv_money;
			public TextView tv_time;
			public TextView tv_status;

			public ViewHolder(View rootView) {
				this.rootView = rootView;
				this.tv_opertion = (TextView) rootView.findViewById(R.id.tv_opertion);
				this.tv_money = (TextView) rootView.findViewById(R.id.tv_money);
				this.tv_time = (TextView) rootView.findViewById(R.id.tv_time);
				this.tv_status = (TextView) rootView.findViewById(R.id.tv_status);
			}
		}
	}
}
