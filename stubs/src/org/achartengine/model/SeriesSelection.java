package org.achartengine.model;

/**
 * Stand-in for AChartEngine's SeriesSelection: the series and point a tap picked, with its x and
 * y values.
 */
public class SeriesSelection {
    private final int mSeriesIndex;
    private final int mPointIndex;
    private final double mXValue;
    private final double mValue;

    public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
        mSeriesIndex = seriesIndex;
        mPointIndex = pointIndex;
        mXValue = xValue;
        mValue = value;
    }

    public double getXValue() {
        return mXValue;
    }

    public double getValue() {
        return mValue;
    }
}
