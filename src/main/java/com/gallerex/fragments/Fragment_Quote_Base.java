package com.gallerex.fragments;

import android.graphics.RectF;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.ChartView.FDTCustomChart;
import com.gallerex.control.ChartView.Layer.Layer;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

/**
 * Base of the quote pages (Fragment_Quote and the landscape Fragment_Quote_Detail_Orient.OrientSub):
 * the shown symbol, its chart, and the chart layers built from the indicator settings.
 *
 * Layer bounds are fractions of the chart height. The top layer holds the K bars with MA or BOLL
 * ("chart_indicator_index_main": "1" MA, "2" BOLL); the bottom layer holds one indicator
 * ("chart_indicator_index_extra": 1 volume, 2 MACD, 4 KDJ, 8 RSI). The switches of the indicators
 * are kept as "<name>on" in the "CHART_INDICATOR_PARAM" store, on unless set to 0.
 */
public abstract class Fragment_Quote_Base extends BaseFragment {

    private static final String INDICATOR_STORE = "CHART_INDICATOR_PARAM";

    protected QuoteSymbol m_symbol;
    protected FDTChart m_FDTChart;

    protected float UpLayerTop = 0.05f;
    protected float UpLayerHeight = 0.7f;
    protected float DownLayerTop = 0.75f;
    protected float DownLayerHeight = 0.95f;

    protected boolean m_ma_on = true;
    protected boolean m_boll_on = true;
    protected boolean m_macd_on = true;
    protected boolean m_kdj_on = true;
    protected boolean m_rsi_on = true;

    private boolean m_indicatorsRead = false;
    private boolean m_kbarMode = false;
    private RectF m_topLayerRect = new RectF(0, 0.05f, 1, 0.95f);

    protected abstract void customDailyChartSetting();

    protected abstract void addTopLayer(Layer.ChartTypeEnum type, String layerId, RectF rect);

    protected abstract void addButtomLayer(Layer.ChartTypeEnum type, String layerId);

    /**
     * Reads the indicator switches. When a switch changed since the last read and the chart shows
     * K bars, the layers are rebuilt here and true is returned; otherwise false.
     */
    protected boolean getIndicatorSetting() {
        boolean ma = isIndicatorOn("ma");
        boolean boll = isIndicatorOn("boll");
        boolean macd = isIndicatorOn("macd");
        boolean kdj = isIndicatorOn("kdj");
        boolean rsi = isIndicatorOn("rsi");
        boolean changed = m_indicatorsRead && (ma != m_ma_on || boll != m_boll_on || macd != m_macd_on
                || kdj != m_kdj_on || rsi != m_rsi_on);
        m_ma_on = ma;
        m_boll_on = boll;
        m_macd_on = macd;
        m_kdj_on = kdj;
        m_rsi_on = rsi;
        m_indicatorsRead = true;
        if (changed && m_kbarMode && m_FDTChart != null) {
            toggleKbarLayer(true);
            return true;
        }
        return false;
    }

    private boolean isIndicatorOn(String name) {
        return PrefCache.getInstance().getPrefInt(name + "on", INDICATOR_STORE, 1) == 1;
    }

    /**
     * The bottom indicator to show: the one last chosen if it is on, else the first one on in the
     * order volume (only with volume), MACD, KDJ, RSI; 0 when none is on.
     */
    protected int getMacdKdjRsiMask(boolean hasVolume) {
        int chosen = 0;
        try {
            chosen = Integer.parseInt(PrefCache.getInstance().getCache("chart_indicator_index_extra", "0"));
        } catch (NumberFormatException e) {
            chosen = 0;
        }
        if (isBottomIndicatorOn(chosen, hasVolume)) {
            return chosen;
        }
        for (int mask = 1; mask <= 8; mask <<= 1) {
            if (isBottomIndicatorOn(mask, hasVolume)) {
                return mask;
            }
        }
        return 0;
    }

    private boolean isBottomIndicatorOn(int mask, boolean hasVolume) {
        switch (mask) {
            case 1:
                return hasVolume;
            case 2:
                return m_macd_on;
            case 4:
                return m_kdj_on;
            case 8:
                return m_rsi_on;
            default:
                return false;
        }
    }

    protected boolean hasButtomLayer() {
        return getMacdKdjRsiMask(m_symbol != null && m_symbol.isStockOrFutures()) != 0;
    }

    /**
     * Clears the chart and builds the K-bar layers (true) or the intraday layers (false).
     */
    protected void toggleKbarLayer(boolean isKbar) {
        m_kbarMode = isKbar;
        if (m_FDTChart == null) {
            return;
        }
        m_FDTChart.clearLayers();
        if (isKbar) {
            customChartSetting();
        } else {
            customDailyChartSetting();
        }
    }

    /**
     * K-bar layout: the top layer, and the bottom indicator layer when one is on.
     */
    protected void customChartSetting() {
        if (hasButtomLayer()) {
            basicChartSetting(new RectF(0, UpLayerTop, 1, UpLayerHeight));
            showIndicatorLayer(getMacdKdjRsiMask(m_symbol != null && m_symbol.isStockOrFutures()));
        } else {
            basicChartSetting(new RectF(0, UpLayerTop, 1, 1f - UpLayerTop));
        }
    }

    /**
     * Adds the K-bar layer of the top area with MA or BOLL as "chart_indicator_index_main" says.
     */
    protected void basicChartSetting(RectF topLayerRect) {
        m_topLayerRect = new RectF(topLayerRect);
        int main = 1;
        try {
            main = Integer.parseInt(PrefCache.getInstance().getCache("chart_indicator_index_main", "1"));
        } catch (NumberFormatException e) {
            main = 1;
        }
        addKbarLayer(main);
    }

    private void addKbarLayer(int main) {
        if ((main == 2 && m_boll_on) || (!m_ma_on && m_boll_on)) {
            addTopLayer(Layer.ChartTypeEnum.KBollMoveBar, "KBarBoll", new RectF(m_topLayerRect));
        } else {
            addTopLayer(Layer.ChartTypeEnum.KMaMoveBar, "KBarMa", new RectF(m_topLayerRect));
        }
    }

    /**
     * Replaces the top K-bar layer: 1 with MA, 2 with BOLL.
     */
    protected void showKbarIndicatorLayer(int main) {
        if (m_FDTChart == null) {
            return;
        }
        m_FDTChart.removeLayer("KBarMa");
        m_FDTChart.removeLayer("KBarBoll");
        addKbarLayer(main);
    }

    /**
     * Marks the chosen top indicator (1 MA, 2 BOLL) in a page that shows indicator labels.
     */
    protected void setIndicatorMaBollTextSelected(int index) {
    }

    /**
     * Marks the chosen bottom indicator (1 volume, 2 MACD, 4 KDJ, 8 RSI) in a page that shows
     * indicator labels.
     */
    protected void setIndicatorTextSelected(int index) {
    }

    /**
     * Replaces the bottom layer: 1 volume, 2 MACD, 4 KDJ, 8 RSI; other values leave it empty.
     */
    protected void showIndicatorLayer(int mask) {
        if (m_FDTChart == null) {
            return;
        }
        m_FDTChart.removeLayer("MoveBar");
        m_FDTChart.removeLayer("MACD");
        m_FDTChart.removeLayer("KDJ");
        m_FDTChart.removeLayer("RSI");
        switch (mask) {
            case 1:
                addButtomLayer(Layer.ChartTypeEnum.MoveBar, "MoveBar");
                break;
            case 2:
                addButtomLayer(Layer.ChartTypeEnum.MACD, "MACD");
                break;
            case 4:
                addButtomLayer(Layer.ChartTypeEnum.KDJ, "KDJ");
                break;
            case 8:
                addButtomLayer(Layer.ChartTypeEnum.RSI, "RSI");
                break;
            default:
                break;
        }
    }

    /**
     * A tap on a chart layer moves the stored indicator choice on (FDTCustomChart.clickEvent); the
     * tapped area's layer is then rebuilt with the new choice and given the chart data again.
     */
    protected void syncChartClickEvent(Layer layer) {
        if (m_FDTChart == null || !FDTCustomChart.clickEvent(m_symbol, m_FDTChart, layer)) {
            return;
        }
        Layer.ChartTypeEnum type = layer.getType();
        if (type == Layer.ChartTypeEnum.KMaMoveBar || type == Layer.ChartTypeEnum.KBollMoveBar) {
            showKbarIndicatorLayer(readIndex("chart_indicator_index_main", "1"));
        } else {
            showIndicatorLayer(readIndex("chart_indicator_index_extra", "0"));
        }
        m_FDTChart.reload(true);
    }

    private int readIndex(String key, String def) {
        try {
            return Integer.parseInt(PrefCache.getInstance().getCache(key, def));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
