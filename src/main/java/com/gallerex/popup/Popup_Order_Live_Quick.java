/*
 * Shows a confirmation dialog for a futures order and submits the order when the user confirms.
 * show stores the order and flags, fills in the broker title, then calls updateOrderView.
 * updateOrderView splits the quantity into close and open legs, and addItem appends one text row
 * per leg to m_lItemsContainer. When partial closing is allowed, both position sides are closed,
 * and the second leg is kept in m_secOrder. onClick submits one or two orders on confirm, and the
 * configuration popups call back onConfigurationChanged, which clears the rows and rebuilds them.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.callback.ConfigurationListener;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.OrderInfo.OrderSide;
import com.gallerex.core.manager.data.order.OrderInfo.PositionEffect;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.order.PositionManager.PositionSide;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.data.BrokerItem;

public class Popup_Order_Live_Quick implements View.OnClickListener, ConfigurationListener
{
    private OrderInfo                   m_order;
    /**
     * Set to a copy of the order only when partial mode finds quantity available on both position
     * sides; when non-null it is submitted after m_order on confirm.
     */
    private OrderInfo                   m_secOrder;
    private PopupDialog                 m_popup;
    private LinearLayout                m_lItemsContainer;
    private TextView                    m_tvTitleView;
    private View                        m_view;
    private FDTImageView                m_ivVendorLogo;
    private Context                     m_context;
    private OnClickListener             m_ExtraClickListener;
    /**
     * Read once in the constructor, whereas showClosePosition reads the trade mode again on every
     * call.
     */
    private boolean                     m_bTraderMode;
    /**
     * Chooses how confirm submits: through the closed position side's store, or as a new order
     * through the order manager.
     */
    private boolean                     m_bCloseOrder;
    private boolean                     m_bQuickMode;

    /**
     * The layout is inflated into a FrameLayout that fills the translucent dialog, and all three
     * buttons are routed to onClick.
     */
    public Popup_Order_Live_Quick(final Context context)
    {
        m_context = context;
        m_bTraderMode = (ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode);
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout base = new FrameLayout(context);
        m_view = LayoutInflater.from(context).inflate(R.layout.popup_order_confirm_future, base);
        m_lItemsContainer = (LinearLayout) m_view.findViewById(R.id.order_items_container);
        m_popup.setContent(base, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), Gravity.CENTER);
        m_view.findViewById(R.id.cancel).setOnClickListener(this);
        m_view.findViewById(R.id.order_confirm_modify_default).setOnClickListener(this);
        m_view.findViewById(R.id.order_btn_confirm).setOnClickListener(this);
        m_tvTitleView = (TextView) m_view.findViewById(R.id.order_confirm_vendor);
        m_ivVendorLogo = (FDTImageView) m_view.findViewById(R.id.iv_vendor_logo);
    }

    /**
     * Returns false without showing only if updateOrderView reports failure, which the shown
     * updateOrderView never does. The title is the vendor broker name followed by the FC market
     * account id in brackets.
     */
    public boolean show(OrderInfo order, boolean bCloseOrder, boolean bQuickMode)
    {
        m_order = order;
        m_bCloseOrder = bCloseOrder;
        m_bQuickMode = bQuickMode;
        BrokerItem item = BrokerManager.getVendorBroker();
        if (item != null) {
            BrokerLoginManager login = DataManager.getInstance().getOrderManager().getMarketState(AppSettings.Market.FC.name());
            String strTitle = item.getBrokername() +
                    "(" + login.getAccountId() + ")";
            m_tvTitleView.setText(strTitle);
            m_ivVendorLogo.setImageUrl(item.getIcon(), ForexApplication.dpToPx(20));
        }
        if(!m_bQuickMode){
            m_view.findViewById(R.id.quick_order_confirm).setVisibility(View.GONE);
        }
        boolean b = updateOrderView();
        if (!b) {
            return false;
        }

        m_popup.show();

        return true;

    }

    /**
     * In quick mode the order is forced to LIMIT with the extra price type saved in the account
     * preference for the current trade mode, so showClosePosition then applies that type's price
     * rule.
     */
    private void checkOrderType()
    {
        if (m_bQuickMode) {
            OrderInfo.ExtraOrderType orderType = OrderInfo.ExtraOrderType.getOrderTypeExtra(
                    PrefCache.getInstance().getAccountPref(
                        ConnectManager.TradeMode.getTradeMode().getTradeModeKey("KEY_ORDER_QUICK_FUTURE_DEFAULT_PRICE")));
            m_order.setOrderType(OrderInfo.OrderType.LIMIT).setExtraOrderType(orderType);
        }
    }

    private boolean updateOrderView()
    {
        checkOrderType();

        OrderInfo order = m_order;
        QuoteSymbol symbol = order.getInstrument();

        // Partial mode closes both position sides. Each leg is shown with its own side's available
        // quantity. setTax and setFee carry a side's
        // today and yesterday available quantities.
        if (order.isAllowPartial()) {
            PositionSide primary = symbol.getUpdater().getPrimarySide();
            PositionSide secondary = symbol.getUpdater().getSecondarySide();
            // The sum of both sides is used only in the branch where just the secondary side has
            // quantity available.
            long quantity = primary.getAvailableQuantity() + secondary.getAvailableQuantity();
            if (primary.hasAvailable()) {
                m_order
                    .setSide(primary.getSide().getRivalBSSide())
                    .setQuantity(primary.getAvailableQuantity())
                    .setTax(primary.getTodayAvailable())
                    .setFee(primary.getYesterdayAvailable());
                showClosePosition(primary.getAvailableQuantity(), m_order, primary);

                if (secondary.hasAvailable()) {
                    // order and m_order are the same object, so the copy starts with the primary
                    // leg's values, including its price; the setters below overwrite side,
                    // quantity, tax and fee.
                    m_secOrder = order.copy();

                    m_secOrder
                        .setSide(secondary.getSide().getRivalBSSide())
                        .setQuantity(secondary.getAvailableQuantity())
                        .setTax(secondary.getTodayAvailable())
                        .setFee(secondary.getYesterdayAvailable());
                    showClosePosition(secondary.getAvailableQuantity(), m_secOrder, secondary);
                } else {
                    m_secOrder = null;
                }
            } else if (secondary.hasAvailable()) {
                m_order
                .setSide(secondary.getSide().getRivalBSSide())
                .setQuantity(secondary.getAvailableQuantity())
                .setTax(secondary.getTodayAvailable())
                .setFee(secondary.getYesterdayAvailable());
                // The combined quantity is passed here. Outside trader mode showClosePosition
                // still caps each close row by this side's own available amounts.
                showClosePosition(quantity, m_order, secondary);
            }

            return true;
        }

        // The position to close is the one on the side opposite to the order's buy or sell side.
        PositionSide side = symbol.getUpdater().getPositionSide(order.getSide().getRivalBSSide());

        order.setTax(side.getTodayAvailable()).setFee(side.getYesterdayAvailable());
        // What closing cannot cover is shown as an opening row. For example, with 10 ordered and 7
        // available outside SHF and trader mode, 7 are shown as close and 3 as open.
        long quantity = showClosePosition(order.getQuantity(), order, side);
        addItem(quantity, m_order, getBSSideExtra(order.getSide(), PositionEffect.BUY_OPEN));

        return true;
    }

    /**
     * Adds close rows for up to quantity and returns the part no row covered. In trader mode it
     * returns 0, so no open row follows.
     */
    private long showClosePosition(long quantity, OrderInfo order, PositionSide side)
    {
        OrderSide oppositeSide = order.getSide();
        OrderInfo.ExtraOrderType extraType = order.getExtraOrderType();
        // For Last, Queue and Rival the price is recomputed from the position's quote for the
        // order side before any row is built.
        if (extraType == OrderInfo.ExtraOrderType.Last || extraType == OrderInfo.ExtraOrderType.Queue || extraType == OrderInfo.ExtraOrderType.Rival) {
            order.setPrice(String.valueOf(side.getQuote().getPriceForOrder(oppositeSide, extraType)));
        }

        // In trader mode the whole quantity becomes a single close row, with no today or yesterday
        // split.
        if ((ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode)) {
            addItem(quantity, order, getBSSideExtra(oppositeSide, PositionEffect.BUY_CLOSE));
            quantity = 0;
        } else {
            // On SHF a market order is turned into a limit order at the quote's price for the
            // order side, and today's holdings are closed before yesterday's.
            if (side.getQuote().getExchange() == AppDefine.SymExchange.SHF) {
                if (order.getOrderType() == OrderInfo.OrderType.MARKET ||
                    order.getExtraOrderType() == OrderInfo.ExtraOrderType.MARKET) {
                    order.setOrderType(OrderInfo.OrderType.LIMIT).
                        setExtraOrderType(OrderInfo.ExtraOrderType.LIMIT)
                        .setPrice(String.valueOf(side.getQuote().getPriceForSide(oppositeSide)));
                }

                if (side.getTodayAvailable() > 0) {
                    // For example, with quantity 10, today 3 and yesterday 4, this gives rows of 3
                    // close-today and 4 close-yesterday, and returns 3.
                    long todayQty = Math.min(side.getTodayAvailable(), quantity);
                    quantity -= todayQty;
                    addItem(todayQty, order, getBSSideExtra(oppositeSide, PositionEffect.BUY_CLOSE_TODAY));
                }

                if (side.getYesterdayAvailable() > 0) {
                    long yesterdayQty = Math.min(side.getYesterdayAvailable(), quantity);
                    quantity -= yesterdayQty;
                    addItem(yesterdayQty, order, getBSSideExtra(oppositeSide, PositionEffect.BUY_CLOSE_YESTERDAY));
                }
            } else if (side.getAvailableQuantity() > 0) {
                long qty = Math.min(side.getAvailableQuantity(), quantity);
                quantity -= qty;
                addItem(qty, order, getBSSideExtra(oppositeSide, PositionEffect.BUY_CLOSE));
            }
        }

        return quantity;
    }

    /**
     * A sell maps to the effect whose value is one above the given buy effect. For example,
     * BUY_CLOSE's value v becomes the effect with value v+1.
     */
    private PositionEffect getBSSideExtra(OrderSide side, PositionEffect effect)
    {
        int value = effect.getValue();
        return PositionEffect.getBSSideExtra(value + (side == OrderSide.SELL ? 1 : 0));
    }

    /**
     * Builds the row text as symbol, price, side, then quantity with its unit, joined by
     * full-width commas.
     */
    private String getItemText(String symbol, String quantity, String unitSuffix, String price, String side)
    {
        return new StringBuffer().append(symbol).append('，').append(price).append('，')
                .append(side).append('，').append(quantity).append(unitSuffix).toString();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.cancel:
            m_popup.dismiss();
            break;
        case R.id.order_btn_confirm:
            // Orders are submitted only while the dialog is still showing, and the dialog is
            // dismissed either way.
            if (m_popup.isShowing()) {
                if (m_bCloseOrder) {
                    // Each close order goes to the store of the position side it closes, found
                    // from the rival of that order's side.
                    PositionManager manager = m_order.getInstrument().getUpdater();
                    PositionSide primary = manager.getPositionSide(m_order.getSide().getRivalBSSide());
                    primary.getStore().submitOrder(m_order);

                    if (m_secOrder != null) {
                        PositionSide secondary = manager.getPositionSide(m_secOrder.getSide().getRivalBSSide());
                        secondary.getStore().submitOrder(m_secOrder);
                    }
                } else {
                    ForexApplication.getInstance2().getDataManager().getOrderManager().enterOrder(m_order);
                    if (m_secOrder != null) {
                        ForexApplication.getInstance2().getDataManager().getOrderManager().enterOrder(m_secOrder);
                    }
                }
            }
            m_popup.dismiss();

            break;
        // Whichever configuration popup opens reports changes back to onConfigurationChanged on
        // this instance.
        case R.id.order_confirm_modify_default:
            if(m_bTraderMode){
                Popup_TraderHelper popup = new Popup_TraderHelper(m_context);
                popup.setConfigurationListner(this);
                popup.show();
            }else{
                Popup_Order_Future_Configuration popup = new Popup_Order_Future_Configuration(m_context);
                popup.setConfigurationListner(this);
                popup.show();
            }
            break;
        }
        // Every handled click is forwarded after this class's own action, including cancel and
        // confirm, which dismiss first.
        if (m_ExtraClickListener != null ) {
            m_ExtraClickListener.onClick(v);
        }
    }

    public void setExtraOnClickListener(OnClickListener onClickListener)
    {
        m_ExtraClickListener = onClickListener;
    }

    /**
     * Rows with zero or negative quantity are skipped. LIMIT and Compete_Limit orders show their
     * price, and other types show their type name. The side label is the order side in trader mode
     * and the position effect otherwise.
     */
    private void addItem(long quantity, OrderInfo order, PositionEffect effect)
    {
        if (quantity > 0) {
            String price = order.getOrderType() == OrderInfo.OrderType.LIMIT ||
                    order.getOrderType() == OrderInfo.OrderType.Compete_Limit ? order.getPriceString() :
                    order.getOrderType().ToShowString();
            LayoutInflater inflater = LayoutInflater.from(m_context);
            String symbol = order.getInstrument().getName();
            String unitSuffix = order.getInstrument().getMarketUnit().getOrder().getPositionUnit();
            String strQuantity = String.valueOf(quantity);
            View view = inflater.inflate(R.layout.popup_order_confirm_future_item, m_lItemsContainer, false);
            String bssideExtra = m_bTraderMode ? order.getSide().ToShowString(true) : effect.ToShowString(true);
            ((TextView) (view.findViewById(R.id.order_confirm_item))).setText(getItemText(symbol, strQuantity, unitSuffix, price, bssideExtra));
            m_lItemsContainer.addView(view);
        }
    }

    @Override
    public void onConfigurationChanged()
    {
        // A quick opening order gets its quantity back from getOrderQty before the new defaults
        // are applied.
        if (m_bQuickMode && !m_bCloseOrder) {
            m_order.setQuantity(m_order.getOrderQty());
        }
        // The rows must be cleared first, because addItem only appends.
        m_lItemsContainer.removeAllViews();
        updateOrderView();
    }

}
