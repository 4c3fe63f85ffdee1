package com.ralvinor.bleframework;

import android.util.Log;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Each command is a byte array starting with a one-byte opcode, written over the UART
 * characteristic. Methods return 2 for an argument out of range before anything is sent and 13
 * when the working protocol version is above 1. Validation runs first, so a bad argument yields 2
 * even on a newer protocol.
 */
public class GlanceProtocolService extends BluetoothLeService {
	protected final GlanceDeviceList mGlanceDeviceList;
	private static final UUID UART_SERVICE_UUID = UUID.fromString("C0000001-8997-4B19-AF71-000000000000");
	private static final UUID UART_TX_CHAR_UUID = UUID.fromString("C0001002-8997-4B19-AF71-000000000000");
	/**
	 * Standard Bluetooth Client Characteristic Configuration descriptor, written to turn TX
	 * notifications on or off.
	 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final MyHandler mHandler;

	public int startGettingUARTData(String address, boolean enable){
		// Holding the device-list lock keeps the state checks and the notification change together
		// with other code that locks the same list. A known address with no service record skips
		// the state checks and goes straight to enabling.
		synchronized (mDeviceList){
	        Log.d("GlanceProtocolService", "startGettingUARTData");
			boolean bStatus;
			
			BluetoothDeviceList.DeviceService uartDeviceService = null;

			// 5: unknown address, 12: disconnected, 11: disconnecting, 9: notification change
			// failed, 0: done.
			if (!mDeviceList.hasDevice(address))
				return 5;

			uartDeviceService = mDeviceList.findDeviceService(address);
			if (uartDeviceService != null) {
				if (uartDeviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED)
					return 12;
				if (uartDeviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING)
					return 11;
			}

			bStatus = enableTXNotification(address, UART_SERVICE_UUID.toString(),
	        		UART_TX_CHAR_UUID.toString(),
	        		CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString(), enable);
			if (!bStatus)
				return 9;
			
			return 0;
		}
	}
	
	public int getDateTime(String address){
		byte[] cmd = {0x10};
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	
	public int setTimeFormat(String address,boolean is_24h) {
		byte[] cmd = new byte[2];
		cmd[0] = (byte) 0x38;
		if(is_24h)
			cmd[1] = 0x01;
		else
			cmd[1] = 0x00;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	
	public int getTimeFormat(String address) {
		byte[] cmd = new byte[1];
		cmd[0] = (byte) 0x39;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	//offset range: [ 0:9 ]
	public int getLOGData(String address, int offset){
		if (offset < 0 || offset > 9)
			return 2;
		
		
    	byte[] cmd = new byte[3];
        cmd[0] = (byte)0x11;
    	// Low byte first. Since offset is 0..9, the high byte is always 0, for example 9 gives
    	// {0x11, 0x09, 0x00}.
    	cmd[1] = (byte) (offset & 0xff);
    	cmd[2] = (byte) ((offset >> 8) & 0xff);
		
		int rtn;
    	if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else{
			GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
			if (null != glanceDevice) {
				glanceDevice.setRequestGetLogData();
				rtn = writeUARTData(address, cmd);
			}
			else
				rtn = 6;
		}
    	
    	return rtn;
	}

	private int getLOGDataInternal(String address, int offset) {
		Log.d("GlanceProtocolService", "getLOGDataInternal address=" + address);
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice) {
			Log.e("GlanceProtocolService", "getLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
			return 5;
		}

		if (offset < 0 || offset > 0xffff) // offset must fit in 2 bytes
			return 2;

    	byte[] cmd = new byte[3];
        cmd[0] = (byte)0x11;
    	// Low byte first: offset 0x1234 gives {0x11, 0x34, 0x12}.
    	cmd[1] = (byte) (offset & 0xff);
    	cmd[2] = (byte) ((offset >> 8) & 0xff);
		int rtn;
    	if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else {
			glanceDevice.receivedUartSentResponse();
			rtn = writeUARTData(address, cmd);
			// expect a response within 10 seconds
			glanceDevice.updateUartSentTimeStamp(10000);
			// Removing first keeps at most one pending message 1000, so a repeated call moves the
			// one-second check later instead of queuing a second one.
			mHandler.removeMessages(1000);
			mHandler.sendEmptyMessageDelayed(1000, 1000);
		}
    	
    	return rtn;
	}
	
	public int getFirmwareVersions(String address){
		byte[] cmd = new byte[1];
        cmd[0] = (byte)0x01;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	
	public int executeFactoryReset(String address){
    	byte[] cmd = new byte[1];
        cmd[0] = (byte)0x03;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	
	public int executeShipmentMode(String address){
    	byte[] cmd = new byte[1];
        cmd[0] = (byte)0x04;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	
	public int executeDFUMode(String address){
    	byte[] cmd = new byte[1];
        cmd[0] = (byte)0x0D;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd, 0);
	}

	public int getBLEID(String address){
		byte[] cmd = new byte[1];
        cmd[0] = (byte)0xFF;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	
	public int getStepCount(String address){
		byte[] cmd = new byte[1];
        cmd[0] = (byte)0x29;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public boolean setDate(String address, int iyear, int imonth, int iday) {
		if (iyear > 2555)
			return false;
		if (imonth <= 0 || imonth > 12)
			return false;
		if (iday < 0 || iday > 31)
			return false;

		if ((iyear % 400 == 0 || ((iyear % 4 == 0) && (iyear % 100 != 0)))
				&& imonth == 2 && iday > 28)
			return false;
		if ((imonth == 2 || imonth == 4 || imonth == 6 || imonth == 9 || imonth == 11)
				&& iday > 30)
			return false;

		if (iyear < 2014)
			iyear = 2014;

		String.format("YY %02d", iyear-2000);
		return false;
	}

	public int setDateTime(String address, int iyear, int imonth, int iday, int hour, int second, int min){

		if(iyear<2016||iyear>2271)//2016-2271
			return 2;
		if(imonth <= 0 || imonth > 12)
			return 2;
		// Day 0 passes this check, and the month checks below only cap the upper end.
		if(iday < 0 || iday > 31)
			return 2;
		if (hour < 0 || hour > 23)
			return 2;
		if (second < 0 || second > 59)
			return 2;
		if (min < 0 || min > 59)
			return 2;
		if(imonth == 2)
		{
			// Gregorian leap rule: 2024 allows February 29, while 2100 allows only 28.
			if ((iyear % 400 == 0 || ((iyear % 4 == 0) && (iyear % 100 != 0)))){
				if(iday > 29){
					return 2;
				}
			}
			else{
				if(iday > 28)
					return 2;
			}
		}
		if ((imonth == 2 || imonth == 4 || imonth == 6 || imonth == 9 || imonth == 11)){
			if(iday > 30)
				return 2;
		}

		byte[] cmd = new byte[7];
		cmd[0] = (byte) 0x0F;
		// The year is sent as one byte offset from 2016, so 2016..2271 maps to 0..255, for example
		// 2024 becomes 8. The time bytes follow the parameter order: hour, second, minute.
		cmd[1] = (byte) (iyear-2016);
		cmd[2] = (byte) imonth;
		cmd[3] = (byte) iday;
		cmd[4] = (byte) hour;
		cmd[5] = (byte) second;
		cmd[6] = (byte) min;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int setOLEDIntensity(String address, int brightness){
		byte[] cmd = new byte[2];
        cmd[0] = (byte)0x3C;
		// Only intensities 1, 2 and 3 are accepted.
		if(brightness < 1 || brightness >= 4)
			return 2;
        cmd[1] = (byte)(brightness&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	
	public int getOLEDIntensity(String address){
		byte[] cmd = new byte[1];
        cmd[0] = (byte)0x3D;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int setUnitOfMeasure(String address, int unit){
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x3A;
		// Only units 0 and 1 are accepted.
		if(unit < 0 || unit >= 2)
			return 2;
		cmd[1] = (byte)(unit&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int getUnitOfMeasure(String address){
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x3B;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int setGoalByCalories(String address, int calories){
		if(calories < 1 || calories > 65535)
			return 2;
		// ByteBuffer writes big-endian, so bytes 3 and 2 are the low and next byte, and they go
		// out low byte first. 1500 (0x05DC) becomes {0x40, 0xDC, 0x05}. The 1..65535 range
		// guarantees the two bytes hold the whole value.
		byte[] cmd = ByteBuffer.allocate(4).putInt(calories).array();
		byte cmd_set[] = new byte[3];
		cmd_set[0] = (byte)0x40;
		cmd_set[1] = (byte)(cmd[3]&0xFF);
		cmd_set[2] = (byte)(cmd[2]&0xFF);

		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd_set);
	}

	public int getGoalByCalories(String address){
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x41;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int setHeight(String address, int height){
		if(height < 1 || height > 65535)
			return 2;
		byte[] cmd = ByteBuffer.allocate(4).putInt(height).array();
		byte[] cmd_set = new byte[3];
		cmd_set[0] = (byte)0x36;
		cmd_set[1] = (byte)(cmd[3]&0xFF);
		cmd_set[2] = (byte)(cmd[2]&0xFF);

		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd_set);
	}

	public int getHeight(String address){
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x37;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int getPstorageLogInfo(String address)
	{
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x2A;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

  	private int getPstorageLogInfoInternal(String address)
	{
		Log.d("GlanceProtocolService", "getPstorageLogInfoInternal address=" + address);
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice) {
			Log.e("GlanceProtocolService", "getPstorageLogInfoInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
			return 5;
		}
		
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x2A;
		int rtn;
		if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else {
			glanceDevice.receivedUartSentResponse();
			rtn = writeUARTData(address, cmd);
			// expect a response within 10 seconds
			glanceDevice.updateUartSentTimeStamp(10000);
			mHandler.removeMessages(1000);
			mHandler.sendEmptyMessageDelayed(1000, 1000);
		}
		return rtn;
	}

	public int setWeight(String address, int weight){
		if(weight < 1 || weight > 65535)
			return 2;
		byte[] cmd = ByteBuffer.allocate(4).putInt(weight).array();
		byte[] cmd_set = new byte[3];
		cmd_set[0] = (byte)0x34;
		cmd_set[1] = (byte)(cmd[3]&0xFF);
		cmd_set[2] = (byte)(cmd[2]&0xFF);

		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd_set);
	}

	public int getWeight(String address){
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x35;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	
	public int resetDeviceGobalSettings(String address){
		byte[] cmd = new byte[1];
		// The opcode is the ASCII code of 'S', 0x53.
		cmd[0] = (byte)"S".charAt(0);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int setPowerMode(String address, int PowerMode){
       	byte[] cmd = new byte[2];
		// Any value 0..255 is sent unchanged as a single byte.
		if(PowerMode < 0 || PowerMode > 255)
			return 2;
        cmd[0] = (byte)0x07;
		cmd[1] = (byte)(PowerMode&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	public int getPowerMode(String address){
		byte[] cmd = new byte[1];
        cmd[0] = (byte)0x08;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	public int getTxPower(String address){
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x28;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;
		return writeUARTData(address, cmd);
	}

	public int ackGetLogData(String address){
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice)
			return 5;
		
		// The first four bytes of the stored acknowledgement timestamp are echoed back, so it must
		// hold at least four bytes. Code 10 means none is stored yet.
		byte[] ack_timestamp = glanceDevice.getAckTimeStamp();
		if (null == ack_timestamp)
			return 10;
		
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0x12;
		cmd[1] = ack_timestamp[0];
		cmd[2] = ack_timestamp[1];
		cmd[3] = ack_timestamp[2];
		cmd[4] = ack_timestamp[3];
		
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}
	
	public int ackGetLogData(String address, int year,int month,int day,int hour,int minute){
		// year is an offset from 2016
		int fullYear = year + 2016;
		if (year < 0 || month > 99)
			return 2;
		if (month <= 0 || month > 12)
			return 2;
		if (day < 0 || day > 31)
			return 2;
		if (hour < 0 || hour > 23)
			return 2;
		if (minute < 0 || minute > 59)
			return 2;
		if(month == 2)
		{
			// The leap test uses the full year, so year 8 (2024) accepts February 29. The year
			// itself goes out as the one-byte offset.
			if ((fullYear % 400 == 0 || ((fullYear % 4 == 0) && (fullYear % 100 != 0)))){
				if(day > 29){
					return 2;
				}
			}
			else{
				if(day > 28)
					return 2;
			}
		}
		if ((month == 2 || month == 4 || month == 6 || month == 9 || month == 11)){
			if(day > 30)
				return 2;
		}
		byte[] cmd = new byte[6];
		cmd[0] = (byte)0x12;
		cmd[1] = (byte)year;
		cmd[2] = (byte)month;
		cmd[3] = (byte)day;
		cmd[4] = (byte)hour;
		cmd[5] = (byte)minute;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;	
		return writeUARTData(address, cmd);
	}

	public int getSleepLogData(String address) {
		Log.d("GlanceProtocolService", "getSleepLogData address:"+address);
		byte[] cmd = new byte[3];
		cmd[0] = (byte) 0x13;
		// Both offset bytes are fixed at 0, so this request always starts from offset 0.
		cmd[1] = 0x00&0xFF;
		cmd[2] = 0x00&0xFF;
		int rtn;

		if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else{
			GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
			if (null != glanceDevice) {
				glanceDevice.setRequestGetSleepLogData();
				rtn = writeUARTData(address, cmd);
			}
			else
				rtn = 6;
		}
		return rtn;
	}

	private int getSleepLOGDataInternal(String address, int offset) {
		Log.d("GlanceProtocolService", "getSleepLOGDataInternal address=" + address);
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice) {
			Log.e("GlanceProtocolService", "getLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
			return 5;
		}

		if (offset < 0 || offset > 0xffff) // offset must fit in 2 bytes
			return 2;

		byte[] cmd = new byte[3];
		cmd[0] = (byte)0x13;
		cmd[1] = (byte) (offset & 0xff);
		cmd[2] = (byte) ((offset >> 8) & 0xff);
		int rtn;
		if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else {
			glanceDevice.receivedUartSentResponse();
			rtn = writeUARTData(address, cmd);
			// expect a response within 10 seconds
			glanceDevice.updateUartSentTimeStamp(10000);
			mHandler.removeMessages(1000);
			mHandler.sendEmptyMessageDelayed(1000, 1000);
		}

		return rtn;
	}


	public int ackGetSleepLogData(String address) {
		Log.d("GlanceProtocolService", "ackGetSleepLogData address:"+address);
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice)
			return 5;
		
		// Same layout as the activity-log acknowledgement, but uses the sleep timestamp and opcode
		// 0x14.
		byte[] ack_timestamp = glanceDevice.getAckSleepTimeStamp();
		if (null == ack_timestamp)
			return 10;

		byte[] cmd = new byte[5];
		cmd[0] = (byte)0x14;
		cmd[1] = ack_timestamp[0];
		cmd[2] = ack_timestamp[1];
		cmd[3] = ack_timestamp[2];
		cmd[4] = ack_timestamp[3];
		if(getCurrentWorkingProtocolVersion(address)>1)
			return  13;
		return writeUARTData(address, cmd);
	}

	public int setAutoWalk(String address, int status) {
		if(status < 0 || status > 1)
			return 2;
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x21;
		cmd[1] = (byte)(status&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int getAutoWalk(String address){
		Log.d("GlanceProtocolService","getAutoWalk address:"+address);
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x22;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int setBrownOut(String address, int status) {
		if(status < 0 || status > 1)
			return 2;
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x25;
		cmd[1] = (byte)(status&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int getBrownOut(String address){
		Log.d("GlanceProtocolService","getBrownOut address:"+address);
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x26;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int setConnectionInterval(String address, int speed){
		if(speed < 1 || speed > 2)
			return 2;
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x09;
		cmd[1] = (byte)(speed&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd,100000);
	}

	public int getConnectionInterval(String address){
		Log.d("GlanceProtocolService","getAutoWalk address:"+address);
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x0A;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int executeFinishCalibration(String address){
		Log.d("GlanceProtocolService","executeFinishCalibration address:"+address);
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x06;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int executeCalibrateFaceN(String address, int state){
		Log.d("GlanceProtocolService","executeCalibrateFaceN address:"+address);
		byte[] cmd = new byte[2];
		// State 0 is rejected, and 1..255 fits in one byte.
		if(state <1 || state > 255)
			return 2;
		cmd[0] = (byte)0x05;
		cmd[1] = (byte)(state&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int getLPCalibrationData(String address){
		Log.d("GlanceProtocolService","getCalibrationData address:"+address);
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x17;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int getFIFOCalibrationData(String address){
		Log.d("GlanceProtocolService","getCalibrationData address:"+address);
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x19;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int GetPstorValue(String address,int Address,int Length)
	{
		Log.d("GlanceProtocolService","GetPstorValue address:"+address);
		byte[] cmd = new byte[3];
		// Address 0..31 and length 0..63 each fit in a single byte.
		if(Address < 0 || Address > 31)
			return 2;
		if(Length <0 || Length > 63)
			return 2;
		cmd[0] = (byte)0x27;
		cmd[1] = (byte)(Address&0xFF);
		cmd[2] = (byte)(Length&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int setBootupMode(String address, int state){
		// -1 is allowed and goes out as 0xFF after masking.
		if(state < -1 || state > 1)
			return 2;
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x20;
		cmd[1] = (byte)(state&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;			
		return writeUARTData(address, cmd);
	}

	public int setSecondoryDisplay(String address, int displayItem, Object data){
		byte[] cmd;
		if (((displayItem == 0) || (displayItem == 4)) && (data instanceof byte[])) {
			byte[] byteArray = (byte[]) data;
			// With the opcode and item byte, at most 18 data bytes keep the write within 20 bytes,
			// the payload of a default BLE ATT MTU.
			if (byteArray.length > 18)
				return 2;
			cmd = new byte[byteArray.length + 2];
			cmd[0] = (byte)0x18;
			cmd[1] = (byte)displayItem;
			for (int i = 0; i < byteArray.length; i++)
				cmd[i + 2] = byteArray[i];
		}
		else if((displayItem == 1 || displayItem == 2 || displayItem == 3) && data instanceof Float){
			// Tenths are kept as an integer, truncated toward zero, and sent low byte first, so
			// 12.5f becomes 125 and the command is {0x18, item, 0x7D, 0x00}.
			int sixChar = (int)((((Float)data) * 10));
			cmd = new byte[4];
			cmd[0] = (byte) 0x18;
			cmd[1] = (byte) displayItem;
			cmd[2] = (byte)(sixChar & 0xff);
			cmd[3] = (byte)((sixChar >> 8) & 0xff);
		}
		else if(displayItem == 5){//no value item
			cmd = new byte[3];
			cmd[0] = (byte) 0x18;
			cmd[1] = (byte) displayItem;
			cmd[2] = (byte)0x00; //dummy byte
		}
		else if(displayItem == 6){
			// value followed by up to 3 unit letters, e.g. "12.5km"
			int sixChar = 0;
			String strData = (String) data;
			int index = 0;
			String units = "";
			for(index=0; index!=strData.length(); ++index){
				if(Character.isLetter(strData.charAt(index))){
					// Everything before the first letter is parsed as the value and the rest
					// becomes the unit, so "12.5km" gives 125 and "km" and sends {0x18, 6, 0x7D,
					// 0x00, 'k', 'm', 0}. The data must be a String. A string with no letter
					// leaves the value 0 and no units, and one that starts with a letter makes
					// parseFloat throw NumberFormatException.
					sixChar = (int) (Float.parseFloat(strData.substring(0,index)) * 10);
					units = strData.substring(index);
					break;
				}
			}
			if(sixChar > 9999) return 2;
			if(units.length() > 3) units = units.substring(0, 3);
			cmd = new byte[5 + units.length()];
			cmd[0] = (byte) 0x18;
			cmd[1] = (byte) displayItem;
			cmd[2] = (byte) (sixChar & 0xff);
			cmd[3] = (byte)((sixChar >> 8) & 0xff);
			for(int i=0; i!=units.length(); ++i) cmd[4+i] = (byte)units.charAt(i);
			// The unit letters are zero-terminated, so the command length is 5 plus the number of
			// letters, which is at most 3.
			cmd[4+units.length()] = 0;
		}
		else if(displayItem == 7){
			int steps = (Integer) data;
			if (steps > 9999) return 2;
			cmd = new byte[4];
			cmd[0] = (byte) 0x18;
			cmd[1] = (byte) displayItem;
			// Steps are split into hundreds and remainder, one byte each, so 1234 becomes {0x18,
			// 7, 12, 34}. The cap of 9999 keeps both bytes at 99 or less.
			cmd[2] = (byte)(steps / 100);
			cmd[3] = (byte)(steps % 100);
		}
		else
			return 2;
		
		if(getCurrentWorkingProtocolVersion(address)>1)
			return 13;
		return writeUARTData(address, cmd);
	}
	
}
