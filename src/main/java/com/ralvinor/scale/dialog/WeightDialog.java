/*
 * Lets the user pick a weight in kilograms or pounds on three digit wheels (hundreds, tens and
 * units). The stored weight is 100 times the figure ConvertUnit works with. init converts it to
 * pounds when mIsMetric is false, divides by 100, rounds and splits it across the wheels, and
 * getPickerKG reverses this when Save hands the result to the callback. Turning the first or
 * second wheel reruns updateRange, which narrows the lower wheels so the pick stays between 20 and
 * 180 kg or between 44 and 397 lb. onCreate must inflate the layout before setup looks up the
 * views.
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

public class WeightDialog extends BaseDialog {

    private TextView mCancel, mSave;
    private NumberPicker mPicker1, mPicker2, mPicker3;

    private CallBack mCb;

    private Context mContext;
    /**
     * Chooses both the unit label and which set of limits updateRange applies; it is fixed for the
     * life of the dialog.
     */
    private boolean mIsMetric;
    private int mWeight;
    private TextView mUnit;
    private View mTopView;

    public WeightDialog(Context context, int theme, int weight, boolean isMetric, CallBack cb) {
        super(context, theme);
        mContext = context;
        mCb = cb;
        mIsMetric = isMetric;
        mWeight = weight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_weight);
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
        mTopView = findViewById(R.id.top_view);
        mUnit = (TextView) findViewById(R.id.unit);
        // If init throws, setup returns early and the Save, Cancel and top-area clicks are never
        // wired, so none of them close the dialog.
        try {
            init(mIsMetric, mWeight);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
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
    }

    NumberPicker.OnValueChangeListener mOnValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            updateRange();
        }
    };

    /**
     * Metric: 0 in front allows 20–99, and 1 in front allows 100–179, or exactly 180 once the tens
     * reach 8. Pounds: 0 in front allows 44–99, 3 in front allows 300–397, and 1 or 2 in front
     * allow the full 00–99.
     */
    private void updateRange() {
        if (mIsMetric) {
            if (mPicker1.getValue() == 0) {
                mPicker2.setMinValue(2);
                mPicker2.setMaxValue(9);
                mPicker3.setMinValue(0);
                mPicker3.setMaxValue(9);
            } else if (mPicker1.getValue() == 1) {
                mPicker2.setMinValue(0);
                mPicker2.setMaxValue(8);
                if (mPicker2.getValue() == 8) {
                    mPicker3.setMinValue(0);
                    mPicker3.setMaxValue(0);
                } else {
                    mPicker3.setMinValue(0);
                    mPicker3.setMaxValue(9);
                }
            }
        } else {
            if (mPicker1.getValue() == 0) {
                mPicker2.setMinValue(4);
                mPicker2.setMaxValue(9);
                if (mPicker2.getValue() == 4) {
                    mPicker3.setMinValue(4);
                    mPicker3.setMaxValue(9);
                } else {
                    mPicker3.setMinValue(0);
                    mPicker3.setMaxValue(9);
                }
            } else if (mPicker1.getValue() == 3) {
                mPicker2.setMinValue(0);
                mPicker2.setMaxValue(9);
                if (mPicker2.getValue() == 9) {
                    mPicker3.setMinValue(0);
                    mPicker3.setMaxValue(7);
                } else {
                    mPicker3.setMinValue(0);
                    mPicker3.setMaxValue(9);
                }
            } else {
                mPicker2.setMinValue(0);
                mPicker2.setMaxValue(9);
                mPicker3.setMinValue(0);
                mPicker3.setMaxValue(9);
            }
        }
    }

    private void init(boolean isMetric, double v) {
        // For pounds this variable holds the converted pound figure despite its name, still scaled
        // by 100.
        double kg = !isMetric ? ConvertUnit.convertKGtoLBS(v) : v;
        // Example (metric): 7050 / 100 is 70.5, which Math.round takes to 71, so the wheels read
        // 0, 7 and 1.
        int newV = (int) Math.round(kg / 100);
        mUnit.setText(mContext.getString(isMetric ? R.string.settings_weight_unit_kg : R.string.settings_weight_unit_lbs));

        mPicker1.setMinValue(0);
        // Two hundreds values for kilograms (0–1) and four for pounds (0–3).
        mPicker1.setMaxValue(isMetric ? 1 : 3);
        mPicker1.setWrapSelectorWheel(false);
        mPicker1.setOnValueChangedListener(mOnValueChangeListener);
        mPicker2.setMinValue(0);
        mPicker2.setMaxValue(9);
        mPicker2.setWrapSelectorWheel(true);
        mPicker2.setOnValueChangedListener(mOnValueChangeListener);
        mPicker3.setMinValue(0);
        mPicker3.setMaxValue(9);
        mPicker3.setWrapSelectorWheel(true);

        int v1 = (int) Math.floor(newV / 100);
        int v2 = (int) Math.floor((newV % 100) / 10);
        int v3 = Math.round((newV % 100) % 10);

        mPicker1.setValue(v1);
        mPicker2.setValue(v2);
        mPicker3.setValue(v3);

        // Runs after the values are set so the limits are chosen from the starting digits.
        updateRange();
    }

    private View.OnClickListener mSaveOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCb != null) {
                // Save only reports a value and closes when a callback was given.
                mCb.onSuccess(getPickerKG());
                onBackPressed();
            }
        }
    };

    private double getPickerKG() {
        // Reassembles the digits, so 0, 7 and 1 give 71, which returns 7100 for metric. For
        // pounds, ConvertUnit turns the figure back to kilograms before the same ×100 scaling.
        int result = (mPicker1.getValue() * 100 + mPicker2.getValue() * 10 + mPicker3.getValue());
        if (!mIsMetric) {
            return ConvertUnit.convertLBStoKG(result) * 100;
        }
        return result * 100;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
