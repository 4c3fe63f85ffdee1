package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GlanceProtocolService extends BluetoothLeService {
	private static final String TAG = "GlanceProtocolService";
	/**
	 * The protocol version sits in the low four bits. For example, 0x21 & 0x0f gives 0x01, which
	 * equals PROTOCOL_VERSION.
	 */
	public static final int PROTOCOL_VERSION_MASK = 0x0f;
	public static final int PROTOCOL_UNKNOWN      = -1;
	protected static final int PROTOCOL_VERSION   = 0x01;
	private static final int PROTOCOL_LIBRARY_VERSION = 78;

	private static final int HANDLER_UART_SENT_TIMEOUT = 1000;
	
	private final int MANU_DATA_OFFSET_BOOT_MODE = 2;
	private final int MANU_DATA_OFFSET_MACADDR = 3;
	private final int MANU_DATA_MACADDR_LEN = 6;

	private final static double RUNNING_STRIDE_LENGTH = 0.7;
	private final static double WALKING_STRIDE_LENGTH = 0.7;
	private final static byte WALKING_OR_RUNNING_STATUS_BITS = 0x4;  // Bit 2
	private final static byte TOTAL_DISTANCE_PRESENT = 0x2;  // Bit 1
	private final static byte INSTANTANEOUS_STRIDE_LENGTH_PRESENT = 0x1;  // Bit 0

	private final static int NO_OF_METRICS = 2;
	private final static int NO_OF_OLED_INTENSITY = 4;

	/**
	 * The listener is static, so one listener is shared by all instances. onUnbind resets it to
	 * null.
	 */
	private static OnUartReceivedListener OnUartReceivedListener = null;	
	
	public interface OnUartReceivedListener {
        public void uartDataReceived(BluetoothDevice btDevice, Object obj, GlanceStatus.StreamType streamType);
    }
    
	/**
	 * BLE UUID for Glance DFU Service
	 */
	private static final UUID DEVICE_FIRMWARE_UPDATE_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	
	private static final UUID UART_SERVICE_UUID          = UUID.fromString("C0000001-8997-4B19-AF71-000000000000");

	private static final UUID UART_Write_CHAR_UUID       = UUID.fromString("C0001001-8997-4B19-AF71-000000000000");
	private static final UUID UART_TX_CHAR_UUID          = UUID.fromString("C0001002-8997-4B19-AF71-000000000000");
	
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	private static final UUID RUNNING_SPEED_AND_CADENCE_SERVICE2_UUID = UUID.fromString("C0000003-8997-4B19-AF71-000000000000");

    private static final UUID RSC2_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("C0001004-8997-4B19-AF71-000000000000");

	private static final UUID GLANCE_MOTION_STREAM_SERVICE_UUID          = UUID.fromString("C0000002-8997-4B19-AF71-000000000000");
	private static final UUID GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID    = UUID.fromString("C0001003-8997-4B19-AF71-000000000000");

	/**
	 * BLE Characteristics of Glance DFU Service
	 */
	private static final UUID DFU_PACKET_CHARACTERISTIC_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	private static final UUID DFU_CONTROL_POINT_CHARACTERISTIC_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	private static final UUID DFU_VERSION_CHARACTERISTIC_UUID = UUID.fromString("00001534-1212-efde-1523-785feabcd123");
	
	private static final int REQUEST_GET_LOG_DATA_MAX_RETRY_COUNT = 5;
	private static final int REQUEST_GET_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final int REQUEST_GET_SLEEP_LOG_DATA_MAX_RETRY_COUNT = 5;
	private static final int REQUEST_GET_SLEEP_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final int REQUEST_GET_PRORUN_LOG_DATA_MAX_RETRY_COUNT = 5;
	private static final int REQUEST_GET_PRORUN_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final int REQUEST_GET_POSTURE_LOG_DATA_MAX_RETRY_COUNT = 5;
	private static final int REQUEST_GET_POSTURE_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final long SENT_UART_PACKET_TIMEOUT = 10 * 1000; // timeout 10 seconds
	private static final long SET_CONECTION_INTERVAL_PACKET_TIMEOUT = 100 * 1000; // timeout 100 seconds
    private static final int REQUEST_GET_DEBUG_LOG_DATA_MAX_RETRY_COUNT = 5;
    private static final int REQUEST_GET_DEBUG_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final int SENT_GET_PSTORAGE_LOG_INFO_MAX_RETRY_COUNT = 5;
	private static final int SENT_GET_PSTORAGE_LOG_INFO_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final int REQUEST_GET_ACL_DISCONNECTION_TIMEOUT = 5 * 1000; // timeout 5 seconds
	private static final int REQUEST_GET_ACL_DISCONNECTION_WITH_133_TIMEOUT = 5 * 1000; // timeout 5 seconds
	private static final int REQUEST_DISCOVER_SERVICE_TIMEOUT = 10 * 1000;

	private static final int MSG_SEND_PSTORAGE_LOG_INFO = 1001;
	private static final int MSG_REQUEST_GET_LOG_DATA = 1002;
	private static final int MSG_REQUEST_GET_SLEEP_LOG_DATA = 1003;
	private static final int MSG_RECECIVE_DISCONNECT_STATUS_CHANGE = 1004;
	private static final int MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE = 1005;
	private static final int MSG_RECECIVE_DISCOVER_SERVICE = 1006;
	private static final int MSG_REQUEST_GET_PRORUN_LOG_DATA = 1007;
    private static final int MSG_REQUEST_GET_DEBUG_LOG_DATA = 1008;
    private static final int MSG_REQUEST_GET_POSTURE_LOG_DATA = 1009;
    /**
     * Message ids must stay distinct, because removeMessages(what) cancels by id. This one shares
     * its value 1000 with HANDLER_UART_SENT_TIMEOUT but not with the 1001 to 1009 ids.
     */
    private static final int MSG_UART_SENT_TIMEOUT = 1000;
	
	/**
	 * Broadcast actions for device responses
	 */
	public static final String GLANCE_SHIPMENT_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SHIPMENT_MODE_RESPONSE";
	public static final String GLANCE_SET_UNIT_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_UNIT_RESPONSE";
	public static final String GLANCE_SET_WEIGHT_RESPONSE =	"com.ralvinor.bleframework.GLANCE_SET_WEIGHT_RESPONSE";
	public static final String GLANCE_SET_LOG_INTERVAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_LOG_INTERVAL_RESPONSE";
	public static final String GLANCE_SET_HEIGHT_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_HEIGHT_RESPONSE";
	public static final String GLANCE_SET_USER_DATA_1_ALARM_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_USER_DATA_1_ALARM_RESPONSE";
	public static final String GLANCE_SET_POWER_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_POWER_MODE_RESPONSE";
	public static final String GLANCE_SET_HAND_ARISE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_HAND_ARISE_RESPONSE";
	public static final String GLANCE_SET_ISCALED_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_ISCALED_RESPONSE";
	public static final String GLANCE_SET_SCREEN_BRIGHTNESS_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_SCREEN_BRIGHTNESS_RESPONSE";
	public static final String GLANCE_SET_TIME_FORMAT_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_TIME_FORMAT_RESPONSE";
	public static final String GLANCE_SET_MPU_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_MPU_MODE_RESPONSE";
	public static final String GLANCE_SET_USER_DATA_2_PROFILE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_USER_DATA_2_PROFILE_RESPONSE";
	public static final String GLANCE_SET_USER_DATA_3_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_USER_DATA_3_GOAL_RESPONSE";
	public static final String GLANCE_SET_POSTURE_MOUNT_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_POSTURE_MOUNT_MODE_RESPONSE";
	public static final String GLANCE_SET_SECONDARY_DISPLAY_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_SECONDARY_DISPLAY_RESPONSE";
	public static final String GLANCE_SET_PRORUN_AUTO_DETECT_ON_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_PRORUN_AUTO_DETECT_ON_RESPONSE";
	public static final String GLANCE_SET_STEP_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_STEP_GOAL_RESPONSE";
	public static final String GLANCE_SET_MAIN_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_MAIN_GOAL_RESPONSE";

	protected final GlanceProtocol mProtocol = new GlanceProtocol();
	protected final GlanceDeviceList mGlanceDeviceList = new GlanceDeviceList(1);
	private List<UUID> mNormalServiceUUIDs = null;
	private List<List<UUID>> mNormalCharUUIDs = null;
	private List<UUID> mDfuServiceUUIDs = null;
	private List<UUID> mAdvertisingServiceUUIDs = null;
	
	/**
	 * Entries outlive disconnects and are cleared only in onDestroy.
	 */
	private Map<String, Integer> mDeviceProtocolVersionMap = null;  // <btAddress, protocol version>
	
    /**
     * Binder class
     */
    public class LocalBinder extends BluetoothLeService.LocalBinder {
    	public GlanceProtocolService getService() {
    		Log.d(TAG, "GlanceProtocolService::getService()");
            return GlanceProtocolService.this;
        }
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		mNormalServiceUUIDs = new ArrayList<UUID>();
		mNormalServiceUUIDs.add(UART_SERVICE_UUID);
		mNormalServiceUUIDs.add(RUNNING_SPEED_AND_CADENCE_SERVICE2_UUID);
        mNormalServiceUUIDs.add(GLANCE_MOTION_STREAM_SERVICE_UUID);
		
		mDeviceProtocolVersionMap = new HashMap<String, Integer>();
		
		// Each inner list holds the characteristics of the service at the same index in
		// mNormalServiceUUIDs: 0 UART, 1 RSC2, 2 motion stream. Keep both lists in the same order.
		mNormalCharUUIDs = new ArrayList<List<UUID>>();
		List<UUID> uart = new ArrayList<UUID>();
		uart.add(UART_Write_CHAR_UUID);
		uart.add(UART_TX_CHAR_UUID);
		mNormalCharUUIDs.add(uart);
		List<UUID> rsc2 = new ArrayList<UUID>();
        rsc2.add(RSC2_MEASUREMENT_CHARACTERISTIC_UUID);
        mNormalCharUUIDs.add(rsc2);
        List<UUID> glance = new ArrayList<UUID>();
        glance.add(GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID);
        mNormalCharUUIDs.add(glance);

		mDfuServiceUUIDs = new ArrayList<UUID>();
		mDfuServiceUUIDs.add(DEVICE_FIRMWARE_UPDATE_SERVICE_UUID);

		// Only the RSC2 service is listed as advertised; the UART, motion stream and DFU services
		// are not.
		mAdvertisingServiceUUIDs = new ArrayList<UUID>();
		mAdvertisingServiceUUIDs.add(RUNNING_SPEED_AND_CADENCE_SERVICE2_UUID);
		
		setTargetServiceUUIDs(null);
		// This accepts names starting with "Glance" or "glance" and names starting with "GNCDFU"
		// or "GDFU"; ".*" lets any suffix follow. Only the first letter of Glance is
		// case-insensitive.
		setTargetPeripheralRegExpName("[gG]lance.*|GNCDFU.*|GDFU.*");
	}
	 
	/**
	 * Binder object for GlanceProtocolService service.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind ver:" + PROTOCOL_LIBRARY_VERSION);
		// mIsBound is read and written only under mIsBoundLock.
		synchronized(mIsBoundLock){
			mIsBound = true;
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		synchronized(mIsBoundLock){
			mIsBound = false;
		}
		// Once unbound, no UART data is delivered to the listener until one is set again.
		OnUartReceivedListener = null;
		
		// Pending retries and timeouts are dropped on unbind, so none fires while no client is
		// bound.
		mHandler.removeCallbacksAndMessages(null);  // remove all messages
		
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy");

		mHandler.removeCallbacksAndMessages(null);  // remove all messages
		
		// The map is created in onCreate; the null check covers onDestroy running without it.
		if(mDeviceProtocolVersionMap != null){
			mDeviceProtocolVersionMap.clear();
		}
	}
	
	/**
	 * Handler for event processing
	 */
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * This returns PROTOCOL_UNKNOWN (-1) for any address not currently connected, since entries
	 * are removed on disconnect.
	 */
	public int getCurrentWorkingProtocolVersion(String address) {
		synchronized(mDeviceList){
			GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
			if(glanceDevice != null){
				return glanceDevice.getProtocolVersion();
			}
			return PROTOCOL_UNKNOWN;
		}
	}

	@Override
	protected void onConnected(BluetoothGatt gatt) {
		synchronized(mDeviceList){
			Log.i(TAG, "onConnected() mBluetoothGatt = " + gatt);
			BluetoothDevice device = null;
			if(mDeviceList != null && mDeviceList.findDeviceService(gatt) != null){
				device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			}else if(mDeviceList == null){
				Log.e(TAG, "onConnected mDeviceList is null");
			}else if(mDeviceList.findDeviceService(gatt) == null){
				Log.e(TAG, "onConnected getDeviceNumber():" + mDeviceList.getDeviceNumber());
				Log.e(TAG, "onConnected mDeviceList.findDeviceService(gatt) is null");
			}
			if(device != null){
				mGlanceDeviceList.addDevice(device.getAddress());
				// The version is restored only if this address has an entry in the map; otherwise
				// the new entry keeps whatever GlanceDeviceList sets by default.
				if(mDeviceProtocolVersionMap != null){
					// restore the protocol version known for this address
					Integer protocolVersion = mDeviceProtocolVersionMap.get(device.getAddress());
					GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(device.getAddress());
					if(protocolVersion != null && glanceDevice != null){
						glanceDevice.setProtocolVersion(protocolVersion);
					}
				}
			}
		}
	}

	@Override
	protected void onDisconnected(BluetoothGatt gatt) {
		synchronized(mDeviceList){
			Log.i(TAG, "onDisconnected() mBluetoothGatt = " + gatt);
			BluetoothDevice device = null;
			// This clears every pending message, including retry and timeout messages for any
			// other device, on each disconnect.
			mHandler.removeCallbacksAndMessages(null);  // remove all messages
			if(mDeviceList != null && mDeviceList.findDeviceService(gatt) != null){
				device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			}else if(mDeviceList == null){
				Log.e(TAG, "onDisconnected mDeviceList is null");
			}else if(mDeviceList.findDeviceService(gatt) == null){
				Log.e(TAG, "onDisconnected getDeviceNumber():" + mDeviceList.getDeviceNumber());
				Log.e(TAG, "onDisconnected mDeviceList.findDeviceService(gatt) is null");
			}
			// clear the GATT cache through the hidden refresh() method
			try {
				Log.e(TAG, "onDisconnected try to refresh");
				// If refresh() is absent, getMethod throws and the catch below swallows it, so the
				// disconnect handling still reaches onDisconnected(device).
				Method method = gatt.getClass().getMethod("refresh");
				if(method != null){
					Log.e(TAG, "onDisconnected start refresh");
					// A null result from invoke would throw on unboxing; that is also caught here.
					boolean refreshed = (Boolean) method.invoke(gatt);
					Log.e(TAG, "onDisconnected finish refresh");
				}
			} catch (Exception e) {
				Log.e("An exception occurred while refreshing device", e.getMessage());
			}
			// Device may be null when the gatt is not tracked; the overload below then does
			// nothing.
			onDisconnected(device);
		}
	}

	protected void onDisconnected(BluetoothDevice device) {
		Log.i(TAG, "onDisconnected() BluetoothDevice = " + device);
		if(device != null){
			// Only the per-connection entry is dropped. The protocol version stays in
			// mDeviceProtocolVersionMap and is restored on the next onConnected.
			mGlanceDeviceList.removeDevice(device.getAddress());
		}
	}

	@Override
	protected void onStateChange(BluetoothGatt gatt, int status, int newState) {
		synchronized(mDeviceList){
			Log.i(TAG, "onStateChange() mBluetoothGatt = " + gatt + ", status = " + status + ", newState = " + newState);
			// Error 133 is handled whatever newState is. Any pending 133 message is dropped first,
			// so at most one is queued, and it fires only after
			// REQUEST_GET_ACL_DISCONNECTION_WITH_133_TIMEOUT (5 s) with no newer 133.
			if(status == 133){
				if(mDeviceList.findDeviceService(gatt) != null
						&& mDeviceList.findDeviceService(gatt).getBluetoothDevice() != null){
					BluetoothDevice bluetoothDevice = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice);
					msg.what = MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE;
					msg.setData(bundle);
					mHandler.removeMessages(msg.what);
					mHandler.sendMessageDelayed(msg, REQUEST_GET_ACL_DISCONNECTION_WITH_133_TIMEOUT);
					if(mLastConnectionTimestamp > 0){
						long elapsed = System.currentTimeMillis() - mLastConnectionTimestamp;
					}
				}
			}else if(newState == 0 && mDeviceList.findDeviceService(gatt) != null
					&& mDeviceList.findDeviceService(gatt).getBluetoothDevice() != null){
				Log.i(TAG, "onStateChange() newState == BluetoothProfile.STATE_DISCONNECTED");
				Log.i(TAG, "onStateChange() mDeviceList.findDeviceService(gatt)=" + mDeviceList.findDeviceService(gatt));
				Log.i(TAG, "onStateChange() mDeviceList.findDeviceService(gatt).getBluetoothDevice()="
						+ mDeviceList.findDeviceService(gatt).getBluetoothDevice());
				Log.i(TAG, "onStateChange() mDeviceList.findDeviceService(gatt).getConnectionState()="
						+ mDeviceList.findDeviceService(gatt).getConnectionState());
				Log.i(TAG, status == 133 ? "MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE" : "MSG_RECECIVE_DISCONNECT_STATUS_CHANGE");
				BluetoothDevice bluetoothDevice = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice);
				// Status is never 133 here because the branch above takes every 133 callback, so
				// this always queues MSG_RECECIVE_DISCONNECT_STATUS_CHANGE.
				msg.what = status == 133 ? MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE : MSG_RECECIVE_DISCONNECT_STATUS_CHANGE;
				msg.setData(bundle);
				// Removing by what first restarts the 5 s delay on repeated disconnect callbacks
				// instead of stacking messages.
				mHandler.removeMessages(msg.what);
				mHandler.sendMessageDelayed(msg, REQUEST_GET_ACL_DISCONNECTION_TIMEOUT);
			}
		}
	}

	@Override
	protected void onDiscoveredService(BluetoothGatt gatt) {
		Log.i(TAG, "onDiscoveredService() MSG_RECECIVE_DISCOVER_SERVICE "
				+ (gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : ""));
		// Discovery finished, so any pending MSG_RECECIVE_DISCOVER_SERVICE for the discovery
		// timeout is cancelled. This cancels by id, not per device.
		mHandler.removeMessages(MSG_RECECIVE_DISCOVER_SERVICE);
	}

}
