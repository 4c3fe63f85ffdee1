package com.ralvinor.bleframework;

/**
 * This class adds the constants for the Glance protocol on top of BluetoothLeService: the
 * broadcast actions, the extra keys, the status masks and the device command codes.
 */
public class GlanceProtocolService extends BluetoothLeService {

    /**
     * These are compile-time constants. A branch guarded by one of them is left out of the class
     * file while it is false, so turning one on changes what gets built, not something that can be
     * set at runtime.
     */
    private final static boolean ENABLE_SAVE_LOG_DATA = false;
    private final static boolean ENABLE_GET_PSTORAGE_LOG_INFO = false;

    /**
     * Protected, so subclasses use the same base year. Any year kept as an offset from this base
     * depends on it: with 2016, the year 2024 is offset 8, so changing the base moves every such
     * year.
     */
    protected static final int BASE_YEAR = 2016;

    /**
     * The mask keeps bit 7 alone (0b1000_0000), so a masked byte is only ever 0 or 128.
     * BOOT_MODE_NORMAL and BOOT_MODE_TEST are 0 and 1, so they line up with that bit only after a
     * shift right by 7; 0x80 >> 7 gives 1.
     */
    public static final int BOOT_MODE_MASK = 128;
    public static final int BOOT_MODE_NORMAL = 0;
    public static final int BOOT_MODE_TEST = 1;
    /**
     * 255 can never come out of BOOT_MODE_MASK, with or without the shift, so it cannot be
     * mistaken for a mode read from the device.
     */
    public static final int BOOT_MODE_UNKNOWN = 255;

    /**
     * The mask keeps bits 4 to 6 (0b0111_0000), so a masked byte is a multiple of 16 from 0 to
     * 112. Shifted right by 4 that is 0 to 7, which is where BUTTON_NORMAL (0) and BUTTON_PRESSED
     * (1) sit; 0x10 >> 4 gives 1.
     */
    public static final int BUTTON_MASK = 112;
    public static final int BUTTON_NORMAL = 0;
    public static final int BUTTON_PRESSED = 1;
    /**
     * 255 lies outside the 0 to 112 a masked byte can give, and outside 0 to 7 after the shift, so
     * it never clashes with a button state that was really read.
     */
    public static final int BUTTON_UNKNOWN = 255;

    /*
     *****************
     * Broadcast Actions from GlanceProtocolService
     *****************
     */
    public static final String ACTION_GLANCE_RSC_DATA2 = "com.ralvinor.bleframework.ACTION_GLANCE_RSC_DATA2";
    /**
     * Receivers match an action by its string value, not by the Java name. These are public
     * compile-time constants, so other classes inline the value when they are compiled. After
     * changing a value, recompile every class that uses it, or the two sides will stop matching.
     */
    public static final String ACTION_GLANCE_MOTION_STREAM = "com.ralvinor.bleframework.ACTION_GLANCE_MOTION_STREAM";

    public static final String ACTION_GLANCE_CONNECT_COMPLETE = "com.ralvinor.bleframework.GLANCE_CONNECT_COMPLETE";
    public static final String ACTION_GLANCE_SERVICE_NOT_MATCHED = "com.ralvinor.bleframework.ACTION_GLANCE_SERVICE_NOT_MATCHED";

    /**
     * Extras are also looked up by string value. Where a value does not spell out its constant's
     * name, the value is the key that gets put and read, so keep it exactly as written. Because
     * these are compile-time constants, any change only reaches other classes once they are
     * recompiled.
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
     * These are command codes for the device. Every value here fits in one unsigned byte (0 to
     * 0xFF), and the list is not in numeric order, so look a code up by value before you reuse it.
     */
    private final static int GLANCE_APP_BLE_CMD_FACTORY_RESET = 0x03;
    private final static int GLANCE_APP_BLE_CMD_GET_FIRMWARE_ID = 0x02;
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
     * From here on the codes are written in decimal, while the rest use hex. When checking against
     * a hex table, 44 is 0x2C, 46 is 0x2E, 61 is 0x3D, 75 is 0x4B and 34 is 0x22.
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
    /**
     * 0x24 is 36 in decimal, which sits between GET_AUTOWALK (34) and GET_BROWNOUT (38) above.
     */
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

    /**
     * This is a per-step length in whatever unit callers use, so 1000 steps give 700 in that unit.
     */
    private final static double CYCLING_STRIDE_LENGTH = 0.7;

}
