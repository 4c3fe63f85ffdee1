package com.ralvinor.bleframework;

import android.util.Log;
import com.ralvinor.bleframework.GlanceStatus.DebugLogData;
import com.ralvinor.bleframework.GlanceStatus.ErrorResponse;
import com.ralvinor.bleframework.GlanceStatus.IntegerResult;
import java.util.ArrayList;

/**
 * Parses replies from the Glance device. Each parser accepts a reply only if its length matches
 * the protocol version and byte 0 holds the expected opcode. In version 1, byte 1 is an error
 * code, and any non-zero value is mapped through parseErrorResponse.
 */
class GlanceProtocol extends Protocol {

    private static final String TAG = GlanceProtocol.class.getSimpleName();

    /**
     * A helper class maintaining the Glance's status
     */
    // shared information
    protected final GlanceStatus mGlanceStatus = new GlanceStatus();

    // reply from device
    public DebugLogData parseReplyGetDebugLogDataPacket(byte[] pdu, GlanceDeviceList.GlanceDevice device, int version) {
        boolean condition = false;

        switch(version) {
            case 1:
                // A version 1 header is 6 bytes: opcode 44, error code, count low byte, count high
                // byte, CRC low byte, CRC high byte. Any other length is tried as a data packet.
                condition = (pdu.length == 6);
                break;
        }

        if ((pdu != null) && condition && (pdu[0] == 44)) {
            // parse PDU
            switch(version) {
                case 1:
                    byte errCode = pdu[1];
                    // A header with error code 0 has two meanings. With no state, or with
                    // mMissedSeq at -1, it starts a fresh transfer. Otherwise it answers a resend
                    // request, and the same count and CRC bytes then describe only the resent
                    // part.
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

                            // For example, header bytes {44, 0, 0x10, 0x00, 0x34, 0x12} give
                            // mTotalCount 16 and mCrc16 0x1234.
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
                                // Slots are created up front, one per announced packet, so data
                                // can be placed by sequence number whatever order it arrives in.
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

                            // An oversized partial count is only logged here; the transfer goes
                            // on.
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
                                // Partial slots have no position yet. Each one takes the sequence
                                // number of the packet that fills it.
                                GlanceStatus.RawData rData = new GlanceStatus().new RawData();
                                device.getDebugLogData().PartialRawDataArray.add(rData);
                            }
                        }
                    } else {
                        // A device error discards all collected data, so the next header starts
                        // over.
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
            // Every version other than 1 ends up here, because its length condition was never set.
            // State is dropped and the command is reported as unsupported.
            if (version != 1) {
                Log.e(TAG, "parseReplyGetDebugLogDataPacket  ERROR_COMMAND_NOT_SUPPORTED");

                // reset the memory of storing debug data
                device.resetDebugLogData();
                device.getDebugLogData().mRet = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                return device.getDebugLogData();
            }

            // Resent packets are checked first, so they go into PartialRawDataArray in arrival
            // order and never straight into RawDataArray. They are merged only after their partial
            // CRC matches.
            if ((device.getDebugLogData() != null) && (device.getDebugLogData().PartialRawDataArray != null)
                    && (pdu != null) && (pdu.length == 19) && (pdu[0] == 44)) {
                DebugLogData debugLogData = device.getDebugLogData();

                // raw bytes in the rest of packet
                int mSeq = (((int) pdu[2]) & 0xff) << 8 | (((int) pdu[1]) & 0xff);
                // A data packet is 19 bytes: opcode 44, sequence low byte, sequence high byte,
                // then 16 raw bytes. For example, pdu[1]=0x05 and pdu[2]=0x00 give sequence 5,
                // stored in slot 4.
                byte[] rawData = new byte[16];
                System.arraycopy(pdu, 3, rawData, 0, rawData.length);

                Log.d(TAG, "mSeq=" + mSeq + ", mPartialSeqLogIndex=" + debugLogData.mPartialSeqLogIndex
                        + ", array size=" + debugLogData.PartialRawDataArray.size());
                // Packets beyond the announced partial count are not stored.
                if (debugLogData.mPartialSeqLogIndex < debugLogData.PartialRawDataArray.size()) {
                    // store resent raw data in order of arrival
                    GlanceStatus.RawData rData = debugLogData.PartialRawDataArray.get(debugLogData.mPartialSeqLogIndex);
                    rData.mSeq = mSeq;
                    rData.rawData = new byte[16];
                    System.arraycopy(rawData, 0, rData.rawData, 0, rData.rawData.length);
                }

                // The index advances even for dropped extras, so the completion test below still
                // fires.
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
                // Sequence numbers start at 1. A sequence of 0 or beyond the array is ignored, but
                // the packet is still counted in mCurrentLogIndex.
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
                // With no state, or with RawDataArray present, an unmatched packet is a length
                // error and all state is dropped. If state exists but RawDataArray is null, the
                // packet is only logged and processing goes on.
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
        // The partial CRC check runs when every resent slot is filled or when as many packets as
        // announced have arrived, even if some are missing. The CRC then decides whether the merge
        // happens.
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

                // After the merge, an index of -1 and a count of 0 keep the index-reached-count
                // test false until the next resend header sets them again.
                device.getDebugLogData().PartialRawDataArray = null;
                device.getDebugLogData().mPartialSeqTotalCount = 0;
                device.getDebugLogData().mPartialSeqLogIndex = -1;
                device.getDebugLogData().mRetry = 0;

                // dectect lost raw packet
                boolean isReceivedFullRaw = isReceivedAllRawData(device.getDebugLogData().RawDataArray, true);
                if (!isReceivedFullRaw) {
                    // Slots are 0-based while device sequence numbers start at 1 (a packet is
                    // stored at slot mSeq-1), hence the +1. Returning the state instead of null,
                    // with mMissedSeq set, signals that a resend is needed.
                    device.getDebugLogData().mMissedSeq = getMissedSeq(device.getDebugLogData().RawDataArray) + 1;
                    Log.e(TAG, "Partial Found missed seq packet no:" + device.getDebugLogData().mMissedSeq);
                    return device.getDebugLogData();
                }
            }
            else {
                // mRetry is incremented before the compare, so failures 1 to 5 ask for the gap
                // again and the sixth gives up. It is cleared only when a partial CRC matches.
                if (++device.getDebugLogData().mRetry <= 5) {
                    Log.e(TAG, "parseReplyGetDebugLogDataPacket CRC16 not matched retry:" + device.getDebugLogData().mRetry);

                    // dectect lost raw packet
                    device.getDebugLogData().mMissedSeq = getMissedSeq(device.getDebugLogData().RawDataArray) + 1;
                    Log.e(TAG, "Partial retry Found missed seq packet no:" + device.getDebugLogData().mMissedSeq);
                    return device.getDebugLogData();
                }
                else {
                    Log.e(TAG, "parseReplyGetDebugLogDataPacket CRC16 not matched max retry met");

                    // This gives up on the transfer. Setting mMissedSeq back to -1 makes the next
                    // header start a fresh transfer.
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

        // The check runs when every slot is filled, when the packet count reaches mTotalCount, or
        // when the last sequence number (equal to mTotalCount, since numbering starts at 1) has
        // arrived. The last two can happen with gaps, which the code below then reports.
        if (isReceivedAllRawData ||
                (device.getDebugLogData().mCurrentLogIndex >= device.getDebugLogData().mTotalCount)
                || (device.getDebugLogData().mCurrentSeq >= device.getDebugLogData().mTotalCount)){
            // do check CRC16 summation
            if (isReceivedAllRawData) {
                // All slots are filled, so this leaves resend mode whatever the CRC result.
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

            // This reports a gap. Because mMissedSeq is no longer -1, the next 6-byte header is
            // read as a resend header and not as a new transfer.
            device.getDebugLogData().mMissedSeq = getMissedSeq(device.getDebugLogData().RawDataArray) + 1;
            Log.e(TAG, "Raw Found missed seq packet no:" + device.getDebugLogData().mMissedSeq);
            return device.getDebugLogData();
        }

        // more raw packets are still expected
        return null;
    }

    public ErrorResponse parseReplyClearDebugLogDataPacket(byte[] pdu, int version) {
        ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;

        boolean condition = false;
        switch(version) {
            case -1:
            case 1:
                // Versions -1 and 1 expect opcode 45 plus an error byte. Any other version leaves
                // the condition false and is reported as a length error, not as unsupported.
                condition = (pdu.length == 2);
                break;
        }

        if ((pdu != null) && condition && (pdu[0] == 45)) {
            // parse PDU
            switch(version) {
                case -1:    // peripheral device
                case 1:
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

    public ErrorResponse parseReplyAppConnectionFinishPacket(byte[] pdu, int version) {
        ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;

        boolean condition = false;
        switch(version) {
            case -1:
            case 0:
                // In versions -1 and 0 the reply is the opcode alone, and receiving it counts as
                // success.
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

    public ErrorResponse parseReplySetAgePacket(byte[] pdu, int version) {
        ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;

        boolean condition = false;
        switch(version) {
            case -1:
            case 0:
                // Same layout as the other set replies: opcode only in versions -1 and 0, opcode
                // plus error byte in version 1.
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

    public IntegerResult parseReplyGetAgePacket(byte[] pdu, int version) {
        // mValue stays -1 on every failure path, so callers get -1 with a non-NONE mRet.
        IntegerResult result = mGlanceStatus.new IntegerResult();
        result.mValue = -1;

        boolean condition = false;
        switch(version) {
            case -1:
            case 0:
                // The value byte follows the opcode in versions -1 and 0, and follows the error
                // byte in version 1.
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
                    // Bytes are signed, so raw values 0x80 to 0xFF read as negative and are
                    // rejected along with anything outside 5 to 99.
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
                    // Only 0 or 1 is accepted. Any other byte, including negative signed values,
                    // gives ERROR_VALUE_OUT_OF_RANGE.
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
}
