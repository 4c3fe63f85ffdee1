/*
 * Runs a bound Android BLE service for a weighing scale on top of BluetoothLeService. It limits
 * scans to the scale's service UUID and checks each connected device's GATT services for the
 * required characteristic. Devices that match are registered in a ScaleDeviceList. Notifications
 * from that characteristic pass through the device's processNewData, are decoded by command byte
 * into weight, profile-result or body-detail values, and go out as local broadcasts; commands go
 * the other way through writeScaleData. Disconnects are reported late: state callbacks post
 * delayed messages to a weak-referencing Handler, which later marks the device disconnected and
 * broadcasts. Shared device state is guarded by locking mDeviceList.
 */
package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

public class ScaleProtocolService extends BluetoothLeService{
    private final static String TAG = "ScaleProtocolService";

    // BLE Protocol Version
    private static final int PROTOCOL_LIBRARY_VERSION = 1;

    /**
     * Result codes returned by setUserProfile, gettingScaleData and writeScaleData. NONE only
     * means the lower BLE write or notification call reported success, not that the scale
     * answered.
     */
    public static final int SCALE_BLE_PROTOCOL_ERROR_NONE = 0;
    public static final int SCALE_BLE_PROTOCOL_ERROR_GENERAL = 1;
    public static final int SCALE_BLE_PROTOCOL_ERROR_DATA_RANGE = 2;
    public static final int SCALE_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS = 3;
    public static final int SCALE_BLE_PROTOCOL_ERROR_TIMEOUT = 4;
    public static final int SCALE_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS = 5;
    public static final int SCALE_BLE_PROTOCOL_ERROR_NULL_POINTER_EXCEPTION = 6;
    public static final int SCALE_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL = 7;
    public static final int SCALE_BLE_PROTOCOL_ERROR_CMD_NOT_IMPLEMENTED_YET = 8;
    public static final int SCALE_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL = 9;
    public static final int SCALE_BLE_PROTOCOL_ERROR_NO_ACK_TIMESTAMP = 10;
    public static final int SCALE_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING = 11;
    public static final int SCALE_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED = 12;
    public static final int SCALE_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED = 13;




    /**
     * Short 16-bit forms of the scale service and characteristic, kept in the short-form lists
     * that onCreate builds.
     */
    public static final String SCALE_SHORT_SERVICE_UUID = "FFF0";
    public static final String SCALE_SHORT_CHARACTERISTIC_UUID = "FFF6";



    /**
     * The 16-bit FFF0 value placed in the standard Bluetooth base UUID. It is used both as a scan
     * filter string and, parsed, as the service to match.
     */
    public static final String SCALE_FULL_SERVICE_UUID = "0000FFF0-0000-1000-8000-00805F9B34FB";

    public static final UUID SCALE_SERVICE_UUID = UUID.fromString(SCALE_FULL_SERVICE_UUID);

    /**
     * Single characteristic used for everything: parseReceivedPacket reads notifications from it,
     * and writeScaleData writes commands to it.
     */
    public static final UUID SCALE_CHARACTERISTIC_UUID = UUID.fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
    /**
     * Standard Client Characteristic Configuration descriptor, passed to enableTXNotification so
     * the peripheral starts or stops sending notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");;

    /**
     * Passed by setUserProfile to writeScaleData as its timeout argument.
     */
    private static final long SENT_UART_PACKET_TIMEOUT = 10000;
    /**
     * Delay after which a disconnect that found service discovery still running forces
     * disconnectAll, unless onDiscoveredService or onDisconnected(gatt) removes the message first.
     */
    private static final int REQUEST_DISCOVER_SERVICE_TIMEOUT = 10000;

    /**
     * Scales that passed the service and characteristic check. onMatchServicesDiscovered adds
     * entries, onDisconnected(gatt) removes them, and parseReceivedPacket decodes data only for
     * devices found here.
     */
    private ScaleDeviceList mScaleDeviceList;

    // UUID
    private List<UUID> mNormalServiceUUIDs= null;
    private List<String> mShortFormServiceUUIDs = null;

    /**
     * Parallel to mNormalServiceUUIDs: entry i lists the characteristic UUIDs that service i must
     * contain. onMatchServicesDiscovered reads this list by the same index, so both lists must
     * keep the same order and length.
     */
    private List<List<UUID>> mNormalCharUUIDs = null;
    private List<List<String>> mShortFormCharUUIDs = null;

    /**
     * Sent for command 0xD6 with the same extras as the final weight broadcast.
     */
    public static final String ACTION_SCALE_TEMP_WEIGHT_RESPONSE
            = "com.ralvinor.bleframework.ACTION_SCALE_TEMP_WEIGHT_RESPONSE";

    /**
     * Sent once a device's discovered services pass every check in onMatchServicesDiscovered,
     * after it has been added to mScaleDeviceList.
     */
    public static final String ACTION_SCALE_CONNECT_COMPLETE
            = "com.ralvinor.bleframework.ACTION_SCALE_CONNECT_COMPLETE";

    /**
     * Sent when any required service or characteristic is absent; the device is not added to
     * mScaleDeviceList, so its notifications are ignored.
     */
    public static final String ACTION_SCALE_SERVICE_NOT_MATCHED
            = "com.ralvinor.bleframework.ACTION_SCALE_SERVICE_NOT_MATCHED";

    /**
     * Sent for command 0xD0. The action value ends in a space, so receivers must register with
     * this constant for the strings to match exactly.
     */
    public static final String ACTION_SCALE_SET_PROFILE_RESPONSE
            = "com.ralvinor.bleframework.SCALE_SET_PROFILE_RESPONSE ";
    /**
     * Sent for command 0xD1 carrying EXTRA_WEIGHT_DATA (float) and EXTRA_WEIGHT_UNIT (byte).
     */
    public static final String ACTION_SCALE_FINAL_WEIGHT_RESPONSE
            = "com.ralvinor.bleframework.SCALE_FINAL_WEIGHT_RESPONSE";
    /**
     * Sent for a 21-byte 0xD2 message carrying every body-detail extra below.
     */
    public static final String ACTION_SCALE_BODY_DETAIL_RESPONSE
            = "com.ralvinor.bleframework.SCALE_BODY_DETAIL_RESPONSE";

    /**
     * Boolean extra; true when byte 3 of the 0xD0 response is zero.
     */
    public static final String EXTRA_SET_PROFILE_RESULT
            = "com.ralvinor.bleframework.EXTRA_SET_PROFILE_RESULT";
    /**
     * Float extra: a 16-bit big-endian value divided by 10, so bytes 0x02 0xBC give 700 / 10 =
     * 70.0.
     */
    public static final String EXTRA_WEIGHT_DATA
            = "com.ralvinor.bleframework.EXTRA_WEIGHT_DATA";
    public static final String EXTRA_FAT_DATA
            = "com.ralvinor.bleframework.EXTRA_FAT_DATA";
    public static final String EXTRA_HYDRATION_DATA
            = "com.ralvinor.bleframework.EXTRA_HYDRATION_DATA";
    public static final String EXTRA_BODY_SUBSTANCE
            = "com.ralvinor.bleframework.EXTRA_BODY_SUBSTANCE";
    /**
     * Byte extra copied unchanged from byte 5 of a weight message; receivers compare it with the
     * SCALE_WEIGHT_UNIT_ codes.
     */
    public static final String EXTRA_WEIGHT_UNIT
            = "com.ralvinor.bleframework.EXTRA_WEIGHT_UNIT";
    /**
     * Float extras for muscle, BMI and visceral fat are also scaled by 1/10, while metabolism is
     * sent as an int without scaling.
     */
    public static final String EXTRA_MUSCLE_DATA
            = "com.ralvinor.bleframework.EXTRA_MUSCLE_DATA";
    public static final String EXTRA_METABOLISM_DATA
            = "com.ralvinor.bleframework.EXTRA_METABOLISM_DATA";
    public static final String EXTRA_BMI
            = "com.ralvinor.bleframework.EXTRA_BMI";
    public static final String EXTRA_VISCERAL_FAT
            = "com.ralvinor.bleframework.EXTRA_VISCERAL_FAT";
    /**
     * Int extra made from a signed byte, so raw values from 0x80 upward arrive negative.
     */
    public static final String EXTRA_METABOLIC_AGE
            = "com.ralvinor.bleframework.EXTRA_METABOLIC_AGE";

    /**
     * Unit codes that receivers compare with the raw EXTRA_WEIGHT_UNIT byte.
     */
    public static final byte SCALE_WEIGHT_UNIT_KG = 0x01;
    public static final byte SCALE_WEIGHT_UNIT_LB = 0x02;
    public static final byte SCALE_WEIGHT_UNIT_ST = 0x04;

    /**
     * Gender values for setUserProfile, written as byte 3 of the profile command.
     */
    public static final int SCALE_GENDER_FEMALE = 0;
    public static final int SCALE_GENDER_MALE = 1;

    private static final boolean ENABLE_SAVE_LOG_DATA = false;

    private static final boolean ENABLE_SHOW_BLE_DATA = false;

    /**
     * Delays before the Handler treats a disconnect as final, for the status-133 path and for the
     * ordinary path. They give a reconnect or a later callback time to cancel the pending message.
     */
    private static final int REQUEST_GET_ACL_DISCONNECTION_WITH_133_TIMEOUT = 5000; // 5 sec
    private static final int REQUEST_GET_ACL_DISCONNECTION_TIMEOUT = 5000; // 5 sec

    /**
     * Handler message codes. Each is removed before it is posted again, so at most one message of
     * each kind is pending, whatever device it names.
     */
    private static final int MSG_RECECIVE_DISCONNECT_STATUS_CHANGE = 1004;
    private static final int MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE = 1005;
    private static final int MSG_RECECIVE_DISCOVER_SERVICE = 1006;

    /**
     * Static nested class holding only a WeakReference to the service. Delayed messages therefore
     * do not keep a destroyed service alive, and a message that arrives after the service has been
     * collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ScaleProtocolService> mService;

        public MyHandler(ScaleProtocolService service) {
            mService = new WeakReference<ScaleProtocolService>(service);
        }
        @Override
        public void handleMessage(Message msg) {
            // Null once the service has been garbage-collected; the whole switch is then skipped.
            ScaleProtocolService service = mService.get();
            if (service != null) {
                switch(msg.what) {
                    // Ordinary disconnect, handled REQUEST_GET_ACL_DISCONNECTION_TIMEOUT after
                    // onStateChange saw STATE_DISCONNECTED.
                    case MSG_RECECIVE_DISCONNECT_STATUS_CHANGE: {
                        Log.d(TAG, "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE");
                        Bundle bundle = msg.getData();
                        BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            Log.d(TAG, "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE address:" + device.getAddress());
                            // Calls the BluetoothDevice overload, which only logs in this class;
                            // subclasses can override it.
                            service.onDisconnected(device);
                            synchronized (service.mDeviceList) {
                                // Only a device still listed and not yet disconnected is changed
                                // and broadcast. Repeated disconnect callbacks for one device
                                // therefore yield a single ACTION_GATT_DISCONNECTED.
                                if (service.mDeviceList.findDeviceService(device.getAddress()) != null &&
                                        service.mDeviceList.findDeviceService(device.getAddress()).getConnectionState() !=
                                                BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                                    service.mDeviceList.setConnectionState(device.getAddress(),
                                            BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED);
                                    service.broadcastUpdate("com.ralvinor.bleframework.ACTION_GATT_DISCONNECTED", device);
                                } else {
                                    Log.d(TAG, "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE service.mDeviceList.getDeviceNumber():" + service.mDeviceList.getDeviceNumber());
                                    Log.d(TAG, "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE do nothing becasue device already in STATE_DISCONNECTED or device not in mDeviceList");
                                }
                            }
                        }
                    }
                    break;
                    // Status-133 path. Unlike the ordinary path it sets STATE_DISCONNECTED and
                    // broadcasts without checking the previous state.
                    case MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE: {
                        Log.d(TAG, "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE");
                        Bundle bundle = msg.getData();
                        BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            Log.d(TAG, "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE address:" + device.getAddress());
                            service.onDisconnected(device);
                            synchronized (service.mDeviceList) {
                                service.mDeviceList.setConnectionState(device.getAddress(),
                                        BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED);
                            }
                            service.broadcastUpdate("com.ralvinor.bleframework.ACTION_GATT_CONNECTION_STATUS_133", device);
                        }
                    }
                    break;
                    // Fires when service discovery was still running
                    // REQUEST_DISCOVER_SERVICE_TIMEOUT after disconnect() and nothing cancelled
                    // the message.
                    case MSG_RECECIVE_DISCOVER_SERVICE: {
                        Log.d(TAG, "handleMessage MSG_RECECIVE_DISCOVER_SERVICE");
                        Bundle bundle = msg.getData();
                        BluetoothDevice device = bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if(device != null) {
                            Log.d(TAG, "handleMessage MSG_RECECIVE_DISCOVER_SERVICE address:" + device.getAddress());
                            // Resets the discovery state so a later connection can discover
                            // services again.
                            synchronized (service.mDeviceList) {
                                if (service.mDeviceList.findDeviceService(device) != null) {
                                    service.mDeviceList.findDeviceService(device).setServiceDiscoveredState(BluetoothDeviceList.DiscoveringServiceState.STATE_NOT_STARTED);
                                }
                            }
                        }
                        // Runs even when the bundle holds no device. It calls super.disconnect
                        // directly, so the disconnect override does not post a new timeout and
                        // cannot loop.
                        service.disconnectAll();
                    }
                    break;
                }
            }
        }
    };


    /**
     * Returned from onBind; clients call getService on it to reach this instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, which for an
     * Android service is the main thread, so handleMessage runs there.
     */
    private final MyHandler mHandler = new MyHandler(this);

    protected void onConnected(BluetoothGatt gatt){
        Log.i(TAG, "Invoke ScaleProtocolService.onConnected()");
    }

    /**
     * Runs once a GATT link is down. It cancels every pending Handler message, clears the GATT
     * cache and drops the device from mScaleDeviceList, so a reconnect must pass service matching
     * again before its data is decoded.
     */
    protected void onDisconnected(BluetoothGatt gatt) {
        Log.i(TAG, "Invoke ScaleProtocolService.onDisconnected()");
        synchronized (mDeviceList) {
            Log.i(TAG, "onDisconnected() mBluetoothGatt = " + gatt);
            // Clears all delayed disconnect and discovery-timeout messages for every device, not
            // just this GATT's.
            mHandler.removeCallbacksAndMessages(null);
            if (mDeviceList != null && mDeviceList.findDeviceService(gatt) != null) {
                mDeviceList.findDeviceService(gatt).getBluetoothDevice();
            } else if (mDeviceList == null) {
                Log.e(TAG, "onDisconnected mDeviceList is null");
            } else if (mDeviceList.findDeviceService(gatt) == null){
                Log.e(TAG, "onDisconnected getDeviceNumber():" + mDeviceList.getDeviceNumber());
                Log.e(TAG, "onDisconnected mDeviceList.findDeviceService(gatt) is null");
            }
            Method localMethod = null;
            try {
                // clear the cached GATT services through the hidden refresh() method
                Log.e(TAG, "onDisconnected try to refresh");
                // getMethod throws NoSuchMethodException when refresh is absent; the catch absorbs
                // that and any invoke failure, so the scale entry below is still removed.
                localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    Log.e(TAG, "onDisconnected start refresh");
                    ((Boolean) localMethod.invoke(gatt)).booleanValue();
                    Log.e(TAG, "onDisconnected finish refresh");
                }
            } catch (Exception localException) {
                Log.e("An exception occurred while refreshing device", localException.getMessage());
            }
            // remove device
            ScaleDeviceList.ScaleDevice scaleDevice = mScaleDeviceList.findScaleDevice(gatt);
            if (scaleDevice != null){
                mScaleDeviceList.removeDevice(scaleDevice.getAddress());
            }
        }

    }

    protected void onDisconnected(BluetoothDevice device){
        Log.i(TAG, "onDisconnected() BluetoothDevice = " + device);
    }

    /**
     * Posts delayed messages instead of updating state at once, so the device is marked
     * disconnected and broadcast only after the delay, on the Handler thread.
     */
    protected void onStateChange(BluetoothGatt gatt, int status, int state){
        Log.i(TAG, "Invoke ScaleProtocolService.onConnectionStateChange()");
        synchronized (mDeviceList) {
            Log.i(TAG, "onStateChange() mBluetoothGatt = " + gatt + ", status = " + status + ", newState = " + state);
            // Status 133 is handled whatever the new state is, and always through the 133 message
            // and its own delay.
            if (status == 133) {
                if (mDeviceList.findDeviceService(gatt) != null &&
                        mDeviceList.findDeviceService(gatt).getBluetoothDevice() != null) {
                    // MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE
                    BluetoothDevice device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
                    message.what = MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE;
                    message.setData(bundle);
                    // Removing any earlier message of this kind first restarts the 5-second delay
                    // from this callback.
                    mHandler.removeMessages(message.what);
                    mHandler.sendMessageDelayed(message, REQUEST_GET_ACL_DISCONNECTION_WITH_133_TIMEOUT);
                    if (mLastConnectionTimestamp > 0) {
                        long currentTimestamp = System.currentTimeMillis();
                        long gapTime = currentTimestamp - mLastConnectionTimestamp;
                    }//if
                }//if
            } else {
                // Only a transition to STATE_DISCONNECTED of a listed device with a known
                // BluetoothDevice schedules anything; other state changes are ignored here.
                if (state == BluetoothGatt.STATE_DISCONNECTED && mDeviceList.findDeviceService(gatt) != null &&
                        mDeviceList.findDeviceService(gatt).getBluetoothDevice() != null) {
                    // MSG_RECECIVE_DISCONNECT_STATUS_CHANGE
                    Log.i(TAG, "onStateChange() newState == BluetoothProfile.STATE_DISCONNECTED");
                    Log.i(TAG, "onStateChange() mDeviceList.findDeviceService(gatt)=" + mDeviceList.findDeviceService(gatt));
                    Log.i(TAG, "onStateChange() mDeviceList.findDeviceService(gatt).getBluetoothDevice()=" + mDeviceList.findDeviceService(gatt).getBluetoothDevice());
                    Log.i(TAG, "onStateChange() mDeviceList.findDeviceService(gatt).getConnectionState()=" + mDeviceList.findDeviceService(gatt).getConnectionState());

                    Log.i(TAG, (status == 133) ? "MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE" : "MSG_RECECIVE_DISCONNECT_STATUS_CHANGE");
                    // newState is 0
                    BluetoothDevice device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
                    if(device != null) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
                        message.what = (status == 133) ?
                                MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE : MSG_RECECIVE_DISCONNECT_STATUS_CHANGE;
                        message.setData(bundle);
                        mHandler.removeMessages(message.what);
                        mHandler.sendMessageDelayed(message, REQUEST_GET_ACL_DISCONNECTION_TIMEOUT);
                    }//if
                }//if
            }//if
        }//synchronized
    }//onStateChange

    /**
     * Discovery finished, so the forced-disconnect timeout that disconnect() may have posted is
     * cancelled.
     */
    protected void onDiscoveredService(BluetoothGatt gatt){
        Log.i(TAG, "Invoke ScaleProtocolService.onDiscoveredService()");
        mHandler.removeMessages(MSG_RECECIVE_DISCOVER_SERVICE);
    }

    /**
     * Checks that for every target service UUID there is a discovered service with that UUID
     * holding every listed characteristic. The first target that fails stops the check. The
     * device's data is only decoded if every target passes.
     */
    protected void onMatchServicesDiscovered(BluetoothGatt gatt, int status){
        Log.i(TAG, "Invoke ScaleProtocolService.onMatchServicesDiscovered()");
        synchronized (mDeviceList) {
            Log.i(TAG, "onMatchServicesDiscovered()");
            if (mDeviceList.findDeviceService(gatt) != null) {

                BluetoothDevice device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();

                boolean serviceAndCharacteristicMatched = true;
                // The services reported for this GATT connection; each target below is searched in
                // this list.
                List<BluetoothGattService> supportedServices = getSupportedGattServices(gatt);

                // Normal UUID format
                ListIterator<UUID> normalServiceIt = mNormalServiceUUIDs.listIterator();

                // Position of the current target in mNormalServiceUUIDs, used to pick its
                // characteristic list from mNormalCharUUIDs.
                int index = 0;
                while (normalServiceIt.hasNext()) {
                    boolean serviceFound = false;
                    boolean charFound = true;
                    UUID targetServiceUUID = normalServiceIt.next();
                    // The search restarts over all services for each target, and several services
                    // may share a UUID.
                    Iterator<BluetoothGattService> servicesIt = supportedServices.iterator();
                    while (servicesIt.hasNext()) {
                        BluetoothGattService service = servicesIt.next();
                        UUID serviceUUID = service.getUuid();
                        if (serviceUUID.equals(targetServiceUUID)) {
                            serviceFound = true;
                            // Reset for each same-UUID service, so a later candidate can pass even
                            // when an earlier one lacked a characteristic.
                            charFound = true;
                            Log.i(TAG, "Matched GATT service UUID:" + serviceUUID.toString());
                            List<UUID> targetNormalCharUUIDs = mNormalCharUUIDs.get(index);
                            // A null characteristic list means this service needs no
                            // characteristics, so charFound stays true.
                            if (targetNormalCharUUIDs != null) {
                                Iterator<UUID> targetNormalCharUUIDsIt = targetNormalCharUUIDs.iterator();
                                while (targetNormalCharUUIDsIt.hasNext()) {
                                    UUID targetNormalCharUUID = targetNormalCharUUIDsIt.next();
                                    // Null entries in the required list are skipped and count as
                                    // present.
                                    if (targetNormalCharUUID != null) {
                                        boolean charFoundTmp = true;
                                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                                        // If the service returns a null characteristic list,
                                        // charFoundTmp stays true and the characteristic counts as
                                        // found.
                                        if (characteristics != null) {
                                            ListIterator<BluetoothGattCharacteristic> charIt = characteristics.listIterator();
                                            charFoundTmp = false;
                                            while (charIt.hasNext()) {
                                                BluetoothGattCharacteristic characteristic = charIt.next();
                                                if (characteristic != null) {
                                                    if (targetNormalCharUUID.equals(characteristic.getUuid())) {
                                                        charFoundTmp = true;
                                                        break;
                                                    }

                                                }//if
                                            }//while
                                        }//if

                                        // One missing characteristic rejects this service; the
                                        // outer loop then tries the next service with the same
                                        // UUID.
                                        if (charFoundTmp != true) {
                                            charFound = false;
                                            break;
                                        }//if
                                    }//if
                                }//while
                            }//if

                            // The first complete match ends the search for this target.
                            if (charFound == true) {
                                Log.i(TAG, "Characteristics is found");
                                break;
                            } else {
                                // keep looking for another service with the same UUID
                                Log.e(TAG, "Characteristics is missing");
                            }//if
                        }//if
                    }//while
                    // No service with the UUID, or none of them had every characteristic: the
                    // whole device fails and later targets are not checked.
                    if (serviceFound == false || charFound == false) {
                        serviceAndCharacteristicMatched = false;
                        break;
                    }//if
                    index++;
                }//while

                // With no target UUIDs the loop never runs and the device is accepted.
                if (serviceAndCharacteristicMatched == true) {
                    Log.i(TAG, "Matched all Service UUID");
                    String address = device.getAddress();
                    // Registering here is what lets parseReceivedPacket decode this device's
                    // notifications.
                    mScaleDeviceList.addDevice(address, device, gatt);
                    broadcastUpdate(ACTION_SCALE_CONNECT_COMPLETE, device);
                } else {
                    Log.i(TAG, "Service UUID NOT Matched");
                    broadcastUpdate(ACTION_SCALE_SERVICE_NOT_MATCHED, device);
                }
            }//if
        }

    }

    /**
     * Works out a display name for a scanned device and broadcasts it along with the RSSI. The
     * advertised name is used only when the system has none cached.
     */
    protected void onLeScanPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord){
        Log.i(TAG, "Invoke ScaleProtocolService.onLeScanPeripheral()");
        String deviceName = null;

        BroadcastParser broadcastParser = BroadcastParser.getBroadcastParser(scanRecord);
        deviceName = device.getName();
        if (deviceName == null) {
            // With a parsed record, the short name is tried before the long name; without one, the
            // raw record is searched with true first, then false.
            if (broadcastParser != null) {
                deviceName = broadcastParser.getShortName();
                if (deviceName == null) {
                    deviceName = broadcastParser.getLongName();
                }
            } else {
                deviceName = BroadcastParser.searchLocalName(scanRecord, true);
                if (deviceName == null) {
                    deviceName = BroadcastParser.searchLocalName(scanRecord, false);
                }
            }
        }
        Log.d(TAG, "onLeScanPeripheral() device name=" + deviceName);

        // Both broadcasts pass through helpers; broadcastScanResult sends nothing while the
        // service is unbound.
        broadcastScanResult("com.ralvinor.bleframework.ACTION_FOUND_DEVICE", device, deviceName);
        broadcastUpdate("com.ralvinor.bleframework.ACTION_RSSI", device, rssi);
        return;
    }

    /**
     * Decodes notifications from the scale characteristic for registered scales. A single
     * notification can yield several messages, each handled by its command byte.
     */
    protected void parseReceivedPacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
        Log.i(TAG, "Invoke ScaleProtocolService.parseReceivedPacket()");
        if (characteristic != null) {
            String charUUID = characteristic.getUuid().toString();
            // Compares strings without case because UUID.toString returns lowercase.
            if (charUUID.equalsIgnoreCase(SCALE_CHARACTERISTIC_UUID.toString())) {
                synchronized (mDeviceList) {
                    if (mDeviceList.findDeviceService(gatt) != null) {
                        final BluetoothDevice device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();

                        final ScaleDeviceList.ScaleDevice scaleDevice = this.mScaleDeviceList.findScaleDevice(gatt);

                        final byte[] packet = characteristic.getValue();
                        ByteBuffer commandBuffer = null;

                        // Devices that failed service matching have no scale entry, so their data
                        // is dropped here.
                        if (scaleDevice != null) {
                            // The first call feeds the new bytes; it may return null while a
                            // message is still incomplete.
                            commandBuffer = scaleDevice.processNewData(packet);

                            byte[] messageByteArray = null;

                            if (commandBuffer != null) {
                                messageByteArray = commandBuffer.array();
                            }

                            // Each pass handles one message, then asks for another by calling
                            // processNewData(null); the loop stops when a call returns null.
                            while (messageByteArray != null) {
                                if (messageByteArray.length > 0) {
                                    String strTx = "";
                                    for (int i = 0; i < messageByteArray.length; i++) {
                                        strTx += (String.format("0x%02X", messageByteArray[i]) + ",");
                                    }

                                    // Byte 1 holds the command, so messages of three bytes or
                                    // fewer are skipped.
                                    if (messageByteArray.length > 2) {
                                        int command = messageByteArray[1] & 0xFF;
                                        switch (command) {
                                            case 0xD1:
                                            case 0xD6: {
                                                if (messageByteArray.length > 5) {
                                                    float weight = 0;
                                                    // Bytes 3 and 4 form a big-endian weight in tenths:
                                                    // 0x03 0x20 gives 800 / 10 = 80.0. The length check
                                                    // guarantees index 5 exists.
                                                    weight = ((messageByteArray[3] & 0xFF) << 8 | (messageByteArray[4] & 0xFF & 0xFF)) / 10.0F;

                                                    byte weightUnit = messageByteArray[5];

                                                    String responseAction = ACTION_SCALE_FINAL_WEIGHT_RESPONSE;

                                                    // 0xD1 and 0xD6 share decoding and differ only in
                                                    // the broadcast action.
                                                    if (command == 0xD6) {
                                                        responseAction = ACTION_SCALE_TEMP_WEIGHT_RESPONSE;
                                                    }

                                                    final Intent intent = new Intent(responseAction);

                                                    intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
                                                    intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

                                                    intent.putExtra(EXTRA_WEIGHT_DATA, weight);
                                                    intent.putExtra(EXTRA_WEIGHT_UNIT, weightUnit);

                                                    LocalBroadcastManager.getInstance(ScaleProtocolService.this).sendBroadcast(intent);
                                                }
                                            }
                                            break;
                                            case 0xD0: {
                                                if (messageByteArray.length > 3) {
                                                    final Intent intent = new Intent(ACTION_SCALE_SET_PROFILE_RESPONSE);

                                                    intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
                                                    intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
                                                    // The result is true only when byte 3 is exactly
                                                    // zero; any other value reports failure.
                                                    boolean setProfileResult = (messageByteArray[3] == (byte) 0x00);
                                                    intent.putExtra(EXTRA_SET_PROFILE_RESULT, setProfileResult);
                                                    LocalBroadcastManager.getInstance(ScaleProtocolService.this).sendBroadcast(intent);
                                                }
                                            }
                                            break;
                                            case 0xD2: {
                                                // Body detail is decoded only at exactly 21 bytes;
                                                // other lengths are dropped silently.
                                                if (messageByteArray.length == 21) {

                                                    float weight = 0;
                                                    float fat = 0;
                                                    float hydration = 0;
                                                    float bodySubstance = 0;
                                                    float muscle = 0;
                                                    int metabolism = 0;
                                                    float BMI = 0;
                                                    float visceralFat = 0;
                                                    byte metabolicAge = 0;
                                                    // Fields sit at fixed offsets as big-endian pairs:
                                                    // weight at 3-4, fat 5-6, hydration 7-8, body
                                                    // substance 9-10, muscle 11-12, metabolism 13-14,
                                                    // BMI 15-16. All except metabolism are divided by
                                                    // 10.
                                                    weight = ((messageByteArray[3] & 0xFF) << 8 | (messageByteArray[4] & 0xFF)) / 10.0F;
                                                    fat = ((messageByteArray[5] & 0xFF) << 8 | (messageByteArray[6] & 0xFF)) / 10.0F;
                                                    hydration = ((messageByteArray[7] & 0xFF) << 8 | (messageByteArray[8] & 0xFF)) / 10.0F;
                                                    bodySubstance = ((messageByteArray[9] & 0xFF) << 8 | (messageByteArray[10] & 0xFF)) / 10.0F;
                                                    muscle = ((messageByteArray[11] & 0xFF) << 8 | (messageByteArray[12] & 0xFF)) / 10.0F;
                                                    metabolism = ((messageByteArray[13] & 0xFF) << 8 | (messageByteArray[14] & 0xFF));
                                                    BMI = ((messageByteArray[15] & 0xFF) << 8 | (messageByteArray[16] & 0xFF)) / 10.0F;
                                                    // Visceral fat is one unsigned byte in tenths: 0x2D
                                                    // gives 45 / 10 = 4.5.
                                                    visceralFat = (messageByteArray[17] & 0xFF) / 10.0F;
                                                    // Kept as a signed byte, so 0x80 through 0xFF become
                                                    // negative once widened to int below.
                                                    metabolicAge = messageByteArray[18];
                                                    final Intent intent = new Intent(ACTION_SCALE_BODY_DETAIL_RESPONSE);

                                                    intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
                                                    intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

                                                    intent.putExtra(EXTRA_WEIGHT_DATA, weight);
                                                    intent.putExtra(EXTRA_FAT_DATA, fat);
                                                    intent.putExtra(EXTRA_HYDRATION_DATA, hydration);
                                                    intent.putExtra(EXTRA_BODY_SUBSTANCE, bodySubstance);
                                                    intent.putExtra(EXTRA_MUSCLE_DATA, muscle);
                                                    intent.putExtra(EXTRA_METABOLISM_DATA, metabolism);
                                                    intent.putExtra(EXTRA_BMI, BMI);
                                                    intent.putExtra(EXTRA_VISCERAL_FAT, visceralFat);
                                                    intent.putExtra(EXTRA_METABOLIC_AGE, (int) metabolicAge);

                                                    LocalBroadcastManager.getInstance(ScaleProtocolService.this).sendBroadcast(intent);


                                                }

                                            }
                                            break;

                                            default:
                                                break;
                                        }
                                    }
                                }

                                // Cleared so the loop ends unless the next call returns another
                                // message.
                                messageByteArray = null;

                                commandBuffer = scaleDevice.processNewData(null);


                                if (commandBuffer != null) {
                                    messageByteArray = commandBuffer.array();
                                }
                            }
                        }
                    }
                } //if
            }//if
        }//if
    }//parseReceivedPacket


    /**
     * Builds the nine-byte profile command and sends it through writeScaleData, returning its
     * result code. Each parameter is cast to one byte, so only its low eight bits are sent: a
     * height of 180 goes out as 0xB4.
     */
    public int setUserProfile(String address, int gender, int age, int height, int initWeight)
    {
        // Bytes 0-2 are fixed, bytes 3-6 carry the profile, byte 7 is the checksum and byte 8 a
        // fixed trailer.
        byte[] sendCmd = new byte[9];
        sendCmd[0] = 0x02;
        sendCmd[1] = (byte)0xe2;
        sendCmd[2] = (byte)0x04;
        sendCmd[3] = (byte)gender;
        sendCmd[4] = (byte)age;
        sendCmd[5] = (byte)height;
        sendCmd[6] = (byte)initWeight;

        // checksum over the first seven bytes
        for (int i=0; i<7; i++)
        {
            // Byte addition wraps modulo 256. Example: gender 1, age 30, height 175 and weight 70
            // sum with the fixed bytes to 508, and 508 mod 256 gives 0xFC.
            sendCmd[7] +=sendCmd[i];
        }

        sendCmd[8] = (byte)0xAA;

        return writeScaleData(address,sendCmd,SENT_UART_PACKET_TIMEOUT);
    }

    /**
     * Turns notifications from the scale characteristic on or off by writing its configuration
     * descriptor. Weight and body messages reach parseReceivedPacket only after this has been
     * enabled.
     */
    public int gettingScaleData(String address,boolean enable)
    {
        synchronized (mDeviceList){
            Log.d(TAG, "enabling/disabling Getting Scale data");

            // An unknown address fails before the connection state is read.
            if (!mDeviceList.hasDevice(address)) {
                Log.e(TAG, "gettingScaleData: device not found");
                return SCALE_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
            }

            BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(address);

            // A listed device with no DeviceService passes both state checks and is still sent the
            // request.
            if (deviceService != null) {
                if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                    return SCALE_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED;
                }
                if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                    return SCALE_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING;
                }
            }

            boolean commandSentToPeripheral = enableTXNotification(address,
                                                                    SCALE_SERVICE_UUID.toString(),
                                                                    SCALE_CHARACTERISTIC_UUID.toString(),
                                                                    CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString(), enable);

            // A false return from the lower layer maps to CMD_SEND_FAIL; the device's reply is not
            // awaited.
            if (!commandSentToPeripheral) {
                return SCALE_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL;
            }

            return SCALE_BLE_PROTOCOL_ERROR_NONE;
        }
    }


    /**
     * Sets up the lists that onMatchServicesDiscovered reads and the scan filters, then creates
     * mScaleDeviceList. Matching and decoding depend on this having run.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate()");
        // One service with one characteristic list: index 0 of each list belongs together.
        mNormalServiceUUIDs= new ArrayList<UUID>();
        mNormalServiceUUIDs.add(SCALE_SERVICE_UUID);

        mShortFormServiceUUIDs = new ArrayList<String>();
        mShortFormServiceUUIDs.add(SCALE_SHORT_SERVICE_UUID);

        mNormalCharUUIDs = new ArrayList<List<UUID>>();

        List<UUID> normalCharUUIDs = new ArrayList<UUID>();
        normalCharUUIDs.add(SCALE_CHARACTERISTIC_UUID);
        mNormalCharUUIDs.add(normalCharUUIDs);

        mShortFormCharUUIDs = new ArrayList<List<String>>();

        List<String> shortFormCharUUIDs = new ArrayList<String>();
        shortFormCharUUIDs.add(SCALE_SHORT_CHARACTERISTIC_UUID);
        mShortFormCharUUIDs.add(shortFormCharUUIDs);

        setTargetServiceUUIDs(null);
        // Scans look for peripherals whose name matches this pattern.
        setTargetPeripheralRegExpName("FSRK-FRK-001");
        // Scans are also filtered by the full 128-bit service UUID.
        setScanFilterServiceUUID(SCALE_FULL_SERVICE_UUID);
        mScaleDeviceList = new ScaleDeviceList();

    }

    /**
     * Setting mIsBound under mIsBoundLock lets broadcastScanResult start sending scan results.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, TAG+".onBind() ver:1");
        synchronized (mIsBoundLock) {
            mIsBound = true;
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, TAG+".onUnbind()");
        synchronized (mIsBoundLock) {
            mIsBound = false;
        }
        mHandler.removeCallbacksAndMessages(null);
        return super.onUnbind(intent);
    }



    /**
     * Pending messages are dropped so the Handler does not act on a service that is being
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks every device to disconnect. Before that, for any device still discovering services, it
     * posts a timeout that forces disconnectAll.
     */
    @Override
    public void disconnect() {
        synchronized (mDeviceList) {
            Log.d(TAG, "ScaleProtocolService, disconnect()");
            if (mDeviceList != null) {
                int count = mDeviceList.getDeviceNumber();
                for (int i = 0; i < count; i++) {
                    BluetoothDeviceList.DeviceService deviceService = mDeviceList.getDeviceSeviceByIndex(i);
                    if (deviceService != null && deviceService.getBluetoothGatt() != null) {
                        // Only devices with a GATT that are mid-discovery are watched; others go
                        // straight to the base disconnect.
                        if (deviceService.getServiceDiscoveredState() == BluetoothDeviceList.DiscoveringServiceState.STATE_DISCOVERING_SERVICE) {
                            BluetoothDevice device_iter = deviceService.getBluetoothDevice();
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device_iter);
                            message.what = MSG_RECECIVE_DISCOVER_SERVICE;
                            message.setData(bundle);
                            // Only one timeout can be pending, so with several discovering devices
                            // the last one in list order is the one carried in the message.
                            mHandler.removeMessages(MSG_RECECIVE_DISCOVER_SERVICE);
                            mHandler.sendMessageDelayed(message, REQUEST_DISCOVER_SERVICE_TIMEOUT);
                            Log.i(TAG, "sendMessageDelayed MSG_RECECIVE_DISCOVER_SERVICE address:" + device_iter.getAddress());
                        }
                    }
                }//for
            }//if
        }//synchronized
        // Called after the lock is released, outside the synchronized block.
        super.disconnect();
    }

    /**
     * Disconnects through the base class alone, skipping the discovery-timeout scheduling in
     * disconnect().
     */
    public void disconnectAll() {
        Log.d(TAG, "disconnectAll() " + this);
        super.disconnect();
    }

    /**
     * Checks the address, the data and the connection state, logs the bytes in hex, then writes
     * them to the scale characteristic. Returns NONE only when the lower write call reports
     * success.
     */
    int writeScaleData(String address, byte[] data, long timeout) {
        synchronized (mDeviceList){
            Log.d(TAG, "writeScaleData");
            if (!mDeviceList.hasDevice(address)) {
                Log.e(TAG, "writeScaleData SCALE_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
                return SCALE_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
            }
            // Null data is rejected before data[0] is read for logging.
            if (data == null) {
                Log.e(TAG, "writeScaleData SCALE_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL");
                return SCALE_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL;
            }

            BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(address);

            // The state checks run only when a DeviceService exists, as in gettingScaleData.
            if (deviceService != null) {
                if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                    return SCALE_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED;
                }
                if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                    return SCALE_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING;
                }
            }

            Log.d(TAG, "Send Packet Header - " + String.format("0x%02x",data[0]&0xFF));
            String strTxMessages = "Send Data hex values: ";
            for (int i=0; i < data.length; i++) {
                strTxMessages += String.format("0x%02x ",data[i]);
            }
            Log.d(TAG,strTxMessages);

            boolean commandSentToPeripheral = writeRXCharacteristic(address,SCALE_SERVICE_UUID.toString(),SCALE_CHARACTERISTIC_UUID.toString(),data);


            if (!commandSentToPeripheral) {
                return SCALE_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL;
            }

            return SCALE_BLE_PROTOCOL_ERROR_NONE;
        }
    }

    /**
     * getService returns the outer service, so clients bound through this binder can call the
     * scale methods directly.
     */
    public class LocalBinder extends BluetoothLeService.LocalBinder{
        public ScaleProtocolService getService(){
            Log.d(TAG, TAG+"::getService()");
            return ScaleProtocolService.this;
        }
    }

    /**
     * Holds mIsBoundLock through the send, so the bound check and the broadcast cannot interleave
     * with onBind or onUnbind.
     */
    private void broadcastScanResult(String action, BluetoothDevice device, String deviceName){
        synchronized (mIsBoundLock) {
            if (!mIsBound) {
                Log.i(TAG, "broadcastUpdate skip due to service is unbind, action:" + action);
                return;
            }
            final Intent intent = new Intent(action);
            // The name cached by the system wins; the name found in the scan record is used only
            // when it is null.
            String name = device.getName();
            if (name == null) {
                name = deviceName;
            }
            intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", name);
            intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
