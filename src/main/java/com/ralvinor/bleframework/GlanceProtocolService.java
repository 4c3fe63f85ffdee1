/*
 * Acts as the Glance layer of a bound Android BLE service: it filters scan results, checks a
 * peripheral's GATT layout against fixed UUID lists, encodes requests as opcode-first byte frames
 * for the UART write characteristic and turns notifications back into local broadcasts.
 * writeUARTData allows one outstanding command per address. A broadcast helper clears it when the
 * reply arrives; otherwise the one-second poll in MyHandler reports or resumes it after the
 * deadline. parseUartData picks a GlanceProtocol parser by the reply's first byte. Multi-packet
 * log transfers keep their buffers in the GlanceDevice entry and re-request missing sequences
 * through the partial-log handlers.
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
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

/**
 * This class adds the constants for the Glance protocol on top of BluetoothLeService: the
 * broadcast actions, the extra keys, the status masks and the device command codes.
 * <p>
 * Communication between BLE and your application will require a
 * two-way communication involving the application and the BLE service.
 * While BLE service handles BLE operations and relays important information,
 * it is your application that handles these information as you may require.
 * <p>
 * Responses from the wearable are broadcast as intents whose actions are
 * the GLANCE_ prefixed string constants of this class.
 * <p>
 * To get access to BLE operations and information, you will
 * need to do the following:
 * <p>
 * 1. Implement a BroadcastReceiver that will handle broadcasted intents from
 * BLE.
 * <p>
 * 2. Call registerReceiver(BroadcastReceiver, IntentFilter) on your context
 * and pass an instance of your BroadcastReceiver implementation along with
 * an IntentFilter. To register, use the static values from this class as keys.
 * <p>
 * Service that matches a peripheral's GATT layout against configured UUID lists, reports scan
 * results and decodes RSC, UART and motion-stream notifications into local broadcasts.
 * <p>
 * Private helpers that each build an intent carrying device details and a result and send it
 * as a local broadcast.
 * <p>
 * Glance-specific layer over BluetoothLeService. It sends one UART command at a time per device,
 * turns results into local broadcasts and returns int status codes, where 0 means the request was
 * issued.
 * <p>
 * Each command is a byte array starting with a one-byte opcode, written over the UART
 * characteristic. Methods return 2 for an argument out of range before anything is sent and 13
 * when the working protocol version is above 1. Validation runs first, so a bad argument yields 2
 * even on a newer protocol.
 * <p>
 * Builds command frames for a device, with the first byte as the opcode, and sends them through
 * writeUARTData. Each public command returns an int status. It returns 2 for rejected arguments,
 * 13 when the address's working protocol version is above 1, and 5, 6, 8 or 10 for the checks
 * named in each method. Otherwise it returns whatever writeUARTData returns.
 * <p>
 * This service routes each UART reply from a Glance device to a protocol parser, chosen by the
 * packet's first byte. It then broadcasts the parsed result as an intent for that device.
 * <p>
 * Adds the Glance command layer on top of BluetoothLeService. Per-device request state lives in
 * mGlanceDeviceList, and timed-out log transfers are resumed from the first missing sequence.
 */
public class GlanceProtocolService extends BluetoothLeService {

    private final static boolean ENABLE_SAVE_LOG_DATA = false;
    private final static boolean ENABLE_GET_PSTORAGE_LOG_INFO = false;

    /**
     * Same base year as the literal 2016 that setDateTime subtracts and that ackGetLogData adds
     * back for its leap-year check. Year bytes on the wire are offsets from it, so 2024 goes out
     * as 8, and the largest byte value, 255, reaches 2271, which is exactly the upper limit
     * setDateTime accepts.
     */
    protected static final int BASE_YEAR = 2016;

    /**
     * Equals 0x80, the top bit of manufacturer byte 2. onLeScanPeripheral shifts that bit down by
     * seven and passes it to broadcastScanResult as bootMode, so receivers of
     * EXTRA_GET_BOOT_MODE_RESULT see 0 or 1, matching BOOT_MODE_NORMAL and BOOT_MODE_TEST.
     * BOOT_MODE_UNKNOWN equals the 0xFF default kept when no manufacturer data of at least nine
     * bytes is present.
     */
    public static final int BOOT_MODE_MASK = 128;
    public static final int BOOT_MODE_NORMAL = 0;
    public static final int BOOT_MODE_TEST = 1;
    public static final int BOOT_MODE_UNKNOWN = 255;

    /**
     * Equals 0x70, bits 6 to 4 of manufacturer byte 2. onLeScanPeripheral shifts them right by
     * four and broadcasts the result under EXTRA_GET_BUTTON_STATE, so the value ranges from 0 to
     * 7. BUTTON_UNKNOWN equals the 0xFF default used when the scan record carries no legacy
     * manufacturer data.
     */
    public static final int BUTTON_MASK = 112;
    public static final int BUTTON_NORMAL = 0;
    public static final int BUTTON_PRESSED = 1;
    public static final int BUTTON_UNKNOWN = 255;

    /*
     *****************
     * Broadcast Actions from GlanceProtocolService
     *****************
     */
    public static final String ACTION_GLANCE_RSC_DATA2 = "com.ralvinor.bleframework.ACTION_GLANCE_RSC_DATA2";
    /**
     * Action sent by broadcastMotionStreamData for every motion-stream notification. The intent
     * itself carries only the device name and address, because the packet bytes are handed to the
     * registered OnUartReceivedListener instead of being put into the intent.
     */
    public static final String ACTION_GLANCE_MOTION_STREAM = "com.ralvinor.bleframework.ACTION_GLANCE_MOTION_STREAM";

    /**
     * onMatchServicesDiscovered sends exactly one of these two actions after discovery, using the
     * same literal strings. It sends complete when every service in mNormalServiceUUIDs is found
     * together with all its listed characteristics, and not matched as soon as one required
     * service cannot be satisfied.
     */
    public static final String ACTION_GLANCE_CONNECT_COMPLETE = "com.ralvinor.bleframework.GLANCE_CONNECT_COMPLETE";
    public static final String ACTION_GLANCE_SERVICE_NOT_MATCHED = "com.ralvinor.bleframework.ACTION_GLANCE_SERVICE_NOT_MATCHED";

    /**
     * Extra keys that receivers use to read payloads. The broadcast helpers in this class put
     * their extras with string literals rather than through these constants, so a key changed here
     * must also be changed in the helper that fills it, or receivers will read nothing.
     */
    public static final String EXTRA_DEBUG_LOG_DATA = "com.ralvinor.bleframework.EXTRA_DEBUG_LOG_DATA";

    public static final String EXTRA_LOG_DATA = "com.ralvinor.bleframework.EXTRA_LOG_DATA";
    public static final String EXTRA_LOG_PROGRESS_DATA = "com.ralvinor.bleframework.EXTRA_LOG_DATA";
    public static final String EXTRA_GET_NOR_FLASH_DATA_RESULT = "com.ralvinor.bleframework.EXTRA_GET_NOR_FLASH_DATA_RESULT";
    public static final String EXTRA_GET_NOR_FLASH_DATA_SIZE = "com.ralvinor.bleframework.GLANCE_GET_NOR_FLASH_DATA_SIZE";
    public static final String EXTRA_GET_SUPPORTED_STREAM_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_GET_SUPPORTED_STREAM_MODE_RESULT";
    public static final String EXTRA_GET_MPU_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_GET_MPU_MODE_RESULT";
    public static final String EXTRA_GET_MPU_CONFIG_RESULT = "com.ralvinor.bleframework.EXTRA_GET_MPU_CONFIG_RESULT";

    public static final String EXTRA_ACTIVITY_GOAL = "com.ralvinor.bleframework.EXTRA_ACTIVITY_GOAL";
    public static final String EXTRA_AGE = "com.ralvinor.bleframework.EXTRA_AGE";
    public static final String EXTRA_AUTOWALK = "com.ralvinor.bleframework.EXTRA_AUTOWALK";
    public static final String EXTRA_BATTERY_LEVEL = "com.ralvinor.bleframework.EXTRA_BATTERY_LEVEL";
    public static final String EXTRA_BLE_ID = "com.ralvinor.bleframework.EXTRA_BLE_ID";
    public static final String EXTRA_BROUNOUT = "com.ralvinor.bleframework.EXTRA_BROUNOUT";
    public static final String EXTRA_CALIBRATE_FACE_N = "com.ralvinor.bleframework.EXTRA_CALIBRATE_FACE_N";
    public static final String EXTRA_CALORIES = "com.ralvinor.bleframework.EXTRA_CALORIES";
    public static final String EXTRA_CLEAR_DEBUG_LOG_DATA_RESULT = "com.ralvinor.bleframework.EXTRA_CLEAR_DEBUG_LOG_DATA_RESULT";
    public static final String EXTRA_CONNECTION_INTERVAL = "com.ralvinor.bleframework.EXTRA_CONNECTION_INTERVAL";
    public static final String EXTRA_DATETIME = "com.ralvinor.bleframework.EXTRA_DATETIME";
    public static final String EXTRA_DEBUG_LOG_PROGRESS_DATA = "com.ralvinor.bleframework.EXTRA_DEBUG_LOG_PROGRESS_DATA";
    public static final String EXTRA_DFU_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_DFU_MODE_RESULT";
    public static final String EXTRA_FACTORY_RESET_RESULT = "com.ralvinor.bleframework.EXTRA_FACTORY_RESET_RESULT";
    public static final String EXTRA_FIFO_CALIBRATION_DATA = "com.ralvinor.bleframework.EXTRA_FIFO_CALIBRATION_DATA";
    public static final String EXTRA_FINISH_CALIBRATION = "com.ralvinor.bleframework.EXTRA_FINISH_CALIBRATION";
    public static final String EXTRA_FW_VER = "com.ralvinor.bleframework.EXTRA_FW_VER";
    public static final String EXTRA_GENDER = "com.ralvinor.bleframework.EXTRA_GENDER";
    public static final String EXTRA_GET_ACK_LOG_DATA_RESULT = "com.ralvinor.bleframework.EXTRA_GET_ACK_LOG_DATA_RESULT";
    public static final String EXTRA_GET_ACK_PRORUN_LOG_DATA_RESULT = "com.ralvinor.bleframework.EXTRA_GET_ACK_PRORUN_LOG_DATA_RESULT";
    public static final String EXTRA_GET_ACK_SLEEP_LOG_DATA_RESULT = "com.ralvinor.bleframework.EXTRA_GET_ACK_SLEEP_LOG_DATA_RESULT";
    public static final String EXTRA_GET_ALARM_RESULT = "com.ralvinor.bleframework.EXTRA_GET_ALARM_RESULT";
    public static final String EXTRA_GET_BOOT_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_GET_BOOT_MODE_RESULT";
    public static final String EXTRA_GET_BUTTON_STATE = "com.ralvinor.bleframework.EXTRA_GET_BUTTON_STATE";
    public static final String EXTRA_GET_CAN_READ_JEDEC_RESULT = "com.ralvinor.bleframework.EXTRA_GET_CAN_READ_JEDEC_RESULT";
    public static final String EXTRA_GET_COLD_BOOT_COUNT_RESULT = "com.ralvinor.bleframework.EXTRA_GET_COLD_BOOT_COUNT_RESULT";
    public static final String EXTRA_GET_EXACT_VOLTAGE_RESULT = "com.ralvinor.bleframework.EXTRA_GET_EXACT_VOLTAGE_RESULT";
    public static final String EXTRA_GET_FIRMWARE_ID_RESULT = "com.ralvinor.bleframework.EXTRA_GET_FIRMWARE_ID_RESULT";
    public static final String EXTRA_GET_MAC_ADDR = "com.ralvinor.bleframework.EXTRA_GET_MAC_ADDR";
    public static final String EXTRA_GET_MPU_Z_AXIS_RESULT = "com.ralvinor.bleframework.EXTRA_GET_MPU_Z_AXIS_RESULT";
    public static final String EXTRA_GET_POSTURE_LOG_DATA_RESULT = "com.ralvinor.bleframework.GLANCE_GET_POSTURE_LOG_DATA_RESULT";
    public static final String EXTRA_GET_POSTURE_MOUNT_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_GET_POSTURE_MOUNT_MODE_RESULT";
    public static final String EXTRA_GET_PRORUN_AUTO_DETECT_ON_RESULT = "com.ralvinor.bleframework.EXTRA_GET_PRORUN_AUTO_DETECT_ON__RESULT";
    public static final String EXTRA_GET_PROTOCOL_VERSION = "com.ralvinor.bleframework.EXTRA_GET_PROTOCOL_VERSION";
    public static final String EXTRA_GET_RESULT = "com.ralvinor.bleframework.EXTRA_GET_RESULT";
    public static final String EXTRA_GET_SCREEN_BRIGHTNESS = "com.ralvinor.bleframework.EXTRA_GET_SCREEN_BRIGHTNESS";
    public static final String EXTRA_GET_SPI_WHOAMI_RESULT = "com.ralvinor.bleframework.EXTRA_GET_SPI_WHOAMI_RESULT";
    public static final String EXTRA_GET_TIME_FORMAT = "com.ralvinor.bleframework.EXTRA_GET_TIME_FORMAT";
    public static final String EXTRA_GET_USER_DATA_1_ALARM_RESULT = "com.ralvinor.bleframework.EXTRA_GET_USER_DATA_1_ALARM_RESULT";
    public static final String EXTRA_GET_USER_DATA_2_PROFILE_RESULT = "com.ralvinor.bleframework.EXTRA_GET_USER_DATA_2_PROFILE_RESULT";
    public static final String EXTRA_GET_USER_DATA_3_GOAL_RESULT = "com.ralvinor.bleframework.EXTRA_GET_USER_DATA_3_GOAL_RESULT";
    public static final String EXTRA_GLANCE_NAME = "com.ralvinor.bleframework.EXTRA_GLANCE_NAME";
    public static final String EXTRA_HAND_ARISE = "com.ralvinor.bleframework.EXTRA_HAND_ARISE";
    public static final String EXTRA_HEIGHT = "com.ralvinor.bleframework.EXTRA_HEIGHT";
    public static final String EXTRA_LOG_INTERVAL = "com.ralvinor.bleframework.EXTRA_LOG_INTERVAL";
    public static final String EXTRA_LP_CALIBRATION_DATA = "com.ralvinor.bleframework.EXTRA_LP_CALIBRATION_DATA";
    public static final String EXTRA_MAIN_GOAL = "com.ralvinor.bleframework.EXTRA_MAIN_GOAL";
    public static final String EXTRA_MOTION_STREAM_DATA = "com.ralvinor.bleframework.EXTRA_MOTION_STREAM_DATA";
    public static final String EXTRA_MOTION_STREAM_TYPE = "com.ralvinor.bleframework.EXTRA_MOTION_STREAM_TYPE";
    public static final String EXTRA_POSTURE_LOG_PROGRESS_DATA = "com.ralvinor.bleframework.EXTRA_POSTURE_LOG_PROGRESS_DATA";
    public static final String EXTRA_POWER_MODE = "com.ralvinor.bleframework.EXTRA_POWER_MODE";
    public static final String EXTRA_PRORUN_LOG_DATA = "com.ralvinor.bleframework.EXTRA_PRORUN_LOG_DATA";
    public static final String EXTRA_PRORUN_LOG_PROGRESS_DATA = "com.ralvinor.bleframework.EXTRA_PRORUN_LOG_PROGRESS_DATA";
    public static final String EXTRA_PROTOCOL_VER = "com.ralvinor.bleframework.EXTRA_PROTOCOL_VER";
    public static final String EXTRA_PSTORAGE_DATA = "com.ralvinor.bleframework.EXTRA_PSTORAGE_DATA";
    public static final String EXTRA_PSTORAGE_LOG_INFO = "com.ralvinor.bleframework.EXTRA_HEIGHT";
    public static final String EXTRA_RESET_COLD_BOOT_COUNT_RESULT = "com.ralvinor.bleframework.EXTRA_RESET_COLD_BOOT_COUNT_RESULT";
    public static final String EXTRA_RESET_STATIONARY_COUNT_RESULT = "com.ralvinor.bleframework.EXTRA_RESET_STATIONARY_COUNT_RESULT";
    public static final String EXTRA_RSC_DATA2 = "com.ralvinor.bleframework.EXTRA_RSC_DATA2";
    public static final String EXTRA_SET_ACK_GET_POSTURE_LOG_DATA_RESULT = "com.ralvinor.bleframework.EXTRA_SET_ACK_GET_POSTURE_LOG_DATA_RESULT";
    public static final String EXTRA_SET_ACTIVITY_GOAL_RESULT = "com.ralvinor.bleframework.EXTRA_SET_ACTIVITY_GOAL_RESULT";
    public static final String EXTRA_SET_AGE_RESULT = "com.ralvinor.bleframework.EXTRA_SET_AGE_RESULT";
    public static final String EXTRA_SET_ALARM_RESULT = "com.ralvinor.bleframework.EXTRA_SET_ALARM_RESULT";
    public static final String EXTRA_SET_APP_CONNECTION_FINISH_RESULT = "com.ralvinor.bleframework.EXTRA_SET_APP_CONNECTION_FINISH_RESULT";
    public static final String EXTRA_SET_AUTOWALK_RESULT = "com.ralvinor.bleframework.EXTRA_SET_AUTOWALK_RESULT";
    public static final String EXTRA_SET_BOOTUP_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_SET_BOOTUP_MODE_RESULT";
    public static final String EXTRA_SET_BROWNOUT_RESULT = "com.ralvinor.bleframework.EXTRA_SET_BROWNOUT_RESULT";
    public static final String EXTRA_SET_CALORIES_RESULT = "com.ralvinor.bleframework.EXTRA_SET_CALORIES_RESULT";
    public static final String EXTRA_SET_CLUB_HEAD_SPEED_RESULT = "com.ralvinor.bleframework.EXTRA_SET_CLUB_HEAD_SPEED_RESULT";
    public static final String EXTRA_SET_CONNECTION_INTERVAL_RESULT = "com.ralvinor.bleframework.EXTRA_SET_CONNECTION_INTERVAL_RESULT";
    public static final String EXTRA_SET_DATETIME_RESULT = "com.ralvinor.bleframework.EXTRA_SET_DATETIME_RESULT";
    public static final String EXTRA_SET_DEVICE_NAME_RESULT = "com.ralvinor.bleframework.EXTRA_SET_DEVICE_NAM_RESULT";
    public static final String EXTRA_SET_GENDER_RESULT = "com.ralvinor.bleframework.EXTRA_SET_GENDER_RESULT";
    public static final String EXTRA_SET_HAND_ARISE_RESULT = "com.ralvinor.bleframework.EXTRA_SET_HAND_ARISE_RESULT";
    public static final String EXTRA_SET_HEIGHT_RESULT = "com.ralvinor.bleframework.EXTRA_SET_HEIGHT_RESULT";
    public static final String EXTRA_SET_ISCALED_RESULT = "com.ralvinor.bleframework.EXTRA_SET_ISCALED_RESULT";
    public static final String EXTRA_SET_LOG_INTERVAL_RESULT = "com.ralvinor.bleframework.EXTRA_SET_LOG_INTERVAL_RESULT";
    public static final String EXTRA_SET_MAIN_GOAL_RESULT = "com.ralvinor.bleframework.EXTRA_SET_MAIN_GOAL_RESULT";
    public static final String EXTRA_SET_MPU_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_SET_MPU_MODE_RESULT";
    public static final String EXTRA_SET_POSTURE_MOUNT_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_SET_POSTURE_MOUNT_MODE_RESULT";
    public static final String EXTRA_SET_POWER_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_SET_POWER_MODE_RESULT";
    public static final String EXTRA_SET_PRORUN_AUTO_DETECT_ON_RESULT = "com.ralvinor.bleframework.EXTRA_SET_PRORUN_AUTO_DETECT_ON_RESULT";
    public static final String EXTRA_SET_SCREEN_BRIGHTNESS_RESULT = "com.ralvinor.bleframework.EXTRA_SET_SCREEN_BRIGHTNESS_RESULT";
    public static final String EXTRA_SET_SECONDARY_DISPLAY_RESULT = "com.ralvinor.bleframework.EXTRA_SECONDARY_DISPLAY_RESULT";
    public static final String EXTRA_SET_STEP_GOAL_RESULT = "com.ralvinor.bleframework.EXTRA_SET_STEP_GOAL_RESULT";
    public static final String EXTRA_SET_TIME_FORMAT_RESULT = "com.ralvinor.bleframework.EXTRA_SET_TIME_FORMAT_RESULT";
    public static final String EXTRA_SET_UNIT_RESULT = "com.ralvinor.bleframework.EXTRA_SET_UNIT_RESULT";
    public static final String EXTRA_SET_USER_DATA_1_ALARM_RESULT = "com.ralvinor.bleframework.EXTRA_SET_USER_DATA_1_ALARM_RESULT";
    public static final String EXTRA_SET_USER_DATA_2_PROFILE_RESULT = "com.ralvinor.bleframework.EXTRA_SET_USER_DATA_2_PROFILE_RESULT";
    public static final String EXTRA_SET_USER_DATA_3_GOAL_RESULT = "com.ralvinor.bleframework.EXTRA_SET_USER_DATA_3_GOAL_RESULT";
    public static final String EXTRA_SET_WEIGHT_RESULT = "com.ralvinor.bleframework.EXTRA_SET_WEIGHT_RESULT";
    public static final String EXTRA_SHIPMENT_MODE_RESULT = "com.ralvinor.bleframework.EXTRA_SHIPMENT_MODE_RESULT";
    public static final String EXTRA_SLEEP_LOG_DATA = "com.ralvinor.bleframework.EXTRA_SLEEP_LOG_DATA";
    public static final String EXTRA_SLEEP_LOG_PROGRESS_DATA = "com.ralvinor.bleframework.EXTRA_SLEEP_LOG_PROGRESS_DATA";
    public static final String EXTRA_STEP_COUNT = "com.ralvinor.bleframework.EXTRA_STEP_COUNT";
    public static final String EXTRA_STEP_GOAL = "com.ralvinor.bleframework.EXTRA_STEP_GOAL";
    public static final String EXTRA_TXPOWER = "com.ralvinor.bleframework.EXTRA_TXPOWER";
    public static final String EXTRA_UART_DATA = "com.ralvinor.bleframework.EXTRA_UART_DATA";
    public static final String EXTRA_UNIT = "com.ralvinor.bleframework.EXTRA_UNIT";
    public static final String EXTRA_VOLTAGE_LOG_DATA = "com.ralvinor.bleframework.EXTRA_VOLTAGE_LOG_DATA";
    public static final String EXTRA_WEIGHT = "com.ralvinor.bleframework.EXTRA_WEIGHT";

    /**
     * One-byte opcodes that start each command frame and each reply. The command methods and
     * parseUartData write these values as literals instead of using the constants, so the
     * constants document the mapping: for example, reply header 0x11 selects the log parser and
     * 0x13 the sleep-log parser.
     */
    private final static int GLANCE_APP_BLE_CMD_FACTORY_RESET = 0x03;
    private final static int GLANCE_APP_BLE_CMD_GET_FIRMWARE_ID = 0x02;
    /**
     * Several names share 0xFF. getBLEID sends the one-byte frame {0xFF}, and a reply starting
     * with 0xFF is handled by the first 0xFF branch of parseUartData, which uses the
     * set-device-name parser and action.
     */
    private final static int GLANCE_APP_BLE_CMD_GET_DEVICE_MAC_ADDRESS = 0xFF;
    private final static int GLANCE_APP_BLE_CMD_GET_DEVICENAME = 0xFF;
    private final static int GLANCE_APP_BLE_CMD_GET_CONNECTION_INTERVAL = 0x0A;
    private final static int GLANCE_APP_BLE_CMD_GET_BATTERY_LEVEL = 0x0E;
    private final static int GLANCE_APP_BLE_CMD_GET_DATETIME = 0x10;
    private final static int GLANCE_APP_BLE_CMD_GET_LOG_DATA = 0x11;
    private final static int GLANCE_APP_BLE_CMD_ACK_LOG_DATA = 0x12;
    private final static int GLANCE_APP_BLE_CMD_ACK_SLEEP_LOG_DATA = 0x14;
    private final static int GLANCE_APP_BLE_CMD_GET_LP_CALIBRATION_DATA = 0x17;
    private final static int GLANCE_APP_BLE_CMD_ACK_PRORUN_LOG_DATA = 0x16;
    private final static int GLANCE_APP_BLE_CMD_GET_FIFO_CALIBRATION_DATA = 0x19;
    private final static int GLANCE_APP_BLE_CMD_GET_LOG_INTERVAL = 0xFF;

    /**
     * These opcodes are written in decimal. For example, 44 is 0x2C, the header that parseUartData
     * hands to the debug log parser, and 34 is 0x22, the header of the get-autowalk reply.
     */
    private final static int GLANCE_APP_BLE_CMD_GET_DEBUG_LOG_DATA = 44;
    private final static int GLANCE_APP_BLE_CMD_CLEAR_DEBUG_LOG_DATA = 45;
    private final static int GLANCE_APP_BLE_CMD_GET_MPU_MODE = 46;
    private final static int GLANCE_APP_BLE_CMD_GET_GENDER = 49;
    private final static int GLANCE_APP_BLE_CMD_GET_AGE = 51;
    private final static int GLANCE_APP_BLE_CMD_GET_HEIGHT = 55;
    private final static int GLANCE_APP_BLE_CMD_GET_12H_24H_FORMAT = 57;
    private final static int GLANCE_APP_BLE_CMD_GET_OLED_BRIGHTNESS = 61;
    private final static int GLANCE_APP_BLE_CMD_GET_GOAL_CALORIES = 65;
    private final static int GLANCE_APP_BLE_CMD_GET_ALARM = 67;
    private final static int GLANCE_APP_BLE_CMD_GET_HAND_ARISE = 69;
    private final static int GLANCE_APP_BLE_CMD_GET_ACTIVITY_GOAL = 73;
    private final static int GLANCE_APP_BLE_CMD_GET_MAIN_GOAL = 75;
    private final static int GLANCE_APP_BLE_CMD_GET_AUTOWALK = 34;
    private final static int GLANCE_APP_BLE_CMD_GET_BROWNOUT = 38;
    private final static int GLANCE_APP_BLE_CMD_GET_COLD_BOOT_COUNT = 0x24;
    private final static int GLANCE_APP_BLE_CMD_GET_EXACT_VOLTAGE = 0x5A;
    private final static int GLANCE_APP_BLE_CMD_GET_MPU_Z_AXIS = 0x5B;
    private final static int GLANCE_APP_BLE_CMD_GET_CAN_READ_JEDEC = 0x5C;

    private final static int GLANCE_APP_BLE_CMD_CALIBRATE_FACE_N = 0x05;
    private final static int GLANCE_APP_BLE_CMD_FINISH_CALIBRATION = 0x06;
    private final static int GLANCE_APP_BLE_CMD_DFU_MODE = 0x0D;
    private final static int GLANCE_APP_BLE_CMD_GET_POSTURE_LOG_DATA = 0x1A;
    private final static int GLANCE_APP_BLE_CMD_ACK_POSTURE_LOG_DATA = 0x1B;
    private final static int GLANCE_APP_BLE_CMD_GET_NOR_FLASH_DATA_SIZE = 0x51;
    private final static int GLANCE_APP_BLE_CMD_GET_NOR_FLASH_DATA = 0x52;
    private final static int GLANCE_APP_BLE_CMD_GET_MPU_CONFIG = 0x54;
    private final static int GLANCE_APP_BLE_CMD_GET_NOR_FLASH_TIMESTAMP = 0x57;

    private final static double CYCLING_STRIDE_LENGTH = 0.7;



    /**
     * Actions of the intents that the broadcast helpers send for device replies. Each helper puts
     * EXTRA_DEVICE_NAME and EXTRA_DEVICE_ADDRESS plus one result key, so a receiver registered for
     * an action can tell several connected devices apart by address.
     */
    public static final String GLANCE_SEND_DUMMY_CMD_RESPONSE = "com.ralvinor.bleframework.GLANCE_SEND_DUMMY_CMD_RESPONSE";
    public static final String GLANCE_BLE_ID_RESPONSE = "com.ralvinor.bleframework.GLANCE_BLE_ID_RESPONSE";
    public static final String GLANCE_GET_FIFO_CALIBRATION_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_FIFO_CALIBRATION_DATA_RESPONSE";
    public static final String GLANCE_CALIBRATE_FACE_N_RESPONSE = "com.ralvinor.bleframework.GLANCE_CALIBRATE_FACE_N_RESPONSE";
    public static final String GLANCE_FINISH_CALIBRATION_RESPONSE = "com.ralvinor.bleframework.GLANCE_FINISH_CALIBRATION_RESPONSE";
    public static final String GLANCE_GET_LP_CALIBRATION_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_LP_CALIBRATION_DATA_RESPONSE";
    public static final String GLANCE_GET_COLD_BOOT_COUNT_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_COLD_BOOT_COUNT_RESPONSE";
    public static final String GLANCE_RESET_COLD_BOOT_COUNT_RESPONSE = "com.ralvinor.bleframework.GLANCE_RESET_COLD_BOOT_COUNT_RESPONSE";
    public static final String GLANCE_CLEAR_DEBUG_LOG_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_CLEAR_DEBUG_LOG_DATA_RESPONSE";
    public static final String GLANCE_FW_VER_RESPONSE = "com.ralvinor.bleframework.GLANCE_FW_VER_RESPONSE";
    public static final String GLANCE_PROTOCOL_VER_RESPONSE = "com.ralvinor.bleframework.GLANCE_PROTOCOL_VER_RESPONSE";
    public static final String GLANCE_SET_DEVICE_NAME_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_DEVICE_NAME_RESPONSE";
    public static final String GLANCE_GET_DEVICE_NAME_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_DEVICE_NAME_RESPONSE";
    public static final String GLANCE_FACTORY_RESET_RESPONSE = "com.ralvinor.bleframework.GLANCE_FACTORY_RESET_RESPONSE";
    public static final String GLANCE_DFU_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_DFU_MODE_RESPONSE";
    public static final String GLANCE_GET_BATTERY_LEVEL_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_BATTERY_LEVEL_RESPONSE";
    public static final String GLANCE_SET_DATETIME_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_DATETIME_RESPONSE";
    public static final String GLANCE_SET_ACK_GET_LOG_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_ACK_GET_LOG_DATA_RESPONSE";
    public static final String GLANCE_SET_ACK_GET_SLEEP_LOG_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_ACK_GET_SLEEP_LOG_DATA_RESPONSE";
    public static final String GLANCE_SET_ACK_GET_PRORUN_LOG_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_ACK_GET_PRORUN_LOG_DATA_RESPONSE";
    public static final String GLANCE_SET_ACK_GET_POSTURE_LOG_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_ACK_GET_POSTURE_LOG_DATA_RESPONSE";
    public static final String GLANCE_GET_LOGDATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_LOGDATA_RESPONSE";
    public static final String GLANCE_GET_SLEEP_LOGDATA_RESPONSE = "com.ralvinor.bleframeworkGLANCE_GET_SLEEP_LOGDATA_RESPONSE";
    public static final String GLANCE_GET_PRORUN_LOGDATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_PRORUN_LOGDATA_RESPONSE";
    public static final String GLANCE_GET_POSTURE_LOG_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_POSTURE_LOG_DATA_RESPONSE";
    public static final String GLANCE_GET_LOGDATA_PROGRESS_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_LOGDATA_PROGRESS_RESPONSE";
    public static final String GLANCE_GET_POSTURE_LOGDATA_PROGRESS_RESPONSE = "com.ralvinor.GLANCE_GET_POSTURE_LOGDATA_PROGRESS_RESPONSE";
    public static final String GLANCE_GET_SLEEP_LOGDATA_PROGRESS_RESPONSE = "com.ralvinor.GLANCE_GET_SLEEP_LOGDATA_PROGRESS_RESPONSE";
    public static final String GLANCE_GET_PRORUN_LOGDATA_PROGRESS_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_PRORUN_LOGDATA_PROGRESS_RESPONSE";
    public static final String GLANCE_GET_DEBUG_LOGDATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_DEBUG_LOGDATA_RESPONSE";
    public static final String GLANCE_GET_DEBUG_LOGDATA_PROGRESS_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_DEBUG_LOGDATA_PROGRESS_RESPONSE";
    public static final String GLANCE_GET_DATETIME_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_DATETIME_RESPONSE";
    public static final String GLANCE_GET_LOG_INTERVAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_LOG_INTERVAL_RESPONSE";
    /**
     * Broadcast by writeUARTData when a new command finds the previous one past its deadline.
     * checkUartSentTimeout also broadcasts it when a timed-out device has no log, sleep or ProRun
     * transfer to resume.
     */
    public static final String GLANCE_COMMAND_SEND_TIMEOUT = "com.ralvinor.bleframework.GLANCE_COMMAND_SEND_TIMEOUT";
    public static final String GLANCE_GET_EXACT_VOLTAGE_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_EXACT_VOLTAGE_RESPONSE";
    public static final String GLANCE_GET_VOLTAGE_LOG_RESPONSE = "com.ralvinor.GLANCE_GET_VOLTAGE_LOG_RESPONSE";
    public static final String GLANCE_GET_ALARM_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_ALARM_RESPONSE";
    public static final String GLANCE_SET_ALARM_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_ALARM_RESPONSE";
    public static final String GLANCE_SET_GENDER_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_GENDER_RESPONSE";
    public static final String GLANCE_GET_GENDER_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_GENDER_RESPONSE";
    public static final String GLANCE_SET_AGE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_AGE_RESPONSE";
    public static final String GLANCE_GET_AGE_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_AGE_RESPONSE";
    public static final String GLANCE_GET_WEIGHT_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_WEIGHT_RESPONSE";
    public static final String GLANCE_GET_HEIGHT_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_HEIGHT_RESPONSE";
    public static final String GLANCE_SET_CONNECTION_INTERVAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_CONNECTION_INTERVAL_RESPONSE";
    public static final String GLANCE_GET_CONNECTION_INTERVAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_CONNECTION_INTERVAL_RESPONSE";
    public static final String GLANCE_GET_STEP_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_STEP_GOAL_RESPONSE";
    public static final String GLANCE_SET_ACTIVITY_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_ACTIVITY_GOAL_RESPONSE";
    public static final String GLANCE_GET_ACTIVITY_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_ACTIVITY_GOAL_RESPONSE";
    public static final String GLANCE_SET_CALORIES_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_CALORIES_RESPONSE";
    public static final String GLANCE_GET_CALORIES_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_CALORIES_RESPONSE";
    public static final String GLANCE_GET_HAND_ARISE_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_HAND_ARISE_RESPONSE";
    public static final String GLANCE_SET_CLUB_HEAD_SPEED_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_CLUB_HEAD_SPEED_RESPONSE";
    public static final String GLANCE_SET_AUTOWALK_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_AUTOWALK_RESPONSE";
    public static final String GLANCE_SET_BOOTUP_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_BOOTUP_MODE_RESPONSE";
    public static final String GLANCE_GET_UNIT_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_UNIT";
    public static final String GLANCE_GET_AUTOWALK_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_AUTOWALK_RESPONSE";
    public static final String GLANCE_GET_TXPOWER_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_TXPOWER_RESPONSE";
    public static final String GLANCE_GET_TIME_FORMAT_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_TIME_FORMAT_RESPONSE";
    public static final String GLANCE_GET_SCREEN_BRIGHTNESS_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_SCREEN_BRIGHTNESS_RESPONSE";
    public static final String GLANCE_GET_SPI_WHOAMI_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_SPI_WHOAMI_RESPONSE";
    public static final String GLANCE_RESET_STATIONARY_COUNT_RESPONSE = "com.ralvinor.bleframework.GLANCE_RESET_STATIONARY_COUNT_RESPONSE";
    public static final String GLANCE_GET_BROWNOUT_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_BROWNOUT_RESPONSE";
    public static final String GLANCE_SET_BROWNOUT_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_BROWNOUT_RESPONSE";
    public static final String GLANCE_GET_CAN_READ_JEDEC_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_CAN_READ_JEDEC_RESPONSE";
    public static final String GLANCE_GET_NOR_FLASH_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_NOR_FLASH_DATA_RESPONSE";
    public static final String GLANCE_GET_NOR_FLASH_DATA_SIZE = "com.ralvinor.bleframework.GLANCE_GET_NOR_FLASH_DATA_SIZE";
    public static final String GLANCE_GET_NOR_FLASH_TIMESTAMP_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_NOR_FLASH_TIMESTAMP_RESPONSE";
    public static final String GLANCE_SET_APP_CONNECTION_FINISH_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_APP_CONNECTION_FINISH_RESPONSE";
    public static final String GLANCE_GET_MPU_CONFIG_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_MPU_CONFIG_RESPONSE";
    public static final String GLANCE_GET_MPU_Z_AXIS_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_MPU_Z_AXIS_RESPONSE";
    public static final String GLANCE_GET_MPU_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_MPU_MODE_RESPONSE";
    public static final String GLANCE_GET_FIRMWARE_ID_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_FIRMWARE_ID_RESPONSE";
    public static final String GLANCE_GET_STEP_COUNT_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_STEP_COUNT_RESPONSE";
    public static final String GLANCE_GET_PSTORAGE_DATA_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_PSTORAGE_DATA_RESPONSE";
    public static final String GLANCE_GET_PSTORAGE_LOG_INFO_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_PSTORAGE_LOG_INFO_RESPONSE";
    public static final String GLANCE_GET_POWER_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_POWER_MODE_RESPONSE";
    public static final String GLANCE_GET_SUPPORTED_STREAM_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_SUPPORTED_STREAM_MODE_RESPONSE";
    public static final String GLANCE_GET_USER_DATA_2_PROFILE_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_USER_DATA_2_PROFILE_RESPONSE";
    public static final String GLANCE_GET_USER_DATA_1_ALARM_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_USER_DATA_1_ALARM_RESPONSE";
    public static final String GLANCE_GET_USER_DATA_3_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_USER_DATA_3_GOAL_RESPONSE";
    public static final String GLANCE_GET_MAIN_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_MAIN_GOAL_RESPONSE";
    public static final String GLANCE_GET_PRORUN_AUTO_DETECT_ON_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_PRORUN_AUTO_DETECT_ON_RESPONSE";
    public static final String GLANCE_GET_POSTURE_MOUNT_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_GET_POSTURE_MOUNT_MODE_RESPONSE";

    /**
     * Status codes returned by the public command methods. A result of 0 only means the frame was
     * handed to writeRXCharacteristic, and the device's answer comes later as a broadcast. Some
     * methods return the bare numbers 2, 6 and 13 in place of these names.
     */
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_NONE = 0;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_GENERAL = 1;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE = 2;
    /**
     * Returned by writeUARTData while the address still has a command waiting for its reply. The
     * partial-log handlers treat this code, and 9, as worth retrying two seconds later, as long as
     * the retry counter allows it.
     */
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS = 3;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_TIMEOUT = 4;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS = 5;
    /**
     * Besides the caught exception in readRemoteRssi, getLOGData, getSleepLogData,
     * getProRunLogData, getPostureLogData and getDebugLogData return 6 when the address has no
     * GlanceDevice entry, before anything is sent.
     */
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_NULL_POINTER_EXCEPTION = 6;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL = 7;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_NOT_IMPLEMENTED_YET = 8;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL = 9;
    /**
     * Returned by the ack methods when the device entry holds no timestamp to acknowledge. A
     * successful ack reply resets the stored timestamp, so a second ack for the same transfer also
     * returns this code.
     */
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_NO_ACK_TIMESTAMP = 10;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING = 11;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED = 12;
    /**
     * Returned when getCurrentWorkingProtocolVersion reports a version above 1. An unknown version
     * (-1) does not trigger it, so a command for an unlisted address still reaches writeUARTData
     * and fails there with 5.
     */
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED = 13;

    /**
     * requestProtocolVersion sends the one-byte frame {0x00}. The reply with header 0x00 stores
     * the device's version in its GlanceDevice entry, or stores 1 when the parser reports an
     * error.
     */
    private static final int GLANCE_APP_BLE_CMD_GET_PROTOCOL_VERSION = 0x00;
    private static final int GLANCE_APP_BLE_CMD_GET_VERSIONS = 0x01;
    private static final int GLANCE_APP_BLE_CMD_SHIPMENT_MODE = 0x04;
    private static final int GLANCE_APP_BLE_CMD_SET_CLUB_HEAD_SPEED = 0xFF;
    private static final int GLANCE_APP_BLE_CMD_SET_POWER_MODE = 0x07;
    private static final int GLANCE_APP_BLE_CMD_SET_CONNECTION_INTERVAL = 0x09;
    private static final int GLANCE_APP_BLE_CMD_GET_POWER_MODE = 0x08;
    private static final int GLANCE_APP_BLE_CMD_SET_DATETIME = 0x0F;
    private static final int GLANCE_APP_BLE_CMD_GET_SLEEP_LOG_DATA = 0x13;
    private static final int GLANCE_APP_BLE_CMD_GET_PRORUN_LOG_DATA = 0x15;
    private static final int GLANCE_APP_BLE_CMD_SET_DEVICENAME = 0xFF;
    private static final int GLANCE_APP_BLE_CMD_SET_APP_CONNECTION_FINISH = 0x0C;
    private static final int GLANCE_APP_BLE_CMD_SET_BOOTUP_MODE = 0x20;
    private static final int GLANCE_APP_BLE_CMD_SET_AUTOWALK = 0x21;
    private static final int GLANCE_APP_BLE_CMD_SET_BROWNOUT = 0x25;
    private static final int GLANCE_APP_BLE_CMD_SET_CALIBRATION = 0x2B;
    private static final int GLANCE_APP_BLE_CMD_SET_MPU_MODE = 0x2F;
    private static final int GLANCE_APP_BLE_CMD_GET_PSTORAGE_DATA = 0x27;
    private static final int GLANCE_APP_BLE_CMD_GET_TXPOWER = 0x28;
    private static final int GLANCE_APP_BLE_CMD_GET_PSTORAGE_LOG_INFO = 0x2A;
    private static final int GLANCE_APP_BLE_CMD_GET_SPI_WHOAMI = 0x50;
    private static final int GLANCE_APP_BLE_CMD_RESET_COLD_BOOT_COUNT = 0x23;
    private static final int GLANCE_APP_BLE_CMD_RESET_STATIONARY_COUNT = 0x55;
    private static final int GLANCE_APP_BLE_CMD_GET_STEP_COUNT = 0x29;
    private static final int GLANCE_APP_BLE_CMD_SET_SECONDARY_DISPLAY = 0x18;
    private static final int GLANCE_APP_BLE_CMD_SET_LOG_INTERVAL = 0xFF;

    private static final int GLANCE_APP_BLE_CMD_SET_12H_24H_FORMAT = 0x38;
    private static final int GLANCE_APP_BLE_CMD_SET_GENDER = 0x30;
    private static final int GLANCE_APP_BLE_CMD_SET_AGE = 0x32;
    private static final int GLANCE_APP_BLE_CMD_SET_WEIGHT = 0x34;
    private static final int GLANCE_APP_BLE_CMD_GET_WEIGHT = 0x35;
    private static final int GLANCE_APP_BLE_CMD_SET_HEIGHT = 0x36;
    private static final int GLANCE_APP_BLE_CMD_SET_STEP_GOAL = 0x3E;
    private static final int GLANCE_APP_BLE_CMD_GET_STEP_GOAL = 0x3F;
    private static final int GLANCE_APP_BLE_CMD_SET_ACTIVITY_GOAL = 0x48;
    private static final int GLANCE_APP_BLE_CMD_SET_MAIN_GOAL = 0x4A;

    private static final int GLANCE_APP_BLE_CMD_SET_HAND_ARISE = 0x44; //68
    private static final int GLANCE_APP_BLE_CMD_SET_PRORUN_AUTO_DETECT_ON = 0x46;
    private static final int GLANCE_APP_BLE_CMD_GET_PRORUN_AUTO_DETECT_ON = 0x47;
    private static final int GLANCE_APP_BLE_CMD_SET_ALARM = 0x42;
    private static final int GLANCE_APP_BLE_CMD_SET_GOAL_CALORIES = 0x40;

    private static final int GLANCE_APP_BLE_CMD_GET_USER_DATA_ALARM = 0x61;
    private static final int GLANCE_APP_BLE_CMD_GET_USER_DATA_PROFILE = 0x63;
    private static final int GLANCE_APP_BLE_CMD_GET_USER_DATA_GOAL = 0x65;

    private static final int GLANCE_APP_BLE_CMD_SET_USER_DATA_ALARM = 0x60;
    private static final int GLANCE_APP_BLE_CMD_SET_USER_DATA_PROFILE = 0x62;
    private static final int GLANCE_APP_BLE_CMD_SET_USER_DATA_GOAL = 0x64;

    private static final int GLANCE_APP_BLE_CMD_SET_OLED_BRIGHTNESS = 0x3C;
    private static final int GLANCE_APP_BLE_CMD_GET_UNIT_OF_MEASURE = 0x3B;
    private static final int GLANCE_APP_BLE_CMD_SET_UNIT_OF_MEASURE = 0x3A;
    private static final int GLANCE_APP_BLE_CMD_GET_VOLTAGE_LOG = 0xFF;

    private static final int GLANCE_APP_BLE_CMD_GET_SUPPORTED_STREAM_MODE = 0x53;
    private static final int GLANCE_APP_BLE_CMD_SET_POSTURE_MOUNT_MODE = 0x58;
    private static final int GLANCE_APP_BLE_CMD_GET_POSTURE_MOUNT_MODE = 0x59;


	private static final String TAG = "GlanceProtocolService";
	/**
	 * Matches the low-nibble mask that onLeScanPeripheral applies to manufacturer byte 2 to read
	 * the advertised protocol version, so an advertised version ranges from 0 to 15.
	 */
	public static final int PROTOCOL_VERSION_MASK = 0x0f;
	/**
	 * Returned by getCurrentWorkingProtocolVersion when the address has no GlanceDevice entry.
	 * Callers compare with > 1, so -1 passes that gate. requestProtocolVersion needs at least 1,
	 * so it answers 8 in this case.
	 */
	public static final int PROTOCOL_UNKNOWN      = -1;
	/**
	 * getProtocolVersion returns this value, and getProtocolLibraryVersion returns the library
	 * number below, which onBind also logs.
	 */
	protected static final int PROTOCOL_VERSION   = 0x01;
	private static final int PROTOCOL_LIBRARY_VERSION = 78;

	private static final int HANDLER_UART_SENT_TIMEOUT = 1000;
	
	/**
	 * Positions in the manufacturer data read by onLeScanPeripheral, which uses the same numbers
	 * as literals. Byte 2 holds the flags and version, and six MAC bytes start at byte 3, so the
	 * data must hold at least nine bytes.
	 */
	private final int MANU_DATA_OFFSET_BOOT_MODE = 2;
	private final int MANU_DATA_OFFSET_MACADDR = 3;
	private final int MANU_DATA_MACADDR_LEN = 6;

	private final static double RUNNING_STRIDE_LENGTH = 0.7;
	private final static double WALKING_STRIDE_LENGTH = 0.7;
	private final static byte WALKING_OR_RUNNING_STATUS_BITS = 0x4;  // Bit 2
	private final static byte TOTAL_DISTANCE_PRESENT = 0x2;  // Bit 1
	private final static byte INSTANTANEOUS_STRIDE_LENGTH_PRESENT = 0x1;  // Bit 0

	private final static int NO_OF_METRICS = 2;
	/**
	 * Equals the exclusive upper bound that setOLEDIntensity checks, which accepts brightness
	 * values 1 to 3 only.
	 */
	private final static int NO_OF_OLED_INTENSITY = 4;

	/**
	 * The listener is static, so one listener is shared by all instances. onUnbind resets it to
	 * null.
	 * <p>
	 * Static, so one listener is shared by every instance of this service.
	 * <p>
	 * The field is static, so a single listener is shared by every instance of this service. Each
	 * set call replaces the previous listener.
	 */
	private static OnUartReceivedListener OnUartReceivedListener = null;	
	
	/**
	 * Receives raw motion-stream packets. broadcastMotionStreamData calls uartDataReceived
	 * synchronously, with a GlanceMotionStreamRawData wrapping the notification bytes and
	 * StreamType.RAW, before it sends the matching local broadcast.
	 */
	public interface OnUartReceivedListener {
        public void uartDataReceived(BluetoothDevice btDevice, Object obj, GlanceStatus.StreamType streamType);
    }
    
	/**
	 * BLE UUID for Glance DFU Service
	 */
	private static final UUID DEVICE_FIRMWARE_UPDATE_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	
	/**
	 * UART service. Commands from writeUARTData are written to UART_Write_CHAR_UUID, and
	 * notifications on UART_TX_CHAR_UUID are the replies passed to parseUartData. This service is
	 * first in mNormalServiceUUIDs, so the first list in mNormalCharUUIDs names both of those
	 * characteristics.
	 */
	private static final UUID UART_SERVICE_UUID          = UUID.fromString("C0000001-8997-4B19-AF71-000000000000");

	// TX to Glance
	private static final UUID UART_Write_CHAR_UUID       = UUID.fromString("C0001001-8997-4B19-AF71-000000000000");
	// UUID
	private static final UUID UART_TX_CHAR_UUID          = UUID.fromString("C0001002-8997-4B19-AF71-000000000000");
	
	/**
	 * Standard Client Characteristic Configuration descriptor (0x2902), written to turn
	 * notifications on or off.
	 * <p>
	 * Standard Bluetooth Client Characteristic Configuration descriptor, written to turn TX
	 * notifications on or off.
	 */
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Listed in mNormalServiceUUIDs, so it must be present after discovery, and in
	 * mAdvertisingServiceUUIDs, so a scan record advertising it is reported as a found device.
	 */
	private static final UUID RUNNING_SPEED_AND_CADENCE_SERVICE2_UUID = UUID.fromString("C0000003-8997-4B19-AF71-000000000000");

    /**
     * Notifications on this characteristic are decoded in parseReceivedPacket into an RSCData2 and
     * broadcast as ACTION_GLANCE_RSC_DATA2. gettingRSCData turns them on or off.
     */
    private static final UUID RSC2_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("C0001004-8997-4B19-AF71-000000000000");

	/**
	 * Required by onMatchServicesDiscovered together with its RX characteristic.
	 * enableGenericMotionStreaming toggles that characteristic's notifications, and
	 * parseReceivedPacket routes them to broadcastMotionStreamData.
	 */
	private static final UUID GLANCE_MOTION_STREAM_SERVICE_UUID          = UUID.fromString("C0000002-8997-4B19-AF71-000000000000");
	private static final UUID GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID    = UUID.fromString("C0001003-8997-4B19-AF71-000000000000");

	/**
	 * BLE Characteristics of Glance DFU Service
	 */
	private static final UUID DFU_PACKET_CHARACTERISTIC_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	private static final UUID DFU_CONTROL_POINT_CHARACTERISTIC_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	private static final UUID DFU_VERSION_CHARACTERISTIC_UUID = UUID.fromString("00001534-1212-efde-1523-785feabcd123");
	
	/**
	 * The partial-log handlers pass the literal 5 to the Increment...Retry calls and post retries
	 * with a literal 2000 ms delay, the same values these constants hold.
	 */
	private static final int REQUEST_GET_LOG_DATA_MAX_RETRY_COUNT = 5;
	private static final int REQUEST_GET_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final int REQUEST_GET_SLEEP_LOG_DATA_MAX_RETRY_COUNT = 5;
	private static final int REQUEST_GET_SLEEP_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final int REQUEST_GET_PRORUN_LOG_DATA_MAX_RETRY_COUNT = 5;
	private static final int REQUEST_GET_PRORUN_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final int REQUEST_GET_POSTURE_LOG_DATA_MAX_RETRY_COUNT = 5;
	private static final int REQUEST_GET_POSTURE_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	/**
	 * The two-argument writeUARTData uses 1000 * 10, the same ten seconds, as the reply deadline.
	 * setConnectionInterval passes 100000, which matches the longer value below.
	 */
	private static final long SENT_UART_PACKET_TIMEOUT = 10 * 1000; // timeout 10 seconds
	private static final long SET_CONECTION_INTERVAL_PACKET_TIMEOUT = 100 * 1000; // timeout 100 seconds
    private static final int REQUEST_GET_DEBUG_LOG_DATA_MAX_RETRY_COUNT = 5;
    private static final int REQUEST_GET_DEBUG_LOG_DATA_MAX_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	private static final int SENT_GET_PSTORAGE_LOG_INFO_MAX_RETRY_COUNT = 5;
	private static final int SENT_GET_PSTORAGE_LOG_INFO_RETRY_TIMEOUT = 2 * 1000; // 2 seconds
	/**
	 * onStateChange waits this long before acting on a disconnect or status-133 report. It does so
	 * by posting a delayed MSG_RECECIVE_DISCONNECT message that MyHandler handles.
	 */
	private static final int REQUEST_GET_ACL_DISCONNECTION_TIMEOUT = 5 * 1000; // timeout 5 seconds
	private static final int REQUEST_GET_ACL_DISCONNECTION_WITH_133_TIMEOUT = 5 * 1000; // timeout 5 seconds
	/**
	 * disconnect() posts its discovery watchdog with a literal 10000 ms delay, the same ten
	 * seconds as this constant.
	 */
	private static final int REQUEST_DISCOVER_SERVICE_TIMEOUT = 10 * 1000;

	/**
	 * what codes for MyHandler. Each retry message carries the address in its Bundle under the key
	 * address, and log retries also carry the sequence under the key seqNo.
	 */
	private static final int MSG_SEND_PSTORAGE_LOG_INFO = 1001;
	private static final int MSG_REQUEST_GET_LOG_DATA = 1002;
	private static final int MSG_REQUEST_GET_SLEEP_LOG_DATA = 1003;
	private static final int MSG_RECECIVE_DISCONNECT_STATUS_CHANGE = 1004;
	private static final int MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE = 1005;
	private static final int MSG_RECECIVE_DISCOVER_SERVICE = 1006;
	private static final int MSG_REQUEST_GET_PRORUN_LOG_DATA = 1007;
    private static final int MSG_REQUEST_GET_DEBUG_LOG_DATA = 1008;
    private static final int MSG_REQUEST_GET_POSTURE_LOG_DATA = 1009;
    /**
     * Posted with a one-second delay whenever a command is armed. Each run calls
     * checkUartSentTimeout and reposts itself while any device still waits for a reply.
     */
    private static final int MSG_UART_SENT_TIMEOUT = 1000;
	
	/**
	 * Broadcast actions for device responses
	 */
	public static final String GLANCE_SHIPMENT_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SHIPMENT_MODE_RESPONSE";
	public static final String GLANCE_SET_UNIT_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_UNIT_RESPONSE";
	public static final String GLANCE_SET_WEIGHT_RESPONSE =	"com.ralvinor.bleframework.GLANCE_SET_WEIGHT_RESPONSE";
	public static final String GLANCE_SET_LOG_INTERVAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_LOG_INTERVAL_RESPONSE";
	public static final String GLANCE_SET_HEIGHT_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_HEIGHT_RESPONSE";
	public static final String GLANCE_SET_USER_DATA_1_ALARM_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_USER_DATA_1_ALARM_RESPONSE";
	public static final String GLANCE_SET_POWER_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_POWER_MODE_RESPONSE";
	public static final String GLANCE_SET_HAND_ARISE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_HAND_ARISE_RESPONSE";
	public static final String GLANCE_SET_ISCALED_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_ISCALED_RESPONSE";
	public static final String GLANCE_SET_SCREEN_BRIGHTNESS_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_SCREEN_BRIGHTNESS_RESPONSE";
	public static final String GLANCE_SET_TIME_FORMAT_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_TIME_FORMAT_RESPONSE";
	public static final String GLANCE_SET_MPU_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_MPU_MODE_RESPONSE";
	public static final String GLANCE_SET_USER_DATA_2_PROFILE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_USER_DATA_2_PROFILE_RESPONSE";
	public static final String GLANCE_SET_USER_DATA_3_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_USER_DATA_3_GOAL_RESPONSE";
	public static final String GLANCE_SET_POSTURE_MOUNT_MODE_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_POSTURE_MOUNT_MODE_RESPONSE";
	public static final String GLANCE_SET_SECONDARY_DISPLAY_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_SECONDARY_DISPLAY_RESPONSE";
	public static final String GLANCE_SET_PRORUN_AUTO_DETECT_ON_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_PRORUN_AUTO_DETECT_ON_RESPONSE";
	public static final String GLANCE_SET_STEP_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_STEP_GOAL_RESPONSE";
	public static final String GLANCE_SET_MAIN_GOAL_RESPONSE = "com.ralvinor.bleframework.GLANCE_SET_MAIN_GOAL_RESPONSE";

	/**
	 * Reply parser. The log parsers also receive the GlanceDevice, so they can add each packet to
	 * that device's log buffers and report a gap or completion.
	 */
	protected final GlanceProtocol mProtocol = new GlanceProtocol();
	/**
	 * Per-device send state, which holds the pending-command flag and timestamp that writeUARTData
	 * checks and the broadcast helpers clear.
	 * <p>
	 * Devices are looked up by Bluetooth address. A reply from an address that is not listed is
	 * ignored.
	 */
	protected final GlanceDeviceList mGlanceDeviceList = new GlanceDeviceList(1);
	// service uuid to be checked
	private List<UUID> mNormalServiceUUIDs = null;
	// characteristic uuid to be checked
	private List<List<UUID>> mNormalCharUUIDs = null;
	// Advertising data UUID(For DFU)
	private List<UUID> mDfuServiceUUIDs = null;
	// Advertising data UUID(For Uart)
	private List<UUID> mAdvertisingServiceUUIDs = null;
	
	/**
	 * Entries outlive disconnects and are cleared only in onDestroy.
	 * <p>
	 * Keyed by the advertised MAC as upper-case, colon-separated hex; cleared at each scan start.
	 */
	private Map<String, Integer> mDeviceProtocolVersionMap = null;  // <btAddress, protocol version>
	
    /**
     * Binder class
     * <p>
     * Lets a bound client obtain this subclass directly instead of the base service type.
     */
    public class LocalBinder extends BluetoothLeService.LocalBinder {
    	/**
    	 * Returns the subclass instance itself, so a bound client can call the Glance command
    	 * methods without casting from the base service type.
    	 */
    	public GlanceProtocolService getService() {
    		Log.d(TAG, "GlanceProtocolService::getService()");
            return GlanceProtocolService.this;
        }
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		// mNormalServiceUUIDs and mNormalCharUUIDs are parallel lists: onMatchServicesDiscovered
		// reads mNormalCharUUIDs.get(i) for service i. A service added here needs a characteristic
		// list added at the same position, or the index lookup pairs the wrong lists or goes out
		// of range.
		mNormalServiceUUIDs = new ArrayList<UUID>();
		mNormalServiceUUIDs.add(UART_SERVICE_UUID);
		mNormalServiceUUIDs.add(RUNNING_SPEED_AND_CADENCE_SERVICE2_UUID);
        mNormalServiceUUIDs.add(GLANCE_MOTION_STREAM_SERVICE_UUID);
		
		// Filled by onLeScanPeripheral from legacy manufacturer data, read by onConnected to seed
		// a new GlanceDevice, and cleared at each scan start and in onDestroy.
		mDeviceProtocolVersionMap = new HashMap<String, Integer>();
		
		mNormalCharUUIDs = new ArrayList<List<UUID>>();
		List<UUID> uart = new ArrayList<UUID>();
		uart.add(UART_Write_CHAR_UUID);
		uart.add(UART_TX_CHAR_UUID);
		mNormalCharUUIDs.add(uart);
		List<UUID> rsc2 = new ArrayList<UUID>();
        rsc2.add(RSC2_MEASUREMENT_CHARACTERISTIC_UUID);
        mNormalCharUUIDs.add(rsc2);
        List<UUID> glance = new ArrayList<UUID>();
        glance.add(GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID);
        mNormalCharUUIDs.add(glance);

		// Only the DFU service UUID marks a scan result as DFU mode. Matching it also makes
		// onLeScanPeripheral report the device.
		mDfuServiceUUIDs = new ArrayList<UUID>();
		mDfuServiceUUIDs.add(DEVICE_FIRMWARE_UPDATE_SERVICE_UUID);

		// Only RSC2 is listed, so a device in normal mode is recognised by advertising that
		// service UUID.
		mAdvertisingServiceUUIDs = new ArrayList<UUID>();
		mAdvertisingServiceUUIDs.add(RUNNING_SPEED_AND_CADENCE_SERVICE2_UUID);
		
		// Passes null as the target service UUIDs and a name pattern to the base class. The
		// pattern matches names starting with Glance or glance, GNCDFU or GDFU.
		setTargetServiceUUIDs(null);
		setTargetPeripheralRegExpName("[gG]lance.*|GNCDFU.*|GDFU.*");
	}
	 
	/**
	 * Binder object for GlanceProtocolService service.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind ver:" + PROTOCOL_LIBRARY_VERSION);
		// broadcastScanResult reads this flag under the same lock, so scan results are sent only
		// while a client is bound.
		synchronized(mIsBoundLock){
			mIsBound = true;
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		synchronized(mIsBoundLock){
			mIsBound = false;
		}
		OnUartReceivedListener = null;
		
		// Dropping every queued message also cancels the UART poll and any pending log retries, so
		// a transfer in progress is not resumed after unbinding.
		mHandler.removeCallbacksAndMessages(null);  // remove all messages
		
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy");

		// The handler holds only a weak reference to the service, but the queued messages are
		// removed here as well, so no retry or watchdog runs after destruction.
		mHandler.removeCallbacksAndMessages(null);  // remove all messages
		
		if(mDeviceProtocolVersionMap != null){
			mDeviceProtocolVersionMap.clear();
		}
	}
	
	/**
	 * Handler for event processing
	 * <p>
	 * Receives the delayed message 1000 that writeUARTData posts for timeout checking.
	 * <p>
	 * This handler is used only to post and cancel message 1000, with a one-second delay, when a
	 * log parser returns null.
	 * <p>
	 * Runs the delayed retries. Each kind uses its own what code: 1001 Pstorage info, 1002 log,
	 * 1003 sleep, 1007 ProRun, 1008 debug, 1009 posture.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * Synchronizes on mDeviceList, the lock that the command paths also use. The version is
	 * whatever the GlanceDevice entry holds: restored from advertising in onConnected, set from a
	 * 0x00 reply, or forced to 1 after a failed or timed-out version request. Example: an entry
	 * holding 2 makes every command method return 13.
	 */
	public int getCurrentWorkingProtocolVersion(String address) {
		synchronized(mDeviceList){
			GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
			if(glanceDevice != null){
				return glanceDevice.getProtocolVersion();
			}
			return PROTOCOL_UNKNOWN;
		}
	}

	@Override
	protected void onConnected(BluetoothGatt gatt) {
		// Creates the GlanceDevice entry that every command needs; without it, writeUARTData
		// returns 5 even for a connected address. A gatt that is not found in mDeviceList is only
		// logged and leaves no entry.
		synchronized(mDeviceList){
			Log.i(TAG, "onConnected() mBluetoothGatt = " + gatt);
			BluetoothDevice device = null;
			if(mDeviceList != null && mDeviceList.findDeviceService(gatt) != null){
				device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			}else if(mDeviceList == null){
				Log.e(TAG, "onConnected mDeviceList is null");
			}else if(mDeviceList.findDeviceService(gatt) == null){
				Log.e(TAG, "onConnected getDeviceNumber():" + mDeviceList.getDeviceNumber());
				Log.e(TAG, "onConnected mDeviceList.findDeviceService(gatt) is null");
			}
			if(device != null){
				mGlanceDeviceList.addDevice(device.getAddress());
				// The advertised version is looked up by the connection address. It applies only
				// when the MAC bytes in the manufacturer data, formatted as upper-case
				// colon-separated hex, equal that address string.
				if(mDeviceProtocolVersionMap != null){
					// restore the protocol version known for this address
					Integer protocolVersion = mDeviceProtocolVersionMap.get(device.getAddress());
					GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(device.getAddress());
					if(protocolVersion != null && glanceDevice != null){
						glanceDevice.setProtocolVersion(protocolVersion);
					}
				}
			}
		}
	}

	@Override
	protected void onDisconnected(BluetoothGatt gatt) {
		synchronized(mDeviceList){
			Log.i(TAG, "onDisconnected() mBluetoothGatt = " + gatt);
			BluetoothDevice device = null;
			// This clears every pending message on each disconnect. The timeout poll is started
			// again so pending requests of other devices still time out and resume.
			mHandler.removeCallbacksAndMessages(null);  // remove all messages
			mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000);
			// device stays null when the gatt is not listed. The refresh below still runs, and the
			// final call then only logs.
			if(mDeviceList != null && mDeviceList.findDeviceService(gatt) != null){
				device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			}else if(mDeviceList == null){
				Log.e(TAG, "onDisconnected mDeviceList is null");
			}else if(mDeviceList.findDeviceService(gatt) == null){
				Log.e(TAG, "onDisconnected getDeviceNumber():" + mDeviceList.getDeviceNumber());
				Log.e(TAG, "onDisconnected mDeviceList.findDeviceService(gatt) is null");
			}
			// clear the GATT cache through the hidden refresh() method
			try {
				Log.e(TAG, "onDisconnected try to refresh");
				// getMethod throws NoSuchMethodException when BluetoothGatt has no public
				// refresh(), and invoke can throw as well. Both land in the catch below, which
				// only logs, so disconnect handling continues either way.
				Method method = gatt.getClass().getMethod("refresh");
				if(method != null){
					Log.e(TAG, "onDisconnected start refresh");
					boolean refreshed = (Boolean) method.invoke(gatt);
					Log.e(TAG, "onDisconnected finish refresh");
				}
			} catch (Exception e) {
				Log.e("An exception occurred while refreshing device", e.getMessage());
			}
			// Drops the GlanceDevice entry, which discards its pending flag and log buffers.
			// Replies that still arrive for that address are then ignored by parseUartData.
			onDisconnected(device);
		}
	}

	/**
	 * Also called from MyHandler when a delayed disconnect message is handled, so for one
	 * disconnect it may run both from the gatt overload and from the handler. A null device is
	 * only logged.
	 */
	protected void onDisconnected(BluetoothDevice device) {
		Log.i(TAG, "onDisconnected() BluetoothDevice = " + device);
		if(device != null){
			mGlanceDeviceList.removeDevice(device.getAddress());
		}
	}

	@Override
	protected void onStateChange(BluetoothGatt gatt, int status, int newState) {
		synchronized(mDeviceList){
			Log.i(TAG, "onStateChange() mBluetoothGatt = " + gatt + ", status = " + status + ", newState = " + newState);
			// Status 133 is handled whatever newState is. The disconnect is not applied at once
			// but after REQUEST_GET_ACL_DISCONNECTION_WITH_133_TIMEOUT, when MyHandler marks the
			// device disconnected and broadcasts ACTION_GATT_CONNECTION_STATUS_133.
			if(status == 133){
				if(mDeviceList.findDeviceService(gatt) != null
						&& mDeviceList.findDeviceService(gatt).getBluetoothDevice() != null){
					BluetoothDevice bluetoothDevice = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice);
					msg.what = MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE;
					msg.setData(bundle);
					// removeMessages drops any earlier message with the same what code, whichever
					// device it carried, so only the latest report stays pending.
					mHandler.removeMessages(msg.what);
					mHandler.sendMessageDelayed(msg, REQUEST_GET_ACL_DISCONNECTION_WITH_133_TIMEOUT);
					if(mLastConnectionTimestamp > 0){
						long elapsed = System.currentTimeMillis() - mLastConnectionTimestamp;
					}
				}
			}else if(newState == 0 && mDeviceList.findDeviceService(gatt) != null
					&& mDeviceList.findDeviceService(gatt).getBluetoothDevice() != null){
				Log.i(TAG, "onStateChange() newState == BluetoothProfile.STATE_DISCONNECTED");
				Log.i(TAG, "onStateChange() mDeviceList.findDeviceService(gatt)=" + mDeviceList.findDeviceService(gatt));
				Log.i(TAG, "onStateChange() mDeviceList.findDeviceService(gatt).getBluetoothDevice()="
						+ mDeviceList.findDeviceService(gatt).getBluetoothDevice());
				Log.i(TAG, "onStateChange() mDeviceList.findDeviceService(gatt).getConnectionState()="
						+ mDeviceList.findDeviceService(gatt).getConnectionState());
				Log.i(TAG, status == 133 ? "MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE" : "MSG_RECECIVE_DISCONNECT_STATUS_CHANGE");
				BluetoothDevice bluetoothDevice = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice);
				msg.what = status == 133 ? MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE : MSG_RECECIVE_DISCONNECT_STATUS_CHANGE;
				msg.setData(bundle);
				// Other statuses with newState 0 also defer the disconnect by five seconds.
				// MyHandler then broadcasts ACTION_GATT_DISCONNECTED only if the device is not
				// already marked disconnected.
				mHandler.removeMessages(msg.what);
				mHandler.sendMessageDelayed(msg, REQUEST_GET_ACL_DISCONNECTION_TIMEOUT);
			}
		}
	}

	@Override
	protected void onDiscoveredService(BluetoothGatt gatt) {
		Log.i(TAG, "onDiscoveredService() MSG_RECECIVE_DISCOVER_SERVICE "
				+ (gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : ""));
		// Cancels the watchdog that disconnect() posts for a device still discovering services.
		// Finishing discovery within ten seconds therefore prevents the forced disconnectAll.
		mHandler.removeMessages(MSG_RECECIVE_DISCOVER_SERVICE);
	}

	
	///////////////****** reported motion data ********////////////////////
	public class RSCData2 implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * parseReceivedPacket builds a new RSCData2 for every notification. Fields that a packet
		 * length does not carry keep these defaults of UNKNOWN and 0.
		 */
		public GlanceStatus.MotionState mMotionValue = GlanceStatus.MotionState.UNKNOWN;
		public double mWalkingCount = 0;
		public double mWalkingCals = 0;
		public double mWalkingDistance = 0;
		public double mWalkingDuration = 0;

		public double mRunningCount = 0;
		public double mRunningCals = 0;
		public double mRunningDistance = 0;
		public double mRunningDuration = 0;

		/**
		 * Only 19-byte and 20-byte packets fill the total calories; every other length leaves it
		 * at 0.
		 */
		public double mTotalCals = 0;

		/**
		 * parseReceivedPacket sets both to -1 first. Only 20-byte packets overwrite them, with the
		 * signed bytes 0 and 19.
		 */
		public double mPostureLR;
		public double mPostureUD;
	}
	
	@Override
	protected void onMatchServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothDevice device = null;
		boolean bMatchSerivce = true;
		
		// Everything runs under mDeviceList, so the device cannot be removed in the middle of the
		// check. An unlisted gatt returns without sending either action.
		synchronized (mDeviceList) {
			Log.i("GlanceProtocolService", "onMatchServicesDiscovered()");
			
			if (mDeviceList.findDeviceService(gatt) != null) {
				device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
			} else {
				return;
			}
			
			List<BluetoothGattService> gattServices = getSupportedGattServices(gatt);
			
			int i=0;
			boolean bFound;
			boolean bMatchUuid;
			// The outer loop walks the required services in order, with i as the shared index into
			// mNormalCharUUIDs. The first service that cannot be satisfied breaks out and marks
			// the whole match as failed.
			for (ListIterator<UUID> localSvcUuid = mNormalServiceUUIDs.listIterator(); localSvcUuid.hasNext(); i++) {
				UUID targetUuid = localSvcUuid.next();
				
				bMatchUuid = false;
				for (Iterator<BluetoothGattService> svcIt = gattServices.iterator(); svcIt.hasNext();) {
					BluetoothGattService svc = svcIt.next();
					UUID currentUuid = svc.getUuid();
				
					// Several GATT services can share a UUID. If this instance lacks a
					// characteristic, bFound is false and the inner loop does not break, so a
					// later instance with the same UUID can still satisfy the requirement.
					if (currentUuid.equals(targetUuid)) {
						Log.i("GlanceProtocolService", "Matched GATT service UUID:" + currentUuid.toString());
						
						// Example: for i = 0 the UART service must expose both
						// UART_Write_CHAR_UUID and UART_TX_CHAR_UUID, and missing either one sets
						// bFound to false.
						List<UUID> localChars = mNormalCharUUIDs.get(i);
						bFound = true;
						if (localChars != null) {
							for (ListIterator<UUID> localCharIt = localChars.listIterator(); localCharIt.hasNext();) {
								UUID charUuid = localCharIt.next();
								if (charUuid != null) {
									List<BluetoothGattCharacteristic> cList = svc.getCharacteristics();
									// A null characteristic list skips the check for this UUID,
									// and the service then counts as matched.
									if (cList != null) {
										boolean bMatchChar = false;
										for (ListIterator<BluetoothGattCharacteristic> localCIt = cList.listIterator(); localCIt.hasNext();) {
											BluetoothGattCharacteristic c = localCIt.next();
											if (c != null) {
												if (charUuid.equals(c.getUuid())) {
													bMatchChar = true;
												break;
												}
											}
										}
										// One missing characteristic is enough to reject this
										// service instance.
										if (!bMatchChar) {
											bFound = false;
											break;
										}
									}
								}
							}
						}
						if (!bFound) {
							Log.e("GlanceProtocolService", "Characteristics is missing");
						} else {
							Log.i("GlanceProtocolService", "Characteristics is found");
							bMatchUuid = true;
							break;
						}
					}
				}
				
				if (!bMatchUuid) { // no service with this uuid and all its characteristics
					bMatchSerivce = false;
					break; 
				}	
			}
			
			if (bMatchSerivce) {
				Log.i("GlanceProtocolService", "Matched all Service UUID");
				broadcastUpdate("com.ralvinor.bleframework.GLANCE_CONNECT_COMPLETE", device);						
			} else {
				Log.i("GlanceProtocolService", "Service UUID NOT Matched");
				broadcastUpdate("com.ralvinor.bleframework.ACTION_GLANCE_SERVICE_NOT_MATCHED", device);			
			}			
		}		
	}
		
	/**
	 * Reports a device when a DFU UUID is advertised, when a parsed record has no service UUIDs,
	 * or when an advertised UUID is in mAdvertisingServiceUUIDs. Otherwise nothing is broadcast.
	 */
	@Override
	protected void onLeScanPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
		Log.d("GlanceProtocolService", "onLeScanPeripheral() " + this);
		
		// parser is null when BroadcastParser cannot parse the record. The fallback branches then
		// search the raw scan bytes instead.
		BroadcastParser parser = BroadcastParser.getBroadcastParser(scanRecord);
		boolean dfu = false;
		boolean foundCwbDevice = false;

		// get the name
		String name = device.getName();

		// The system name takes priority. The advertised short name, then the long name, fill in
		// when it is null, and the name stays null if none of them exists.
		if (name == null) {
			if (parser != null) {
				name = parser.getShortName();
				if (name == null) {
					name = parser.getLongName();
				}
			} else {
				// get the short name
				name = BroadcastParser.searchLocalName(scanRecord, true);
				if (name == null) {
					// get the long name
					name = BroadcastParser.searchLocalName(scanRecord, false);
				}
			}
		}
		Log.d("GlanceProtocolService", "onLeScanPeripheral() device name=" + name);

		// These 0xFF and -1 defaults are the values reported when no legacy manufacturer data is
		// found. They match BOOT_MODE_UNKNOWN, BUTTON_UNKNOWN and PROTOCOL_UNKNOWN.
		int sensor = 0xFF;
		int discoverable = 0xFF; // discoverable flag
		int protocolVer = -1;
		byte []macAddrByte = null;
		if (parser != null) {
			List<ParcelUuid> uids = parser.getServiceUUIDList();
			// When the record lists service UUIDs, the device is reported only if one of them
			// matches.
			if (uids != null && uids.size() > 0) {
				// A UUID list with neither a DFU nor an advertising UUID match leaves
				// foundCwbDevice false, so the device is not reported.
				for (Iterator<ParcelUuid> iter = uids.listIterator(); iter.hasNext();) {
					// A DFU match breaks out of the loop. An advertising match keeps looking, so a
					// DFU UUID later in the list still sets dfu.
					ParcelUuid uuid = iter.next();
					if (isMatchUUIDList(mAdvertisingServiceUUIDs, uuid.getUuid())) {
						foundCwbDevice = true;
					}
					if (isMatchUUIDList(mDfuServiceUUIDs, uuid.getUuid())) {
						dfu = true;
						foundCwbDevice = true;
						Log.d("GlanceProtocolService", "onLeScanPeripheral() DFU service found");
						break;
					}
				}
			} else {
				// A parsed record without service UUIDs is reported unconditionally; the
				// manufacturer data only adds details to the report.
				foundCwbDevice = true;
				byte [] data = parser.getManufacturerData();
				if (data != null &&  data.length >= 9) { // legacy device
					// byte 2: discoverable flag, sensor bits and protocol version; bytes 3..8: MAC address
					discoverable = (data[2] & 0x80) >> 7;
					sensor =  (data[2] & 0x70) >> 4;
					protocolVer = (data[2] & 0xF);
					macAddrByte = new byte[6];
					System.arraycopy(data, 3, macAddrByte, 0, 6);
					Log.d("GlanceProtocolService", "macAddrByte=" + macAddrByte);
					
					// The version is stored under the advertised MAC: bytes 0A 0B 0C 0D 0E 0F
					// become the key 0A:0B:0C:0D:0E:0F. A negative byte still prints as two hex
					// digits, because Formatter treats a byte as unsigned for %X.
					if (mDeviceProtocolVersionMap != null) {
						String macAddrStr = String.format("%02X:%02X:%02X:%02X:%02X:%02X", macAddrByte[0],  macAddrByte[1] ,  macAddrByte[2],  macAddrByte[3],  macAddrByte[4],  macAddrByte[5]);
						mDeviceProtocolVersionMap.put(macAddrStr, Integer.valueOf(protocolVer));
					}
				}
			} 
		} else if (BroadcastParser.isAdvertising128bitsUUID(scanRecord)) {
			// Without a parsable record, a 128-bit service UUID in the raw bytes decides. A DFU
			// UUID sets dfu, an advertising UUID sets foundCwbDevice, and either one reports the
			// device.
			dfu = isMatchUUIDList(mDfuServiceUUIDs, BroadcastParser.searchUUID(scanRecord));
			if (isMatchUUIDList(mAdvertisingServiceUUIDs, BroadcastParser.searchUUID(scanRecord))) {
				foundCwbDevice = true;
			}
		} else {
			// A record with neither a parsed structure nor a 128-bit UUID is always reported, with
			// legacy details read from the raw manufacturer data as above.
			foundCwbDevice = true;
			byte [] data = BroadcastParser.searchManufacturerData(scanRecord);
			if (data != null &&  data.length >= 9) { // legacy device. 
				discoverable = (data[2] & 0x80) >> 7;
				sensor =  (data[2] & 0x70) >> 4;
				protocolVer = (data[2] & 0xF);
				macAddrByte = new byte[6];
				System.arraycopy(data, 3, macAddrByte, 0, 6);
				Log.d("GlanceProtocolService", "macAddrByte=" + macAddrByte);
				
				if (mDeviceProtocolVersionMap != null) {
					String macAddrStr = String.format("%02X:%02X:%02X:%02X:%02X:%02X", macAddrByte[0],  macAddrByte[1] ,  macAddrByte[2],  macAddrByte[3],  macAddrByte[4],  macAddrByte[5]);
					mDeviceProtocolVersionMap.put(macAddrStr, Integer.valueOf(protocolVer));
				}
			}
		}

		// ACTION_FOUND_DEVICE goes through broadcastScanResult, which drops it while the service
		// is unbound. The RSSI broadcast is sent through the base helper.
		if (dfu || foundCwbDevice) {
			broadcastScanResult("com.ralvinor.bleframework.ACTION_FOUND_DEVICE", device, name, dfu, discoverable, sensor, macAddrByte, protocolVer);
			broadcastUpdate("com.ralvinor.bleframework.ACTION_RSSI", device, rssi);
		} else {
			Log.d("GlanceProtocolService", "onLeScanPeripheral() no service found");
		}
		
	}

	@Override
	protected void onLeScanBroadcast(BluetoothDevice device, int rssi, byte[] broadcastData) {
		// Only logs; scan results are handled in onLeScanPeripheral.
		Log.d("GlanceProtocolService", "onLeScanBroadcast()");
	}
	
	@Override
	protected void onScanStarted() {
		Log.d("GlanceProtocolService", "GlanceProtocolService.onScanStarted()");
		
		// Each scan starts with an empty map, so a version is known only for devices seen in the
		// current scan. Versions already copied into a GlanceDevice by onConnected are not
		// affected.
		if (mDeviceProtocolVersionMap != null) {
			mDeviceProtocolVersionMap.clear();
		}
	}
	
	@Override
	protected void onScanStopped() {
		Log.d("GlanceProtocolService", "GlanceProtocolService.onScanStopped()");
	}
	
	@Override
	protected void parseReceivedPacket(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		
		
  		// A null characteristic is ignored here; each branch below checks the value separately.
  		if (characteristic == null) {
  			return;
  		}
  		
		// Routing compares UUID strings ignoring case, so the upper-case constants match whatever
		// case the stack reports.
		if (characteristic.getUuid().toString().equalsIgnoreCase(RSC2_MEASUREMENT_CHARACTERISTIC_UUID.toString())) {
			synchronized (mDeviceList) {
				BluetoothDevice device = null;
				if (mDeviceList.findDeviceService(gatt) != null) {
					device = mDeviceList.findDeviceService(gatt).getBluetoothDevice();
				} else {
					return;
				}
				byte[] data = characteristic.getValue();
				// Seven bytes is the shortest layout: byte 0, then walking count, calories and
				// distance as 16-bit little-endian values. Shorter packets are logged and dropped.
				if (data == null || data.length < 7) {
					Log.e("GlanceProtocolService", "RSC data too short");
					return;
				}
				RSCData2 send = new RSCData2();


				send.mWalkingCount = 0;
				// Example: data[1] = 0x10 and data[2] = 0x27 give 0x2710, a walking count of
				// 10000.
				send.mWalkingCount = (((data[2] & 0xFF) << 8) | (data[1] & 0xFF));

				send.mWalkingCals = 0;
				send.mWalkingCals = (((data[4] & 0xFF) << 8) | (data[3] & 0xFF));

				send.mWalkingDistance = 0;
				send.mWalkingDistance = (((data[6] & 0xFF) << 8) | (data[5] & 0xFF));
				// The raw distance is multiplied by ten, so a raw 150 becomes 1500.
				send.mWalkingDistance *= 10;				

				send.mPostureLR = -1;	// notSupported
				send.mPostureUD = -1;	// notSupported

				// The extra fields depend on the exact length: 13, 17, 19 or 20 bytes. Any other
				// length of at least seven keeps only the three walking fields, with the motion
				// state left UNKNOWN.
				if (data.length == 17) // support walking dutation
				{
					// The motion index comes from byte 0. A value past the end of MotionState
					// falls back to index 0 instead of throwing.
					int motionIdx = data[0] & 0xFF;
					send.mMotionValue = GlanceStatus.MotionState.values()[
					                  					motionIdx >= GlanceStatus.MotionState.values().length ? 0 : motionIdx];

					send.mWalkingDuration = 0;
					send.mWalkingDuration = (((data[8] & 0xFF) << 8) | (data[7] & 0xFF));

					send.mRunningCount = 0;
					send.mRunningCount = (((data[10] & 0xFF) << 8) | (data[9] & 0xFF));

					send.mRunningCals = 0;
					send.mRunningCals = (((data[12] & 0xFF) << 8) | (data[11] & 0xFF));

					send.mRunningDistance = 0;
					send.mRunningDistance = (((data[14] & 0xFF) << 8) | (data[13] & 0xFF));

					send.mRunningDuration = 0;
					send.mRunningDuration = (((data[16] & 0xFF) << 8) | (data[15] & 0xFF));
				} 
				else if (data.length == 19) // support walking dutation and calorie
					{
						int motionIdx = data[0] & 0xFF;
						send.mMotionValue = GlanceStatus.MotionState.values()[
						                  					motionIdx >= GlanceStatus.MotionState.values().length ? 0 : motionIdx];

						send.mWalkingDuration = 0;
						send.mWalkingDuration = (((data[8] & 0xFF) << 8) | (data[7] & 0xFF));

						send.mRunningCount = 0;
						send.mRunningCount = (((data[10] & 0xFF) << 8) | (data[9] & 0xFF));

						send.mRunningCals = 0;
						send.mRunningCals = (((data[12] & 0xFF) << 8) | (data[11] & 0xFF));

						send.mRunningDistance = 0;
						send.mRunningDistance = (((data[14] & 0xFF) << 8) | (data[13] & 0xFF));

						send.mRunningDuration = 0;
						send.mRunningDuration = (((data[16] & 0xFF) << 8) | (data[15] & 0xFF));

						send.mTotalCals = 0;
						send.mTotalCals = (((data[18] & 0xFF) << 8) | (data[17] & 0xFF));
					}
				else if (data.length == 13) // support walking count, calorie and distance.
					{
						// The 13-byte layout has no walking duration: bytes 7 to 12 hold running
						// count, calories and distance.
						int motionIdx = data[0] & 0xFF;
						send.mMotionValue = GlanceStatus.MotionState.values()[
						                  					motionIdx >= GlanceStatus.MotionState.values().length ? 0 : motionIdx];

						send.mRunningCount = 0;
						send.mRunningCount = (((data[8] & 0xFF) << 8) | (data[7] & 0xFF));

						send.mRunningCals = 0;
						send.mRunningCals = (((data[10] & 0xFF) << 8) | (data[9] & 0xFF));

						send.mRunningDistance = 0;
						send.mRunningDistance = (((data[12] & 0xFF) << 8) | (data[11] & 0xFF));
					}
				else if (data.length == 20) // support walking dutation and calorie and posture
					{
						// The 20-byte layout moves the motion state into the high nibble of byte
						// 16, which frees byte 0 for left-right posture. Example: byte 16 = 0x35
						// gives motion index 3.
						int motionIdx = (data[16] & 0xF0) >> 4;
						send.mMotionValue = GlanceStatus.MotionState.values()[
						                  					motionIdx >= GlanceStatus.MotionState.values().length ? 0 : motionIdx];

						send.mWalkingDuration = 0;
						send.mWalkingDuration = (((data[8] & 0xFF) << 8) | (data[7] & 0xFF));

						send.mRunningCount = 0;
						send.mRunningCount = (((data[10] & 0xFF) << 8) | (data[9] & 0xFF));

						send.mRunningCals = 0;
						send.mRunningCals = (((data[12] & 0xFF) << 8) | (data[11] & 0xFF));

						send.mRunningDistance = 0;
						send.mRunningDistance = (((data[14] & 0xFF) << 8) | (data[13] & 0xFF));

						send.mRunningDuration = 0;
						// Running duration takes only the low nibble of byte 16 as its high part,
						// so it has 12 bits. Byte 16 = 0x35 and byte 15 = 0x20 give 0x520, which
						// is 1312.
						send.mRunningDuration = (((data[16] & 0x0F) << 8) | (data[15] & 0xFF));

						// The posture values keep the byte's sign, so 0xFE becomes -2.0.
						send.mPostureLR = data[0];												
						send.mPostureUD = data[19];	

						send.mTotalCals = 0;
						send.mTotalCals = (((data[18] & 0xFF) << 8) | (data[17] & 0xFF));
					}

				// Applied after every layout. For packets without running data it multiplies 0 and
				// changes nothing.
				send.mRunningDistance *= 10;

				broadcastRSCData("com.ralvinor.bleframework.ACTION_GLANCE_RSC_DATA2", device, send);
			}
  		} else if (characteristic.getUuid().toString().equalsIgnoreCase(UART_TX_CHAR_UUID.toString())) {
  			synchronized (mDeviceList) {
	  			if (mDeviceList.findDeviceService(gatt) != null) {
	  				// Replies to commands arrive here, and parseUartData dispatches them by their
	  				// first byte.
	  				parseUartData(mDeviceList.findDeviceService(gatt).getBluetoothDevice(), characteristic.getValue());
	  			}
  			}  	
  		} else if (characteristic.getUuid().toString().equalsIgnoreCase(GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID.toString())) {
  			synchronized (mDeviceList) {
	  			if (mDeviceList.findDeviceService(gatt) != null) {
	  				// The raw notification bytes go to the listener, and the broadcast only
	  				// announces the packet.
	  				broadcastMotionStreamData("com.ralvinor.bleframework.ACTION_GLANCE_MOTION_STREAM",  mDeviceList.findDeviceService(gatt).getBluetoothDevice(), characteristic.getValue());
	  			}
  			}  			  			
  		}
	}
	
	/**
	 * The RSCData2 object is put as a Serializable extra under EXTRA_RSC_DATA2. Unlike the reply
	 * helpers, this one does not touch the pending flag, because notifications are not replies to
	 * commands.
	 */
	private void broadcastRSCData(String action, final BluetoothDevice device, RSCData2 rscData) {
		Log.d("GlanceProtocolService", "broadcastRSCData");
		
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

		intent.putExtra("com.ralvinor.bleframework.EXTRA_RSC_DATA2", rscData);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastMotionStreamData(String action, final BluetoothDevice device, byte []uartData) {
		android.util.Log.d("GlanceProtocolService", "broadcastMotionStreamData");
		
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());

		// A null value still sends the intent; only the listener call is skipped.
		if (uartData != null) {
			GlanceMotionStreamRawData rawData = new GlanceMotionStreamRawData();
			rawData.mRawData = uartData;
			// The static field is read once into a local, so a concurrent
			// setOnUartReceivedListener or onUnbind setting it to null cannot cause a null call
			// between the check and the use.
			OnUartReceivedListener listener = OnUartReceivedListener;
			if (listener != null) {
				listener.uartDataReceived(device, rawData, GlanceStatus.StreamType.RAW);
			}				
		} else {
			Log.d("GlanceProtocolService", "data is null");
		}
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}		

	/**
	 * Each helper of this shape sends the reply to receivers and then clears the address's
	 * pending-command flag through receivedUartSentResponse, which lets the next writeUARTData for
	 * that address proceed.
	 */
	private void broadcastGetProtocolVersion(String action, final BluetoothDevice device, int protocolVer, GlanceStatus.ErrorResponse result) {
		
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_PROTOCOL_VER", protocolVer);		
		intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}	

	/**
	 * Firmware-version reply for header 0x01. The FirmwareVersion object goes under EXTRA_FW_VER
	 * and the parser's status under EXTRA_GET_RESULT.
	 */
	private void broadcastGetFrimwareVersion(String action, final BluetoothDevice device, GlanceStatus.FirmwareVersion fw, GlanceStatus.ErrorResponse result) {		
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_FW_VER", fw);		
		intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}	
	
	private void broadcastGetBLEID(String action, final BluetoothDevice device, GlanceStatus.BLEID bleId, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_BLE_ID", bleId);		
		intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}	
	
	/**
	 * Step-count reply for header 0x29. The count is an int extra, and the pending flag is cleared
	 * afterwards.
	 */
	private void broadcastGetStepCount(String action, final BluetoothDevice device, int stepcount, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_STEP_COUNT", stepcount);
		intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}
	
	private void broadcastFactoryReset(String action, final BluetoothDevice device, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_FACTORY_RESET_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}	

	private void broadcastShipmentMode(String action, final BluetoothDevice device, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_SHIPMENT_MODE_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		receivedUartSentResponse(device);
	}		

	/**
	 * Unlike its neighbours, it does not clear the pending flag. executeDFUMode sends with timeout
	 * 0, so writeUARTData marks the command answered as soon as the frame is written.
	 */
	protected void broadcastDFUMode(String action, final BluetoothDevice device, GlanceStatus.ErrorResponse result) {
		final Intent intent = new Intent(action);

		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
		intent.putExtra("com.ralvinor.bleframework.EXTRA_DFU_MODE_RESULT", result);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}



    /**
     * The set helpers put only the parser's ErrorResponse, while the matching get helpers below
     * add the value and put the status under EXTRA_GET_RESULT.
     */
    private void broadcastSetTimeFormat(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_TIME_FORMAT_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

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

    private void broadcastGetPowerMode(String action, BluetoothDevice device, int level, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_POWER_MODE", level);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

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
        // Uses the key string of EXTRA_HEIGHT, which is also the value of EXTRA_PSTORAGE_LOG_INFO.
        // Receivers tell the two replies apart by the action.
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
     * Sent once per finished log transfer with the assembled LogData. The partial-log handlers
     * also call it to report a failed transfer, with mRet set to ERROR_INCORRECT_CHECKSUM.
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

    private void broadcastGetLogProgressData(String action, BluetoothDevice device, int progress, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        // The progress percentage goes under EXTRA_LOG_DATA's string, the same key as the finished
        // log. The pending flag is left set because the transfer is still running.
        intent.putExtra("com.ralvinor.bleframework.EXTRA_LOG_DATA", progress);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastSetDeviceName(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        // The key is the value of EXTRA_SET_DEVICE_NAME_RESULT.
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SET_DEVICE_NAM_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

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
     * Ack reply for header 0x12. By this point parseUartData has cleared the stored ack timestamp
     * if the status is ERROR_NONE.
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
     * Carries only the device and does not touch the pending flag.
     */
    private void broadcastPacketSendTimeout(String action, BluetoothDevice device) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastGetSleepLogData(String action, BluetoothDevice device, GlanceStatus.SleepLogData result, GlanceStatus.ErrorResponse errResult) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SLEEP_LOG_DATA", result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

    /**
     * Like the log progress helper, it leaves the pending flag set while packets keep arriving.
     */
    private void broadcastSleepLogProgressData(String action, BluetoothDevice device, int progress, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_SLEEP_LOG_PROGRESS_DATA", progress);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastGetAckSleepLogData(String action, BluetoothDevice device, GlanceStatus.ErrorResponse result) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_ACK_SLEEP_LOG_DATA_RESULT", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }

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

    private void broadcastGetProRunLogData(String action, BluetoothDevice device, GlanceStatus.ProRunLogData result, GlanceStatus.ErrorResponse errResult) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_PRORUN_LOG_DATA", result);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        receivedUartSentResponse(device);
    }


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

    private void broadcastPostureLogProgressData(final String action, BluetoothDevice device, int progress, GlanceStatus.ErrorResponse errResponse)
    {
        Intent intent = new Intent(action);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", device.getName());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("com.ralvinor.bleframework.EXTRA_POSTURE_LOG_PROGRESS_DATA", progress);
        intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_RESULT", errResponse);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Unlike the other progress helpers, this one also clears the pending flag after each
        // progress report.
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
     * Generic helper for set replies. The caller chooses the extra key that carries the
     * ErrorResponse, for example EXTRA_SET_AUTOWALK_RESULT for header 0x21.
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

    /**
     * Generic helper for integer replies. The value goes under the caller's key and the status
     * under EXTRA_GET_RESULT, then the pending flag is cleared.
     */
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

    /**
     * Generic helper for int-array replies such as the Pstorage data and the activity goals.
     */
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

    /**
     * Calibration-face reply for header 0x05. The result object goes under the caller's key and
     * the status under EXTRA_GET_RESULT.
     */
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

    /**
     * Shared by the LP and FIFO calibration replies, 0x17 and 0x19, which differ only in action
     * and key.
     */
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

    /**
     * Alarm reply for header 0x43. It carries the AlarmResult taken from the UserData1AlarmResult
     * wrapper.
     */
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

    /**
     * Battery reply for header 0x0E, with the whole BatteryResult under EXTRA_BATTERY_LEVEL's
     * string.
     */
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

    /**
     * Firmware-ID reply for header 0x02; the ByteArrayResult goes under
     * EXTRA_GET_FIRMWARE_ID_RESULT's string.
     */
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
     * Unlike the reply helpers, it runs under mIsBoundLock and sends nothing while unbound. It
     * does not touch any pending flag, because no command is involved.
     */
    private void broadcastScanResult(final String action, BluetoothDevice device, String defaultDeviceName,
            boolean isDfuMode, int bootMode, int buttonState, byte [] macAddr, int protocolVersion)
    {
        synchronized (mIsBoundLock)
        {
            if(!mIsBound) {
                Log.i("GlanceProtocolService", "broadcastUpdate skip due to service is unbind, action:" + action);
                return;
            }

            Intent intent = new Intent(action);
            String deviceName = device.getName();
            // Prefers the system name and falls back to the advertised name found by
            // onLeScanPeripheral, which may still be null.
            intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_NAME", deviceName != null?deviceName:defaultDeviceName);
            intent.putExtra("com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS", device.getAddress());
            intent.putExtra("com.ralvinor.bleframework.EXTRA_DFU_MODE", isDfuMode);
            intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_BOOT_MODE_RESULT", bootMode);
            intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_BUTTON_STATE", buttonState);
            // Only a six-byte MAC is attached; otherwise receivers find no EXTRA_GET_MAC_ADDR in
            // the intent.
            if (macAddr != null && macAddr.length == 6) {
                intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_MAC_ADDR", macAddr);
            }
            intent.putExtra("com.ralvinor.bleframework.EXTRA_GET_PROTOCOL_VERSION", protocolVersion);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * parseUartData passes the same string, GLANCE_GET_NOR_FLASH_DATA_SIZE, as both the action and
     * the key.
     */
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

    /**
     * Supported-stream-mode reply for header 0x53. Because of its opcode, resetDeviceGobalSettings
     * also gets its reply through this helper.
     */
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

    /**
     * User-data alarm reply for header 0x61, sent with the same kind of AlarmResult as the plain
     * get-alarm reply.
     */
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
     * Turns RSC2 notifications on or off through the base enableTXNotification and the standard
     * configuration descriptor. A listed address without a DeviceService skips the state checks.
     * It returns 0 once the request is accepted and 9 when enableTXNotification reports failure.
     */
    public int gettingRSCData(final String deviceAddress, boolean enable)
    {
        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "gettingRSCData");

            if (!mDeviceList.hasDevice(deviceAddress)) {
                return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
            }

            BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(deviceAddress);
            if(deviceService != null)
            {
                if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                    return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED;
                } else if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                    return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING;
                }
            }

            String serviceUUID = RUNNING_SPEED_AND_CADENCE_SERVICE2_UUID.toString();
            String charUUID = RSC2_MEASUREMENT_CHARACTERISTIC_UUID.toString();
            String descUUID = CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString();

            if (!enableTXNotification(deviceAddress, serviceUUID, charUUID, descUUID, enable)) {
                return GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL;
            }

            return GLANCE_APP_BLE_PROTOCOL_ERROR_NONE;
        }
    }

    /**
     * Same checks and return codes as gettingRSCData, applied to the motion-stream characteristic.
     */
    public int enableGenericMotionStreaming(final String deviceAddress, boolean enable)
    {
        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "enabling Generic Motion Streaming");

                if (!mDeviceList.hasDevice(deviceAddress)) {
                    Log.e("GlanceProtocolService", "enableGenericMotionStreaming: device not found");
                    return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
                }

                BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(deviceAddress);
                if(deviceService != null)
                {
                    if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                        return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED;
                    } else if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                        return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING;
                    }
                }

                String serviceUUID = GLANCE_MOTION_STREAM_SERVICE_UUID.toString(); //"c0000002-8997-4b19-af71-000000000000"
                String charUUID = GLANCE_MOTION_STREAM_RX_CHARACTERISTIC_UUID.toString(); //"c0001003-8997-4b19-af71-000000000000"
                String descUUID = CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString();

                if (!enableTXNotification(deviceAddress, serviceUUID, charUUID, descUUID, enable)) {
                    return GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL;
                }
                return GLANCE_APP_BLE_PROTOCOL_ERROR_NONE;
        }
    }

    /**
     * Sends {0x0E}. The reply with header 0x0E is parsed as a BatteryResult and broadcast as
     * GLANCE_GET_BATTERY_LEVEL_RESPONSE.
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

    public int readRemoteRssi(final String deviceAddress)
    {
        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "readRemoteRssi");

            if (!mDeviceList.hasDevice(deviceAddress)) {
                return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
            }

            try {
                BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(deviceAddress);
                if(deviceService != null)
                {
                    if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                        return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED;
                    } else if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                        return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING;
                    }
                }

                // A listed address with a null DeviceService or gatt reaches this dereference, and
                // the NullPointerException is mapped to 6. A result of 0 only means the RSSI read
                // was started.
                if (!deviceService.getBluetoothGatt().readRemoteRssi()) {
                    return GLANCE_APP_BLE_PROTOCOL_ERROR_GENERAL;
                }
            } catch (NullPointerException e) {
                return GLANCE_APP_BLE_PROTOCOL_ERROR_NULL_POINTER_EXCEPTION;
            }
            return GLANCE_APP_BLE_PROTOCOL_ERROR_NONE;
        }
    }

    public int writeUARTData(final String deviceAddress, byte[] data)
    {
        // Public entry point for raw frames, with the ten-second reply deadline.
        return writeUARTData(deviceAddress, data, 1000 * 10);
    }

    private int writeUARTData(final String deviceAddress, byte[] data, long timeout)
    {
        // Checks in order that the address is listed, the frame is not null, the device is neither
        // disconnected nor disconnecting, a GlanceDevice exists, and the previous command was
        // answered. Only then is the deadline armed and the frame written. Everything runs under
        // mDeviceList, so callers on different threads are serialized.
        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "writeUARTData");

            if (!mDeviceList.hasDevice(deviceAddress)) {
                Log.e("GlanceProtocolService", "writeUARTData GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
                return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
            }

            if(data == null)
            {
                Log.e("GlanceProtocolService", "writeUARTData GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL");
                return GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL;
            }

            BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(deviceAddress);
            if(deviceService != null)
            {
                if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED) {
                    return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED;
                } else if (deviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING) {
                    return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING;
                }
            }

            GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(deviceAddress);
            if(glanceDevice == null)
            {
                return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
            }

            // A previous command past its deadline is reported here as well as by the poll; the
            // ready check below still decides whether this command may go.
            if(glanceDevice.isSentPacketTimeout())
            {
                broadcastPacketSendTimeout("com.ralvinor.bleframework.GLANCE_COMMAND_SEND_TIMEOUT", deviceService.getBluetoothDevice());
            }

            if (!glanceDevice.isReadyToSentPacket()) {
                Log.e("GlanceProtocolService", "writeUARTData GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS");
                return GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS;
            }

            // A timeout above zero sets the deadline and restarts the one-second poll. Timeout 0,
            // used by executeDFUMode, marks the command answered at once, so no reply is awaited.
            if(timeout > 0)
            {
                glanceDevice.updateUartSentTimeStamp(timeout);

                // start a timeout timer
                mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1 * 1000);
            }
            else
            {
                glanceDevice.receivedUartSentResponse();
            }

            // The frame must hold at least the opcode, because data[0] is read for this log line.
            Log.d("GlanceProtocolService", "Send Packet Header - " + String.format("0x%02x", (data[0]&0xFF)) );
            String s = "Send Data hex values: ";
            for(int idx=0; idx<data.length; idx++) {
                s = s + String.format("0x%02x ", data[idx]);
            }
            Log.d("GlanceProtocolService", s);

            // The frame is written to UART_Write_CHAR_UUID. If the write reports false, the flag
            // armed above is cleared so the caller can send again, and 9 is returned.
            if (!writeRXCharacteristic(deviceAddress, UART_SERVICE_UUID.toString(), UART_Write_CHAR_UUID.toString(), data))
            {
                glanceDevice.receivedUartSentResponse();
                return GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL;
            }

            return GLANCE_APP_BLE_PROTOCOL_ERROR_NONE;
        }
    }


	/**
	 * Enables or disables notifications on UART_TX_CHAR_UUID. Until they are on, no reply reaches
	 * parseUartData, so this has to precede any command that expects an answer. Return codes match
	 * gettingRSCData.
	 */
	public int startGettingUARTData(String address, boolean enable){
		synchronized (mDeviceList){
	        Log.d("GlanceProtocolService", "startGettingUARTData");
			boolean bStatus;
			
			BluetoothDeviceList.DeviceService uartDeviceService = null;

			if (!mDeviceList.hasDevice(address))
				return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;

			uartDeviceService = mDeviceList.findDeviceService(address);
			if (uartDeviceService != null) {
				if (uartDeviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED)
					return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED;
				if (uartDeviceService.getConnectionState() == BluetoothDeviceList.ConnectionState.STATE_DISCONNECTING)
					return GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING;
			}

			bStatus = enableTXNotification(address, UART_SERVICE_UUID.toString(),
	        		UART_TX_CHAR_UUID.toString(),
	        		CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString(), enable);
			if (!bStatus)
				return GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL;
			
			return GLANCE_APP_BLE_PROTOCOL_ERROR_NONE;
		}
	}
	
	public int getDateTime(String address){
		// Frame {0x10}. The reply with header 0x10 becomes a DateTime under EXTRA_DATETIME.
		byte[] cmd = {0x10};
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	
	public int setTimeFormat(String address,boolean is_24h) {
		byte[] cmd = new byte[2];
		// {0x38, 1} selects 24-hour format and {0x38, 0} selects 12-hour format.
		cmd[0] = (byte) 0x38;
		if(is_24h)
			cmd[1] = 0x01;
		else
			cmd[1] = 0x00;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	
	public int getTimeFormat(String address) {
		byte[] cmd = new byte[1];
		// Frame {0x39}. The reply carries a TimeFormat under EXTRA_GET_TIME_FORMAT.
		cmd[0] = (byte) 0x39;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	//offset range: [ 0:9 ]
	public int getLOGData(String address, int offset){
		// The public form accepts only 0 to 9, although the frame holds a two-byte little-endian
		// offset; the internal resend accepts up to 0xFFFF. Example: offset 3 gives {0x11, 0x03,
		// 0x00}.
		if (offset < 0 || offset > 9)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		
		
    	byte[] cmd = new byte[3];
        cmd[0] = (byte)0x11;
    	cmd[1] = (byte) (offset & 0xff);
    	cmd[2] = (byte) ((offset >> 8) & 0xff);
		
		int rtn;
    	if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else{
			GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
			if (null != glanceDevice) {
				// The request flag is set before the write, so checkUartSentTimeout can resume
				// this transfer if packets stop arriving. It stays set even when writeUARTData
				// then refuses the frame.
				glanceDevice.setRequestGetLogData();
				rtn = writeUARTData(address, cmd);
			}
			else
				rtn = 6;
		}
    	
    	return rtn;
	}

	/**
	 * Resend path for a log transfer, called from sendPartialLogDataHandler with the index to
	 * restart from. Example: 300 is 0x012C and becomes {0x11, 0x2C, 0x01}.
	 */
	private int getLOGDataInternal(String address, int offset) {
		Log.d("GlanceProtocolService", "getLOGDataInternal address=" + address);
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice) {
			Log.e("GlanceProtocolService", "getLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
			return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
		}

		if (offset < 0 || offset > 0xffff) // offset must fit in 2 bytes
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;

    	byte[] cmd = new byte[3];
        cmd[0] = (byte)0x11;
    	cmd[1] = (byte) (offset & 0xff);
    	cmd[2] = (byte) ((offset >> 8) & 0xff);
		int rtn;
    	if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else {
			// The transfer's own command is still marked pending, so it is marked answered first;
			// otherwise writeUARTData would return 3 for the resend.
			glanceDevice.receivedUartSentResponse();
			rtn = writeUARTData(address, cmd);
			// expect a response within 10 seconds
			glanceDevice.updateUartSentTimeStamp(10000);
			// The deadline is set after the write, whatever the write returned, and the poll is
			// restarted, so a device that stays silent leads back to checkUartSentTimeout.
			mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
			mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000);
		}
    	
    	return rtn;
	}
	
	public int getFirmwareVersions(String address){
		byte[] cmd = new byte[1];
        // Frame {0x01}. The reply becomes a FirmwareVersion under EXTRA_FW_VER.
        cmd[0] = (byte)0x01;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	
	public int executeFactoryReset(String address){
    	byte[] cmd = new byte[1];
        // Frame {0x03}. The reply's ErrorResponse goes under EXTRA_FACTORY_RESET_RESULT.
        cmd[0] = (byte)0x03;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	
	public int executeShipmentMode(String address){
    	byte[] cmd = new byte[1];
        // Frame {0x04}. The reply's ErrorResponse goes under EXTRA_SHIPMENT_MODE_RESULT.
        cmd[0] = (byte)0x04;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	
	public int executeDFUMode(String address){
    	byte[] cmd = new byte[1];
        // Sends {0x0D} with timeout 0, so the pending flag is cleared as soon as the write
        // succeeds. A reply with header 0x0D is still broadcast if one arrives.
        cmd[0] = (byte)0x0D;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd, 0);
	}

	public int getBLEID(String address){
		byte[] cmd = new byte[1];
        // Sends the one-byte frame {0xFF}. A reply with that header goes to the set-device-name
        // branch of parseUartData.
        cmd[0] = (byte)0xFF;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	
	public int getStepCount(String address){
		byte[] cmd = new byte[1];
        // Frame {0x29}. The reply's count goes under EXTRA_STEP_COUNT.
        cmd[0] = (byte)0x29;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public boolean setDate(String address, int iyear, int imonth, int iday) {
		if (iyear > 2555)
			return false;
		if (imonth <= 0 || imonth > 12)
			return false;
		if (iday < 0 || iday > 31)
			return false;

		if ((iyear % 400 == 0 || ((iyear % 4 == 0) && (iyear % 100 != 0)))
				&& imonth == 2 && iday > 28)
			return false;
		if ((imonth == 2 || imonth == 4 || imonth == 6 || imonth == 9 || imonth == 11)
				&& iday > 30)
			return false;

		if (iyear < 2014)
			iyear = 2014;

		String.format("YY %02d", iyear-2000);
		return false;
	}

	public int setDateTime(String address, int iyear, int imonth, int iday, int hour, int second, int min){

		// The parameter order is hour, second, minute, and the frame keeps that order: {0x0F, year
		// - 2016, month, day, hour, second, minute}. Example: setDateTime(a, 2024, 3, 5, 14, 7,
		// 30) sends {0x0F, 8, 3, 5, 14, 7, 30}.
		if(iyear<2016||iyear>2271)//2016-2271
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if(imonth <= 0 || imonth > 12)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		// Days below 1 fail this check, and the month checks below cap the upper end.
		if(iday < 1 || iday > 31)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if (hour < 0 || hour > 23)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if (second < 0 || second > 59)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if (min < 0 || min > 59)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if(imonth == 2)
		{
			// Leap rule: divisible by 4 and not by 100, or divisible by 400. So 2100 is not a leap
			// year, and 29 February 2100 returns 2.
			if ((iyear % 400 == 0 || ((iyear % 4 == 0) && (iyear % 100 != 0)))){
				if(iday > 29){
					return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
				}
			}
			else{
				if(iday > 28)
					return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
			}
		}
		// Thirty-day months are capped at 30; the remaining months rely on the 31 limit checked
		// above.
		if ((imonth == 2 || imonth == 4 || imonth == 6 || imonth == 9 || imonth == 11)){
			if(iday > 30)
				return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		}

		byte[] cmd = new byte[7];
		cmd[0] = (byte) 0x0F;
		cmd[1] = (byte) (iyear-2016);
		cmd[2] = (byte) imonth;
		cmd[3] = (byte) iday;
		cmd[4] = (byte) hour;
		cmd[5] = (byte) second;
		cmd[6] = (byte) min;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int setOLEDIntensity(String address, int brightness){
		byte[] cmd = new byte[2];
        cmd[0] = (byte)0x3C;
		// Accepts 1 to 3, so both 0 and 4 return 2. The frame is {0x3C, brightness}.
		if(brightness < 1 || brightness >= 4)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
        cmd[1] = (byte)(brightness&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	
	public int getOLEDIntensity(String address){
		byte[] cmd = new byte[1];
        cmd[0] = (byte)0x3D;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int setUnitOfMeasure(String address, int unit){
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x3A;
		// Accepts 0 or 1 as the unit byte of the frame {0x3A, unit}.
		if(unit < 0 || unit >= 2)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		cmd[1] = (byte)(unit&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int getUnitOfMeasure(String address){
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x3B;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int setGoalByCalories(String address, int calories){
		if(calories < 1 || calories > 65535)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		// ByteBuffer writes big-endian, so array index 3 holds the low byte and index 2 the next
		// one; the frame carries them little-endian. Example: 2500 = 0x09C4 gives {0x40, 0xC4,
		// 0x09}.
		byte[] cmd = ByteBuffer.allocate(4).putInt(calories).array();
		byte cmd_set[] = new byte[3];
		cmd_set[0] = (byte)0x40;
		cmd_set[1] = (byte)(cmd[3]&0xFF);
		cmd_set[2] = (byte)(cmd[2]&0xFF);

		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd_set);
	}

	public int getGoalByCalories(String address){
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x41;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int setHeight(String address, int height){
		// Same 16-bit little-endian encoding as setGoalByCalories, with opcode 0x36. Example:
		// height 170 gives {0x36, 0xAA, 0x00}.
		if(height < 1 || height > 65535)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		byte[] cmd = ByteBuffer.allocate(4).putInt(height).array();
		byte[] cmd_set = new byte[3];
		cmd_set[0] = (byte)0x36;
		cmd_set[1] = (byte)(cmd[3]&0xFF);
		cmd_set[2] = (byte)(cmd[2]&0xFF);

		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd_set);
	}

	public int getHeight(String address){
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x37;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int getPstorageLogInfo(String address)
	{
		// Frame {0x2A}. The reply is parsed by getPstorageLogInfo into an int array and sent by
		// broadcastGetPstorageLogInfo.
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x2A;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

  	private int getPstorageLogInfoInternal(String address)
	{
		// Retry path used by sendPstorageLogInfoHandler. Like the log resends, it marks any
		// pending command answered, writes the frame, then re-arms a ten-second deadline and the
		// poll.
		Log.d("GlanceProtocolService", "getPstorageLogInfoInternal address=" + address);
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice) {
			Log.e("GlanceProtocolService", "getPstorageLogInfoInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
			return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
		}
		
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x2A;
		int rtn;
		if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else {
			glanceDevice.receivedUartSentResponse();
			rtn = writeUARTData(address, cmd);
			// expect a response within 10 seconds
			glanceDevice.updateUartSentTimeStamp(10000);
			mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
			mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000);
		}
		return rtn;
	}

	public int setWeight(String address, int weight){
		// Same 16-bit encoding with opcode 0x34. Example: the largest accepted weight, 65535,
		// gives {0x34, 0xFF, 0xFF}.
		if(weight < 1 || weight > 65535)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		byte[] cmd = ByteBuffer.allocate(4).putInt(weight).array();
		byte[] cmd_set = new byte[3];
		cmd_set[0] = (byte)0x34;
		cmd_set[1] = (byte)(cmd[3]&0xFF);
		cmd_set[2] = (byte)(cmd[2]&0xFF);

		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd_set);
	}

	public int getWeight(String address){
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x35;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	
	public int resetDeviceGobalSettings(String address){
		byte[] cmd = new byte[1];
		// The opcode is the character S, 0x53, the same value as
		// GLANCE_APP_BLE_CMD_GET_SUPPORTED_STREAM_MODE. A reply is therefore handled by the
		// supported-stream-mode branch of parseUartData.
		cmd[0] = (byte)"S".charAt(0);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int setPowerMode(String address, int PowerMode){
       	byte[] cmd = new byte[2];
		// Any value from 0 to 255 fits the single argument byte.
		if(PowerMode < 0 || PowerMode > 255)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
        cmd[0] = (byte)0x07;
		cmd[1] = (byte)(PowerMode&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	public int getPowerMode(String address){
		byte[] cmd = new byte[1];
        cmd[0] = (byte)0x08;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	public int getTxPower(String address){
		byte[] cmd = new byte[1];
		// Frame {0x28}. The reply value goes under EXTRA_TXPOWER.
		cmd[0] = (byte)0x28;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
		return writeUARTData(address, cmd);
	}

	public int ackGetLogData(String address){
		// Acknowledges a received log with the four-byte timestamp that the log parser stored in
		// the device entry. It returns 10 when none is stored. The 0x12 reply resets the timestamp
		// on success, so a second ack needs a new transfer.
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
		
		byte[] ack_timestamp = glanceDevice.getAckTimeStamp();
		if (null == ack_timestamp)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_ACK_TIMESTAMP;
		
		byte[] cmd = new byte[5];
		cmd[0] = (byte)0x12;
		cmd[1] = ack_timestamp[0];
		cmd[2] = ack_timestamp[1];
		cmd[3] = ack_timestamp[2];
		cmd[4] = ack_timestamp[3];
		
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}
	
	public int ackGetLogData(String address, int year,int month,int day,int hour,int minute){
		// year is an offset from 2016
		int fullYear = year + 2016;
		// year is an offset from 2016 in the range 0 to 99, and the leap check uses the full year:
		// offset 8 is 2024, so 29 February passes. Day 0 passes the range check.
		if (year < 0 || year > 99)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if (month <= 0 || month > 12)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if (day < 0 || day > 31)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if (hour < 0 || hour > 23)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if (minute < 0 || minute > 59)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if(month == 2)
		{
			if ((fullYear % 400 == 0 || ((fullYear % 4 == 0) && (fullYear % 100 != 0)))){
				if(day > 29){
					return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
				}
			}
			else{
				if(day > 28)
					return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
			}
		}
		if ((month == 2 || month == 4 || month == 6 || month == 9 || month == 11)){
			if(day > 30)
				return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		}
		// Frame {0x12, year offset, month, day, hour, minute}: six bytes, unlike the five-byte
		// timestamp form above.
		byte[] cmd = new byte[6];
		cmd[0] = (byte)0x12;
		cmd[1] = (byte)year;
		cmd[2] = (byte)month;
		cmd[3] = (byte)day;
		cmd[4] = (byte)hour;
		cmd[5] = (byte)minute;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;	
		return writeUARTData(address, cmd);
	}

	public int getSleepLogData(String address) {
		Log.d("GlanceProtocolService", "getSleepLogData address:"+address);
		// Always starts at offset 0 with the frame {0x13, 0x00, 0x00}, and sets the sleep request
		// flag so the poll can resume the transfer.
		byte[] cmd = new byte[3];
		cmd[0] = (byte) 0x13;
		cmd[1] = 0x00&0xFF;
		cmd[2] = 0x00&0xFF;
		int rtn;

		if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else{
			GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
			if (null != glanceDevice) {
				glanceDevice.setRequestGetSleepLogData();
				rtn = writeUARTData(address, cmd);
			}
			else
				rtn = 6;
		}
		return rtn;
	}

	private int getSleepLOGDataInternal(String address, int offset) {
		// Sleep counterpart of getLOGDataInternal, with opcode 0x13 and the same 0 to 0xFFFF
		// little-endian offset.
		Log.d("GlanceProtocolService", "getSleepLOGDataInternal address=" + address);
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice) {
			Log.e("GlanceProtocolService", "getLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
			return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
		}

		if (offset < 0 || offset > 0xffff) // offset must fit in 2 bytes
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;

		byte[] cmd = new byte[3];
		cmd[0] = (byte)0x13;
		cmd[1] = (byte) (offset & 0xff);
		cmd[2] = (byte) ((offset >> 8) & 0xff);
		int rtn;
		if(getCurrentWorkingProtocolVersion(address)>1)
			rtn = 13;
		else {
			glanceDevice.receivedUartSentResponse();
			rtn = writeUARTData(address, cmd);
			// expect a response within 10 seconds
			glanceDevice.updateUartSentTimeStamp(10000);
			mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
			mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000);
		}

		return rtn;
	}


	public int ackGetSleepLogData(String address) {
		// Same as ackGetLogData but with the sleep timestamp and opcode 0x14. On a newer protocol
		// it returns the bare 13.
		Log.d("GlanceProtocolService", "ackGetSleepLogData address:"+address);
		GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
		if (null == glanceDevice)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
		
		byte[] ack_timestamp = glanceDevice.getAckSleepTimeStamp();
		if (null == ack_timestamp)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_ACK_TIMESTAMP;

		byte[] cmd = new byte[5];
		cmd[0] = (byte)0x14;
		cmd[1] = ack_timestamp[0];
		cmd[2] = ack_timestamp[1];
		cmd[3] = ack_timestamp[2];
		cmd[4] = ack_timestamp[3];
		if(getCurrentWorkingProtocolVersion(address)>1)
			return  13;
		return writeUARTData(address, cmd);
	}

	public int setAutoWalk(String address, int status) {
		// Accepts 0 or 1. The frame is {0x21, status}, and reply header 0x21 is broadcast with
		// EXTRA_SET_AUTOWALK_RESULT.
		if(status < 0 || status > 1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x21;
		cmd[1] = (byte)(status&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int getAutoWalk(String address){
		Log.d("GlanceProtocolService","getAutoWalk address:"+address);
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x22;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int setBrownOut(String address, int status) {
		// Accepts 0 or 1 in the frame {0x25, status}. Reply header 0x25 is broadcast with
		// EXTRA_SET_BROWNOUT_RESULT, and the get form below sends 0x26.
		if(status < 0 || status > 1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x25;
		cmd[1] = (byte)(status&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int getBrownOut(String address){
		Log.d("GlanceProtocolService","getBrownOut address:"+address);
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x26;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int setConnectionInterval(String address, int speed){
		// Accepts 1 or 2 and arms a 100-second deadline instead of ten. No other command for this
		// address is accepted until the reply arrives or that time passes.
		if(speed < 1 || speed > 2)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x09;
		cmd[1] = (byte)(speed&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd,100000);
	}

	public int getConnectionInterval(String address){
		Log.d("GlanceProtocolService","getAutoWalk address:"+address);
		byte[] cmd = new byte[1];
		// Frame {0x0A}. The reply value goes under EXTRA_CONNECTION_INTERVAL.
		cmd[0] = (byte)0x0A;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int executeFinishCalibration(String address){
		Log.d("GlanceProtocolService","executeFinishCalibration address:"+address);
		byte[] cmd = new byte[1];
		// Frame {0x06}. The reply value goes under EXTRA_FINISH_CALIBRATION.
		cmd[0] = (byte)0x06;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int executeCalibrateFaceN(String address, int state){
		Log.d("GlanceProtocolService","executeCalibrateFaceN address:"+address);
		byte[] cmd = new byte[2];
		// The face number, 1 to 255, goes into the frame {0x05, state}. The reply is a
		// CalibrationFaceResult.
		if(state <1 || state > 255)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		cmd[0] = (byte)0x05;
		cmd[1] = (byte)(state&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int getLPCalibrationData(String address){
		Log.d("GlanceProtocolService","getCalibrationData address:"+address);
		byte[] cmd = new byte[1];
		// Frames {0x17} and {0x19} request LP and FIFO calibration data. Both replies go through
		// broadcastGetCalibrationData with different keys.
		cmd[0] = (byte)0x17;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int getFIFOCalibrationData(String address){
		Log.d("GlanceProtocolService","getCalibrationData address:"+address);
		byte[] cmd = new byte[1];
		cmd[0] = (byte)0x19;
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int GetPstorValue(String address,int Address,int Length)
	{
		Log.d("GlanceProtocolService","GetPstorValue address:"+address);
		byte[] cmd = new byte[3];
		// Address must be 0 to 31 and Length 0 to 63; both go into the frame {0x27, Address,
		// Length}. The reply is an int array under EXTRA_PSTORAGE_DATA.
		if(Address < 0 || Address > 31)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		if(Length <0 || Length > 63)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		cmd[0] = (byte)0x27;
		cmd[1] = (byte)(Address&0xFF);
		cmd[2] = (byte)(Length&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int setBootupMode(String address, int state){
		// Accepts -1, 0 or 1. Because of the & 0xFF mask, -1 is sent as 0xFF.
		if(state < -1 || state > 1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		byte[] cmd = new byte[2];
		cmd[0] = (byte)0x20;
		cmd[1] = (byte)(state&0xFF);
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;			
		return writeUARTData(address, cmd);
	}

	public int setSecondoryDisplay(String address, int displayItem, Object data){
		byte[] cmd;
		// The frame is {0x18, displayItem, payload}, and the payload depends on the item. An item
		// that does not match its data type returns 2, except items 6 and 7, which cast data
		// directly.
		if (((displayItem == 0) || (displayItem == 4)) && (data instanceof byte[])) {
			byte[] byteArray = (byte[]) data;
			// At most 18 bytes, so the frame is at most 20 bytes long.
			if (byteArray.length > 18)
				return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
			cmd = new byte[byteArray.length + 2];
			cmd[0] = (byte)0x18;
			cmd[1] = (byte)displayItem;
			for (int i = 0; i < byteArray.length; i++)
				cmd[i + 2] = byteArray[i];
		}
		else if((displayItem == 1 || displayItem == 2 || displayItem == 3) && data instanceof Float){
			// The value is multiplied by ten, truncated and sent little-endian. Example: 12.34f
			// gives 123, so the frame is {0x18, item, 0x7B, 0x00}.
			int sixChar = (int)((((Float)data) * 10));
			cmd = new byte[4];
			cmd[0] = (byte) 0x18;
			cmd[1] = (byte) displayItem;
			cmd[2] = (byte)(sixChar & 0xff);
			cmd[3] = (byte)((sixChar >> 8) & 0xff);
		}
		else if(displayItem == 5){//no value item
			// Item 5 carries no value; a zero byte pads the frame to three bytes.
			cmd = new byte[3];
			cmd[0] = (byte) 0x18;
			cmd[1] = (byte) displayItem;
			cmd[2] = (byte)0x00; //dummy byte
		}
		else if(displayItem == 6){
			// value followed by up to 3 unit letters, e.g. "12.5km"
			int sixChar = 0;
			String strData = (String) data;
			int index = 0;
			String units = "";
			for(index=0; index!=strData.length(); ++index){
				if(Character.isLetter(strData.charAt(index))){
					break;
				}
			}
			// Everything before the first letter is parsed as the value and the rest
			// becomes the unit, so "12.5km" gives 125 and "km" and sends {0x18, 6, 0x7D,
			// 0x00, 'k', 'm', 0}. The data must be a String. A string with no letter
			// is parsed whole with no units, and one that starts with a letter returns 2.
			if(index == 0 && index != strData.length()) return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
			if(index > 0)
				sixChar = (int) (Float.parseFloat(strData.substring(0,index)) * 10);
			units = strData.substring(index);
			if(sixChar > 9999) return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
			if(units.length() > 3) units = units.substring(0, 3);
			cmd = new byte[5 + units.length()];
			cmd[0] = (byte) 0x18;
			cmd[1] = (byte) displayItem;
			cmd[2] = (byte) (sixChar & 0xff);
			cmd[3] = (byte)((sixChar >> 8) & 0xff);
			for(int i=0; i!=units.length(); ++i) cmd[4+i] = (byte)units.charAt(i);
			cmd[4+units.length()] = 0;
		}
		else if(displayItem == 7){
			// data must be an Integer, or the cast throws ClassCastException. The value is sent as
			// two base-100 digits: 1234 gives {0x18, 7, 12, 34}.
			int steps = (Integer) data;
			if (steps > 9999) return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
			cmd = new byte[4];
			cmd[0] = (byte) 0x18;
			cmd[1] = (byte) displayItem;
			cmd[2] = (byte)(steps / 100);
			cmd[3] = (byte)(steps % 100);
		}
		else
			return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
		
		if(getCurrentWorkingProtocolVersion(address)>1)
			return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
		return writeUARTData(address, cmd);
	}



    public int setAlarm(String address, int hour, int min, int second, int enable, int nTH) {
        byte[] data = new byte[6];

        // Validates hour, minute, second and enable. nTH is only masked to a byte. The frame is
        // {0x42, hour, min, second, enable, nTH}.
        if ((hour < 0) || (hour > 23) ||  (min < 0) || (min > 59) ||  (second < 0) || (second > 59) ||
                       (enable < 0) || (enable > 1))  {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
        }

        data[0] = 66;
        data[1] = (byte)(hour & 0xff);
        data[2] = (byte)(min & 0xff);
        data[3] = (byte)(second & 0xff);
        data[4] = (byte)(enable & 0xff);
        data[5] = (byte)(nTH & 0xff);
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getAlarm(String address, int nTH) {

        // Frame {0x43, nTH}. The reply carries an AlarmResult under EXTRA_GET_ALARM_RESULT.
        Log.d("GlanceProtocolService", "getAlarm address:" + address);
        byte[] data = new byte[2];
        data[0] = 67;
        data[1] =  (byte)nTH;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int resetColdBootCount(String address)
    {
        // Frame {0x23}. The reply is broadcast through broadcastSetter with
        // EXTRA_RESET_COLD_BOOT_COUNT_RESULT.
        Log.d("GlanceProtocolService", "resetColdBootCount:" + address);
        byte[] data = new byte[1];
        data[0] = 35;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int getColdBootCount(String address)    {
        // Frame {0x24}. The reply value goes under EXTRA_GET_COLD_BOOT_COUNT_RESULT.
        Log.d("GlanceProtocolService", "getColdBootCount:" + address);
        byte[] data = new byte[1];
        data[0] = 36;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int setIsCaled(String address, boolean isCaled) {
        // Frame {0x2B, 1 or 0}.
        Log.d("GlanceProtocolService", "setIsCaled:" + address);
        byte[] data = new byte[2];
        data[0] = 43;
        data[1] = (byte) (isCaled ? 1 : 0);
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int requestProtocolVersion(String address) {
        Log.d("GlanceProtocolService", "requestProtocolVersion:" +  address);
        byte  data[] = {0};
        // Needs a working version of at least 1. An unlisted address (-1), or a version 0 restored
        // from advertising, returns 8 without sending. The flag set before the write lets
        // checkUartSentTimeout fall back to version 1 if no reply comes.
        if (getCurrentWorkingProtocolVersion(address) >= 1) {
            GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
            if (glanceDevice == null) {
                return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
            }
            glanceDevice.setRequestingProtocolVersion();
            return writeUARTData(address, data);
        }
        return GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_NOT_IMPLEMENTED_YET;
    }


    public int getProRunLogData(String address)
    {
        Log.d("GlanceProtocolService", "getProRunLogData address:" + address);
        byte[] data = new byte[3];
        data[0] = 21;
        data[1] = 0;
        data[2] = 0;
        // Returns 6 when the address has no GlanceDevice entry. It sets the ProRun request flag so
        // the poll can resume a stalled transfer.
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
        }
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_NULL_POINTER_EXCEPTION;
        }

        glanceDevice.setRequestGetProRunLogData();

        return writeUARTData(address, data);
    }

    private int getProRunLOGDataInternal(String address, int nSequence) {
        // ProRun resend with the same steps as getLOGDataInternal but opcode 0x15. The range check
        // comes before the version check, so 2 is returned ahead of 13.
        Log.d("GlanceProtocolService", "getProRunLOGDataInternal address=" + address);
        GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
        if (device == null) {
            Log.e("GlanceProtocolService", "getProRunLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
        }

        if ((nSequence < 0) || (nSequence > 0xFFFF)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
        }

        byte[] data = new byte[3];
        data[0] = 21;
        data[1] = (byte) (nSequence & 0xFF);
        data[2] = (byte) ((nSequence >> 8) & 0xFF);
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
        }

        device.receivedUartSentResponse();
        int retVal = writeUARTData(address, data);
        device.updateUartSentTimeStamp(10000L);

        mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000L);
        return retVal;
    }


    public int getPostureLogData(String address) {

        Log.d("GlanceProtocolService", "getPostureLogData address:" + address);
        byte[] data = new byte[3];
        data[0] = 26;
        data[1] = 0;
        data[2] = 0;
        // Starts a posture transfer at sequence 0. checkUartSentTimeout does not resume posture
        // transfers, so only gaps reported by the parser lead to resends.
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
        }
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_NULL_POINTER_EXCEPTION;
        }

        glanceDevice.setRequestGetPostureLogData();
        return writeUARTData(address, data);
    }


    private int getPostureLOGDataInternal(String address, int nSequence) {
        // Reached only from parseUartData's missing-packet path and the delayed retries it
        // schedules.
        Log.d("GlanceProtocolService", "getPostureLOGDataInternal address=" + address);
        GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
        if (device == null) {
            Log.e("GlanceProtocolService", "getPostureLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
        }

        if ((nSequence < 0) || (nSequence > 0xFFFF)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
        }

        byte[] data = new byte[3];
        data[0] = 26;
        data[1] = (byte) (nSequence & 0xFF);
        data[2] = (byte) ((nSequence >> 8) & 0xFF);
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
        }

        device.receivedUartSentResponse();
        int retVal = writeUARTData(address, data);
        device.updateUartSentTimeStamp(10000L);

        mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000L);
        return retVal;
    }


     public int ackGetProRunLogData(String address)
     {
         // Nine-byte frame: 0x16, the four stored ProRun timestamp bytes, then four zeros.
         Log.d("GlanceProtocolService", "ackGetProRunLogData  address:" + address);
         GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
         if (device ==  null) {
             return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
         }

         byte[]  ack = device.getAckProRunTimeStamp();
         if (ack == null) {
             return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_ACK_TIMESTAMP;
         }

         byte[] data = new byte[9];
         data[0] = 22;
         System.arraycopy(ack,0,data,1,4);
         data[5] = 0;
         data[6] = 0;
         data[7] = 0;
         data[8] = 0;
         return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
     }


    public int ackGetPostureLogData(String address)
    {
        // Seventeen-byte frame: 0x1B, the four stored posture timestamp bytes, then twelve zeros.
        Log.d("GlanceProtocolService", "ackGetPostureLogData  address:" + address);

        GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
        if (device ==  null) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
        }

        byte[]  ack = device.getAckPostureTimeStamp();
        if (ack == null) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_ACK_TIMESTAMP;
        }

        byte[] data = new byte[17];
        data[0] = 27;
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

        // Starts a debug transfer at sequence 0. Like posture transfers, it is resumed only after
        // gaps reported by the parser, not by the timeout poll.
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
        }

        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_NULL_POINTER_EXCEPTION;
        }

        glanceDevice.setRequestGetDebugLogData();

        return writeUARTData(address, data);
    }


    private int getDebugLOGDataInternal(String address, int nSequence) {
        // Debug resend with opcode 0x2C and the sequence as a little-endian 16-bit value.
        Log.d("GlanceProtocolService", "getDebugLOGDataInternal address=" + address);
        GlanceDeviceList.GlanceDevice device = mGlanceDeviceList.findGlanceDevice(address);
        if (device == null) {
            Log.e("GlanceProtocolService", "getDebugLOGDataInternal GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS;
        }

       if ((nSequence < 0) || (nSequence > 0xFFFF)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
        }

        byte[] data = new byte[3];
        data[0] = 44;
        data[1] = (byte) (nSequence & 0xFF);
        data[2] = (byte) ((nSequence >> 8) & 0xFF);
        if (1 < getCurrentWorkingProtocolVersion(address)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
        }

        device.receivedUartSentResponse();
        int retVal = writeUARTData(address, data);
        device.updateUartSentTimeStamp(10000L);

        mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000L);
        return retVal;
    }


    public int clearDebugLOGData(String address) {
        // Frame {0x2D}. A successful reply also resets the stored debug ack timestamp.
        Log.d("GlanceProtocolService", "clearDebugLOGData address:" + address);
        byte[] data = new byte[1];
        data[0] = 45;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int sendDummyCommand(String address)
    {
        // Two-byte frame, 0xEF then 0. The reply header 0xEF is broadcast as
        // GLANCE_SEND_DUMMY_CMD_RESPONSE, with its status under EXTRA_GET_RESULT.
        Log.d("GlanceProtocolService", "sendDummyCommand:" +  address);
        byte[] data = new byte[2];
        data[0] = (byte) 0xef;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);

    }

    public int setAppConnectFinsih(String address, int nFinished)
     {
          // Accepts 0 or 1 in the frame {0x0C, nFinished}.
          Log.d("GlanceProtocolService", "setAppConnectFinsih:" + address);
          if ((nFinished < 0) || (nFinished > 1))  {
              return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
          }
          byte[] data = new byte[2];
          data[0] = 12;
          data[1] = (byte) nFinished;
          return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
      }

    public int setAge(String address, int nAge) {
       // Accepts ages 5 to 99 in the frame {0x32, age}. getAge sends 0x33, and the reply value
       // goes under EXTRA_AGE.
       if ((nAge < 5) || (nAge > 99)) {
           return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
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
       // Accepts 0 or 1 in the frame {0x30, nGender}. getGender sends 0x31.
       if ((nGender < 0) || (nGender > 1)) {
           return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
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
       // Accepts 0 or 1 in the frame {0x44, nEnable}. getHandArise sends 0x45.
       if ((nEnable < 0) || (nEnable > 1)) {
           return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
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
        // Accepts 1000 to 65535. Example: 10000 = 0x2710 gives {0x3E, 0x10, 0x27}.
        if ((nStepGoal < 1000) || (nStepGoal > 65535)) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
        }

        byte[] data = new byte[3];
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
        // Frame {0x02}. The reply is a ByteArrayResult broadcast under
        // EXTRA_GET_FIRMWARE_ID_RESULT.
        byte[] data = new byte[1];
        data[0] = 2;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int setProRunAutoDetectOn(String address, int enable) {
        Log.d("GlanceProtocolService", "setProRunAutoDetectOn:" + address +"," +enable);
        // Accepts 0 or 1 in the frame {0x46, enable}. The get form sends 0x47.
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
        // The index, 0 to 5, is checked but the goal is not; only the goal's low 16 bits are sent,
        // little-endian. Example: 70000 = 0x11170 goes out as 0x70, 0x11.
        if ((nActivityIndex < 0) || (nActivityIndex > 5) ) {
            return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
        }
        byte[] data = new byte[4];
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
        // Frame {0x49, index}. The reply is an int array under EXTRA_ACTIVITY_GOAL.
        data[0] = 73;
        data[1] = (byte)nActivityIndex;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }

    public int setMainGoal(String address, int nGoalIndex) {
        // Accepts 0 to 5 in the frame {0x4A, index}. The get form sends 0x4B.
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
        // The mode is not range-checked; the cast keeps only its low byte.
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
        // Frame {0x55}. The reply goes through broadcastSetter with
        // EXTRA_RESET_STATIONARY_COUNT_RESULT.
        byte[] data = new byte[1];
        data[0] = 85;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int getNorFlashTimestamp(String address)
    {
        // Frame {0x57}. The reply is parsed as a DateTime and sent with its own action through
        // broadcastGetDateTime.
        byte[] data = new byte[1];
        data[0] = 87;
        return (1 < getCurrentWorkingProtocolVersion(address)) ? 13 : writeUARTData(address, data);
    }


    public int setPostureMountMode(String address, int nMode)
    {
        // Like setMPUMode, the mode is not range-checked and is cast to a byte.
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
        // Two-byte frame, the opcode followed by a zero byte. getMPUZ_Axis and getCanReadJedec use
        // the same shape.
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
          // Frame {0x50}. The reply value goes under EXTRA_GET_SPI_WHOAMI_RESULT.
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
          // The reply carries only a status, so parseUartData sends it through broadcastSetter.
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
          // Packs four alarms after opcode 0x60, four bytes each (hour, minute, second, enable),
          // with no range check. alarm.mAlarm must hold at least four entries. Example: alarm 2
          // occupies bytes 9 to 12.
          byte[] data = new byte[17];
          data[0] = 96;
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
         // Every field is validated before encoding, so one bad value returns 2 and nothing is
         // sent.
         if ((profile.mAge < 5) || (profile.mAge > 99)) {
             return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
         }

         if ((profile.mHeight < 1) || (profile.mHeight > 65535)) {
             return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
         }

         if ((profile.mWeight < 1) || (profile.mWeight > 65535)) {
             return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
         }

         if ((profile.mMainGoal < 0) || (profile.mMainGoal > 5)) {
             return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
         }

         if ((profile.mOledBrightness < 0) || (profile.mOledBrightness > 3)) {
             return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
         }

         if ((profile.mCaloriesGoal < 1) || (profile.mCaloriesGoal > 65535)) {
             return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
         }

         if ((profile.mStepGoal < 1) || (profile.mStepGoal > 65535)) {
             return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
         }

         // Layout: weight and height as 16-bit little-endian at bytes 1 to 4, age at byte 5, zeros
         // at 6 to 10, main-goal bits at 11, flags at 12, calories goal at 13 and 14, and step
         // goal at 15 and 16.
         byte[] data = new byte[17];
         data[0] = 98;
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
         // The three-bit main goal is split. Bits 1 and 0 go to bits 7 and 6 of byte 11, and bit 2
         // goes to bit 0 of byte 12. Example: goal 5 (binary 101) sets byte 11 to 0x40 and bit 0
         // of the flags.
         data[11] = (byte) (((profile.mMainGoal & 0x3) << 6) & 0xff);

         // bit flags: gender, unit, time format, view watch, brightness, main goal high bit, auto-detect
         byte otherSettings = (byte) 0;
         // Example: gender 1, unit 0, time format 1, view watch 0, brightness 2, main goal 5 and
         // auto-detect 1 give 0x80 | 0x20 | 0x08 | 0x01 | 0x02 = 0xAB.
         otherSettings |= (byte) ((profile.mGender == 1) ? (1 << 7) : 0x0);
         otherSettings |= (byte) ((profile.mUnit == 1) ? (1 << 6) : 0x0);
         otherSettings |= (byte) ((profile.mTimeFormat == 1) ? (1 << 5) : 0x0);
         otherSettings |= (byte) ((profile.mViewWatch == 1) ? (1 << 4) : 0x0);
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
          // Four 16-bit little-endian goals follow opcode 0x64: walk distance, walk duration, run
          // distance and run duration, each 1 to 65535.
          if ((goal.mWalkDistanceGoal < 1) || (goal.mWalkDistanceGoal > 65535)) {
              return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
          }

          if ((goal.mWalkDurationGoal < 1) || (goal.mWalkDurationGoal > 65535)) {
              return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
          }

          if ((goal.mRunDistanceGoal < 1) || (goal.mRunDistanceGoal > 65535)) {
              return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
          }

          if ((goal.mRunDurationGoal < 1) || (goal.mRunDurationGoal > 65535)) {
              return GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE;
          }
          byte[] data = new byte[9];
          data[0] = 100;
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


    public void setOnUartReceivedListener(OnUartReceivedListener listener) {
        // Stores into the static field, replacing any previous listener for every instance.
        // Passing null detaches it.
        OnUartReceivedListener = listener;
    }

    
    public void parseUartData(BluetoothDevice device, byte[] data) {
    	// The version is read before parsing, so a 0x00 reply is parsed with the previous version.
    	// Null or empty data, or an address without a GlanceDevice entry, returns without any
    	// broadcast and leaves any pending flag to the timeout poll.
    	int currentProtocolVer = getCurrentWorkingProtocolVersion(device.getAddress());
    	Log.d("GlanceProtocolService", "parseUartData, mCurrentProtocolVersion="+currentProtocolVer);

    	if( data == null || data.length == 0){
    		Log.e("GlanceProtocolService", "parseUartData: receive zero or null UartData");
    		return;
    	}
    	Log.d("GlanceProtocolService", "Packet Header - "+ String.format("0x%02x", data[0] & 0xff));
    	String hex = "Data hex values: ";
    	for(int i=0; i<data.length; i++)
			hex += String.format("0x%02x ", data[i]);
		Log.d("GlanceProtocolService", hex);
    	
    	// header is a signed byte, so opcodes of 0x80 and above are compared through casts such as
    	// (byte)0xFF and (byte)0xEF. The plain literals below are all under 0x80.
    	byte header = data[0];
    	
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

		int currentLogIndex, logFileSize, ack_progress;
    	
    	GlanceDeviceList.GlanceDevice currentGlanceDevice = mGlanceDeviceList.findGlanceDevice(device.getAddress());
    	
    	if(currentGlanceDevice == null){
    		Log.e("GlanceProtocolService", "parseUartData: Glance Device BT Object not found");
    		return;
    	}
    	
    	// headers are checked in order; only the first match of a repeated header is handled
    	if(header == 0x00){
            	// Cleared first, so the poll's fallback to version 1 cannot fire once a reply has
            	// arrived. A reply that the parser rejects also falls back to 1.
            	currentGlanceDevice.resetRequestingProtocolVersion();
            	protocolversion_ret = mProtocol.parseReplyProtocolVersion(data,currentProtocolVer);
            	if(protocolversion_ret.mRet == GlanceStatus.ErrorResponse.ERROR_NONE)
            		currentGlanceDevice.setProtocolVersion(protocolversion_ret.mProtocolVersion);
            	else
            		currentGlanceDevice.setProtocolVersion(1); // protocol version 1
            	broadcastGetProtocolVersion("com.ralvinor.bleframework.GLANCE_PROTOCOL_VER_RESPONSE", 
						device, protocolversion_ret.mProtocolVersion, protocolversion_ret.mRet);               	
    	}else if(header == 0x01){
    			fwverret = mProtocol.parseReplyGetFirmwareVersionPacket(data, currentProtocolVer);
    			broadcastGetFrimwareVersion("com.ralvinor.bleframework.GLANCE_FW_VER_RESPONSE", 
						device, 
						fwverret.mFirmwareVersion,
						fwverret.mRet);
    	}else if(header == 0x03){
    			// Factory-reset reply; the status alone is broadcast and the pending flag is
    			// cleared.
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
				// Unit reply, sent under the action string GLANCE_GET_UNIT, which is the value of
				// GLANCE_GET_UNIT_RESPONSE.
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
				// The Pstorage info parser gets its own name, getPstorageLogInfo, but it follows
				// the same parse-then-broadcast pattern.
				GlanceStatus.IntegerArrayResult logArray = mProtocol.getPstorageLogInfo(data, currentProtocolVer);
				broadcastGetPstorageLogInfo("com.ralvinor.bleframework.GLANCE_GET_PSTORAGE_LOG_INFO_RESPONSE",
						device, logArray.mIntegerArray, logArray.mRet);
		}else if(header == 0x0F){
				broadcastSetDateTime("com.ralvinor.bleframework.GLANCE_SET_DATETIME_RESPONSE", device,
						mProtocol.parseReplySetDateTimePacket(data,currentProtocolVer));
		}else if(header == 0x10){
				dateret = mProtocol.parseReplyGetDateTimePacket(data,currentProtocolVer);
				broadcastGetDateTime("com.ralvinor.bleframework.GLANCE_GET_DATETIME_RESPONSE", device,
						dateret, dateret.mRet);
    	}else if(header == 0x11){
    			// The parser adds this packet to the device's LogData. It returns null while the
    			// transfer is still running; a non-null result with mMissedSeq -1 means the
    			// transfer is complete.
    			logdata = mProtocol.parseReplyGetLogDataPacket(data, currentGlanceDevice, currentProtocolVer);
    				
                currentLogIndex = currentGlanceDevice.getLogData().mCurrentLogIndex;
    			logFileSize = currentGlanceDevice.getLogData().RawDataArray != null ? currentGlanceDevice.getLogData().RawDataArray.size() : 0;
    			
    			// Progress is the parsed index over the expected size, as a whole percentage.
    			// Example: index 30 of 120 gives 25.
    			if (currentLogIndex >= 0 && logFileSize > 0 ) {
                    ack_progress = (int)(((float)currentLogIndex/logFileSize) * 100.0f);
					broadcastGetLogProgressData("com.ralvinor.bleframework.GLANCE_GET_LOGDATA_PROGRESS_RESPONSE",
							device, ack_progress, GlanceStatus.ErrorResponse.ERROR_NONE);
    			}
    			
    			if(logdata != null){
    				if(logdata.mMissedSeq == -1){
    					currentGlanceDevice.resetRequestGetLogData();
		            	broadcastGetLogData("com.ralvinor.bleframework.GLANCE_GET_LOGDATA_RESPONSE", device,
		                			    logdata, logdata.mRet);
		            	// Buffers are reset after the broadcast, so the next transfer starts
		            	// empty.
		            	currentGlanceDevice.getLogData().resetRawData();
					currentGlanceDevice.flushRawSportData();
				}else{
					currentGlanceDevice.resetRequestGetLogDataRetry();
					currentGlanceDevice.setRequestGetLogData();
					// Log sequences are grouped four per requested index, so missed sequence 9 is
					// requested from index 9 / 4 + 1 = 3.
					int partial_index = logdata.mMissedSeq/4 + 1;
					sendPartialLogDataHandler(device.getAddress(), partial_index);
                	}
                }else{
                    // An unfinished transfer keeps the command pending. Each packet pushes the
                    // deadline ten seconds out and restarts the poll, so only a stretch of silence
                    // makes checkUartSentTimeout resume.
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000L);
                	}
    	}else if(header == (byte)0xFF){
    			broadcastSetDeviceName("com.ralvinor.bleframework.GLANCE_SET_DEVICE_NAME_RESPONSE", device,
    					mProtocol.parseReplySetDeviceNamePacket(data,currentProtocolVer));
    	}else if(header == (byte)0xFF){
    			deviceret = mProtocol.parseReplyGetDeviceNamePacket(data,currentProtocolVer);
    			broadcastGetDeviceName("com.ralvinor.bleframework.GLANCE_GET_DEVICE_NAME_RESPONSE", device,
    					deviceret, deviceret.mRet);
    	}else if(header == 0x12){
    			// The stored timestamp is cleared only on ERROR_NONE, so a failed ack can be sent
    			// again with ackGetLogData.
    			err_ret = mProtocol.parseReplySetAckGetLogDataPacket(data,currentProtocolVer);
    			if (err_ret == GlanceStatus.ErrorResponse.ERROR_NONE) {
    				currentGlanceDevice.resetAckTimeStamp();
    			}
    	           broadcastGetAckLogData("com.ralvinor.bleframework.GLANCE_SET_ACK_GET_LOG_DATA_RESPONSE",
						device, err_ret);
    	}else if(header == 0x13){
    			// Same flow as the 0x11 branch, applied to the sleep log and its own buffers and
    			// flags.
    			sleeplogdata = mProtocol.parseReplyGetSleepLogDataPacket(data, currentGlanceDevice, currentProtocolVer);
                currentLogIndex = currentGlanceDevice.getSleepLogData().mCurrentLogIndex;
    			logFileSize = currentGlanceDevice.getSleepLogData().RawDataArray != null ? currentGlanceDevice.getSleepLogData().RawDataArray.size() : 0;
    			
    			if (currentLogIndex >= 0 && logFileSize > 0 ) {
                    ack_progress = (int)(((float)currentLogIndex/logFileSize) * 100.0f);
                	broadcastSleepLogProgressData("com.ralvinor.GLANCE_GET_SLEEP_LOGDATA_PROGRESS_RESPONSE",
							device, ack_progress, GlanceStatus.ErrorResponse.ERROR_NONE);
    			}
    			
    			if(sleeplogdata != null){
    				if(sleeplogdata.mMissedSeq == -1){
    					currentGlanceDevice.resetRequestGetSleepLogData();
		            	broadcastGetSleepLogData("com.ralvinor.bleframeworkGLANCE_GET_SLEEP_LOGDATA_RESPONSE",
						device, sleeplogdata, sleeplogdata.mRet);
		            	currentGlanceDevice.getSleepLogData().resetRawData();
					currentGlanceDevice.flushRawSleepData();
				}else{
					currentGlanceDevice.resetRequestGetSleepLogDataRetry();
					currentGlanceDevice.setRequestGetSleepLogData();
					// Sleep sequences use the same four-per-index grouping, so missed sequence 6
					// gives index 2.
					int partial_index = sleeplogdata.mMissedSeq/4 + 1;
					sendPartialSleepLogDataHandler(device.getAddress(), partial_index);
                	}
                }else{
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000L);
                	}
    	}else if(header == 0x14){
                // Sleep ack; the stored sleep timestamp is cleared only on success.
                err_ret = mProtocol.parseReplySetAckSleepGetLogDataPacket(data,currentProtocolVer);
                if(err_ret == GlanceStatus.ErrorResponse.ERROR_NONE){
					currentGlanceDevice.resetAckSleepTimeStamp();
				}
    			broadcastGetAckSleepLogData("com.ralvinor.bleframework.GLANCE_SET_ACK_GET_SLEEP_LOG_DATA_RESPONSE",
						device, err_ret);
    	}else if(header == 0x21){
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
                    mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000L);
                	}
    	}else if(header == 0x09){
    			// The set-interval reply carries a value, so it uses broadcastGetInteger with
    			// EXTRA_SET_CONNECTION_INTERVAL_RESULT's string as the key.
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
    			// Battery reply to readBatteryLevel's 0x0E frame.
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
    			// Same flow as the 0x11 branch for the ProRun log.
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
	            		// ProRun groups two sequences per index, so missed sequence 9 gives 9 / 2
	            		// + 1 = 5.
	            		int partial_index = prologdata.mMissedSeq/2 + 1;
						sendPartialProRunLogDataHandler(device.getAddress(), partial_index);
            		}
                }else{
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000L);
                }
    	}else if(header == 0x1A){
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
					// Posture logs carry one record per packet, so missed slot n is packet n + 1.
					int missedSeq =	postureLogData.mMissedSeq + 1;
					sendPartialPostureLogDataHandler(device.getAddress(), missedSeq);
                }	
                }else{
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000L);
                	}
        }else if(header == 0x1B){
            	err_ret = mProtocol.parseReplySetAckPostureLogDataPacket(data, currentProtocolVer);
                if(err_ret == GlanceStatus.ErrorResponse.ERROR_NONE){
					currentGlanceDevice.resetAckPostureTimeStamp();
				}
    			broadcastGetAckPostureLogData("com.ralvinor.bleframework.GLANCE_SET_ACK_GET_POSTURE_LOG_DATA_RESPONSE",
						device, err_ret);
    			
    	}else if(header == 0x16){
                // ProRun ack; the stored ProRun timestamp is cleared only on success.
                err_ret = mProtocol.parseReplySetAckProRunGetLogDataPacket(data,currentProtocolVer);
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
    	}else if(header == 0x42){
    			broadcastSetter("com.ralvinor.bleframework.GLANCE_SET_ALARM_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_SET_ALARM_RESULT", device, mProtocol.parseReplySetAlarmPacket(data, currentProtocolVer));
    	}else if(header == 0x43){
    			userData1AlarmResult = mProtocol.parseReplyGetAlarmPacket(data, currentProtocolVer);
    			broadcastGetAlarm("com.ralvinor.bleframework.GLANCE_GET_ALARM_RESPONSE",
    			"com.ralvinor.bleframework.EXTRA_GET_ALARM_RESULT", device, userData1AlarmResult.mAlarmResult, userData1AlarmResult.mRet);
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
                // Same flow as the 0x11 branch for the debug log, except for how the resume index
                // is derived.
                debugLogData = mProtocol.parseReplyGetDebugLogDataPacket(data, currentGlanceDevice, currentProtocolVer);
                currentLogIndex  = currentGlanceDevice.getDebugLogData().mCurrentLogIndex;
                logFileSize = currentGlanceDevice.getDebugLogData().RawDataArray != null ? currentGlanceDevice.getDebugLogData().RawDataArray.size() : 0;
                if( currentLogIndex >= 0 && logFileSize > 0) {
                    ack_progress = (int)(((float)currentLogIndex/logFileSize)*100.0f);
                    broadcastDebugLogProgressData("com.ralvinor.bleframework.GLANCE_GET_DEBUG_LOGDATA_PROGRESS_RESPONSE",
							device, ack_progress, GlanceStatus.ErrorResponse.ERROR_NONE);
                }
                if(debugLogData != null) {
                    if (debugLogData.mMissedSeq == -1) {
                        currentGlanceDevice.resetRequestGetDebugLogData();
                        broadcastGetDebugLogData("com.ralvinor.bleframework.GLANCE_GET_DEBUG_LOGDATA_RESPONSE",
								device, debugLogData, debugLogData.mRet);
                        currentGlanceDevice.getDebugLogData().resetRawData();
				        currentGlanceDevice.flushRawDebugData();
                    } else {
                        currentGlanceDevice.resetGetDebugLogDataRetry();
                        currentGlanceDevice.setRequestGetDebugLogData();
                        // Debug resends use the missed sequence itself as the index, with no
                        // grouping.
                        int missedSeq =	debugLogData.mMissedSeq;
                        sendPartialDebugLogDataHandler(device.getAddress(), missedSeq);
                    }
                } else {
                    currentGlanceDevice.updateUartSentTimeStamp(10000L);
                    mHandler.removeMessages(MSG_UART_SENT_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000L);
                	}
        }else if(header == 0x2D){
                // A successful clear also resets the stored debug ack timestamp.
                err_ret = mProtocol.parseReplyClearDebugLogDataPacket(data,currentProtocolVer);
                if (err_ret == GlanceStatus.ErrorResponse.ERROR_NONE) {
                    currentGlanceDevice.resetAckDebugTimeStamp();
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
				// NOR flash timestamp replies reuse broadcastGetDateTime under their own action.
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


    /**
     * Decides what follows one resend attempt. With reason 0 and
     * IncrementRequestGetLogDataRetry(5) returning true, nothing more is done. Codes 5, 7 and 2
     * end the transfer at once. Codes 3 and 9 post a retry in two seconds while the counter allows
     * it. Anything else, including 0 once the counter refuses, also ends it.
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
        if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NONE && glanceDevice.IncrementRequestGetLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialLogDataHandler success");
        } else if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE) {
            // Ending a transfer clears the pending flag, drops the request flag and buffers, then
            // broadcasts GLANCE_GET_LOGDATA_RESPONSE with ERROR_INCORRECT_CHECKSUM so receivers
            // learn that it failed.
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetLogData();
            glanceDevice.resetLogData();
            glanceDevice.getLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetLogData("com.ralvinor.bleframework.GLANCE_GET_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getLogData(), glanceDevice.getLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL) && glanceDevice.IncrementRequestGetLogDataRetry(5)) {
            // retryable error: resend the same sequence number later
            Log.e("GlanceProtocolService", "sendPartialLogDataHandler fail, error code:" + reason + ", retry after 2000 ms");
            // The retry message carries the same sequence. removeMessages keeps only one pending
            // log retry across all devices.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = MSG_REQUEST_GET_LOG_DATA;
            message.setData(bundle);
            mHandler.removeMessages(MSG_REQUEST_GET_LOG_DATA);
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            // Reached for 11, 12 or 13, or when a counter check fails; it is handled the same way
            // as the non-retryable codes.
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetLogData();
            glanceDevice.resetLogData();
            glanceDevice.getLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetLogData("com.ralvinor.bleframework.GLANCE_GET_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getLogData(), glanceDevice.getLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialLogDataHandler other error:" + reason + " no retry");
        }
    }


    /**
     * Sleep counterpart of sendPartialLogDataHandler. It makes the same decisions using the sleep
     * retry counter and MSG_REQUEST_GET_SLEEP_LOG_DATA, and a failure broadcasts the sleep log
     * action.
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
        if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NONE && glanceDevice.IncrementRequestGetSleepLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialSleepLogDataHandler success");
        } else if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetSleepLogData();
            glanceDevice.resetSleepLogData();
            glanceDevice.getSleepLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetSleepLogData("com.ralvinor.bleframeworkGLANCE_GET_SLEEP_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getSleepLogData(), glanceDevice.getSleepLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialSleepLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL) && glanceDevice.IncrementRequestGetSleepLogDataRetry(5)) {
            Log.e("GlanceProtocolService", "sendPartialSleepLogDataHandler fail, error code:" + reason + ", retry after 2000 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = MSG_REQUEST_GET_SLEEP_LOG_DATA;
            message.setData(bundle);
            mHandler.removeMessages(MSG_REQUEST_GET_SLEEP_LOG_DATA);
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
     * ProRun counterpart of sendPartialLogDataHandler, using the ProRun retry counter and
     * MSG_REQUEST_GET_PRORUN_LOG_DATA.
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
        if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NONE && glanceDevice.IncrementRequestGetProRunLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialProRunLogDataHandler success");
        } else if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetProRunLogData();
            glanceDevice.resetProRunLogData();
            glanceDevice.getProRunLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetProRunLogData("com.ralvinor.bleframework.GLANCE_GET_PRORUN_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getProRunLogData(), glanceDevice.getProRunLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialProRunLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL) && glanceDevice.IncrementRequestGetProRunLogDataRetry(5)) {
            Log.e("GlanceProtocolService", "sendPartialProRunLogDataHandler fail, error code:" + reason + ", retry after 2000 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = MSG_REQUEST_GET_PRORUN_LOG_DATA;
            message.setData(bundle);
            mHandler.removeMessages(MSG_REQUEST_GET_PRORUN_LOG_DATA);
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
     * Posture counterpart of sendPartialLogDataHandler, using the posture retry counter and
     * MSG_REQUEST_GET_POSTURE_LOG_DATA.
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
        if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NONE && glanceDevice.IncrementRequestGetPostureLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialPostureLogDataHandler success");
        } else if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetPostureLogData();
            glanceDevice.resetPostureLogData();
            glanceDevice.getPostureLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetPostureLogData("com.ralvinor.bleframework.GLANCE_GET_POSTURE_LOG_DATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getPostureLogData(), glanceDevice.getPostureLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialPostureLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL) && glanceDevice.IncrementRequestGetPostureLogDataRetry(5)) {
            Log.e("GlanceProtocolService", "sendPartialPostureLogDataHandler fail, error code:" + reason + ", retry after 2000 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = MSG_REQUEST_GET_POSTURE_LOG_DATA;
            message.setData(bundle);
            mHandler.removeMessages(MSG_REQUEST_GET_POSTURE_LOG_DATA);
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
     * Debug counterpart of sendPartialLogDataHandler, using the debug retry counter and
     * MSG_REQUEST_GET_DEBUG_LOG_DATA. Its retry is also delayed 2000 ms.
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
        if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NONE && glanceDevice.IncrementRequestGetDebugLogDataRetry(5)) {
            Log.d("GlanceProtocolService", "sendPartialDebugLogDataHandler success");
        } else if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestGetDebugLogData();
            glanceDevice.resetDebugLogData();
            glanceDevice.getDebugLogData().mRet = GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM;
            broadcastGetDebugLogData("com.ralvinor.bleframework.GLANCE_GET_DEBUG_LOGDATA_RESPONSE", deviceService.getBluetoothDevice(), glanceDevice.getDebugLogData(), glanceDevice.getDebugLogData().mRet);
            Log.e("GlanceProtocolService", "sendPartialDebugLogDataHandler fail, error code:" + reason + " no retry");
        } else if ((reason == GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL) && glanceDevice.IncrementRequestGetDebugLogDataRetry(5)) {
            Log.e("GlanceProtocolService", "sendPartialDebugLogDataHandler fail, error code:" + reason + ", retry after 5 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("seqNo", missedSeq);
            message.what = MSG_REQUEST_GET_DEBUG_LOG_DATA;
            message.setData(bundle);
            mHandler.removeMessages(MSG_REQUEST_GET_DEBUG_LOG_DATA);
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
     * Pstorage counterpart with two differences: a data-range code is not singled out and falls to
     * the last branch, and failures only clear the flags, with no broadcast.
     */
    private void sendPstorageLogInfoHandler(String address) {
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(address);
        if (glanceDevice == null) {
            Log.d("GlanceProtocolService", "sendPstorageLogInfoHandler GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS");
            return;
        }

        int reason = getPstorageLogInfoInternal(address);
        if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NONE && glanceDevice.IncrementSendPstorageLogInfoRetry(5)) {
            Log.d("GlanceProtocolService", "sendPstorageLogInfoHandler success");
        } else if (reason == GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL) {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestingGetPstorageLogInfo();
            Log.e("GlanceProtocolService", "sendPstorageLogInfoHandler fail, error code:" + reason + " no retry");
        } else if ((reason == GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS || reason == GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL) && glanceDevice.IncrementSendPstorageLogInfoRetry(5)) {
            Log.e("GlanceProtocolService", "sendPstorageLogInfoHandler fail, error code:" + reason + ", retry after 2000 ms");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            message.what = MSG_SEND_PSTORAGE_LOG_INFO;
            message.setData(bundle);
            mHandler.removeMessages(MSG_SEND_PSTORAGE_LOG_INFO);
            mHandler.sendMessageDelayed(message, 2000);
        } else {
            glanceDevice.receivedUartSentResponse();
            glanceDevice.resetRequestingGetPstorageLogInfo();
            Log.e("GlanceProtocolService", "sendPstorageLogInfoHandler other error:" + reason + " no retry");
        }
    }

    private boolean checkUartSentTimeout() {
        // Holds mDeviceList while the resend helpers run. They take the same lock again inside
        // writeUARTData, which works because Java monitors are reentrant.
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
                        if(glanceDevice.isSentPacketTimeout()) {
                            // mMissedSeq -1 means no gap has been recorded yet. The gap is
                            // computed with getMissedSeq from the packets received so far, and the
                            // retry counter is reset before resuming. Example: a computed gap of 9
                            // resumes from index 3.
                            if (glanceDevice.isRequestGetLogData() && glanceDevice.getLogData() != null && glanceDevice.getLogData().mMissedSeq == -1) {
                                glanceDevice.getLogData().mCurrentSeq = -1;
                                glanceDevice.getLogData().mMissedSeq = mProtocol.getMissedSeq(glanceDevice.getLogData().RawDataArray);
                                glanceDevice.resetRequestGetLogDataRetry();
                                glanceDevice.setRequestGetLogData();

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
                                // Posture and debug transfers also land here, so a stalled one is
                                // reported as a timeout rather than resumed.
                                broadcastPacketSendTimeout("com.ralvinor.bleframework.GLANCE_COMMAND_SEND_TIMEOUT", deviceService.getBluetoothDevice());
                            }
                        }else{
                            // Only devices still inside their deadline count. A device resumed
                            // above has already had its own poll message posted by the resend.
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

    private void receivedUartSentResponse(BluetoothDevice bluetoothDevice) {
        // Clears the pending flag for the reply's address, so writeUARTData accepts the next
        // command.
        GlanceDeviceList.GlanceDevice glanceDevice = mGlanceDeviceList.findGlanceDevice(bluetoothDevice.getAddress());
        if(glanceDevice != null) {
            glanceDevice.receivedUartSentResponse();
        } else
            Log.d("GlanceProtocolService","receivedUartSentResponse, glanceDevice is null");
    }

    public void setOnLogListener(Log.onLogListener l) {
        // Forwards to this package's Log class, so the listener applies to all logging, not only
        // to this service.
        Log.setOnLogListener(l);
    }

    public void disconnectAll() {
        Log.d("GlanceProtocolService", "disconnectAll() " + this);
        // Calls the base disconnect directly and skips this class's discovery watchdog. MyHandler
        // uses it so the watchdog does not re-arm itself.
        super.disconnect();
    }


    /**
     * Before the base disconnect, posts a ten-second watchdog for each device still discovering
     * services; onDiscoveredService cancels it. Because removeMessages runs inside the loop, only
     * the message for the last such device remains.
     */
    @Override public void disconnect() {

        synchronized (mDeviceList) {
            Log.d("GlanceProtocolService", "GlanceProtocolService, disconnect()");

            if (mDeviceList != null) {
                int nDevice = mDeviceList.getDeviceNumber();
                for (int i = 0; i < nDevice; i++) {
                    BluetoothDeviceList.DeviceService deviceService = mDeviceList.getDeviceSeviceByIndex(i);
                    if (deviceService != null &&
                            deviceService.getBluetoothGatt() != null &&
                            deviceService.getServiceDiscoveredState() == BluetoothDeviceList.DiscoveringServiceState.STATE_DISCOVERING_SERVICE)
                    {
                        BluetoothDevice device = deviceService.getBluetoothDevice();

                        // Reset the discovery state if service discovery does not finish within 10 s
                        Message myMessage = new Message();
                        Bundle b = new Bundle();
                        b.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
                        myMessage.what = MSG_RECECIVE_DISCOVER_SERVICE;
                        myMessage.setData(b);
                        mHandler.removeMessages(MSG_RECECIVE_DISCOVER_SERVICE);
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
            // Unknown addresses report STATE_DISCONNECTED rather than null.
            BluetoothDeviceList.ConnectionState state = BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED;
            Log.d("GlanceProtocolService", "getDeviceConnectionState address:" + address);
            BluetoothDeviceList.DeviceService deviceService = mDeviceList.findDeviceService(address);
            if (deviceService != null)
                state = deviceService.getConnectionState();

            return state;
        }
    }


    /**
     * Compares the string forms. A null input matches only an empty list, so an empty list accepts
     * a record whose UUID could not be found.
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
     * Compares a 16-bit or 32-bit UUID, given least significant byte first, with the top 32 bits
     * of each list entry. Example: an entry whose top bits begin 0x0000ABCD matches the two bytes
     * {0xCD, 0xAB}. Inputs of any other length never match.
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

    /**
     * Decodes a 13-byte motion packet: byte 0, then accelerometer x, y, z and gyroscope x, y, z as
     * signed 16-bit little-endian values. Any other length returns an empty map, and a null array
     * throws.
     */
    public HashMap<String, GlanceStatus.SensorData> parserMotionData(byte[] uartData){
        HashMap<String, GlanceStatus.SensorData> parsedData = new HashMap<String, GlanceStatus.SensorData>();

        ByteBuffer dataBuf = ByteBuffer.allocate(14);
        dataBuf.order(ByteOrder.LITTLE_ENDIAN);
        if(uartData.length == 13){
            short[] aArray= new short[3];
            // wrap with offset 1 starts the buffer's position there. The byte order is set before
            // asShortBuffer because the view keeps the order in force when it is created. Example:
            // bytes 1 and 2 = 0x10, 0xFF give accel x = 0xFF10 = -240.
            ByteBuffer abb = ByteBuffer.wrap(uartData, 1, 6);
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
        return PROTOCOL_VERSION;
    }
    public int getProtocolLibraryVersion() {
        return PROTOCOL_LIBRARY_VERSION;
    }

    /**
     * These four methods always return 13 without sending anything, whatever the address.
     */
    public int getDeviceName(String address){
        return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
    }
    public int setDeviceName(String address, String deviceName){
        return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
    }
    public int setClubHeadSpeed(String address, int type, int speed) {
        return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
    }

    public int getVoltageLog(String address){
        return GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED;
    }



    /**
     * Static, with a weak reference to the service, so queued delayed messages do not keep a
     * destroyed service reachable. A message that arrives after the service is collected is
     * ignored.
     */
    static private class MyHandler extends Handler {
        private final WeakReference<GlanceProtocolService> mService;

        /**
         * Handler's no-argument constructor binds it to the looper of the constructing thread, the
         * thread that created the service, so every message below runs on that thread.
         */
        public MyHandler(GlanceProtocolService service) {
            mService = new WeakReference<GlanceProtocolService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            GlanceProtocolService service = mService.get();

            if (service != null) {
                switch(msg.what) {
                    case MSG_UART_SENT_TIMEOUT: {
                        // Reposts itself only while checkUartSentTimeout reports a device still
                        // waiting. Otherwise polling stops until the next command arms it again.
                        boolean isPeriodicTimerNeeded = service.checkUartSentTimeout();
                        if(isPeriodicTimerNeeded)
                            sendEmptyMessageDelayed(MSG_UART_SENT_TIMEOUT, 1000);   //schedule next timer for check
                    }
                    break;

                    case MSG_SEND_PSTORAGE_LOG_INFO:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        Log.d("GlanceProtocolService", "handleMessage MSG_SEND_PSTORAGE_LOG_INFO");
                        service.sendPstorageLogInfoHandler(address);
                    }
                    break;

                    // Re-enters the partial handler with the address and sequence from the bundle.
                    // If the GlanceDevice is gone by then, the handler only logs and returns.
                    case MSG_REQUEST_GET_LOG_DATA:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_LOG_DATA");
                        service.sendPartialLogDataHandler(address, nSeqNo);
                    }
                    break;


                    case MSG_REQUEST_GET_SLEEP_LOG_DATA:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_SLEEP_LOG_DATA");
                        service.sendPartialSleepLogDataHandler(address, nSeqNo);
                    }
                    break;

                    case MSG_REQUEST_GET_PRORUN_LOG_DATA:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_PRORUN_LOG_DATA");
                        service.sendPartialProRunLogDataHandler(address, nSeqNo);
                    }
                    break;

                    case MSG_REQUEST_GET_POSTURE_LOG_DATA:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_POSTURE_LOG_DATA");
                        service.sendPartialPostureLogDataHandler(address, nSeqNo);
                    }
                    break;

                    case MSG_REQUEST_GET_DEBUG_LOG_DATA:
                    {
                        Bundle b = msg.getData();
                        String address = b.getString("address");
                        int nSeqNo = b.getInt("seqNo");
                        Log.d("GlanceProtocolService", "handleMessage MSG_REQUEST_GET_DEBUG_LOG_DATA");
                        service.sendPartialDebugLogDataHandler(address, nSeqNo);
                    }
                    break;

                    // onDisconnected drops the GlanceDevice first. The connection state is forced
                    // to disconnected, and ACTION_GATT_DISCONNECTED is broadcast, only when the
                    // base list still shows another state, so a disconnect already marked is not
                    // broadcast twice.
                    case MSG_RECECIVE_DISCONNECT_STATUS_CHANGE: {
                        Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE");
                        Bundle b = msg.getData();
                        BluetoothDevice disconnectDevice = b.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if (disconnectDevice != null) {
                            Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_CHANGE address:" + disconnectDevice.getAddress());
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

                    // Status 133 always forces the disconnected state and sends
                    // ACTION_GATT_CONNECTION_STATUS_133, without checking the previous state.
                    case MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE: {
                        Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE");
                        Bundle b = msg.getData();
                        BluetoothDevice disconnectDevice = b.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if (disconnectDevice != null) {
                            Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCONNECT_STATUS_133_CHANGE address:" + disconnectDevice.getAddress());
                            service.onDisconnected(disconnectDevice);
                            synchronized (service.mDeviceList) {
	                            service.mDeviceList.setConnectionState(disconnectDevice.getAddress(), BluetoothDeviceList.ConnectionState.STATE_DISCONNECTED);
                            }
                            service.broadcastUpdate("com.ralvinor.bleframework.ACTION_GATT_CONNECTION_STATUS_133", disconnectDevice);
                        }
                    }
                    break;

                    // Discovery watchdog: resets the discovery state to not started, then
                    // disconnects every device through disconnectAll, even when the bundle holds
                    // no device.
                    case MSG_RECECIVE_DISCOVER_SERVICE: {
                        Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCOVER_SERVICE");
                        Bundle b = msg.getData();
                        BluetoothDevice disconnectDevice = b.getParcelable(BluetoothDevice.EXTRA_DEVICE);

                        if (disconnectDevice != null) {
                            Log.d("GlanceProtocolService", "handleMessage MSG_RECECIVE_DISCOVER_SERVICE address:" + disconnectDevice.getAddress());

                            synchronized (service.mDeviceList) {
                                if (service.mDeviceList.findDeviceService(disconnectDevice) != null) {
                                    service.mDeviceList.findDeviceService(disconnectDevice).setServiceDiscoveredState(BluetoothDeviceList.DiscoveringServiceState.STATE_NOT_STARTED);
                                }
                            }

                        }
                        service.disconnectAll();
                    }
                    break;

                    default:
                    break;
                }
            }
        }
    }

}
