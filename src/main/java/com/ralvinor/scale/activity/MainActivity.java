/*
 * Hosts the main screen. A bottom tab bar swaps fragments into one container, and the activity
 * acts as the data layer that fragments and managers reach through the listener interfaces it
 * implements. onCreate registers three SQLite table helpers and stores any profile and tokens
 * passed from login. It then loads the current user's profile, last sync time and last weight, and
 * shows the requested fragment. Weights from the scale, the user or the server go into the weight
 * table and replace mLastWeight; the previous value moves to mStartWeightDisplayInProgress for the
 * progress view. BleManager lives from onCreate to onDestroy, NetworkManager from onStart to
 * onStop, and each onResume starts a full server sync.
 */
package com.ralvinor.scale.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinor.scale.R;
import com.ralvinor.scale.data.SQLiteDatabaseHelper;
import com.ralvinor.scale.data.SQLiteTableProfessionalHelper;
import com.ralvinor.scale.data.SQLiteTableProfileHelper;
import com.ralvinor.scale.data.SQLiteTableWeightHelper;
import com.ralvinor.scale.fragment.DashboardLiveFragment;
import com.ralvinor.scale.fragment.DashboardProgressFragment;
import com.ralvinor.scale.fragment.HistoryChartFragment;
import com.ralvinor.scale.fragment.HistoryDebugFragment;
import com.ralvinor.scale.fragment.InfoFragment;
import com.ralvinor.scale.fragment.SettingsFragment;
import com.ralvinor.scale.listener.DisplayConnectionStateListener;
import com.ralvinor.scale.listener.ManagerUserDataListener;
import com.ralvinor.scale.listener.NetworkActivityListener;
import com.ralvinor.scale.listener.RuntimeDisplayScaleDataListener;
import com.ralvinor.scale.listener.StartScanningListener;
import com.ralvinor.scale.listener.SwitchFragmentListener;
import com.ralvinor.scale.manager.BleManager;
import com.ralvinor.scale.manager.HttpRequestManager;
import com.ralvinor.scale.manager.NetworkManager;
import com.ralvinor.scale.manager.SyncServerManager;
import com.ralvinor.scale.model.ProfessionalProfileData;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.WeightData;
import com.ralvinor.scale.util.AppPref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends Activity implements SwitchFragmentListener, ManagerUserDataListener,
        StartScanningListener, NetworkActivityListener, Serializable {
    public final static String INTENT_EXTRA_PROFILE = "profile";
    public final static String INTENT_EXTRA_START_FRAGMENT = "start_fragment";
    public final static String INTENT_EXTRA_ACCESS_TOKEN = "access_token";
    public final static String INTENT_EXTRA_REFRESH_TOKEN = "refresh_token";
    public final static String INTENT_EXTRA_TO_UPDATE_PROFESSIONAL = "to_update_professional";
    public final static int REQUEST_CODE_ASK_FOR_BLUETOOTH = 1;
    public final static int REQUEST_CODE_REPLY_INVITATION = 2;
    private final static String TAG = "MainActivity";

    /**
     * Makes checkBlueTooth run once per visible period. The first onResume after a stop sets it,
     * and onStop clears it.
     */
    private boolean mIsBLEChecked;
    private BleManager mBleManager;
    private NetworkManager mNetworkManager = null;
    private HttpRequestManager mHttpRequestManager = null;

    private SQLiteDatabaseHelper mDatabaseHelper;
    private SQLiteTableProfileHelper mTableProfileHelper;
    private SQLiteTableWeightHelper mTableWeightHelper;
    private SQLiteTableProfessionalHelper mTableProfessionalHelper;

    private View mDashboard;
    private View mHistory;
    private View mInfo;
    private View mSettings;

    private ProfileData mUserProfile;
    /**
     * Latest weight sync timestamp for the current user. LoadUserData loads it, and
     * UpdateWeightLatestSync refreshes it.
     */
    private int mWeightLatestSync;
    /**
     * The newest weight held for the current user. It is annotated nullable, so readers must
     * handle null.
     */
    @Nullable
    private WeightData mLastWeight;
    /**
     * The weight the progress view starts from. Each new weight moves the previous mLastWeight
     * here, and setStartWeightDisplayInProgressAfterAnimation brings it level with mLastWeight.
     */
    @Nullable
    private WeightData mStartWeightDisplayInProgress;

    /**
     * The fragment last built by SwitchFragmentListener; it becomes null for constants with no
     * case, such as SignUpEmail. Invitation and permission callbacks are routed through it.
     */
    private Fragment mCurrentFragment;

    @Override
    public NetworkManager getNetworkManager() { return mNetworkManager; }

    @Override
    public HttpRequestManager getHttpRequestManager() { return mHttpRequestManager; }

    @Override
    public void ForceLogout() {
        // Sends the user back to login with DashboardLive as the target. NEW_TASK plus CLEAR_TASK
        // starts login in a fresh task, and finish() drops this activity.
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.putExtra(LoginActivity.ARGUMENT_NEXT_FRAGMENT,FragmentNavigation.DashboardLive.ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public ProfileData GetCurrentUserProfile() { return mUserProfile; }
    @Override
    public void UpdateUserProfileByUser(ProfileData profile) {
        // Every profile change updates the field, the profile table and BleManager. Only this
        // user-driven path also sends the profile to the server through UpdateProfile.
        mUserProfile = profile;
        //after updating mUserProfile, we should update database
        mTableProfileHelper.updateProfileData(mUserProfile);
        mHttpRequestManager.UpdateProfile(mUserProfile);

        // set BLE parameters when modify profile
        mBleManager.setProfileData(mUserProfile);
    }
    @Override
    public void UpdateUserProfileFromServer(ProfileData profile) {
        // Unlike UpdateUserProfileByUser, there is no UpdateProfile call here, so a profile that
        // came from the server is not uploaded again.
        mUserProfile = profile;
        //after updating mUserProfile, we should update database
        mTableProfileHelper.updateProfileData(mUserProfile);

        // set BLE parameters when modify profile
        mBleManager.setProfileData(mUserProfile);
    }
    //called when the scale reports a new weight
    @Override
    public void UpdateLastWeightFromScale(WeightData weightData) {
        // Moves the previous weight into the progress start before mLastWeight is replaced with a
        // copy. Example: last 70.0 and new 69.5 give start 70.0 and last 69.5.
        mStartWeightDisplayInProgress = mLastWeight;
        mLastWeight = new WeightData(weightData);
        // Stored with the false flag, where download and upload confirmation use true.
        // mUserProfile must be non-null here.
        mTableWeightHelper.insertWeightData(mUserProfile.mId, weightData, false );
        // The profile's current weight follows the newest reading and is saved to the profile
        // table at once.
        mUserProfile.mWeight = weightData.mWeight;
        mTableProfileHelper.updateProfileData(mUserProfile);
        // report a zero weight with a positive fat value to the server for debugging
        if(weightData.mWeight == 0 && weightData.mFat > 0){
            try {
                // Builds an ampersand-joined message from the app version, a fixed app tag, the
                // top stack frame and a fixed note. The top stack frame is this method, since the
                // Throwable is created here. The raw weight, BMI, fat and hydration readings are
                // appended, and an async task sends the message.
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                String debug_msg = "&version=" + version;
                debug_msg += "&app=AndroidScaleApp";
                Throwable t = new Throwable();
                StackTraceElement[] elements = t.getStackTrace();
                String message_2 = "&stackTrack=" + elements[0].toString();
                debug_msg += message_2;

                debug_msg += "&debugMsg=" + "Before%20insert%20into%20database";
                debug_msg += "&weight=" + weightData.mWeight;
                debug_msg += "&bmi=" + weightData.mBMI;
                debug_msg += "&fat=" + weightData.mFat;
                debug_msg += "&hydration=" + weightData.mHydration;

                new SyncServerManager.LogDebugMessageAsyncTask(this, debug_msg).execute();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void UpdateLastWeightByUser(WeightData weightData) {
        mStartWeightDisplayInProgress = mLastWeight;
        mLastWeight = new WeightData(weightData);
        // Same bookkeeping as the scale path, followed by an immediate weight sync instead of
        // waiting for the next onResume sync.
        mTableWeightHelper.insertWeightData(mUserProfile.mId, weightData, false );
        mUserProfile.mWeight = weightData.mWeight;
        mTableProfileHelper.updateProfileData(mUserProfile);

        //upload data to server manually
        SyncServerManager.newSyncTask(this, this, SyncServerManager.SyncType.SyncWeightForProfile, this);
    }
    @Override
    public void DownloadServerWeights(ArrayList<WeightData> array){
        // Server weights are stored with the true flag. After the old value moves to the progress
        // start, mLastWeight is read again from the table instead of being taken from the array.
        mTableWeightHelper.insertWeightArray(mUserProfile.mId, array, true);
        mStartWeightDisplayInProgress = mLastWeight;
        mLastWeight = mTableWeightHelper.getLastWeight(mUserProfile.mId);
    }

    @Override
    public int GetWeightLatestSync(){
        return mWeightLatestSync;
    }
    @Override
    public void UpdateWeightLatestSync() {
        // Reads the sync time from the weight table and copies it into the profile table, where
        // LoadUserData reads it on the next start.
        mWeightLatestSync = mTableWeightHelper.getWeightLastSync(mUserProfile.mId);
        mTableProfileHelper.updateWeightLatestSyncTimestamp(mUserProfile.mId, mWeightLatestSync);
    }
    @Override
    public ArrayList<WeightData> GetWeightDataForUpload() {
        return mTableWeightHelper.getWeightDataThatHasNotUploaded(mUserProfile.mId);
    }
    @Override
    public ArrayList<WeightData> GetWeightDataForHistoryChart(int start_time, int end_time) {
        return mTableWeightHelper.getWeightDataForHistoryChart(mUserProfile.mId, start_time, end_time);
    }
    @Override
    public boolean CheckHasWeightDataInPeriod(int start_time, int end_time) {
        return mTableWeightHelper.checkHasDataInPeriod(mUserProfile.mId, start_time, end_time);
    }

    @Override
    public WeightData getStartWeightDisplayInProgress(){
        return mStartWeightDisplayInProgress;
    }
    @Override
    public void setStartWeightDisplayInProgressAfterAnimation(){
        // After this call start and last weight are the same object, so progress shows no change
        // until the next weight update.
        mStartWeightDisplayInProgress = mLastWeight;
    }

    @Override
    public void insertOrUpdateProfessional(ArrayList<ProfessionalProfileData> data){
        mTableProfessionalHelper.insertOrUpdateProfessional(mUserProfile.mId, data);
    }

    @Override
    public ArrayList<ProfessionalProfileData> getInvitingProfessional(){
        return mTableProfessionalHelper.getInvitation(mUserProfile.mId);
    }

    @Override
    public void UploadedWeightDataSuccessfully(ArrayList<WeightData> array){
        // Re-inserts the uploaded rows with the true flag, the same flag used for downloaded
        // server weights.
        mTableWeightHelper.insertWeightArray(mUserProfile.mId, array, true);
    }

    /**
     * Constants travel between activities as ordinals, so reordering or inserting constants
     * changes what a passed ordinal selects. SignUpEmail and SignUpProfile have no case in
     * SwitchFragmentListener.
     */
    public enum FragmentNavigation {
        DashboardLive,
        DashboardProgress,
        HistoryDebug,
        HistoryChart,
        Info,
        Settings,
        SignUpEmail,
        SignUpProfile
    }

    @Override
    public void startScanning(){mBleManager.startScanning();}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // AppPref must have the application context before the bundle handling and LoadUserData
        // read or write it.
        AppPref.initContext(getApplicationContext());
        initBottomTabListener();
        // The tab views and table helpers must exist before LoadUserData and
        // SwitchFragmentListener use them below.
        initSQLite();

        mHttpRequestManager = new HttpRequestManager(this);
        // Created before LoadUserData, which hands it the profile.
        mBleManager = new BleManager(this);
        mBleManager.init();

        mIsBLEChecked = false;

        FragmentNavigation start_fragment_type = FragmentNavigation.DashboardLive;
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Same ordinal contract as LoginActivity: a missing value means DashboardLive, and
                // an out-of-range value throws.
                start_fragment_type = FragmentNavigation.values()[bundle.getInt(INTENT_EXTRA_START_FRAGMENT
                        , FragmentNavigation.DashboardLive.ordinal())];
                try {
                    ProfileData profile_from_login = (ProfileData)bundle.getSerializable(INTENT_EXTRA_PROFILE);
                    if(profile_from_login != null)
                    {
                        String email = profile_from_login.mEmail;
                        // Matches the login profile to a local row by email. An existing row is
                        // used in place of the passed copy; otherwise the passed copy is inserted
                        // and keeps its new row id.
                        ProfileData db_profile_data = mTableProfileHelper.getProfileDataWithEmail(email);
                        if (db_profile_data == null) {
                            //if we can't get the data from database, add this data to database
                            profile_from_login.mLastUpdate = Calendar.getInstance();
                            profile_from_login.mLastUpdate.setTimeInMillis(0);    // set the last_update timestamp to the smallest value
                            profile_from_login.mId = mTableProfileHelper.insertUserProfile(profile_from_login);
                        } else {
                            profile_from_login = db_profile_data;
                        }
                        // Makes this user the one LoadUserData loads below and the id
                        // LoginActivity compares against on resume.
                        AppPref.setLatestUserId(profile_from_login.mId);
                    }

                    String access_token = bundle.getString(INTENT_EXTRA_ACCESS_TOKEN);
                    String refresh_token = bundle.getString(INTENT_EXTRA_REFRESH_TOKEN);
                    // Tokens are stored only when the intent carries a non-empty access token;
                    // otherwise the tokens already in AppPref stay.
                    if(access_token != null && access_token.length() > 0) {
                        AppPref.setLatestAccessToken(access_token);
                        AppPref.setLatestRefreshToken(refresh_token);
                    }
                }catch(ClassCastException e){
                    //if this intent data is error, just use the stored user data
                }
            }
        }
        // Runs after the bundle handling, so a fresh login's user id is the one loaded.
        LoadUserData();
        SwitchFragmentListener(start_fragment_type);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, which deinitializes it and sets it to null. getNetworkManager
        // returns null while the activity is stopped.
        mNetworkManager = NetworkManager.newInstance(MainActivity.this);
    }

    @Override
    protected void onResume(){
        mBleManager.prepareWhenAppOnResume();
        //do SYNC with server in onResume()
        SyncServerManager.newSyncTask(MainActivity.this, MainActivity.this,
                SyncServerManager.SyncType.SyncAll, MainActivity.this);
        // Because only onStop clears the flag, resumes that follow just a pause skip the Bluetooth
        // check.
        if(mIsBLEChecked == false) {
            mIsBLEChecked = true;
            mBleManager.checkBlueTooth();
        }
        super.onResume();
    }

    @Override
    protected void onStop(){
        mIsBLEChecked = false;
        // Any running sync is cancelled before the network manager is released.
        SyncServerManager.cancelRunningTask();
        mNetworkManager.deInit();
        mNetworkManager = null;

        super.onStop();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        mBleManager.deInit();
        super.onDestroy();
    }

    @Override
    public void SwitchFragmentListener(FragmentNavigation whichFragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment next_fragment = null;

        //Open dashboard tab and be_clickable
        bottomTabClickable(mDashboard, true);
        bottomTabClickable(mHistory, true);
        bottomTabClickable(mInfo, true);
        bottomTabClickable(mSettings, true);
        // Every tab is first reset to clickable and the BLE callbacks detached. The chosen case
        // then disables its own tab, and the new fragment is attached below if it implements the
        // listener interfaces.
        mBleManager.setScaleListener(null);
        mBleManager.setConnectionStateInterface(null);
        // Each new fragment receives the current connection state when it is created, before any
        // state callback reaches it.
        BleManager.ConnectionState connectionState = mBleManager.getConnectionState();
        switch (whichFragment) {
            case DashboardLive:
                bottomTabClickable(mDashboard, false);
                next_fragment = DashboardLiveFragment.newInstance(connectionState
                        , mBleManager.mCurrentWeight, mUserProfile);
                transaction.replace(R.id.fragment_container, next_fragment);
                break;
            case DashboardProgress:
                bottomTabClickable(mDashboard, false);
                next_fragment = DashboardProgressFragment.newInstance(connectionState
                        , mStartWeightDisplayInProgress
                        , mLastWeight, mUserProfile);
                transaction.replace(R.id.fragment_container, next_fragment);
                break;
            case HistoryDebug:
                // HistoryDebug leaves every tab clickable and receives the full weight and profile
                // table listings.
                next_fragment = HistoryDebugFragment.newInstance(
                        mTableWeightHelper.listAllUserWeightData(), mTableProfileHelper.listAllProfileTableData() );
                transaction.replace(R.id.fragment_container, next_fragment);
                break;
            case HistoryChart:
                bottomTabClickable(mHistory, false);
                next_fragment = HistoryChartFragment.newInstance(
                        mUserProfile.mIsMetric, connectionState );
                transaction.replace(R.id.fragment_container, next_fragment);
                break;
            case Info:
                bottomTabClickable(mInfo, false);
                next_fragment = InfoFragment.newInstance(
                        connectionState, mUserProfile.mIsBMIStandardGlobal);
                transaction.replace(R.id.fragment_container, next_fragment);
                break;
            case Settings:
                bottomTabClickable(mSettings, false);
                next_fragment = SettingsFragment.newInstance(mUserProfile, connectionState);
                transaction.replace(R.id.fragment_container, next_fragment);
                break;
            default:
                break;
        }
        // For constants with no case, the commit has nothing to replace. The container keeps its
        // fragment, while mCurrentFragment becomes null.
        transaction.commit();

        // A fragment that implements neither interface leaves both BLE callbacks null, as reset
        // above.
        if((next_fragment != null) && (next_fragment instanceof RuntimeDisplayScaleDataListener)){
            mBleManager.setScaleListener((RuntimeDisplayScaleDataListener)next_fragment);
        }
        if((next_fragment != null) && (next_fragment instanceof DisplayConnectionStateListener)){
            mBleManager.setConnectionStateInterface((DisplayConnectionStateListener)next_fragment);
        }
        mCurrentFragment = next_fragment;
    }

    /**
     * A clickable tab gets a light grey icon tint and label. The active tab is made unclickable,
     * its icon filter is removed and its label turns green.
     */
    private void bottomTabClickable(View view, boolean be_clickable){
        view.setClickable(be_clickable);
        if(be_clickable){
            ImageView imgView = (ImageView) view.findViewById(R.id.bottom_tab_image);
            imgView.setColorFilter(ContextCompat.getColor(this, R.color.colorDashboardLightGrey));
            TextView txtView = (TextView)view.findViewById(R.id.bottom_tab_text);
            txtView.setTextColor(ContextCompat.getColor(this, R.color.colorDashboardLightGrey));
        }else {
            ImageView imgView = (ImageView) view.findViewById(R.id.bottom_tab_image);
            imgView.setColorFilter(null);
            TextView txtView = (TextView)view.findViewById(R.id.bottom_tab_text);
            txtView.setTextColor(ContextCompat.getColor(this, R.color.colorBottomTabGreen));
        }
    }

    private void initBottomTabListener() {
        // Each tab opens one fixed fragment. The dashboard tab always opens DashboardLive, never
        // DashboardProgress.
        mDashboard = findViewById(R.id.dashboard);
        mDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchFragmentListener(FragmentNavigation.DashboardLive);
            }
        });

        mHistory = findViewById(R.id.history);
        mHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchFragmentListener(FragmentNavigation.HistoryChart);
            }
        });

        mInfo = findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchFragmentListener(FragmentNavigation.Info);
            }
        });

        mSettings = findViewById(R.id.settings);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchFragmentListener(FragmentNavigation.Settings);
            }
        });
    }

    private void initSQLite() {

        // Database Helper
        mDatabaseHelper = new SQLiteDatabaseHelper(this);

        // All three helpers are registered before the getWritableDatabase call below.
        mTableProfileHelper = new SQLiteTableProfileHelper();
        mDatabaseHelper.insertSQLiteTable(mTableProfileHelper);

        mTableWeightHelper = new SQLiteTableWeightHelper();
        mDatabaseHelper.insertSQLiteTable(mTableWeightHelper);

        mTableProfessionalHelper = new SQLiteTableProfessionalHelper();
        mDatabaseHelper.insertSQLiteTable(mTableProfessionalHelper);

        // Table Create ... this forces the DatabaseHelper to create its database and tables
        mDatabaseHelper.getWritableDatabase();
    }

    public void LoadUserData() {
        int user_id = AppPref.getLatestUserId();
        // Reads the user id saved in onCreate or an earlier session. Later methods use
        // mUserProfile.mId without a null check, so a profile must be found here.
        mUserProfile = mTableProfileHelper.getProfileDataWithUserId( user_id );
        // set BLE parameters.
        mBleManager.setProfileData(mUserProfile);
        mWeightLatestSync = mTableProfileHelper.getWeightLastSync( user_id );
        mLastWeight = mTableWeightHelper.getLastWeight(user_id);
        // Start and last weight begin equal, so the first progress view shows no change.
        mStartWeightDisplayInProgress = mLastWeight;
    }


///////////////////////Professional Relation Invitation Part/////////////////////////////////////////////////////
    public interface ShowInvitationEnvelopInterface{
        void checkDBInvitationAndUpdateUI();
    }

    //only for updating invitation icon performance
    public void updateInvitationUI(){
        // Only a fragment that implements ShowInvitationEnvelopInterface is told to recheck the
        // database; any other fragment is left untouched.
        if(mCurrentFragment instanceof ShowInvitationEnvelopInterface){
            ShowInvitationEnvelopInterface envelop_interface = (ShowInvitationEnvelopInterface)mCurrentFragment;
            envelop_interface.checkDBInvitationAndUpdateUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_REPLY_INVITATION:
                // Only a RESULT_OK reply is handled. data must then carry the professional list,
                // which is saved for the current user before the UI rechecks.
                if(resultCode == RESULT_OK){
                    ArrayList<ProfessionalProfileData> to_update_professional =
                            data.getParcelableArrayListExtra(INTENT_EXTRA_TO_UPDATE_PROFESSIONAL);
                    mTableProfessionalHelper.insertOrUpdateProfessional(mUserProfile.mId, to_update_professional);

                    updateInvitationUI();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        switch (requestCode){
            // location permission request for BLE scanning
            case 34: {
                // Scanning restarts only when the first result is a grant and the live dashboard
                // is still the current fragment.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(mCurrentFragment instanceof DashboardLiveFragment){
                        ((DashboardLiveFragment)mCurrentFragment).startScanning();
                    }
                }
                break;
            }
        }
    }

    @Override
    public Activity getParentActivity() {
        // Gives code that holds the NetworkActivityListener access to this activity.
        return this;
    }
}
