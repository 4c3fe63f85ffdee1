package com.ralvinor.bleframework;

import java.util.ArrayList;

class GlanceProtocol extends Protocol {

    private final static String TAG;

    /**
     * Validates the one- or two-byte reply to the set-ack-sleep / get-log-data command; command -1
     * or 0 needs exactly 1 byte, command 1 needs exactly 2, and every reply must start with 0x14.
     */
    public GlanceStatus.ErrorResponse parseReplySetAckSleepGetLogDataPacket(byte[] data, int command) {

        GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        // Commands -1 and 0 expect a 1-byte reply, command 1 expects a 2-byte reply
        boolean Rlen = data != null && ((command == (-1) || command == (0)) ? data.length == 1 : command == (1) && data.length == 2);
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
                // A nonzero second byte is the device's own error code and is mapped rather than
                // passed through.
                mRet = parseErrorResponse(error);
            }
        } else {
            Log.e(TAG, "parseReplySetAckSleepGetLogDataPacket ERROR_COMMAND_NOT_SUPPORTED");
            mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        }

        return mRet;
    }


    /**
     * Returns null while a voltage log transfer is still arriving; the accumulated log object is
     * returned only on DONE or on a bad packet, with mRet set.
     */
    public GlanceStatus.VoltageLogData parseReplyGetVoltageLog(byte[] data, GlanceDeviceList.GlanceDevice device) {

        GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;

        // This must be tested before the generic length check, because 5 bytes is also a valid
        // one-record data packet.
        if (data != null && data.length == 5
                && data[1] == (0x44)
                && data[2] == (0x4F)
                && data[3] == (0x4E)
                && data[4] == (0x45)//D O N E
                && data[0] == ((byte) 0xFF)) {

            // Done
            Log.d(TAG, "Voltage Log: Received DONE");
            // A second DONE with no data in between clears the previous result, so the caller then
            // gets an empty log.
            if (device.getVoltageLogData().isDone == true) {
                device.resetVoltageLogData();
            }
            device.getVoltageLogData().isDone = true;
            device.getVoltageLogData().mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            return device.getVoltageLogData();

        } else if (data != null && (data.length == 5 || data.length == 9 || data.length == 13 || data.length == 17)
                && data[0] == ((byte) 0xFF)) {
            // The first data packet after a finished transfer discards the old entries before
            // appending.
            if (device.getVoltageLogData().isDone == true) {
                device.getVoltageLogData().isDone = false;
                device.resetVoltageLogData();
            }

            // After the 0xFF header come one to four 4-byte records, which is why only lengths 5,
            // 9, 13 and 17 are accepted.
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
                newVoltageData.mADC = (voltageByte[2] & 0x0F) << 8;
                newVoltageData.mADC += voltageByte[3] & 0xFF;

                // Integer math, evaluated left to right, so the division truncates before the *6.
                // For example, mADC 1023 gives 1227600 / 1024 = 1198, then * 6 = 7188 mV.
                newVoltageData.mMilliVoltage = newVoltageData.mADC * 1200 / 1024 * 6;

                // Month is the high nibble of byte 0. Day and hour each take 8 bits that straddle
                // a byte boundary.
                newVoltageData.mMonth = (voltageByte[0] & 0xF0) >> 4;
                newVoltageData.mDay = (voltageByte[0] & 0x0F) << 4;
                newVoltageData.mDay += (voltageByte[1] & 0xF0) >> 4;
                newVoltageData.mHour = (voltageByte[1] & 0x0F) << 4;
                newVoltageData.mHour += (voltageByte[2] & 0xF0) >> 4;

                device.getVoltageLogData().getVoltageData().add(newVoltageData);

                String voltageString = String.format("%02d-%02d %02d:00 adc: %d = %dmV\n", newVoltageData.mMonth, newVoltageData.mDay, newVoltageData.mHour, newVoltageData.mADC, newVoltageData.mMilliVoltage);
                Log.d(TAG, "Voltage Log: " + voltageString);
            }
            return null;

        } else {
            Log.d(TAG, "Voltage Log: Invalid length");
            device.resetVoltageLogData();
            device.getVoltageLogData().isDone = true;
            device.getVoltageLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;

            return device.getVoltageLogData();
        }

    }



    /**
     * ProRun minute records are 8 bytes. The top two bits of byte 0 select the sport type, and any
     * index past the enum falls back to the first constant.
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

    private long parserProRunStep(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserSecondValue data is null or data length is not equal 4");
            return 0;
        }

        return value[1] & 0xFF;
    }

    private long parserProRunCadence(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserProRunCadence data is null or data length is not equal 4");
            return 0;
        }

        return value[0] & 0x3F;
    }

    private long parserProRunSum(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserProRunSum data is null or data length is not equal 4");
            return 0;
        }

        // Sum, peak and valley are each big-endian 16-bit values in bytes 2-3, 4-5 and 6-7.
        return (value[2] & 0xFF) << 8 | (value[3] & 0xFF);
    }

    private long parserProRunAvgPeak(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserProRunAvgPeak data is null or data length is not equal 4");
            return 0;
        }

        return (value[4] & 0xFF) << 8 | (value[5] & 0xFF);
    }

    private long parserProRunAvgValley(byte[] value) {
        if (value == null || value.length != 8) {
            Log.e(TAG, "parserProRunAvgValley data is null or data length is not equal 4");
            return 0;
        }

        return (value[6] & 0xFF) << 8 | (value[7] & 0xFF);
    }

    public void convertProRunPduToLogData(GlanceDeviceList.GlanceDevice device, int count) {

        long startUTCTime = 0;
        // Starts at -1 so the first valid 0xFE header yields session 0.
        int sessionIndex = -1;
        boolean isFirstRecord = false;

        ArrayList<GlanceStatus.RawData> rawData = device.getProRunLogData().RawDataArray;

        for (int i = 0; i < rawData.size(); i++) {
            GlanceStatus.RawData rawSingleData = rawData.get(i);

            // Timestamp Head
            if (rawSingleData.rawData[0] == (byte) 0xFE) {
                startUTCTime = parserProRunDataStartTime(rawSingleData.rawData);
                // A header that decodes to time 0 opens no session, and minute records after it
                // are dropped until a valid header arrives.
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
                // A partial minute counts as one record, e.g. 1 h 2 min 30 s gives 63.
                int duration = (timeHour * 60) + timeMin + ((timeSec > 0) ? 1 : 0);
                int numberOfData = 0;
                ArrayList<GlanceStatus.ProRunData> proRunData = device.getProRunLogData().getRunProRunData();
                if (proRunData != null && proRunData.size() > 0) {
                    // Counts only the trailing run of entries in the current session; only RUN
                    // minutes are stored, so other sport types make this differ from duration.
                    for (int j = proRunData.size() -1; j >= 0; j--) {
                        if (proRunData.get(j).mSessionId == sessionIndex) {
                            numberOfData++;
                        } else {
                            break;
                        }
                    }
                }
                if (numberOfData == duration) {
                    GlanceStatus.ProRunData singleData = proRunData.get(proRunData.size() - 1);
                    // On a match the last minute is trimmed to the leftover seconds instead of a
                    // full minute.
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
                        proRunData.mEndUTCTime = startUTCTime + 60 * 1000;
                        // Each minute starts 1 ms after the previous one ends. For a header at T,
                        // the first minute spans T+1..T+60000 and the next T+60001..T+120000.
                        proRunData.mStartUTCTime = startUTCTime + 1;
                        proRunData.mSessionId = sessionIndex;
                        // Advanced for every minute record, including non-RUN ones that are not
                        // stored, so time stays continuous.
                        startUTCTime = proRunData.mEndUTCTime;
                        if (sportType == GlanceStatus.ProRunSportType.RUN) {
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
     * Reads bytes 1-3 only, so at least 4 bytes are required. Year is 2016 plus the high nibble of
     * byte 1 (2016..2031), day is 5 bits, hour is 5 bits split across bytes 2 and 3, and minute is
     * 6 bits.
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


}
