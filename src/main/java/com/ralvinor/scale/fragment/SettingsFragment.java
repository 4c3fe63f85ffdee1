/*
 * Shows and edits the current user's profile settings (name, gender, birthday, height, weights,
 * unit system and BMI standard), plus the app version, the account row, a store link and the scale
 * connection state. A profile and a connection state passed through newInstance seed the first
 * render. After that, every edit reads the live profile from the host activity through
 * ManagerUserDataListener, changes it and hands it back for saving. The edit paths that touch
 * weight or height then call updateDataForUnit to redraw those four values in metric or imperial.
 * The host activity must implement ManagerUserDataListener and SwitchFragmentListener, and it must
 * have a current profile by the time the view is built.
 */
package com.ralvinor.scale.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.activity.LoginActivity;
import com.ralvinor.scale.activity.MainActivity;
import com.ralvinor.scale.dialog.HeightDialog;
import com.ralvinor.scale.dialog.HeightFtInchDialog;
import com.ralvinor.scale.dialog.WeightDialog;
import com.ralvinor.scale.listener.DisplayConnectionStateListener;
import com.ralvinor.scale.listener.ManagerUserDataListener;
import com.ralvinor.scale.listener.SwitchFragmentListener;
import com.ralvinor.scale.manager.BleManager;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.WeightData;
import com.ralvinor.scale.util.CallBack;
import com.ralvinor.scale.util.Log;

import java.util.Calendar;
import java.util.Date;

public class SettingsFragment extends Fragment implements
        DisplayConnectionStateListener {
    private static final String TAG = "SettingFragment";

    /**
     * Bundle keys shared by newInstance and onCreateView. The connection state is stored as its
     * enum ordinal, and the profile is stored as a Serializable.
     */
    private static final String ARGUMENT_FIELD_CONNECTION_STATE = "connection_state";
    private static final String ARGUMENT_FIELD_PROFILE = "profile";

    private TextView mTextAppVersion;
    private View mLoginLayout;
    private TextView mLoginAccount;

    private ImageView btnFemale;
    private ImageView btnMale;
    private TextView btnLogin;

    private TextView gotoStore;
    private TextView mUnit;
    private TextView mWeight;
    private TextView mWeightGoal;
    private TextView mWeightStart;
    private TextView mHeight;
    private TextView mBirthday;
    private TextView mUsername;
    private TextView mBMIStandard;
    private View mDebugBuildModule;
    private TextView mDatabase;
    private TextView mConnectionState;

    /**
     * Becomes true only at the end of onCreateView, after mConnectionState has been looked up.
     * isReady reports it, so true means updateConnectionState has a view to write to.
     */
    boolean mIsReady = false;

    /**
     * Builds the fragment through arguments rather than constructor fields, so the framework's
     * no-argument recreation still finds the profile and state in getArguments.
     */
    public static SettingsFragment newInstance(ProfileData profile,
                                               BleManager.ConnectionState connectionState) {
        SettingsFragment fragment = new SettingsFragment();

        Bundle arguments = new Bundle();
        // The enum is saved by ordinal and rebuilt with values()[ordinal] in onCreateView. Both
        // sides must see the same constant order for the right state to come back.
        arguments.putInt(ARGUMENT_FIELD_CONNECTION_STATE, connectionState.ordinal());
        arguments.putSerializable(ARGUMENT_FIELD_PROFILE, profile);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Inflates the layout and wires the views and listeners from the argument profile. It then
     * shows the initial connection state and only then marks the fragment ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        Bundle arguments = this.getArguments();
        // This argument profile only sets the starting text and images. Every click handler
        // fetches the activity's current profile instead.
        ProfileData profile = (ProfileData)arguments.getSerializable(ARGUMENT_FIELD_PROFILE);
        initView(v, profile);
        initButton(v, profile);

        // Turns the stored ordinal back into a ConnectionState. An ordinal outside values() would
        // throw here.
        BleManager.ConnectionState connectionState = BleManager.ConnectionState.values()[arguments
                .getInt(ARGUMENT_FIELD_CONNECTION_STATE)];

        mConnectionState = (TextView) v.findViewById(R.id.text_connect_state);
        updateConnectionState(connectionState);

        // Set last, so isReady stays false until every view used by updateConnectionState exists.
        mIsReady = true;

        return v;
    }

    /**
     * Fills in the app version and decides whether the signed-in account row is shown. It also
     * looks up the store button that initButton wires next.
     */
    private void initView(View v, ProfileData profile) {
        mTextAppVersion = (TextView) v.findViewById(R.id.text_app_version);
        gotoStore = (TextView) v.findViewById(R.id.store_btn) ;
        // The version name comes from this package's own PackageInfo. If the lookup throws
        // NameNotFoundException, the trace is printed and the text keeps its layout default.
        try {
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            mTextAppVersion.setText(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mLoginLayout = v.findViewById(R.id.login_account_layout);
        mLoginAccount = (TextView) v.findViewById(R.id.login_account);

        // For profile id 1 the account row is hidden, but with INVISIBLE it still takes up its
        // space. For any other id the row shows the profile's email.
        if (profile.mId == 1) {
            mLoginLayout.setVisibility(View.INVISIBLE);
        } else {
            mLoginLayout.setVisibility(View.VISIBLE);
            mLoginAccount.setText(profile.mEmail);
        }
    }

    /**
     * Wires every editable setting. Each one follows the same loop: open an input, compare the
     * input with the activity's current profile, save through UpdateUserProfileByUser only when it
     * differs, then update the text.
     */
    private void initButton(View v, ProfileData profile) {
        gotoStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/store"));
                // Browser.EXTRA_APPLICATION_ID carries this package name, which lets the browser
                // reuse one window for links opened from this app.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                startActivity(intent);
            }
        });

        mUsername = (TextView)v.findViewById(R.id.text_name);
        mUsername.setText(profile.mName);
        // Tapping the name opens a one-line text dialog prefilled with the shown name, with the
        // cursor placed at its end.
        mUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(getActivity());
                editText.setSingleLine();

                editText.setText(mUsername.getText().toString());
                editText.setSelection(mUsername.getText().length());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setView(editText);

                alertDialog.setTitle(R.string.settings_username);

                alertDialog.setPositiveButton(R.string.settings_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strUsername = String.valueOf(editText.getText());
                        // An empty entry is ignored, so the name can never be cleared. A name
                        // equal to the stored one is not saved, and mLastUpdate is left unchanged.
                        if (strUsername.length() > 0) {
                            ProfileData profileData =
                                    (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

                            if (!profileData.mName.equals(strUsername)) {
                                profileData.mName = strUsername;
                                profileData.mLastUpdate = Calendar.getInstance();
                                ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);

                                mUsername.setText(strUsername);
                            }
                        }
                    }
                });

                alertDialog.setNegativeButton(R.string.settings_dialog_cancel, null);
                alertDialog.show();
            }
        });

        // The two gender buttons act as a pair. Each tap turns its own image on and the other off,
        // then saves mIsMale and a fresh mLastUpdate even when the value did not change.
        btnFemale = (ImageView)v.findViewById(R.id.btn_female);
        btnMale = (ImageView)v.findViewById(R.id.btn_male);
        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFemale.setImageResource(R.drawable.me_gender_girl_on);
                btnMale.setImageResource(R.drawable.me_gender_male_off);
                ProfileData profileData =
                        (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

                profileData.mIsMale = false;
                profileData.mLastUpdate = Calendar.getInstance();
                ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);
            }
        });
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMale.setImageResource(R.drawable.me_gender_male_on);
                btnFemale.setImageResource(R.drawable.me_gender_girl_off);
                ProfileData profileData =
                        (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

                profileData.mIsMale = true;
                profileData.mLastUpdate = Calendar.getInstance();
                ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);
            }
        });

        // The starting images come from the argument profile, before any tap has happened.
        if (profile.mIsMale) {
            btnMale.setImageResource(R.drawable.me_gender_male_on);
            btnFemale.setImageResource(R.drawable.me_gender_girl_off);
        } else {
            btnFemale.setImageResource(R.drawable.me_gender_girl_on);
            btnMale.setImageResource(R.drawable.me_gender_male_off);
        }

        mBirthday = (TextView)v.findViewById(R.id.text_birthday);
        mBirthday.setText(profile.getBirthday());
        // Opens a date picker that starts at the shown birthday and is limited to ages from 6 to
        // 99 years. The picked date is saved only if it differs from the stored birthday.
        mBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View layout = inflater.inflate(R.layout.dialog_datepicker,
                        (ViewGroup)getActivity().findViewById(R.id.layout_datepicker));

                DatePicker datePicker = (DatePicker)layout.findViewById(R.id.date_picker);
                final ProfileData tmpProfileData = new ProfileData();
                final Calendar calStart = Calendar.getInstance();
                // The start date is parsed from the birthday text on screen, using getDate on a
                // throwaway ProfileData, rather than read from the profile.
                calStart.setTime(tmpProfileData.getDate((String)mBirthday.getText()));
                datePicker.updateDate(calStart.get(Calendar.YEAR), calStart.get(
                        Calendar.MONTH), calStart.get(Calendar.DAY_OF_MONTH));

                // Both limits count back from the current moment. The latest date you can pick is
                // six years ago today, and the earliest is ninety-nine years ago today.
                Calendar calMax = Calendar.getInstance();
                calMax.add(Calendar.YEAR, -6);
                datePicker.setMaxDate(calMax.getTimeInMillis());
                Calendar calMin = Calendar.getInstance();
                calMin.add(Calendar.YEAR, -99);
                datePicker.setMinDate(calMin.getTimeInMillis());

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setView(layout);

                alertDialog.setPositiveButton(R.string.settings_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = (DatePicker)layout.findViewById(R.id.date_picker);
                        // DatePicker months start at 0, so one is added. The parts are joined
                        // without zero padding, so March 5 of 1990 becomes 1990-3-5.
                        String birthday = datePicker.getYear() + "-"
                                + (datePicker.getMonth() + 1) + "-"
                                + datePicker.getDayOfMonth();

                        ProfileData profileData =
                                (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());
                        Date dateCurrent = profileData.getDate(profileData.getBirthday());

                        // The old and new birthdays are both parsed with getDate and compared as
                        // Date values. Only a different day triggers setBirthday, the save and the
                        // new text.
                        if (!(dateCurrent.equals(profileData.getDate(birthday)))) {
                            profileData.setBirthday(birthday);
                            profileData.mLastUpdate = Calendar.getInstance();
                            ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);

                            mBirthday.setText(profileData.getBirthday());
                        }
                    }
                });

                alertDialog.setNegativeButton(R.string.settings_dialog_cancel, null);
                alertDialog.show();
            }
        });

        mHeight = (TextView)v.findViewById(R.id.text_height);
        // The unit setting in the current profile decides which dialog opens: HeightDialog for
        // metric, HeightFtInchDialog otherwise. Each is started with the stored mHeight.
        mHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileData curProfileData =
                        (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

                if (curProfileData.mIsMetric) {
                    HeightDialog mHeightDialog = new HeightDialog(getActivity(), R.style.DialogSlideAnim, curProfileData.mHeight, new CallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            double clickHeight = (double)result;

                            ProfileData profileData = (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());
                            // The double result is compared with the int field and then cast by
                            // truncation, so 17550.7 would be stored as 17550. The display is
                            // redrawn even when nothing was saved.
                            if (profileData.mHeight != clickHeight) {
                                profileData.mHeight = (int) clickHeight;
                                profileData.mLastUpdate = Calendar.getInstance();
                                ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);
                            }
                            Log.d(TAG, "Metric Height:" + (int) clickHeight);
                            updateDataForUnit();
                        }
                    });

                    // Cancelling does nothing, so the profile and the text stay as they were.
                    mHeightDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    // The dialog is shown only while the host activity is attached and not
                    // finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mHeightDialog.show();
                    }
                } else {
                    // The ft/inch result is stored in mHeight the same way as the metric one, with
                    // no conversion in this class.
                    HeightFtInchDialog mHeightDialog = new HeightFtInchDialog(getActivity(), R.style.DialogSlideAnim, curProfileData.mHeight, new CallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            double clickHeight = (double)result;

                            ProfileData profileData = (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());
                            if (profileData.mHeight != clickHeight) {
                                profileData.mHeight = (int) clickHeight;
                                profileData.mLastUpdate = Calendar.getInstance();
                                ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);
                            }
                            Log.d(TAG, "Imperial Height:" + (int) clickHeight);
                            updateDataForUnit();
                        }
                    });

                    mHeightDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mHeightDialog.show();
                    }
                }
            }
        });

        // Editing the current weight saves through UpdateLastWeightByUser with a new WeightData,
        // not through the profile update the other fields use.
        mWeight = (TextView)v.findViewById(R.id.text_weight);
        mWeight.setOnClickListener(new View.OnClickListener() {
            // This field initializer runs once, inside initButton, when the listener is created.
            // Every later tap starts the dialog from that same profile object's mWeight and
            // mIsMetric.
            ProfileData curProfileData = (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

            @Override
            public void onClick(View v) {
                Dialog weightDialog = new WeightDialog(getActivity(), R.style.DialogSlideAnim, curProfileData.mWeight, curProfileData.mIsMetric, new CallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        double clickWeight = (double)result;
                        try {
                            // The comparison uses the activity's profile as it is now, not the
                            // captured one. An equal value skips the save, but the display is
                            // still redrawn.
                            if ((((ManagerUserDataListener) getActivity()).GetCurrentUserProfile()).
                                    mWeight != clickWeight) {
                                WeightData weightData = new WeightData();

                                // The dialog's double is rounded to the nearest int, so 7250.6
                                // becomes 7251.
                                weightData.mWeight = (int)Math.round(clickWeight);
                                ((ManagerUserDataListener) getActivity()).UpdateLastWeightByUser(weightData);
                            }
                            updateDataForUnit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                weightDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    weightDialog.show();
                }
            }
        });

        // Edits the goal weight. It follows the same pattern as the current weight: the profile is
        // captured when the listener is built, but the save goes through the profile update and
        // mLastUpdate.
        mWeightGoal = (TextView)v.findViewById(R.id.text_weight_goal);
        mWeightGoal.setOnClickListener(new View.OnClickListener() {
            ProfileData curProfileData = (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

            @Override
            public void onClick(View v) {
                Dialog goalDialog = new WeightDialog(getActivity(), R.style.DialogSlideAnim, curProfileData.mWeightGoal, curProfileData.mIsMetric, new CallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        double clickWeightGoal = (double)result;
                        try {
                            ProfileData profileData = (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());
                            if (profileData.mWeightGoal != clickWeightGoal) {
                                try {
                                    profileData.mWeightGoal = (int)Math.round(clickWeightGoal);
                                    profileData.mLastUpdate = Calendar.getInstance();
                                    ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If building or saving the change throws, the trace is
                                    // printed and the method returns early, so updateDataForUnit
                                    // is skipped and the old text stays.
                                    return;
                                }
                            }

                            updateDataForUnit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                goalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    goalDialog.show();
                }
            }
        });

        mWeightStart = (TextView)v.findViewById(R.id.text_weight_start);
        mWeightStart.setOnClickListener(new View.OnClickListener() {
            // The start weight uses the same flow as the goal weight. The profile is captured once
            // when the listener is built and is only used to start the dialog.
            ProfileData curProfileData = (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());
            @Override
            public void onClick(View v) {
                Dialog startDialog = new WeightDialog(getActivity(), R.style.DialogSlideAnim, curProfileData.mWeightStart, curProfileData.mIsMetric, new CallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        double clickStartWeightData = (double)result;
                        try {
                            ProfileData profileData = (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());
                            // If the value differs it is rounded, stamped and saved. A failure in
                            // that block returns before the redraw, and an equal value goes
                            // straight to the redraw.
                            if (profileData.mWeightStart!= clickStartWeightData) {
                                try {
                                    profileData.mWeightStart = (int)Math.round(clickStartWeightData);
                                    profileData.mLastUpdate = Calendar.getInstance();
                                    ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }

                            updateDataForUnit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                startDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startDialog.show();
                }
            }
        });

        // Must run after mWeight, mWeightGoal, mWeightStart and mHeight are assigned above,
        // because updateDataForUnit writes to all four.
        updateDataForUnit();

        mUnit = (TextView)v.findViewById(R.id.text_unit);
        mUnit.setText(profile.mIsMetric ? R.string.settings_unit_metric:R.string.settings_unit_imperial);
        mUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which way to switch is decided by comparing the shown text with the metric
                // string, not by reading mIsMetric. The label and the profile flag must stay in
                // step for the toggle to flip the right way.
                if (mUnit.getText().toString().equals(getResources().getString(R.string.settings_unit_metric))) {
                    ProfileData profileData =
                            (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

                    profileData.mIsMetric = false;
                    profileData.mLastUpdate = Calendar.getInstance();
                    ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);
                    mUnit.setText(R.string.settings_unit_imperial);
                } else {
                    ProfileData profileData =
                            (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

                    profileData.mIsMetric = true;
                    profileData.mLastUpdate = Calendar.getInstance();
                    ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);

                    mUnit.setText(R.string.settings_unit_metric);
                }

                updateDataForUnit();
            }
        });

        mBMIStandard = (TextView) v.findViewById(R.id.text_bmi_standard);
        mBMIStandard.setText(profile.mIsBMIStandardGlobal ? R.string.settings_bmi_standard_global : R.string.settings_bmi_standard_asian);
        // Switches between the global and Asian BMI standards in the same way as the unit toggle.
        // No redraw is needed, because none of the displayed numbers depend on it.
        mBMIStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the unit toggle, the current label decides which standard is saved next.
                if (mBMIStandard.getText().toString().equals(getResources().getString(R.string.settings_bmi_standard_global))) {
                    ProfileData profileData =
                            (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

                    profileData.mIsBMIStandardGlobal = false;
                    profileData.mLastUpdate = Calendar.getInstance();
                    ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);
                    mBMIStandard.setText(R.string.settings_bmi_standard_asian);
                } else {
                    ProfileData profileData =
                            (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

                    profileData.mIsBMIStandardGlobal = true;
                    profileData.mLastUpdate = Calendar.getInstance();
                    ((ManagerUserDataListener) getActivity()).UpdateUserProfileByUser(profileData);

                    mBMIStandard.setText(R.string.settings_bmi_standard_global);
                }
            }
        });

        // The database shortcut opens the HistoryDebug screen through the activity's
        // SwitchFragmentListener. Its whole block is set to GONE right after, so it never shows in
        // this fragment.
        mDebugBuildModule = v.findViewById(R.id.debug_build_module);
        mDatabase = (TextView)v.findViewById(R.id.text_database);
        mDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwitchFragmentListener)getActivity()).SwitchFragmentListener(MainActivity.FragmentNavigation.HistoryDebug);
            }
        });
        mDebugBuildModule.setVisibility(View.GONE);

        btnLogin = (TextView)v.findViewById(R.id.btn_login);
        // The same handler runs for both login and logout. It starts LoginActivity in a cleared
        // task and finishes this activity, so the back button cannot return to it.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                // Passes the Settings ordinal so the login screen can send the user back to this
                // fragment afterwards.
                loginIntent.putExtra("next_fragment", MainActivity.FragmentNavigation.Settings.ordinal());
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                getActivity().finish();
            }
        });

        // Uses the same id-1 rule as the account row: id 1 shows the login label, and any other id
        // shows the logout label.
        if (profile.mId == 1) {
            btnLogin.setText(R.string.settings_btn_login);
        } else {
            btnLogin.setText(R.string.settings_btn_logout);
        }
    }

    /**
     * Rewrites the weight, goal, start weight and height text from the activity's current profile,
     * in metric or imperial. Every edit path that touches those values or the unit system calls
     * it, and so does initButton after wiring.
     */
    private void updateDataForUnit() {
        ProfileData profileData =
                (((ManagerUserDataListener) getActivity()).GetCurrentUserProfile());

        if (profileData.mIsMetric) {
            // The stored weights are divided by 100 for display in kilograms with one decimal, so
            // 7250 shows as 72.5.
            mWeight.setText(String.format("%.01f " + getResources().getString(R.string.settings_weight_unit_kg),
                    profileData.mWeight / 100.0));
            mWeightGoal.setText(String.format("%.01f " + getResources().getString(R.string.settings_weight_unit_kg),
                    profileData.mWeightGoal / 100.0));
            mWeightStart.setText(String.format("%.01f " + getResources().getString(R.string.settings_weight_unit_kg),
                    profileData.mWeightStart / 100.0));
            // Height is also divided by 100 and rounded to a whole number, so 17549 shows as 175.
            mHeight.setText(String.format("%d " + getResources().getString(R.string.settings_height_unit_cm), (int)Math.round(profileData.mHeight / 100.0)));

        } else {
            // In imperial mode the pound values come from ProfileData's conversion helpers, not
            // from any arithmetic in this class.
            mWeight.setText(String.format("%.01f " + getResources().getString(R.string.settings_weight_unit_lbs),
                    profileData.convertKG2LBS()));
            mWeightGoal.setText(String.format("%.01f " + getResources().getString(R.string.settings_weight_unit_lbs),
                    profileData.getWeightGoalInLBS()));
            mWeightStart.setText(String.format("%.01f " + getResources().getString(R.string.settings_weight_unit_lbs),
                    profileData.getWeightStartInLBS()));
            // Feet and remaining inches come from two separate ProfileData getters and fill the
            // two %d slots in order.
            mHeight.setText(String.format("%d " + getResources().getString(R.string.settings_height_unit_ft) + " %d " +
                    getResources().getString(R.string.settings_height_unit_inches),profileData.getHeightFTInInches(),profileData.getHeightInchInInches()));
        }
    }

    /**
     * Writes the text resource that BleManager maps to the given state. It relies on
     * mConnectionState already being set, which is true once isReady returns true.
     */
    @Override
    public void updateConnectionState(BleManager.ConnectionState connectionState) {
        mConnectionState.setText(BleManager.getResIdForConnectionState(connectionState));
    }

    /**
     * Returns false until onCreateView has finished, telling callers whether the connection-state
     * view exists yet.
     */
    @Override
    public boolean isReady() {
        return mIsReady;
    }
}
