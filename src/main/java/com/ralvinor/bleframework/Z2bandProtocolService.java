/*
 * A bound service built on BluetoothLeService. onCreate sets it to look for the 0xFF00 service on
 * peripherals whose name matches the pattern .*. Once matching services are discovered, it picks
 * 16-bit or 12-bit mode, requests a battery read and broadcasts CONNECT_COMPLETE.
 * parseReceivedPacket then decodes values from the 16-bit, 12-bit, read/write and battery
 * characteristics and sends them as local broadcasts carrying the device name, the address and
 * EXTRA_READ_DATA. Public methods, keyed by device address, read the read/write field, write bytes
 * to it, and switch notifications on or off.
 */
package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class Z2bandProtocolService extends BluetoothLeService {

	private final static String TAG = "Z2bandProtocolService";

	public final static String ACTION_Z2BAND_ATTEMPT_NOTIF_12BIT_DATA = "com.ralvinor.bleframework.Z2BAND_ATTEMPT_NOTIF_12BIT_DATA";
	public final static String ACTION_Z2BAND_ATTEMPT_NOTIF_16BIT_DATA = "com.ralvinor.bleframework.Z2BAND_ATTEMPT_NOTIF_16BIT_DATA";
	public final static String ACTION_Z2BAND_ATTEMPT_RW_DATA = "com.ralvinor.bleframework.Z2BAND_ATTEMPT_RW_DATA";
	public final static String ACTION_Z2BAND_CONNECT_COMPLETE = "com.ralvinor.bleframework.Z2BAND_CONNECT_COMPLETE";
	public final static String EXTRA_READ_DATA = "com.ralvinor.bleframework.EXTRA_READ_DATA";
	public final static String ACTION_Z2BAND_BATTERY_LEVEL = "com.ralvinor.bleframeworl.Z2BAND_BATTERY_LEVEL";

	private final static UUID UUID_MSDATA_SERVICE = UUID.fromString("0000FF00-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_MSDATA_NOTIF_16BIT_CHARACTERISTIC = UUID.fromString("0000FF20-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_ATTEMPT_NOTIF_12BIT_CHARACTERISTIC = UUID.fromString("00002AAC-0000-1000-8000-00805f9b34fb");
	/**
	 * 0x180F and 0x2A19 are the standard Battery Service and Battery Level characteristic. 0x2902
	 * is the standard Client Characteristic Configuration descriptor, which is written to turn
	 * notifications on or off.
	 */
	private final static UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_BATTERY_CHARACTERISTIC = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_MSDATA_RW_CHARACTERISTIC = UUID.fromString("0000FF2F-0000-1000-8000-00805f9b34fb");
	private final static UUID UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Reflects the most recently discovered device, and serves as the fallback when a device's own
	 * gatt cannot be inspected.
	 */
	private boolean mIs16Bit;

	// Binder giving clients access to this service.
	public class LocalBinder extends BluetoothLeService.LocalBinder {
		@Override
		public Z2bandProtocolService getService() {         
			Log.d(TAG, "Z2bandProtocolService::getService()");
	        // Returns the outer instance, so bound clients in the same process call this class's
	        // methods directly.
	        return Z2bandProtocolService.this;         
		}    
	}
	private final IBinder mBinder = new LocalBinder();
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		List<UUID> tmpTargetUUIDs = new ArrayList<UUID>();
		tmpTargetUUIDs.add(UUID_MSDATA_SERVICE);
    	setTargetServiceUUIDs(tmpTargetUUIDs);
    	setTargetPeripheralRegExpName(".*");		// 接受所有装置
	}
	
	
    @Override
    public IBinder onBind(Intent intent) {
    	Log.d(TAG, "onBind");
        // Sets the inherited bound flag under its lock before the binder is handed out.
        synchronized (mIsBoundLock) {
            mIsBound = true;
        }
        return mBinder;
    }
    
    @Override
    public boolean onUnbind (Intent intent) {
    	Log.d(TAG, "onUnbind");
    	return super.onUnbind(intent);
    }
	
	@Override
	protected void onConnected(BluetoothGatt gatt) {
		Log.i(TAG, "onConnected()");
	}

	@Override
	protected void onDisconnected(BluetoothGatt gatt) {
		Log.i(TAG, "onDisconnected()");
	}

	@Override
	protected void onMatchServicesDiscovered(BluetoothGatt gatt, int status) {
		Log.i(TAG, "onMatchServicesDiscovered()");

		BluetoothDevice device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
		
		// Finding characteristic 0xFF20 selects 16-bit mode, otherwise the 12-bit characteristic
		// 0x2AAC is used. The flag is one field for all devices; startGettingAttemptNotif checks
		// each device's own characteristics.
		if (gatt.getService(UUID_MSDATA_SERVICE)
				.getCharacteristic(UUID_MSDATA_NOTIF_16BIT_CHARACTERISTIC) != null) 
		{
			
			mIs16Bit = true;
		}
		else
		{
			mIs16Bit = false;
		}
		Log.i(TAG, "mIs16Bit: " + mIs16Bit);
		Log.d(TAG, "get Battery Level");
		// read battery level first
		readCharacteristic(device.getAddress(), 
				UUID_BATTERY_SERVICE, 
				UUID_BATTERY_CHARACTERISTIC);
		
		// The battery value is not part of this broadcast; it arrives separately through
		// parseReceivedPacket as ACTION_Z2BAND_BATTERY_LEVEL.
		broadcastUpdate(ACTION_Z2BAND_CONNECT_COMPLETE, device);
	}

	public void enableBatteryLevelUpdate(String deviceAddress){
		Log.d(TAG, "enable Battery Level Update");
		// Subscribes to the Battery Level characteristic by writing its configuration descriptor
		// with enable set to true.
		enableTXNotification(deviceAddress, UUID_BATTERY_SERVICE.toString(),
				UUID_BATTERY_CHARACTERISTIC.toString(), 
				UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR.toString(), true);
	}
	
	@Override
	protected void onLeScanPeripheral(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		Log.d(TAG, "onLeScanPeripheral()");
		// Prefers the name cached on the device. Failing that, it asks BroadcastParser to search
		// the scan record, first with true and then with false. The name sent can still be null.
		String name = null;
		name = device.getName();
		if (name==null)
		{
			name = BroadcastParser.searchLocalName(scanRecord, true);
			if (name==null)
			{
				name = BroadcastParser.searchLocalName(scanRecord, false);
			}
		}
		// Each scan result yields two broadcasts: one with the resolved name and one with the
		// RSSI.
		broadcastUpdate("com.ralvinor.bleframework.ACTION_FOUND_DEVICE", device, name);
		broadcastUpdate("com.ralvinor.bleframework.ACTION_RSSI", device, rssi);
	}

	@Override
	protected void onLeScanBroadcast(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		Log.d(TAG, "onLeScanBroadcast()");
	}

	public boolean is16Bit(){return mIs16Bit;}
	@Override
	protected void parseReceivedPacket(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		Log.d(TAG, "parseReceivedPacket()");
		BluetoothDevice device = null;
		if(characteristic == null)
			return;

		if(characteristic.getUuid().toString().equalsIgnoreCase(UUID_MSDATA_NOTIF_16BIT_CHARACTERISTIC.toString())){
			device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			
			byte[] value = characteristic.getValue();
			if (value == null || value.length < 1)
				return;
			Log.i(TAG, "get 16 bit type, device name: " + device.getName() + ", characteristic.length: " + value.length);
			// Byte 0 is copied as a signed byte, so values 0x80 to 0xFF arrive negative.
			// Little-endian signed 16-bit values follow at offsets 1, 3, 5 and so on.
			int offset = 1;
			int attemptData[] = new int[10];
			attemptData[0] = value[0];
			// count is (length-1)/2+1, capped at 10. A 20-byte value gives 10 entries, while a
			// 6-byte value gives 3 and its odd last byte is ignored. Unused slots stay 0.
			int count = Math.min((value.length - 1) / 2 + 1, attemptData.length);
			for(int i = 1; i < count; i++)
			{
				Log.d(TAG, "parseReceivedPacket.offset: " + offset);
				attemptData[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
				offset += 2;
			}
			
			broadcastAttemptNotifData(ACTION_Z2BAND_ATTEMPT_NOTIF_16BIT_DATA, 
					device, 
					attemptData);
		}
		else if(characteristic.getUuid().toString().equalsIgnoreCase(UUID_ATTEMPT_NOTIF_12BIT_CHARACTERISTIC.toString()))
		{
			Log.d(TAG, "get 12 bit data");
			byte[] value = characteristic.getValue();
			if (value == null || value.length < 20)
				return;
			device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			// Values shorter than 20 bytes were dropped above. Bytes 0 to 9 fill slots 0 to 6, and
			// bytes 10 to 19 fill slots 7 to 13. Each half starts with one signed byte followed by
			// six 12-bit values packed across nine bytes. Each 12-bit value is placed in the top
			// 12 bits of a short, so it comes out multiplied by 16 and keeps the sign of its top
			// bit. For example, bytes 0x12, 0x34, 0x56 give 0x1230 and 0x4560, and 0xFF followed
			// by 0xF0 gives -16.
			int attemptData[] = new int[14];
			for(int i = 0; i != 2; i++) {
				// decode 12bit data
				int offset = i*10;
				attemptData[i*7+0] = (short)(characteristic.getValue()[offset+0]);
				attemptData[i*7+1] = (short)((characteristic.getValue()[offset+1] << 8) | 
						((characteristic.getValue()[offset+2] & 0x0F0)));
				attemptData[i*7+2] = (short)((characteristic.getValue()[offset+2] << 12) | 
						((characteristic.getValue()[offset+3] & 0xFF) << 4));
				attemptData[i*7+3] = (short)((characteristic.getValue()[offset+4] << 8) | 
						((characteristic.getValue()[offset+5] & 0x0F0)));
				attemptData[i*7+4] = (short)((characteristic.getValue()[offset+5] << 12) | 
						((characteristic.getValue()[offset+6] & 0xFF) << 4));
				attemptData[i*7+5] = (short)((characteristic.getValue()[offset+7] << 8) | 
						((characteristic.getValue()[offset+8] & 0x0F0)));
				attemptData[i*7+6] = (short)((characteristic.getValue()[offset+8] << 12) | 
						((characteristic.getValue()[offset+9] & 0xFF) << 4));
			}
			
			broadcastAttemptNotifData(ACTION_Z2BAND_ATTEMPT_NOTIF_12BIT_DATA, 
					device, 
					attemptData);
		}
		else if(characteristic.getUuid().toString().equalsIgnoreCase(UUID_MSDATA_RW_CHARACTERISTIC.toString())){
			device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			// Reads the first two bytes as an unsigned little-endian value from 0 to 65535.
			broadcastAttemptRWData(ACTION_Z2BAND_ATTEMPT_RW_DATA, 
					device, 
					characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0));
		}
		else if(characteristic.getUuid().toString().equalsIgnoreCase(UUID_BATTERY_CHARACTERISTIC.toString())){
			Log.d(TAG, "get Battery Level");
			device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			// The first byte is passed as a signed byte widened to int, so levels from 0 to 100
			// arrive unchanged.
			broadcastAttemptRWData(ACTION_Z2BAND_BATTERY_LEVEL, 
					device, 
					characteristic.getValue()[0]);
		}
	}
	
	public boolean readAttemptRWField(String deviceAddress){
		return readCharacteristic(deviceAddress,UUID_MSDATA_SERVICE,UUID_MSDATA_RW_CHARACTERISTIC);
	}
	
	/**
	 * Returns false if the address is unknown, or if any step of the chain (device entry, gatt,
	 * service, characteristic) is null, which surfaces as the caught NullPointerException. A
	 * return of true only means the read was handed on.
	 */
	private boolean readCharacteristic(String deviceAddress, UUID serviceUuid,UUID characteristicUuid){
		Log.d(TAG, "readAttemptRWField");
		if(!mDeviceList.hasDevice(deviceAddress)){
			return false;
		}
		
		try {
			readCharacteristic(deviceAddress,
					mDeviceList.findDeviceService(deviceAddress)
						.getBluetoothGatt()
							.getService(serviceUuid)
							.getCharacteristic(characteristicUuid));
		} catch (NullPointerException e) {
			return false;
		}
		
		return true;
	}
	
	public boolean writeUARTData(String deviceAddress, byte[] data){
		Log.d(TAG, "writeUARTData");
		if(!mDeviceList.hasDevice(deviceAddress)){
			return false;
		}
		
		// Returns true once the address is known; the outcome of the write itself is not reported
		// here.
		writeRXCharacteristic(deviceAddress,
				UUID_MSDATA_SERVICE.toString(),
				UUID_MSDATA_RW_CHARACTERISTIC.toString(),
				data);
		return true;
	}
	
	private void broadcastAttemptRWData(final String action, final BluetoothDevice device, final int data) {
		Log.d(TAG, "broadcastAttempt");
	 	// Sent through LocalBroadcastManager, so only receivers registered in this app's process
	 	// get it; the device name extra can be null.
	 	final Intent intent = new Intent(action);
    	intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
    	intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
    	intent.putExtra(EXTRA_READ_DATA, data);
	 	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		return;
	}

	private void broadcastAttemptNotifData(final String action, final BluetoothDevice device, final int data[]) {
		Log.d(TAG, "broadcastAttempt, attemptData[0]: " + data[0]);
	 	// Carries the whole int array under EXTRA_READ_DATA, ten entries in 16-bit mode or
	 	// fourteen in 12-bit mode.
	 	final Intent intent = new Intent(action);
    	intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
    	intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
    	intent.putExtra(EXTRA_READ_DATA, data);
	 	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		return;
	}

	/**
	 * Checks this device's own gatt; if any step of the lookup is null, it falls back to the
	 * shared mIs16Bit.
	 */
	private boolean hasNotif16BitCharacteristic(String deviceAddress)
	{
		try {
			return mDeviceList.findDeviceService(deviceAddress)
					.getBluetoothGatt()
						.getService(UUID_MSDATA_SERVICE)
						.getCharacteristic(UUID_MSDATA_NOTIF_16BIT_CHARACTERISTIC) != null;
		} catch (NullPointerException e) {
			return mIs16Bit;
		}
	}

	public boolean startGettingAttemptNotif(String deviceAddress, boolean enable)
	{
		Log.d(TAG, "startGettingAttemptNotif, enable = " + enable);
		if(!mDeviceList.hasDevice(deviceAddress)){
			return false;
		}
		// Uses the characteristic this device offers.
		final String uuid_str = (hasNotif16BitCharacteristic(deviceAddress) ? UUID_MSDATA_NOTIF_16BIT_CHARACTERISTIC.toString() : UUID_ATTEMPT_NOTIF_12BIT_CHARACTERISTIC.toString());
		// Passes enable through to the descriptor write and returns true once the address is
		// known, whatever the write's outcome.
		enableTXNotification(
				deviceAddress, 
				UUID_MSDATA_SERVICE.toString(), 
				uuid_str, 
				UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR.toString(), 
				enable);
		return true;
	}
}
