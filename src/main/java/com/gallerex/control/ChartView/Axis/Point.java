/*
 * Holds one axis tick: a line segment from a start point to an end point, a label with a show
 * flag, and an interval count that MoveCoordinate sets to the tick's 1-based position. Label, flag
 * and count are fixed at construction, while the four coordinates have setters so they can be
 * assigned after the tick is built with zero coordinates.
 */
package com.gallerex.control.ChartView.Axis;

public class Point {
    private float m_fStartX;

    private float m_fStartY;

    private float m_fEndX;

    private float m_fEndY;

    private boolean m_bShowText;

    private String m_strText;

    /**
     * This is the 1-based position of the tick: the candle offset within the window on the X axis,
     * or the gridline number on the Y axis.
     */
    private int m_nIntervalCount;

    public Point(float f_fStartX, float f_fStartY, float f_fEndX,
                 float f_fEndY, boolean f_bShowText, String f_strText, int f_nIntervalCount) {
        this.m_fStartX = f_fStartX;
        this.m_fStartY = f_fStartY;
        this.m_fEndX = f_fEndX;
        this.m_fEndY = f_fEndY;
        this.m_bShowText = f_bShowText;
        this.m_strText = f_strText;
        this.m_nIntervalCount = f_nIntervalCount;
    }

    public float getEndX() {
        return m_fEndX;
    }

    public float getEndY() {
        return m_fEndY;
    }

    public int getIntervalCount() {
        return m_nIntervalCount;
    }

    public float getStartX() {
        return m_fStartX;
    }

    public float getStartY() {
        return m_fStartY;
    }

    public String getText() {
        return m_strText;
    }

    public boolean isShowText() {
        return m_bShowText;
    }

    public void setEndX(float f_fEndX) {
        this.m_fEndX = f_fEndX;
    }

    public void setEndY(float f_fEndY) {
        this.m_fEndY = f_fEndY;
    }

    public void setStartX(float f_fStartX) {
        this.m_fStartX = f_fStartX;
    }

    public void setStartY(float f_fStartY) {
        this.m_fStartY = f_fStartY;
    }
}
