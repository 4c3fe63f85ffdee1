/*
 * Shows a live scale reading for one profile. newInstance packs the connection state, last weight
 * and profile into the arguments. onCreateView reads them back, wires the buttons and lets
 * initView pick a panel layout from the state. After that, the host activity drives the screen
 * through the listener callbacks, and isReady tells it whether the view fields exist. The fragment
 * casts getActivity() to ManagerUserDataListener, SwitchFragmentListener, StartScanningListener
 * and NetworkActivityListener, so the host must implement each of them that a reached code path
 * uses.
 */
package com.ralvinor.scale.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.activity.InvitationActivity;
import com.ralvinor.scale.activity.MainActivity;
import com.ralvinor.scale.listener.DisplayConnectionStateListener;
import com.ralvinor.scale.listener.ManagerUserDataListener;
import com.ralvinor.scale.listener.NetworkActivityListener;
import com.ralvinor.scale.listener.RuntimeDisplayScaleDataListener;
import com.ralvinor.scale.listener.StartScanningListener;
import com.ralvinor.scale.listener.SwitchFragmentListener;
import com.ralvinor.scale.manager.BleManager;
import com.ralvinor.scale.manager.SyncServerManager;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.WeightData;
import com.ralvinor.scale.util.AppPref;

public class DashboardLiveFragment extends Fragment implements RuntimeDisplayScaleDataListener, DisplayConnectionStateListener, MainActivity.ShowInvitationEnvelopInterface {
    private static final String TAG = "DashboardLiveFragment";
    private static final String ARGUMENT_FIELD_PROFILE = "profile";
    private static final String ARGUMENT_FIELD_LAST_WEIGHT = "weight";
    private static final String ARGUMENT_FIELD_CONNECTION_STATE = "connection_state";
    /**
     * Request code sent with the coarse-location permission request made by the tap-here button.
     */
    public static final int REQUEST_PERMISSION_REQ_CODE = 34;

    TextView mWeight;
    TextView mConnectionState;
    TextView mTitle;
    TextView mWeightUnit;
    TextView mBMI;
    TextView mFat;
    TextView mHydration;
    TextView mVisceralFat;
    TextView mBodySubstance;
    TextView mMuscle;
    TextView mMetabolicAge;
    TextView mSelectorProgress;
    TextView mSelectorLive;
    View mViewBeforeTap;
    View mViewWeighing;
    View mViewDetailData;
    View mViewPleaseStep;
    View mViewWaitingForData;
    ImageView mInvitationEnvelop;
    View mBMIBar;
    View mFatBar;
    View mHydrationBar;
    View mVisceralFatBar;
    View mBodySubstanceBar;
    View mMuscleBar;
    View mMetabolicAgeBar;
    TextView btnTapHere;
    ImageView ivUpload;

    /**
     * True from the end of onCreateView until onDestroyView, the span in which the view fields
     * below point at live views.
     */
    boolean mIsReady = false;

    /**
     * The state is stored as its ordinal, so a null state throws here. The profile must be
     * non-null, because initView reads its name. The weight is only read when the state is
     * Connected.
     */
    public static DashboardLiveFragment newInstance(BleManager.ConnectionState state, WeightData weightData, ProfileData profileData) {
        DashboardLiveFragment fragment = new DashboardLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT_FIELD_LAST_WEIGHT, weightData);
        bundle.putSerializable(ARGUMENT_FIELD_PROFILE, profileData);
        bundle.putInt(ARGUMENT_FIELD_CONNECTION_STATE, state.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDBInvitationAndUpdateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard_live, container, false);
        Bundle args = getArguments();
        ProfileData profileData;
        WeightData weightData;
        BleManager.ConnectionState state;
        profileData = (ProfileData) args.getSerializable(ARGUMENT_FIELD_PROFILE);
        weightData = (WeightData) args.getSerializable(ARGUMENT_FIELD_LAST_WEIGHT);
        // Turns the stored ordinal back into the enum, which relies on the enum order staying the
        // same between the write and this read. It also assumes the fragment was built with
        // newInstance; otherwise getArguments() has nothing to read.
        state = BleManager.ConnectionState.values()[args.getInt(ARGUMENT_FIELD_CONNECTION_STATE)];
        // initButton must run first: initView's state switch can call onScan, which touches
        // ivUpload, and ivUpload is only looked up in initButton.
        initButton(view);
        initView(view, state, profileData, weightData);
        // Set after both init steps, so the activity never sees the fragment as ready while some
        // fields are still unset.
        mIsReady = true;
        return view;
    }

    private void initView(View view, BleManager.ConnectionState state, final ProfileData profileData, WeightData weightData) {

        mViewBeforeTap = view.findViewById(R.id.layout_beforetap);
        mViewWeighing = view.findViewById(R.id.layout_weighing);
        mViewDetailData = view.findViewById(R.id.layout_detail_data);
        mViewWaitingForData = view.findViewById(R.id.text_waiting_for_data);
        mViewPleaseStep = view.findViewById(R.id.text_please_step);

        mConnectionState = (TextView) view.findViewById(R.id.text_connect_state);
        mTitle = (TextView) view.findViewById(R.id.dashboard_title);
        mWeight = (TextView) view.findViewById(R.id.text_weight_value);
        mWeightUnit = (TextView) view.findViewById(R.id.text_weight_unit);
        mBMI = (TextView) view.findViewById(R.id.text_bmi_value);
        mFat = (TextView) view.findViewById(R.id.text_fat_value);
        mHydration = (TextView) view.findViewById(R.id.text_water_value);
        mVisceralFat = (TextView) view.findViewById(R.id.text_visceral_value);
        mBodySubstance = (TextView) view.findViewById(R.id.text_bone_value);
        mMuscle = (TextView) view.findViewById(R.id.text_muscle_value);
        mMetabolicAge = (TextView) view.findViewById(R.id.text_body_age_value);

        mBMIBar = view.findViewById(R.id.bar_bmi);
        mFatBar = view.findViewById(R.id.bar_fat);
        mHydrationBar = view.findViewById(R.id.bar_water);
        mVisceralFatBar = view.findViewById(R.id.bar_visceral);
        mBodySubstanceBar = view.findViewById(R.id.bar_bone);
        mMuscleBar = view.findViewById(R.id.bar_muscle);
        mMetabolicAgeBar = view.findViewById(R.id.bar_body_age);

        mTitle.setText(profileData.mName);
        // Scanning and Connecting share the scanning layout. Connected first resets everything to
        // zeros and then fills in the passed weight, which must be non-null in this case. Any
        // other state falls back to the before-tap layout.
        switch (state) {
            case Scanning:
                onScan();
                break;
            case Connecting:
                onScan();
                break;
            case Connected:
                ScaleConnected();
                UpdateWeightWithDetails(profileData, weightData);
                break;
            default:
                ScaleDisconnected();
                break;
        }
        // Runs after the layout switch so the status label always matches the state passed in,
        // whichever branch ran.
        updateConnectionState(state);

        mInvitationEnvelop = (ImageView) view.findViewById(R.id.invitation_envelop);

        mInvitationEnvelop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the invitation screen with the current inviting-professional list from the
                // activity and this profile's name.
                InvitationActivity.startActivityForResult(getActivity(), ((ManagerUserDataListener) getActivity()).getInvitingProfessional(), profileData.mName);
            }
        });
    }

    @Override
    public void checkDBInvitationAndUpdateUI() {
        try {
            if (((ManagerUserDataListener) getActivity()).getInvitingProfessional().size() > 0) {
                mInvitationEnvelop.setVisibility(View.VISIBLE);
            } else {
                mInvitationEnvelop.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a rounded rectangle for one half of the two-part Progress/Live selector. The live
     * half is filled deep grey with white text, the other is white with grey text, and both get
     * the same grey stroke. The radii array holds x/y pairs for top-left, top-right, bottom-right
     * and bottom-left, so the head rounds only its left corners and the tail only its right ones.
     */
    public static void drawSelectorBackground(boolean isLive, boolean isHead, Context context, TextView button) {
        int radius = (int) context.getResources().getDimension(R.dimen.dp7);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke((int) context.getResources().getDimension(R.dimen.dp2), ContextCompat.getColor(context, R.color.colorDashboardDeepGrey));
        if (isLive) {
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.colorDashboardDeepGrey));
            button.setTextColor(Color.WHITE);
        } else {
            gradientDrawable.setColor(Color.WHITE);
            button.setTextColor(ContextCompat.getColor(context, R.color.colorDashboardDeepGrey));
        }
        if (isHead) {
            gradientDrawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
        } else {
            gradientDrawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        }
        button.setBackground(gradientDrawable);
    }

    private void initButton(View view) {
        mSelectorProgress = (TextView) view.findViewById(R.id.progress);
        mSelectorProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwitchFragmentListener) getActivity()).SwitchFragmentListener(MainActivity.FragmentNavigation.DashboardProgress);
            }
        });
        // Progress is drawn as the inactive right half and Live as the active left half. Live is
        // made unclickable because this fragment already is the live view.
        drawSelectorBackground(false, false, getActivity(), mSelectorProgress);
        mSelectorLive = (TextView) view.findViewById(R.id.live);
        mSelectorLive.setClickable(false);
        drawSelectorBackground(true, true, getActivity(), mSelectorLive);
        btnTapHere = (TextView) view.findViewById(R.id.tap_here);
        btnTapHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, a missing coarse-location grant makes this click request the
                // permission instead of scanning. In that case nothing starts scanning from this
                // click.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                    // Casts the context to an Activity, so the fragment must be attached to one
                    // when the button is tapped.
                    ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
                } else {
                    startScanning();
                }

            }
        });


        ivUpload = (ImageView) view.findViewById(R.id.btn_upload);

        ivUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an upload-button sync task, passing the host activity as the network
                // listener, the user-data listener and the context.
                SyncServerManager.newSyncTask((NetworkActivityListener) getActivity(), (ManagerUserDataListener) getActivity(), SyncServerManager.SyncType.SyncWeightForUploadButton, getActivity());
            }
        });
    }

    /**
     * Switches to the scanning layout before asking the activity to scan, then sets the label to
     * the scanning text, whatever state the label showed before.
     */
    public void startScanning() {
        onScan();
        ((StartScanningListener) getActivity()).startScanning();
        mConnectionState.setText(R.string.connection_state_scanning);
    }

    @Override
    public void updateConnectionState(BleManager.ConnectionState state) {
        mConnectionState.setText(BleManager.getResIdForConnectionState(state));
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void UpdateWeightOnly(boolean isMetric, double weight, boolean reset) {
        if (isMetric) {
            mWeight.setText(String.format("%.01f", weight));
            mWeightUnit.setText(R.string.dashboard_common_unit_kg);
        } else {
            mWeight.setText(String.format("%.01f", ProfileData.convertKG2LBS(weight)));
            mWeightUnit.setText(R.string.dashboard_common_unit_lb);
        }
        if (reset) {
            mViewWaitingForData.setVisibility(View.VISIBLE);
            mViewDetailData.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The bar gets zero width and a layout weight equal to the score, so inside a horizontal
     * LinearLayout its width is its weight's share of the row. A color of 0 is fully transparent.
     */
    public static void setDetailBar(View view, Context context, int weight, int color) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = weight;
        layoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.dp2), 0, (int) context.getResources().getDimension(R.dimen.dp2));
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(color);
    }

    /**
     * Scores up to 0 get a transparent bar, 1 to 3 blue, 4 to 6 green, 7 to 8 yellow, and 9 or
     * more red. For example, a score of 5 gives a green bar with layout weight 5.
     */
    public static void setDetailBarByScore(View view, Context context, int score) {
        if (score <= 0) {
            setDetailBar(view, context, score, 0);
        } else if (score <= 3) {
            setDetailBar(view, context, score, ContextCompat.getColor(context, R.color.colorDashboardDetailBarBlue));
        } else if (score <= 6) {
            setDetailBar(view, context, score, ContextCompat.getColor(context, R.color.colorDashboardDetailBarGreen));
        } else if (score <= 8) {
            setDetailBar(view, context, score, ContextCompat.getColor(context, R.color.colorDashboardDetailBarYellow));
        } else {
            setDetailBar(view, context, score, ContextCompat.getColor(context, R.color.colorDashboardDetailBarRed));
        }
    }

    @Override
    public void UpdateWeightWithDetails(ProfileData profileData, WeightData weightData) {
        if (profileData.mIsMetric) {
            mWeight.setText(String.format("%.01f", weightData.mWeight / 100.));
            mWeightUnit.setText(R.string.dashboard_common_unit_kg);
        } else {
            mWeight.setText(String.format("%.01f", ProfileData.convertKG2LBS(weightData.mWeight / 100.)));
            mWeightUnit.setText(R.string.dashboard_common_unit_lb);
        }

        mFat.setText(String.format("%.01f", weightData.mFat / 100.));
        mHydration.setText(String.format("%.01f", weightData.mHydration / 100.));
        mBodySubstance.setText(String.format("%.01f", weightData.mBodySubstance / 100.));
        mMuscle.setText(String.format("%.01f", weightData.mMuscle / 100.));
        mBMI.setText(String.format("%.01f", weightData.mBMI / 100.));
        mVisceralFat.setText(String.format("%.01f", weightData.mVisceralFat / 100.));
        mMetabolicAge.setText(String.format("%d", weightData.mMetabolicAge));

        mViewWaitingForData.setVisibility(View.INVISIBLE);
        mViewDetailData.setVisibility(View.VISIBLE);

        setDetailBarByScore(mBMIBar, getActivity(), weightData.getBMIScore(profileData.mIsBMIStandardGlobal));
        setDetailBarByScore(mFatBar, getActivity(), weightData.getFatScore(profileData.getAge(), profileData.mIsMale));
        setDetailBarByScore(mHydrationBar, getActivity(), weightData.getWaterScore(profileData.mIsMale));
        setDetailBarByScore(mVisceralFatBar, getActivity(), weightData.getVisceralFatScore(profileData.mIsBMIStandardGlobal));
        setDetailBarByScore(mBodySubstanceBar, getActivity(), weightData.getBodySubstanceScore(profileData.getAge(), profileData.mIsMale));
        setDetailBarByScore(mMuscleBar, getActivity(), weightData.getMuscleScore(profileData.getAge(), profileData.mIsMale));
        setDetailBarByScore(mMetabolicAgeBar, getActivity(), weightData.getBodyAgeScore(profileData.getAge()));

        // The upload button is only made visible when the latest user id is not 1. This method
        // never hides it; onScan does.
        if (AppPref.getLatestUserId() != 1) {
            ivUpload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag lets the activity stop pushing updates into views that no longer
        // exist.
        mIsReady = false;
    }

    /**
     * Hides the weight and unit until a connection arrives, and hides the upload button so a stale
     * reading can't be uploaded while a new one is awaited.
     */
    public void onScan() {
        // please step on the scale
        mViewBeforeTap.setVisibility(View.GONE);
        mViewWeighing.setVisibility(View.VISIBLE);
        mViewWaitingForData.setVisibility(View.VISIBLE);
        mViewDetailData.setVisibility(View.INVISIBLE);
        mViewPleaseStep.setVisibility(View.VISIBLE);

        mWeight.setVisibility(View.INVISIBLE);
        mWeightUnit.setVisibility(View.INVISIBLE);

        ivUpload.setVisibility(View.INVISIBLE);
    }

    @Override
    public void ScaleConnected() {
        // reset the display to zero values
        mViewBeforeTap.setVisibility(View.GONE);
        mViewWeighing.setVisibility(View.VISIBLE);
        mViewWaitingForData.setVisibility(View.VISIBLE);
        mViewDetailData.setVisibility(View.INVISIBLE);
        mViewPleaseStep.setVisibility(View.INVISIBLE);

        mWeight.setVisibility(View.VISIBLE);
        mWeightUnit.setVisibility(View.VISIBLE);
        mWeight.setText("0");
        mWeightUnit.setText(R.string.dashboard_common_unit_kg);
        mFat.setText("0%");
        mHydration.setText("0%");
        mBodySubstance.setText("0%");
        mMuscle.setText("0%");
        mBMI.setText("0.0");
        mVisceralFat.setText("0.0");
        mMetabolicAge.setText("0");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0;
        mFatBar.setLayoutParams(layoutParams);
        mHydrationBar.setLayoutParams(layoutParams);
        mBodySubstanceBar.setLayoutParams(layoutParams);
        mMuscleBar.setLayoutParams(layoutParams);
        mBMIBar.setLayoutParams(layoutParams);
        mVisceralFatBar.setLayoutParams(layoutParams);
        mMetabolicAgeBar.setLayoutParams(layoutParams);

    }

    @Override
    public void ScaleDisconnected() {
        mViewWaitingForData.setVisibility(View.VISIBLE);
        mViewDetailData.setVisibility(View.INVISIBLE);
        mViewPleaseStep.setVisibility(View.VISIBLE);

        mWeight.setVisibility(View.INVISIBLE);
        mWeightUnit.setVisibility(View.INVISIBLE);

        mViewWeighing.setVisibility(View.GONE);
        mViewBeforeTap.setVisibility(View.VISIBLE);
    }
}
