package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

/**
 * Service that matches a peripheral's GATT layout against configured UUID lists, reports scan
 * results and decodes RSC, UART and motion-stream notifications into local broadcasts.
 */
public class GlanceProtocolService extends BluetoothLeService {

	// UUID
	private final static UUID UART_TX_CHAR_UUID = UUID.fromString("C0001002-8997-4b19-af71-000000000000");

	private final static UUID RSC2_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("C0001004-8997-4b19-af71-000000000000");
	private final static UUID GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID = UUID.fromString("C0001003-8997-4b19-af71-000000000000");
 
	/**
	 * Index i here pairs with index i in mNormalCharUUIDs, so both lists must stay the same length
	 * and order.
	 */
	private List<UUID> mNormalServiceUUIDs;				// service uuid to be checked
	/**
	 * A null inner list means the service UUID alone is enough to match; null entries inside a
	 * list are skipped.
	 */
	private List<List<UUID>> mNormalCharUUIDs;			// characteristic uuid to be checked
	private List<UUID> mDfuServiceUUIDs;				// Advertising data UUID(For DFU)
	private List<UUID> mAdvertisingServiceUUIDs;		// Advertising data UUID(For Uart)	
	
	/**
	 * Keyed by the advertised MAC as upper-case, colon-separated hex; cleared at each scan start.
	 */
	private Map<String, Integer> mDeviceProtocolVersionMap;
	
	/**
	 * Sent as a Serializable intent extra. Distances are scaled by 10 on decode, and posture stays
	 * -1 when the packet carries none.
	 */
	public class RSCData2 implements Serializable {
		private static final long serialVersionUID = 1L;

		public GlanceStatus.MotionState mMotionValue = GlanceStatus.MotionState.UNKNOWN;
		public double mWalkingCount = 0;
		public double mWalkingCals = 0;
		public double mWalkingDistance = 0;
		public double mWalkingDuration = 0;

		public double mRunningCount = 0;
		public double mRunningCals = 0;
		public double mRunningDistance = 0;
		public double mRunningDuration = 0;

		public double mTotalCals = 0;

		public double mPostureLR;
		public double mPostureUD;
	}
	
	public static interface OnUartReceivedListener {
		public void uartDataReceived(BluetoothDevice device, Object data, GlanceStatus.StreamType streamType);
	}
	
	/**
	 * Static, so one listener is shared by every instance of this service.
	 */
	private static OnUartReceivedListener OnUartReceivedListener;
	
	/**
	 * Broadcasts GLANCE_CONNECT_COMPLETE only if every configured service is present with all of
	 * its listed characteristics. An empty service list counts as a full match. A gatt not in
	 * mDeviceList returns with no broadcast at all.
	 */
	@Override
	protected void onMatchServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothDevice device = null;
		boolean bMatchSerivce = true;
		
		// Holding the lock keeps the two findDeviceService calls below returning the same entry.
		synchronized (mDeviceList) {
			Log.i("GlanceProtocolService", "onMatchServicesDiscovered()");
			
			if (mDeviceList.findDeviceService(gatt) != null) {
				device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			} else {
				return;
			}
			
			List<BluetoothGattService> gattServices = getSupportedGattServices(gatt);
			
			int i=0;
			boolean bFound;
			boolean bMatchUuid;
			for (ListIterator<UUID> localSvcUuid = mNormalServiceUUIDs.listIterator(); localSvcUuid.hasNext(); i++) {
				UUID targetUuid = (UUID)localSvcUuid.next();
				
				bMatchUuid = false;
				for (Iterator<BluetoothGattService> svcIt = gattServices.iterator(); svcIt.hasNext();) {
					BluetoothGattService svc = (BluetoothGattService)svcIt.next();
					UUID currentUuid = svc.getUuid();
				
					if (currentUuid.equals(targetUuid)) {
						Log.i("GlanceProtocolService", "Matched GATT service UUID:" + currentUuid.toString());
						
						List<UUID> localChars = mNormalCharUUIDs.get(i);
						bFound = true;
						if (localChars != null) {
							for (ListIterator<UUID> localCharIt = localChars.listIterator(); localCharIt.hasNext();) {
								UUID charUuid = (UUID)localCharIt.next();
								if (charUuid != null) {
									// If the service reports no characteristic list, this UUID is
									// not checked and the service can still match.
									List<BluetoothGattCharacteristic> cList = svc.getCharacteristics();
									if (cList != null) {
										boolean bMatchChar = false;
										for (ListIterator<BluetoothGattCharacteristic> localCIt = cList.listIterator(); localCIt.hasNext();) {
											BluetoothGattCharacteristic c = (BluetoothGattCharacteristic)localCIt.next();
											if (c != null) {
												if (charUuid.equals(c.getUuid())) {
													bMatchChar = true;
												break;
												}
											}
										}
										if (!bMatchChar) {
											bFound = false;
											break;
										}
									}
								}
							}
						}
						if (!bFound) {
							Log.e("GlanceProtocolService", "Characteristics is missing");
						} else {
							Log.i("GlanceProtocolService", "Characteristics is found");
							bMatchUuid = true;
							break;
						}
					}
				}
				
				// One missing service fails the whole match; the remaining UUIDs are not checked.
				if (!bMatchUuid) { // no service with this uuid and all its characteristics
					bMatchSerivce = false;
					break; 
				}	
			}
			
			if (bMatchSerivce) {
				Log.i("GlanceProtocolService", "Matched all Service UUID");
				broadcastUpdate("com.ralvinor.bleframework.GLANCE_CONNECT_COMPLETE", device);						
			} else {
				Log.i("GlanceProtocolService", "Service UUID NOT Matched");
				broadcastUpdate("com.ralvinor.bleframework.ACTION_GLANCE_SERVICE_NOT_MATCHED", device);			
			}			
		}		
	}
		
	/**
	 * Reports a device when a DFU UUID is advertised, when a parsed record has no service UUIDs,
	 * or when a raw 128-bit UUID is in mAdvertisingServiceUUIDs. Otherwise nothing is broadcast.
	 */
	@Override
	protected void onLeScanPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
		Log.d("GlanceProtocolService", "onLeScanPeripheral() " + this);
		
		BroadcastParser parser = BroadcastParser.getBroadcastParser(scanRecord);
		boolean dfu = false;
		boolean foundCwbDevice = false;

		// get the name
		String name = device.getName();

		if (name == null) {
			if (parser != null) {
				name = parser.getShortName();
				if (name == null) {
					name = parser.getLongName();
				}
			} else {
				// get the short name
				name = BroadcastParser.searchLocalName(scanRecord, true);
				if (name == null) {
					// get the long name
					name = BroadcastParser.searchLocalName(scanRecord, false);
				}
			}
		}
		Log.d("GlanceProtocolService", "onLeScanPeripheral() device name=" + name);

		// 0xFF and -1 are broadcast unchanged when no legacy manufacturer data of at least 9 bytes
		// is found.
		int sensor = 0xFF;
		int discoverable = 0xFF; // discoverable flag
		int protocolVer = -1;
		byte []macAddrByte = null;
		if (parser != null) {
			List<ParcelUuid> uids = parser.getServiceUUIDList();
			if (uids != null && uids.size() > 0) {
				// A UUID list with no DFU match leaves foundCwbDevice false, so the device is not
				// reported.
				for (Iterator<ParcelUuid> iter = uids.listIterator(); iter.hasNext();) {
					ParcelUuid uuid = (ParcelUuid)iter.next();
					if (isMatchUUIDList(mDfuServiceUUIDs, uuid.getUuid())) {
						dfu = true;
						foundCwbDevice = true;
						Log.d("GlanceProtocolService", "onLeScanPeripheral() DFU service found");
						break;
					}
				}
			} else {
				foundCwbDevice = true;
				byte [] data = parser.getManufacturerData();
				if (data != null &&  data.length >= 9) { // legacy device
					// byte 2: discoverable flag, sensor bits and protocol version; bytes 3..8: MAC address
					discoverable = (data[2] & 0x80) >> 7;
					sensor =  (data[2] & 0x70) >> 6;
					// Low nibble, 0..15. For example, data[2] = 0x83 gives discoverable 1 and
					// protocolVer 3.
					protocolVer = (data[2] & 0xF);
					macAddrByte = new byte[6];
					System.arraycopy(data, 3, macAddrByte, 0, 6);
					Log.d("GlanceProtocolService", "macAddrByte=" + macAddrByte);
					
					if (mDeviceProtocolVersionMap != null) {
						// %02X prints a Byte as unsigned, so a byte of 0xAB becomes "AB", not a
						// negative value.
						String macAddrStr = String.format("%02X:%02X:%02X:%02X:%02X:%02X", macAddrByte[0],  macAddrByte[1] ,  macAddrByte[2],  macAddrByte[3],  macAddrByte[4],  macAddrByte[5]);
						mDeviceProtocolVersionMap.put(macAddrStr, Integer.valueOf(protocolVer));
					}
				}
			} 
		} else if (BroadcastParser.isAdvertising128bitsUUID(scanRecord)) {
			dfu = isMatchUUIDList(mDfuServiceUUIDs, BroadcastParser.searchUUID(scanRecord));
			if (isMatchUUIDList(mAdvertisingServiceUUIDs, BroadcastParser.searchUUID(scanRecord))) {
				foundCwbDevice = true;
			}
		} else {
			// Any record that is not parsed and has no 128-bit UUID is reported as a device.
			foundCwbDevice = true;
			byte [] data = BroadcastParser.searchManufacturerData(scanRecord);
			if (data != null &&  data.length >= 9) { // legacy device. 
				discoverable = (data[2] & 0x80) >> 7;
				sensor =  (data[2] & 0x70) >> 6;
				protocolVer = (data[2] & 0xF);
				macAddrByte = new byte[6];
				System.arraycopy(data, 3, macAddrByte, 0, 6);
				Log.d("GlanceProtocolService", "macAddrByte=" + macAddrByte);
				
				if (mDeviceProtocolVersionMap != null) {
					String macAddrStr = String.format("%02X:%02X:%02X:%02X:%02X:%02X", macAddrByte[0],  macAddrByte[1] ,  macAddrByte[2],  macAddrByte[3],  macAddrByte[4],  macAddrByte[5]);
					mDeviceProtocolVersionMap.put(macAddrStr, Integer.valueOf(protocolVer));
				}
			}
		}

		if (dfu || foundCwbDevice) {
			broadcastScanResult("com.ralvinor.bleframework.ACTION_FOUND_DEVICE", device, name, dfu, discoverable, sensor, macAddrByte, protocolVer);
			broadcastUpdate("com.ralvinor.bleframework.ACTION_RSSI", device, rssi);
		} else {
			Log.d("GlanceProtocolService", "onLeScanPeripheral() no service found");
		}
		
	}

	@Override
	protected void onLeScanBroadcast(BluetoothDevice device, int rssi, byte[] broadcastData) {
		Log.d("GlanceProtocolService", "onLeScanBroadcast()");
	}
	
	@Override
	protected void onScanStarted() {
		Log.d("GlanceProtocolService", "GlanceProtocolService.onScanStarted()");
		
		// Clearing here means the map only holds versions seen in the current scan.
		if (mDeviceProtocolVersionMap != null) {
			mDeviceProtocolVersionMap.clear();
		}
	}
	
	@Override
	protected void onScanStopped() {
		Log.d("GlanceProtocolService", "GlanceProtocolService.onScanStopped()");
	}
	
	@Override
	protected void parseReceivedPacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		
		
  		if (characteristic == null) {
  			return;
  		}
  		
		// UUIDs are compared as strings, ignoring case.
		if (characteristic.getUuid().toString().equalsIgnoreCase(RSC2_MEASUREMENT_CHARACTERISTIC_UUID.toString())) {
			synchronized (mDeviceList) {
				BluetoothDevice device = null;
				if (mDeviceList.findDeviceService(gatt) != null) {
					device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
				} else {
					return;
				}
				byte[] data = (byte[]) characteristic.getValue();
				// Seven bytes is the minimum: byte 0 plus walking count, calories and distance as
				// three little-endian 16-bit values.
				if (data == null || data.length < 7) {
					Log.e("GlanceProtocolService", "RSC data too short");
					return;
				}
				RSCData2 send = new RSCData2();


				send.mWalkingCount = 0;
				// Little-endian: data[1] = 0x34 and data[2] = 0x12 give 0x1234 = 4660.
				send.mWalkingCount = (((data[2] & 0xFF) << 8) | (data[1] & 0xFF));

				send.mWalkingCals = 0;
				send.mWalkingCals = (((data[4] & 0xFF) << 8) | (data[3] & 0xFF));

				send.mWalkingDistance = 0;
				send.mWalkingDistance = (((data[6] & 0xFF) << 8) | (data[5] & 0xFF));
				// Scaled for every packet length, e.g. a raw 250 becomes 2500.
				send.mWalkingDistance *= 10;				

				send.mPostureLR = -1;	// notSupported
				send.mPostureUD = -1;	// notSupported

				// Only lengths 13, 17, 19 and 20 add fields. Any other length of 7 or more sends
				// the walking fields with motion UNKNOWN.
				if (data.length == 17) // support walking dutation
				{
					int motionIdx = data[0] & 0xFF;
					// An index past the enum's range falls back to ordinal 0.
					send.mMotionValue = GlanceStatus.MotionState.values()[
					                  					motionIdx >= GlanceStatus.MotionState.values().length ? 0 : motionIdx];

					send.mWalkingDuration = 0;
					send.mWalkingDuration = (((data[8] & 0xFF) << 8) | (data[7] & 0xFF));

					send.mRunningCount = 0;
					send.mRunningCount = (((data[10] & 0xFF) << 8) | (data[9] & 0xFF));

					send.mRunningCals = 0;
					send.mRunningCals = (((data[12] & 0xFF) << 8) | (data[11] & 0xFF));

					send.mRunningDistance = 0;
					send.mRunningDistance = (((data[14] & 0xFF) << 8) | (data[13] & 0xFF));

					send.mRunningDuration = 0;
					send.mRunningDuration = (((data[16] & 0xFF) << 8) | (data[15] & 0xFF));
				} 
				else if (data.length == 19) // support walking dutation and calorie
					{
						int motionIdx = data[0] & 0xFF;
						send.mMotionValue = GlanceStatus.MotionState.values()[
						                  					motionIdx >= GlanceStatus.MotionState.values().length ? 0 : motionIdx];

						send.mWalkingDuration = 0;
						send.mWalkingDuration = (((data[8] & 0xFF) << 8) | (data[7] & 0xFF));

						send.mRunningCount = 0;
						send.mRunningCount = (((data[10] & 0xFF) << 8) | (data[9] & 0xFF));

						send.mRunningCals = 0;
						send.mRunningCals = (((data[12] & 0xFF) << 8) | (data[11] & 0xFF));

						send.mRunningDistance = 0;
						send.mRunningDistance = (((data[14] & 0xFF) << 8) | (data[13] & 0xFF));

						send.mRunningDuration = 0;
						send.mRunningDuration = (((data[16] & 0xFF) << 8) | (data[15] & 0xFF));

						send.mTotalCals = 0;
						send.mTotalCals = (((data[18] & 0xFF) << 8) | (data[17] & 0xFF));
					}
				else if (data.length == 13) // support walking count, calorie and distance.
					{
						int motionIdx = data[0] & 0xFF;
						send.mMotionValue = GlanceStatus.MotionState.values()[
						                  					motionIdx >= GlanceStatus.MotionState.values().length ? 0 : motionIdx];

						send.mRunningCount = 0;
						send.mRunningCount = (((data[8] & 0xFF) << 8) | (data[7] & 0xFF));

						send.mRunningCals = 0;
						send.mRunningCals = (((data[10] & 0xFF) << 8) | (data[9] & 0xFF));

						send.mRunningDistance = 0;
						send.mRunningDistance = (((data[12] & 0xFF) << 8) | (data[11] & 0xFF));
					}
				else if (data.length == 20) // support walking dutation and calorie and posture
					{
						// Motion comes from the high nibble of data[16]. The low nibble belongs to
						// running duration.
						int motionIdx = (data[16] & 0xF0) >> 4;
						send.mMotionValue = GlanceStatus.MotionState.values()[
						                  					motionIdx >= GlanceStatus.MotionState.values().length ? 0 : motionIdx];

						send.mWalkingDuration = 0;
						send.mWalkingDuration = (((data[8] & 0xFF) << 8) | (data[7] & 0xFF));

						send.mRunningCount = 0;
						send.mRunningCount = (((data[10] & 0xFF) << 8) | (data[9] & 0xFF));

						send.mRunningCals = 0;
						send.mRunningCals = (((data[12] & 0xFF) << 8) | (data[11] & 0xFF));

						send.mRunningDistance = 0;
						send.mRunningDistance = (((data[14] & 0xFF) << 8) | (data[13] & 0xFF));

						send.mRunningDuration = 0;
						// Only 12 bits are read, so the value is at most 4095.
						send.mRunningDuration = (((data[16] & 0x0F) << 8) | (data[15] & 0xFF));

						// Posture bytes are signed, giving -128..127.
						send.mPostureLR = data[0];												
						send.mPostureUD = data[19];	

						send.mTotalCals = 0;
						// Total calories are set only for 19- and 20-byte packets and stay 0
						// otherwise.
						send.mTotalCals = (((data[18] & 0xFF) << 8) | (data[17] & 0xFF));
					}

				// Applied after every branch, so packets without running fields still send 0.
				send.mRunningDistance *= 10;

				broadcastRSCData("com.ralvinor.bleframework.ACTION_GLANCE_RSC_DATA2", device, send);
			}
  		} else if (characteristic.getUuid().toString().equalsIgnoreCase(UART_TX_CHAR_UUID.toString())) {
  			synchronized (mDeviceList) {
	  			if (mDeviceList.findDeviceService(gatt) != null) {
	  				parseUartData(mDeviceList.findDeviceService(gatt).getBluetoothDevice(), characteristic.getValue());
	  			}
  			}  	
  		} else if (characteristic.getUuid().toString().equalsIgnoreCase(GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID.toString())) {
  			synchronized (mDeviceList) {
	  			if (mDeviceList.findDeviceService(gatt) != null) {
	  				// The raw bytes reach only the listener. The broadcast carries the device name
	  				// and address alone.
	  				broadcastMotionStreamData("com.ralvinor.bleframework.ACTION_GLANCE_MOTION_STREAM",  mDeviceList.findDeviceService(gatt).getBluetoothDevice(), characteristic.getValue());
	  			}
  			}  			  			
  		}
	}
	
	private void broadcastRSCData(String action, final BluetoothDevice device, RSCData2 rscData) {
		Log.d("GlanceProtocolService", "broadcastRSCData");
		
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

		intent.putExtra("com.ralvinor.bleframework.EXTRA_RSC_DATA2", rscData);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The listener runs synchronously before the broadcast. The broadcast is sent even when
	 * uartData is null.
	 */
	private void broadcastMotionStreamData(String action, final BluetoothDevice device, byte []uartData) {
		android.util.Log.d("GlanceProtocolService", "broadcastMotionStreamData");
		
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

		if (uartData != null) {
			GlanceMotionStreamRawData rawData = new GlanceMotionStreamRawData();
			rawData.mRawData = uartData;
			if (OnUartReceivedListener != null) {
				OnUartReceivedListener.uartDataReceived(device, rawData, GlanceStatus.StreamType.RAW);
			}				
		} else {
			Log.d("GlanceProtocolService", "data is null");
		}
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}		

	private void broadcastGetProtocolVersion(String action, final BluetoothDevice device, int protocolVer, GlanceStatus.ErrorResponse result) {
		
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_PROTOCOL_VER", protocolVer);		
		intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		// Each get/reset/shipment result calls receivedUartSentResponse after its broadcast.
		// broadcastDFUMode does not.
		receivedUartSentResponse(device);
	}	

	private void broadcastGetFrimwareVersion(String action, final BluetoothDevice device, GlanceStatus.FirmwareVersion fw, GlanceStatus.ErrorResponse result) {		
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_FW_VER", fw);		
		intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}	
	
	private void broadcastGetBLEID(String action, final BluetoothDevice device, GlanceStatus.BLEID bleId, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_BLE_ID", bleId);		
		intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}	
	
	private void broadcastGetStepCount(String action, final BluetoothDevice device, int stepcount, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_STEP_COUNT", stepcount);
		intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}
	
	private void broadcastFactoryReset(String action, final BluetoothDevice device, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_FACTORY_RESET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}	

	private void broadcastShipmentMode(String action, final BluetoothDevice device, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_SHIPMENT_MODE_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}		

	/**
	 * Protected, unlike the other result broadcasters, and it does not call
	 * receivedUartSentResponse.
	 */
	protected void broadcastDFUMode(String action, final BluetoothDevice device, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DFU_MODE_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}		
}
