/*
 * Lists every quote subscribed by any of the account reports, merged and sorted, with each row
 * showing quantity, available quantity, average cost, last price, market value, profit and profit
 * rate. m_PositionList is cached, built lazily by getAdapterList and rebuilt by updateAdapterList.
 * Quote and account events refresh matching rows through updateSymbol or rebuild the whole list on
 * the UI thread. Tapping a row toggles its option panel, and the open state is kept in m_ExpandIDs
 * by symbol code so it survives view recycling. The panel buttons open the quote detail view,
 * start limit orders or show a risk-control popup.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.View;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.util.ButtonThrottle;
import com.gallerex.util.OrderHelper;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Order_RiskControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fragment_Me_Account_Position_Trader extends Fragment_Me_Account_SubBase {
	/**
	 * Symbol codes whose option panel is open; showOption adds a code, hideOption removes it, and
	 * setData reads the list on every bind.
	 */
	private List<String> m_ExpandIDs = new ArrayList<String>();

	private List<QuoteSymbol> m_PositionList;
	
	@Override
	public int getLayoutID() {
		return R.layout.me_account_position_trader;
	}

	@Override
	protected int getItemLayoutID() {
		return R.layout.me_account_position_trader_item;
	}

	@Override
	protected int getEmptyLayoutID() {
		return R.layout.me_account_empty_view;
	}
	
	@Override
	protected void updateAdapterList() {

		// Builds into a local list and assigns m_PositionList only at the end. A symbol subscribed
		// by several accounts is added once per account.
		List<QuoteSymbol> newList = new ArrayList<QuoteSymbol>();

		List<Account> reports = getAccountReports();
		for(int i=0; i<reports.size(); i++) {
			Account account = reports.get(i);
			SortedCache<String, QuoteSymbol> list = account.getSubscribedQuotes();
			final int size = list.size();
			for (int j = 0; j < size; j++) {
				QuoteSymbol symbol = list.getAt(j);
				newList.add(symbol);
			}
		}

		// Sorting is skipped for zero or one rows.
		if (newList.size()>1){
    		Collections.sort(newList, new SymbolComparator());
		}

		m_PositionList=newList;
	}
	
	@Override
	protected List<QuoteSymbol> getAdapterList() {
		// Lazy build on first access; afterwards the cached list is returned until an event
		// rebuilds it.
		if (m_PositionList == null)
			updateAdapterList();
		return m_PositionList;
	}

	@Override
	protected SubViewHolder getViewHolder(View v, int type) {
		return new PositionSubViewHolder(v, type);
	}
	
	@SuppressWarnings("unused")
	public void onEvent(QuoteDataManager.QuoteUpdateData event){
		// field 31: last price
		if (event.fields.contains(31)) {
			updateSymbol(event.symbol);
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(QuoteSymbol.SymbolEvent event){
		updateSymbol(event.symbol);
	}
	
	@SuppressWarnings("unused")
	public void onEvent(Account.QuoteEvent event){
		// IGNORE drops the event and UPDATE redraws only the rows of that symbol. Any other mode
		// rebuilds the list and redraws the whole adapter on the UI thread.
		switch (event.update.updateMode) {
			case IGNORE:
				return;
			case UPDATE:
				updateSymbol(event.update.data);
				return;
			default:
				runOnUiThread(new Runnable() {
		        	@Override
		            public void run() {
						updateAdapterList();
		            	notifyDataSetChanged();
		            }
		        });
		}
	}
	
	private void updateSymbol(final QuoteSymbol symbol){
		if(symbol==null)
			return;

		// The runnable rescans a fresh getAdapterList, because positions may have shifted after a
		// rebuild; it notifies each matching row.
		if(getAdapterList().indexOf(symbol)>=0)
			runOnUiThreadDelay(new Runnable() {
				@Override
				public void run() {
					List<QuoteSymbol> list = getAdapterList();
					for (int i = 0; i < list.size(); i++) {
						if (symbol.equals(list.get(i)))
							getAdapter().notifyItemChanged(i);
					}
				}
			});
	}

	public class PositionSubViewHolder extends SubViewHolder<QuoteSymbol> {

		private FDTTextView m_Name;
		private FDTTextView m_Position;
		private FDTTextView m_Available;
		private FDTTextView m_Cost;
		private FDTTextView m_Price;
		private FDTTextView m_MarketValue;
		private FDTTextView m_PL;
		private FDTTextView m_PL_Rate;

		private View m_OptionContainer;
		private View m_OrderItem;


		private QuoteSymbol m_Symbol;

		public PositionSubViewHolder(View v, int type) {
			// Header holders only call super. Footer holders set up the logout footer from
			// isShowLogout(). Neither calls findViews, so their view fields stay null.
			super(v, type);
			switch(type) {
				// header
				case 1:
					return;
				// footer
				case 2:
					setFootView(isShowLogout());
					return;
			}
			this.findViews(v);
		}
		
		/**
		 * Relies on m_Symbol being set by setData.
		 */
		private void hideOption(){
			m_ExpandIDs.remove(m_Symbol.getSymbolCode());
			m_OptionContainer.setVisibility(View.GONE);
		}
		
		private void showOption(){
			m_ExpandIDs.add(m_Symbol.getSymbolCode());
			m_OptionContainer.setVisibility(View.VISIBLE);
		}

		protected void findViews(View v){
			m_OrderItem = v.findViewById(R.id.order_item);
			m_OrderItem.setOnClickListener(this);

			m_OptionContainer = v.findViewById(R.id.order_option_container);
			v.findViewById(R.id.market_order_btn).setOnClickListener(this);
			v.findViewById(R.id.buy_order_btn).setOnClickListener(this);
			v.findViewById(R.id.sell_order_btn).setOnClickListener(this);
			v.findViewById(R.id.riskcontrol_order_btn).setOnClickListener(this);

			m_MarketValue = (FDTTextView)v.findViewById(R.id.market_value);
			m_Name = (FDTTextView)v.findViewById(R.id.symbol_name);
			m_Cost = (FDTTextView)v.findViewById(R.id.cost);
			m_Price = (FDTTextView)v.findViewById(R.id.price);
			m_Available = (FDTTextView)v.findViewById(R.id.available);
			m_Position = (FDTTextView)v.findViewById(R.id.position);
			m_PL = (FDTTextView)v.findViewById(R.id.pl);
			m_PL_Rate = (FDTTextView)v.findViewById(R.id.pl_rate);
		}

		@Override
		public void setData(QuoteSymbol symbol) {
			m_Symbol = symbol;
			PositionManager position = symbol.getUpdater();
			AppSettings.Market market = symbol.getProvider().getMarket();

			// FX symbols get forex price and cost formatting and 3-digit quantities; other markets
			// use FORMAT.NONE.
			if (market == AppSettings.Market.FX) {
				m_Price.setFormat(FDTTextView.FORMAT.FOREXPRICE);
				m_Cost.setFormat(FDTTextView.FORMAT.FOREXPRICE);
				m_Position.setDigit(3);
				m_Available.setDigit(3);
				m_Position.setFormat(FDTTextView.FORMAT.LONGVALUE);
			} else {
				m_Cost.setFormat(FDTTextView.FORMAT.NONE);
				m_Price.setFormat(FDTTextView.FORMAT.NONE);
				m_Position.setFormat(FDTTextView.FORMAT.NONE);
				m_Available.setFormat(FDTTextView.FORMAT.NONE);
			}

			// Visibility is restored from m_ExpandIDs because a recycled holder may last have
			// shown another symbol.
			m_OptionContainer.setVisibility(m_ExpandIDs.contains(m_Symbol.getSymbolCode()) ? View.VISIBLE : View.GONE);

			m_PL.setFormat(FDTTextView.FORMAT.NONE);
			m_PL.setDigit(2);

			m_Name.setText(symbol.getName());
			m_Name.setCompoundDrawablesWithIntrinsicBounds(symbol.getTagIcon(false), 0, 0, 0);

			// Market value is getLastOrPrevClose() times total quantity; for example, 12.5 × 200
			// gives 2500.0. It is passed as String.valueOf text, so the view does the formatting.
			double marketValue=(symbol.getLastOrPrevClose())*position.getTotalQuantity();
			String dollarSign = symbol.getDollarSign();
			m_MarketValue.setDollar(dollarSign);
			m_MarketValue.setFDTText(String.valueOf(marketValue));
			m_Price.setFDTText(symbol.getFieldValue(Integer.valueOf(31)));
			m_Available.setFDTText(String.valueOf(position.getTotalAvailable()));
			m_Position.setFDTText(position.getSignedQuantityText());

			m_PL.setDollar(dollarSign);
			m_PL.setFDTText(position.getProfitText());

			// The dominant side selects the profit-rate text and the colour of the quantity and
			// available fields.
			OrderInfo.OrderSide s=position.getDominantSide();
			m_PL_Rate.setTextAndColor(position.getPnlText(s));

			// Price, cost and profit all take the colour of the total profit.
			int priceColor = CommonUtils.getPriceColor(position.getTotalProfit());
			m_PL.setTextColor(priceColor);
			m_Price.setTextColor(priceColor);
			m_Cost.setTextColor(priceColor);

			int posColor=s.getColorFromPositionBSSide();
			m_Position.setTextColor(posColor);
			m_Available.setTextColor(posColor);

			// Average cost is formatted to the symbol's decimal count with
			// CommonUtils.formatFixed.
			m_Cost.setFDTText(CommonUtils.formatFixed(position.getAveragePrice(), m_Symbol.getDecimal()));
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			int id = v.getId();
			if (id == R.id.order_item) {
				String symbolID=m_Symbol.getSymbolCode();

				// A row tap toggles the panel based on its current visibility; showOption and
				// hideOption also update m_ExpandIDs.
				if (m_OptionContainer.getVisibility()==View.VISIBLE)
					hideOption();
				else
					showOption();

			}else if (id == R.id.market_order_btn) {
				viewQuoteDetail(m_Symbol);
				hideOption();
			}else if (id == R.id.buy_order_btn) {
				// Brief disabling keeps repeated taps from starting several buy orders.
				ButtonThrottle.disableBriefly(v);
				OrderHelper.placeLimitBuy(Fragment_Me_Account_Position_Trader.this, m_Symbol,m_PopupDismissListener);
				hideOption();
			}else if (id == R.id.sell_order_btn) {
				OrderHelper.placeLimitSell(Fragment_Me_Account_Position_Trader.this, m_Symbol,m_PopupDismissListener);
				hideOption();
			}else if (id == R.id.riskcontrol_order_btn) {
				Popup_Order_RiskControl popup = new Popup_Order_RiskControl(Fragment_Me_Account_Position_Trader.this, m_Symbol);
				popup.show();
				hideOption();
			}

		}

		/**
		 * open the detail page and record
		 *
		 * @param symbol the symbol to show
		 *
		 */

		public void viewQuoteDetail(QuoteSymbol symbol) {
			// Gathers the row codes in display order without repeats (A, B, A gives [A, B]) and
			// passes them with the chosen code to view 80005, then logs the view.
			ArrayList<String> symbolArray = new ArrayList<String>();
			List<QuoteSymbol> lists = getAdapterList();
			final int size = lists.size();
			for (int i = 0; i < size; i++) {
				QuoteSymbol item = lists.get(i);
				String referenceCode = item.getSymbolCode();
				if (!symbolArray.contains(referenceCode)) {
					symbolArray.add(referenceCode);
				}
			}
			Bundle data = new Bundle();
			data.putString("symbolid", symbol.getSymbolCode());
			data.putStringArrayList("Symbol Code Array", symbolArray);
			BaseApplication.getInstance().getNetworkManager().showView(80005, data, false);
			Statistics.logEvent("ViewDetail", "Account_Position", symbol.getSymbolCode());
		}


	}
	
	PopupDialog.DismissListener m_PopupDismissListener =new PopupDialog.DismissListener() {
		@Override
		public void onDismiss() {
		}
	};
	
}
