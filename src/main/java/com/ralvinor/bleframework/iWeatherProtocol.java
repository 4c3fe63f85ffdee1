/*
 * Decodes two packet layouts from a sensor peripheral: a key packet that yields a two-byte data
 * key, and a sensor record whose fields are XOR-ed with that key. parseSensorDataBroadcast finds
 * the record inside a BLE scan record and passes its start offset to parseSensorData. The key
 * returned by parseSecurityKeyDataPacket must therefore be kept by the caller and passed back in
 * for later broadcasts to decode.
 */
package com.ralvinor.bleframework;

class iWeatherProtocol extends Protocol {
	
	private final static String TAG = iWeatherProtocol.class.getSimpleName();
	
	protected static final byte ID_SECURITY_KEY_DATA = (byte)0x88;
	protected static final byte ID_RFC_SENSOR_DATA = (byte)0x86;
	private final static short	SENSOR_SERVICE_UUID = 26424;
	
	/**
	 * Result holder; mValid stays false unless the checksum, id byte and version all match, so
	 * callers must test it before reading the key.
	 */
	class SecurityKeyData {
		int mFirmwareVersion;
		byte[] mDataKey;
		boolean mValid;
	}
	
	public SecurityKeyData parseSecurityKeyDataPacket(byte[] data) {
		SecurityKeyData skd = new SecurityKeyData();

		// check checksum data[15]
		if (verifyChecksum(data, (byte)15)) {
			byte idCode = data[0];
			int protocolVersion = ub(data[1]);
			if (idCode == ID_SECURITY_KEY_DATA && protocolVersion == 0x10) {
				byte[] sdk = new byte[2];
				sdk[0] = data[3];
				// The key is packet bytes 3 and 13, in that order; parseSensorData uses key[1] for
				// the version and key[0] for the battery level.
				sdk[1] = data[13];
				skd.mFirmwareVersion = data[2];
				skd.mDataKey = sdk;
				skd.mValid = true;
			}
		} else {
			Log.e(TAG, "Checksum error");
		}
		
		return skd;
	}
	
	public WeatherData parseSensorDataBroadcast(byte[] scanRecord, byte[] dataKey) {
		int index;
		WeatherData wd = null;
		
		// A result of -1 means the scan record has no service data for the sensor UUID, and this
		// method then returns null rather than an invalid WeatherData.
		index = BroadcastParser.searchServiceData(scanRecord, SENSOR_SERVICE_UUID);
		if (index != -1) {
			wd = parseSensorData(scanRecord, index, dataKey);
		}
		
		return wd;
	}
	
	public WeatherData parseSensorData(byte[] data, int index, byte[] dataKey) {
		WeatherData wd = new WeatherData();
		
		if (dataKey == null) {
			Log.e(TAG, "NULL Data Key");
			return wd;
		}
		
		// check checksum data[15]
		if (verifyChecksum(data, index, (byte)15, dataKey)) {
			byte idCode = data[index++];
			// The version byte is XOR-ed with key[1]; e.g. key[1] 0x3A and a received 0x2A give
			// 0x10, which passes the check below.
			int protocolVersion = ub(dataKey[1]);
			
			protocolVersion ^= ub(data[index++]);
			if (idCode == ID_RFC_SENSOR_DATA && protocolVersion == 0x10) {
				// After the id and version bytes come three 2-byte temperatures, three 2-byte
				// humidities and one battery byte, 15 bytes from the start offset in all.
				wd.setTemperatureCurrent(convertTemperature2SensorData(data, index, dataKey));
				index += 2;
				wd.setTemperatureMinimum(convertTemperature2SensorData(data, index, dataKey));
				index += 2;
				wd.setTemperatureMaximum(convertTemperature2SensorData(data, index, dataKey));
				index += 2;
				wd.setHumidityCurrent(convertHumidity2SensorData(data, index, dataKey));
				index += 2;
				wd.setHumidityMinimum(convertHumidity2SensorData(data, index, dataKey));
				index += 2;
				wd.setHumidityMaximum(convertHumidity2SensorData(data, index, dataKey));
				index += 2;
				wd.setBatteryLevel(ub(data[index++]) ^ ub(dataKey[0]));
				wd.setValid(true);
			}
		} else {
			Log.e(TAG, "Checksum error");
		}
		
		return wd;
	}
}
