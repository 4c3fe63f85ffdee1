/*
 * Lets the user fill in gender, name, birthday, height, current weight and goal weight during
 * sign-up, writing each choice straight into the profile object that the hosting activity returns
 * from GetCurrentUserProfile. Every field is a TextView that opens a dialog, and the dialog's
 * confirm callback updates the profile before it updates the label. The labels start with fixed
 * placeholder text that this code does not write to the profile. Next hands control back to the
 * activity through SignUpAccount, which works from that shared profile.
 */
package com.ralvinor.scale.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.dialog.HeightDialog;
import com.ralvinor.scale.dialog.HeightFtInchDialog;
import com.ralvinor.scale.dialog.WeightDialog;
import com.ralvinor.scale.listener.SignUpProfileListener;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.util.CallBack;

import java.util.Calendar;

public class SignUpProfileFragment extends Fragment {

    ImageView ivMale;
    ImageView ivFemale;

    TextView mUsername;
    TextView mBirthday;
    TextView mHeight;
    TextView mWeight;
    TextView mWeightGoal;

    TextView tvNext;

    public static Fragment newInstance(){
        return new SignUpProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_signup_input_profile, container, false);
        // All views and handlers are set up in initButton; nothing is restored from
        // savedInstanceState here.
        initButton(layout);

        return layout;
    }

    /**
     * Casts the host activity on every call, so the activity must implement SignUpProfileListener;
     * the callbacks fetch the profile through here each time rather than holding a reference.
     */
    private SignUpProfileListener getSignUpListener(){
        return (SignUpProfileListener) getActivity();
    }

    private void initButton(View layout){
        ivMale = (ImageView) layout.findViewById(R.id.btn_male);
        ivFemale = (ImageView) layout.findViewById(R.id.btn_female);
        ivMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button is disabled and the other one enabled, so the pair acts as a
                // radio choice and a second tap on the selected button does nothing.
                ivMale.setEnabled(false);
                ivFemale.setEnabled(true);

                getSignUpListener().GetCurrentUserProfile().mIsMale = true;

                ivMale.setImageResource(R.drawable.icon_sign_up_male_on);
                ivFemale.setImageResource(R.drawable.icon_sign_up_female_off);
            }
        });

        ivFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivMale.setEnabled(true);
                ivFemale.setEnabled(false);

                getSignUpListener().GetCurrentUserProfile().mIsMale = false;

                ivMale.setImageResource(R.drawable.icon_sign_up_male_off);
                ivFemale.setImageResource(R.drawable.icon_sign_up_female_on);
            }
        });

        mUsername = (TextView) layout.findViewById(R.id.sign_up_name);
        // Placeholder shown until the user confirms a name; in this code mName is set only from
        // the dialog below.
        mUsername.setText("GLANCE");
        mUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText editText = new EditText(getActivity());
                editText.setSingleLine();
                editText.setText(mUsername.getText().toString());
                // Places the cursor after the existing text so typing appends to it.
                editText.setSelection(mUsername.getText().length());

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(editText);
                builder.setTitle(R.string.settings_username);
                builder.setPositiveButton(R.string.settings_dialog_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String x = String.valueOf(editText.getText());
                                // An empty entry is ignored, leaving both the profile name and the
                                // label unchanged.
                                if (x.length() > 0) {
                                    getSignUpListener().GetCurrentUserProfile().mName = x;
                                    mUsername.setText(x);
                                }
                            }
                        });

                builder.setNegativeButton(R.string.settings_dialog_cancel, null);
                builder.show();
            }
        });

        mBirthday = (TextView) layout.findViewById(R.id.sign_up_birthday);
        mBirthday.setText("1991-01-01");
        mBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is seeded from the date currently shown in the label, parsed with
                // getDate on a fresh ProfileData that is used for nothing else.
                final View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_datepicker, (ViewGroup) getActivity().findViewById(R.id.layout_datepicker));
                DatePicker dp = (DatePicker) layout.findViewById(R.id.date_picker);
                ProfileData userData = new ProfileData();
                Calendar c = Calendar.getInstance();
                c.setTime(userData.getDate((String) mBirthday.getText()));
                dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(layout);
                builder.setPositiveButton(R.string.settings_dialog_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DatePicker dp = (DatePicker) layout.findViewById(R.id.date_picker);
                                // DatePicker months are zero-based, hence the +1; the parts are
                                // not zero-padded, so 5 January 1991 becomes 1991-1-5.
                                String selectedDate = "" + dp.getYear() + "-" + (dp.getMonth() + 1) + "-" + dp.getDayOfMonth();
                                getSignUpListener().GetCurrentUserProfile().setBirthday(selectedDate);
                                // The label shows the profile's getBirthday result rather than
                                // selectedDate, so it displays the date as the profile returns it.
                                mBirthday.setText(getSignUpListener().GetCurrentUserProfile().getBirthday());
                            }
                        });
                builder.setNegativeButton(R.string.settings_dialog_cancel, null);
                builder.show();
            }
        });

        mHeight = (TextView) layout.findViewById(R.id.sign_up_height);
        // The placeholder 180 is plain text and is not scaled like dialog values; the profile's
        // mHeight stays as it was until a dialog confirms.
        mHeight.setText("180");
        mHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileData userData = getSignUpListener().GetCurrentUserProfile();
                // mIsMetric picks the dialog: HeightDialog when true, HeightFtInchDialog
                // otherwise; both are seeded with the stored mHeight.
                if (userData.mIsMetric) {
                    // The cancel listener does nothing, so dismissing the dialog leaves the
                    // profile and the label unchanged.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    };
                    final HeightDialog heightDialog = new HeightDialog(getActivity(), R.style.DialogSlideAnim,
                            userData.mHeight, new CallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            // The callback delivers a double that is truncated into mHeight, while
                            // the label shows it divided by 100 and rounded, so 17549.0 stores
                            // 17549 and displays 175.
                            double height = (double) object;
                            getSignUpListener().GetCurrentUserProfile().mHeight = (int) height;
                            mHeight.setText(String.format("%d ", (int) Math.round((height / 100))));
                        }
                    });
                    heightDialog.setOnCancelListener(cancelListener);
                    // The dialog is shown only while an activity is attached and not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        heightDialog.show();
                    }
                }else{
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    };
                    final HeightFtInchDialog heightFtInchDialog = new HeightFtInchDialog(getActivity(), R.style.DialogSlideAnim,
                            userData.mHeight, new CallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            double height = (double) object;
                            // The height is stored first because the label is built from the
                            // profile's getHeightFTInInches and getHeightInchInInches, which must
                            // see the new value; the text reads feet, unit text, inches, unit
                            // text.
                            getSignUpListener().GetCurrentUserProfile().mHeight = (int) height;
                            mHeight.setText("" + String.format("%d " + getResources().getString(R.string.settings_height_unit_ft) + " %d " + getResources().getString(R.string.settings_height_unit_inches),
                                    getSignUpListener().GetCurrentUserProfile().getHeightFTInInches(), getSignUpListener().GetCurrentUserProfile().getHeightInchInInches()));
                        }
                    });
                    heightFtInchDialog.setOnCancelListener(cancelListener);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        heightFtInchDialog.show();
                    }
                }
            }
        });

        mWeight = (TextView) layout.findViewById(R.id.sign_up_weight);
        // Like the other labels, 75 is display text only; mWeight keeps whatever the profile held
        // until the dialog confirms.
        mWeight.setText("75");
        mWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                };
                // The dialog is seeded with the stored weight and the profile's mIsMetric flag.
                WeightDialog weightDialog = new WeightDialog(getActivity(), R.style.DialogSlideAnim,
                        getSignUpListener().GetCurrentUserProfile().mWeight,
                        getSignUpListener().GetCurrentUserProfile().mIsMetric,
                        new CallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                // The value is rounded, not truncated, before storing, and it goes
                                // into both mWeight and mWeightStart, so the starting weight
                                // equals the entered weight. The label uses integer division, so
                                // 7549.6 rounds to 7550 and shows 75.
                                double object_d = (double) object;
                                try {
                                    int distance = (int) Math.round(object_d);
                                    getSignUpListener().GetCurrentUserProfile().mWeight = distance;
                                    getSignUpListener().GetCurrentUserProfile().mWeightStart = distance;
                                    mWeight.setText("" + (distance/100));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                weightDialog.setOnCancelListener(cancelListener);
                weightDialog.show();
            }
        });

        mWeightGoal = (TextView) layout.findViewById(R.id.sign_up_goal_weight);
        mWeightGoal.setText("75");
        mWeightGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                };
                // Same flow as the current weight, but only mWeightGoal changes; the start weight
                // is left as it is.
                WeightDialog weightDialog = new WeightDialog(getActivity(), R.style.DialogSlideAnim,
                        getSignUpListener().GetCurrentUserProfile().mWeightGoal,
                        getSignUpListener().GetCurrentUserProfile().mIsMetric,
                        new CallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                double object_d = (double) object;
                                try {
                                    int distance = (int) Math.round(object_d);
                                    getSignUpListener().GetCurrentUserProfile().mWeightGoal = distance;
                                    // Integer division again: 6049 shows as 60, with the
                                    // fractional part dropped.
                                    mWeightGoal.setText("" + (distance/ 100));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                weightDialog.setOnCancelListener(cancelListener);
                weightDialog.show();
            }
        });

        tvNext = (TextView) layout.findViewById(R.id.btn_next);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No field is checked here; the profile is submitted as the activity holds it,
                // including any values the user never touched.
                getSignUpListener().SignUpAccount();
            }
        });
    }


}
