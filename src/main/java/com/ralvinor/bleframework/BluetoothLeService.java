/*
 * Runs a bound Android service that finds Bluetooth LE peripherals, connects to them over GATT and
 * reports events to same-process clients through LocalBroadcastManager. Scan results from the
 * legacy adapter callback (below Lollipop) or the BluetoothLeScanner callback are filtered by a
 * full-match name regex and optional target service UUIDs, then passed to overridable hooks.
 * connect() records each device in mDeviceList as CONNECTING; the GATT callback moves it to
 * CONNECTED, starts service discovery on a separate thread after a pause, and runs any disconnect
 * that was deferred meanwhile. mDeviceList is also the lock for connection state, and mIsBoundLock
 * guards the bound flag and scan start and stop. initialize() must succeed before scanning or
 * connecting, and enableTXNotification or writeRXCharacteristic only find their service once
 * discovery has finished.
 */
package com.ralvinor.bleframework;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.support.annotation.RequiresPermission;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();

	/**
	 * Gates the log line in onServicesDiscovered that reports milliseconds elapsed since
	 * startDiscoverTime.
	 */
	private static final boolean CALC_DISCOVERY_TIME = true;
    /**
     * Written by DiscoverServiceRunnable right after discoverServices() returns, so the logged
     * discovery time leaves out the 600 ms wait.
     */
    private long startDiscoverTime = 0;

	/**
	 * Static, so it is shared by every instance; onBind and onRebind set it, onUnbind clears it,
	 * and every broadcast in this class is dropped while it is false.
	 */
	static protected boolean mIsBound = false;
	/**
	 * Elapsed-realtime time and size of the last accepted batch; onBatchScanResults drops a batch
	 * that comes too soon after a non-empty one.
	 */
	private long mLastBatchTimestamp = 0;
	private int mLastBatchResultNum;

	/**
	 * Set to the current time in connect() and reset to 0 when a disconnect is seen, in the GATT
	 * callback or in the ACL receiver.
	 */
	protected long mLastConnectionTimestamp;

	/**
	 * The empty string means no ScanFilter; it must be set before initialize(), which is the only
	 * place the filter list is built.
	 */
	private String mScanFilterServiceUUID = "";
	protected void setScanFilterServiceUUID( String uuid ) { mScanFilterServiceUUID = uuid; }

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeScanner mBluetoothLEScanner;

	/**
	 * Besides holding the per-device records, this object is the monitor taken by every GATT
	 * callback, the ACL receiver, connect, disconnect and close.
	 */
	protected BluetoothDeviceList mDeviceList = new BluetoothDeviceList(4);

	/**
	 * The Scanning flags say a scan is running; the KeepScanning flags say whether the first
	 * accepted result should stop it (false) or scanning should go on (true).
	 */
	public boolean mPeripheralScanning = false;
	public boolean mPeripheralKeepScanning = false;
	public boolean mBroadcastScanning = false;
	public boolean mBroadcastKeepScanning = false;

	/**
	 * Null turns UUID filtering off; an empty list passes every device, because both matchers and
	 * the discovery check accept when there are no targets.
	 */
	protected List<UUID> mTargetServiceUUIDs = null;
	/**
	 * Applied with String.matches, so the whole name must match; ".*" accepts any name but a null
	 * name is still rejected in peripheral scans.
	 */
	protected String mTargetPeripheralRegExpName = ".*";
	private ScanSettings mScanSettings;
	private List<ScanFilter> mScanFilter;

	/**
	 * initialize() clears it; when it is true, the next startScanningPeripheral takes the
	 * first-scan branch once and clears it again.
	 */
	protected boolean mFirstScan = false;

	/**
	 * Intent actions and extras for LocalBroadcastManager; which extras an intent carries (name,
	 * address, RSSI, DFU flag or scan error code) depends on the broadcastUpdate overload that
	 * builds it.
	 */
	public final static String ACTION_SCANNING_DEVICE =
			"com.ralvinor.bleframework.ACTION_SCANNING_DEVICE";
	public final static String ACTION_SCANNING_STOPPED =
			"com.ralvinor.bleframework.ACTION_SCANNING_STOPPED";
	public final static String ACTION_GATT_CONNECTED =
			"com.ralvinor.bleframework.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED =
			"com.ralvinor.bleframework.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_CONNECTION_STATUS_133 =
			"com.ralvinor.bleframework.ACTION_GATT_CONNECTION_STATUS_133";
	public final static String EXTRA_DEVICE_NAME =
			"com.ralvinor.bleframework.EXTRA_DEVICE_NAME";
	public final static String EXTRA_DEVICE_ADDRESS =
			"com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS";
	public final static String EXTRA_RSSI =
			"com.ralvinor.bleframework.EXTRA_RSSI";
	public final static String EXTRA_DFU_MODE =
			"com.ralvinor.bleframework.EXTRA_DFU_MODE";
	public final static String ACTION_DEVICE_DOES_NOT_SUPPORT_UART =
			"com.ralvinor.bleframework.DEVICE_DOES_NOT_SUPPORT_UART";
	public final static String ACTION_FOUND_DEVICE =
			"com.ralvinor.bleframework.ACTION_FOUND_DEVICE";
	public final static String ACTION_RSSI =
			"com.ralvinor.bleframework.ACTION_RSSI";
	public final static String ACTION_GATT_SCANNING_FAIL =
			"com.ralvinor.bleframework.ACTION_GATT_SCANNING_FAIL";
	public final static String EXTRA_SCAN_ERR_CODE =
			"com.ralvinor.bleframework.EXTRA_SCAN_ERR_CODE";

	/**
	 * Milliseconds into the broadcast scan cycle, raised by 500 on each tick and reset to 0
	 * whenever a cycle starts.
	 */
	private int mScanBroadcastCount;
	/**
	 * Created lazily by gettingBroadcastData, so the tick runnable runs on the looper of the
	 * thread that first called it.
	 */
	private Handler mScanBroadcastHandler = null;

	/**
	 * Default UUIDs used by the two-argument enableTXNotification and writeRXCharacteristic:
	 * RX_CHAR is the one written, and TX_CHAR is the one whose notifications are enabled.
	 */
	protected static final UUID RX_SERVICE_UUID = UUID.fromString("00005301-0000-0041-4C50-574953450000");
	protected static final UUID RX_CHAR_UUID = UUID.fromString("00005302-0000-0041-4C50-574953450000");
	protected static final UUID TX_CHAR_UUID = UUID.fromString("00005303-0000-0041-4C50-574953450000");
	/**
	 * Descriptor that enableTXNotification writes with the enable or disable notification value.
	 */
	protected final static UUID CCC_DESC_UUID =
			UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Called from the GATT callback under the mDeviceList lock on each STATE_CONNECTED report
	 * whose status is not 133, before the device record is updated.
	 */
	protected void onConnected(BluetoothGatt gatt) {
		Log.i( TAG, "Invoke default onConnected" );
	}

	/**
	 * Called only from the ACL disconnect receiver, under the mDeviceList lock, before the record
	 * is reset to DISCONNECTED.
	 */
	protected void onDisconnected(BluetoothGatt gatt) {
		Log.i( TAG, "Invoke default onDisconnected" );
	}

	/**
	 * Called for a status of 133 with any newState, and for STATE_DISCONNECTED; no device state is
	 * changed on either path.
	 */
	protected void onStateChange(BluetoothGatt gatt, int status, int newState) {
		Log.i( TAG, "Invoke default onConnectionStateChange" );
	}

	/**
	 * Called after every onServicesDiscovered, whether or not discovery succeeded, and before the
	 * record is marked DISCOVERED.
	 */
	protected void onDiscoveredService(BluetoothGatt gatt) {
		Log.i( TAG, "Invoke default onDiscoveredService" );
	}

	/**
	 * Called only after successful discovery, and only when every target UUID is present or no
	 * targets are set.
	 */
	protected void onMatchServicesDiscovered(BluetoothGatt gatt, int status) {
		Log.i( TAG, "Invoke default onMatchServicesDiscovered" );
	}

	/**
	 * Receives both successful reads and notifications, always under the mDeviceList lock.
	 */
	protected void parseReceivedPacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		// to be overriden
	}

	/**
	 * Passed to connectGatt for every connection, so one callback serves all devices; each handler
	 * finds its device by the gatt argument.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			synchronized (mDeviceList) {
				String intentAction;
				BluetoothDevice bleDevice = null;
				Log.i(TAG, "onConnectionStateChange " + "mBluetoothGatt = " + gatt);
				// bleDevice stays null when the gatt is not in the list, and only the error logs
				// show that case.
				if (mDeviceList != null && mDeviceList.findDeviceService(gatt) != null) {
					bleDevice = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
				} else if (mDeviceList == null) {
					Log.e(TAG, "onConnectionStateChange mDeviceList is null");
				} else if (mDeviceList.findDeviceService(gatt) == null) {
					Log.e(TAG, "onConnectionStateChange getDeviceNumber():" + mDeviceList.getDeviceNumber());
					Log.e(TAG, "onConnectionStateChange mDeviceList.findDeviceService(gatt) is null");
				}
				Log.i(TAG, "onConnectionStateChange " + "status:" + status + " ,newState:" + newState);
				// Status 133 is checked before newState, so that report neither marks the record
				// connected nor starts discovery.
				if (status == 133) {
					Log.i(TAG, "Android reports 133 error status");
					onStateChange(gatt, status, newState);
				} else if (newState == BluetoothProfile.STATE_CONNECTED) {
					Log.i(TAG, "Connected to GATT server.");
					onConnected(gatt);
					// Only a CONNECTING record with no pending disconnect becomes CONNECTED and is
					// broadcast, so a repeated connected report broadcasts nothing.
					if (mDeviceList.findDeviceService(gatt).getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_CONNECTING
							&& mDeviceList.findDeviceService(gatt).getIsPendingDisconnect() == false) {
						mDeviceList.setConnectionState(gatt, BluetoothDeviceList.ConnectionState.STATE_CONNECTED);
						intentAction = ACTION_GATT_CONNECTED;
						broadcastUpdate(intentAction, bleDevice);
					}

					// Attempts to discover services after successful connection.
					if (mDeviceList.findDeviceService(gatt) != null && mDeviceList.findDeviceService(gatt).getIsPendingDisconnect()) {
						Log.d(TAG, "onConnectionStateChange schedule disconnect() ");
						mDeviceList.setConnectionState(gatt, BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING);
						disconnect();
					} else {
						// Marked DISCOVERING before the thread starts, so a disconnect() called
						// during the wait or the discovery is deferred rather than cutting
						// discovery off.
						mDeviceList.setServiceDiscoveredState(gatt, BluetoothDeviceList.DiscoveringServiceState.STATE_DISCOVERING_SERVICE);
                        // Discovery runs on its own thread so that this callback, which holds the
                        // mDeviceList lock, does not block for the 600 ms pause.
                        DiscoverServiceRunnable discoverServiceRunnable = new DiscoverServiceRunnable(gatt);
                        new Thread(discoverServiceRunnable).start();
					}
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					Log.i(TAG, "Disconnected from GATT server.");
					onStateChange(gatt, status, newState);
					// The list record is left alone here; the ACL disconnect receiver is what sets
					// it to DISCONNECTED and broadcasts ACTION_GATT_DISCONNECTED.
					mLastConnectionTimestamp = 0;
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			synchronized (mDeviceList) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					if (CALC_DISCOVERY_TIME) {
						long time = System.currentTimeMillis() - startDiscoverTime;
						Log.i(TAG, "onServicesDiscovered time consumed = " + time + "ms");
					}
					Log.i(TAG, "onServicesDiscovered " + "mBluetoothGatt = " + gatt);
					List<BluetoothGattService> gattServices = getSupportedGattServices(gatt);
					Log.i(TAG, "Discovered GATT services of the device");
					for (BluetoothGattService gattService : gattServices) {
						UUID serviceUuid = gattService.getUuid();
						Log.i(TAG, "Supported GATT service UUID:" + serviceUuid.toString());
					}

					// Each target must appear among the discovered services, and the scan stops at
					// the first missing one. Targets [A,B] against services [A,C] count 1, not 2,
					// so nothing is called; duplicate targets [A,A] against [A] count 2 and do
					// match.
					if (mTargetServiceUUIDs != null) {
						int matchedServiceUUIDNum = 0;
						ListIterator<UUID> it1 = mTargetServiceUUIDs.listIterator();
						while (it1.hasNext()) {
							UUID targetUuid = it1.next();
							boolean matchUUID = false;
							for (BluetoothGattService gattService : gattServices) {
								UUID serviceUuid = gattService.getUuid();
								if (serviceUuid.equals(targetUuid)) {
									Log.i(TAG, "Matched GATT service UUID:" + serviceUuid.toString());
									matchedServiceUUIDNum++;
									matchUUID = true;
									break;
								}
							}
							if (!matchUUID) {
								break;
							}
						}
						if (matchedServiceUUIDNum == mTargetServiceUUIDs.size()) {
							Log.i(TAG, "Matched all Service UUID");
							onMatchServicesDiscovered(gatt, status);
						}
					} else {
						onMatchServicesDiscovered(gatt, status);
					}

				} else {
					Log.w(TAG, "onServicesDiscovered received: " + status);
				}
				// Runs for both success and failure, so subclasses can react to a failed discovery
				// here.
				onDiscoveredService(gatt);

				// The record leaves DISCOVERING only after the hooks have run, and a disconnect
				// deferred during discovery is carried out right after.
				mDeviceList.setServiceDiscoveredState( gatt, BluetoothDeviceList.DiscoveringServiceState.STATE_DISCOVERED_SERVICE );
				if (mDeviceList.findDeviceService(gatt) != null && mDeviceList.findDeviceService(gatt).getIsPendingDisconnect()) {
					Log.d(TAG, "onServicesDiscovered schedule disconnect() ");
					disconnect();
				}

			}
		}

		@Override // Result of a characteristic read operation
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status) {
			// Failed reads are dropped without a log or a broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				synchronized (mDeviceList) {
					parseReceivedPacket( gatt, characteristic );
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			synchronized (mDeviceList) {
				parseReceivedPacket( gatt, characteristic );
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The status is ignored; the RSSI is broadcast only when the gatt belongs to a known
			// device.
			synchronized (mDeviceList) {
				Log.d(TAG, "Remote RSSI: " + rssi);
				String intentAction = ACTION_RSSI;
				BluetoothDevice bleDevice = null;
				if (mDeviceList != null && mDeviceList.findDeviceService(gatt) != null) {
					bleDevice = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
				} else if (mDeviceList == null) {
					Log.e(TAG, "onReadRemoteRssi mDeviceList is null");
				} else if (mDeviceList.findDeviceService(gatt) == null) {
					Log.e(TAG, "onReadRemoteRssi getDeviceNumber():" + mDeviceList.getDeviceNumber());
					Log.e(TAG, "onReadRemoteRssi mDeviceList.findDeviceService(gatt) is null");
				}
				if (bleDevice != null)
					broadcastUpdate(intentAction, bleDevice, rssi);
			}
		}
	};

	/**
	 * Returned from onBind so same-process clients can call the service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}
	
	/**
	 * Waits 600 ms before calling discoverServices; an interrupt during the wait is printed and
	 * discovery still goes ahead. The result comes back through onServicesDiscovered.
	 */
	private class DiscoverServiceRunnable implements Runnable {
        private BluetoothGatt mGatt = null;

        public DiscoverServiceRunnable(BluetoothGatt gatt) {
            mGatt = gatt;
        }

        @Override
        public void run() {
            if (mGatt != null) {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean ret = mGatt.discoverServices();
                startDiscoverTime = System.currentTimeMillis();
                Log.i(TAG, "Attempting to start service discovery:" + ret);
            }
        }

    }

	// Runs every 500 ms: starts a scan at 0 ms and stops it at 5000 ms of each 7500 ms cycle
	private Runnable mScanBroadcast = new Runnable() {
		public void run() {
			synchronized (mIsBoundLock) {
				if (mBluetoothAdapter == null) {
					Log.w(TAG, "BluetoothAdapter not initialized");
					return;
				}

				// Position in the 7500 ms cycle. At count 0 a scan starts and the count is reset;
				// at 5000 it stops; after 15 ticks the count reaches 7500, tm is 0 again and a new
				// scan starts.
				int tm = mScanBroadcastCount % 7500;

				if (mBroadcastScanning) {
					// The next tick is posted first and only while mBroadcastScanning is set, so
					// clearing that flag ends the loop after the current tick.
					mScanBroadcastHandler.postDelayed(mScanBroadcast, 500);
				}
				if (tm == 0) {
					Log.d(TAG, "Start Scan - " + tm);
					mScanBroadcastCount = 0;
					mBluetoothAdapter.startLeScan(mBroadcastScanCallback);
					Intent intent = new Intent(ACTION_SCANNING_DEVICE);
					if (mIsBound) {
						LocalBroadcastManager.getInstance(BluetoothLeService.this).sendBroadcast(intent);
					} else {
						Log.i(TAG, "broadcastUpdate skip due to service is unbind, action:" + "ACTION_SCANNING_DEVICE");
					}
				}
				if (tm == 5000) {
					Log.d(TAG, "Stop Scan - " + tm);
					mBluetoothAdapter.stopLeScan(mBroadcastScanCallback);
					Intent intent = new Intent(ACTION_SCANNING_STOPPED);
					if (mIsBound) {
						LocalBroadcastManager.getInstance(BluetoothLeService.this).sendBroadcast(intent);
					} else {
						Log.i(TAG, "broadcastUpdate skip due to service is unbind, action:" + "ACTION_SCANNING_STOPPED");
					}
				}
				mScanBroadcastCount += 500;
			}
		}
	};

	private BluetoothAdapter.LeScanCallback mPeripheralScanCallback =
			new BluetoothAdapter.LeScanCallback() {
				@Override
				@RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN","android.permission.BLUETOOTH"})
				public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
					// Legacy callback used below Lollipop. The name falls back from the device
					// name to the parser's short then long name, or, when the record cannot be
					// parsed, to searchLocalName called with true and then with false.
					String deviceName = device.getName();
					BroadcastParser bp = BroadcastParser.getBroadcastParser( scanRecord );
					Log.d( TAG,"mPeripheralScanCallback deviceName=" + deviceName + ",mPeripheralScanCallback=" + mPeripheralScanCallback );
					if( deviceName == null ) {
						if( bp != null ) {
							deviceName = bp.getShortName();
							if( deviceName == null ) {
								deviceName = bp.getLongName();
							}
						} else {
							deviceName = BroadcastParser.searchLocalName( scanRecord, true );
							if( deviceName == null ) {
								deviceName = BroadcastParser.searchLocalName( scanRecord, false );
							}
						}
					}

					// Devices without any name are dropped before the UUID check, whatever the
					// regex.
					if( deviceName == null || !deviceName.matches( mTargetPeripheralRegExpName ) ) {
						if( deviceName != null ) {
							Log.d( TAG, "Unmatched Device From Scan: " + deviceName );
						} else {
							Log.d( TAG, "deviceName is null, address: " + device.getAddress() );
						}
						return;
					}

					// With a parser, the advertised list must hold every target; without one, the
					// single UUID found in the raw record need only equal one target.
					if( bp != null ) {
						List<ParcelUuid> serviceUuids = bp.getServiceUUIDList();
						if( mTargetServiceUUIDs != null && !isMatchUUIDList( serviceUuids ) ) {
							return;
						}
					} else {
						UUID serviceUuid = BroadcastParser.searchUUID( scanRecord );
						if( mTargetServiceUUIDs != null && !isMatchUUIDList( serviceUuid ) ) {
							return;
						}
					}

					String content = Utils.byteArrayToHexString(scanRecord);
					Log.i(TAG,"Received packet: " + content);

					// A one-shot scan stops on the first accepted result. In keep-scanning mode
					// the scan is stopped only when the adapter reports STATE_OFF, and in both
					// cases the result is still passed on.
					if( mPeripheralKeepScanning == false ) {
						stopScanningPeripheral();
					} else if( mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF ) {
						synchronized (mIsBoundLock) {
							mPeripheralScanning = false;
							Log.d( TAG, "Stop scanning as BluetoothAdapter is OFF, mPeripheralScanCallback=" + mPeripheralScanCallback );
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
								mBluetoothAdapter.stopLeScan( mPeripheralScanCallback );
							} else {
								try {
									// Stopping a scan the scanner does not know throws
									// IllegalArgumentException, which is ignored so the stopped
									// broadcast still goes out.
									mBluetoothLEScanner.stopScan( mScanCallback );
								} catch( IllegalArgumentException e )// ignored
								{
								}
							}
							Intent intent = new Intent( ACTION_SCANNING_STOPPED );
							if( mIsBound ) {
								LocalBroadcastManager.getInstance( BluetoothLeService.this ).sendBroadcast( intent );
							} else {
								Log.i( TAG, "broadcastUpdate skip due to service is unbind, action:" + "ACTION_SCANNING_STOPPED" );
							}
						}
					}
					// Receives every result that passed the name and UUID filters, after any stop
					// above.
					onLeScanPeripheral( device, rssi, scanRecord );
				}
			};

	protected void onLeScanPeripheral( final BluetoothDevice device, int rssi, byte[] scanRecord )
	{
		Log.d(TAG, "Default onLeScanPeripheral");
	}

	protected void onLeScanBroadcast( final BluetoothDevice device, int rssi, byte[] scanRecord )
	{
		Log.d(TAG, "Default onLeScanBroadcast");
	}

	/**
	 * Legacy callback for the periodic broadcast scan, run under the mDeviceList lock so the name
	 * lookup in the device list is consistent.
	 */
	private BluetoothAdapter.LeScanCallback mBroadcastScanCallback =
			new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
					synchronized (mDeviceList) {
						Log.d(TAG, "Received broadcast data");
						String deviceName = device.getName();
						// fall back to the name stored for a known device
						if( deviceName == null ) {
							BluetoothDeviceList.DeviceService deviceService
								= mDeviceList.findDeviceService( device.getAddress() );
							if (deviceService != null) {
								deviceName = deviceService.getName();
							}
						}
						// A null name does not return here: it falls through to delivery, so only
						// a non-null name that fails the regex is rejected.
						if( deviceName == null || !deviceName.matches( mTargetPeripheralRegExpName ) ) {
							if( deviceName != null ) {
								Log.d( TAG, "Unmatched Device From Broadcast: " + deviceName );
								return;
							} else {
								Log.d( TAG,"Null device name" );
							}
						}

						if( Utils.isZeroPacket( scanRecord ) )// zero packet: restart scanning
						{
							stopGettingBroadcastData();
							// Restarts the cycle with the current keep-scanning mode: the count
							// goes back to 0, so a new legacy scan starts at once.
							gettingBroadcastData( mBroadcastKeepScanning );
							return;
						}

						// In one-shot mode the ticking stops at the first non-zero packet, which
						// is still delivered below.
						if( !mBroadcastKeepScanning ) {
							stopGettingBroadcastData();
						}

						onLeScanBroadcast( device, rssi, scanRecord );
					}
				}
			};

  /**
   * Registered in onCreate for the system ACL disconnect broadcast, which is where connection
   * state becomes DISCONNECTED.
   */
  private BroadcastReceiver mBluethoothReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
		synchronized (mDeviceList)
		{
			BluetoothDevice bleDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String address = bleDevice.getAddress();
			Log.d(TAG, "BluetoothDevice.ACTION_ACL_DISCONNECTED " + "mMessageReceiver: " + "BT " + address + " disconnected");

			// Only a known device not already DISCONNECTED is handled, so a second ACL event for
			// the same address is ignored.
			if (mDeviceList.hasDevice(address) == true && mDeviceList.findDeviceService(address).getConnectionState() != BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "mMessageReceiver address is matched in mDeviceList ");
				BluetoothGatt gatt = mDeviceList.findDeviceService(address).getBluetoothGatt();
				// The record is reset but kept in the list; a later connect() to the same address
				// closes its old gatt and replaces it.
				onDisconnected(gatt);
				mDeviceList.setConnectionState(gatt, BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED);
				mDeviceList.setServiceDiscoveredState(gatt, BluetoothDeviceList.DiscoveringServiceState.STATE_NOT_STARTED);
				mDeviceList.setIsPendingDisconnect(gatt, false);
				String intentAction = ACTION_GATT_DISCONNECTED;
				broadcastUpdate(intentAction, bleDevice);
				mLastConnectionTimestamp = 0;
			} else {
				Log.d(TAG, "mMessageReceiver address is not matched in mDeviceList size:" + mDeviceList.getDeviceNumber() + " or already in STATE_DISCONNECTED");
			}
		}
      }
    }
  };

	/**
	 * Every overload holds mIsBoundLock and drops the intent while no client is bound; in this one
	 * the name extra may be null.
	 */
	protected void broadcastUpdate( final String action, final BluetoothDevice bleDevice ) {
		synchronized (mIsBoundLock) {
			if ( !mIsBound ) {
				Log.i( TAG, "broadcastUpdate skip due to service is unbind, action:" + action );
				return;
			}
			final Intent intent = new Intent( action );
			intent.putExtra( BluetoothLeService.EXTRA_DEVICE_NAME, bleDevice.getName() );
			intent.putExtra( BluetoothLeService.EXTRA_DEVICE_ADDRESS, bleDevice.getAddress() );
			LocalBroadcastManager.getInstance( BluetoothLeService.this ).sendBroadcast( intent );
		}
	}

	/**
	 * Same as the four-argument overload with the DFU flag false.
	 */
	protected void broadcastUpdate( final String action, final BluetoothDevice bleDevice, String defaultName ) {
		broadcastUpdate( action, bleDevice, defaultName, false );
	}

	/**
	 * defaultName is sent only when the device itself reports no name.
	 */
	protected void broadcastUpdate( final String action, final BluetoothDevice bleDevice, String defaultName, boolean isDfuMode ) {
		synchronized (mIsBoundLock) {
			if ( !mIsBound ) {
				Log.i( TAG, "broadcastUpdate skip due to service is unbind, action:" + action );
				return;
			}
			final Intent intent = new Intent( action );
			String bleDeviceName = bleDevice.getName();
			intent.putExtra( EXTRA_DEVICE_NAME, bleDeviceName == null ? defaultName : bleDeviceName );
			intent.putExtra( EXTRA_DEVICE_ADDRESS, bleDevice.getAddress() );
			intent.putExtra( EXTRA_DFU_MODE, isDfuMode );
			LocalBroadcastManager.getInstance( BluetoothLeService.this ).sendBroadcast( intent );
		}
	}

	protected void broadcastUpdate( final String action, final BluetoothDevice bleDevice, int rssi )
	{
		synchronized (mIsBoundLock) {
			if ( !mIsBound ) {
				Log.i( TAG, "broadcastUpdate skip due to service is unbind, action:" + action );
				return;
			}
			final Intent intent = new Intent( action );
			intent.putExtra( EXTRA_DEVICE_NAME, bleDevice.getName() );
			intent.putExtra( EXTRA_DEVICE_ADDRESS, bleDevice.getAddress() );
			intent.putExtra( EXTRA_RSSI, rssi );
			LocalBroadcastManager.getInstance( BluetoothLeService.this ).sendBroadcast( intent );
		}
	}

	/**
	 * Carries only the scan error code, with no device extras.
	 */
	protected void broadcastUpdate( final String action, int errCode )
	{
		synchronized (mIsBoundLock) {
			if ( !mIsBound ) {
				Log.i( TAG, "broadcastUpdate skip due to service is unbind, action:" + action );
				return;
			}
			final Intent intent = new Intent( action );
			intent.putExtra( EXTRA_SCAN_ERR_CODE, errCode );
			LocalBroadcastManager.getInstance( BluetoothLeService.this ).sendBroadcast( intent );
		}
	}

	/**
	 * Guards mIsBound, and serializes peripheral scan start and stop and each broadcast tick.
	 */
	protected Object mIsBoundLock = new Object();

	@Override
	public IBinder onBind(Intent intent) {
		Log.i( TAG, "onBind" );
		synchronized (mIsBoundLock) {
			mIsBound = true;
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that BluetoothGatt.close() is called
		// such that resources are cleaned up properly.  Here close() is
		// invoked when the UI is disconnected from the Service.
		Log.i( TAG, "onUnbind" );
		synchronized (mIsBoundLock) {
			// The flag is cleared before close(), so the ACTION_SCANNING_STOPPED from close() is
			// not broadcast. Returning true makes a later bind go through onRebind, which sets
			// the flag again.
			mIsBound = false;
		}
		// Closes every GATT connection and stops any peripheral scan once the last client unbinds.
		close();
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i( TAG, "onRebind" );
		synchronized (mIsBoundLock) {
			mIsBound = true;
		}
	}  

	/**
	 * The pattern is compiled on each String.matches call, so an invalid regex throws only when a
	 * scan result is checked.
	 */
	protected void setTargetPeripheralRegExpName( String regExpName )
	{
		mTargetPeripheralRegExpName = regExpName;
	}

	/**
	 * The list is stored by reference, so later changes by the caller change the filtering.
	 */
	protected void setTargetServiceUUIDs( List<UUID> targetServiceUUIDs )
	{
		mTargetServiceUUIDs = targetServiceUUIDs;
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	  public boolean initialize() {
		Log.d( TAG, "initialize()" );

	    // Get a reference to BluetoothAdapter through BluetoothManager.
	      if (mBluetoothManager == null) {
	        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	        if( mBluetoothManager == null ) {
	          Log.e( TAG, "Unable to initialize BluetoothManager." );
	          return false;  
	        }
	      }

	    mBluetoothAdapter = mBluetoothManager.getAdapter();
	    if( mBluetoothAdapter == null ) {
	      Log.e( TAG, "Unable to obtain a BluetoothAdapter." );
	      return false;
	    }
		// The callback is created once and kept across calls, so stopScan is always given the same
		// object that startScan used.
		if( mScanCallback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			initScanCallback();
			if( mScanCallback == null ) {
				Log.e( TAG, "Unable to init scan callback" );
				return false;
			}
		}

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			mBluetoothLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
			if( mBluetoothLEScanner == null ) {
				Log.e( TAG, "Uanble to obtain BluetoothLeScanner" );
				return false;
			}
			ScanSettings.Builder builder = new ScanSettings.Builder()
					.setScanMode( ScanSettings.SCAN_MODE_LOW_LATENCY );
			// The 500 ms report delay is set only above Lollipop and when offloaded batching is
			// supported; results then arrive through onBatchScanResults.
			if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP )
			{
				if( mBluetoothAdapter.isOffloadedScanBatchingSupported() ) {
					builder.setReportDelay( 500 );
				}
			}
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			{
				// Non-legacy mode makes the scanner report extended advertisements as well as
				// legacy ones.
				builder.setLegacy( false );
			}

			mScanSettings = builder.build();
			// Rebuilt on every call; an empty list leaves the scan unfiltered.
			mScanFilter = new ArrayList<ScanFilter>();
	        
	        if( !"".equals( mScanFilterServiceUUID ) ) {
	        	// ParcelUuid.fromString throws on a malformed string, which would end initialize()
	        	// with an exception rather than false.
	        	mScanFilter.add( new ScanFilter.Builder().setServiceUuid( ParcelUuid.fromString( mScanFilterServiceUUID ) ).build() );
	        }
		}

		mFirstScan = false;
	    return true;
	  }  

	  /**
	   * Drops the references so isInitialized() returns false, which makes connect() and
	   * disconnect() refuse until initialize() runs again.
	   */
	  protected void Uninitialize() {
		  Log.d( TAG, "Uninitialize()" );

		    if( mBluetoothManager != null ) {
		      mBluetoothManager = null;
		    }

		  if( mBluetoothAdapter != null ) {
			  mBluetoothAdapter = null;
		  }

		  // Settings and filter are cleared only when a scanner was obtained, which happens only
		  // on Lollipop and later.
		  if( mBluetoothLEScanner != null ) {
			  mBluetoothLEScanner = null;
			  mScanSettings = null;
			  mScanFilter = null;
		  }
	  }

	  /**
	   * On Lollipop and later a scanner is also required, matching what initialize() obtains.
	   */
	  public boolean isInitialized() {
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
			return mBluetoothManager != null && mBluetoothAdapter != null;
		} else {
			return mBluetoothManager != null && mBluetoothAdapter != null && mBluetoothLEScanner != null;
		}
	  }

	  /**
	   * Calls a no-argument method named refresh, looked up by reflection; any exception,
	   * including a missing method, is logged and gives false.
	   */
	  private boolean	refreshDeviceCache( BluetoothGatt gatt ) {
		boolean result = false;
		try {
			Method localMethod = gatt.getClass().getMethod( "refresh" );
			if( localMethod != null ) {
				result = ((Boolean) localMethod.invoke( gatt )).booleanValue();
			}
		} catch( Exception localException ) {
			Log.e( TAG, "An exception occured while refreshing device" );
		}
		return result;
	  }

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * @param address The device address 
	 * @return Return true if the connection is initiated successfully. The connection result
	 *   is reported asynchronously through the
	 *   {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *   callback.
	 */
    public boolean connect( String address) {
		Log.d( TAG, "connect() " + this );
		synchronized ( mDeviceList ) {
			if( isInitialized() == false ) {
				Log.w( TAG, "Unable to connect. Service are not initialized" );
				return false;
			}

			if( address == null ) {
				Log.w( TAG, "Unable to connect. Unspecified address provided" );
				return false;
			}

			if( !BluetoothAdapter.checkBluetoothAddress( address ) ) {
				Log.w( TAG, "Unable to connect. '" + address + "' is not a valid BT mac address" );
				return false;
			}

			// A record that is not DISCONNECTED blocks the call. A disconnected one has its old
			// gatt closed and is removed, so the new record replaces it.
			if( mDeviceList.hasDevice( address ) ) {
				BluetoothDeviceList.ConnectionState state = mDeviceList.findDeviceService( address ).getConnectionState();
				if( state != BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED ) {
					Log.w( TAG, "Unable to connect. device address:" + address + " already made connection with ConnectionState:" + mDeviceList.findDeviceService( address ).getConnectionState() );
					return false;
				} else {
					BluetoothGatt oldGatt = mDeviceList.findDeviceService( address ).getBluetoothGatt();
					if( oldGatt != null ) {
						oldGatt.close();
					}
					mDeviceList.removeDevice( address );
				}
			}

			final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice( address );
			if( device == null ) {
				Log.w( TAG, "Unable to connect. Device not found." );
				return false;
			}

			Log.d( TAG, "Trying to create a new connection to " + device.getName() );
			// autoConnect is false, and every state change comes back through mGattCallback.
			BluetoothGatt mGatt = device.connectGatt( this, false, mGattCallback );
			refreshDeviceCache( mGatt );
			Log.d( TAG, "connectGatt gatt= " + mGatt );

			// The record must exist and be CONNECTING before the callback's connected branch can
			// mark it CONNECTED.
			mDeviceList.addDevice( address, device, mGatt );
			mDeviceList.setConnectionState( address, BluetoothDeviceList.ConnectionState.STATE_CONNECTING );
			mLastConnectionTimestamp = System.currentTimeMillis();
			return true;
		}
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result
	 * is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
    public void disconnect() {
		Log.d(TAG, "disconnect() " + this);

		if( isInitialized() == false ) {
			Log.w( TAG, "Unable to disconnecct. Service are not initialized" );
			return;
		}

		synchronized (mDeviceList) {
		if (mDeviceList != null) {
			int deviceNumber = mDeviceList.getDeviceNumber();
			for (int i = 0; i < deviceNumber; i++) {
				BluetoothDeviceList.DeviceService deviceService = mDeviceList.getDeviceSeviceByIndex(i);
				BluetoothGatt mGatt = null;
				if (deviceService != null) {
					mGatt = deviceService.getBluetoothGatt();
					// With no gatt, discovery in progress, or still connecting, only the pending
					// flag is set. onConnectionStateChange or onServicesDiscovered later calls
					// disconnect() again when the flag is seen.
					if (mGatt == null ||
							deviceService.getServiceDiscoveredState() == 	BluetoothDeviceList.DiscoveringServiceState.STATE_DISCOVERING_SERVICE
									|| deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_CONNECTING) {
						// postpone disconnection until onServicesDiscovered() callback.
						deviceService.setIsPendingDisconnect( true );
						Log.w( TAG, "postpone disconnect() ServiceDiscoveredState=" + deviceService.getServiceDiscoveredState() +
								", ConnectionState=" + deviceService.getConnectionState() );
						continue;
					}
					mGatt.disconnect();
					Log.w( TAG, "call gatt.disconnect() " );
				} else {
					// A null record only has its state set to DISCONNECTING by index, with no GATT
					// call.
					mDeviceList.setConnectionState(i, BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING);
				}
				// Resets discovery state and the pending flag after the call; the record becomes
				// DISCONNECTED only when the ACL receiver sees the link drop.
				mDeviceList.setServiceDiscoveredState( i, BluetoothDeviceList.DiscoveringServiceState.STATE_NOT_STARTED );
				mDeviceList.setIsPendingDisconnect( i, false );
			}
		}
		}
	}

	  /**
	   * After using a given BLE device, the app must call this method to ensure resources are
	   * released properly.
	   */
    public void close() {
		Log.w( TAG, "close() " + this );
		synchronized( mDeviceList ) {
			Log.d( TAG, "close() mPeripheralScanning=" + mPeripheralScanning );
			if( mPeripheralScanning ) {
				stopScanningPeripheral();
			}
			try {
				if( mDeviceList != null ) {
					int deviceNumber = mDeviceList.getDeviceNumber();
					for( int i = deviceNumber - 1;i >= 0;i-- ) {
						BluetoothDeviceList.DeviceService deviceService = mDeviceList.getDeviceSeviceByIndex( i );
						if( deviceService != null ) {
							BluetoothGatt gatt = deviceService.getBluetoothGatt();
							if( gatt != null ) {
								Log.w( TAG, "gatt.close() " + deviceService.getBluetoothDevice().toString() );
								gatt.close();
							}
							mDeviceList.removeDeviceByIndex( i );
						}
					}
				}
			} catch( java.lang.NullPointerException e ) {
				Log.e( TAG, "Null pointer is found during closing Gatt server" );
				if( mDeviceList != null ) {
					int deviceNumber = mDeviceList.getDeviceNumber();
					for( int i = deviceNumber - 1;i >= 0;i-- ) {
						mDeviceList.removeDeviceByIndex( i );
					}
				}
			} catch( Exception e ) {
				if( mDeviceList != null ) {
					int deviceNumber = mDeviceList.getDeviceNumber();
					for( int i = deviceNumber - 1;i >= 0;i-- ) {
						mDeviceList.removeDeviceByIndex( i );
					}
				}
			}
		}
		Log.w( TAG, "All device connection closed" );
	}

	  /**
	   * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
	   * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	   * callback.
	   * @param deviceAddress The device address
	   * @param characteristic The characteristic to read from.
	   */
    protected void readCharacteristic(String deviceAddress, BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		if( mDeviceList.hasDevice( deviceAddress ) ) {
			BluetoothGatt gatt = mDeviceList.findDeviceService( deviceAddress ).getBluetoothGatt();
			gatt.readCharacteristic( characteristic );
		}
	}  

	private void showErrorMessage( String msg ) {
		Log.e( TAG, msg );
    }  
 	
    /**
    *
    * Enable TXNotification in case there are differences btw each device's UUID
    */
	protected boolean enableTXNotification( String deviceAddress, String pRXServiceUUID, String pTXCharUUID, String pDescUUID, boolean val )
	{
		if( !mDeviceList.hasDevice( deviceAddress ) )
        {
            return false;
        }
		BluetoothDevice device = mDeviceList.findDeviceService(deviceAddress).getBluetoothDevice();
		BluetoothGatt gatt = mDeviceList.findDeviceService(deviceAddress).getBluetoothGatt();
		BluetoothGattService RxService = gatt.getService(UUID.fromString(pRXServiceUUID));
		if (RxService == null) {
			showErrorMessage( "Rx service not found!" );
			broadcastUpdate(ACTION_DEVICE_DOES_NOT_SUPPORT_UART, device);
			return false;
		}
		BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(UUID.fromString(pTXCharUUID));
		if (TxChar == null) {
			showErrorMessage( "Tx charateristic not found!" );
			broadcastUpdate(ACTION_DEVICE_DOES_NOT_SUPPORT_UART, device);
			return false;
		}
		gatt.setCharacteristicNotification(TxChar, true);

		// The found service and characteristic are stored on the device record.
		mDeviceList.findDeviceService(deviceAddress).setRxService( RxService );
		mDeviceList.findDeviceService(deviceAddress).setTxCharacteristic( TxChar );
		BluetoothGattDescriptor descriptor = TxChar.getDescriptor(UUID.fromString(pDescUUID));
		if (val) {
		     descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		 } else {
		     descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		 }
		// The result only says the descriptor write was started; its completion callback is not
		// handled in this class.
		return gatt.writeDescriptor(descriptor);
	}

	/**
     * Enable TXNotification use default settings
     */
	protected boolean enableTXNotification( String deviceAddress, boolean val ) {
		// Uses the class's default service, characteristic and descriptor UUIDs.
		return enableTXNotification( deviceAddress, RX_SERVICE_UUID.toString(), TX_CHAR_UUID.toString(), CCC_DESC_UUID.toString(), val );
	}

	/**
	 * Looks up the service and characteristic like enableTXNotification. The returned flag only
	 * says the write was started.
	 */
	protected boolean writeRXCharacteristic( String deviceAddress, String pRXServiceUUID, String pRXCharUUID, byte[] value) {
		if( !mDeviceList.hasDevice( deviceAddress ) )
        {
            return false;
        }
		BluetoothDevice device = mDeviceList.findDeviceService(deviceAddress).getBluetoothDevice();
		BluetoothGatt gatt = mDeviceList.findDeviceService(deviceAddress).getBluetoothGatt();
		BluetoothGattService RxService = gatt.getService(UUID.fromString(pRXServiceUUID));
		if (RxService == null) {
			showErrorMessage( "Rx service not found!" );
			broadcastUpdate(ACTION_DEVICE_DOES_NOT_SUPPORT_UART, device);
			return false;
		}
		BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(UUID.fromString(pRXCharUUID));
		if (RxChar == null) {
			showErrorMessage( "Rx charateristic not found!" );
			broadcastUpdate(ACTION_DEVICE_DOES_NOT_SUPPORT_UART, device);
			return false;
		}

		String strLog = "";
		// Formats each byte as two lowercase hex digits, so bytes 0x01 0xAB log as "0x01 0xab ".
		for (int i = 0; i < value.length; i++) {
			strLog += String.format("0x%02x ", value[i]);
		}
		Log.d(TAG, "NUS writes: " + strLog);
		RxChar.setValue(value);

		boolean ret = gatt.writeCharacteristic(RxChar);
		Log.d( TAG, "writeCharacteristic status = " + ret );
		return ret;
	}

	protected boolean writeRXCharacteristic( String deviceAddress, byte[] value )
	{
		// Uses the default RX service and characteristic UUIDs.
		return writeRXCharacteristic( deviceAddress, RX_SERVICE_UUID.toString(),
				RX_CHAR_UUID.toString(), value );
	}

	  /**
	   * Retrieves a list of supported GATT services on the connected device. This should be
	   * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
	   *
	   * @return A {@code List} of supported services.
	   */
	protected List<BluetoothGattService> getSupportedGattServices(BluetoothGatt gatt)
	{
		// The list reflects only what the last completed discovery found on this gatt.
		return gatt.getServices();
	}

	/**
	 * Passes only when every target appears in uuidList; null entries are skipped. Targets [A,B]
	 * match [B,A] but not [A], and a null list passes only when there are no targets.
	 */
	private boolean isMatchUUIDList( List<ParcelUuid> uuidList )
    {
    	ListIterator<UUID> it1 = mTargetServiceUUIDs.listIterator();
		if( uuidList == null )
        {
			return mTargetServiceUUIDs.size() == 0;
        }

		while( it1.hasNext() ) {
            UUID targetUuid = it1.next();
			boolean matchUUID = false;
			ListIterator<ParcelUuid> it2 = uuidList.listIterator();
            while( it2.hasNext() )
            {
            	ParcelUuid uuid = it2.next();
				if( uuid == null ) {
					continue;
            	}
            	UUID serviceUuid = uuid.getUuid();
            	if( serviceUuid.equals( targetUuid ) )
				{
            		Log.i(TAG, "Matched GATT service UUID:" + serviceUuid.toString());
					matchUUID = true;
            		break;
            	}
            }
			if( !matchUUID )
			{
				return false;
			}
		}
		return true;
	}	

	/**
	 * Passes when the single advertised UUID equals any one target, so targets [A,B] accept B
	 * alone; a null UUID passes only when there are no targets.
	 */
	private boolean isMatchUUIDList( UUID uuid )
	{
		ListIterator<UUID> it1 = mTargetServiceUUIDs.listIterator();
		if( uuid == null )
		{
			return mTargetServiceUUIDs.size() == 0;
		}

		while( it1.hasNext() )
		{
			UUID targetUuid = it1.next();
			if( uuid.equals(targetUuid) )
			{
				Log.i(TAG, "Matched GATT service UUID:" + uuid.toString());
				return true;
			}
		}
		return false;
	}

	private ScanCallback mScanCallback;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initScanCallback()
	{
		// Every overload hands results to processScanResult, so batched and single results are
		// filtered the same way.
		mScanCallback = new ScanCallback() {
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN","android.permission.BLUETOOTH"})
			public void onScanResult(final int callbackType, final ScanResult result) {
				super.onScanResult( callbackType, result );
				Log.d(TAG, "onScanResult callbackType=" + callbackType );
				processScanResult( result );
				Log.d(TAG, "onScanResult end");
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN","android.permission.BLUETOOTH"})
			public void onBatchScanResults(final List<ScanResult> results) {
				super.onBatchScanResults( results );

				Log.d(TAG, "onBatchScanResults results.size()=" + (results != null ? results.size() : 0));

				long timestamp = SystemClock.elapsedRealtime();
				if( 0 < mLastBatchResultNum )
				{
					// ignore a batch that arrives more than 5ms earlier than the expected report interval
					if( mLastBatchTimestamp > timestamp - mScanSettings.getReportDelayMillis() + 5 )
					{
						return;
					}
					mLastBatchTimestamp = timestamp;
					mLastBatchResultNum = results != null ? results.size() : 0;
				}

				mLastBatchTimestamp = timestamp;
				mLastBatchResultNum = results != null ? results.size() : 0;

				for( int i=0; i<results.size(); ++i ) {
					ScanResult result = results.get( i );
					processScanResult( result );
				}
				Log.d(TAG, "onBatchScanResults end");
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onScanFailed(int errorCode) {
				// The error code goes to clients as ACTION_GATT_SCANNING_FAIL; the scanning flags
				// are not changed.
				super.onScanFailed(errorCode);
				String intentAction;
				intentAction = ACTION_GATT_SCANNING_FAIL;
				broadcastUpdate(intentAction, errorCode);
			}
		};
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN","android.permission.BLUETOOTH"})
	private void processScanResult( ScanResult result ) {
		Log.d( TAG,"processScanResult" );
		BluetoothDevice bluetoothDevice = result.getDevice();
		ScanRecord scanRecord = result.getScanRecord();
		int rssi = result.getRssi();
		byte scanRecordBytes[] = scanRecord.getBytes();

		BroadcastParser bp = BroadcastParser.getBroadcastParser( scanRecordBytes );

		String deviceName = bluetoothDevice.getName();
		Log.d( TAG, "processScanResult deviceName=" + deviceName );
		if( deviceName == null ) {
			deviceName = scanRecord.getDeviceName();
			if( deviceName == null && scanRecordBytes != null && scanRecordBytes.length > 0 && bp != null ) {
				deviceName = bp.getShortName();
				if( deviceName == null ) {
					deviceName = bp.getLongName();
				}
			}
		}

		if( deviceName == null || !deviceName.matches( mTargetPeripheralRegExpName ) ) {
			if( deviceName != null ) {
				Log.d( TAG, "Unmatched Device From Scan: " + deviceName );
			} else {
				Log.d( TAG, "deviceName is null, address: " + bluetoothDevice.getAddress() );
			}
			return;
		}

		List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();

		// Uses the service UUIDs parsed by the platform from the scan record, not the parser's
		// list.
		if( mTargetServiceUUIDs != null && !isMatchUUIDList( serviceUuids ) ) {
			return;
		}

		String content = Utils.byteArrayToHexString(scanRecordBytes);
		Log.i(TAG,"Received packet: " + content);

		// mPeripheralScanning is checked first, so a batch with several matches stops the scan
		// once, while each match is still passed to the hook.
		if( mPeripheralKeepScanning == false ) {
			if( mPeripheralScanning ) {
				stopScanningPeripheral();
			}
		} else if( mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF ) {
			synchronized (mIsBoundLock) {
				mPeripheralScanning = false;
				Log.d( TAG, "Stop scanning as BluetoothAdapter is OFF, mPeripheralScanCallback=" + mPeripheralScanCallback );
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					mBluetoothAdapter.stopLeScan( mPeripheralScanCallback );
				} else {
					try {
						mBluetoothLEScanner.stopScan( mScanCallback );
					} catch( IllegalArgumentException e )// ignored
					{
					}
				}
				Intent intent = new Intent( ACTION_SCANNING_STOPPED );
				if( mIsBound ) {
					LocalBroadcastManager.getInstance( BluetoothLeService.this ).sendBroadcast( intent );
				} else {
					Log.i( TAG, "broadcastUpdate skip due to service is unbind, action:" + "ACTION_SCANNING_STOPPED" );
				}
			}
		}
		onLeScanPeripheral(bluetoothDevice, rssi, scanRecordBytes);
	}

	@RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN","android.permission.BLUETOOTH"})
	public boolean startScanningPeripheral( boolean pKeepScanning ) {
		synchronized (mIsBoundLock) {
			if( mBluetoothAdapter == null ) {
				Log.w( TAG, "BluetoothAdapter not initialized" );
				return false;
			}
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mBluetoothLEScanner == null ) {
				Log.w( TAG, "BluetoothLEScanner not initialized" );
				return false;
			}

			if( !mBluetoothAdapter.isEnabled() ) {
				Log.d( TAG, "Bluetooth is not enabled" );
				return false;
			}

			boolean successStartScan = true;
			// On the first scan, Xiaomi devices get an extra start/stop cycle before the real scan
			if( mFirstScan )
			{
				String manufacturer = Build.MANUFACTURER.toLowerCase();
				String productModel = Build.MODEL.toLowerCase();
				String osVersion = new Integer( Build.VERSION.SDK_INT ).toString();
				mFirstScan = false;
				// The flags are set before the scan starts, so a result arriving at once already
				// sees the requested keep-scanning mode.
				mPeripheralScanning = true;
				mPeripheralKeepScanning = pKeepScanning;

				// The extra start and stop run only when the lower-cased manufacturer string
				// equals the listed value; other devices go straight to the real start below.
				if( "xiaomi".equals( manufacturer ) )
				{
					if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
						mBluetoothAdapter.startLeScan( mPeripheralScanCallback );
						mBluetoothAdapter.stopLeScan( mPeripheralScanCallback );
					} else {
						mBluetoothLEScanner.startScan( mScanFilter, mScanSettings, mScanCallback );
						mBluetoothLEScanner.stopScan( mScanCallback );
					}
				}

				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
					successStartScan = mBluetoothAdapter.startLeScan( mPeripheralScanCallback );
					Log.d( TAG, "startScanningPeripheral successStartScan=" + successStartScan );
				} else {
					mBluetoothLEScanner.startScan( mScanFilter, mScanSettings, mScanCallback );
					Log.d( TAG, "mBluetoothLEScanner.startScan successStartScan=" + true );
				}
			} else
			{
				mPeripheralScanning = true;
				mPeripheralKeepScanning = pKeepScanning;
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
					successStartScan = mBluetoothAdapter.startLeScan( mPeripheralScanCallback );
					Log.d( TAG, "startScanningPeripheral successStartScan=" + successStartScan );
				} else {
					mBluetoothLEScanner.startScan( mScanFilter, mScanSettings, mScanCallback );
					Log.d( TAG, "mBluetoothLEScanner.startScan successStartScan=" + true );
				}
			}

			// ACTION_SCANNING_DEVICE is sent even when a legacy start returned false; only
			// onScanStarted depends on success.
			if( mIsBound ) {
				Intent intent = new Intent( ACTION_SCANNING_DEVICE );
				LocalBroadcastManager.getInstance( BluetoothLeService.this ).sendBroadcast( intent );
			}

			if( successStartScan ) {
				onScanStarted();
			}
			return successStartScan;
		}
	}

	protected void onScanStarted() {
		Log.d( TAG, "Default onScanStarted" );
	}

	protected void onScanStopped() {
		Log.d( TAG, "Default onScanStopped" );
	}

	@RequiresPermission(allOf = {"android.permission.BLUETOOTH_ADMIN","android.permission.BLUETOOTH"})
	public void stopScanningPeripheral() {
		synchronized (mIsBoundLock) {
			if( mBluetoothAdapter == null ) {
				Log.w( TAG, "BluetoothAdapter not initialized" );
				return;
			}
			mPeripheralScanning = false;

			Log.d( TAG, "stopScanningPeripheral mPeripheralScanCallback=" + mPeripheralScanCallback );
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
				if( mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON ) {
					mBluetoothAdapter.stopLeScan( mPeripheralScanCallback );
				}
			} else {
				if( mBluetoothLEScanner != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON ) {
					try {
						mBluetoothLEScanner.stopScan( mScanCallback );
					} catch( IllegalArgumentException e )// ignored
					{
					}
				}
			}

			Intent intent = new Intent( ACTION_SCANNING_STOPPED );
			if( mIsBound ) {
				LocalBroadcastManager.getInstance( BluetoothLeService.this ).sendBroadcast( intent );
			} else {
				Log.i( TAG, "broadcastUpdate skip due to service is unbind, action:" + "ACTION_SCANNING_STOPPED" );
			}
			onScanStopped();
		}
	}

	/**
	 * Resetting the count to 0 makes the first tick start a legacy scan at once; the handler must
	 * already exist.
	 */
	private void startScanBroadcast() {
		mScanBroadcastCount = 0;
		mScanBroadcastHandler.post(mScanBroadcast);
	}

	/**
	 * Removes any queued tick, then stops the legacy broadcast scan and tells clients.
	 */
	private void stopScanBroadcast() {
		synchronized (mIsBoundLock) {
			if (mBluetoothAdapter == null) {
				Log.w(TAG, "BluetoothAdapter not initialized");
				return;
			}
			mScanBroadcastHandler.removeCallbacks(mScanBroadcast);

			mBluetoothAdapter.stopLeScan(mBroadcastScanCallback);

			Intent intent = new Intent(ACTION_SCANNING_STOPPED);
			if (mIsBound) {
				LocalBroadcastManager.getInstance(BluetoothLeService.this).sendBroadcast(intent);
			} else {
				Log.i(TAG, "broadcastUpdate skip due to service is unbind, action:" + "ACTION_SCANNING_STOPPED");
			}
		}
	}

	/**
	 * new Handler() binds to the calling thread's looper, so the first call must come from a
	 * thread that has one.
	 */
	public void gettingBroadcastData( boolean pKeepScanning ) {
		if( mScanBroadcastHandler == null ) {
			mScanBroadcastHandler = new Handler();
			if( mScanBroadcastHandler == null ) {
				return;
			}
		}

		mBroadcastScanning = true;
		mBroadcastKeepScanning = pKeepScanning;
		startScanBroadcast();
	}

	public void stopGettingBroadcastData() {
		// The flag is cleared before the callbacks are removed, so a tick already running does not
		// post another.
		mBroadcastScanning = false;
		stopScanBroadcast();
	}

	private final IBinder mBinder = new LocalBinder();  

	/**
	 * Only ACL disconnects are listened for; connections are tracked through the GATT callback.
	 */
	private static IntentFilter makeBluetoothIntentFilter(){
		final IntentFilter intentFilter = new IntentFilter();
	  intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	  return intentFilter;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The receiver is registered for the whole life of the service and removed in onDestroy.
		registerReceiver( mBluethoothReceiver, makeBluetoothIntentFilter() );
	}

	@Override
	public void onDestroy() {
		// Unregister errors are only logged. Broadcast scanning is stopped while the adapter
		// reference still exists, then the references are dropped.
		super.onDestroy();
		try {
			unregisterReceiver( mBluethoothReceiver );
		} catch( Exception e ) {
			Log.e( TAG, e.toString() );
		}
		if( mBroadcastScanning ) {
			stopGettingBroadcastData();
		}
		Uninitialize();
	}

}
