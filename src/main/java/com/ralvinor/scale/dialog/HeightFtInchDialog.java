/*
 * Lets the user pick a height in feet and inches on the shared height layout, using its first two
 * wheels for feet and inches and hiding the third. onCreate inflates the layout and runs setup,
 * which relabels the units, wires the dismiss and save clicks and calls init to seed the wheels
 * from the stored height through ConvertUnit. Turning the feet wheel reruns updateRange, which
 * narrows the inch wheel at the shortest and tallest foot values. Save turns the pair back into a
 * scaled height with ConvertUnit and passes it to the callback.
 */
package com.ralvinor.scale.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.util.CallBack;
import com.ralvinor.scale.util.ConvertUnit;

public class HeightFtInchDialog extends BaseDialog {

    private TextView mCancel, mSave;
    private NumberPicker mPicker1, mPicker2, mPicker3;
    private TextView mFtUnit, mUnit;

    private Context mContext;
    /**
     * -1 until init runs, meaning no explicit start value; init then copies mHeight into it.
     */
    private double mInitValue;
    private int mHeight;

    private CallBack mCb;

    private View mTopView;

    public HeightFtInchDialog(Context context, int theme, CallBack cb) {
        super(context, theme);
        mCb = cb;
        mContext = context;
        mInitValue = -1;
    }

    public HeightFtInchDialog(Context context, int theme, int height, CallBack cb) {
        super(context, theme);
        mCb = cb;
        mContext = context;
        mInitValue = -1;
        mHeight = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_height);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, R.color.transparent)));
        setup();
    }

    private void setup() {
        mCancel = (TextView) findViewById(R.id.cancel);
        mSave = (TextView) findViewById(R.id.save);
        mPicker1 = (NumberPicker) findViewById(R.id.picker1);
        mPicker2 = (NumberPicker) findViewById(R.id.picker2);
        mPicker3 = (NumberPicker) findViewById(R.id.picker3);
        mFtUnit = (TextView) findViewById(R.id.unit_ft);
        mUnit = (TextView) findViewById(R.id.unit);
        // The layout is shared with the metric height picker, so here the feet label is turned on,
        // the unit label is set to inches and the third digit wheel is hidden.
        mFtUnit.setVisibility(View.VISIBLE);
        mUnit.setText(mContext.getString(R.string.settings_height_unit_inches));
        mPicker3.setVisibility(View.GONE);
        mTopView = findViewById(R.id.top_view);
        mSave.setOnClickListener(mSaveOnClick);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        init();
    }

    NumberPicker.OnValueChangeListener mOnValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            updateRange();
        }
    };

    /**
     * Keeps the pick between 3 ft 4 in and 8 ft 2 in. At 3 ft the inches start at 4, at 8 ft they
     * stop at 2, and any foot value in between allows 0–11. Only the feet wheel has this listener,
     * because the inch value never changes a limit.
     */
    void updateRange() {
        if (mPicker1.getValue() == 3) {
            mPicker2.setMinValue(4);
            mPicker2.setMaxValue(11);
        } else if (mPicker1.getValue() == 8) {
            mPicker2.setMinValue(0);
            mPicker2.setMaxValue(2);
        } else {
            mPicker2.setMinValue(0);
            mPicker2.setMaxValue(11);
        }
    }

    private void init() {
        // Fallback of 6 ft 0 in, kept when the conversion below throws.
        int v1 = 6;
        int v2 = 0;

        try {
            if (mInitValue < 0) {
                mInitValue = mHeight;
            }
            // The stored height is 100 times the value ConvertUnit works with, so it is divided
            // down first; getPickerCM multiplies by 100 on the way back.
            double ftValue = mInitValue / 100;
            v1 = ConvertUnit.convertCMSplitFeet(ftValue);
            v2 = ConvertUnit.convertCMSplitInch(ftValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPicker1.setMinValue(3);
        mPicker1.setMaxValue(8);
        mPicker1.setWrapSelectorWheel(false);
        mPicker1.setOnValueChangedListener(mOnValueChangeListener);

        mPicker2.setMinValue(0);
        mPicker2.setMaxValue(11);
        mPicker2.setWrapSelectorWheel(true);

        // Values are set after the ranges, and updateRange runs last so the inch limits match the
        // starting foot value.
        mPicker1.setValue(v1);
        mPicker2.setValue(v2);

        updateRange();
    }

    private View.OnClickListener mSaveOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no callback, Save neither reports a value nor closes the dialog.
            if (mCb != null) {
                mCb.onSuccess(getPickerCM());
                onBackPressed();
            }
        }
    };

    private double getPickerCM() {
        double value = ConvertUnit.convertFtIntoCM(mPicker1.getValue(), mPicker2.getValue());
        return value * 100;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
