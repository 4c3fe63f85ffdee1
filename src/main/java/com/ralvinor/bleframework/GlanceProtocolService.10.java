package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;

/**
 * Adds the Glance command layer on top of BluetoothLeService. Per-device request state lives in
 * mGlanceDeviceList, and timed-out log transfers are resumed from the first missing sequence.
 */
public class GlanceProtocolService extends BluetoothLeService {

    protected final GlanceProtocol mProtocol;
    protected final GlanceDeviceList mGlanceDeviceList;
    /**
     * Runs the delayed retries. Each kind uses its own what code: 1001 Pstorage info, 1002 log,
     * 1003 sleep, 1007 ProRun, 1008 debug, 1009 posture.
     */
    private final MyHandler mHandler;

    /**
     * Requests log data again starting at missedSeq, then uses the reason code to decide whether
     * to finish, retry after 2000 ms, or abandon the transfer. Returns silently if either device
     * list does not know the address.
     */
    private void sendPartialLogDataHandler(String address, int missedSeq) {
        BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(address);
        if (deviceService == null) {
            Log.d("GlanceProtocolService", "sendPartialSleepLogDataHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            Log.d("GlanceProtocolService", "sendPstorageLogInfoHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }

        int reason = getLOGDataInternal(address,missedSeq);
        // The retry counter is only touched when the reason matches, because && short-circuits, so
        // successes and retryable failures draw on one budget of 5. Once it returns false, even a
        // success falls through to the final else and ends the transfer as failed.
        if (reason == 0 && glanceDevice.IncrementRequestGetLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialLogDataHandler success");
        } else if (reason == 5 || reason == 7 || reason == 2) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetLogData();
            glanceDevice.resetLogData();
            // mRet is set after resetLogData so the reset cannot clear it. Every failure that is
            // not retried reports ERROR_INCORRECT_CHECKSUM, whatever the reason code.
            glanceDevice.getLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetLogData("com.ralvinor.bleframework.GLANCE_GET_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getLogData(), glanceDevice.getLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == 3 || reason == 9) && glanceDevice.IncrementRequestGetLogDataRetry(5)) {
            // retryable error: resend the same sequence number later
            Log.e("GlanceProtocolService", "sendPartialLogDataHandler fail, error code:" + reason + ", retry after 2000 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = 1002;
            message.setData(bundle);
            // The code in what carries no address, so this also cancels a pending retry of the
            // same kind queued for another device. At most one retry per kind is ever waiting.
            mHandler.removeMessages(1002);
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            // Reached for any other reason code, or once the retry budget is spent. The outcome is
            // the same as the branch above.
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetLogData();
            glanceDevice.resetLogData();
            glanceDevice.getLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetLogData("com.ralvinor.bleframework.GLANCE_GET_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getLogData(), glanceDevice.getLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialLogDataHandler other error:" + reason + " no retry");
        }
    }


    /**
     * Same flow as sendPartialLogDataHandler, applied to sleep log data with retry code 1003.
     */
    private void sendPartialSleepLogDataHandler(String address, int missedSeq) {
        BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(address);
        if (deviceService == null) {
            Log.d("GlanceProtocolService", "sendPartialSleepLogDataHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            Log.d("GlanceProtocolService", "sendPartialSleepLogDataHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }

        int reason = getSleepLOGDataInternal(address,missedSeq);
        if (reason == 0 && glanceDevice.IncrementRequestGetSleepLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialSleepLogDataHandler success");
        } else if (reason == 5 || reason == 7 || reason == 2) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetSleepLogData();
            glanceDevice.resetSleepLogData();
            glanceDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetSleepLogData("com.ralvinor.bleframeworkGLANCE_GET_SLEEP_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getSleepLogData(), glanceDevice.getSleepLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialSleepLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == 3 || reason == 9) && glanceDevice.IncrementRequestGetSleepLogDataRetry(5)) {
            Log.e("GlanceProtocolService", "sendPartialSleepLogDataHandler fail, error code:" + reason + ", retry after 2000 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = 1003;
            message.setData(bundle);
            mHandler.removeMessages(1003);
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetSleepLogData();
            glanceDevice.resetSleepLogData();
            glanceDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetSleepLogData("com.ralvinor.bleframeworkGLANCE_GET_SLEEP_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getSleepLogData(), glanceDevice.getSleepLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialLogDataHandler other error:" + reason + " no retry");
        }
    }


    /**
     * Same flow as sendPartialLogDataHandler, applied to ProRun log data with retry code 1007.
     */
    private void sendPartialProRunLogDataHandler(String address, int missedSeq) {
        BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(address);
        if (deviceService == null) {
            Log.d("GlanceProtocolService", "sendPartialProRunLogDataHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            Log.d("GlanceProtocolService", "sendPartialProRunLogDataHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }

        int reason = getProRunLOGDataInternal(address,missedSeq);
        if (reason == 0 && glanceDevice.IncrementRequestGetProRunLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialProRunLogDataHandler success");
        } else if (reason == 5 || reason == 7 || reason == 2) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetProRunLogData();
            glanceDevice.resetProRunLogData();
            glanceDevice.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetProRunLogData("com.ralvinor.bleframework.GLANCE_GET_PRORUN_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getProRunLogData(), glanceDevice.getProRunLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialProRunLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == 3 || reason == 9) && glanceDevice.IncrementRequestGetProRunLogDataRetry(5)) {
            Log.e("GlanceProtocolService", "sendPartialProRunLogDataHandler fail, error code:" + reason + ", retry after 2000 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = 1007;
            message.setData(bundle);
            mHandler.removeMessages(1007);
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetProRunLogData();
            glanceDevice.resetProRunLogData();
            glanceDevice.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetProRunLogData("com.ralvinor.bleframework.GLANCE_GET_PRORUN_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getProRunLogData(), glanceDevice.getProRunLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialLogDataHandler other error:" + reason + " no retry");
        }
    }

    /**
     * Same flow as sendPartialLogDataHandler, applied to posture log data with retry code 1009.
     */
    private void sendPartialPostureLogDataHandler(String address, int missedSeq) {
        BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(address);
        if (deviceService == null) {
            Log.d("GlanceProtocolService", "sendPartialPostureLogDataHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            Log.d("GlanceProtocolService", "sendPartialPostureLogDataHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }

        int reason = getPostureLOGDataInternal(address,missedSeq);
        if (reason == 0 && glanceDevice.IncrementRequestGetPostureLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialPostureLogDataHandler success");
        } else if (reason == 5 || reason == 7 || reason == 2) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetPostureLogData();
            glanceDevice.resetPostureLogData();
            glanceDevice.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetPostureLogData("com.ralvinor.bleframework.GLANCE_GET_POSTURE_LOG_DATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getPostureLogData(), glanceDevice.getPostureLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialPostureLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == 3 || reason == 9) && glanceDevice.IncrementRequestGetPostureLogDataRetry(5)) {
            Log.e("GlanceProtocolService", "sendPartialPostureLogDataHandler fail, error code:" + reason + ", retry after 2000 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = 1009;
            message.setData(bundle);
            mHandler.removeMessages(1009);
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetPostureLogData();
            glanceDevice.resetPostureLogData();
            glanceDevice.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetPostureLogData("com.ralvinor.bleframework.GLANCE_GET_POSTURE_LOG_DATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getPostureLogData(), glanceDevice.getPostureLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialLogDataHandler other error:" + reason + " no retry");
        }
    }

    /**
     * Same flow as sendPartialLogDataHandler, applied to debug log data with retry code 1008,
     * queued after 2000 ms.
     */
    private void sendPartialDebugLogDataHandler(String address, int missedSeq) {
        BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(address);
        if (deviceService == null) {
            Log.d("GlanceProtocolService", "sendPartialDebugLogDataHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            Log.d("GlanceProtocolService", "sendPartialDebugLogDataHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }

        int reason = getDebugLOGDataInternal(address,missedSeq);
        if (reason == 0 && glanceDevice.IncrementRequestGetDebugLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialDebugLogDataHandler success");
        } else if (reason == 5 || reason == 7 || reason == 2) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetDebugLogData();
            glanceDevice.resetDebugLogData();
            glanceDevice.getDebugLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetDebugLogData("com.ralvinor.bleframework.GLANCE_GET_DEBUG_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getDebugLogData(), glanceDevice.getDebugLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialDebugLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == 3 || reason == 9) && glanceDevice.IncrementRequestGetDebugLogDataRetry(5)) {
            Log.e("GlanceProtocolService", "sendPartialDebugLogDataHandler fail, error code:" + reason + ", retry after 5 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = 1008;
            message.setData(bundle);
            mHandler.removeMessages(1008);
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetDebugLogData();
            glanceDevice.resetDebugLogData();
            glanceDevice.getDebugLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetDebugLogData("com.ralvinor.bleframework.GLANCE_GET_DEBUG_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getDebugLogData(), glanceDevice.getDebugLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialDebugLogDataHandler other error:" + reason + " no retry");
        }
    }

    /**
     * Unlike the log handlers, this needs no DeviceService and sends no broadcast on failure. It
     * only clears the pending response and the request flag, and its retry bundle has no seqNo.
     */
    private void sendPstorageLogInfoHandler(String address) {
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            Log.d("GlanceProtocolService", "sendPstorageLogInfoHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }

        int reason = getPstorageLogInfoInternal(address);
        if (reason == 0 && glanceDevice.IncrementSendPstorageLogInfoRetry(5)) {
            Log.d("GlanceProtocolService", "sendPstorageLogInfoHandler success");
        } else if (reason == 5 || reason == 7) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestingGetPstorageLogInfo();
            Log.e("GlanceProtocolService", "sendPstorageLogInfoHandler fail, error code:" + reason + " no retry");
        } else if ((reason == 3 || reason == 9) && glanceDevice.IncrementSendPstorageLogInfoRetry(5)) {
            Log.e("GlanceProtocolService", "sendPstorageLogInfoHandler fail, error code:" + reason + ", retry after 2000 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            message.what = 1001;
            message.setData(bundle);
            mHandler.removeMessages(1001);
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestingGetPstorageLogInfo();
            Log.e("GlanceProtocolService", "sendPstorageLogInfoHandler other error:" + reason + " no retry");
        }
    }

    /**
     * Scans every device in mDeviceList. A timed-out device either resumes its log transfer or
     * gets a timeout broadcast.
     */
    private boolean checkUartSentTimeout() {
        // The lock on mDeviceList is held while the resend handlers run. They look the device up
        // in mDeviceList again, which Java's reentrant monitors allow on the same thread.
        synchronized (mDeviceList) {
            boolean hasPendingPacketRequestingTime = false;
            GlanceDeviceList.GlanceDevice glanceDevice;
            BluetoothDeviceList.DeviceService deviceService;
            int size = mDeviceList.getDeviceNumber();
            for (int i=0; i<size; i++) {
                deviceService = mDeviceList.getDeviceSeviceByIndex(i);
                if(deviceService != null) {
                    glanceDevice = mGlanceDeviceList.findGlanceDevice(deviceService.getAddress());
                    if(glanceDevice != null) {
                        // Only the first matching branch runs. Log data is resumed before sleep,
                        // and sleep before ProRun. Posture and debug requests are not resumed here
                        // and end in the generic timeout broadcast.
                        if(glanceDevice.isSentPacketTimeout()) {
                            // On the first timeout of a log transfer, the missed position is
                            // computed from RawDataArray, the retry count is cleared and the
                            // request flag is set again. mMissedSeq then stays set, so later
                            // timeouts take the next branch and reuse it.
                            if (glanceDevice.isRequestGetLogData() && glanceDevice.getLogData() != null && glanceDevice.getLogData().mMissedSeq == -1) {
                                glanceDevice.getLogData().mCurrentSeq = -1;
                                glanceDevice.getLogData().mMissedSeq = mProtocol.getMissedSeq(glanceDevice.getLogData().RawDataArray);
                                glanceDevice.resetRequestGetLogDataRetry();
                                glanceDevice.setRequestGetLogData();

                                // Integer division turns the missed index into a request sequence:
                                // mMissedSeq 0 to 3 gives seqNo 1, 4 to 7 gives 2, and 9 gives 9 /
                                // 4 + 1 = 3.
                                int seqNo = glanceDevice.getLogData().mMissedSeq / 4 + 1;
                                sendPartialLogDataHandler(deviceService.getAddress(),seqNo);
                            }else if(glanceDevice.isRequestGetLogData() && glanceDevice.getLogData() != null && glanceDevice.getLogData().mMissedSeq != -1){
                                int seqNo = glanceDevice.getLogData().mMissedSeq / 4 + 1;
                                sendPartialLogDataHandler(deviceService.getAddress(),seqNo);
                            } else if(glanceDevice.isRequestGetSleepLogData() && glanceDevice.getSleepLogData() != null && glanceDevice.getSleepLogData().mMissedSeq == -1) {
                                glanceDevice.getSleepLogData().mCurrentSeq = -1;
                                glanceDevice.getSleepLogData().mMissedSeq = mProtocol.getMissedSeq(glanceDevice.getSleepLogData().RawDataArray);
                                glanceDevice.resetRequestGetSleepLogDataRetry();
                                glanceDevice.setRequestGetSleepLogData();
                                int seqNo = glanceDevice.getSleepLogData().mMissedSeq / 4 + 1;
                                sendPartialSleepLogDataHandler(deviceService.getAddress(),seqNo);
                            }else if(glanceDevice.isRequestGetSleepLogData() && glanceDevice.getSleepLogData() != null && glanceDevice.getSleepLogData().mMissedSeq != -1){
                                int seqNo = glanceDevice.getSleepLogData().mMissedSeq / 4 + 1;
                                sendPartialSleepLogDataHandler(deviceService.getAddress(),seqNo);
                            }else if(glanceDevice.isRequestGetProRunLogData() && glanceDevice.getProRunLogData() != null && glanceDevice.getProRunLogData().mMissedSeq == -1) {
                                glanceDevice.getProRunLogData().mCurrentSeq = -1;
                                glanceDevice.getProRunLogData().mMissedSeq = mProtocol.getMissedSeq(glanceDevice.getProRunLogData().RawDataArray);
                                glanceDevice.resetRequestGetProRunLogDataRetry();
                                glanceDevice.setRequestGetProRunLogData();
                                // ProRun divides by 2 rather than 4: mMissedSeq 9 gives 9 / 2 + 1
                                // = 5.
                                int seqNo = glanceDevice.getProRunLogData().mMissedSeq / 2 + 1;
                                sendPartialProRunLogDataHandler(deviceService.getAddress(),seqNo);
                            }else if(glanceDevice.isRequestGetProRunLogData() && glanceDevice.getProRunLogData() != null && glanceDevice.getProRunLogData().mMissedSeq != -1){
                                int seqNo = glanceDevice.getProRunLogData().mMissedSeq / 2 + 1;
                                sendPartialProRunLogDataHandler(deviceService.getAddress(),seqNo);
                            }else {
                                // a timed-out protocol version request falls back to version 1
                                if(glanceDevice.isRequestingProtocolVersion()){
                                    glanceDevice.setProtocolVersion(1);
                                    glanceDevice.resetRequestingProtocolVersion();
                                }
                                broadcastPacketSendTimeout("com.ralvinor.bleframework.GLANCE_COMMAND_SEND_TIMEOUT", deviceService.getBluetoothDevice());
                            }
                        }else{
                            // Only devices that have not timed out count here. The method returns
                            // true while at least one device still has a packet outstanding within
                            // its time window.
                            if(glanceDevice.hasPendingPacket())
                                hasPendingPacketRequestingTime = true;
                        }
                    }else
                        Log.e("GlanceProtocolService", "checkUartSentTimeout, glanceDevice is null");
                }

            }
            return hasPendingPacketRequestingTime;
        }
    }

    /**
     * bluetoothDevice must not be null, since its address is read before any check.
     */
    private void receivedUartSentResponse(BluetoothDevice bluetoothDevice) {
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(bluetoothDevice.getAddress());
        if(glanceDevice != null) {
            glanceDevice.receivedUartSentResponse();
        } else
            Log.d("GlanceProtocolService","receivedUartSentResponse, glanceDevice is null");
    }

    /**
     * The listener is set through the static Log class rather than on this instance.
     */
    public void setOnLogListener(Log.onLogListener l) {
        Log.setOnLogListener(l);
    }

    /**
     * Delegates to the no-argument disconnect of BluetoothLeService and adds only the log line.
     */
    public void disconnectAll() {
        Log.d("GlanceProtocolService", "disconnectAll() " + this);
        super.disconnect();
    }

}
