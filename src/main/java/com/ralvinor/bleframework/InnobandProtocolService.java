/*
 * Extends the base BLE service for one kind of wrist band. onCreate tells the base class which
 * GATT services and name pattern to match, and the base class then calls the scan, connect and
 * packet hooks here. Incoming reads and notifications reach parseReceivedPacket, which picks a
 * handler by characteristic UUID: running speed and battery data become local broadcasts, and UART
 * data goes to a registered listener. Outgoing commands are short byte arrays, a one-letter ASCII
 * opcode followed by argument bytes, and go through writeUARTData, which rejects unknown addresses
 * and null data. Binding hands out a LocalBinder, and unbinding drops the UART listener.
 */
package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InnobandProtocolService extends BluetoothLeService {
	
	public static final String ACTION_INNOBAND_CONNECT_COMPLETE = "com.ralvinor.bleframework.INNOBAND_CONNECT_COMPLETE";

	public static final String ACTION_INNOBAND_RSC_DATA = "com.ralvinor.bleframework.ACTION_INNOBAND_RSC_DATA";
	public static final String EXTRA_RSC_DATA = "com.ralvinor.bleframework.EXTRA_RSC_DATA";
	public static final String ACTION_INNOBAND_BATTERY_LEVEL = "com.ralvinor.bleframework.ACTION_INNOBAND_BATTERY_LEVEL";
	public static final String EXTRA_BATTERY_LEVEL = "com.ralvinor.bleframework.EXTRA_BATTERY_LEVEL";
	public static final String ACTION_INNOBAND_UART_DATA = "com.ralvinor.bleframework.ACTION_INNOBAND_UART_DATA";
	public static final String EXTRA_UART_DATA = "com.ralvinor.bleframework.EXTRA_UART_DATA";
	public static final String EXTRA_UART_RAW_DATA = "com.ralvinor.bleframework.EXTRA_UART_RAW_DATA";
	
	private final static String TAG = "InnobandProtocolService";

	/**
	 * Bit masks tested against the flags byte, the first byte of a running speed and cadence
	 * measurement: bit 0 marks a stride length field, bit 1 a total distance field, and bit 2
	 * walking or running.
	 */
	private final static byte INSTANTANEOUS_STRIDE_LENGTH_PRESENT = 0x01;
	private final static byte TOTAL_DISTANCE_PRESENT = 0x02;
    private final static byte WALKING_OR_RUNNING_STATUS_BITS = 0x04;
	
	// Services and Characteristics
	private static final UUID UART_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_Write_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"); 
    private static final UUID UART_TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID RUNNING_SPEED_AND_CADENCE_SERVICE_UUID = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
	private static final UUID RSC_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A53-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Static, so one listener is shared by every instance of this service; it is set by
	 * setOnUartReceivedListener and cleared in onUnbind. The field has the same name as the
	 * interface type, and Java reads the name as the type in declarations and as this field in
	 * expressions.
	 */
	private static OnUartReceivedListener OnUartReceivedListener = null;
	
	/**
	 * Returns the service typed as InnobandProtocolService, so a bound client can call the command
	 * methods below directly.
	 */
	public class LocalBinder extends BluetoothLeService.LocalBinder {
		public InnobandProtocolService getService(){
			Log.d(TAG, "InnobandProtocolService::getService()");
			return InnobandProtocolService.this;
		}
	}
	
	/**
	 * Serializable so it can travel as an Intent extra in broadcastRSCData. Each field holds a raw
	 * integer from the packet widened to double, and stride length and total distance stay -1 when
	 * the flags byte says they are absent.
	 */
	public class RSCData implements Serializable {
		private static final long serialVersionUID = 1L;
		public double mCalories = 0;
		public double mDistance = 0;
		public double mStrideLength = 0;
		public double mTotalDistance = 0;
		public boolean mIsRunning = false;
	}
	
	/**
	 * Called once for each UART notification, with the raw bytes and the same bytes decoded as
	 * UTF-8, or an empty string if decoding fails.
	 */
	public interface OnUartReceivedListener {
	    public void uartDataReceived(BluetoothDevice device, byte[] data, String log);
	}
	
	private final IBinder mBinder = new LocalBinder();
	
	@Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        
        // The three service UUIDs and the name pattern are given to the base class as the targets
        // it matches peripherals against.
        List<UUID> uuid = new ArrayList<UUID>();
        uuid.add(UART_SERVICE_UUID);
        uuid.add(RUNNING_SPEED_AND_CADENCE_SERVICE_UUID);
        uuid.add(BATTERY_SERVICE_UUID);
        setTargetServiceUUIDs(uuid);
        setTargetPeripheralRegExpName("inno.*");
    }

    @Override
    public IBinder onBind(Intent intent) {
    	Log.d(TAG, "onBind");
        // mIsBound and its lock come from the base class. The flag is written under that lock so
        // the base class reads it consistently. The binder returned is this class's LocalBinder,
        // not one from super.onBind.
        synchronized (mIsBoundLock) {
            mIsBound = true;
        }
        return mBinder;
    }
    
    @Override
	public boolean onUnbind(Intent intent) {
    	Log.d(TAG, "onUnbind");
    	// Clearing the listener before the base unbind means any UART data that arrives later
    	// finds null in broadcastUARTData and is dropped.
    	OnUartReceivedListener = null;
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
		
		// The connect-complete broadcast is sent only here, after the wanted services are
		// discovered, and not from onConnected. The device is found through the list entry that
		// owns this gatt.
		BluetoothDevice device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
		broadcastUpdate(ACTION_INNOBAND_CONNECT_COMPLETE, device);
	}
	
	@Override
	protected void onLeScanPeripheral(final BluetoothDevice device,
			int rssi, byte[] scanRecord) {
		Log.d(TAG, "onLeScanPeripheral()");
		
		// If the device reports no name, look for the local name in the scan record,
		//      trying both parse modes
		String deviceName = device.getName();
       	if (deviceName == null) {
       		deviceName = BroadcastParser.searchLocalName(scanRecord, true);
       		if (deviceName == null) {
       			deviceName = BroadcastParser.searchLocalName(scanRecord, false);
			}
		}
       	    	 
        // deviceName can still be null if neither parse mode finds a local name. Both broadcasts
        // go out for every scan result this hook receives.
        broadcastUpdate(ACTION_FOUND_DEVICE, device, deviceName); 
        broadcastUpdate(ACTION_RSSI, device, rssi);
	}

	@Override
	protected void onLeScanBroadcast(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		// Broadcast-type scan results are only logged; nothing is sent on to listeners.
		Log.d(TAG, "onLeScanBroadcast()");
	}
	
	@Override
	protected void parseReceivedPacket(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		Log.d(TAG, "parseReceivedPacket()");
		
		if (characteristic != null) {
			// notify received packet
			if (characteristic.getUuid().toString().equalsIgnoreCase(RSC_MEASUREMENT_CHARACTERISTIC_UUID.toString())) {
				BluetoothDevice device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
				RSCData rscData = new RSCData();
				boolean instantaneousStrideLengthPresent = false;
				boolean totalDistancePresent = false;
				boolean walkingOrRunningStatusBits = false;
				// The flags byte is the first byte of the value.
				byte header = characteristic.getValue()[0];
				
				// see BLE spec. for understanding the follwing bit operations -_-!!
				if ((byte)(header & INSTANTANEOUS_STRIDE_LENGTH_PRESENT) > 0)
					instantaneousStrideLengthPresent = true;
				
				// Example: a header of 0x07 sets all three flags, and 0x05 sets stride length and
				// running but not total distance.
				if ((byte)(header & TOTAL_DISTANCE_PRESENT) > 0)
					totalDistancePresent = true;
				
				if ((byte)(header & WALKING_OR_RUNNING_STATUS_BITS) > 0)
					walkingOrRunningStatusBits = true;
				
				// FORMAT_UINT16 reads little-endian, so bytes 1 and 2 form one value and byte 3 a
				// single unsigned byte. Optional fields start at offset 4.
				int calories = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1); //calories
				int distance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3); //distance
				
				int strideLength = -1;
				// currentPosition moves forward only past fields that are present. With a header
				// of 0x03, stride length is read from bytes 4 and 5 and total distance from bytes
				// 6 to 9. With 0x02, total distance is read from bytes 4 to 7.
				int currentPosition = 4;
				if (instantaneousStrideLengthPresent) {
					strideLength = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, currentPosition);
					currentPosition += 2;
				} 
				
				float totalDistance = -1;
				if (totalDistancePresent) {
					totalDistance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, currentPosition);
				}
				
				rscData.mCalories = calories;
				rscData.mDistance = distance;
				rscData.mTotalDistance = totalDistance;
				rscData.mStrideLength = strideLength;
				rscData.mIsRunning = walkingOrRunningStatusBits;
				
				broadcastRSCData(ACTION_INNOBAND_RSC_DATA, device, rscData); 
				
			} else if (characteristic.getUuid().toString().equalsIgnoreCase(UART_TX_CHAR_UUID.toString())) {
				BluetoothDevice device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
				// The bytes are passed on unchanged. broadcastUARTData hands them only to the
				// registered listener and sends no Intent.
				byte[] raw_data = characteristic.getValue();
				broadcastUARTData(ACTION_INNOBAND_UART_DATA, device, raw_data);
				
			} else if (characteristic.getUuid().toString().equalsIgnoreCase(BATTERY_LEVEL_CHARACTERISTIC_UUID.toString())) {
				BluetoothDevice device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
				// The battery level is the first byte of the read value. It reaches this branch
				// after a readBatteryLevel request completes.
				int battery = characteristic.getValue()[0];
				
				broadcastBatteryLevel(ACTION_INNOBAND_BATTERY_LEVEL, device, battery);
			}
		}
		
	}
	
	// implement your custom broadcast method if necessary
	private void broadcastRSCData(final String action, BluetoothDevice device, RSCData rscData) {
		Log.d(TAG, "broadcastRSCData");
		Intent intent = new Intent(action);
		// LocalBroadcastManager delivers the Intent only to receivers registered inside this app's
		// process.
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_RSC_DATA, (Serializable) rscData);
	    
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	// implement your custom broadcast method if necessary
	private void broadcastBatteryLevel(final String action, BluetoothDevice device, int battery) {
		Log.d(TAG, "broadcastBatteryLevel");
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_BATTERY_LEVEL, battery);
	    
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	// implement your custom broadcast method if necessary
	private void broadcastUARTData(final String action, BluetoothDevice device, byte[] data) {
		Log.d(TAG, "broadcastUARTData");
		if (data != null) 
		{
			String txValue="";
			try {
				// Java platforms must support UTF-8, so the catch keeps the empty string only as a
				// fallback.
				txValue = new String(data,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				txValue="";
			}
			
			// Reading the static field once into a local means a clear from onUnbind between the
			// null check and the call cannot cause a null dereference.
			OnUartReceivedListener listener = OnUartReceivedListener;
			if (listener != null)
				listener.uartDataReceived(device, data, txValue);
		}
		else
			Log.d(TAG, "data is null");
	    
	}
	
	/**
	 * Turns notifications on the measurement characteristic on or off by writing its client
	 * configuration descriptor. The return value reflects only the address check, not whether the
	 * device accepted the change.
	 */
	public boolean gettingRSCData(String address, boolean enable) 
	{
		Log.d(TAG, "gettingRSCData");
		if (!mDeviceList.hasDevice(address))
		{
			return false;
		}
		
		enableTXNotification(address, RUNNING_SPEED_AND_CADENCE_SERVICE_UUID.toString(),
				RSC_MEASUREMENT_CHARACTERISTIC_UUID.toString(), 
				CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString(), 
				enable);
		
		return true;
	}
	
	public boolean readBatteryLevel(String address) 
	{
		Log.d(TAG, "readBatteryLevel");
		if (!mDeviceList.hasDevice(address))
		{
			return false;
		}

		// If any link in the chain is null (no gatt, no battery service or no level
		// characteristic), the NullPointerException is caught and false is returned. The value
		// arrives later through parseReceivedPacket.
		try {
			readCharacteristic(address, 
					mDeviceList.findDeviceService(address).getBluetoothGatt().getService(
							BATTERY_SERVICE_UUID).getCharacteristic(
									BATTERY_LEVEL_CHARACTERISTIC_UUID));
		} catch(NullPointerException e) {
			return false;
		}
		
		return true;
	}
	
	public boolean writeUARTData(String address, byte[] data) 
	{
		Log.d(TAG, "writeUARTData");
		// true means the write was handed to writeRXCharacteristic, not that the device received
		// it.
		if (!mDeviceList.hasDevice(address) || data == null)
		{
			return false;
		}
		
		writeRXCharacteristic(address, UART_SERVICE_UUID.toString(),
				UART_Write_CHAR_UUID.toString(), 
				data); 
		
		return true;
	}
	
	public boolean startGettingUARTData(String address, boolean enable) 
	{
		Log.d(TAG, "startGettingUARTData");
		if (!mDeviceList.hasDevice(address))
		{
			return false;
		}
		
		// Replies to the one-byte query commands below reach the listener only through these TX
		// notifications.
		enableTXNotification(address, UART_SERVICE_UUID.toString(),
				UART_TX_CHAR_UUID.toString(), 
				CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString(), 
				enable);
		
		return true;
	}
	
	public boolean setTime(String address, int year, int month, int day, int hour, int min, int sec) {
		// A two-digit year and each time field are range-checked. Example: year 24, month 3, day 5
		// at 12:30:45 sends 'F', 24, 3, 5, 12, 30, 45.
		if (year < 0 || year > 99 || month < 0 || month > 12 || day < 0 || day > 31 ||
				hour < 0 || hour > 23 || min < 0 || min > 59 || sec < 0 || sec > 59)
			return false;
		else
		return writeUARTData(address, new byte[] { (byte)"F".charAt(0), (byte)year, (byte)month, 
				(byte)day, (byte)hour, (byte)min, (byte)sec });
	}
	
	public boolean setOrientation(String address, boolean left_hand) {
		// Two-byte command: the opcode 'L', then 'B' for left hand or 'T' otherwise.
		byte[] value = new byte[] {(byte)"L".charAt(0), 0};
		if (left_hand)
			value[1] = "B".getBytes()[0];
		else
			value[1] = "T".getBytes()[0];
		
		return writeUARTData(address, value);
	}
	
	public boolean setScrollDirection(String address, boolean right_dir) {
		byte[] value = new byte[] { (byte)"M".charAt(0), 0 };
		if (right_dir)
			value[1] = "R".getBytes()[0];
		else
			value[1] = "L".getBytes()[0];
		
		return writeUARTData(address, value);
	}
	
	public boolean setTimeFormat(String address, boolean format24) {
		byte[] value = new byte[] { (byte)"J".charAt(0), 0 };
		if (format24)
			value[1] = "2".getBytes()[0];
		else
			value[1] = "1".getBytes()[0];
		
		return writeUARTData(address, value);
	}
	
	public boolean getData(String address) {
		// Single-byte query commands carry only their opcode.
		return writeUARTData(address, new byte[] {"D".getBytes()[0]});
	}
	
	public boolean getFirmwareVersion(String address) {
		return writeUARTData(address, new byte[] {"C".getBytes()[0]});
	}
	
	public boolean getDeviceStatus(String address) {
		return writeUARTData(address, new byte[] {"A".getBytes()[0]});
	}
	
	public boolean getBleId(String address) {
		return writeUARTData(address, new byte[] {"B".getBytes()[0]});
	}
	
	public boolean setNickname(String address, String nick_name) {
		String data = "E";
		
		// The nickname is cut to 11 characters after the 'E' opcode and upper-cased. Example:
		// "runner-bob-123" sends "ERUNNER-BOB-", 12 bytes. Non-ASCII characters encode to more
		// than one byte, so the packet can be longer. A null nick_name throws at length().
		if (nick_name.length() > 11)
			data += nick_name.substring(0, 11);
		else
			data += nick_name;
		
		data = data.toUpperCase();
		boolean sent = true;
		try {
			return writeUARTData(address, data.getBytes("UTF-8")); 
		} catch (UnsupportedEncodingException e) {
			sent = false;
		}
		
		return sent;
		
	}

	public boolean setDate(String address, int year, int month, int day) {
		if (year > 2555)
			return false;
		
		if (month <= 0 || month > 12)
			return false;
		
		if (day < 0 || day > 31)
			return false;
		
		boolean leadYear = false;
        if (year % 400 == 0)
            leadYear = true;
        else if (year % 4 == 0 && year % 100 != 0)
            leadYear = true;
        else 
            leadYear = false;

		if (leadYear) {
			if (month == 2 && day > 29)
				return false;
		} else {
			if (month == 2 && day > 28)
				return false;
		}
		
		if (month == 2 || month == 4 || month == 6 || month == 9 || month == 11) {
			if (day > 30)
				return false;
		}

		if (year < 2014)
			year = 2014;

		String data = String.format("YY %02d", (year-2000));
		return false;
	}

	public boolean setDateTime(String address, int year, int month, int day, int hour, int min, int sec) {
		// Leap years are judged on 2000 + year, where a year below 14 is judged as 14, the year
		// the device is sent.
		int fullYear = Math.max(year, 14) + 2000;
		// Unlike setTime, month 0 and day 0 are rejected here.
		if (year < 0 || year > 99)
			return false;
		
		if (month <= 0 || month > 12)
			return false;
		
		if (day < 1 || day > 31)
			return false;
		
		if (hour < 0 || hour > 23)
			return false;
		
		if (min < 0 || min > 59)
			return false;
		
		if (sec < 0 || sec > 59)
			return false;
		
		boolean leadYear = false;
        // Gregorian rule applied to fullYear. Year 24 becomes 2024, which is a leap year, so
        // February 29 is accepted. Year 25 becomes 2025, so it is rejected. Year 0 is judged as
        // 2014, so February 29 is rejected.
        if (fullYear % 400 == 0)
            leadYear = true;
        else if (fullYear % 4 == 0 && fullYear % 100 != 0)
            leadYear = true;
        else 
            leadYear = false;

		if (leadYear) {
			if (month == 2 && day > 29)
				return false;
		} else {
			if (month == 2 && day > 28)
				return false;
		}
		
		if (month == 2 || month == 4 || month == 6 || month == 9 || month == 11) {
			if (day > 30)
				return false;
		}
		
		// the device takes the year as two digits, no earlier than 14
		if (year < 14)
			year = 14;

		String data = String.format("F%c%c%c%c%c%c", (char)year, (char)month,
				(char)day, (char)hour, (char)min, (char)sec);

		// Same seven-byte layout as setTime, but with the year raised to at least 14.
		byte[] value = new byte[] { (byte)data.charAt(0), (byte)year, (byte)month,
				(byte)day, (byte)hour, (byte)min, (byte)sec };
		
		return writeUARTData(address, value);
	}
	
	public boolean setScrollSpeed(String address, int level) {
		// The level fits in one byte and is sent after the opcode 'N'.
		if (level < 1 || level > 99)
			return false;
	
		String data = String.format("N%c", (char)level);
		byte[] value = new byte[] { (byte)data.charAt(0), (byte)level };
		return writeUARTData(address, value);
	}
	
	public boolean setLEDIntensity(String address, int level) {
		if (level < 1 || level > 15)
			return false;
		
		String data = String.format("O%c", (char)level);
		byte[] value = new byte[] { (byte)data.charAt(0), (byte)level };
		return writeUARTData(address, value);
	}
	
	public boolean setLEDPwm(String address, int pwm) {
		if (pwm < 0 || pwm > 63)
			return false;
		
		String data = String.format("P%c", (char)pwm);
		byte[] value = new byte[] { (byte)data.charAt(0), (byte)pwm };
		return writeUARTData(address, value);
	}
	
	public boolean setUnit(String address, boolean metric) {
		// 'K' opcode followed by 'S' for metric or 'K' otherwise.
		byte[] value = new byte[] { (byte)"K".charAt(0), 0 };
		if (metric)
			value[1] = "S".getBytes()[0];
		else
			value[1] = "K".getBytes()[0];
			
		return writeUARTData(address, value);
	}
	
	public boolean setGoalByStep(String address, int goal) {
		// The upper bound keeps the goal within two bytes.
		if (goal < 1 || goal > 65535)
			return false;
		
		// ByteBuffer is big-endian by default, so buffer[3] is the low byte and buffer[2] the high
		// byte, and they are sent low byte first. Example: 10000 is 0x2710 and sends 'I', 0x10,
		// 0x27.
		byte[] buffer = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE).putInt(goal).array();
		String data = String.format("I%c%c", (char)buffer[3], (char)buffer[2]);
		byte[] value = new byte[] { (byte)data.charAt(0), buffer[3], buffer[2] };
		return writeUARTData(address, value);
	}
	
	public boolean setGoalByCalories(String address, int goal) {
		if (goal < 1 || goal > 65535)
			return false;
		
		// Same two-byte, low-byte-first encoding as setGoalByStep, with the opcode 'U'.
		byte[] buffer = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE).putInt(goal).array();
		String data = String.format("U%c%c", (char)buffer[3], (char)buffer[2]);
		byte[] value = new byte[] { (byte)data.charAt(0), buffer[3], buffer[2] };
		return writeUARTData(address, value);
	}
	
	public boolean setGoalByDistance(String address, int goal) {
		if (goal < 1 || goal > 65535)
			return false;
		
		// Same encoding again, with the opcode 'V'.
		byte[] buffer = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE).putInt(goal).array();
		String data = String.format("V%c%c", (char)buffer[3], (char)buffer[2]);
		byte[] value = new byte[] { (byte)data.charAt(0), buffer[3], buffer[2] };
		return writeUARTData(address, value);
	}
	
	public boolean setHeight(String address, int val) {
		if (val < 0 || val > 999)
			return false;
		
		// Example: a height of 170 is 0x00AA and sends 'G', 0xAA, 0x00.
		byte[] buffer = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE).putInt(val).array();
		String data = String.format("G%c%c", (char)buffer[3], (char)buffer[2]);
		byte[] value = new byte[] { (byte)data.charAt(0), buffer[3], buffer[2] };
		return writeUARTData(address, value);
	}
	
	public boolean setWeight(String address, int val) {
		if (val < 0 || val > 999)
			return false;
		
		// Same encoding as setHeight, with the opcode 'H'.
		byte[] buffer = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE).putInt(val).array();
		String data = String.format("H%c%c", (char)buffer[3], (char)buffer[2]);
		byte[] value = new byte[] { (byte)data.charAt(0), buffer[3], buffer[2] };
		return writeUARTData(address, value);
	}
	
	public boolean resetDeviceGobalSettings(String address) {
		return writeUARTData(address, new byte[] {"S".getBytes()[0]});
	}
	
	public boolean setLogInterval(String address, int time) {
		// time is not range-checked, and the byte cast keeps only its low 8 bits, so 300 is sent
		// as 44.
		return writeUARTData(address, new byte[] {"T".getBytes()[0], (byte)time});
	}
	
	public boolean setSleep(String address, int time, int timeStep, int stepWakeup, int wakeup_TimeThreshold) {
		if (time < 0 || time > 24)
			return false;
		
		if (stepWakeup < 0 || stepWakeup > 24)
			return false;
		
		if (timeStep < 0 || timeStep > 59)
			return false;
		
		if (wakeup_TimeThreshold < 0 || wakeup_TimeThreshold > 59)
			return false;
		
		String data = String.format("R%c%c%c%c", time, timeStep, stepWakeup, wakeup_TimeThreshold);
		// Argument bytes follow the parameter order, not the order of the range checks above.
		byte[] value = new byte[] { (byte)data.charAt(0), (byte)time, (byte)timeStep, (byte)stepWakeup, (byte)wakeup_TimeThreshold };
		return writeUARTData(address, value);
	}
	
	public void setOnUartReceivedListener(OnUartReceivedListener listener) {
    	// Replaces the one static listener, so the last call wins across every instance of the
    	// service.
    	OnUartReceivedListener = listener;
    }
	
}
