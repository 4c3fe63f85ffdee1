/*
 * Keeps (x, y) points sorted by x; unlike AChartEngine's, it offers no getTitle.
 */
package org.achartengine.model;

import java.util.ArrayList;

/**
 * Stand-in for AChartEngine's TimeSeries: (x, y) points kept in order of x.
 */
public class TimeSeries {
    private final String mTitle;
    private final ArrayList<double[]> mPoints = new ArrayList<>();

    public TimeSeries(String title) {
        mTitle = title;
    }

    public void add(double x, double y) {
        int index = mPoints.size();
        while (index > 0 && mPoints.get(index - 1)[0] > x) {
            index--;
        }
        mPoints.add(index, new double[]{x, y});
    }

    public int getItemCount() {
        return mPoints.size();
    }

    public double getX(int index) {
        return mPoints.get(index)[0];
    }

    public double getY(int index) {
        return mPoints.get(index)[1];
    }
}
