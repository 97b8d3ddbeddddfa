/*
 * Shows a row of equal-width cells, one per quote code, each with the quote's name and two of its
 * field values, coloured by the quote's colour for field 31. setRegisters builds the cells. start
 * subscribes the codes through the quote data manager and registers for its update events. onEvent
 * then queues a redraw of the matching cell on the UI thread, and stop undoes both the
 * subscription and the registration. Each redraw reads the manager's current symbol data.
 */
package com.gallerex.views.quote.portfolio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.common.AppDefine;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.QuoteDataManager;
import com.gallerex.core.manager.data.quote.QuoteSubscription;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.forex.ForexApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The index bar above a quote list: one cell per index code with its name, last price and change
 * percent, kept up to date while started.
 */
public class QuoteOutperform extends LinearLayout {

    /**
     * Codes in display order, without nulls or repeats; this is also the list sent when
     * subscribing and unsubscribing.
     */
    private final ArrayList<String> mCodes = new ArrayList<String>();

    /**
     * One cell per code; it also serves as the test for whether an update concerns this bar.
     */
    private final Map<String, TextView> mCells = new HashMap<String, TextView>();

    private final QuoteSubscription mSubscription = new QuoteSubscription(AppDefine.SubscribeQuoteType.ORDER);

    /**
     * Keeps start and stop from registering or subscribing twice.
     */
    private boolean mStarted;

    public QuoteOutperform(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public QuoteOutperform(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one cell per code; a null list leaves the bar empty.
     */
    public void setRegisters(List<String> codes) {
        // Rebuilds from scratch; start calls stop before this, so the old codes are unsubscribed
        // before they are dropped.
        mCodes.clear();
        mCells.clear();
        removeAllViews();
        if (codes == null) {
            return;
        }
        for (String code : codes) {
            // Skips nulls and repeats, so codes [A, null, A, B] give two cells, A then B.
            if (code == null || mCells.containsKey(code)) {
                continue;
            }
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine(false);
            cell.setMaxLines(2);
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            mCodes.add(code);
            mCells.put(code, cell);
            updateCell(code);
        }
    }

    /**
     * Subscribes the codes' quotes and follows their updates until stop().
     */
    public void start(List<String> codes) {
        // A list that holds nulls or repeats never equals the filtered mCodes, so each such call
        // stops, rebuilds and subscribes again.
        if (codes != null && !codes.equals(mCodes)) {
            stop();
            setRegisters(codes);
        }
        // Nothing is subscribed for an empty bar, and a second start while started does nothing.
        if (mStarted || mCodes.isEmpty()) {
            return;
        }
        mStarted = true;
        QuoteDataManager quoteManager = DataManager.getInstance().getQuoteManager();
        quoteManager.getEventBus().register(this);
        // the market whose connection carries the subscription, as the quote list beside it uses
        mSubscription.setLevel(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey());
        // A copy is passed, so the manager never holds mCodes itself.
        quoteManager.subscribeQuotes(new ArrayList<String>(mCodes), null, mSubscription);
        for (String code : mCodes) {
            updateCell(code);
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        QuoteDataManager quoteManager = DataManager.getInstance().getQuoteManager();
        quoteManager.getEventBus().unregister(this);
        // Uses the same subscription object and the same codes to undo what start did.
        quoteManager.subscribeQuotes(null, new ArrayList<String>(mCodes), mSubscription);
    }

    public void onEvent(QuoteDataManager.QuoteUpdateData event) {
        if (event.symbol == null) {
            return;
        }
        final String code = event.symbol.getSymbolCode();
        if (mCells.containsKey(code)) {
            // post runs the cell update on the UI thread, whichever thread delivered the event.
            post(new Runnable() {
                @Override
                public void run() {
                    updateCell(code);
                }
            });
        }
    }

    private void updateCell(String code) {
        TextView cell = mCells.get(code);
        if (cell == null) {
            return;
        }
        QuoteSymbol quote = DataManager.getInstance().getQuoteManager().getSymbol(code);
        // Until quote data exists for the code, the cell shows just the code.
        if (quote == null) {
            cell.setText(code);
            return;
        }
        String name = quote.getName();
        cell.setText((name == null ? code : name) + "\n" + quote.getFieldValue(31) + "  " + quote.getFieldValue(20005));
        AppDefine.ColorDef color = quote.getColorFor(31);
        // A null or NONE colour leaves the cell's previous text colour in place.
        if (color != null && color != AppDefine.ColorDef.NONE) {
            cell.setTextColor(color.getColor());
        }
    }
}
