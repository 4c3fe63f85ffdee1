/*
 * Lets the user pick a height on three digit wheels (hundreds, tens and units), limited to 100
 * through 250. onCreate inflates the layout and calls setup, which finds the views, wires the
 * dismiss and save clicks and seeds the wheels from the stored height through init. Stored values
 * are 100 times the number shown: init divides by 100 before splitting the value into digits, and
 * getPickerCM multiplies the digits back by 100 when Save hands the result to the callback. Each
 * change to the first or second wheel reruns updateRange so the tens and units limits follow the
 * leading digits.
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

public class HeightDialog extends BaseDialog {

    private TextView mCancel, mSave;
    private NumberPicker mPicker1, mPicker2, mPicker3;

    private CallBack mCb;

    private Context mContext;
    /**
     * -1 means no explicit start value, so setup falls back to mHeight.
     */
    private double mInitValue;
    /**
     * Height in the same scaled form getPickerCM returns; it stays 0 when the three-argument
     * constructor is used.
     */
    private int mHeight;
    private TextView mFtUnit, mUnit;

    private View mTopView;

    public HeightDialog(Context context, int theme, CallBack cb) {
        super(context, theme);
        mContext = context;
        mCb = cb;
        mInitValue = -1;
    }

    public HeightDialog(Context context, int theme, int height, CallBack cb) {
        super(context, theme);
        mContext = context;
        mCb = cb;
        mInitValue = -1;
        mHeight = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_height);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window is stretched to full screen with a transparent background, so the layout
        // itself draws everything around the picker panel.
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
        mTopView = findViewById(R.id.top_view);
        mSave.setOnClickListener(mSaveOnClick);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the area above the panel dismisses the dialog the same way Cancel does.
        mTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A failure while seeding the wheels is only logged; the dialog still shows with whatever
        // ranges were already set.
        try {
            if (mInitValue > 0) {
                init(mInitValue);
            } else {
                init(mHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    NumberPicker.OnValueChangeListener mOnValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            updateRange();
        }
    };

    /**
     * With 1 in front, any value from 100 to 199 is allowed. With 2 in front the tens stop at 5,
     * and at 25 the units are pinned to 0, so 250 is the top. Only the first two wheels carry the
     * listener, since the units wheel never changes a limit.
     */
    private void updateRange() {
        if (mPicker1.getValue() == 1) {
            mPicker2.setMaxValue(9);
            mPicker3.setMaxValue(9);
        } else {
            mPicker2.setMaxValue(5);
            if (mPicker2.getValue() == 5) {
                mPicker3.setMaxValue(0);
            } else {
                mPicker3.setMaxValue(9);
            }
        }
    }

    private void init(double cm) {
        mPicker1.setMinValue(1);
        mPicker1.setMaxValue(2);
        mPicker2.setMinValue(0);
        mPicker2.setMaxValue(9);
        mPicker3.setMinValue(0);
        mPicker3.setMaxValue(9);

        mPicker1.setWrapSelectorWheel(false);
        mPicker1.setOnValueChangedListener(mOnValueChangeListener);
        mPicker2.setWrapSelectorWheel(true);
        mPicker2.setOnValueChangedListener(mOnValueChangeListener);
        mPicker3.setWrapSelectorWheel(true);

        // Example: 17500 / 100 gives 175, split into 1, 7 and 5. Math.round rounds to the nearest
        // whole number, so 17560 becomes 176.
        int value = (int) Math.round(cm / 100);
        int v1 = (int) Math.floor(value / 100);
        int v2 = (int) Math.floor((value % 100) / 10);
        int v3 = Math.round((value % 100) % 10);
        mPicker1.setValue(v1);
        mPicker2.setValue(v2);
        mPicker3.setValue(v3);
        // Called after the values are set so the limits match the starting digits rather than the
        // wide 0–9 defaults above.
        updateRange();
    }

    private View.OnClickListener mSaveOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback receives the scaled value; for example, wheels 1, 7 and 5 give 17500.
            mCb.onSuccess(getPickerCM());
            onBackPressed();
        }
    };

    private double getPickerCM(){
        return  (mPicker1.getValue() * 100 + mPicker2.getValue() * 10 + mPicker3.getValue()) * 100;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
