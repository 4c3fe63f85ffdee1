/*
 * Builds the byte arrays sent to a BLE device and decodes the byte arrays it sends back, with one
 * method per message type, each tagged by a leading ID byte. Outgoing commands are either bare
 * two-byte ID/value pairs or framed packets whose second byte equals the array length and whose
 * last byte is a checksum. Replies are checked with inherited checksum helpers and turned into
 * booleans, ints or small result objects. The two-byte key taken from a key-data packet has the
 * shape that parseSensorData and parseAuxData need to unmask their payloads. The class keeps no
 * mutable state.
 */
package com.ralvinor.bleframework;

import android.util.Log;

/**
 * Relies on helpers inherited from Protocol for checksums and byte reads; each method builds or
 * reads its own array and uses no instance fields.
 */
class LanternProtocol extends Protocol {
	private static final String TAG = "LanternProtocol";
	
	/**
	 * IDs at 0x80 and above need a (byte) cast. Java bytes are signed, so these constants equal
	 * data[0] only when data[0] is also read as a signed value, as the parsers do.
	 */
	protected static final byte ID_SECURITY_KEY_VERIFICATION = 0x70;
	protected static final byte ID_SECURITY_KEY_VERIFICATION_ACK = (byte)0xA0; //-96;
	protected static final byte ID_TIME_SYNC = 0x71;
	protected static final byte ID_TIME_SYNC_ACK = (byte)0xA1; // -95;
	protected static final byte ID_MAIN_LIGHT_CONTROL = 0x74;
	protected static final byte ID_NIGHT_LIGHT_CONTROL = 0x75;
	protected static final byte ID_MORSE_CODE_PATTERN_CONTROL = 0x76;
	protected static final byte ID_MAIN_LIGHT_FLASHING_CONTROL = 0x77;
	protected static final byte ID_PROXIMITY_ON_OFF_CONTROL = 0x72;
	protected static final byte ID_PROXIMITY_ON_OFF_CONTROL_ACK = (byte)0xA2; // -94;
	protected static final byte ID_LIGHT_AUTO_OFF_CONTROL = 0x73;
	protected static final byte ID_LIGHT_AUTO_OFF_CONTROL_ACK = (byte)0xA3; // -93;
	protected static final byte ID_SYSTEM_STATUS_REQUEST = 0x78;
	protected static final byte ID_RFC_SENSOR_DATA = (byte)0x8A; //-118;
	protected static final byte ID_AUX_DATA = (byte)0x8B; // -117;
	protected static final byte ID_SECURITY_KEY_DATA = (byte)0x89; // -119;

	/**
	 * Result of parseSecurityKeyDataPacket; when the packet is rejected, mValid stays false and
	 * the other fields keep their defaults of 0 and null.
	 */
	class SecurityKeyData {
		int mFirmwareVersion;
		byte[] mDataKey;
		boolean mValid;
	}

	public SecurityKeyData parseSecurityKeyDataPacket(byte[] data) {
		SecurityKeyData result = new SecurityKeyData();
		// A checksum failure or a wrong ID or length returns the default object instead of
		// throwing; only the checksum case is logged.
		if (verifyChecksum(data, 16) == true) {
			// Kept signed so it can match the signed constant for 0x89.
			int id = data[0];
			int len = ub(data[1]);
			if (id == ID_SECURITY_KEY_DATA && len == 0x11) {
				// The data key is taken from bytes 3 and 13 of the packet
				byte[] dk = new byte[2];
				dk[0] = data[3];
				dk[1] = data[13];
				// Read as a signed byte, so a raw value above 0x7F comes out negative.
				result.mFirmwareVersion = data[2];
				result.mDataKey = dk;
				result.mValid = true;
			}
		} else {
			Log.e(TAG, "Checksum error");
		}
		return result;
	}

	//   0	   1	2	  3    4	   5
	// 		
	// +-----+-----+-----+-----+-----+-----+
	// |  ID | Len |  Security Key   |0x00 |  CS |
	// +-----+-----+-----+-----+-----+-----+
	public byte[] createSecurityVerificationPacket(byte[] key) {
		// key must hold at least two bytes; only key[0] and key[1] are copied.
		byte[] packet = new byte[6];
		packet[0] = ID_SECURITY_KEY_VERIFICATION;
		packet[1] = 0x06;
		packet[2] = key[0];
		packet[3] = key[1];
		packet[4] = 0x00;
		// Computed after bytes 0 to 4 are filled so the checksum sees the final contents; it must
		// stay the last write.
		packet[5] = calculateChecksum(packet, 0, 5);
		return packet;
	}

	//	   0	1 	2	  3    
	// 		
	// +-----+-----+-----+-----+
	// |  ID | Len |Response |CS |
	// |  A0 | 04  |   01    |   |
	// +-----+-----+-----+-----+
	public boolean parseSecurityVerificationAckPacket(byte[] data) {
		// false covers both a checksum failure and a device rejection, so callers cannot tell them
		// apart.
		boolean result = false;
		if (verifyChecksum(data, 3) == true) {
			int id = data[0];
			int len = ub(data[1]);
			int response = data[2];
			if (id == ID_SECURITY_KEY_VERIFICATION_ACK && len == 0x04) {
				// Only exactly 1 counts as accepted; any other response byte yields false.
				if (response == 1) {
					result = true;
				}
			}
		} else {
			Log.e(TAG, "Checksum error");
		}
		return result;
	}

	//   0		1		2    3    4	   5	 
	// 		
	// +-----+-----+-----+-----+-----+-----+
	// |  ID | Len |  H  |  M  |  S  |  CS |
	// |  71 | 06  |     |     |     |     |
	// +-----+-----+-----+-----+-----+-----+
	public byte[] createTimeSynchronizationPacket(int hours, int minutes, int seconds) {
		byte[] packet = new byte[6];
		Log.i(TAG, "Create time sync packet - " + hours + ":" + minutes + ":" + seconds);
		packet[0] = ID_TIME_SYNC;
		packet[1] = 0x06;
		// Values are not range-checked, and the casts keep only the low 8 bits, so for example 300
		// seconds would be sent as 44.
		packet[2] = (byte) hours;
		packet[3] = (byte) minutes;
		packet[4] = (byte) seconds;
		packet[5] = calculateChecksum(packet, 0, 5);
		return packet;
	}

	//	   0	1	2    3    
	// 		
	// +-----+-----+-----+-----+
	// |  ID | Len |  S  |  CS |
	// |  A1 | 04  |     |     |
	// +-----+-----+-----+-----+
	public boolean parseTimeSynchronizationAckPacket(byte[] data) {
		boolean result = false;
		if (verifyChecksum(data, 3) == true) {
			int id = data[0];
			int len = ub(data[1]);
			int status = data[2];
			if (id == ID_TIME_SYNC_ACK && len == 0x04) {
				if (status == 1) {
					result = true;
				}
			}
		} else {
			Log.e(TAG, "Checksum error");
		}
		return result;
	}

	//   0	   1
	// 		
	// +-----+-----+
	// | ID  | AI  |
	// +-----+-----+
	public byte[] createMainLightControlPacket(int value) {
		// This frame has no length byte and no checksum; value keeps only its low 8 bits, so 256
		// is sent as 0.
		byte[] packet = new byte[2];
		packet[0] = ID_MAIN_LIGHT_CONTROL;
		packet[1] = (byte) value;
		return packet;
	}

	//   0	   1
	// 		
	// +-----+-----+
	// | ID  | AI  |
	// +-----+-----+
	public byte[] createNightLightControlPacket(int value) {
		// Uses the same unframed two-byte layout as the main-light command, with its own ID.
		byte[] packet = new byte[2];
		packet[0] = ID_NIGHT_LIGHT_CONTROL;
		packet[1] = (byte) value;
		return packet;
	}

	/**
	 * setValid(true) is reached only when the key is non-null, the checksum passes and the ID and
	 * length match, and only after every field has been set.
	 */
	public WeatherData parseSensorData(byte[] packet, byte[] key) {
		WeatherData weatherData = new WeatherData();

		Log.d(TAG, "Parse Sensor Data ");
		if (key == null) {
			Log.e(TAG, "NULL Data Key");
		} else {
			if (verifyChecksum(packet, 0x00, 0x10, key) == true) {
				int id = packet[0];
				// Byte 0 is compared unmasked, but the length byte is XOR-masked with key[1].
				// Throughout the payload, bytes at even offsets are unmasked with key[0] and bytes
				// at odd offsets with key[1].
				int len = ub(packet[1]) ^ ub(key[1]);
				if (id == ID_RFC_SENSOR_DATA && len == 0x11) {
					// Offsets step by two from 0x02 to 0x0c for six readings, followed by the
					// single-byte battery and noise values at 0x0e and 0x0f.
					weatherData.setTemperatureCurrent(convertTemperature2SensorData(packet,0x02, key));
					weatherData.setTemperatureMinimum(convertTemperature2SensorData(packet,0x04, key));
					weatherData.setTemperatureMaximum(convertTemperature2SensorData(packet,0x06, key));
					weatherData.setHumidityCurrent(convertHumidity2SensorData(packet,0x08, key));
					weatherData.setHumidityMinimum(convertHumidity2SensorData(packet,0x0a, key));
					weatherData.setHumidityMaximum(convertHumidity2SensorData(packet,0x0c, key));
					weatherData.setBatteryLevel(ub(packet[0x0e]) ^ ub(key[0]));
					weatherData.setNoiseLevel(ub(packet[0x0f]) ^ ub(key[1]));
					weatherData.setValid(true);
				}
			} else {
				Log.e(TAG, "Checksum error");
			}
		}
		return weatherData;
	}

	/**
	 * Uses the same even/odd key masking as parseSensorData. On a null key, a checksum failure or
	 * an ID or length mismatch, the status object is returned without any setter being called.
	 */
	public LanternStatus parseAuxData(byte[] data, byte[] key) {
		LanternStatus status = new LanternStatus();

		Log.d(TAG, "Parse Aux Data ");
		if (key == null) {
			Log.e(TAG, "NULL Data Key");
		} else {
			if (verifyChecksum(data, 0x00, 0x10, key) == true) {
				int id = data[0];
				int len = ub(data[1]) ^ ub(key[1]);
				if (id == ID_AUX_DATA && len == 0x11) {
					// Any nonzero unmasked value counts as true, not just 1.
					status.setKeyAuthenticated((ub(data[2])  ^ ub(key[0])) == 0x00 ? false : true);
					status.setLightState(ub(data[3]) ^ ub(key[1]));
					status.setLightBrightness(ub(data[4]) ^ ub(key[0]));
					status.setProximityOn((ub(data[5])  ^ ub(key[1])) == 0x00 ? false : true);
					// LightAutoOff is an inner class, so it has to be created through an existing
					// LanternStatus instance.
					LanternStatus.LightAutoOff autoOff = status.new LightAutoOff();
					autoOff.setTargetOffHour(ub(data[6]) ^ ub(key[0]));
					autoOff.setTargetOffMinute(ub(data[7]) ^ ub(key[1]));
					autoOff.setLightAutoOffOption(ub(data[8]) ^ ub(key[0]));
					status.setLightAutoOff(autoOff);
					status.setLightFlashFrequency(ub(data[9]) ^ ub(key[1]));
					// Temperature occupies bytes 0x0a and 0x0b, and pressure occupies bytes 0x0c
					// to 0x0f.
					status.setSensorTemperature(convert2Temperature(data, 0x0a, key));
					status.setSensorPressure(convert2Pressure(data, 0x0c, key));
				}
			} else {
				Log.e(TAG, "Checksum error");
			}
		}
		return status;
	}

	/**
	 * Combines two unmasked bytes big-endian and divides by 10; for example, unmasked bytes 0x01
	 * and 0x02 give 258, which becomes 25.8.
	 */
	private double convert2Temperature(byte[] data, int index, byte[] key) {
		int raw = 0;
		raw |= ((ub(data[index]) ^ ub(key[0])) << 8);
		raw |= (ub(data[index+1]) ^ ub(key[1]));
		return (double)raw / 10.0f;
	}
	
	/**
	 * Combines four unmasked bytes big-endian with no scaling. Unmasked bytes 0x00 0x01 0x86 0xA0
	 * give 100000, and a top byte of 0x80 or more makes the int, and so the result, negative.
	 */
	private double convert2Pressure(byte[] data, int index, byte[] key) {
		int raw = 0;
		raw |= ((ub(data[index+0]) ^ ub(key[0])) << 24);
		raw |= ((ub(data[index+1]) ^ ub(key[1])) << 16);
		raw |= ((ub(data[index+2]) ^ ub(key[0])) << 8);
		raw |= (ub(data[index+3]) ^ ub(key[1]));
		return (double)raw ;
	}


	//     0	   1
	// 		
	// +-----+-----+
	// |  ID |  ?  |
	// +-----+-----+
	public byte[] createMorseCodePatternControlPacket(LanternProtocolService.MorseCodePattern pattern) {
		byte[] result = new byte[2];
		// A null or unlisted pattern leaves this at 0x00, and that value is still sent.
		byte data = 0x00;
		// Enum constants are compared by identity, and the six patterns map to the consecutive
		// values 0x2A to 0x2F.
		if (pattern == LanternProtocolService.MorseCodePattern.START) {
			data = 0x2A;
		} else if (pattern == LanternProtocolService.MorseCodePattern.MAIN_LIGHT_KEEP_ON) {
			data = 0x2B;
		} else if (pattern == LanternProtocolService.MorseCodePattern.MAIN_LIGHT_KEEP_OFF) {
			data = 0x2C;
		} else if (pattern == LanternProtocolService.MorseCodePattern.SHORT_FLASH_MAIN_LIGHT) {
			data = 0x2D;
		} else if (pattern == LanternProtocolService.MorseCodePattern.LONG_FLASH_MAIN_LIGHT) {
			data = 0x2E;
		} else if (pattern == LanternProtocolService.MorseCodePattern.END) {
			data = 0x2F;
		}
		result[0] = ID_MORSE_CODE_PATTERN_CONTROL;
		result[1] = data;
		return result;
	}

	//     0	   1
	// 		
	// +-----+-----+
	// |  ID |  P  |
	// |  77 |     |
	// +-----+-----+
	public byte[] createMainLightFlashingControlPacket(int period) {
		byte[] result = new byte[2];
		result[0] = ID_MAIN_LIGHT_FLASHING_CONTROL;
		// Not range-checked; only the low 8 bits of period are sent.
		result[1] = (byte) period;

		return result;
	}

	//     0	   1	2	 3    
	// 		
	// +-----+-----+-----+-----+
	// |  ID | Len |  S  |  CS |
	// |  72 | 04  |     |     |
	// +-----+-----+-----+-----+
	public byte[] createProximityOnOffControlPacket(boolean onoff) {
		byte[] packet = new byte[4];
		packet[0] = ID_PROXIMITY_ON_OFF_CONTROL;
		packet[1] = 0x04;
		// true is sent as 1 and false as 0.
		packet[2] = (byte) (onoff == true ? 1 : 0);
		packet[3] = calculateChecksum(packet,0, 3);
		return packet;
	}

	/**
	 * mValid reports only that the checksum matched. mResult means something only if the ID and
	 * length also matched; otherwise it stays false.
	 */
	class ProximityStatus {
		boolean mResult;
		boolean mValid;
	}
	//     0	   1	2	 3    
	// 		
	// +-----+-----+-----+-----+
	// |  ID | Len |  R  |  CS |
	// |  A2 | 04  |     |     |
	// +-----+-----+-----+-----+
	public ProximityStatus parseProximityOnOffControlAckPacket(byte[] data) {
		ProximityStatus result = new ProximityStatus();
		// Unlike the other parsers, this one compares the checksum byte directly and logs nothing
		// on a mismatch.
		byte calc = calculateChecksum(data,0, 3);
		if (calc == data[3]) {
			int id = data[0];
			int len = ub(data[1]);
			result.mValid = true;
			if (id == ID_PROXIMITY_ON_OFF_CONTROL_ACK && len == 0x04) {
				// Any nonzero byte, not only 1, is read as success.
				if (data[2] == 0) {
					result.mResult = false;
				} else {
					result.mResult = true;
				}
			}
		}
		return result;
	}
	//     0	   1	2	 3    
	// 		
	// +-----+-----+-----+-----+
	// |  ID | Len |  S  |  CS |
	// |  78 | 04  |     |     |
	// +-----+-----+-----+-----+
	public byte[] createSystemStatusRequestPacket(boolean RFCSensor, boolean aux) {
		byte[] packet = new byte[4];
		packet[0] = ID_SYSTEM_STATUS_REQUEST;
		packet[1] = 0x04;
		// Both flags give 2 and aux alone gives 1. Sensor alone and neither both give 0, so those
		// two requests produce identical packets.
		if (RFCSensor == true && aux == true) {
			packet[2] = 0x02;
		} else if (RFCSensor == false && aux == true) {
			packet[2] = 0x01;
		} else if (RFCSensor == true && aux == false) {
			packet[2] = 0x00;
		} else if (RFCSensor == false && aux == false) {
			packet[2] = 0x00;
		}
		packet[3] = calculateChecksum(packet,0, 3);
		return packet;
	}
	//	   0	1	2	 3	  4	   5	 6    
	// 		
	// +-----+-----+------+------+-----+-----+-----+
	// |  ID | Len |OffHr |OffMin|  O  |     |  CS |
	// |  73 | 07  |      |      |     |     |     |
	// +-----+-----+------+------+-----+-----+-----+
	public byte[] createLightAutoOffControlPacket(LanternStatus.LightAutoOff autoOff) {
		byte[] packet = new byte[7];
		packet[0] = ID_LIGHT_AUTO_OFF_CONTROL;
		packet[1] = 0x07;
		// Hour and minute are cast without range checks, so only their low 8 bits are kept.
		packet[2] = (byte) autoOff.getTargetOffHour();
		packet[3] = (byte) autoOff.getTargetOffMinute();
		// An option that matches none of the three branches, including null, leaves byte 4 at its
		// default of 0, the same as DISABLE.
		if (autoOff.getLightAutoOffOption() == LanternStatus.LightAutoOffOption.DISABLE) {
			packet[4] = 0x00;
		} else if (autoOff.getLightAutoOffOption() == LanternStatus.LightAutoOffOption.ONE_SHOOT) {
			packet[4] = 0x01;
		} else if (autoOff.getLightAutoOffOption() == LanternStatus.LightAutoOffOption.EVERY_DAY) {
			packet[4] = 0x02;
		}
		// This byte is always sent as zero and is written before the checksum is computed.
		packet[5] = 0x00;
		packet[6] = calculateChecksum(packet,0, 6);
		return packet;
	}
	//	   0	1	2	  3    
	// 		
	// +-----+-----+-----+-----+
	// |  ID | Len |  S  |  CS |
	// |  A3 | 04  |     |     |
	// +-----+-----+-----+-----+
	public int parseLightAutoOffControlAckPacket(byte[] data) {
		// -1 marks a checksum failure or a wrong ID or length. Otherwise the signed status byte is
		// returned, so a status of 0xFF also reads as -1.
		int result = -1;
		if (verifyChecksum(data, 3) == true) {
			int id = data[0];
			int len = ub(data[1]);
			int status = data[2];
			if (id == ID_LIGHT_AUTO_OFF_CONTROL_ACK && len == 0x04) {
				result = status;
			}
		} else {
			Log.e(TAG, "Checksum error");
		}
		return result;
	}
}
