package com.ralvinor.bleframework;

/**
 * Parses the device's replies to Glance settings commands. Every reply starts with a fixed header
 * byte for its command. For firmwareId -1 or 0, the payload follows at index 1. For firmwareId 1,
 * index 1 is a status byte: 0 means success, and anything else goes to parseErrorResponse. The
 * payload then starts at index 2, so each firmwareId 1 reply is exactly one byte longer.
 */
class GlanceProtocol extends Protocol {

    private final static String TAG;

    /**
     * The result types are inner classes of GlanceStatus, so this instance is the enclosing object
     * every result is created from.
     */
    protected final GlanceStatus mGlanceStatus = new GlanceStatus();

    /* Device reply for packet hand-arise set */
    public GlanceStatus.ErrorResponse parseReplySetHandArisePacket(byte[] replyPacket, int firmwareId) {
        // Hand-arise set reply is 'D' alone (firmwareId -1/0) or 'D' plus status (firmwareId 1).
        // Any other firmwareId leaves the length flag false, so the method returns
        // ERROR_INCORRECT_RESPONSE_LEN.
        GlanceStatus.ErrorResponse responseError = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean isResponsePacketLenCorrect = false;

        // firmwareId -1 is handled exactly like 0 throughout this class.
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

        // A reply of the right length with the wrong header byte is still reported as
        // ERROR_INCORRECT_RESPONSE_LEN, not as a separate error.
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
                    // The raw status is logged before it is mapped, so the device's own code stays
                    // visible even if the mapping is coarser.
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
        // Hand-arise get reply is 'E' plus value (firmwareId -1/0) or 'E', status, value
        // (firmwareId 1). mValue stays -1 on every failure path, so callers must check mRet rather
        // than the value.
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
        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte) 'E') {
            if (firmwareId == -1 || firmwareId == 0) {
                // Java bytes are signed, so raw 0x80 to 0xFF read as negative and fail this check.
                // Only 0 and 1 are accepted.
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
                    // For firmwareId 1 the value sits after the status byte, and the same 0 to 1
                    // rule applies.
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
        // Step-goal set reply is '>' alone (firmwareId -1/0) or '>' plus status (firmwareId 1).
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
        // Step-goal get reply is '?', low byte, high byte (3 bytes) for firmwareId -1/0. For
        // firmwareId 1 it is '?', status, low, high, plus a fifth byte (5 bytes); the fifth byte
        // is not read here. mValue stays -1 unless parsing succeeds.
        GlanceStatus.IntegerResult intResult = mGlanceStatus.new IntegerResult();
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
                // The goal is little-endian. Masking with 0xff stops sign extension, so each byte
                // adds 0 to 255. Example: bytes 0x10, 0x27 give 0x2710 = 10000. Without the mask,
                // a byte of 0x90 would add -112.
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
                    // Same little-endian decode, shifted one place right by the status byte. Bytes
                    // 0xE8, 0x03 give 0x03E8 = 1000.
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
        // The result is always a 4-byte array. Bytes not filled from the reply stay 0x00,
        // including on every error path.
        GlanceStatus.ByteArrayResult byteArrayResult = mGlanceStatus.new ByteArrayResult();
        byteArrayResult.byteArray = new byte[4];
        boolean isResponsePacketLenCorrect = false;
        for (int i = 0; i < byteArrayResult.byteArray.length; i++) byteArrayResult.byteArray[i] = 0x00;

        if (firmwareId == -1 || firmwareId == 0) {
            // For firmwareId -1/0 any reply longer than the header is accepted, whatever its
            // length.
            if (replyPacket.length > 1) {
                isResponsePacketLenCorrect = true;
            }
        }
        else if (firmwareId == 1) {
            if (replyPacket.length > 2) {
                isResponsePacketLenCorrect = true;
            }
        }

        // This header is the raw value 0x02 rather than a printable character like the other
        // commands.
        if (replyPacket != null && isResponsePacketLenCorrect && replyPacket[0] == (byte)0x02) {
            if (firmwareId == -1 || firmwareId == 0) {
                // Copies at most 4 bytes after the header. A longer reply is truncated, and a
                // shorter one leaves the tail zero. Example: a 3-byte reply 0x02, 0x11, 0x22
                // yields {0x11, 0x22, 0x00, 0x00}.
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
                    // For firmwareId 1 the reply must be exactly 6 bytes (header, status, 4 id
                    // bytes), and the copy starts after the status byte.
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
        // Pro-run auto-detect set reply is 'F' alone (firmwareId -1/0) or 'F' plus status
        // (firmwareId 1).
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
        // Pro-run auto-detect get reply is 'G' plus value (firmwareId -1/0) or 'G', status, value
        // (firmwareId 1). The value must be 0 or 1, read as a signed byte, and mValue stays -1
        // otherwise.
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
                // 0 and 1 are the only accepted values. Anything else, including raw bytes at or
                // above 0x80 that read as negative, gives ERROR_VALUE_OUT_OF_RANGE.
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
        // Activity-goal set reply is 'H' alone (firmwareId -1/0) or 'H' plus status (firmwareId
        // 1).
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

        // Activity-goal get reply carries two values: a single byte, then a little-endian 16-bit
        // number. For firmwareId -1/0 the layout is 'I', a, low, high (4 bytes). For firmwareId 1
        // it is 'I', status, a, low, high (5 bytes). On any failure the array stays {0, 0}, not
        // -1.
        GlanceStatus.IntegerArrayResult intArrayResult = mGlanceStatus.new IntegerArrayResult();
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
                // The 16-bit part is decoded like the step goal. Bytes 0x2C, 0x01 give 0x012C =
                // 300.
                int reply = (replyPacket[3] & 0xff) << 8 | (replyPacket[2] & 0xff);
                if (reply >= 0 && reply <= 0xFFFF) {
                    // The first element is copied as a signed byte with no mask, so raw values
                    // above 0x7F come out negative. It has no range check of its own.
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
                    int reply = (replyPacket[4] & 0xff) << 8 | (replyPacket[3] & 0xff);
                    if (reply >= 0 && reply <= 0xFFFF) {
                        // For firmwareId 1 both fields move one place right to make room for the
                        // status byte.
                        intArrayResult.mIntegerArray[0] = replyPacket[2];
                        intArrayResult.mIntegerArray[1] = reply;
                        intArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                    else {
                        intArrayResult.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                }
                else {
                    // The log text here reuses the step-goal method name, so search logs for that
                    // name when tracing this command.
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

        // Main-goal set reply is 'J' alone (firmwareId -1/0) or 'J' plus status (firmwareId 1).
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

        // Main-goal get reply is 'K' plus value (firmwareId -1/0) or 'K', status, value
        // (firmwareId 1). mValue stays -1 unless parsing succeeds.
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
                // Accepted values are 0 through 5 inclusive. Raw bytes of 0x80 and above read as
                // negative and are rejected.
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
                    // The same 0 to 5 rule, applied to the byte after the status.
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

        // MPU set reply is '/' alone (firmwareId -1/0) or '/' plus status (firmwareId 1).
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

        // MPU get reply is '.' plus value (firmwareId -1/0) or '.', status, value (firmwareId 1).
        // mValue stays -1 unless parsing succeeds.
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
                // For firmwareId -1/0 the value must be 0 through 5. Raw bytes at or above 0x80
                // read as negative and fail.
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


}
