package com.ralvinor.bleframework;

import android.util.Log;

/**
 * Each parser checks that byte 0 echoes its command code. In part 1, byte 1 is a status where 0
 * means success and any other value goes through parseErrorResponse. Part -1 is the handshake and
 * part 0 the first packet.
 */
class GlanceProtocol extends Protocol {

  private static final String TAG = GlanceProtocol.class.getSimpleName();
  /**
   * This is the outer instance needed to create the non-static result classes returned by the
   * parsers.
   */
  protected final GlanceStatus mGlanceStatus = new GlanceStatus();

  public GlanceStatus.MpuConfigResult parseReplyGetMPUConfig(byte[] buffer, int part) {
    GlanceStatus.MpuConfigResult mResult = mGlanceStatus.new MpuConfigResult();
    // A null buffer or a wrong command code is reported as ERROR_INCORRECT_RESPONSE_LEN. The
    // buffer length is never checked, so part 1 must carry at least 7 bytes.
    if (buffer == null || buffer[0] != 84) {
      Log.e(TAG, "parseReplyGetMPUConfig error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
      return mResult;
    }
    switch (part) {
        case -1:                  /* handshake */
        case 0:                   /* first packet */
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            break;
        case 1:
            if (buffer[1] == 0) {
                // Bit 7 of byte 2 flags low power and bit 6 flags a gyro. The other bits are not
                // read.
                mResult.mIsLowPower = (buffer[2] & 0x80) == 0 ? false : true;
                mResult.mHasGyro = (buffer[2] & 0x40) == 0 ? false : true;
                // The frequency is an unsigned 16-bit little-endian value. For example, 0xE8, 0x03
                // gives 1000.
                mResult.mFrequency = (buffer[3] & 0xFF) | ((buffer[4] & 0xFF)<<8 );
                mResult.mAccelScale = buffer[5];
                // Byte 6 is a step count of 250, taken as a signed byte. For example, 2 gives 500.
                mResult.mGyroScale = buffer[6] * 250;
                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            }  else {
                Log.e(TAG, "parseReplyGetMPUConfig Device returns error=" + buffer[1]);
                mResult.mRet = parseErrorResponse(buffer[1]);
            }
          break;
            default :
            Log.e(TAG, "parseReplyGetMPUConfig ERROR_COMMAND_NOT_SUPPORTED");
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            break;
    }
    return mResult;
  }
  
  public GlanceStatus.DateTime parseReplyGetNorFlashTimestamp(byte[] buffer, int part) {
    GlanceStatus.DateTime mResult = mGlanceStatus.new DateTime();
    // When the code is not 87, mRet is left as DateTime initialised it. Unlike most replies here,
    // handshake and first packets are reported as not supported.
    if (buffer[0] == 87) {
        switch (part) {
            case -1:                  /* handshake */
            case 0:                   /* first packet */
                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
            case 1:
                if (buffer[1] == 0) {
                    // The fields are copied as raw signed bytes. The year fits in a single byte.
                    mResult.mYear = buffer[2];
                    mResult.mMonth = buffer[3];
                    mResult.mDay = buffer[4];
                    mResult.mHour = buffer[5];
                    mResult.mMin = buffer[6];
                    mResult.mSecond = buffer[7];
                    mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplyGetMPUConfig Device returns error=" + buffer[1]);
                    mResult.mRet = parseErrorResponse(buffer[1]);
                }
                break;
            default :
                Log.e(TAG, "parseReplyGetMPUConfig ERROR_COMMAND_NOT_SUPPORTED");
                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }
    }
    return mResult;
  }

  public GlanceStatus.ErrorResponse parseReplySetPostureMountMode(byte[] buffer, int part) {
      GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      // A null buffer or a wrong command code gives ERROR_UNKNOWN here, not a length error.
      if (buffer == null || buffer[0] != 88) {
          Log.e(TAG, "parseReplaySetPostureMountMode error");
          return mRet;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packet */
              mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                  Log.e(TAG, "parseReplaySetPostureMountMode Device returns error=" + buffer[1]);
                  mRet = parseErrorResponse(buffer[1]);
              }
              break;
          default :
              Log.e(TAG, "parseReplaySetPostureMountMode ERROR_COMMAND_NOT_SUPPORTED");
              mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mRet;
  }

  public GlanceStatus.IntegerResult parseReplyGetPostureMountMode(byte[] buffer, int part) {
      GlanceStatus.IntegerResult mResult = mGlanceStatus.new IntegerResult();
      mResult.mValue = -1;
      boolean background_preparation_return_ok = false;
      // Part 0 or -1 expects 2 bytes and part 1 expects 3. Any other part fails the check below as
      // a length error.
      switch (part) {
          case -1:                  /* handshake */
          case 0:                  /* first packet */
              background_preparation_return_ok = (buffer.length == 2);
              break;
          case 1:
              background_preparation_return_ok = (buffer.length == 3);
              break;
      }

      if (buffer == null || !background_preparation_return_ok || buffer[0] != 89) {
          Log.e(TAG, "parseReplyGetPostureMountMode error");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
          return mResult;
      }

    // Handshake and first packets pass the length check but still end in the default branch as
    // ERROR_COMMAND_NOT_SUPPORTED.
    switch (part) {
      case 1:
        if (buffer[1] == 0) {
            mResult.mValue = buffer[2];
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
        } else {
            Log.e(TAG, "parseReplyGetPostureMountMode Device returns error=" + buffer[1]);
            mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default:
          Log.e(TAG, "parseReplyGetPostureMountMode ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  public GlanceStatus.IntegerResult parseReplyGetExactVoltage(byte[] buffer,int part) {
    // This uses a new GlanceStatus as the outer instance, not mGlanceStatus. mValue stays -1
    // unless part 1 reports success.
    GlanceStatus.IntegerResult mResult = (new GlanceStatus()).new IntegerResult();
    mResult.mValue = -1;
    if (buffer == null || buffer[0] != 90) {
      Log.e(TAG, "parseReplyGetExactVoltage error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      return mResult;
    }

    // Only part 1 is parsed. Handshake and first packets end as ERROR_COMMAND_NOT_SUPPORTED.
    switch (part) {
      case 1:
        if (buffer[1] == 0) {
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
          // This is an unsigned 16-bit little-endian value. For example, 0x34, 0x12 gives 4660.
          // The result is never negative.
          mResult.mValue = ((buffer[2] & 0xFF) | ((buffer[3] & 0xFF) << 8))&0xFFFF;
        } else {
          Log.e(TAG, "parseReplyGetExactVoltage Device returns error=" + buffer[1]);
          mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default:
          Log.e(TAG, "parseReplyGetExactVoltage ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  public GlanceStatus.IntegerResult parseReplyGetMPUZ_Axis(byte[] buffer,int part) {
    GlanceStatus.IntegerResult mResult = (new GlanceStatus()).new IntegerResult();
    mResult.mValue = -1;
    if (buffer == null || buffer[0] != 91) {
      Log.e(TAG, "parseReplyGetMPUZ_Axis error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      return mResult;
    }

    // Only part 1 is parsed. Any other part reports ERROR_COMMAND_NOT_SUPPORTED and mValue stays
    // -1.
    switch (part) {
      case 1:
        if (buffer[1] == 0) {
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
          // The high byte is not masked, so it sign-extends and the value is a signed 16-bit
          // little-endian number. For example, bytes 0x10, 0xFF give 0xFFFFFF10, which is -240.
          mResult.mValue = (buffer[2] & 0xFF) | (buffer[3] << 8);
        } else {
          Log.e(TAG, "parseReplyGetMPUZ_Axis Device returns error=" + buffer[1]);
          mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default:
          Log.e(TAG, "parseReplyGetMPUZ_Axis ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  public GlanceStatus.IntegerResult parseReplyGetCanReadJedec(byte[] buffer,int part) {
    GlanceStatus.IntegerResult mResult = (new GlanceStatus()).new IntegerResult();
    mResult.mValue = -1;
    if (buffer == null || buffer[0] != 92) {
      Log.e(TAG, "parseReplyGetCanReadJedec error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      return mResult;
    }

    // Only part 1 is parsed. Byte 2 is returned as a signed byte.
    switch (part) {
      case 1:
        if (buffer[1] == 0) {
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
          mResult.mValue = buffer[2];
        } else {
          Log.e(TAG, "parseReplyGetCanReadJedec Device returns error=" + buffer[1]);
          mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default:
      Log.e(TAG, "parseReplyGetCanReadJedec ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  public GlanceStatus.ErrorResponse parseReplyResetStationaryCount(byte[] buffer, int part) {
      GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      // A null buffer or a wrong command code gives ERROR_UNKNOWN. Parts -1 and 0 are accepted
      // without reading a status byte.
      if (buffer == null || buffer[0] != 85) {
          Log.e(TAG, "parseReplyResetStationaryCount error");
          return mRet;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packet */
              mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                  Log.e(TAG, "parseReplyResetStationaryCount Device returns error=" + buffer[1]);
                  mRet = parseErrorResponse(buffer[1]);
              }
              break;
          default :
              Log.e(TAG, "parseReplyResetStationaryCount ERROR_COMMAND_NOT_SUPPORTED");
              mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mRet;
  }

  public GlanceStatus.IntegerResult parseReplyGetNorFlashDataSize(byte[] buffer, int part) {
      GlanceStatus.IntegerResult mResult = mGlanceStatus.new IntegerResult();
      // A null buffer or a wrong command code is reported as ERROR_INCORRECT_RESPONSE_LEN. Parts
      // -1 and 0 succeed with mValue left unset.
      if (buffer == null || buffer[0] != 81) {
          Log.e(TAG, "parseReplyGetNorFlashDataSize error");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
          return mResult;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packets */
              mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  // This is an unsigned 32-bit little-endian value in an int. For example, 00 10
                  // 00 00 gives 4096. If the top bit of byte 5 is set, the result is negative.
                  mResult.mValue = ((buffer[2] & 0xFF) << 0) | ((buffer[3] & 0xFF) << 8) | ((buffer[4] & 0xFF) << 16) | ((buffer[5] & 0xFF) << 24);
                  mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                Log.e(TAG, "parseReplyGetNorFlashDataSize Device returns error=" + buffer[1]);
                mResult.mRet = parseErrorResponse(buffer[1]);
              }
              break;
          default :
            Log.e(TAG, "parseReplyGetNorFlashDataSize ERROR_COMMAND_NOT_SUPPORTED");
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mResult;
  }

  public GlanceStatus.ErrorResponse parseReplyGetNorFlashData(byte[] buffer, int part) {
      GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      // Only the status byte of part 1 is checked. No payload is parsed here.
      if (buffer == null || buffer[0] != 82) {
          Log.e(TAG, "parseReplyGetNorFlashData error");
          return mRet;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packet */
              mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                  Log.e(TAG, "parseReplyGetNorFlashData Device returns error=" + buffer[1]);
                  mRet = parseErrorResponse(buffer[1]);
              }
              break;
          default :
              Log.e(TAG, "parseReplyGetNorFlashData ERROR_COMMAND_NOT_SUPPORTED");
              mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mRet;
  }

  public GlanceStatus.SupportedStreamModeResult parseReplyGetSupportedStreamMode(byte[] buffer, int part) {
    GlanceStatus.SupportedStreamModeResult mResult = mGlanceStatus.new SupportedStreamModeResult();
    if (buffer == null || buffer[0] != 83) {
      Log.e(TAG, "parseReplyGetSPIPacket error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
      return mResult;
    }
    switch (part) {
        case -1:                  /* handshake */
        case 0:                   /* first packet */
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            break;
        case 1:
            if (buffer[1] == 0) {
                // Byte 2 is the count of bitmap bytes that follow. Bytes 3 through 2+count are
                // read. For example, count 2 with bytes 0xA0, 0x01 flags modes 0, 2 and 15,
                // provided the enum has that many values.
                int mModeArrayLen = buffer[2];
                int streamModeIndex = 0;
                // Each bit, MSB first, flags one stream mode in enum order
                for (int read_idx = 3; read_idx - 2 <= mModeArrayLen; read_idx++) {
                    int bit_mask = 0x80;
                    while (bit_mask > 0) {
                        // Bits beyond the last StreamMode value are ignored. Once the enum runs
                        // out, every later byte breaks out here straight away.
                        if (streamModeIndex >= GlanceStatus.StreamMode.values().length) {
                            break;
                        }

                        if ((buffer[read_idx] & bit_mask) != 0)
                            mResult.mSupportedList.add(GlanceStatus.StreamMode.values()[streamModeIndex]);
                        streamModeIndex++;
                        bit_mask >>= 1;
                    }
                }

                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
            } else {
                Log.e(TAG, "parseReplyGetSupportedStreamMode Device returns error=" + buffer[1]);
                mResult.mRet = parseErrorResponse(buffer[1]);
            }
          break;
        default :
            Log.e(TAG, "parseReplyGetSupportedStreamMode ERROR_COMMAND_NOT_SUPPORTED");
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
            break;
    }
    return mResult;
  }


  public GlanceStatus.IntegerResult parseReplyGetSPIWhoamiPacket(byte[] buffer, int part) {
    GlanceStatus.IntegerResult mResult = mGlanceStatus.new IntegerResult();
    mResult.mValue = -1;
    boolean background_preparation_return_ok = false;
    // The expected length depends on the packet. Handshake and first packet expect 2 bytes: the
    // code and the value. Part 1 expects 3 bytes: the code, the status and the value. Any other
    // part leaves the flag false and is reported as ERROR_INCORRECT_RESPONSE_LEN.
    switch (part) {
      case -1:                  /* handshake */
      case 0:                   /* first packet */
          background_preparation_return_ok = (buffer.length == 2);
        break;
      case 1:
                background_preparation_return_ok = (buffer.length == 3);
        break;
    }
    if (buffer == null || !background_preparation_return_ok || buffer[0] != 80) {
      Log.e(TAG, "parseReplyGetSPIPacket error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
      return mResult;
    }

    switch (part) {
      case -1:                  /* handshake */
      case 0:                  /* first packets */
        // In handshake and first packets there is no status byte, so byte 1 is taken as the value
        // itself.
        mResult.mValue = buffer[1];
        mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
        break;
      case 1:
        if (buffer[1] == 0) {
          mResult.mValue = buffer[2];
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
        } else {
          Log.e(TAG, "parseReplyGetSPIPacket Device returns error=" + buffer[1]);
          mResult.mRet = parseErrorResponse(buffer[1]);
        }
        break;
      default :
          Log.e(TAG, "parseReplyGetSPIPacket ERROR_COMMAND_NOT_SUPPORTED");
          mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  public GlanceStatus.UserData1AlarmResult parseReplyGetUserDataAlarmPacket(byte[] buffer, int part) {
    GlanceStatus.UserData1AlarmResult mResult = mGlanceStatus.new UserData1AlarmResult();
    // Only part 1 with exactly 18 bytes is accepted. That is the code, the status and then 4
    // alarms of 4 bytes each.
    boolean spi_return_ok = (part == 1) && (buffer.length == 18);

    if (buffer == null || !spi_return_ok || buffer[0] != 97) {
      Log.e(TAG, "parseReplyGetUserData2ProfilePacket error");
      mResult.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
      return mResult;
    }

    switch (part) {
        case 1:
            if (buffer[1] == 0) {
                // All bytes 0xFF means no alarms are stored
                boolean isEmpty = true;
                for (int i = 2; i < 18; i++) {
                    if (buffer[i] != (byte)0xFF) {
                        isEmpty = false;
                    }
                }

                // When every byte is 0xFF, the alarm fields keep the values they were created
                // with. Each block reads hour, minute, second and enable, starting at byte 2, each
                // masked to 0..255.
                if (!isEmpty){
                    mResult.mAlarmResult.mAlarm[0].mHour = buffer[2] & 0xFF;
                    mResult.mAlarmResult.mAlarm[0].mMin = buffer[3] & 0xFF;
                    mResult.mAlarmResult.mAlarm[0].mSecond = buffer[4] & 0xFF;
                    mResult.mAlarmResult.mAlarm[0].mEnable = buffer[5] & 0xFF;

                    mResult.mAlarmResult.mAlarm[1].mHour = buffer[6] & 0xFF;
                    mResult.mAlarmResult.mAlarm[1].mMin = buffer[7] & 0xFF;
                    mResult.mAlarmResult.mAlarm[1].mSecond = buffer[8] & 0xFF;
                    mResult.mAlarmResult.mAlarm[1].mEnable = buffer[9] & 0xFF;

                    mResult.mAlarmResult.mAlarm[2].mHour = buffer[10] & 0xFF;
                    mResult.mAlarmResult.mAlarm[2].mMin = buffer[11] & 0xFF;
                    mResult.mAlarmResult.mAlarm[2].mSecond = buffer[12] & 0xFF;
                    mResult.mAlarmResult.mAlarm[2].mEnable = buffer[13] & 0xFF;

                    mResult.mAlarmResult.mAlarm[3].mHour = buffer[14] & 0xFF;
                    mResult.mAlarmResult.mAlarm[3].mMin = buffer[15] & 0xFF;
                    mResult.mAlarmResult.mAlarm[3].mSecond = buffer[16] & 0xFF;
                    mResult.mAlarmResult.mAlarm[3].mEnable = buffer[17] & 0xFF;
                }
                mResult.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;

            } else {
                Log.e(TAG, "parseReplyGetUserData2ProfilePacket Device returns error=" + buffer[1]);
                mResult.mRet = parseErrorResponse(buffer[1]);
            }
            break;
        default :
            Log.e(TAG, "parseReplyGetUserData2ProfilePacket ERROR_COMMAND_NOT_SUPPORTED");
            mResult.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
        break;
    }
    return mResult;
  }

  public GlanceStatus.ErrorResponse parseReplysetUserDataAlarmPacket(byte[] buffer, int part) {
      GlanceStatus.ErrorResponse mRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
      boolean spi_return_ok = false;
      // Handshake and first packets carry only the command code, so they are 1 byte long. Part 1
      // adds the status byte, so it is 2 bytes.
      switch (part) {
          case -1:                  /* handshake */
          case 0:                   /* first packet */
              spi_return_ok = (buffer.length == 1);
              break;
          case 1:
              spi_return_ok = (buffer.length == 2);
              break;
      }
      if (buffer == null || !spi_return_ok || buffer[0] != 96) {
          Log.e(TAG, "parseReplysetUserDataAlarmPacket error");
          mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
          return mRet;
      }
      switch (part) {
          case -1:                  /* handshake */
          case 0:             /* first packet */
              mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              break;
          case 1:
              if (buffer[1] == 0) {
                  mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
              } else {
                  Log.e(TAG, "parseReplysetUserDataAlarmPacket Device returns error=" + buffer[1]);
                  mRet = parseErrorResponse(buffer[1]);
              }
              break;

          default :
              Log.e(TAG, "parseReplysetUserDataAlarmPacket ERROR_COMMAND_NOT_SUPPORTED");
              mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
              break;
      }
      return mRet;
  }

}
