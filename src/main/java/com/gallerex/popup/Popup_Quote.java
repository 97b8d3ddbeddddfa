/*
 * Shows a top-anchored quote panel for one symbol, filling its text views from the symbol's fields
 * and refreshing them while open. show() draws the current values, registers this object on the
 * quote manager's event bus, subscribes the symbol and opens the dialog. The dialog's dismiss
 * listener makes the matching subscribeQuotes call with the symbol in the other list argument,
 * unregisters from the bus and notifies the dismiss listener passed in. Between those, onEvent
 * receives updates and hands the changed field ids to updateQuote on the UI thread, where each
 * known id is routed to its text view.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.views.quote.detail.QuoteHeaderView;

import java.util.ArrayList;
import java.util.Set;

public class Popup_Quote {
    private PopupDialog m_popup;

    private Context m_Context;
    private FDTTextView m_fdtTvVolume;
    private FDTTextView m_fdtTvHigh;
    private FDTTextView m_fdtTvLow;
    private FDTTextView m_fdtTvOpen;
    private FDTTextView m_fdtTvPreclose;
    private FDTTextView m_fdtTvTurnOverRt;
    private FDTTextView m_fdtTvValRfRt;
    private FDTTextView m_fdtTvBuyDealVol;
    private FDTTextView m_fdtTvSellDealVol;
    private FDTTextView m_fdtTvRatio;
    private FDTTextView m_fdtTvOutValue;
    private FDTTextView m_fdtTvTotalValue;
    private FDTTextView m_fdtTvAmount;

    /**
     * Told through onAddSelf each time the dialog is dismissed; may be null.
     */
    private QuoteHeaderView.AddSelfListener m_DismissListener;
    private QuoteSymbol m_Symbol;

    public Popup_Quote(Context context, QuoteSymbol symbol, QuoteHeaderView.AddSelfListener dismissListener) {
        m_Context = context;
        m_DismissListener = dismissListener;
        m_Symbol = symbol;
        m_popup = new PopupDialog(m_Context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout frame = new FrameLayout(m_Context);

        LayoutInflater inf = LayoutInflater.from(context);
        View view = inf.inflate(R.layout.popup_quote, frame);

        m_fdtTvVolume = (FDTTextView) view.findViewById(R.id.popup_quote_volume);
        m_fdtTvHigh = (FDTTextView) view.findViewById(R.id.popup_quote_high);
        m_fdtTvLow = (FDTTextView) view.findViewById(R.id.popup_quote_low);
        m_fdtTvOpen = (FDTTextView) view.findViewById(R.id.popup_quote_open);
        m_fdtTvPreclose = (FDTTextView) view.findViewById(R.id.popup_quote_preclose);
        m_fdtTvTurnOverRt = (FDTTextView) view.findViewById(R.id.popup_quote_turnoverrt);
        m_fdtTvValRfRt = (FDTTextView) view.findViewById(R.id.popup_quote_valpftrt);
        m_fdtTvBuyDealVol = (FDTTextView) view.findViewById(R.id.popup_quote_buydealvol);
        m_fdtTvSellDealVol = (FDTTextView) view.findViewById(R.id.popup_quote_selldealvol);
        m_fdtTvRatio = (FDTTextView) view.findViewById(R.id.popup_quote_amplitude);
        m_fdtTvOutValue = (FDTTextView) view.findViewById(R.id.popup_quote_outvalue);
        m_fdtTvTotalValue = (FDTTextView) view.findViewById(R.id.popup_quote_totalvalue);
        m_fdtTvAmount = (FDTTextView) view.findViewById(R.id.popup_quote_amount);
        frame.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Offsets the panel from the window top by 50dp plus the status bar height; the same
        // params object is applied to both the inflated view and setContent.
        params.topMargin = (int)CommonUtils.dpToPx(50) + getStatusBarHeight();

        view.setLayoutParams(params);
        view.invalidate();

        m_popup.setContent(frame, params, Gravity.TOP);

        // Uses the FdtDialogStyle resource for the window's enter and exit animations.
        m_popup.getWindow().setWindowAnimations(R.style.FdtDialogStyle);

        m_popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ArrayList<String> ortSymbol = new ArrayList<String>();
                ortSymbol.add(m_Symbol.getSymbolCode());

                // Passes the symbol in the second list argument, where show() passes it in the
                // first, with the same ORDER subscription type and provider level, mirroring the
                // call made on opening.
                ForexApplication.getInstance2().getDataManager().getQuoteManager()
                .subscribeQuotes(null, ortSymbol, new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER).setLevel(m_Symbol.getProvider()));

                // Unregistering stops onEvent from running after the panel closes; show()
                // registers again on the next opening.
                ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus().unregister(Popup_Quote.this);
                if (m_DismissListener != null)
                    m_DismissListener.onAddSelf();
            }
        });

    }

    /**
     * Routes each listed field id with its current value and color through the id-based
     * updateQuote, which ignores ids it does not handle.
     */
    private void updateQuote(QuoteSymbol symbol, Set<Integer> fields) {
        for (Integer field : fields) {
            updateQuote(field, symbol.getFieldValue(field), symbol.getColorFor(field));
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when getIdentifier finds nothing and returns 0.
     */
    public int getStatusBarHeight() {
        int statusHeight = 0;
        int resourId = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen",
            "android");
        if (resourId > 0) {
            statusHeight = BaseApplication.getInstance().getResources().getDimensionPixelSize(resourId);
        }
        return statusHeight;
    }

    public boolean isShowing() {
        return m_popup.isShowing();
    }

    /**
     * Writes one field into its text view by numeric id. The first four ids take colorDef's color
     * when it is non-null and otherwise keep the view's current color; 20014 always uses DOWN and
     * 20015 always UP, and the other handled ids set only text. Unlisted ids fall to default and
     * change nothing.
     */
    protected void updateQuote(int id, String content, AppDefine.ColorDef colorDef) {
        switch (id) {
        // 今日开仓
        case 1025:
            m_fdtTvOpen.setFDTText(content);
            if (colorDef != null)
                m_fdtTvOpen.setTextColor(colorDef.getColor());
            break;
        // 昨收
        case 140:
            m_fdtTvPreclose.setFDTText(content);
            if (colorDef != null)
                m_fdtTvPreclose.setTextColor(colorDef.getColor());
            break;
        // 最高
        case 332:
            m_fdtTvHigh.setFDTText(content);
            if (colorDef != null)
                m_fdtTvHigh.setTextColor(colorDef.getColor());
            break;
        // 最低
        case 333:
            m_fdtTvLow.setFDTText(content);
            if (colorDef != null)
                m_fdtTvLow.setTextColor(colorDef.getColor());
            break;
        case 20011:
            m_fdtTvAmount.setFDTText(content);
            break;
        // 成交量
        case 14:
        	m_fdtTvVolume.setFDTText(content);
        	break;
        // 当前买量
        case 20014:
            m_fdtTvBuyDealVol.setFDTText(content);
            m_fdtTvBuyDealVol.setTextColor(AppDefine.ColorDef.DOWN.getColor());
            break;
        // 卖买量
        case 20015:
            m_fdtTvSellDealVol.setFDTText(content);
            m_fdtTvSellDealVol.setTextColor(AppDefine.ColorDef.UP.getColor());
            break;
        // 换手率
        case 20025:
            m_fdtTvTurnOverRt.setFDTText(content);
            break;
        // 市盈率
        case 20026:
            m_fdtTvValRfRt.setFDTText(content);
            break;
        // 总市值
        case 20027:
            m_fdtTvTotalValue.setFDTText(content);
            break;
        // 流通市值
        case 20028:
            m_fdtTvOutValue.setFDTText(content);
            break;
        // 振幅
        case 20029:
            m_fdtTvRatio.setFDTText(content);
            break;
        default:
            break;
        }
    }

    /**
     * Sets PopupDialog's own DismissListener, separate from the DialogInterface listener installed
     * in the constructor, which stays in place.
     */
    public void setOnDismissListener(PopupDialog.DismissListener listener) {
        if (m_popup != null) {
            m_popup.setDismissListener(listener);
        }
    }

    public void show() {
        // Fills every field the symbol currently holds before registering, so the panel is
        // complete on open and later events only patch the changed fields.
        updateQuote(m_Symbol, m_Symbol.getFieldKeys());
        ForexApplication.getInstance2().getDataManager().getQuoteManager().getEventBus()
            .register(this);

        ArrayList<String> ortSymbol = new ArrayList<String>();
        ortSymbol.add(m_Symbol.getSymbolCode());

        ForexApplication.getInstance2().getDataManager().getQuoteManager()
                .subscribeQuotes(ortSymbol, null, new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER).setLevel(m_Symbol.getProvider()));

        m_popup.show();
    }

    public void onEvent(QuoteDataManager.QuoteUpdateData pEvent) {
        // Compares by reference, so only events carrying this exact QuoteSymbol instance update
        // the panel; the update is posted to the current activity's UI thread because views may
        // only be changed there.
        if (m_Symbol == pEvent.symbol) {
            BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateQuote(pEvent.symbol, pEvent.fields);
                }
            });
        }
    }
}
