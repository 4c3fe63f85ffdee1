package com.ralvinor.bleframework;

import android.util.Log;

/**
 * Parses reply packets from the device. Each reply starts with a command byte. The protocol
 * version passed in decides whether an ack status byte follows it, and so where the payload
 * begins.
 */
class GlanceProtocol extends Protocol
{
	private static final String TAG;

	/**
	 * Outer instance through which every parser creates the GlanceStatus result objects it
	 * returns.
	 */
	protected final GlanceStatus mGlanceStatus = new GlanceStatus();

	public GlanceStatus.IntegerResult parseReplyGetHeightPacket(	byte[] packet_data,
																	int version)
	{
		// IntegerResult is an inner class of GlanceStatus, so it is created through the
		// mGlanceStatus instance.
		GlanceStatus.IntegerResult result = mGlanceStatus.new IntegerResult();
		// -1 stays in mValue whenever the reply is rejected or the device reports an error, so
		// mRet has to be checked before mValue is used.
		result.mValue = -1;

		boolean is_packet_length_ok;
		// Versions -1 and 0 share a layout with no ack byte. Version 1 inserts an ack status byte
		// at index 1, so each expected length is one larger. Any other version fails the length
		// check and is reported as ERROR_INCORRECT_RESPONSE_LEN.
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

		// A wrong command byte in packet_data[0] is also reported as ERROR_INCORRECT_RESPONSE_LEN,
		// not as a separate error.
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
					// The value is two bytes, low byte first. Masking with 0xff stops sign
					// extension: bytes 0x34, 0x12 give 0x1234 = 4660, and 0xFF, 0xFF give 65535
					// rather than -1.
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
					// Zero means the device accepted the command. Any other value is turned into
					// an ErrorResponse by parseErrorResponse, and mValue keeps -1.
					byte ack_status = packet_data[1];
					if(ack_status == 0)
					{
						// Same little-endian value, shifted one byte right by the ack status in
						// packet_data[1].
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

    public GlanceStatus.IntegerArrayResult getPstorageLogInfo(byte[] packet_data, int version){
        GlanceStatus.IntegerArrayResult result = mGlanceStatus.new IntegerArrayResult();
        // All four entries start at 0 and stay 0 if the reply is rejected or the device reports an
        // error.
        result.mIntegerArray = new int[4];

        boolean is_packet_length_ok;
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

        // This parser checks the command byte 0x2A and an exact length of 9 or 10 bytes, depending
        // on version.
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

                    // Four little-endian 16-bit words. The log lines below read them as the start
                    // and end pointers of the sent log, then of the current log. For example,
                    // bytes 0x00, 0x01 at indices 1 and 2 give 0x0100.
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
							// Same four words, each one byte later because of the ack status at
							// index 1.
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

            // The array is returned even on failure, so mRet decides whether its four entries are
            // meaningful.
            return result;
    }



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
				// Set replies carry no data: only the command byte, plus the ack status in version
				// 1.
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
					byte ack_status = packet_data[1];
					// Only a zero ack status counts as success. Any other value is mapped by
					// parseErrorResponse and logged.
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
					// Each field is stored as the raw signed byte, so a byte above 0x7F comes out
					// negative. No range check is made on any date or time field.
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
						// The version 1 payload starts at index 2, after the ack status.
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

		// On failure the date and time fields keep whatever defaults DateTime gives them, so mRet
		// has to be checked first.
		return result;
	}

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

		// The cast matters because Java bytes are signed. Without it, 0xFF is the int 255, which
		// no byte ever equals, so every reply would be rejected.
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

	public GlanceStatus.DeviceName parseReplyGetDeviceNamePacket(	byte[] packet_data,
																	int version)
	{
		GlanceStatus.DeviceName result = mGlanceStatus.new DeviceName();
		result.deviceName = new byte[12];

		// Each byte of the name buffer is set to zero before any name bytes are copied in.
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
				// Lengths here are minimums, not exact sizes, because the name length varies.
				// Version 0 needs at least one name byte, and version 1 needs at least one after
				// the ack byte.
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
			// The full packet length is used below to bound the copy. Bytes beyond the twelfth are
			// dropped without error.
			int packet_length = packet_data.length;

			switch(version)
			{
				case -1:
				case 0:
				{
					// Copies at most 12 name bytes after the command byte. A 5-byte packet gives
					// name_length 4. A 20-byte packet is cut to 12, and a name that fills all 12
					// bytes has no trailing zero.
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
						// Version 1 skips both the command and ack bytes, so a 5-byte reply yields
						// a 3-byte name.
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
					// The state must be 0 or 1. Any other byte, including those from 0x80 up that
					// read as negative, gives ERROR_VALUE_OUT_OF_RANGE with mValue left at -1.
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
						// Same 0 or 1 rule, read one byte later because of the ack status.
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
					// The state must be 0 or 1. Any other byte, including those from 0x80 up that
					// read as negative, gives ERROR_VALUE_OUT_OF_RANGE with mValue left at -1.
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
				is_packet_length_ok = (packet_data.length == 2);
				break;
			}

			case 1:
			{
				// Both versions expect two bytes. In version 1 the second byte is the ack status
				// itself, with no further payload.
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
					// Only 0 and 1 are accepted as the flag. Any other byte leaves mValue at -1
					// and reports ERROR_VALUE_OUT_OF_RANGE.
					if(packet_data[1] >= 0 && packet_data[1] <= 1)
					{
						result.mValue = packet_data[1];

						// In versions -1 and 0 the second byte is a success flag: 1 gives
						// ERROR_NONE and 0 gives ERROR_UNKNOWN. mValue holds the flag either way.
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
					// Here mValue carries the raw ack status, so 0 means success, the reverse of
					// the 1-for-success flag in versions -1 and 0.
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

}
