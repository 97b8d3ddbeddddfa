/*
 * Lists every quote subscribed by any of the account reports, merged into one sorted list, and
 * shows each row's last price, average price, signed quantity and profit from the symbol's
 * PositionManager. updateAdapterList rebuilds the cached m_PositionList, and getAdapterList builds
 * it lazily on first use. Event handlers either refresh matching rows through updateSymbol or
 * rebuild the whole list on the UI thread. The row holders share m_ExpandIDs, so whether an option
 * panel is open is keyed by symbol code rather than by the recycled view. Tapping a row opens the
 * quote detail view; the option buttons start limit orders or a risk-control popup.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SortedCache;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.account.Account;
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

public class Fragment_Me_Account_Position extends Fragment_Me_Account_SubBase {
    /**
     * Symbol codes whose order-option panel is open, shared by all row holders; setData reads it
     * on every bind and hideOption removes a code from it.
     */
    private List<String> m_ExpandIDs = new ArrayList<String>();

    /**
     * Cached, sorted rows; null until first built, then replaced as a whole each time
     * updateAdapterList runs.
     */
    private List<QuoteSymbol> m_PositionList;

    @Override
    public int getLayoutID() {
        return R.layout.me_account_position;
    }

    @Override
    protected int getItemLayoutID() {
        return R.layout.me_account_position_item;
    }

    @Override
    protected int getEmptyLayoutID() {
        return R.layout.me_account_empty_view;
    }

    @Override
    protected void updateAdapterList() {
        // The list is built into a fresh local and assigned only at the end, so getAdapterList
        // never returns a partly filled list.
        List<QuoteSymbol> newList = new ArrayList<QuoteSymbol>();

        List<Account> reports = getAccountReports();
        for(int i=0; i<reports.size(); i++) {
            Account account = reports.get(i);
            // Quotes are read by index from each account's SortedCache with no de-duplication, so
            // a symbol subscribed by two accounts yields two rows.
            SortedCache<String, QuoteSymbol> list = account.getSubscribedQuotes();
            final int size = list.size();
            for (int j = 0; j < size; j++) {
                QuoteSymbol symbol = list.getAt(j);
                newList.add(symbol);
            }
        }

        // Sorting is skipped for zero or one rows, where the order cannot change.
        if (newList.size()>1){
            Collections.sort(newList, new SymbolComparator());
        }

        m_PositionList=newList;
    }

    @Override
    protected List<QuoteSymbol> getAdapterList() {
        // The first caller triggers the build; after that the cached list is returned until an
        // event rebuilds it.
        if (m_PositionList == null)
            updateAdapterList();
        return m_PositionList;
    }

    @Override
    protected SubViewHolder getViewHolder(View v, int type) {
        return new PositionSubViewHolder(v, type);
    }

    @SuppressWarnings("unused")
    public void onEvent(QuoteDataManager.QuoteUpdateData event) {
        // field 31: last price
        if (event.fields.contains(31)) {
            updateSymbol(event.symbol);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(QuoteSymbol.SymbolEvent event) {
        updateSymbol(event.symbol);
    }

    @SuppressWarnings("unused")
    public void onEvent(Account.QuoteEvent event) {
        // IGNORE drops the event and UPDATE refreshes only the rows of event.update.data. Any
        // other mode is treated as a change to the set of rows: the list is rebuilt and the whole
        // adapter is redrawn on the UI thread.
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

    /**
     * Null symbols and symbols not in the list post no work. The delayed runnable calls
     * getAdapterList again and rescans it, because the list may have been rebuilt between the
     * check and the run. It notifies every matching position, since the same symbol can appear
     * once per account.
     */
    private void updateSymbol(final QuoteSymbol symbol){
        if(symbol==null)
            return;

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

    /**
     * Binds one QuoteSymbol row. Header and footer holders (type 1 and 2) skip findViews, so their
     * view fields stay null.
     */
    public class PositionSubViewHolder extends SubViewHolder<QuoteSymbol> {

        private TextView m_Code;
        private FDTTextView m_Name;
        private FDTTextView m_Price;
        private FDTTextView m_AvgPrice;
        private FDTTextView m_Position;
        private FDTTextView m_PL;
        private View m_OrderItem;
        private View m_OptionContainer;

        private QuoteSymbol m_Symbol;

        public PositionSubViewHolder(View v, int type) {
            super(v, type);
            // 1: header, 2: footer
            if (type == 1 || type == 2)
                return;
            this.findViews(v);
        }

        /**
         * Relies on setData having set m_Symbol. The code is removed from the shared list, so a
         * later rebind of this symbol in any holder shows the panel closed.
         */
        private void hideOption(){
            m_ExpandIDs.remove(m_Symbol.getSymbolCode());
            m_OptionContainer.setVisibility(View.GONE);
        }

        private void showOption(){
            m_ExpandIDs.add(m_Symbol.getSymbolCode());
            m_OptionContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Every clickable child routes to this holder's onClick, which dispatches on view id.
         */
        protected void findViews(View v) {
            m_Name = (FDTTextView) v.findViewById(R.id.symbol_name);
            m_Code = (TextView) v.findViewById(R.id.symbol_code);
            m_Price = (FDTTextView) v.findViewById(R.id.price);
            m_AvgPrice = (FDTTextView) v.findViewById(R.id.avg_price);
            m_Position = (FDTTextView) v.findViewById(R.id.position);
            m_PL = (FDTTextView) v.findViewById(R.id.pl);

            m_OrderItem = v.findViewById(R.id.order_item);
            m_OrderItem.setOnClickListener(this);

            m_OptionContainer = v.findViewById(R.id.order_option_container);
            v.findViewById(R.id.market_order_btn).setOnClickListener(this);
            v.findViewById(R.id.buy_order_btn).setOnClickListener(this);
            v.findViewById(R.id.sell_order_btn).setOnClickListener(this);
            v.findViewById(R.id.riskcontrol_order_btn).setOnClickListener(this);
        }

        @Override
        public void setData(QuoteSymbol symbol) {
            m_Symbol = symbol;
            int tag = symbol.getTagIcon(false);
            PositionManager position = symbol.getUpdater();
            AppSettings.Market market = symbol.getProvider().getMarket();

            // FX symbols use forex price formatting and a 3-digit long-value quantity; other
            // markets use FORMAT.NONE for price, average price and quantity.
            if (market == AppSettings.Market.FX) {
                m_Price.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                m_AvgPrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                m_Position.setDigit(3);
                m_Position.setFormat(FDTTextView.FORMAT.LONGVALUE);
            }else{
                m_Price.setFormat(FDTTextView.FORMAT.NONE);
                m_AvgPrice.setFormat(FDTTextView.FORMAT.NONE);
                m_Position.setFormat(FDTTextView.FORMAT.NONE);
            }

            // Panel visibility comes from m_ExpandIDs rather than from the view, because a
            // recycled holder may last have shown a different symbol.
            m_OptionContainer.setVisibility(m_ExpandIDs.contains(m_Symbol.getSymbolCode()) ? View.VISIBLE : View.GONE);

            // Profit uses long-value formatting only for FX and FC markets; both branches use 2
            // digits.
            if (market == AppSettings.Market.FX || market == AppSettings.Market.FC) {
                m_PL.setFormat(FDTTextView.FORMAT.LONGVALUE);
                m_PL.setDigit(2);
            } else {
                m_PL.setFormat(FDTTextView.FORMAT.NONE);
                m_PL.setDigit(2);
            }
            m_Name.setText(symbol.getName());
            m_Code.setText(symbol.getDisplayCode());
            m_Code.setCompoundDrawablesWithIntrinsicBounds(tag, 0, 0, 0);
            m_Price.setFDTText(symbol.getFieldValue(Integer.valueOf(31)));
            m_AvgPrice.setFDTText(position.getPriceText());
            m_Position.setFDTText(position.getSignedQuantityText());
            m_PL.setFDTText(position.getProfitText());
            // The last price is coloured by the position's total profit, not by its own price
            // move.
            int priceColor = CommonUtils.getPriceColor(position.getTotalProfit());
            m_PL.setTextColor(priceColor);
            m_Price.setTextColor(priceColor);

            // When the average price is zero or negative, that field gets the colour getPriceColor
            // returns for 1.0, whatever the profit.
            if(position.getAveragePrice()<=0)
                m_AvgPrice.setTextColor(CommonUtils.getPriceColor(1.0));
            else
                m_AvgPrice.setTextColor(priceColor);

            // Quantity is coloured by the position's dominant buy/sell side.
            int posColor=position.getDominantSide().getColorFromPositionBSSide();
            m_Position.setTextColor(posColor);
        }

        @Override
        public void onClick(View v) {
            // super.onClick runs first for every click. A row tap only opens the detail view. Each
            // option button performs its action and then closes the panel through hideOption.
            super.onClick(v);
            int id = v.getId();
            if (id == R.id.order_item) {
                viewQuoteDetail(m_Symbol);
            } else if (id == R.id.market_order_btn) {
                viewQuoteDetail(m_Symbol);
                hideOption();
            } else if (id == R.id.buy_order_btn) {
                // The buy button is disabled briefly so that repeated taps do not open several
                // order popups at once.
                ButtonThrottle.disableBriefly(v);
                OrderHelper.placeLimitBuy(Fragment_Me_Account_Position.this, m_Symbol,m_PopupDismissListener);
                hideOption();
            } else if (id == R.id.sell_order_btn) {
                OrderHelper.placeLimitSell(Fragment_Me_Account_Position.this, m_Symbol,m_PopupDismissListener);
                hideOption();
            } else if (id == R.id.riskcontrol_order_btn) {
                Popup_Order_RiskControl popup = new Popup_Order_RiskControl(Fragment_Me_Account_Position.this, m_Symbol);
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
            // Collects the symbol codes of all rows in display order and drops repeats, so rows A,
            // B, A give [A, B]. The list goes into the bundle next to the chosen code.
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
            // Opens view 80005 with the bundle, then logs a ViewDetail event tagged
            // Account_Position with the symbol code.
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
