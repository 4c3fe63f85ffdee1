/*
 * Holds chart settings as plain fields; unlike AChartEngine, it keeps grid, legend, y label
 * colour, x label count, zoom buttons, pan and zoom with no getter, so they never take effect.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Stand-in for AChartEngine's chart renderer: axes, labels and the series renderers. It keeps
 * every setting it is given; GraphicalView draws with those that a plain chart needs.
 */
public class XYMultipleSeriesRenderer {
    private final ArrayList<XYSeriesRenderer> mSeriesRenderers = new ArrayList<>();
    private final LinkedHashMap<Double, String> mXTextLabels = new LinkedHashMap<>();
    private int mMarginsColor;
    private int mXAxisColor;
    private int mYAxisColor;
    private int mXLabelsColor;
    private int mYLabelsColor;
    private int mXLabels = 5;
    private float mLabelsTextSize = 10;
    private boolean mShowGrid;
    private boolean mShowLegend = true;
    private boolean mAntialiasing = true;
    private boolean mZoomButtonsVisible;
    private boolean[] mPanEnabled = {true, true};
    private boolean[] mZoomEnabled = {true, true};
    /**
     * Bounds start at 0 here, whereas AChartEngine fits unset bounds to the data.
     */
    private double mXAxisMin;
    private double mXAxisMax;
    private double mYAxisMin;
    private double mYAxisMax;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mSeriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mSeriesRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public LinkedHashMap<Double, String> getXTextLabels() {
        return mXTextLabels;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setXAxisColor(int color) {
        mXAxisColor = color;
    }

    public int getXAxisColor() {
        return mXAxisColor;
    }

    public void setYAxisColor(int color) {
        mYAxisColor = color;
    }

    public int getYAxisColor() {
        return mYAxisColor;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    /**
     * The chart has one y scale, so scale is always 0.
     */
    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor = color;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    public void setAntialiasing(boolean antialiasing) {
        mAntialiasing = antialiasing;
    }

    public boolean isAntialiasing() {
        return mAntialiasing;
    }

    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        mPanEnabled = new boolean[]{enabledX, enabledY};
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        mZoomEnabled = new boolean[]{enabledX, enabledY};
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }
}
