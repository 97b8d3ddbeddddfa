/*
 * Lists the open buy and sell positions of one symbol as RecyclerView rows, each with a close and
 * a quick-close button. updateData rebuilds the shared mPositionList from the symbol's updater,
 * keeping only sides with open quantity, then notifies the adapter and switches the empty view. It
 * runs on resume, on fast-mode and refresh events, and on position changes for the same ticker,
 * which are posted to the UI thread. The adapter binds each PositionSide through
 * ViewHolder.setPosition, which picks formats, colors and button states. A click on either close
 * button reads the position from the button's keyed tag and posts a ClosePositionEvent on the
 * default EventBus.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.order.OrderButton.OrderButtonState;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.PositionManager.PositionSide;
import com.gallerex.forex.R;
import com.gallerex.util.ButtonThrottle;
import com.gallerex.util.FlipTransitions;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment that showing position in Quote Detail Page.
 */
public class Fragment_Position extends Fragment_Order{
    /**
     * The adapter built in getAdapter wraps this same list, so updateData clears and refills it in
     * place instead of making a new list. It holds at most two entries, buy first, then sell.
     */
    private List<PositionSide> mPositionList = new ArrayList<>();

    /*It's recommended to use this method to construct Fragment_Position*/
    public static Fragment_Position newInstance(String symbolTicker) {
        Fragment_Position order = new Fragment_Position();
        // The ticker goes into the fragment arguments through the inherited buildArgs helper.
        order.setArguments(buildArgs(symbolTicker));
        return order;
    }

    private class PositionAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<PositionSide> positionList;

        public PositionAdapter(List<PositionSide> list){
            positionList = list;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return positionList == null ? 0 : positionList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setPosition(positionList.get(position));
            // Every row gets the same listener; it tells rows apart only by the position stored on
            // the clicked button.
            holder.setClosePostionListener(m_OrderBtnListener);
            // In fast mode only quick-close is shown, otherwise only plain close. INVISIBLE keeps
            // the hidden button's space, and the change is applied at once rather than posted.
            if (isFastMode()) {
                holder.setQuickCloseVisibility(View.VISIBLE,false);
                holder.setCloseVisibility(View.INVISIBLE,false);
            } else {
                holder.setCloseVisibility(View.VISIBLE,false);
                holder.setQuickCloseVisibility(View.INVISIBLE,false);
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.quote_detail_list_header_position_new, parent, false);
            return new ViewHolder(rowView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FDTTextView m_fdtTvPos, m_fdtTvAvl, m_fdtTvAvg, m_fdtTvPL;
        public View m_root;
        public ImageView m_imgThunderClose;
        public ViewGroup m_btnClose, m_btnQuickClose,m_CloseContainer,m_AvailContainer;
        public TextView m_tvClose, m_tvQuickClose;
        private TextView m_AvgTitle,m_PlTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            m_root = itemView;

            m_AvgTitle = (TextView) itemView.findViewById(R.id.avg_title);
            m_PlTitle = (TextView) itemView.findViewById(R.id.pl_title);

            m_fdtTvPos = (FDTTextView) itemView.findViewById(R.id.quote_detail_position);
            m_fdtTvAvl = (FDTTextView) itemView.findViewById(R.id.quote_detail_avl);
            m_fdtTvAvg = (FDTTextView) itemView.findViewById(R.id.quote_detail_avg);
            m_fdtTvPL = (FDTTextView) itemView.findViewById(R.id.quote_detail_pl);

            // thunder close
            m_imgThunderClose = (ImageView) itemView.findViewById(R.id.img_close);
            m_btnClose = (ViewGroup) itemView.findViewById(R.id.quote_detail_btn_close);
            m_btnQuickClose = (ViewGroup) itemView.findViewById(R.id.quote_detail_quick_btn_close);
            m_tvClose = (TextView) itemView.findViewById(R.id.fdttv_close);
            m_tvQuickClose = (TextView) itemView.findViewById(R.id.fdttv_quick_close);
            // Each close button keeps its partner in its plain tag. The position goes under the
            // keyed tag set in setPosition, so it does not overwrite this link.
            m_btnClose.setTag(m_btnQuickClose);
            m_btnQuickClose.setTag(m_btnClose);
            m_btnClose.setAnimationCacheEnabled(false);
            m_btnQuickClose.setAnimationCacheEnabled(false);
            m_CloseContainer = (ViewGroup)itemView.findViewById(R.id.quote_detail_quick_close_container);
            // The container animates the swap when one button is shown and the other hidden.
            m_CloseContainer.setLayoutTransition(FlipTransitions.createTransition());

            m_AvailContainer = (ViewGroup) itemView.findViewById(R.id.quote_detail_avl_container);


        }

        public void setClosePostionListener(View.OnClickListener listener) {
            m_btnClose.setOnClickListener(listener);
            m_btnQuickClose.setOnClickListener(listener);
        }

        /**
         * When isPost is true, the change is queued with post and runs after work already pending
         * on the view's message queue. When it is false, it applies at once.
         */
        public void setCloseVisibility(int visiblity,boolean isPost) {
            if (isPost) {
                m_btnClose.post(new Runnable() {
                    @Override
                    public void run() {
                        m_btnClose.setVisibility(visiblity);
                    }
                });
            } else {
                m_btnClose.setVisibility(visiblity);
            }
        }

        public void setQuickCloseVisibility(int visiblity,boolean isPost) {
            if (isPost) {
                m_btnQuickClose.post(new Runnable() {
                    @Override
                    public void run() {
                        m_btnQuickClose.setVisibility(visiblity);
                    }
                });
            } else {
                m_btnQuickClose.setVisibility(visiblity);
            }
        }

        public void setPosition(PositionSide position) {

            // SC market rows in trader mode get cost and profit-and-loss titles. Nothing resets
            // the titles otherwise, so a recycled holder keeps whatever it had.
            if(position.getQuote().getProvider().getMarket() == AppSettings.Market.SC
                  &&(ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode)){
                m_AvgTitle.setText(R.string.me_account_cost);
                m_PlTitle.setText(R.string.me_account_profit_and_loss);
            }

            // In trader mode the available-quantity block is hidden for tradable quotes. This
            // method never shows it again.
            if(m_AvailContainer != null && ConnectManager.TradeMode.getTradeMode().isTraderMode()) {
                if(position.getQuote().isTradable()){
                    m_AvailContainer.setVisibility(View.GONE);
                }
            }

            // disable close button / quick-close button when ordering isn't enabled
            CommonUtils.setEnabledRecursive(m_btnQuickClose, position.getQuote().isTradable());
            // This first enable pass by tradability is overridden by the button-state pass at the
            // end of the method.
            CommonUtils.setEnabledRecursive(m_btnClose, position.getQuote().isTradable());

            String priceText, pnlText;
            int priceColor;
            int sideColor = CommonUtils.getSideColor(position.hasOpenQuantity(), position.getSide());
            // A side with no open quantity hides the whole row. updateData already drops such
            // sides, so this path is reached only if one is bound some other way.
            if (position.hasOpenQuantity() == false) {
                // custom that empty value and set color
                m_root.setVisibility(View.GONE);
                if (m_fdtTvAvl != null) {
                    m_fdtTvAvl.setText("");
                    m_fdtTvAvl.setTextColor(sideColor);
                }
            } else {
                m_root.setVisibility(View.VISIBLE);
                FDTTextView.FORMAT posFormat = FDTTextView.FORMAT.NONE;
                FDTTextView.FORMAT avgFormat = FDTTextView.FORMAT.NONE;
                FDTTextView.FORMAT plFormat = FDTTextView.FORMAT.NONE;
                // Market kinds not listed keep FORMAT.NONE for all three fields.
                switch (position.getQuote().getMarketKind()) {
                    case Stock:
                        posFormat = FDTTextView.FORMAT.VOLUMEVALUE;
                        avgFormat = FDTTextView.FORMAT.NONE;
                        plFormat = FDTTextView.FORMAT.NONE;
                        break;
                    case Futures:
                        posFormat = FDTTextView.FORMAT.VOLUMEVALUE;
                        avgFormat = FDTTextView.FORMAT.NONE;
                        plFormat = FDTTextView.FORMAT.LONGVALUE;
                        break;
                    case Forex:
                        posFormat = FDTTextView.FORMAT.LONGVALUE;
                        avgFormat = FDTTextView.FORMAT.FOREXPRICE;
                        plFormat = FDTTextView.FORMAT.LONGVALUE;
                        break;
                }
                m_fdtTvPos.setFormat(posFormat);
                m_fdtTvAvl.setFormat(posFormat);
                m_fdtTvAvg.setFormat(avgFormat);
                m_fdtTvPL.setFormat(plFormat);

                OrderInfo.OrderSide orderSide = position.getSide();
                if (orderSide == OrderInfo.OrderSide.BUY) {
                    m_fdtTvPos.setFDTText(position.getQuantityText());
                } else {
                    // A sell position reads as negative; for example, quantity text "100" becomes
                    // "-100" before the unit is added.
                    m_fdtTvPos.setFDTText("-" + position.getQuantityText());
                }
                // The unit is appended after setFDTText has formatted the number, so the unit is
                // not passed through the format.
                m_fdtTvPos.setText(m_fdtTvPos.getText() + position.getQuote().getMarketUnit().getOrder().getPositionUnit());

                if (m_fdtTvAvl != null) {
                    m_fdtTvAvl.setTextColor(sideColor);
                    if (orderSide == OrderInfo.OrderSide.BUY) {
                        m_fdtTvAvl.setFDTText(String.valueOf(position.getAvailableQuantity()));
                        m_fdtTvAvl.setText(m_fdtTvAvl.getText() + position.getQuote().getMarketUnit().getOrder().getPositionUnit());
                    } else {
                        // A sell side shows its available quantity as negative only when it is
                        // above zero. For example, 5 gives "-5", while 0 stays "0" rather than
                        // "-0".
                        m_fdtTvAvl.setFDTText((position.getAvailableQuantity() > 0 ? "-" : "") + String.valueOf(position.getAvailableQuantity()));
                        m_fdtTvAvl.setText(m_fdtTvAvl.getText() + position.getQuote().getMarketUnit().getOrder().getPositionUnit());
                    }
                }

                AppSettings.Market market = position.getQuote().getProvider().getMarket();
                // The FX market forces the forex price format even if the market kind chose
                // another one above.
                if(market== AppSettings.Market.FX){
                    m_fdtTvAvg.setFormat(FDTTextView.FORMAT.FOREXPRICE);
                }

                // Live trading in SC shows floating P/L against the open price. Every other case
                // shows profit against the position price. The sign of the chosen amount colors
                // both the average and the P/L fields.
                if (DataManager.getInstance().getStore().isLiveTrade() && market == AppSettings.Market.SC) {// floating profit and loss for live trading in SC
                    priceColor = CommonUtils.getPriceColor(position.getFloating());
                    priceText = position.getOpenPriceText();
                    pnlText = position.getFloatingText();
                } else {
                    priceColor = CommonUtils.getPriceColor(position.getProfit());
                    priceText = position.getPriceText();
                    pnlText = position.getProfitText();
                }

                m_fdtTvAvg.setFDTText(priceText);
                m_fdtTvPL.setFDTText(pnlText);

                m_fdtTvPL.setTextColor(priceColor);
                m_fdtTvAvg.setTextColor(priceColor);

                m_fdtTvPos.setTextColor(sideColor);
            }

            // The listener reads this keyed tag on click. Rebinding on every bind keeps a recycled
            // holder from closing a stale position.
            m_btnClose.setTag(R.id.quote_position, position);
            m_btnQuickClose.setTag(R.id.quote_position, position);

            LoginCenter store = DataManager.getInstance().getStore();
            // quick close
            if (position.getQuote().isTradable() && !store.isTraderMode() && store.isLiveTrade()) {
                m_CloseContainer.setVisibility(View.VISIBLE);
            }



            // handler button state
            OrderButtonState visibility = position.getVisibility();
            // A null or INVISIBLE state disables both buttons, and so does DISABLE. VISIBLE
            // enables them only for tradable quotes. This last pass decides the final enabled
            // state.
            if (visibility == null || visibility == OrderButtonState.INVISIBLE) {
                CommonUtils.setEnabledRecursive(m_btnClose, false);
                CommonUtils.setEnabledRecursive(m_btnQuickClose, false);
            } else if (visibility == OrderButtonState.DISABLE) {
                CommonUtils.setEnabledRecursive(m_btnClose, false);
                CommonUtils.setEnabledRecursive(m_btnQuickClose, false);
            } else if (visibility == OrderButtonState.VISIBLE) {
                CommonUtils.setEnabledRecursive(m_btnClose, position.getQuote().isTradable());
                CommonUtils.setEnabledRecursive(m_btnQuickClose, position.getQuote().isTradable());
            }
        }
    }


    /**
     * Rebuilds the rows from the current mSymbol. Each side is added only if it has open quantity,
     * so the list ends up with zero, one or two entries.
     */
    private void updateData(){
       mPositionList.clear();

        PositionSide buyPos = mSymbol.getUpdater().getPositionSide(OrderInfo.OrderSide.BUY);
        if(buyPos.hasOpenQuantity()){
            mPositionList.add(buyPos);
        }

        PositionSide sellPos = mSymbol.getUpdater().getPositionSide(OrderInfo.OrderSide.SELL);
        if(sellPos.hasOpenQuantity()){
            mPositionList.add(sellPos);
        }

        // Notifying after the refill is enough because the adapter holds this same list object.
        getRecyclerView().getAdapter().notifyDataSetChanged();


        // No open side on either buy or sell switches the screen to the empty view.
        if(mPositionList.size() == 0){
            showEmptyView();
        }else{
            hideEmptyView();
        }
    }

    @Override
    public void onEvent(Fragment_Quote.FastModeEvent event) {
        // The parent handles the mode change first. The rebind then swaps each row between its
        // close and quick-close buttons.
        super.onEvent(event);
        updateData();
    }

    public void onEvent(Fragment_Quote.RefreshSymbolEvent event) {
        // The event replaces the symbol outright, with no ticker check, and the rows are rebuilt
        // for it.
        mSymbol = event.symbol;
        updateData();
    }

    View.OnClickListener m_OrderBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button is disabled for a moment so a double tap does not post two close events.
            ButtonThrottle.disableBriefly(v);
            PositionSide p = (PositionSide)v.getTag(R.id.quote_position);
            if(p != null)
                EventBus.getDefault().post(new Fragment_Quote.ClosePositionEvent(p));
        }
    };

    public void onEvent(PositionManager.PositionChangeEvent event){
        String symbolTicker = mSymbol.getSymbolCode();
        // compareTo returning 0 means the two codes are equal strings, so changes for other
        // symbols are ignored.
        if(event.quote.getSymbolCode().compareTo(symbolTicker) == 0){
            mSymbol = event.quote;
            Activity activity = getActivity();
            // Without an attached activity the change is dropped. Otherwise the list and adapter
            // are updated on the UI thread.
            if(activity != null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateData();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateData();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The fresh adapter wraps the shared list, so updateData's later refills show through it.
        return new PositionAdapter(mPositionList);
    }

    @Override
    public void showEmptyView() {
        // An empty view left over from an earlier call is detached first, because Android refuses
        // to add a view that still has a parent. The inflated view is reused after the first time.
        if(mEmptyView != null){
            ViewGroup parent =(ViewGroup) mEmptyView.getParent();
            parent.removeView(mEmptyView);
        }

        if(mEmptyView == null){
            mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.quote_empty_view, getRootView(), false);
        }
        // Index 0 puts the empty view before the root's other children.
        getRootView().addView(mEmptyView,0);

        getRecyclerView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Login success needs no action in this fragment.
     */
    @Override
    public void loginOK() {

    }
}
