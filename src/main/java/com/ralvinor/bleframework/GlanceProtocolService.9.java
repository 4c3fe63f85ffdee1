package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;

/**
 * This service routes each UART reply from a Glance device to a protocol parser, chosen by the
 * packet's first byte. It then broadcasts the parsed result as an intent for that device.
 */
public class GlanceProtocolService extends BluetoothLeService{
	/**
	 * Every parse call here receives the current device's protocol version, so a single parser
	 * instance serves devices on different versions.
	 */
	protected final GlanceProtocol mProtocol;
	

    /**
     * Devices are looked up by Bluetooth address. A reply from an address that is not listed is
     * ignored.
     */
    protected final GlanceDeviceList mGlanceDeviceList;
    /**
     * This handler is used only to post and cancel message 1000, with a one-second delay, when a
     * log parser returns null.
     */
    private final MyHandler mHandler;
    
    /**
     * This method handles one UART packet. Byte 0 is the header that selects the reply type, and
     * the rest is left to the matching parser.
     */
    public void parseUartData(BluetoothDevice device, byte[] data) {
    	// The working protocol version is looked up per device address and passed to every parser
    	// below. device must be non-null, because its address is read before any check.
    	int currentProtocolVer = getCurrentWorkingProtocolVersion(device.getAddress());
    	Log.d("GlanceProtocolService", "parseUartData, mCurrentProtocolVersion="+currentProtocolVer);

    	// An empty or null packet is rejected before data[0] is read. Reading index 0 of an empty
    	// array would throw.
    	if( data == null || data.length == 0){
    		Log.e("GlanceProtocolService", "parseUartData: receive zero or null UartData");
    		return;
    	}
    	// Masking with 0xff prints a negative byte as two hex digits. For example, the byte -1
    	// prints as 0xff.
    	Log.d("GlanceProtocolService", "Packet Header - "+ String.format("0x%02x", data[0] & 0xff));
    	String hex = "Data hex values: ";
    	for(int i=0; i<data.length; i++)
			hex += String.format("0x%02x ", data[i]);
		Log.d("GlanceProtocolService", hex);
    	
    	// header is a signed byte, so values above 0x7F must be compared through a (byte) cast. A
    	// header that matches no branch falls through every test, and the packet is dropped
    	// without any log line.
    	byte header = data[0];
    	
    	// Each branch assigns only the one result variable it uses, so the rest stay unassigned
    	// for that packet.
    	GlanceStatus.ByteArrayResult   bytearrayret;
    	GlanceStatus.IntegerArrayResult integer_array_ret;
    	GlanceStatus.VoltageLogData voltagedata;
    	GlanceStatus.CalibrationData cal_data;
    	GlanceStatus.IntegerResult ret;
    	GlanceStatus.ErrorResponse err_ret;
    	GlanceStatus.FirmwareVersionResult fwverret;
    	GlanceStatus.BatteryResult battery_ret;
    	GlanceStatus.DateTime dateret;
    	GlanceStatus.DeviceName deviceret;
    	GlanceStatus.LogData logdata;
    	GlanceStatus.SleepLogData sleeplogdata; 
    	GlanceStatus.ProRunLogData prologdata;
    	GlanceStatus.PostureLogData postureLogData;
        GlanceStatus.DebugLogData debugLogData;
    	GlanceStatus.ProtocolVersionResult protocolversion_ret;
    	GlanceStatus.CalibrationFaceResult cal_finish;
    	GlanceStatus.TimeFormatResult timeformat_ret;
    	GlanceStatus.MpuConfigResult mpuconfigresult;
    	GlanceStatus.UnitOfMeasureResult unitofmeasureresult;
        GlanceStatus.UserData1AlarmResult userData1AlarmResult;
        GlanceStatus.UserData2ProfileResult userData2profileresult;
        GlanceStatus.UserData3GoalResult userData3GoalResult;
        GlanceStatus.SupportedStreamModeResult supportedstreammoderesult;

		// These values are shared by the log branches and computed fresh for each packet.
		int currentLogIndex, logFileSize, ack_progress;
    	
    	// Packets from an address not in the device list are dropped after logging. Every branch
    	// below needs the device's state.
    	GlanceDeviceList.GlanceDevice currentGlanceDevice = mGlanceDeviceList.findGlanceDevice(device.getAddress());
    	
    	if(currentGlanceDevice == null){
    		Log.e("GlanceProtocolService", "parseUartData: Glance Device BT Object not found");
    		return;
    	}
    	
    	// headers are checked in order; only the first match of a repeated header is handled
    	if(header == 0x00){
            	// The pending protocol version request is cleared whether or not the reply parses.
            	currentGlanceDevice.resetRequestingProtocolVersion();
            	protocolversion_ret = mProtocol.parseReplyProtocolVersion(data,currentProtocolVer);
            	// When parsing fails, the device falls back to protocol version 1, so later
            	// packets are still parsed with a known version.
            	if(protocolversion_ret.mRet == GlanceStatus.ErrorResponse.ERROR_NONE)
            		currentGlanceDevice.setProtocolVersion(protocolversion_ret.mProtocolVersion);
            	else
            		currentGlanceDevice.setProtocolVersion(1); // protocol version 1
            	// The broadcast carries the parsed version and error code, not the fallback value
            	// stored on the device.
            	broadcastGetProtocolVersion("com.ralvinor.bleframework.GLANCE_PROTOCOL_VER_RESPONSE", 
						device, protocolversion_ret.mProtocolVersion, protocolversion_ret.mRet);               	
    	}else if(header == 0x01){
    			fwverret = mProtocol.parseReplyGetFirmwareVersionPacket(data, currentProtocolVer);
    			broadcastGetFrimwareVersion("com.ralvinor.bleframework.GLANCE_FW_VER_RESPONSE", 
						device, 
						fwverret.mFirmwareVersion,
						fwverret.mRet);
    	}else if(header == 0x03){
    			broadcastFactoryReset("com.ralvinor.bleframework.GLANCE_FACTORY_RESET_RESPONSE",
						device, mProtocol.parseReplyFactoryResetPacket(data,currentProtocolVer));
    	}else if(header == 0x04){
            	broadcastShipmentMode("com.ralvinor.bleframework.GLANCE_SHIPMENT_MODE_RESPONSE",
						device, mProtocol.parseReplyShipmentModePacket(data,currentProtocolVer));
		}else if(header == 0x29){
				ret = mProtocol.parseReplyGetStepCountPacket(data,currentProtocolVer);
				broadcastGetStepCount("com.ralvinor.bleframework.GLANCE_GET_STEP_COUNT_RESPONSE", device,
						ret.mValue, ret.mRet);
		}else if(header == 0x0D){
				broadcastDFUMode("com.ralvinor.bleframework.GLANCE_DFU_MODE_RESPONSE",
						device, mProtocol.parseReplyDFUModePacket(data,currentProtocolVer));
		}else if(header == 0x38){
				broadcastSetTimeFormat("com.ralvinor.bleframework.GLANCE_SET_TIME_FORMAT_RESPONSE",
						device, mProtocol.parseReplySetTimeFormatPacket(data,currentProtocolVer));
		}else if(header == 0x39){
				timeformat_ret = mProtocol.parseReplyGetTimeFormatPacket(data,currentProtocolVer);
				broadcastGetTimeFormat("com.ralvinor.bleframework.GLANCE_GET_TIME_FORMAT_RESPONSE",
						device, timeformat_ret.mTimeFormat, timeformat_ret.mRet);
		}else if(header == 0x3A){
				broadcastSetUnit("com.ralvinor.bleframework.GLANCE_SET_UNIT_RESPONSE",
						device, mProtocol.parseReplySetUnitPacket(data,currentProtocolVer));
		}else if(header == 0x3B){
				unitofmeasureresult = mProtocol.parseReplyGetUnitPacket(data,currentProtocolVer);
				broadcastGetUnit("com.ralvinor.bleframework.GLANCE_GET_UNIT",
						device, unitofmeasureresult.mUnitOfMeasure, unitofmeasureresult.mRet);
    	}else if(header == 0x3C){
            	broadcastSetScreenBrightness("com.ralvinor.bleframework.GLANCE_SET_SCREEN_BRIGHTNESS_RESPONSE",
						device, mProtocol.parseReplySetBrightnessPacket(data,currentProtocolVer));
    	}else if(header == 0x3D){
    			ret = mProtocol.parseReplyGetBrightnessPacket(data,currentProtocolVer);
    			broadcastGetScreenBrightness("com.ralvinor.bleframework.GLANCE_GET_SCREEN_BRIGHTNESS_RESPONSE",
						device, 
						ret.mValue, ret.mRet);
    	}else if(header == 0x07){
    			broadcastSetPowerMode("com.ralvinor.bleframework.GLANCE_SET_POWER_MODE_RESPONSE", device,
						mProtocol.parseReplySetPowerModePacket(data,currentProtocolVer));
    	}else if(header == 0x08){
    			ret = mProtocol.parseReplyGetPowerModePacket(data,currentProtocolVer);
    			broadcastGetPowerMode("com.ralvinor.bleframework.GLANCE_GET_POWER_MODE_RESPONSE", device,
    					ret.mValue, ret.mRet);
		}else if(header == 0x28){
				ret = mProtocol.parseReplyGetTxPowerPacket(data, currentProtocolVer);
				broadcastGetTxPower("com.ralvinor.bleframework.GLANCE_GET_TXPOWER_RESPONSE", device, ret.mValue, ret.mRet);
    	}else if(header == 0x40){
    			broadcastSetCalories("com.ralvinor.bleframework.GLANCE_SET_CALORIES_RESPONSE", device, 
    					mProtocol.parseReplySetCaloriesPacket(data,currentProtocolVer));
		}else if(header == 0x41){
				ret = mProtocol.parseReplyGetCaloriesPacket(data,currentProtocolVer);
				broadcastGetCalories("com.ralvinor.bleframework.GLANCE_GET_CALORIES_RESPONSE", device,
						ret.mValue, ret.mRet);
		}else if(header == 0x34){
				broadcastSetWeight("com.ralvinor.bleframework.GLANCE_SET_WEIGHT_RESPONSE", device,
						mProtocol.parseReplySetWeightPacket(data,currentProtocolVer));
		}else if(header == 0x35){
				ret = mProtocol.parseReplyGetWeightPacket(data,currentProtocolVer);
				broadcastGetWeight("com.ralvinor.bleframework.GLANCE_GET_WEIGHT_RESPONSE", device,
						ret.mValue, ret.mRet);
		}else if(header == 0x36){
				broadcastSetHeight("com.ralvinor.bleframework.GLANCE_SET_HEIGHT_RESPONSE", device,
						mProtocol.parseReplySetHeightPacket(data,currentProtocolVer));
		}else if(header == 0x37){
				ret = mProtocol.parseReplyGetHeightPacket(data,currentProtocolVer);
				broadcastGetHeight("com.ralvinor.bleframework.GLANCE_GET_HEIGHT_RESPONSE", device,
						ret.mValue, ret.mRet);
		}else if(header == 0x2A){
				GlanceStatus.IntegerArrayResult logArray = mProtocol.getPstorageLogInfo(data, currentProtocolVer);
				broadcastGetPstorageLogInfo("com.ralvinor.bleframework.GLANCE_GET_PSTORAGE_LOG_INFO_RESPONSE",
						device, logArray.mIntegerArray, logArray.mRet);
		}else if(header == 0x0F){
				broadcastSetDateTime("com.ralvinor.bleframework.GLANCE_SET_DATETIME_RESPONSE", device,
						mProtocol.parseReplySetDateTimePacket(data,currentProtocolVer));
		}else if(header == 0x10){
				// The whole date-time result object is broadcast, together with its error code.
				dateret = mProtocol.parseReplyGetDateTimePacket(data,currentProtocolVer);
				broadcastGetDateTime("com.ralvinor.bleframework.GLANCE_GET_DATETIME_RESPONSE", device,
						dateret, dateret.mRet);
    	}else if(header == 0x11){
    			// The log parsers take the device itself, because they read and update its
    			// buffered log state as packets arrive.
    			logdata = mProtocol.parseReplyGetLogDataPacket(data, currentGlanceDevice, currentProtocolVer);
    				
                currentLogIndex = currentGlanceDevice.getLogData().mCurrentLogIndex;
    			// The index and size are read after the parser has run on this packet, so the
    			// reported progress already reflects it. A null raw array counts as size 0, which
    			// suppresses the progress broadcast.
    			logFileSize = currentGlanceDevice.getLogData().RawDataArray != null ? currentGlanceDevice.getLogData().RawDataArray.size() : 0;
    			
    			if (currentLogIndex >= 0 && logFileSize > 0 ) {
                    // Progress is a truncated percentage of the current index over the buffered
                    // packet count. For example, index 30 of 120 gives 25, and 1 of 3 gives 33.
                    // The guard above keeps the divisor positive, and a negative index produces no
                    // progress broadcast.
                    ack_progress = (int)(((float)currentLogIndex/logFileSize) * 100.0f);
					broadcastGetLogProgressData("com.ralvinor.bleframework.GLANCE_GET_LOGDATA_PROGRESS_RESPONSE",
							device, ack_progress, GlanceStatus.ErrorResponse.ERROR_NONE);
    			}
    			
    			// A null result broadcasts nothing. Instead, the UART timestamp is refreshed and
    			// message 1000 is rescheduled.
    			if(logdata != null){
    				// A missed sequence of -1 marks a complete transfer. In that case the request
    				// flag is cleared, the result is broadcast, and only then are the raw buffers
    				// reset and flushed.
    				if(logdata.mMissedSeq == -1){
    					currentGlanceDevice.resetRequestGetLogData();
		            	broadcastGetLogData("com.ralvinor.bleframework.GLANCE_GET_LOGDATA_RESPONSE", device,
		                			    logdata, logdata.mRet);
		            	currentGlanceDevice.getLogData().resetRawData();
					currentGlanceDevice.flushRawSportData();
				}else{
					// When packets are missing, the retry state is reset and the request flag is
					// set before the partial request goes out. This way the device is already
					// marked as requesting when its reply arrives.
					currentGlanceDevice.resetRequestGetLogDataRetry();
					currentGlanceDevice.setRequestGetLogData();
					// The partial request index is derived from the missed sequence by integer
					// division by 4, plus 1. For example, missed sequence 0 gives 1, 9 gives 3 and
					// 12 gives 4.
					int partial_index = logdata.mMissedSeq/4 + 1;
					sendPartialLogDataHandler(device.getAddress(), partial_index);
                	}
                }else{
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    // Removing message 1000 before posting it again keeps at most one such message
                    // pending. Each null result therefore pushes it back by a full second rather
                    // than stacking another one.
                    mHandler.removeMessages(1000);
                    mHandler.sendEmptyMessageDelayed(1000, 1000L);
                	}
    	}else if(header == (byte)0xFF){
    			broadcastSetDeviceName("com.ralvinor.bleframework.GLANCE_SET_DEVICE_NAME_RESPONSE", device,
    					mProtocol.parseReplySetDeviceNamePacket(data,currentProtocolVer));
    	}else if(header == (byte)0xFF){
    			deviceret = mProtocol.parseReplyGetDeviceNamePacket(data,currentProtocolVer);
    			broadcastGetDeviceName("com.ralvinor.bleframework.GLANCE_GET_DEVICE_NAME_RESPONSE", device,
    					deviceret, deviceret.mRet);
    	}else if(header == 0x12){
    			err_ret = mProtocol.parseReplySetAckGetLogDataPacket(data,currentProtocolVer);
    			// The ack timestamp is reset only on ERROR_NONE, but the reply is broadcast either
    			// way so listeners also see failures.
    			if (err_ret == GlanceStatus.ErrorResponse.ERROR_NONE) {
    				currentGlanceDevice.resetAckTimeStamp();
    			}
    	           broadcastGetAckLogData("com.ralvinor.bleframework.GLANCE_SET_ACK_GET_LOG_DATA_RESPONSE",
						device, err_ret);
    	}else if(header == 0x13){
    			// The sleep log follows the same steps as the sport log: parse into device state,
    			// report progress, then either finish, request missing parts or reschedule.
    			sleeplogdata = mProtocol.parseReplyGetSleepLogDataPacket(data, currentGlanceDevice, currentProtocolVer);
                currentLogIndex = currentGlanceDevice.getSleepLogData().mCurrentLogIndex;
    			logFileSize = currentGlanceDevice.getSleepLogData().RawDataArray != null ? currentGlanceDevice.getSleepLogData().RawDataArray.size() : 0;
    			
    			if (currentLogIndex >= 0 && logFileSize > 0 ) {
                    ack_progress = (int)(((float)currentLogIndex/logFileSize) * 100.0f);
                	broadcastSleepLogProgressData("com.ralvinor.GLANCE_GET_SLEEP_LOGDATA_PROGRESS_RESPONSE",
							device, ack_progress, GlanceStatus.ErrorResponse.ERROR_NONE);
    			}
    			
    			if(sleeplogdata != null){
    				// A missed sequence of -1 completes the sleep log. The request flag is cleared
    				// and the result is broadcast before the raw sleep buffers are reset and
    				// flushed.
    				if(sleeplogdata.mMissedSeq == -1){
    					currentGlanceDevice.resetRequestGetSleepLogData();
		            	broadcastGetSleepLogData("com.ralvinor.bleframeworkGLANCE_GET_SLEEP_LOGDATA_RESPONSE",
						device, sleeplogdata, sleeplogdata.mRet);
		            	currentGlanceDevice.getSleepLogData().resetRawData();
					currentGlanceDevice.flushRawSleepData();
				}else{
					currentGlanceDevice.resetRequestGetSleepLogDataRetry();
					currentGlanceDevice.setRequestGetSleepLogData();
					int partial_index = sleeplogdata.mMissedSeq/4 + 1;
					sendPartialSleepLogDataHandler(device.getAddress(), partial_index);
                	}
                }else{
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(1000);
                    mHandler.sendEmptyMessageDelayed(1000, 1000L);
                	}
    	}else if(header == 0x14){
                err_ret = mProtocol.parseReplySetAckSleepGetLogDataPacket(data,currentProtocolVer);
                // As with the sport log ack, the sleep ack timestamp is reset only on success, and
                // the broadcast always happens.
                if(err_ret == GlanceStatus.ErrorResponse.ERROR_NONE){
					currentGlanceDevice.resetAckSleepTimeStamp();
				}
    			broadcastGetAckSleepLogData("com.ralvinor.bleframework.GLANCE_SET_ACK_GET_SLEEP_LOG_DATA_RESPONSE",
						device, err_ret);
    	}else if(header == 0x21){
    			// Setter replies carry only a status, broadcast under the given action with the
    			// result under the given extra key.
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_AUTOWALK_RESPONSE",
				"com.ralvinor.bleframework.EXTRA_SET_AUTOWALK_RESULT", device, mProtocol.parseReplySetAutoWalk(data, currentProtocolVer));
    	}else if(header == 0x22){
    			ret = mProtocol.parseReplyGetAutoWalk(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_AUTOWALK_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_AUTOWALK", device, ret.mValue, ret.mRet);
    	}else if(header == 0x25){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_BROWNOUT_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_BROWNOUT_RESULT", device, mProtocol.parseReplySetBrownOut(data, currentProtocolVer));
    	}else if(header == 0x26){
    			ret = mProtocol.parseReplyGetBrownOut(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_BROWNOUT_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_BROUNOUT", device, ret.mValue, ret.mRet);
    	}else if(header == (byte)0xFF){
    			voltagedata = mProtocol.parseReplyGetVoltageLog(data, currentGlanceDevice);
    			if(voltagedata != null)
    				broadcastGetVoltageLogData("com.ralvinor.GLANCE_GET_VOLTAGE_LOG_RESPONSE",
    						device, voltagedata, voltagedata.mRet);
    			else {
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(1000);
                    mHandler.sendEmptyMessageDelayed(1000, 1000L);
                	}
    	}else if(header == 0x09){
    			// This set reply is parsed as an integer result, so it is broadcast with both a
    			// value and an error code, like a getter.
    			ret = mProtocol.parseReplySetConnectInterval(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_SET_CONNECTION_INTERVAL_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_CONNECTION_INTERVAL_RESULT", device, ret.mValue, ret.mRet);
    	}else if(header == 0x0A){
    			ret = mProtocol.parseReplyGetConnectInterval(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_CONNECTION_INTERVAL_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_CONNECTION_INTERVAL", device, ret.mValue, ret.mRet);
    	}else if(header == 0x06){
    			ret = mProtocol.parseReplyFinishCalibration(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_FINISH_CALIBRATION_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_FINISH_CALIBRATION", device, ret.mValue, ret.mRet);
    	}else if(header == 0x05){
    			cal_finish = mProtocol.parseReplyCalibrateFaceN(data, currentProtocolVer);
    			broadcastCalibrationFaceResult("com.ralvinor.bleframework.GLANCE_CALIBRATE_FACE_N_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_CALIBRATE_FACE_N", device, cal_finish, cal_finish.mRet);
    	}else if(header == 0x17){
    			cal_data = mProtocol.parseReplyGetLPCalibrationData(data, currentProtocolVer);
    			broadcastGetCalibrationData("com.ralvinor.bleframework.GLANCE_GET_LP_CALIBRATION_DATA_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_LP_CALIBRATION_DATA", device, cal_data, cal_data.mRet);
    	}else if(header == 0x19){
    			cal_data = mProtocol.parseReplyGetFIFOCalibrationData(data, currentProtocolVer);
    			broadcastGetCalibrationData("com.ralvinor.bleframework.GLANCE_GET_FIFO_CALIBRATION_DATA_RESPONSE",
    					"com.ralvinor.bleframework.EXTRA_FIFO_CALIBRATION_DATA", device, cal_data, cal_data.mRet);
    	}else if(header == 0x27){
    			integer_array_ret = mProtocol.parseReplyGetPstorageData(data, currentProtocolVer);
    			broadcastGetIntegerArray("com.ralvinor.bleframework.GLANCE_GET_PSTORAGE_DATA_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_PSTORAGE_DATA", device, integer_array_ret.mIntegerArray, integer_array_ret.mRet);
    	}else if(header == 0x20){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_BOOTUP_MODE_RESPONSE",
    				"com.ralvinor.bleframework.EXTRA_SET_BOOTUP_MODE_RESULT", device, mProtocol.parseReplySetBootupMode(data, currentProtocolVer));
    	}else if(header == 0x0E){
    			battery_ret = mProtocol.parseReplyGetBatteryLevel(data, currentProtocolVer);
        		broadcastGetBatteryLevel("com.ralvinor.bleframework.GLANCE_GET_BATTERY_LEVEL_RESPONSE",
    					"com.ralvinor.bleframework.EXTRA_BATTERY_LEVEL", device, battery_ret, battery_ret.mRet);
    	}else if(header == (byte)0xFF){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_CLUB_HEAD_SPEED_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_CLUB_HEAD_SPEED_RESULT", device, mProtocol.parseReplySetClubHeadSpeed(data, currentProtocolVer));
    	}else if(header == 0x18){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_SECONDARY_DISPLAY_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SECONDARY_DISPLAY_RESULT", device, mProtocol.parseReplySetSecondaryDisplay(data, currentProtocolVer));
    	}else if(header == 0x23){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_RESET_COLD_BOOT_COUNT_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_RESET_COLD_BOOT_COUNT_RESULT", device, mProtocol.parseReplyResetColdBootCold(data, currentProtocolVer));
    	}else if(header == 0x24){
    			ret = mProtocol.parseReplyGetColdBootCount(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_COLD_BOOT_COUNT_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_GET_COLD_BOOT_COUNT_RESULT", device, ret.mValue, ret.mRet);
    	}else if(header == 0x2B){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_ISCALED_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_ISCALED_RESULT", device, mProtocol.parseReplySetIsCaled(data, currentProtocolVer));
    	}else if(header == (byte)0xEF){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SEND_DUMMY_CMD_RESPONSE",
    				"com.ralvinor.bleframework.EXTRA_GET_RESULT", device, mProtocol.parseSendDummyCommand(data, currentProtocolVer));
    	}else if(header == 0x15){
    			// The pro-run log follows the same steps as the sport log, apart from how the
    			// partial index is derived.
    			prologdata = mProtocol.parseReplyGetProRunLogDataPacket(data, currentGlanceDevice, currentProtocolVer);
    			currentLogIndex  = currentGlanceDevice.getProRunLogData().mCurrentLogIndex;
    			logFileSize	 = currentGlanceDevice.getProRunLogData().RawDataArray != null ? currentGlanceDevice.getProRunLogData().RawDataArray.size() : 0;
    			if(currentLogIndex >= 0 && logFileSize > 0){
                    ack_progress	 = (int)(((float)currentLogIndex/logFileSize)*100.0f);
                	broadcastProRunLogProgressData(
							"com.ralvinor.bleframework.GLANCE_GET_PRORUN_LOGDATA_PROGRESS_RESPONSE",
							device, ack_progress, GlanceStatus.ErrorResponse.ERROR_NONE);
				}
    			if(prologdata != null){
    				// A missed sequence of -1 completes the pro-run log. The buffers are reset and
    				// flushed only after the broadcast.
    				if(prologdata.mMissedSeq == -1){
    					currentGlanceDevice.resetRequestGetProRunLogData();
            			broadcastGetProRunLogData(
								"com.ralvinor.bleframework.GLANCE_GET_PRORUN_LOGDATA_RESPONSE",
            					device, prologdata, prologdata.mRet);
            			currentGlanceDevice.getProRunLogData().resetRawData();
						currentGlanceDevice.flushRawProRunData();	            	
            		}else{
	            		currentGlanceDevice.resetRequestGetProRunLogDataRetry();
    					currentGlanceDevice.setRequestGetProRunLogData();    			
	            		// Pro-run logs divide the missed sequence by 2 rather than 4. For example,
	            		// missed sequence 9 gives 5 and 0 gives 1.
	            		int partial_index = prologdata.mMissedSeq/2 + 1;
						sendPartialProRunLogDataHandler(device.getAddress(), partial_index);
            		}
                }else{
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(1000);
                    mHandler.sendEmptyMessageDelayed(1000, 1000L);
                }
    	}else if(header == 0x1A){
    			// For the posture log, the raw buffer is read from mRawDataArray, not RawDataArray
    			// as in the other logs.
    			postureLogData = mProtocol.parseReplyGetPostureLogDataPacket(data, currentGlanceDevice, currentProtocolVer);
                currentLogIndex = currentGlanceDevice.getPostureLogData().mCurrentLogIndex;
    			logFileSize = currentGlanceDevice.getPostureLogData().mRawDataArray != null ? currentGlanceDevice.getPostureLogData().mRawDataArray.size() : 0;
    			
    			if (currentLogIndex >= 0 && logFileSize > 0)
    			{
                    ack_progress = (int)(((float)currentLogIndex/logFileSize) * 100.0f);
                	broadcastPostureLogProgressData("com.ralvinor.GLANCE_GET_POSTURE_LOGDATA_PROGRESS_RESPONSE",
							device, ack_progress, GlanceStatus.ErrorResponse.ERROR_NONE);
    			}
    			
    			if(postureLogData != null){
    				// A missed sequence of -1 completes the posture log. The buffers are cleared
    				// only after the broadcast.
    				if (postureLogData.mMissedSeq == -1){
    					currentGlanceDevice.resetRequestGetPostureLogData();
		            	broadcastGetPostureLogData("com.ralvinor.bleframework.GLANCE_GET_POSTURE_LOG_DATA_RESPONSE",
								device, postureLogData, postureLogData.mRet);
		            	currentGlanceDevice.getPostureLogData().resetRawData();
						currentGlanceDevice.flushRawPostureData();
				}else{
					// missing packets: reset the retry flag, set the request and ask for the missed part
					currentGlanceDevice.resetRequestGetPostureLogDataRetry();
					currentGlanceDevice.setRequestGetPostureLogData();
					// Posture logs pass the missed sequence through unchanged, unlike the sport
					// and sleep logs, which convert it to a partial index first.
					int missedSeq =	postureLogData.mMissedSeq;
					sendPartialPostureLogDataHandler(device.getAddress(), missedSeq);
                }	
                }else{
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(1000);
                    mHandler.sendEmptyMessageDelayed(1000, 1000L);
                	}
        }else if(header == 0x1B){
            	err_ret = mProtocol.parseReplySetAckPostureLogDataPacket(data, currentProtocolVer);
                // The posture ack timestamp is reset only on success, and the result is always
                // broadcast.
                if(err_ret == GlanceStatus.ErrorResponse.ERROR_NONE){
					currentGlanceDevice.resetAckPostureTimeStamp();
				}
    			broadcastGetAckPostureLogData("com.ralvinor.bleframework.GLANCE_SET_ACK_GET_POSTURE_LOG_DATA_RESPONSE",
						device, err_ret);
    			
    	}else if(header == 0x16){
                err_ret = mProtocol.parseReplySetAckProRunGetLogDataPacket(data,currentProtocolVer);
                // The pro-run ack timestamp is reset only on success, and the result is always
                // broadcast.
                if(err_ret == GlanceStatus.ErrorResponse.ERROR_NONE)
    				currentGlanceDevice.resetAckProRunTimeStamp();
    			broadcastGetAckProRunLogData("com.ralvinor.bleframework.GLANCE_SET_ACK_GET_PRORUN_LOG_DATA_RESPONSE",
						device, err_ret);
    	}else if(header == 0x0C){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_APP_CONNECTION_FINISH_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_APP_CONNECTION_FINISH_RESULT", device, mProtocol.parseReplyAppConnectionFinishPacket(data, currentProtocolVer));
    	}else if(header == 0x32){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_AGE_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_AGE_RESULT", device, mProtocol.parseReplySetAgePacket(data, currentProtocolVer));
    	}else if(header == 0x33){
    			ret = mProtocol.parseReplyGetAgePacket(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_AGE_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_AGE", device, ret.mValue, ret.mRet);
    	}else if(header == 0x30){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_GENDER_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_GENDER_RESULT", device, mProtocol.parseReplySetGenderPacket(data, currentProtocolVer));
    	}else if(header == 0x31){
    			ret = mProtocol.parseReplyGetGenderPacket(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_GENDER_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_GENDER", device, ret.mValue, ret.mRet);
    	}else if(header == 0x44){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_HAND_ARISE_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_HAND_ARISE_RESULT", device, mProtocol.parseReplySetHandArisePacket(data, currentProtocolVer));
    	}else if(header == 0x45){
    			ret = mProtocol.parseReplyGetHandArisePacket(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_HAND_ARISE_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_HAND_ARISE", device, ret.mValue, ret.mRet);
    	}else if(header == 0x3E){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_STEP_GOAL_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_STEP_GOAL_RESULT", device, mProtocol.parseReplySetStepGoalPacket(data, currentProtocolVer));
    	}else if(header == 0x3F){
    			ret = mProtocol.parseReplyGetStepGoalPacket(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_STEP_GOAL_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_STEP_GOAL", device, ret.mValue, ret.mRet);
    	}else if(header == 0x02){
    			// The firmware ID reply is broadcast as the full byte array result, together with
    			// its error code.
    			bytearrayret = mProtocol.parseReplyGetFirmwareIdPacket(data, currentProtocolVer);
    			broadcastByteArray("com.ralvinor.bleframework.GLANCE_GET_FIRMWARE_ID_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_GET_FIRMWARE_ID_RESULT", device, bytearrayret, bytearrayret.mRet);
    	}else if(header == 0x46){
    				broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_PRORUN_AUTO_DETECT_ON_RESPONSE",	
    				"com.ralvinor.bleframework.EXTRA_SET_PRORUN_AUTO_DETECT_ON_RESULT", device, mProtocol.parseReplySetProRunAutoDetectOnPacket(data, currentProtocolVer));   
    	}else if(header == 0x47){
    			ret = mProtocol.parseReplyGetPorRunAutoDetectOnPacket(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_PRORUN_AUTO_DETECT_ON_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_GET_PRORUN_AUTO_DETECT_ON__RESULT", device, ret.mValue, ret.mRet);
    	}else if(header == 0x48){
				broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_ACTIVITY_GOAL_RESPONSE",
    						"com.ralvinor.bleframework.EXTRA_SET_ACTIVITY_GOAL_RESULT", device, mProtocol.parseReplySetActivityGoalPacket(data, currentProtocolVer));
    	}else if(header == 0x49){
    			integer_array_ret = mProtocol.parseReplyGetActivityGoalPacket(data, currentProtocolVer);
    			broadcastGetIntegerArray("com.ralvinor.bleframework.GLANCE_GET_ACTIVITY_GOAL_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_ACTIVITY_GOAL", device, integer_array_ret.mIntegerArray, integer_array_ret.mRet);
    	}else if(header == 0x4A){
    				broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_MAIN_GOAL_RESPONSE",
    						"com.ralvinor.bleframework.EXTRA_SET_MAIN_GOAL_RESULT", device, mProtocol.parseReplySetMainGoalPacket(data, currentProtocolVer));
    	}else if(header == 0x4B){
    			ret = mProtocol.parseReplyGetMainGoalPacket(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_MAIN_GOAL_RESPONSE",
    					"com.ralvinor.bleframework.EXTRA_MAIN_GOAL", device, ret.mValue, ret.mRet);
        }else if(header == 0x2C){
                // The debug log follows the same steps as the other logs.
                debugLogData = mProtocol.parseReplyGetDebugLogDataPacket(data, currentGlanceDevice, currentProtocolVer);
                currentLogIndex  = currentGlanceDevice.getDebugLogData().mCurrentLogIndex;
                logFileSize = currentGlanceDevice.getDebugLogData().RawDataArray != null ? currentGlanceDevice.getDebugLogData().RawDataArray.size() : 0;
                if( currentLogIndex >= 0 && logFileSize > 0) {
                    ack_progress = (int)(((float)currentLogIndex/logFileSize)*100.0f);
                    broadcastDebugLogProgressData("com.ralvinor.bleframework.GLANCE_GET_DEBUG_LOGDATA_PROGRESS_RESPONSE",
							device, ack_progress, GlanceStatus.ErrorResponse.ERROR_NONE);
                }
                if(debugLogData != null) {
                    // A missed sequence of -1 completes the debug log. The buffers are cleared
                    // only after the broadcast.
                    if (debugLogData.mMissedSeq == -1) {
                        currentGlanceDevice.resetRequestGetDebugLogData();
                        broadcastGetDebugLogData("com.ralvinor.bleframework.GLANCE_GET_DEBUG_LOGDATA_RESPONSE",
								device, debugLogData, debugLogData.mRet);
                        currentGlanceDevice.getDebugLogData().resetRawData();
				        currentGlanceDevice.flushRawDebugData();
                    } else {
                        currentGlanceDevice.resetGetDebugLogDataRetry();
                        currentGlanceDevice.setRequestGetDebugLogData();
                        // Debug logs also pass the missed sequence through unchanged.
                        int missedSeq =	debugLogData.mMissedSeq;
                        sendPartialDebugLogDataHandler(device.getAddress(), missedSeq);
                    }
                } else {
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(1000);
                    mHandler.sendEmptyMessageDelayed(1000, 1000L);
                	}
        }else if(header == 0x2D){
                err_ret = mProtocol.parseReplyClearDebugLogDataPacket(data,currentProtocolVer);
                if (err_ret == GlanceStatus.ErrorResponse.ERROR_NONE) {
                    currentGlanceDevice.resetAckProRunTimeStamp();
        }
        			broadcastClearDebugLogData("com.ralvinor.bleframework.GLANCE_CLEAR_DEBUG_LOG_DATA_RESPONSE",
						device, err_ret);
    	}else if(header == 0x2F){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_MPU_MODE_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_MPU_MODE_RESULT", device, mProtocol.parseReplySetMPUPacket(data, currentProtocolVer));
    	}else if(header == 0x2E){
    			ret = mProtocol.parseReplyGetMPUPacket(data, currentProtocolVer);
    			broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_MPU_MODE_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_GET_MPU_MODE_RESULT", device, ret.mValue, ret.mRet);
    	}else if(header == 0x50){
				ret = mProtocol.parseReplyGetSPIWhoamiPacket(data, currentProtocolVer);
				broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_SPI_WHOAMI_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_SPI_WHOAMI_RESULT", device, ret.mValue, ret.mRet);
		}else if(header == 0x51){
				ret = mProtocol.parseReplyGetNorFlashDataSize(data, currentProtocolVer);
				broadcastGetNorFlashDataSize("com.ralvinor.bleframework.GLANCE_GET_NOR_FLASH_DATA_SIZE",
						"com.ralvinor.bleframework.GLANCE_GET_NOR_FLASH_DATA_SIZE", device, ret.mValue, ret.mRet);
		}else if(header == 0x52){
				broadcastSetter("com.ralvinor.bleframework.GLANCE_GET_NOR_FLASH_DATA_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_NOR_FLASH_DATA_RESULT", device, mProtocol.parseReplyGetNorFlashData(data, currentProtocolVer));
		}else if(header == 0x53){
				supportedstreammoderesult = mProtocol.parseReplyGetSupportedStreamMode(data, currentProtocolVer);
				broadcastGetSupportedStreamMode("com.ralvinor.bleframework.GLANCE_GET_SUPPORTED_STREAM_MODE_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_SUPPORTED_STREAM_MODE_RESULT", device, supportedstreammoderesult, supportedstreammoderesult.mRet);
		}else if(header == 0x54){
				mpuconfigresult = mProtocol.parseReplyGetMPUConfig(data, currentProtocolVer);
				broadcastGetMpuConfig("com.ralvinor.bleframework.GLANCE_GET_MPU_CONFIG_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_MPU_CONFIG_RESULT", device, mpuconfigresult, mpuconfigresult.mRet);
		}else if(header == 0x55){
				broadcastSetter("com.ralvinor.bleframework.GLANCE_RESET_STATIONARY_COUNT_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_RESET_STATIONARY_COUNT_RESULT", device, mProtocol.parseReplyResetStationaryCount(data, currentProtocolVer));
		}else if(header == 0x57){
				// The NOR flash timestamp reuses the date-time result type and broadcaster, under
				// its own action.
				dateret = mProtocol.parseReplyGetNorFlashTimestamp(data, currentProtocolVer);
				broadcastGetDateTime("com.ralvinor.bleframework.GLANCE_GET_NOR_FLASH_TIMESTAMP_RESPONSE", 
						device,dateret, dateret.mRet);
		}else if(header == 0x58){
				broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_POSTURE_MOUNT_MODE_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_SET_POSTURE_MOUNT_MODE_RESULT", device, mProtocol.parseReplySetPostureMountMode(data, currentProtocolVer));
		}else if(header == 0x59){
				ret = mProtocol.parseReplyGetPostureMountMode(data, currentProtocolVer);
				broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_POSTURE_MOUNT_MODE_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_POSTURE_MOUNT_MODE_RESULT", device, ret.mValue, ret.mRet);
		}else if(header == 0x5A){
				ret = mProtocol.parseReplyGetExactVoltage(data, currentProtocolVer);
				broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_EXACT_VOLTAGE_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_EXACT_VOLTAGE_RESULT", device, ret.mValue, ret.mRet);
		}else if(header == 0x5B){
				ret = mProtocol.parseReplyGetMPUZ_Axis(data, currentProtocolVer);
				broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_MPU_Z_AXIS_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_MPU_Z_AXIS_RESULT", device, ret.mValue, ret.mRet);
		}else if(header == 0x5C){
				ret = mProtocol.parseReplyGetCanReadJedec(data, currentProtocolVer);
				broadcastGetInteger("com.ralvinor.bleframework.GLANCE_GET_CAN_READ_JEDEC_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_CAN_READ_JEDEC_RESULT", device, ret.mValue, ret.mRet);
		}else if(header == 0x60){
					broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_USER_DATA_1_ALARM_RESPONSE",
					"com.ralvinor.bleframework.EXTRA_SET_USER_DATA_1_ALARM_RESULT", device, mProtocol.parseReplysetUserDataAlarmPacket(data, currentProtocolVer));
		}else if(header == 0x61){
				userData1AlarmResult = mProtocol.parseReplyGetUserDataAlarmPacket(data, currentProtocolVer);
				broadcastGetUserDataAlarm("com.ralvinor.bleframework.GLANCE_GET_USER_DATA_1_ALARM_RESPONSE",
							 "com.ralvinor.bleframework.EXTRA_GET_USER_DATA_1_ALARM_RESULT", device, userData1AlarmResult.mAlarmResult, userData1AlarmResult.mRet);
		}else if(header == 0X62){
					broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_USER_DATA_2_PROFILE_RESPONSE",
							"com.ralvinor.bleframework.EXTRA_SET_USER_DATA_2_PROFILE_RESULT", device,
							mProtocol.parseReplySetUserData2ProfilePacket(data, currentProtocolVer));
		}else if(header == 0x63){
					userData2profileresult = mProtocol.parseReplyGetUserData2ProfilePacket(data, currentProtocolVer);
					broadcastGetUserDataProfile("com.ralvinor.bleframework.GLANCE_GET_USER_DATA_2_PROFILE_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_USER_DATA_2_PROFILE_RESULT", device, userData2profileresult.mUserData2Profile, userData2profileresult.mRet);
		}else if(header == 0X64){
				broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_USER_DATA_3_GOAL_RESPONSE",
					"com.ralvinor.bleframework.EXTRA_SET_USER_DATA_3_GOAL_RESULT", device,mProtocol.parseReplySetUserDataGoalPacket(data, currentProtocolVer));
		}else if(header == 0x65){
					userData3GoalResult = mProtocol.parseReplyGetUserDataGoalPacket(data, currentProtocolVer);
					broadcastGetUserDataGoal("com.ralvinor.bleframework.GLANCE_GET_USER_DATA_3_GOAL_RESPONSE",
						"com.ralvinor.bleframework.EXTRA_GET_USER_DATA_3_GOAL_RESULT", device, userData3GoalResult.mUserData3Goal, userData3GoalResult.mRet);
		}
    }
}
