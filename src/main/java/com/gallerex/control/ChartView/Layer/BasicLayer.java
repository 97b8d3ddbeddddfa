/*
 * Draws one layer of a chart: subclasses paint their series in onDrawLayer, and this base class
 * adds shared overlays on the same Canvas and Paint. These overlays are max/min arrows, a
 * crosshair with axis labels, a floating value panel, an average-price line and label, a dashed
 * previous-close line with a label, and a box of ex-right factors. All geometry comes from the
 * callback's Coordinate, so setLayerTypeCallback must run before any draw or hit test. Touch state
 * flows one way: a subclass stores text and a point with setCrossData, and drawCrossText,
 * drawFloatPanel and IsPointInLayer read those values later.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;

import com.tictactec.ta.lib.Core;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.resource.ResourceCache;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the series drawing and the layer type, and inherit the crosshair state and the
 * drawing helpers. Most helpers leave color, style, text size or stroke width changed on the
 * shared Paint, or call paint.reset(), so callers must not rely on Paint settings surviving a
 * helper call.
 */
abstract class BasicLayer {

    /**
     * Set through setTalib and returned by getTalib. Nothing in this class calls it, so it serves
     * subclass calculations.
     */
    protected Core m_lib;
    protected LayerTypeCallback m_callback = null;
    /**
     * Stored by needGradient for subclasses; this class never reads it.
     */
    protected boolean m_bGradient = false;
    /**
     * The crosshair label text, value text and touch point are written only by setCrossData. They
     * stay null until its first call, and drawCrossText, drawFloatPanel, IsPointInLayer and the
     * getters read them afterwards.
     */
    private String m_strXText = null;
    private String m_strYText = null;
    private Point m_point = null;
    /**
     * Only the six-argument setCrossData sets this candle. The five-argument overload leaves it as
     * it was, so a candle stored earlier keeps feeding drawExrightText.
     */
    private ChartCandle mCandleData = null;

    /**
     * Host-side supplier of the coordinate system, colors, display flags, arrow bitmaps and candle
     * data. In this class it answers the visibility and crosshair flags, the Coordinate, the arrow
     * bitmaps and the price digit count.
     */
    public interface LayerTypeCallback {

        Coordinate getCoordinate();

        int getDisplayCount();

        int getSysUpColor();

        int getSysDownColor();

        int getSysEvenColor();

        int getSysBgColor();

        int getMACount();

        int getColor();

        ChartData.ChartPeriod getChartType();

        List<ChartCandle> getCandleDataList();

        Bitmap getArrowLeft();

        Bitmap getArrowRight();

        boolean isDrawAllData();

        boolean needFloatPanel();

        boolean needCrossLine();

        boolean needFloatIndicatorText();

        boolean isCrossOutter();

        boolean isShowShadow();

        boolean isShowLayer();

        void pointFeedback(HashMap<String, String> map);

        void connectChartDataFinished();

        void setAdditionData(List<ChartCandle> additionData);

        int getDigit();
    }

    /**
     * drawLayer calls this before the previous-close overlay, so anything a subclass draws here
     * ends up underneath that dashed line.
     */
    public abstract void onDrawLayer(Canvas canvas, Paint paint, Point point);

    public abstract Layer.ChartTypeEnum getLayerTypeEnum();

    /**
     * With the default false, drawAvgText draws nothing; a subclass returns true to turn the
     * average-price label on.
     */
    public boolean isDrawAvgText() {
        return false;
    }

    public void setLayerTypeCallback(LayerTypeCallback callback) {
        m_callback = callback;
    }

    public void needGradient(boolean bNeedGradient) {
        m_bGradient = bNeedGradient;
    }

    public void setTalib(Core lib) {
        m_lib = lib;
    }

    public Core getTalib() {
        return m_lib;
    }

    /**
     * The default reports success without computing anything; subclasses that derive series from
     * the candles override it.
     */
    public boolean onCalculateData() {
        return true;
    }

    /**
     * True only when a point has been stored, the point lies inside the layer rectangle, and the
     * layer is shown. The coordinate is fetched before the null check on the point, so the
     * callback must be set even when no touch has happened yet.
     */
    public boolean IsPointInLayer() {
        Point p = m_point;
        RectF rect = m_callback.getCoordinate().getLayerRectF();
        if (p != null) {
            if (rect.contains(p.x, p.y)
                    && m_callback.isShowLayer()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a price label with an arrow at the candle whose index matches the coordinate's max or
     * min index. The high label sits valueHeight above the first y position, moved 7dp back down;
     * the low label sits 7dp above the first y position. The label points right when the candle
     * lies in the left half of the layer, so it grows toward the middle. Example: layer left 0,
     * width 800, offsetX 300 < 400 gives a rightward label. Nothing is drawn unless the coordinate
     * enables max/min arrows.
     */
    protected void drawMaxMin(Canvas canvas, Paint paint, Coordinate coordinate, int digit, float offsetX, int offsetPosition, ChartCandle candle) {
        if (coordinate.getIsShowMaxMinArrow() == true) {
            int offset = (int) CommonUtils.dpToPx(7);
            if (offsetPosition == coordinate.getKMaxDateIndex()) {
                boolean isRightPos = (offsetX < (coordinate.getLayerRectF().left + (coordinate.getLayerRectF().width() / 2)));
                this.drawLineArrow(canvas, paint, new Point((int) offsetX, (int) (coordinate.getYFirstPosition() - coordinate.getValueHeight() + offset)), CommonUtils.formatFixed(candle.getHigh(), digit), isRightPos);
            }

            if (offsetPosition == coordinate.getKMinDateIndex()) {
                boolean isRightPos = (offsetX < (coordinate.getLayerRectF().left + (coordinate.getLayerRectF().width() / 2)));
                this.drawLineArrow(canvas, paint, new Point((int) offsetX, (int) (coordinate.getYFirstPosition() - offset)), CommonUtils.formatFixed(candle.getLow(), digit), isRightPos);
            }
        }
    }

    /**
     * Draws a filled triangle whose tip is at position, a 20dp line leading away from it, and the
     * text just past the line end. The triangle is 5dp long, and its half-height is half that: at
     * density 2 it is 10 px long and 5 px high on each side of the line. When isRightPos is false
     * the text starts textLength + 2dp before the line end, so its right edge stops 2dp short of
     * the line.
     */
    public void drawLineArrow(Canvas canvas, Paint paint, Point position, String text, boolean isRightPos) {
        paint.setTextSize(CommonUtils.spToPx(10.0f));
        int arrowWidth = (int) CommonUtils.dpToPx(5.0f);
        int arrowheight = arrowWidth / 2;
        int lineOffset = (int) CommonUtils.dpToPx(20.f);
        int textOffset = (int) CommonUtils.dpToPx(2);
        final float textLength = paint.measureText(text);
        int lineWidthEnd, arrowWidthEnd;
        float textWidthEnd;
        if (isRightPos) {
            lineWidthEnd = position.x + lineOffset;
            arrowWidthEnd = position.x + arrowWidth;
            textWidthEnd = position.x + lineOffset + textOffset;
        } else {
            lineWidthEnd = position.x - lineOffset;
            arrowWidthEnd = position.x - arrowWidth;
            textWidthEnd = position.x - lineOffset - textLength - textOffset;
        }
        Point pendPoint = new Point(lineWidthEnd, position.y);
        Point endArrowTopPoint = new Point(arrowWidthEnd, (position.y - arrowheight));
        Point endArrowBottomPoint = new Point(arrowWidthEnd, (position.y + arrowheight));
        // The line uses stroke width 2, and the FILL style set next makes the triangle path solid.
        paint.setColor(Color.parseColor("#666666"));
        paint.setStrokeWidth(2);
        canvas.drawLine(position.x, position.y, pendPoint.x, pendPoint.y, paint);
        paint.setStyle(Paint.Style.FILL);
        Path arrowPath = new Path();
        arrowPath.moveTo(position.x, position.y);
        arrowPath.lineTo(endArrowTopPoint.x, endArrowTopPoint.y);
        arrowPath.lineTo(endArrowBottomPoint.x, endArrowBottomPoint.y);
        arrowPath.close();
        canvas.drawPath(arrowPath, paint);
        // Resetting drops the FILL style and stroke width before the text is drawn. It also wipes
        // any settings the caller had on the paint.
        paint.reset();
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextSize(CommonUtils.spToPx(10.0f));
        // A baseline one third of the text size below the line keeps the text roughly centered on
        // it vertically.
        canvas.drawText(text, textWidthEnd, position.y + paint.getTextSize() / 3, paint);
    }

    /**
     * Empty hook that subclasses override to draw indicator values.
     */
    public void drawFloatIndicatorText(boolean isFirst, Canvas canvas, Paint paint) {
    }

    /**
     * Draws a two-row panel next to the stored crosshair point, then a vertical line through it.
     * It relies on setCrossData having stored a point and texts first, and does nothing unless the
     * callback asks for a float panel.
     */
    public void drawFloatPanel(Canvas canvas, Paint paint) {
        if (m_callback.needFloatPanel()) {
            String lableText = m_strXText;
            String valueText = m_strYText;
            try {
                // Numeric values get grouping and two decimals: "1234.5" becomes "1,234.50". On a
                // parse failure the raw text stays.
                DecimalFormat df = new DecimalFormat(",##0.00");
                double valueAmount = Double.parseDouble(valueText);
                valueText = df.format(valueAmount);
            } catch (Exception ex) {
                // keep the raw text when it is not a number
            }
            // The value color depends only on whether the formatted text begins with a minus sign.
            int textColor = (valueText.startsWith("-")) ? 0xFF1EAC3E : 0xFFE14440;
            Point point = m_point;
            BaseApplication app = BaseApplication.getInstance();
            // The second-row prefix comes from a string resource looked up by name at draw time.
            String lableTextR = app.getString(ResourceCache.getStringId(app,
                    "trader_grand_realizepltitle"));
            String hText = lableText;
            String dText = lableTextR + valueText;
            Coordinate coordinate = m_callback.getCoordinate();
            coordinate.getOriginPointLocation();
            RectF chartRect = coordinate.getChartRectF();
            paint.setTextSize(CommonUtils.spToPx(12));
            // The panel width is based on the second row, prefix plus value. The header row is
            // drawn at the same left edge.
            float dTextW = paint.measureText(dText);
            float lableW = paint.measureText(lableTextR);
            float padingX = BaseApplication.dpToPx(7);
            float padingY = BaseApplication.dpToPx(16);
            paint.setStyle(Paint.Style.STROKE);
            boolean isOut = false;
            boolean isOutY = false;
            // check whether the panel would leave the chart on the right or at the top
            if ((point.x + (dTextW) + padingX * 2) > chartRect.right) {
                isOut = true;
            }

            // The default placement is above the point: a 40 px gap, two text lines and two
            // vertical paddings. Example: point.y 150, text size 36, padY 32, chart top 0 gives
            // 150-40-72-64 = -26, which is below the top, so the panel moves under the point.
            if ((point.y - 40 - paint.getTextSize() * 2 - padingY * 2) < chartRect.top) {
                isOutY = true;
            }

            // Both edges overflow, so the panel goes to the left of the point and 40 px below it.
            if (isOut && isOutY) {
                // Each branch draws the outline in STROKE style first and then fills the same
                // rounded rectangle; the texts come last so they paint over the fill.
                paint.setColor(0xFF407ADA);
                canvas.drawRoundRect(new RectF(point.x - (dTextW + 2 * padingX), point.y + 40, point.x,
                        point.y + 40 + (paint.getTextSize() * 2 + 2 * padingY)), 10, 10, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFFFFFF);
                canvas.drawRoundRect(new RectF(point.x - (dTextW + 2 * padingX), point.y + 40, point.x,
                        point.y + 40 + (paint.getTextSize() * 2 + 2 * padingY)), 10, 10, paint);
                paint.setColor(0xFF000000);
                // Row one holds the header at one text height plus padding. Row two holds the
                // prefix, then the value offset right by the prefix width.
                canvas.drawText(hText, point.x - (dTextW + padingX),
                        point.y + 40 + (paint.getTextSize() + padingY), paint);
                canvas.drawText(lableTextR, point.x - (dTextW + padingX),
                        point.y + 40 + (paint.getTextSize() * 2 + padingY), paint);

                paint.setColor(textColor);
                canvas.drawText(valueText, point.x - (dTextW + padingX) + lableW,
                        point.y + 40 + (paint.getTextSize() * 2 + padingY), paint);

            } else if (isOut) {
                // Only the right edge overflows: the panel ends at the point's x and stays above
                // it. Example: point.x 900, text width 100, padX 14, chart right 1000 gives
                // 900+100+28 = 1028 > 1000, so the panel spans x 772 to 900.
                paint.setColor(0xFF407ADA);
                canvas.drawRoundRect(new RectF(point.x - (dTextW + 2 * padingX), point.y - 40 - (paint.getTextSize() * 2 + 2 * padingY), point.x, point.y - 40), 10, 10,
                        paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFFFFFF);
                canvas.drawRoundRect(new RectF(point.x - (dTextW + 2 * padingX), point.y - 40 - (paint.getTextSize() * 2 + 2 * padingY), point.x, point.y - 40), 10, 10,
                        paint);
                paint.setColor(0xFF000000);
                canvas.drawText(hText, point.x - (dTextW + padingX),
                        point.y - 40 - (paint.getTextSize() + padingY), paint);
                canvas.drawText(lableTextR, point.x - (dTextW + padingX),
                        point.y - 40 - padingY, paint);

                paint.setColor(textColor);
                canvas.drawText(valueText, point.x - (dTextW + padingX) + lableW,
                        point.y - 40 - padingY, paint);

            } else if (isOutY) {

                // Only the top overflows: the panel starts at the point's x and moves 40 px below
                // it.
                paint.setColor(0xFF407ADA);
                canvas.drawRoundRect(new RectF(point.x, point.y + 40, (point.x + (dTextW + 2 * padingX)),
                        point.y + 40 + (paint.getTextSize() * 2 + 2 * padingY)), 10, 10, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFFFFFF);
                canvas.drawRoundRect(new RectF(point.x, point.y + 40, (point.x + (dTextW + 2 * padingX)),
                        point.y + 40 + (paint.getTextSize() * 2 + 2 * padingY)), 10, 10, paint);
                paint.setColor(0xFF000000);
                canvas.drawText(hText, point.x + padingX,
                        point.y + 40 + (paint.getTextSize() + padingY), paint);
                canvas.drawText(lableTextR, point.x + padingX,
                        point.y + 40 + (paint.getTextSize() * 2 + padingY), paint);

                paint.setColor(textColor);
                canvas.drawText(valueText, point.x + padingX + lableW,
                        point.y + 40 + (paint.getTextSize() * 2 + padingY), paint);

            } else {
                // Default: the panel starts at the point's x and ends 40 px above it.
                paint.setColor(0xFF407ADA);
                canvas.drawRoundRect(new RectF(point.x, point.y - 40 - (paint.getTextSize() * 2 + 2 * padingY), point.x + (dTextW + 2 * padingX),
                        point.y - 40), 10, 10, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFFFFFF);
                canvas.drawRoundRect(new RectF(point.x, point.y - 40 - (paint.getTextSize() * 2 + 2 * padingY), point.x + (dTextW + 2 * padingX),
                        point.y - 40), 10, 10, paint);
                paint.setColor(0xFF000000);
                canvas.drawText(hText, point.x + padingX, point.y - 40 - (paint.getTextSize() + padingY),
                        paint);
                canvas.drawText(lableTextR, point.x + padingX, point.y - 40 - padingY,
                        paint);

                paint.setColor(textColor);
                canvas.drawText(valueText, point.x + padingX + lableW,
                        point.y - 40 - padingY, paint);
            }

            // draw vertical line
            paint.setStrokeWidth(1);
            // Drawn after the panel, with stroke width 1, across the full chart height at the
            // point's x.
            paint.setColor(0xFF407ADA);
            canvas.drawLine(point.x, chartRect.bottom, point.x, chartRect.top,
                    paint);
        }
    }

    // cross function
    protected void setCrossData(Canvas canvas, Paint paint, String lableText,
                                String valueText, Point point) {
        // Null texts become empty strings, so later measuring, parsing and prefix tests have a
        // string to work on. The canvas and paint arguments are not used.
        if (valueText == null) {
            valueText = "";
        }
        if (lableText == null) {
            lableText = "";
        }
        m_strXText = lableText;
        m_strYText = valueText;
        m_point = point;
    }
    // cross function
    protected void setCrossData(Canvas canvas, Paint paint, String lableText,
                                String valueText, Point point,ChartCandle candleData) {
        if (valueText == null) {
            valueText = "";
        }
        if (lableText == null) {
            lableText = "";
        }
        m_strXText = lableText;
        m_strYText = valueText;
        m_point = point;
        // Besides the texts and point, this overload keeps the candle whose ex-right dates
        // drawExrightText lists.
        mCandleData = candleData;
    }

    public void drawCrossText(Canvas canvas, Paint paint) {
        // The shared state is read once into locals, so the whole crosshair uses one consistent
        // point and pair of texts.
        final String xText = m_strXText;
        final String yText = m_strYText;
        final Point p = m_point;
        Coordinate coord = m_callback.getCoordinate();
        final FDTChart.PointLocation originPos = coord.getOriginPointLocation();
        RectF layerRect = coord.getLayerRectF();
        final RectF chartRect = coord.getChartRectF();
        this.getLayerTypeEnum();
        // Drawing needs all of the following: the callback wants a cross line, a point is stored,
        // that point lies inside the layer, and the layer is visible.
        if (m_callback.needCrossLine()) {
            if (p != null) {
                if (layerRect.contains(p.x, p.y) && m_callback.isShowLayer()) {
                    // The ex-right box is drawn first, so the cross lines and labels paint over
                    // it.
                    drawExrightText(canvas,paint,coord);
                    int crossColor = Color.parseColor("#4A86EA");
                    paint.setColor(crossColor);
                    // A 5 px dot marks the point. The horizontal line spans the whole chart width
                    // in the same color.
                    canvas.drawCircle(p.x, p.y, (float) 5, paint);
                    canvas.drawLine(chartRect.left, p.y, chartRect.right, p.y,
                            paint);
                    // The vertical line starts one twentieth of the chart height below its top: a
                    // 400 px chart leaves 20 px clear.
                    canvas.drawLine(p.x, chartRect.top
                                    + chartRect.height()
                                    / 20.0f, p.x,
                            chartRect.bottom, paint);
                    // The x text size applies to both labels, and both widths are measured with it
                    // before any drawing.
                    paint.setTextSize(coord.getXTextSize());
                    String xString = xText;
                    final float tempHeadW = paint.measureText(xString);
                    final float textYW = paint.measureText(yText);
                    paint.setStyle(Paint.Style.FILL);
                    // Outer mode puts the value label in the y-axis gutter outside the layer. It
                    // goes on the right when the origin is TOPRIGHT or BOTTOMRIGHT, otherwise on
                    // the left.
                    if (m_callback.isCrossOutter()) {
                        // value label outside the layer, beside the y axis
                        if ((originPos == FDTChart.PointLocation.TOPRIGHT) || (originPos == FDTChart.PointLocation.BOTTOMRIGHT)) {
                            // The text is centered in the gutter. Example: gutter 120, text width
                            // 60 puts the text at right+30 and the box at right+20 to right+100.
                            // In the left case the text starts at left-90 and ends at left-30.
                            canvas.drawRoundRect(new RectF(layerRect.right + (coord.getYTextSpace() - textYW) / 2 - 10, p.y - 10 - paint.getTextSize() / 2,
                                    layerRect.right + (coord.getYTextSpace() + textYW) / 2 + 10, p.y + 10 + paint.getTextSize() / 2), 0, 0, paint);
                            paint.setColor(Color.WHITE);
                            canvas.drawText(yText, layerRect.right + (coord.getYTextSpace() - textYW) / 2, p.y + paint.getTextSize() / 2, paint);
                        } else {
                            canvas.drawRoundRect(new RectF(layerRect.left - (coord.getYTextSpace() + textYW) / 2 - 10, p.y - 10 - paint.getTextSize() / 2,
                                    layerRect.left + (textYW - coord.getYTextSpace()) / 2 + 10, p.y + 10 + paint.getTextSize() / 2), 0, 0, paint);
                            paint.setColor(Color.WHITE);
                            canvas.drawText(yText, layerRect.left - (textYW + coord.getYTextSpace()) / 2, p.y + paint.getTextSize() / 2, paint);

                        }
                        paint.setColor(crossColor);
                        if ((originPos == FDTChart.PointLocation.BOTTOMLEFT) || (originPos == FDTChart.PointLocation.BOTTOMRIGHT)) {
                            float sX;
                            // With a bottom origin the x label goes below the chart and is kept
                            // inside horizontally. Example: chart 0 to 1000, label width 80. At
                            // p.x 30, sX = 30-40-10 = -20, which is pinned to 0. At p.x 950,
                            // 950+80+10 = 1040 > 1000, so sX = 1000-80-10 = 910.
                            sX = p.x - tempHeadW / 2
                                    - 10;
                            // keep the label inside the chart horizontally
                            if (chartRect.left > sX) {
                                sX = chartRect.left;
                            } else if (p.x + tempHeadW + 10 > chartRect.right) {
                                sX = chartRect.right - tempHeadW
                                        - 10;
                            }

                            canvas.drawRoundRect(new RectF(sX, chartRect.bottom
                                            + (coord.getXTextSpace() - paint.getTextSize()) / 2
                                            - 10,
                                            sX
                                                    + tempHeadW
                                                    + 10 * 2,
                                            chartRect.bottom
                                                    + (coord.getXTextSpace() + paint.getTextSize()) / 2
                                                    + 10), 0, 0,
                                    paint);
                            // The label text sits 10 px inside the box, vertically centered in the
                            // x text space below the chart.
                            paint.setColor(Color.WHITE);
                            canvas.drawText(xString,
                                    sX + 10,
                                    chartRect.bottom
                                            + (coord.getXTextSpace() + paint
                                            .getTextSize()) / 2, paint);
                        } else {
                            // With a top origin the x label is centered on the point above the
                            // chart top, with no horizontal clamping.
                            canvas.drawRoundRect(new RectF(p.x - tempHeadW / 2
                                    - 10, chartRect.top
                                    - (coord.getXTextSpace() + paint.getTextSize()) / 2
                                    - 10, p.x
                                    + tempHeadW / 2
                                    + 10, chartRect.top
                                    - (coord.getXTextSpace() - paint.getTextSize()) / 2
                                    + 10), 0, 0,
                                    paint);
                            paint.setColor(Color.WHITE);
                            canvas.drawText(xString, p.x - tempHeadW / 2, chartRect.top
                                            - (coord.getXTextSpace() - paint.getTextSize()) / 2,
                                    paint);
                        }

                    } else {
                        // value label inside the layer
                        if ((originPos == FDTChart.PointLocation.TOPRIGHT) || (originPos == FDTChart.PointLocation.BOTTOMRIGHT)) {
                            // Inner mode puts the value box flush against the layer's right or
                            // left edge, with the text 10 px in from the outer side.
                            canvas.drawRoundRect(new RectF(layerRect.right - textYW - 2 * 10, p.y - 10 - paint.getTextSize() / 2,
                                    layerRect.right, p.y + 10 + paint.getTextSize() / 2), 0, 0, paint);
                            paint.setColor(Color.WHITE);
                            canvas.drawText(yText, layerRect.right - textYW - 10, p.y + paint.getTextSize() / 2, paint);
                        } else {
                            canvas.drawRoundRect(new RectF(layerRect.left,
                                    p.y - 10
                                            - paint.getTextSize() / 2, layerRect.left
                                    + textYW + 2
                                    * 10, p.y
                                    + 10
                                    + paint.getTextSize() / 2), 0, 0, paint);
                            paint.setColor(Color.WHITE);
                            canvas.drawText(yText, layerRect.left
                                    + 10, p.y
                                    + paint.getTextSize() / 2, paint);
                        }

                        paint.setColor(crossColor);

                        if ((originPos == FDTChart.PointLocation.BOTTOMLEFT) || (originPos == FDTChart.PointLocation.BOTTOMRIGHT)) {
                            // This horizontal clamp and bottom placement match the outer-mode x
                            // label.
                            float x = p.x - tempHeadW / 2
                                    - 10;
                            if (chartRect.left > x) {
                                x = chartRect.left;
                            } else if (p.x + tempHeadW + 10 > chartRect.right) {
                                x = chartRect.right - tempHeadW
                                        - 10;
                            }
                            canvas.drawRoundRect(new RectF(x, chartRect.bottom
                                            + (coord.getXTextSpace() - paint
                                            .getTextSize()) / 2
                                            - 10, x
                                            + tempHeadW + 2
                                            * 10, chartRect.bottom
                                            + (coord.getXTextSpace() + paint
                                            .getTextSize()) / 2
                                            + 10), 0, 0,
                                    paint);
                            paint.setColor(Color.WHITE);
                            canvas.drawText(xString, x
                                            + 10, chartRect.bottom
                                            + (coord.getXTextSpace() + paint.getTextSize())
                                            / 2, paint);
                        } else {
                            // With a top origin in inner mode, the x label box sits just inside
                            // the chart top, one text height plus 20 px tall.
                            canvas.drawRoundRect(new RectF(p.x - tempHeadW / 2
                                            - 10, chartRect.top,
                                    p.x
                                            + tempHeadW / 2
                                            + 10, chartRect.top
                                    + paint.getTextSize() + 2
                                    * 10), 0, 0,
                                    paint);
                            paint.setColor(Color.WHITE);
                            canvas.drawText(xString, p.x - tempHeadW / 2,
                                    chartRect.top + paint.getTextSize()
                                            + 10, paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * This fixes the layer's draw order: subclass content first, then the previous-close overlay
     * when it is enabled.
     */
    public void drawLayer(Canvas canvas, Paint paint, Point point) {
        onDrawLayer(canvas, paint, point);
        drawYesterClose(canvas, paint);

    }

    /**
     * Each call builds a new Coordinate; nothing is cached or linked to the callback's coordinate.
     */
    public Coordinate createCoordinate() {
        Coordinate coord = new Coordinate();
        return coord;
    }

    /**
     * Draws a dashed horizontal line across the layer at the updater's average price. It is
     * skipped when the layer is hidden, when any link from the coordinate to the updater is null,
     * when the average is 0, or when the average falls outside min..max.
     */
    public void drawAvgLine(Canvas canvas, Paint paint, Coordinate coord, float yFirstPosition, float minValue, float maxValue, float aValue, float tValue) {
        if (m_callback.isShowLayer()
                &&null!=coord&&null!=coord.tSymBol&&null!=coord.tSymBol.getUpdater()) {
            int color;
            float avg = (float) coord.tSymBol.getUpdater().getAveragePrice();
            if (avg != 0) {
                // Maps price to y, with aValue as the value range and tValue as its pixel height.
                // Example: yFirst 500, min 10, avg 12, tValue 400, aValue 8 gives 500 - 2*400/8 =
                // 400.
                float avgPositionY = yFirstPosition - (avg - minValue) * tValue / aValue;
                if (avg >= minValue && avg <= maxValue) {
                    // Color, style and path effect are saved and restored around the dashed
                    // stroke, so the caller's paint keeps those three settings.
                    color = paint.getColor();
                    Paint.Style style = paint.getStyle();
                    PathEffect effect = paint.getPathEffect();
                    paint.setColor(Color.parseColor("#FFCE3F2C"));
                    paint.setStyle(Paint.Style.STROKE);
                    // The dashes run 8 px on and 10 px off.
                    paint.setPathEffect(new DashPathEffect(new float[]{8, 10, 8, 10}, 0));
                    Path path = new Path();
                    path.moveTo(coord.getLayerRectF().left, avgPositionY);
                    path.lineTo(coord.getLayerRectF().right, avgPositionY);
                    canvas.drawPath(path, paint);
                    paint.setStyle(style);
                    paint.setPathEffect(effect);
                    paint.setColor(color);
                }
            }
        }

    }
    /**
     * Draws the average price as a boxed label at the left edge of the layer. This needs
     * isDrawAvgText true, a visible layer, an updater, and an updater that reports a quantity.
     */
    public void drawAvgText(Canvas canvas, Paint paint) {
        if (m_callback.isShowLayer() && this.isDrawAvgText() == true) {
            Coordinate coord = m_callback.getCoordinate();
            if (null!=coord.tSymBol&&null!=coord.tSymBol.getUpdater()&&coord.tSymBol.getUpdater().hasQuantity()) {
                float maxValue = coord.getMaxValue();
                float minValue = coord.getMinValue();
                float yFirstPosition = coord.getYFirstPosition();
                // The pixel height of the value range is the y interval times the interval count.
                float tValue = coord.getYInterval() * coord.getYIntervalCount();
                float avgValue = (float) coord.tSymBol.getUpdater().getAveragePrice();
                String avgText = CommonUtils.formatFixed(avgValue, m_callback.getDigit());
                // Example: yFirst 500, min 10, max 20, avg 15, tValue 400 gives 500 - 400*5/10 =
                // 300. A label is drawn only when the average lies within min..max.
                float avgPositionY = yFirstPosition - tValue * (avgValue - minValue) / (maxValue - minValue);
                if (avgValue >= minValue && avgValue <= maxValue) {
                    paint.setColor(Color.parseColor("#FFCE3F2C"));
                    float textSize = coord.getYTextSize();
                    // Width is measured at the paint's current text size, while the box height
                    // uses the coordinate's y text size.
                    float avgWidth = paint.measureText(avgText);
                    float offsetX = coord.getLayerRectF().left + 10;
                    RectF rectF = new RectF(coord.getLayerRectF().left, avgPositionY - textSize / 2 - 10, offsetX + avgWidth + 10, avgPositionY + textSize / 2 + 10);
                    canvas.drawRoundRect(rectF, 0, 0, paint);
                    paint.setColor(Color.parseColor("#FFFFFFFF"));
                    // A baseline at textSize/2.5 below the line roughly centers the text in the
                    // box.
                    canvas.drawText(avgText, offsetX, (int) (textSize / 2.5) + avgPositionY, paint);
                }
            }
        }
    }
    // draws the list of ex-right factors in the top-left corner of the layer
    private void drawExrightText(Canvas canvas,Paint paint,Coordinate coord){
        // Nothing is drawn when setCrossData was never given a candle, or when the candle has no
        // ex-right entries.
        if (mCandleData == null) {
            return;
        }
        final RectF layerRect = coord.getLayerRectF();
        List<ChartData.ExrightFactor> exrightFactors = mCandleData.getExrightDates();
        if (mCandleData == null || exrightFactors == null || exrightFactors.size() <= 0) {
            return;
        }
        int totalNum = exrightFactors.size();
        final float textSize = CommonUtils.spToPx(10);
        paint.setTextSize(textSize);
        final float left = layerRect.left + CommonUtils.dpToPx(2.5f);
        final float top = layerRect.top + CommonUtils.dpToPx(1.5f);
        final float padding = CommonUtils.dpToPx(6f);
        final float lineSpace = CommonUtils.dpToPx(5f);
        // The box width is fitted to the first entry's text plus 6dp of padding on each side.
        String maxString = formatExrightFactor(exrightFactors.get(0));
        float textLength = paint.measureText(maxString);
        final float right = textLength + left + CommonUtils.dpToPx(6f*2f);
        // Each entry adds one text height plus a 5dp line space, plus 4dp of vertical padding
        // overall. Example: three entries at 20 px text and 10 px space give 90 px plus the
        // padding.
        final float bottom = top + textSize * totalNum + lineSpace * totalNum + CommonUtils.dpToPx(2f*2f);
        paint.setColor(Color.parseColor("#CC4A86EA"));
        canvas.drawRoundRect(new RectF(left, top, right, bottom),0,0, paint);
        float startX = left + padding;
        float startY = top + CommonUtils.dpToPx(2.0f);
        paint.setColor(Color.WHITE);
        // The first baseline sits one text height below a 2dp top inset.
        startY += textSize*1.0f;
        canvas.drawText(maxString,startX,startY,paint);
        for(int i=1;i<totalNum;i++){
            String tempString = formatExrightFactor(exrightFactors.get(i));
            // Each later entry moves down by one text height plus the line space.
            canvas.drawText(tempString,startX,startY+(textSize+lineSpace)*i,paint);
        }
    }
    /**
     * Formats an entry as yyyy-MM-dd followed by the factor in parentheses, reading the int date
     * as yyyyMMdd. A null entry, zero date or parse failure gives the literal text
     * "null".
     */
    private String formatExrightFactor(ChartData.ExrightFactor factor){
        if(factor==null){
            return "null";
        }
        // A zero date skips parsing and yields "null".
        if(factor.getDate()!=0) {
            // New formatters are built on every call. The int date must read as eight digits of
            // year, month and day, which are rejoined with hyphens ahead of the factor.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            try {

                return format2.format(format1.parse(String.valueOf(factor.getDate()))) + " (" + factor.getFactor() + ")";

            } catch (Exception e) {
                e.printStackTrace();
                return "null";
            }
        }else{
            return "null";
        }
    }
    /**
     * Float.MIN_VALUE acts as the "not set" marker. It is the smallest positive float, not a
     * negative value, and drawYesterClose leaves the label empty while it is unchanged.
     */
    protected float m_fYesterClose = Float.MIN_VALUE;
    protected boolean m_bShowYesterClose = false;
    /**
     * These formatters are created once per layer and reused by getDisplayX on every call.
     */
    private SimpleDateFormat m_Format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private SimpleDateFormat m_YearFormat = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat m_monthFormat = new SimpleDateFormat("MM/dd");
    private SimpleDateFormat m_5YearFormat = new SimpleDateFormat("yyyy/MM");
    private SimpleDateFormat m_DateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat m_DCFormat = new SimpleDateFormat("HH:mm");
    public boolean isShowYesterClose()
    {
        return m_bShowYesterClose;
    }
    public void showYesterClose(boolean bFlag)
    {
        m_bShowYesterClose = bFlag;
    }
    public float getYesterClose()
    {
        return m_fYesterClose;
    }
    public void setYesterClose(float fClose)
    {
        m_fYesterClose = fClose;
    }


    public String getXText()
    {
        return m_strXText;
    }

    public String getYText()
    {
        return m_strYText;
    }

    /**
     * When showYesterClose(true) is set, draws a dashed line across the layer at the previous
     * close and a price label beside the y axis. The paint is reset here, so the caller's paint
     * settings are lost.
     */
    public void drawYesterClose(Canvas canvas, Paint paint)
    {
        if (m_bShowYesterClose)
        {
            Coordinate coord = m_callback.getCoordinate();
            
            boolean isOuterText = coord.isCoordinateTextOuterY();
            FDTChart.PointLocation originLoc = coord.getOriginPointLocation();
            float maxValue = coord.getMaxValue();
            float minValue = coord.getMinValue();
            float fFirstPosition = coord.getYFirstPosition();
            float valueHeight = coord.getValueHeight();
            float interval = maxValue - minValue;
            float value = m_fYesterClose;
            
            // Example: max 110, min 90, first position 400, value height 200, close 100 gives 400
            // - 10*200/20 = 300.
            float y = fFirstPosition - (value - minValue)*valueHeight/interval;
            paint.reset();
            paint.setColor(0xFF999999);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setAntiAlias(true);
            // The line is 3 px wide, with 10 px dashes, 6 px gaps and a phase of 5.
            PathEffect effect = new DashPathEffect(new float[]{10, 6, 10, 6}, 5);
            paint.setPathEffect(effect);

            Path path = new Path();
            path.moveTo(coord.getLayerRectF().left, y);
            path.lineTo(coord.getLayerRectF().right, y);
            canvas.drawPath(path, paint);
            
            paint.reset();
            paint.setColor(0xFF999999);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            
            float yTxtSize = coord.getYTextSize();
            paint.setTextSize(yTxtSize);
            
            float yTxtSpace = coord.getYTextSpace();
            
            String closeStr = "";
            // With the close still at its marker value, the label is an empty string and the box
            // is only as wide as its padding.
            if (m_fYesterClose != Float.MIN_VALUE) 
            {
                closeStr = CommonUtils.formatFixed(m_fYesterClose, coord.getDigit());
            }
            
            float strWidth = paint.measureText(closeStr);
            // The arrow width is one sixth of the y text space. The scaled bitmap width is the
            // truncated int of that value, and Bitmap.createScaledBitmap rejects a width of 0, so
            // the bitmap branches need a y text space of at least 6 px.
            final float arrowWidth = yTxtSpace/6;
            if (originLoc == FDTChart.PointLocation.BOTTOMLEFT || originLoc == FDTChart.PointLocation.TOPLEFT)
            {
                if(isOuterText)
                {
                    // With a left origin and outer text, a right-pointing arrow sits just outside
                    // the layer's left edge. The rounded price box extends further left,
                    // overlapping the arrow by a quarter of its half-height.
                    Bitmap arrow = m_callback.getArrowRight();
                    float bgHeight = 10 + yTxtSize;
                    Bitmap bg = Bitmap.createScaledBitmap(arrow,(int)arrowWidth,(int)bgHeight,false);
                    float height = bgHeight / 2.0f;
                    float raundWidth = height / 4.0f;
                    canvas.drawBitmap(bg,coord.getLayerRectF().left-bg.getWidth(),y - height,paint);
                    canvas.drawRoundRect(new RectF(coord.getLayerRectF().left-arrowWidth-strWidth-raundWidth,y-height,
                            coord.getLayerRectF().left-arrowWidth+raundWidth,y+height),raundWidth ,raundWidth , paint);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawText(closeStr, coord.getLayerRectF().left-arrowWidth-strWidth, yTxtSize/2+y, paint);
                    
                }
                else
                {
                    // With a left origin and inner text, a square-cornered box starts at the
                    // layer's left edge with arrowWidth padding on both sides of the text; no
                    // bitmap is used.
                    float heightR = (10 + yTxtSize) / 2;
                    canvas.drawRoundRect(new RectF(coord.getLayerRectF().left,y-heightR,
                            coord.getLayerRectF().left+(2*arrowWidth)+strWidth,y+heightR),0,0, paint);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawText(closeStr, coord.getLayerRectF().left+arrowWidth, yTxtSize/2+y, paint);
                }
            }
            else
            {
                if (isOuterText)
                {
                    // With a right origin and outer text, a left-pointing arrow starts at the
                    // layer's right edge, and the price box continues to its right.
                    Bitmap arrow = m_callback.getArrowLeft();
                    Bitmap bg = Bitmap.createScaledBitmap(arrow,(int)arrowWidth,(int)(10 + yTxtSize),false);
                    int height = bg.getHeight() / 2;
                    float raundWidth = height / 4.0f;
                    canvas.drawBitmap(bg,coord.getLayerRectF().right,y - height,paint);
                    canvas.drawRoundRect(new RectF(coord.getLayerRectF().right+bg.getWidth()-raundWidth,y-height,
                            coord.getLayerRectF().right+bg.getWidth()+strWidth,y+height),raundWidth ,raundWidth , paint);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawText(closeStr, coord.getLayerRectF().right+bg.getWidth(),yTxtSize/2+y, paint);
                    
                }
                else
                {
                    // With a right origin and inner text, a right-pointing arrow sits against the
                    // inside of the right edge, and the price box sits immediately to its left.
                    Bitmap arrow = m_callback.getArrowRight();
                    Bitmap bg = Bitmap.createScaledBitmap(arrow,(int)arrowWidth,(int)(10 + yTxtSize),false);
                    int height = bg.getHeight() / 2;
                    canvas.drawBitmap(bg,coord.getLayerRectF().right-bg.getWidth(),y - height,paint);
                    canvas.drawRoundRect(new RectF(coord.getLayerRectF().right-(bg.getWidth())-strWidth
                            ,y-height,coord.getLayerRectF().right-(bg.getWidth()),y+height), 0,0, paint);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawText(closeStr, coord.getLayerRectF().right-(bg.getWidth())-strWidth,yTxtSize/2+y, paint);
                }
            }
            
        }
    }

    /**
     * Builds the x-axis label for a candle, choosing the pattern from the period and whether the
     * candle falls in the current calendar year.
     */
    protected String getDisplayX(ChartData.ChartPeriod type, ChartCandle candle) {
        String date = "";
        boolean curYear = true;
        Date d = null;
        try {
            int date1 = candle.date;
            // Hourly, daily, weekly and monthly periods label by tradeDate instead of date.
            if(type == ChartData.ChartPeriod.CP_1H  || type == ChartData.ChartPeriod.CP_1D ||
                    type == ChartData.ChartPeriod.CP_1W || type == ChartData.ChartPeriod.CP_1M){
                date1 = candle.tradeDate;
            }
            // The date is zero-padded to 8 digits and the time to 6 (930 becomes "000930"), and
            // the result is parsed as yyyyMMddHHmmss.
            d = m_DateFormat.parse(String.format("%08d",date1) + String.format("%06d", candle.time));
            Calendar aCalendar = Calendar.getInstance();
            aCalendar.setTime(d);
            
            int year1 = aCalendar.get(Calendar.YEAR);
            int year2 = Calendar.getInstance().get(Calendar.YEAR);
            
            // The year is compared with the device's current year. A parse failure also counts as
            // not the current year.
            if (year1 == year2)
            {
                curYear = true;
            }
            else
            {
                curYear = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            curYear = false;
        }
        
        // 1Y and 3M show month/day within the current year and the full date otherwise. 5Y shows
        // month/day or year/month. DC shows hours:minutes. Every other period shows date and time.
        if (type == ChartData.ChartPeriod.CP_1Y || type == ChartData.ChartPeriod.CP_3M)
        {
            if (curYear)
            {
                date = m_monthFormat.format(d);
            }
            else 
            {
                date = m_YearFormat.format(d);
            }
        }
        else if (type == ChartData.ChartPeriod.CP_5Y)
        {
            if (curYear)
            {
                date = m_monthFormat.format(d);
            }
            else 
            {
                date = m_5YearFormat.format(d);
            }
        }
        else if(type == ChartData.ChartPeriod.CP_DC){
            date = m_DCFormat.format(d);
        }
        else
        {
            date = m_Format.format(d);
        }
        return date;
    }
}
