package com.ralvinor.bleframework;

import java.util.ArrayList;

/**
 * Parses ProRun and Posture log transfers. A transfer starts with one 6-byte header PDU, followed
 * by data PDUs that each carry one or two 8-byte records.
 */
class GlanceProtocol extends Protocol {
    private static final String TAG;


    /**
     * Parser get ProRun log data PDU if response error from device.
     * @param value   Raw data of ProRun log data received.
     * @param device  Glance device instance we want to get parameter and update log data.
     * @param command The command detected by first byte in PDUs.
     * @return ProRunLogData instance which updated by new received packet.
     */
    public GlanceStatus.ProRunLogData parseReplyGetProRunLogDataPacket(byte[] value, GlanceDeviceList.GlanceDevice device, int command) {

        // A 6-byte PDU for command -1 or 1 is a header. Any other PDU is treated as a data packet.
        // Completion checks run at the end, and null is returned while more packets are expected.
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

            // A nonzero status byte aborts the transfer and passes the device's error code on to
            // the caller.
            if (value[1] != 0) {
                Log.e(TAG, "parseReplyGetProRunLogDataPacket Device returns error=" + value[1]);
                device.resetLogData();
                device.getProRunLogData().mRet = parseErrorResponse(value[1]);
                return device.getProRunLogData();
            }

            // Check if need send partial
            if (device.getProRunLogData() != null && device.getProRunLogData().mMissedSeq != -1) {
                // Partial ProRun log header
                device.getProRunLogData().mPartialSeqCrc16 = ((value[5] & 0x0FF) << 8) + (value[4] & 0x0FF);
                // Count and CRC are little-endian: bytes 2-3 hold the count and bytes 4-5 the CRC.
                // For example, value[2]=0x10 and value[3]=0x01 give a count of 0x0110 = 272.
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
                // Partial slots get no mSeq here. It is filled in as records arrive.
                for (int i = 0; i < device.getProRunLogData().mPartialSeqTotalCount; i++) {
                    GlanceStatus.RawData rawData = new GlanceStatus().new RawData();
                    device.getProRunLogData().PartialRawDataArray.add(rawData);
                }
            }
            else {
                // A normal header discards any previous transfer state before sizing the new one.
                device.resetProRunLogData();
                // ProRun log header
                device.getProRunLogData().mCrc16 = ((value[5] & 0x0FF) << 8) + (value[4] & 0x0FF);
                device.getProRunLogData().mTotalCount = ((value[3] & 0x0FF) << 8) + (value[2] & 0x0FF);
                // -1 means no record has arrived yet, so the mCurrentSeq + 1 test later only
                // counts real records.
                device.getProRunLogData().mCurrentSeq = -1;
                Log.d(TAG, "parseReplyGetProRunLogDataPacket mCrc16:" + device.getProRunLogData().mCrc16);
                Log.d(TAG, "parseReplyGetProRunLogDataPacket mTotalCount:" + device.getProRunLogData().mTotalCount);
                if (device.getProRunLogData().mTotalCount > 0xFFFF) device.getProRunLogData().mTotalCount = 0xFFFF;
                // Create required packets for total log data
                device.getProRunLogData().RawDataArray = new ArrayList<>();
                // Each slot is pre-numbered so the CRC and missed-sequence checks can see which
                // records never arrived.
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
                // Data PDU layout: byte 0 is 21, bytes 1-2 are a little-endian packet sequence,
                // and then 8-byte records start at byte 3. An 11-byte PDU holds one record and a
                // 19-byte PDU holds two.
                int packetSequence = ((value[2] & 0xFF) << 8) + ((value[1] & 0xFF) << 0);

                // Raw data - First packet
                byte[] logDataValue;
                for (int i=3; i < value.length; i+=8) {
                    logDataValue = new byte[8];
                    System.arraycopy(value, i, logDataValue, 0, logDataValue.length);

                    // Records starting with 0xFE are headers and are only logged raw. Other
                    // records are also decoded for the log.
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

                    // Partial slots fill in arrival order by mPartialSeqLogIndex. Records beyond
                    // the array size are dropped, but the index still advances so the completion
                    // check can fire.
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

                    // Packet sequences start at 1 and carry two records each. Packet 3 therefore
                    // holds records 4 and 5, since (3-1)*2+1 = 5.
                    seq = ((packetSequence - 1) * 2) + proRunLogDataIndex;

                    Log.d(TAG, "parseReplyGetProRunLogDataPacket, mCurrentLogIndex=" + logData.mCurrentLogIndex +", proRunIndex=" + proRunLogDataIndex );
                    Log.d(TAG, "mSeq=" + seq + ", array size=" + logData.RawDataArray.size() );

                    // Out-of-range sequences are dropped, but the counters still advance.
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
                // A data PDU with no RawDataArray is only logged. Execution continues to the
                // completion checks without resetting state.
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
        // The partial resend is complete when every slot is filled or as many records have arrived
        // as the header announced.
        if (isReceivedAllPartialRawData || device.getProRunLogData().mPartialSeqLogIndex >= device.getProRunLogData().mPartialSeqTotalCount) {
            // Validate CRC16 before processing PDU
            int partialCalcCRC16 = Utils.Crc16(device.getProRunLogData().PartialRawDataArray);
            Log.d(TAG, String.format("CHECKSUM parseReplyGetProRunLogDataPacket Calc Partial CRC16 0x%04x", partialCalcCRC16));
            Log.d(TAG, String.format("CHECKSUM parseReplyGetProRunLogDataPacket Device Partial CRC16 0x%04x", device.getProRunLogData().mPartialSeqCrc16));
            if (partialCalcCRC16 != device.getProRunLogData().mPartialSeqCrc16) {
                // mRetry is incremented before the test, so five CRC mismatches each request
                // another resend. The sixth mismatch gives up and flushes the transfer.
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
            // The partial data is merged only after its own CRC matches. The partial state is then
            // cleared so the next header takes the normal path.
            copyPartialRawToRawData(device.getProRunLogData().PartialRawDataArray,device.getProRunLogData().RawDataArray);
            device.getProRunLogData().PartialRawDataArray = null;
            device.getProRunLogData().mPartialSeqTotalCount = 0;
            device.getProRunLogData().mPartialSeqLogIndex = -1;
            device.getProRunLogData().mRetry = 0;
            // If gaps remain after the merge, the next missing sequence is reported and the caller
            // requests it.
            if (!isReceivedAllRawData(device.getProRunLogData().RawDataArray,true)) {
                device.getProRunLogData().mMissedSeq = getMissedSeq(device.getProRunLogData().RawDataArray);
                Log.e(TAG, "Partial Found missed seq packet no:" + device.getProRunLogData().mMissedSeq);
                return device.getProRunLogData();
            }
        }

        // Process Raw data from device
        boolean isReceivedAllData = isReceivedAllRawData(device.getProRunLogData().RawDataArray,true);
        Log.d(TAG, "parseReplyGetProRunLogDataPacket  mCurrentLogIndex=" + device.getProRunLogData().mCurrentLogIndex + ",mCurrentSeq=" + device.getProRunLogData().mCurrentSeq + ",  mTotalCount=" + device.getProRunLogData().mTotalCount + ",  isReceivedAllRawData=" + isReceivedAllData );
        // The transfer ends when all slots are filled or the counters reach the announced total.
        // Gaps that remain at that point are reported through mMissedSeq instead of an error.
        if (isReceivedAllData || (device.getProRunLogData().mCurrentLogIndex >= device.getProRunLogData().mTotalCount || (device.getProRunLogData().mCurrentSeq + 1) >= device.getProRunLogData().mTotalCount)) {

            if (isReceivedAllData) {
                device.getProRunLogData().mMissedSeq = -1;
                // Validate CRC16 before processing PDU
                int calcCRC16 = Utils.Crc16(device.getProRunLogData().RawDataArray);
                Log.d(TAG, String.format("CHECKSUM parseReplyGetProRunLogDataPacket Calc CRC16 0x%04x", calcCRC16));
                Log.d(TAG, String.format("CHECKSUM parseReplyGetProRunLogDataPacket Device CRC16 0x%04x", device.getProRunLogData().mCrc16));
                if (calcCRC16 == device.getProRunLogData().mCrc16) {
                    Log.d(TAG, "parseReplyGetProRunLogDataPacket ProRun data received");
                    convertProRunPduToLogData(device, command);
                    device.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyGetProRunLogDataPacket  ERROR_INCORRECT_CHECKSUM");
                    device.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
                }
            }
            else {
                // The returned mMissedSeq is not -1. This makes the next 6-byte header open a
                // partial resend.
                device.getProRunLogData().mCurrentSeq = 0;
                device.getProRunLogData().mMissedSeq = getMissedSeq(device.getProRunLogData().RawDataArray);
                Log.e(TAG, "Raw Found missed seq packet no:" + device.getProRunLogData().mMissedSeq);
            }
            return device.getProRunLogData();
        }
        // Null tells the caller that the transfer is still in progress.
        return null;
    }

    /**
     * Parser Posture data session start time.
     * @param value Raw data of Posture log data received.
     * @return Time stamp in "long" format with 1970 format.
     */
    public long parserPostureDataStartTime(byte[] value)
    {
        // Bit layout: byte 1 holds the year offset from 2016 in its high nibble and the month in
        // its low nibble. Byte 2 holds the day in its top 5 bits and the hour's high 3 bits. Byte
        // 3 holds the hour's low 2 bits and the minute in its low 6 bits. For example, bytes 0x7B
        // and 0x9E give day 15, hour 14 and minute 30. Byte 0 is the 0xFE marker and is not read.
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

        ArrayList<GlanceStatus.RawData> rawArray = device.getPostureLogData().mRawDataArray;

        // Zero means no valid session header has been seen. Records are skipped until one arrives.
        long startUTCTime = 0;
        // Starts at -1 so the first valid header yields session 0.
        int SessionId = -1;

        for (int i=0; i<rawArray.size(); i++) {
            GlanceStatus.RawData rawData = rawArray.get(i);
            if (rawData.rawData[0] == (byte) 0xFE) {
                startUTCTime = parserPostureDataStartTime(rawData.rawData);
                // A header that decodes to zero leaves startUTCTime at 0. The records after it are
                // then skipped until the next valid header.
                if (startUTCTime != 0) {
                    // Each valid header overwrites the acknowledged time stamp, so the last header
                    // in the array wins.
                    device.setAckPostureTimeStamp(rawData.rawData);
                    SessionId += 1;
                }
            }
            else if(startUTCTime != 0){
                GlanceStatus.PostureData postureData = new GlanceStatus().new PostureData();
                // Each record spans 60000 from the running start. The start is offset by 1 so it
                // does not equal the previous record's end. For example, the first record covers
                // T+1 to T+60000 and the second covers T+60001 to T+120000.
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

        // Runs once after every record has been added.
        device.getPostureLogData().postProcessPostureData();
    }

}
