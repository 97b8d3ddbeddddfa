/*
 * Draws a closing-price line chart with a filled area beneath it for the visible candles. Each
 * candle from the coordinate's start index is mapped to an x position by a fixed interval and to a
 * y position by a linear scale between the coordinate's min and max values. A single pass both
 * draws line segments and dots and builds a closed Path down to the layer bottom. That path is
 * then filled with a translucent version of the system background color, either flat or as a
 * vertical gradient.
 */
package com.gallerex.control.ChartView.Layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;

import com.gallerex.control.ChartView.Axis.Coordinate;
import com.gallerex.core.manager.data.quote.ChartCandle;

import java.util.List;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;

/**
 * Area chart layer, identified to its owner as ChartTypeEnum.AREA.
 */
class AreaLayer extends BasicLayer {

    public AreaLayer() {
    }

    @Override
    public ChartTypeEnum getLayerTypeEnum() {
        return ChartTypeEnum.AREA;
    }

    @Override
    public void onDrawLayer(Canvas canvas, Paint paint, Point crossPoint) {
        List<ChartCandle> arrDataList = m_callback.getCandleDataList();
        // A null or empty candle list draws nothing and leaves the paint untouched.
        if (arrDataList != null && arrDataList.size() > 0) {
            int iDataSize = arrDataList.size();

            Coordinate coordinate = m_callback.getCoordinate();

            final int iStartIndex = coordinate.getStartIndex();

            final float fXFirstPos = coordinate.getXFirstPosition();
            final float fXInterval = coordinate.getXInterval();
            final float fYFirstPos = coordinate.getYFirstPosition();
            // Y轴以最大值为原点
            final float dbYOriginValue = coordinate.getMaxValue();

            final float minValue = coordinate.getMinValue();
            final float dbMinValue = (float) minValue;
            // The value span mapped onto the pixel span below.
            final float totalHeightValue = (float) (dbYOriginValue - minValue);
            // Pixel height of the plot, the number of Y intervals times their height.
            final float totalHeight = coordinate.getYIntervalCount() * coordinate.getYInterval();

            RectF layerRectF = coordinate.getLayerRectF();
            float preX = 0.0f, preY = 0.0f;
            Path path = new Path();
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // Line, dots and fill all start from the system background color, and the fill later
            // replaces it with a translucent variant.
            paint.setColor(m_callback.getSysBgColor());
            // Tracks the smallest Y, the highest point drawn, so the gradient starts at the top of
            // the curve. It is seeded with the first Y position.
            float gradientTopY = coordinate.getYFirstPosition();

            for (int i = iStartIndex; i < iDataSize; ++i) {

                ChartCandle entity = arrDataList.get(i);
                final float dbClosePrice = (float) entity.getClose();
                final float xValue = fXFirstPos + (i - iStartIndex) * fXInterval;
                // Maps the value linearly, with min at fYFirstPos and higher values moving up.
                // With first Y 400, min 10, max 20 and height 200, a close of 15 gives 400 -
                // 5*200/10 = 300.
                final float yValue =
                                fYFirstPos - (dbClosePrice - dbMinValue) * totalHeight
                                                / totalHeightValue;
                gradientTopY = gradientTopY < yValue ? gradientTopY : yValue;

                // Segments join each point to the previous one, so the first point only gets a
                // dot.
                if (i != iStartIndex) {
                    canvas.drawLine(preX, preY, xValue, yValue, paint);
                }
                canvas.drawCircle(xValue, yValue, 3, paint);

                // The path starts at the layer bottom below the first point, which sits at
                // fXFirstPos, then rises to its value.
                if (i == iStartIndex) {
                    path.moveTo(fXFirstPos, layerRectF.bottom);
                    path.lineTo(fXFirstPos, yValue);
                }
                path.lineTo(xValue, yValue);
                // After the last candle the path drops to the bottom and returns to the start,
                // closing the fill region.
                if (i == iDataSize - 1) {
                    path.lineTo(xValue, layerRectF.bottom);
                    path.lineTo(fXFirstPos, layerRectF.bottom);
                }

                preX = xValue;
                preY = yValue;
            }

            // The gradient runs vertically from the highest point to the layer bottom. Its alpha
            // falls from a fifth to a tenth of the background color's alpha.
            if (m_bGradient) {
                // 渐变色
                LinearGradient backGradient =
                                new LinearGradient(
                                                0,
                                                gradientTopY,
                                                0,
                                                layerRectF.bottom,
                                                new int[] {
                                                                Color.argb(
                                                                                Color.alpha(m_callback
                                                                                                .getSysBgColor()) / 5,
                                                                                Color.red(m_callback
                                                                                                .getSysBgColor()),
                                                                                Color.green(m_callback
                                                                                                .getSysBgColor()),
                                                                                Color.blue(m_callback
                                                                                                .getSysBgColor())),
                                                                Color.argb(
                                                                                Color.alpha(m_callback
                                                                                                .getSysBgColor()) / 10,
                                                                                Color.red(m_callback
                                                                                                .getSysBgColor()),
                                                                                Color.green(m_callback
                                                                                                .getSysBgColor()),
                                                                                Color.blue(m_callback
                                                                                                .getSysBgColor())) },
                                                null, Shader.TileMode.CLAMP);
                // The shader overrides the paint color for the fill.
                paint.setShader(backGradient);
            } else {
                // Without a gradient, the fill uses a flat fifth of the background alpha.
                paint.setColor(Color.argb(Color.alpha(m_callback.getSysBgColor()) / 5, Color.red(m_callback.getSysBgColor()),
                                Color.green(m_callback.getSysBgColor()),
                                Color.blue(m_callback.getSysBgColor())));
            }
            canvas.drawPath(path, paint);
            // Resets the paint so the shader does not carry over into later layers.
            paint.reset();
            paint.setAntiAlias(true);

        }
    }
}
