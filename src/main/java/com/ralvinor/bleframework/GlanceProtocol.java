package com.ralvinor.bleframework;

/**
 * Builds single-byte request packets and turns reply packets into GlanceStatus results. Byte 0 of
 * every reply must echo the reply ID of its command, or the reply is rejected. The parsers report
 * bad input through the returned error value instead of throwing.
 */
class GlanceProtocol extends Protocol{

    private static final String TAG = "GlanceProtocol";

	/**
	* Device status to be updated whenever a get status / confirmation packet is received.
	*/
	protected final GlanceStatus mGlanceStatus = new GlanceStatus();

	/**
	 * PROTOCOL_UNKNOWN is the sentinel for a result field that could not be parsed. Codes 0 to 6
	 * are the error values a device puts in the error byte of a reply.
	 */
	protected static final int PROTOCOL_UNKNOWN								= -1;
	protected static final int PROTOCOL_ERROR_NONE								= 0;
	protected static final int PROTOCOL_ERROR_COMMAND_NOTE_SUPPORTED			= 1;
	protected static final int PROTOCOL_ERROR_DEVICE_POWER_LOW				= 2;
	protected static final int PROTOCOL_ERROR_INVALID_STATE					= 3;
	protected static final int PROTOCOL_ERROR_INVALID_DATA					= 4;
	protected static final int PROTOCOL_ERROR_BLE_CONN_EVT_FAILED				= 5;
	protected static final int PROTOCOL_ERROR_DEVICE_BUSY						= 6;

	protected static final int MAX_GET_LOG_DATA_TRY = 5;

	// Request ID constant
	protected static final byte ID_REQUEST_GET_FIRMWARE_VERSION	= (byte)0x01;
	protected static final byte ID_REQUEST_FACTORY_RESET			= (byte)0x03;
	protected static final byte ID_REQUEST_GET_BATTERY_LEVEL		= (byte)0x0E;
	protected static final byte ID_REQUEST_GET_COLD_BOOT_COUNT		= (byte)0x24;
	protected static final byte ID_REQUEST_GET_ALARM				= (byte)0x43;
	protected static final byte ID_REQUEST_GET_BLE_ID				= (byte)0x81;

	// Reply ID constant
	protected static final byte ID_REPLY_GET_PROTOCOL_VERSION		= (byte)0x00;
	protected static final byte ID_REPLY_GET_FIRMWARE_VERSION		= (byte)0x01;
	protected static final byte ID_REPLY_GET_FIRMWARE_ID			= (byte)0x02;
	protected static final byte ID_REPLY_FACTORY_RESET				= (byte)0x03;
	protected static final byte ID_REPLY_SHIPMENT_MODE				= (byte)0x04;
	protected static final byte ID_REPLY_CALIBRATE_FACE_N			= (byte)0x05;
	protected static final byte ID_REPLY_FINISH_CALIBRATION		= (byte)0x06;
	protected static final byte ID_REPLY_SET_POWER_MODE			= (byte)0x07;
	protected static final byte ID_REPLY_GET_POWER_MODE			= (byte)0x08;
	protected static final byte ID_REPLY_SET_CONNECTION_INTERVAL	= (byte)0x09;
	protected static final byte ID_REPLY_GET_CONNECTION_INTERVAL	= (byte)0x0A;
	protected static final byte ID_REPLY_SET_APP_CONNECTION_FINISH= (byte)0x0C;
	protected static final byte ID_REPLY_DFU_MODE					= (byte)0x0D;
	protected static final byte ID_REPLY_GET_DATE_AND_TIME_SINCE_2016 = (byte)0x10;
	protected static final byte ID_REPLY_SET_DATE_AND_TIME_SINCE_2016 = (byte)0x0F;

	protected static final byte ID_REPLY_GET_EXACT_VOLTAGE			= (byte)0x5A;
	protected static final byte ID_REPLY_GET_FIFO_CALIBRATION_DATA =(byte)0x19;
	protected static final byte ID_REPLY_SET_SECONDARY_DISPLAY		= (byte)0x18;

	protected static final int ID_REPLY_GET_DEBUG_LOG_DATA			= (byte)0x2C;
	protected static final int ID_REPLY_CLEAR_DEBUG_LOG_DATA		= (byte)0x2D;
	protected static final byte  ID_REPLY_SEND_DUMMY_CMD	= (byte)0xEF;
	protected static final int ID_REPLY_GET_NOR_FLASH_DATA_SIZE	= (byte)0x51;
	protected static final int ID_REPLY_GET_NOR_FLASH_DATA	= (byte)0x52;
	protected static final byte ID_REPLY_GET_NOR_FLASH_TIMESTAMP   = (byte)0x57;
	protected static final byte ID_REPLY_GET_CAN_READ_JEDEC= (byte)0x5C;
	protected static final int ID_REPLY_GET_SPI_WHOAMI	= (byte)0x50;
	protected static final int ID_REPLY_GET_SUPPORTED_STREAM_MODE = (byte)0x53;
	protected static final int ID_REPLY_GET_MPU_CONFIG				= (byte)0x54;

	protected static final byte ID_REPLY_GET_LP_CALIBRATION_DATA		= (byte)0x17;
	protected static final byte ID_REPLY_GET_BLE_ID					= (byte)0xFF; //ff means nothing

	protected static final byte ID_REPLY_GET_LOG_DATA				= (byte)0x11;
	protected static final byte ID_REPLY_GET_SLEEP_LOG_DATA 	    = (byte)0x13;
	protected static final byte ID_REPLY_GET_PRORUN_LOG_DATA 	    = (byte)0x15;
	protected static final byte ID_REPLY_GET_VOLTAGE_LOG_DATA       = (byte)0xFF;
	protected static final byte ID_REPLY_GET_POSTURE_LOG_DATA       = (byte)0x1A;
	protected static final byte ID_REPLY_GET_DEVICE_NAME			= (byte)0xFF;
	protected static final byte ID_REPLY_SET_DEVICE_NAME			= (byte)0xFF;
	protected static final byte ID_REPLY_SET_CLUB_HEAD_SPEED        = (byte)0xFF;
	protected static final byte ID_REPLY_GET_MPU_Z_AXIS             = (byte)0x5B;

	protected static final byte ID_REPLY_SET_BOOTUP_MODE			= (byte)0x20;
	protected static final byte ID_REPLY_SET_AUTOWALK				= (byte)0x21;
	protected static final byte ID_REPLY_GET_AUTOWALK				= (byte)0x22;
	protected static final byte ID_REPLY_RESET_COLD_BOOT_COUNT		= (byte)0x23;
	protected static final byte ID_REPLY_SET_BROWNOUT				= (byte)0x25;
	protected static final byte ID_REPLY_GET_BROWNOUT				= (byte)0x26;
	protected static final byte ID_REPLY_GET_PSTORAGE_DATA			= (byte)0x27;
	protected static final byte ID_REPLY_GET_STEP_COUNT					= (byte)0x29;
	protected static final byte ID_REPLY_GET_PSTORAGE_LOG_INFO		= (byte)0x2A;

	protected static final byte ID_REPLY_GET_TXPOWER				= (byte)0x28;

	protected static final byte ID_REPLY_SET_ISCALED				= (byte)0x2B;

	protected static final int ID_REPLY_GET_MPU_MODE				= (byte)0x2E;
	protected static final int ID_REPLY_SET_MPU_MODE				= (byte)0x2F;

	protected static final byte ID_REPLY_SET_GENDER					= (byte)0x30;
	protected static final byte ID_REPLY_GET_GENDER					= (byte)0x31;
	protected static final byte ID_REPLY_SET_AGE					= (byte)0x32;
	protected static final byte ID_REPLY_GET_AGE					= (byte)0x33;
	protected static final byte ID_REPLY_SET_WEIGHT_KG				= (byte)0x34;
	protected static final byte ID_REPLY_GET_WEIGHT_KG				= (byte)0x35;
	protected static final byte ID_REPLY_SET_HEIGHT_CM				= (byte)0x36;
	protected static final byte ID_REPLY_GET_HEIGHT_CM				= (byte)0x37;
	protected static final byte ID_REPLY_SET_HOUR_FORMAT			= (byte)0x38;
	protected static final byte ID_REPLY_GET_HOUR_FORMAT			= (byte)0x39;
	protected static final byte ID_REPLY_SET_UNIT_OF_MEASURE		= (byte)0x3A;
	protected static final byte ID_REPLY_GET_UNIT_OF_MEASURE		= (byte)0x3B;
	protected static final byte ID_REPLY_SET_OLED_BRIGHTNESS		= (byte)0x3C;
	protected static final byte ID_REPLY_GET_OLED_BRIGHTNESS		= (byte)0x3D;
	protected static final byte ID_REPLY_SET_STEP_GOAL				= (byte)0x3E;
	protected static final byte ID_REPLY_GET_STEP_GOAL				= (byte)0x3F;
	protected static final byte ID_REPLY_SET_CALORIES_GOAL			= (byte)0x40;
	protected static final byte ID_REPLY_GET_CALORIES_GOAL			= (byte)0x41;
	protected static final byte ID_REPLY_SET_ALARM					= (byte)0x42;

	protected static final byte ID_REPLY_SET_HAND_ARISE				= (byte)0x44;
	protected static final byte ID_REPLY_GET_HAND_ARISE				= (byte)0x45;

	protected static final byte ID_REPLY_SET_PRORUN_AUTO_DETECT_ON	= (byte)0x46;
	protected static final byte ID_REPLY_GET_PRORUN_AUTO_DETECT_ON  = (byte)0x47;

	protected static final int ID_REPLY_SET_ACTIVITY_GOAL           = (byte)0x48;
	protected static final int ID_REPLY_GET_ACTIVITY_GOAL           = (byte)0x49;

	protected static final int ID_REPLY_SET_MAIN_GOAL               = (byte)0x4A;
	protected static final int ID_REPLY_GET_MAIN_GOAL               = (byte)0x4B;

	protected static final byte ID_REPLY_GET_POSTURE_MOUNT_MODE       = (byte)0x59;
	protected static final byte ID_REPLY_SET_POSTURE_MOUNT_MODE       = (byte)0x58;

	protected static final byte ID_REPLY_RESET_STATIONARY_COUNT		= (byte)0x55;

	protected static final int ID_REPLY_SET_USER_DATA_ALARM	      	= (byte)0x60;
	protected static final int ID_REPLY_GET_USER_DATA_ALARM	     	= (byte)0x61;

	protected static final int ID_REPLY_SET_USER_DATA_PROFILE       = (byte)0x62;
	protected static final int ID_REPLY_GET_USER_DATA_PROFILE       = (byte)0x63;

	protected static final int ID_REPLY_SET_USER_DATA_GOAL          = (byte)0x64;
	protected static final int ID_REPLY_GET_USER_DATA_GOAL      	= (byte)0x65;

	protected static final byte ID_REPLY_ACK_GET_LOG_DATA_RECEIVED_COMPLETELY	= (byte)0x12;
	protected static final byte ID_REPLY_ACK_GET_SLEEP_LOG_DATA 	    = (byte)0x14;
	protected static final byte ID_REPLY_ACK_GET_PRORUN_LOG_DATA 	    = (byte)0x16;
	protected static final byte ID_REPLY_ACK_GET_POSTURE_LOG_DATA       = (byte)0x1B;

	// Duration lookup table
	protected static final long[] durationMapping = new long[]{
			(long)0,
			(long)1,
			(long)2,
			(long)3,
			(long)4,
			(long)5,
			(long)6,
			(long)7,
			(long)8,
			(long)9,
			(long)10,
			(long)12,
			(long)15,
			(long)20,
			(long)30,
			(long)45,
	};

	/**
	 * A request is the command ID alone, with no payload.
	 */
	public byte[] createGetFirmwareVersionPacket()
	{
		return new byte[] {ID_REQUEST_GET_FIRMWARE_VERSION};
	}

	//return protocol error code mapping to actual error
	private GlanceStatus.ErrorResponse parseErrorResponse(final int errorCode) {
		// Codes outside 0..6 map to ERROR_UNKNOWN. This includes bytes above 0x7F, because a
		// signed byte such as 0xFF widens to -1 before the switch.
		GlanceStatus.ErrorResponse ret = GlanceStatus.ErrorResponse.ERROR_NONE;
		switch (errorCode) {
			case PROTOCOL_ERROR_NONE:
				ret = GlanceStatus.ErrorResponse.ERROR_NONE;
				break;
			case PROTOCOL_ERROR_COMMAND_NOTE_SUPPORTED:
				ret = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
				break;
			case PROTOCOL_ERROR_DEVICE_POWER_LOW:
				ret = GlanceStatus.ErrorResponse.ERROR_LOW_BATTERY;
				break;
			case PROTOCOL_ERROR_INVALID_STATE:
				ret = GlanceStatus.ErrorResponse.ERROR_INVALID_STATE;
				break;
			case PROTOCOL_ERROR_INVALID_DATA:
				ret = GlanceStatus.ErrorResponse.ERROR_INVALID_DATA;
				break;
			case PROTOCOL_ERROR_BLE_CONN_EVT_FAILED:
				ret = GlanceStatus.ErrorResponse.ERROR_BT_CONN_EVENT_FAIL;
				break;
			case PROTOCOL_ERROR_DEVICE_BUSY:
				ret = GlanceStatus.ErrorResponse.ERROR_DEVICE_BUSY;
				break;
			default:
				ret = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
				break;
		}
		return ret;
	}

	/** [0x00] [Error] [protocol version] */
	public GlanceStatus.ProtocolVersionResult parseReplyProtocolVersion(byte[] value, final int currentProtocolVersion) {
		GlanceStatus.ProtocolVersionResult result = mGlanceStatus.new ProtocolVersionResult();
		result.mProtocolVersion = PROTOCOL_UNKNOWN;

		// A device on protocol version 0 cannot answer this request, so it gets
		// ERROR_COMMAND_NOT_SUPPORTED before any packet byte past the ID is read. On every error
		// path mProtocolVersion stays PROTOCOL_UNKNOWN.
		if ((currentProtocolVersion < 1) || (value == null) || (value[0] != ID_REPLY_GET_PROTOCOL_VERSION)) {
			//make sure the protocol is v1 to get protocol version
			result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
		} else if (value[1] == PROTOCOL_ERROR_NONE) {
			result.mProtocolVersion = value[2];
			result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
		} else {
			// A non-zero error byte is translated into the matching ErrorResponse, and the version
			// is left unknown.
			result.mRet = parseErrorResponse(value[1]);
		}

		return result;
	}

	/** [0x01] [Error] [minor version] [major version] [build number LSB] [build number MSB]
	* [algorithm minor version] [algorithm major version] ([bootloader minor version] [bootloader major version]) */
	public GlanceStatus.FirmwareVersionResult parseReplyGetFirmwareVersionPacket(byte[] value, int celLength) {
		GlanceStatus.FirmwareVersionResult result = mGlanceStatus.new FirmwareVersionResult();
		// mFirmwareVersion is created before any check, so it is never null, even in an error
		// result.
		result.mFirmwareVersion = mGlanceStatus.new FirmwareVersion();
		boolean isSupported = false;

		//CEL length check
		switch(celLength){
			// celLength picks the reply layout. With -1 or 0 there is no error byte, so data
			// starts at index 1. With 1, index 1 holds the device error code and every field moves
			// up by one. Any other celLength leaves isSupported false, so the reply is reported as
			// ERROR_INCORRECT_RESPONSE_LEN.
			case -1:
			case 0:
				if(value != null && (value.length == 9 || value.length == 7)){
					isSupported = true;
				}
				break;
			case 1:
				if(value != null && value.length == 10){
					isSupported = true;
				}
				break;
			default:
				break;
		}

		// The null test and the length test come before value[0] is read. Every accepted length is
		// at least 7, so indexing byte 0 cannot throw, and a null or empty array returns a result
		// instead of an exception.
		if ((value == null) || !isSupported || (value[0] != ID_REPLY_GET_FIRMWARE_VERSION)) {
			Log.e("GlanceProtocol", "parseReplyGetFirmwareVersionPacket error");
			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		} else {
			switch(celLength) {
				case -1:
				case 0:
					result.mFirmwareVersion.setFirmwareMinorVersion(value[1] & 0xFF);		//minor
					result.mFirmwareVersion.setFirmwareMajorVersion(value[2] & 0xFF);		//major
					// The build number is little-endian: LSB at index 3, MSB at index 4. For
					// example, bytes 0x34 and 0x12 give 0x1234 = 4660. The & 0xFF masks stop sign
					// extension, so a byte of 0x9C counts as 156 and not -100.
					result.mFirmwareVersion.setBuildNumber(((value[4] & 0xFF) << 8) | (value[3] & 0xFF));	// build number
					result.mFirmwareVersion.setAlgorithmMinorNumber(value[5] & 0xFF);		//alg minor
					result.mFirmwareVersion.setAlgorithmMajorNumber(value[6] & 0xFF);		//alg major
					// A 9-byte reply adds the bootloader version. With a 7-byte reply the
					// bootloader fields are not set here.
					if(value.length == 9) {
						result.mFirmwareVersion.setBootloaderMinorNumber(value[7] & 0xFF);		//bootloader minor
						result.mFirmwareVersion.setBootloaderMajorNumber(value[8] & 0xFF);		//bootloader major
					}
					result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					break;

				case 1:
					// When the device reports an error, no field is parsed. mFirmwareVersion is
					// still the empty object created above, so callers must check mRet before
					// using it.
					if(value[1] == PROTOCOL_ERROR_NONE) {
						result.mFirmwareVersion.setFirmwareMinorVersion(value[2] & 0xFF);		//minor
						result.mFirmwareVersion.setFirmwareMajorVersion(value[3] & 0xFF);		//major
						result.mFirmwareVersion.setBuildNumber(((value[5] & 0xFF) << 8) | (value[4] & 0xFF));	// build number
						result.mFirmwareVersion.setAlgorithmMinorNumber(value[6] & 0xFF);		//alg minor
						result.mFirmwareVersion.setAlgorithmMajorNumber(value[7] & 0xFF);		//alg major
						// With celLength 1 only 10-byte replies pass the length check, so the
						// bootloader bytes sit at indexes 8 and 9.
						if(value.length == 10) {
							result.mFirmwareVersion.setBootloaderMinorNumber(value[8] & 0xFF);        //bootloader minor
							result.mFirmwareVersion.setBootloaderMajorNumber(value[9] & 0xFF);        //bootloader major
						}
						result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					}else {
						Log.e("GlanceProtocol", "parseReplyGetFirmwareVersionPacket Device returns error=" + value[1]);
						result.mRet = parseErrorResponse(value[1]);
					}
					break;
				default:
					Log.e("GlanceProtocol", "parseReplyGetFirmwareVersionPacket ERROR_COMMAND_NOT_SUPPORTED");
					result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
			}
		}

		return result;
	}

	/** [0x29] [Error] [step count LSB] [step count MSB] */
	public GlanceStatus.IntegerResult parseReplyGetStepCountPacket(byte[] value, int celLength) {
		GlanceStatus.IntegerResult result = mGlanceStatus.new IntegerResult();
		// mValue stays PROTOCOL_UNKNOWN (-1) unless a step count is parsed, so -1 marks "no
		// value".
		result.mValue = PROTOCOL_UNKNOWN;

		boolean isSupported = false;

		switch(celLength){
			case -1:
			case 0:
				if (value != null && value.length == 3){
					isSupported = true;
				}
				break;
			case 1:
				if (value != null && value.length == 4){
					isSupported = true;
				}
				break;
			default:
				break;
		}
		if ((value == null) || !isSupported || (value[0] != ID_REPLY_GET_STEP_COUNT)) {
			Log.e("GlanceProtocol", "parseReplyGetStepCounttPacket error");
			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		} else {
			switch(celLength) {
				case -1:
				case 0:
					// The step count is little-endian over two bytes, so it ranges from 0 to
					// 65535. For example, bytes 0x10 and 0x27 give 0x2710 = 10000.
					int value01 = ((value[2] & 0xFF) << 8) | (value[1] & 0xFF);
					if (value01 >= 0 && value01 <= 0xFFFF) {
						result.mValue = value01;
						result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					} else {
						result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
					}
					break;
				case 1:
					if(value[1] == PROTOCOL_ERROR_NONE) {
						// Same decoding as the layout without an error byte, shifted one index up
						// past the error code.
						value01 = ((value[3] & 0xFF) << 8) | (value[2] & 0xFF);
						if (value01 >= 0 && value01 <= 0xFFFF) {
							result.mValue = value01;
							result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
						} else {
							result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
						}
					} else {
						Log.e("GlanceProtocol", "parseReplyGetStepCounttPacket Device returns error=" + value[1]);
						result.mRet = parseErrorResponse(value[1]);
					}
					break;
				default:
					Log.e("GlanceProtocol", "parseReplyGetStepCounttPacket ERROR_COMMAND_NOT_SUPPORTED");
					result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
			}
		}

		return result;
	}

	/** [0x03] */
	public byte[] createFactoryResetPacket() {
		return new byte[] {ID_REQUEST_FACTORY_RESET};
	}

	/** [0x03] [Error] */
	public GlanceStatus.ErrorResponse parseReplyFactoryResetPacket(byte[] value, int celLength) {
		// This starting value is overwritten on every path below. The method returns ERROR_NONE
		// only when the ID and length match and the device reports no error.
		GlanceStatus.ErrorResponse ret = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean isSupported = false;

		switch(celLength){
			case -1:
			case 0:
				if (value != null && value.length == 1){
					isSupported = true;
				}
				break;
			case 1:
				if (value != null && value.length == 2){
					isSupported = true;
				}
				break;
			default:
				break;
		}
		if ((value == null) || !isSupported || (value[0] != ID_REPLY_FACTORY_RESET)) {
			Log.e("GlanceProtocol", "parseReplyFactoryResetPacket error");
			ret = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		} else {
			switch(celLength) {
				case -1:
				case 0:
					ret = GlanceStatus.ErrorResponse.ERROR_NONE;
					break;

				case 1:
					if(value[1] == PROTOCOL_ERROR_NONE) {
						ret = GlanceStatus.ErrorResponse.ERROR_NONE;
					} else {
						Log.e("GlanceProtocol", "parseReplyFactoryResetPacket Device returns error=" + value[1]);
						ret = parseErrorResponse(value[1]);
					}
					break;
				default:
					Log.e("GlanceProtocol", "parseReplyFactoryResetPacket ERROR_COMMAND_NOT_SUPPORTED");
					ret = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
			}
		}

		return ret;
	}

	/** [0x04] [Error] */
	public GlanceStatus.ErrorResponse parseReplyShipmentModePacket(byte[] value, int celLength) {
		// The shipment mode reply has the same shape as the factory reset reply: the ID alone, or
		// the ID plus an error byte when celLength is 1.
		GlanceStatus.ErrorResponse ret = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean isSupported = false;

		switch(celLength){
			case -1:
			case 0:
				if (value != null && value.length == 1){
					isSupported = true;
				}
				break;
			case 1:
				if (value != null && value.length == 2){
					isSupported = true;
				}
				break;
			default:
				break;
		}
		if ((value == null) || !isSupported || (value[0] != ID_REPLY_SHIPMENT_MODE)) {
			Log.e("GlanceProtocol", "parseReplyShipmentModePacket error");
			ret = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		} else {
			switch(celLength) {
				case -1:
				case 0:
					ret = GlanceStatus.ErrorResponse.ERROR_NONE;
					break;

				case 1:
					if(value[1] == PROTOCOL_ERROR_NONE) {
						ret = GlanceStatus.ErrorResponse.ERROR_NONE;
					} else {
						Log.e("GlanceProtocol", "parseReplyShipmentModePacket Device returns error=" + value[1]);
						ret = parseErrorResponse(value[1]);
					}
					break;
				default:
					Log.e("GlanceProtocol", "parseReplyShipmentModePacket ERROR_COMMAND_NOT_SUPPORTED");
					ret = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
			}
		}

		return ret;
	}

	/** [0x0D] [Error] [LowBat] */
	public GlanceStatus.ErrorResponse parseReplyDFUModePacket(byte[] value, int celLength) {
		GlanceStatus.ErrorResponse ret = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean isSupported = false;

		switch(celLength){
			case -1:
			case 0:
				// Without an error byte, the DFU reply may or may not carry the trailing
				// low-battery flag, so both 1 and 2 bytes are accepted.
				if (value != null && (value.length == 1 || value.length == 2)){
					isSupported = true;
				}
				break;
			case 1:
				if (value != null && value.length == 2){
					isSupported = true;
				}
				break;
			default:
				break;
		}
		if ((value == null) || !isSupported || (value[0] != ID_REPLY_DFU_MODE)) {
			Log.e("GlanceProtocol", "parseReplyDFUModePacket error");
			ret = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		} else {
			switch(celLength) {
				case -1:
				case 0:
					// optional second byte: 0 = ok, 1 = low battery
					if (value.length == 1) {
						ret = GlanceStatus.ErrorResponse.ERROR_NONE;
					} else {
						if (value[1] == 0) {
							ret = GlanceStatus.ErrorResponse.ERROR_NONE;
						} else if (value[1] == 1) {
							ret = GlanceStatus.ErrorResponse.ERROR_LOW_BATTERY;
						} else {
							// Only 0 and 1 have a meaning in the flag byte. Any other value is
							// reported as ERROR_UNKNOWN, not as success.
							ret = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
						}
					}
					break;
				// In this layout byte 1 is the protocol error code, not the low-battery flag. Low
				// battery arrives as code 2, which parseErrorResponse maps to ERROR_LOW_BATTERY.
				case 1:
						if(value[1] == PROTOCOL_ERROR_NONE) {
							ret = GlanceStatus.ErrorResponse.ERROR_NONE;
						} else {
							Log.e("GlanceProtocol", "parseReplyDFUModePacket Device returns error=" + value[1]);
							ret = parseErrorResponse(value[1]);
						}
					break;
				default:
					Log.e("GlanceProtocol", "parseReplyDFUModePacket ERROR_COMMAND_NOT_SUPPORTED");
					ret = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
			}
		}

		return ret;
	}

	/** [0x38][Error] */
	public GlanceStatus.ErrorResponse parseReplySetTimeFormatPacket(byte[] value, int celLength) {
		GlanceStatus.ErrorResponse ret = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean isSupported = false;

		switch(celLength){
			case -1:
			case 0:
				if (value != null && value.length == 1){
					isSupported = true;
				}
				break;
			case 1:
				if (value != null && value.length == 2){
					isSupported = true;
				}
				break;
			default:
				break;
		}
		// The reply to a time format request echoes the hour-format ID, 0x38.
		if ((value == null) || !isSupported || (value[0] != ID_REPLY_SET_HOUR_FORMAT)) {
			Log.e("GlanceProtocol", "parseReplySetTimeFormatPacket error");
			ret = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		} else {
			switch(celLength) {
				case -1:
				case 0:
					ret = GlanceStatus.ErrorResponse.ERROR_NONE;
					break;

				case 1:
					if(value[1] == PROTOCOL_ERROR_NONE) {
						ret = GlanceStatus.ErrorResponse.ERROR_NONE;
					} else {
						Log.e("GlanceProtocol", "parseReplySetTimeFormatPacket Device returns error=" + value[1]);
						ret = parseErrorResponse(value[1]);
					}
					break;
				default:
					Log.e("GlanceProtocol", "parseReplySetTimeFormatPacket ERROR_COMMAND_NOT_SUPPORTED");
					ret = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
			}
		}
		return ret;
	}

}
