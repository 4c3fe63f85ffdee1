/*
 * Stores how one series looks; unlike AChartEngine, point style is ignored and points are always
 * circles.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for AChartEngine's series renderer: how one series' line and points look.
 */
public class XYSeriesRenderer {
    private int mColor;
    private float mLineWidth = 1;
    private PointStyle mPointStyle;
    private float mPointStrokeWidth = 1;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        mPointStyle = pointStyle;
    }

    public void setPointStrokeWidth(float pointStrokeWidth) {
        mPointStrokeWidth = pointStrokeWidth;
    }

    public float getPointStrokeWidth() {
        return mPointStrokeWidth;
    }
}
