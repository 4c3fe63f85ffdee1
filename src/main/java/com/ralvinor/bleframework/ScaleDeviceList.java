/*
 * Keeps an ordered list of ScaleDevice entries, each pairing an address with its BluetoothDevice
 * and BluetoothGatt. Callers can find or remove an entry by index, address, device or gatt. Each
 * entry also buffers incoming bytes: processNewData appends a chunk and asks
 * isCompleteDataReceived whether a whole frame sits at the front. If one does, processNewData cuts
 * that frame out and keeps the remaining bytes for later chunks.
 */
package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScaleDeviceList {

	private static final String TAG = "ScaleDeviceList";

	List<ScaleDevice> mScaleDeviceList = new ArrayList<ScaleDevice>();

	/**
	 * ------------------------------------------------------------------------
	 * total number of devices
	 * ------------------------------------------------------------------------
	 */

	public int getDeviceNumber() {
		return mScaleDeviceList.size();
	}

	/**
	 * ------------------------------------------------------------------------
	 * add a device with its address, BluetoothDevice and BluetoothGatt
	 * ------------------------------------------------------------------------
	 */

	public boolean addDevice(String address, BluetoothDevice device,
			BluetoothGatt gatt) {
		ScaleDevice scaleDevice = new ScaleDevice(address, device, gatt);
		// There is no duplicate check: adding an address twice leaves two entries, and the finders
		// return the earlier one.
		mScaleDeviceList.add(scaleDevice);
		return true;
	}

	/**
	 * ------------------------------------------------------------------------
	 * description: delete the device at a specific index
	 * 刪除設備
	 * @param - index
	 * have device, return true, no return false
	 * ------------------------------------------------------------------------
	 */
	public boolean removeDeviceByIndex(int index) {
		// Only the upper bound is checked, so callers must pass an index of at least 0.
		ScaleDevice scaleDevice = getScaleDeviceByIndex(index);

		if (scaleDevice == null)
			return false;

		mScaleDeviceList.remove(scaleDevice);
		return true;
	}

	/**
	 * ------------------------------------------------------------------------
	 * description: delete a specific address device
	 * ------------------------------------------------------------------------
	 */
	public boolean removeDevice(String address) {
		ScaleDevice scaleDevice = findScaleDevice(address);

		if (scaleDevice == null)
			return false;

		mScaleDeviceList.remove(scaleDevice);
		return true;
	}

	/**
	 * ------------------------------------------------------------------------
	 * description: getScaleDeviceByIndex
	 * 根据設備的index搜索mScaleDeviceList列表的device
	 * ------------------------------------------------------------------------
	 */
	ScaleDevice getScaleDeviceByIndex(int index) {
		if (index < getDeviceNumber()) {
			return mScaleDeviceList.get(index);
		}
		return null;
	}

	/**
	 * ------------------------------------------------------------------------
	 * description: findScaleDevice 根據設備address或BluetoothDevice，BluetoothGatt搜索mScaleDeviceList列表中的device 
	 * ------------------------------------------------------------------------
	 */

	ScaleDevice findScaleDevice(String address) {
		for (ScaleDevice scaleDevice : mScaleDeviceList) {
			if (scaleDevice.getAddress().equals(address)) {
				return scaleDevice;
			}
		}
		return null;
	}

	ScaleDevice findScaleDevice(BluetoothDevice device) {
		for (ScaleDevice scaleDevice : mScaleDeviceList) {
			// Matched by reference, so only the same BluetoothDevice object is found; the gatt
			// lookup below works the same way.
			if (scaleDevice.getBluetoothDevice() == device) {
				return scaleDevice;
			}
		}
		return null;
	}

	ScaleDevice findScaleDevice(BluetoothGatt gatt) {
		for (ScaleDevice scaleDevice : mScaleDeviceList) {
			if (scaleDevice.getBluetoothGatt() == gatt) {
				return scaleDevice;
			}
		}
		return null;
	}

	boolean hasDevice(String address) {
		ScaleDevice scaleDevice = findScaleDevice(address);

		if (scaleDevice == null)
			return false;

		return true;
	}

	ScaleDevice getDeviceSeviceByIndex(int index) {
		if (index < getDeviceNumber()) {
			return mScaleDeviceList.get(index);
		}

		return null;
	}

	/**
	 * A device entry holding its address, BluetoothDevice, BluetoothGatt
	 * and the received data not yet processed.
	 */
	public class ScaleDevice {
		private String deviceAddress;
		// keep device
		private BluetoothDevice mDevice;

		// keep device connection
		private BluetoothGatt mGatt;

		// keep receive data
		private ByteBuffer dataBuf;

		public ScaleDevice(String deviceAddress, BluetoothDevice mDevice,
				BluetoothGatt mGatt) {
			super();
			this.deviceAddress = deviceAddress;
			this.mDevice = mDevice;
			this.mGatt = mGatt;
			// null means nothing is buffered. Every later buffer is allocated to exactly its
			// contents, so dataBuf.array() always holds just the pending bytes.
			dataBuf = null;
		}

		public String getAddress() {
			return deviceAddress;
		}

		public BluetoothDevice getBluetoothDevice() {
			return mDevice;
		}

		public BluetoothGatt getBluetoothGatt() {
			return mGatt;
		}

		/**
		 * check whether a complete packet has been received
		 * @return length of the complete packet, or -1
		 */
		public int isCompleteDataReceived() {
			int ret = -1;
			int offset = 0, length = 0;

			if (dataBuf != null) {
				byte[] tempData = dataBuf.array();
				// With more than 63 bytes pending, the search starts at index 1, so the leading
				// byte is dropped even if it is 0x02.
				if (tempData.length > 63)
					offset = 1;

				while (offset < tempData.length) {
					if ((tempData[offset]&0x000000FF) != 0X02)
						offset++;
					else
						break;
				}
				// Bytes before the start byte are cut from dataBuf itself. If no 0x02 is found,
				// offset equals the length and the buffer becomes empty.
				if (offset > 0) {
					tempData = Arrays
							.copyOfRange(tempData, offset, tempData.length);

					dataBuf = ByteBuffer.allocate(tempData.length);
					dataBuf.put(tempData);
				}

				if (tempData != null && tempData.length > 3) {
					int stx = tempData[0]&0x000000FF;
					int cmd = tempData[1]&0x000000FF;

					// Any other start byte or cmd leaves ret at -1, and the bytes stay buffered
					// until the 63-byte rule moves past them.
					if (stx == 0X02 && (cmd == 0xD0 || cmd == 0xD6 || cmd == 0xD1 || cmd == 0xD2)) {
						length = tempData[2]&0x000000FF;
						if (cmd == 0xD2)
							length++;
						// A frame is STX, cmd, a length byte, that many bytes, one more byte, then
						// 0xAA, which makes length+5 bytes in all. For example, a length byte of 3
						// with cmd 0xD0 needs byte 7 to be 0xAA and returns 8. With cmd 0xD2 one
						// extra byte is counted, so byte 8 is checked and 9 is returned.
						if (tempData.length >= length + 5
								&& (tempData[length + 4]&0x000000FF) == 0XAA)
							ret = length + 5;
					}

				}
			}

			return ret;
		}

		public ByteBuffer processNewData(byte[] newData) {
			ByteBuffer completeData = null;
			int completeDataLength = 0;
			
			if (dataBuf == null){
				if (newData != null){
					dataBuf = ByteBuffer.allocate(newData.length);
					dataBuf.put(newData);
				}
			}else{
				if (newData != null){
					ByteBuffer tempBuf = ByteBuffer.allocate(dataBuf.array().length+newData.length);
					tempBuf.put(dataBuf.array());
					tempBuf.put(newData);
					dataBuf = tempBuf;
				}
			}
			// Only one frame is taken per call; a further complete frame left in the remainder
			// waits for the next call.
			completeDataLength = isCompleteDataReceived();
				
			if (completeDataLength != -1){
				byte[] tempData = new byte[completeDataLength];
				((Buffer) dataBuf).position(0);
				dataBuf.get(tempData, 0, tempData.length);
			
				completeData =  ByteBuffer.allocate(tempData.length);
				completeData.put(tempData);
				
				byte[] oldData = dataBuf.array();
				// The bytes after the frame become the new buffer; if the frame used every byte,
				// the buffer resets to null.
				if (oldData != null && oldData.length > completeDataLength){
					ByteBuffer buf = ByteBuffer.allocate(oldData.length-completeDataLength);
					buf.put(oldData, completeDataLength, oldData.length - completeDataLength);
					dataBuf = buf;
				}
				else if(oldData.length == completeDataLength)
					dataBuf = null;	
			}
			
			// Returns null when no complete frame is present; the returned buffer's position sits
			// at its end after put.
			return completeData;
		}
	}
}
