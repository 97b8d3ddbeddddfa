/*
 * This dialog confirms an order before it is sent. The constructor inflates the summary layout
 * into a translucent PopupDialog and routes cancel and confirm clicks to this object. show must
 * come first: it stores the order and flags, fills the summary, and for stop orders warns when the
 * trigger price sits on an unexpected side of the last or previous close. Confirm amends or enters
 * the order, closes the dialog and then forwards the click to an optional extra listener. Close
 * orders go to a position-side store instead of the order manager.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.ExtraOrderType;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderInfo.OrderStrategy;
import com.gallerex.core.manager.data.order.OrderInfo.OrderType;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Popup_Order_ConfirmBeforeTrade implements View.OnClickListener {

	private PopupDialog m_popup;
	private View m_view;
	private Context m_context;

	private FDTTextView mTvSymbolName;
	private FDTTextView mTvOrderType;
	private FDTTextView mTvOrderDirection;
	private FDTTextView mTvOrderPrice;
	private FDTTextView mTvOrderNum;
	private TextView mOrderBtnConfirm;
	private TextView mCancel;

	private TextView mTvOrderPriceTitle;
	private TextView mTvOrderConfirmTiggerpriceMsg;
	private OrderInfo m_order;
	/**
	 * A second order that doNewOrder submits right after m_order, by the same route, when
	 * non-null.
	 */
	private OrderInfo m_secOrder;
	private QuoteSymbol mSymbol;
	private FDTImageView mIvVendorLogo;
	private TextView mOrderConfirmVendor;

	private boolean m_bCloseOrder;

	private View.OnClickListener m_ExtraClickListener;
	
	//quick mode
	private boolean m_bQuickMode;

	private boolean m_bTraderMode;
	/**
	 * Fixed at construction; confirm calls amendOrder when true and the new-order path when false.
	 */
	protected boolean mIsModify;

	public Popup_Order_ConfirmBeforeTrade(Context context,
			QuoteSymbol symbol) {
		// This form builds a new-order confirmation (isModify false).
		this(context,false,symbol);
	}
	
	public Popup_Order_ConfirmBeforeTrade(Context context,boolean isModify,
			QuoteSymbol symbol) {
		m_context = context;
		mIsModify = isModify;
		mSymbol = symbol;
		
		ConnectManager.TradeMode tradeModeCache = ConnectManager.TradeMode.getTradeMode();

		m_bTraderMode = tradeModeCache.isTraderMode();

		// 对话框
		m_popup = new PopupDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);

		// 界面
		FrameLayout layout = new FrameLayout(context);
		LayoutParams layoutParames = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// 加载选择框视图
		LayoutInflater inflater = LayoutInflater.from(context);

		m_view = inflater
				.inflate(R.layout.popup_order_confirmbefortrade, layout);
		// The content fills the dialog and is centred.
		m_popup.setContent(layout, layoutParames, Gravity.CENTER);

		// 绑定事件
		m_view.findViewById(R.id.cancel).setOnClickListener(this);
		m_view.findViewById(R.id.order_btn_confirm).setOnClickListener(this);

		mTvSymbolName = (FDTTextView) m_view.findViewById(R.id.tv_symbol_name);
		mTvOrderType = (FDTTextView) m_view.findViewById(R.id.tv_order_type);
		mTvOrderDirection = (FDTTextView) m_view.findViewById(R.id.tv_order_direction);
		mTvOrderPrice = (FDTTextView) m_view.findViewById(R.id.tv_order_price);
		mTvOrderNum = (FDTTextView) m_view.findViewById(R.id.tv_order_num);
		mTvOrderPriceTitle = (TextView) m_view
				.findViewById(R.id.tv_order_price_title);
		mTvOrderConfirmTiggerpriceMsg = (TextView) m_view
				.findViewById(R.id.tv_order_confirm_tiggerprice_msg);
	}

	/**
	 * In quick mode the order is forced to LIMIT, with its extra type read from the account
	 * preference stored under the current trade mode's key.
	 */
	private void checkOrderType(){
		if(m_bQuickMode){
			String strDefaultPrice = PrefCache.getInstance().getAccountPref((ConnectManager.TradeMode.getTradeMode()).getTradeModeKey("KEY_ORDER_QUICK_FUTURE_DEFAULT_PRICE"));
			ExtraOrderType type = ExtraOrderType.getOrderTypeExtra(strDefaultPrice);
			m_order.setOrderType(OrderType.LIMIT)
			.setExtraOrderType(type);
		}
	}
	
	public void doAmendOrder(){
		ForexApplication.getInstance2().getDataManager().getOrderManager().amendOrder(m_order);
	}

	/**
	 * 下单
	 */
	public void doNewOrder() {
			// A closing order is submitted to the store of the position side that getRivalBSSide
			// returns for its side, not to the order manager.
			if (m_bCloseOrder) {
				/* 平仓 */
				PositionManager positionManager = m_order.getInstrument().getUpdater();
				/* 下单 */
				positionManager.getPositionSide(m_order.getSide().getRivalBSSide()).getStore().submitOrder(m_order);
				if (m_secOrder != null) {
					positionManager.getPositionSide(m_secOrder.getSide().getRivalBSSide()).getStore().submitOrder(m_secOrder);
				}
			} else {
				ForexApplication.getInstance2()
						.getDataManager().getOrderManager()
						.enterOrder(m_order);
				if (m_secOrder != null) {
					ForexApplication.getInstance2()
							.getDataManager().getOrderManager()
							.enterOrder(m_secOrder);
				}
			}
	}
	
	public String getOrderPriceStr(){
		// The shown price follows a priority: STOP orders show the trigger price, MARKET and
		// Compete orders show a fixed label string, and all others show the order price.
		return (m_order.getStrategy() == OrderStrategy.STOP) ? m_order.getTriggerPriceString() : ((m_order.getOrderType() == OrderType.MARKET || m_order.getOrderType() == OrderType.Compete) 
					? ForexApplication.getInstance2().getString(R.string.order_quick_order_type_value) : m_order.getPriceString());
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();

		if (vId == R.id.cancel) {
			m_popup.dismiss();
		} else if (vId == R.id.order_btn_confirm) {
			// Submission happens only while the dialog is showing, so a click after it has closed
			// does not resubmit. Dismissal and the extra listener still run in that case.
			if (m_popup.isShowing()) {
				if(mIsModify){
					doAmendOrder();
					
					
				}else{
					doNewOrder();
				}
			}
			m_popup.dismiss();
			if (m_ExtraClickListener != null) {
				m_ExtraClickListener.onClick(view);
			}
		}

	}

	public void setExtraOnClickListener(View.OnClickListener ExtraClickListener) {
		m_ExtraClickListener = ExtraClickListener;
	}

	/**
	 * Always returns true. The order, close flag and quick flag stored here are read later by the
	 * confirm path, so this must be called before confirm.
	 */
	public boolean show(OrderInfo order,boolean isCloseOrder,boolean isQutickMode) {
		m_order = order;
		m_bCloseOrder = isCloseOrder;
		m_bQuickMode = isQutickMode;

		mTvSymbolName.setFDTText(m_order.getInstrument().getName());
		mTvOrderType.setFDTText(m_order.getExtraOrderType().getShowTitle());
		mTvOrderDirection.setFDTText(m_order.getSide().ToShowString(true));
		mTvOrderPrice.setFDTText(getOrderPriceStr());
		// The quantity is shown as the raw number, with no unit or thousands suffix.
		mTvOrderNum.setFDTText(String.valueOf(m_order.getQuantity()));

		
		if (m_order.getStrategy() == OrderStrategy.STOP) {
			mTvOrderPriceTitle
					.setText(R.string.sys_order_type_condition_tiggerprice);
			// A BUY stop whose trigger is below the last or previous close gets the "small"
			// warning (trigger 10, last 12). A SELL stop whose trigger is above that close gets
			// the "big" warning. Any other case shows no message.
			if ((mSymbol.getLastOrPrevClose() > m_order.getTriggerPrice()) && (m_order.getSide() == OrderSide.BUY)) {
				mTvOrderConfirmTiggerpriceMsg.setText(R.string.order_confirm_tiggerpriceissmall_msg);
				mTvOrderConfirmTiggerpriceMsg.setVisibility(View.VISIBLE);
			}
			else if((mSymbol.getLastOrPrevClose() < m_order.getTriggerPrice())&& (m_order.getSide() == OrderSide.SELL)){
				mTvOrderConfirmTiggerpriceMsg.setText(R.string.order_confirm_tiggerpriceisbig_msg);
				mTvOrderConfirmTiggerpriceMsg.setVisibility(View.VISIBLE);
			}
		}

		m_popup.show();
		return true;
	}
}
