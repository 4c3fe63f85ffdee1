/*
 * Keeps an in-memory registry of BLE peripherals keyed by address string, plus per-device protocol
 * bookkeeping used while talking to each one over GATT. The outer list finds entries by index,
 * address, BluetoothDevice, BluetoothGatt or TX characteristic, so GATT callbacks can be mapped
 * back to the right record. Each inner record holds a connection state, its GATT service and
 * characteristic, and a send deadline guarded by the record's own lock. It also keeps a set of
 * retry counters with matching in-progress flags, acknowledgement timestamps and log-transfer
 * accumulators, one set per log kind. Callers arm a deadline with updateUartSentTimeStamp and
 * clear it on a response or on a detected timeout; retry counters are bumped per attempt and reset
 * by the caller.
 */
package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class GlanceDeviceList {

	private static final String TAG = "GlanceDeviceList";

	public enum ConnectionState {
		STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED
	}

	/**
	 * Entries stay in insertion order, so an index passed to the index-based methods is a position
	 * in this list and shifts when an earlier entry is removed.
	 */
	List<GlanceDevice> mGlanceDeviceList;

	private int mMaxDevice = 1;

	public GlanceDeviceList(int maxDevice) {
		mMaxDevice = maxDevice;
		mGlanceDeviceList = new ArrayList<GlanceDeviceList.GlanceDevice>();
	}

	public int getDeviceNumber() {
		return mGlanceDeviceList.size();
	}

	/**
	 * Appends unconditionally and always returns true; it does not look for an existing entry with
	 * the same address, so with repeated addresses the address lookups return the earliest one
	 * added.
	 */
	public boolean addDevice(String address) {

		GlanceDevice device = new GlanceDevice(address);
		mGlanceDeviceList.add(device);

		return true;
	}

	/**
	 * Resolves the index first and then removes that object; GlanceDevice does not override equals
	 * here, so List.remove drops exactly that entry by identity. An index at or past the size
	 * returns false.
	 */
	public boolean removeDeviceByIndex(int index) {
		GlanceDevice device = getGlanceDeviceByIndex(index);

		if (device == null)
			return false;

		mGlanceDeviceList.remove(device);

		return true;
	}

	public boolean removeDevice(String address) {
		GlanceDevice device = findGlanceDevice(address);

		if (device == null)
			return false;

		mGlanceDeviceList.remove(device);

		return true;
	}

	/**
	 * Only the upper bound is checked, so callers must pass a non-negative index; for example,
	 * with two devices, index 2 returns null while 0 and 1 return entries.
	 */
	GlanceDevice getGlanceDeviceByIndex(int index) {
		if (index < getDeviceNumber()) {
			return mGlanceDeviceList.get(index);
		} else
			return null;
	}

	/**
	 * Linear scan using case-sensitive String.equals, returning the first match; a null address
	 * never matches because equals(null) is false.
	 */
	GlanceDevice findGlanceDevice(String address) {
		for (GlanceDevice device : mGlanceDeviceList) {
			if (device.getAddress().equals(address))
				return device;
		}

		return null;
	}

	/**
	 * A GlanceDevice holds only its address, so the BluetoothDevice and Gatt lookups match by the
	 * device's address, and null matches none. The characteristic lookup matches by reference
	 * identity, so passing null matches the first device whose characteristic is still null.
	 */
	GlanceDevice findGlanceDevice(BluetoothDevice dev) {
		for (GlanceDevice device : mGlanceDeviceList) {
			if (dev != null && device.getAddress().equals(dev.getAddress()))
				return device;
		}

		return null;
	}

	/**
	 * Matches through the Gatt's remote device address, so a Gatt object different from the stored
	 * one still finds the entry if it points at the same address.
	 */
	GlanceDevice findGlanceDevice(BluetoothGatt gatt) {
		for (GlanceDevice device : mGlanceDeviceList) {
			if (gatt != null && device.getAddress().equals(gatt.getDevice().getAddress()))
				return device;
		}

		return null;
	}

    GlanceDevice findGlanceDevice(BluetoothGattCharacteristic characteristic) {
        for (GlanceDevice device : mGlanceDeviceList) {
            if (device.getTxCharacteristic() == characteristic)
                return device;
        }

        return null;
    }

	/**
	 * True exactly when the address lookup finds an entry.
	 */
	boolean hasDevice(String address) {
		return (findGlanceDevice(address) == null ? false : true);
	}

	/**
	 * Same bounds rule and result as getGlanceDeviceByIndex; the index-based setConnectionState
	 * uses this one.
	 */
	GlanceDevice getDeviceSeviceByIndex(int index) {
		if (index < getDeviceNumber()) {
			return mGlanceDeviceList.get(index);
		} else
			return null;
	}

	/**
	 * All three setConnectionState overloads ignore an index, address or Gatt that matches no
	 * entry, leaving every state unchanged.
	 */
	void setConnectionState(int index, ConnectionState state) {
		GlanceDevice device = getDeviceSeviceByIndex(index);
		if (device != null)
			device.setConnectionState(state);
	}

	void setConnectionState(String address, ConnectionState state) {
		GlanceDevice device = findGlanceDevice(address);
		if (device != null)
			device.setConnectionState(state);
	}

	void setConnectionState(BluetoothGatt gatt, ConnectionState state) {
		GlanceDevice device = findGlanceDevice(gatt);
		if (device != null)
			device.setConnectionState(state);
	}

	/**
	 * Non-static inner class, so each instance is tied to the GlanceDeviceList that created it, as
	 * in addDevice.
	 */
	class GlanceDevice {
		private static final String TAG = "GlanceDevice";
		private String mAddress;
		private String mName;
		private BluetoothDevice mDevice;
		private BluetoothGatt mGatt;
		private ConnectionState mConnectionState;
		private BluetoothGattService mRxService;
    	private BluetoothGattCharacteristic mTxCharacteristic;
    	/**
    	 * Zero means no packet is awaiting a reply; any other value is a wall-clock deadline in
    	 * milliseconds set by updateUartSentTimeStamp. It is read and written under this object's
    	 * lock.
    	 */
    	private long mSentTimeStamp = 0;
    	/**
    	 * The log-data types are inner classes of GlanceStatus, so each needs an enclosing
    	 * instance; a fresh GlanceStatus is built for each one and never kept.
    	 */
    	private GlanceStatus.LogData mLogData = (new GlanceStatus()).new LogData();
		private GlanceStatus.SleepLogData mSleepLogData = (new GlanceStatus()).new SleepLogData();
    	private GlanceStatus.VoltageLogData mVoltageLogData = (new GlanceStatus()).new VoltageLogData();
    	private GlanceStatus.DebugLogData mDebugLogData = (new GlanceStatus()).new DebugLogData();
		private GlanceStatus.PostureLogData mPostureLogData = (new GlanceStatus()).new PostureLogData();

		/**
		 * Stays null until a valid acknowledgement timestamp is stored, and goes back to null
		 * after resetAckTimeStamp.
		 */
		private byte[] mTimeStamp = null;
		private byte[] mSleepLogTimeStamp = null;
    	/**
    	 * Each request kind pairs a counter, bumped by its Increment method, with a flag marking a
    	 * request in progress; the two are reset separately.
    	 */
    	private int mSendPstorageLogInfo_Retry = 0;
    	private boolean mIsRequestingGetPstorageLogInfo = false;
    	private int mRequestGetLogData_Retry = 0;
    	private boolean mIsRequestGetLogData = false;
    	private int mRequestGetSleepLogData_Retry = 0;
    	private boolean mIsRequestGetSleepLogData = false;
    	private boolean mIsRequestingProtocolVersion = false;
    	/**
    	 * Starts at 1 until setProtocolVersion records another value.
    	 */
    	private int mProtocolVersion=1;
		private GlanceStatus.ProRunLogData mProRunLogData = (new GlanceStatus()).new ProRunLogData();
		private int mRequestGetProRunLogData_Retry = 0;
		private int mRequestGetPostureLogData_Retry = 0;
		private boolean mIsRequestGetProRunLogData = false;
		private boolean mIsRequestGetPostureLogData = false;
		private byte[] mProRunLogTimeStamp = null;
		private byte[] mPostureLogTimeStamp = null;

		private int mRequestGetDebugLogData_Retry = 0;
    	private boolean mIsRequestGetDebugLogData = false;
		private byte[] mDebugLogTimeStamp = null;

		/**
		 * Returns the stored array itself, or null, so a caller writing into it changes the kept
		 * timestamp; the hex log line appears only for a 4-byte value.
		 */
		public byte[] getAckTimeStamp() {
    		Log.d(TAG, "getAckTimeStamp mTimeStamp=" + mTimeStamp);
    		if(mTimeStamp != null && mTimeStamp.length == 4) {
    			Log.d(TAG, String.format("getAckTimeStamp 0x%02x, 0x%02x, 0x%02x, 0x%02x", mTimeStamp[0], mTimeStamp[1], mTimeStamp[2], mTimeStamp[3]));
    		}
    		return  mTimeStamp;
    	}

    	/**
    	 * Null or fewer than four bytes are dropped and the previous value kept. A longer array is
    	 * logged as mismatched but still accepted: for example, a 6-byte input stores bytes 0 to 3
    	 * and ignores bytes 4 and 5.
    	 */
    	public void setAckTimeStamp(byte[] timeStamp)
    	{
    		if(timeStamp == null || timeStamp.length != 4) {
    			Log.d(TAG, "setAckTimeStamp data is null or length not matched with 4");
    			if(timeStamp == null || timeStamp.length < 4)
    				return;
    		}
			Log.d(TAG, String.format("setAckTimeStamp 0x%04x, 0x%04x, 0x%04x, 0x%04x", timeStamp[0], timeStamp[1], timeStamp[2], timeStamp[3]));
    		// A new array is allocated each time, so later edits to the caller's array do not
    		// reach the stored timestamp.
    		mTimeStamp = new byte[4];
    		mTimeStamp[0] = timeStamp[0];
    		mTimeStamp[1] = timeStamp[1];
    		mTimeStamp[2] = timeStamp[2];
    		mTimeStamp[3] = timeStamp[3];
    	}
    	
    	public void resetAckTimeStamp()
    	{
    		Log.d(TAG, "resetAckTimeStamp");
    		mTimeStamp = null;
    	}

		/**
		 * Clears the accumulator fields in place, so a reference already obtained from getLogData
		 * sees the cleared values; resetLogData instead swaps in a new object. Counters and
		 * checksums go to 0, sequence and index markers to -1, and the log index to 0.
		 */
		public void flushRawSportData() {
			Log.d(TAG, "flushRawSportData");
			if(mLogData != null) {
				mLogData.mTotalCount = 0;
				mLogData.mCrc16 = 0;
				mLogData.mCurrentLogIndex = 0;
				mLogData.mCurrentSeq = -1;
				mLogData.mPartialSeqTotalCount = 0;
				mLogData.mPartialSeqCrc16 = 0;
				mLogData.mPartialSeqLogIndex = -1;
				mLogData.mMissedSeq = -1;
				mLogData.mRetry = 0;
			}
		}

		/**
		 * Returns the stored array or null; logging happens only when it holds exactly four bytes.
		 */
		public byte[] getAckSleepTimeStamp() {
			if(mSleepLogTimeStamp != null && mSleepLogTimeStamp.length == 4) {
				Log.d(TAG, String.format("getAckSleepTimeStamp 0x%02x, 0x%02x, 0x%02x, 0x%02x", mSleepLogTimeStamp[0], mSleepLogTimeStamp[1], mSleepLogTimeStamp[2], mSleepLogTimeStamp[3]));
			}
			return  mSleepLogTimeStamp;
		}

		/**
		 * Only an array of exactly four bytes replaces the stored value; anything else, including
		 * null, is logged and leaves the earlier timestamp in place.
		 */
		public void setAckSleepTimeStamp(byte[] timeStamp)
		{
			if(timeStamp != null && timeStamp.length == 4) {
				Log.d(TAG, String.format("setAckSleepTimeStamp 0x%02x, 0x%02x, 0x%02x, 0x%02x", timeStamp[0], timeStamp[1], timeStamp[2], timeStamp[3]));
				mSleepLogTimeStamp = new byte[4];
				mSleepLogTimeStamp[0] = timeStamp[0];
				mSleepLogTimeStamp[1] = timeStamp[1];
				mSleepLogTimeStamp[2] = timeStamp[2];
				mSleepLogTimeStamp[3] = timeStamp[3];
			} else {
				Log.d(TAG, "setAckSleepTimeStamp passing parameter is null or length not equal to 4");
			}
		}

		public void resetAckSleepTimeStamp()
		{
			Log.d(TAG, "resetAckSleepTimeStamp");
			mSleepLogTimeStamp = null;
		}
    	
		/**
		 * Same in-place reset as flushRawSportData, applied to the sleep-log accumulator.
		 */
		public void flushRawSleepData() {
			Log.d(TAG, "flushRawSportData");
			if(mSleepLogData != null) {
				mSleepLogData.mTotalCount = 0;
				mSleepLogData.mTotalCount = 0;
				mSleepLogData.mCrc16 = 0;
				mSleepLogData.mCurrentLogIndex = 0;
				mSleepLogData.mCurrentSeq = -1;
				mSleepLogData.mPartialSeqTotalCount = 0;
				mSleepLogData.mPartialSeqCrc16 = 0;
				mSleepLogData.mPartialSeqLogIndex = -1;
				mSleepLogData.mMissedSeq = -1;
				mSleepLogData.mRetry = 0;
			}
		}

		public byte[] getAckPostureTimeStamp() {
			if(mPostureLogTimeStamp != null && mPostureLogTimeStamp.length == 4) {
				Log.d(TAG, String.format("getAckPostureTimeStamp 0x%02x, 0x%02x, 0x%02x, 0x%02x", mPostureLogTimeStamp[0], mPostureLogTimeStamp[1], mPostureLogTimeStamp[2], mPostureLogTimeStamp[3]));
			}
			return  mPostureLogTimeStamp;
		}

		public byte[] getAckProRunTimeStamp() {
			if(mProRunLogTimeStamp != null && mProRunLogTimeStamp.length == 4) {
				Log.d(TAG, String.format("getAckProRunTimeStamp 0x%02x, 0x%02x, 0x%02x, 0x%02x", mProRunLogTimeStamp[0], mProRunLogTimeStamp[1], mProRunLogTimeStamp[2], mProRunLogTimeStamp[3]));
			}
			return  mProRunLogTimeStamp;
		}

		/**
		 * Accepts only an array of exactly eight bytes, yet keeps just bytes 0 to 3 in a new
		 * 4-byte array; any other length leaves the stored value unchanged.
		 */
		public void setAckProRunTimeStamp(byte[] timeStamp)
		{
			if(timeStamp != null && timeStamp.length == 8) {
				Log.d(TAG, String.format("setAckProRunTimeStamp 0x%02x, 0x%02x, 0x%02x, 0x%02x", timeStamp[0], timeStamp[1], timeStamp[2], timeStamp[3]));
				mProRunLogTimeStamp = new byte[4];
				mProRunLogTimeStamp[0] = timeStamp[0];
				mProRunLogTimeStamp[1] = timeStamp[1];
				mProRunLogTimeStamp[2] = timeStamp[2];
				mProRunLogTimeStamp[3] = timeStamp[3];
			} else {
				Log.d(TAG, "setAckProRunTimeStamp passing parameter is null or length not equal to 4");
			}
		}

		public void resetAckPostureTimeStamp()
		{
			Log.d(TAG, "resetAckPostureTimeStamp");
			mPostureLogTimeStamp = null;
		}

		public void resetAckProRunTimeStamp()
		{
			Log.d(TAG, "resetAckProRunTimeStamp");
			mProRunLogTimeStamp = null;
		}

		public void resetAckDebugTimeStamp()
		{
			Log.d(TAG, "resetAckDebugTimeStamp");
			mDebugLogTimeStamp = null;
		}


		/**
		 * Same in-place reset pattern as the other flush methods, applied to the ProRun-log
		 * accumulator.
		 */
		public void flushRawProRunData() {
			Log.d(TAG, "flushRawProRunData");
			if(mProRunLogData != null) {
				mProRunLogData.mTotalCount = 0;
				mProRunLogData.mTotalCount = 0;
				mProRunLogData.mCrc16 = 0;
				mProRunLogData.mCurrentLogIndex = 0;
				mProRunLogData.mCurrentSeq = -1;
				mProRunLogData.mPartialSeqTotalCount = 0;
				mProRunLogData.mPartialSeqCrc16 = 0;
				mProRunLogData.mPartialSeqLogIndex = -1;
				mProRunLogData.mMissedSeq = -1;
				mProRunLogData.mRetry = 0;
			}
		}

		/**
		 * Needs a 16-byte input but copies only bytes 0 to 3, then zero-fills positions 4 to 15.
		 * For example, input bytes 01 02 03 04 followed by twelve others are stored as 01 02 03 04
		 * and twelve zeros.
		 */
		public void setAckPostureTimeStamp(byte[] timeStamp)
		{
			if(timeStamp != null && timeStamp.length == 16) {
				Log.d(TAG, String.format("setAckPostureTimeStamp 0x%02x, 0x%02x, 0x%02x, 0x%02x", timeStamp[0], timeStamp[1], timeStamp[2], timeStamp[3]));
				mPostureLogTimeStamp = new byte[16];
				mPostureLogTimeStamp[0] = timeStamp[0];
				mPostureLogTimeStamp[1] = timeStamp[1];
				mPostureLogTimeStamp[2] = timeStamp[2];
				mPostureLogTimeStamp[3] = timeStamp[3];
				for(int i = 4 ; i != 16 ; i++)
					mPostureLogTimeStamp[i] = 0;
			} else {
				Log.d(TAG, "setAckPostureTimeStamp passing parameter is null or length is unknown");
			}
		}
		/**
		 * Same in-place reset pattern, applied to the posture-log accumulator.
		 */
		public void flushRawPostureData() {
			Log.d(TAG, "flushRawPostureData");
			if(mPostureLogData != null) {
				mPostureLogData.mTotalCount = 0;
				mPostureLogData.mTotalCount = 0;
				mPostureLogData.mCrc16 = 0;
				mPostureLogData.mCurrentLogIndex = 0;
				mPostureLogData.mCurrentSeq = -1;
				mPostureLogData.mPartialSeqTotalCount = 0;
				mPostureLogData.mPartialSeqCrc16 = 0;
				mPostureLogData.mPartialSeqLogIndex = -1;
				mPostureLogData.mMissedSeq = -1;
				mPostureLogData.mRetry = 0;
			}
		}

		/**
		 * Besides the fields cleared for the other log kinds, this one also sets isDone back to
		 * false so a new debug transfer starts unfinished.
		 */
		public void flushRawDebugData() {
			Log.d(TAG, "flushRawDebugData");
			if(mDebugLogData != null) {
				mDebugLogData.mTotalCount = 0;
				mDebugLogData.isDone = false;
				mDebugLogData.mCrc16 = 0;
				mDebugLogData.mCurrentLogIndex = 0;
				mDebugLogData.mCurrentSeq = -1;
				mDebugLogData.mPartialSeqTotalCount = 0;
				mDebugLogData.mPartialSeqCrc16 = 0;
				mDebugLogData.mPartialSeqLogIndex = -1;
				mDebugLogData.mMissedSeq = -1;
				mDebugLogData.mRetry = 0;
			}
		}

		public GlanceDevice(String address) {
			mAddress = address;
		}

    	/**
    	 * Increments first and then compares, so with retry = 3 the first three calls return true
    	 * and the fourth returns false. The counter keeps growing on later calls until
    	 * resetSendPstorageLogInfoRetry sets it to 0.
    	 */
    	public boolean IncrementSendPstorageLogInfoRetry(int retry)
    	{
    		mSendPstorageLogInfo_Retry ++;
    		if(mSendPstorageLogInfo_Retry > retry) {
				Log.d(TAG, "IncrementSendPstorageLogInfoRetry mSendPstorageLogInfo_Retry="+mSendPstorageLogInfo_Retry);
    			return false;
    		}
        	Log.d(TAG, "IncrementSendPstorageLogInfoRetry mSendPstorageLogInfo_Retry="+mSendPstorageLogInfo_Retry);
			return true;
    	}
    	public void resetSendPstorageLogInfoRetry()
    	{
    		Log.d(TAG, "resetSendPstorageLogInfoRetry");
    		mSendPstorageLogInfo_Retry = 0;
    	}
    	
    	/**
    	 * Same increment-then-compare rule as IncrementSendPstorageLogInfoRetry, for the log-data
    	 * request counter.
    	 */
    	public boolean IncrementRequestGetLogDataRetry(int retry)
    	{
    		mRequestGetLogData_Retry++;
    		if(mRequestGetLogData_Retry > retry) {
				Log.d(TAG, "IncrementRequestGetLogDataRetry mSendPstorageLogInfo_Retry="+mRequestGetLogData_Retry);
    			return false;
    		}
        	Log.d(TAG, "IncrementRequestGetLogDataRetry mSendPstorageLogInfo_Retry="+mRequestGetLogData_Retry);
			return true;
    	}
    	public void resetRequestGetLogDataRetry()
    	{
    		Log.d(TAG, "resetRequestGetLogDataRetry");
    		mRequestGetLogData_Retry = 0;
    	}
    	
    	/**
    	 * Same increment-then-compare rule, for the sleep-log request counter.
    	 */
    	public boolean IncrementRequestGetSleepLogDataRetry(int retry)
    	{
    		mRequestGetSleepLogData_Retry++;
    		if(mRequestGetSleepLogData_Retry > retry) {
				Log.d(TAG, "IncrementRequestGetSleepLogDataRetry mRequestGetSleepLogData_Retry="+mRequestGetSleepLogData_Retry);
    			return false;
    		}
        	Log.d(TAG, "IncrementRequestGetSleepLogDataRetry mRequestGetSleepLogData_Retry="+mRequestGetSleepLogData_Retry);
			return true;
    	}
    	public void resetRequestGetSleepLogDataRetry()
    	{
    		Log.d(TAG, "resetRequestGetSleepLogDataRetry");
    		mRequestGetSleepLogData_Retry = 0;
    	}

		/**
		 * Same increment-then-compare rule, for the ProRun-log request counter.
		 */
		public boolean IncrementRequestGetProRunLogDataRetry(int retry)
		{
			mRequestGetProRunLogData_Retry++;
			if(mRequestGetProRunLogData_Retry > retry) {
				Log.d(TAG, "IncrementRequestGetProRunLogDataRetry mRequestGetProRunLogData_Retry="+mRequestGetProRunLogData_Retry);
				return false;
			}
			Log.d(TAG, "IncrementRequestGetProRunLogDataRetry mRequestGetProRunLogData_Retry="+mRequestGetProRunLogData_Retry);
			return true;
		}

		/**
		 * Same limit rule as the other retry counters, but it logs the count before incrementing,
		 * so the logged number is one below the value being compared.
		 */
		public boolean IncrementRequestGetPostureLogDataRetry(int retry)
		{
			Log.d(TAG, "IncrementRequestGetPostureLogDataRetry mRequestGetPostureLogData_Retry="+mRequestGetPostureLogData_Retry);
			mRequestGetPostureLogData_Retry++;

			if(mRequestGetPostureLogData_Retry > retry) {

				return false;
			}

			return true;
		}

    	/**
    	 * Same increment-then-compare rule, for the debug-log request counter;
    	 * resetGetDebugLogDataRetry clears it.
    	 */
    	public boolean  IncrementRequestGetDebugLogDataRetry(int retry)
    	{
    		mRequestGetDebugLogData_Retry++;
    		if(mRequestGetDebugLogData_Retry > retry) {
				Log.d(TAG, "IncrementRequestGetDebugLogDataRetry mRequestGetDebugLogData_Retry="+mRequestGetDebugLogData_Retry);
    			return false;
    		}
        	Log.d(TAG, "IncrementRequestGetDebugLogDataRetry mRequestGetDebugLogData_Retry="+mRequestGetDebugLogData_Retry);
			return true;
    	}
		public void resetRequestGetProRunLogDataRetry()
		{
			Log.d(TAG, "resetRequestGetProRunLogDataRetry");
			mRequestGetProRunLogData_Retry = 0;
		}
		public void resetRequestGetPostureLogDataRetry()
		{
			Log.d(TAG, "resetRequestGetPostureLogDataRetry");
			mRequestGetPostureLogData_Retry = 0;
		}

    	/**
    	 * Clears the debug counter without writing a log line, unlike the other reset methods.
    	 */
    	public void resetGetDebugLogDataRetry()
    	{
    		mRequestGetDebugLogData_Retry = 0;
    	}
		/**
		 * In-progress flags are plain booleans: set marks a request as outstanding and reset
		 * clears it; none of these touch the retry counters.
		 */
		public boolean isRequestingGetPstorageLogInfo()
		{
			return mIsRequestingGetPstorageLogInfo;
		}
		public void setRequestingGetPstorageLogInfo()
		{
			mIsRequestingGetPstorageLogInfo = true;
		}
		public void resetRequestingGetPstorageLogInfo()
		{
			mIsRequestingGetPstorageLogInfo = false;
		}
		/**
		 * The log-data flag getters log the current value on each call.
		 */
		public boolean isRequestGetLogData() {
			Log.d(TAG, "isRequestGetLogData "+mIsRequestGetLogData);
			return mIsRequestGetLogData;
		}
		
		public void setRequestGetLogData() {
			Log.d(TAG, "setRequestGetLogData");
			mIsRequestGetLogData = true;
		}
		
		public void resetRequestGetLogData() {
			Log.d(TAG, "resetRequestGetLogData");
			mIsRequestGetLogData = false;
		}
				
		public boolean isRequestGetSleepLogData() {
			Log.d(TAG, "isRequestGetSleepLogData "+mIsRequestGetSleepLogData);
			return mIsRequestGetSleepLogData;
		}
		
		public void setRequestGetSleepLogData() {
			Log.d(TAG, "setRequestGetSleepLogData");
			mIsRequestGetSleepLogData = true;
		}
		
		public void resetRequestGetSleepLogData() {
			Log.d(TAG, "resetRequestGetSleepLogData");
			mIsRequestGetSleepLogData = false;
		}

		public boolean isRequestGetProRunLogData() {
			Log.d(TAG, "isRequestGetProRunLogData "+mIsRequestGetProRunLogData);
			return mIsRequestGetProRunLogData;
		}

		public void setRequestGetProRunLogData() {
			Log.d(TAG, "setRequestGetProRunLogData");
			mIsRequestGetProRunLogData = true;
		}

		public void resetRequestGetProRunLogData() {
			Log.d(TAG, "resetRequestGetProRunLogData");
			mIsRequestGetProRunLogData = false;
		}

		public void setRequestGetPostureLogData() {
			Log.d(TAG, "setRequestGetPostureLogData");
			mIsRequestGetPostureLogData = true;
		}

		public void resetRequestGetPostureLogData() {
			Log.d(TAG, "resetRequestGetPostureLogData");
			mIsRequestGetPostureLogData = false;
		}

		public boolean isRequestGetDebugLogData() {
			Log.d(TAG, "isRequestGetDebugLogData "+mIsRequestGetDebugLogData);
			return mIsRequestGetDebugLogData;
		}
				
		public void setRequestGetDebugLogData() {
			Log.d(TAG, "setRequestGetDebugLogData");
			mIsRequestGetDebugLogData = true;
		}
		
		public void resetRequestGetDebugLogData() {
			Log.d(TAG, "resetRequestGetDebugLogData");
			mIsRequestGetDebugLogData = false;
		}

		/**
		 * Under the lock, returns true once the current time is past mSentTimeStamp. With no
		 * pending packet the stored 0 makes the difference positive, so the result is true. After
		 * updateUartSentTimeStamp(3000) at time T, the result stays false until just after T +
		 * 3000.
		 */
		public boolean isReadyToSentPacket() {
			long timeStamp;
			synchronized (this) {
				timeStamp = System.currentTimeMillis() - mSentTimeStamp;
				Log.d(TAG, "isReadyToSentPacket (System.currentTimeMillis() - mSentTimeStamp)="+(System.currentTimeMillis() - mSentTimeStamp));
				if(timeStamp  > 0)
					return true;
				else
					return false;				
			}
		}
		/**
		 * Reports a timeout only when a deadline is set and already passed, and then clears it to
		 * 0 inside the same lock, so each expired deadline is reported once. A repeat call returns
		 * false until a new deadline is armed.
		 */
		public boolean isSentPacketTimeout() {
			long timeStamp;
			boolean result = false;
			synchronized (this) {
				if(mSentTimeStamp > 0) {
					timeStamp = System.currentTimeMillis() - mSentTimeStamp;
					if(timeStamp>0)
						result = true;
				}
			Log.d(TAG, "isSentPacketTimeout result=" + result+",mSentTimeStamp="+mSentTimeStamp+", mAddress="+mAddress);
			if(result == true)
				mSentTimeStamp = 0;
			}
			return result;
		}
		/**
		 * True while a deadline is armed, whether or not it has expired.
		 */
		public boolean hasPendingPacket() {
			synchronized (this) {
				if(mSentTimeStamp > 0)
					return true;
				else
					return false;
			}			
		}
		/**
		 * Clears the deadline so hasPendingPacket turns false and isSentPacketTimeout will not
		 * fire for this packet.
		 */
		public void receivedUartSentResponse() {
			Log.d(TAG, "receivedUartSentResponse");
			synchronized (this) {
				mSentTimeStamp = 0;
			}			
		}
		/**
		 * Returns the live accumulator object; it stays valid across flushRawSportData but is
		 * replaced by resetLogData.
		 */
		public GlanceStatus.LogData getLogData() {
			return mLogData;
		}

		/**
		 * Replaces the accumulator with a freshly built one, so references obtained earlier from
		 * getLogData no longer track this device's state.
		 */
		public void resetLogData() {
			Log.d(TAG, "resetLogData");
			mLogData = (new GlanceStatus()).new LogData();
		}

		public GlanceStatus.SleepLogData getSleepLogData() {
			return mSleepLogData;
		}

		/**
		 * Replaces the sleep accumulator; earlier references from getSleepLogData keep the old
		 * object.
		 */
		public void resetSleepLogData() {
			Log.d(TAG, "resetSleepLogData");
			mSleepLogData = (new GlanceStatus()).new SleepLogData();
		}

		public GlanceStatus.ProRunLogData getProRunLogData() {
			return mProRunLogData;
		}
		/**
		 * Replaces the ProRun accumulator with a new object.
		 */
		public void resetProRunLogData() {
			Log.d(TAG, "resetProRunLogData");
			mProRunLogData = (new GlanceStatus()).new ProRunLogData();
		}
		public GlanceStatus.PostureLogData getPostureLogData() {
			return mPostureLogData;
		}
		/**
		 * Replaces the posture accumulator with a new object.
		 */
		public void resetPostureLogData() {
			Log.d(TAG, "resetPostureLogData");
			mPostureLogData = (new GlanceStatus()).new PostureLogData();
		}
		public GlanceStatus.DebugLogData getDebugLogData() {
			return mDebugLogData;
		}
		/**
		 * Replaces the debug accumulator, which also restores whatever initial isDone value the
		 * new object has.
		 */
		public void resetDebugLogData()
		{
			Log.d(TAG, "resetDebugLogData");
			mDebugLogData = (new GlanceStatus()).new DebugLogData();
		}

		public GlanceStatus.VoltageLogData getVoltageLogData() {
			return mVoltageLogData;
		}
		/**
		 * Voltage data has no in-place flush here; this replacement is its only reset.
		 */
		public void resetVoltageLogData()
		{
			Log.d(TAG, "resetVoltageLogData");
			mVoltageLogData = (new GlanceStatus()).new VoltageLogData();
		}
		/**
		 * Arms the deadline as now plus delayTime under the lock. For example, at T = 1,000,000
		 * with delayTime 500, the stored value is 1,000,500. A delayTime of 0 makes the packet
		 * count as ready and timed out on the very next check that runs after that millisecond.
		 */
		public void updateUartSentTimeStamp(long delayTime) {
			synchronized (this) {
				mSentTimeStamp = System.currentTimeMillis() + delayTime;
			}
			Log.d(TAG, "updateUartSentTimeStamp mSentTimeStamp="+mSentTimeStamp+", timeout="+delayTime);
		}
		/**
		 * Protocol-version request flag, set and cleared by the caller around that exchange.
		 */
		public boolean isRequestingProtocolVersion() {
			return mIsRequestingProtocolVersion;
		}
		public void setRequestingProtocolVersion() {
			mIsRequestingProtocolVersion = true;
		}
		public void resetRequestingProtocolVersion() {
			mIsRequestingProtocolVersion = false;
		}

		/**
		 * Address given at construction; every address-based lookup in the outer list compares
		 * against it.
		 */
		public String getAddress() {
			return mAddress;
		}

		public String getName() {
			return mName;
		}


		public BluetoothDevice getBluetoothDevice() {
			return mDevice;
		}

		public BluetoothGatt getBluetoothGatt() {
			return mGatt;
		}

		public ConnectionState getConnectionState() {
			return mConnectionState;
		}

		public void setConnectionState(ConnectionState state) {
			mConnectionState = state;
		}

		public BluetoothGattService getRxService() {
			return mRxService;
		}

		public void setRxService(BluetoothGattService service) {
			mRxService = service;
		}

		/**
		 * Returns the stored characteristic, or null before setTxCharacteristic is called.
		 */
		public BluetoothGattCharacteristic getTxCharacteristic() {
			return mTxCharacteristic;
		}

		/**
		 * The instance stored here is the one findGlanceDevice(BluetoothGattCharacteristic)
		 * compares by reference, so callbacks must hand back this same object to be matched.
		 */
		public void setTxCharacteristic(
				BluetoothGattCharacteristic mTxCharacteristic) {
			this.mTxCharacteristic = mTxCharacteristic;
		}

		public int getProtocolVersion() {
			return mProtocolVersion;
		}

		/**
		 * Overwrites the default of 1 with the given version, with no range check.
		 */
		public void setProtocolVersion(int version) {
			mProtocolVersion = version;
		}
}
}
