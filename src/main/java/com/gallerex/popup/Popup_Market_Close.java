/*
 * Shows a popup telling the user that a market is closed or on a break. The title and detail
 * strings are looked up by name, built from a fixed prefix plus the market's enum name. The two
 * text views are sized to fractions of the screen width. The base popup gets its layout, image and
 * scale from the overrides below. customizeView returns false when there is no text to show.
 */
package com.gallerex.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings.Market;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.R;

public class Popup_Market_Close extends Popup_Simple_Image {

    private Market m_AppMarket;
    /**
     * When true, the break strings are used instead of the close strings.
     */
    private boolean m_bJustBreak;

    public Popup_Market_Close(Context context, boolean justBreak, Market market) {
        super(context);
        m_AppMarket = market;
        m_bJustBreak = justBreak;
    }

    @Override
    protected boolean customizeView(Context context, View view) {
        int titleId, detailId;
        if (m_bJustBreak) {
            // A break on FX has no text, so false is returned before any lookup.
            if (m_AppMarket == Market.FX) {
                return false;
            }
            // For example, market SC with a break asks for popup_market_break_title_SC and
            // popup_market_break_detail_SC.
            titleId = ResourceCache.getStringId(context, "popup_market_break_title_" + m_AppMarket.name());
            detailId = ResourceCache.getStringId(context, "popup_market_break_detail_" + m_AppMarket.name());
        } else {
            titleId = ResourceCache.getStringId(context, "popup_market_close_title_" + m_AppMarket.name());
            detailId = ResourceCache.getStringId(context, "popup_market_close_detail_" + m_AppMarket.name());
        }

        // Both ids must be positive, or the view is left as it is and false is returned.
        if (titleId > 0 && detailId > 0) {
            int totalWidth = context.getResources().getDisplayMetrics().widthPixels;
            TextView title = (TextView) view.findViewById(R.id.popup_market_close_tv_title);
            if (title != null) {
                // The title takes 70% of screen width: 1080 px gives 756 px, and the cast
                // truncates any fraction.
                title.setLayoutParams(new LinearLayout.LayoutParams((int) (totalWidth * 0.7), LinearLayout.LayoutParams.MATCH_PARENT));
                title.postInvalidate();
                m_AppMarket.getMarketName(context);
                String t = "";
                // Any failure reading the string leaves t empty, so the title is cleared instead
                // of throwing.
                try {
                    t = BaseApplication.getInstance().getString(titleId);
                } catch (Exception e) {
                    // fall back to an empty title
                }
                if (t != null && !t.equals("")) {
                    title.setText(t);
                } else {
                    title.setText("");
                }
            }

            TextView detail = (TextView) view.findViewById(R.id.popup_market_close_tv_detail);
            if (detail != null) {
                // The detail takes 55% of screen width: 1080 px gives 594 px.
                detail.setLayoutParams(new LinearLayout.LayoutParams((int) (totalWidth * 0.55), LinearLayout.LayoutParams.MATCH_PARENT));
                detail.postInvalidate();
                detail.setText(detailId);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getImageRes() {
        return R.drawable.market_closed_popup_z;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_market_close;
    }

    @Override
    protected float getScaleRatio() {
        return 0.9f;
    }

}
