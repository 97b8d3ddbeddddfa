/*
 * Shows a full-screen order popup for one instrument. For new buy or sell orders the user picks a
 * quantity on a seek bar; when closing a position the quantity is shown as fixed text. show()
 * takes a HorizontalOrder built by createHorizontalOrder and fills in the order, the mode, the
 * price labels, the maximum quantity and the seek bar scale, then displays the dialog. The seek
 * bar writes the chosen amount into m_nCurrentQty, and the action button reads it back to submit
 * or close the order through the order manager. Protected hooks let subclasses change validation,
 * limits, units and labels.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.account.Account;
import com.gallerex.core.manager.data.order.OrderInfo;
import com.gallerex.core.manager.data.order.PositionManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Popup_Horizontal_Order {
    protected PopupDialog m_popup;
    private TextView m_tvSymbol;
    private TextView m_tvOrderPrice;
    // orderinfo 在顯示不用這個
    private TextView m_tvClossQty;
    private TextView m_tvOrderType;
    private TextView m_tvOrderPriceTitle;
    private TextView m_tvTitlePre;
    protected FDTTextView m_tvSymbolPrice;
    private TextView m_tvMaxQuantityTitle;
    private TextView m_tvMaxQuantityWarning;
    protected FDTTextView m_tvMaxQty;
    private FDTTextView m_tvFixQty;
    private Button m_btnAction;
    private SeekBar m_seekQty;
    private ImageView m_imgClose;
    private EditText m_edtQty;
    private View m_vSeekPanel;
    private View m_vFixPanel;

    /**
     * Quantity per seek bar step, so progress times this value gives the order quantity.
     * getQtyUnit recomputes it on each show() call.
     */
    private long m_nQtyUnit = 1000;
    /**
     * Seek bar maximum in steps: the maximum quantity divided by m_nQtyUnit, with integer
     * truncation.
     */
    private int m_nMaxQty = 1;

    private HorizontalOrderMode m_enMode = HorizontalOrderMode.Buy;
    /**
     * Set only by show(). The action button and getAccountReport dereference it, so show() must
     * run before either of them is used.
     */
    protected OrderInfo m_Order;
    /**
     * Quantity the action button sends in Buy and Sell modes. The seek bar updates it while the
     * popup is visible, and show() resets it from the order.
     */
    private long m_nCurrentQty = 0;

    private Context m_context;

    /**
     * Buy and Sell use the adjustable seek bar, while CloseBuy and CloseSell show the order's own
     * quantity as fixed text.
     */
    public enum HorizontalOrderMode {
        Buy,
        Sell,
        CloseBuy,
        CloseSell,
    }

    public Popup_Horizontal_Order(Context context, String symbolName) {
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        // The layout is inflated into this wrapper, which then becomes the dialog content and
        // fills the whole window.
        FrameLayout LO = new FrameLayout(context);
        View v = LayoutInflater.from(context).inflate(R.layout.popup_horizontal_order, LO);

        m_tvSymbol = (TextView) v.findViewById(R.id.popup_horizontal_order_tv_symbol);
        m_tvOrderPrice = (TextView) v.findViewById(R.id.popup_horizontal_order_tv_order_price);
        m_tvClossQty = (TextView) v.findViewById(R.id.popup_horizontal_order_tv_qty);
        m_tvOrderType = (TextView) v.findViewById(R.id.popup_horizontal_order_tv_order_type);
        m_tvOrderPriceTitle = (TextView) v.findViewById(R.id.popup_horizontal_order_tv_order_type_price);
        m_tvTitlePre = (TextView) v.findViewById(R.id.popup_hotizontal_order_tv_title_pre);
        m_tvSymbolPrice = (FDTTextView) v.findViewById(R.id.popup_horizontal_order_tv_price);
        m_tvMaxQuantityTitle = (TextView) v.findViewById(R.id.popup_horizontal_order_tv_max_quantity_title);
        m_tvMaxQuantityWarning = (TextView) v.findViewById(R.id.popup_horizontal_order_max_quantity_warning);
        m_tvMaxQty = (FDTTextView) v.findViewById(R.id.popup_horizontal_order_tv_max_qty);
        m_tvFixQty = (FDTTextView) v.findViewById(R.id.popup_horizontal_order_tv_qty);
        m_btnAction = (Button) v.findViewById(R.id.popup_hotizontal_order_btn_action);
        m_seekQty = (SeekBar) v.findViewById(R.id.popup_horizontal_order_seek_qty);
        m_imgClose = (ImageView) v.findViewById(R.id.popup_horizontal_order_btn_close);
        m_edtQty = (EditText) v.findViewById(R.id.popup_horizontal_order_edt_qty);
        m_vSeekPanel = v.findViewById(R.id.popup_horizontal_order_panel_qty_scroll);
        m_vFixPanel = v.findViewById(R.id.popup_horizontal_order_panel_qty_fix);

        m_popup.initWindow();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        m_popup.setContent(LO, lp, 1);

        m_context = context;

        m_tvSymbol.setText(symbolName);

        // Sizes the thumb once here; show() rebuilds it after changing the progress drawable.
        setThumb();
        m_seekQty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is pushed back to 1 so the quantity can never be zero. The callback
                // that follows, with progress 1, then updates the quantity.
                if (progress == 0) {
                    seekBar.setProgress(1);
                } else if (m_popup.isShowing()) {
                    m_nCurrentQty = progress * m_nQtyUnit;
                    m_edtQty.setText(CommonUtils.addThousandsSeparator(String.valueOf(m_nCurrentQty)));
                }

            }
        });

        // The quantity box can't take focus and swallows every touch, so the seek bar is the only
        // way to change the amount.
        m_edtQty.setFocusable(false);
        m_edtQty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        m_btnAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A halted or closed market aborts the order: a market-close notice appears and
                // the popup closes without submitting anything.
                if (CommonUtils.isHaltedOrClosed(m_Order.getInstrument())) {
                    new Popup_Market_Close(BaseApplication.getInstance().getCurrentActivity(), false, m_Order.getInstrument()
                            .getProvider().getMarket()).show();
                    m_popup.dismiss();
                    return;
                }

                // Closing an SDMA order goes through closeOrder and ignores the seek bar quantity.
                if ((m_enMode == HorizontalOrderMode.CloseBuy || m_enMode == HorizontalOrderMode.CloseSell)
                        && m_Order.getStrategy() == OrderInfo.OrderStrategy.SDMA) {
                    ForexApplication.getInstance2().getDataManager().getOrderManager().closeOrder(m_Order, null, null);
                } else {
                    // Every other case goes through enterOrder. Only Buy and Sell overwrite the
                    // order's quantity with the seek bar value; non-SDMA close orders keep their
                    // existing quantity. A subclass can veto submission through
                    // customIsValidQuantity, but the popup is still dismissed.
                    if (customIsValidQuantity(m_nCurrentQty)) {
                        if (m_enMode == HorizontalOrderMode.Buy || m_enMode == HorizontalOrderMode.Sell) {

                            m_Order.setQuantity(m_nCurrentQty);
                        }
                        ForexApplication.getInstance2().getDataManager().getOrderManager()
                                .enterOrder(m_Order);
                    }
                }
                // After submitting, a pre-open or break session also gets a notice, this time with
                // the flag set to true, unlike the halted case.
                if (CommonUtils.isPreOpenOrBreak(m_Order.getInstrument())) {
                    new Popup_Market_Close(BaseApplication.getInstance().getCurrentActivity(), true,
                            m_Order.getInstrument()
                                    .getProvider().getMarket()).show();
                }
                m_popup.dismiss();
            }
        });

        m_imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popup.dismiss();
            }
        });
    }

    /**
     * Looks up the account for the order's provider and sub-market. Callers treat a null result as
     * having no account data.
     */
    private Account getAccountReport() {
        QuoteSymbol symbol = m_Order.getInstrument();
        return ForexApplication.getInstance2().getDataManager().getOrderManager()
                .resolveAccount(symbol.getProvider(), symbol.getSubMarket());
    }

    /**
     * Hook for subclasses to reject a quantity before enterOrder; this class accepts every value.
     */
    protected boolean customIsValidQuantity(long nQty) {
        return true;
    }

    /**
     * Configures every view from the order and mode, then shows the dialog. m_Order and m_enMode
     * persist afterwards for the action button.
     */
    public void show(HorizontalOrder data) {
        m_Order = data.m_Order;
        m_enMode = data.m_Mode;

        // Only FX instruments get forex price formatting for the live price text.
        if (m_Order.getInstrument().getProvider().getMarket() != AppSettings.Market.FX) {
            m_tvSymbolPrice.setFormat(FDTTextView.FORMAT.NONE);
        } else {
            m_tvSymbolPrice.setFormat(FDTTextView.FORMAT.FOREXPRICE);
        }
        // The button colour follows the colour scheme: under red-up/green-down a buy uses the buy
        // style, and under the other scheme the two styles swap.
        if (m_Order.getSide() == OrderInfo.OrderSide.BUY) {
            m_btnAction.setText(R.string.order_head_title_buy);
            m_btnAction.setBackgroundResource(BaseApplication.getInstance().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN ? R.drawable.sys_selecor_btn_round_buy
                    : R.drawable.sys_selecor_btn_round_sell);
        } else if (m_Order.getSide() == OrderInfo.OrderSide.SELL) {
            m_btnAction.setText(R.string.order_head_title_sell);
            m_btnAction.setBackgroundResource(BaseApplication.getInstance().getColorSetting() == AppSettings.ColorScheme.REDUP_GREENDOWN ? R.drawable.sys_selecor_btn_round_sell
                    : R.drawable.sys_selecor_btn_round_buy);
        }
        switch (data.m_Mode) {
            case Buy:
            case Sell:
                m_seekQty.setProgressDrawable(BaseApplication.getInstance().getResources()
                        .getDrawable(data.m_Mode == HorizontalOrderMode.Buy
                                ? R.drawable.sys_seekbar_style_buy : R.drawable.sys_seekbar_style_sell));
                m_vSeekPanel.setVisibility(View.VISIBLE);
                {
                    LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) m_vSeekPanel.getLayoutParams());
                    // Inside its LinearLayout parent the seek panel takes weight 4 for Buy and 6
                    // for Sell; the cast requires that parent type.
                    params.weight = data.m_Mode == HorizontalOrderMode.Buy ? 4 : 6;
                    m_vSeekPanel.setLayoutParams(params);
                }
                m_vFixPanel.setVisibility(View.GONE);
                m_tvTitlePre.setVisibility(View.GONE);
                // XXX: 變更Popup_Horizontal_Order的Max Quantity的文字
                int titleRes = getMaxQuantityTitleRes(m_context, m_Order);
                // A hook result of 0 or less keeps the title already in the layout.
                if (titleRes > 0) {
                    m_tvMaxQuantityTitle.setText(titleRes);
                }

                if (showMaxQuantityWarning(m_Order)) {
                    m_tvMaxQuantityWarning.setVisibility(View.VISIBLE);
                } else {
                    m_tvMaxQuantityWarning.setVisibility(View.GONE);
                }

                break;
            case CloseBuy:
            case CloseSell:
            default:
                m_vSeekPanel.setVisibility(View.GONE);
                m_vFixPanel.setVisibility(View.VISIBLE);
                m_tvTitlePre.setVisibility(View.VISIBLE);
                // Close modes show the order's own quantity in compact form with two decimals, in
                // place of the seek bar.
                String strText = CommonUtils.formatCompactDecimal(m_Order.getQuantity(), 2);
                m_tvFixQty.setText(strText);
                if (data.m_Mode == HorizontalOrderMode.CloseBuy) {
                    m_seekQty.setProgressDrawable(BaseApplication.getInstance().getResources()
                            .getDrawable(R.drawable.sys_seekbar_style_sell));
                    m_tvTitlePre.setText(BaseApplication.getInstance().getString(R.string.quote_detail_btn_buy)
                            + " - ");
                } else {
                    m_seekQty.setProgressDrawable(BaseApplication.getInstance().getResources()
                            .getDrawable(R.drawable.sys_seekbar_style_sell));
                    m_tvTitlePre.setText(BaseApplication.getInstance().getString(R.string.quote_detail_btn_sell)
                            + " - ");
                }
                break;
        }

        // Rebuilt here because the progress drawable was just replaced, and the thumb is sized
        // from the seek bar's measured height.
        setThumb();
        // SDMA orders are labelled limit and show their price; all other strategies are labelled
        // stop and show their trigger price.
        if (data.m_Order.getStrategy() == OrderInfo.OrderStrategy.SDMA) {
            m_tvOrderType.setText(R.string.sys_order_type_limit);

            m_tvOrderPrice.setText(data.m_Order.getPriceString());
        } else {
            m_tvOrderType.setText(R.string.sys_order_type_stop);

            m_tvOrderPrice.setText(data.m_Order.getTriggerPriceString());
        }

        long nMaxQty = getMaxQuantity(data.m_Order);

        // The instrument's limit for the order side clamps the computed maximum before it is
        // displayed and used for the seek bar scale.
        nMaxQty = m_Order.getInstrument().clampLimit(m_Order.getSide(), nMaxQty);
        setMaxQuantity(nMaxQty);

        // FX example: a maximum of 3,500,000 gives a unit of 30,000 and a bar of 116 steps
        // (3,500,000 / 30,000, truncated).
        m_nQtyUnit = getQtyUnit(nMaxQty, data.m_Order);
        m_nMaxQty = (int) (nMaxQty / m_nQtyUnit);
        m_seekQty.setMax(m_nMaxQty);
        long nCurrentQty = data.m_Order.getQuantity();

        // Progress is the current quantity in whole units, truncated. The seek listener ignores
        // this call while the dialog is hidden, so m_nCurrentQty is set directly a few lines
        // below.
        m_seekQty.setProgress((int) (nCurrentQty / m_nQtyUnit));
        m_edtQty.setText(CommonUtils.addThousandsSeparator(String.valueOf(nCurrentQty)));
        m_nCurrentQty = nCurrentQty;

        m_popup.show();
    }

    /**
     * Shows the warning only for a sell of a futures instrument, when the account has a cash ratio
     * set and the cached FuturesHedgeRate is above zero. A missing cache entry reads as "0", so no
     * warning appears.
     */
    protected boolean showMaxQuantityWarning(OrderInfo order) {
        boolean showWarning = false;
        Account report = getAccountReport();
        if (report != null) {
            boolean isFuturesSet = report.isCashRatioSet();

            double hedgeRate = Double.parseDouble(PrefCache.getInstance().getCache(
                    "FuturesHedgeRate", "0"));

            if (isFuturesSet && order.getInstrument().getMarketKind() == AppSettings.MarketKind.Futures &&
                    order.getSide() == OrderInfo.OrderSide.SELL && (hedgeRate > 0)) {
                showWarning = true;
            }
        }
        return showWarning;
    }

    /**
     * Hook for a custom max-quantity title resource; returning 0 keeps the layout's own title.
     */
    protected int getMaxQuantityTitleRes(Context context, OrderInfo Order) {
        return 0;
    }

    /**
     * For futures on an account with a cash ratio set, a buy allows the smaller of the order
     * quantity and the position manager's total quantity, plus the account's net position, floored
     * at 0. Example: order 10, total 4, net -6 gives 4 - 6 = -2, which becomes 0. A sell allows
     * the order quantity, plus the total quantity when the position can be closed and its dominant
     * side is BUY. Every other case, including having no account, uses the order's own maximum.
     */
    protected long getMaxQuantity(OrderInfo Order) {
        long nMax = 0;

        Account report = getAccountReport();

        if (report != null) {
            // get max buy/sell quantity
            boolean isFuturesSet = report.isCashRatioSet();

            if (isFuturesSet && Order.getInstrument().getMarketKind() == AppSettings.MarketKind.Futures) {
                if (Order.getSide() == OrderInfo.OrderSide.BUY) {
                    long nFree = Order.getInstrument().getUpdater().getTotalQuantity();
                    nMax = Math.min(Order.getQuantity(), nFree) + (report != null ? report.getNetPosition(Order.getInstrument()) : 0);
                    if(nMax < 0) {
                        nMax = 0;
                    }
                } else {
                    nMax = Order.getQuantity();

                    PositionManager posMgr = Order.getInstrument().getUpdater();
                    // an open buy position already exists
                    if(posMgr.canClose() &&
                            posMgr.getDominantSide() == OrderInfo.OrderSide.BUY) {
                        nMax += posMgr.getTotalQuantity();
                    }
                }
            } else {

                nMax = Order.getMaxQty();
            }
        } else {

            nMax = Order.getMaxQty();
        }

        return nMax;
    }

    /**
     * Non-FX markets step by the symbol's lot size. FX steps by 10,000 per full million of the
     * maximum, so 2,400,000 gives 20,000. Below one million, integer division yields 0 and the
     * step falls back to 5,000.
     */
    protected long getQtyUnit(long maxQty, OrderInfo data) {
        long qtyUnit = 0;
        if (data.getInstrument().getProvider().getMarket() != AppSettings.Market.FX) {
            qtyUnit = ForexApplication.getInstance2().getDataManager().getQuoteManager()
                    .getSymbol(data.getSymbol()).getLotSize();
        } else {
            qtyUnit = maxQty / 1000000 * 10000;
            if (qtyUnit == 0) {

                qtyUnit = 5000;
            }
        }
        return qtyUnit;
    }

    public void setCurrentPrice(String strPrice) {
        m_tvSymbolPrice.setFDTText(strPrice);
    }

    protected void setMaxQuantity(long maxQuantity) {

        // Maximums above one million are shown with one digit, smaller ones with none.
        if (maxQuantity > 1000000) {
            m_tvMaxQty.setDigit(1);
        } else {
            m_tvMaxQty.setDigit(0);
        }

        m_tvMaxQty.setFDTText("" + maxQuantity);

        // The position unit is appended to text that is already formatted, so setFDTText must run
        // first.
        m_tvMaxQty.setText(m_tvMaxQty.getText() + m_Order.getInstrument()
                .getMarketUnit().getOrder().getPositionUnit());

    }

    public void dismiss() {
        m_popup.dismiss();
    }

    /**
     * Rebuilds the seek bar thumb from a bitmap scaled to the seek bar's measured height.
     */
    private void setThumb() {
        int width = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the bar's natural height, which becomes each side
        // of the square thumb bitmap.
        m_seekQty.measure(width, height);
        int i = m_seekQty.getMeasuredHeight();
        Resources res = BaseApplication.getInstance().getResources();
        BitmapDrawable thumbBitmap = (BitmapDrawable) res.getDrawable(R.drawable.slider_dot);
        Bitmap smallThumbBitmap = Bitmap.createScaledBitmap(thumbBitmap.getBitmap(), i, i, true);
        Drawable smallThumbDrawable = new BitmapDrawable(res, smallThumbBitmap);
        smallThumbDrawable.setBounds(0, 0, smallThumbDrawable.getIntrinsicWidth(),
                smallThumbDrawable.getIntrinsicHeight());
        m_seekQty.setThumb(smallThumbDrawable);
        m_seekQty.setThumbOffset(0);
    }

    /**
     * HorizontalOrder is a non-static inner class and needs an enclosing popup instance, so
     * callers build it through this method.
     */
    public HorizontalOrder createHorizontalOrder(HorizontalOrderMode mode, OrderInfo order) {
        return new HorizontalOrder(mode, order);
    }

    /**
     * Pairs an order with the mode that show() should apply to it.
     */
    public class HorizontalOrder {
        public OrderInfo m_Order;
        public HorizontalOrderMode m_Mode;

        public HorizontalOrder(HorizontalOrderMode mode, OrderInfo o) {
            m_Order = o;
            m_Mode = mode;
        }
    }
}
