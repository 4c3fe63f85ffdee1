/*
 * Keeps a capacity-limited list of BLE peripherals, each wrapped in a DeviceService record that
 * holds its address, name, device and GATT handles, its connection, service-discovery and
 * pending-disconnect state, and the selected service and characteristic. addDevice creates an
 * entry once a device and its GATT handle exist. Callers then look entries up by index, by address
 * string (compared with equals) or by the same device or GATT object (compared by reference), so
 * state can be updated from whichever handle they hold. Every keyed setter does nothing when no
 * entry matches, and addDevice never lets the list grow past the maximum given to the constructor.
 */
package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

class BluetoothDeviceList {

    /**
     * Link state of one entry; new entries start at STATE_DISCONNECTED and change only through
     * setConnectionState.
     */
    public enum ConnectionState {
        STATE_DISCONNECTED,
        STATE_DISCONNECTING,
        STATE_CONNECTING,
        STATE_CONNECTED
    }

    public enum DiscoveringServiceState {
        STATE_NOT_STARTED,
        STATE_DISCOVERING_SERVICE,
        STATE_DISCOVERED_SERVICE
    }

    /************************************************
     *          Definition of DeviceService         *
     *     Store device's status and it's service   *
     ***********************************************/

    class DeviceService {

        /**
         * Lookup key for findDeviceService(String) and hasDevice, compared with equals.
         */
        private String mAddress;
        /**
         * Read from the device once at construction, so a later name change on the device is not
         * reflected here.
         */
        private String mName;
        private BluetoothDevice mDevice;
        private BluetoothGatt mGatt;
        private ConnectionState mConnectionState;
        private DiscoveringServiceState mDiscoveringServiceState;
        private boolean mIsPendingDisconnect;
        /**
         * Both stay null until assigned through their setters, so callers must check for null
         * before using them.
         */
        private BluetoothGattService mRxService;
        private BluetoothGattCharacteristic mTxCharacteristic;

        /**
         * device must be non-null because its name is read here; gatt is stored as given and later
         * matched by reference in findDeviceService(BluetoothGatt).
         */
        public DeviceService(String address, BluetoothDevice device, BluetoothGatt gatt) {
            mAddress = address;
            mName = device.getName();
            mDevice = device;
            mGatt = gatt;
            mConnectionState = ConnectionState.STATE_DISCONNECTED;
            mRxService = null;
            mTxCharacteristic = null;
            mIsPendingDisconnect = false;
            mDiscoveringServiceState = DiscoveringServiceState.STATE_NOT_STARTED;
        }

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

        public void setConnectionState(ConnectionState connectionState) {
            mConnectionState = connectionState;
        }

        public DiscoveringServiceState getServiceDiscoveredState() {
            return mDiscoveringServiceState;
        }

        public void setServiceDiscoveredState(DiscoveringServiceState dsServiceState) {
            mDiscoveringServiceState = dsServiceState;
        }

        public boolean getIsPendingDisconnect() {
            return mIsPendingDisconnect;
        }

        public void setIsPendingDisconnect(boolean isPendingDisconnect) {
            mIsPendingDisconnect = isPendingDisconnect;
        }

        public BluetoothGattService getRxService() {
            return mRxService;
        }

        public void setRxService(BluetoothGattService service) {
            mRxService = service;
        }

        public BluetoothGattCharacteristic getTxCharacteristic() {
            return mTxCharacteristic;
        }

        public void setTxCharacteristic(BluetoothGattCharacteristic Characteristic) {
            mTxCharacteristic = Characteristic;
        }
    }

    /*************************************************
     *        Definition of BluetoothDeviceList      *
     *************************************************/
    List<DeviceService> mDeviceServiceList;
    /**
     * Capacity checked by addDevice; the constructor always replaces the default of 1 with its
     * argument.
     */
    private int mMaxDevice = 1;
    public BluetoothDeviceList(int maxDevice) {
        mMaxDevice = maxDevice;
        mDeviceServiceList = new ArrayList<DeviceService>();
    }

    public int getDeviceNumber() {
        return mDeviceServiceList.size();
    }

    /**
     * Returns false without adding once the list already holds mMaxDevice entries; with a maximum
     * of 2, the third call fails. The address is not checked for duplicates, so adding one twice
     * stores two entries and the address lookups return the earlier one.
     */
    public boolean addDevice(String address, BluetoothDevice device, BluetoothGatt gatt) {
        if(this.getDeviceNumber() >= mMaxDevice)
            return false;
        DeviceService newDeviceService = new DeviceService(address, device, gatt);
        mDeviceServiceList.add(newDeviceService);
        return true;
    }

    /**
     * Resolves the index through getDeviceSeviceByIndex, so an index at or past the end returns
     * false instead of throwing.
     */
    public boolean removeDeviceByIndex(int index) {
        DeviceService deviceService = getDeviceSeviceByIndex(index);
        if(deviceService == null)
            return false;
        mDeviceServiceList.remove(deviceService);
        return true;
    }

    public boolean removeDevice(String address) {
        DeviceService service = findDeviceService(address);
        if(service == null)
            return false;
        mDeviceServiceList.remove(service);
        return true;
    }

    /**
     * Linear scan returning the first entry whose address equals the argument, or null.
     */
    DeviceService findDeviceService(String address) {
        for(DeviceService deviceService : mDeviceServiceList) {
            if(deviceService.getAddress().equals(address))
                return deviceService;
        }
        return null;
    }

    /**
     * Matches by object identity, so only the same BluetoothDevice instance that was passed to
     * addDevice is found.
     */
    DeviceService findDeviceService(BluetoothDevice device) {
        for(DeviceService deviceService : mDeviceServiceList) {
            if(deviceService.getBluetoothDevice() == device)
                return deviceService;
        }
        return null;
    }

    DeviceService findDeviceService(BluetoothGatt gatt) {
        for(DeviceService deviceService : mDeviceServiceList) {
            if(deviceService.getBluetoothGatt() == gatt)
                return deviceService;
        }
        return null;
    }

    boolean hasDevice(String address) {
        return (findDeviceService(address) != null);
    }

    /**
     * Returns null for an index equal to or larger than the current size, such as index 2 in a
     * list of 2.
     */
    DeviceService getDeviceSeviceByIndex(int index) {
        if(index < getDeviceNumber())
            return mDeviceServiceList.get(index);
        return null;
    }

    /**
     * Each keyed setter resolves the entry by index, address or GATT object and updates it,
     * silently ignoring keys that have no entry.
     */
    void setConnectionState(int index, ConnectionState connectionState) {
        DeviceService service = getDeviceSeviceByIndex(index);
        if (service != null)
            service.setConnectionState(connectionState);
    }

    void setConnectionState(String address, ConnectionState connectionState) {
        DeviceService service = findDeviceService(address);
        if (service != null)
            service.setConnectionState(connectionState);
    }

    void setConnectionState(BluetoothGatt gatt, ConnectionState connectionState) {
        DeviceService service = findDeviceService(gatt);
        if (service != null)
            service.setConnectionState(connectionState);
    }

    void setServiceDiscoveredState(int index, DiscoveringServiceState state) {
        DeviceService service = getDeviceSeviceByIndex(index);
        if (service != null)
            service.setServiceDiscoveredState(state);
    }

    void setServiceDiscoveredState(BluetoothGatt gatt, DiscoveringServiceState state) {
        DeviceService service = findDeviceService(gatt);
        if (service != null)
            service.setServiceDiscoveredState(state);
    }

    void setIsPendingDisconnect(int index, boolean isPendingDisconnect) {
        DeviceService service = getDeviceSeviceByIndex(index);
        if (service != null)
            service.setIsPendingDisconnect(isPendingDisconnect);
    }

    void setIsPendingDisconnect(BluetoothGatt gatt, boolean isPendingDisconnect) {
        DeviceService service = findDeviceService(gatt);
        if (service != null)
            service.setIsPendingDisconnect(isPendingDisconnect);
    }
}
