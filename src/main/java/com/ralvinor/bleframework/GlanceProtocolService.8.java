package com.ralvinor.bleframework;

import android.bluetooth.BluetoothDevice;
import java.nio.ByteBuffer;

/**
 * Builds command frames for a device, with the first byte as the opcode, and sends them through
 * writeUARTData. Each public command returns an int status. It returns 2 for rejected arguments,
 * 13 when the address's working protocol version is above 1, and 5, 6, 8 or 10 for the checks
 * named in each method. Otherwise it returns whatever writeUARTData returns.
 */
public class GlanceProtocolService extends BluetoothLeService {

    private final MyHandler mHandler;
    protected final GlanceDeviceList mGlanceDeviceList;


    /**
     * Hour, minute, second and enable are range-checked, but nTH is not. Only its low 8 bits are
     * sent, so 256 goes out as 0.
     */
    public int setAlarm(String address, int hour, int min, int second, int enable, int nTH) {
        byte[] data = new byte[6];

        if ((hour < 0) || (hour > 23) ||  (min < 0) || (min > 59) ||  (second < 0) || (second > 59) ||
                       (enable < 0) || (enable > 1))  {
            return 2;
        }

        data[0] = 66;
        data[1] = (byte)(hour & 0xff);
        data[2] = (byte)(min & 0xff);
        data[3] = (byte)(second & 0xff);
        data[4] = (byte)(enable & 0xff);
        data[5] = (byte)(nTH & 0xff);
        // A frame is written only while the working protocol version for this address is 1 or
        // below. Any higher version returns 13 and sends nothing. Argument checks run first, so
        // bad input returns 2 whatever the version is.
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getAlarm(String address, int nTH) {

        Log.d("GlanceProtocolService", "getAlarm address:" + address);
        byte[] data = new byte[2];
        data[0] = 67;
        // nTH is cut to a byte without any range check.
        data[1] =  (byte)nTH;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int resetColdBootCount(String address)
    {
        Log.d("GlanceProtocolService", "resetColdBootCount:" + address);
        byte[] data = new byte[1];
        data[0] = 35;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getColdBootCount(String address)    {
        Log.d("GlanceProtocolService", "getColdBootCount:" + address);
        byte[] data = new byte[1];
        data[0] = 36;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int setIsCaled(String address, boolean isCaled) {
        Log.d("GlanceProtocolService", "setIsCaled:" + address);
        byte[] data = new byte[2];
        data[0] = 43;
        // true is sent as 1, false as 0.
        data[1] = (byte) (isCaled ? 1 : 0);
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int requestProtocolVersion(String address) {
        Log.d("GlanceProtocolService", "requestProtocolVersion:" +  address);
        byte  data[] = {0};
        // Unlike the other commands, this one needs a version of at least 1 and has no upper
        // limit. Below 1 it returns 8 without writing. The frame is a single 0 byte.
        if (getCurrentWorkingProtocolVersion(address) >= 1) {
            GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
            if (glanceDevice == null) {
                return 5;
            }
            // The flag is set before the write and stays set even if writeUARTData fails.
            glanceDevice.setRequestingProtocolVersion();
            return writeUARTData(address, data);
        }
        return 8;
    }


    public int getProRunLogData(String address)
    {
        Log.d("GlanceProtocolService", "getProRunLogData address:" + address);
        byte[] data = new byte[3];
        data[0] = 21;
        // The request starts at sequence 0, written as low byte then high byte.
        data[1] = 0;
        data[2] = 0;
        // The version check runs before the device lookup, so on a newer protocol an unknown
        // address returns 13, not 6. This entry point returns 6 for a missing device, while the
        // sequence variants return 5.
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return 13;
        }
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            return 6;
        }

        glanceDevice.setRequestGetProRunLogData();

        return writeUARTData(address, data);
    }

    private int getProRunLOGDataInternal(String address, int nSequence) {
        Log.d("GlanceProtocolService", "getProRunLOGDataInternal address=" + address);
        GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
        if (device == null) {
            Log.e("GlanceProtocolService", "getProRunLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return 5;
        }

        if ((nSequence < 0) || (nSequence > 0xFFFF)) {
            return 2;
        }

        byte[] data = new byte[3];
        data[0] = 21;
        // The sequence is sent as a little-endian 16-bit value, which is why it must stay within 0
        // to 0xFFFF. For example, 0x1234 is sent as 0x34 then 0x12.
        data[1] = (byte) (nSequence & 0xFF);
        data[2] = (byte) ((nSequence >> 8) & 0xFF);
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return 13;
        }

        // receivedUartSentResponse runs before the write, and the timestamp is updated with 10000L
        // right after it, whether or not the write succeeded.
        device.receivedUartSentResponse();
        int retVal = writeUARTData(address, data);
        device.updateUartSentTimeStamp(10000L);

        // Removing any pending 1000 message first leaves at most one queued. Back-to-back requests
        // therefore push it another 1000 ms out instead of stacking up.
        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessageDelayed(1000, 1000L);
        return retVal;
    }


    public int getPostureLogData(String address) {

        Log.d("GlanceProtocolService", "getPostureLogData address:" + address);
        byte[] data = new byte[3];
        data[0] = 26;
        data[1] = 0;
        data[2] = 0;
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return 13;
        }
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            return 6;
        }

        glanceDevice.setRequestGetPostureLogData();
        return writeUARTData(address, data);
    }


    private int getPostureLOGDataInternal(String address, int nSequence) {
        Log.d("GlanceProtocolService", "getPostureLOGDataInternal address=" + address);
        GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
        if (device == null) {
            Log.e("GlanceProtocolService", "getPostureLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return 5;
        }

        if ((nSequence < 0) || (nSequence > 0xFFFF)) {
            return 2;
        }

        byte[] data = new byte[3];
        data[0] = 26;
        data[1] = (byte) (nSequence & 0xFF);
        data[2] = (byte) ((nSequence >> 8) & 0xFF);
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return 13;
        }

        // Same ordering as getProRunLOGDataInternal: mark the response received, write, update the
        // timestamp, then reschedule message 1000.
        device.receivedUartSentResponse();
        int retVal = writeUARTData(address, data);
        device.updateUartSentTimeStamp(10000L);

        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessageDelayed(1000, 1000L);
        return retVal;
    }


     public int ackGetProRunLogData(String address)
     {
         Log.d("GlanceProtocolService", "ackGetProRunLogData  address:" + address);
         GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
         if (device ==  null) {
             return 5;
         }

         byte[]  ack = device.getAckProRunTimeStamp();
         if (ack == null) {
             return 10;
         }

         byte[] data = new byte[9];
         data[0] = 22;
         // Only the first four bytes of the stored timestamp are copied. A stored array shorter
         // than four bytes makes System.arraycopy throw an IndexOutOfBoundsException. Bytes 5 to 8
         // stay zero.
         System.arraycopy(ack,0,data,1,4);
         data[5] = 0;
         data[6] = 0;
         data[7] = 0;
         data[8] = 0;
         return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
     }


    public int ackGetPostureLogData(String address)
    {
        Log.d("GlanceProtocolService", "ackGetPostureLogData  address:" + address);

        GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
        if (device ==  null) {
            return 5;
        }

        byte[]  ack = device.getAckPostureTimeStamp();
        if (ack == null) {
            return 10;
        }

        byte[] data = new byte[17];
        data[0] = 27;
        // This is the same 4-byte copy as the ProRun ack, but this frame is 17 bytes long, with
        // bytes 5 to 16 zero.
        System.arraycopy(ack,0,data,1,4);
        data[5] = 0;
        data[6] = 0;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0;
        data[10] = 0;
        data[11] = 0;
        data[12] = 0;
        data[13] = 0;
        data[14] = 0;
        data[15] = 0;
        data[16] = 0;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getDebugLogData(String address) {
        Log.d("GlanceProtocolService", "getDebugLogData address:" + address);
        byte[] data = new byte[3];
        data[0] = 44;
        data[1] = 0;
        data[2] = 0;

        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return 13;
        }

        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            return 6;
        }

        glanceDevice.setRequestGetDebugLogData();

        return writeUARTData(address, data);
    }


    private int getDebugLOGDataInternal(String address, int nSequence) {
        Log.d("GlanceProtocolService", "getDebugLOGDataInternal address=" + address);
        GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
        if (device == null) {
            Log.e("GlanceProtocolService", "getDebugLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return 5;
        }

       if ((nSequence < 0) || (nSequence > 0xFFFF)) {
            return 2;
        }

        byte[] data = new byte[3];
        data[0] = 44;
        data[1] = (byte) (nSequence & 0xFF);
        data[2] = (byte) ((nSequence >> 8) & 0xFF);
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return 13;
        }

        // Same ordering as getProRunLOGDataInternal: mark the response received, write, update the
        // timestamp, then reschedule message 1000.
        device.receivedUartSentResponse();
        int retVal = writeUARTData(address, data);
        device.updateUartSentTimeStamp(10000L);

        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessageDelayed(1000, 1000L);
        return retVal;
    }


    public int clearDebugLOGData(String address) {
        Log.d("GlanceProtocolService", "clearDebugLOGData address:" + address);
        byte[] data = new byte[1];
        data[0] = 45;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int sendDummyCommand(String address)
    {
        Log.d("GlanceProtocolService", "sendDummyCommand:" +  address);
        byte[] data = new byte[2];
        // Only the opcode is set. The second byte stays 0 because new Java arrays are zero-filled.
        data[0] = (byte) 0xef;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);

    }

    public int setAppConnectFinsih(String address, int nFinished)
     {
          Log.d("GlanceProtocolService", "setAppConnectFinsih:" + address);
          if ((nFinished < 0) || (nFinished > 1))  {
              return 2;
          }
          byte[] data = new byte[2];
          data[0] = 12;
          data[1] = (byte) nFinished;
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }

    public int setAge(String address, int nAge) {
       // This is the same 5 to 99 range that setUserDataProfile applies to mAge.
       if ((nAge < 5) || (nAge > 99)) {
           return 2;
       }
       byte[] data = new byte[2];
       data[0] = 50;
       data[1] = (byte) nAge;
       return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
   }

    public int getAge(String address) {
       byte[] data = new byte[1];
       data[0] = 51;
       return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
   }

    public int setGender(String address, int nGender) {
       if ((nGender < 0) || (nGender > 1)) {
           return 2;
       }
       byte[] data = new byte[2];
       data[0] = 48;
       data[1] = (byte) nGender;
       return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
   }

    public int getGender(String address) {
       byte[] data = new byte[1];
       data[0] = 49;
       return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
   }

    public int setHandArise(String address, int nEnable) {
       if ((nEnable < 0) || (nEnable > 1)) {
           return 2;
       }
       byte[] data = new byte[2];
       data[0] = 68;
       data[1] = (byte)nEnable;
       return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
   }

   public int getHandArise(String address) {
       byte[] data = new byte[1];
       data[0] = 69;
       return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
   }

    public int setStepGoal(String address, int nStepGoal)
    {
        if ((nStepGoal < 1000) || (nStepGoal > 65535)) {
            return 2;
        }

        byte[] data = new byte[3];
        // ByteBuffer writes big-endian, so arr[3] is the least significant byte and arr[2] the
        // next one. The frame therefore carries the goal little-endian: 10000 (0x2710) gives
        // data[1] = 0x10 and data[2] = 0x27. The range check keeps the value inside 16 bits, so
        // nothing is cut off.
        final ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
        byte[] arr = buffer.putInt(nStepGoal).array();
        data[0] = 62;
        data[1] = arr[3];
        data[2] = arr[2];
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getStepGoal(String address) {

        byte[] data = new byte[1];
        data[0] = 63;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int getFirmwareId(String address) {
        byte[] data = new byte[1];
        data[0] = 2;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int setProRunAutoDetectOn(String address, int enable) {
        Log.d("GlanceProtocolService", "setProRunAutoDetectOn:" + address +"," +enable);
        if ((enable < 0) || (enable > 1)) {
            return  2;
        }
        byte[] data = new byte[2];
        data[0] = 70;
        data[1] = (byte) enable;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getProRunAutoDetectOn(String address) {
        byte[] data = new byte[1];
        data[0] = 71;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int setActivityGoal(String address, int nActivityIndex, int nGoal) {
        if ((nActivityIndex < 0) || (nActivityIndex > 5) ) {
            return 2;
        }
        byte[] data = new byte[4];
        // This uses the same little-endian 16-bit packing as setStepGoal, but nGoal is not
        // range-checked, so only its low 16 bits are sent. For example, 70000 (0x11170) goes out
        // as 0x1170, which is 4464.
        final ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);
        byte[] arr = buffer.putInt(nGoal).array();
        data[0] = 72;
        data[1] = (byte)nActivityIndex;
        data[2] = arr[3];
        data[3] = arr[2];
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getActivityGoal(String address, int nActivityIndex) {
        byte[] data = new byte[2];
        data[0] = 73;
        // Unlike setActivityGoal, this does not check nActivityIndex; it is cut to a byte as
        // given.
        data[1] = (byte)nActivityIndex;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int setMainGoal(String address, int nGoalIndex) {
        if ((nGoalIndex < 0) || (nGoalIndex > 5) ) {
            return  2;
        }
        byte[] data = new byte[2];
        data[0] = 74;
        data[1] = (byte)nGoalIndex;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getMainGoal(String address) {
        byte[] data = new byte[1];
        data[0] = 75;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int setMPUMode(String address, int nMode)
    {
        // nMode is not checked, so only its low 8 bits are sent.
        byte[] data = new byte[2];
        data[0] = 47;
        data[1] = (byte) nMode;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getMPUMode(String address)    {
        byte[] data = new byte[1];
        data[0] = 46;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int resetStationaryCount(String address)
    {
        byte[] data = new byte[1];
        data[0] = 85;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int getNorFlashTimestamp(String address)
    {
        byte[] data = new byte[1];
        data[0] = 87;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int setPostureMountMode(String address, int nMode)
    {
        // nMode is not checked, so only its low 8 bits are sent.
        byte[] data = new byte[2];
        data[0] = 88;
        data[1] = (byte) nMode;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int getPostureMountMode(String address) {
        byte[] data = new byte[1];
        data[0] = 89;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getExactVoltage(String address) {
        // A two-byte frame whose second byte is always 0. getMPUZ_Axis and getCanReadJedec build
        // their frames the same way.
        byte[] data = new byte[2];
        data[0] = 90;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getMPUZ_Axis(String address) {
        byte[] data = new byte[2];
        data[0] = 91;
        return  (1 < getCurrentWorkingProtocolVersion(address)) ? 13  : writeUARTData(address, data);
    }

    public int getCanReadJedec(String address) {
        byte[] data = new byte[2];
        data[0] = 92;
        return  (1 < getCurrentWorkingProtocolVersion(address)) ? 13  : writeUARTData(address, data);
    }


    public int getSPIWhoami(String address)
      {
          byte[] data = new byte[1];
          data[0] = 80;
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }

      public int getNorFlashDataSize(String address)
      {
          byte[] data = new byte[1];
          data[0] = 81;
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }


      public int getNorFlashData(String address)
      {
          byte[] data = new byte[1];
          data[0] = 82;
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }

      public int getSupportedStreamMode(String address) {
          byte[] data = new byte[1];
          data[0] = 83;
          return  (1 < getCurrentWorkingProtocolVersion(address)) ? 13  : writeUARTData(address, data);
      }


      public int getMpuConfig(String address)
      {
          byte[] data = new byte[1];
          data[0] = 84;
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }

      public int setUserDataAlarm(String address, GlanceStatus.AlarmResult alarm) {
          byte[] data = new byte[17];
          data[0] = 96;
          // None of these fields are range-checked. Each of the four alarms is sent as hour,
          // minute, second and enable, each cut to its low 8 bits. mAlarm must have at least four
          // entries, or the indexing throws.
          data[1] = (byte) alarm.mAlarm[0].mHour;
          data[2] = (byte) alarm.mAlarm[0].mMin;
          data[3] = (byte) alarm.mAlarm[0].mSecond;
          data[4] = (byte) alarm.mAlarm[0].mEnable;

          data[5] = (byte) alarm.mAlarm[1].mHour;
          data[6] = (byte) alarm.mAlarm[1].mMin;
          data[7] = (byte) alarm.mAlarm[1].mSecond;
          data[8] = (byte) alarm.mAlarm[1].mEnable;

          data[9] = (byte) alarm.mAlarm[2].mHour;
          data[10] = (byte) alarm.mAlarm[2].mMin;
          data[11] = (byte) alarm.mAlarm[2].mSecond;
          data[12] = (byte) alarm.mAlarm[2].mEnable;

          data[13] = (byte) alarm.mAlarm[3].mHour;
          data[14] = (byte) alarm.mAlarm[3].mMin;
          data[15] = (byte) alarm.mAlarm[3].mSecond;
          data[16] = (byte) alarm.mAlarm[3].mEnable;
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }


      public int getUserDataAlarm(String address) {
          byte[] data = new byte[1];
          data[0] = 97;
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }

     public int setUserDataProfile(String address, GlanceStatus.UserData2Profile profile) {
         // Any out-of-range field rejects the whole profile with 2 before anything is built or
         // sent.
         if ((profile.mAge < 5) || (profile.mAge > 99)) {
             return 2;
         }

         if ((profile.mHeight < 1) || (profile.mHeight > 65535)) {
             return 2;
         }

         if ((profile.mWeight < 1) || (profile.mWeight > 65535)) {
             return 2;
         }

         if ((profile.mMainGoal < 0) || (profile.mMainGoal > 5)) {
             return 2;
         }

         if ((profile.mOledBrightness < 0) || (profile.mOledBrightness > 3)) {
             return 2;
         }

         if ((profile.mCaloriesGoal < 1) || (profile.mCaloriesGoal > 65535)) {
             return 2;
         }

         if ((profile.mStepGoal < 1) || (profile.mStepGoal > 65535)) {
             return 2;
         }

         byte[] data = new byte[17];
         data[0] = 98;
         // Every 16-bit field in this frame is little-endian, low byte first. For example, a
         // weight of 700 (0x02BC) is sent as 0xBC, 0x02.
         data[1] = (byte) (profile.mWeight & 0xff);
         data[2] = (byte) ((profile.mWeight >> 8) & 0xff);

         data[3] = (byte) (profile.mHeight & 0xff);
         data[4] = (byte) ((profile.mHeight >> 8) & 0xff);

         data[5] = (byte) profile.mAge;
         data[6] = 0;
         data[7] = 0;
         data[8] = 0;
         data[9] = 0;
         data[10] = 0;       //spcae
         // The main goal is split across two bytes. Its low two bits go into bits 7-6 here, and
         // bit 2 goes into bit 0 of byte 12. For a main goal of 5 (binary 101), this byte becomes
         // 0x40 and byte 12 gets bit 0 set.
         data[11] = (byte) (((profile.mMainGoal & 0x3) << 6) & 0xff);

         // bit flags: gender, unit, time format, view watch, brightness, main goal high bit, auto-detect
         byte otherSettings = (byte) 0;
         // Each of these flags is set only when its field is exactly 1. Any other value leaves the
         // bit clear, since these fields are not range-checked.
         otherSettings |= (byte) ((profile.mGender == 1) ? (1 << 7) : 0x0);
         otherSettings |= (byte) ((profile.mUnit == 1) ? (1 << 6) : 0x0);
         otherSettings |= (byte) ((profile.mTimeFormat == 1) ? (1 << 5) : 0x0);
         otherSettings |= (byte) ((profile.mViewWatch == 1) ? (1 << 4) : 0x0);
         // Brightness 0 to 3 occupies bits 3-2, so brightness 3 adds 0x0C.
         otherSettings |= (byte) (((profile.mOledBrightness & 0x3) << 2) & 0xff);
         otherSettings |= (byte) (((profile.mMainGoal & (1 << 2)) >> 2) & 0xff);
         otherSettings |= (byte) ((profile.mAutoDetectProrun == 1) ? (1 << 1) : 0x0);
         data[12] = otherSettings;
         data[13] = (byte) (profile.mCaloriesGoal & 0xff);
         data[14] = (byte) ((profile.mCaloriesGoal >> 8) & 0xff);
         data[15] = (byte) (profile.mStepGoal & 0xff);
         data[16] = (byte) ((profile.mStepGoal >> 8) & 0xff);
         return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
     }

    public int getUserDataProfile(String address) {
        byte[] data = new byte[1];
        data[0] = 99;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

      public int setUserDataGoal(String address, GlanceStatus.UserData3Goal goal) {
          if ((goal.mWalkDistanceGoal < 1) || (goal.mWalkDistanceGoal > 65535)) {
              return 2;
          }

          if ((goal.mWalkDurationGoal < 1) || (goal.mWalkDurationGoal > 65535)) {
              return 2;
          }

          if ((goal.mRunDistanceGoal < 1) || (goal.mRunDistanceGoal > 65535)) {
              return 2;
          }

          if ((goal.mRunDurationGoal < 1) || (goal.mRunDurationGoal > 65535)) {
              return 2;
          }
          byte[] data = new byte[9];
          data[0] = 100;
          // Four 16-bit little-endian values, each limited to 1-65535 above, in this order: walk
          // distance, walk duration, run distance, run duration.
          data[1] = (byte) (goal.mWalkDistanceGoal & 0xff);
          data[2] = (byte) ((goal.mWalkDistanceGoal >> 8) & 0xff);
          data[3] = (byte) (goal.mWalkDurationGoal & 0xff);
          data[4] = (byte) ((goal.mWalkDurationGoal >> 8) & 0xff);

          data[5] = (byte) (goal.mRunDistanceGoal & 0xff);
          data[6] = (byte) ((goal.mRunDistanceGoal >> 8) & 0xff);
          data[7] = (byte) (goal.mRunDurationGoal & 0xff);
          data[8] = (byte) ((goal.mRunDurationGoal >> 8) & 0xff);
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }

     public int getUserDataGoal(String address) {
          byte[] data = new byte[1];
          data[0] = 101;
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }




    public interface OnUartReceivedListener {

        void uartDataReceived(BluetoothDevice bluetoothDevice, Object object , GlanceStatus.StreamType streamType);
    }

    /**
     * The field is static, so a single listener is shared by every instance of this service. Each
     * set call replaces the previous listener.
     */
    private static OnUartReceivedListener OnUartReceivedListener;


    public void setOnUartReceivedListener(OnUartReceivedListener listener) {
        OnUartReceivedListener = listener;
    }


}
