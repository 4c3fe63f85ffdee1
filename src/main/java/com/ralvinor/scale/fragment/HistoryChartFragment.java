/*
 * Shows the history screen: per-day line charts of weight and body-composition readings for one
 * week or one month, with arrows to step between periods and a popup to switch between week and
 * month. Navigation state is the pair mCurrentType and mCurrentOffset, where the offset counts
 * periods back from or ahead of the current one. getPeriod turns that pair into a range in epoch
 * seconds. drawAllCharts then fetches that range's records from the host activity, which must
 * implement ManagerUserDataListener, buckets them by day and rebuilds the charts. getExpendWeight
 * supplies the nearest records just outside the range, so lines can continue past the chart edges.
 */
package com.ralvinor.scale.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinor.scale.R;
import com.ralvinor.scale.listener.DisplayConnectionStateListener;
import com.ralvinor.scale.listener.ManagerUserDataListener;
import com.ralvinor.scale.manager.BleManager;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.WeightData;
import com.ralvinor.scale.ui.GraphDisplayLineChart;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also acts as a DisplayConnectionStateListener, so the host can push connection changes into the
 * status text once isReady reports true.
 */
public class HistoryChartFragment extends Fragment implements DisplayConnectionStateListener {
    /**
     * Argument keys let the fragment restore its setup from getArguments() when it is recreated,
     * not only from fields set in newInstance.
     */
    private static final String ARGUMENT_FIELD_CONNECTION_STATE = "connection_state";
    private static final String ARGUMENT_FIELD_IS_METRIC = "is_metric";

    private TextView mConnectionState;
    /**
     * Chooses kilograms or pounds for the weight chart and its unit label; the other charts do not
     * depend on it.
     */
    private boolean mIsMetric;
    /**
     * The current chart type and offset are the only navigation state; offset 0 is the period
     * containing today, and -1 is the one before it.
     */
    private ChartType mCurrentType = ChartType.Week;
    private int mCurrentOffset = 0;

    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView ivCalendar;
    private TextView tvTitle;
    private TextView tvTime;

    /**
     * Held only so other code can reach it through getContextToast/setContextToast; this class
     * never shows it.
     */
    private Toast mCurrentToast;

    /**
     * Containers that the charts are inserted into; they are emptied and refilled on each redraw.
     */
    private FrameLayout mGraphViewWeight;
    private FrameLayout mGraphViewBMI;
    private FrameLayout mGraphViewFat;
    private FrameLayout mGraphViewWater;
    private FrameLayout mGraphViewMuscle;
    private FrameLayout mGraphViewVisceral;
    private FrameLayout mGraphViewBone;
    private FrameLayout mGraphViewAge;

    /**
     * Chart wrappers rebuilt on each redraw; mGraphMetabolism is built but not placed in any
     * container.
     */
    private GraphDisplayLineChart mGraphWeight;
    private GraphDisplayLineChart mGraphBMI;
    private GraphDisplayLineChart mGraphFat;
    private GraphDisplayLineChart mGraphWater;
    private GraphDisplayLineChart mGraphMuscle;
    private GraphDisplayLineChart mGraphVisceral;
    private GraphDisplayLineChart mGraphBone;
    private GraphDisplayLineChart mGraphMetabolism;
    private GraphDisplayLineChart mGraphAge;


    /**
     * Becomes true at the end of view creation, after the status TextView is bound, so
     * updateConnectionState is only valid once this is true.
     */
    private boolean mIsReady = false;
    /**
     * Writes the text resource for the given state into the status label; it needs onCreateView to
     * have bound mConnectionState first.
     */
    @Override
    public void updateConnectionState(BleManager.ConnectionState connectionState) {
        mConnectionState.setText(BleManager.getResIdForConnectionState(connectionState));
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * Result of getExpendWeight. The "Weight" fields hold the nearest record of any kind just
     * outside the period. The "Detail" fields hold the nearest record whose BMI is non-zero, which
     * feeds the body-composition charts. Each has-flag stays false when no such record was found.
     */
    public static class ExtendData
    {
        public boolean mHasPreDetail = false;
        public boolean mHasPreWeight = false;
        public boolean mHasPostDetail = false;
        public boolean mHasPostWeight = false;

        /**
         * X positions are day slots measured from the chart's first day; previous-period values
         * are negative and next-period values lie past the last day.
         */
        public double mPreDetailX;
        public double mPostDetailX;
        public WeightData mPreDetail = new WeightData();
        public WeightData mPostDetail = new WeightData();
        /**
         * Index 0 is the x position; index 1 is the record's raw weight, which drawAllCharts
         * divides by 100 to get kilograms.
         */
        public double[] mPreWeightPoint = new double[2];
        public double[] mPostWeightPoint = new double[2];
    }

    // Finds the nearest records in the previous and next periods, placed on the x axis outside the current period
    public ExtendData getExpendWeight() {
        ExtendData ret = new ExtendData();
        // Previous period: walks the list from its end, which yields the latest record first if
        // the list is in time order.
        Period preWeekPeriod = getPeriod(mCurrentType, mCurrentOffset - 1);
        ArrayList<WeightData> preWeekDataList = ((ManagerUserDataListener) getActivity()).GetWeightDataForHistoryChart(preWeekPeriod.mStart, preWeekPeriod.mEnd);
        int preDetailTotalDelta = 0;
        for (int i = preWeekDataList.size() - 1; i >= 0; --i){
            WeightData detail = preWeekDataList.get(i);
            // Whole days between the record and the last second of the previous period; integer
            // division drops any part day, so a record on that period's last day gives 0.
            int preDetailDelta = preWeekPeriod.mEnd;
            preDetailDelta -= (int)(detail.mRecordTS.getTimeInMillis() / 1000);
            preDetailDelta /= 60 * 60 * 24;
            // Maps the day gap to an x left of the chart with a gap before day 0: a gap of 0 gives
            // -3, and a gap of 2 gives -5.
            preDetailTotalDelta = -2 - preDetailDelta - 1;
            // A non-zero BMI marks a full body-composition record; it ends the search. A record
            // seen before it has already taken the weight point, so weight and detail can come
            // from different records.
            if (detail.mBMI != 0){
                if (!ret.mHasPreWeight){
                    ret.mHasPreWeight = true;
                    ret.mPreWeightPoint[0] = preDetailTotalDelta;
                    ret.mPreWeightPoint[1] = detail.mWeight;
                }
                ret.mHasPreDetail = true;
                ret.mPreDetailX = preDetailTotalDelta;
                ret.mPreDetail = detail;
                break;
            }
            else{
                // A weight-only record takes the weight point only if it is the first one seen,
                // and the search goes on looking for a detail record.
                if (!ret.mHasPreWeight){
                    ret.mHasPreWeight = true;
                    ret.mPreWeightPoint[0] = preDetailTotalDelta;
                    ret.mPreWeightPoint[1] = detail.mWeight;
                }
            }

        }

        // Next period: walks forward, so the earliest record in the list is checked first,
        // mirroring the previous-period search.
        Period postWeekPeriod = getPeriod(mCurrentType, mCurrentOffset + 1);
        ArrayList<WeightData> postWeekDataList = ((ManagerUserDataListener) getActivity()).GetWeightDataForHistoryChart(postWeekPeriod.mStart, postWeekPeriod.mEnd);
        int detailTotalDelta = 0;
        for (WeightData detail : postWeekDataList){
            int detailDelta = (int)(detail.mRecordTS.getTimeInMillis() / 1000) - postWeekPeriod.mStart;
            detailDelta /= 60 * 60 * 24;
            // Places the record past the last slot with a gap: for a 7-day week, a record on the
            // next period's first day gets x = 7 + 1 + 0 + 2 = 10.
            detailTotalDelta = getPeriod(mCurrentType, mCurrentOffset).mNumOfDay + 1 + detailDelta + 2;
            if (detail.mBMI != 0){
                if (!ret.mHasPostWeight){
                    ret.mHasPostWeight = true;
                    ret.mPostWeightPoint[0] = detailTotalDelta;
                    ret.mPostWeightPoint[1] = detail.mWeight;
                }
                ret.mHasPostDetail = true;
                ret.mPostDetailX = detailTotalDelta;
                ret.mPostDetail = detail;
                break;
            }
            else{
                if (!ret.mHasPostWeight){
                    ret.mHasPostWeight = true;
                    ret.mPostWeightPoint[0] = detailTotalDelta;
                    ret.mPostWeightPoint[1] = detail.mWeight;
                }
            }

        }
        return ret;
    }

    /**
     * Stores both settings as fragment arguments as well as in the field, so a fragment recreated
     * by the system still gets them in onCreateView.
     */
    public static HistoryChartFragment newInstance(boolean isMetric, BleManager.ConnectionState connectionState) {
        HistoryChartFragment fragment = new HistoryChartFragment();
        fragment.mIsMetric = isMetric;
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_FIELD_CONNECTION_STATE, connectionState.ordinal());
        args.putBoolean(ARGUMENT_FIELD_IS_METRIC, isMetric);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history_chart, container, false);
        Bundle args = getArguments();
        // The state travels as its enum ordinal, so the index is only valid while
        // BleManager.ConnectionState keeps its order.
        BleManager.ConnectionState connectionState = BleManager.ConnectionState.values()[args.getInt(ARGUMENT_FIELD_CONNECTION_STATE)];
        // Falls back to the field value when the argument is absent.
        mIsMetric = args.getBoolean(ARGUMENT_FIELD_IS_METRIC, mIsMetric);
        // initButton runs first because it binds the title view used by the popup. initView binds
        // the remaining views and ends by drawing the first week chart.
        initButton(v);
        initView(v);
        mIsReady = true;
        mCurrentToast = null;
        // Called after initView because it writes to mConnectionState, which initView binds.
        updateConnectionState(connectionState);

        return v;
    }

    public Toast getContextToast() {
        return mCurrentToast;
    }

    public void setContextToast(Toast contextToast) {
        this.mCurrentToast = contextToast;
    }

    /**
     * Binds the views, wires the previous/next arrows and draws the current week, so it must run
     * after the layout is inflated and before any redraw.
     */
    private void initView(View v) {
        mConnectionState = (TextView) v.findViewById(R.id.text_connect_state);

        mGraphViewWeight = (FrameLayout) v.findViewById(R.id.chart_weight);
        mGraphViewBMI = (FrameLayout) v.findViewById(R.id.chart_bmi);
        mGraphViewFat = (FrameLayout) v.findViewById(R.id.chart_fat);
        mGraphViewWater = (FrameLayout) v.findViewById(R.id.chart_water);
        mGraphViewMuscle = (FrameLayout) v.findViewById(R.id.chart_muscle);
        mGraphViewVisceral = (FrameLayout) v.findViewById(R.id.chart_visceral);
        mGraphViewBone = (FrameLayout) v.findViewById(R.id.chart_bone);
        mGraphViewAge = (FrameLayout) v.findViewById(R.id.chart_age);

        // Sizes every chart container after layout, when widths are known, to a 2:1 shape. All
        // eight containers share one LayoutParams built from the weight container's width; for
        // example, a width of 600 px gives a height of 300 px.
        mGraphViewWeight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mGraphViewWeight.getWidth();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width / 2);

                mGraphViewWeight.setLayoutParams(params);
                mGraphViewBMI.setLayoutParams(params);
                mGraphViewFat.setLayoutParams(params);
                mGraphViewWater.setLayoutParams(params);
                mGraphViewMuscle.setLayoutParams(params);
                mGraphViewVisceral.setLayoutParams(params);
                mGraphViewBone.setLayoutParams(params);
                mGraphViewAge.setLayoutParams(params);
            }
        });

        ivLeft = (ImageView)v.findViewById(R.id.btn_left);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Period period = getPeriod(mCurrentType, mCurrentOffset - 1);
                // Going back is allowed only when some record exists from epoch 0 through the end
                // of the earlier period, so the user cannot step back past the oldest data.
                boolean hasData = ((ManagerUserDataListener)getActivity()).CheckHasWeightDataInPeriod(0, period.mEnd);
                if (hasData) {
                    mCurrentOffset -= 1;
                    drawAllCharts();
                }
            }
        });

        ivRight = (ImageView)v.findViewById(R.id.btn_right);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Period period = getPeriod(mCurrentType, mCurrentOffset + 1);
                Calendar calendar = Calendar.getInstance();
                int now = (int) (calendar.getTimeInMillis() / 1000);
                // Going forward is allowed only while the next period starts before now, so the
                // newest reachable period is the one containing today.
                if (period.mStart < now) {
                    mCurrentOffset += 1;
                    drawAllCharts();
                }
            }
        });

        tvTime = (TextView)v.findViewById(R.id.history_time);

        // Every new view set starts on the current week, matching the field defaults.
        mCurrentType = ChartType.Week;
        mCurrentOffset = 0;
        drawAllCharts();
    }

    /**
     * Builds the range for a chart type and an offset from the current period. It starts from
     * local midnight today, and the returned mStart and mEnd are epoch seconds. mEnd is the last
     * second before the following period begins, so both bounds fall inside the period.
     */
    private Period getPeriod(ChartType type, int offset) {
        Calendar c = Calendar.getInstance();
        // Resets the time to 00:00:00.000 so the boundaries land on day starts.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);

        Period period = new Period();

        // Takes the month name from today's date, before the offset is applied.
        period.mMonthName = String.format("%tB", c);

        // Month view: day 1 of today's month shifted by offset months. Adding months to day 1
        // avoids rollover from days such as the 31st.
        if (type == ChartType.Month) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, offset);

            // Uses the shifted month's real length, so a 28-day month yields 28 x slots and a
            // 31-day month yields 31.
            period.mNumOfDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            period.mStart = (int)(c.getTimeInMillis() / 1000);
            c.add(Calendar.MONTH, 1);
            // Subtracting one second from the next month's start makes the range inclusive at both
            // ends.
            period.mEnd = (int)(c.getTimeInMillis() / 1000) - 1;
        }
        else {
            // Week view always has 7 slots, starting Monday; the range runs from Monday 00:00:00
            // to the last second of Sunday.
            c.add(Calendar.WEEK_OF_YEAR, offset);
            // Moves a Sunday back one week before snapping to Monday where weeks do not start on
            // Monday. This keeps that Sunday in the week that began the Monday before.
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && c.getFirstDayOfWeek() != Calendar.MONDAY) {
                c.add(Calendar.WEEK_OF_YEAR, -1);
            }
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            period.mNumOfDay = 7;
            period.mStart = (int)(c.getTimeInMillis() / 1000);
            c.add(Calendar.WEEK_OF_YEAR, 1);
            period.mEnd = (int)(c.getTimeInMillis() / 1000) - 1;
        }
        return period;
    }

    /**
     * Redraws the whole screen for the current type and offset: the title text, one value per day
     * for each metric, the x labels, the charts and the no-data overlays.
     */
    private void drawAllCharts() {
        Period period = getPeriod(mCurrentType, mCurrentOffset);

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.setTimeInMillis(((long)period.mStart) * 1000);
        endCal.setTimeInMillis(((long)period.mEnd) * 1000);
        String timeStr;
        // Resets the default size and padding on each call, so leaving a "this week" or "last
        // week" view drops the smaller styling those branches apply.
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp20));
        tvTime.setPadding(0, (int)getResources().getDimension(R.dimen.dp20), 0, (int)getResources().getDimension(R.dimen.dp20));


        // Offsets 0 and -1 get named titles. A week title has two lines: the label, then the date
        // range as start day, end day, end month and end year.
        if (mCurrentOffset == 0) {
            timeStr = String.format("%1$td - %2$td %2$tb %2$tY", startCal, endCal);
            if (mCurrentType == ChartType.Week) {
                tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp17));
                tvTime.setPadding(0, (int)getResources().getDimension(R.dimen.dp15), 0, (int)getResources().getDimension(R.dimen.dp15));


                String str1 = getResources().getString(R.string.history_time_this_week);
                str1 += "\n";
                str1 += timeStr;
                SpannableString spanStr = new SpannableString(str1);
                // Text from index 9 to the end is drawn at 0.764 of the base size, so the date
                // line appears smaller than the label.
                spanStr.setSpan(new RelativeSizeSpan(0.764f), 9, str1.length(), 0);
                tvTime.setText(spanStr);
            }
            else if (mCurrentType == ChartType.Month) {
                tvTime.setText(R.string.history_time_this_month);
            }
        }
        else if (mCurrentOffset == -1) {
            // Same layout as the current-period case, using the "last" strings.
            timeStr = String.format("%1$td - %2$td %2$tb %2$tY", startCal, endCal);
            if (mCurrentType == ChartType.Week) {
                tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp17));
                tvTime.setPadding(0, (int)getResources().getDimension(R.dimen.dp15), 0, (int)getResources().getDimension(R.dimen.dp15));

                String str1 = getResources().getString(R.string.history_time_last_week);
                str1 += "\n";
                str1 += timeStr;
                SpannableString spanStr = new SpannableString(str1);
                spanStr.setSpan(new RelativeSizeSpan(0.764f), 9, str1.length(), 0);
                tvTime.setText(spanStr);
            }
            else if (mCurrentType == ChartType.Month)
                tvTime.setText(R.string.history_time_last_month);
        }
        else {
            // Other offsets show only the date range, at the default size.
            timeStr = String.format("%1$td - %2$td %2$tb %2$tY", startCal, endCal);
            tvTime.setText(timeStr);
        }

        ArrayList<WeightData> weightDataList = ((ManagerUserDataListener)getActivity()).GetWeightDataForHistoryChart(period.mStart, period.mEnd);

        // Fetched on each redraw, because the neighbouring periods change with the offset.
        ExtendData expandData = getExpendWeight();

        ArrayList<Double> weightValues = new ArrayList<Double>();
        ArrayList<Double> bmiValues = new ArrayList<Double>();
        ArrayList<Double> fatValues = new ArrayList<Double>();
        ArrayList<Double> waterValues = new ArrayList<Double>();
        ArrayList<Double> muscleValues = new ArrayList<Double>();
        ArrayList<Double> visceralValues = new ArrayList<Double>();
        ArrayList<Double> boneValues = new ArrayList<Double>();
        ArrayList<Double> metabolismValues = new ArrayList<Double>();
        ArrayList<Double> ageValues = new ArrayList<Double>();
        ArrayList<String> xLabels = new ArrayList<String>();

        int index;
        Calendar calendar = (Calendar) startCal.clone();
        // Pre-fills one slot per day with 0.0, which the charts and displayNoDataText take as "no
        // reading"; set() below needs the slots to exist.
        for (int i = 0; i != period.mNumOfDay; ++i) {
            weightValues.add(i, 0.0);
            bmiValues.add(i, 0.0);
            fatValues.add(i, 0.0);
            waterValues.add(i, 0.0);
            muscleValues.add(i, 0.0);
            visceralValues.add(i, 0.0);
            boneValues.add(i, 0.0);
            metabolismValues.add(i, 0.0);
            ageValues.add(i, 0.0);
        }

        // Chooses the calendar field that gives a record's slot: weekday for weeks, day of month
        // for months.
        int calFiled;
        if (mCurrentType == ChartType.Week) {
            calFiled = Calendar.DAY_OF_WEEK;
        }
        else {
            calFiled = Calendar.DAY_OF_MONTH;
        }

        // When several records fall on one day, the later one in the list overwrites the earlier,
        // so each day shows a single reading.
        for (WeightData record : weightDataList) {
            index = record.mRecordTS.get(calFiled);
            if (mCurrentType == ChartType.Week) {
                // Monday is the first day of the chart
                index -= 2;
                // Calendar numbers Sunday as 1 and Monday as 2, so after subtracting 2 Monday is
                // slot 0 and Sunday is -1, which wraps to slot 6.
                if (index < 0) index += 7;
            }
            else {
                // Day of month is 1-based, so day 1 goes to slot 0.
                index -= 1;
            }
            // From here the label loop works on the last record's calendar rather than the clone
            // of the period start; it still lies inside the period, so month names are unchanged.
            calendar = record.mRecordTS;
            // Stored values are hundredths, so dividing by 100 gives the display unit; for
            // example, a stored weight of 7250 becomes 72.5 kg, which is then converted when
            // imperial units are in use.
            if (mIsMetric) {
                weightValues.set(index, record.mWeight / 100.);
            }
            else {
                weightValues.set(index, ProfileData.convertKG2LBS(record.mWeight / 100.));
            }

            bmiValues.set(index, record.mBMI / 100.);
            fatValues.set(index, record.mFat / 100.);
            waterValues.set(index, record.mHydration / 100.);
            muscleValues.set(index, record.mMuscle / 100.);
            visceralValues.set(index, record.mVisceralFat / 100.);
            boneValues.set(index, record.mBodySubstance / 100.);
            metabolismValues.set(index, record.mMetabolism / 100.);
            // Metabolic age is stored unscaled, unlike the other metrics.
            ageValues.set(index, (double)record.mMetabolicAge);
        }

        // Builds one x label per slot in the same order as the values: weekday abbreviations
        // Monday to Sunday, or "day month" for each day of the month.
        for (int i = 0; i != period.mNumOfDay; ++i) {
            if (mCurrentType == ChartType.Week) {
                // For slots 0 to 5, t runs from 2 (Monday) to 7 (Saturday); slot 6 gives 8, which
                // is mapped to 1 (Sunday).
                int t = i +2;
                if(t>7){
                    calendar.set(Calendar.DAY_OF_WEEK, 1);
                }else {
                    calendar.set(Calendar.DAY_OF_WEEK, t);
                }
                xLabels.add(String.format("%1$ta", calendar));
            }
            else if (mCurrentType == ChartType.Month) {
                // Setting the day directly is correct here because the calendar already lies in
                // the charted month.
                calendar.set(Calendar.DAY_OF_MONTH, i + 1);
                xLabels.add(String.format("%1$td %1$tb", calendar));
            }

        }

        // Clears the old chart and any no-data text first, so redraws do not stack views on top of
        // each other.
        mGraphViewWeight.removeAllViews();
        mGraphViewBMI.removeAllViews();
        mGraphViewFat.removeAllViews();
        mGraphViewWater.removeAllViews();
        mGraphViewMuscle.removeAllViews();
        mGraphViewVisceral.removeAllViews();
        mGraphViewBone.removeAllViews();
        mGraphViewAge.removeAllViews();

        // The weight chart's edge points use the nearest record of any kind. The raw weight is
        // scaled by 100 and converted to pounds when needed, matching the in-period values.
        if (mIsMetric) {
            mGraphWeight = new GraphDisplayLineChart(
                    HistoryChartFragment.this,
                    weightValues,
                    R.color.colorHistoryWeight,
                    xLabels,
                    mCurrentType == ChartType.Week,
                    R.string.dashboard_common_unit_kg,
                    new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreWeight, expandData.mPreWeightPoint[0], expandData.mPreWeightPoint[1] / 100,
                            expandData.mHasPostWeight, expandData.mPostWeightPoint[0], expandData.mPostWeightPoint[1] / 100));
        }
        else {
            mGraphWeight = new GraphDisplayLineChart(
                    HistoryChartFragment.this,
                    weightValues,
                    R.color.colorHistoryWeight,
                    xLabels,
                    mCurrentType == ChartType.Week,
                    R.string.dashboard_common_unit_lb,
                    new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreWeight, expandData.mPreWeightPoint[0],
                            ProfileData.convertKG2LBS(expandData.mPreWeightPoint[1] / 100.),
                            expandData.mHasPostWeight, expandData.mPostWeightPoint[0],
                            ProfileData.convertKG2LBS(expandData.mPostWeightPoint[1] / 100.)));
        }

        mGraphViewWeight.addView(mGraphWeight.getView());

        // The other charts take their edge points from the nearest records with non-zero BMI. When
        // none was found, the has-flags are false and the default WeightData fills the values.
        mGraphBMI = new GraphDisplayLineChart(
                HistoryChartFragment.this,
                bmiValues,
                R.color.colorHistoryBMI,
                xLabels,
                mCurrentType == ChartType.Week,
                0,
                new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreDetail, expandData.mPreDetailX, expandData.mPreDetail.mBMI / 100.,
                        expandData.mHasPostDetail, expandData.mPostDetailX, expandData.mPostDetail.mBMI / 100.));
        mGraphViewBMI.addView(mGraphBMI.getView());

            mGraphFat = new GraphDisplayLineChart(
                    HistoryChartFragment.this,
                    fatValues,
                    R.color.colorHistoryFat,
                    xLabels,
                    mCurrentType == ChartType.Week,
                    R.string.history_unit_percentage,
                    new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreDetail, expandData.mPreDetailX, expandData.mPreDetail.mFat / 100.,
                            expandData.mHasPostDetail, expandData.mPostDetailX, expandData.mPostDetail.mFat / 100.));
        mGraphViewFat.addView(mGraphFat.getView());

            mGraphWater = new GraphDisplayLineChart(
                    HistoryChartFragment.this,
                    waterValues,
                    R.color.colorHistoryWater,
                    xLabels,
                    mCurrentType == ChartType.Week,
                    R.string.history_unit_percentage,
                    new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreDetail, expandData.mPreDetailX, expandData.mPreDetail.mHydration / 100.,
                            expandData.mHasPostDetail, expandData.mPostDetailX, expandData.mPostDetail.mHydration / 100.));
        mGraphViewWater.addView(mGraphWater.getView());

            mGraphMuscle = new GraphDisplayLineChart(
                    HistoryChartFragment.this,
                    muscleValues,
                    R.color.colorHistoryMuscle,
                    xLabels,
                    mCurrentType == ChartType.Week,
                    R.string.history_unit_percentage,
                    new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreDetail, expandData.mPreDetailX, expandData.mPreDetail.mMuscle / 100.,
                            expandData.mHasPostDetail, expandData.mPostDetailX, expandData.mPostDetail.mMuscle / 100.));
        mGraphViewMuscle.addView(mGraphMuscle.getView());

        mGraphVisceral = new GraphDisplayLineChart(
                HistoryChartFragment.this,
                visceralValues,
                R.color.colorHistoryVisceral,
                xLabels,
                mCurrentType == ChartType.Week,
                0,
                new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreDetail, expandData.mPreDetailX, expandData.mPreDetail.mVisceralFat / 100.,
                        expandData.mHasPostDetail, expandData.mPostDetailX, expandData.mPostDetail.mVisceralFat / 100.));
        mGraphViewVisceral.addView(mGraphVisceral.getView());

        mGraphBone = new GraphDisplayLineChart(
                HistoryChartFragment.this,
                boneValues,
                R.color.colorHistoryBone,
                xLabels,
                mCurrentType == ChartType.Week,
                R.string.history_unit_percentage,
                new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreDetail, expandData.mPreDetailX, expandData.mPreDetail.mBodySubstance / 100.,
                        expandData.mHasPostDetail, expandData.mPostDetailX, expandData.mPostDetail.mBodySubstance / 100.));
        mGraphViewBone.addView(mGraphBone.getView());

        mGraphMetabolism = new GraphDisplayLineChart(
                HistoryChartFragment.this,
                metabolismValues,
                R.color.colorHistoryMetabolism,
                xLabels,
                mCurrentType == ChartType.Week,
                R.string.history_unit_percentage,
                new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreDetail, expandData.mPreDetailX, expandData.mPreDetail.mMetabolism / 100.,
                        expandData.mHasPostDetail, expandData.mPostDetailX, expandData.mPostDetail.mMetabolism / 100.));

        mGraphAge = new GraphDisplayLineChart(
                HistoryChartFragment.this,
                ageValues,
                R.color.colorHistoryAge,
                xLabels,
                mCurrentType == ChartType.Week,
                0,
                new GraphDisplayLineChart.ExtendPoints(expandData.mHasPreDetail, expandData.mPreDetailX, (double) expandData.mPreDetail.mMetabolicAge,
                        expandData.mHasPostDetail, expandData.mPostDetailX, (double) expandData.mPostDetail.mMetabolicAge));
        mGraphViewAge.addView(mGraphAge.getView());

        // Runs after the charts are added, so the no-data text is the last child of each
        // FrameLayout and is drawn over the empty chart.
        displayNoDataText(weightValues, mGraphViewWeight);
        displayNoDataText(bmiValues, mGraphViewBMI);
        displayNoDataText(fatValues, mGraphViewFat);
        displayNoDataText(waterValues, mGraphViewWater);
        displayNoDataText(muscleValues, mGraphViewMuscle);
        displayNoDataText(visceralValues, mGraphViewVisceral);
        displayNoDataText(boneValues, mGraphViewBone);
        displayNoDataText(ageValues, mGraphViewAge);
    }

    /**
     * Adds a centred "no data" label over the container only when every value is zero; an empty
     * list also counts as no data.
     */
    private void displayNoDataText(ArrayList<Double> values, FrameLayout frameLayout) {
        boolean flag = true;
        for (double value: values) {
            if (value != 0) flag = false;
        }

        TextView tvNoData = new TextView(getActivity());
        tvNoData.setGravity(Gravity.CENTER);
        tvNoData.setTextColor(Color.BLACK);
        tvNoData.setText(getResources().getString(R.string.history_no_data));

        if (flag) {
            frameLayout.addView(tvNoData);
        }
    }

    /**
     * Binds the title and the calendar button and sets up a two-item popup: item id 0 selects week
     * and id 1 selects month.
     */
    private void initButton(View v) {
        ivCalendar = (ImageView)v.findViewById(R.id.btn_calendar);
        ivCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvTitle = (TextView)v.findViewById(R.id.history_title);

        final PopupMenu popupMenu = new PopupMenu(getActivity(), ivCalendar);

        popupMenu.getMenu().add(0, 0, 0, getActivity().getResources().getString(R.string.history_selector_week));
        popupMenu.getMenu().add(0, 1, 1, getActivity().getResources().getString(R.string.history_selector_month));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Switching type always returns to the current period, because an offset counted
                // in weeks would mean something else in months.
                mCurrentOffset = 0;
                int resId = 0;
                switch (item.getItemId()) {
                    case 0:
                        mCurrentType = ChartType.Week;
                        resId = R.string.history_title_week;
                        break;
                    case 1:
                        mCurrentType = ChartType.Month;
                        resId = R.string.history_title_month;
                        break;
                }
                drawAllCharts();
                tvTitle.setText(resId);
                // Returning false leaves the click unmarked as handled; the chart has already been
                // redrawn.
                return false;
            }
        });
        // Replaces the empty click listener set above; dismissing before showing keeps a single
        // popup open when the button is tapped again.
        ivCalendar.setOnClickListener(new View.OnClickListener() {            @Override
        public void onClick(View v) {
            if (popupMenu != null) {
                popupMenu.dismiss();
                popupMenu.show();
            }
        }
        });
    }

    enum ChartType {
        Month,
        Week
    }

    /**
     * A chart range: mNumOfDay is the number of x slots, and mStart and mEnd are inclusive bounds
     * in epoch seconds.
     */
    private class Period {
        String mMonthName;
        int mNumOfDay;
        int mStart;
        int mEnd;
    }

}
