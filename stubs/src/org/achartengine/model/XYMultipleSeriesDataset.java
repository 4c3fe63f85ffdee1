package org.achartengine.model;

import java.util.ArrayList;

/**
 * Stand-in for AChartEngine's dataset: the series a chart draws.
 */
public class XYMultipleSeriesDataset {
    private final ArrayList<TimeSeries> mSeries = new ArrayList<>();

    public void addSeries(TimeSeries series) {
        mSeries.add(series);
    }

    public int getSeriesCount() {
        return mSeries.size();
    }

    public TimeSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
