/*
 * Keeps per-peripheral state keyed by address string: key-exchange progress, a data key, and flags
 * for sensor data and time sync. Entries sit in an insertion-ordered list, and every lookup is a
 * linear scan for the first exact address match. addDevice does not check for duplicates, so with
 * a repeated address the setters and removeDevice act only on the earliest entry.
 */
package com.ralvinor.bleframework;

import java.util.ArrayList;
import java.util.List;

class LanternDeviceList {
	List<LanternDevice> mLanternDeviceList;
	
	public enum KeyExchangeState {
		STATE_NOT_EXCHANGE, 
		STATE_EXCHANGING, 
		STATE_EXCHANGED
	}
	
	/**
	 * A new entry starts with no key and STATE_NOT_EXCHANGE. setDataKey stores the caller's array
	 * reference, so later changes to that array show through getDataKey.
	 */
	class LanternDevice {
		private String mAddress;
		private KeyExchangeState mKeyExchangeState;
		private byte[] mDataKey;
		private boolean mIsGetSensorData;
		private boolean mIsTimeSyncCompleted;
		
		public LanternDevice(String address) {
			this.mAddress = address;
			this.mKeyExchangeState = KeyExchangeState.STATE_NOT_EXCHANGE;
			this.mDataKey = null;
			this.mIsGetSensorData = false;
			this.mIsTimeSyncCompleted = false;
		}

		public String getAddress() {
			return mAddress;
		}

		public KeyExchangeState getKeyExchangeState() {
			return mKeyExchangeState;
		}

		public void setKeyExchangeState(KeyExchangeState keyExchangeState) {
			this.mKeyExchangeState = keyExchangeState;
		}

		public byte[] getDataKey() {
			return mDataKey;
		}

		public void setDataKey(byte[] dataKey) {
			this.mDataKey = dataKey;
		}

		public boolean isGetSensorData() {
			return mIsGetSensorData;
		}

		public void setGetSensorData(boolean isGetSensorData) {
			this.mIsGetSensorData = isGetSensorData;
		}

		public boolean isTimeSyncCompleted() {
			return mIsTimeSyncCompleted;
		}

		public void setTimeSyncCompleted(boolean isTimeSyncCompleted) {
			this.mIsTimeSyncCompleted = isTimeSyncCompleted;
		}
		
	}
	
	public LanternDeviceList(){
		mLanternDeviceList = new ArrayList<LanternDeviceList.LanternDevice>();
	}
	
	public int getDeviceNumber() {
		return mLanternDeviceList.size();
	}
	
	/**
	 * Always returns true and appends even when the address is already present.
	 */
	public boolean addDevice(String address) {
		LanternDevice lanternDevice = new LanternDevice(address);
		
		mLanternDeviceList.add(lanternDevice);
		return true;
	}
	
	public boolean removeDeviceByIndex(int index) {
		LanternDevice lanternDevice = getLanternDeviceByIndex(index);
		if (lanternDevice == null)
		{
			return false;
		}
		
		// LanternDevice does not override equals, so remove(Object) removes exactly this instance.
		mLanternDeviceList.remove(lanternDevice);
		return true;
	}
	
	public boolean removeDevice(String address) {
		LanternDevice lanternDevice =  findLanternDevice(address);
		if (lanternDevice == null)
		{
			return false;
		}
		
		mLanternDeviceList.remove(lanternDevice);
		return true;
	}
	
	LanternDevice findLanternDevice(String address) {
		LanternDevice lanternDeviceFound = null;
		for (LanternDevice lanternDevice : mLanternDeviceList)
		{
			// Compares on the stored address, so a null argument simply matches nothing.
			if (lanternDevice.getAddress().equals(address))
			{
				lanternDeviceFound = lanternDevice;
				break;
			}
		}
		
		return lanternDeviceFound;
	}
	
	boolean hasLanternDevice(String address) {
		return (findLanternDevice(address) != null);
	}
	
	LanternDevice getLanternDeviceByIndex(int index)
	{
		// Only the upper bound is checked, so a negative index reaches List.get and throws
		// IndexOutOfBoundsException.
		if (index < getDeviceNumber())
		{
			return mLanternDeviceList.get(index);
		}
		
		return null;
	}
	
	void setKeyExchangeState(String address, KeyExchangeState keyExchangeState)
	{
		// Like the other setters by address, this does nothing when the address is not in the
		// list.
		LanternDevice lanternDevice = findLanternDevice(address);
		if (lanternDevice != null)
		{
			lanternDevice.setKeyExchangeState(keyExchangeState);
		}
	}
	
	void setDataKey(String address, byte[] dataKey)
	{
		LanternDevice lanternDevice = findLanternDevice(address);
		if (lanternDevice != null)
		{
			lanternDevice.setDataKey(dataKey);
		}
	}

	void setGetSensorData(String address, boolean isGetSensorData)
	{
		LanternDevice lanternDevice = findLanternDevice(address);
		if (lanternDevice != null)
		{
			lanternDevice.setGetSensorData(isGetSensorData);
		}
	}
}
