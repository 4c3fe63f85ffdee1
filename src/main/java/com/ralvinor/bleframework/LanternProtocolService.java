package com.ralvinor.bleframework;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * This class handles LE Services for the communication protocol between
 * smartphone and Lantern, and is derived from BluetoothLeService.java.
 * <p>
 * In addition to the supported methods in BluetoothLeService, this class 
 * exposes the following methods:
 * - loadKeyFromDisk()
 * - doKeyFileExist()
 * - keyVerification()
 * - startExchangeKey()
 * - stopExchangeKey()
 * - sendTimeSynchronizationPacket()
 * - setMainLightIntensity()
 * - setNightLightIntensity()
 * - setMorseCodePattern()
 * - setMainLightFlashingFrequency()
 * - setProximityOnOff()
 * - requestSystemStatus()
 * <p>
 * The following constants are defined for Intent parameters:
 * - ACTION_LANTERN_CONNECT_COMPLETE
 * - ACTION_LANTERN_EXCHANGE_KEY_COMPLETE
 * - ACTION_LANTERN_GET_SENSOR_DATA
 * - ACTION_LANTERN_GET_AUX_DATA
 * - EXTRA_WEATHER_DATA
 * - EXTRA_LANTERN_STATUS
 * - EXTRA_DATA_KEY_FILE
 */
public class LanternProtocolService extends BluetoothLeService {

	private final static String TAG = LanternProtocolService.class
			.getSimpleName();

	public final static String ACTION_LANTERN_CONNECT_COMPLETE = "com.ralvinor.bleframework.LANTERN_CONNECT_COMPLETE";

	public final static String ACTION_LANTERN_EXCHANGE_KEY_COMPLETE = "com.ralvinor.bleframework.LANTERN_EXCHANGE_KEY_COMPLETE";

	public final static String ACTION_LANTERN_GET_SENSOR_DATA = "com.ralvinor.bleframework.LANTERN_GET_SENSOR_DATA";

	public final static String ACTION_LANTERN_GET_AUX_DATA = "com.ralvinor.bleframework.LANTERN_GET_AUX_DATA";
	
	public final static String ACTION_LANTERN_PROXIMITY_RESULT = "com.ralvinor.bleframework.LANTERN_PROXIMITY_RESULT";

	public final static String ACTION_LANTERN_AUTOOFF_RESULT = "com.ralvinor.bleframework.LANTERN_AUTOOFF_RESULT";

	public final static String ACTION_LANTERN_TIME_SYNC_COMPLETE = "com.ralvinor.bleframework.LANTERN_TIME_SYNC_COMPLETE";

	public final static String EXTRA_AUTOOFF_RESULT = "com.ralvinor.bleframework.EXTRA_AUTOOFF_RESULT";

	public final static String EXTRA_PROXIMITY_RESULT = "com.ralvinor.bleframework.EXTRA_PROXIMITY_RESULT";

	public final static String EXTRA_WEATHER_DATA = "com.ralvinor.bleframework.EXTRA_WEATHER_DATA";

	public final static String EXTRA_LANTERN_STATUS = "com.ralvinor.bleframework.EXTRA_LANTERN_STATUS";

	public final static String EXTRA_DATA_KEY_FILE = "com.ralvinor.bleframework.EXTRA_DATA_KEY_FILE";

	protected final LanternProtocol mProtocol = new LanternProtocol();

	protected final LanternDeviceList mLanternDeviceList = new LanternDeviceList();
	
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Handed out by onBind, so a client bound in the same process can call getService() and use
	 * the Lantern methods directly.
	 */
	public class LocalBinder extends BluetoothLeService.LocalBinder {

		/**
		 * Returns the running service instance itself, not a proxy, so calls made through it run
		 * in the caller's thread.
		 */
		public LanternProtocolService getService() {
			return LanternProtocolService.this;
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// set target service uuid and device name for Lantern
		
		// scan without service UUID filter
		ArrayList<UUID> scanFilterServiceUuid = new ArrayList<UUID>();
		// An empty list means the scan is not filtered by service UUID; devices are picked by name
		// instead.
		setTargetServiceUUIDs(scanFilterServiceUuid);
		// use RegExp to filter out names of interest for Lantern
		setTargetPeripheralRegExpName("Lantern_.*");
	}

	@Override
	public IBinder onBind(Intent intent) {
		synchronized (mIsBoundLock) {
			mIsBound = true;
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Add a lantern device item for a newly connected device
	 */
	@Override
	protected void onConnected(BluetoothGatt gatt) {

		// Registers a lantern entry keyed by device address. Most methods below dereference
		// findLanternDevice() without a null check, so this must run before key exchange or packet
		// parsing for that address.
		BluetoothDevice device = mDeviceList
				.findDeviceService(gatt).getBluetoothDevice();
	
		mLanternDeviceList.addDevice(device.getAddress());
		
	}

	/**
	 * Remove a disconnected lantern device from lantern device items
	 */
	@Override
	protected void onDisconnected(BluetoothGatt gatt) {
		// Drops the entry, so later calls for this address that skip the null check will throw
		// until the device reconnects.
		BluetoothDevice device = mDeviceList
				.findDeviceService(gatt).getBluetoothDevice();

		mLanternDeviceList.removeDevice(device.getAddress());
		
	}

	/**
	 * Handle callback event for onServicesDiscovered()
	 */
	@Override
	protected void onMatchServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothDevice device = mDeviceList
				.findDeviceService(gatt).getBluetoothDevice();

		// Key exchange is started before ACTION_LANTERN_CONNECT_COMPLETE is sent, so receivers of
		// that broadcast already see the device in the exchanging state with TX notifications
		// requested.
		startExchangeKey(mDeviceList
			.findDeviceService(gatt).getAddress());
		
		broadcastUpdate(ACTION_LANTERN_CONNECT_COMPLETE, device);
	}

	
	/**
	 * Parse received packets as defined in LanternProtocol
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void parseReceivedPacket(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		
		Log.d(TAG, "parseReceivedPacket");
		
		// Only notifications on the TX characteristic are parsed; other characteristics are
		// ignored.
		if (TX_CHAR_UUID.equals(characteristic.getUuid())) {

			String deviceAddress = mDeviceList
					.findDeviceService(gatt).getAddress();
			BluetoothDevice device = mDeviceList.findDeviceService(gatt)
					.getBluetoothDevice();
			LanternDeviceList.LanternDevice lanternDevice = mLanternDeviceList.findLanternDevice(device.getAddress());

			final byte[] packetData = characteristic.getValue();

			// The header byte is signed in Java, so it is masked for logging and compared against
			// byte casts below. For example, header 0x89 is stored as -119 and logged as 137.
			Log.d(TAG, "Packet Header - " + (packetData[0] & 0xFF));

			// parse the packet data which fits the communication protocol of Lantern
			if (packetData[0] == (byte) 0x89) {
				// security key data packet
				
				// only parse Security Key Data packet when data key is not set
				if (lanternDevice.getDataKey() == null) {
				
					// A key packet is accepted only while no data key is held. Once a key is set,
					// whether received or loaded from disk, further key packets are ignored until
					// the entry is recreated on reconnect.
					LanternProtocol.SecurityKeyData securityKeyData = mProtocol
							.parseSecurityKeyDataPacket(packetData);
						

					if (securityKeyData.mValid) {
						Log.d(TAG, "Security Key Data Packet is valid");
	
						// The key must be stored before sending verification, because
						// sendSecurityKeyVerificationPacket sends nothing while the key is null.
						lanternDevice.setDataKey(securityKeyData.mDataKey);
	
						sendSecurityKeyVerificationPacket(deviceAddress);
	
						// save the received data key to disk
						if (saveKeyToDisk(securityKeyData.mDataKey, deviceAddress)) {
							// On success the extra carries a non-empty file name. An empty string
							// tells receivers the key is held in memory but could not be saved.
							broadcastUpdateDataKey(ACTION_LANTERN_EXCHANGE_KEY_COMPLETE,
									device, getDataKeyFilename(deviceAddress));
						} else {
							broadcastUpdateDataKey(ACTION_LANTERN_EXCHANGE_KEY_COMPLETE,
									device, "");
						}
	
					} else {
						Log.d(TAG, "Security Key Data Packet is invalid");
					}
				} else {
					Log.d(TAG, "Ignore Security Key Data Packet as data key is already loaded");
				}
				
			} else if (packetData[0] == (byte) 0x8A) {
				// sensor (weather) data packet
				if (lanternDevice.getDataKey() == null) {
					Log.d(TAG, "Received Sensor Data but Data Key is not ready.");
				} else {
					// Sensor packets are dropped unless startGettingSensorData was called for this
					// device, which keyVerification does.
					if (lanternDevice.isGetSensorData()) {
						WeatherData sensorData = mProtocol
								.parseSensorData(packetData, lanternDevice.getDataKey());
	
						if (sensorData.isValid()) {
							Log.d(TAG,
									"Current Temperature: "
											+ sensorData.getTemperatureCurrent().getValue());

							broadcastUpdateWeatherData(
									ACTION_LANTERN_GET_SENSOR_DATA, device,
									sensorData);
	
						} else {
							Log.d(TAG, "Weather data packet is invalid");
						}
					}
				}
			} else if (packetData[0] == (byte) 0x8B) {
				// auxiliary data packet
				
				LanternStatus lanternStatus = mProtocol.parseAuxData(packetData, lanternDevice.getDataKey());
				
				broadcastUpdateLanternStatus(
						ACTION_LANTERN_GET_AUX_DATA, device,
						lanternStatus);
				
			} else if (packetData[0] == (byte) 0xA0) {
				// security verification ack
				if (mProtocol.parseSecurityVerificationAckPacket(packetData)) {
					Log.i(TAG, "Key Authentication Result success");
					
					// The exchanged state is set only on a successful acknowledgement. Time sync
					// therefore always follows verification, and a failed ack leaves the state
					// unchanged.
					lanternDevice.setKeyExchangeState(LanternDeviceList.KeyExchangeState.STATE_EXCHANGED);
					
					// Key Exchange succesfully, so start time synchronization
					sendTimeSynchronizationPacket(deviceAddress);
	
				} else {
					Log.i(TAG, "Key Authentication Result fail");
				}
			} else if (packetData[0] == (byte) 0xA3) {
				// light auto-off ack
				int result = mProtocol.parseLightAutoOffControlAckPacket(packetData);
				
				broadcastUpdateAutoOffResult(ACTION_LANTERN_AUTOOFF_RESULT, device, result);
			} else if (packetData[0] == (byte) 0xA2) {
				// proximity on/off ack
				broadcastUpdateProximityResult(ACTION_LANTERN_PROXIMITY_RESULT,
						device, mProtocol.parseProximityOnOffControlAckPacket(packetData).mResult == true ? 1 : 0);

			} else if (packetData[0] == (byte) 0xA1) {
				// time sync ack
				String hex = Utils.byteArrayToHexString(packetData);
				Log.i(TAG, "ID_TIME_SYNC_ACK: " + hex);
				
				// This flag is what isTimeSyncCompleted reports. It is set for any ack carrying
				// this header.
				lanternDevice.setTimeSyncCompleted(true);
				
				broadcastUpdateTimeSync(ACTION_LANTERN_TIME_SYNC_COMPLETE, device);

			}
		}

	}

	/**
	 * Callback function for scanning
	 * The device with specified name is returned
	 */
	@Override
	protected void onLeScanPeripheral(BluetoothDevice device, int rssi,
			byte[] scanRecord) {

		Log.i(TAG, "Found Device: " + device.getName());
		
		// Found and RSSI are sent as two separate intents for the same device. The scan record is
		// not forwarded.
		broadcastUpdate("com.ralvinor.bleframework.ACTION_FOUND_DEVICE", device);
		broadcastUpdate("com.ralvinor.bleframework.ACTION_RSSI", device, rssi);
	}

	
	@Override 
	protected void onLeScanBroadcast(BluetoothDevice device, int rssi,
			byte[] scanRecord) {

		Log.d(TAG, "onLeScanBroadcast");

		// Advertising data is only logged here. Nothing is parsed or broadcast.
		String hex = Utils.byteArrayToHexString(scanRecord);
		Log.i(TAG, "Received packet: " + hex);
	}
	
	
	/**
	 * Send GATT broadcast for data key update of device
	 */
	protected void broadcastUpdateDataKey(final String action,
			final BluetoothDevice device, final String filename) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra(EXTRA_DATA_KEY_FILE, filename);

		// LocalBroadcastManager delivers only within this app's process, so receivers must
		// register with it rather than with the Context.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Send GATT broadcast for completed time synchronization of device
	 */
	protected void broadcastUpdateTimeSync(final String action,
			final BluetoothDevice device) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Send GATT broadcast for weather data update of a device
	 */
	protected void broadcastUpdateWeatherData(final String action,
			final BluetoothDevice device, final WeatherData sensorData) {

		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

		intent.putExtra(EXTRA_WEATHER_DATA, sensorData);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Send GATT broadcast for lantern status data update of a lantern device
	 */
	protected void broadcastUpdateLanternStatus(final String action,
			final BluetoothDevice device, final LanternStatus lanternStatus) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

		intent.putExtra(EXTRA_LANTERN_STATUS, lanternStatus);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Send GATT broadcast for proximity on/off result of a lantern device
	 */
	protected void broadcastUpdateProximityResult(final String action,
			final BluetoothDevice device, final int result) {

		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

		// 1 means the proximity acknowledgement reported success, 0 that it did not.
		intent.putExtra(EXTRA_PROXIMITY_RESULT, result);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
	}

	/**
	 * Send GATT broadcast for light auto-off result of a lantern device
	 */
	protected void broadcastUpdateAutoOffResult(final String action,
			final BluetoothDevice device, final int result) {

		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

		intent.putExtra(EXTRA_AUTOOFF_RESULT, result);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
	}
	
	/**
	 * One key file per device. For example, "AA:BB:CC:DD:EE:FF" maps to "key_AABBCCDDEEFF.dat" in
	 * the app's private files directory.
	 */
	private String getDataKeyFilename(String address) {
		String strippedAddr = address.replaceAll(":", "");
		return "key_" + strippedAddr + ".dat";
	}

	/**
	 * Load data key from disk
	 * 
	 * @param address
	 * @return true: load key successfully
	 */
	public boolean loadKeyFromDisk(String address) {
		boolean result = false;
		// The data key is exactly two bytes. A file yielding fewer bytes on the first read is not
		// loaded, and only the first two bytes of a longer file are used.
		byte[] key = new byte[2];

		try {
			String dataKeyFileName = getDataKeyFilename(address);
			boolean keyFileExist = getBaseContext().getFileStreamPath(
					dataKeyFileName).exists();

			if (keyFileExist) {
				FileInputStream fileInput = openFileInput(dataKeyFileName);
				try {
				int len = fileInput.read(key);

				if (len == key.length) {
					// Needs a lantern entry for the address, so call after connect. An exception
					// from a missing entry is caught below and reported as false.
					mLanternDeviceList.findLanternDevice(address)
							.setDataKey(key);
					result = true;

					Log.i(TAG, "Data key is loaded from file - "
							+ dataKeyFileName);
				}
				} finally {
					fileInput.close();
				}
			} else {
				Log.w(TAG, "Data key file not found! - " + dataKeyFileName);
			}
		} catch (Exception e) {
			// Every failure, including a read error or missing entry, ends up here and returns
			// false.
			e.printStackTrace();
			Log.w(TAG, "Data key file not found!");
		}

		return result;
	}

	/**
	 * Save data key to disk
	 * 
	 * @param key
	 * @param address
	 * @return true: data key is saved successfully
	 */
	private boolean saveKeyToDisk(final byte[] key, String address) {
		boolean result = false;

		try {

			Log.i(TAG, "Data key is saved to file");

			String dataKeyFileName = getDataKeyFilename(address);
			// MODE_PRIVATE replaces any key file already stored for this address. Any exception
			// makes the method return false.
			FileOutputStream fileOutput = openFileOutput(dataKeyFileName,
					MODE_PRIVATE);
			fileOutput.write(key);
			fileOutput.close();

			result = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Delete the stored data key from disk
	 * 
	 * @param address
	 * @return true: data key is successfully deleted
	 */
	public boolean deleteKeyFile(String address) {
		String dataKeyFile = getDataKeyFilename(address);
		File file = getBaseContext().getFileStreamPath(dataKeyFile);

		if (file.exists()) {
			// Only the file is removed. A key already loaded into the lantern entry stays in
			// memory until the device disconnects.
			file.delete();

			Log.i(TAG, "Data key is deleted - " + dataKeyFile);
			return true;
		} else {
			Log.i(TAG, "Data key to be deleted cannot be found - " + dataKeyFile);
		}

		return false;
	}

	/**
	 * Check if data key file exist
	 * 
	 * @param address
	 * @return true: data key file exist
	 */
	public boolean doKeyFileExist(String address) {
		boolean result = false;

		String dataKeyFileName = getDataKeyFilename(address);
		boolean keyFileExist = getBaseContext().getFileStreamPath(
				dataKeyFileName).exists();

		if (keyFileExist) {
			result = true;
		}

		return result;
	}

	/**
	 * Path for a reconnect with a stored key. Load the key with loadKeyFromDisk first, otherwise
	 * no verification packet is sent, though sensor reception is still enabled.
	 */
	public void keyVerification(String address) {
		Log.i(TAG, "Start key verification");

		LanternDeviceList.LanternDevice lanternDevice = mLanternDeviceList.findLanternDevice(address);

		if (lanternDevice != null) {
			sendSecurityKeyVerificationPacket(address);
			startGettingSensorData(address);
		} else {
			Log.i(TAG, "Cannot start key verification as device is disconnected");
		}
	}

	protected void startExchangeKey(String address) {
		Log.i(TAG, "Start key exchange");
		
		// The device must already be registered by onConnected, or this lookup is dereferenced as
		// null.
		mLanternDeviceList.findLanternDevice(address).setKeyExchangeState(LanternDeviceList.KeyExchangeState.STATE_EXCHANGING);
		
        // All device replies, including the key packet, arrive as TX notifications, so nothing is
        // parsed until they are enabled.
        enableTXNotification(address, true);
	}
	
	protected void stopExchangeKey(String address) {
		Log.i(TAG, "Stop key exchange");
		mLanternDeviceList.findLanternDevice(address).setKeyExchangeState(LanternDeviceList.KeyExchangeState.STATE_NOT_EXCHANGE);
		
        // With notifications off, no further packets from this device, sensor data included, reach
        // parseReceivedPacket.
        enableTXNotification(address, false);
	}

	public boolean isKeyExchanged(String address) {
		
		LanternDeviceList.LanternDevice device = mLanternDeviceList.findLanternDevice(address);
		
		// An unknown or disconnected address reads as not exchanged rather than throwing.
		if (device == null)
			return false;
		
		return (device.getKeyExchangeState() == LanternDeviceList.KeyExchangeState.STATE_EXCHANGED);
	}
	
	public boolean isTimeSyncCompleted(String address) {
		
		LanternDeviceList.LanternDevice device = mLanternDeviceList.findLanternDevice(address);
		
		if (device == null)
			return false;
		
		if (device.isTimeSyncCompleted()) {
			return true;
		}
		
		return false;
		
	}

	/**
	 * Morse code pattern
	 * 
	 */
	public enum MorseCodePattern {
		START, MAIN_LIGHT_KEEP_ON, MAIN_LIGHT_KEEP_OFF, SHORT_FLASH_MAIN_LIGHT, LONG_FLASH_MAIN_LIGHT, END
	};

	/**
	 * Both of these require a registered device; unlike isKeyExchanged, they do not check for
	 * null.
	 */
	public void startGettingSensorData(String address) {
		mLanternDeviceList.findLanternDevice(address).setGetSensorData(true);
	}

	public void stopGettingSensorData(String address) {
		mLanternDeviceList.findLanternDevice(address).setGetSensorData(false);
	}

	/**
	 * Send security key verification packet to lantern [BLE_PROTOCOL]
	 */
	protected void sendSecurityKeyVerificationPacket(String address) {

		// Sends nothing when no data key is held, so callers may invoke it before a key exists.
		LanternDeviceList.LanternDevice lanternDevice = mLanternDeviceList.findLanternDevice(address);

		// only send verification packet if have data key
		if (lanternDevice.getDataKey() != null) {

			Log.i(TAG, "Send Security Key Verification Packet");

			byte[] packet = mProtocol
					.createSecurityVerificationPacket(lanternDevice
							.getDataKey());

			String hex = Utils.byteArrayToHexString(packet);
			Log.i(TAG, "Packet: " + hex);

			writeRXCharacteristic(address, mProtocol
					.createSecurityVerificationPacket(lanternDevice
							.getDataKey()));

		}
	}

	/**
	 * Sent time synchronization packet to lantern [BLE_PROTOCOL]
	 */
	protected void sendTimeSynchronizationPacket(String address) {
		Log.i(TAG, "Send Time Synchronization Packet");

		Calendar now = Calendar.getInstance();

		// Only local wall-clock time is sent, with no date, using the default time zone and a
		// 24-hour clock. For example, 2:05:09 pm is sent as (14, 5, 9).
		writeRXCharacteristic(address, mProtocol
				.createTimeSynchronizationPacket(
						now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
						now.get(Calendar.SECOND)));
	}

	/**
	 * Set intensity of Main Light [BLE_PROTOCOL]
	 * 
	 * @param intensity
	 *            Intensity of the main light
	 */
	public void setMainLightIntensity(String address, int intensity) {
		Log.i(TAG, "Send Main Light Control Packet - " + intensity);

		// The intensity is passed to LanternProtocol unchanged; no range check is done here.
		writeRXCharacteristic(address, mProtocol
				.createMainLightControlPacket(intensity));
	}

	/**
	 * Set intensity of Night Light [BLE_PROTOCOL]
	 * 
	 * @param intensity
	 *            Intensity of the night light
	 */
	public void setNightLightIntensity(String address, int intensity) {
		Log.i(TAG, "Send Night Light Control Packet - " + intensity);

		writeRXCharacteristic(address, mProtocol
				.createNightLightControlPacket(intensity));

	}

	/**
	 * Set Morse Code pattern [BLE_PROTOCOL]
	 */
	public void setMorseCodePattern(String address, MorseCodePattern pattern) {
		Log.i(TAG, "Send Morse Code Pattern Packet");

		writeRXCharacteristic(address, mProtocol
				.createMorseCodePatternControlPacket(pattern));
	}

	/**
	 * Set the frequency of flashing of Main Light [BLE_PROTOCOL]
	 * 
	 * @param hz
	 *            Flashing frequency
	 */
	public void setMainLightFlashingFrequency(String address, int hz) {
		Log.i(TAG, "Send Main Light Flashing Control Packet - " + hz);
		writeRXCharacteristic(address, mProtocol
				.createMainLightFlashingControlPacket(hz));
	}

	/**
	 * Set whether to use proximity sensor [BLE_PROTOCOL]
	 * 
	 * @param enable
	 *            true: proximity sensor is enabled
	 */
	public void setProximityOnOff(String address, boolean enable) {
		Log.i(TAG, "Set Proximity On/Off - " + enable);

		writeRXCharacteristic(address, mProtocol
				.createProximityOnOffControlPacket(enable));

	}

	/**
	 * Send request system status command [BLE_PROTOCOL]
	 * 
	 * @param reportSensorData
	 *            Include most recent sensor data
	 * @param reportLightingStatus
	 *            Include on/off status of lights
	 */
	public void requestSystemStatus(String address, boolean reportSensorData,
			boolean reportLightingStatus) {
		Log.i(TAG, "Request System Status");

		writeRXCharacteristic(address, mProtocol.createSystemStatusRequestPacket(reportSensorData, reportLightingStatus));
	}
	
	/**
	 * Set light auto off timer [BLE_PROTOCOL]
	 * 
	 * @param autoOff
	 *            Auto off option and target off time
	 */
	public void setLightAutoOff(String address, LanternStatus.LightAutoOff autoOff) {
		Log.i(TAG, "Set Light Auto Off");

		// The device's reply is handled under header 0xA3 and reported as
		// ACTION_LANTERN_AUTOOFF_RESULT.
		writeRXCharacteristic(address, mProtocol.createLightAutoOffControlPacket(autoOff));
	}

}
