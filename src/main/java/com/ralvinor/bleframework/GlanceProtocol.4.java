package com.ralvinor.bleframework;

import android.util.Log;

/**
 * This class is Glance BLE protocol driver interface.
 */
class GlanceProtocol extends Protocol {
    private static final String TAG = GlanceProtocol.class.getSimpleName();
    /**
     * Every result object is created as an inner instance of this one GlanceStatus, which all
     * parsers share.
     */
    protected final GlanceStatus mGlanceStatus = new GlanceStatus();

    /**
     * This method parses the connect interval data reply from device.
     *
     * @param data  the data in reply packet from device.
     * @param index the index that indicates using which protocol version packet format.
     * @return the result.
     */
    public GlanceStatus.IntegerResult parseReplyGetConnectInterval(byte[] data, int index) {
        // Parses the connect-interval reply; only values 0, 1 and 2 are accepted.
        GlanceStatus.IntegerResult connInv = mGlanceStatus.new IntegerResult();
        // -1 stays in mValue whenever the reply is rejected or the value is out of range.
        connInv.mValue = -1;

        // Index -1 and 0 use the packet format without status byte, index 1 carries a status byte at [1].
        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 2) : (index == 1) ? (data.length == 3) : false);
        // A wrong first byte is reported with the same ERROR_INCORRECT_RESPONSE_LEN as a wrong
        // length. Any index other than -1, 0 or 1 fails the length check and also returns here.
        if (data == null || !isLengthValid || data[0] != 10) {
            Log.e(TAG, "parseReplyGetConnectInterval error");
            connInv.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return connInv;
        }

        switch (index) {
            case -1:
            case 0:
                // data[1] is signed, so bytes 0x80..0xFF read as negative and fail this range
                // check, just like values above 2.
                if (data[1] >= 0 && data[1] <= 2) {
                    connInv.mValue = data[1];
                    connInv.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    connInv.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;

            case 1:
                // A nonzero status means the payload byte is ignored and the status is mapped by
                // parseErrorResponse. It is logged as a signed byte, so 0x80 appears as -128.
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
        GlanceStatus.IntegerResult result = mGlanceStatus.new IntegerResult();
        result.mValue = -1;

        // Both formats are 2 bytes long: [first byte, payload] for -1/0 and [first byte, status]
        // for 1. Any other index fails this check and returns ERROR_INCORRECT_RESPONSE_LEN.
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
                if (data[1] >= 0 && data[1] <= 1) {
                    result.mValue = data[1];
                    // The byte is kept in mValue either way. Only 1 counts as success; 0 maps to
                    // ERROR_UNKNOWN.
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
                // In this format data[1] is the status byte, so mValue holds the raw status code,
                // which is 0 on success.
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
        GlanceStatus.CalibrationFaceResult result = mGlanceStatus.new CalibrationFaceResult();

        // Index -1/0 accepts 13 bytes (no face or result bytes) or 15 bytes. Index 1 always needs
        // 15 because the status byte at [1] shifts every field by one.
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
                result.mAvgY = (short) ((data[4] & 0xFF) << 8 | (data[3] & 0xFF));
                result.mAvgZ = (short) ((data[6] & 0xFF) << 8 | (data[5] & 0xFF));
                result.mDeviationX = (short) ((data[8] & 0xFF) << 8 | (data[7] & 0xFF));
                result.mDeviationY = (short) ((data[10] & 0xFF) << 8 | (data[9] & 0xFF));
                result.mDeviationZ = (short) ((data[12] & 0xFF) << 8 | (data[11] & 0xFF));

                // A 13-byte reply has no face number or operate-result bytes, so those fields keep
                // their defaults from CalibrationFaceResult.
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

                    result.mFaceNumber = (short) (data[14] & 0xFF);
                    // Index 1 has no operate-result byte, so success is reported as 1 here.
                    result.mOperateResult = 0x01;
                    Log.d(TAG, result.toString());
                    result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyCalibrateFaceN Device returns error=" + errorCode);
                    result.mRet = parseErrorResponse(errorCode);
                    // Only on ERROR_INVALID_STATE is the face number still read. data[14] is in
                    // range because the length check required 15 bytes, and operate result 0 marks
                    // the failure.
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
        GlanceStatus.CalibrationData calData = mGlanceStatus.new CalibrationData();

        // Index 1 is one byte longer than -1/0 because of the status byte at [1]. The expected
        // first byte, 23, is the only check that tells this reply apart from the FIFO reply, which
        // has the same layout.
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
                // Only exactly 0x01 counts as calibrated; any other byte reads as false.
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
        GlanceStatus.CalibrationData calData = mGlanceStatus.new CalibrationData();

        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 14) : (index == 1) ? (data.length == 15) : false);
        // Same layout and lengths as parseReplyGetLPCalibrationData; only the expected first byte,
        // 25, differs.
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
        GlanceStatus.IntegerArrayResult result = mGlanceStatus.new IntegerArrayResult();
        // The array is allocated before validation, so even an error result carries 16 zero
        // entries.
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
                for (int i = 0; i < 16; i++)
                    result.mIntegerArray[i] = data[i + 1];
                result.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;

            case 1:
                final byte errorCode = data[1];
                if (errorCode == 0x00) {
                    // The status byte at [1] shifts the 16 payload bytes to start at [2].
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
        GlanceStatus.ErrorResponse errorResponse = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        // This reply has no payload: one byte for -1/0, plus the status byte for index 1.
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
                // Only the length and first byte are checked, since this format has no status byte
                // to inspect.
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
        GlanceStatus.BatteryResult batteryResult = mGlanceStatus.new BatteryResult();
        int batLv = 0, batSt = 0;
        // -1 marks a rejected or out-of-range reply; batteryStatus is left unset on every failure
        // path.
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
                // Masking gives 0..255, so only levels above 100 are rejected. Example: a raw 0xC8
                // reads as 200, yields ERROR_VALUE_OUT_OF_RANGE and leaves batteryLevel at -1.
                batLv = data[1] & 0xFF;
                batSt = data[2] & 0xFF;
                if (batLv >= 0 && batLv <= 100) {
                    batteryResult.batteryLevel = batLv;
                    // Any status byte above CHARGING_FULL's ordinal maps to the first
                    // BatteryStatus constant. This keeps the values() index between 0 and that
                    // ordinal.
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
        GlanceStatus.ErrorResponse errorResponse = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        // This reply has no payload: one byte for -1/0, plus the status byte for index 1.
        boolean isLengthValid = data != null && ((index == -1 || index == 0) ?
                (data.length == 1) : (index == 1) ? (data.length == 2) : false);
        // The cast is required. data[0] is a signed byte, so a 0xFF first byte reads as -1 and
        // would never equal the int 255.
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
        GlanceStatus.ErrorResponse errorResponse = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        // This reply has no payload: one byte for -1/0, plus the status byte for index 1.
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
}
