package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

public class GlanceProtocolService extends BluetoothLeService {
    private static OnUartReceivedListener OnUartReceivedListener;
    private final MyHandler mHandler;

    /**
     * Lets a bound client obtain this subclass directly instead of the base service type.
     */
    public class LocalBinder extends BluetoothLeService.LocalBinder {
        public GlanceProtocolService getService() {
            Log.d("GlanceProtocolService", "GlanceProtocolService::getService()");
            return GlanceProtocolService.this;
        }
    }

    /**
     * Arms the discovery timeout for devices still discovering services before the base class
     * disconnects. super.disconnect() runs outside the lock on mDeviceList.
     */
    @Override public void disconnect() {

        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "GlanceProtocolService, disconnect()");

            if (mDeviceList != null) {
                int nDevice = mDeviceList.getDeviceNumber();
                for (int i = 0; i < nDevice; i++) {
                    BluetoothDeviceList.DeviceService deviceService = mDeviceList.getDeviceSeviceByIndex(i);
                    // Only devices with an open GATT whose discovery is still in progress get the
                    // timeout.
                    if (deviceService != null &&
                            deviceService.getBluetoothGatt() != null &&
                            deviceService.getServiceDiscoveredState() == BluetoothDeviceList.DiscoveringServiceState.STATE_DISCOVERING_SERVICE)
                    {
                        BluetoothDevice device = deviceService.getBluetoothDevice();

                        // Reset the discovery state if service discovery does not finish within 10 s
                        Message myMessage = new Message();
                        Bundle b = new Bundle();
                        b.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
                        myMessage.what = 1006;
                        myMessage.setData(b);
                        // Each pass cancels any pending 1006. With several devices still
                        // discovering, only the last one's timeout stays queued.
                        mHandler.removeMessages(1006);
                        mHandler.sendMessageDelayed(myMessage, 10000);
                        Log.i("GlanceProtocolService", "sendMessageDelayed MSG_RECECIVE_DISCOVER_SERVICE address:" + device.getAddress());
                    }
                }
            }
        }
        super.disconnect();
    }

    public BluetoothDeviceList.ConnectionState getDeviceConnectionState(String address) {
        synchronized (mDeviceList) {
            BluetoothDeviceList.ConnectionState state = BluetoothDeviceList.ConnectionState.STATE_CONNECTED;
            Log.d("GlanceProtocolService", "getDeviceConnectionState address:" + address);
            BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(address);
            if (deviceService != null)
                state = deviceService.getConnectionState();

            return state;
        }
    }


    /**
     * Compares by string form. A null UUID matches only an empty list, so an empty filter accepts
     * a device that advertises nothing.
     */
    private boolean isMatchUUIDList(List<UUID> adv_service_uuids, UUID inputUUID){
        ListIterator<UUID> it = adv_service_uuids.listIterator();
        UUID uuid_inlist;
        if(inputUUID == null) //UUID parameter is null , the matched result would depend on list size
            return (adv_service_uuids.size() == 0);
        while(it.hasNext()){
            uuid_inlist = it.next();
            if(inputUUID.toString().equals(uuid_inlist.toString()))
                return true;
        }
        return false;
    }

    /**
     * Matches a 16- or 32-bit short UUID given as little-endian bytes against the top 32 bits of
     * each listed UUID. For a listed UUID beginning "0000abcd-", the big-endian high long starts
     * 00 00 ab cd, so the input {0xcd, 0xab} matches. Inputs of any other length never match.
     */
    private boolean isMatchUUIDList(List<UUID> adv_service_uuids, byte[] inputUUID){
        ListIterator<UUID> it = adv_service_uuids.listIterator();
        long uuid_num;
        byte[] uuid_inlist;
        if(inputUUID == null){ //UUID parameter is null , the matched result would depend on list size
            return (adv_service_uuids.size() == 0);
        }
        while(it.hasNext()){
            uuid_num = it.next().getMostSignificantBits();
            // A big-endian putLong puts the most significant byte at index 0, so the short-UUID
            // field sits in indexes 0..3. The input is little-endian, so it is compared in reverse
            // order.
            uuid_inlist = ByteBuffer.allocate(8).putLong(uuid_num).array();
            if(inputUUID.length == 2){
                if(inputUUID[1] == uuid_inlist[2] && inputUUID[0] == uuid_inlist[3])
                    return true;
            }
            else if(inputUUID.length == 4){
                if(inputUUID[3] == uuid_inlist[0] && inputUUID[2] == uuid_inlist[1]
                        && inputUUID[1] == uuid_inlist[2] && inputUUID[0] == uuid_inlist[3])
                    return true;
            }
        }
        return false;
    }

    ///////////////****** reported motion data ********////////////////////

    public class RSCData2 implements Serializable {
        /**
         * Kept fixed so previously serialized instances still deserialize; changing it makes them
         * incompatible.
         */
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
        public double mPostureUD;
        public double mPostureLR;
    }

    public HashMap<String, GlanceStatus.SensorData> parserMotionData(byte[] uartData){
        HashMap<String, GlanceStatus.SensorData> parsedData = new HashMap<String, GlanceStatus.SensorData>();

        ByteBuffer dataBuf = ByteBuffer.allocate(14);
        dataBuf.order(ByteOrder.LITTLE_ENDIAN);
        // Only 13-byte frames are parsed: byte 0, then three little-endian shorts of accel in
        // bytes 1..6, then three of gyro in bytes 7..12. Any other length returns an empty map.
        if(uartData.length == 13){
            short[] aArray= new short[3];
            // The view starts at offset 1 and spans 6 bytes, which is exactly three shorts.
            // get(aArray) would throw if fewer remained.
            ByteBuffer abb = ByteBuffer.wrap(uartData, 1, 6);
            // The order must be set before asShortBuffer(), because the view takes the buffer's
            // order when it is created. For example, bytes 0x34 0x12 read as 0x1234 (4660).
            abb.order(ByteOrder.LITTLE_ENDIAN);
            ShortBuffer asb = abb.asShortBuffer();
            asb.get(aArray);

            short[] gArray= new short[3];
            ByteBuffer gbb = ByteBuffer.wrap(uartData, 7, 6);
            gbb.order(ByteOrder.LITTLE_ENDIAN);
            ShortBuffer gsb = gbb.asShortBuffer();
            gsb.get(gArray);

            dataBuf.putShort((short)uartData[0]);
            dataBuf.putShort(aArray[0]); dataBuf.putShort(aArray[1]); dataBuf.putShort(aArray[2]);
            dataBuf.putShort(gArray[0]); dataBuf.putShort(gArray[1]); dataBuf.putShort(gArray[2]);


            GlanceStatus.SensorData accel = new GlanceStatus.SensorData();
            accel.shortArray = aArray;

            GlanceStatus.SensorData gyro = new GlanceStatus.SensorData();
            gyro.shortArray = gArray;

            parsedData.put("accel", accel);
            parsedData.put("gyro",  gyro);
        }
        return parsedData;
    }


    ///////////////****** BLE protocol related ********////////////////////

    public int getProtocolVersion() {
        return 1;
    }
    public int getProtocolLibraryVersion() {
        return 78;
    }

    public int getDeviceName(String address){
        return 13;
    }
    public int setDeviceName(String address, String deviceName){
        return 13;
    }
    public int setClubHeadSpeed(String address, int type, int speed) {
        return 13;
    }

    public int getVoltageLog(String address){
        return 13;
    }



    /**
     * Static, holding the service through a WeakReference, so queued delayed messages do not keep
     * the service alive. Messages that arrive after the service is gone are dropped.
     */
    static private class MyHandler extends Handler {
        private final WeakReference<GlanceProtocolService> mService;

        public MyHandler(GlanceProtocolService service) {
            mService = new WeakReference<GlanceProtocolService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            GlanceProtocolService service = mService.get();

            if (service != null) {
                switch(msg.what) {
                    case 1000: {
                        // A self-rescheduling 1 s poll. It stops as soon as checkUartSentTimeout()
                        // reports that no further check is needed.
                        boolean isPeriodicTimerNeeded = service.checkUartSentTimeout();
                        if(isPeriodicTimerNeeded)
                            sendEmptyMessageDelayed(1000, 1000);   //schedule next timer for check
                    }
                    break;

                    case 1001:
                    {
                        // Messages 1001-1003 and 1007-1009 must carry "address" in their data
                        // bundle. All of them except 1001 also need "seqNo"; a missing int reads
                        // as 0.
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        Log.d("GlanceProtocolService", "handleMessage MSG_SEND_PSTORAGE_LOG_INFO");
                        service.sendPstorageLogInfoHandler(address);
                    }
                    break;

                    case 1002:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_LOG_DATA");
                        service.sendPartialLogDataHandler(address, nSeqNo);
                    }
                    break;


                    case 1003:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_SLEEP_LOG_DATA");
                        service.sendPartialSleepLogDataHandler(address, nSeqNo);
                    }
                    break;

                    case 1007:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_PRORUN_LOG_DATA");
                        service.sendPartialProRunLogDataHandler(address, nSeqNo);
                    }
                    break;

                    case 1009:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_POSTURE_LOG_DATA");
                        service.sendPartialPostureLogDataHandler(address, nSeqNo);
                    }
                    break;

                    case 1008:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_DEBUG_LOG_DATA");
                        service.sendPartialDebugLogDataHandler(address, nSeqNo);
                    }
                    break;

                    case 1004: {
                        Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE");
                        Bundle b = msg.getData();
                        BluetoothDevice disconnectDevice = b.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if (disconnectDevice != null) {
                            Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE address:" + disconnectDevice.getAddress());
                            // onDisconnected() runs for every such message. The state change and
                            // the ACTION_GATT_DISCONNECTED broadcast happen only once per listed
                            // device, so repeated disconnect events do not broadcast twice.
                            service.onDisconnected(disconnectDevice);
                            synchronized (service.mDeviceList) {
                                if(service.mDeviceList.findDeviceService(disconnectDevice.getAddress()) != null &&
                                   service.mDeviceList.findDeviceService(disconnectDevice.getAddress()).getConnectionState() != BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                                    service.mDeviceList.setConnectionState(disconnectDevice.getAddress(), BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED);
                                    service.broadcastUpdate("com.ralvinor.bleframework.ACTION_GATT_DISCONNECTED", disconnectDevice);
                                } else {
                                    Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE service.mDeviceList.getDeviceNumber():" + service.mDeviceList.getDeviceNumber());
                                    Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE do nothing becasue device already in STATE_DISCONNECTED or device not in mDeviceList");
                                }
                            }
                        }
                    }
                    break;

                    case 1005: {
                        Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE");
                        Bundle b = msg.getData();
                        BluetoothDevice disconnectDevice = b.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if (disconnectDevice != null) {
                            Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE address:" + disconnectDevice.getAddress());
                            // Unlike 1004, this path sets the state and broadcasts even if the
                            // device is unlisted or already disconnected.
                            service.onDisconnected(disconnectDevice);
                            synchronized (service.mDeviceList) {
	                            service.mDeviceList.setConnectionState(disconnectDevice.getAddress(), BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED);
                            }
                            service.broadcastUpdate("com.ralvinor.bleframework.ACTION_GATT_CONNECTION_STATUS_133", disconnectDevice);
                        }
                    }
                    break;

                    case 1006: {
                        Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCOVER_SERVICE");
                        Bundle b = msg.getData();
                        BluetoothDevice disconnectDevice = b.getParcelable(BluetoothDevice.EXTRA_DEVICE);

                        if (disconnectDevice != null) {
                            Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCOVER_SERVICE address:" + disconnectDevice.getAddress());

                            synchronized (service.mDeviceList) {
                                // Resets the state to STATE_NOT_STARTED so a later connection
                                // starts discovery again.
                                if (service.mDeviceList.findDeviceService(disconnectDevice) != null) {
                                    service.mDeviceList.findDeviceService(disconnectDevice).setServiceDiscoveredState(BluetoothDeviceList.DiscoveringServiceState.STATE_NOT_STARTED);
                                }
                            }

                        }
                        // Runs even when the bundle holds no device, so the timeout always drops
                        // every connection.
                        service.disconnectAll();
                    }
                    break;

                    default:
                    break;
                }
            }
        }
    }

    public interface OnUartReceivedListener {
        void uartDataReceived(BluetoothDevice device, Object data, GlanceStatus.StreamType streamType);
    }
}
