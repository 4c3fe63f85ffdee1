/*
 * Runs the BLE service for the sensor: it scans for peripherals named sensor_ that offer the
 * battery service, reports found devices and RSSI, and decodes sensor broadcasts into WeatherData
 * sent as local broadcasts. startExchangeKey begins a key exchange by enabling TX notifications.
 * The next valid key packet on TX sets mDataKey, is written to the file named by loadKeyFromDisk,
 * and triggers writing the current time back over RX. Until a key is loaded or exchanged,
 * broadcasts that carry sensor data decode to invalid WeatherData.
 */
package com.ralvinor.bleframework;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class iWeatherProtocolService extends BluetoothLeService {
	private final static String TAG = iWeatherProtocolService.class.getSimpleName();
	
	public final static String ACTION_IWEATHER_CONNECT_COMPLETE = "com.ralvinor.bleframework.IWEATHER_CONNECT_COMPLETE";
	public final static String ACTION_IWEATHER_GET_SENSOR_DATA = "com.ralvinor.bleframework.IWEATHER_GET_SENSOR_DATA";
	public final static String ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE = "com.ralvinor.bleframework.IWEATHER_EXCHANGE_KEY_COMPLETE";
	
	public final static String EXTRA_WEATHER_DATA = "com.ralvinor.bleframework.EXTRA_WEATHER_DATA";
	public final static String EXTRA_DATA_KEY_FILE = "com.ralvinor.bleframework.EXTRA_DATA_KEY_FILE";
	
	protected static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	
	iWeatherProtocol mProtocol = new iWeatherProtocol();

	/**
	 * Set by startExchangeKey and cleared in this class only by stopExchangeKey; a received key
	 * packet sets mIsKeyExchanged but leaves this flag unchanged.
	 */
	public boolean mKeyExchanging = false;
	public boolean mIsKeyExchanged = false;
	
	/**
	 * Two-byte key used to decode every broadcast; null until loadKeyFromDisk reads a file or a
	 * valid key packet arrives.
	 */
	private byte[] mDataKey;
	/**
	 * Set only by loadKeyFromDisk; saveKeyToDisk refuses to write while it is null.
	 */
	private String mDataKeyFile;

    @Override
    public void onCreate() {
    	super.onCreate();

    	// create list of services that will be found
		List<UUID> sl = new ArrayList<UUID>();
		sl.add(BATTERY_SERVICE_UUID);
		setTargetServiceUUIDs(sl);

		setTargetPeripheralRegExpName("sensor_.*");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // mIsBound is written under mIsBoundLock, so other threads that hold that lock see a
        // consistent value.
        synchronized (mIsBoundLock) {
            mIsBound = true;
        }
        // Returns the LocalBinder below, whose getService hands bound clients this service
        // instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    protected void onMatchServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothDeviceList.DeviceService bds = mDeviceList.findDeviceService(gatt);
		broadcastUpdate(ACTION_IWEATHER_CONNECT_COMPLETE, bds.getBluetoothDevice());
    }

    @SuppressLint("SimpleDateFormat")
	@Override
    protected void parseReceivedPacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		Log.d(TAG, "parseReceivedPacket");

		// compare characteristic is TX_CHAR_UUID
		if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
	        byte[] data = characteristic.getValue();

        	iWeatherProtocol.SecurityKeyData skd = mProtocol.parseSecurityKeyDataPacket(data);
        	
        	// An invalid packet, whether from a bad checksum, a wrong id or a wrong version, is
        	// ignored without any broadcast.
        	if (skd.mValid) {
	        	mDataKey = skd.mDataKey;
	        	
	        	// The key is saved before the time write. The save result only decides which file
	        	// name the completion broadcast carries.
	        	boolean saved = saveKeyToDisk(mDataKey);
	        	
	    		mIsKeyExchanged = true;
	    		
	    		// write time to device
				try {
					byte[] value;
					String now;
					
					// The time goes out as 17 ASCII bytes in this pattern. Any failure in the
					// device lookup, the encoding or the write is swallowed, so the completion
					// broadcast is still sent.
					SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yy HH:mm:ss");
					now = sdf.format(new Date());
					value = now.getBytes("US-ASCII");
					BluetoothDeviceList.DeviceService bds = mDeviceList.findDeviceService(gatt);
					writeRXCharacteristic(bds.getAddress(), value);
				} catch (Exception ex) {
				}
	    		
	    		if (saved) {
	        		broadcastUpdateDataKey(ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE, mDataKeyFile);
	        	} else {
	        		// An empty name tells receivers the key was exchanged but not stored, e.g.
	        		// when loadKeyFromDisk was never called and mDataKeyFile is null.
	        		broadcastUpdateDataKey(ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE, "");
	        	}
	    	}
	    }
	}

	@Override
    protected void onLeScanPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
    	Log.i(TAG, "Found Device: " + device.getName());

        broadcastUpdate("com.ralvinor.bleframework.ACTION_FOUND_DEVICE", device);
        broadcastUpdate("com.ralvinor.bleframework.ACTION_RSSI", device, rssi);
    }

    @Override
    protected void onLeScanBroadcast(BluetoothDevice device, int rssi, byte[] scanRecord) {
		Log.d(TAG, "onLeScanBroadcast");
    	// A null mDataKey is still passed to the parser, which logs it and returns an invalid
    	// WeatherData whenever sensor service data is present.
    	WeatherData wd = mProtocol.parseSensorDataBroadcast(scanRecord, mDataKey);

	   	if ((wd != null) && wd.isValid()) {
	   		Log.i(TAG, "Received broadcast data from iWeather");
	   		Log.i(TAG, "Current Temperature: " + wd.getTemperatureCurrent().getValue());

	   		broadcastUpdateWeatherData(ACTION_IWEATHER_GET_SENSOR_DATA, wd);
    	} else if(wd == null) {
    		Log.i(TAG, "wd is NULL");
    	} else if(!wd.isValid()) {
    		Log.i(TAG, "wd is not valid");
    	}
    }

    protected void broadcastUpdateDataKey(final String action, String dataKeyFile) {
    	Intent intent = new Intent(action);
    	intent.putExtra(EXTRA_DATA_KEY_FILE, dataKeyFile);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    protected void broadcastUpdateWeatherData(final String action, WeatherData wd) {
    	Intent intent = new Intent(action);
    	intent.putExtra(EXTRA_WEATHER_DATA, wd);
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Remembers the file name even when the file is missing, so a later key exchange saves there.
     * A key is adopted only if exactly two bytes are read.
     */
    public void loadKeyFromDisk(String dataKeyFile) {
    	FileInputStream fis;
    	byte[] dataKey = new byte[2];

    	try {
    		mDataKeyFile = dataKeyFile;
        	if (getBaseContext().getFileStreamPath(dataKeyFile).exists()) {
	    		fis = openFileInput(dataKeyFile);
	    		try {
	    		if (fis.read(dataKey) == 2) {
	        	    mDataKey = dataKey;
	        	    mIsKeyExchanged = true;
	        	    Log.i(TAG, "Data key is loaded from file");
	    		}
	    		} finally {
	    			fis.close();
	    		}
        	} else {
        		Log.w(TAG, "Data key file not found!");
        	}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		Log.w(TAG, "Data key file not found!");
    	}
    }

    private boolean saveKeyToDisk(byte[] dataKey) {
    	FileOutputStream fos;
    	boolean saved = false;

    	if (mDataKeyFile == null) {
    		Log.w(TAG, "No file to save data key");
    		return false;
    	}
    	
    	try {
	    	// MODE_PRIVATE replaces any earlier key file with the new two bytes.
	    	fos = openFileOutput(mDataKeyFile, Context.MODE_PRIVATE);
    		fos.write(dataKey);
    		fos.close();
    		saved = true;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	return saved;
    }
    
    /**
     * Clears mIsKeyExchanged first, so a caller polling it sees true only after
     * parseReceivedPacket handles a new valid key packet.
     */
    public void startExchangeKey(String deviceAddress) {
		mIsKeyExchanged = false;
		mKeyExchanging = true;
    	enableTXNotification(deviceAddress, true);
    }
    
    public void stopExchangeKey(String deviceAddress) {
		mKeyExchanging = false;
    	enableTXNotification(deviceAddress, false);
    }
    
    /**
     * Local Binder interface class to interact with test ble profile devices 
     */
    public class LocalBinder extends BluetoothLeService.LocalBinder {
        @Override
        public iWeatherProtocolService getService() {
            return iWeatherProtocolService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
}
