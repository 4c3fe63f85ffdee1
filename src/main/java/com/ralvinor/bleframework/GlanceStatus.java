/*
 * Defines the value types a BLE device client fills in and hands back: enums for device states and
 * error codes, result holders that pair a payload with an ErrorResponse in mRet, and log
 * containers that collect records and regroup them into sessions. Every result holder's mRet
 * starts at ERROR_UNKNOWN, so a holder that is never filled reads as unknown rather than
 * ERROR_NONE. Every nested class except SensorData is an inner class, so creating one needs a
 * GlanceStatus instance, and serializing one also serializes that enclosing instance. Sleep,
 * posture and ProRun containers are meant to have their flat record lists filled first; their
 * postProcess methods then rebuild the per-session two-dimensional lists from those records.
 */
package com.ralvinor.bleframework;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GlanceStatus implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Lookup by position only, with nine entries, so valid indices are 0 to 8 and any other index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	protected static final int[] TXPOWER_DB_MAP = new int[] {-1,0,4,-30,-20,-16,-12,-8,-4}; //dB
	public static final int BasicStreamModeNumber = 6;
	/**
	 * Sixteen entries, indices 0 to 15; the first eleven equal their index, then index 11 gives
	 * 15, 12 gives 20, 13 gives 30, 14 gives 45 and 15 gives 60.
	 */
	protected static final int[] SPORT_TIME_INTERVAL_MAP = new int[] {0,1,2,3,4,5,6,7,8,9,10,15,20,30,45,60};
	
	public enum BatteryStatus implements Serializable {
		NOT_CHARGING,
		LOW_BATTERY_LEVEL,
		CHARGING_NOT_FULL,
		CHARGING_FULL
	};
	
	public enum StreamType implements Serializable{
	    UNDEFINED,
	    RAW
	};
	
	public enum StreamMode implements Serializable {
		DEPRECATED_NO_NOR_ACCEL_GYRO_STREAM_32HZ,
		DEPRECATED_NO_NOR_ACCEL_GYRO_STREAM_250HZ_500DPS,
		DEPRECATED_NO_NOR_ACCEL_GYRO_STREAM_125HZ_16G_2000DPS,
		NOR_ACCEL_GYRO_STREAM_32HZ,
		NOR_LP_ACCEL_STREAM_32HZ,
		NOR_ACCEL_STREAM_32HZ,
		NOR_ACCEL_GYRO_STREAM_100HZ,
		NOR_ACCEL_GYRO_STREAM_100HZ_16G,
		NOR_LP_ACCEL_STREAM_50HZ
	};
	
	public enum MotionState implements Serializable {
		UNKNOWN,
		CHARGING,
		PRERUNWALK,
		WALKING,
		MAYBEWALKING,
		RUNNING,
		MAYBERUNNING,
		PRESLEEP,
		SLEEP,
		MAYBESLEEP,
		PREFREESTYLE,
		FREESTYLE,
		MAYBEFREESTYLE,
		PREFROGSTYLE,
		FROGSTYLE,
		MAYBEFROGSTYLE,
		PREBASKETBALL,
		BASKETBALL,
		MAYBEBASKETBALL
	};
	
	public enum SportType implements Serializable {
		WALK,
		RUN,
		CALORIES,
		SUMMARY
	};
	
	/**
	 * postProcessSleepData picks one of these from the smoothed score: above 18 gives AWAKE, above
	 * 7 gives LIGHT, anything else gives RESTFUL.
	 */
	public enum SleepStatus implements Serializable {
		RESTFUL,
		LIGHT,
		AWAKE,
	};
	
	public enum ProRunSportType implements Serializable {
		UNDEFINED,
		WALK,
		RUN, 
		CYCLE
	};
	
	/**
	 * UNIT_TOTAL is the starting value of UnitOfMeasureResult, so a result that was never filled
	 * still carries it.
	 */
	public enum UnitOfMeasure implements Serializable {
		UNIT_US,
		UNIT_UK,
		UNIT_TOTAL
	}
	
	/**
	 * TIME_FORMAT_TOTAL is the starting value of TimeFormatResult, so a result that was never
	 * filled still carries it.
	 */
	public enum TimeFormat implements Serializable {
		TIME_FORMAT_12_HR,
		TIME_FORMAT_24_HR,
		TIME_FORMAT_TOTAL
	}
	
	public enum ErrorResponse implements Serializable {
		ERROR_NONE,
		ERROR_INCORRECT_RESPONSE_LEN,
		ERROR_INCORRECT_CHECKSUM,
		ERROR_VALUE_OUT_OF_RANGE,
		ERROR_UNKNOWN,
		ERROR_LOW_BATTERY,
		ERROR_COMMAND_NOT_SUPPORTED,
		ERROR_INVALID_STATE,
		ERROR_INVALID_DATA,
		ERROR_BT_CONN_EVENT_FAIL,
		ERROR_DEVICE_BUSY
	};
	
	/**
	 * byteArray starts as null, and getByte returns that same array object, so a caller who
	 * changes it changes the held value.
	 */
	public class ByteArrayResult implements Serializable {
		byte[] byteArray = null;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
		
		public byte[] getByte() {
			return byteArray;
		}
		/**
		 * UTF-8 is a charset every Java platform must support, so the empty-string fallback in the
		 * catch is not expected to be reached; the decoding still needs byteArray to be non-null.
		 */
		public String getString() {
			String str = "";
			try {
				str = new String(byteArray, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			return str;
		}
	}
	
	public class BatteryResult implements Serializable {
		/**
		 * -1 lies outside any real level, so a holder that was never filled can be told apart from
		 * a reading of 0.
		 */
		int batteryLevel = -1;
		BatteryStatus batteryStatus = BatteryStatus.NOT_CHARGING;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
		
		public int getBatteryLevel() {
			return batteryLevel;
		}
		
		public BatteryStatus getBatteryStatus() {
			return batteryStatus;
		}
	}
	
	public class BLEID implements Serializable{
		byte[] bleId = null;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
		
		public byte[] getByte() {
			return bleId;
		}
	}
	
	public class DeviceName implements Serializable{
		byte[] deviceName = null;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
		
		public byte[] getByte() {
			return deviceName;
		}
		/**
		 * Decodes the same way as ByteArrayResult.getString, with the same non-null requirement on
		 * deviceName.
		 */
		public String getString() {
			String str = "";
			try {
				str = new String(deviceName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			return str;
		}
	}
	
	/**
	 * With the no-argument constructor the defaults read back as 2016-01-01 00:00:00, because
	 * mYear 0 is an offset and getYear adds 2016.
	 */
	public class DateTime implements Serializable {
		int mYear = 0;
		int mMonth = 1;
		int mDay = 1;
		int mHour = 0;
		int mMin = 0;
		int mSecond = 0;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
		
		public DateTime() {
			
		}
		/**
		 * Only year and month are normalised; day, hour, minute and second are stored as given, so
		 * a value such as day 31 in month 2 is accepted unchanged.
		 */
		public DateTime(int year, int month, int day, int hour, int minute, int second) {
			// Year is stored as an offset from 2016; month is clamped to 1-12.
			mYear = year >= 2016 ? year - 2016 : 0;
			mMonth = month <= 0 ? 1 : (month > 12 ? 12 : month);
			mDay = day;
			mHour = hour;
			mMin = minute;
			mSecond = second;
		}
		
		/**
		 * Adds back the base that setYear and the constructor subtracted, e.g. a stored 4 reads as
		 * 2020.
		 */
		public int getYear() {
			return mYear + 2016;
		}
		public int getMonth() {
			return mMonth;
		}
		public int getDay() {
			return mDay;
		}
		public int getHour() {
			return mHour;
		}
		public int getMin() {
			return mMin;
		}
		public int getSecond() {
			return mSecond;
		}
		/**
		 * Years before 2016 collapse to offset 0, so setYear(2010) followed by getYear() returns
		 * 2016, not 2010.
		 */
		public void setYear(int year) {
			mYear = year >= 2016 ? year - 2016 : 0;
		}
		/**
		 * Clamps rather than rejects, e.g. 0 or -3 becomes 1 and 13 becomes 12.
		 */
		public void setMonth(int month) {
			mMonth = month <= 0 ? 1 : (month > 12 ? 12 : month);
		}
		/**
		 * No range check is done here or in the hour, minute and second setters below.
		 */
		public void setDay(int day) {
			mDay = day;
		}
		public void setHour(int hour) {
			mHour = hour;
		}
		public void setMin(int min) {
			mMin = min;
		}
		public void setSecond(int second) {
			mSecond = second;
		}
	}
	
	/**
	 * None of the six protected result holders here implements Serializable, unlike the public
	 * ones.
	 */
	protected class UnitOfMeasureResult {
		UnitOfMeasure mUnitOfMeasure = UnitOfMeasure.UNIT_TOTAL;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	}
	
	protected class TimeFormatResult{
		TimeFormat mTimeFormat = TimeFormat.TIME_FORMAT_TOTAL;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	}
	
	protected class IntegerResult {
		/**
		 * Holds 0 until filled; only mRet shows whether a 0 here came from the device.
		 */
		int mValue = 0;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	}
	
	protected class IntegerArrayResult {
		/**
		 * null until filled, so a caller must check mRet or null before indexing.
		 */
		int[] mIntegerArray = null;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	}
	
	/**
	 * isBootLoaderUpdated turns true only through the two bootloader setters and never turns back,
	 * and toString prints the bootloader numbers only once it is set.
	 */
	public class FirmwareVersion implements Serializable {
		int firmwareMinorVersion = 0;
		int firmwareMajorVersion = 0;
		int buildNumber = 0;
		int algorithmMinorNumber = 0;
		int algorithmMajorNumber = 0;
		int bootLoaderMinorNumber = 0;
		int bootLoaderMajorNumber = 0;
		boolean isBootLoaderUpdated = false;
		
		public int getFirmwareMinorVersion() { return firmwareMinorVersion; }
		public int getFirmwareMajorVersion() { return firmwareMajorVersion; }
		public int getBuildNumber() { return buildNumber; }
		public int getAlgorithmMinorNumber() { return algorithmMinorNumber; }
		public int getAlgorithmMajorNumber() { return algorithmMajorNumber; }
		public int getBootLoaderMinorNumber() { return bootLoaderMinorNumber; }
		public int getBootloaderMajorNumber() { return bootLoaderMajorNumber; }
		
		public void setFirmwareMinorVersion(int value) { firmwareMinorVersion = value; }
		public void setFirmwareMajorVersion(int value) { firmwareMajorVersion = value; }
		public void setBuildNumber(int value) { buildNumber = value; }
		public void setAlgorithmMinorNumber(int value) { algorithmMinorNumber = value; }
		public void setAlgorithmMajorNumber(int value) { algorithmMajorNumber = value; }
		/**
		 * The flag is set even when the value is 0, so explicitly setting 0 still makes toString
		 * print the bootloader fields.
		 */
		public void setBootloaderMinorNumber(int value) { isBootLoaderUpdated = true; bootLoaderMinorNumber = value; }
		public void setBootloaderMajorNumber(int value) { isBootLoaderUpdated = true; bootLoaderMajorNumber = value; }
		
		/**
		 * Major is printed before minor although minor is declared first; e.g. major 1, minor 2,
		 * build 3 and no bootloader setter called gives "firmwareMajorVersion:1,
		 * firmwareMinorVersion:2, buildNumber:3, algorithmMajorNumber:0, algorithmMinorNumber:0".
		 */
		public String toString() {
			return "firmwareMajorVersion:" + Integer.toString(firmwareMajorVersion)
					+ ", firmwareMinorVersion:" + Integer.toString(firmwareMinorVersion)
					+ ", buildNumber:" + Integer.toString(buildNumber)
					+ ", algorithmMajorNumber:" + Integer.toString(algorithmMajorNumber)
					+ ", algorithmMinorNumber:" + Integer.toString(algorithmMinorNumber)
					+ (isBootLoaderUpdated ? (", bootLoaderMajorNumber:" + Integer.toString(bootLoaderMajorNumber)
					+ ", bootLoaderMinorNumber:" + Integer.toString(bootLoaderMinorNumber)): "");
		}
	}	
	
	protected class ProtocolVersionResult {
		/**
		 * No initializer, so it holds the int default 0 until set.
		 */
		int mProtocolVersion;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	}
	
	protected class FirmwareVersionResult {
		/**
		 * Stays null until a FirmwareVersion is assigned.
		 */
		FirmwareVersion mFirmwareVersion;
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	}
	
	/**
	 * A sequence number paired with a byte payload; the log containers keep lists of these in
	 * their raw and partial raw arrays.
	 */
	public class RawData implements Serializable {
	    int mSeq = 0;
	    byte[] rawData = null;
	}
	
	public class LogData implements Serializable {
	    /**
	     * The counters, CRC values and sequence fields are only stored here; the code shown never
	     * reads them. mCurrentSeq, mPartialSeqLogIndex and mMissedSeq start at -1, below any
	     * non-negative sequence or index, while the others start at 0.
	     */
	    int mTotalCount = 0;
	    int mCrc16 = 0;
	    int mCurrentLogIndex = 0;
	    int mCurrentSeq = -1;
        int mPartialSeqTotalCount = 0;
        int mPartialSeqCrc16 = 0;
	    int mPartialSeqLogIndex = -1;
	    int mMissedSeq = -1;
	    int mRetry = 0;
	    ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	    /**
	     * Both raw lists start as null, unlike the parsed lists below, which start empty so their
	     * getters return a list before anything is added.
	     */
	    ArrayList<RawData> RawDataArray = null;
	    ArrayList<RawData> PartialRawDataArray = null;

	    ArrayList<SportData> mWalkSportDataArray = new ArrayList<SportData>();
	    ArrayList<SportData> mRunSportDataArray = new ArrayList<SportData>();
	    ArrayList<SportData> mSummaryDataArray = new ArrayList<SportData>();
	    
	    /**
	     * Returns the live list, not a copy, so callers share and can alter the container's data.
	     */
	    public ArrayList<SportData> getWalkData() {
	    	return mWalkSportDataArray;
	    }
	    
	    public ArrayList<SportData> getRunData() {
	    	return mRunSportDataArray;
	    }
	    
	    public ArrayList<SportData> getSummaryCaloriesData() {
	    	return mSummaryDataArray;
	    }
	    
	    /**
	     * Clears only RawDataArray; PartialRawDataArray and the parsed sport lists are kept.
	     */
	    void resetRawData() {
	        RawDataArray = null;
	    }
	};
	
	
	public class SportData implements Serializable {
	    long mStartUTCTime = 0;
	    long mEndUTCTime = 0;
	    /**
	     * mSportType has no initializer and stays null until set; the int fields default to 0.
	     */
	    SportType mSportType;
	    int mCount;
	    int mDuration;
	    int mCalories;
	    int mDistance;
	    
         
	    public long getLogStartUTCTime()
	    {
	        return mStartUTCTime; 
	    }
	     
	    public long getLogEndUTCTime()
	    {
	        return mEndUTCTime; 
	    }
	    
	    public int getCount() {
	    	return mCount;
	    }
	    
	    public int getDuration() {
	    	return mDuration;
	    }
	    
	    public int getCalories() {
	    	return mCalories;
	    }
	    
	    public int getDistance() {
	    	return mDistance;
	    }
	};
	//end - Log Data defines
	
	
	//Debug Log Data defines begin
	public class DebugLogData implements Serializable {
	    /**
	     * Like VoltageLogData, and unlike the other log containers, this one has an isDone flag;
	     * the other bookkeeping fields copy LogData's, including the -1 starting values.
	     */
	    boolean isDone = false;
	    int mTotalCount = 0;
	    int mCrc16 = 0;
	    int mCurrentLogIndex = 0;
	    int mCurrentSeq = -1;
	    int mPartialSeqTotalCount = 0;
	    int mPartialSeqCrc16 = 0;
	    int mPartialSeqLogIndex = -1;
	    int mMissedSeq = -1;
	    int mRetry = 0;
	    ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	    ArrayList<RawData> RawDataArray = null;
	    ArrayList<RawData> PartialRawDataArray = null;
	    
	    ArrayList<DebugData> mDebugLogDataArray = new ArrayList<DebugData>();
	    
	    /**
	     * Returns the live list, so entries added later are visible through an earlier returned
	     * reference.
	     */
	    public ArrayList<DebugData> getDebugData() {
	    	return mDebugLogDataArray;
	    }
	    
	    
	    /**
	     * Drops RawDataArray only; the partial list and the parsed debug records remain.
	     */
	    void resetRawData() {
	        RawDataArray = null;
	    }
	};
	
	public class DebugData implements Serializable {
	    long mRcvTimestamp = 0;
	    int mBuildNumber = 0;
	    int mErrorCode = 0;
	    int mLineNumber = -1;
	    String mFilename = "";
	    int mBootupTime = 0;
	    
	    public void setRcvTimeStamp(long timestamp) {
	    	mRcvTimestamp = timestamp;
	    }
	    public long getRcvTimeStamp() {
	    	return mRcvTimestamp;
	    }
	    public void setBuildNumber(int buildNumber) {
	    	mBuildNumber = buildNumber;
	    }
	    public int getBuildNumber() {
	    	return mBuildNumber;
	    }
	    public void setErrorCode(int errorCode) {
	    	mErrorCode = errorCode;
	    }
	    public int getErrorCode() {
	    	return mErrorCode;
	    }
	    public void setLineNumber(int lineNumber) {
	    	mLineNumber = lineNumber;
	    }
	    public int getLineNumber() {
	    	return mLineNumber;
	    }
	    public void setFileName(String fileName) {
	    	mFilename = fileName;
	    }
	    public String getFileName() {
	    	return mFilename;
	    }
	    public void setBootupTime(int bootupTime) {
	    	mBootupTime = bootupTime;
	    }
	    public int getBootupTime() {
	    	return mBootupTime;
	    }
	     
	};
	//Debug Log Data defines end
	
	
	//Sleep Log Data defines begin
	public class SleepLogData implements Serializable {
	    /**
	     * Same transfer bookkeeping as LogData; the processing below works only on
	     * mSleepSportDataArray and mSleep2DArray.
	     */
	    int mTotalCount = 0;
	    int mCrc16 = 0;
	    int mCurrentLogIndex = 0;
	    int mCurrentSeq = -1;
	    int mPartialSeqTotalCount = 0;
	    int mPartialSeqCrc16 = 0;
	    int mPartialSeqLogIndex = -1;
	    int mMissedSeq = -1;
	    int mRetry = 0;
	    ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	    ArrayList<RawData> RawDataArray = null;
	    ArrayList<RawData> PartialRawDataArray = null;

	    /**
	     * mSleepSportDataArray holds the per-record input, in time order and flagged with session
	     * start and end; mSleep2DArray is replaced on every call to postProcessSleepData, so an
	     * outer list fetched earlier goes stale.
	     */
	    ArrayList<SleepData> mSleepSportDataArray = new ArrayList<SleepData>();
	    ArrayList<ArrayList<SleepData>> mSleep2DArray = new ArrayList<ArrayList<SleepData>>();
	    
	    public ArrayList<SleepData> getSleepData() {
	    	return mSleepSportDataArray;
	    }
	    
	    public ArrayList<ArrayList<SleepData>> getSleep2dData() {
	    	return mSleep2DArray;
	    }
	    
	    /**
	     * The three interior weights add up to 1.0 (0.2 + 0.6 + 0.2); records at a session or list
	     * edge use the fixed 0.8/0.2 weights written inline instead.
	     */
	    static final float PREVIOUS_PT_RATIO = (float)0.2;
	    static final float NEXT_PT_RATIO = (float)0.2;
	    static final float CURRENT_PT_RATIO = (float)0.6;
	    /**
	     * Both thresholds are compared with a strict greater-than, so a score of exactly 7 is
	     * RESTFUL and exactly 18 is LIGHT.
	     */
	    static final int LIGHT_THREADHOLD = 7;
	    static final int AWAKE_THREADHOLD = 18;
	    
	    void resetRawData() {
	        RawDataArray = null;
	    }
	    
	    /**
	     * Runs two passes over the same list: the first writes mScoreValue and mSleepStatus into
	     * each record, and the second reads those statuses to build mSleep2DArray, so the order of
	     * the passes matters. Example for one session with counts 10, 20, 30: the first record
	     * gives 10*0.8+20*0.2=12, which is LIGHT; the middle gives 10*0.2+20*0.6+30*0.2=20, which
	     * is AWAKE; the last gives 20*0.2+30*0.8=28, which is AWAKE.
	     */
	    void postProcessSleepData() {
	    	// Smooth the movement count with its neighbours within a session, then classify.
	    	for (int i=0; i<mSleepSportDataArray.size(); i++) {
	    		float tempValue = 0;
	    		// The i == 0 test also keeps the later branches from reading index i-1 at the
	    		// start of the list; a single record, or a first record that is also last, keeps
	    		// its raw count.
	    		if (i == 0 || mSleepSportDataArray.get(i).mFirstRecordInSession) {
	    			if (mSleepSportDataArray.size() == 1 || i == mSleepSportDataArray.size() - 1) {
	    				tempValue = mSleepSportDataArray.get(i).mMovementCountValue;
	    			} else {
	    				tempValue = mSleepSportDataArray.get(i).mMovementCountValue * (float)0.8 +
	    						mSleepSportDataArray.get(i + 1).mMovementCountValue * (float)0.2;
	    			}
	    		} else if (i == mSleepSportDataArray.size() - 1 || mSleepSportDataArray.get(i + 1).mFirstRecordInSession) {
    				// Reached only when i > 0, and the short-circuit test stops i+1 from being
    				// read for the last record, so both neighbour reads stay in range.
    				tempValue = mSleepSportDataArray.get(i - 1).mMovementCountValue * (float)0.2 +
    						mSleepSportDataArray.get(i).mMovementCountValue * (float)0.8;
    			} else {
    				tempValue = mSleepSportDataArray.get(i - 1).mMovementCountValue * PREVIOUS_PT_RATIO +
    						mSleepSportDataArray.get(i).mMovementCountValue * CURRENT_PT_RATIO +
    						mSleepSportDataArray.get(i + 1).mMovementCountValue * NEXT_PT_RATIO;
    			}
	    		
	    		// Math.round on a float gives an int, which widens into the long field and
	    		// replaces whatever setSleepStatus stored there; e.g. 12.4 becomes 12 and 12.5
	    		// becomes 13.
	    		mSleepSportDataArray.get(i).mScoreValue = Math.round(tempValue);
	    		
	    		// Examples: score 19 gives AWAKE, 18 gives LIGHT, 8 gives LIGHT and 7 gives
	    		// RESTFUL.
	    		if (mSleepSportDataArray.get(i).mScoreValue > AWAKE_THREADHOLD) {
	    			mSleepSportDataArray.get(i).mSleepStatus = SleepStatus.AWAKE;
	    		} else if (mSleepSportDataArray.get(i).mScoreValue > LIGHT_THREADHOLD) {
	    			mSleepSportDataArray.get(i).mSleepStatus = SleepStatus.LIGHT;
	    		} else {
	    			mSleepSportDataArray.get(i).mSleepStatus = SleepStatus.RESTFUL;
	    		}
	    	}
	    	
	    	// sleepTempArray is the list for the current session, sleepData is the open segment,
	    	// and thSleepStatus is that segment's status. Example for one session with statuses
	    	// LIGHT (first), LIGHT, AWAKE, AWAKE (end): a LIGHT segment opens and is extended, it
	    	// is closed when AWAKE appears, and the end record extends the AWAKE segment, so the
	    	// session becomes [LIGHT, AWAKE].
	    	mSleep2DArray = new ArrayList<ArrayList<SleepData>>();
	    	ArrayList<SleepData> sleepTempArray = null;
	    	SleepData sleepData = null;
	    	SleepStatus thSleepStatus = SleepStatus.AWAKE;
	    	long startUTC;
	    	long endUTC;
	    	// Merge consecutive records with the same status into one entry per session.
	    	for (int index=0; index<mSleepSportDataArray.size(); index++) {
	    		// Tested before the plain end and first checks: a session opening on the very last
	    		// record becomes a one-segment session of its own even without an end flag.
	    		if (mSleepSportDataArray.get(index).mFirstRecordInSession && index == mSleepSportDataArray.size()-1) {
	    			startUTC = mSleepSportDataArray.get(index).mStartUTCTime;
	    			endUTC = mSleepSportDataArray.get(index).mEndUTCTime;
	    			thSleepStatus = mSleepSportDataArray.get(index).mSleepStatus;
	    			sleepTempArray = new ArrayList<SleepData>();
	    			sleepData = new SleepData();
	    			sleepData.mStartUTCTime = startUTC;
	    			sleepData.mEndUTCTime = endUTC;
	    			sleepData.mSleepStatus = thSleepStatus;
	    			sleepTempArray.add(sleepData);
	    			mSleep2DArray.add(sleepTempArray);
	    		} else if (mSleepSportDataArray.get(index).mFirstRecordInSession && mSleepSportDataArray.get(index).mEndRecordInSession) {
	    			startUTC = mSleepSportDataArray.get(index).mStartUTCTime;
	    			endUTC = mSleepSportDataArray.get(index).mEndUTCTime;
	    			thSleepStatus = mSleepSportDataArray.get(index).mSleepStatus;
	    			sleepTempArray = new ArrayList<SleepData>();
	    			sleepData = new SleepData();
	    			sleepData.mStartUTCTime = startUTC;
	    			sleepData.mEndUTCTime = endUTC;
	    			sleepData.mSleepStatus = thSleepStatus;
	    			sleepTempArray.add(sleepData);
	    			mSleep2DArray.add(sleepTempArray);
	    		} else if (mSleepSportDataArray.get(index).mEndRecordInSession) {
	    			if (mSleepSportDataArray.get(index).mSleepStatus == thSleepStatus) {
	    				// The same status extends the open segment to this record's end time
	    				// before the segment is stored.
	    				endUTC = mSleepSportDataArray.get(index).mEndUTCTime;
	    				sleepData.mEndUTCTime = endUTC;
	    				sleepTempArray.add(sleepData);
	    			} else {
	    				// A different status stores the open segment, then opens a one-record
	    				// segment for this record, which is also stored.
	    				sleepTempArray.add(sleepData);
	    				startUTC = mSleepSportDataArray.get(index).mStartUTCTime;
		    			endUTC = mSleepSportDataArray.get(index).mEndUTCTime;
		    			thSleepStatus = mSleepSportDataArray.get(index).mSleepStatus;
	    				sleepData = new SleepData();
		    			sleepData.mStartUTCTime = startUTC;
		    			sleepData.mEndUTCTime = endUTC;
		    			sleepData.mSleepStatus = thSleepStatus;
		    			sleepTempArray.add(sleepData);
	    			}
	    			mSleep2DArray.add(sleepTempArray);
	    		} else if (mSleepSportDataArray.get(index).mFirstRecordInSession){
	    			startUTC = mSleepSportDataArray.get(index).mStartUTCTime;
	    			endUTC = mSleepSportDataArray.get(index).mEndUTCTime;
	    			thSleepStatus = mSleepSportDataArray.get(index).mSleepStatus;
	    			sleepTempArray = new ArrayList<SleepData>();
	    			sleepData = new SleepData();
	    			sleepData.mStartUTCTime = startUTC;
	    			sleepData.mEndUTCTime = endUTC;
	    			sleepData.mSleepStatus = thSleepStatus;
	    		} else if (index == mSleepSportDataArray.size() - 1) {
	    			// The last record with no end flag takes this path before any status test, so
	    			// its end time extends the open segment whatever its own status is.
	    			endUTC = mSleepSportDataArray.get(index).mEndUTCTime;
    				sleepData.mEndUTCTime = endUTC;
    				sleepTempArray.add(sleepData);
    				mSleep2DArray.add(sleepTempArray);
	    		} else if (mSleepSportDataArray.get(index).mSleepStatus == thSleepStatus) {
    				endUTC = mSleepSportDataArray.get(index).mEndUTCTime;
    				sleepData.mEndUTCTime = endUTC;
    			} else {
    				// A status change inside a session stores the finished segment and opens a new
    				// one starting at this record.
    				sleepTempArray.add(sleepData);
    				startUTC = mSleepSportDataArray.get(index).mStartUTCTime;
	    			endUTC = mSleepSportDataArray.get(index).mEndUTCTime;
	    			thSleepStatus = mSleepSportDataArray.get(index).mSleepStatus;
    				sleepData = new SleepData();
	    			sleepData.mStartUTCTime = startUTC;
	    			sleepData.mEndUTCTime = endUTC;
	    			sleepData.mSleepStatus = thSleepStatus;
    			}
	    	}
	    };
	    
	}; //public class SleepLogData
	
	public class SleepData implements Serializable {
	    long mStartUTCTime = 0;
	    long mEndUTCTime = 0;
	    /**
	     * Defaults to AWAKE; only postProcessSleepData sets a computed status.
	     */
	    SleepStatus mSleepStatus = SleepStatus.AWAKE;
	    long mMovementCountValue = 0;
	    long mScoreValue = 0;
	    
	    long mAvgRmsValue = 0;
	    long mMaxRmsValue = 0;
	    boolean mFirstRecordInSession = false;
	    boolean mEndRecordInSession = false;
	    
	    public long getLogStartUTCTime() {
	         return mStartUTCTime; 
	    }
	    
	    public long getLogEndUTCTime() {
	    	return mEndUTCTime; 
	    }
	    
	    /**
	     * Sets no status despite its name: it stores the two inputs twice, as movement and score
	     * and as the average and maximum RMS fields. postProcessSleepData later overwrites
	     * mScoreValue but leaves mMaxRmsValue alone.
	     */
	    void setSleepStatus(long movementCountValue, long scoreValue) {
	    	mMovementCountValue = movementCountValue;
		    mScoreValue = scoreValue;
		    mAvgRmsValue = movementCountValue;
		    mMaxRmsValue = scoreValue;
	    }
	    
	    /**
	     * Reads mMovementCountValue, not mAvgRmsValue; the two agree only as long as nothing
	     * changes one without the other.
	     */
	    public long getDebugAvgRms() {
	    	return  mMovementCountValue;
	    }
	    
	    /**
	     * Reads mScoreValue, so after postProcessSleepData this returns the smoothed score, not
	     * the value passed to setSleepStatus.
	     */
	    public long getDebugMaxRms() {
	    	return  mScoreValue;
	    }
	    
	    public SleepStatus getSleepStatus() {
	    	return mSleepStatus;
	    }
	}; //public class SleepData 
     
	//end-Sleep Log Data defines
	
	//Posture Log Data defines begin
	public class PostureLogData implements Serializable {
	    /**
	     * Same bookkeeping as LogData, but the raw list fields here carry an m prefix and
	     * resetRawData is public.
	     */
	    int mTotalCount = 0;
	    int mCrc16 = 0;
	    int mCurrentLogIndex = 0;
	    int mCurrentSeq = -1;
	    int mPartialSeqTotalCount = 0;
	    int mPartialSeqCrc16 = 0;
	    int mPartialSeqLogIndex = -1;
	    int mMissedSeq = -1;
	    int mRetry = 0;
	    ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	    ArrayList<RawData> mRawDataArray = null;
	    ArrayList<RawData> mPartialRawDataArray = null;

	    ArrayList<PostureData> mPostureDataArray = new ArrayList<PostureData>();
	    /**
	     * Replaced by postProcessPostureData on each call, like the sleep two-dimensional list.
	     */
	    ArrayList<ArrayList<PostureData>> mPostureData2DArray = new ArrayList<ArrayList<PostureData>>();
	    
	    /**
	     * Clears mRawDataArray only; the partial list and the parsed posture records remain.
	     */
	    public void resetRawData() {
	        mRawDataArray = null;
	    }
	    
	    /**
	     * Returns the live flat list of posture records, not a copy.
	     */
	    public ArrayList<PostureData> getPostureSecondCountArray() {
	    	return mPostureDataArray;
	    }
	    
	    public ArrayList<ArrayList<PostureData>> getPostureData2DArray() {
	    	return mPostureData2DArray;
	    }
	    
	    /**
	     * Groups records by mSessionId, counting up from 0 and stopping at the first id that has
	     * no records; within a group, records keep their list order. Example: ids 0, 0, 1, 3 give
	     * [[r0, r1], [r2]]; id 3 is never reached and negative ids are never collected, and an
	     * empty input gives an empty outer list. Each id costs a full scan of the list.
	     */
	    void postProcessPostureData() {
	    	mPostureData2DArray = new ArrayList<ArrayList<PostureData>>();
	    	int sessionId = -1;
	    	do {
	    		sessionId++;
	    		ArrayList<PostureData> sessionPostureDataArray = new ArrayList<PostureData>();
	    		boolean useNextSession = false;
	    		for (int i=0; i<mPostureDataArray.size(); i++) {
	    			if (mPostureDataArray.get(i).mSessionId == sessionId) {
	    				sessionPostureDataArray.add(mPostureDataArray.get(i));
	    				useNextSession = true;
	    			}
	    		}
	    		if (sessionPostureDataArray.size() > 0)
	    			mPostureData2DArray.add(sessionPostureDataArray);
	    		else
	    			useNextSession = false;
	    		
	    		sessionPostureDataArray = null;
	    		
	    		if (useNextSession)
	    			continue;
	    		else
	    			break;
	    		
	    	} while(true);
	    };
	    
	};
	
	/**
	 * Holds sixteen per-record counters, filled by setValue.
	 */
	public class PostureData implements Serializable {
	    long mStartUTCTime = 0;
	    long mEndUTCTime = 0;
	    int[] mPostureSecondCount = new int[16];
	    boolean mFirstRecordInSession = false;
	    boolean mEndRecordInSession = false;
	    int mSessionId = 0;
	    
	    public long getLogStartUTCTime() {
	        return mStartUTCTime; 
	    }
	     
	    public long getLogEndUTCTime() {
	        return mEndUTCTime;
	    }
	    
	    /**
	     * Masking with 0xFF reads each byte as unsigned, e.g. byte -1 becomes 255 and byte -128
	     * becomes 128; the array must hold at least 16 bytes or indexing throws.
	     */
	    void setValue(byte[] postureSecondCount) {
	    	for (int i=0; i != 16; i++) {
	    		mPostureSecondCount[i] = (postureSecondCount[i] & 0xFF);
	    	}
	    }

	    /**
	     * Valid indices are 0 to 15; any other index throws ArrayIndexOutOfBoundsException.
	     */
	    public int getPostureSecondCount(int i) {
	    	return  mPostureSecondCount[i];
	    }
	};
	//end-Posture Log Data defines
	
	//ProRun Log Data defines begin
	public class ProRunLogData implements Serializable {
	    /**
	     * Same transfer bookkeeping as LogData; records are split into run and walk lists, and
	     * mProRunData2dArray is rebuilt from both.
	     */
	    int mTotalCount = 0;
	    int mCrc16 = 0;
	    int mCurrentLogIndex = 0;
	    int mCurrentSeq = -1;
	    int mPartialSeqTotalCount = 0;
	    int mPartialSeqCrc16 = 0;
	    int mPartialSeqLogIndex = -1;
	    int mMissedSeq = -1;
	    int mRetry = 0;
	    ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	    ArrayList<RawData> RawDataArray = null;
	    ArrayList<RawData> PartialRawDataArray = null;

	    ArrayList<ProRunData> mWalkProRunDataArray = new ArrayList<ProRunData>();
	    ArrayList<ProRunData> mRunProRunDataArray = new ArrayList<ProRunData>();
	    ArrayList<ArrayList<ProRunData>> mProRunData2dArray = new ArrayList<ArrayList<ProRunData>>();
	    
	    public ArrayList<ProRunData> getWalkProRunData() {
	    	return mWalkProRunDataArray;
	    }
	   
	    public ArrayList<ProRunData> getRunProRunData() {
	    	return mRunProRunDataArray;
	    }
	    
	    public ArrayList<ArrayList<ProRunData>> getProRun2dData() {
	    	return mProRunData2dArray;
	    }
	    
	    void resetRawData() {
	        RawDataArray = null;
	    }
	    
	    /**
	     * Groups by mSessionId like postProcessPostureData, stopping at the first id found in
	     * neither list; within each session every run record comes before every walk record,
	     * whatever their times. Example: run ids 0, 1 and walk id 0 give [[run0, walk0], [run1]].
	     */
	    void postProcessProRunData() {
	    	mProRunData2dArray = new ArrayList<ArrayList<ProRunData>>();
	    	int sessionId = -1;
	    	do {
	    		sessionId++;
	    		ArrayList<ProRunData> sessionProRunDataArray = new ArrayList<ProRunData>();
	    		boolean useNextSession = false;
	    		for (int i=0; i<mRunProRunDataArray.size(); i++) {
	    			if (mRunProRunDataArray.get(i).mSessionId == sessionId) {
	    				sessionProRunDataArray.add(mRunProRunDataArray.get(i));
	    				useNextSession = true;
	    			}
	    		}
	    		
	    		for (int i=0; i<mWalkProRunDataArray.size(); i++) {
	    			if (mWalkProRunDataArray.get(i).mSessionId == sessionId) {
	    				sessionProRunDataArray.add(mWalkProRunDataArray.get(i));
	    				useNextSession = true;
	    			}
	    		}
	    		// A session id with matches in either list keeps the loop going, so an id found
	    		// only among walk records still produces a group.
	    		if (sessionProRunDataArray.size() > 0)
	    			mProRunData2dArray.add(sessionProRunDataArray);
	    		else
	    			useNextSession = false;
	    		
	    		sessionProRunDataArray = null;
	    		
	    		if (useNextSession)
	    			continue;
	    		else
	    			break;
	    		
	    	} while(true);
	    };
	    
	} //class ProRunLogData
	
	public class ProRunData implements Serializable {
	    long mStartUTCTime = 0;
	    long mEndUTCTime = 0;
	    /**
	     * Starts as UNDEFINED and changes only through setValues; the session flags, id and times
	     * are set directly on the fields.
	     */
	    ProRunSportType mSportType = ProRunSportType.UNDEFINED;
	    long mStep = 0;
	    long mCadence = 0;
	    long mSum = 0;
	    long mAvgPeak = 0;
	    long mAvgValley = 0;
	    boolean mFirstRecordInSession = false;
	    boolean mEndRecordInSession = false;
	    int mSessionId = 0;
	    
	    public long getLogStartUTCTime() {
	        return mStartUTCTime; 
	    }
	     
	    public long getLogEndUTCTime() {
	        return mEndUTCTime;
	    }
	    
	    /**
	     * Sets only the sport type and the measured values; mStartUTCTime, mEndUTCTime, mSessionId
	     * and the session flags are left unchanged.
	     */
	    void setValues(ProRunSportType sportType, long step, long cadence, long sum, long avgPeak, long avgValley) {
	    	mSportType = sportType;
	    	mStep = step;
		    mCadence = cadence;
		    mSum = sum;
		    mAvgPeak = avgPeak;
		    mAvgValley = avgValley;
	    }
	    
	    public ProRunSportType getSportType() {
	    	return mSportType;
	    }
	    
	    public long getStep() {
	    	return mStep;
	    }
	    
	    public long getCadence() {
	    	return  mCadence;
	    }
	    
	    public long getSum() {
	    	return  mSum;
	    }
	    
	    public long getAvgPeak() {
	    	return  mAvgPeak;
	    }
	    
	    public long getAvgValley() {
	    	return  mAvgValley;
	    }
	};
	//end-ProRun Log Data defines
	
	//Voltage Log Data defines begin
	public class VoltageLogData implements Serializable {
	    /**
	     * Unlike the other log containers it has no transfer bookkeeping, only isDone, mRet and
	     * the parsed list.
	     */
	    boolean isDone = false;
	    ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	    
	    ArrayList<VoltageData> mVoltageLogDataArray = new ArrayList<VoltageData>();
	    
	    public ArrayList<VoltageData> getVoltageData() {
	    	return mVoltageLogDataArray;
	    }
	};
	
	/**
	 * Month, day and hour carry no year; both the ADC reading and the millivolt value are stored
	 * as given, with no conversion between them here.
	 */
	public class VoltageData implements Serializable {
	    int mMonth = 0;
	    int mDay = 0;
	    int mHour = 0;
	    int mADC = 0;
	    int mMilliVoltage = 0;
	    
	    public int getMonth() {
	    	return  mMonth;
	    }
	    
	    public int getDay() {
	    	return  mDay;
	    }
	    
	    public int getHour() {
	    	return  mHour;
	    }
	    
	    public int getADC() {
	    	return  mADC;
	    }
	    
	    public int getMilliVoltage() {
	    	return  mMilliVoltage;
	    }
	     
	};
	//end - Voltage Log Data defines
	
	public class CalibrationData implements Serializable {
	    /**
	     * Offsets and scales all default to 0 and mIsCalibrated to false until filled.
	     */
	    short mOffsetX = 0;
	    short mOffsetY = 0;
	    short mOffsetZ = 0;

	    short mScaleX = 0;
	    short mScaleY = 0;
	    short mScaleZ = 0;
	    
	    boolean mIsCalibrated = false;
	    
	    ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	    
	    public short getOffsetX() {
	    	return mOffsetX;
	    }
	    
	    public short getOffsetY() {
	    	return mOffsetY;
	    }
	    
	    public short getOffsetZ() {
	    	return mOffsetZ;
	    }
	    
	    public short getScaleX() {
	    	return mScaleX;
	    }
	    
	    public short getScaleY() {
	    	return mScaleY;
	    }
	    
	    public short getScaleZ() {
	    	return mScaleZ;
	    }
	    
	    public boolean isCalibrated() {
	    	return mIsCalibrated;
	    }
	    
	    /**
	     * Example: an uncalibrated holder with all zeros gives "isCalibrated=No, OffsetX=0,
	     * OffsetY=0, OffsetZ=0,  ScaleX=0, ScaleY=0, ScaleZ=0", including the double space before
	     * ScaleX.
	     */
	    public String toString() {
	    	String str = String.format("isCalibrated=%s, OffsetX=%d, OffsetY=%d, OffsetZ=%d,  ScaleX=%d, ScaleY=%d, ScaleZ=%d", 
	    			(mIsCalibrated ? "Yes" : "No"),
	    			mOffsetX, mOffsetY, mOffsetZ,
	    			mScaleX, mScaleY, mScaleZ
	    	);
			return str;
	    }
	};
	
	public class CalibrationFaceResult implements Serializable {
	    short mAvgX = 0;
	    short mAvgY = 0;
	    short mAvgZ = 0;
	    
	    short mDeviationX = 0;
	    short mDeviationY = 0;
	    short mDeviationZ = 0;
	    
	    /**
	     * Holds a numeric code; getOperateResult and toString treat exactly 1 as success.
	     */
	    short mOperateResult = 0;
	    short mFaceNumber = 0;
	    
	    ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	    
	    public short getAvgX() {
	    	return mAvgX;
	    }
	    
	    public short getAvgY() {
	    	return mAvgY;
	    }
	    
	    public short getAvgZ() {
	    	return mAvgZ;
	    }
	    
	    public short getDeviationX() {
	    	return mDeviationX;
	    }
	    
	    public short getDeviationY() {
	    	return mDeviationY;
	    }
	    
	    public short getDeviationZ() {
	    	return mDeviationZ;
	    }
	    
	    /**
	     * Only the value 1 gives true; 0, 2 or any other value gives false.
	     */
	    public boolean getOperateResult() {
	    	return mOperateResult == 1 ? true : false;
	    }
	    
	    public short getFaceNumber() {
	    	return mFaceNumber;
	    }
	    
	    public String toString() {
	    	String str = String.format("AvgX=%d, AvgY=%d, AvgZ=%d,  DeviationX=%d, DeviationY=%d, DeviationZ=%d, FaceNumber=%d, OperateResult=%s", 
	    			mAvgX, mAvgY, mAvgZ, 
	        		mDeviationX, mDeviationY, mDeviationZ, mFaceNumber
	        		,(mOperateResult == 1 ? "Success" : "Fail")
	    	);
			return str;
	    }
	};
	/**
	 * mEnable is kept as 0 or 1 by setEnable; getEnable and toString treat any value other than 1
	 * as disabled.
	 */
	public class Alarm implements Serializable {
		int mHour = 0;
		int mMin = 0;
		int mSecond = 0;
		int mEnable = 0;
		int mIndex = 0;
		
		public void setHour(int hour) {mHour = hour; }
		public int getHour() { return mHour; }
		public void setMin(int min) {mMin = min; }
		public int getMin() { return mMin; }
		public void setSecond(int second) {mSecond = second; }
		public int getSecond() { return mSecond; }
		public void setEnable(boolean enable) {mEnable = (enable ? 1 : 0); }
		public boolean getEnable() { return (mEnable == 1); }
		public void setIndex(int index) {mIndex = index; }
		public int getIndex() { return mIndex; }
		/**
		 * Pads the time fields to two digits, e.g. hour 7, min 5, second 0, enabled, index 2 gives
		 * "Alarm clock : 07:05:00, enable : yes, index : 2".
		 */
		public String toString() {
			String alarmString = String.format("Alarm clock : %02d:%02d:%02d, enable : %s, index : %d", mHour, mMin, mSecond, ((mEnable==1) ? "yes" : "no"), mIndex);
			return alarmString;
		}
	}
	
	/**
	 * The constructor fills all four slots, so the fixed getters never return null; the slot
	 * position in mAlarm is separate from each Alarm's own mIndex, which stays 0 until set.
	 */
	public class AlarmResult implements Serializable {
		Alarm[] mAlarm = null;
		
		public AlarmResult() {
			mAlarm = new Alarm[4];
			mAlarm[0] = new Alarm();
			mAlarm[1] = new Alarm();
			mAlarm[2] = new Alarm();
			mAlarm[3] = new Alarm();
		}
		
		public Alarm getAlarm1() { return mAlarm[0]; }
		public Alarm getAlarm2() { return mAlarm[1]; }
		public Alarm getAlarm3() { return mAlarm[2]; }
		public Alarm getAlarm4() { return mAlarm[3]; }
		/**
		 * Bounds are checked, so -1 or 4 gives null rather than throwing.
		 */
		public Alarm getAlarmByIndex(int index) {
			if ((index >=0) && (index <= 3))
				return mAlarm[index];
			else
				return null;
		}
	}
	
	public class UserData1AlarmResult implements Serializable {
		/**
		 * Created along with the result, so getAlarmResult returns a four-alarm holder even before
		 * mRet is set.
		 */
		AlarmResult mAlarmResult = new AlarmResult();
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
		
		public AlarmResult getAlarmResult() {
			return mAlarmResult;
		}
	}
	
	public class UserData2Profile implements Serializable {
		/**
		 * Weight and height defaults are stored multiplied by 100, giving 7500 and 18000; the
		 * setters store whatever they are given with no scaling.
		 */
		int mWeight = ((75*100));
		int mHeight = ((180*100));
		int mAge = 25;
		int mGender = 1;
		int mUnit = 1;
		int mTimeFormat = 1;
		int mViewWatch = 1;
		int mOledBrightness = 3;
		int mAutoDetectProrun = 1;
		int mMainGoal = 0;
		int mCaloriesGoal = 2200;
		int mStepGoal = 8000;
				
		public void setWeight(int weight) {mWeight = weight; }
		public int getWeight() { return mWeight; }
		public void setHeight(int height) {mHeight = height; }
		public int getHeight() { return mHeight; }
		public void setAge(int age) {mAge = age; }
		public int getAge() { return mAge; }
		public void setGender(int gender) {mGender = gender; }
		public int getGender() { return mGender; }
		public void setUnit(int unit) {mUnit = unit; }
		public int getUnit() { return mUnit; }
		public void setTimeFormat(int timeFormat) {mTimeFormat = timeFormat; }
		public int getTimeFormat() { return mTimeFormat; }
		public void setViewWatch(int len) {mViewWatch = len; }
		public int getViewWatch() { return mViewWatch; }
		public void setOledBrightness(int brightness) {mOledBrightness = brightness; }
		public int getOledBrightness() { return mOledBrightness; }
		public void setAutoDetectProrun(int detect) {mAutoDetectProrun = detect; }
		public int getAutoDetectProrun() { return mAutoDetectProrun; }
		public void setMainGoal(int goal) { mMainGoal = goal; }
		public int getMainGoal() { return mMainGoal; }
		public void setCaloriesGoal(int goal) {mCaloriesGoal = goal; }
		public int getCaloriesGoal() { return mCaloriesGoal; }
		public void setStepGoal(int goal) {mStepGoal = goal; }
		public int getStepGoal() { return mStepGoal; }

	}
	
	public class UserData2ProfileResult implements Serializable {
		/**
		 * Starts filled with the profile defaults, so before mRet shows success the getters report
		 * those defaults, not device values.
		 */
		UserData2Profile mUserData2Profile = new UserData2Profile();
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
		
		public UserData2Profile getUserData2Profile() {
			return mUserData2Profile;
		}
	}
	
	public class UserData3Goal implements Serializable {
		int mWalkDistanceGoal = 3000;
		int mWalkDurationGoal = 30;
		int mRunDistanceGoal = 5000;
		int mRunDurationGoal = 30;
		
		public void setWalkDistanceGoal(int distance) {mWalkDistanceGoal = distance; }
		public int getWalkDistanceGoal() { return mWalkDistanceGoal; }
		public void setWalkDurationGoal(int duration) {mWalkDurationGoal = duration; }
		public int getWalkDurationGoal() { return mWalkDurationGoal; }
		public void setRunDistanceGoal(int distance) {mRunDistanceGoal = distance; }
		public int getRunDistanceGoal() { return mRunDistanceGoal; }
		public void setRunDurationGoal(int duration) {mRunDurationGoal = duration; }
		public int getRunDurationGoal() { return mRunDurationGoal; }
	}
	
	public class UserData3GoalResult implements Serializable {
		/**
		 * Starts filled with the goal defaults (3000, 30, 5000, 30) until replaced.
		 */
		UserData3Goal mUserData3Goal = new UserData3Goal();
		ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
		
		public UserData3Goal getUserData3Goal() {
			return mUserData3Goal;
		}
	}
	
	public class MpuConfigResult implements Serializable {
	    /**
	     * These defaults (low power, gyro present, 32, 8, 500) are what the getters return until
	     * the fields are filled.
	     */
	    boolean mIsLowPower = true;
	    boolean mHasGyro = true;
	    
	    int mFrequency = 32;
	    int mAccelScale = 8;
	    int mGyroScale = 500;
	    
	    ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
	    
	    public int getFrequency() {
	    	return mFrequency;
	    }
	    
	    public int getAccelScale() {
	    	return mAccelScale;
	    }
	    
	    public int getGyroScale() {
	    	return mGyroScale;
	    }

	    public boolean hasGyro() {
	    	return mHasGyro;
	    }

	    public boolean isLowPower() {
	    	return mIsLowPower;
	    }
	};
	
	public class SupportedStreamModeResult implements Serializable {
		 /**
		  * Starts empty rather than null, so getSupportedList can be iterated before any result
		  * arrives.
		  */
		 ArrayList<StreamMode> mSupportedList = new ArrayList<StreamMode>();
		 ErrorResponse mRet = ErrorResponse.ERROR_UNKNOWN;
		 
		 public ArrayList<StreamMode> getSupportedList() {
				return mSupportedList;
			}
	};
	
	/**
	 * The only static nested class here, so it can be created without a GlanceStatus instance;
	 * shortArray stays null until a subclass or same-package code assigns it.
	 */
	public static class SensorData {
		protected short[] shortArray = null;
		
		/**
		 * Returns the underlying short array itself, not a copy, despite the method name.
		 */
		public short[] getByte() {
			return shortArray;
		}
		
		/**
		 * Each axis getter returns 0 when the array is null or too short, e.g. with a two-element
		 * array getZ returns 0 while getX and getY return the stored values.
		 */
		public short getX() {
			if (shortArray != null && shortArray.length > 0)
				return shortArray[0];
			else
				return 0;
		}
		
		public short getY() {
			if (shortArray != null && shortArray.length > 1)
				return shortArray[1];
			else
				return 0;
		}
		
		public short getZ() {
			if (shortArray != null && shortArray.length > 2)
				return shortArray[2];
			else
				return 0;
		}
	}
	
}
