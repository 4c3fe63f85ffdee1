package com.ralvinor.bleframework;

/**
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
 */
public class GlanceProtocolService extends BluetoothLeService{

    /**
     * Each value is an intent action, and a receiver's IntentFilter must match it exactly,
     * character for character. Receivers depend on the string value, not on the constant name. The
     * values do not all share one prefix, so build filters from the constants themselves rather
     * than from a common prefix. These are compile-time constants, so Java copies them into every
     * class that uses them. After changing a value, recompile those classes too, or they will keep
     * filtering on the old action and stop receiving it.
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
     * Integer status codes, where 0 means success and every other value names one kind of failure.
     * The values run from 0 to 13 without gaps. Like the actions above, they are compile-time
     * constants copied into calling code, so renumbering or reusing a value changes the meaning of
     * checks already compiled against it. Add new codes after the last one instead of inserting
     * them in the middle.
     */
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_NONE = 0;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_GENERAL = 1;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_DATA_RANGE = 2;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_ANOTHER_CMD_IN_PROGRESS = 3;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_TIMEOUT = 4;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_NO_SUCH_DEVICE_ADDRESS = 5;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_NULL_POINTER_EXCEPTION = 6;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_SEND_CMD_IS_NULL = 7;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_NOT_IMPLEMENTED_YET = 8;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_CMD_SEND_FAIL = 9;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_NO_ACK_TIMESTAMP = 10;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTING = 11;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_DEVICE_IS_DISCONNECTED = 12;
    public static final int GLANCE_APP_BLE_PROTOCOL_ERROR_PROTOCOL_NOT_UPDATED = 13;

    /**
     * Command codes for the wearable, kept private so only this class refers to them. Every value
     * fits in one unsigned byte, 0x00 to 0xFF. The declaration order is not the numeric order, so
     * check the whole list before choosing a code for a new command.
     */
    private static final int GLANCE_APP_BLE_CMD_GET_PROTOCOL_VERSION = 0x00;
    private static final int GLANCE_APP_BLE_CMD_GET_VERSIONS = 0x01;
    private static final int GLANCE_APP_BLE_CMD_SHIPMENT_MODE = 0x04;
    private static final int GLANCE_APP_BLE_CMD_SET_CLUB_HEAD_SPEED = 0xFF;
    /**
     * Where a setting can be both written and read, the read code is usually the write code plus
     * one. For example, SET_POWER_MODE is 0x07 and GET_POWER_MODE is 0x08. Set/get pairs further
     * down follow the same pattern.
     */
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

    /**
     * Profile and goal settings use the same plus-one pairing where both directions exist.
     * SET_WEIGHT 0x34 pairs with GET_WEIGHT 0x35, and SET_STEP_GOAL 0x3E pairs with GET_STEP_GOAL
     * 0x3F. The write codes in this group are even, so the odd code after each one belongs to its
     * read.
     */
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
    /**
     * SET_PRORUN_AUTO_DETECT_ON 0x46 and GET_PRORUN_AUTO_DETECT_ON 0x47 act on the same setting,
     * following the plus-one pairing.
     */
    private static final int GLANCE_APP_BLE_CMD_SET_PRORUN_AUTO_DETECT_ON = 0x46;
    private static final int GLANCE_APP_BLE_CMD_GET_PRORUN_AUTO_DETECT_ON = 0x47;
    private static final int GLANCE_APP_BLE_CMD_SET_ALARM = 0x42;
    private static final int GLANCE_APP_BLE_CMD_SET_GOAL_CALORIES = 0x40;

    /**
     * These read codes interleave with the write codes in the next group: each read is its write
     * plus one. That gives alarm 0x60/0x61, profile 0x62/0x63 and goal 0x64/0x65. Keep the pairs
     * together when adding or moving a user-data block, so a read never lands on another block's
     * write code.
     */
    private static final int GLANCE_APP_BLE_CMD_GET_USER_DATA_ALARM = 0x61;
    private static final int GLANCE_APP_BLE_CMD_GET_USER_DATA_PROFILE = 0x63;
    private static final int GLANCE_APP_BLE_CMD_GET_USER_DATA_GOAL = 0x65;

    private static final int GLANCE_APP_BLE_CMD_SET_USER_DATA_ALARM = 0x60;
    private static final int GLANCE_APP_BLE_CMD_SET_USER_DATA_PROFILE = 0x62;
    private static final int GLANCE_APP_BLE_CMD_SET_USER_DATA_GOAL = 0x64;

    private static final int GLANCE_APP_BLE_CMD_SET_OLED_BRIGHTNESS = 0x3C;
    /**
     * Here the read code is listed before the write code, but the plus-one pairing still holds:
     * SET_UNIT_OF_MEASURE is 0x3A and GET_UNIT_OF_MEASURE is 0x3B.
     */
    private static final int GLANCE_APP_BLE_CMD_GET_UNIT_OF_MEASURE = 0x3B;
    private static final int GLANCE_APP_BLE_CMD_SET_UNIT_OF_MEASURE = 0x3A;
    private static final int GLANCE_APP_BLE_CMD_GET_VOLTAGE_LOG = 0xFF;

    private static final int GLANCE_APP_BLE_CMD_GET_SUPPORTED_STREAM_MODE = 0x53;
    /**
     * The posture mount mode pair follows the same rule: the write is 0x58 and the read is 0x59.
     */
    private static final int GLANCE_APP_BLE_CMD_SET_POSTURE_MOUNT_MODE = 0x58;
    private static final int GLANCE_APP_BLE_CMD_GET_POSTURE_MOUNT_MODE = 0x59;
}
