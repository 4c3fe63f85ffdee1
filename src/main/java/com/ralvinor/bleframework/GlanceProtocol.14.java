package com.ralvinor.bleframework;

import android.util.Log;

class GlanceProtocol extends Protocol {

	private static final String TAG;

	protected final GlanceStatus mGlanceStatus = new GlanceStatus();

	// Command 0x63
	/**
	 * parse the reply to the get user data2 profile command
	 * @param packet packet data
	 * @param command command
	 * @return UserData2ProfileResult 
	 */
	public GlanceStatus.UserData2ProfileResult parseReplyGetUserData2ProfilePacket(byte[] packet, int command) {
		GlanceStatus.UserData2ProfileResult result = mGlanceStatus.new UserData2ProfileResult();
		boolean success = false;
		// Command 1 is the only form of this reply, and it must be exactly 18 bytes: the opcode, a
		// status byte, then 16 payload bytes.
		if (packet != null && command == 1 && packet.length == 18)
			success = true;
		
		// Short-circuit keeps packet[0] from being read unless the length was already checked, so
		// an empty array is never indexed. A wrong command or opcode is also reported as a length
		// error.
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

				// Every payload byte is checked, bytes 7 to 11 included, even though the parser
				// never reads them.
				for (int i = 2; i < 18; i++) {
					if (packet[i] != (byte)0xff) {
						isInvalid = false;
					}
				}
				if (isInvalid == false) {
					// Two-byte fields are little-endian: packet[2]=0x2C and packet[3]=0x01 give
					// 300.
					result.mUserData2Profile.mWeight = (int)
							(((packet[3] & 0xFF) << 8) | (packet[2] & 0xFF));
					result.mUserData2Profile.mHeight = (int)
							(((packet[5] & 0xFF) << 8) | (packet[4] & 0xFF));
					result.mUserData2Profile.mAge = (int)
							(packet[6] & 0xFF);
					// The single-bit flags all come from packet[13], and each maps to 0 or 1.
					result.mUserData2Profile.mGender	= (packet[13] & 0x80) > 0 ? 1 : 0;
					result.mUserData2Profile.mUnit = (packet[13] & 0x40) > 0 ? 1 : 0;
					result.mUserData2Profile.mTimeFormat = (packet[13] & (byte)0x20) > 0 ? 1 : 0;
					result.mUserData2Profile.mViewWatch = (packet[13] & (byte)0x10) > 0 ? 1 : 0;
					result.mUserData2Profile.mOledBrightness = (packet[13] & 0x80) > 0 ? 1 : 0;
					result.mUserData2Profile.mAutoDetectProrun = (packet[13] & 0x02) > 0 ? 1 : 0;
					// The two top bits of packet[12] form bits 0-1 and bit 0 of packet[13] forms
					// bit 2. For example, 0xC0 and 0x01 give 3|4=7. The mask drops the sign bits
					// that come from shifting a negative byte.
					result.mUserData2Profile.mMainGoal = (int)
							((((packet[12] >> 6) & (byte)0x3)) | ((packet[13] & 0x01) << 2));
					result.mUserData2Profile.mCaloriesGoal = (int)
							(((packet[15] & 0xFF) << 8) | (packet[14] & 0xFF));
					result.mUserData2Profile.mStepGoal = (int)
							(((packet[17] & 0xFF) << 8) | (packet[16] & 0xFF));
				}
				// This also covers an all-0xff payload, so mRet alone does not tell whether the
				// fields were filled.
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
		boolean success = false;
		GlanceStatus.ErrorResponse result = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
		
		// Commands 0 and -1 expect only the opcode byte back. Command 1 expects the opcode plus a
		// status byte.
		if (packet != null && (command == -1 || command == 0) && packet.length == 1) {
			success = true;
		} else if (packet != null && command == 1 && packet.length == 2) {
			success = true;
		}
		
		// The opcode must be 98 (0x62). Any mismatch is reported as a length error.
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
		GlanceStatus.UserData3GoalResult result = mGlanceStatus.new UserData3GoalResult();
		boolean success = false;
		// Exactly 10 bytes: the opcode, a status byte, then four little-endian 16-bit goals.
		if (packet != null && command == 1 && packet.length == 10)
			success = true;
		
		// The opcode must be 101 (0x65). packet[0] is read only after the length check passes.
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

				for (int i = 2; i < 10; i++) {
					if (packet[i] != (byte)0xff) {
						isInvalid = false;
					}
				}
				if (isInvalid == false) {
					result.mUserData3Goal.mWalkDistanceGoal = (int)
							(((packet[3] & 0xFF) << 8) | (packet[2] & 0xFF));
					result.mUserData3Goal.mWalkDurationGoal = (int)
							(((packet[5] & 0xFF) << 8) | (packet[4] & 0xFF));
					result.mUserData3Goal.mRunDistanceGoal = (int)
							(((packet[7] & 0xFF) << 8) | (packet[6] & 0xFF));
					result.mUserData3Goal.mRunDurationGoal = (int)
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
		boolean success = false;
		GlanceStatus.ErrorResponse result = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
		
		if (packet != null && (command == -1 || command == 0) && packet.length == 1) {
			success = true;
		} else if (packet != null && command == 1 && packet.length == 2) {
			success = true;
		}
		
		// The opcode must be 100 (0x64). Any mismatch is reported as a length error.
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
