package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import java.util.UUID;

/**
 * Glance-specific layer over BluetoothLeService. It sends one UART command at a time per device,
 * turns results into local broadcasts and returns int status codes, where 0 means the request was
 * issued.
 */
public class GlanceProtocolService extends BluetoothLeService
{
    /**
     * The custom services and characteristics below share one base UUID and differ only in the
     * leading field, so a typo there silently addresses another service.
     */
    private final static UUID UART_SERVICE_UUID = UUID
            .fromString("C0000001-8997-4B19-AF71-000000000000");

    // TX to Glance
    private final static UUID UART_Write_CHAR_UUID = UUID
            .fromString("C0001001-8997-4B19-AF71-000000000000");

    /**
     * Standard Client Characteristic Configuration descriptor (0x2902), written to turn
     * notifications on or off.
     */
    private final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final static UUID RUNNING_SPEED_AND_CADENCE_SERVICE2_UUID = UUID
            .fromString("C0000003-8997-4B19-AF71-000000000000");

    private final static UUID RSC2_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("C0001004-8997-4B19-AF71-000000000000");

    private final static UUID GLANCE_MOTION_STREAM_SERVICE_UUID =
            UUID.fromString("C0000002-8997-4B19-AF71-000000000000");

    private final static UUID GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID =
            UUID.fromString("C0001003-8997-4B19-AF71-000000000000");

    /**
     * Per-device send state, which holds the pending-command flag and timestamp that writeUARTData
     * checks and the broadcast helpers clear.
     */
    protected final GlanceDeviceList mGlanceDeviceList;

    /**
     * Receives the delayed message 1000 that writeUARTData posts for timeout checking.
     */
    private final MyHandler mHandler;

    /**
     * Like most helpers below, this broadcasts first and then clears the device's pending command,
     * so the next writeUARTData is accepted.
     */
    private void broadcastGetPostureLogData(final String action, BluetoothDevice device, GlanceStatus.PostureLogData postureLogData, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.GLANCE_GET_POSTURE_LOG_DATA_RESULT", postureLogData);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    /**
     * Clears the pending command on every progress step, so each step counts as a reply.
     */
    private void broadcastPostureLogProgressData(final String action, BluetoothDevice device, int progress, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_POSTURE_LOG_PROGRESS_DATA", progress);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetAckPostureLogData(final String action, BluetoothDevice device, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_ACK_GET_POSTURE_LOG_DATA_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    /**
     * Unlike the posture-log progress broadcast, this one leaves the pending-command state
     * untouched.
     */
    private void broadcastProRunLogProgressData(final String action, BluetoothDevice device, int progress, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_PRORUN_LOG_PROGRESS_DATA", progress);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastGetAckProRunLogData(final String action, BluetoothDevice device, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_ACK_PRORUN_LOG_DATA_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    /**
     * The result goes only under the caller-chosen key, not under EXTRA_GET_RESULT as in the
     * getters.
     */
    private void broadcastSetter(final String action, final String type, BluetoothDevice device, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetInteger(final String action, final String type, BluetoothDevice device, int data, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, data);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetIntegerArray(final String action, final String type, BluetoothDevice device, int[] data, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, data);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetVoltageLogData(final String action, BluetoothDevice device, GlanceStatus.VoltageLogData voltageLogData, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_VOLTAGE_LOG_DATA", voltageLogData);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastCalibrationFaceResult(final String action, final String type, BluetoothDevice device, GlanceStatus.CalibrationFaceResult result, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetCalibrationData(final String action, final String type, BluetoothDevice device, GlanceStatus.CalibrationData calibrationData, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, calibrationData);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetAlarm(final String action, final String type, BluetoothDevice device, GlanceStatus.AlarmResult alarmResult, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, alarmResult);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetBatteryLevel(final String action, final String type, BluetoothDevice device, GlanceStatus.BatteryResult batteryResult, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, batteryResult);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastByteArray(final String action, final String type, BluetoothDevice device, GlanceStatus.ByteArrayResult byteArrayResult, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, byteArrayResult);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    /**
     * Scan results are not replies to a command, so this never touches the pending-command state.
     */
    private void broadcastScanResult(final String action, BluetoothDevice device, String defaultDeviceName,
            boolean isDfuMode, int bootMode, int buttonState, byte [] macAddr, int protocolVersion)
    {
        // The bound check and the send happen under one lock, so an unbind cannot slip in between
        // them.
        synchronized (mIsBoundLock)
        {
            if(!mIsBound) {
                Log.i("GlanceProtocolService", "broadcastUpdate skip due to service is unbind, action:" + action);
                return;
            }

            Intent intent = new Intent(action);
            String deviceName = device.getName();
            // Falls back to the name supplied by the caller when the platform has no cached name
            // for the device.
            intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", deviceName != null?deviceName:defaultDeviceName);
            intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
            intent.putExtra("com.ralvinor.bleframework.EXTRA_DFU_MODE", isDfuMode);
            intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_BOOT_MODE_RESULT", bootMode);
            intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_BUTTON_STATE", buttonState);
            // The MAC extra is omitted unless exactly 6 bytes are present, so receivers must
            // handle its absence.
            if (macAddr != null && macAddr.length == 6) {
                intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_MAC_ADDR", macAddr);
            }
            intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_PROTOCOL_VERSION", protocolVersion);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void broadcastGetNorFlashDataSize(final String action, final String type, BluetoothDevice device, int size, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, size);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetSupportedStreamMode(final String action, final String type, BluetoothDevice device, GlanceStatus.SupportedStreamModeResult result, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetMpuConfig(final String action, final String type, BluetoothDevice device, GlanceStatus.MpuConfigResult result, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetUserDataAlarm(final String action, final String type, BluetoothDevice device, GlanceStatus.AlarmResult result, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetUserDataProfile(final String action, final String type, BluetoothDevice device, GlanceStatus.UserData2Profile result, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    private void broadcastGetUserDataGoal(final String action, final String type, BluetoothDevice device, GlanceStatus.UserData3Goal result, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra(type, result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        receivedUartSentResponse(device);
    }

    /**
     * Turns RSC measurement notifications on or off. Returns 5 for an unknown address, 12 when
     * disconnected, 11 while disconnecting, 9 if the notification setup fails and 0 otherwise.
     */
    public int gettingRSCData(final String deviceAddress, boolean enable)
    {
        // Held for the whole call so the device cannot be removed between the lookup and the
        // descriptor write.
        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "gettingRSCData");

            if (!mDeviceList.hasDevice(deviceAddress)) {
                return 5;
            }

            BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(deviceAddress);
            // A null service skips the state checks and falls through to the notification call.
            if(deviceService != null)
            {
                if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                    return 12;
                } else if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                    return 11;
                }
            }

            String serviceUUID = RUNNING_SPEED_AND_CADENCE_SERVICE2_UUID.toString();
            String charUUID = RSC2_MEASUREMENT_CHARACTERISTIC_UUID.toString();
            String descUUID = CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString();

            if (!enableTXNotification(deviceAddress, serviceUUID, charUUID, descUUID, enable)) {
                return 9;
            }

            return 0;
        }
    }

    /**
     * Same checks and return codes as gettingRSCData, applied to the motion stream characteristic.
     */
    public int enableGenericMotionStreaming(final String deviceAddress, boolean enable)
    {
        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "enabling Generic Motion Streaming");

                if (!mDeviceList.hasDevice(deviceAddress)) {
                    Log.e("GlanceProtocolService", "enableGenericMotionStreaming: device not found");
                    return 5;
                }

                BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(deviceAddress);
                if(deviceService != null)
                {
                    if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                        return 12;
                    } else if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                        return 11;
                    }
                }

                String serviceUUID = GLANCE_MOTION_STREAM_SERVICE_UUID.toString(); //"c0000002-8997-4b19-af71-000000000000"
                String charUUID = GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID.toString(); //"c0001003-8997-4b19-af71-000000000000"
                String descUUID = CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString();

                if (!enableTXNotification(deviceAddress, serviceUUID, charUUID, descUUID, enable)) {
                    return 9;
                }
                return 0;
        }
    }

    /**
     * Returns 13 without touching the link when the device's working protocol version is 2 or
     * higher. Otherwise it returns whatever writeUARTData returns.
     */
    public int readBatteryLevel(final String deviceAddress)
    {
        Log.d("GlanceProtocolService", "readBatteryLevel address:"+deviceAddress);
        byte [] data = {14};

        // not supported above protocol version 1
        int r =  (1 < getCurrentWorkingProtocolVersion(deviceAddress))?
                        13: writeUARTData(deviceAddress, data);
        return r;
    }

    /**
     * Returns 0 once the RSSI read is requested, 1 if the GATT refuses it and 6 if no service or
     * GATT object is available. The value itself arrives later through the GATT callback.
     */
    public int readRemoteRssi(final String deviceAddress)
    {
        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "readRemoteRssi");

            if (!mDeviceList.hasDevice(deviceAddress)) {
                return 5;
            }

            try {
                BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(deviceAddress);
                if(deviceService != null)
                {
                    if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                        return 12;
                    } else if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                        return 11;
                    }
                }

                // A null deviceService gets past the check above and lands here, where the
                // NullPointerException is turned into 6.
                if (!deviceService.getBluetoothGatt().readRemoteRssi()) {
                    return 1;
                }
            } catch (NullPointerException e) {
                return 6;
            }
            return 0;
        }
    }

    /**
     * Uses the default reply timeout of 1000 * 10 = 10000 ms.
     */
    public int writeUARTData(final String deviceAddress, byte[] data)
    {
        return writeUARTData(deviceAddress, data, 1000 * 10);
    }

    /**
     * Only one command may be outstanding per device. A positive timeout marks the command pending
     * until a reply helper clears it. A timeout of zero or less sends without waiting.
     */
    private int writeUARTData(final String deviceAddress, byte[] data, long timeout)
    {
        // The whole check-then-send sequence runs under the device list lock, so two callers
        // cannot both pass the readiness check for the same device.
        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "writeUARTData");

            if (!mDeviceList.hasDevice(deviceAddress)) {
                Log.e("GlanceProtocolService", "writeUARTData GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
                return 5;
            }

            // Checked before any state change, so a null payload leaves the device's pending state
            // as it was.
            if(data == null)
            {
                Log.e("GlanceProtocolService", "writeUARTData GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL");
                return 7;
            }

            BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(deviceAddress);
            if(deviceService != null)
            {
                if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                    return 12;
                } else if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                    return 11;
                }
            }

            // The generic device list and the Glance list are separate, so an address can be known
            // to one and missing from the other. That case also returns 5.
            GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(deviceAddress);
            if(glanceDevice == null)
            {
                return 5;
            }

            // An overdue earlier command is reported before the readiness check. The current
            // request may still be rejected below.
            if(glanceDevice.isSentPacketTimeout())
            {
                broadcastPacketSendTimeout("com.ralvinor.bleframework.GLANCE_COMMAND_SEND_TIMEOUT", deviceService.getBluetoothDevice());
            }

            // Returns 3 while an earlier command still awaits its reply.
            if (!glanceDevice.isReadyToSentPacket()) {
                Log.e("GlanceProtocolService", "writeUARTData GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS");
                return 3;
            }

            // The timestamp is set before the write so a fast reply cannot arrive before the
            // command is marked pending.
            if(timeout > 0)
            {
                glanceDevice.updateUartSentTimeStamp(timeout);

                // start a timeout timer
                mHandler.removeMessages(1000);
                // The check is re-armed one second after each send. Removing it first keeps at
                // most one such message queued however many sends occur.
                mHandler.sendEmptyMessageDelayed(1000, 1 * 1000);
            }
            else
            {
                // With no timeout, the device is released at once so later commands are not
                // blocked waiting for a reply that is not expected.
                glanceDevice.receivedUartSentResponse();
            }

            Log.d("GlanceProtocolService", "Send Packet Header - " + String.format("0x%02x", (data[0]&0xFF)) );
            String s = "Send Data hex values: ";
            for(int idx=0; idx<data.length; idx++) {
                s = s + String.format("0x%02x ", data[idx]);
            }
            Log.d("GlanceProtocolService", s);

            // The UART service is used for every command. Only this write characteristic carries
            // outgoing data.
            if (!writeRXCharacteristic(deviceAddress, UART_SERVICE_UUID.toString(), UART_Write_CHAR_UUID.toString(), data))
            {
                // Releases the pending flag set above, because a failed write will never get a
                // reply, and the next command would otherwise get 3.
                glanceDevice.receivedUartSentResponse();
                return 9;
            }

            return 0;
        }
    }

}
