package com.ralvinor.bleframework;

import java.util.ArrayList;

class GlanceProtocol extends Protocol {
    private static final String TAG = GlanceProtocol.class.getSimpleName();

    /**
     * Reads bytes 1 to 3, so data needs at least four bytes. Example: 0x93, 0x51, 0x8A gives year
     * 9 + 2016 = 2025, month 3, day 10, hour (1 << 2) | 2 = 6, minute 10.
     */
    public long parserSleepDataStartTime(byte[] data) {
        // data[1]:year-2016, bit 4~7, 4-bit
        // data[1]:month, bit 0~3, 4-bit
        // data[2]:day,  bit 3~7, 5-bit
        // data[2]:hour, 5-bit, bit 0-2 and bit 6-7 of data[3]
        // data[3]:min,  6-bit, bit [0-5]
        int mYear = (data[1] & 0xF0) >> 4;
        int mMonth = data[1] & 0x0F;
        int mDay = (data[2] & 0xF8) >> 3;
        int mHour = ((data[2] & 0x07) << 2) | ((data[3] & 0xC0) >> 6);
        int mMin = data[3] & 0x3F;

        // Fields are not range checked. Month can decode as 0 or 13 to 15 and day as 0, and these
        // are passed on unchanged.
        long startUTCTime = Utils.convertTimeToTimestamp(mYear + 2016, mMonth , mDay , mHour, mMin);
        Log.d(TAG, "parserSleepDataStartTime startUTCTime:" + startUTCTime);

        return startUTCTime;
    }

    public GlanceStatus.SleepLogData parseReplyGetSleepLogDataPacket(byte[] data, GlanceDeviceList.GlanceDevice updateDevice, int command) {

        boolean validPacket = false;

        // Header lengths (5 for commands -1 and 0, 6 for command 1) differ from every record
        // packet length, so length plus the leading 0x13 tells a header from a record packet.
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

                        // A missed sequence other than -1 means a resend is under way. This header
                        // then describes only the resent run, so only the Partial fields are
                        // rebuilt and the main array keeps what was already received. Values are
                        // little endian: data[3]=0x34, data[4]=0x12 gives 0x1234.
                        updateDevice.getSleepLogData().mPartialSeqCrc16 = ((data[4] & 0xFF) << 8) | (data[3] & 0xFF);
                        updateDevice.getSleepLogData().mPartialSeqTotalCount = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);
                        updateDevice.getSleepLogData().mPartialSeqLogIndex = 0;

                        Log.d(TAG, String.format("parseReplyGetSleepLogDataPacket mPartialSeqCrc16: 0x%04x", updateDevice.getSleepLogData().mPartialSeqCrc16));
                        Log.d(TAG, "parseReplyGetSleepLogDataPacket mPartialSeqTotalCount:" + updateDevice.getSleepLogData().mTotalCount);

                        // An oversized resend count is only logged; the partial array is still
                        // built to that size.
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

                        // A header outside resend mode starts a new transfer, so earlier sleep
                        // data is reset first.
                        updateDevice.resetSleepLogData();

                        updateDevice.getSleepLogData().mCrc16 = ((data[4] & 0xFF) << 8) | (data[3] & 0xFF);
                        updateDevice.getSleepLogData().mTotalCount = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);
                        // -1 means no record seen yet. The end test mCurrentSeq + 1 >= mTotalCount
                        // then holds only when the total is 0.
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
                            // Slots are pre-numbered by index so records can be placed directly by
                            // their sequence number.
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
                    // Any nonzero status ends the transfer and returns the mapped error.
                    if (status != 0) {
                        Log.e(TAG, "parseReplyGetSleepLogDataPacket Device returns error=" + (int) status);
                        updateDevice.resetLogData();
                        updateDevice.getSleepLogData().mRet = parseErrorResponse(status);
                        return updateDevice.getSleepLogData();
                    }

                    if (updateDevice.getSleepLogData() != null && updateDevice.getSleepLogData().mMissedSeq != -1) {

                        // Same layout as commands -1 and 0, shifted one byte by the status byte.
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

                        // Record packets are 0x13 followed by one to three 6-byte records (7, 13
                        // or 19 bytes). Each record is a little-endian sequence number and four
                        // content bytes.
                        for (int i = 1; i < data.length; i += 6) {

                            byte[] data_b = new byte[6];

                            System.arraycopy(data, i, data_b, 0, data_b.length);
                            Log.d(TAG, String.format("partial raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x",
                                    data_b[0], data_b[1], data_b[2], data_b[3], data_b[4], data_b[5]));

                            int mSeq = ((data_b[1] & 0xFF) << 8) | (data_b[0] & 0xFF);

                            Log.d(TAG, "mSeq=" + mSeq + ", mPartialSeqLogIndex=" + updateDevice.getSleepLogData().mPartialSeqLogIndex + ", array size=" + updateDevice.getSleepLogData().PartialRawDataArray.size());

                            // Partial records fill slots in arrival order. A record past the last
                            // slot is dropped, but the index still advances so the completion
                            // check below can fire.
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

                            // In the main array a record goes to the slot equal to its own
                            // sequence number, so order of arrival does not matter. Out-of-range
                            // numbers are dropped but still counted in mCurrentLogIndex and
                            // mCurrentSeq.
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
                        // With a sleep log present but no main array, the packet is only logged
                        // and parsing goes on to the checks below. Any other mismatch ends the
                        // transfer with ERROR_INCORRECT_RESPONSE_LEN.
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
                        // Command 1 record packets are 0x13, a little-endian packet number, then
                        // one to four 4-byte records (7, 11, 15 or 19 bytes).
                        int packetSeq = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);

                        for (int i = 3; i < data.length; i += 4) {

                            byte[] data_b = new byte[4];
                            System.arraycopy(data, i, data_b, 0, data_b.length);

                            // A record led by 0xFE is logged raw. Otherwise each byte pair holds 9
                            // bits of minutes and a 7-bit value: 0x12, 0x85 gives (0x12 << 1) | 1
                            // = 37 minutes and 0x85 & 0x7F = 5. The decoding is for logging only;
                            // all four bytes are stored.
                            if ((data_b[0] & 0xFF) == 254) {
                                Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x", data_b[0], data_b[1], data_b[2], data_b[3]));
                            } else {
                                Log.d(TAG, String.format("raw data 0x%02x, 0x%02x, 0x%02x, 0x%02x, %d mins, %d, %d mins, %d",
                                        data_b[0], data_b[1], data_b[2], data_b[3],
                                        ((data_b[0] & 0xFF) << 1) | ((data_b[1] & 0x80) >> 7), data_b[1] & 0x7F,
                                        ((data_b[2] & 0xFF) << 1) | ((data_b[3] & 0x80) >> 7), data_b[3] & 0x7F));
                            }

                            // Example: packetSeq 3 with mPartialSeqLogIndex 2 gives (3 - 1) * 4 +
                            // 2 = 10. The index here is the running count of resent records and is
                            // not reset per packet. The record itself is stored by arrival order,
                            // not at this number.
                            int mSeq = (packetSeq - 1) * 4 + sleepLogData.mPartialSeqLogIndex;

                            Log.d(TAG, "mSeq=" + mSeq + ", mPartialSeqLogIndex=" + sleepLogData.mPartialSeqLogIndex + ", array size=" + sleepLogData.PartialRawDataArray.size());

                            if (sleepLogData.mPartialSeqLogIndex < sleepLogData.PartialRawDataArray.size()) {
                                GlanceStatus.RawData rawData = sleepLogData.PartialRawDataArray.get(sleepLogData.mPartialSeqLogIndex);
                                rawData.mSeq = mSeq;
                                rawData.rawData = new byte[4];
                                // Command 1 records carry no sequence field, so all four bytes are
                                // kept, unlike the 6-byte records, whose first two bytes are the
                                // sequence.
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

                            // Packets are numbered from 1 and each one is taken to hold four
                            // record slots. Example: packetSeq 3, second record (sleepIndex 1)
                            // gives 2 * 4 + 1 = 9. Packets shorter than 19 bytes still advance the
                            // numbering by four slots. packetSeq 0 gives negative numbers, which
                            // the range check rejects.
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

        // Runs after every packet, not just in resend mode. After a successful merge the index is
        // -1 and the count is 0, so the second test stays false on later packets.
        boolean isReceivedAllPartialRawData = isReceivedAllRawData(updateDevice.getSleepLogData().PartialRawDataArray, false);

        Log.d(TAG, "parseReplyGetSleepLogDataPacket  isReceivedAllPartialRawData=" + isReceivedAllPartialRawData + ",  mPartialSeqLogIndex=" + updateDevice.getSleepLogData().mPartialSeqLogIndex + ",  mPartialSeqTotalCount=" + updateDevice.getSleepLogData().mPartialSeqTotalCount);

        if (isReceivedAllPartialRawData || updateDevice.getSleepLogData().mPartialSeqLogIndex >= updateDevice.getSleepLogData().mPartialSeqTotalCount) {

            int crc16PartialSeq = Utils.Crc16(updateDevice.getSleepLogData().PartialRawDataArray);

            Log.d(TAG, String.format("CHECKSUM parseReplyGetSleepLogDataPacket Calc Partial CRC16 0x%04x", crc16PartialSeq));

            Log.d(TAG, String.format("CHECKSUM parseReplyGetSleepLogDataPacket Device Partial CRC16 0x%04x", updateDevice.getSleepLogData().mPartialSeqCrc16));

            if (crc16PartialSeq != updateDevice.getSleepLogData().mPartialSeqCrc16) {
                // mRetry counts checksum mismatches of resent runs. The first five ask again for
                // the first gap in the main array. The sixth ends the transfer with
                // ERROR_INCORRECT_CHECKSUM, clears the raw data and the missed sequence, and
                // flushes.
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
                // Returned in both cases so the caller sees either the new missed sequence or the
                // final error.
                return updateDevice.getSleepLogData();
            } else {
                // Copy Partial data into raw data
                copyPartialRawToRawData(updateDevice.getSleepLogData().PartialRawDataArray, updateDevice.getSleepLogData().RawDataArray);

                // Reset for flow move back to Raw flow if missed packet is not received yet
                updateDevice.getSleepLogData().PartialRawDataArray = null;
                // With the partial array null, the next record packets take the main branch.
                // mMissedSeq is left as is until it is recomputed below or cleared by the raw
                // flow.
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

        // The transfer is also treated as finished when the record counter or the last sequence
        // number reaches the total, even with gaps. In that case it asks for the first missing
        // sequence instead of checking the CRC.
        if (isReceivedAllRawData || updateDevice.getSleepLogData().mCurrentLogIndex >= updateDevice.getSleepLogData().mTotalCount || updateDevice.getSleepLogData().mCurrentSeq + 1 >= updateDevice.getSleepLogData().mTotalCount) {

            if (isReceivedAllRawData) {
                updateDevice.getSleepLogData().mMissedSeq = -1;

                int crc16 = Utils.Crc16(updateDevice.getSleepLogData().RawDataArray);
                Log.d(TAG, String.format("CHECKSUM parseReplyGetSleepLogDataPacket Calc CRC16 0x%04x", crc16));

                Log.d(TAG, String.format("CHECKSUM parseReplyGetSleepLogDataPacket Device CRC16 0x%04x", updateDevice.getSleepLogData().mCrc16));

                // Log data is only converted after the CRC over the whole array matches the
                // header.
                if (crc16 == updateDevice.getSleepLogData().mCrc16) {
                    Log.d(TAG, "parseReplyGetSleepLogDataPacket Sleep data received");

                    convertSleepPduToLogData(updateDevice, command);

                    updateDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyGetSleepLogDataPacket  ERROR_INCORRECT_CHECKSUM");
                    updateDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
                }
                return updateDevice.getSleepLogData();
            }
            updateDevice.getSleepLogData().mCurrentSeq = 0;
            updateDevice.getSleepLogData().mMissedSeq = getMissedSeq(updateDevice.getSleepLogData().RawDataArray);
            Log.e(TAG, "Raw Found missed seq packet no:" + updateDevice.getSleepLogData().mMissedSeq);

            return updateDevice.getSleepLogData();
        }

        // null means the transfer is still in progress and more packets are expected.
        return null;
    }

}
