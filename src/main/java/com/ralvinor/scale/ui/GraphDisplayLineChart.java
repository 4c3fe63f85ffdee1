/*
 * Builds an AChartEngine line chart from a list of per-slot values, where the list index is the x
 * position and the value is y. The constructor creates the renderers and view, then fills the
 * series and axis ranges, then repaints. Values of zero or less are not plotted. Optional
 * ExtendPoints can extend the line beyond the first and last slot. Tapping the chart shows a toast
 * with the slot's label, value and unit. The toast is kept on the caller fragment so that a new
 * tap cancels the previous one.
 */
package com.ralvinor.scale.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.ralvinor.scale.R;
import com.ralvinor.scale.fragment.HistoryChartFragment;
import com.ralvinor.scale.util.Log;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphDisplayLineChart {

    // common
    private final static String TAG = "GraphDisplayLineChart";
    /**
     * Indexed by x position. The click handler and the label setup both read labels by data index.
     */
    private ArrayList<String> mXLabels;
    private Context mContext;
    private String mUnit;
    private ExtendPoints mExtendPoints;

    // line
    private TimeSeries mDataSeries;
    private XYSeriesRenderer mLineRenderer = new XYSeriesRenderer();
    private XYMultipleSeriesDataset mChartDataSet = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mChartRenderer = new XYMultipleSeriesRenderer();
    private GraphicalView mGraphicalView;

    /**
     * Holds only the in-range (index, value) pairs that were plotted, not extension or placeholder
     * points; the click handler searches it for the nearest point.
     */
    private ArrayList<Pair<Double, Double>> mRawData;    // save the data
    private HistoryChartFragment mCallerFragment;

    /**
     * The data is plotted once here; nothing in this class replaces it afterwards.
     */
    public GraphDisplayLineChart(HistoryChartFragment callerFragment, ArrayList<Double> values, int colorResId,
                                 ArrayList<String> XLabels, boolean isFour, int unitId, ExtendPoints extendPoints){
        mCallerFragment = callerFragment;
        mContext = callerFragment.getActivity();
        int color = ContextCompat.getColor(mContext, colorResId);
        createChart(mContext, color);
        mXLabels = XLabels;
        mExtendPoints = extendPoints;

        // A unitId of 0 means no unit, so the toast text ends with the value and a trailing space.
        if (unitId != 0){
            mUnit = mContext.getString(unitId);
        }else{
            mUnit = "";
        }

        // Must run after createChart, because it writes into the series and renderer created
        // there.
        putData(values, isFour);
        repaint();
    }

    public GraphicalView getView(){
        return mGraphicalView;
    }

    /*
     * ---------------------------------------------------------------------------------------------
     * private methods for graph creation and data refresh below
     * ---------------------------------------------------------------------------------------------
     */

    private void createChart(Context context, int color){
        Log.d(TAG, "create chart");
        mContext = context;
        mDataSeries = new TimeSeries("");
        mRawData = new ArrayList<>();
        mChartDataSet.addSeries(mDataSeries);
        mLineRenderer.setColor(color);
        mLineRenderer.setLineWidth(mContext.getResources().getDimension(R.dimen.dp2));
        mLineRenderer.setPointStyle(PointStyle.CIRCLE);
        mLineRenderer.setPointStrokeWidth(mContext.getResources().getDimension(R.dimen.dp5));

        mChartRenderer.setMarginsColor(Color.WHITE);
        mChartRenderer.setXAxisColor(ContextCompat.getColor(mContext, R.color.colorDashboardDeepGrey));
        mChartRenderer.setYAxisColor(Color.WHITE);
        mChartRenderer.setShowGrid(false);
        mChartRenderer.setLabelsTextSize(mContext.getResources().getDimension(R.dimen.sp20));
        mChartRenderer.setShowLegend(false);
        mChartRenderer.setAntialiasing(true);
        mChartRenderer.setZoomButtonsVisible(false);
        mChartRenderer.setPanEnabled(false, false);
        mChartRenderer.setZoomEnabled(false, false);
        mChartRenderer.setYLabelsColor(0, Color.TRANSPARENT);
        mChartRenderer.setXLabelsColor(Color.BLACK);
        mChartRenderer.setXLabels(0);   // -- turn off default x labels
        // This overrides the sp20 size set above, so labels are drawn at sp13.
        mChartRenderer.setLabelsTextSize(mContext.getResources().getDimension(R.dimen.sp13));

        mChartRenderer.addSeriesRenderer(mLineRenderer);
        mGraphicalView = ChartFactory.getLineChartView(mContext, mChartDataSet, mChartRenderer);

        mGraphicalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the tap did not land on a plotted point.
                SeriesSelection currentSeriesAndPoint = mGraphicalView.getCurrentSeriesAndPoint();

                // Cancelling the previous toast first stops taps from queueing toasts one after
                // another.
                if (mCallerFragment.getContextToast()!=null) {
                    mCallerFragment.getContextToast().cancel();
                }

                if(currentSeriesAndPoint==null){
                    // -- no point hit directly, show the nearest point on the x axis
                    if (mRawData.size() > 0) {
                        // Starting at 100 means only a point within 100 x-units can be chosen. For
                        // a tap at x 3.4 with points at 2 and 5, the distances are 1.4 and 1.6, so
                        // point 2 is shown.
                        double distance = 100;
                        double xpoint = 0;
                        double ypoint = 0;

                        // Converts the last touch position to chart coordinates; xy[0] is the x
                        // value used in the search.
                        double[] xy = mGraphicalView.toRealPoint(0);
                        for (Pair<Double, Double> rawDatum : mRawData) {
                            if (distance > Math.abs(xy[0] - rawDatum.first)) {
                                distance = Math.abs(xy[0] - rawDatum.first);
                                xpoint = rawDatum.first;
                                ypoint = rawDatum.second;
                            }
                        }

                        // xpoint is a data index, so it maps straight back to its label. "%.01f"
                        // prints one decimal, so 72.46 shows as 72.5.
                        mCallerFragment.setContextToast(Toast.makeText(mContext, mXLabels.get((int) xpoint) + ", " + String
                                .format("%.01f", ypoint) + " " + mUnit, Toast.LENGTH_SHORT));
                        mCallerFragment.getContextToast().show();
                    }
                }else{
                    // A hit point whose x lies outside the label indices, which can happen with an
                    // extension point, shows no toast.
                    int xIndex = (int) currentSeriesAndPoint.getXValue();
                    if (xIndex >= 0 && xIndex < mXLabels.size()) {
                        mCallerFragment.setContextToast(Toast.makeText(mContext, mXLabels.get(xIndex) + ", " +
                                String.format("%.01f",currentSeriesAndPoint.getValue()) + " " + mUnit, Toast.LENGTH_SHORT));
                        mCallerFragment.getContextToast().show();
                    }
                }
            }
        });
    }

    private void putData(ArrayList<Double> xyValues, boolean isFour){

        // With 7 values the axis runs from -1 to 7, one slot of margin on each side. Otherwise it
        // gets two slots, so 30 values give -2 to 31.
        if (xyValues.size() == 7){
            mChartRenderer.setXAxisMin(-1);
            mChartRenderer.setXAxisMax(xyValues.size());
        }else{
            mChartRenderer.setXAxisMin(-2);
            mChartRenderer.setXAxisMax(xyValues.size() + 1);
        }

        // Seeding from the pre point, else the post point, else the first positive value keeps min
        // from being pulled down to 0. With no positive value and no extension point, both stay 0.
        double maxY = 0;
        double minY = 0;

        if (mExtendPoints.mPrePoint != null){
            maxY = mExtendPoints.mPrePoint.y;
            minY = mExtendPoints.mPrePoint.y;
        }else if (mExtendPoints.mPostPoint != null){
            maxY = mExtendPoints.mPostPoint.y;
            minY = mExtendPoints.mPostPoint.y;
        }else if (xyValues.size() > 0){
            for (double y : xyValues){
                if (y > 0){

                    maxY = y;
                    minY = y;

                    break;
                }
            }
        }

        boolean hasPoint = false;
        for (int i = 0; i != xyValues.size(); i++){

            double y = xyValues.get(i);

            // Values of zero or less count as no reading and are skipped entirely, including from
            // min and max.
            if (y > 0){

                hasPoint = true;
                mDataSeries.add(i, xyValues.get(i));
                mRawData.add(new Pair<>((double) i, xyValues.get(i)));

                maxY = Math.max(maxY, y);
                minY = Math.min(minY, y);
            }
        }

        // Extension points always widen the y range, but are added to the series only when at
        // least one in-range value was plotted.
        if (mExtendPoints.mPrePoint != null){
            maxY = Math.max(maxY, mExtendPoints.mPrePoint.y);
            minY = Math.min(minY, mExtendPoints.mPrePoint.y);

            if (hasPoint == true){
                mDataSeries.add(mExtendPoints.mPrePoint.x, mExtendPoints.mPrePoint.y);
            }
        }

        if (mExtendPoints.mPostPoint != null){
            maxY = Math.max(maxY, mExtendPoints.mPostPoint.y);
            minY = Math.min(minY, mExtendPoints.mPostPoint.y);

            if (hasPoint == true){
                mDataSeries.add(mExtendPoints.mPostPoint.x, mExtendPoints.mPostPoint.y);
            }
        }

        if (hasPoint == false) {

            // -- should draw a transparent line to avoid error when ymax equal to ymin
            mDataSeries.add(1, -10);
        }

        // Adding 1 keeps the range above zero when max equals min. For min 70 and max 74, the
        // range is 5 and the padding is about 0.714, so the axis spans about 69.29 to 74.71. With
        // no data it spans about -0.14 to 0.14, which leaves the placeholder at -10 off screen.
        double range_y = maxY - minY + 1;
        double padding = range_y / 7.0;

        mChartRenderer.setYAxisMin(minY - padding);
        mChartRenderer.setYAxisMax(maxY + padding);

        // -- show every label, or only the first, middle and last ones
        if (isFour == true) {

            for (int a = 0; a != mXLabels.size(); a++) {
                mChartRenderer.addXTextLabel(a, mXLabels.get(a));
            }
        } else {

            // The middle label sits at size/2 - 1, so 30 labels give labels at 0, 14 and 29.
            mChartRenderer.addXTextLabel(0, mXLabels.get(0));
            mChartRenderer.addXTextLabel(mXLabels.size() / 2 - 1, mXLabels.get(mXLabels.size() / 2 - 1));
            mChartRenderer.addXTextLabel(mXLabels.size() - 1, mXLabels.get(mXLabels.size() - 1));
        }
    }

    public void repaint(){
        mGraphicalView.repaint();
    }


    /**
     * Optional points drawn just before and after the shown range. Each one exists only when its
     * flag is true; otherwise it is null and its coordinates are ignored.
     */
    public static class ExtendPoints{

        public Point mPrePoint;
        public Point mPostPoint;

        public ExtendPoints(boolean isPreExist, double x1, double y1, boolean isPostExist, double x2, double y2){

            if (isPreExist == true){

                mPrePoint = new Point();
                mPrePoint.x = x1;
                mPrePoint.y = y1;
            }else{

                mPrePoint = null;
            }

            if (isPostExist == true){

                mPostPoint = new Point();
                mPostPoint.x = x2;
                mPostPoint.y = y2;
            }else{

                mPostPoint = null;
            }
        }
    }

    /**
     * A mutable x/y holder with no validation.
     */
    public static class Point{

        public double x;
        public double y;
    }
}
