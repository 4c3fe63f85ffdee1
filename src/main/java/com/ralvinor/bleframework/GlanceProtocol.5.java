package com.ralvinor.bleframework;

import com.ralvinor.bleframework.GlanceStatus.ErrorResponse;
import com.ralvinor.bleframework.GlanceStatus.IntegerResult;
import com.ralvinor.bleframework.GlanceStatus.RawData;
import com.ralvinor.bleframework.GlanceStatus.SportData;
import com.ralvinor.bleframework.GlanceStatus.SportType;

import java.util.ArrayList;
import java.util.Calendar;

class GlanceProtocol extends Protocol {
	private static final String TAG;
	protected final GlanceStatus mGlanceStatus = new GlanceStatus();

	public IntegerResult parseReplyGetColdBootCount(byte[] raw, int version) {
		IntegerResult result = mGlanceStatus.new IntegerResult();
		boolean ret = false;
		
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
				// Little-endian 16-bit count in bytes 1..2, so the range check always passes.
				// Example {0x24, 0x34, 0x12} gives 4660.
				int value = (raw[2] & 0xFF) << 8 | (raw[1] & 0xFF);
				if(value >=0 && value <= 65535) {
					result.mValue = value;
					result.mRet = ErrorResponse.ERROR_NONE;
				} else {
					result.mRet = ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
				}
				break;
			case 1:
				// Version 1 replies insert a status byte after the 0x24 header, which shifts the
				// count to bytes 2..3.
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
		ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;
		boolean rightLen = false;

		switch (version) {
		case 0:
		case -1:
			// Version 0 replies are the bare 0x23 header, and version 1 adds a status byte.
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

	public ErrorResponse parseSendDummyCommand(byte[] raw, int version) {
		ErrorResponse ret = ErrorResponse.ERROR_UNKNOWN;

		// Only version 1 and above define this reply: header 0xef followed by a status byte, where
		// 0 means success.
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
				Log.e(TAG, "parseSendDummyCommand ERROR_COMMAND_NOT_SUPPORTED");
				ret = ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
			}
		}else{
			Log.e(TAG, "parseSendDummyCommand error");
			ret = ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
		}

		return ret;
	}

	public RawData storeRawData (byte[] raw){
		// Requires at least 6 bytes: a 2-byte sequence and a 4-byte payload.
		Log.d(TAG, String.format("parserSportData4Bytes 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x, 0x%02x",
				raw[0], raw[1], raw[2], raw[3], raw[4], raw[5]));

		GlanceStatus glanceStatus = new GlanceStatus();
		RawData rawData = glanceStatus.new RawData();

		// two bytes of sequence number (little endian) followed by four payload bytes
		rawData.mSeq = ((raw[1] & 0xff) << 8) | (raw[0] & 0xff);
		rawData.rawData = new byte[4];
		System.arraycopy(raw, 2, rawData.rawData, 0, rawData.rawData.length);
		return rawData;
	}

	public long parserSportDataStartTime (byte[] raw){
		long startUTCTime = 0;
		// Start-time layout: year offset from 2016 in bits 4..2 of byte 0, a 4-bit month across
		// bits 1..0 of byte 0 and bits 7..6 of byte 1, day in the low 6 bits of byte 1, hour in
		// the top 5 bits of byte 2, minutes always 0. Example {0xC5, 0x4F, 0x50} gives 2017, month
		// 5, day 15, hour 10.
		int year = ((raw[0] & 0x1C) >> 2) + 2016;
		int month = ((raw[0] & 0x03) << 2) | ((raw[1] & 0xC0) >> 6);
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

	public int getSportType (byte[] raw){
		int type = -1;

		if (raw == null || raw.length != 4){
			Log.e(TAG, String.format("parserSportData4Bytes data is null or length not equal to 4"));
			return type;
		}

		// The top 3 bits of byte 0 give a type from 0 to 7, and -1 means the record was unusable.
		type = (raw[0] & 0xe0) >> 5;

		return type;
	}

	public long getStartOfDay (long time){
		// Uses the default time zone, so day boundaries follow the device locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public long getEndOfDay (long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() + 86400000;
	}

	public void convertPduToLogData(GlanceDeviceList.GlanceDevice device) {
		ArrayList<RawData> rawData = device.getLogData().RawDataArray;
		long summaryStartUTCTime = 0;
		long startUTCTime = 0;
		long endUTCTime = 0;
		for (int i = 0; i < rawData.size(); i++) {
			RawData r = rawData.get(i);

			int type = getSportType(r.rawData);
			// type 6 records carry the start time of the records that follow
			if (type == 6) {
				summaryStartUTCTime = parserSportDataStartTime(r.rawData);
				startUTCTime = summaryStartUTCTime;
				// The ack timestamp is only set from a start record that converted to a nonzero
				// time.
				if (startUTCTime != 0) {
					device.setAckTimeStamp(r.rawData);
				}
				continue;
			}

			// Records before the first type-6 record, or after one whose start converted to 0,
			// have no time base and are dropped.
			if (startUTCTime == 0){
				Log.e(TAG, "convertPduToLogData endUTCTime is zero");
				continue;
			}

			GlanceStatus glanceStatus = new GlanceStatus();
			SportData sportData = glanceStatus.new SportData();

			if (type == SportType.WALK.ordinal()) {
				int timeDelta = (r.rawData[0] & 0x1C) >> 2;

				// The delta is 3 bits (0..7 hours), so the int product peaks at 25,200,000 and
				// cannot overflow before widening to long. Each record advances the running start,
				// so record order matters.
				endUTCTime = startUTCTime + (timeDelta * 60 * 60 * 1000);
				startUTCTime = endUTCTime;

				sportData.mSportType = SportType.WALK;
				sportData.mEndUTCTime = endUTCTime;
				// Each record covers the hour ending at endUTCTime; the +1 keeps it from sharing a
				// millisecond with the previous hour's end.
				sportData.mStartUTCTime = sportData.mEndUTCTime - 3600000 + 1;
				// Count is 14 bits (0..16383), duration 6 bits. Example {0x01, 0x23, 0x45, 0x80}
				// gives count 4096+560+4 = 4660 and duration 20+2 = 22.
				sportData.mCount = ((r.rawData[0] & 0x03) << 12) | ((r.rawData[1] & 0xFF) << 4) | ((r.rawData[2] & 0xF0) >> 4);
				sportData.mDuration = ((r.rawData[2] & 0x0F) << 2) | ((r.rawData[3] & 0xC0) >> 6);

				if (sportData.mDuration > 60) {
					sportData.mDuration = 60;
				}
				device.getLogData().getWalkData().add(sportData);
				Log.d(TAG, "convertPduToLogData WALK");
				Log.d(TAG, "convertPduToLogData timeDelta:" + timeDelta);
				Log.d(TAG, "convertPduToLogData mCount:" + sportData.mCount);
				Log.d(TAG, "convertPduToLogData mDuration:" + sportData.mDuration);

			} else if (type == SportType.RUN.ordinal()){
				int timeDelta = (r.rawData[0] & 0x1C) >> 2;

				endUTCTime = startUTCTime + (timeDelta * 60 * 60 * 1000);
				startUTCTime = endUTCTime;

				sportData.mSportType = SportType.CALORIES;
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

				endUTCTime = startUTCTime + (timeDelta * 60 * 60 * 1000);
				startUTCTime = endUTCTime;

				sportData.mSportType = SportType.CALORIES;
				sportData.mEndUTCTime = endUTCTime;
				sportData.mStartUTCTime = sportData.mEndUTCTime - 3600000 + 1;
				// First 10 bits are calories for the walk list. If the last walk entry has the
				// same window, it is replaced by this record, which keeps its count and duration.
				sportData.mCalories = (r.rawData[0] & 0x03) << 8 | (r.rawData[1] & 0xFF);

				int size = device.getLogData().getWalkData().size() - 1;
				if (size >= 0) {
					SportData back = (SportData) device.getLogData().getWalkData().get(size);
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
				sportData2.mEndUTCTime = endUTCTime + (timeDelta * 60 * 60 * 1000);
				sportData2.mStartUTCTime = sportData.mEndUTCTime - 3600000 + 1;
				// Next 10 bits, from byte 2 and the top 2 bits of byte 3, are the calories offered
				// to the run list by the same merge rule.
				sportData2.mCalories = (r.rawData[2] & 0xFF) << 2 | (r.rawData[3] & 0xC0) >> 6;

				int size2 = device.getLogData().getRunData().size() - 1;
				if (size2 >= 0) {
					SportData back = (SportData) device.getLogData().getRunData().get(size2);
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
				// Stepping back one hour before the last type-6 start picks the day that contains
				// that earlier hour, so a start at midnight files the summary under the previous
				// day.
				long summaryDayTime = summaryStartUTCTime - (1 * 60 * 60 * 1000);
				sportData.mStartUTCTime = getStartOfDay(summaryDayTime) + 1;
				sportData.mEndUTCTime = getEndOfDay(summaryDayTime);

				// Calories are 15 bits and distance 14 bits, and distance is stored multiplied by
				// 10.
				sportData.mCalories =  (r.rawData[0] & 0x1F) << 10 | (r.rawData[1] & 0xFF) << 2 | (r.rawData[2] & 0xC0) >> 6;
				sportData.mDistance =  (r.rawData[2] & 0x3F) << 8 | (r.rawData[3] & 0xFF);
				sportData.mDistance *= 10;
				device.getLogData().getSummaryCaloriesData().add(sportData);
			}
		}
	}

	// an empty array counts as complete only when emptyAllowed is set
	private boolean isReceivedAllRawData(ArrayList<RawData> rawDataArray, boolean emptyAllowed) {
		if (rawDataArray == null) {
			Log.d(TAG, String.format("isReceivedAllRawData RawDataArray is null"));
			return false;
		}

		// A single slot with no payload marks the whole transfer incomplete.
		boolean received = true;
		for (int i = 0; i < rawDataArray.size(); i++) {
			if (rawDataArray.get(i).rawData == null) {
				received = false;
				break;
			}
		}

		if (!emptyAllowed && rawDataArray.size() == 0) {
			return false;
		}
		return received;
	}

	/**
	 * Returns the index of the first slot with no payload, or -1 when every slot is filled or the
	 * list is null.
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

	private void copyPartialRawToRawData(ArrayList<RawData> partialRawDataArray,
			ArrayList<RawData> rawDataArray) {
		
		if (partialRawDataArray == null || rawDataArray == null) {
			Log.e(TAG, "copyPartialRawToRawData PartialRawDataArray or RawDataArray  is null");
			return;
		}

		for (int i = 0; i < partialRawDataArray.size(); i++) {
			RawData partialRawData = partialRawDataArray.get(i);
			if (partialRawData == null || partialRawData.mSeq >= rawDataArray.size()){
				Log.e(TAG, "copyPartialRawToRawData partial mSeq > size of RawDataArray");
				continue;
			}

			// mSeq is used directly as the slot index, so a later duplicate sequence overwrites an
			// earlier one.
			RawData rawData = rawDataArray.get(partialRawData.mSeq);

			if (rawData == null || partialRawData.rawData == null || partialRawData.rawData.length <= 0) {
				Log.d(TAG, "copyPartialRawToRawData rawData is null or length equal to zero");
				continue;
			}
			// The slot gets its own copy of the payload, so later changes to the partial array do
			// not reach it.
			rawData.rawData = new byte[partialRawData.rawData.length];
			System.arraycopy(partialRawData.rawData, 0, rawData.rawData,
					0, partialRawData.rawData.length);
			Log.d(TAG, "copyPartialRawToRawData mSeq=" + partialRawData.mSeq + ", len=" + partialRawData.rawData.length);
		}
	}


}
