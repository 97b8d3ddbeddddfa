/*
 * Lets the user pick a day, checks that it is not after today, and sends a settlement query for
 * it. The reply arrives later as a SettlementInfoEvent on the order manager's event bus, which the
 * fragment joins only between onResume and onPause. onEvent puts the content into a text view
 * inside nested vertical and horizontal scroll views, or shows an empty layout. onTouch turns
 * touches on the vertical view into panning of both views. The day and month tabs only change
 * which tab looks selected.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.view.HScroll;
import com.gallerex.common.view.VScroll;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.PacketTimeoutQueue;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pkt.java.BasePacket;

/**
 * 
* @ClassName: Fragment_statements_closeaccount 
* @Description: 结算单查询界面
*
 */
public class Fragment_statements_closeaccount extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	private final String TAG = "Fragment_statements";
	
	private LinearLayout ll_container;
	private LinearLayout ll_statequery_tabs; // 日月tabs
	private Button btn_statement_query; // 查询按钮Button
	private RelativeLayout rlayout_datepick; // 弹出日期选择
	/**
	 * Holds the yyyy-MM-dd text that querySettlement reads and sends. It starts as today and is
	 * replaced by each picker selection.
	 */
	private TextView tv_datepick; // 使用者选择日期
	private ImageView img_dropdown; 
	private ImageView img_datepick;
	private FDTTextView tv_select_left; // 选择日查
	private FDTTextView tv_select_right; // 选择月查
	
	private HScroll hScroll;
	private VScroll vScroll;
	
	private LinearLayout llayout_nocontent; // 无内容的布局
	
	private TextView tv_statement_content; // 结算单内容
    TimePickerView pvTime;
    TimePickerView pvMonth;

	//------------------------------- 私有接口、组件 -------------------------------
	private void initView(View v){
		tv_select_left = (FDTTextView) v.findViewById(R.id.tv_select_left);
		tv_select_right = (FDTTextView) v.findViewById(R.id.tv_select_right);
		tv_select_left.setOnClickListener(this);
		tv_select_right.setOnClickListener(this);
		
		ll_statequery_tabs = (LinearLayout) v.findViewById(R.id.ll_statequery_tabs);
		btn_statement_query = (Button) v.findViewById(R.id.btn_statement_query);
		btn_statement_query.setOnClickListener(this);

		img_datepick = (ImageView) v.findViewById(R.id.img_datepick);
		img_dropdown = (ImageView) v.findViewById(R.id.img_dropdown);
		tv_datepick = (TextView) v.findViewById(R.id.tv_datepick);

		ll_container = (LinearLayout) v.findViewById(R.id.ll_container);
		
		llayout_nocontent = (LinearLayout) v.findViewById(R.id.llayout_nocontent);
		llayout_nocontent.setVisibility(View.GONE);
		rlayout_datepick = (RelativeLayout) v.findViewById(R.id.rlayout_datepick);
		tv_statement_content = (TextView) v.findViewById(R.id.tv_statement_content);
		rlayout_datepick.setOnClickListener(this);


		Calendar calendar = Calendar.getInstance();

		// A day picker opened from rlayout_datepick. It starts at the current time, its wheels do
		// not wrap around, and it writes its choice into tv_datepick through getDate.
		pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
		pvTime.setTime(calendar.getTime());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_datepick.setText(getDate(date));
            }
        });

		tv_datepick.setText(getDate(new Date()));
		
		hScroll = (HScroll) v.findViewById(R.id.hScroll);
		vScroll = (VScroll) v.findViewById(R.id.vScroll);
		
		// Only the vertical view gets the listener; onTouch drives both views from it.
		vScroll.setOnTouchListener(this);
	}

	private void changeSelectedTab(int page ){
		if(page == 0) {
			tv_select_left.setSelected(true);
			tv_select_right.setSelected(false);
		}else {
			tv_select_right.setSelected(true);
			tv_select_left.setSelected(false);
		}
	}
	
	public static String  getDate(Date date){
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Fields are
        // zero-padded, so the result is always ten characters.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return mSimpleDateFormat.format(date);
    }
	
	public static String getMonth(Date date) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM");
		return mSimpleDateFormat.format(date);
	}
	
	private void submit() {
	}
	
	// 显示进度条
	private void showProgressBar() {
		BaseApplication.getInstance().getNetworkManager().showTransition(false);
	}
	
	// 隐藏进度条
	private void hideProgressBar() {
		BaseApplication.getInstance().getNetworkManager().hideTransition();
		
	}
	
	// 发起结算单查询请求
	private void querySettlement() {
		
		String date = tv_datepick.getText().toString().trim();
        if(date.length() == 0) {
        	PromptToast.showResultMessage(getActivity(), R.string.statement_nodatetip, false);
        } else {
	        SimpleDateFormat time = new SimpleDateFormat ("yyyy-MM-dd");
			try {
				Date selectTime = time.parse(date);
				// Formatting now and parsing it back gives today at midnight, so any time today
				// compares equal and only a later day is refused.
				Date curTime = time.parse(time.format(new Date()));
				
				if(selectTime.after(curTime)) {
	        		PromptToast.showResultMessage(getActivity(), R.string.statement_aftertoday, false);
	        		return;
	        	}
			} catch (ParseException e) {
				e.printStackTrace();
			} 
        	
			// Either callback hides the progress shown here; the statement content itself comes
			// later through onEvent.
			showProgressBar(); 
			MarketQuotes market = MarketQuotes.getInstance(AppSettings.Market.FC.name());
			
			
			// Dashes are removed, so yyyy-MM-dd is sent as the eight digits yyyyMMdd.
			ForexApplication.getInstance2().getDataManager().getOrderManager().requestSettlementInfo(market, date.replace("-", ""), new PacketTimeoutQueue.TimeoutCallback() {
				
				@Override
				public void onTimeout() {
					hideProgressBar();
				}
				
				@Override
				public void onStatusOK(BasePacket packet) {
					hideProgressBar();
					
				}
			});
      }
	}

	//------------------------------- 公有接口 -------------------------------
	public Fragment_statements_closeaccount(){
	}
	
	//------------------------------- 生命周期接口 -------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_statements_closeaccount, container, false);
	    initView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The fragment is on the bus only while resumed. The picker is also closed so it does not
		// stay open over a paused screen.
		DataManager.getInstance().getOrderManager().getEventBus().unregister(this);

        if (pvTime.isShowing()) {
            pvTime.dismiss();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		DataManager.getInstance().getOrderManager().getEventBus().register(this);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void loginOK() {
		
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onclick" + v.getId());
		if( v.getId() == R.id.rlayout_datepick ) {
			pvTime.show();
		} else if(v.getId() == R.id.tv_select_left) {
			changeSelectedTab(0);
		} else if(v.getId() == R.id.tv_select_right) {
			changeSelectedTab(1);
		} else if(v.getId() == R.id.btn_statement_query){
			//刷新结算单数据
			querySettlement();
			
		}
	}

	// 处理结算单查询结果
	public void onEvent(final TradeCenter.SettlementInfoEvent event) {
		// Events may arrive off the UI thread, so view changes are posted with runOnUiThread. When
		// the fragment is detached the event is dropped.
		Activity activity = getActivity();
		if(activity != null) {
			// Success needs the success flag, a non-null info and a status of 1. Anything else
			// shows the empty layout and a failure toast.
			if(event.success && event.info != null && event.info.getStatus() == 1) {
				final String content = event.info.getContent();

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A successful reply with null or empty content also shows the empty
						// layout, but without a toast.
						if(content != null && content.length() != 0) {
							showNoContentLayout(false);
							
							tv_statement_content.setText(content);
							tv_statement_content.invalidate();
						} else {
							showNoContentLayout(true);
						}
					}
				});

			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showNoContentLayout(true);
						PromptToast.showResultMessage(getActivity(), R.string.query_fail, false);
					}
				});

			}
		}
	}
	
	private float curX;
	private float curY;
	/**
	 * The last touch position; each move scrolls by the distance from it and then replaces it.
	 */
	private float mx;
	private float my;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:{
			mx = event.getX();
			my = event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float x = event.getX();
			float y = event.getY();
			// Both views get the same x and y deltas. Moving the finger from x=100 to x=80 gives
			// scrollBy(20, ...), which shows more of the content's right side.
			vScroll.scrollBy((int)(mx - x), (int)(my - y));
			hScroll.scrollBy((int)(mx - x), (int)(my - y));
			mx = x;
			my = y;
			break;
		}
		case MotionEvent.ACTION_UP: {
			float x = event.getX();
			float y = event.getY();
			vScroll.scrollBy((int)(mx - x), (int)(my - y));
			hScroll.scrollBy((int)(mx - x), (int)(my - y));
			break;
		}
		}
		
		// Returning true consumes every event, so the vertical view's own touch scrolling does not
		// run and only these scrollBy calls move the content.
		return true;
	}
	
	public void showNoContentLayout(boolean show) {
		if(show) {
			vScroll.setVisibility(View.GONE);
			llayout_nocontent.setVisibility(View.VISIBLE);
		} else {
			vScroll.setVisibility(View.VISIBLE);
			llayout_nocontent.setVisibility(View.GONE);
		}
	}

}
