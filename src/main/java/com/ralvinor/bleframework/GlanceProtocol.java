/*
 * Turns reply packets from a Glance device into GlanceStatus result objects, and builds the
 * one-byte request packets for firmware version and factory reset. Most single-reply parsers take
 * a layout selector (-1 or 0 for replies without a status byte, 1 for replies with one). They
 * check the length for that layout and check byte 0 against the reply code, then read the payload
 * or map the status byte through parseErrorResponse. The sport, sleep, ProRun, posture and debug
 * log parsers keep state across calls. They are called once per incoming packet, store progress in
 * the log objects held by GlanceDevice, and return null while more packets are expected. They also
 * record gaps in mMissedSeq, so the next header opens a partial resend round that is checked by
 * CRC16. Once a whole log passes its CRC16, a convert method turns its raw records into timed
 * entries.
 */
package com.ralvinor.bleframework;

import com.ralvinor.bleframework.GlanceDeviceList.GlanceDevice;
import com.ralvinor.bleframework.GlanceStatus.DebugLogData;
import com.ralvinor.bleframework.GlanceStatus.ErrorResponse;
import com.ralvinor.bleframework.GlanceStatus.IntegerResult;
import com.ralvinor.bleframework.GlanceStatus.LogData;
import com.ralvinor.bleframework.GlanceStatus.RawData;
import com.ralvinor.bleframework.GlanceStatus.SleepData;
import com.ralvinor.bleframework.GlanceStatus.SportData;
import com.ralvinor.bleframework.GlanceStatus.SportType;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds single-byte request packets and turns reply packets into GlanceStatus results. Byte 0 of
 * every reply must echo the reply ID of its command, or the reply is rejected. The parsers report
 * bad input through the returned error value instead of throwing.
 * <p>
 * Parses device replies for the settings commands. Each parser validates length and the echoed
 * report command byte before reading any payload. Failures come back in the returned status rather
 * than as exceptions.
 * <p>
 * Parses reply packets from the device. Each reply starts with a command byte. The protocol
 * version passed in decides whether an ack status byte follows it, and so where the payload
 * begins.
 * <p>
 * This class is Glance BLE protocol driver interface.
 * <p>
 * Parses ProRun and Posture log transfers. A transfer starts with one 6-byte header PDU, followed
 * by data PDUs that each carry one or two 8-byte records.
 * <p>
 * Parses posture log replies (opcode 26), posture and ProRun acknowledgements (opcodes 27 and 22),
 * and debug log records. It accepts only pduType -1 or 1.
 * <p>
 * Parses replies from the Glance device. Each parser accepts a reply only if its length matches
 * the protocol version and byte 0 holds the expected opcode. In version 1, byte 1 is an error
 * code, and any non-zero value is mapped through parseErrorResponse.
 * <p>
 * Parses the device's replies to Glance settings commands. Every reply starts with a fixed header
 * byte for its command. For firmwareId -1 or 0, the payload follows at index 1. For firmwareId 1,
 * index 1 is a status byte: 0 means success, and anything else goes to parseErrorResponse. The
 * payload then starts at index 2, so each firmwareId 1 reply is exactly one byte longer.
 * <p>
 * Each parser checks that byte 0 echoes its command code. In part 1, byte 1 is a status where 0
 * means success and any other value goes through parseErrorResponse. Part -1 is the handshake and
 * part 0 the first packet.
 */
class GlanceProtocol extends Protocol{

    /**
     * Tag passed to Log by most parsers; a few older parsers pass the literal "GlanceProtocol",
     * which has the same text, so filtering by either string catches them all.
     */
    private static final String TAG = "GlanceProtocol";

	// shared information
	/**
	 * Device status to be updated whenever a get status / confirmation packet is received.
	 * <p>
	 * Results are inner-class instances created from this one GlanceStatus, so every parser builds
	 * its result through the same holder.
	 * <p>
	 * Outer instance through which every parser creates the GlanceStatus result objects it
	 * returns.
	 * <p>
	 * Every result object is created as an inner instance of this one GlanceStatus, which all
	 * parsers share.
	 * <p>
	 * Used as the outer instance when creating DebugData records.
	 * <p>
	 * A helper class maintaining the Glance's status
	 * <p>
	 * The result types are inner classes of GlanceStatus, so this instance is the enclosing object
	 * every result is created from.
	 * <p>
	 * This is the outer instance needed to create the non-static result classes returned by the
	 * parsers.
	 */
	protected final GlanceStatus mGlanceStatus = new GlanceStatus();

	/**
	 * Placeholder written into result values before parsing, so a reply that fails validation
	 * leaves -1 in the value field and callers can tell it apart from a real zero.
	 */
	protected static final int PROTOCOL_UNKNOWN								= -1;
	/**
	 * Status codes that version-1 replies carry in byte 1. parseErrorResponse maps 1..6 to their
	 * ErrorResponse values, and any other non-zero byte, including ones read back as negative Java
	 * bytes, becomes ERROR_UNKNOWN.
	 */
	protected static final int PROTOCOL_ERROR_NONE								= 0;
	protected static final int PROTOCOL_ERROR_COMMAND_NOTE_SUPPORTED			= 1;
	protected static final int PROTOCOL_ERROR_DEVICE_POWER_LOW				= 2;
	protected static final int PROTOCOL_ERROR_INVALID_STATE					= 3;
	protected static final int PROTOCOL_ERROR_INVALID_DATA					= 4;
	protected static final int PROTOCOL_ERROR_BLE_CONN_EVT_FAILED				= 5;
	protected static final int PROTOCOL_ERROR_DEVICE_BUSY						= 6;

	/**
	 * Retry budget of 5 for log transfers. The log parsers below compare their mRetry counters
	 * against the literal 5 rather than this name, so changing this constant alone does not change
	 * their behaviour.
	 */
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
	/**
	 * Here get uses 0x10 and set uses 0x0F, the reverse of the set-below-get order used elsewhere.
	 * parseReplySetDateTimePacket and parseReplyGetDateTimePacket test these same two literals.
	 */
	protected static final byte ID_REPLY_GET_DATE_AND_TIME_SINCE_2016 = (byte)0x10;
	protected static final byte ID_REPLY_SET_DATE_AND_TIME_SINCE_2016 = (byte)0x0F;

	/**
	 * These three replies are parsed against the literals 90, 25 and 24, which equal 0x5A, 0x19
	 * and 0x18.
	 */
	protected static final byte ID_REPLY_GET_EXACT_VOLTAGE			= (byte)0x5A;
	protected static final byte ID_REPLY_GET_FIFO_CALIBRATION_DATA =(byte)0x19;
	protected static final byte ID_REPLY_SET_SECONDARY_DISPLAY		= (byte)0x18;

	/**
	 * Declared int but initialised through a byte cast. Every int-typed reply code in this list is
	 * below 0x80, so the cast keeps the value positive and equal to its hex literal.
	 */
	protected static final int ID_REPLY_GET_DEBUG_LOG_DATA			= (byte)0x2C;
	protected static final int ID_REPLY_CLEAR_DEBUG_LOG_DATA		= (byte)0x2D;
	/**
	 * 0xEF as a byte is -17, so any comparison must also cast the literal, as
	 * parseSendDummyCommand does with (byte)0xef; comparing a reply byte with the int 0xEF would
	 * never match.
	 */
	protected static final byte  ID_REPLY_SEND_DUMMY_CMD	= (byte)0xEF;
	protected static final int ID_REPLY_GET_NOR_FLASH_DATA_SIZE	= (byte)0x51;
	protected static final int ID_REPLY_GET_NOR_FLASH_DATA	= (byte)0x52;
	protected static final byte ID_REPLY_GET_NOR_FLASH_TIMESTAMP   = (byte)0x57;
	protected static final byte ID_REPLY_GET_CAN_READ_JEDEC= (byte)0x5C;
	protected static final int ID_REPLY_GET_SPI_WHOAMI	= (byte)0x50;
	protected static final int ID_REPLY_GET_SUPPORTED_STREAM_MODE = (byte)0x53;
	protected static final int ID_REPLY_GET_MPU_CONFIG				= (byte)0x54;

	protected static final byte ID_REPLY_GET_LP_CALIBRATION_DATA		= (byte)0x17;
	/**
	 * Several reply codes share 0xFF (BLE ID, voltage log, device name get and set, club head
	 * speed). Byte 0 alone cannot tell these replies apart, so the caller must already know which
	 * command is pending before choosing a parser.
	 */
	protected static final byte ID_REPLY_GET_BLE_ID					= (byte)0xFF; //ff means nothing

	/**
	 * Opcodes that lead both the header packet and every data packet of each log transfer. The
	 * parser for each log checks this byte before reading anything else.
	 */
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

	/**
	 * Acknowledgement reply codes sit one above each log's data code: 0x11/0x12, 0x13/0x14,
	 * 0x15/0x16 and 0x1A/0x1B.
	 */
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
	 * The request is only the command byte 0x01; the device's reply is decoded by
	 * parseReplyGetFirmwareVersionPacket with the matching layout selector.
	 */
	public byte[] createGetFirmwareVersionPacket()
	{
		return new byte[] {ID_REQUEST_GET_FIRMWARE_VERSION};
	}

	//return protocol error code mapping to actual error
	private GlanceStatus.ErrorResponse parseErrorResponse(final int errorCode) {
		// Callers pass the status byte from index 1, widened to int with its sign kept, so codes
		// 0x80..0xFF arrive negative and land in the default branch like any code above 6. Most
		// callers reach this only after seeing a non-zero status, so the ERROR_NONE case rarely
		// returns from here.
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
		// Asking for the protocol version only makes sense once the link already runs version 1 or
		// later. Example: {0x00, 0x00, 0x02} yields mProtocolVersion 2 and ERROR_NONE, while
		// {0x00, 0x03, x} yields ERROR_INVALID_STATE through parseErrorResponse.
		GlanceStatus.ProtocolVersionResult result = mGlanceStatus.new ProtocolVersionResult();
		result.mProtocolVersion = PROTOCOL_UNKNOWN;

		// A caller below version 1, a null reply and a wrong opcode are all reported as
		// ERROR_COMMAND_NOT_SUPPORTED, not as a length error. The short-circuit order keeps
		// value[0] from being read when value is null.
		if ((currentProtocolVersion < 1) || (value == null) || (value[0] != ID_REPLY_GET_PROTOCOL_VERSION)) {
			//make sure the protocol is v1 to get protocol version
			result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
		} else if (value[1] == PROTOCOL_ERROR_NONE) {
			// The version byte is stored as a signed Java byte, so a reported version above 127
			// would come out negative.
			result.mProtocolVersion = value[2];
			result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
		} else {
			result.mRet = parseErrorResponse(value[1]);
		}

		return result;
	}

	/** [0x01] [Error] [minor version] [major version] [build number LSB] [build number MSB]
	* [algorithm minor version] [algorithm major version] ([bootloader minor version] [bootloader major version]) */
	public GlanceStatus.FirmwareVersionResult parseReplyGetFirmwareVersionPacket(byte[] value, int celLength) {
		// The result gets a fresh FirmwareVersion, whose fields stay at their defaults unless the
		// reply parses. On failure only mRet carries information.
		GlanceStatus.FirmwareVersionResult result = mGlanceStatus.new FirmwareVersionResult();
		result.mFirmwareVersion = mGlanceStatus.new FirmwareVersion();
		boolean isSupported = false;

		//CEL length check
		switch(celLength){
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

		// The short-circuit order reads value[0] only after a matching length is known. A wrong
		// opcode with a correct length is also reported as ERROR_INCORRECT_RESPONSE_LEN.
		if ((value == null) || !isSupported || (value[0] != ID_REPLY_GET_FIRMWARE_VERSION)) {
			Log.e("GlanceProtocol", "parseReplyGetFirmwareVersionPacket error");
			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		} else {
			switch(celLength) {
				case -1:
				case 0:
					// Each field is masked with 0xFF so it reads as 0..255 rather than as a signed
					// Java byte.
					result.mFirmwareVersion.setFirmwareMinorVersion(value[1] & 0xFF);		//minor
					result.mFirmwareVersion.setFirmwareMajorVersion(value[2] & 0xFF);		//major
					// The build number is little-endian: value[3]=0x34 and value[4]=0x12 give
					// 0x1234, which is 4660.
					result.mFirmwareVersion.setBuildNumber(((value[4] & 0xFF) << 8) | (value[3] & 0xFF));	// build number
					result.mFirmwareVersion.setAlgorithmMinorNumber(value[5] & 0xFF);		//alg minor
					result.mFirmwareVersion.setAlgorithmMajorNumber(value[6] & 0xFF);		//alg major
					// Only the 9-byte reply carries the bootloader bytes. A 7-byte reply leaves
					// them at the FirmwareVersion defaults.
					if(value.length == 9) {
						result.mFirmwareVersion.setBootloaderMinorNumber(value[7] & 0xFF);		//bootloader minor
						result.mFirmwareVersion.setBootloaderMajorNumber(value[8] & 0xFF);		//bootloader major
					}
					result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					break;

				case 1:
					// In layout 1 every payload index moves up by one because value[1] holds the
					// status. A non-zero status skips the payload entirely and is mapped through
					// parseErrorResponse.
					if(value[1] == PROTOCOL_ERROR_NONE) {
						result.mFirmwareVersion.setFirmwareMinorVersion(value[2] & 0xFF);		//minor
						result.mFirmwareVersion.setFirmwareMajorVersion(value[3] & 0xFF);		//major
						result.mFirmwareVersion.setBuildNumber(((value[5] & 0xFF) << 8) | (value[4] & 0xFF));	// build number
						result.mFirmwareVersion.setAlgorithmMinorNumber(value[6] & 0xFF);		//alg minor
						result.mFirmwareVersion.setAlgorithmMajorNumber(value[7] & 0xFF);		//alg major
						// Layout 1 was already held to exactly 10 bytes, so this test holds and
						// both bootloader bytes are read.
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
		// mValue starts at PROTOCOL_UNKNOWN (-1), so a failed parse cannot be mistaken for a count
		// of zero.
		GlanceStatus.IntegerResult result = mGlanceStatus.new IntegerResult();
		result.mValue = PROTOCOL_UNKNOWN;

		boolean isSupported = false;

		// Expected sizes are 3 bytes (opcode plus two count bytes) for -1/0 and 4 bytes for 1,
		// which adds the status byte.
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
		// 0x29 is ID_REPLY_GET_STEP_COUNT. A wrong opcode with a good length is folded into
		// ERROR_INCORRECT_RESPONSE_LEN, the same as a bad length.
		if ((value == null) || !isSupported || (value[0] != ID_REPLY_GET_STEP_COUNT)) {
			Log.e("GlanceProtocol", "parseReplyGetStepCounttPacket error");
			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		} else {
			switch(celLength) {
				case -1:
				case 0:
					// The count is little-endian: {0x29, 0x10, 0x27} gives 0x2710, which is 10000.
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
						// The same count read one byte later. It reuses value01 from the -1/0
						// case, which compiles because all cases of a switch share one scope.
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
		// A factory reset request is the single byte 0x03, and parseReplyFactoryResetPacket
		// expects the same 0x03 back in byte 0.
		return new byte[] {ID_REQUEST_FACTORY_RESET};
	}

	/** [0x03] [Error] */
	public GlanceStatus.ErrorResponse parseReplyFactoryResetPacket(byte[] value, int celLength) {
		// Starts as ERROR_UNKNOWN; every path below assigns a final value before returning.
		GlanceStatus.ErrorResponse ret = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean isSupported = false;

		// The reply carries nothing but an acknowledgement: the bare opcode for -1/0, or the
		// opcode plus a status byte for 1.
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
					// Status 0 means the reset was accepted. Any other code, for example 6, is
					// mapped through parseErrorResponse to ERROR_DEVICE_BUSY.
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
		// Shipment-mode replies have the same shape as factory reset: 1 byte for -1/0 and 2 bytes
		// with status for 1, with opcode 0x04.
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
					// Only layout 1 can report a device-side failure; layouts -1 and 0 treat any
					// well-formed echo as success.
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

		// Layouts -1 and 0 accept either the bare opcode or the opcode plus one result byte.
		// Layout 1 requires exactly the opcode plus the status byte.
		switch(celLength){
			case -1:
			case 0:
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
						// In the older layout the optional byte is its own flag rather than a
						// protocol status: 0 is success, 1 is low battery and anything else is
						// ERROR_UNKNOWN. In layout 1, low battery arrives as status 2, and
						// parseErrorResponse turns that into ERROR_LOW_BATTERY.
						if (value[1] == 0) {
							ret = GlanceStatus.ErrorResponse.ERROR_NONE;
						} else if (value[1] == 1) {
							ret = GlanceStatus.ErrorResponse.ERROR_LOW_BATTERY;
						} else {
							ret = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
						}
					}
					break;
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

		// The hour-format set reply uses 0x38 (ID_REPLY_SET_HOUR_FORMAT). It is 1 byte for -1/0
		// and 2 bytes with status for 1.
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
					// A non-zero status is logged and converted. The setting is treated as applied
					// only when the status is exactly 0.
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


    /*
     * The parsers below take a reply type in cmd:
     *     -1 or 0 : reply without an error code byte
     *     1       : reply with an error code byte after the command byte
     *     other   : not supported
     */

    public GlanceStatus.TimeFormatResult parseReplyGetTimeFormatPacket(final byte[] response, int cmd) {
        boolean isValidResponse = false;
        // The format defaults to TIME_FORMAT_TOTAL, the count marker at the end of the enum. A
        // reply whose value is out of range keeps that marker, and this method then leaves mRet at
        // the TimeFormatResult default.
        GlanceStatus.TimeFormatResult timeFormatRes = mGlanceStatus.new TimeFormatResult();
        timeFormatRes.mTimeFormat = GlanceStatus.TimeFormat.TIME_FORMAT_TOTAL;

        /* Get TimeFormat (Report CMD = 0x39) :
         *     response[0]  = 0x39         (CMD)
         *     response[1]  = err_code     (0 means no error, otherwise error code)
         *     response[2]  = time format  (value in range)
         */
        if ((cmd == -1) || (cmd == 0)) {
            // Layouts -1 and 0 expect the opcode plus the format byte (2 bytes), and layout 1 adds
            // the status byte (3 bytes). Any other cmd leaves isValidResponse false.
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        // 0x39 equals ID_REPLY_GET_HOUR_FORMAT. The early return means the switch below only ever
        // sees cmd -1, 0 or 1.
        if ((response == null) || !isValidResponse || (response[0] != 0x39)) {
            Log.e(TAG,"parseReplyGetTimeFormatPacket error");
            timeFormatRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return timeFormatRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // The byte is used directly as an ordinal, so a value of 1 selects
                    // TimeFormat.values()[1]. Bytes 0x80..0xFF read as negative and fail the lower
                    // bound, which keeps the array index in range.
                    if ((response[2] >= 0) && (response[2] < GlanceStatus.TimeFormat.TIME_FORMAT_TOTAL.ordinal())) {
                        timeFormatRes.mTimeFormat = GlanceStatus.TimeFormat.values()[response[2]];
                        timeFormatRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                } else {
                    Log.e(TAG,"parseReplyGetTimeFormatPacket Device returns error=" + response[1]);
                    timeFormatRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                // Same ordinal lookup with the format byte at index 1, since the older layout has
                // no status byte.
                if ((response[1] >= 0) && (response[1] < GlanceStatus.TimeFormat.TIME_FORMAT_TOTAL.ordinal())) {
                    timeFormatRes.mTimeFormat = GlanceStatus.TimeFormat.values()[response[1]];
                    timeFormatRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                break;
            default:
                Log.e(TAG,"parseReplyGetTimeFormatPacket ERROR_COMMAND_NOT_SUPPORTED");
                timeFormatRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return timeFormatRes;
    }

    /**
     * Set unit-of-measure reply, opcode 0x3A (ID_REPLY_SET_UNIT_OF_MEASURE). The reply has no
     * payload, so the result is only an ErrorResponse.
     */
    public GlanceStatus.ErrorResponse parseReplySetUnitPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Unit (Report CMD = 0x3A) :
         *     response[0]    = 0x3A    (CMD)
         *     response[1]    = err_code;   (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        // A null response, a wrong length or a wrong opcode all return
        // ERROR_INCORRECT_RESPONSE_LEN immediately, so the switch never reads past the verified
        // length.
        if ((response == null) || !isValidResponse || (response[0] != 0x3A)) {
            Log.e(TAG,"parseReplySetUnitPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetUnitPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG,"parseReplySetUnitPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.UnitOfMeasureResult parseReplyGetUnitPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        // UNIT_TOTAL marks "no unit parsed". Like the time-format parser, an out-of-range unit
        // byte keeps the marker and leaves mRet at the result's default.
        GlanceStatus.UnitOfMeasureResult unitRes = mGlanceStatus.new UnitOfMeasureResult();
        unitRes.mUnitOfMeasure = GlanceStatus.UnitOfMeasure.UNIT_TOTAL;

        /* Get Unit (Report CMD = 0x3B) :
         *     response[0]    = 0x3B          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = unit of measure
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        // 0x3B equals ID_REPLY_GET_UNIT_OF_MEASURE.
        if ((response == null) || !isValidResponse || (response[0] != 0x3B)) {
            Log.e(TAG,"parseReplyGetUnitPacket error");
            unitRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return unitRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // The unit byte must be a valid ordinal below UNIT_TOTAL. For example, 0
                    // selects the first UnitOfMeasure constant, and a negative byte fails the
                    // lower bound.
                    if ((response[2] >= 0) && (response[2] < GlanceStatus.UnitOfMeasure.UNIT_TOTAL.ordinal())) {
                        unitRes.mUnitOfMeasure = GlanceStatus.UnitOfMeasure.values()[response[2]];
                        unitRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetUnitPacket Device returns error=" + response[1]);
                    unitRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                if ((response[1] >= 0) && (response[1] < GlanceStatus.UnitOfMeasure.UNIT_TOTAL.ordinal())) {
                    unitRes.mUnitOfMeasure = GlanceStatus.UnitOfMeasure.values()[response[1]];
                    unitRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                break;
            default:
                Log.e(TAG,"parseReplyGetUnitPacket ERROR_COMMAND_NOT_SUPPORTED");
                unitRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return unitRes;
    }

    /**
     * OLED brightness set reply, opcode 0x3C (ID_REPLY_SET_OLED_BRIGHTNESS), with the usual 1-byte
     * or 2-byte-with-status shapes.
     */
    public GlanceStatus.ErrorResponse parseReplySetBrightnessPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Brightness (Report CMD = 0x3C) :
         *     response[0]    = 0x3C          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x3C)) {
            Log.e(TAG,"parseReplySetBrightnessPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetBrightnessPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetBrightnessPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.IntegerResult parseReplyGetBrightnessPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        // -1 stays in mValue whenever the reply fails or the level is out of range.
        intRes.mValue = -1;

        /* Get Brightness (Report CMD = 0x3D) :
         *     response[0]    = 0x3D          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = brightness level (0..3)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        if ((response ==null) || !isValidResponse || (response[0] != 0x3D)) {
            Log.e(TAG,"parseReplyGetBrightnessPacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // Only levels 0..3 are accepted. A level of 4, for example, gives
                    // ERROR_VALUE_OUT_OF_RANGE and leaves mValue at -1.
                    if ((response[2] >= 0) && (response[2] <= 3)) {
                        intRes.mValue = response[2];
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;

                    }
                } else {
                    Log.e(TAG, "parseReplyGetBrightnessPacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                // The older layout carries the level at index 1, with the same 0..3 rule.
                if ((response[1] >= 0) && (response[1] <= 3)) {
                    intRes.mValue = response[1];
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;

                }
                break;
            default:
                Log.e(TAG, "parseReplyGetBrightnessPacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    /**
     * Power-mode set reply, opcode 0x07 (ID_REPLY_SET_POWER_MODE). The reply has no payload.
     */
    public GlanceStatus.ErrorResponse parseReplySetPowerModePacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Power Mode (Report CMD = 0x07) :
         *     response[0]    = 0x07          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || ((response[0] != 0x07))) {
            Log.e(TAG,"parseReplySetPowerModePacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetPowerModePacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetPowerModePacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.IntegerResult parseReplyGetPowerModePacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        intRes.mValue = -1;

        /* Get Power Mode (Report CMD = 0x08) :
         *     response[0]    = 0x08          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = power mode
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x08)) {
            Log.e(TAG,"parseReplyGetPowerModePacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // The byte is signed, so the bound of 255 never limits anything. Values 0..127
                    // pass, while 0x80..0xFF read as -128..-1 and fail the lower bound.
                    if ((response[2] >= 0) && (response[2] <= 255)) {
                        intRes.mValue = response[2];
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;

                    }
                } else {
                    Log.e(TAG, "parseReplyGetPowerModePacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                if ((response[1] >= 0) && (response[1] <= 255)) {
                    intRes.mValue = response[1];
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;

                }
                break;
            default:
                Log.e(TAG, "parseReplyGetPowerModePacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    /**
     * TX power reply, opcode 0x28 (ID_REPLY_GET_TXPOWER). The device sends an index, and this
     * parser converts it through a table.
     */
    public GlanceStatus.IntegerResult parseReplyGetTxPowerPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        intRes.mValue = -1;

        /* Get TX Power (Report CMD = 0x28) :
         *     response[0]    = 0x28          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = TX power index (1..8), mapped through TXPOWER_DB_MAP
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x28)) {
            Log.e(TAG,"parseReplyGetTxPowerPacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // Indexes 1..8 are accepted and looked up in GlanceStatus.TXPOWER_DB_MAP, so
                    // mValue holds the table entry rather than the raw index. Index 0 and anything
                    // above 8 are rejected before the lookup touches the table.
                    if ((response[2] >= 1) && (response[2] <= 8)) {
                        intRes.mValue = GlanceStatus.TXPOWER_DB_MAP[response[2]];
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetTxPowerPacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                if ((response[1] >= 1) && (response[1] <= 8)) {
                    intRes.mValue = GlanceStatus.TXPOWER_DB_MAP[response[1]];
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;
            default:
                Log.e(TAG, "parseReplyGetTxPowerPacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    /**
     * Calories-goal set reply, opcode 0x40 (ID_REPLY_SET_CALORIES_GOAL), with no payload.
     */
    public GlanceStatus.ErrorResponse parseReplySetCaloriesPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set calories (Report CMD = 0x40) :
         *     response[0]    = 0x40         (CMD)
         *     response[1]    = err_code = 0 (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x40)) {
            Log.e(TAG,"parseReplySetCaloriesPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetCaloriesPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetCaloriesPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.IntegerResult parseReplyGetCaloriesPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        intRes.mValue = -1;

        /* Get calories (Report CMD = 0x41) :
         *     response[0]    = 0x41          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = calories LSB
         *     response[3]    = calories MSB
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 3);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 4));
        }

        // 0x41 equals ID_REPLY_GET_CALORIES_GOAL. The value is two bytes, little-endian.
        if ((response == null) || !isValidResponse || (response[0] != 0x41)) {
            Log.e(TAG,"parseReplyGetCaloriesPacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // Example: 0xD0 at [2] and 0x07 at [3] give 0x07D0, which is 2000. Two masked
                    // bytes always fall in 0..65535, so the value is stored before the range test.
                    intRes.mValue = ((response[3] & 0xFF) << 8 ) | (response[2] & 0xFF);
                    if ((intRes.mValue >= 0) && (intRes.mValue <= 65535)) {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetCaloriesPacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                // Same little-endian read shifted down by one, because the older layout has no
                // status byte.
                intRes.mValue = ((response[2] & 0xFF) << 8 ) | (response[1] & 0xFF);
                if ((intRes.mValue >= 0) && (intRes.mValue <= 65535)) {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;
            default:
                Log.e(TAG, "parseReplyGetCaloriesPacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    /**
     * Weight set reply, opcode 0x34 (ID_REPLY_SET_WEIGHT_KG), with no payload.
     */
    public GlanceStatus.ErrorResponse parseReplySetWeightPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Weight (Report CMD = 0x34) :
         *     response[0]    = 0x34          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x34)) {
            Log.e(TAG,"parseReplySetWeightPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetWeightPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetWeightPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.IntegerResult parseReplyGetWeightPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        intRes.mValue = -1;

        /* Get Weight (Report CMD = 0x35) :
         *     response[0]    = 0x35          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = weight LSB
         *     response[3]    = weight MSB
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 3);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 4));
        }

        // 0x35 equals ID_REPLY_GET_WEIGHT_KG. The weight is a little-endian 16-bit value at [2..3]
        // in layout 1 and at [1..2] otherwise.
        if ((response == null) || !isValidResponse || (response[0] != 0x35)) {
            Log.e(TAG,"parseReplyGetWeightPacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // Example: 0x46, 0x00 give 70. The value is written into mValue before the
                    // range check, as in the calories parser.
                    intRes.mValue = ((response[3] & 0xFF) << 8 ) | (response[2] & 0xFF);
                    if ((intRes.mValue >= 0) && (intRes.mValue <= 65535)) {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetWeightPacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                intRes.mValue = ((response[2] & 0xFF) << 8 ) | (response[1] & 0xFF);
                if ((intRes.mValue >= 0) && (intRes.mValue <= 65535)) {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;
            default:
                Log.e(TAG, "parseReplyGetWeightPacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    /**
     * Height set reply, opcode 0x36 (ID_REPLY_SET_HEIGHT_CM), with no payload.
     */
    public GlanceStatus.ErrorResponse parseReplySetHeightPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Height (Report CMD = 0x36) :
         *     response[0]    = 0x36         (CMD)
         *     response[1]    = err_code = 0 (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x36)) {
            Log.e(TAG,"parseReplySetHeightPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetHeightPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetHeightPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }


	/**
	 * Height reply, opcode 0x37 (ID_REPLY_GET_HEIGHT_CM). The height is two little-endian bytes,
	 * at 1..2 for versions -1/0 and at 2..3 for version 1.
	 */
	public GlanceStatus.IntegerResult parseReplyGetHeightPacket(	byte[] packet_data,
																	int version)
	{
		GlanceStatus.IntegerResult result = mGlanceStatus.new IntegerResult();
		result.mValue = -1;

		boolean is_packet_length_ok;
		// Expected sizes are 3 bytes for -1/0 and 4 for 1. Any other version sets
		// is_packet_length_ok to false, so the reply is reported as a length error.
		switch(version)
		{
			case -1:
			case 0:
			{
				is_packet_length_ok = (packet_data.length == 3);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 4);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x37 )
		{
			Log.e(TAG, "parseReplyGetHeightPacket error");

			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					// Example: 0xAF at [1] and 0x00 at [2] give 175.
					int value = ((packet_data[2] & 0xff) << 8) | (packet_data[1] & 0xff);

					if(value >= 0 && value <= 65535)
					{
						result.mValue = value;
						result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
					}
					break;
				}

				case 1:
				{
					// In version 1, byte 1 is the ack status. Only status 0 lets the height bytes
					// be read.
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						int value = ((packet_data[3] & 0xff) << 8) | (packet_data[2] & 0xff);

						if(value >= 0 && value <= 65535)
						{
							result.mValue = value;
							result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
						}
						else
						{
							result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
						}
					}
					else
					{
						Log.e(TAG, "parseReplyGetHeightPacket Device returns error=" + ack_status);

						result.mRet = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplyGetHeightPacket ERROR_COMMAND_NOT_SUPPORTED");

					result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

    /**
     * Decodes the 0x2A (ID_REPLY_GET_PSTORAGE_LOG_INFO) reply into four little-endian 16-bit
     * values. The debug logs label them as the start and end of the sent log, then the start and
     * end of the current log.
     */
    public GlanceStatus.IntegerArrayResult getPstorageLogInfo(byte[] packet_data, int version){
        GlanceStatus.IntegerArrayResult result = mGlanceStatus.new IntegerArrayResult();
        // The array is allocated up front, so callers always receive four ints, all zero when
        // parsing fails.
        result.mIntegerArray = new int[4];

        boolean is_packet_length_ok;
        // The reply is 9 bytes (opcode plus 4x2) for versions -1/0 and 10 bytes with the status
        // byte for version 1.
        switch(version)
        {
            case -1:
            case 0:
            {
                is_packet_length_ok = (packet_data.length == 9);
                break;
            }

            case 1:
            {
                is_packet_length_ok = (packet_data.length == 10);
                break;
            }

            default:
            {
                is_packet_length_ok = false;
                break;
            }
        }

        if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x2A )
        {
            Log.e(TAG, "getPstorageLogInfo error");

            result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }
        else
        {

                switch (version) {
                case -1:
                case 0: {

                    // Example: bytes [1]=0x00 and [2]=0x01 give 0x0100, which is 256. The four
                    // pairs fill indexes 0..3 in order.
                    result.mIntegerArray[0] = ((packet_data[2] & 0xff) << 8) | (packet_data[1] & 0xff);
                    result.mIntegerArray[1] = ((packet_data[4] & 0xff) << 8) | (packet_data[3] & 0xff);
                    result.mIntegerArray[2] = ((packet_data[6] & 0xff) << 8) | (packet_data[5] & 0xff);
                    result.mIntegerArray[3] = ((packet_data[8] & 0xff) << 8) | (packet_data[7] & 0xff);

					Log.d(TAG, String.format("getPstorageLogInfo: Start Pointer of Sent Log: 0x%04x, End Pointer Sent Log: 0x%04x",
							result.mIntegerArray[0], result.mIntegerArray[1]));
					Log.d(TAG, String.format("getPstorageLogInfo: Start Pointer of Current Log: 0x%04x, End Pointer of Current Log: 0x%04x",
							result.mIntegerArray[2], result.mIntegerArray[3]));


                    result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;

                    break;
                }
                    case 1:
                    {
                        byte ack_status = packet_data[1];
                        if(ack_status == 0)
                        {
							// The same four pairs shifted by one byte to step over the ack status
							// at index 1.
							result.mIntegerArray[0] = ((packet_data[3] & 0xff) << 8) | (packet_data[2] & 0xff);
							result.mIntegerArray[1] = ((packet_data[5] & 0xff) << 8) | (packet_data[4] & 0xff);
							result.mIntegerArray[2] = ((packet_data[7] & 0xff) << 8) | (packet_data[6] & 0xff);
							result.mIntegerArray[3] = ((packet_data[9] & 0xff) << 8) | (packet_data[8] & 0xff);

							Log.d(TAG, String.format("getPstorageLogInfo: Start Pointer of Sent Log: 0x%04x, End Pointer Sent Log: 0x%04x",
									result.mIntegerArray[0], result.mIntegerArray[1]));
							Log.d(TAG, String.format("getPstorageLogInfo: Start Pointer of Current Log: 0x%04x, End Pointer of Current Log: 0x%04x",
									result.mIntegerArray[2], result.mIntegerArray[3]));


                            result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;

                        }
                        else
                        {
                            Log.e(TAG, "getPstorageLogInfo Device returns error=" + ack_status);

                            result.mRet = parseErrorResponse(ack_status);
                        }
                        break;
                    }

                    default:
                    {
                        Log.e(TAG, "getPstorageLogInfo ERROR_COMMAND_NOT_SUPPORTED");

                        result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                        break;
                    }
                }

            }

            return result;
    }



	/**
	 * Date/time set reply, opcode 0x0F (ID_REPLY_SET_DATE_AND_TIME_SINCE_2016). The reply has no
	 * payload, just the acknowledgement.
	 */
	public GlanceStatus.ErrorResponse parseReplySetDateTimePacket(	byte[] packet_data, 
																	int version)
	{
		GlanceStatus.ErrorResponse result = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				is_packet_length_ok = (packet_data.length == 1);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		// Verify the format of the packet.
		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x0F )
		{
			Log.e(TAG, "parseReplySetDateTimePacket error");

			result = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					result = GlanceStatus.ErrorResponse.ERROR_NONE;

					break;
				}

				case 1:
				{
					// Only version 1 can report failure. A non-zero ack status such as 4 becomes
					// ERROR_INVALID_DATA.
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						result = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						Log.e(TAG, "parseReplySetDateTimePacket Device returns error=" + ack_status);

						result = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplySetDateTimePacket ERROR_COMMAND_NOT_SUPPORTED");

					result = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Date/time reply, opcode 0x10. Six one-byte fields (year, month, day, hour, minute, second)
	 * follow the opcode, or follow the status byte in version 1.
	 */
	public GlanceStatus.DateTime parseReplyGetDateTimePacket(	byte[] packet_data,
																int version)
	{
		GlanceStatus.DateTime result = mGlanceStatus.new DateTime();

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				is_packet_length_ok = (packet_data.length == 7);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 8);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x10 )
		{
			Log.e(TAG, "parseReplyGetDateTimePacket error");

			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					// Fields are copied as signed bytes with no masking, offset or range check, so
					// the year value is exactly the byte the device sent.
					result.mYear = packet_data[1];
					result.mMonth = packet_data[2];
					result.mDay = packet_data[3];
					result.mHour = packet_data[4];
					result.mMin = packet_data[5];
					result.mSecond = packet_data[6];

					result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;

					break;
				}

				case 1:
				{
					byte ack_status = packet_data[1];

					if(ack_status == 0)
					{
						result.mYear = packet_data[2];
						result.mMonth = packet_data[3];
						result.mDay = packet_data[4];
						result.mHour = packet_data[5];
						result.mMin = packet_data[6];
						result.mSecond = packet_data[7];

						result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						Log.e(TAG, "parseReplyGetDateTimePacket Device returns error=" + ack_status);

						result.mRet = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplyGetDateTimePacket ERROR_COMMAND_NOT_SUPPORTED");

					result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Device-name set reply. Its opcode 0xFF is shared with other replies, so only the pending
	 * command tells them apart.
	 */
	public GlanceStatus.ErrorResponse parseReplySetDeviceNamePacket(	byte[] packet_data,
																		int version)
	{
		GlanceStatus.ErrorResponse result = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				is_packet_length_ok = (packet_data.length == 1);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != (byte)0xFF )
		{
			Log.e(TAG, "parseReplySetDeviceNamePacket error");

			result = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					result = GlanceStatus.ErrorResponse.ERROR_NONE;

					break;
				}

				case 1:
				{
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						result = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						Log.e(TAG, "parseReplySetDeviceNamePacket Device returns error=" + ack_status);

						result = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplySetDeviceNamePacket ERROR_COMMAND_NOT_SUPPORTED");

					result = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Device-name reply. The name bytes follow the opcode, or the status byte in version 1. At
	 * most 12 bytes are kept, and unused positions stay zero.
	 */
	public GlanceStatus.DeviceName parseReplyGetDeviceNamePacket(	byte[] packet_data,
																	int version)
	{
		GlanceStatus.DeviceName result = mGlanceStatus.new DeviceName();
		result.deviceName = new byte[12];

		for(int i=0; i<result.deviceName.length; i++)
		{
			result.deviceName[i] = (byte)0x00;
		}

		// Since the byte array is initialized to 0, the device name will be null-terminated
		//  right after the last character in its string.

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				// Any length above the header is accepted: at least 2 bytes for -1/0 and at least
				// 3 for version 1. A name with no bytes counts as malformed.
				is_packet_length_ok = (packet_data.length > 1);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length > 2);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		// Verify the format of the packet.
		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != (byte)0xFF )
		{
			Log.e(TAG, "parseReplyGetDeviceNamePacket error");

			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			int packet_length = packet_data.length;

			switch(version)
			{
				case -1:
				case 0:
				{
					// Copies no more than the 12-byte buffer holds. Example: a 20-byte version-0
					// reply carries 19 name bytes, and only the first 12 are kept.
					int name_length = Math.min(packet_length-1, result.deviceName.length);
					for(int i=0; i<name_length; i++)
					{
						result.deviceName[i] = packet_data[i+1];
					}

					result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;

					break;
				}

				case 1:
				{
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						// Version 1 starts the name at index 2. A 6-byte reply therefore yields 4
						// name bytes followed by 8 zeros.
						int name_length = Math.min(packet_length-2, result.deviceName.length);
						for(int i=0; i<name_length; i++)
						{
							result.deviceName[i] = packet_data[i+2];
						}

						result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						Log.e(TAG, "parseReplyGetDeviceNamePacket Device returns error=" + ack_status);

						result.mRet = parseErrorResponse(ack_status);
					}

					break;
				}

				default:
				{
					Log.e(TAG, "parseReplyGetDeviceNamePacket ERROR_COMMAND_NOT_SUPPORTED");

					result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Reply to the acknowledgement sent after receiving all sport log data, opcode 0x12
	 * (ID_REPLY_ACK_GET_LOG_DATA_RECEIVED_COMPLETELY). The reply has no payload.
	 */
	public GlanceStatus.ErrorResponse parseReplySetAckGetLogDataPacket(	byte[] packet_data, 
																			int version)
	{
		GlanceStatus.ErrorResponse result = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				is_packet_length_ok = (packet_data.length == 1);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		// Verify the format of the packet.
		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x12 )
		{
			Log.e(TAG, "parseReplySetAckGetLogDataPacket error");

			result = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					result = GlanceStatus.ErrorResponse.ERROR_NONE;

					break;
				}

				case 1:
				{
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						result = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						Log.e(TAG, "parseReplySetAckGetLogDataPacket Device returns error=" + ack_status);

						result = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplySetAckGetLogDataPacket ERROR_COMMAND_NOT_SUPPORTED");

					result = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Auto-walk set reply, opcode 0x21 (ID_REPLY_SET_AUTOWALK), with no payload.
	 */
	public GlanceStatus.ErrorResponse parseReplySetAutoWalk(	byte[] packet_data,
																int version)
	{
		GlanceStatus.ErrorResponse result = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				is_packet_length_ok = (packet_data.length == 1);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		// Verify the format of the packet.
		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x21 )
		{
			Log.e(TAG, "parseReplySetAutoWalk error");

			result = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					result = GlanceStatus.ErrorResponse.ERROR_NONE;

					break;
				}

				case 1:
				{
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						result = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						Log.e(TAG, "parseReplySetAutoWalk Device returns error=" + ack_status);

						result = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplySetAutoWalk ERROR_COMMAND_NOT_SUPPORTED");

					result = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Auto-walk reply, opcode 0x22 (ID_REPLY_GET_AUTOWALK). The value is a single byte, accepted
	 * only as 0 or 1.
	 */
	public GlanceStatus.IntegerResult parseReplyGetAutoWalk(	byte[] packet_data,
																int version)
	{
		GlanceStatus.IntegerResult result = mGlanceStatus.new IntegerResult();
		result.mValue = -1;

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 3);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x22 )
		{
			Log.e(TAG, "parseReplyGetAutoWalk error");

			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					// Only 0 and 1 are valid. Any other byte, including negative ones, is reported
					// as ERROR_VALUE_OUT_OF_RANGE with mValue left at -1.
					if(packet_data[1] >= 0 && packet_data[1] <= 1)
					{
						result.mValue = packet_data[1];

						result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
					}
					break;
				}

				case 1:
				{
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						if(packet_data[2] >= 0 && packet_data[2] <= 1)
						{
							result.mValue = packet_data[2];

							result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
						}
						else
						{
							result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
						}
					}
					else
					{
						Log.e(TAG, "parseReplyGetAutoWalk Device returns error=" + ack_status);

						result.mRet = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplyGetAutoWalk ERROR_COMMAND_NOT_SUPPORTED");

					result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Brown-out set reply, opcode 0x25 (ID_REPLY_SET_BROWNOUT), with no payload.
	 */
	public GlanceStatus.ErrorResponse parseReplySetBrownOut(	byte[] packet_data,
																int version)
	{
		GlanceStatus.ErrorResponse result = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				is_packet_length_ok = (packet_data.length == 1);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		// Verify the format of the packet.
		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x25 )
		{
			Log.e(TAG, "parseReplySetBrownOut error");

			result = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					result = GlanceStatus.ErrorResponse.ERROR_NONE;

					break;
				}

				case 1:
				{
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						result = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						Log.e(TAG, "parseReplySetBrownOut Device returns error=" + ack_status);

						result = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplySetBrownOut ERROR_COMMAND_NOT_SUPPORTED");

					result = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Brown-out reply, opcode 0x26 (ID_REPLY_GET_BROWNOUT). Like auto-walk, it carries one flag
	 * byte that must be 0 or 1.
	 */
	public GlanceStatus.IntegerResult parseReplyGetBrownOut(	byte[] packet_data,
																int version)
	{
		GlanceStatus.IntegerResult result = mGlanceStatus.new IntegerResult();
		result.mValue = -1;

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 3);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x26 )
		{
			Log.e(TAG, "parseReplyGetBrownOut error");

			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					if(packet_data[1] >= 0 && packet_data[1] <= 1)
					{
						result.mValue = packet_data[1];

						result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
					}
					break;
				}

				case 1:
				{
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						if(packet_data[2] >= 0 && packet_data[2] <= 1)
						{
							result.mValue = packet_data[2];

							result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
						}
						else
						{
							result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
						}
					}
					else
					{
						Log.e(TAG, "parseReplyGetBrownOut Device returns error=" + ack_status);

						result.mRet = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplyGetBrownOut ERROR_COMMAND_NOT_SUPPORTED");

					result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Connection-interval set reply, opcode 0x09 (ID_REPLY_SET_CONNECTION_INTERVAL). Both layouts
	 * are exactly 2 bytes, but byte 1 means different things in each.
	 */
	public GlanceStatus.IntegerResult parseReplySetConnectInterval(	byte[] packet_data,
																int version)
	{
		GlanceStatus.IntegerResult result = mGlanceStatus.new IntegerResult();
		result.mValue = -1;

		boolean is_packet_length_ok;
		switch(version)
		{
			case -1:
			case 0:
			{
				// Both branches require exactly two bytes: the opcode plus one result byte, whose
				// meaning depends on the version.
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			case 1:
			{
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			default:
			{
				is_packet_length_ok = false;
				break;
			}
		}

		if( packet_data == null || is_packet_length_ok == false || packet_data[0] != 0x09 )
		{
			Log.e(TAG, "parseReplySetConnectInterval error");

			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		else
		{
			switch(version)
			{
				case -1:
				case 0:
				{
					// In the older layout byte 1 is a success flag rather than a status code. 1
					// gives ERROR_NONE and 0 gives ERROR_UNKNOWN, and either way the flag is
					// echoed in mValue.
					if(packet_data[1] >= 0 && packet_data[1] <= 1)
					{
						result.mValue = packet_data[1];

						if(packet_data[1] == 1)
						{
							result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
						}
						else
						{
							result.mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
						}
					}
					else
					{
						result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
					}
					break;
				}

				case 1:
				{
					byte ack_status = packet_data[1];
					// In version 1 the same byte is a status code, 0 meaning success. It is copied
					// into mValue before the check, so mValue holds the raw status even on
					// failure.
					result.mValue = packet_data[1];

					if(ack_status == 0)
					{
						result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
					}
					else
					{
						Log.e(TAG, "parseReplySetConnectInterval Device returns error=" + ack_status);

						result.mRet = parseErrorResponse(ack_status);
					}
					break;
				}

				default:
				{
					Log.e(TAG, "parseReplySetConnectInterval ERROR_COMMAND_NOT_SUPPORTED");

					result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
					break;
				}
			}
		}

		return result;
	}


    /**
     * This method parses the connect interval data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the result.
     */
    public GlanceStatus.IntegerResult parseReplyGetConnectInterval(byte[] data, int index) {
        // Connection-interval reply, opcode 10 (0x0A, ID_REPLY_GET_CONNECTION_INTERVAL). The
        // interval is a single selector byte in 0..2, at index 1 for -1/0 and at index 2 for 1.
        GlanceStatus.IntegerResult connInv = mGlanceStatus.new IntegerResult();
        connInv.mValue = -1;

        // Index -1 and 0 use the packet format without status byte, index 1 carries a status byte at [1].
        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 2) : (index == 1) ? (data.length == 3) : false);
        if (data == null || !isLengthValid || data[0] != 10) {
            Log.e(TAG, "parseReplyGetConnectInterval error");
            connInv.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return connInv;
        }

        switch (index) {
            case -1:
            case 0:
                // Values 0, 1 and 2 are stored as-is. Example: {0x0A, 0x02} gives mValue 2, while
                // {0x0A, 0x03} gives ERROR_VALUE_OUT_OF_RANGE.
                if (data[1] >= 0 && data[1] <= 2) {
                    connInv.mValue = data[1];
                    connInv.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    connInv.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;

            case 1:
                // Version 1 puts the status first, and only status 0 lets the interval byte at
                // index 2 be read.
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    if (data[2] >= 0 && data[2] <= 2) {
                        connInv.mValue = data[2];
                        connInv.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        connInv.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetConnectInterval Device returns error=" + errorCode);
                    connInv.mRet = parseErrorResponse(errorCode);
                }
                break;

            default:
                Log.e(TAG, "parseReplyGetConnectInterval ERROR_COMMAND_NOT_SUPPORTED");
                connInv.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return connInv;
    }

    /**
     * This method parses the finish calibration data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the result.
     */
    public GlanceStatus.IntegerResult parseReplyFinishCalibration(byte[] data, int index) {
        // Finish-calibration reply, opcode 6 (ID_REPLY_FINISH_CALIBRATION). Both layouts are
        // exactly 2 bytes long.
        GlanceStatus.IntegerResult result = mGlanceStatus.new IntegerResult();
        result.mValue = -1;

        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 2) : (index == 1) ? (data.length == 2) : false);
        if (data == null || !isLengthValid || data[0] != 6) {
            Log.e(TAG, "parseReplyFinishCalibration error");
            result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return result;
        }

        switch (index) {
            case -1:
            case 0:
                // As with the older connection-interval reply, byte 1 is a flag: 1 means success
                // and 0 becomes ERROR_UNKNOWN. Any other value is out of range.
                if (data[1] >= 0 && data[1] <= 1) {
                    result.mValue = data[1];
                    if (result.mValue == 1)
                        result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    else
                        result.mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
                } else {
                    result.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;

            case 1:
                final byte errorCode= data[1];
                // In version 1 the raw status is copied into mValue before it is judged, so a
                // failed calibration still exposes the device's code there.
                result.mValue = data[1];
                if (errorCode == 0x00) {
                    result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyFinishCalibration Device returns error=" + errorCode);
                    result.mRet = parseErrorResponse(errorCode);
                }
                break;

            default:
                Log.e(TAG, "parseReplyFinishCalibration ERROR_COMMAND_NOT_SUPPORTED");
                result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return result;
    }

    /**
     * This method parses the calibrate face N data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the result.
     */
    public GlanceStatus.CalibrationFaceResult parseReplyCalibrateFaceN(byte[] data, int index) {
        // Calibrate-face reply, opcode 5 (ID_REPLY_CALIBRATE_FACE_N). It carries six signed 16-bit
        // little-endian readings (X/Y/Z averages, then X/Y/Z deviations), followed by a face
        // number and an operation result.
        GlanceStatus.CalibrationFaceResult result = mGlanceStatus.new CalibrationFaceResult();

        // Older layouts accept 13 bytes (readings only) or 15 bytes (readings plus face number and
        // result). Version 1 always has 15 bytes: status, readings and face number.
        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 13 || data.length == 15) : (index == 1) ? (data.length == 15) : false);
        if (data == null || !isLengthValid || data[0] != 5) {
            Log.e(TAG, "parseReplyCalibrateFaceN error");
            result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return result;
        }

        switch (index) {
            case -1:
            case 0:
                /** The packet parsing format is referred to the BLE protocol. */
                result.mAvgX = (short) ((data[2] & 0xFF) << 8 | (data[1] & 0xFF));
                // The cast to short keeps the sign of each 16-bit pair. Example: 0xFF, 0xFF become
                // (short) 0xFFFF, which is -1, and 0x10, 0x00 become 16.
                result.mAvgY = (short) ((data[4] & 0xFF) << 8 | (data[3] & 0xFF));
                result.mAvgZ = (short) ((data[6] & 0xFF) << 8 | (data[5] & 0xFF));
                result.mDeviationX = (short) ((data[8] & 0xFF) << 8 | (data[7] & 0xFF));
                result.mDeviationY = (short) ((data[10] & 0xFF) << 8 | (data[9] & 0xFF));
                result.mDeviationZ = (short) ((data[12] & 0xFF) << 8 | (data[11] & 0xFF));

                // Only the 15-byte form carries the face number and operation result. The 13-byte
                // form leaves both at their defaults.
                if (data.length == 15) {
                    result.mFaceNumber = (short) (data[13] & 0xFF);
                    result.mOperateResult = (short) (data[14] & 0xFF);
                }

                Log.d(TAG, result.toString());
                result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;

            case 1:
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    /** The packet parsing format is referred to the BLE protocol. */
                    result.mAvgX = (short) ((data[3] & 0xFF) << 8 | (data[2] & 0xFF));
                    result.mAvgY = (short) ((data[5] & 0xFF) << 8 | (data[4] & 0xFF));
                    result.mAvgZ = (short) ((data[7] & 0xFF) << 8 | (data[6] & 0xFF));
                    result.mDeviationX = (short) ((data[9] & 0xFF) << 8 | (data[8] & 0xFF));
                    result.mDeviationY = (short) ((data[11] & 0xFF) << 8 | (data[10] & 0xFF));
                    result.mDeviationZ = (short) ((data[13] & 0xFF) << 8 | (data[12] & 0xFF));

                    // Version 1 has no result byte. A successful parse sets mOperateResult to 1
                    // itself, and the ERROR_INVALID_STATE path below sets it to 0.
                    result.mFaceNumber = (short) (data[14] & 0xFF);
                    result.mOperateResult = 0x01;
                    Log.d(TAG, result.toString());
                    result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyCalibrateFaceN Device returns error=" + errorCode);
                    result.mRet = parseErrorResponse(errorCode);
                    // Status 3 maps to ERROR_INVALID_STATE. In that case the face number at index
                    // 14 is still read, so the caller learns which face the device rejected.
                    if (result.mRet == GlanceStatus.ErrorResponse.ERROR_INVALID_STATE) {
                        result.mFaceNumber = (short) (data[14] & 0xff);
                        result.mOperateResult = 0x00;
                    }
                }
                break;

            default:
                Log.e(TAG, "parseReplyCalibrateFaceN ERROR_COMMAND_NOT_SUPPORTED");
                result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return result;
    }

    /**
     * This method parses the get LP calibration data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the result.
     */
    public GlanceStatus.CalibrationData parseReplyGetLPCalibrationData(byte[] data, int index) {
        // LP calibration reply, opcode 23 (0x17, ID_REPLY_GET_LP_CALIBRATION_DATA). It carries
        // three signed offsets, three signed scales and a calibrated flag.
        GlanceStatus.CalibrationData calData = mGlanceStatus.new CalibrationData();

        // The reply is 14 bytes for -1/0 (opcode, 6x2 values, flag) and 15 bytes for version 1
        // with the status byte.
        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 14) : (index == 1) ? (data.length == 15) : false);
        if (data == null || !isLengthValid || data[0] != 23) {
            Log.e(TAG, "parseReplyGetCalibrationData error");
            calData.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return calData;
        }

        switch (index) {
            case -1:
            case 0:
                /** The packet parsing format is referred to the BLE protocol. */
                calData.mOffsetX = (short) ((data[2] & 0xFF) << 8 | (data[1] & 0xFF));
                calData.mOffsetY = (short) ((data[4] & 0xFF) << 8 | (data[3] & 0xFF));
                calData.mOffsetZ = (short) ((data[6] & 0xFF) << 8 | (data[5] & 0xFF));
                calData.mScaleX = (short) ((data[8] & 0xFF) << 8 | (data[7] & 0xFF));
                calData.mScaleY = (short) ((data[10] & 0xFF) << 8 | (data[9] & 0xFF));
                calData.mScaleZ = (short) ((data[12] & 0xFF) << 8 | (data[11] & 0xFF));
                // The calibrated flag is true only for the exact byte 0x01. Any other value,
                // including 0xFF, reads as not calibrated.
                calData.mIsCalibrated = (data[13] == 0x01);

                Log.d(TAG, calData.toString());
                calData.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;

            case 1:
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    /** The packet parsing format is referred to the BLE protocol. */
                    calData.mOffsetX = (short) ((data[3] & 0xFF) << 8 | (data[2] & 0xFF));
                    calData.mOffsetY = (short) ((data[5] & 0xFF) << 8 | (data[4] & 0xFF));
                    calData.mOffsetZ = (short) ((data[7] & 0xFF) << 8 | (data[6] & 0xFF));
                    calData.mScaleX = (short) ((data[9] & 0xFF) << 8 | (data[8] & 0xFF));
                    calData.mScaleY = (short) ((data[11] & 0xFF) << 8 | (data[10] & 0xFF));
                    calData.mScaleZ = (short) ((data[13] & 0xFF) << 8 | (data[12] & 0xFF));
                    calData.mIsCalibrated = (data[14] == 0x01);

                    Log.d(TAG, calData.toString());
                    calData.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyGetCalibrationData Device returns error=" + errorCode);
                    calData.mRet = parseErrorResponse(errorCode);
                }
                break;

            default:
                Log.e(TAG, "parseReplyGetCalibrationData ERROR_COMMAND_NOT_SUPPORTED");
                calData.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return calData;
    }

    /**
     * This method parses the get FIFO calibration data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the result.
     */
    public GlanceStatus.CalibrationData parseReplyGetFIFOCalibrationData(byte[] data, int index) {
        // FIFO calibration reply, opcode 25 (0x19, ID_REPLY_GET_FIFO_CALIBRATION_DATA). Its layout
        // and decoding match the LP calibration reply above, and only the opcode differs.
        GlanceStatus.CalibrationData calData = mGlanceStatus.new CalibrationData();

        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 14) : (index == 1) ? (data.length == 15) : false);
        if (data == null || !isLengthValid || data[0] != 25) {
            Log.e(TAG, "parseReplyGetCalibrationData error");
            calData.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return calData;
        }

        switch (index) {
            case -1:
            case 0:
                /** The packet parsing format is referred to the BLE protocol. */
                calData.mOffsetX = (short) ((data[2] & 0xFF) << 8 | (data[1] & 0xFF));
                calData.mOffsetY = (short) ((data[4] & 0xFF) << 8 | (data[3] & 0xFF));
                calData.mOffsetZ = (short) ((data[6] & 0xFF) << 8 | (data[5] & 0xFF));
                calData.mScaleX = (short) ((data[8] & 0xFF) << 8 | (data[7] & 0xFF));
                calData.mScaleY = (short) ((data[10] & 0xFF) << 8 | (data[9] & 0xFF));
                calData.mScaleZ = (short) ((data[12] & 0xFF) << 8 | (data[11] & 0xFF));
                calData.mIsCalibrated = (data[13] == 0x01);

                Log.d(TAG, calData.toString());
                calData.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;

            case 1:
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    /** The packet parsing format is referred to the BLE protocol. */
                    calData.mOffsetX = (short) ((data[3] & 0xFF) << 8 | (data[2] & 0xFF));
                    calData.mOffsetY = (short) ((data[5] & 0xFF) << 8 | (data[4] & 0xFF));
                    calData.mOffsetZ = (short) ((data[7] & 0xFF) << 8 | (data[6] & 0xFF));
                    calData.mScaleX = (short) ((data[9] & 0xFF) << 8 | (data[8] & 0xFF));
                    calData.mScaleY = (short) ((data[11] & 0xFF) << 8 | (data[10] & 0xFF));
                    calData.mScaleZ = (short) ((data[13] & 0xFF) << 8 | (data[12] & 0xFF));
                    calData.mIsCalibrated = (data[14] == 0x01);

                    Log.d(TAG, calData.toString());
                    calData.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyGetCalibrationData Device returns error=" + errorCode);
                    calData.mRet = parseErrorResponse(errorCode);
                }
                break;

            default:
                Log.e(TAG, "parseReplyGetCalibrationData ERROR_COMMAND_NOT_SUPPORTED");
                calData.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return calData;
    }

    /**
     * This method parses the get pstorage data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the result.
     */
    public GlanceStatus.IntegerArrayResult parseReplyGetPstorageData(byte[] data, int index) {
        // Pstorage data reply, opcode 39 (0x27, ID_REPLY_GET_PSTORAGE_DATA). Sixteen payload bytes
        // are copied one per int slot.
        GlanceStatus.IntegerArrayResult result = mGlanceStatus.new IntegerArrayResult();
        result.mIntegerArray = new int[16];

        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 17) : (index == 1) ? (data.length == 18) : false);
        if (data == null || !isLengthValid || data[0] != 39) {
            Log.e(TAG, "parseReplyGetPstorageData error");
            result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return result;
        }

        switch (index) {
            case -1:
            case 0:
                // Bytes are widened without masking, so a byte such as 0xF0 is stored as -16, not
                // 240.
                for (int i = 0; i < 16; i++)
                    result.mIntegerArray[i] = data[i + 1];
                result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;

            case 1:
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    // Version 1 reads the same sixteen bytes starting after the status byte,
                    // covering indexes 2..17 of an 18-byte reply.
                    for (int i = 0; i < 16; i++)
                        result.mIntegerArray[i] = data[i + 2];
                    result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyGetPstorageData Device returns error=" + errorCode);
                    result.mRet = parseErrorResponse(errorCode);
                }
                break;

            default:
                Log.e(TAG, "parseReplyGetPstorageData ERROR_COMMAND_NOT_SUPPORTED");
                result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return result;
    }

    /**
     * This method parses the set bootup mode data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the error response.
     */
    public GlanceStatus.ErrorResponse parseReplySetBootupMode(byte[] data, int index) {
        // Bootup-mode set reply, opcode 32 (0x20, ID_REPLY_SET_BOOTUP_MODE), with no payload.
        GlanceStatus.ErrorResponse errorResponse = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 1) : (index == 1) ? (data.length == 2) : false);
        if (data == null || !isLengthValid || data[0] != 32) {
            Log.e(TAG, "parseReplySetBootupMode error");
            errorResponse = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errorResponse;
        }

        switch (index) {
            case -1:
            case 0:
                errorResponse = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;

            case 1:
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    errorResponse = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetBootupMode Device returns error=" + errorCode);
                    errorResponse = parseErrorResponse(errorCode);
                }
                break;

            default:
                Log.e(TAG, "parseReplySetBootupMode ERROR_COMMAND_NOT_SUPPORTED");
                errorResponse = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errorResponse;
    }

    /**
     * This method parses the get battery level data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the battery level and battery status.
     */
    public GlanceStatus.BatteryResult parseReplyGetBatteryLevel(byte[] data, int index) {
        // Battery reply, opcode 14 (0x0E, the same value as ID_REQUEST_GET_BATTERY_LEVEL). It
        // carries a level byte and a status byte.
        GlanceStatus.BatteryResult batteryResult = mGlanceStatus.new BatteryResult();
        int batLv = 0, batSt = 0;
        // -1 stays in batteryLevel unless a level in 0..100 is parsed.
        batteryResult.batteryLevel = -1;

        boolean isValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 3) : (index == 1) ? (data.length == 4) : false);
        if (data == null || !isValid || data[0] != 14) {
            Log.e(TAG, "parseReplyGetBatteryLevel error");
            batteryResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return batteryResult;
        }

        switch (index) {
            case -1:
            case 0:
                // Both bytes are masked, so the level reads 0..255 before the 0..100 check.
                batLv = data[1] & 0xFF;
                batSt = data[2] & 0xFF;
                if (batLv >= 0 && batLv <= 100) {
                    batteryResult.batteryLevel = batLv;
                    // A status byte beyond the ordinal of CHARGING_FULL falls back to the first
                    // BatteryStatus constant instead of indexing past the enum. Example: with
                    // CHARGING_FULL at ordinal 2, a status of 7 selects values()[0].
                    batteryResult.batteryStatus = (GlanceStatus.BatteryStatus.values())
                            [(batSt > GlanceStatus.BatteryStatus.CHARGING_FULL.ordinal()) ?
                            0 : batSt];
                    batteryResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    batteryResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;

            case 1:
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    batLv = data[2] & 0xFF;
                    batSt = data[3] & 0xFF;
                    if (batLv >= 0 && batLv <= 100) {
                        batteryResult.batteryLevel = batLv;
                        batteryResult.batteryStatus = (GlanceStatus.BatteryStatus.values())
                                [(batSt > GlanceStatus.BatteryStatus.CHARGING_FULL.ordinal()) ?
                                0 : batSt];
                        batteryResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        batteryResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetBatteryLevel Device returns error=" + errorCode);
                    batteryResult.mRet = parseErrorResponse(errorCode);
                }
                break;

            default:
                Log.e(TAG, "parseReplyGetBatteryLevel ERROR_COMMAND_NOT_SUPPORTED");
                batteryResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return batteryResult;
    }

    /**
     * This method parses the set club head speed data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the error response.
     */
    public GlanceStatus.ErrorResponse parseReplySetClubHeadSpeed(byte[] data, int index) {
        // Club-head-speed set reply. Its opcode 0xFF is shared with the device-name and other
        // replies, so the caller must know which command is pending.
        GlanceStatus.ErrorResponse errorResponse = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 1) : (index == 1) ? (data.length == 2) : false);
        if (data == null || !isLengthValid || data[0] != (byte) 0xFF) {
            Log.e(TAG, "parseReplySetClubHeadSpeed error");
            errorResponse = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errorResponse;
        }

        switch (index) {
            case -1:
            case 0:
                errorResponse = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;

            case 1:
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    errorResponse = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetClubHeadSpeed Device returns error=" + errorCode);
                    errorResponse = parseErrorResponse(errorCode);
                }
                break;

            default:
                Log.e(TAG, "parseReplySetClubHeadSpeed ERROR_COMMAND_NOT_SUPPORTED");
                errorResponse = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errorResponse;
    }

    /**
     * This method parses the secondary display data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the error response.
     */
    public GlanceStatus.ErrorResponse parseReplySetSecondaryDisplay(byte[] data, int index) {
        // Secondary-display set reply, opcode 24 (0x18, ID_REPLY_SET_SECONDARY_DISPLAY), with no
        // payload.
        GlanceStatus.ErrorResponse errorResponse = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 1) : (index == 1) ? (data.length == 2) : false);
        if (data == null || !isLengthValid || data[0] != 24) {
            Log.e(TAG, "parseReplySetSecondaryDisplay error");
            errorResponse = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errorResponse;
        }

        switch (index) {
            case -1:
            case 0:
                errorResponse = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;

            case 1:
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    errorResponse = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetSecondaryDisplay Device returns error=" + errorCode);
                    errorResponse = parseErrorResponse(errorCode);
                }
                break;

            default:
                Log.e(TAG, "parseReplySetSecondaryDisplay ERROR_COMMAND_NOT_SUPPORTED");
                errorResponse = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errorResponse;
    }


	/**
	 * Cold-boot-count reply, opcode 0x24 (the same value as ID_REQUEST_GET_COLD_BOOT_COUNT). The
	 * count is 16-bit little-endian. mValue is not preset here, so after a failure it keeps
	 * whatever IntegerResult initialises it to.
	 */
	public IntegerResult parseReplyGetColdBootCount(byte[] raw, int version) {
		IntegerResult result = mGlanceStatus.new IntegerResult();
		boolean ret = false;
		
		// The reply is 3 bytes for -1/0 and 4 for version 1. Case 1 continues into default, which
		// only breaks, so ret keeps the length result.
		switch (version) {
		case 0:
		case -1:
			ret = (raw.length == 3);
			break;
		case 1:
			ret = (raw.length == 4);
		default:
			break;
		}

		if((raw != null) && ret && raw[0] == 0x24) {
			switch (version) {
			case 0:
			case -1:
				// Example: 0x05 at [1] and 0x01 at [2] give 0x0105, which is 261.
				int value = (raw[2] & 0xFF) << 8 | (raw[1] & 0xFF);
				if(value >=0 && value <= 65535) {
					result.mValue = value;
					result.mRet = ErrorResponse.ERROR_NONE;
				} else {
					result.mRet = ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
				}
				break;
			case 1:
				byte err = raw[1];
				if(err == 0){
					int value1 = (raw[3] & 0xFF) << 8 | (raw[2] & 0xFF);
					if(value1 >= 0 && value1 <= 65535) {
						result.mValue = value1;
						result.mRet = ErrorResponse.ERROR_NONE;
					} else {
						result.mRet = ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
					}
				}else{
					Log.e(TAG, "parseReplyGetColdBootCount Device returns error=" + err);
					result.mRet = parseErrorResponse(err);
				}
				break;
			default:
				Log.e(TAG, "parseReplyGetColdBootCount ERROR_COMMAND_NOT_SUPPORTED");
				result.mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
				break;
			}
		}else{
			Log.e(TAG, "parseReplyGetColdBootCount error");
			result.mRet = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
		
		return result;
	}
	/*
	 * Reply to Reset Cold Boot Count
	 */
	public ErrorResponse parseReplyResetColdBootCold(byte[] raw, int version) {
		// Reply to resetting the cold boot count, opcode 0x23 (ID_REPLY_RESET_COLD_BOOT_COUNT),
		// with no payload.
		ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;
		boolean rightLen = false;

		switch (version) {
		case 0:
		case -1:
			rightLen = (raw.length == 1);
			break;
		case 1:
			rightLen = (raw.length == 2);
		default:
			break;
		}

		if((raw!= null) && rightLen && raw[0] == 0x23) {

			switch(version){
			case -1:
			case 0:
				ret = ErrorResponse.ERROR_NONE;
				break;
			case 1:
				byte err = raw[1];
				if(err == 0){
					ret = ErrorResponse.ERROR_NONE;
				}else{
					Log.e(TAG, "parseReplyResetColdBootCold Device returns error=" + err);
					ret = parseErrorResponse(err);
				}
				break;
			default:
				Log.e(TAG, "parseReplyResetColdBootCold ERROR_COMMAND_NOT_SUPPORTED");
				ret = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
				break;
			}
		}else{
			Log.e(TAG, "parseReplyResetColdBootCold error");
			ret = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
			
		return ret;
	}
	/**
	 * Reply to setting the calibrated state, opcode 0x2B (ID_REPLY_SET_ISCALED). Same 1-byte or
	 * 2-byte-with-status shapes as the other set replies.
	 */
	public ErrorResponse parseReplySetIsCaled(byte[] raw, int version) {
		ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;
		boolean rightLen = false;

		switch (version) {
		case 0:
		case -1:
			rightLen = (raw.length == 1);
			break;
		case 1:
			rightLen = (raw.length == 2);
		default:
			break;
		}

		if((raw!= null) && rightLen && raw[0] == 0x2B) {

			switch(version){
			case -1:
			case 0:
				ret = ErrorResponse.ERROR_NONE;
				break;
			case 1:
				byte err = raw[1];
				if(err == 0){
					ret = ErrorResponse.ERROR_NONE;
				}else{
					Log.e(TAG, "parseReplySetIsCaled Device returns error=" + err);
					ret = parseErrorResponse(err);
				}
				break;
			default:
				Log.e(TAG, "parseReplySetIsCaled ERROR_COMMAND_NOT_SUPPORTED");
				ret = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
				break;
			}
		}else{
			Log.e(TAG, "parseReplySetIsCaled error");
			ret = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}
			
		return ret;
	}

	/**
	 * Dummy-command reply, opcode 0xEF. Any reply of at least 2 bytes is accepted, and only
	 * version 1 or higher reads byte 1 as a status.
	 */
	public ErrorResponse parseSendDummyCommand(byte[] raw, int version) {
		ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;

		// Extra bytes after the status are tolerated and ignored. A 1-byte reply is still a length
		// error, whatever the version.
		if((raw!= null) && (raw.length >= 2) && raw[0] == (byte)0xef) {

			if(version >= 1){
				byte err = raw[1];
				if(err == 0){
					ret = ErrorResponse.ERROR_NONE;
				}else{
					Log.e(TAG, "parseSendDummyCommand Device returns error=" + err);
					ret = parseErrorResponse(err);
				}
			}else{
				// Versions below 1 are refused even when the packet itself is well formed.
				Log.e(TAG, "parseSendDummyCommand ERROR_COMMAND_NOT_SUPPORTED");
				ret = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
			}
		}else{
			Log.e(TAG, "parseSendDummyCommand error");
			ret = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}

		return ret;
	}

	/**
	 * Splits one 6-byte partial-resend record into its sequence number and 4 payload bytes. The
	 * input must hold at least 6 bytes.
	 */
	public RawData storeRawData (byte[] raw){
		Log.d(TAG, String.format("parserSportData4Bytes 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x",
				raw[0], raw[1], raw[2], raw[3], raw[4], raw[5]));

		GlanceStatus glanceStatus = new GlanceStatus();
		// A new GlanceStatus serves as the outer instance here instead of mGlanceStatus. The
		// resulting RawData does not depend on either.
		RawData rawData = glanceStatus.new RawData();

		// two bytes of sequence number (little endian) followed by four payload bytes
		rawData.mSeq = ((raw[1] & 0xff) << 8) | (raw[0] & 0xff);
		rawData.rawData = new byte[4];
		System.arraycopy(raw, 2, rawData.rawData, 0, rawData.rawData.length);
		return rawData;
	}

	/**
	 * Decodes the time-stamp record that leads a run of sport records into a timestamp, using
	 * Utils.convertTimeToTimestamp. The callers below treat the result as milliseconds.
	 */
	public long parserSportDataStartTime (byte[] raw){
		long startUTCTime = 0;
		// Year is 3 bits (raw[0] bits 4..2) added to 2016. Month is 4 bits: raw[0] bits 1..0 on
		// top, then raw[1] bits 7..6.
		int year = ((raw[0] & 0x1C) >> 2) + 2016;
		int month = ((raw[0] & 0x03) << 2) | ((raw[1] & 0xC0) >> 6);
		// Day is raw[1] bits 5..0 and hour is raw[2] bits 7..3. Example: raw[1]=0x4F gives month
		// low bits 01 and day 15, and raw[2]=0x40 gives hour 8. Minutes are always 0.
		int day = (raw[1] & 0x3F);
		int hour = ((raw[2] & 0xF8) >> 3);
		int min = 0;

		Log.d(TAG, "parserSportDataStartTime year:" + year);
		Log.d(TAG, "parserSportDataStartTime month:" + month);
		Log.d(TAG, "parserSportDataStartTime day:" + day);
		Log.d(TAG, "parserSportDataStartTime hour:" + hour);
		Log.d(TAG, "parserSportDataStartTime min:" + min);

		startUTCTime = Utils.convertTimeToTimestamp(year, month, day, hour, min);

		Log.d(TAG, "parserSportDataStartTime startUTCTime:" + startUTCTime);
		return startUTCTime;
	}

	/**
	 * The sport record type is the top 3 bits of the first byte, so types range 0..7. Example:
	 * 0xC5 gives type 6, the time-stamp record.
	 */
	public int getSportType (byte[] raw){
		int type = -1;

		// Returns -1 for a null or non-4-byte record, which matches no SportType ordinal or the
		// time-stamp type, so convertPduToLogData treats it as an unknown record.
		if (raw == null || raw.length != 4){
			Log.e(TAG, String.format("parserSportData4Bytes data is null or length not equal to 4"));
			return type;
		}

		type = (raw[0] & 0xe0) >> 5;

		return type;
	}

	/**
	 * Local midnight of the day containing time, in the default time zone that
	 * Calendar.getInstance uses. Used to frame the summary record's day.
	 */
	public long getStartOfDay (long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Local midnight of the same day plus exactly 86,400,000 ms. It is paired with getStartOfDay
	 * to give the summary record a one-day window.
	 */
	public long getEndOfDay (long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() + 86400000;
	}

	/**
	 * Walks the validated RawDataArray in order and turns each 4-byte record into SportData.
	 * Type-6 records reset the running clock. Walk and run records each cover one hour ending at
	 * the advanced clock, calories records merge into the most recent matching walk or run entry,
	 * and summary records cover a whole day.
	 */
	public void convertPduToLogData(GlanceDeviceList.GlanceDevice device) {
		ArrayList<RawData> rawData = device.getLogData().RawDataArray;
		// summaryStartUTCTime stays at the last time stamp, while startUTCTime advances as records
		// consume hours. The summary window therefore uses the stamp itself, not the advanced
		// clock.
		long summaryStartUTCTime = 0;
		long startUTCTime = 0;
		long endUTCTime = 0;
		for (int i = 0; i < rawData.size(); i++) {
			RawData r = rawData.get(i);

			int type = getSportType(r.rawData);
			// type 6 records carry the start time of the records that follow
			if (type == 6) {
				// Each time stamp restarts the clock. A non-zero stamp is also handed to the
				// device as the acknowledgement point, so later acks refer to the newest stamp
				// seen.
				summaryStartUTCTime = parserSportDataStartTime(r.rawData);
				startUTCTime = summaryStartUTCTime;
				if (startUTCTime != 0) {
					device.setAckTimeStamp(r.rawData);
				}
				continue;
			}

			// Records that arrive before any usable time stamp cannot be placed in time, so they
			// are dropped.
			if (startUTCTime == 0){
				Log.e(TAG, "convertPduToLogData endUTCTime is zero");
				continue;
			}

			GlanceStatus glanceStatus = new GlanceStatus();
			SportData sportData = glanceStatus.new SportData();

			if (type == SportType.WALK.ordinal()) {
				// The 3-bit delta (bits 4..2 of byte 0) advances the clock by whole hours before
				// the record is placed. Example: delta 1 after a stamp at hour 8 gives an entry
				// ending at hour 9.
				int timeDelta = (r.rawData[0] & 0x1C) >> 2;

				endUTCTime = startUTCTime + (timeDelta * 60 * 60 * 1000);
				startUTCTime = endUTCTime;

				sportData.mSportType = SportType.WALK;
				sportData.mEndUTCTime = endUTCTime;
				// Each entry spans one hour ending at mEndUTCTime. The start is 1 ms after the
				// previous hour boundary, so adjacent entries never share a millisecond.
				sportData.mStartUTCTime = sportData.mEndUTCTime - 3600000 + 1;
				// The count is 14 bits and the duration is 6 bits. Example: bytes {0x05, 0x12,
				// 0x34, 0x80} give count 4096 + 288 + 3 = 4387 and duration 16 + 2 = 18.
				sportData.mCount = ((r.rawData[0] & 0x03) << 12) | ((r.rawData[1] & 0xFF) << 4) | ((r.rawData[2] & 0xF0) >> 4);
				sportData.mDuration = ((r.rawData[2] & 0x0F) << 2) | ((r.rawData[3] & 0xC0) >> 6);

				// A 6-bit duration can reach 63, but an hour holds only 60 minutes, so larger
				// values are capped.
				if (sportData.mDuration > 60) {
					sportData.mDuration = 60;
				}
				device.getLogData().getWalkData().add(sportData);
				Log.d(TAG, "convertPduToLogData WALK");
				Log.d(TAG, "convertPduToLogData timeDelta:" + timeDelta);
				Log.d(TAG, "convertPduToLogData mCount:" + sportData.mCount);
				Log.d(TAG, "convertPduToLogData mDuration:" + sportData.mDuration);

			} else if (type == SportType.RUN.ordinal()){
				// Run records use the same bit layout and clock rules as walk records, but go into
				// the run list.
				int timeDelta = (r.rawData[0] & 0x1C) >> 2;

				endUTCTime = startUTCTime + (timeDelta * 60 * 60 * 1000);
				startUTCTime = endUTCTime;

				sportData.mSportType = SportType.RUN;
				sportData.mEndUTCTime = endUTCTime;
				sportData.mStartUTCTime = sportData.mEndUTCTime - 3600000 + 1;
				sportData.mCount = ((r.rawData[0] & 0x03) << 12) | ((r.rawData[1] & 0xFF) << 4) | ((r.rawData[2] & 0xF0) >> 4);
				sportData.mDuration = ((r.rawData[2] & 0x0F) << 2) | ((r.rawData[3] & 0xC0) >> 6);

				if (sportData.mDuration > 60) {
					sportData.mDuration = 60;
				}
				device.getLogData().getRunData().add(sportData);
				Log.d(TAG, "convertPduToLogData RUN");
				Log.d(TAG, "convertPduToLogData timeDelta:" + timeDelta);
				Log.d(TAG, "convertPduToLogData mCount:" + sportData.mCount);
				Log.d(TAG, "convertPduToLogData mDuration:" + sportData.mDuration);

			} else if (type == SportType.CALORIES.ordinal()){
				int timeDelta = (r.rawData[0] & 0x1C) >> 2;

				// Calories records move the clock too. A delta of 0 leaves the clock at the end of
				// the walk or run hour just emitted, which is what lets the matching below find
				// that entry.
				endUTCTime = startUTCTime + (timeDelta * 60 * 60 * 1000);
				startUTCTime = endUTCTime;

				sportData.mSportType = SportType.CALORIES;
				sportData.mEndUTCTime = endUTCTime;
				sportData.mStartUTCTime = sportData.mEndUTCTime - 3600000 + 1;
				// Walk calories are 10 bits: byte 0 bits 1..0, then byte 1. Example: 0x01, 0x2C
				// give 256 + 44 = 300.
				sportData.mCalories = (r.rawData[0] & 0x03) << 8 | (r.rawData[1] & 0xFF);

				int size = device.getLogData().getWalkData().size() - 1;
				if (size >= 0) {
					SportData back = device.getLogData().getWalkData().get(size);
					// The calories are kept only when the last walk entry covers exactly the same
					// hour. That entry is then replaced by this record, which inherits its count
					// and duration. With no match, the walk calories are discarded.
					if (back.mStartUTCTime == sportData.mStartUTCTime && back.mEndUTCTime == sportData.mEndUTCTime) {
						sportData.mCount = back.mCount;
						sportData.mDuration = back.mDuration;
						device.getLogData().getWalkData().remove(size);
						device.getLogData().getWalkData().add(sportData);
					}
				}
				Log.d(TAG, "convertPduToLogData WALK mCalories:" + sportData.mCalories);

				SportData sportData2 = glanceStatus.new SportData();
				sportData2.mSportType = SportType.CALORIES;
				sportData2.mEndUTCTime = endUTCTime;
				sportData2.mStartUTCTime = sportData.mEndUTCTime - 3600000 + 1;
				// Run calories are the other 10 bits: byte 2 then byte 3 bits 7..6. Example: 0x4B,
				// 0x00 give 300.
				sportData2.mCalories = (r.rawData[2] & 0xFF) << 2 | (r.rawData[3] & 0xC0) >> 6;

				int size2 = device.getLogData().getRunData().size() - 1;
				if (size2 >= 0) {
					SportData back = device.getLogData().getRunData().get(size2);
					// Same merge rule applied to the run list: replace only on an exact hour
					// match, and otherwise drop.
					if (back.mStartUTCTime == sportData2.mStartUTCTime && back.mEndUTCTime == sportData2.mEndUTCTime) {
						sportData2.mCount = back.mCount;
						sportData2.mDuration = back.mDuration;
						device.getLogData().getRunData().remove(size2);
						device.getLogData().getRunData().add(sportData2);
					}
				}
				Log.d(TAG, "convertPduToLogData RUN mCalories:" + sportData2.mCalories);

			} else if (type == SportType.SUMMARY.ordinal()){
				sportData.mSportType = SportType.SUMMARY;
				// The summary is dated one hour before its time stamp, so a stamp at local
				// midnight still files the summary under the previous day.
				long summaryDayTime = summaryStartUTCTime - (1 * 60 * 60 * 1000);
				sportData.mStartUTCTime = getStartOfDay(summaryDayTime) + 1;
				sportData.mEndUTCTime = getEndOfDay(summaryDayTime);

				// Calories are 17 bits across bytes 0..2. Distance is 14 bits (byte 2 low 6 bits,
				// then byte 3) scaled by 10. Example: distance bytes 0x01, 0xF4 give 500, stored
				// as 5000.
				sportData.mCalories =  (r.rawData[0] & 0x1F) << 10 | (r.rawData[1] & 0xFF) << 2 | (r.rawData[2] & 0xC0) >> 6;
				sportData.mDistance =  (r.rawData[2] & 0x3F) << 8 | (r.rawData[3] & 0xFF);
				sportData.mDistance *= 10;
				device.getLogData().getSummaryCaloriesData().add(sportData);
			}
		}
	}

	// an empty array counts as complete only when emptyAllowed is set
	private boolean isReceivedAllRawData(ArrayList<RawData> rawDataArray, boolean emptyAllowed) {
		// Partial and full transfers both use this test. A null list is never complete, and a list
		// counts as complete only when every slot has received its payload.
		if (rawDataArray == null) {
			Log.d(TAG, String.format("isReceivedAllRawData RawDataArray is null"));
			return false;
		}

		boolean received = true;
		for (int i = 0; i < rawDataArray.size(); i++) {
			if (rawDataArray.get(i).rawData == null) {
				received = false;
				break;
			}
		}

		// An empty list counts as complete only when emptyAllowed is set. The partial-round check
		// passes false so that a round with no slots never reports success on its own.
		if (!emptyAllowed && rawDataArray.size() == 0) {
			return false;
		}
		return received;
	}

	/**
	 * Returns the index of the first slot still missing its payload, or -1 when none is missing or
	 * the list is null. The log parsers store this in mMissedSeq to request a resend.
	 */
	public int getMissedSeq(ArrayList<RawData> rawDataArray) {

		if (rawDataArray == null) {
			Log.e(TAG, String.format("getMissedSeq RawDataArray is null"));
			return -1;
		}

		int missedSeq = -1;
		for (int i = 0; i < rawDataArray.size(); i++) {
			if (rawDataArray.get(i).rawData == null) {
				missedSeq = i;
				break;
			}
		}
		return missedSeq;
	}

	/**
	 * Moves payloads from a resend round into the main array. Each partial entry's mSeq is the
	 * slot index in rawDataArray, so the order of arrival does not matter.
	 */
	private void copyPartialRawToRawData(ArrayList<RawData> partialRawDataArray,
			ArrayList<RawData> rawDataArray) {
		
		if (partialRawDataArray == null || rawDataArray == null) {
			Log.e(TAG, "copyPartialRawToRawData PartialRawDataArray or RawDataArray  is null");
			return;
		}

		for (int i = 0; i < partialRawDataArray.size(); i++) {
			RawData partialRawData = partialRawDataArray.get(i);
			// Entries whose mSeq falls past the end of the main array are skipped, as are entries
			// that never received a payload.
			if (partialRawData == null || partialRawData.mSeq >= rawDataArray.size()){
				Log.e(TAG, "copyPartialRawToRawData partial mSeq > size of RawDataArray");
				continue;
			}

			RawData rawData = rawDataArray.get(partialRawData.mSeq);

			if (rawData == null || partialRawData.rawData == null || partialRawData.rawData.length <= 0) {
				Log.d(TAG, "copyPartialRawToRawData rawData is null or length equal to zero");
				continue;
			}
			// A fresh array is allocated, so the main slot owns its bytes independently of the
			// partial entry, which is discarded afterwards.
			rawData.rawData = new byte[partialRawData.rawData.length];
			System.arraycopy(partialRawData.rawData, 0, rawData.rawData,
					0, partialRawData.rawData.length);
			Log.d(TAG, "copyPartialRawToRawData mSeq=" + partialRawData.mSeq + ", len=" + partialRawData.rawData.length);
		}
	}



	/**
	 * Handles one packet of a sport log transfer at a time. A header (opcode 17) sizes the slot
	 * array and records the CRC16, data packets fill slots, and each call either returns null to
	 * wait for more or returns the LogData. The LogData reports an error, a gap in mMissedSeq, or
	 * a finished log after convertPduToLogData.
	 */
	public LogData parseReplyGetLogDataPacket(byte[] data, GlanceDevice gd, int lastCmd) {
		boolean bValid = false;

		// header reply: 5 bytes for command -1/0, 6 bytes (with status byte) for command 1
		if (data != null && (((lastCmd == -1 || lastCmd == 0) && data.length == 5)
				|| (lastCmd == 1 && data.length == 6)))
		{
			bValid = true;
		}

		if (data != null && bValid && data[0] == 17)
		{   
			if (lastCmd == 1)
			{
				byte status = data[1];
				// A device error ends the transfer. The log state is reset, so the next header
				// starts from scratch.
				if (status != 0)
				{
					Log.e(TAG, "parseReplyGetLogDataPacket Device returns error=" + (int) status);
					gd.resetLogData();
					gd.getLogData().mRet = parseErrorResponse(status);
					return gd.getLogData();
				}

				// mMissedSeq other than -1 means an earlier call found a gap, so this header opens
				// a resend round. The count and CRC16 describe only the resent records, and the
				// main array is kept as it is.
				if (gd.getLogData() != null && gd.getLogData().mMissedSeq != -1)
				{   
					gd.getLogData().mPartialSeqTotalCount = ((data[3]&0xff)<<8) | (data[2]&0xff);
					gd.getLogData().mPartialSeqCrc16     = ((data[5]&0xff)<<8) | (data[4]&0xff);
					gd.getLogData().mPartialSeqLogIndex   = 0;

					Log.e(TAG, String.format("parseReplyGetLogDataPacket mPartialSeqCrc16: 0x%04x", gd.getLogData().mPartialSeqCrc16)); 
					Log.e(TAG, "parseReplyGetLogDataPacket mPartialSeqTotalCount:"+ gd.getLogData().mPartialSeqTotalCount+", mTotalCount=" + gd.getLogData().mTotalCount);

					// A resend larger than the whole log is logged but not rejected. The partial
					// array is still sized from the header count.
					if  (gd.getLogData().mPartialSeqTotalCount > gd.getLogData().mTotalCount)
					{
						Log.e(TAG, String.format("parseReplyGetLogDataPacket mPartialSeqTotalCount:"+gd.getLogData().mPartialSeqTotalCount + " > mTotalCount:" +gd.getLogData().mTotalCount));
					}
					// Two bytes cannot exceed 65535, so the cap only guards later arithmetic on
					// the field.
					if  (gd.getLogData().mPartialSeqTotalCount > 65535 )
					{
						gd.getLogData().mPartialSeqTotalCount = 65535;
					}

					// Partial slots start empty and unnumbered. Each one takes its mSeq from the
					// data packet that fills it.
					gd.getLogData().PartialRawDataArray = new ArrayList<RawData>();
					for (int i = 0; i < gd.getLogData().mPartialSeqTotalCount; i++)
					{
						RawData rdo = new GlanceStatus().new RawData();
						gd.getLogData().PartialRawDataArray.add(rdo);
					}

				}
				else
				{
					// A new transfer: the log state is reset, then one slot per expected record is
					// created, pre-numbered 0..count-1. For example, a count of 12 gives slots
					// 0..11.
					gd.resetLogData();
					LogData ldo = gd.getLogData();
					if (ldo != null)
					{
						ldo.mTotalCount  = ((data[3]&0xff)<<8) | (data[2]&0xff);
						ldo.mCrc16       = ((data[5]&0xff)<<8) | (data[4]&0xff); 
						// -1 means no data record has been seen yet. The completion test below
						// relies on mCurrentSeq + 1 reaching mTotalCount.
						ldo.mCurrentSeq = -1;

						Log.e(TAG, "parseReplyGetLogDataPacket mCrc16:" + ldo.mCrc16); 
						Log.e(TAG, "parseReplyGetLogDataPacket mTotalCount:" + ldo.mTotalCount); 


						if  (ldo.mTotalCount > 65535 )
						{
							ldo.mTotalCount = 65535;
						}

						ldo.RawDataArray = new ArrayList<RawData>();
						for (int i = 0; i < ldo.mTotalCount; i++)
						{
							RawData rdo = new GlanceStatus().new RawData();
							rdo.mSeq = i;
							ldo.RawDataArray.add(rdo);
						}
					}
				}
			}
			else if (lastCmd == -1 || lastCmd == 0)
			{
				// Same header handling as version 1, with count and CRC16 one byte earlier because
				// there is no status byte.
				if (gd.getLogData() != null && gd.getLogData().mMissedSeq != -1)
				{
					gd.getLogData().mPartialSeqTotalCount = ((data[2]&0xff)<<8) | (data[1]&0xff);
					gd.getLogData().mPartialSeqCrc16     = ((data[4]&0xff)<<8) | (data[3]&0xff);
					gd.getLogData().mPartialSeqLogIndex   = 0;

					Log.e(TAG, String.format("parseReplyGetLogDataPacket mPartialSeqCrc16: 0x%04x", gd.getLogData().mPartialSeqCrc16));
					Log.e(TAG, "parseReplyGetLogDataPacket mPartialSeqTotalCount:"+ gd.getLogData().mTotalCount);

					if  (gd.getLogData().mPartialSeqTotalCount > gd.getLogData().mTotalCount)
					{
						Log.e(TAG, String.format("parseReplyGetLogDataPacket mPartialSeqTotalCount:"+gd.getLogData().mPartialSeqTotalCount + " > mTotalCount:" +gd.getLogData().mTotalCount));
					}
					if  (gd.getLogData().mPartialSeqTotalCount > 65535 )
					{
						gd.getLogData().mPartialSeqTotalCount = 65535;
					}

					gd.getLogData().PartialRawDataArray = new ArrayList<RawData>();
					for (int i = 0; i < gd.getLogData().mPartialSeqTotalCount; i++)
					{
						RawData rdo = new GlanceStatus().new RawData();
						gd.getLogData().PartialRawDataArray.add(rdo);
					}                 
				}
				else
				{
					gd.resetLogData();
					gd.getLogData().mTotalCount = ((data[2]&0xff)<<8) | (data[1]&0xff);
					gd.getLogData().mCrc16      = ((data[4]&0xff)<<8) | (data[3]&0xff); 
					gd.getLogData().mCurrentSeq = -1;

					Log.e(TAG, "parseReplyGetLogDataPacket mCrc16:" + gd.getLogData().mCrc16);
					Log.e(TAG, "parseReplyGetLogDataPacket mTotalCount:" + gd.getLogData().mTotalCount);

					if  (gd.getLogData().mTotalCount  > 65535 )
					{
						gd.getLogData().mTotalCount = 65535;
					}

					gd.getLogData().RawDataArray = new ArrayList<RawData>();
					for (int i = 0; i < gd.getLogData().mTotalCount; i++)
					{
						RawData rdo = new GlanceStatus().new RawData();
						rdo.mSeq = i;
						gd.getLogData().RawDataArray.add(rdo);
					}
				}
			}
			else
			{
				Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");

				gd.resetLogData();
				gd.getLogData().mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
				return gd.getLogData();
			}
		}
		else if (lastCmd != -1 && lastCmd != 0)
		{
			// Here the packet was not a header. Version 1 data packets carry a packet sequence and
			// 4-byte records, and any selector other than -1, 0 or 1 is refused.
			if (lastCmd != 1)
			{
				Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");

				gd.resetLogData();
				gd.getLogData().mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
				return gd.getLogData();
			}

			// Version 1 data packets are 7, 11, 15 or 19 bytes: opcode, 2-byte packet sequence,
			// then 1 to 4 records of 4 bytes. In a resend round the partial array takes priority
			// over the main array.
			if (gd.getLogData()!= null && gd.getLogData().PartialRawDataArray != null && data != null
					&& (data.length == 7 || data.length == 11 || data.length == 15 || data.length == 19)
					&& data[0] == 17)
			{
				// 2-byte packet sequence number followed by 4-byte records
				int index = 3;
				int SeqNo = ((data[2]&0xff)<<8) | (data[1]&0xff);
				do
				{
					byte [] rawData = new byte[4];
					rawData[0] = data[index++];
					rawData[1] = data[index++];
					rawData[2] = data[index++];
					rawData[3] = data[index++];

					Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x", rawData[0], rawData[1], rawData[2], rawData[3]));

					// Packet sequences are 1-based and each packet covers four slots. Example:
					// SeqNo 3 with mPartialSeqLogIndex 0 gives slot 8, and the next record gives
					// slot 9.
					int mSeq =  (SeqNo-1)*4 +  gd.getLogData().mPartialSeqLogIndex;

					Log.d(TAG, "mSeq="+mSeq + ", mPartialSeqLogIndex="+ gd.getLogData().mPartialSeqLogIndex+ ", array size="+ gd.getLogData().PartialRawDataArray.size());

					// Records beyond the slots announced by the resend header are counted but not
					// stored.
					if (gd.getLogData().mPartialSeqLogIndex < gd.getLogData().PartialRawDataArray.size())
					{ 
						RawData rdo = gd.getLogData().PartialRawDataArray.get(gd.getLogData().mPartialSeqLogIndex);
						rdo.mSeq = mSeq;
						rdo.rawData = new byte[4];
						System.arraycopy(rawData, 0, rdo.rawData, 0, rdo.rawData.length);
					}

					gd.getLogData().mPartialSeqLogIndex++;
					gd.getLogData().mCurrentLogIndex++;

				} while (index < data.length);
			}
			else if (gd.getLogData()!= null && gd.getLogData().RawDataArray != null && data != null
					&& (data.length == 7 || data.length == 11 || data.length == 15 || data.length == 19)
					&& data[0] == 17)
			{
				// 2-byte packet sequence number followed by 4-byte records
				int index = 3;
				int SeqNo = ((data[2]&0xff)<<8) | (data[1]&0xff);
				int sportdataIndex =0;
				do
				{
					byte [] rawData = new byte[4];
					rawData[0] = data[index++];
					rawData[1] = data[index++];
					rawData[2] = data[index++];
					rawData[3] = data[index++];

					Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x", rawData[0], rawData[1], rawData[2], rawData[3]));

					// In the normal flow the slot comes from the packet sequence and the record's
					// place in this packet. Example: a 19-byte packet with SeqNo 2 fills slots 4,
					// 5, 6 and 7.
					int mSeq =  (SeqNo-1)*4 + sportdataIndex;
					Log.d(TAG, "sportdataIndex="+sportdataIndex + ", mCurrentLogIndex="+ gd.getLogData().mCurrentLogIndex);
					Log.d(TAG, "mSeq="+mSeq + ", array size="+ gd.getLogData().RawDataArray.size());

					// Out-of-range slots are skipped, but the counters still advance so the
					// completion test can move on.
					if (mSeq >= 0 && mSeq < gd.getLogData().RawDataArray.size())
					{
						RawData rdo = gd.getLogData().RawDataArray.get(mSeq);
						rdo.mSeq = mSeq;
						rdo.rawData = new byte[4];
						System.arraycopy(rawData, 0, rdo.rawData, 0, rdo.rawData.length);
					}

					// mCurrentSeq follows the last slot touched. Once it reaches mTotalCount - 1,
					// the parser stops waiting and checks for gaps.
					gd.getLogData().mCurrentSeq = mSeq;
					gd.getLogData().mCurrentLogIndex++;
					sportdataIndex++;

				} while (index < data.length);
			}
			else
			{
				// A malformed packet while a transfer is active resets the log and reports a
				// length error. If no header has arrived yet, the packet is only logged.
				if (gd.getLogData() == null || gd.getLogData().RawDataArray != null)
				{
					Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_INCORRECT_RESPONSE_LEN");
					gd.resetLogData();
					gd.getLogData().mRet = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
					return gd.getLogData();
				}
				Log.e(TAG, "parseReplyGetLogDataPacket  RawDataArray is null");
			}
		}
		else if (gd.getLogData()!= null && gd.getLogData().PartialRawDataArray != null && data != null
				&& (data.length == 13 || data.length == 7 || data.length == 19) && data[0] == 17)
		{  
			// 6-byte records: 2-byte sequence number followed by 4 bytes of raw data
			int index = 1;
			do
			{
				byte [] rawData = new byte[6];
				rawData[0] = data[index++];
				rawData[1] = data[index++];
				rawData[2] = data[index++];
				rawData[3] = data[index++];
				rawData[4] = data[index++];
				rawData[5] = data[index++];

				Log.d(TAG, String.format("partial raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x", rawData[0], rawData[1], rawData[2], rawData[3], rawData[4], rawData[5]));

				// Example: record bytes 0x05, 0x00 place the payload in slot 5 of whichever array
				// is active.
				int mSeq = ((rawData[1]&0xff)<<8) | (rawData[0]&0xff); // little endian

				Log.d(TAG, "mSeq="+mSeq +", mPartialSeqLogIndex="+ gd.getLogData().mPartialSeqLogIndex+ ", array size="+ gd.getLogData().PartialRawDataArray.size());

				// Resent records are stored in arrival order. Their own slot numbers go into mSeq
				// for copyPartialRawToRawData to use later.
				if (gd.getLogData().mPartialSeqLogIndex < gd.getLogData().PartialRawDataArray.size())
				{ 
					RawData rdo = gd.getLogData().PartialRawDataArray.get(gd.getLogData().mPartialSeqLogIndex);
					rdo.mSeq = mSeq;
					rdo.rawData = new byte[4];
					System.arraycopy(rawData, 2, rdo.rawData, 0, rdo.rawData.length);
				}

				gd.getLogData().mPartialSeqLogIndex++;
			} while (index < data.length);
		}
		else if (gd.getLogData()!= null && gd.getLogData().RawDataArray != null && data != null
				&& (data.length == 13 || data.length == 7 || data.length == 19) && data[0] == 17)
		{
			// 6-byte records: 2-byte sequence number followed by 4 bytes of raw data
			int index = 1;
			do
			{
				byte [] rawData = new byte[6];
				rawData[0] = data[index++];
				rawData[1] = data[index++];
				rawData[2] = data[index++];
				rawData[3] = data[index++];
				rawData[4] = data[index++];
				rawData[5] = data[index++];

				Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x", rawData[0], rawData[1], rawData[2], rawData[3], rawData[4], rawData[5]));

				int mSeq = ((rawData[1]&0xff)<<8) | (rawData[0]&0xff); // little endian

				Log.d(TAG, "mSeq="+mSeq + ", array size="+ gd.getLogData().RawDataArray.size());

				// In the normal flow the embedded slot number indexes the main array directly. A
				// number past the end is ignored.
				if (mSeq < gd.getLogData().RawDataArray.size())
				{ 
					RawData rdo = gd.getLogData().RawDataArray.get(mSeq);
					rdo.mSeq = mSeq;
					rdo.rawData = new byte[4];
					System.arraycopy(rawData, 2, rdo.rawData, 0, rdo.rawData.length);
				}

				gd.getLogData().mCurrentSeq = mSeq;
				gd.getLogData().mCurrentLogIndex++;
			} while (index < data.length);
		}
		else
		{
			if (gd.getLogData() == null || gd.getLogData().RawDataArray != null)
			{
				Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_INCORRECT_RESPONSE_LEN");
				gd.resetLogData();
				gd.getLogData().mRet = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
				return gd.getLogData();
			}
			Log.e(TAG, "parseReplyGetLogDataPacket  RawDataArray is null");
		}

		// First completion check: the resend round is done when every partial slot is filled, or
		// when at least as many records have arrived as the resend header announced.
		boolean isReceivedAllPartialRawData = isReceivedAllRawData(gd.getLogData().PartialRawDataArray, false); 


		Log.d(TAG, "parseReplyGetLogDataPacket  isReceivedAllPartialRawData="+isReceivedAllPartialRawData + ",  mPartialSeqLogIndex="+gd.getLogData().mPartialSeqLogIndex + ",  mPartialSeqTotalCount="+gd.getLogData().mPartialSeqTotalCount);
		// Outside a resend round the partial array is null and the index/count pair is left at
		// -1/0 by the previous round. The index test then fails and this block is skipped.
		if (isReceivedAllPartialRawData || gd.getLogData().mPartialSeqLogIndex >= gd.getLogData().mPartialSeqTotalCount)  
		{
			// The resent records are checked on their own against the CRC16 from the resend header
			// before any of them touch the main array.
			int crc16 = Utils.Crc16(gd.getLogData().PartialRawDataArray);
			Log.d(TAG, String.format("CHECKSUM parseReplyGetLogDataPacket Calc Partial CRC16 0x%04x", crc16));
			Log.d(TAG, String.format("CHECKSUM parseReplyGetLogDataPacket Device Partial CRC16 0x%04x", gd.getLogData().mPartialSeqCrc16));
			if (crc16 == gd.getLogData().mPartialSeqCrc16)
			{   
				// After a good partial CRC the records are merged and the round's state is
				// cleared. mRetry goes back to 0 for the next round.
				copyPartialRawToRawData(gd.getLogData().PartialRawDataArray, gd.getLogData().RawDataArray);

				gd.getLogData().PartialRawDataArray = null;
				gd.getLogData().mRetry = 0;
				gd.getLogData().mPartialSeqTotalCount = 0;
				gd.getLogData().mPartialSeqLogIndex = -1; 

				// Any remaining gap is reported at once through mMissedSeq, so the caller can
				// request the next resend.
				if (!isReceivedAllRawData(gd.getLogData().RawDataArray, true))
				{   
					gd.getLogData().mMissedSeq = getMissedSeq(gd.getLogData().RawDataArray);
					Log.e(TAG, "Found missed seq packet no:" + gd.getLogData().mMissedSeq);
					return gd.getLogData();
				}
			}
			else
			{
				// A bad partial CRC uses up one retry. The sixth consecutive failure abandons the
				// transfer with ERROR_INCORRECT_CHECKSUM, resets the raw data and flushes the
				// stored sport data.
				if (++gd.getLogData().mRetry > 5)
				{
					Log.e(TAG, "parseReplyGetLogDataPacket CRC16 not matched max retry met");
					gd.getLogData().mRet = ErrorResponse.ERROR_INCORRECT_CHECKSUM;   

					gd.getLogData().resetRawData();  
					gd.getLogData().mMissedSeq = -1;
					gd.flushRawSportData();
				}
				else
				{
					Log.e(TAG, "parseReplyGetLogDataPacket CRC16 not matched retry:" + gd.getLogData().mRetry);

					// Under the retry limit the first gap is requested again. The main array is
					// untouched, so the same gap reappears.
					gd.getLogData().mMissedSeq = getMissedSeq(gd.getLogData().RawDataArray);
					Log.e(TAG, "Partial, Found missed seq packet no:" + gd.getLogData().mMissedSeq);
				}

				return gd.getLogData();
			}
		}

		boolean isReceivedAllRawData = isReceivedAllRawData(gd.getLogData().RawDataArray, true);
		Log.d(TAG, "parseReplyGetLogDataPacket  mCurrentLogIndex="+gd.getLogData().mCurrentLogIndex +",mCurrentSeq="+ gd.getLogData().mCurrentSeq + ",  mTotalCount="+gd.getLogData().mTotalCount + ",  isReceivedAllRawData="+isReceivedAllRawData);
		// Null means keep receiving. Waiting continues only while slots are empty and neither the
		// arrival count nor the highest slot seen has reached the total. Example: with 10 records,
		// a packet filling slot 9 ends the wait.
		if (!isReceivedAllRawData && gd.getLogData().mCurrentLogIndex < gd.getLogData().mTotalCount && gd.getLogData().mCurrentSeq + 1 < gd.getLogData().mTotalCount) 
		{
			return null;
		}
		else
		{
			if (isReceivedAllRawData)
			{
				gd.getLogData().mMissedSeq = -1;
				// With every slot filled, the CRC16 of the whole array must equal the header's
				// mCrc16 before records are converted. A mismatch reports ERROR_INCORRECT_CHECKSUM
				// with the data kept.
				int crc16 = Utils.Crc16(gd.getLogData().RawDataArray);

				Log.d(TAG, String.format("CHECKSUM parseReplyGetLogDataPacket Calc CRC16 0x%04x", crc16));
				Log.d(TAG, String.format("CHECKSUM parseReplyGetLogDataPacket Device CRC16 0x%04x", gd.getLogData().mCrc16));

				if (crc16 == gd.getLogData().mCrc16 )
				{
					convertPduToLogData(gd);

					gd.getLogData().mRet = ErrorResponse.ERROR_NONE;
				}
				else
				{
					Log.e(TAG, "parseReplyGetLogDataPacket  ERROR_INCORRECT_CHECKSUM");

					gd.getLogData().mRet = ErrorResponse.ERROR_INCORRECT_CHECKSUM;
				}
				return gd.getLogData();
			}
			else
			{
				// The stream ended with gaps. mCurrentSeq restarts at -1 and the first missing
				// slot is recorded. Slot / 4 gives the matching 4-record packet, e.g. slot 9 is in
				// packet index 2.
				gd.getLogData().mCurrentSeq = -1;
				gd.getLogData().mMissedSeq = getMissedSeq(gd.getLogData().RawDataArray);
				int missPacketSeq = gd.getLogData().mMissedSeq /4;
				Log.e(TAG, "Done, Found missed seq packet no:" + gd.getLogData().mMissedSeq + ", missPacketSeq="+ missPacketSeq);

				return gd.getLogData();
			}
		}
	}


    /**
     * Builds one sleep minute from a 4-byte record. The activity count is big-endian bytes 0..1
     * and the status is big-endian bytes 2..3. The minute starts mActCount minutes after
     * startUTCTime.
     */
    public SleepData parserSleepData(byte[] data, long startUTCTime, int mActCount)
    {
        if (data == null || data.length != 4)
        {
            Log.e(TAG, "parserSleepData data is null or data length is not equal 4");
        }
        
        String dataStr = new String();
        for (int i = 0; i < data.length; i++) 
        {
            dataStr = dataStr + String.format(", 0x%02x", data[i]);
        }
        
        GlanceStatus gs = new GlanceStatus();
        SleepData sleepData = gs.new SleepData();

        // Unlike the little-endian headers, these fields are big-endian. Example: 0x00, 0x2A give
        // an activity count of 42.
        long activiyCount = ((data[0]&0xff)<<8) |  (data[1]&0xff);
        int sleepStatus    = ((data[2]&0xff)<<8) |  (data[3]&0xff);
        sleepData.setSleepStatus(sleepStatus, activiyCount);
        // Example: mActCount 3 places the minute 180,000 ms after the base. The entry then spans
        // base+1 ms to base+60,000 ms of that minute.
        startUTCTime = startUTCTime + mActCount*60*1000;
        sleepData.mEndUTCTime = startUTCTime + (60*1000);
        sleepData.mStartUTCTime = startUTCTime + 1;
        return sleepData;
    }

    /**
     * Builds one sleep minute at startUTCTime with the given status and an activity count of 0.
     * convertSleepPduToLogData emits one of these per elapsed minute.
     */
    public SleepData parserSleepDataV2(long sleepStatus, long startUTCTime)
    {
        GlanceStatus gs = new GlanceStatus();
        SleepData sleepData = gs.new SleepData();

        sleepData.setSleepStatus(sleepStatus, 0L);
        sleepData.mEndUTCTime = startUTCTime + (60*1000);
        sleepData.mStartUTCTime = startUTCTime + 1;
        return sleepData;
    }

    /**
     * Reads the two 9-bit minute counts of a sleep record: byte 0 with the top bit of byte 1, then
     * byte 2 with the top bit of byte 3. Example: {0x01, 0x85, 0x00, 0x03} gives 3 and 0.
     */
    private int[] parserElapsedTime(byte[] data)
    {
        if (data == null || data.length != 4)
        {
            Log.e(TAG, "parserElapsedTime data is null or data length is not equal 4");
            return null;
        }
        int []  elapsedTime = new int[2];
        elapsedTime[0] = ((data[0]&0xff) << 1) |  ((data[1]&0x80) >> 7);
        elapsedTime[1] = ((data[2]&0xff) << 1) |  ((data[3]&0x80) >> 7);
        return elapsedTime;
    }

    /**
     * Reads the 7-bit value paired with minute count index (0 or 1). Index 0 reads byte 1 and
     * index 1 reads byte 3. Example: byte 1 = 0x85 gives 5, since the top bit belongs to the
     * minute count.
     */
    private int parserSleepActCount(byte[] data, int index)
    {
        int actCount = 0;
        // A record too short for the requested pair yields 0 rather than failing.
        if (data != null && data.length >= index*2+2)
        {
            actCount = data[index*2+1]&0x7F;
        }
        return actCount;
    }

    /**
     * Expands the validated sleep records into one SleepData per minute. 0xFE records set the
     * session start time. Every other record holds two (minutes, value) pairs. Each pair emits
     * that many minutes, and only the last of them carries the value.
     */
    public void convertSleepPduToLogData(GlanceDevice foundDevice, int totalCount)
    {
        ArrayList<RawData> rawDataArray = foundDevice.getSleepLogData().RawDataArray;
        long startUTCTime =  0;
        int firstSession = 0;
        for (int i = 0; i < rawDataArray.size(); i++)
        {
            RawData rdo = rawDataArray.get(i);
            // 0xFE marks a record carrying the session start time
            if (rdo.rawData[0] == (byte)0xFE)
            {
                // A new time stamp starts a new session. A non-zero time is also handed to the
                // device as the sleep acknowledgement point.
                startUTCTime = parserSleepDataStartTime(rdo.rawData);
                if (startUTCTime != 0)
                {
                    foundDevice.setAckSleepTimeStamp(rdo.rawData);
                }

                // The next minute emitted gets the first-of-session mark, and the previous minute
                // gets the end-of-session mark.
                firstSession = 1;
            }
            else
            {
                if (startUTCTime != 0)
                {
                    int elapsedTime[] = parserElapsedTime(rdo.rawData);
                    if (elapsedTime != null)
                    {
                        for (int j = 0; j < elapsedTime.length; j++)
                        {
                            if (elapsedTime[j] > 0)
                            {
                               for (int k =0; k < elapsedTime[j]; k++)
                                {
                                    int result = 0;
                                    // Only the final minute of a run carries the recorded value;
                                    // earlier minutes get status 0. Example: (3 minutes, value 5)
                                    // gives statuses 0, 0, 5 at t, t+1 min and t+2 min.
                                    if (k == elapsedTime[j]-1)
                                    {
                                        result = parserSleepActCount(rdo.rawData, j);
                                    }
                                    SleepData sleepData = parserSleepDataV2(result, startUTCTime);
                                	if (firstSession == 1)
                                	{
                                	    sleepData.mFirstRecordInSession = true;
                                	    // The previous entry is closed only when the list already
                                	    // holds more than one entry, so a single earlier minute is
                                	    // not marked.
                                	    if ((foundDevice.getSleepLogData().getSleepData() != null) &&
                                	        (foundDevice.getSleepLogData().getSleepData().size() > 1))
                                	    {
                                	        foundDevice.getSleepLogData().getSleepData().get(foundDevice.getSleepLogData().getSleepData().size()-1).mEndRecordInSession = true;
                                	    }
                                	    firstSession = 0;
                                	}
                                    foundDevice.getSleepLogData().getSleepData().add(sleepData);
                                    // Each minute advances the clock by 60,000 ms, so successive
                                    // pairs and records continue seamlessly until the next time
                                    // stamp.
                                    startUTCTime = startUTCTime + (60*1000);
                                }
                            }
                        }
                    }
                }
                else
                {
                    Log.e(TAG, "convertSleepPduToLogData startUTCTime is zero");
                }
            }
        }

        // The last minute of the whole log closes the final session. postProcessSleepData then
        // runs over the completed list.
        if ((foundDevice.getSleepLogData().getSleepData() != null) &&
            (foundDevice.getSleepLogData().getSleepData().size() > 1))
        {
            foundDevice.getSleepLogData().getSleepData().get(foundDevice.getSleepLogData().getSleepData().size()-1).mEndRecordInSession = true;
        }
        foundDevice.getSleepLogData().postProcessSleepData();
    }


    /**
     * Decodes a sleep time-stamp record into a timestamp through Utils.convertTimeToTimestamp. The
     * layout is the one described below, with the 4-bit year offset added to 2016.
     */
    public long parserSleepDataStartTime(byte[] data) {
        // data[1]:year-2016, bit 4~7, 4-bit
        // data[1]:month, bit 0~3, 4-bit
        // data[2]:day,  bit 3~7, 5-bit
        // data[2]:hour, 5-bit, bit 0-2 and bit 6-7 of data[3]
        // data[3]:min,  6-bit, bit [0-5]
        int mYear = (data[1] & 0xF0) >> 4;
        int mMonth = data[1] & 0x0F;
        // Example: data[2]=0x7A and data[3]=0x5E give day 15, hour (2 << 2) | 1 = 9 and minute 30.
        int mDay = (data[2] & 0xF8) >> 3;
        int mHour = ((data[2] & 0x07) << 2) | ((data[3] & 0xC0) >> 6);
        int mMin = data[3] & 0x3F;

        long startUTCTime = Utils.convertTimeToTimestamp(mYear + 2016, mMonth , mDay , mHour, mMin);
        Log.d(TAG, "parserSleepDataStartTime startUTCTime:" + startUTCTime);

        return startUTCTime;
    }

    /**
     * Handles one packet of a sleep log transfer, opcode 0x13. It follows the same header,
     * partial-resend, CRC16 and completion scheme as the sport log. Version 1 data packets carry
     * 4-byte records addressed by packet sequence, and older ones carry 6-byte self-addressed
     * records.
     */
    public GlanceStatus.SleepLogData parseReplyGetSleepLogDataPacket(byte[] data, GlanceDeviceList.GlanceDevice updateDevice, int command) {

        boolean validPacket = false;

        // Only a 5-byte packet (for -1/0) or a 6-byte packet (for 1) can be a header; everything
        // else is treated as data.
        if (null != data) {
            switch (command) {
                case -1:
                case 0:
                    if (data.length == 5)
                        validPacket = true;
                    break;
                case 1:
                    if (data.length == 6)
                        validPacket = true;
                    break;
            }
        }

        // Checks data
        if (null != data && validPacket && (data[0] == (byte) 0x13)) {
            switch (command) {
                case -1:
                case 0:
                    // data[0]: 0x13
                    // data[1]~[2]: total sequence count
                    // data[3]~[4]: CRC16 checksum

                    if (updateDevice.getSleepLogData() != null && updateDevice.getSleepLogData().mMissedSeq != -1) {

                        // A gap is pending, so this header opens a resend round. Its CRC16 and
                        // count cover only the resent records.
                        updateDevice.getSleepLogData().mPartialSeqCrc16 = ((data[4] & 0xFF) << 8) | (data[3] & 0xFF);
                        updateDevice.getSleepLogData().mPartialSeqTotalCount = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);
                        updateDevice.getSleepLogData().mPartialSeqLogIndex = 0;

                        Log.d(TAG, String.format("parseReplyGetSleepLogDataPacket mPartialSeqCrc16: 0x%04x", updateDevice.getSleepLogData().mPartialSeqCrc16));
                        Log.d(TAG, "parseReplyGetSleepLogDataPacket mPartialSeqTotalCount:" + updateDevice.getSleepLogData().mTotalCount);

                        if (updateDevice.getSleepLogData().mPartialSeqTotalCount > updateDevice.getSleepLogData().mTotalCount) {
                            Log.e(TAG, String.format("parseReplyGetSleepLogDataPacket mPartialSeqTotalCount:" + updateDevice.getSleepLogData().mPartialSeqTotalCount +
                                    " > mTotalCount:" + updateDevice.getSleepLogData().mTotalCount));
                        }
                        // check for size protection
                        if (updateDevice.getSleepLogData().mPartialSeqTotalCount > 65535) {
                            updateDevice.getSleepLogData().mPartialSeqTotalCount = 65535;
                        }

                        updateDevice.getSleepLogData().PartialRawDataArray = new ArrayList<GlanceStatus.RawData>();
                        for (int i = 0; i < updateDevice.getSleepLogData().mPartialSeqTotalCount; i++) {
                            GlanceStatus.RawData rawData = new GlanceStatus().new RawData();
                            updateDevice.getSleepLogData().PartialRawDataArray.add(rawData);
                        }

                    } else {

                        // A new transfer discards earlier sleep state and creates one pre-numbered
                        // empty slot per announced record.
                        updateDevice.resetSleepLogData();

                        updateDevice.getSleepLogData().mCrc16 = ((data[4] & 0xFF) << 8) | (data[3] & 0xFF);
                        updateDevice.getSleepLogData().mTotalCount = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);
                        updateDevice.getSleepLogData().mCurrentSeq = -1;

                        Log.d(TAG, "parseReplyGetSleepLogDataPacket mCrc16:" + updateDevice.getSleepLogData().mCrc16);
                        Log.d(TAG, "parseReplyGetSleepLogDataPacket mTotalCount:" + updateDevice.getSleepLogData().mTotalCount);

                        // check for size protection
                        if (updateDevice.getSleepLogData().mTotalCount > 65535) {
                            updateDevice.getSleepLogData().mTotalCount = 65535;
                        }

                        updateDevice.getSleepLogData().RawDataArray = new ArrayList<GlanceStatus.RawData>();
                        for (int i = 0; i < updateDevice.getSleepLogData().mTotalCount; i++) {
                            GlanceStatus.RawData rawData = new GlanceStatus().new RawData();
                            rawData.mSeq = i;
                            updateDevice.getSleepLogData().RawDataArray.add(rawData);
                        }

                    }

                    break;

                case 1:
                    // data[0]: 0x13
                    // data[1]: status, 0 means no error
                    // data[2]~[3]: total sequence count
                    // data[4]~[5]: CRC16 checksum

                    byte status = data[1];
                    // A device error resets the sleep log and returns at once, with
                    // parseErrorResponse's mapping in mRet.
                    if (status != 0) {
                        Log.e(TAG, "parseReplyGetSleepLogDataPacket Device returns error=" + (int) status);
                        updateDevice.resetSleepLogData();
                        updateDevice.getSleepLogData().mRet = parseErrorResponse(status);
                        return updateDevice.getSleepLogData();
                    }

                    if (updateDevice.getSleepLogData() != null && updateDevice.getSleepLogData().mMissedSeq != -1) {

                        updateDevice.getSleepLogData().mPartialSeqCrc16 = ((data[5] & 0xFF) << 8) | (data[4] & 0xFF);
                        updateDevice.getSleepLogData().mPartialSeqTotalCount = ((data[3] & 0xFF) << 8) | (data[2] & 0xFF);
                        updateDevice.getSleepLogData().mPartialSeqLogIndex = 0;

                        Log.d(TAG, String.format("parseReplyGetSleepLogDataPacket mPartialSeqCrc16: 0x%04x", updateDevice.getSleepLogData().mPartialSeqCrc16));
                        Log.d(TAG, "parseReplyGetSleepLogDataPacket mPartialSeqTotalCount:" + updateDevice.getSleepLogData().mPartialSeqTotalCount + ", mTotalCount=" + updateDevice.getSleepLogData().mTotalCount);

                        if (updateDevice.getSleepLogData().mPartialSeqTotalCount > updateDevice.getSleepLogData().mTotalCount) {
                            Log.e(TAG, String.format("parseReplyGetSleepLogDataPacket mPartialSeqTotalCount:" + updateDevice.getSleepLogData().mPartialSeqTotalCount +
                                    " > mTotalCount:" + updateDevice.getSleepLogData().mTotalCount));
                        }
                        // check for size protection
                        if (updateDevice.getSleepLogData().mPartialSeqTotalCount > 65535) {
                            updateDevice.getSleepLogData().mPartialSeqTotalCount = 65535;
                        }

                        updateDevice.getSleepLogData().PartialRawDataArray = new ArrayList<GlanceStatus.RawData>();
                        for (int i = 0; i < updateDevice.getSleepLogData().mPartialSeqTotalCount; i++) {
                            GlanceStatus.RawData rawData = new GlanceStatus().new RawData();
                            updateDevice.getSleepLogData().PartialRawDataArray.add(rawData);
                        }

                    } else {

                        updateDevice.resetSleepLogData();

                        updateDevice.getSleepLogData().mCrc16 = ((data[5] & 0xFF) << 8) | (data[4] & 0xFF);
                        updateDevice.getSleepLogData().mTotalCount = ((data[3] & 0xFF) << 8) | (data[2] & 0xFF);
                        updateDevice.getSleepLogData().mCurrentSeq = -1;

                        Log.d(TAG, "parseReplyGetSleepLogDataPacket mCrc16:" + updateDevice.getSleepLogData().mCrc16);
                        Log.d(TAG, "parseReplyGetSleepLogDataPacket mTotalCount:" + updateDevice.getSleepLogData().mTotalCount);

                        // check for size protection
                        if (updateDevice.getSleepLogData().mTotalCount > 65535) {
                            updateDevice.getSleepLogData().mTotalCount = 65535;
                        }

                        updateDevice.getSleepLogData().RawDataArray = new ArrayList<GlanceStatus.RawData>();
                        for (int i = 0; i < updateDevice.getSleepLogData().mTotalCount; i++) {
                            GlanceStatus.RawData rawData = new GlanceStatus().new RawData();
                            rawData.mSeq = i;
                            updateDevice.getSleepLogData().RawDataArray.add(rawData);
                        }

                    }

                    break;

                default:
                    Log.e(TAG, "parseReplyGetSleepLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");
                    updateDevice.resetSleepLogData();
                    updateDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                    return updateDevice.getSleepLogData();
            }
        } else {
            switch (command) {
                case -1:
                case 0:
                    // skip 1st 0x13, every 6 bytes is a raw log record, [0]~[1] means log seq, [2]~[5] means log content
                    if (updateDevice.getSleepLogData() != null && updateDevice.getSleepLogData().PartialRawDataArray != null && null != data && (data.length == 13 || data.length == 7 || data.length == 19) && (data[0] == (byte) 0x13)) {

                        // Each 6-byte record starts at offsets 1, 7 and 13. The accepted lengths
                        // 7, 13 and 19 guarantee whole records.
                        for (int i = 1; i < data.length; i += 6) {

                            byte[] data_b = new byte[6];

                            System.arraycopy(data, i, data_b, 0, data_b.length);
                            Log.d(TAG, String.format("partial raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x",
                                    data_b[0], data_b[1], data_b[2], data_b[3], data_b[4], data_b[5]));

                            // Example: a record starting 0x10, 0x00 is slot 16. In a resend round,
                            // that number is kept in mSeq for the later merge.
                            int mSeq = ((data_b[1] & 0xFF) << 8) | (data_b[0] & 0xFF);

                            Log.d(TAG, "mSeq=" + mSeq + ", mPartialSeqLogIndex=" + updateDevice.getSleepLogData().mPartialSeqLogIndex + ", array size=" + updateDevice.getSleepLogData().PartialRawDataArray.size());

                            if (updateDevice.getSleepLogData().mPartialSeqLogIndex < updateDevice.getSleepLogData().PartialRawDataArray.size()) {
                                GlanceStatus.RawData rawData = updateDevice.getSleepLogData().PartialRawDataArray.get(updateDevice.getSleepLogData().mPartialSeqLogIndex);
                                rawData.mSeq = mSeq;
                                rawData.rawData = new byte[4];
                                System.arraycopy(data_b, 2, rawData.rawData, 0, rawData.rawData.length);
                            }
                            updateDevice.getSleepLogData().mPartialSeqLogIndex++;
                        }

                    } else if (updateDevice.getSleepLogData() != null && updateDevice.getSleepLogData().RawDataArray != null && null != data && (data.length == 13 || data.length == 7 || data.length == 19) && (data[0] == (byte) 0x13)) {

                        for (int i = 1; i < data.length; i += 6) {

                            byte[] data_b = new byte[6];
                            System.arraycopy(data, i, data_b, 0, data_b.length);
                            Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x", data_b[0], data_b[1], data_b[2], data_b[3], data_b[4], data_b[5]));

                            int mSeq = ((data_b[1] & 0xFF) << 8) | (data_b[0] & 0xFF);

                            Log.d(TAG, "mSeq=" + mSeq + ", array size=" + updateDevice.getSleepLogData().RawDataArray.size());

                            // Slot numbers past the announced total are skipped, but mCurrentSeq
                            // still records them for the completion test.
                            if (mSeq < updateDevice.getSleepLogData().RawDataArray.size()) {
                                GlanceStatus.RawData rawData = updateDevice.getSleepLogData().RawDataArray.get(mSeq);
                                rawData.mSeq = mSeq;
                                rawData.rawData = new byte[4];
                                System.arraycopy(data_b, 2, rawData.rawData, 0, rawData.rawData.length);
                            }
                            updateDevice.getSleepLogData().mCurrentSeq = mSeq;
                            updateDevice.getSleepLogData().mCurrentLogIndex++;

                        }

                    } else {
                        // Data arriving before any header is only logged. Data of the wrong shape
                        // during a transfer resets it with a length error.
                        if (updateDevice.getSleepLogData() != null && updateDevice.getSleepLogData().RawDataArray == null) {
                            Log.e(TAG, "parseReplyGetSleepLogDataPacket  RawDataArray is null");
                        } else {
                            Log.e(TAG, "parseReplyGetSleepLogDataPacket  ERROR_INCORRECT_RESPONSE_LEN");
                            updateDevice.resetSleepLogData();
                            updateDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
                            return updateDevice.getSleepLogData();
                        }
                    }

                    break;

                case 1:
                    // data[1]~[2] means packet seq, then every 4 bytes is a raw log record
                    // a record led by 0xFE is logged as is, others hold two (9-bit minutes, 7-bit value) pairs
                    if (updateDevice.getSleepLogData() != null && updateDevice.getSleepLogData().PartialRawDataArray != null && null != data && (data.length == 7 || data.length == 11 || data.length == 15 || data.length == 19) && (data[0] == (byte) 0x13)) {

                        GlanceStatus.SleepLogData sleepLogData = updateDevice.getSleepLogData();
                        int packetSeq = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);

                        // Version 1 records are 4 bytes at offsets 3, 7, 11 and 15. Packet
                        // sequence p fills slots (p-1)*4 onwards.
                        for (int i = 3; i < data.length; i += 4) {

                            byte[] data_b = new byte[4];
                            System.arraycopy(data, i, data_b, 0, data_b.length);

                            // 0xFE records are time stamps, so only the others have their
                            // minute/value pairs decoded into the debug log.
                            if ((data_b[0] & 0xFF) == 254) {
                                Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x", data_b[0], data_b[1], data_b[2], data_b[3]));
                            } else {
                                Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, %d mins, %d, %d mins, %d",
                                        data_b[0], data_b[1], data_b[2], data_b[3],
                                        ((data_b[0] & 0xFF) << 1) | ((data_b[1] & 0x80) >> 7), data_b[1] & 0x7F,
                                        ((data_b[2] & 0xFF) << 1) | ((data_b[3] & 0x80) >> 7), data_b[3] & 0x7F));
                            }

                            // As in the sport log, the resend slot is derived from the packet
                            // sequence plus the running partial index.
                            int mSeq = (packetSeq - 1) * 4 + sleepLogData.mPartialSeqLogIndex;

                            Log.d(TAG, "mSeq=" + mSeq + ", mPartialSeqLogIndex=" + sleepLogData.mPartialSeqLogIndex + ", array size=" + sleepLogData.PartialRawDataArray.size());

                            if (sleepLogData.mPartialSeqLogIndex < sleepLogData.PartialRawDataArray.size()) {
                                GlanceStatus.RawData rawData = sleepLogData.PartialRawDataArray.get(sleepLogData.mPartialSeqLogIndex);
                                rawData.mSeq = mSeq;
                                rawData.rawData = new byte[4];
                                System.arraycopy(data_b, 0, rawData.rawData, 0, rawData.rawData.length);
                            }
                            sleepLogData.mPartialSeqLogIndex++;
                            sleepLogData.mCurrentLogIndex++;
                        }

                    } else if (updateDevice.getSleepLogData() != null && updateDevice.getSleepLogData().RawDataArray != null && null != data && (data.length == 7 || data.length == 11 || data.length == 15 || data.length == 19) && (data[0] == (byte) 0x13)) {

                        GlanceStatus.SleepLogData sleepLogData = updateDevice.getSleepLogData();
                        int packetSeq = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);
                        int sleepIndex = 0;

                        for (int i = 3; i < data.length; i += 4) {

                            byte[] data_b = new byte[4];
                            System.arraycopy(data, i, data_b, 0, data_b.length);

                            if ((data_b[0] & 0xFF) == 254) {
                                Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x", data_b[0], data_b[1], data_b[2], data_b[3]));
                            } else {
                                Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, %d mins, %d, %d mins, %d",
                                        data_b[0], data_b[1], data_b[2], data_b[3],
                                        ((data_b[0] & 0xFF) << 1) | ((data_b[1] & 0x80) >> 7), data_b[1] & 0x7F,
                                        ((data_b[2] & 0xFF) << 1) | ((data_b[3] & 0x80) >> 7), data_b[3] & 0x7F));
                            }

                            // Example: packet sequence 1 fills slots 0..3, and sequence 4 fills
                            // slots 12..15.
                            int mSeq = (packetSeq - 1) * 4 + sleepIndex;

                            Log.d(TAG, "parseSleep, mCurrentLogIndex=" + sleepLogData.mCurrentLogIndex + ", sleepIndex=" + sleepIndex);
                            Log.d(TAG, "mSeq=" + mSeq + ", array size=" + sleepLogData.RawDataArray.size());

                            if (mSeq >= 0 && mSeq < sleepLogData.RawDataArray.size()) {
                                GlanceStatus.RawData rawData = sleepLogData.RawDataArray.get(mSeq);
                                rawData.mSeq = mSeq;
                                rawData.rawData = new byte[4];
                                System.arraycopy(data_b, 0, rawData.rawData, 0, rawData.rawData.length);
                            }
                            sleepLogData.mCurrentSeq = mSeq;
                            sleepLogData.mCurrentLogIndex++;
                            sleepIndex++;
                        }

                    } else {
                        if (updateDevice.getSleepLogData() != null && updateDevice.getSleepLogData().RawDataArray == null) {
                            Log.e(TAG, "parseReplyGetSleepLogDataPacket  RawDataArray is null");
                        } else {
                            Log.e(TAG, "parseReplyGetSleepLogDataPacket  ERROR_INCORRECT_RESPONSE_LEN");
                            updateDevice.resetSleepLogData();
                            updateDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
                            return updateDevice.getSleepLogData();
                        }
                    }

                    break;

                default:
                    Log.e(TAG, "parseReplyGetSleepLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");
                    updateDevice.resetSleepLogData();
                    updateDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                    return updateDevice.getSleepLogData();
            }
        }

        // The resend round completes on a full partial array or on reaching the announced count.
        // The check is skipped when no round is active.
        boolean isReceivedAllPartialRawData = isReceivedAllRawData(updateDevice.getSleepLogData().PartialRawDataArray, false);

        Log.d(TAG, "parseReplyGetSleepLogDataPacket  isReceivedAllPartialRawData=" + isReceivedAllPartialRawData + ",  mPartialSeqLogIndex=" + updateDevice.getSleepLogData().mPartialSeqLogIndex + ",  mPartialSeqTotalCount=" + updateDevice.getSleepLogData().mPartialSeqTotalCount);

        if (isReceivedAllPartialRawData || updateDevice.getSleepLogData().mPartialSeqLogIndex >= updateDevice.getSleepLogData().mPartialSeqTotalCount) {

            int crc16PartialSeq = Utils.Crc16(updateDevice.getSleepLogData().PartialRawDataArray);

            Log.d(TAG, String.format("CHECKSUM parseReplyGetSleepLogDataPacket Calc Partial CRC16 0x%04x", crc16PartialSeq));

            Log.d(TAG, String.format("CHECKSUM parseReplyGetSleepLogDataPacket Device Partial CRC16 0x%04x", updateDevice.getSleepLogData().mPartialSeqCrc16));

            // A partial CRC mismatch costs one retry. On the sixth consecutive failure the
            // transfer is abandoned, the raw data reset and the stored sleep data flushed.
            if (crc16PartialSeq != updateDevice.getSleepLogData().mPartialSeqCrc16) {
                if ((++updateDevice.getSleepLogData().mRetry) <= 5) {       // limit try 5 times
                    Log.e(TAG, "parseReplyGetSleepLogDataPacket CRC16 not matched retry:" + updateDevice.getSleepLogData().mRetry);
                    updateDevice.getSleepLogData().mMissedSeq = getMissedSeq(updateDevice.getSleepLogData().RawDataArray);
                    Log.e(TAG, "Partial retry Found missed seq packet no:" + updateDevice.getSleepLogData().mMissedSeq);
                } else {
                    Log.e(TAG, "parseReplyGetSleepLogDataPacket CRC16 not matched max retry met");
                    updateDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
                    updateDevice.getSleepLogData().resetRawData(); //if max retry is met, clean data
                    updateDevice.getSleepLogData().mMissedSeq = -1;
                    updateDevice.flushRawSleepData();
                }
                return updateDevice.getSleepLogData();
            } else {
                // Copy Partial data into raw data
                copyPartialRawToRawData(updateDevice.getSleepLogData().PartialRawDataArray, updateDevice.getSleepLogData().RawDataArray);

                // Reset for flow move back to Raw flow if missed packet is not received yet
                updateDevice.getSleepLogData().PartialRawDataArray = null;
                updateDevice.getSleepLogData().mPartialSeqTotalCount = 0;
                updateDevice.getSleepLogData().mPartialSeqLogIndex = -1;
                updateDevice.getSleepLogData().mRetry = 0;
            }

            // Move down to Raw flow for next process
            if (!isReceivedAllRawData(updateDevice.getSleepLogData().RawDataArray, true)) {
                updateDevice.getSleepLogData().mMissedSeq = getMissedSeq(updateDevice.getSleepLogData().RawDataArray);
                Log.e(TAG, "Partial Found missed seq packet no:" + updateDevice.getSleepLogData().mMissedSeq);

                return updateDevice.getSleepLogData();
            }
        }

        // Raw flow
        boolean isReceivedAllRawData = isReceivedAllRawData(updateDevice.getSleepLogData().RawDataArray, true);

        Log.d(TAG, "parseReplyGetSleepLogDataPacket  mCurrentLogIndex=" + updateDevice.getSleepLogData().mCurrentLogIndex + ",mCurrentSeq=" + updateDevice.getSleepLogData().mCurrentSeq + ",  mTotalCount=" + updateDevice.getSleepLogData().mTotalCount + ",  isReceivedAllRawData=" + isReceivedAllRawData);

        // The wait ends when all slots are filled, when as many records have arrived as announced,
        // or when the last slot number has been seen. Otherwise null is returned below.
        if (isReceivedAllRawData || updateDevice.getSleepLogData().mCurrentLogIndex >= updateDevice.getSleepLogData().mTotalCount || updateDevice.getSleepLogData().mCurrentSeq + 1 >= updateDevice.getSleepLogData().mTotalCount) {

            if (isReceivedAllRawData) {
                updateDevice.getSleepLogData().mMissedSeq = -1;

                int crc16 = Utils.Crc16(updateDevice.getSleepLogData().RawDataArray);
                Log.d(TAG, String.format("CHECKSUM parseReplyGetSleepLogDataPacket Calc CRC16 0x%04x", crc16));

                Log.d(TAG, String.format("CHECKSUM parseReplyGetSleepLogDataPacket Device CRC16 0x%04x", updateDevice.getSleepLogData().mCrc16));

                if (crc16 == updateDevice.getSleepLogData().mCrc16) {
                    Log.d(TAG, "parseReplyGetSleepLogDataPacket Sleep data received");

                    // The selector is passed through as the second argument, which
                    // convertSleepPduToLogData does not read when building minutes.
                    convertSleepPduToLogData(updateDevice, command);

                    updateDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyGetSleepLogDataPacket  ERROR_INCORRECT_CHECKSUM");
                    updateDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
                }
                return updateDevice.getSleepLogData();
            }
            // Gaps remain. mCurrentSeq is set to 0, unlike -1 in the sport log, and the first
            // missing slot is reported.
            updateDevice.getSleepLogData().mCurrentSeq = 0;
            updateDevice.getSleepLogData().mMissedSeq = getMissedSeq(updateDevice.getSleepLogData().RawDataArray);
            Log.e(TAG, "Raw Found missed seq packet no:" + updateDevice.getSleepLogData().mMissedSeq);

            return updateDevice.getSleepLogData();
        }

        return null;
    }


    /**
     * Reply to the sleep acknowledgement, opcode 0x14 (ID_REPLY_ACK_GET_SLEEP_LOG_DATA). It is 1
     * byte for -1/0 and 2 bytes with status for 1.
     */
    public GlanceStatus.ErrorResponse parseReplySetAckSleepGetLogDataPacket(byte[] data, int command) {

        GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        // Commands -1 and 0 expect a 1-byte reply, command 1 expects a 2-byte reply
        boolean Rlen = data != null && ((command == (-1) || command == (0)) ? data.length == 1 : command == (1) && data.length == 2);
        // A null packet, a wrong length and a wrong opcode all give ERROR_INCORRECT_RESPONSE_LEN.
        // An unknown selector fails the length test first, so the final else is not reached.
        if (data == null || !Rlen || !(data[0] == (0x14))) {
            // Length or header is wrong
            Log.e(TAG, "parseReplySetAckSleepGetLogDataPacket error");
            mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        } else if (command == (-1) || command == (0)) {
            mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
        } else if (command == (1)) {
            byte error = data[1];
            if (error == (0))
                mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            else {
                Log.e(TAG, "parseReplySetAckSleepGetLogDataPacket Device returns error=" + error);
                mRet = parseErrorResponse(error);
            }
        } else {
            Log.e(TAG, "parseReplySetAckSleepGetLogDataPacket ERROR_COMMAND_NOT_SUPPORTED");
            mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        }

        return mRet;
    }


    /**
     * Collects voltage samples from 0xFF packets. Data packets add samples and return null, a DONE
     * packet finishes the transfer, and anything else resets it with a length error.
     */
    public GlanceStatus.VoltageLogData parseReplyGetVoltageLog(byte[] data, GlanceDeviceList.GlanceDevice device) {

        GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        // The DONE test comes first because a 5-byte DONE packet would otherwise also match the
        // 5-byte data packet shape.
        if (data != null && data.length == 5
                && data[1] == (0x44)
                && data[2] == (0x4F)
                && data[3] == (0x4E)
                && data[4] == (0x45)//D O N E
                && data[0] == ((byte) 0xFF)) {

            // Done
            Log.d(TAG, "Voltage Log: Received DONE");
            // A DONE that arrives while the log is already done starts a fresh, empty result. A
            // repeated request therefore does not return stale samples.
            if (device.getVoltageLogData().isDone == true) {
                device.resetVoltageLogData();
            }
            device.getVoltageLogData().isDone = true;
            device.getVoltageLogData().mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            return device.getVoltageLogData();

        } else if (data != null && (data.length == 5 || data.length == 9 || data.length == 13 || data.length == 17)
                && data[0] == ((byte) 0xFF)) {
            // The first data packet after a finished transfer clears the old samples before adding
            // new ones.
            if (device.getVoltageLogData().isDone == true) {
                device.getVoltageLogData().isDone = false;
                device.resetVoltageLogData();
            }

            int i = 1;
            while (i < data.length) {
                byte[] voltageByte = new byte[4];
                System.arraycopy(data, i, voltageByte, 0, voltageByte.length);
                i += 4;
                // Mode Change check
                if ((voltageByte[2] & 0x0C) > 0) {
                    Log.d(TAG, "Voltage Log: Mode Change");
                    continue;
                }
                GlanceStatus glanceStatus = new GlanceStatus();
				GlanceStatus.VoltageData newVoltageData = glanceStatus.new VoltageData();
                // The ADC value is 12 bits (byte 2 low nibble, then byte 3). Because flagged
                // records are skipped, the stored value stays within 0..1023.
                newVoltageData.mADC = (voltageByte[2] & 0x0F) << 8;
                newVoltageData.mADC += voltageByte[3] & 0xFF;

                // Integer arithmetic, dividing before multiplying by 6. Example: ADC 672 gives
                // 672*1200 = 806400, /1024 = 787, *6 = 4722 mV.
                newVoltageData.mMilliVoltage = newVoltageData.mADC * 1200 / 1024 * 6;

                // Month is the top nibble of byte 0. Day spans byte 0 low nibble and byte 1 high
                // nibble, and hour spans byte 1 low nibble and byte 2 high nibble. No minutes are
                // sent, so entries are hourly.
                newVoltageData.mMonth = (voltageByte[0] & 0xF0) >> 4;
                newVoltageData.mDay = (voltageByte[0] & 0x0F) << 4;
                newVoltageData.mDay += (voltageByte[1] & 0xF0) >> 4;
                newVoltageData.mHour = (voltageByte[1] & 0x0F) << 4;
                newVoltageData.mHour += (voltageByte[2] & 0xF0) >> 4;

                device.getVoltageLogData().getVoltageData().add(newVoltageData);

                String voltageString = String.format("%02d-%02d %02d:00 adc: %d = %dmV\n", newVoltageData.mMonth, newVoltageData.mDay, newVoltageData.mHour, newVoltageData.mADC, newVoltageData.mMilliVoltage);
                Log.d(TAG, "Voltage Log: " + voltageString);
            }
            // Null tells the caller to keep reading; only DONE or an invalid packet returns the
            // log.
            return null;

        } else {
            Log.d(TAG, "Voltage Log: Invalid length");
            // On an invalid packet the log is reset and marked done, so the next data packet
            // starts a fresh collection rather than appending.
            device.resetVoltageLogData();
            device.getVoltageLogData().isDone = true;
            device.getVoltageLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;

            return device.getVoltageLogData();
        }

    }



    /**
     * Sport type of an 8-byte ProRun record: the top 2 bits of byte 0, giving 0..3. An index past
     * the enum falls back to the first constant, as does a malformed record.
     */
    private GlanceStatus.ProRunSportType parserProRunSportType(byte[] value) {

        if (value == null || value.length != 8) {
            Log.e(TAG, "parserFirstValue data is null or data length is not equal 4");
            return GlanceStatus.ProRunSportType.values()[0];
        }
        int idx = (value[0] & 0xC0) >> 6;
        idx = idx >= GlanceStatus.ProRunSportType.values().length ? 0 : idx;

        return GlanceStatus.ProRunSportType.values()[idx];
    }

    /**
     * Step value of a ProRun record, taken unsigned from byte 1 (0..255). A malformed record gives
     * 0.
     */
    private long parserProRunStep(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserSecondValue data is null or data length is not equal 4");
            return 0;
        }

        return value[1] & 0xFF;
    }

    /**
     * Cadence value: the low 6 bits of byte 0, the bits left after the sport type. Example: 0x4A
     * gives type 1 and cadence 10.
     */
    private long parserProRunCadence(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserProRunCadence data is null or data length is not equal 4");
            return 0;
        }

        return value[0] & 0x3F;
    }

    /**
     * Big-endian 16-bit value from bytes 2..3, unlike the little-endian headers. Example: 0x01,
     * 0x2C give 300.
     */
    private long parserProRunSum(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserProRunSum data is null or data length is not equal 4");
            return 0;
        }

        return (value[2] & 0xFF) << 8 | (value[3] & 0xFF);
    }

    /**
     * Big-endian 16-bit value from bytes 4..5.
     */
    private long parserProRunAvgPeak(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserProRunAvgPeak data is null or data length is not equal 4");
            return 0;
        }

        return (value[4] & 0xFF) << 8 | (value[5] & 0xFF);
    }

    /**
     * Big-endian 16-bit value from bytes 6..7.
     */
    private long parserProRunAvgValley(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserProRunAvgValley data is null or data length is not equal 4");
            return 0;
        }

        return (value[6] & 0xFF) << 8 | (value[7] & 0xFF);
    }

    /**
     * Turns validated 8-byte ProRun records into one-minute ProRunData entries. 0xFE records open
     * a session and set its clock. 0xFD records carry the session duration, used to trim the final
     * minute. Every other record becomes a minute, but only RUN minutes are kept.
     */
    public void convertProRunPduToLogData(GlanceDeviceList.GlanceDevice device, int count) {

        long startUTCTime = 0;
        // Session ids start at -1 and increase with each usable time stamp, so the first session
        // is 0.
        int sessionIndex = -1;
        boolean isFirstRecord = false;

        ArrayList<GlanceStatus.RawData> rawData = device.getProRunLogData().RawDataArray;

        for (int i = 0; i < rawData.size(); i++) {
            GlanceStatus.RawData rawSingleData = rawData.get(i);

            // Timestamp Head
            if (rawSingleData.rawData[0] == (byte) 0xFE) {
                // A zero time means the stamp could not be converted. The session counter then
                // stays put and no acknowledgement point is set.
                startUTCTime = parserProRunDataStartTime(rawSingleData.rawData);
                if (startUTCTime != 0) {
                    device.setAckProRunTimeStamp(rawSingleData.rawData);
                    sessionIndex++;
                    isFirstRecord = true;
                }
            } else if (rawSingleData.rawData[0] == (byte)0xFD) {
                // Session Head

                // Duration: 4-bit hours, 6-bit minutes, 6-bit seconds
                int timeHour = (rawSingleData.rawData[1] & 0x0F0) >> 4;
                int tmp = (rawSingleData.rawData[1] & 0x00F) << 2;
                int timeMin = (tmp | (rawSingleData.rawData[2] & 0x0C0) >> 6);
                int timeSec = rawSingleData.rawData[2] & 0x03F;
                int duration = (timeHour * 60) + timeMin + ((timeSec > 0) ? 1 : 0);
                int numberOfData = 0;
                ArrayList<GlanceStatus.ProRunData> proRunData = device.getProRunLogData().getRunProRunData();
                if (proRunData != null && proRunData.size() > 0) {
                    // Counts the trailing RUN entries that belong to the current session, scanning
                    // back until another session id appears.
                    for (int j = proRunData.size() -1; j >= 0; j--) {
                        if (proRunData.get(j).mSessionId == sessionIndex) {
                            numberOfData++;
                        } else {
                            break;
                        }
                    }
                }
                // Only when the count matches the duration is the last minute shortened to its
                // real seconds. Example: 15 s gives an end 15,000 ms after that minute's start.
                if (numberOfData == duration) {
                    GlanceStatus.ProRunData singleData = proRunData.get(proRunData.size() - 1);
                    singleData.mEndUTCTime = singleData.mStartUTCTime + (timeSec * 1000);
                    proRunData.set(proRunData.size() - 1, singleData);
                } else {
                    Log.e(TAG, "ProRun Duration doesn't match the number of Prorun data");
                }
            } else {
                    // Minutely Data
                    if (startUTCTime != 0) {
                        GlanceStatus.ProRunSportType sportType = parserProRunSportType(rawSingleData.rawData);
                        GlanceStatus glanceStatus = new GlanceStatus();

                        GlanceStatus.ProRunData proRunData = glanceStatus.new ProRunData();

                        proRunData.setValues(sportType, parserProRunStep(rawSingleData.rawData),
                                parserProRunCadence(rawSingleData.rawData),
                                parserProRunSum(rawSingleData.rawData),
                                parserProRunAvgPeak(rawSingleData.rawData),
                                parserProRunAvgValley(rawSingleData.rawData));
                        // Each minute spans startUTCTime+1 ms to startUTCTime+60,000 ms. The clock
                        // advances even for minutes of other sport types, which are then not
                        // stored.
                        proRunData.mEndUTCTime = startUTCTime + 60 * 1000;
                        proRunData.mStartUTCTime = startUTCTime + 1;
                        proRunData.mSessionId = sessionIndex;
                        startUTCTime = proRunData.mEndUTCTime;
                        if (sportType == GlanceStatus.ProRunSportType.RUN) {
                            // The first RUN minute after a time stamp opens the session and closes
                            // the previous one, but only when the list already holds more than one
                            // entry.
                            if (isFirstRecord == true) {
                                isFirstRecord = false;
                                proRunData.mFirstRecordInSession = true;
                                if (device.getProRunLogData().getRunProRunData() != null && device.getProRunLogData().getRunProRunData().size() > 1) {
                                    device.getProRunLogData().getRunProRunData().get(device.getProRunLogData().getRunProRunData().size() - 1).mEndRecordInSession = true;
                                }
                            }

                            device.getProRunLogData().getRunProRunData().add(proRunData);
                        }
                    } else {
                        if (startUTCTime == 0) {
                            Log.e(TAG, "convertProRunPduToLogData startUTCTime is zero");
                        }
                    }
            }
        }
        device.getProRunLogData().postProcessProRunData();
    }

    /**
     * Decodes a ProRun time stamp with the same bit layout as the sleep and posture stamps. Year
     * offset (4 bits), month, day, hour and minute are passed to Utils.convertTimeToTimestamp.
     */
    public long parserProRunDataStartTime(byte[] value) {
        byte sixYear = (byte) ((value[1] & 0xF0) >> 4);
        byte month = (byte) (value[1] & 0x0F);
        byte day = (byte) ((value[2] & 0xF8) >> 3);
        byte hour = (byte) (((value[2] & 0x07) << 2) | ((value[3] & 0xC0) >> 6));
        byte minute = (byte) (value[3] & 0x3F);

        long startUTCTime = Utils.convertTimeToTimestamp(2016 + sixYear, month, day, hour, minute);
        Log.d(TAG, "parserProRunDataStartTime startUTCTime:" + startUTCTime);
        return startUTCTime;
    }



    /**
     * Parser get ProRun log data PDU if response error from device.
     * @param value   Raw data of ProRun log data received.
     * @param device  Glance device instance we want to get parameter and update log data.
     * @param command The command detected by first byte in PDUs.
     * @return ProRunLogData instance which updated by new received packet.
     */
    public GlanceStatus.ProRunLogData parseReplyGetProRunLogDataPacket(byte[] value, GlanceDeviceList.GlanceDevice device, int command) {

        // Handles one packet of a ProRun log, opcode 21 (0x15). A 6-byte header with a status byte
        // sizes the transfer. Data packets carry one or two 8-byte records addressed by packet
        // sequence. Completion uses the shared partial-resend, CRC16 and gap logic, and only
        // selectors -1 and 1 are supported.
        boolean isStartTransfer = false;

        // Check if start transfer PDU.
        if ((command == -1 || command == 1) &&
                value.length == 6) {
            isStartTransfer = true;
        }

        if (value != null && isStartTransfer && value[0] == 21) {

            if (command != -1 && command != 1) {
                Log.e(TAG, "parseReplyGetProRunLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");
                device.resetProRunLogData();
                device.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                return device.getProRunLogData();
            }

            // The header always carries a status byte at index 1, for both selector -1 and
            // selector 1. A non-zero status resets the log.
            if (value[1] != 0) {
                Log.e(TAG, "parseReplyGetProRunLogDataPacket Device returns error=" + value[1]);
                device.resetProRunLogData();
                device.getProRunLogData().mRet = parseErrorResponse(value[1]);
                return device.getProRunLogData();
            }

            // Check if need send partial
            if (device.getProRunLogData() != null && device.getProRunLogData().mMissedSeq != -1) {
                // Partial ProRun log header
                device.getProRunLogData().mPartialSeqCrc16 = ((value[5] & 0x0FF) << 8) + (value[4] & 0x0FF);
                device.getProRunLogData().mPartialSeqTotalCount = ((value[3] & 0x0FF) << 8) + (value[2] & 0x0FF);
                device.getProRunLogData().mPartialSeqLogIndex = 0;
                Log.d(TAG, String.format("parseReplyGetProRunLogDataPacket mPartialSeqCrc16: 0x%04x", device.getProRunLogData().mPartialSeqCrc16));
                Log.d(TAG, "parseReplyGetProRunLogDataPacket mPartialSeqTotalCount:" + device.getProRunLogData().mPartialSeqTotalCount + ", mTotalCount=" + device.getProRunLogData().mTotalCount);
                if (device.getProRunLogData().mPartialSeqTotalCount > device.getProRunLogData().mTotalCount) {
                    Log.e(TAG, String.format("parseReplyGetProRunLogDataPacket mPartialSeqTotalCount:" + device.getProRunLogData().mPartialSeqTotalCount + " > mTotalCount:" + device.getProRunLogData().mTotalCount));
                }
                if (device.getProRunLogData().mPartialSeqTotalCount > 0xFFFF) device.getProRunLogData().mPartialSeqTotalCount = 0xFFFF;
                // Create required packets for total log data
                device.getProRunLogData().PartialRawDataArray = new ArrayList<>();
                for (int i = 0; i < device.getProRunLogData().mPartialSeqTotalCount; i++) {
                    GlanceStatus.RawData rawData = new GlanceStatus().new RawData();
                    device.getProRunLogData().PartialRawDataArray.add(rawData);
                }
            }
            else {
                // A fresh transfer: reset, then one pre-numbered empty slot per announced record.
                device.resetProRunLogData();
                // ProRun log header
                device.getProRunLogData().mCrc16 = ((value[5] & 0x0FF) << 8) + (value[4] & 0x0FF);
                device.getProRunLogData().mTotalCount = ((value[3] & 0x0FF) << 8) + (value[2] & 0x0FF);
                device.getProRunLogData().mCurrentSeq = -1;
                Log.d(TAG, "parseReplyGetProRunLogDataPacket mCrc16:" + device.getProRunLogData().mCrc16);
                Log.d(TAG, "parseReplyGetProRunLogDataPacket mTotalCount:" + device.getProRunLogData().mTotalCount);
                if (device.getProRunLogData().mTotalCount > 0xFFFF) device.getProRunLogData().mTotalCount = 0xFFFF;
                // Create required packets for total log data
                device.getProRunLogData().RawDataArray = new ArrayList<>();
                for (int i = 0; i < device.getProRunLogData().mTotalCount; i++) {
                    GlanceStatus.RawData rawData = new GlanceStatus().new RawData();
                    rawData.mSeq = i;
                    device.getProRunLogData().RawDataArray.add(rawData);
                }
            }
        }
        else {

            if (command != -1 && command != 1) {
                Log.e(TAG, "parseReplyGetProRunLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");
                device.resetProRunLogData();
                device.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                return device.getProRunLogData();
            }

            // Check if need send partial
            if (device.getProRunLogData() != null && device.getProRunLogData().PartialRawDataArray != null && value != null && (value.length == 11 || value.length == 19) && value[0] == 21) {

                int seq = 0;
                GlanceStatus.ProRunLogData logData = device.getProRunLogData();
                int packetSequence = ((value[2] & 0xFF) << 8) + ((value[1] & 0xFF) << 0);

                // Raw data - First packet
                byte[] logDataValue;
                for (int i=3; i < value.length; i+=8) {
                    logDataValue = new byte[8];
                    System.arraycopy(value, i, logDataValue, 0, logDataValue.length);

                    if ((logDataValue[0] & 0xFF) == 0xFE)
                    {
                        Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x," +
                                        "0x%02x, 0x%02x, 0x%02x, 0x%02x",
                                logDataValue[0], logDataValue[1], logDataValue[2],
                                logDataValue[3], logDataValue[4], logDataValue[5],
                                logDataValue[6], logDataValue[7]
                        ));
                    }
                    else
                    {
                        Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, %s , %d, %d, %d, %d, %d",
                                logDataValue[0], logDataValue[1], logDataValue[2], logDataValue[3], logDataValue[4], logDataValue[5], logDataValue[6], logDataValue[7],
                                parserProRunSportType(logDataValue).toString(), parserProRunCadence(logDataValue), parserProRunStep(logDataValue), parserProRunSum(logDataValue),
                                parserProRunAvgPeak(logDataValue), parserProRunAvgValley(logDataValue)));
                    }

                    // Each packet covers two slots. Example: packet sequence 5 with partial index
                    // 0 gives slot 8.
                    seq = ((packetSequence - 1) * 2) + logData.mPartialSeqLogIndex;
                    Log.d(TAG, "mSeq=" + seq + ", mPartialSeqLogIndex=" + logData.mPartialSeqLogIndex + ", array size=" + logData.PartialRawDataArray.size() );
                    if (logData.mPartialSeqLogIndex < logData.PartialRawDataArray.size()) {
                        GlanceStatus.RawData rawData = logData.PartialRawDataArray.get(logData.mPartialSeqLogIndex);
                        rawData.mSeq = seq;
                        rawData.rawData = new byte[8];
                        System.arraycopy(logDataValue, 0, rawData.rawData, 0, rawData.rawData.length);
                    }

                    logData.mPartialSeqLogIndex++;
                    logData.mCurrentLogIndex += 1;
                }
            }
            else if (device.getProRunLogData() != null && device.getProRunLogData().RawDataArray != null &&
                        value != null && (value.length == 11 || value.length ==19) && value[0] == 21) {

                int seq = 0;
                int proRunLogDataIndex = 0;

                GlanceStatus.ProRunLogData logData = device.getProRunLogData();

                // Raw data - First packet.
                int packetSequence = ((value[2] & 0xFF) << 8) + ((value[1] & 0xFF) << 0);
                byte[] logDataValue;

                for (int i = 3; i < value.length; i += 8) {

                    logDataValue = new byte[8];
                    System.arraycopy(value, i, logDataValue, 0, logDataValue.length);

                    if ((logDataValue[0] & 0xFF) == 0xFE)
                    {
                        Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x," +
                                        "0x%02x, 0x%02x, 0x%02x, 0x%02x",
                                logDataValue[0], logDataValue[1], logDataValue[2],
                                logDataValue[3], logDataValue[4], logDataValue[5],
                                logDataValue[6], logDataValue[7]
                        ));
                    }
                    else
                    {
                        Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, %s , %d, %d, %d, %d, %d",
                                logDataValue[0], logDataValue[1], logDataValue[2], logDataValue[3], logDataValue[4], logDataValue[5], logDataValue[6], logDataValue[7],
                                parserProRunSportType(logDataValue).toString(), parserProRunCadence(logDataValue), parserProRunStep(logDataValue), parserProRunSum(logDataValue),
                                parserProRunAvgPeak(logDataValue), parserProRunAvgValley(logDataValue)));
                    }

                    // Normal flow: packet sequence p fills slots 2(p-1) and 2(p-1)+1. Example:
                    // sequence 5 fills slots 8 and 9.
                    seq = ((packetSequence - 1) * 2) + proRunLogDataIndex;

                    Log.d(TAG, "parseReplyGetProRunLogDataPacket, mCurrentLogIndex=" + logData.mCurrentLogIndex +", proRunIndex=" + proRunLogDataIndex );
                    Log.d(TAG, "mSeq=" + seq + ", array size=" + logData.RawDataArray.size() );

                    if (seq >= 0 && seq < logData.RawDataArray.size()) {
                        GlanceStatus.RawData rawData = logData.RawDataArray.get(seq);
                        rawData.mSeq = seq;
                        rawData.rawData = new byte[8];
                        System.arraycopy(logDataValue, 0, rawData.rawData, 0, rawData.rawData.length);
                    }

                    logData.mCurrentSeq = seq;
                    logData.mCurrentLogIndex += 1;
                    proRunLogDataIndex += 1;
                }
            }
            else {
                // Data before any header is only logged. Malformed data during a transfer resets
                // it with a length error.
                if (device.getProRunLogData() != null && device.getProRunLogData().RawDataArray == null) {
                    Log.e(TAG, "parseReplyGetProRunLogDataPacket  RawDataArray is null");
                } else {
                    Log.e(TAG, "parseReplyGetProRunLogDataPacket  ERROR_INCORRECT_RESPONSE_LEN");
                    device.resetProRunLogData();
                    device.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
                    return device.getProRunLogData();
                }
            }
        }

        boolean isReceivedAllPartialRawData = isReceivedAllRawData(device.getProRunLogData().PartialRawDataArray,false);
        Log.d(TAG, "parseReplyGetProRunLogDataPacket  isReceivedAllPartialRawData=" + isReceivedAllPartialRawData + ",  mPartialSeqLogIndex=" + device.getProRunLogData().mPartialSeqLogIndex + ",  mPartialSeqTotalCount=" + device.getProRunLogData().mPartialSeqTotalCount );
        // The resend round ends when all resent slots are filled or the announced count has
        // arrived. Only then is the partial CRC16 checked.
        if (isReceivedAllPartialRawData || device.getProRunLogData().mPartialSeqLogIndex >= device.getProRunLogData().mPartialSeqTotalCount) {
            // Validate CRC16 before processing PDU
            int partialCalcCRC16 = Utils.Crc16(device.getProRunLogData().PartialRawDataArray);
            Log.d(TAG, String.format("CHECKSUM parseReplyGetProRunLogDataPacket Calc Partial CRC16 0x%04x", partialCalcCRC16));
            Log.d(TAG, String.format("CHECKSUM parseReplyGetProRunLogDataPacket Device Partial CRC16 0x%04x", device.getProRunLogData().mPartialSeqCrc16));
            if (partialCalcCRC16 != device.getProRunLogData().mPartialSeqCrc16) {
                // A mismatch costs one retry. After the fifth retry the next mismatch abandons the
                // log, resets raw data and flushes stored ProRun data.
                device.getProRunLogData().mRetry++;
                if (device.getProRunLogData().mRetry <= 5) {
                    Log.e(TAG, "parseReplyGetProRunLogDataPacket CRC16 not matched retry:" + device.getProRunLogData().mRetry);
                    device.getProRunLogData().mMissedSeq = getMissedSeq(device.getProRunLogData().RawDataArray);
                    Log.e(TAG, "Partial retry Found missed seq packet no:" + device.getProRunLogData().mMissedSeq);
                } else {
                    Log.e(TAG, "parseReplyGetProRunLogDataPacket CRC16 not matched max retry met");
                    device.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
                    device.getProRunLogData().resetRawData();
                    device.getProRunLogData().mMissedSeq = -1;
                    device.flushRawProRunData();
                }
                return device.getProRunLogData();
            }
            // A good resend is merged into the main slots and the round's counters are cleared, so
            // the next header can open a new round.
            copyPartialRawToRawData(device.getProRunLogData().PartialRawDataArray,device.getProRunLogData().RawDataArray);
            device.getProRunLogData().PartialRawDataArray = null;
            device.getProRunLogData().mPartialSeqTotalCount = 0;
            device.getProRunLogData().mPartialSeqLogIndex = -1;
            device.getProRunLogData().mRetry = 0;
            if (!isReceivedAllRawData(device.getProRunLogData().RawDataArray,true)) {
                device.getProRunLogData().mMissedSeq = getMissedSeq(device.getProRunLogData().RawDataArray);
                Log.e(TAG, "Partial Found missed seq packet no:" + device.getProRunLogData().mMissedSeq);
                return device.getProRunLogData();
            }
        }

        // Process Raw data from device
        boolean isReceivedAllData = isReceivedAllRawData(device.getProRunLogData().RawDataArray,true);
        Log.d(TAG, "parseReplyGetProRunLogDataPacket  mCurrentLogIndex=" + device.getProRunLogData().mCurrentLogIndex + ",mCurrentSeq=" + device.getProRunLogData().mCurrentSeq + ",  mTotalCount=" + device.getProRunLogData().mTotalCount + ",  isReceivedAllRawData=" + isReceivedAllData );
        // Waiting ends once every slot is filled, the arrival count reaches the total, or the last
        // slot number has been seen. Otherwise null is returned below.
        if (isReceivedAllData || (device.getProRunLogData().mCurrentLogIndex >= device.getProRunLogData().mTotalCount || (device.getProRunLogData().mCurrentSeq + 1) >= device.getProRunLogData().mTotalCount)) {

            if (isReceivedAllData) {
                device.getProRunLogData().mMissedSeq = -1;
                // Validate CRC16 before processing PDU
                int calcCRC16 = Utils.Crc16(device.getProRunLogData().RawDataArray);
                Log.d(TAG, String.format("CHECKSUM parseReplyGetProRunLogDataPacket Calc CRC16 0x%04x", calcCRC16));
                Log.d(TAG, String.format("CHECKSUM parseReplyGetProRunLogDataPacket Device CRC16 0x%04x", device.getProRunLogData().mCrc16));
                if (calcCRC16 == device.getProRunLogData().mCrc16) {
                    Log.d(TAG, "parseReplyGetProRunLogDataPacket ProRun data received");
                    // The selector is passed as convertProRunPduToLogData's count argument, which
                    // the conversion does not read.
                    convertProRunPduToLogData(device, command);
                    device.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyGetProRunLogDataPacket  ERROR_INCORRECT_CHECKSUM");
                    device.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
                }
            }
            else {
                // Gaps remain. mCurrentSeq goes to 0 and mMissedSeq names the first empty slot for
                // the caller to request.
                device.getProRunLogData().mCurrentSeq = 0;
                device.getProRunLogData().mMissedSeq = getMissedSeq(device.getProRunLogData().RawDataArray);
                Log.e(TAG, "Raw Found missed seq packet no:" + device.getProRunLogData().mMissedSeq);
            }
            return device.getProRunLogData();
        }
        return null;
    }

    /**
     * Parser Posture data session start time.
     * @param value Raw data of Posture log data received.
     * @return Time stamp in "long" format with 1970 format.
     */
    public long parserPostureDataStartTime(byte[] value)
    {
        // Year offset and month share byte 1 (4 bits each). Day takes byte 2 bits 7..3, and hour
        // spans byte 2 bits 2..0 plus byte 3 bits 7..6. Minute is byte 3 bits 5..0.
        int year            = ((value[1] & 0xF0) >> 4) + 2016;
        int month           = value[1] & 0x0F;
        int day             = (value[2] & 0xF8) >> 3;
        int hour            = ((value[2] & 0x07) << 2) | ((value[3] & 0xC0) >> 6);
        int minute          = value[3] & 0x3F;
        long startUTCTime   = Utils.convertTimeToTimestamp(year, month, day, hour, minute);

        Log.d(TAG, "parserPostureDataStartTime startUTCTime:" + startUTCTime);
        return startUTCTime;
    }

    /**
     * Convert received Posture raw data into Posture log data.
     * @param device  Glance device instance we want to get parameter and update log data.
     * @param command The command detected by first byte in PDUs.
     */
    public void convertPosturePduToLogData(GlanceDeviceList.GlanceDevice device, int command) {

        // Walks the validated 16-byte posture records in order. 0xFE records set the clock and
        // start a new session; every other record becomes one PostureData minute decoded by
        // setValue.
        ArrayList<GlanceStatus.RawData> rawArray = device.getPostureLogData().mRawDataArray;

        long startUTCTime = 0;
        int SessionId = -1;

        for (int i=0; i<rawArray.size(); i++) {
            GlanceStatus.RawData rawData = rawArray.get(i);
            // A non-zero stamp is also handed to the device as the acknowledgement point, and the
            // session id moves on.
            if (rawData.rawData[0] == (byte) 0xFE) {
                startUTCTime = parserPostureDataStartTime(rawData.rawData);
                if (startUTCTime != 0) {
                    device.setAckPostureTimeStamp(rawData.rawData);
                    SessionId += 1;
                }
            }
            else if(startUTCTime != 0){
                GlanceStatus.PostureData postureData = new GlanceStatus().new PostureData();
                // Each record spans one minute, startUTCTime+1 ms to startUTCTime+60,000 ms, and
                // the clock then moves on by a minute.
                postureData.mEndUTCTime = startUTCTime + 60000;
                postureData.mStartUTCTime = startUTCTime + 1;
                postureData.mSessionId = SessionId;
                postureData.setValue(rawData.rawData);

                startUTCTime += 60000;
                device.getPostureLogData().getPostureSecondCountArray().add(postureData);
            }
            else if (startUTCTime == 0) {
                Log.e(TAG, "convertPosturePduToLogData startUTCTime is zero");
            }
        }

        // Post-processing runs on the whole list after all records are placed.
        device.getPostureLogData().postProcessPostureData();
    }


    /**
     * Handles one packet of a posture log, opcode 26 (0x1A). A 6-byte header with a status byte
     * sizes the transfer, and each data packet carries one 16-byte record. The packet sequence
     * minus 1 gives the slot, and completion uses the shared resend, CRC16 and gap logic.
     */
    public GlanceStatus.PostureLogData parseReplyGetPostureLogDataPacket(byte[] pdu, GlanceDeviceList.GlanceDevice device, int pduType) {
        boolean isGetPostureLogDataPdu = true;
        // Only a 6-byte packet under selector -1 or 1 counts as a header. Every other packet is
        // routed to the data branch, even one with opcode 26.
        if ((pduType == -1
                || pduType == 1)
                && pdu != null && pdu.length == 6) {
            //isGetPostureLogDataPdu will be correct if above two conditions are matched - pdu type and length
        } else {
            isGetPostureLogDataPdu = false;
        }

        // Opcode 26 is the reply to get posture log data
        if ((pdu == null)
                ||
                (isGetPostureLogDataPdu == false) || pdu[0] != 26) {

            // Selectors other than -1 and 1 are refused for data packets as well, resetting the
            // posture log.
            if (pduType != -1
                    && pduType != 1) {
                Log.e(TAG, "parseReplyGetPostureLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");
                device.resetPostureLogData();
                device.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                return device.getPostureLogData();
            }

            // Resent packets may be 11 or 19 bytes. The copy below takes at most 16 bytes, so an
            // 11-byte packet leaves the last 8 bytes of its record zero.
            if (device.getPostureLogData() != null && device.getPostureLogData().mPartialRawDataArray != null
                    && pdu != null && (pdu.length == 11 || pdu.length == 19) && pdu[0] == 26) {
                GlanceStatus.PostureLogData postureLog = device.getPostureLogData();
                final int sequence = (pdu[1] & 0xFF) | ((pdu[2] & 0xFF) << 8);

                int offset = 3;

                while (offset < pdu.length) {
                    byte[] partialRawData = new byte[16];
                    // Math.min keeps the copy inside the packet. With 11 bytes, offset 3 copies 8
                    // bytes and the loop then ends at offset 19.
                    System.arraycopy(pdu, offset, partialRawData, 0, Math.min(partialRawData.length, pdu.length - offset));
                    if (((int) partialRawData[0] & 0xFF) == 254) {
                        Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x"
                                , partialRawData[0], partialRawData[1], partialRawData[2], partialRawData[3]
                                , partialRawData[4], partialRawData[5], partialRawData[6], partialRawData[7]
                                , partialRawData[8], partialRawData[9], partialRawData[10], partialRawData[11]
                                , partialRawData[12], partialRawData[13], partialRawData[14], partialRawData[15]));
                    } else {
                        Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x"
                                , partialRawData[0], partialRawData[1], partialRawData[2], partialRawData[3]
                                , partialRawData[4], partialRawData[5], partialRawData[6], partialRawData[7]
                                , partialRawData[8], partialRawData[9], partialRawData[10], partialRawData[11]
                                , partialRawData[12], partialRawData[13], partialRawData[14], partialRawData[15]));
                    }

                    // A resent packet carries one record, placed as the full transfer places it:
                    // sequence 4 goes to slot 3.
                    int mSeq = sequence - 1;


                    Log.d(TAG, "mSeq=" + mSeq + ", mPartialSeqLogIndex=" + postureLog.mPartialSeqLogIndex + ", array size=" + postureLog.mPartialRawDataArray.size());
                    // Records past the slots announced by the resend header are counted but not
                    // stored.
                    if (postureLog.mPartialSeqLogIndex < postureLog.mPartialRawDataArray.size()) {
                        GlanceStatus.RawData rawData = postureLog.mPartialRawDataArray.get(postureLog.mPartialSeqLogIndex);
                        rawData.mSeq = mSeq;
                        rawData.rawData = new byte[16];
                        System.arraycopy(partialRawData, 0, rawData.rawData, 0, rawData.rawData.length);
                    }
                    postureLog.mPartialSeqLogIndex++;

                    offset += 16;
                    postureLog.mCurrentLogIndex++;
                }
            } else if (device.getPostureLogData() != null && device.getPostureLogData().mRawDataArray != null
                    && pdu != null && pdu.length == 19 && pdu[0] == 26) {
                GlanceStatus.PostureLogData postureLog = device.getPostureLogData();
                final int sequence = (pdu[1] & 0xFF) | ((pdu[2] & 0xFF) << 8);

                int postureIndex = 0;
                int offset = 3;

                while (offset < pdu.length) {
                    byte[] partialRawData = new byte[16];
                    System.arraycopy(pdu, offset, partialRawData, 0, partialRawData.length);
                    if (((int) partialRawData[0] & 0xFF) == 254) {
                        Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x"
                                , partialRawData[0], partialRawData[1], partialRawData[2], partialRawData[3]
                                , partialRawData[4], partialRawData[5], partialRawData[6], partialRawData[7]
                                , partialRawData[8], partialRawData[9], partialRawData[10], partialRawData[11]
                                , partialRawData[12], partialRawData[13], partialRawData[14], partialRawData[15]));
                    } else {
                        Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x"
                                , partialRawData[0], partialRawData[1], partialRawData[2], partialRawData[3]
                                , partialRawData[4], partialRawData[5], partialRawData[6], partialRawData[7]
                                , partialRawData[8], partialRawData[9], partialRawData[10], partialRawData[11]
                                , partialRawData[12], partialRawData[13], partialRawData[14], partialRawData[15]));
                    }

                    // With one record per packet, postureIndex is 0, so the slot is sequence - 1.
                    // Example: sequence 1 fills slot 0.
                    int mSeq = (sequence - 1) * 1 + postureIndex;

                    Log.d(TAG, "parseReplyGetPostureLogDataPacket, mCurrentLogIndex=" + postureLog.mCurrentLogIndex + ", postureIndex=" + postureIndex);
                    Log.d(TAG, "mSeq=" + mSeq + ", array size=" + postureLog.mRawDataArray.size());
                    if (mSeq >= 0 && mSeq < postureLog.mRawDataArray.size()) {
                        GlanceStatus.RawData rawData = postureLog.mRawDataArray.get(mSeq);
                        rawData.mSeq = mSeq;
                        rawData.rawData = new byte[16];
                        System.arraycopy(partialRawData, 0, rawData.rawData, 0, rawData.rawData.length);
                    }
                    postureLog.mCurrentSeq = mSeq;

                    offset += 16;
                    postureLog.mCurrentLogIndex++;
                    postureIndex++;
                }
            } else if (device.getPostureLogData() == null || device.getPostureLogData().mRawDataArray != null) {
                Log.e(TAG, "parseReplyGetPostureLogDataPacket  ERROR_INCORRECT_RESPONSE_LEN");
                device.resetPostureLogData();
                device.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
                return device.getPostureLogData();
            } else {
                Log.e(TAG, "parseReplyGetPostureLogDataPacket  RawDataArray is null");
            }
        } else {
            if (pduType != -1
                    && pduType != 1) {
                Log.e(TAG, "parseReplyGetPostureLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");
                device.resetPostureLogData();
                device.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                return device.getPostureLogData();
            }

            // The header's status byte must be 0. Any device error resets the log and returns its
            // mapped error.
            if (pdu[1] != 0) {
                Log.e(TAG, "parseReplyGetPostureLogDataPacket Device returns error=" + pdu[1]);
                device.resetPostureLogData();
                device.getPostureLogData().mRet = parseErrorResponse(pdu[1]);
                return device.getPostureLogData();
            }

            // A pending gap turns this header into the start of a resend round covering only the
            // announced records.
            if (device.getPostureLogData() != null && device.getPostureLogData().mMissedSeq != -1) {
                device.getPostureLogData().mPartialSeqCrc16 = ((pdu[5] & 0xFF) << 8) | (pdu[4] & 0xFF);
                device.getPostureLogData().mPartialSeqTotalCount = ((pdu[3] & 0xFF) << 8) | (pdu[2] & 0xFF);
                device.getPostureLogData().mPartialSeqLogIndex = 0;

                Log.d(TAG, String.format("parseReplyGetPostureLogDataPacket mPartialSeqCrc16: 0x%04x", device.getPostureLogData().mPartialSeqCrc16));
                Log.d(TAG, "parseReplyGetPostureLogDataPacket mPartialSeqTotalCount:" + device.getPostureLogData().mPartialSeqTotalCount + ", mTotalCount=" + device.getPostureLogData().mTotalCount);
                if (device.getPostureLogData().mPartialSeqTotalCount > device.getPostureLogData().mTotalCount) {
                    Log.e(TAG, String.format("parseReplyGetPostureLogDataPacket mPartialSeqTotalCount:" + device.getPostureLogData().mPartialSeqTotalCount + " > mTotalCount:" + device.getPostureLogData().mTotalCount));
                }

                // Cap the count at the 16-bit maximum
                if (device.getPostureLogData().mPartialSeqTotalCount > 65535) {
                    device.getPostureLogData().mPartialSeqTotalCount = 65535;
                }

                device.getPostureLogData().mPartialRawDataArray = new ArrayList<GlanceStatus.RawData>();
                for (int i = 0; i < device.getPostureLogData().mPartialSeqTotalCount; i++) {
                    GlanceStatus.RawData rawData = (new GlanceStatus()).new RawData();
                    //rawData.mSeq is not assigned for temporary,
                    //rawData.mSeq will be assigned once the partial data is written to target address.
                    device.getPostureLogData().mPartialRawDataArray.add(rawData);
                }
            } else {
                // A fresh transfer: the posture log is reset and one pre-numbered empty slot is
                // created per record.
                device.resetPostureLogData();
                device.getPostureLogData().mCrc16 = ((pdu[5] & 0xFF) << 8) | (pdu[4] & 0xFF);
                device.getPostureLogData().mTotalCount = ((pdu[3] & 0xFF) << 8) | (pdu[2] & 0xFF);
                device.getPostureLogData().mCurrentSeq = -1;

                Log.d(TAG, "parseReplyGetPostureLogDataPacket mCrc16:" + device.getPostureLogData().mCrc16);
                Log.d(TAG, "parseReplyGetPostureLogDataPacket mTotalCount:" + device.getPostureLogData().mTotalCount);

                // Cap the count at the 16-bit maximum
                if (device.getPostureLogData().mTotalCount > 65535) {
                    device.getPostureLogData().mTotalCount = 65535;
                }

                device.getPostureLogData().mRawDataArray = new ArrayList<GlanceStatus.RawData>();
                for (int i = 0; i < device.getPostureLogData().mTotalCount; i++) {
                    GlanceStatus.RawData rawData = (new GlanceStatus()).new RawData();
                    rawData.mSeq = i;
                    device.getPostureLogData().mRawDataArray.add(rawData);
                }
            }
        }

        // Partial Raw Data Check if received all data
        boolean isReceivedAllPartialRawData = isReceivedAllRawData(device.getPostureLogData().mPartialRawDataArray, false);
        Log.d(TAG, "parseReplyGetPostureLogDataPacket  isReceivedAllPartialRawData=" + isReceivedAllPartialRawData
                + ",  mPartialSeqLogIndex=" + device.getPostureLogData().mPartialSeqLogIndex
                + ",  mPartialSeqTotalCount=" + device.getPostureLogData().mPartialSeqTotalCount);
        // The resend round finishes on a full partial array or once the announced count has
        // arrived. Only then is the partial CRC16 checked against the header.
        if (isReceivedAllPartialRawData || (device.getPostureLogData().mPartialSeqLogIndex >= device.getPostureLogData().mPartialSeqTotalCount)) {
            //filled in rawDataArray here
            //copy to rawDataArray
            int calcCrc16 = Utils.Crc16(device.getPostureLogData().mPartialRawDataArray);
            Log.d(TAG, String.format("CHECKSUM parseReplyGetPostureLogDataPacket Calc Partial CRC16 0x%04x", calcCrc16));
            Log.d(TAG, String.format("CHECKSUM parseReplyGetPostureLogDataPacket Device Partial CRC16 0x%04x", device.getPostureLogData().mPartialSeqCrc16));
            if (calcCrc16 != device.getPostureLogData().mPartialSeqCrc16) {

                //Do the re-try if the checksum failed
                device.getPostureLogData().mRetry++;
                // Up to 5 retries are allowed; the sixth consecutive mismatch abandons the log and
                // flushes stored posture data.
                if (device.getPostureLogData().mRetry <= 5) {
                    Log.e(TAG, "parseReplygetPostureLogDataPacket CRC16 not matched retry:" + device.getPostureLogData().mRetry);
                    device.getPostureLogData().mMissedSeq = getMissedSeq(device.getPostureLogData().mRawDataArray);
                    Log.e(TAG, "Partial retry Found missed seq packet no:" + device.getPostureLogData().mMissedSeq);
                } else {
                    Log.e(TAG, "parseReplyGetPostureLogDataPacket CRC16 not matched max retry met");
                    device.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;

                    //Flush data
                    device.getPostureLogData().resetRawData();
                    device.getPostureLogData().mMissedSeq = -1;
                    device.flushRawPostureData();
                }
                return device.getPostureLogData();
            } else {
                // A good resend is merged into the main slots. Clearing the round's state sends
                // the next header back to the normal flow unless a gap remains.
                copyPartialRawToRawData(device.getPostureLogData().mPartialRawDataArray, device.getPostureLogData().mRawDataArray);
                device.getPostureLogData().mPartialRawDataArray = null;
                device.getPostureLogData().mPartialSeqTotalCount = 0;
                device.getPostureLogData().mPartialSeqLogIndex = -1;
                device.getPostureLogData().mRetry = 0;

                if (!isReceivedAllRawData(device.getPostureLogData().mRawDataArray, true)) {
                    device.getPostureLogData().mMissedSeq = getMissedSeq(device.getPostureLogData().mRawDataArray);
                    Log.e(TAG, "Partial Found missed seq packet no:" + device.getPostureLogData().mMissedSeq);
                    return device.getPostureLogData();
                }
            }
        }

        // Raw Data Check if received all data
        boolean isReceivedAllRawData = isReceivedAllRawData(device.getPostureLogData().mRawDataArray, true);
        Log.d(TAG, "parseReplyGetPostureLogDataPacket  mCurrentLogIndex=" + device.getPostureLogData().mCurrentLogIndex
                + ",mCurrentSeq=" + device.getPostureLogData().mCurrentSeq
                + ",  mTotalCount=" + device.getPostureLogData().mTotalCount
                + ",  isReceivedAllRawData=" + isReceivedAllRawData);
        // Null means wait for more packets: no gap has been detected and neither counter has
        // reached the total.
        if (!isReceivedAllRawData
                && device.getPostureLogData().mCurrentLogIndex < device.getPostureLogData().mTotalCount
                && device.getPostureLogData().mCurrentSeq + 1 < device.getPostureLogData().mTotalCount) {
            //need to wait for the data coming in
            return null;
        } else if (isReceivedAllRawData) {
            device.getPostureLogData().mMissedSeq = -1;
            //Check CKSUM
            int calcCrc16 = Utils.Crc16(device.getPostureLogData().mRawDataArray);
            Log.d(TAG, String.format("CHECKSUM parseReplyGetPostureLogDataPacket Calc CRC16 0x%04x", calcCrc16));
            Log.d(TAG, String.format("CHECKSUM parseReplyGetPostureLogDataPacket Device CRC16 0x%04x", device.getPostureLogData().mCrc16));
            // The whole-log CRC16 must equal the header value before conversion. A mismatch keeps
            // the data and reports ERROR_INCORRECT_CHECKSUM.
            if (calcCrc16 != device.getPostureLogData().mCrc16) {
                Log.e(TAG, "parseReplyGetPostureLogDataPacket  ERROR_INCORRECT_CHECKSUM");
                device.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            } else {
                Log.d(TAG, "parseReplyGetPostureLogDataPacket Posture data received");
                convertPosturePduToLogData(device, pduType);
                device.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
        } else {
            // Gaps remain after the last expected packet. The first missing slot is reported for
            // the caller to request next.
            device.getPostureLogData().mCurrentSeq = 0;
            device.getPostureLogData().mMissedSeq = getMissedSeq(device.getPostureLogData().mRawDataArray);
            Log.e(TAG, "Raw Found missed seq packet no:" + device.getPostureLogData().mMissedSeq);
        }

        return device.getPostureLogData();
    }

    /**
     * Reply to the posture acknowledgement, opcode 27 (0x1B). It must be exactly 2 bytes (opcode
     * and status) under selector -1 or 1.
     */
    public GlanceStatus.ErrorResponse parseReplySetAckPostureLogDataPacket(byte[] pdu, int pduType) {
        boolean isGetPostureLogDataPdu = true;
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        if ((pduType == -1
                || pduType == 1)
                && pdu != null && pdu.length == 2) {
            //isGetPostureLogDataPdu will be correct if above two conditions are matched - pdu type and length
        } else {
            isGetPostureLogDataPdu = false;
        }

        // Opcode 27 is the reply to the posture log data acknowledgement
        if ((pdu == null)
                ||
                (isGetPostureLogDataPdu == false) || pdu[0] != 27) {
            Log.e(TAG, "parseReplySetAckPostureGetLogDataPacket error");
            responseError = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        } else {
            if (pduType != -1
                    && pduType != 1) {
                Log.e(TAG, "parseReplySetAckPostureGetLogDataPacket ERROR_COMMAND_NOT_SUPPORTED");
                responseError = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            } else {
                // Status 0 confirms the acknowledgement; any other value goes through
                // parseErrorResponse.
                if (pdu[1] == 0) {
                    responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetAckPostureGetLogDataPacket Device returns error=" + pdu[1]);
                    responseError = parseErrorResponse(pdu[1]);
                }
            }
        }
        return responseError;
    }

    /**
     * Reply to the ProRun acknowledgement, opcode 22 (0x16). It has the same 2-byte shape and
     * rules as the posture acknowledgement.
     */
    public GlanceStatus.ErrorResponse parseReplySetAckProRunGetLogDataPacket(byte[] pdu, int pduType) {
        boolean isGetPostureLogDataPdu = true;
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        if ((pduType == -1
                || pduType == 1)
                && pdu != null && pdu.length == 2) {
            //isGetPostureLogDataPdu will be correct if above two conditions are matched - pdu type and length
        } else {
            isGetPostureLogDataPdu = false;
        }

        // Opcode 22 is the reply to the ProRun log data acknowledgement
        if ((pdu == null)
                ||
                (isGetPostureLogDataPdu == false) || pdu[0] != 22) {
            Log.e(TAG, "parseReplySetAckProRunGetLogDataPacket error");
            responseError = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        } else {
            if (pduType != -1
                    && pduType != 1) {
                Log.e(TAG, "parseReplySetAckProRunGetLogDataPacket ERROR_COMMAND_NOT_SUPPORTED");
                responseError = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            } else {
                if (pdu[1] == 0) {
                    responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetAckProRunGetLogDataPacket Device returns error=" + pdu[1]);
                    responseError = parseErrorResponse(pdu[1]);
                }
            }
        }
        return responseError;
    }

    /**
     * Decodes each validated 16-byte debug record into DebugData and appends it to the device's
     * debug log. Every record is stamped with the time it was converted, not a device time.
     */
    public void convertDebugPduToLogData(GlanceDeviceList.GlanceDevice device, int pduType) {
        ArrayList<GlanceStatus.RawData> array = device.getDebugLogData().RawDataArray;
        int i = 0;
        while (i < array.size()) {
            GlanceStatus.RawData rawData = array.get(i);

            int mBuildNumber;   //1-byte
            int mErrorCode;     //4-byte
            int mLineNumber;    //2-byte
            String mFilename;  //8-byte
            int mBootupTime;         //1-byte

            // Byte 0 is the build number (unsigned). Bytes 1..4 are a big-endian 32-bit error
            // code. Example: 0x00, 0x00, 0x01, 0x02 give 258.
            mBuildNumber = (rawData.rawData[0] & 0xFF);
            mErrorCode = ((rawData.rawData[1] & 0xFF) << 24)
                    | ((rawData.rawData[2] & 0xFF) << 16)
                    | ((rawData.rawData[3] & 0xFF) << 8)
                    | (rawData.rawData[4] & 0xFF);

            // Bytes 5..6 are a big-endian line number. Bytes 7..14 are formatted as eight
            // characters between "..." markers, and byte 15 is kept as a signed value.
            mLineNumber = ((rawData.rawData[5] & 0xFF) << 8) | (rawData.rawData[6] & 0xFF);
            mFilename = String.format("...%c%c%c%c%c%c%c%c...", rawData.rawData[7], rawData.rawData[8]
                    , rawData.rawData[9], rawData.rawData[10]
                    , rawData.rawData[11], rawData.rawData[12]
                    , rawData.rawData[13], rawData.rawData[14]);
            mBootupTime = rawData.rawData[15];

            GlanceStatus.DebugData data = mGlanceStatus.new DebugData();
            // System.currentTimeMillis gives wall-clock milliseconds since the epoch at conversion
            // time.
            data.mRcvTimestamp = System.currentTimeMillis();
            data.mBuildNumber = mBuildNumber;
            data.mErrorCode = mErrorCode;
            data.mLineNumber = mLineNumber;
            data.mFilename = mFilename;
            data.mBootupTime = mBootupTime;
            device.getDebugLogData().getDebugData().add(data);
            i++;
        }
    }


    // reply from device
    public DebugLogData parseReplyGetDebugLogDataPacket(byte[] pdu, GlanceDeviceList.GlanceDevice device, int version) {
        // Handles one packet of a debug log, opcode 44 (0x2C), version 1 only. A 6-byte header
        // sizes the transfer. Each 19-byte data packet carries a 1-based sequence and one 16-byte
        // record. Gaps are reported 1-based, and completion uses the shared CRC16 resend scheme.
        boolean condition = false;

        switch(version) {
            case 1:
                condition = (pdu.length == 6);
                break;
        }

        // Only version 1 can set condition, so for any other version every packet falls into the
        // else branch and is refused there.
        if ((pdu != null) && condition && (pdu[0] == 44)) {
            // parse PDU
            switch(version) {
                case 1:
                    byte errCode = pdu[1];
                    // A status of 0 starts either a new transfer or a resend round. The choice
                    // depends on whether a gap is pending in mMissedSeq.
                    if (errCode == 0) {
                        // not in the middle of getting log data at all, reset
                        if ((device.getDebugLogData() == null) || (device.getDebugLogData().mMissedSeq == -1))
                        {
                            // reset the memory of storing debug data (including PDU)
                            device.resetDebugLogData();

                            // get CRC16 value, low byte comes first
                            device.getDebugLogData().mCrc16 = ((int) pdu[5] & 0xff) << 8 | ((int) (pdu[4]) & 0xff);

                            // get total count of debug data, low byte comes first
                            device.getDebugLogData().mTotalCount = ((int) pdu[3] & 0xff) << 8 | ((int) (pdu[2]) & 0xff);

                            // reset the current count to -1
                            device.getDebugLogData().mCurrentSeq = -1;

                            Log.d(TAG, "parseReplyGetDebugLogDataPacket mCrc16:" + device.getDebugLogData().mCrc16);
                            Log.d(TAG, "parseReplyGetDebugLogDataPacket mTotalCount:" + device.getDebugLogData().mTotalCount);

                            // avoid size over limit
                            if (device.getDebugLogData().mTotalCount > 65535) {
                                device.getDebugLogData().mTotalCount = 65535;
                            }

                            // init array mapping to pre-allocated PDU queue
                            device.getDebugLogData().RawDataArray = new ArrayList<>();

                            // keep raw data received in order by its sequence number
                            for (int i = 0; i < device.getDebugLogData().mTotalCount; i++) {
                                GlanceStatus.RawData rData = new GlanceStatus().new RawData();
                                rData.mSeq = i;
                                device.getDebugLogData().RawDataArray.add(rData);
                            }
                        } else {
                            // in the middle of getting log data, prepare for the resent part
                            // get partial CRC16 value, low byte comes first
                            device.getDebugLogData().mPartialSeqCrc16 = ((int) pdu[5] & 0xff) << 8 | ((int) (pdu[4]) & 0xff);

                            // get partial count of debug data, low byte comes first
                            device.getDebugLogData().mPartialSeqTotalCount = ((int) pdu[3] & 0xff) << 8 | ((int) (pdu[2]) & 0xff);

                            // reset the partial index
                            device.getDebugLogData().mPartialSeqLogIndex = 0;

                            Log.d(TAG, String.format("parseReplyGetDebugLogDataPacket mPartialSeqCrc16: 0x%04x", device.getDebugLogData().mPartialSeqCrc16));
                            Log.d(TAG, "parseReplyGetDebugLogDataPacket mPartialSeqTotalCount:" + device.getDebugLogData().mPartialSeqTotalCount
                                    + ", mTotalCount=" + device.getDebugLogData().mTotalCount);

                            if (device.getDebugLogData().mPartialSeqTotalCount > device.getDebugLogData().mTotalCount) {
                                Log.e(TAG, String.format("parseReplyGetDebugLogDataPacket mPartialSeqTotalCount:"
                                        + device.getDebugLogData().mPartialSeqTotalCount + " > mTotalCount:"
                                        + device.getDebugLogData().mTotalCount));
                            }

                            // avoid size over limit
                            if (device.getDebugLogData().mPartialSeqTotalCount > 65535) {
                                device.getDebugLogData().mPartialSeqTotalCount = 65535;
                            }

                            // init array for the resent raw data
                            device.getDebugLogData().PartialRawDataArray = new ArrayList<>();

                            // keep resent raw data in order of arrival
                            for (int i = 0; i < device.getDebugLogData().mPartialSeqTotalCount; i++) {
                                GlanceStatus.RawData rData = new GlanceStatus().new RawData();
                                device.getDebugLogData().PartialRawDataArray.add(rData);
                            }
                        }
                    } else {
                        Log.e(TAG, "parseReplyGetDebugLogDataPacket Device returns error=" + errCode);

                        // reset the memory of storing debug data
                        device.resetDebugLogData();
                        device.getDebugLogData().mRet = parseErrorResponse(errCode);
                        return device.getDebugLogData();
                    }
                    break;

                default:
                    Log.e(TAG, "parseReplyGetDebugLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");

                    // reset the memory of storing debug data
                    device.resetDebugLogData();
                    device.getDebugLogData().mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                    return device.getDebugLogData();
            }
        } else {
            // Data packets for any version other than 1 are refused and reset the debug log.
            if (version != 1) {
                Log.e(TAG, "parseReplyGetDebugLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");

                // reset the memory of storing debug data
                device.resetDebugLogData();
                device.getDebugLogData().mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                return device.getDebugLogData();
            }

            if ((device.getDebugLogData() != null) && (device.getDebugLogData().PartialRawDataArray != null)
                    && (pdu != null) && (pdu.length == 19) && (pdu[0] == 44)) {
                DebugLogData debugLogData = device.getDebugLogData();

                // raw bytes in the rest of packet
                int mSeq = (((int) pdu[2]) & 0xff) << 8 | (((int) pdu[1]) & 0xff);
                byte[] rawData = new byte[16];
                System.arraycopy(pdu, 3, rawData, 0, rawData.length);

                Log.d(TAG, "mSeq=" + mSeq + ", mPartialSeqLogIndex=" + debugLogData.mPartialSeqLogIndex
                        + ", array size=" + debugLogData.PartialRawDataArray.size());
                if (debugLogData.mPartialSeqLogIndex < debugLogData.PartialRawDataArray.size()) {
                    // store resent raw data in order of arrival
                    GlanceStatus.RawData rData = debugLogData.PartialRawDataArray.get(debugLogData.mPartialSeqLogIndex);
                    rData.mSeq = mSeq - 1;
                    rData.rawData = new byte[16];
                    System.arraycopy(rawData, 0, rData.rawData, 0, rData.rawData.length);
                }

                debugLogData.mPartialSeqLogIndex++;

                // increase received count value
                debugLogData.mCurrentLogIndex++;
            } else if ((device.getDebugLogData() != null) && (device.getDebugLogData().RawDataArray != null)
                    && (pdu != null) && (pdu.length == 19) && (pdu[0] == 44)) {
                // raw bytes in the rest of packet
                int mSeq = (((int) pdu[2]) & 0xff) << 8 | (((int) pdu[1]) & 0xff);
                byte[] rawData = new byte[16];
                System.arraycopy(pdu, 3, rawData, 0, rawData.length);

                Log.d(TAG, "parseDebug, mCurrentLogIndex=" + device.getDebugLogData().mCurrentLogIndex);
                Log.d(TAG, "mSeq=" + mSeq + ", array size=" +  device.getDebugLogData().RawDataArray.size());
                // Sequence n fills slot n-1, so sequences 1..total are accepted and 0 is ignored.
                // The slot's mSeq is set to n, the 1-based value.
                if (mSeq > 0 && mSeq <= device.getDebugLogData().RawDataArray.size()) {
                    // store raw data in index-specific space
                    GlanceStatus.RawData rData = device.getDebugLogData().RawDataArray.get(mSeq-1);
                    rData.mSeq = mSeq;
                    rData.rawData = new byte[16];
                    System.arraycopy(rawData, 0, rData.rawData, 0, rData.rawData.length);
                }

                // latest received raw index (minor case, out of order packet)
                device.getDebugLogData().mCurrentSeq = mSeq;

                // increase received count value
                device.getDebugLogData().mCurrentLogIndex++;
            } else {
                // Data before any header is only logged. Malformed data during a transfer resets
                // the debug log with a length error.
                if ((device.getDebugLogData() == null) || (device.getDebugLogData().RawDataArray != null)) {
                    Log.e(TAG, "parseReplyGetDebugLogDataPacket  ERROR_INCORRECT_RESPONSE_LEN");

                    // reset the memory of storing debug data
                    device.resetDebugLogData();
                    device.getDebugLogData().mRet = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
                    return device.getDebugLogData();
                }
                Log.e(TAG, "parseReplyGetDebugLogDataPacket  RawDataArray is null");
            }
        }

        // process for assembling raw data to PDU
        boolean isReceivedAllPartialRawData = isReceivedAllRawData(device.getDebugLogData().PartialRawDataArray, false);
        Log.d(TAG, "parseReplyGetDebugLogDataPacket  isReceivedAllPartialRawData=" + isReceivedAllPartialRawData
                + ",  mPartialSeqLogIndex=" + device.getDebugLogData().mPartialSeqLogIndex
                + ",  mPartialSeqTotalCount=" + device.getDebugLogData().mPartialSeqTotalCount);

        // check CRC16 for partial data
        if (isReceivedAllPartialRawData || (device.getDebugLogData().mPartialSeqLogIndex >= device.getDebugLogData().mPartialSeqTotalCount)) {
            // calculate crc
            int iCrc16 = Utils.Crc16(device.getDebugLogData().PartialRawDataArray);
            Log.d(TAG, String.format("CHECKSUM parseReplyGetDebugLogDataPacket Calc Partial CRC16 0x%04x", iCrc16));
            Log.d(TAG, String.format("CHECKSUM parseReplyGetDebugLogDataPacket Device Partial CRC16 0x%04x", device.getDebugLogData().mPartialSeqCrc16));

            // verify CRC16
            if (iCrc16 == device.getDebugLogData().mPartialSeqCrc16) {
                // copy raw data to received possition
                copyPartialRawToRawData(device.getDebugLogData().PartialRawDataArray, device.getDebugLogData().RawDataArray);

                device.getDebugLogData().PartialRawDataArray = null;
                device.getDebugLogData().mPartialSeqTotalCount = 0;
                device.getDebugLogData().mPartialSeqLogIndex = -1;
                device.getDebugLogData().mRetry = 0;

                // dectect lost raw packet
                boolean isReceivedFullRaw = isReceivedAllRawData(device.getDebugLogData().RawDataArray, true);
                if (!isReceivedFullRaw) {
                    // Gaps are reported 1-based: the first empty slot 4 becomes mMissedSeq 5,
                    // matching the sequence numbers the device sends.
                    device.getDebugLogData().mMissedSeq = getMissedSeq(device.getDebugLogData().RawDataArray) + 1;
                    Log.e(TAG, "Partial Found missed seq packet no:" + device.getDebugLogData().mMissedSeq);
                    return device.getDebugLogData();
                }
            }
            else {
                // Up to 5 retries request the gap again; the sixth consecutive mismatch reports
                // ERROR_INCORRECT_CHECKSUM and flushes stored debug data.
                if (++device.getDebugLogData().mRetry <= 5) {
                    Log.e(TAG, "parseReplyGetDebugLogDataPacket CRC16 not matched retry:" + device.getDebugLogData().mRetry);

                    // dectect lost raw packet
                    device.getDebugLogData().mMissedSeq = getMissedSeq(device.getDebugLogData().RawDataArray) + 1;
                    Log.e(TAG, "Partial retry Found missed seq packet no:" + device.getDebugLogData().mMissedSeq);
                    return device.getDebugLogData();
                }
                else {
                    Log.e(TAG, "parseReplyGetDebugLogDataPacket CRC16 not matched max retry met");

                    device.getDebugLogData().mRet = ErrorResponse.ERROR_INCORRECT_CHECKSUM;
                    device.getDebugLogData().resetRawData();
                    device.getDebugLogData().mMissedSeq = -1;
                    device.flushRawDebugData();
                    return device.getDebugLogData();
                }

            }
        }

        // check received raw data
        boolean isReceivedAllRawData = isReceivedAllRawData(device.getDebugLogData().RawDataArray, true);
        Log.d(TAG, "parseReplyGetDebugLogDataPacket  mCurrentLogIndex=" + device.getDebugLogData().mCurrentLogIndex + ","
                + "mCurrentSeq=" + device.getDebugLogData().mCurrentSeq + ", "
                + " mTotalCount=" + device.getDebugLogData().mTotalCount + ", "
                + " isReceivedAllRawData=" + isReceivedAllRawData);

        // Waiting ends when every slot is filled, or when the arrival count or the last 1-based
        // sequence reaches the total. Example: total 8 and sequence 8 ends the wait.
        if (isReceivedAllRawData ||
                (device.getDebugLogData().mCurrentLogIndex >= device.getDebugLogData().mTotalCount)
                || (device.getDebugLogData().mCurrentSeq >= device.getDebugLogData().mTotalCount)){
            // do check CRC16 summation
            if (isReceivedAllRawData) {
                device.getDebugLogData().mMissedSeq = -1;

                // calculate crc
                int iCrc16 = Utils.Crc16(device.getDebugLogData().RawDataArray);
                Log.d(TAG, String.format("CHECKSUM parseReplyGetDebugLogDataPacket Calc CRC16 0x%04x", iCrc16));
                Log.d(TAG, String.format("CHECKSUM parseReplyGetDebugLogDataPacket Device CRC16 0x%04x", device.getDebugLogData().mCrc16));

                // verify CRC16
                if (iCrc16 == device.getDebugLogData().mCrc16) {
                    Log.d(TAG, "parseReplyGetDebugLogDataPacket DebugLog data received");
                    // convert received pdu into log data
                    convertDebugPduToLogData(device, version);

                    device.getDebugLogData().mRet = ErrorResponse.ERROR_NONE;
                }
                else {
                    Log.e(TAG, "parseReplyGetDebugLogDataPacket  ERROR_INCORRECT_CHECKSUM");
                    device.getDebugLogData().mRet = ErrorResponse.ERROR_INCORRECT_CHECKSUM;
                }

                return device.getDebugLogData();
            }

            // reset the current sequence for starting from beginning
            device.getDebugLogData().mCurrentSeq = 0;

            device.getDebugLogData().mMissedSeq = getMissedSeq(device.getDebugLogData().RawDataArray) + 1;
            Log.e(TAG, "Raw Found missed seq packet no:" + device.getDebugLogData().mMissedSeq);
            return device.getDebugLogData();
        }

        // more raw packets are still expected
        return null;
    }

    /**
     * Reply to clearing the debug log, opcode 45 (0x2D). Selectors -1 and 1 both expect exactly 2
     * bytes with a status; selector 0 is rejected as a length error.
     */
    public ErrorResponse parseReplyClearDebugLogDataPacket(byte[] pdu, int version) {
        ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;

        boolean condition = false;
        switch(version) {
            case -1:
            case 1:
                condition = (pdu.length == 2);
                break;
        }

        if ((pdu != null) && condition && (pdu[0] == 45)) {
            // parse PDU
            switch(version) {
                case -1:    // peripheral device
                case 1:
                    // Under both accepted selectors byte 1 is a status, 0 meaning the log was
                    // cleared.
                    byte errCode = pdu[1];
                    if (errCode == 0) {
                        ret = ErrorResponse.ERROR_NONE;
                    } else {
                        Log.e(TAG, "parseReplyClearDebugLogDataPacket Device returns error=" + errCode);
                        ret = parseErrorResponse(errCode);
                    }
                    break;
                default:
                    Log.e(TAG, "parseReplyClearDebugLogDataPacket ERROR_COMMAND_NOT_SUPPORTED");
                    ret = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                    break;
            }
        } else {
            Log.e(TAG, "parseReplyClearDebugLogDataPacket error");
            ret = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return ret;
    }

    /**
     * Reply to the app-connection-finish command, opcode 12 (0x0C). It is 1 byte for -1/0 and 2
     * bytes with status for 1, and other selectors fail the length test.
     */
    public ErrorResponse parseReplyAppConnectionFinishPacket(byte[] pdu, int version) {
        ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;

        boolean condition = false;
        switch(version) {
            case -1:
            case 0:
                condition = (pdu.length == 1);
                break;

            case 1:
                condition = (pdu.length == 2);
                break;
        }

        if ((pdu != null) && condition && (pdu[0] == 12)) {
            // parse PDU
            switch(version) {
                case -1:    //don't care
                case 0:
                    ret = ErrorResponse.ERROR_NONE;
                    break;

                case 1:
                    byte errCode = pdu[1];
                    if (errCode == 0) {
                        ret = ErrorResponse.ERROR_NONE;
                    } else {
                        Log.e(TAG, "parseReplyResetBondingLedPacket Device returns error=" + errCode);
                        ret = parseErrorResponse(errCode);
                    }
                    break;

                default:
                    Log.e(TAG, "parseReplyResetBondingLedPacket ERROR_COMMAND_NOT_SUPPORTED");
                    ret = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                    break;
            }
        } else {
            Log.e(TAG, "parseReplyResetBondingLedPacket error");
            ret = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return ret;
    }

    /**
     * Age set reply, opcode 50 (0x32, ID_REPLY_SET_AGE), with no payload beyond the optional
     * status.
     */
    public ErrorResponse parseReplySetAgePacket(byte[] pdu, int version) {
        ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;

        boolean condition = false;
        switch(version) {
            case -1:
            case 0:
                condition = (pdu.length == 1);
                break;

            case 1:
                condition = (pdu.length == 2);
                break;
        }

        if ((pdu != null) && condition && (pdu[0] == 50)) {
            // parse PDU
            switch(version) {
                case -1:    //don't care
                case 0:
                    ret = ErrorResponse.ERROR_NONE;
                    break;

                case 1:
                    byte errCode = pdu[1];
                    if (errCode == 0) {
                        ret = ErrorResponse.ERROR_NONE;
                    } else {
                        Log.e(TAG, "parseReplySetAgePacket Device returns error=" + errCode);
                        ret = parseErrorResponse(errCode);
                    }
                    break;

                default:
                    Log.e(TAG, "parseReplySetAgePacket ERROR_COMMAND_NOT_SUPPORTED");
                    ret = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                    break;
            }
        } else {
            Log.e(TAG, "parseReplySetAgePacket error");
            ret = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return ret;
    }

    /**
     * Age reply, opcode 51 (0x33). The age is a single byte that must lie in 5..99.
     */
    public IntegerResult parseReplyGetAgePacket(byte[] pdu, int version) {
        IntegerResult result = mGlanceStatus.new IntegerResult();
        result.mValue = -1;

        boolean condition = false;
        switch(version) {
            case -1:
            case 0:
                condition = (pdu.length == 2);
                break;

            case 1:
                condition = (pdu.length == 3);
                break;
        }

        if ((pdu != null) && condition && (pdu[0] == 51)) {
            // parse PDU
            switch(version) {
                case -1:    //don't care
                case 0:
                    // Ages outside 5..99, including negative bytes, give ERROR_VALUE_OUT_OF_RANGE
                    // with mValue left at -1. Example: 30 is stored as-is.
                    if (pdu[1] < 5 || pdu[1] > 99) {
                        result.mRet = ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    } else {
                        result.mValue = pdu[1];
                        result.mRet = ErrorResponse.ERROR_NONE;
                    }
                    break;

                case 1:
                    byte errCode = pdu[1];
                    if (errCode == 0) {
                        if (pdu[2] < 5 || pdu[2] > 99) {
                            result.mRet = ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                        } else {
                            result.mValue = pdu[2];
                            result.mRet = ErrorResponse.ERROR_NONE;
                        }
                    } else {
                        Log.e(TAG, "parseReplyGetAgePacket Device returns error=" + errCode);
                        result.mRet = parseErrorResponse(errCode);
                    }
                    break;

                default:
                    Log.e(TAG, "parseReplyGetAgePacket ERROR_COMMAND_NOT_SUPPORTED");
                    result.mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                    break;
            }
        } else {
            Log.e(TAG, "parseReplyGetAgePacket error");
            result.mRet = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return result;
    }

    /**
     * Gender set reply, opcode 48 (0x30, ID_REPLY_SET_GENDER), with no payload.
     */
    public ErrorResponse parseReplySetGenderPacket(byte[] pdu, int version) {
        ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;

        boolean condition = false;
        switch(version) {
            case -1:
            case 0:
                condition = (pdu.length == 1);
                break;

            case 1:
                condition = (pdu.length == 2);
                break;
        }

        if ((pdu != null) && condition && (pdu[0] == 48)) {
            // parse PDU
            switch(version) {
                case -1:    //don't care
                case 0:
                    ret = ErrorResponse.ERROR_NONE;
                    break;

                case 1:
                    byte errCode = pdu[1];
                    if (errCode == 0) {
                        ret = ErrorResponse.ERROR_NONE;
                    } else {
                        Log.e(TAG, "parseReplySetGenderPacket Device returns error=" + errCode);
                        ret = parseErrorResponse(errCode);
                    }
                    break;

                default:
                    Log.e(TAG, "parseReplySetGenderPacket ERROR_COMMAND_NOT_SUPPORTED");
                    ret = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                    break;
            }
        } else {
            Log.e(TAG, "parseReplySetGenderPacket error");
            ret = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return ret;
    }

    /**
     * Gender reply, opcode 49 (0x31). The gender is a single byte accepted only as 0 or 1.
     */
    public IntegerResult parseReplyGetGenderPacket(byte[] pdu, int version) {
        IntegerResult result = mGlanceStatus.new IntegerResult();
        result.mValue = -1;

        boolean condition = false;
        switch(version) {
            case -1:
            case 0:
                condition = (pdu.length == 2);
                break;

            case 1:
                condition = (pdu.length == 3);
                break;
        }

        if ((pdu != null) && condition && (pdu[0] == 49)) {
            // parse PDU
            switch(version) {
                case -1:    //don't care
                case 0:
                    if (pdu[1] < 0 || pdu[1] > 1) {
                        result.mRet = ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    } else {
                        result.mValue = pdu[1];
                        result.mRet = ErrorResponse.ERROR_NONE;
                    }
                    break;

                case 1:
                    byte errCode = pdu[1];
                    if (errCode == 0) {
                        if (pdu[2] < 0 || pdu[2] > 1) {
                            result.mRet = ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                        } else {
                            result.mValue = pdu[2];
                            result.mRet = ErrorResponse.ERROR_NONE;
                        }
                    } else {
                        Log.e(TAG, "parseReplyGetGenderPacket Device returns error=" + errCode);
                        result.mRet = parseErrorResponse(errCode);
                    }
                    break;

                default:
                    Log.e(TAG, "parseReplyGetGenderPacket ERROR_COMMAND_NOT_SUPPORTED");
                    result.mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                    break;
            }
        } else {
            Log.e(TAG, "parseReplyGetGenderPacket error");
            result.mRet = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return result;
    }


    /* Device reply for packet alarm set */
    public GlanceStatus.ErrorResponse parseReplySetAlarmPacket(byte[] replyPacket, int firmwareId) {
        // Alarm set reply is 'B' alone (firmwareId -1/0) or 'B' plus status (firmwareId 1).
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        // Expected sizes are 1 byte for firmwareId -1/0 and 2 for 1. Other ids leave the flag
        // false and are reported as a length error.
        boolean isResponsePacketLenCorrect = false;

        if (firmwareId == -1 || firmwareId == 0) {
            isResponsePacketLenCorrect = (replyPacket.length == 1);
        }
        else if (firmwareId == 1) {
            isResponsePacketLenCorrect = (replyPacket.length == 2);
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == ID_REPLY_SET_ALARM) {
            // Only firmwareId 1 carries a status. A well-formed reply under -1/0 is always
            // success.
            if (firmwareId == 1 && replyPacket[1] != 0) {
                Log.e(TAG, "parseReplySetAlarmPacket Device returns error=" + replyPacket[1]);
                responseError = parseErrorResponse(replyPacket[1]);
            }
            else {
                responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
        }
        else {
            Log.e(TAG, "parseReplySetAlarmPacket error");
            responseError = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return responseError;
    }

    /* Device reply for packet alarm get */
    public GlanceStatus.UserData1AlarmResult parseReplyGetAlarmPacket(byte[] replyPacket, int firmwareId) {
        // Alarm get reply is 'C', then hour, minute, second, enable and nTH as setAlarm sends them
        // (firmwareId -1/0), or 'C', status and the same five bytes (firmwareId 1). The alarm is
        // returned as the first of the result's alarms, with nTH as its index.
        GlanceStatus.UserData1AlarmResult result = mGlanceStatus.new UserData1AlarmResult();
        // The payload offset is 2 when a status byte is present and 1 otherwise. The expected
        // length is offset + 5, i.e. 7 or 6 bytes.
        int offset = (firmwareId == 1) ? 2 : 1;

        // Null and out-of-range ids are tested before the length, so this parser reports them as a
        // length error without reading the packet.
        if (replyPacket == null || firmwareId < -1 || firmwareId > 1
                || replyPacket.length != offset + 5 || replyPacket[0] != ID_REQUEST_GET_ALARM) {
            Log.e(TAG, "parseReplyGetAlarmPacket error");
            result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }
        else if (firmwareId == 1 && replyPacket[1] != 0) {
            Log.e(TAG, "parseReplyGetAlarmPacket Device returns error=" + replyPacket[1]);
            result.mRet = parseErrorResponse(replyPacket[1]);
        }
        else {
            // Fields are masked so they read 0..255. Only the first alarm slot of the result is
            // filled.
            GlanceStatus.Alarm alarm = result.mAlarmResult.mAlarm[0];
            alarm.mHour = replyPacket[offset] & 0xFF;
            alarm.mMin = replyPacket[offset + 1] & 0xFF;
            alarm.mSecond = replyPacket[offset + 2] & 0xFF;
            alarm.mEnable = replyPacket[offset + 3] & 0xFF;
            alarm.mIndex = replyPacket[offset + 4] & 0xFF;
            result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
        }

        return result;
    }

    /* Device reply for packet hand-arise set */
    public GlanceStatus.ErrorResponse parseReplySetHandArisePacket(byte[] replyPacket, int firmwareId) {
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        // Hand-arise set reply, opcode 'D' (0x44, ID_REPLY_SET_HAND_ARISE). It is 1 byte for ids
        // -1/0 and 2 bytes with status for id 1.
        boolean isResponsePacketLenCorrect = false;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 1) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) 'D') {
            if (firmwareId == -1 || firmwareId == 0) {
                responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    Log.e(TAG, "parseReplySetHandArisePacket Device returns error=" + replyPacket[1]);
                    responseError = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplySetHandArisePacket ERROR_COMMAND_NOT_SUPPORTED");
                responseError = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplySetHandArisePacket error");
            responseError = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return responseError;
    }

    /* Device reply for packet hand-arise get */
    public GlanceStatus.IntegerResult parseReplyGetHandArisePacket(byte[] replyPacket, int firmwareId) {
        GlanceStatus.IntegerResult intResult = mGlanceStatus.new IntegerResult();
        // Hand-arise reply, opcode 'E' (0x45, ID_REPLY_GET_HAND_ARISE). The flag byte must be 0 or
        // 1.
        boolean isResponsePacketLenCorrect = false;
        intResult.mValue = -1;
        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 3) {
                isResponsePacketLenCorrect = true;
            }
        }
        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) 'E') {
            if (firmwareId == -1 || firmwareId == 0) {
                // The older layout carries the flag at index 1. Values other than 0 and 1 give
                // ERROR_VALUE_OUT_OF_RANGE with mValue -1.
                if (replyPacket[1] >= 0 && replyPacket[1] <= 1) {
                    intResult.mValue = replyPacket[1];
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    if (replyPacket[2] >= 0 && replyPacket[2] <= 1) {
                        intResult.mValue = replyPacket[2];
                        intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                    else {
                        intResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                }
                else {
                    Log.e(TAG, "parseReplyGetHandArisePacket Device returns error=" + replyPacket[1]);
                    intResult.mRet = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplyGetHandArisePacket ERROR_COMMAND_NOT_SUPPORTED");
                intResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplyGetHandArisePacket error");
            intResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return intResult;
    }

    /* Device reply for packet step-goal set */
    public GlanceStatus.ErrorResponse parseReplySetStepGoalPacket(byte[] replyPacket, int firmwareId) {
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        // Step-goal set reply, opcode '>' (0x3E, ID_REPLY_SET_STEP_GOAL).
        boolean isResponsePacketLenCorrect = false;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 1) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) '>') {
            if (firmwareId == -1 || firmwareId == 0) {
                responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    Log.e(TAG, "parseReplySetStepGoalPacket Device returns error=" + replyPacket[1]);
                    responseError = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplySetStepGoalPacket ERROR_COMMAND_NOT_SUPPORTED");
                responseError = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplySetStepGoalPacket error");
            responseError = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return responseError;
    }

    /* Device reply for packet step-goal get */
    public GlanceStatus.IntegerResult parseReplyGetStepGoalPacket(byte[] replyPacket, int firmwareId) {
        GlanceStatus.IntegerResult intResult = mGlanceStatus.new IntegerResult();
        // Step-goal reply, opcode '?' (0x3F). It is 3 bytes for ids -1/0, and 5 bytes for id 1,
        // where byte 4 follows the goal and is not read.
        boolean isPacketLenCorrect = false;
        intResult.mValue = -1;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 3) {
                isPacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 5) {
                isPacketLenCorrect = true;
            }
        }
        if (replyPacket != null && isPacketLenCorrect && replyPacket[0] == (byte) '?') {
            if (firmwareId == -1 || firmwareId == 0) {
                // The goal is little-endian. Example: 0x10, 0x27 give 10000.
                int reply = (replyPacket[2] & 0xff) << 8 | (replyPacket[1] & 0xff);
                if (reply >= 0 && reply <= 0xFFFF) {
                    intResult.mValue = reply;
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    // For id 1 the goal sits at [2..3], after the status byte.
                    int reply = (replyPacket[3] & 0xff) << 8 | (replyPacket[2] & 0xff);
                    if (reply >= 0 && reply <= 0xFFFF) {
                        intResult.mValue = reply;
                        intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                    else {
                        intResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                }
                else {
                    Log.e(TAG, "parseReplyGetStepGoalPacket Device returns error=" + replyPacket[1]);
                    intResult.mRet = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplyGetStepGoalPacket ERROR_COMMAND_NOT_SUPPORTED");
                intResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }

        }
        else {
            Log.e(TAG, "parseReplyGetStepGoalPacket error");
            intResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return intResult;
    }

    /* Device reply for packet firmwareId get */
    public GlanceStatus.ByteArrayResult parseReplyGetFirmwareIdPacket(byte[] replyPacket, int firmwareId) {
        GlanceStatus.ByteArrayResult byteArrayResult = mGlanceStatus.new ByteArrayResult();
        // Firmware-id reply, opcode 0x02 (ID_REPLY_GET_FIRMWARE_ID). Up to four id bytes are
        // returned, and the buffer starts zeroed so that shorter ids are padded.
        byteArrayResult.byteArray = new byte[4];
        boolean isResponsePacketLenCorrect = false;
        for (int i = 0; i < byteArrayResult.byteArray.length; i++) byteArrayResult.byteArray[i] = 0x00;

        if (firmwareId == -1 || firmwareId == 0) {
            // Older ids accept any reply longer than the opcode; id 1 needs at least opcode,
            // status and one byte.
            if (replyPacket.length > 1) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length > 2) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte)0x02) {
            if (firmwareId == -1 || firmwareId == 0) {
                // Copies at most 4 bytes. Example: a 3-byte reply gives two id bytes followed by
                // two zeros.
                int copyLen = Math.min(replyPacket.length - 1, byteArrayResult.byteArray.length);
                for(int i = 0; i < copyLen; i++) {
                    byteArrayResult.byteArray[i] = replyPacket[i + 1];
                }
                byteArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0 &&
                        replyPacket.length - 2 == byteArrayResult.byteArray.length) {
                    for (int i = 0; i < replyPacket.length - 2; i++) {
                        byteArrayResult.byteArray[i] = replyPacket[i + 2];
                    }
                    byteArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    Log.e(TAG, "parseReplyGetFirmwareIdPacket Device returns error=" + replyPacket[1]);
                    byteArrayResult.mRet = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplyGetFirmwareIdPacket ERROR_COMMAND_NOT_SUPPORTED");
                byteArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplyGetFirmwareIdPacket error");
            byteArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return byteArrayResult;
    }

    /* Device reply for packet set pro run auto detect */
    public GlanceStatus.ErrorResponse parseReplySetProRunAutoDetectOnPacket(byte[] replyPacket, int firmwareId) {
        // Set reply for ProRun auto-detect, opcode 'F' (0x46, ID_REPLY_SET_PRORUN_AUTO_DETECT_ON).
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean isResponsePacketLenCorrect = false;
        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 1) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) 'F') {
            if (firmwareId == -1 || firmwareId == 0) {
                responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    Log.e(TAG, "parseReplySetProRunAutoDetectOnPacket Device returns error=" + replyPacket[1]);
                    responseError = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplySetProRunAutoDetectOnPacket ERROR_COMMAND_NOT_SUPPORTED");
                responseError = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplySetProRunAutoDetectOnPacket error");
            responseError = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return responseError;
    }

    /* Device reply for packet get pro run auto detect */
    public GlanceStatus.IntegerResult parseReplyGetPorRunAutoDetectOnPacket(byte[] replyPacket, int firmwareId) {
        // Get reply for ProRun auto-detect, opcode 'G' (0x47). The flag byte must be 0 or 1.
        GlanceStatus.IntegerResult intResult = mGlanceStatus.new IntegerResult();
        boolean isResponsePacketLenCorrect = false;
        intResult.mValue = -1;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 3) {
                isResponsePacketLenCorrect = true;
            }
        }
        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) 'G') {
            if (firmwareId == -1 || firmwareId == 0) {
                if (replyPacket[1] >= 0 && replyPacket[1] <= 1) {
                    intResult.mValue = replyPacket[1];
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    if (replyPacket[2] >= 0 && replyPacket[2] <= 1) {
                        intResult.mValue = replyPacket[2];
                        intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                    else {
                        intResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                }
                else {
                    Log.e(TAG, "parseReplyGetPorRunAutoDetectOnPacket Device returns error=" + replyPacket[1]);
                    intResult.mRet = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplyGetPorRunAutoDetectOnPacket ERROR_COMMAND_NOT_SUPPORTED");
                intResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplyGetPorRunAutoDetectOnPacket error");
            intResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return intResult;
    }

    /* Device reply for packet activity-goal set */
    public GlanceStatus.ErrorResponse parseReplySetActivityGoalPacket(byte[] replyPacket, int firmwareId) {
        // Activity-goal set reply, opcode 'H' (0x48, ID_REPLY_SET_ACTIVITY_GOAL).
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean isResponsePacketLenCorrect = false;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 1) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) 'H') {
            if (firmwareId == -1 || firmwareId == 0) {
                responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    Log.e(TAG, "parseReplySetActivityGoalPacket Device returns error=" + replyPacket[1]);
                    responseError = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplySetActivityGoalPacket ERROR_COMMAND_NOT_SUPPORTED");
                responseError = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplySetActivityGoalPacket error");
            responseError = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return responseError;
    }

    /* Device reply for packet activity-goal get */
    public GlanceStatus.IntegerArrayResult parseReplyGetActivityGoalPacket(byte[] replyPacket, int firmwareId) {

        // Activity-goal reply, opcode 'I' (0x49). It returns two values: a one-byte value first,
        // then a 16-bit little-endian value.
        GlanceStatus.IntegerArrayResult intArrayResult = mGlanceStatus.new IntegerArrayResult();
        // Both slots start at 0, so a failed parse still returns a two-element array.
        intArrayResult.mIntegerArray = new int[]{0, 0};

        boolean isResponsePacketLenCorrect = false;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 4) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 5) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) 'I') {
            if (firmwareId == -1 || firmwareId == 0) {
                // Example (ids -1/0): {'I', 0x02, 0xE8, 0x03} gives [2, 1000]. The first byte is
                // stored signed, without masking.
                int reply = (replyPacket[3] & 0xff) << 8 | (replyPacket[2] & 0xff);
                if (reply >= 0 && reply <= 0xFFFF) {
                    intArrayResult.mIntegerArray[0] = replyPacket[1];
                    intArrayResult.mIntegerArray[1] = reply;
                    intArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    intArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    // For id 1 everything moves one byte later: the first value is at [2] and the
                    // 16-bit value at [3..4].
                    int reply = (replyPacket[4] & 0xff) << 8 | (replyPacket[3] & 0xff);
                    if (reply >= 0 && reply <= 0xFFFF) {
                        intArrayResult.mIntegerArray[0] = replyPacket[2];
                        intArrayResult.mIntegerArray[1] = reply;
                        intArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                    else {
                        intArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                }
                else {
                    Log.e(TAG, "parseReplyGetStepGoalPacket Device returns error=" + replyPacket[1]);
                    intArrayResult.mRet = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplyGetStepGoalPacket ERROR_COMMAND_NOT_SUPPORTED");
                intArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplyGetStepGoalPacket error");
            intArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return intArrayResult;
    }

    /* Device reply for packet main-goal set */
    public GlanceStatus.ErrorResponse parseReplySetMainGoalPacket(byte[] replyPacket, int firmwareId) {

        // Main-goal set reply, opcode 'J' (0x4A, ID_REPLY_SET_MAIN_GOAL).
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean isResponsePacketLenCorrect = false;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 1) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) 'J') {
            if (firmwareId == -1 || firmwareId == 0) {
                responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    Log.e(TAG, "parseReplySetMainGoalPacket Device returns error=" + replyPacket[1]);
                    responseError = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplySetMainGoalPacket ERROR_COMMAND_NOT_SUPPORTED");
                responseError = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplySetMainGoalPacket error");
            responseError = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return responseError;
    }

    /* Device reply for packet main-goal get */
    public GlanceStatus.IntegerResult parseReplyGetMainGoalPacket(byte[] replyPacket, int firmwareId) {

        // Main-goal reply, opcode 'K' (0x4B). The goal selector must be in 0..5.
        GlanceStatus.IntegerResult intResult = mGlanceStatus.new IntegerResult();
        boolean isResponsePacketLenCorrect = false;
        intResult.mValue = -1;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 3) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) 'K') {
            if (firmwareId == -1 || firmwareId == 0) {
                // Selectors 0..5 are stored as-is; anything else gives ERROR_VALUE_OUT_OF_RANGE
                // with mValue -1.
                if (replyPacket[1] >= 0 && replyPacket[1] <= 5) {
                    intResult.mValue = replyPacket[1];
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    if (replyPacket[2] >= 0 && replyPacket[2] <= 5) {
                        intResult.mValue = replyPacket[2];
                        intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                    else {
                        intResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                }
                else {
                    Log.e(TAG, "parseReplyGetMainGoalPacket Device returns error=" + replyPacket[1]);
                    intResult.mRet = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplyGetMainGoalPacket ERROR_COMMAND_NOT_SUPPORTED");
                intResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplyGetMainGoalPacket error");
            intResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return intResult;
    }

    /* Device reply for packet MPU set */
    public GlanceStatus.ErrorResponse parseReplySetMPUPacket(byte[] replyPacket, int firmwareId) {

        // Set reply for the MPU mode, opcode '/' (0x2F, ID_REPLY_SET_MPU_MODE).
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean isResponsePacketLenCorrect = false;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 1) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) '/') {
            if (firmwareId == -1 || firmwareId == 0) {
                responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    responseError = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    Log.e(TAG, "parseReplySetMPUPacket Device returns error=" + replyPacket[1]);
                    responseError = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplySetMPUPacket ERROR_COMMAND_NOT_SUPPORTED");
                responseError = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplySetMPUPacket error");
            responseError = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return responseError;
    }

    /* Device reply for packet MPU get */
    public GlanceStatus.IntegerResult parseReplyGetMPUPacket(byte[] replyPacket, int firmwareId) {

        // Get reply for the MPU mode, opcode '.' (0x2E). The older layout limits the mode to 0..5,
        // while id 1 stores the byte without a range check.
        GlanceStatus.IntegerResult intResult = mGlanceStatus.new IntegerResult();
        boolean isResponsePacketLenCorrect = false;
        intResult.mValue = -1;

        if (firmwareId == -1 || firmwareId == 0) {
            if (replyPacket.length == 2) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length == 3) {
                isResponsePacketLenCorrect = true;
            }
        }

        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) '.') {
            if (firmwareId == -1 || firmwareId == 0) {
                if (replyPacket[1] >= 0 && replyPacket[1] <= 5) {
                    intResult.mValue = replyPacket[1];
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
            }
            else if (firmwareId == 1) {
                // Device return error code, please see more details from ErrorResponse
                if (replyPacket[1] == 0) {
                    intResult.mValue = replyPacket[2];
                    intResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                else {
                    Log.e(TAG, "parseReplyGetMPUPacket Device returns error=" + replyPacket[1]);
                    intResult.mRet = parseErrorResponse(replyPacket[1]);
                }
            }
            else {
                Log.e(TAG, "parseReplyGetMPUPacket ERROR_COMMAND_NOT_SUPPORTED");
                intResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            }
        }
        else {
            Log.e(TAG, "parseReplyGetMPUPacket error");
            intResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
        }

        return intResult;
    }


  /**
   * MPU configuration reply, opcode 84 (0x54). Parts -1 and 0 return ERROR_NONE with no fields
   * filled; only part 1 decodes the configuration after its status byte.
   */
  public GlanceStatus.MpuConfigResult parseReplyGetMPUConfig(byte[] buffer, int part) {
    GlanceStatus.MpuConfigResult mResult = mGlanceStatus.new MpuConfigResult();
    if (buffer == null || buffer[0] != 84) {
      Log.e(TAG, "parseReplyGetMPUConfig error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
      return mResult;
    }
    switch (part) {
        case -1:                  /* handshake */
        case 0:                   /* first packet */
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            break;
        case 1:
            if (buffer[1] == 0) {
                // Byte 2 holds two flags: bit 7 marks low-power mode and bit 6 marks a gyro.
                // Example: 0xC0 sets both, 0x80 only low power.
                mResult.mIsLowPower = (buffer[2] & 0x80) == 0 ? false : true;
                mResult.mHasGyro = (buffer[2] & 0x40) == 0 ? false : true;
                // Frequency is little-endian in bytes 3..4. Example: 0x64, 0x00 give 100.
                mResult.mFrequency = (buffer[3] & 0xFF) | ((buffer[4] & 0xFF)<<8 );
                mResult.mAccelScale = buffer[5];
                // The accelerometer scale is stored as the raw signed byte. The gyro scale is the
                // byte times 250, so 8 gives 2000.
                mResult.mGyroScale = buffer[6] * 250;
                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            }  else {
                Log.e(TAG, "parseReplyGetMPUConfig Device returns error=" + buffer[1]);
                mResult.mRet = parseErrorResponse(buffer[1]);
            }
          break;
            default :
            Log.e(TAG, "parseReplyGetMPUConfig ERROR_COMMAND_NOT_SUPPORTED");
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            break;
    }
    return mResult;
  }
  
  /**
   * NOR-flash timestamp reply, opcode 87 (0x57). Only part 1 yields a date, read as six raw signed
   * bytes after the status. Parts -1 and 0 get ERROR_COMMAND_NOT_SUPPORTED.
   */
  public GlanceStatus.DateTime parseReplyGetNorFlashTimestamp(byte[] buffer, int part) {
    GlanceStatus.DateTime mResult = mGlanceStatus.new DateTime();
    // With any other opcode the switch is skipped and the DateTime is returned with mRet left at
    // its default.
    if (buffer[0] == 87) {
        switch (part) {
            case -1:                  /* handshake */
            case 0:                   /* first packet */
                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
            case 1:
                if (buffer[1] == 0) {
                    mResult.mYear = buffer[2];
                    mResult.mMonth = buffer[3];
                    mResult.mDay = buffer[4];
                    mResult.mHour = buffer[5];
                    mResult.mMin = buffer[6];
                    mResult.mSecond = buffer[7];
                    mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyGetMPUConfig Device returns error=" + buffer[1]);
                    mResult.mRet = parseErrorResponse(buffer[1]);
                }
                break;
            default :
                Log.e(TAG, "parseReplyGetMPUConfig ERROR_COMMAND_NOT_SUPPORTED");
                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }
    }
    return mResult;
  }

  /**
   * Posture-mount-mode set reply, opcode 88 (0x58). A wrong opcode returns ERROR_UNKNOWN here
   * rather than the length error most parsers use.
   */
  public GlanceStatus.ErrorResponse parseReplySetPostureMountMode(byte[] buffer, int part) {
      GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      if (buffer == null || buffer[0] != 88) {
          Log.e(TAG, "parseReplaySetPostureMountMode error");
          return mRet;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packet */
              mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                  Log.e(TAG, "parseReplaySetPostureMountMode Device returns error=" + buffer[1]);
                  mRet = parseErrorResponse(buffer[1]);
              }
              break;
          default :
              Log.e(TAG, "parseReplaySetPostureMountMode ERROR_COMMAND_NOT_SUPPORTED");
              mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mRet;
  }

  /**
   * Posture-mount-mode reply, opcode 89 (0x59). Parts -1 and 0 can pass the length test (2 bytes)
   * but then reach default and are refused, so only part 1 (3 bytes) yields a value.
   */
  public GlanceStatus.IntegerResult parseReplyGetPostureMountMode(byte[] buffer, int part) {
      GlanceStatus.IntegerResult mResult = mGlanceStatus.new IntegerResult();
      mResult.mValue = -1;
      boolean background_preparation_return_ok = false;
      switch (part) {
          case -1:                  /* handshake */
          case 0:                  /* first packet */
              background_preparation_return_ok = (buffer.length == 2);
              break;
          case 1:
              background_preparation_return_ok = (buffer.length == 3);
              break;
      }

      if (buffer == null || !background_preparation_return_ok || buffer[0] != 89) {
          Log.e(TAG, "parseReplyGetPostureMountMode error");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
          return mResult;
      }

    switch (part) {
      case 1:
        if (buffer[1] == 0) {
            // The mode byte at index 2 is stored signed, without a range check.
            mResult.mValue = buffer[2];
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
        } else {
            Log.e(TAG, "parseReplyGetPostureMountMode Device returns error=" + buffer[1]);
            mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default:
          Log.e(TAG, "parseReplyGetPostureMountMode ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  /**
   * Exact-voltage reply, opcode 90 (0x5A). Only part 1 is decoded; a wrong opcode gives
   * ERROR_UNKNOWN.
   */
  public GlanceStatus.IntegerResult parseReplyGetExactVoltage(byte[] buffer,int part) {
    GlanceStatus.IntegerResult mResult = (new GlanceStatus()).new IntegerResult();
    mResult.mValue = -1;
    if (buffer == null || buffer[0] != 90) {
      Log.e(TAG, "parseReplyGetExactVoltage error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      return mResult;
    }

    switch (part) {
      case 1:
        if (buffer[1] == 0) {
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
          // An unsigned little-endian 16-bit value. Example: 0x10, 0x0E give 0x0E10, which is
          // 3600.
          mResult.mValue = ((buffer[2] & 0xFF) | ((buffer[3] & 0xFF) << 8))&0xFFFF;
        } else {
          Log.e(TAG, "parseReplyGetExactVoltage Device returns error=" + buffer[1]);
          mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default:
          Log.e(TAG, "parseReplyGetExactVoltage ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  /**
   * Z-axis reply, opcode 91 (0x5B). Only part 1 is decoded, as a signed 16-bit value.
   */
  public GlanceStatus.IntegerResult parseReplyGetMPUZ_Axis(byte[] buffer,int part) {
    GlanceStatus.IntegerResult mResult = (new GlanceStatus()).new IntegerResult();
    mResult.mValue = -1;
    if (buffer == null || buffer[0] != 91) {
      Log.e(TAG, "parseReplyGetMPUZ_Axis error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      return mResult;
    }

    switch (part) {
      case 1:
        if (buffer[1] == 0) {
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
          // The high byte is not masked, so its sign extends into the int. Example: 0x38, 0xFF
          // give -256 | 0x38 = -200, while 0x38, 0x00 give 56.
          mResult.mValue = (buffer[2] & 0xFF) | (buffer[3] << 8);
        } else {
          Log.e(TAG, "parseReplyGetMPUZ_Axis Device returns error=" + buffer[1]);
          mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default:
          Log.e(TAG, "parseReplyGetMPUZ_Axis ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  /**
   * JEDEC-readability reply, opcode 92 (0x5C). Only part 1 is decoded, storing the signed byte at
   * index 2.
   */
  public GlanceStatus.IntegerResult parseReplyGetCanReadJedec(byte[] buffer,int part) {
    GlanceStatus.IntegerResult mResult = (new GlanceStatus()).new IntegerResult();
    mResult.mValue = -1;
    if (buffer == null || buffer[0] != 92) {
      Log.e(TAG, "parseReplyGetCanReadJedec error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      return mResult;
    }

    switch (part) {
      case 1:
        if (buffer[1] == 0) {
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
          mResult.mValue = buffer[2];
        } else {
          Log.e(TAG, "parseReplyGetCanReadJedec Device returns error=" + buffer[1]);
          mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default:
      Log.e(TAG, "parseReplyGetCanReadJedec ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  /**
   * Reset-stationary-count reply, opcode 85 (0x55). A wrong opcode returns ERROR_UNKNOWN rather
   * than a length error.
   */
  public GlanceStatus.ErrorResponse parseReplyResetStationaryCount(byte[] buffer, int part) {
      GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      if (buffer == null || buffer[0] != 85) {
          Log.e(TAG, "parseReplyResetStationaryCount error");
          return mRet;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packet */
              mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                  Log.e(TAG, "parseReplyResetStationaryCount Device returns error=" + buffer[1]);
                  mRet = parseErrorResponse(buffer[1]);
              }
              break;
          default :
              Log.e(TAG, "parseReplyResetStationaryCount ERROR_COMMAND_NOT_SUPPORTED");
              mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mRet;
  }

  /**
   * NOR-flash data-size reply, opcode 81 (0x51). Parts -1 and 0 return ERROR_NONE with mValue
   * untouched; part 1 decodes a 32-bit size.
   */
  public GlanceStatus.IntegerResult parseReplyGetNorFlashDataSize(byte[] buffer, int part) {
      GlanceStatus.IntegerResult mResult = mGlanceStatus.new IntegerResult();
      if (buffer == null || buffer[0] != 81) {
          Log.e(TAG, "parseReplyGetNorFlashDataSize error");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
          return mResult;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packets */
              mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  // Little-endian 32 bits in bytes 2..5. Example: 0x00, 0x10, 0x00, 0x00 give
                  // 4096. Sizes of 2^31 or more come out negative in the int.
                  mResult.mValue = ((buffer[2] & 0xFF) << 0) | ((buffer[3] & 0xFF) << 8) | ((buffer[4] & 0xFF) << 16) | ((buffer[5] & 0xFF) << 24);
                  mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                Log.e(TAG, "parseReplyGetNorFlashDataSize Device returns error=" + buffer[1]);
                mResult.mRet = parseErrorResponse(buffer[1]);
              }
              break;
          default :
            Log.e(TAG, "parseReplyGetNorFlashDataSize ERROR_COMMAND_NOT_SUPPORTED");
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mResult;
  }

  /**
   * NOR-flash data reply, opcode 82 (0x52). It carries only an acknowledgement, with a status
   * under part 1.
   */
  public GlanceStatus.ErrorResponse parseReplyGetNorFlashData(byte[] buffer, int part) {
      GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      if (buffer == null || buffer[0] != 82) {
          Log.e(TAG, "parseReplyGetNorFlashData error");
          return mRet;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packet */
              mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                  Log.e(TAG, "parseReplyGetNorFlashData Device returns error=" + buffer[1]);
                  mRet = parseErrorResponse(buffer[1]);
              }
              break;
          default :
              Log.e(TAG, "parseReplyGetNorFlashData ERROR_COMMAND_NOT_SUPPORTED");
              mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mRet;
  }

  /**
   * Supported-stream-mode reply, opcode 83 (0x53). Under part 1, byte 2 gives the number of
   * bitmask bytes that follow, and each set bit adds one StreamMode to the list.
   */
  public GlanceStatus.SupportedStreamModeResult parseReplyGetSupportedStreamMode(byte[] buffer, int part) {
    GlanceStatus.SupportedStreamModeResult mResult = mGlanceStatus.new SupportedStreamModeResult();
    if (buffer == null || buffer[0] != 83) {
      Log.e(TAG, "parseReplyGetSPIPacket error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
      return mResult;
    }
    switch (part) {
        case -1:                  /* handshake */
        case 0:                   /* first packet */
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            break;
        case 1:
            if (buffer[1] == 0) {
                int mModeArrayLen = buffer[2];
                int streamModeIndex = 0;
                // Each bit, MSB first, flags one stream mode in enum order
                for (int read_idx = 3; read_idx - 2 <= mModeArrayLen; read_idx++) {
                    int bit_mask = 0x80;
                    while (bit_mask > 0) {
                        // Bits beyond the last StreamMode constant are ignored, so a wider mask
                        // cannot index past the enum.
                        if (streamModeIndex >= GlanceStatus.StreamMode.values().length) {
                            break;
                        }

                        if ((buffer[read_idx] & bit_mask) != 0)
                            mResult.mSupportedList.add(GlanceStatus.StreamMode.values()[streamModeIndex]);
                        streamModeIndex++;
                        bit_mask >>= 1;
                    }
                }

                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            } else {
                Log.e(TAG, "parseReplyGetSupportedStreamMode Device returns error=" + buffer[1]);
                mResult.mRet = parseErrorResponse(buffer[1]);
            }
          break;
        default :
            Log.e(TAG, "parseReplyGetSupportedStreamMode ERROR_COMMAND_NOT_SUPPORTED");
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            break;
    }
    return mResult;
  }


  /**
   * SPI who-am-I reply, opcode 80 (0x50). The value byte sits at index 1 for parts -1/0 and at
   * index 2, after the status, for part 1.
   */
  public GlanceStatus.IntegerResult parseReplyGetSPIWhoamiPacket(byte[] buffer, int part) {
    GlanceStatus.IntegerResult mResult = mGlanceStatus.new IntegerResult();
    mResult.mValue = -1;
    boolean background_preparation_return_ok = false;
    switch (part) {
      case -1:                  /* handshake */
      case 0:                   /* first packet */
          background_preparation_return_ok = (buffer.length == 2);
        break;
      case 1:
                background_preparation_return_ok = (buffer.length == 3);
        break;
    }
    if (buffer == null || !background_preparation_return_ok || buffer[0] != 80) {
      Log.e(TAG, "parseReplyGetSPIPacket error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
      return mResult;
    }

    switch (part) {
      case -1:                  /* handshake */
      case 0:                  /* first packets */
        // The identifier is stored as a signed byte, so 0x80..0xFF come out negative.
        mResult.mValue = buffer[1];
        mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
        break;
      case 1:
        if (buffer[1] == 0) {
          mResult.mValue = buffer[2];
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
        } else {
          Log.e(TAG, "parseReplyGetSPIPacket Device returns error=" + buffer[1]);
          mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default :
          Log.e(TAG, "parseReplyGetSPIPacket ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  /**
   * User-data alarm reply, opcode 97 (0x61). It needs part 1 and exactly 18 bytes: opcode, status
   * and four alarms of 4 bytes each (hour, minute, second, enable).
   */
  public GlanceStatus.UserData1AlarmResult parseReplyGetUserDataAlarmPacket(byte[] buffer, int part) {
    GlanceStatus.UserData1AlarmResult mResult = mGlanceStatus.new UserData1AlarmResult();
    boolean spi_return_ok = (part == 1) && (buffer.length == 18);

    if (buffer == null || !spi_return_ok || buffer[0] != 97) {
      Log.e(TAG, "parseReplyGetUserData2ProfilePacket error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
      return mResult;
    }

    switch (part) {
        case 1:
            if (buffer[1] == 0) {
                // All bytes 0xFF means no alarms are stored
                boolean isEmpty = true;
                // A non-empty payload fills all four alarms. The empty case still reports
                // ERROR_NONE, with the alarms left at their defaults.
                for (int i = 2; i < 18; i++) {
                    if (buffer[i] != (byte)0xFF) {
                        isEmpty = false;
                    }
                }

                if (!isEmpty){
                    // Alarm n occupies bytes 2+4n..5+4n. Example: alarm 1 reads hour from byte 6
                    // and enable from byte 9.
                    mResult.mAlarmResult.mAlarm[0].mHour = buffer[2] & 0xFF;
                    mResult.mAlarmResult.mAlarm[0].mMin = buffer[3] & 0xFF;
                    mResult.mAlarmResult.mAlarm[0].mSecond = buffer[4] & 0xFF;
                    mResult.mAlarmResult.mAlarm[0].mEnable = buffer[5] & 0xFF;

                    mResult.mAlarmResult.mAlarm[1].mHour = buffer[6] & 0xFF;
                    mResult.mAlarmResult.mAlarm[1].mMin = buffer[7] & 0xFF;
                    mResult.mAlarmResult.mAlarm[1].mSecond = buffer[8] & 0xFF;
                    mResult.mAlarmResult.mAlarm[1].mEnable = buffer[9] & 0xFF;

                    mResult.mAlarmResult.mAlarm[2].mHour = buffer[10] & 0xFF;
                    mResult.mAlarmResult.mAlarm[2].mMin = buffer[11] & 0xFF;
                    mResult.mAlarmResult.mAlarm[2].mSecond = buffer[12] & 0xFF;
                    mResult.mAlarmResult.mAlarm[2].mEnable = buffer[13] & 0xFF;

                    mResult.mAlarmResult.mAlarm[3].mHour = buffer[14] & 0xFF;
                    mResult.mAlarmResult.mAlarm[3].mMin = buffer[15] & 0xFF;
                    mResult.mAlarmResult.mAlarm[3].mSecond = buffer[16] & 0xFF;
                    mResult.mAlarmResult.mAlarm[3].mEnable = buffer[17] & 0xFF;
                }
                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;

            } else {
                Log.e(TAG, "parseReplyGetUserData2ProfilePacket Device returns error=" + buffer[1]);
                mResult.mRet = parseErrorResponse(buffer[1]);
            }
            break;
        default :
            Log.e(TAG, "parseReplyGetUserData2ProfilePacket ERROR_COMMAND_NOT_SUPPORTED");
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  /**
   * User-data alarm set reply, opcode 96 (0x60). It is 1 byte for parts -1/0 and 2 bytes with
   * status for part 1.
   */
  public GlanceStatus.ErrorResponse parseReplysetUserDataAlarmPacket(byte[] buffer, int part) {
      GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      boolean spi_return_ok = false;
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packet */
              spi_return_ok = (buffer.length == 1);
              break;
          case 1:
              spi_return_ok = (buffer.length == 2);
              break;
      }
      if (buffer == null || !spi_return_ok || buffer[0] != 96) {
          Log.e(TAG, "parseReplysetUserDataAlarmPacket error");
          mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
          return mRet;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:             /* first packet */
              mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                  Log.e(TAG, "parseReplysetUserDataAlarmPacket Device returns error=" + buffer[1]);
                  mRet = parseErrorResponse(buffer[1]);
              }
              break;

          default :
              Log.e(TAG, "parseReplysetUserDataAlarmPacket ERROR_COMMAND_NOT_SUPPORTED");
              mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mRet;
  }


	// Command 0x63
	/**
	 * parse the reply to the get user data2 profile command
	 * @param packet packet data
	 * @param command command
	 * @return UserData2ProfileResult 
	 */
	public GlanceStatus.UserData2ProfileResult parseReplyGetUserData2ProfilePacket(byte[] packet, int command) {
		// Profile reply, opcode 99 (0x63). Only selector 1 with exactly 18 bytes is accepted.
		// Weight, height and age lead the payload, byte 13 packs the flags, and the two goals
		// close it. Bytes 7..11 are not read.
		GlanceStatus.UserData2ProfileResult result = mGlanceStatus.new UserData2ProfileResult();
		boolean success = false;
		if (packet != null && command == 1 && packet.length == 18)
			success = true;
		
		if (packet == null || success == false || packet[0] != 99) {
			Log.e(TAG, "parseReplyGetUserData2ProfilePacket error");
			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
			return result;
		}
		
		switch (command) {
		case 1:
			byte ret = packet[1];
			if (ret == 0) {
				// a payload of only 0xff bytes carries no profile; the fields are left unset
				boolean isInvalid = true;

				for (int i = 2; i < 18; i++) {
					if (packet[i] != (byte)0xff) {
						isInvalid = false;
					}
				}
				if (isInvalid == false) {
					// Weight and height are little-endian 16-bit values. Example: 0x46, 0x00 give
					// 70.
					result.mUserData2Profile.mWeight =
							(((packet[3] & 0xFF) << 8) | (packet[2] & 0xFF));
					result.mUserData2Profile.mHeight =
							(((packet[5] & 0xFF) << 8) | (packet[4] & 0xFF));
					result.mUserData2Profile.mAge =
							(packet[6] & 0xFF);
					// Byte 13, bit by bit: 7 gender, 6 unit, 5 time format, 4 view watch, 3..2
					// brightness (0..3), 1 ProRun auto-detect. Example: 0x0C gives brightness 3.
					result.mUserData2Profile.mGender	= (packet[13] & 0x80) > 0 ? 1 : 0;
					result.mUserData2Profile.mUnit = (packet[13] & 0x40) > 0 ? 1 : 0;
					result.mUserData2Profile.mTimeFormat = (packet[13] & (byte)0x20) > 0 ? 1 : 0;
					result.mUserData2Profile.mViewWatch = (packet[13] & (byte)0x10) > 0 ? 1 : 0;
					result.mUserData2Profile.mOledBrightness = (packet[13] & 0x0C) >> 2;
					result.mUserData2Profile.mAutoDetectProrun = (packet[13] & 0x02) > 0 ? 1 : 0;
					// The main goal is 3 bits: byte 12 bits 7..6 as the low two bits and byte 13
					// bit 0 as bit 2. The mask removes sign extension, so byte 12 = 0x80 and byte
					// 13 = 0x01 give 2 | 4 = 6.
					result.mUserData2Profile.mMainGoal =
							((((packet[12] >> 6) & (byte)0x3)) | ((packet[13] & 0x01) << 2));
					// The calories goal is at [14..15] and the step goal at [16..17], both
					// little-endian. Example: 0x10, 0x27 give 10000.
					result.mUserData2Profile.mCaloriesGoal =
							(((packet[15] & 0xFF) << 8) | (packet[14] & 0xFF));
					result.mUserData2Profile.mStepGoal =
							(((packet[17] & 0xFF) << 8) | (packet[16] & 0xFF));
				}
				result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
			} else {
				Log.e(TAG, "parseReplyGetUserData2ProfilePacket Device returns error=" + ret);
				result.mRet = parseErrorResponse(ret);
			}
			break;
		default:
			Log.e(TAG, "parseReplyGetUserData2ProfilePacket ERROR_COMMAND_NOT_SUPPORTED");
			result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
			break;
		}
		
		return result;
	}
	
	/**
	 * check if the reply to the set user data2 profile command is valid
	 * @param packet packet data 
	 * @param command command
	 * @return ErrorResponse
	 */
	public GlanceStatus.ErrorResponse parseReplySetUserData2ProfilePacket(byte[] packet, int command) {
		// Profile set reply, opcode 98 (0x62). It is 1 byte for -1/0 and 2 bytes with status for
		// 1.
		boolean success = false;
		GlanceStatus.ErrorResponse result = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
		
		if (packet != null && (command == -1 || command == 0) && packet.length == 1) {
			success = true;
		} else if (packet != null && command == 1 && packet.length == 2) {
			success = true;
		}
		
		if (packet == null || success == false || packet[0] != 98) {
			Log.e(TAG, "parseReplySetUserData2ProfilePacket error");
			result = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
			return result;
		}
		
		switch (command) {
		case 0:
		case -1:
			result = GlanceStatus.ErrorResponse.ERROR_NONE;
			break;
		case 1:
			byte ret = packet[1];
			if (ret == 0) {
				result = GlanceStatus.ErrorResponse.ERROR_NONE;
			} else {
				Log.e(TAG, "parseReplySetUserData2ProfilePacket Device returns error=" + ret);
				result = parseErrorResponse(ret);
			}
			break;
		default:
			Log.e(TAG, "parseReplySetUserData2ProfilePacket ERROR_COMMAND_NOT_SUPPORTED");
			result = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
			break;
		}
		
		return result;
		
	}
	
	// Command 0x65
	/**
	 * parse the reply to the get user data3 goal command
	 * @param packet packet data
	 * @param command command
	 * @return UserData3GoalResult 
	 */
	public GlanceStatus.UserData3GoalResult parseReplyGetUserDataGoalPacket(byte[] packet, int command) {
		// Goals reply, opcode 101 (0x65). Only selector 1 with exactly 10 bytes is accepted:
		// status followed by four little-endian 16-bit goals (walk distance, walk duration, run
		// distance, run duration).
		GlanceStatus.UserData3GoalResult result = mGlanceStatus.new UserData3GoalResult();
		boolean success = false;
		if (packet != null && command == 1 && packet.length == 10)
			success = true;
		
		if (packet == null || success == false || packet[0] != 101) {
			Log.e(TAG, "parseReplyGetUserDataGoalPacket error");
			result.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
			return result;
		}
		
		switch (command) {
		case 1:
			byte ret = packet[1];
			if (ret == 0) {
				// a payload of only 0xff bytes carries no goals; the fields are left unset
				boolean isInvalid = true;

				// A payload of all 0xFF bytes still reports ERROR_NONE but leaves the four goals
				// at their defaults.
				for (int i = 2; i < 10; i++) {
					if (packet[i] != (byte)0xff) {
						isInvalid = false;
					}
				}
				if (isInvalid == false) {
					// Each goal is a little-endian pair. Example: 0xE8, 0x03 at [2..3] give a walk
					// distance goal of 1000.
					result.mUserData3Goal.mWalkDistanceGoal =
							(((packet[3] & 0xFF) << 8) | (packet[2] & 0xFF));
					result.mUserData3Goal.mWalkDurationGoal =
							(((packet[5] & 0xFF) << 8) | (packet[4] & 0xFF));
					result.mUserData3Goal.mRunDistanceGoal =
							(((packet[7] & 0xFF) << 8) | (packet[6] & 0xFF));
					result.mUserData3Goal.mRunDurationGoal =
							(((packet[9] & 0xFF) << 8) | (packet[8] & 0xFF));
				}
				result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
			} else {
				Log.e(TAG, "parseReplyGetUserDataGoalPacket Device returns error=" + ret);
				result.mRet = parseErrorResponse(ret);
			}
			break;
		default:
			Log.e(TAG, "parseReplyGetUserDataGoalPacket ERROR_COMMAND_NOT_SUPPORTED");
			result.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
			break;
		}
		
		return result;
	}
	
	/**
	 * check if the reply to the set user data3 goal command is valid
	 * @param packet packet data 
	 * @param command command
	 * @return ErrorResponse
	 */
	public GlanceStatus.ErrorResponse parseReplySetUserDataGoalPacket(byte[] packet, int command) {
		// Goals set reply, opcode 100 (0x64). It is 1 byte for -1/0 and 2 bytes with status for 1;
		// any other selector fails the length test.
		boolean success = false;
		GlanceStatus.ErrorResponse result = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
		
		if (packet != null && (command == -1 || command == 0) && packet.length == 1) {
			success = true;
		} else if (packet != null && command == 1 && packet.length == 2) {
			success = true;
		}
		
		if (packet == null || success == false || packet[0] != 100) {
			Log.e(TAG, "parseReplySetUserDataGoalPacket error");
			result = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
			return result;
		}
		
		switch (command) {
		case 0:
		case -1:
			result = GlanceStatus.ErrorResponse.ERROR_NONE;
			break;
		case 1:
			byte ret = packet[1];
			if (ret == 0) {
				result = GlanceStatus.ErrorResponse.ERROR_NONE;
			} else {
				Log.e(TAG, "parseReplySetUserDataGoalPacket Device returns error=" + ret);
				result = parseErrorResponse(ret);
			}
			break;
		default:
			Log.e(TAG, "parseReplySetUserDataGoalPacket ERROR_COMMAND_NOT_SUPPORTED");
			result = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
			break;
		}
		
		return result;
		
	}

}
