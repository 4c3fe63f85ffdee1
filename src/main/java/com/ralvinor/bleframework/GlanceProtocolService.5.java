package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Private helpers that each build an intent carrying device details and a result and send it
 * as a local broadcast.
 */
public class GlanceProtocolService extends BluetoothLeService {

    /**
     * Set helpers send only a status, each under its own result key, and echo back no value. A
     * receiver checks the result rather than expecting the new setting in the intent.
     */
    private void broadcastSetTimeFormat(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        // BluetoothDevice.getName() returns null while the remote name is still unknown. The extra
        // is then present but null, so receivers must accept a null name. A null device throws
        // NullPointerException here, before anything is broadcast or acknowledged.
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_TIME_FORMAT_RESULT", result);
        // LocalBroadcastManager delivers only within this app's process. Receivers must register
        // through LocalBroadcastManager.getInstance, because a receiver registered with
        // Context.registerReceiver never sees these intents.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // The broadcast is sent before receivedUartSentResponse is called. LocalBroadcastManager
        // only queues the intent for the main thread, so receivers usually run after this method
        // has returned. Receivers must not assume that receivedUartSentResponse has not yet been
        // called for this device.
        receivedUartSentResponse(device);
    }

    /**
     * Every get helper puts its status under the shared EXTRA_GET_RESULT key. A receiver listening
     * for several operations must tell them apart by the intent action, since the key alone does
     * not say which request answered.
     */
    private void broadcastGetTimeFormat(String action, BluetoothDevice device, GlanceStatus.TimeFormat setting, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_TIME_FORMAT", setting);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastSetUnit(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_UNIT_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastGetUnit(String action, BluetoothDevice device, GlanceStatus.UnitOfMeasure setting, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_UNIT", setting);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastSetScreenBrightness(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_SCREEN_BRIGHTNESS_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The brightness goes out as a plain int. A receiver using getIntExtra gets its default when
     * the key is absent, which looks the same as a real reading equal to that default. The action
     * and EXTRA_GET_RESULT are what show whether the value is real.
     */
    private void broadcastGetScreenBrightness(String action, BluetoothDevice device, int setting, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_SCREEN_BRIGHTNESS", setting);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastSetLogInterval(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_LOG_INTERVAL_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The interval is passed through unchanged as an int, with no unit conversion or range check
     * here. Whatever the caller decoded is what receivers see.
     */
    private void broadcastGetLogInterval(String action, BluetoothDevice device, int interval, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_LOG_INTERVAL", interval);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastSetPowerMode(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_POWER_MODE_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The level is forwarded as a raw int under EXTRA_POWER_MODE. Unlike the time format and unit
     * getters, it is not wrapped in a GlanceStatus type.
     */
    private void broadcastGetPowerMode(String action, BluetoothDevice device, int level, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_POWER_MODE", level);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The transmit power is forwarded as a plain int under EXTRA_TXPOWER. There is no matching set
     * helper in this class.
     */
    private void broadcastGetTxPower(String action, BluetoothDevice device, int power, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_TXPOWER", power);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastSetCalories(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_CALORIES_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastGetCalories(String action, BluetoothDevice device, int calories, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_CALORIES", calories);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastSetWeight(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_WEIGHT_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastGetWeight(String action, BluetoothDevice device, int weight, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_WEIGHT", weight);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastSetHeight(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_HEIGHT_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastGetHeight(String action, BluetoothDevice device, int height, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_HEIGHT", height);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastGetPstorageLogInfo(String action, BluetoothDevice device, int[] info, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_HEIGHT", info);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastSetDateTime(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_DATETIME_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The DateTime object is put into the intent as given. A null dateTime becomes a null extra,
     * and the status in EXTRA_GET_RESULT is still delivered.
     */
    private void broadcastGetDateTime(String action, BluetoothDevice device, GlanceStatus.DateTime dateTime, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DATETIME", dateTime);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The LogData and its status travel in one intent, so a receiver sees both together. This
     * helper also calls receivedUartSentResponse, unlike the log progress helper below.
     */
    private void broadcastGetLogData(String action, BluetoothDevice device, GlanceStatus.LogData result, GlanceStatus.ErrorResponse errResult) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_LOG_DATA", result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The three progress helpers for log, sleep log and debug log data never call
     * receivedUartSentResponse. Any number of progress updates leaves that call untouched; only
     * the response helpers make it, once per broadcast.
     */
    private void broadcastGetLogProgressData(String action, BluetoothDevice device, int progress, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_LOG_DATA", progress);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Receivers must read this result with the key spelled exactly EXTRA_SET_DEVICE_NAM_RESULT, or
     * they get null.
     */
    private void broadcastSetDeviceName(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_DEVICE_NAM_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The name reported by the device goes under EXTRA_GLANCE_NAME. EXTRA_DEVICE_NAME above always
     * holds BluetoothDevice.getName(), so the two can differ, for example right after a rename.
     */
    private void broadcastGetDeviceName(String action, BluetoothDevice device, GlanceStatus.DeviceName result, GlanceStatus.ErrorResponse errResult) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GLANCE_NAME", result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The acknowledgement carries only a status, under EXTRA_GET_ACK_LOG_DATA_RESULT. No log
     * payload is attached.
     */
    private void broadcastGetAckLogData(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_ACK_LOG_DATA_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The timeout broadcast carries only the device name and address, with no result extra. It
     * does not call receivedUartSentResponse, so reporting a timeout never counts as a received
     * response.
     */
    private void broadcastPacketSendTimeout(String action, BluetoothDevice device) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The sleep log data and its status arrive together under EXTRA_SLEEP_LOG_DATA. Progress for
     * the same transfer comes separately under EXTRA_SLEEP_LOG_PROGRESS_DATA.
     */
    private void broadcastGetSleepLogData(String action, BluetoothDevice device, GlanceStatus.SleepLogData result, GlanceStatus.ErrorResponse errResult) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SLEEP_LOG_DATA", result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastSleepLogProgressData(String action, BluetoothDevice device, int progress, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SLEEP_LOG_PROGRESS_DATA", progress);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The sleep log acknowledgement uses its own key, EXTRA_GET_ACK_SLEEP_LOG_DATA_RESULT.
     * Receivers for plain log acks do not see it under the log ack key.
     */
    private void broadcastGetAckSleepLogData(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_ACK_SLEEP_LOG_DATA_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * The debug log data goes under EXTRA_DEBUG_LOG_DATA with its status. Clearing the debug log
     * reports through its own result key in broadcastClearDebugLogData.
     */
    private void broadcastGetDebugLogData(String action, BluetoothDevice device, GlanceStatus.DebugLogData result, GlanceStatus.ErrorResponse errResult) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEBUG_LOG_DATA", result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    private void broadcastDebugLogProgressData(String action, BluetoothDevice device, int progress, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEBUG_LOG_PROGRESS_DATA", progress);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastClearDebugLogData(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_CLEAR_DEBUG_LOG_DATA_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * ProRunLogData follows the same pattern as the other log getters: payload plus
     * EXTRA_GET_RESULT, then receivedUartSentResponse.
     */
    private void broadcastGetProRunLogData(String action, BluetoothDevice device, GlanceStatus.ProRunLogData result, GlanceStatus.ErrorResponse errResult) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_PRORUN_LOG_DATA", result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }
}
