/*
 * Keeps the Bluetooth LE link between MainActivity and the scale: it binds ScaleProtocolService,
 * turns the service's local broadcasts and the adapter's on/off broadcasts into a ConnectionState,
 * and collects weight and body readings in mCurrentWeight. startScanning moves Disconnected to
 * Scanning, and a found device moves to Connecting. Connect-complete moves to Connected, and a
 * disconnect, a status-133 error or the 30 s scan timeout moves back to Disconnected. init must
 * run before scanning or Bluetooth checks, and setProfileData must run before a scale connects
 * because the profile is sent to it then. deInit undoes init.
 */
package com.ralvinor.scale.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvinor.bleframework.ScaleProtocolService;
import com.ralvinor.scale.R;
import com.ralvinor.scale.activity.MainActivity;
import com.ralvinor.scale.listener.DisplayConnectionStateListener;
import com.ralvinor.scale.listener.RuntimeDisplayScaleDataListener;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.WeightData;
import com.ralvinor.scale.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class BleManager {
    private final String TAG = "BleManager";

    /**
     * Message code for the scan timeout posted by startScanning.
     */
    private static final int HANDLER_MSG_STOP_SCANNING = 1001;
    /**
     * 30 000 ms: a scan that finds no device within this time is stopped by the handler.
     */
    private static final int DELAY_SCAN_AUTO_STOP = 30000;
    /**
     * Half-second gap between a status-133 broadcast and the handler's call to
     * mService.disconnect.
     */
    private static final int DELAY_DISCONNECT_FOR_133 = 500;
    private static final int HANDLER_DISCONNECT_FOR_133 = 1002;

    private MainActivity mParentActivity;
    /**
     * Both listeners are optional; every call to them is guarded by a null check and isReady, so a
     * listener that is not ready just misses updates.
     */
    private DisplayConnectionStateListener mConnectionStateListener;
    private RuntimeDisplayScaleDataListener mScaleListener;

    public enum ConnectionState {
        Disconnected,
        Scanning,
        Connecting,
        Connected,
        NoBluetooth
    }

    /**
     * Starts as Disconnected, the only state from which startScanning begins a scan.
     */
    private ConnectionState mConnectionState = ConnectionState.Disconnected;
    /**
     * Read when the profile is sent to the scale and when weights go to the listener, so it must
     * be set before a scale connects; it supplies user id, height, age, sex and the metric flag.
     */
    private ProfileData mProfileData;

    /**
     * Null until onServiceConnected delivers the bound service, and set back to null by
     * onServiceDisconnected.
     */
    private ScaleProtocolService mService;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * True once the current weighing's body details are saved. Connect-complete, each temporary
     * weight and prepareWhenAppOnResume set it false, so at most one detail reading is saved per
     * re-arm. Starting as true means nothing is saved before one of those happens.
     */
    private boolean mHasStoreToDB = true;
    /**
     * Set by setProfileData; the next temporary weight clears it and sends the profile to the
     * scale again.
     */
    private boolean mIsProfileUpdate = false;

    /**
     * Last nonzero weight, truncated to whole units (72.5 becomes 72); used in place of a zero
     * weight in a body-detail reading.
     */
    private int mLatestWeight = 0;
    /**
     * The reading being built, with values scaled by 100 into ints. It is replaced with a fresh
     * WeightData on each connect-complete so old figures do not carry over, and it is handed to
     * MainActivity and the scale listener.
     */
    public WeightData mCurrentWeight;

    private long mConnectStartTime = 0;

    /**
     * Only stores the activity; init must be called before scanning or checking Bluetooth.
     */
    public BleManager( MainActivity _Parent ) {
        mParentActivity = _Parent;
    }

    /**
     * Registers both receivers and starts binding the service; binding is asynchronous, so
     * mService is still null when init returns.
     */
    public void init() {
        mCurrentWeight = new WeightData();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initBroadcastReceiver();
        initService();
    }

    public void checkBlueTooth(  ) {
        // Asks the user through the system dialog to turn Bluetooth on, with request code 1, so
        // the answer comes back to MainActivity's onActivityResult; does nothing when Bluetooth is
        // already on.
        if ( ! mBluetoothAdapter.isEnabled() ) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mParentActivity.startActivityForResult(enableBtIntent, 1);
        }
    }

    private void initBroadcastReceiver() {
        // Framework events arrive through LocalBroadcastManager, while adapter on/off changes are
        // system broadcasts and need a context receiver; deInit has to unregister each from the
        // same place.
        LocalBroadcastManager.getInstance(mParentActivity).registerReceiver(mBluetoothServiceBroadcastReceiver, makeGattUpdateIntentFilter());
        mParentActivity.registerReceiver( mBluetoothStateReceiver, bluetoothStateIntentFilter() );
    }

    /********************************************************************************************************************************************/
    private void UpdateDisconnectState () {
        // Shared by the disconnect and status-133 branches: resets the state and tells both
        // listeners.
        mConnectionState = ConnectionState.Disconnected;
        if (mConnectionStateListener!=null && mConnectionStateListener.isReady()) {
            mConnectionStateListener.updateConnectionState(mConnectionState);
        }
        if (mScaleListener!=null && mScaleListener.isReady()) {
            mScaleListener.ScaleDisconnected();
        }
    }
    /**
     * Tracks the adapter: on re-initializes the service and returns to Disconnected, and off
     * becomes NoBluetooth. Other states, such as turning on or off, leave the state as it is but
     * still notify the listener.
     */
    private BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ( action.equals( BluetoothAdapter.ACTION_STATE_CHANGED ) ) {
                // Integer.MIN_VALUE as the default matches neither STATE_ON nor STATE_OFF, so a
                // missing extra only re-sends the current state.
                int xState = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, -0x80000000 );
                if ( xState == BluetoothAdapter.STATE_ON ) {
                    mService.initialize();
                    mConnectionState = ConnectionState.Disconnected;
                } else if ( xState == BluetoothAdapter.STATE_OFF ) {
                    mConnectionState = ConnectionState.NoBluetooth;
                }

                if (mConnectionStateListener!=null && mConnectionStateListener.isReady()) {
                    mConnectionStateListener.updateConnectionState(mConnectionState);
                }
            }
        }
    };
    private IntentFilter bluetoothStateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
        return intentFilter;
    }

    /********************************************************************************************************************************************/
    public static int getResIdForConnectionState( ConnectionState _State ) {
        // Each of the five constants has a case, so tID keeps 0 only for a state without one; a
        // null state throws from the switch.
        int tID = 0;
        switch( _State ) {
            case Scanning:
                tID = R.string.connection_state_scanning;
                break;
            case Connecting:
                tID = R.string.connection_state_connecting;
                break;
            case Connected:
                tID = R.string.connection_state_connected;
                break;
            case Disconnected:
                tID = R.string.connection_state_disconnect;
                break;
            case NoBluetooth:
                tID = R.string.connection_state_bluetooth_off;
                break;
        }
        return tID;
    }
    /**
     * Touches only the save flag, not the connection, so the body-detail branch may store one more
     * reading.
     */
    public void prepareWhenAppOnResume() {
        // allow the next detail reading to be stored again
        mHasStoreToDB = false;
    }

    /********************************************************************************************************************************************/
    private void initService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later in
        // onServiceConnected.
        Intent gattServiceIntent = new Intent( mParentActivity, ScaleProtocolService.class );
        mParentActivity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Must pair with init: unregistering a receiver or unbinding a connection that was never
     * registered throws IllegalArgumentException.
     */
    public void deInit() {
        LocalBroadcastManager.getInstance(mParentActivity).unregisterReceiver(mBluetoothServiceBroadcastReceiver);
        mParentActivity.unbindService(mServiceConnection);
        mParentActivity.unregisterReceiver( mBluetoothStateReceiver );
    }
    /**
     * Caches the service from its LocalBinder; if initialize fails the state becomes NoBluetooth,
     * while success leaves the state unchanged.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected( ComponentName componentName, IBinder service ) {
            mService = ((ScaleProtocolService.LocalBinder) service).getService();
            if ( !mService.initialize() ) {
                mConnectionState = ConnectionState.NoBluetooth;
                if (mConnectionStateListener!=null && mConnectionStateListener.isReady()) {
                    mConnectionStateListener.updateConnectionState(mConnectionState);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };
    private BroadcastReceiver mBluetoothServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceAddress ="";

            // The two scanning actions carry no device address, so only the other actions read
            // EXTRA_DEVICE_ADDRESS.
            if ( !action.equals("com.ralvinor.bleframework.ACTION_SCANNING_DEVICE")
                    && !action.equals( "com.ralvinor.bleframework.ACTION_SCANNING_STOPPED") ) {
                deviceAddress = intent.getStringExtra( "com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS" );
            }

            Log.i(TAG, "Received Action - " + action + " from " + deviceAddress );

            if (action.equals("com.ralvinor.bleframework.ACTION_GATT_CONNECTED")) {
                Log.d(TAG, "GATT connected");
            } else if (action.equals("com.ralvinor.bleframework.ACTION_GATT_DISCONNECTED")) {
                Log.d(TAG, "Device disconnected");
                UpdateDisconnectState();
            } else if (action.equals("com.ralvinor.bleframework.ACTION_GATT_CONNECTION_STATUS_133")) {
                // Status 133: the state is reported as disconnected at once, and the service
                // disconnect follows 500 ms later through the handler.
                mHandler.sendEmptyMessageDelayed( HANDLER_DISCONNECT_FOR_133, DELAY_DISCONNECT_FOR_133);
                UpdateDisconnectState();
            } else if (action.equals("com.ralvinor.bleframework.ACTION_FOUND_DEVICE")) {
                // A found device ends the scan, and connect is tried after a 500 ms pause; success
                // cancels the scan timeout and reports Connecting, while failure reports
                // Disconnected.
                mService.stopScanningPeripheral();
                try {
                    TimeUnit.MILLISECONDS.sleep( 500 );
                } catch ( InterruptedException e ) { }
                mConnectStartTime = Calendar.getInstance().getTimeInMillis();
                if ( !mService.connect( deviceAddress)) mConnectionState = ConnectionState.Disconnected;
                else {
                    mHandler.removeMessages( HANDLER_MSG_STOP_SCANNING );
                    mConnectionState = ConnectionState.Connecting;
                }

                if (mConnectionStateListener!=null && mConnectionStateListener.isReady()) {
                    mConnectionStateListener.updateConnectionState(mConnectionState);
                }
            } else if (action.equals("com.ralvinor.bleframework.ACTION_RSSI")) {
                intent.getIntExtra( "com.ralvinor.bleframework.EXTRA_RSSI", -999 );
            } else if (action.equals("com.ralvinor.bleframework.ACTION_SCANNING_DEVICE")) { // Reserve
            } else if (action.equals("com.ralvinor.bleframework.ACTION_SCANNING_STOPPED")) { // Reserve
            } else if (action.equals("com.ralvinor.bleframework.DEVICE_DOES_NOT_SUPPORT_UART")) { // Reserve
            } else if ( action.equals( "com.ralvinor.bleframework.ACTION_SCALE_CONNECT_COMPLETE" ) ) {

                // Connect-complete re-arms the save, reports Connected and starts a fresh reading.
                // It then sends the profile to the scale (user id, height divided by 100, age, and
                // 1 for male or 0 otherwise), calls gettingScaleData with true for that address,
                // and tells the scale listener.
                mHasStoreToDB = false;
                mConnectionState = ConnectionState.Connected;
                mCurrentWeight = new WeightData();
                if (mConnectionStateListener!=null && mConnectionStateListener.isReady()) {
                    mConnectionStateListener.updateConnectionState(mConnectionState); }

                /* Second Parameter: is userid */
                mService.setUserProfile(
                        deviceAddress,
                        mProfileData.mId,
                        mProfileData.mHeight / 100,
                        mProfileData.getAge(),
                        mProfileData.mIsMale ? 1 : 0 );
                mService.gettingScaleData( deviceAddress, true );

                if (mScaleListener!=null && mScaleListener.isReady()) {
                    mScaleListener.ScaleConnected();
                }
            } else if ( action.equals( "com.ralvinor.bleframework.SCALE_SET_PROFILE_RESPONSE " ) ) {

            } else if ( action.equals( "com.ralvinor.bleframework.SCALE_FINAL_WEIGHT_RESPONSE" ) ||
                    action.equals( "com.ralvinor.bleframework.ACTION_SCALE_TEMP_WEIGHT_RESPONSE" ) ) {
                // Each temporary weight re-arms the save, so a new weighing after a saved one is
                // stored again; a pending profile change is sent to the scale here, once.
                if ( action.equals( "com.ralvinor.bleframework.ACTION_SCALE_TEMP_WEIGHT_RESPONSE" ) ) {
                    mHasStoreToDB = false;
                    if (mIsProfileUpdate) {
                        mIsProfileUpdate = false;
                        mService.setUserProfile(
                                deviceAddress,
                                mProfileData.mId,
                                mProfileData.mHeight / 100,
                                mProfileData.getAge(),
                                mProfileData.mIsMale ? 1 : 0 );
                    }
                }

                float bWeight = intent.getFloatExtra("com.ralvinor.bleframework.EXTRA_WEIGHT_DATA", 0.0f);
                // Readings at or below 1e-6 leave mLatestWeight as it was.
                if (bWeight>1e-6 ) mLatestWeight = (int) bWeight;
                intent.getByteExtra("com.ralvinor.bleframework.EXTRA_WEIGHT_UNIT", (byte) 1);

                if (mScaleListener!=null && mScaleListener.isReady()) {
                    // Hundredths: 72.5 becomes 7250. This line and the listener call run only
                    // while the scale listener is ready, so otherwise mCurrentWeight.mWeight is
                    // not updated.
                    mCurrentWeight.mWeight = (int) (bWeight*100);
                    // The flag tells the listener whether the weight is temporary; whether it is
                    // metric comes from the profile, not the broadcast.
                    mScaleListener.UpdateWeightOnly( mProfileData.mIsMetric, bWeight,
                            action.equals( "com.ralvinor.bleframework.ACTION_SCALE_TEMP_WEIGHT_RESPONSE" ) );
                }

            } else if ( action.equals( "com.ralvinor.bleframework.SCALE_BODY_DETAIL_RESPONSE" ) ) {
                // Body details arrive together; missing extras read as 0.
                float bWeight = intent.getFloatExtra("com.ralvinor.bleframework.EXTRA_WEIGHT_DATA",	0.0f);
                float bFat = intent.getFloatExtra("com.ralvinor.bleframework.EXTRA_FAT_DATA", 0.0f);
                float bHydration = intent.getFloatExtra("com.ralvinor.bleframework.EXTRA_HYDRATION_DATA",	0.0f);
                float bBodySubstance = intent.getFloatExtra("com.ralvinor.bleframework.EXTRA_BODY_SUBSTANCE", 0.0f);
                float bMuscle = intent.getFloatExtra("com.ralvinor.bleframework.EXTRA_MUSCLE_DATA", 0.0f);
                int bMetabolism = intent.getIntExtra("com.ralvinor.bleframework.EXTRA_METABOLISM_DATA", 0 );
                float bBMI = intent.getFloatExtra("com.ralvinor.bleframework.EXTRA_BMI",	0.0f);
                float bVisceralFat = intent.getFloatExtra("com.ralvinor.bleframework.EXTRA_VISCERAL_FAT", 0.0f);
                int bMetabolicAge = intent.getIntExtra("com.ralvinor.bleframework.EXTRA_METABOLIC_AGE", 0 );

                // Floats are stored as hundredths truncated to int, e.g. fat 18.5 becomes 1850;
                // metabolism is an int scaled by 100 (1500 becomes 150000), and metabolic age is
                // kept as it is.
                mCurrentWeight.mBMI			 =  (int) (bBMI*100);
                mCurrentWeight.mBodySubstance=  (int) (bBodySubstance*100);
                mCurrentWeight.mFat 		 =  (int) (bFat*100);
                mCurrentWeight.mHydration 	 =  (int) (bHydration*100);
                mCurrentWeight.mMuscle 		 =  (int) (bMuscle*100);
                mCurrentWeight.mVisceralFat  =  (int) (bVisceralFat*100);
                mCurrentWeight.mWeight 	 	 =  (int) (bWeight*100);
                mCurrentWeight.mMetabolism 	 =  bMetabolism*100;
                mCurrentWeight.mMetabolicAge =  bMetabolicAge;
                // The timestamp is the time the broadcast was handled, not a time sent by the
                // scale.
                mCurrentWeight.mRecordTS = Calendar.getInstance();

                // Only the first savable detail reading after a re-arm reaches storage; later ones
                // update the display only.
                if ( !mHasStoreToDB ) {
                    // Test log
                    if ( Math.abs( bWeight ) < 1e-6 && bFat > 1e-6 ) {
                        // A zero weight with positive fat is reported through SyncServerManager
                        // with the app version, this call site and the readings, then replaced by
                        // mLatestWeight.
                        try
                        {
                            String appVersion = mParentActivity.getPackageManager().getPackageInfo( mParentActivity.getPackageName(), 0 ).versionName;
                            // Element 0 of a fresh Throwable's stack trace is this onReceive
                            // frame.
                            String parameterString = "&version="+appVersion+"&app=AndroidScaleApp&stackTrack="+new Throwable().getStackTrace()[0].toString();
                            parameterString += "&janeMsg=Right%20after%20get%20data%20from%20framework%20intent&weight="+bWeight+"&bmi="+bBMI+"&fat="+bFat+"&hydration="+bHydration;
                            new SyncServerManager.LogDebugMessageAsyncTask( mParentActivity, parameterString ).execute();
                        } catch ( Exception e ) { e.printStackTrace(); }

                        // mLatestWeight is in whole units, so a last weight of 72.5 gives 72 here
                        // and 7200 in mWeight.
                        bWeight = mLatestWeight;
                        mCurrentWeight.mWeight =  (int) (bWeight*100);
                    }

                    // Skipping leaves mHasStoreToDB false, so a later detail reading in the same
                    // weighing can still be saved.
                    if ( mCurrentWeight.mBMI != 0 && mCurrentWeight.mFat == 0 ) {
                        // details came with a BMI but without fat; not stored
                    } else {
                        // Saved through MainActivity with the same mCurrentWeight object; the flag
                        // is set afterwards so repeats are ignored until re-armed.
                        mParentActivity.UpdateLastWeightFromScale(mCurrentWeight);
                        mHasStoreToDB = true;
                    }
                }

                // The listener gets the details whether or not they were saved.
                if (mScaleListener!=null && mScaleListener.isReady()) {
                    mScaleListener.UpdateWeightWithDetails(mProfileData, mCurrentWeight);
                }
            }
        }
    };


    /**
     * The receiver sees only the actions listed here, so a new framework action needs an entry
     * here and a branch in onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( "com.ralvinor.bleframework.ACTION_GATT_CONNECTED" );
        intentFilter.addAction( "com.ralvinor.bleframework.ACTION_GATT_DISCONNECTED" );
        intentFilter.addAction( "com.ralvinor.bleframework.ACTION_RSSI" );
        intentFilter.addAction( "com.ralvinor.bleframework.ACTION_FOUND_DEVICE" );
        intentFilter.addAction( "com.ralvinor.bleframework.DEVICE_DOES_NOT_SUPPORT_UART" );
        intentFilter.addAction( "com.ralvinor.bleframework.ACTION_SCANNING_DEVICE" );
        intentFilter.addAction( "com.ralvinor.bleframework.ACTION_SCANNING_STOPPED" );
        intentFilter.addAction( "com.ralvinor.bleframework.ACTION_SCALE_CONNECT_COMPLETE" );
        intentFilter.addAction( "com.ralvinor.bleframework.ACTION_GATT_CONNECTION_STATUS_133" );
        intentFilter.addAction( "com.ralvinor.bleframework.SCALE_SET_PROFILE_RESPONSE " );
        intentFilter.addAction( "com.ralvinor.bleframework.SCALE_FINAL_WEIGHT_RESPONSE");
        intentFilter.addAction( "com.ralvinor.bleframework.ACTION_SCALE_TEMP_WEIGHT_RESPONSE");
        intentFilter.addAction( "com.ralvinor.bleframework.SCALE_BODY_DETAIL_RESPONSE");
        return intentFilter;
    }
    /**
     * A Handler built with no Looper uses the thread that constructs it; it runs the scan timeout
     * and the delayed status-133 disconnect.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg ) {
            switch ( msg.what ) {
                case HANDLER_MSG_STOP_SCANNING:
                    // A found device has already moved the state on, so the timeout acts only on a
                    // scan that is still running, stopping it and reporting Disconnected to both
                    // listeners.
                    if ( mConnectionState == ConnectionState.Scanning ) {
                        mService.stopScanningPeripheral();
                        mConnectionState = ConnectionState.Disconnected;
                        if (mScaleListener!=null && mScaleListener.isReady()) {
                            mScaleListener.ScaleDisconnected();
                        }
                        if (mConnectionStateListener!=null && mConnectionStateListener.isReady()) {
                            mConnectionStateListener.updateConnectionState(mConnectionState);
                        }
                    }
                    break;
                case HANDLER_DISCONNECT_FOR_133:
                    mService.disconnect();
                    break;
            }
        }
    };
    /**
     * Any state other than Disconnected, including NoBluetooth, makes this a no-op.
     */
    public void startScanning() {
        if ( mConnectionState == ConnectionState.Disconnected ) {
            // after startScanning, will get a callback from a local receiver
            // and then connect to this scale silently.
            mConnectionState = ConnectionState.Scanning;
            mService.startScanningPeripheral(true);
            // Dropping any pending timeout first leaves exactly one stop message queued.
            mHandler.removeMessages( HANDLER_MSG_STOP_SCANNING );
            mHandler.sendEmptyMessageDelayed( HANDLER_MSG_STOP_SCANNING, DELAY_SCAN_AUTO_STOP);
        }
    }
    public ConnectionState getConnectionState() {
        return mConnectionState;
    }
    public void setScaleListener(RuntimeDisplayScaleDataListener _ScaleListener) {
        mScaleListener = _ScaleListener;
    }
    public void setConnectionStateInterface(DisplayConnectionStateListener _ConnectionStateInterface ) {
        mConnectionStateListener = _ConnectionStateInterface;
    }
    /**
     * Replaces the profile used for the next connect and flags it to be sent again on the next
     * temporary weight.
     */
    public void setProfileData(ProfileData _ProfileData) {
        mProfileData = _ProfileData;
        mIsProfileUpdate = true;
    }
}
