package com.ralvinor.bleframework;

import java.util.ArrayList;

/**
 * Parses posture log replies (opcode 26), posture and ProRun acknowledgements (opcodes 27 and 22),
 * and debug log records. It accepts only pduType -1 or 1.
 */
class GlanceProtocol extends Protocol {
    private static final String TAG = GlanceProtocol.class.getSimpleName();

    /**
     * Used as the outer instance when creating DebugData records.
     */
    protected final GlanceStatus mGlanceStatus = new GlanceStatus();

    /**
     * Handles both the 6-byte header reply and the data packets, and accumulates state on the
     * device's posture log. It returns null while more packets are expected. Otherwise it returns
     * the posture log, with mRet set when a result or error is known.
     */
    public GlanceStatus.PostureLogData parseReplyGetPostureLogDataPacket(byte[] pdu, GlanceDeviceList.GlanceDevice device, int pduType) {
        boolean isGetPostureLogDataPdu = true;
        // Only the 6-byte header reply passes this check, so 11- and 19-byte data packets, which
        // also start with opcode 26, go through the first branch below.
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

            // An unsupported pduType resets the posture log and reports
            // ERROR_COMMAND_NOT_SUPPORTED before any data is handled.
            if (pduType != -1
                    && pduType != 1) {
                Log.e(TAG, "parseReplyGetPostureLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");
                device.resetPostureLogData();
                device.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                return device.getPostureLogData();
            }

            // The partial array is checked first, so while a partial transfer is open, data
            // packets fill it and not the main array. Both 11- and 19-byte packets are accepted
            // here.
            if (device.getPostureLogData() != null && device.getPostureLogData().mPartialRawDataArray != null
                    && pdu != null && (pdu.length == 11 || pdu.length == 19) && pdu[0] == 26) {
                GlanceStatus.PostureLogData postureLog = device.getPostureLogData();
                // The sequence is little-endian, so pdu[1] 0x05 and pdu[2] 0x01 give 0x0105 = 261.
                final int sequence = (pdu[1] & 0xFF) | ((pdu[2] & 0xFF) << 8);

                int offset = 3;

                while (offset < pdu.length) {
                    // An 11-byte packet holds only 8 payload bytes after the 3-byte prefix. The
                    // copy is limited to what remains, and the last 8 bytes stay zero.
                    byte[] partialRawData = new byte[16];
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

                    // The slot number advances two per sequence plus the running partial index.
                    // For example, sequence 4 with mPartialSeqLogIndex 2 gives (4 - 1) * 2 + 2 =
                    // 8.
                    int mSeq = (sequence - 1) * 2 + postureLog.mPartialSeqLogIndex;


                    Log.d(TAG, "mSeq=" + mSeq + ", mPartialSeqLogIndex=" + postureLog.mPartialSeqLogIndex + ", array size=" + postureLog.mPartialRawDataArray.size());
                    // A record beyond the partial array is dropped, but the partial index and
                    // mCurrentLogIndex still advance.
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

                    // Each 19-byte packet carries one 16-byte record, so postureIndex is 0 and
                    // sequence 1 maps to slot 0. Sequence 0 gives -1, which is not stored, but
                    // mCurrentSeq still becomes -1.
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

            // A nonzero status byte in the header is the device's error code, and it is mapped to
            // the returned mRet.
            if (pdu[1] != 0) {
                Log.e(TAG, "parseReplyGetPostureLogDataPacket Device returns error=" + pdu[1]);
                device.resetLogData();
                device.getPostureLogData().mRet = parseErrorResponse(pdu[1]);
                return device.getPostureLogData();
            }

            // When a missed sequence is pending, the header opens a partial transfer. The main
            // array and its CRC are kept, and only the partial count, partial CRC and a fresh
            // partial array are set up.
            if (device.getPostureLogData() != null && device.getPostureLogData().mMissedSeq != -1) {
                // Header fields are little-endian. For example, pdu[4] 0x34 and pdu[5] 0x12 give a
                // CRC of 0x1234, and pdu[2..3] give the record count the same way.
                device.getPostureLogData().mPartialSeqCrc16 = ((pdu[5] & 0xFF) << 8) | (pdu[4] & 0xFF);
                device.getPostureLogData().mPartialSeqTotalCount = ((pdu[3] & 0xFF) << 8) | (pdu[2] & 0xFF);
                device.getPostureLogData().mPartialSeqLogIndex = 0;

                Log.d(TAG, String.format("parseReplyGetPostureLogDataPacket mPartialSeqCrc16: 0x%04x", device.getPostureLogData().mPartialSeqCrc16));
                Log.d(TAG, "parseReplyGetPostureLogDataPacket mPartialSeqTotalCount:" + device.getPostureLogData().mPartialSeqTotalCount + ", mTotalCount=" + device.getPostureLogData().mTotalCount);
                // A partial count above the full total is only logged. The partial array is still
                // sized to it.
                if (device.getPostureLogData().mPartialSeqTotalCount > device.getPostureLogData().mTotalCount) {
                    Log.e(TAG, String.format("parseReplyGetPostureLogDataPacket mPartialSeqTotalCount:" + device.getPostureLogData().mPartialSeqTotalCount + " > mTotalCount:" + device.getPostureLogData().mTotalCount));
                }

                // Cap the count at the 16-bit maximum
                if (device.getPostureLogData().mPartialSeqTotalCount > 65535) {
                    device.getPostureLogData().mPartialSeqTotalCount = 65535;
                }

                device.getPostureLogData().mPartialRawDataArray = new ArrayList<GlanceStatus.RawData>();
                for (int i = 0; i < device.getPostureLogData().mPartialSeqTotalCount; i++) {
                    // RawData is an inner class, so each slot needs a GlanceStatus as its outer
                    // instance.
                    GlanceStatus.RawData rawData = (new GlanceStatus()).new RawData();
                    //rawData.mSeq is not assigned for temporary,
                    //rawData.mSeq will be assigned once the partial data is written to target address.
                    device.getPostureLogData().mPartialRawDataArray.add(rawData);
                }
            } else {
                // A header with no pending missed sequence discards any earlier posture log and
                // starts over. mCurrentSeq -1 means no data packet has arrived yet.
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
                // Each main slot is created with its final sequence number, and data packets later
                // fill in only the bytes.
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
        if (isReceivedAllPartialRawData || (device.getPostureLogData().mPartialSeqLogIndex >= device.getPostureLogData().mPartialSeqTotalCount)) {
            //filled in rawDataArray here
            //copy to rawDataArray
            int calcCrc16 = Utils.Crc16(device.getPostureLogData().mPartialRawDataArray);
            Log.d(TAG, String.format("CHECKSUM parseReplyGetPostureLogDataPacket Calc Partial CRC16 0x%04x", calcCrc16));
            Log.d(TAG, String.format("CHECKSUM parseReplyGetPostureLogDataPacket Device Partial CRC16 0x%04x", device.getPostureLogData().mPartialSeqCrc16));
            if (calcCrc16 != device.getPostureLogData().mPartialSeqCrc16) {

                //Do the re-try if the checksum failed
                device.getPostureLogData().mRetry++;
                // The retry counter is raised before this test, so five mismatches each ask for a
                // missed sequence again. The sixth mismatch gives up, clears the raw data and sets
                // mMissedSeq to -1 so the next header starts a full transfer.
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
                // The partial CRC matched, so its records are merged into the main array and the
                // partial state and retry counter are cleared. If gaps remain, the next missed
                // sequence is recorded and the method returns without a full CRC check.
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
        // Returning null means more packets are expected: nothing is complete and both the record
        // count and the last sequence are below the total. For example, with mTotalCount 10,
        // mCurrentSeq 8 waits (9 < 10), but mCurrentSeq 9 falls through to the missed-sequence
        // branch.
        if (!isReceivedAllRawData
                && device.getPostureLogData().mCurrentLogIndex < device.getPostureLogData().mTotalCount
                && device.getPostureLogData().mCurrentSeq + 1 < device.getPostureLogData().mTotalCount) {
            //need to wait for the data coming in
            return null;
        } else if (isReceivedAllRawData) {
            // Clearing the missed sequence makes the next header start a full transfer and not a
            // partial one.
            device.getPostureLogData().mMissedSeq = -1;
            //Check CKSUM
            int calcCrc16 = Utils.Crc16(device.getPostureLogData().mRawDataArray);
            Log.d(TAG, String.format("CHECKSUM parseReplyGetPostureLogDataPacket Calc CRC16 0x%04x", calcCrc16));
            Log.d(TAG, String.format("CHECKSUM parseReplyGetPostureLogDataPacket Device CRC16 0x%04x", device.getPostureLogData().mCrc16));
            if (calcCrc16 != device.getPostureLogData().mCrc16) {
                Log.e(TAG, "parseReplyGetPostureLogDataPacket  ERROR_INCORRECT_CHECKSUM");
                device.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            } else {
                Log.d(TAG, "parseReplyGetPostureLogDataPacket Posture data received");
                // Log records are built only after the whole-log CRC matches the header CRC.
                convertPosturePduToLogData(device, pduType);
                device.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            }
        } else {
            // Not all records arrived, yet the counters have reached the total. The first missing
            // slot is recorded so that a partial transfer can fill it.
            device.getPostureLogData().mCurrentSeq = 0;
            device.getPostureLogData().mMissedSeq = getMissedSeq(device.getPostureLogData().mRawDataArray);
            Log.e(TAG, "Raw Found missed seq packet no:" + device.getPostureLogData().mMissedSeq);
        }

        return device.getPostureLogData();
    }

    /**
     * Expects a 2-byte reply: opcode 27 and a status byte, where 0 means success. A wrong length
     * or opcode both report ERROR_INCORRECT_RESPONSE_LEN.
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
     * Same 2-byte layout as the posture acknowledgement, but with opcode 22.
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
     * Decodes each 16-byte debug record into a DebugData with the receive time. Unlike the posture
     * header, multi-byte fields here are big-endian.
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

            mBuildNumber = (rawData.rawData[0] & 0xFF);
            // Bytes 1..4 form a big-endian int. For example, 00 00 01 02 gives 258, and a set top
            // bit in byte 1 makes the value negative.
            mErrorCode = ((rawData.rawData[1] & 0xFF) << 24)
                    | ((rawData.rawData[2] & 0xFF) << 16)
                    | ((rawData.rawData[3] & 0xFF) << 8)
                    | (rawData.rawData[4] & 0xFF);

            mLineNumber = ((rawData.rawData[5] & 0xFF) << 8) | (rawData.rawData[6] & 0xFF);
            // Bytes 7..14 are printed as characters between "..." markers.
            mFilename = String.format("...%c%c%c%c%c%c%c%c...", rawData.rawData[7], rawData.rawData[8]
                    , rawData.rawData[9], rawData.rawData[10]
                    , rawData.rawData[11], rawData.rawData[12]
                    , rawData.rawData[13], rawData.rawData[14]);
            // Byte 15 is taken as a signed byte, so it ranges from -128 to 127.
            mBootupTime = rawData.rawData[15];

            GlanceStatus.DebugData data = mGlanceStatus.new DebugData();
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
}
