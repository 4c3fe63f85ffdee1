/*
 * Shows the latest weigh-in as progress from the profile's start weight toward its goal weight.
 * newInstance packs the connection state, weights and profile into the arguments Bundle, and
 * onCreateView unpacks them and binds every view through initView and initButton. It then runs a
 * two-second animation that moves the arc and the weight text from the activity's stored start
 * weight to the latest weight. getActivity() is cast to ManagerUserDataListener,
 * SwitchFragmentListener and NetworkActivityListener, so the host activity must implement all
 * three. The host pushes connection-state changes and invitation checks in through the implemented
 * interfaces, and isReady reports when the views are bound.
 */
package com.ralvinor.scale.fragment;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.activity.InvitationActivity;
import com.ralvinor.scale.activity.MainActivity;
import com.ralvinor.scale.listener.DisplayConnectionStateListener;
import com.ralvinor.scale.listener.ManagerUserDataListener;
import com.ralvinor.scale.listener.NetworkActivityListener;
import com.ralvinor.scale.listener.SwitchFragmentListener;
import com.ralvinor.scale.manager.BleManager;
import com.ralvinor.scale.manager.SyncServerManager;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.WeightData;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.util.Calendar;

public class DashboardProgressFragment extends Fragment implements DisplayConnectionStateListener,
        MainActivity.ShowInvitationEnvelopInterface{
    private final static String TAG = "DashboardProgressFragment";

    private static final String ARGUMENT_FIELD_CONNECTION_STATE = "connection_state";
    private static final String ARGUMENT_FIELD_LAST_WEIGHT = "last_weight";
    private static final String ARGUMENT_FIELD_START_WEIGHT_OF_ANIMATION = "start_weight_of_animation";
    private static final String ARGUMENT_FIELD_PROFILE = "is_metric";

    private ArcProgress mArcProgress;
    private TextView mConnectionState;
    private TextView mWeight;
    private TextView mWeightUnit;
    private TextView mWeightTime;
    private TextView mBMI;
    private TextView mFat;
    private TextView mHydration;
    private TextView mVisceralFat;
    private TextView mBodySubstance;
    private TextView mMuscle;
    private TextView mMetabolicAge;
    private TextView mWeightStart;
    private TextView mWeightGoal;
    private TextView mWeightStartDate;
    private TextView mTitle;
    private ImageView mInvitationEnvelop;
    private TextView mSelectorProgress;
    private TextView mSelectorLive;
    private View    mChartDetailLayout;
    private View    mTextDetailLayout;
    private View    mBMIBar;
    private View    mVisceralFatBar;
    private View    mMuscleBar;
    private View    mBodySubstanceBar;
    private View    mMetabolicAgeBar;
    private View    mFatBar;
    private View    mHydrationBar;
    private ImageView btnUpload;
    boolean mIsReady = false;

    public static DashboardProgressFragment newInstance(BleManager.ConnectionState connectionState, WeightData startWeightOfAnimation, WeightData weight, ProfileData isMetric) {
        Bundle args = new Bundle();
        // The enum is stored by ordinal, and onCreateView maps it back with values()[...], so
        // reordering BleManager.ConnectionState would make a saved Bundle decode to a different
        // state.
        args.putInt(ARGUMENT_FIELD_CONNECTION_STATE, connectionState.ordinal());
        args.putSerializable(ARGUMENT_FIELD_LAST_WEIGHT, weight);
        args.putSerializable(ARGUMENT_FIELD_START_WEIGHT_OF_ANIMATION, startWeightOfAnimation);
        args.putSerializable(ARGUMENT_FIELD_PROFILE, isMetric);
        DashboardProgressFragment fragment = new DashboardProgressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_progress, container, false);

        final Bundle args = getArguments();
        // This reverses newInstance's ordinal encoding; an int outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        BleManager.ConnectionState connectionState = BleManager.ConnectionState.values()[args.getInt(ARGUMENT_FIELD_CONNECTION_STATE)];
        final WeightData weight = (WeightData)args.getSerializable(ARGUMENT_FIELD_LAST_WEIGHT);
        WeightData weightOfAnimationStart = (WeightData)args.getSerializable(ARGUMENT_FIELD_START_WEIGHT_OF_ANIMATION);
        final ProfileData profileData = (ProfileData)args.getSerializable(ARGUMENT_FIELD_PROFILE);

        initView(view, connectionState, weight, profileData);
        // The upload button is shown only when the profile's mId is not 1.
        initButton(view, profileData.mId != 1);

        // Set only after initView and initButton have bound mConnectionState and
        // mInvitationEnvelop, which updateConnectionState and checkDBInvitationAndUpdateUI write
        // into when the host calls them.
        mIsReady = true;

        // The activity holds the weight the previous animation ended on, in the same hundredths
        // units as weight.mWeight.
        final int startWeight = ((ManagerUserDataListener) getActivity()).getStartWeightDisplayInProgress().mWeight;
        // The display value is hundredths divided by 100, converted to pounds when the profile is
        // not metric; for example 8000 becomes 80.0 kg.
        final float startAnimWeight = (float)(profileData.mIsMetric?startWeight/100.0:ProfileData.convertKG2LBS(startWeight/100.0));
        // The display change is computed the same way, so start plus difference gives the final
        // text; for example 8000 to 7800 in metric gives 80.0 and -2.0, and halfway through the
        // text reads 79.0.
        final float weightDifference = (float)(profileData.mIsMetric?(weight.mWeight-startWeight)/100.0:ProfileData.convertKG2LBS((weight.mWeight-startWeight)/100.0));
        // Progress uses the raw hundredths values, so the arc does not depend on the display unit.
        final float startAnimProgress = getWeightProgress(profileData.mWeightStart, startWeight, profileData.mWeightGoal);
        final float progressDifference = getWeightProgress(profileData.mWeightStart, weight.mWeight, profileData.mWeightGoal) - startAnimProgress;
        Animation animator = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1, so the arc and text move linearly from the start
            // values to the start plus the full difference.
            mArcProgress.setProgress(startAnimProgress + progressDifference * interpolatedTime);
            mWeight.setText(String.format("%.01f", startAnimWeight + weightDifference * interpolatedTime));
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Two seconds. The animation is started on the root view, and right after it the activity
        // is told to update its start weight, without waiting for the animation to end.
        animator.setDuration(2000);
        view.startAnimation(animator);

        ((ManagerUserDataListener) getActivity()).setStartWeightDisplayInProgressAfterAnimation();

        return view;
    }

    /**
     * Returns the percent of the way from start to goal, in either direction, clamped to 0..100,
     * using integer division before the float return. For example, start 8000, goal 7000 and value
     * 7650 give 350*100/1000 = 35. A value on the far side of the start gives 0, and equal start
     * and goal also give 0.
     */
    private float getWeightProgress(int start, int value, int goal) {
        if (start < goal) {
            if (value <= start)
                return 0.0f;
            else if (value >= goal)
                return 100.0f;
            else
                return (value - start) * 100 / (goal - start);
        } else if (start > goal) {
            // This is the losing-weight branch, where the goal is below the start, so distances
            // are measured downward from the start.
            if (value >= start)
                return 0.0f;
            else if (value <= goal)
                return 100.0f;
            else
                return (start - value) * 100 / (start - goal);
        }

        return 0.0f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the envelope reflects invitations that arrived while the
        // fragment was paused.
        checkDBInvitationAndUpdateUI();
    }

    private void initView(View view, BleManager.ConnectionState connectionState, WeightData weight, ProfileData profileData) {
        mArcProgress = (ArcProgress) view.findViewById(R.id.arc_progress);
        // Bound before the updateConnectionState call below, which writes into this view.
        mConnectionState = (TextView) view.findViewById(R.id.text_connect_state);

        mTitle = (TextView) view.findViewById(R.id.dashboard_title);
        mTitle.setText(profileData.mName);

        // update and show connection state
        updateConnectionState(connectionState);

        // show weight value
        mWeight = (TextView) view.findViewById(R.id.text_weight_value);
        // show weight unit
        mWeightUnit = (TextView) view.findViewById(R.id.text_weight_unit);
        // show weight time
        mWeightTime = (TextView) view.findViewById(R.id.weight_time);

        mBMI = (TextView) view.findViewById(R.id.text_bmi_value);
        mFat = (TextView) view.findViewById(R.id.text_fat_value);
        mHydration = (TextView) view.findViewById(R.id.text_water_value);
        mVisceralFat = (TextView) view.findViewById(R.id.text_visceral_value);
        mBodySubstance = (TextView) view.findViewById(R.id.text_bone_value);
        mMuscle = (TextView) view.findViewById(R.id.text_muscle_value);
        mMetabolicAge = (TextView) view.findViewById(R.id.text_body_age_value);

        mTextDetailLayout = view.findViewById(R.id.layout_detail_text);
        mChartDetailLayout = view.findViewById(R.id.layout_detail_data);

        // Weights are in hundredths of a kilogram; for example 7250 shows as 72.5 kg, or is
        // converted with convertKG2LBS for pounds.
        if (profileData.mIsMetric) {
            mWeight.setText(String.format("%.01f", weight.mWeight / 100.0));
            mWeightUnit.setText(R.string.settings_weight_unit_kg);
        } else {
            mWeight.setText(String.format("%.01f", ProfileData.convertKG2LBS(weight.mWeight / 100.0)));
            mWeightUnit.setText(R.string.settings_weight_unit_lbs);
        }
        // A positive BMI selects the chart layout with body-composition values; otherwise only the
        // text layout is shown and the bars are never looked up.
        if (weight.mBMI > 0) {
            mChartDetailLayout.setVisibility(View.VISIBLE);
            mTextDetailLayout.setVisibility(View.INVISIBLE);
            // Each composition value is also in hundredths; for example an mFat of 2350 shows as
            // 23.5, while metabolic age is printed as a whole number.
            mFat.setText(String.format("%.01f", weight.mFat / 100.0));
            mHydration.setText(String.format("%.01f", weight.mHydration / 100.0));
            mBodySubstance.setText(String.format("%.01f", weight.mBodySubstance / 100.0));
            mMuscle.setText(String.format("%.01f", weight.mMuscle / 100.0));
            mBMI.setText(String.format("%.01f", weight.mBMI / 100.0));
            mVisceralFat.setText(String.format("%.01f", weight.mVisceralFat / 100.0));
            mMetabolicAge.setText(String.format("%d", weight.mMetabolicAge));
            // One timestamp argument reused: day, short month, 12-hour time, then the am/pm
            // marker.
            mWeightTime.setText(String.format("%1$td %1$tb %1$tI:%1$tM %1$tp", weight.mRecordTS));

            mFatBar = view.findViewById(R.id.bar_fat);
            mHydrationBar = view.findViewById(R.id.bar_water);
            mBodySubstanceBar = view.findViewById(R.id.bar_bone);
            mMuscleBar = view.findViewById(R.id.bar_muscle);
            mBMIBar = view.findViewById(R.id.bar_bmi);
            mVisceralFatBar = view.findViewById(R.id.bar_visceral);
            mMetabolicAgeBar = view.findViewById(R.id.bar_body_age);

            // Each bar is styled by DashboardLiveFragment from a score that the weight computes
            // with the profile's sex, age or BMI standard, as each method needs.
            DashboardLiveFragment.setDetailBarByScore(mBMIBar, getActivity(), weight.getBMIScore(profileData.mIsBMIStandardGlobal));
            DashboardLiveFragment.setDetailBarByScore(mFatBar, getActivity(), weight.getFatScore(profileData.getAge(), profileData.mIsMale));
            DashboardLiveFragment.setDetailBarByScore(mHydrationBar, getActivity(), weight.getWaterScore(profileData.mIsMale));
            DashboardLiveFragment.setDetailBarByScore(mVisceralFatBar, getActivity(), weight.getVisceralFatScore(profileData.mIsBMIStandardGlobal));
            DashboardLiveFragment.setDetailBarByScore(mBodySubstanceBar, getActivity(), weight.getBodySubstanceScore(profileData.getAge(), profileData.mIsMale));
            DashboardLiveFragment.setDetailBarByScore(mMuscleBar, getActivity(), weight.getMuscleScore(profileData.getAge(), profileData.mIsMale));
            DashboardLiveFragment.setDetailBarByScore(mMetabolicAgeBar, getActivity(), weight.getBodyAgeScore(profileData.getAge()));
        } else {
            mChartDetailLayout.setVisibility(View.INVISIBLE);
            mTextDetailLayout.setVisibility(View.VISIBLE);
        }

        mWeightStart = (TextView) view.findViewById(R.id.weight_start);
        mWeightGoal = (TextView) view.findViewById(R.id.weight_goal);
        mWeightStartDate = (TextView) view.findViewById(R.id.weight_start_date);

        if (profileData.mIsMetric) {
            // The unit string is joined into the format pattern itself, and the profile's start
            // and goal are hundredths in metric or taken from its pound getters otherwise.
            mWeightStart.setText(String.format("%.01f " + getString(R.string.settings_weight_unit_kg), (double) profileData.mWeightStart / 100));
            mWeightGoal.setText(String.format("%.01f " + getString(R.string.settings_weight_unit_kg), (double) profileData.mWeightGoal / 100));
        } else {
            mWeightStart.setText(String.format("%.01f " + getString(R.string.settings_weight_unit_lbs), profileData.getWeightStartInLBS()));
            mWeightGoal.setText(String.format("%.01f " + getString(R.string.settings_weight_unit_lbs), profileData.getWeightGoalInLBS()));
        }
        Calendar cal = Calendar.getInstance();

        // The start date is filled only when the profile has a non-empty date string. The Calendar
        // is the only format argument, so the resource pattern's date conversions read from it.
        if (profileData.getWeightStartDate() != null && profileData.getWeightStartDate().length() > 0) {
            cal.setTime(profileData.getDate(profileData.getWeightStartDate()));
            String format = getResources().getString(R.string.dashboard_progress_weight_goal_date_format);
            mWeightStartDate.setText(String.format(format, cal));
        }

        mInvitationEnvelop = (ImageView)view.findViewById(R.id.invitation_envelop);
        mInvitationEnvelop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity's current list of inviting professionals and the profile
                // name to InvitationActivity.
                InvitationActivity.startActivityForResult(
                        DashboardProgressFragment.this.getActivity(),
                        ((ManagerUserDataListener) getActivity()).getInvitingProfessional(),
                        profileData.mName);
            }
        });
    }

    private void drawWeightProgressCircle(View view) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffa4c739);
        paint.setStyle(Paint.Style.STROKE);
        RectF rect = new RectF(10,10,100,100);
        rect.offset(100, 20);
        Canvas canvas = new Canvas();
        canvas.drawArc(rect, -10, -160, false, paint);

    }

    /**
     * The Progress tab is disabled because this fragment is the progress view. The Live tab asks
     * the activity to switch to DashboardLive. The two tabs pass opposite flag pairs to
     * drawSelectorBackground.
     */
    private void initButton(View view, boolean enableUploadButton) {
        mSelectorProgress = (TextView) view.findViewById(R.id.progress);
        mSelectorProgress.setEnabled(false);
        DashboardLiveFragment.drawSelectorBackground(true, false, getActivity(), mSelectorProgress);
        mSelectorLive = (TextView) view.findViewById(R.id.live);
        mSelectorLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SwitchFragmentListener)getActivity()).SwitchFragmentListener(MainActivity.FragmentNavigation.DashboardLive);
            }
        });
        DashboardLiveFragment.drawSelectorBackground(false, true, getActivity(), mSelectorLive);
        btnUpload = (ImageView) view.findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a sync of type SyncWeightForUploadButton, with the activity serving as
                // both listeners and as the context.
                SyncServerManager.newSyncTask(
                        (NetworkActivityListener)getActivity(),
                        (ManagerUserDataListener)getActivity(),
                        SyncServerManager.SyncType.SyncWeightForUploadButton,
                        DashboardProgressFragment.this.getActivity());
            }
        });
        // INVISIBLE keeps the button's layout space, and clickability is switched along with
        // visibility.
        if(!enableUploadButton) {
            btnUpload.setVisibility(View.INVISIBLE);
            btnUpload.setClickable(false);
        } else {
            btnUpload.setVisibility(View.VISIBLE);
            btnUpload.setClickable(true);
        }
    }

    @Override
    public void updateConnectionState (BleManager.ConnectionState state) {
        // Shows the text resource that BleManager maps to the given state.
        mConnectionState.setText(BleManager.getResIdForConnectionState(state));
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void checkDBInvitationAndUpdateUI() {
        try {
        // The envelope is visible only when the activity reports at least one inviting
        // professional, and is otherwise GONE. Any exception, such as a failed cast or no
        // activity, is printed, and the envelope keeps its previous visibility.
        if (((ManagerUserDataListener) getActivity()).getInvitingProfessional().size() > 0) {
            mInvitationEnvelop.setVisibility(View.VISIBLE);
        } else {
            mInvitationEnvelop.setVisibility(View.GONE);
        }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
