package com.ralvinor.bleframework;

import android.util.Log;

/**
 * Parses device replies for the settings commands. Each parser validates length and the echoed
 * report command byte before reading any payload. Failures come back in the returned status rather
 * than as exceptions.
 */
class GlanceProtocol extends Protocol {

    private static final String TAG;

    /**
     * Results are inner-class instances created from this one GlanceStatus, so every parser builds
     * its result through the same holder.
     */
    protected final GlanceStatus mGlanceStatus = new GlanceStatus();

    /*
     * The parsers below take a reply type in cmd:
     *     -1 or 0 : reply without an error code byte
     *     1       : reply with an error code byte after the command byte
     *     other   : not supported
     */

    public GlanceStatus.TimeFormatResult parseReplyGetTimeFormatPacket(final byte[] response, int cmd) {
        boolean isValidResponse = false;
        GlanceStatus.TimeFormatResult timeFormatRes = mGlanceStatus.new TimeFormatResult();
        // TIME_FORMAT_TOTAL marks "no value". It stays in the result when validation fails, the
        // device reports an error, or the byte is out of range.
        timeFormatRes.mTimeFormat = GlanceStatus.TimeFormat.TIME_FORMAT_TOTAL;

        /* Get TimeFormat (Report CMD = 0x39) :
         *     response[0]  = 0x39         (CMD)
         *     response[1]  = err_code     (0 means no error, otherwise error code)
         *     response[2]  = time format  (value in range)
         */
        if ((cmd == -1) || (cmd == 0)) {
            // Without the error byte the reply is only command plus value, one byte shorter than
            // the layout above. The value then sits at response[1].
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            // Any cmd other than -1, 0 or 1 leaves the flag false, so such calls return early with
            // ERROR_INCORRECT_RESPONSE_LEN.
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        // Order matters: the null and length checks short-circuit before response[0] is read, so a
        // null or empty array never reaches the index. A wrong command byte is also reported as
        // ERROR_INCORRECT_RESPONSE_LEN, so callers cannot tell the two cases apart from mRet.
        if ((response == null) || !isValidResponse || (response[0] != 0x39)) {
            Log.e(TAG,"parseReplyGetTimeFormatPacket error");
            timeFormatRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return timeFormatRes;
        }

        switch (cmd) {
            case 1:
                // A nonzero error byte means the value byte is ignored even though the length
                // check required it.
                if (response[1] == 0x0) {
                    // Bytes are signed in Java, so raw values 0x80 to 0xFF read as negative and
                    // fail the >= 0 test. The enum ordinal is the wire value, so reordering
                    // TimeFormat constants changes how replies decode. On an out-of-range value
                    // mRet is not assigned here and mTimeFormat keeps TIME_FORMAT_TOTAL.
                    if ((response[2] >= 0) && (response[2] < GlanceStatus.TimeFormat.TIME_FORMAT_TOTAL.ordinal())) {
                        timeFormatRes.mTimeFormat = GlanceStatus.TimeFormat.values()[response[2]];
                        timeFormatRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                } else {
                    Log.e(TAG,"parseReplyGetTimeFormatPacket Device returns error=" + response[1]);
                    // The device error code is converted by parseErrorResponse; mTimeFormat keeps
                    // its marker.
                    timeFormatRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                // Same range and ordinal rules as the type 1 branch, with the value one byte
                // earlier.
                if ((response[1] >= 0) && (response[1] < GlanceStatus.TimeFormat.TIME_FORMAT_TOTAL.ordinal())) {
                    timeFormatRes.mTimeFormat = GlanceStatus.TimeFormat.values()[response[1]];
                    timeFormatRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                break;
            default:
                Log.e(TAG,"parseReplyGetTimeFormatPacket ERROR_COMMAND_NOT_SUPPORTED");
                timeFormatRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return timeFormatRes;
    }

    /**
     * Set replies carry no payload. Success is only the echoed command byte and, for reply type 1,
     * a zero error byte.
     */
    public GlanceStatus.ErrorResponse parseReplySetUnitPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Unit (Report CMD = 0x3A) :
         *     response[0]    = 0x3A    (CMD)
         *     response[1]    = err_code;   (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            // Only the echoed command byte is expected here, so a type -1 or 0 reply that passes
            // validation always counts as success.
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x3A)) {
            Log.e(TAG,"parseReplySetUnitPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetUnitPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG,"parseReplySetUnitPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.UnitOfMeasureResult parseReplyGetUnitPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.UnitOfMeasureResult unitRes = mGlanceStatus.new UnitOfMeasureResult();
        // UNIT_TOTAL marks "no value" in the same way as TIME_FORMAT_TOTAL above.
        unitRes.mUnitOfMeasure = GlanceStatus.UnitOfMeasure.UNIT_TOTAL;

        /* Get Unit (Report CMD = 0x3B) :
         *     response[0]    = 0x3B          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = unit of measure
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x3B)) {
            Log.e(TAG,"parseReplyGetUnitPacket error");
            unitRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return unitRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // Same rules as the time format parser: signed bytes 0x80 to 0xFF are
                    // rejected, and UnitOfMeasure ordinals are the wire values. On an out-of-range
                    // value mRet is not assigned here and mUnitOfMeasure keeps UNIT_TOTAL.
                    if ((response[2] >= 0) && (response[2] < GlanceStatus.UnitOfMeasure.UNIT_TOTAL.ordinal())) {
                        unitRes.mUnitOfMeasure = GlanceStatus.UnitOfMeasure.values()[response[2]];
                        unitRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetUnitPacket Device returns error=" + response[1]);
                    unitRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                // Same rules as above, reading the unit from response[1].
                if ((response[1] >= 0) && (response[1] < GlanceStatus.UnitOfMeasure.UNIT_TOTAL.ordinal())) {
                    unitRes.mUnitOfMeasure = GlanceStatus.UnitOfMeasure.values()[response[1]];
                    unitRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                }
                break;
            default:
                Log.e(TAG,"parseReplyGetUnitPacket ERROR_COMMAND_NOT_SUPPORTED");
                unitRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return unitRes;
    }

    public GlanceStatus.ErrorResponse parseReplySetBrightnessPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Brightness (Report CMD = 0x3C) :
         *     response[0]    = 0x3C          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            // Same layout as the other set replies: one byte without an error code, two bytes with
            // one.
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x3C)) {
            Log.e(TAG,"parseReplySetBrightnessPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetBrightnessPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetBrightnessPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.IntegerResult parseReplyGetBrightnessPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        // -1 marks "no value". A successful brightness read is always 0..3, so -1 cannot be
        // mistaken for a reading.
        intRes.mValue = -1;

        /* Get Brightness (Report CMD = 0x3D) :
         *     response[0]    = 0x3D          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = brightness level (0..3)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        if ((response ==null) || !isValidResponse || (response[0] != 0x3D)) {
            Log.e(TAG,"parseReplyGetBrightnessPacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // Levels outside 0..3, including raw bytes 0x80 to 0xFF that read negative,
                    // give ERROR_VALUE_OUT_OF_RANGE and leave mValue at -1.
                    if ((response[2] >= 0) && (response[2] <= 3)) {
                        intRes.mValue = response[2];
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;

                    }
                } else {
                    Log.e(TAG, "parseReplyGetBrightnessPacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                if ((response[1] >= 0) && (response[1] <= 3)) {
                    intRes.mValue = response[1];
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;

                }
                break;
            default:
                Log.e(TAG, "parseReplyGetBrightnessPacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    public GlanceStatus.ErrorResponse parseReplySetPowerModePacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Power Mode (Report CMD = 0x07) :
         *     response[0]    = 0x07          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        // The echoed command byte 0x07 differs from the get command 0x08, so a get reply passed
        // here fails validation.
        if ((response == null) || !isValidResponse || ((response[0] != 0x07))) {
            Log.e(TAG,"parseReplySetPowerModePacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetPowerModePacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetPowerModePacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.IntegerResult parseReplyGetPowerModePacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        // -1 marks "no value". Accepted power modes are never negative, so it cannot be mistaken
        // for a reading.
        intRes.mValue = -1;

        /* Get Power Mode (Report CMD = 0x08) :
         *     response[0]    = 0x08          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = power mode
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        // The echoed command must be 0x08; a set-mode reply with 0x07 is rejected here.
        if ((response == null) || !isValidResponse || (response[0] != 0x08)) {
            Log.e(TAG,"parseReplyGetPowerModePacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // A Java byte spans -128..127, so this accepts raw 0x00 to 0x7F. Raw 0x80 to
                    // 0xFF read as negative and give ERROR_VALUE_OUT_OF_RANGE.
                    if ((response[2] >= 0) && (response[2] <= 255)) {
                        intRes.mValue = response[2];
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;

                    }
                } else {
                    Log.e(TAG, "parseReplyGetPowerModePacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                // Same accepted span as above: raw 0x00 to 0x7F, read from response[1] because no
                // error byte precedes it.
                if ((response[1] >= 0) && (response[1] <= 255)) {
                    intRes.mValue = response[1];
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;

                }
                break;
            default:
                Log.e(TAG, "parseReplyGetPowerModePacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    public GlanceStatus.IntegerResult parseReplyGetTxPowerPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        // -1 is left in mValue whenever validation fails, the device reports an error, or the
        // index is out of range.
        intRes.mValue = -1;

        /* Get TX Power (Report CMD = 0x28) :
         *     response[0]    = 0x28          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = TX power index (1..8), mapped through TXPOWER_DB_MAP
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 2);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 3));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x28)) {
            Log.e(TAG,"parseReplyGetTxPowerPacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // The range test runs before indexing, so 0 and negative bytes never index
                    // TXPOWER_DB_MAP.
                    if ((response[2] >= 1) && (response[2] <= 8)) {
                        // The byte is the array index itself, so TXPOWER_DB_MAP needs at least 9
                        // entries, and entry 0 is never read here. mValue gets the mapped entry,
                        // not the raw index; a raw 3 returns TXPOWER_DB_MAP[3].
                        intRes.mValue = GlanceStatus.TXPOWER_DB_MAP[response[2]];
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetTxPowerPacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                if ((response[1] >= 1) && (response[1] <= 8)) {
                    // Same lookup for the reply without an error byte; index comes from
                    // response[1].
                    intRes.mValue = GlanceStatus.TXPOWER_DB_MAP[response[1]];
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;
            default:
                Log.e(TAG, "parseReplyGetTxPowerPacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    public GlanceStatus.ErrorResponse parseReplySetCaloriesPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set calories (Report CMD = 0x40) :
         *     response[0]    = 0x40         (CMD)
         *     response[1]    = err_code = 0 (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x40)) {
            Log.e(TAG,"parseReplySetCaloriesPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetCaloriesPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetCaloriesPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.IntegerResult parseReplyGetCaloriesPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        // -1 marks "no value". A decoded calorie count is never negative, so it cannot be mistaken
        // for a reading.
        intRes.mValue = -1;

        /* Get calories (Report CMD = 0x41) :
         *     response[0]    = 0x41          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = calories LSB
         *     response[3]    = calories MSB
         */
        if ((cmd == -1) || (cmd == 0)) {
            // Without the error byte, the two value bytes shift down to response[1] (LSB) and
            // response[2] (MSB).
            isValidResponse = (response != null) && (response.length == 3);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 4));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x41)) {
            Log.e(TAG,"parseReplyGetCaloriesPacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // Little-endian decode. Masking with 0xFF keeps each signed byte unsigned
                    // before combining. Example: LSB 0xE8 and MSB 0x03 give 0x03E8 = 1000. Without
                    // the mask, 0xE8 would sign-extend to -24, and the OR would give -24.
                    intRes.mValue = ((response[3] & 0xFF) << 8 ) | (response[2] & 0xFF);
                    if ((intRes.mValue >= 0) && (intRes.mValue <= 65535)) {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetCaloriesPacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                // Same little-endian decode, one byte earlier because no error byte precedes the
                // value. Example: response[1] = 0xFF and response[2] = 0xFF give 0xFFFF = 65535,
                // the largest value these two bytes can hold.
                intRes.mValue = ((response[2] & 0xFF) << 8 ) | (response[1] & 0xFF);
                if ((intRes.mValue >= 0) && (intRes.mValue <= 65535)) {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;
            default:
                Log.e(TAG, "parseReplyGetCaloriesPacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    public GlanceStatus.ErrorResponse parseReplySetWeightPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Weight (Report CMD = 0x34) :
         *     response[0]    = 0x34          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x34)) {
            Log.e(TAG,"parseReplySetWeightPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetWeightPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetWeightPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }

    public GlanceStatus.IntegerResult parseReplyGetWeightPacket(final byte[] response, int cmd) {
        boolean  isValidResponse = false;
        GlanceStatus.IntegerResult intRes = mGlanceStatus.new IntegerResult();
        // -1 marks "no value"; a decoded weight is never negative.
        intRes.mValue = -1;

        /* Get Weight (Report CMD = 0x35) :
         *     response[0]    = 0x35          (report CMD)
         *     response[1]    = err_code = 0  (0 means no error, otherwise error code)
         *     response[2]    = weight LSB
         *     response[3]    = weight MSB
         */
        if ((cmd == -1) || (cmd == 0)) {
            // Without the error byte, the weight LSB and MSB sit at response[1] and response[2].
            isValidResponse = (response != null) && (response.length == 3);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 4));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x35)) {
            Log.e(TAG,"parseReplyGetWeightPacket error");
            intRes.mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return intRes;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    // Same little-endian decode as calories. Example: LSB 0x2C and MSB 0x01 give
                    // 0x012C = 300. Each byte is masked so a byte of 0x80 or higher adds its
                    // unsigned value.
                    intRes.mValue = ((response[3] & 0xFF) << 8 ) | (response[2] & 0xFF);
                    if ((intRes.mValue >= 0) && (intRes.mValue <= 65535)) {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                    } else {
                        intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                    }
                } else {
                    Log.e(TAG, "parseReplyGetWeightPacket Device returns error=" + response[1]);
                    intRes.mRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                // Value at response[1..2] here, since this reply type has no error byte.
                intRes.mValue = ((response[2] & 0xFF) << 8 ) | (response[1] & 0xFF);
                if ((intRes.mValue >= 0) && (intRes.mValue <= 65535)) {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    intRes.mRet = GlanceStatus.ErrorResponse.ERROR_VALUE_OUT_OF_RANGE;
                }
                break;
            default:
                Log.e(TAG, "parseReplyGetWeightPacket ERROR_COMMAND_NOT_SUPPORTED");
                intRes.mRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return intRes;
    }

    public GlanceStatus.ErrorResponse parseReplySetHeightPacket(final byte[] response, int cmd) {
        GlanceStatus.ErrorResponse  errRet = GlanceStatus.ErrorResponse.ERROR_UNKNOWN;
        boolean  isValidResponse = false;

        /* Set Height (Report CMD = 0x36) :
         *     response[0]    = 0x36         (CMD)
         *     response[1]    = err_code = 0 (0 means no error, otherwise error code)
         */
        if ((cmd == -1) || (cmd == 0)) {
            isValidResponse = (response != null) && (response.length == 1);
        } else {
            isValidResponse = ((cmd == 1) && (response != null) && (response.length == 2));
        }

        if ((response == null) || !isValidResponse || (response[0] != 0x36)) {
            Log.e(TAG,"parseReplySetHeightPacket error");
            errRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_RESPONSE_LEN;
            return errRet;
        }

        switch (cmd) {
            case 1:
                if (response[1] == 0x0) {
                    errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                } else {
                    Log.e(TAG, "parseReplySetHeightPacket Device returns error=" + response[1]);
                    errRet = parseErrorResponse(response[1]);
                }
                break;
            case -1:
            case 0:
                errRet = GlanceStatus.ErrorResponse.ERROR_NONE;
                break;
            default:
                Log.e(TAG, "parseReplySetHeightPacket ERROR_COMMAND_NOT_SUPPORTED");
                errRet = GlanceStatus.ErrorResponse.ERROR_COMMAND_NOT_SUPPORTED;
                break;
        }

        return errRet;
    }
}
