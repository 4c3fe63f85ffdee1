/*
 * Holds app-wide constants: the debug switch, the server address, defaults for profile, goal and
 * preference fields, and unit conversion factors. Other classes in the document read these values
 * as fallbacks. AppPref uses DEFAULT_ID and the token defaults when nothing has been stored, and
 * ConvertUnit.convertFtIntoCM uses FT_TO_CM and INCHES_TO_CM. Changing a default changes what
 * callers see for users without saved values.
 */
package com.ralvinor.scale.util;

/**
 * Container for default values, units conversion coefficient
 */

public class Settings {
    /**
     * Gates every Log wrapper call, so turning this on enables all debug, info and error logging.
     */
    public static final boolean IS_DEBUG = false;

    /**
     * The server HttpRequestManager talks to: this machine (loopback).
     */
    public static final String SERVER_URL = "http://127.0.0.1:18080/";

    // default value
    public static final String DEFAULT_PHOTO_HASH = "";
    /**
     * Returned by AppPref.getLatestUserId when no user id has been saved.
     */
    public static final int DEFAULT_ID = 1;
    public static final int DEFAULT_HEIGHT = 18000;
    public static final int DEFAULT_WEIGHT = 7500;
    public static final int DEFAULT_WEIGHT_GOAL = 7500;
    public static final int DEFAULT_STEP_GOAL = 8000;
    public static final int DEFAULT_SLEEP_GOAL = 8 * 60;
    public static final int DEFAULT_MAIN_GOAL = 0;
    public static final int DEFAULT_RUN_DISTANCE_GOAL = 5 * 1000;
    public static final int DEFAULT_WALK_DISTANCE_GOAL = 3 * 1000;
    public static final int DEFAULT_RUN_DURATION_GOAL = 30;
    public static final int DEFAULT_WALK_DURATION_GOAL = 30;

    public static final String DEFAULT_NAME = "GLANCE";
    /**
     * Returned by AppPref's token getters when no token has been saved.
     */
    public static final String DEFAULT_ACCESS_TOKEN = "";
    public static final String DEFAULT_REFRESH_TOKEN = "";
    public static final String DEFAULT_GENDER_FROM_SERVER = "M";
    public static final String DEFAULT_BIRTHDAY = "1991-01-01";
    public static final int DEFAULT_PRORUN_AUTO_DETECT = 1;
    public static final int DEFAULT_WRIST_ARISE = 1;
    public static final int DEFAULT_LED = 0;
    public static final int DEFAULT_IS_12_HOUR = 0;
    public static final String DEFAULT_EMAIL = "";
    public static final String DEFAULT_MAC = "";
    public static final boolean DEFAULT_IS_MALE = true;
    public static final boolean DEFAULT_UNIT_IS_METRIC = true;
    public static final boolean DEFAULT_IS_BMI_GLOBAL = true;

    // conversion coefficient
    public static final double MILES_TO_KM = 1.609344;
    /**
     * These factors match the literals hard-coded in ConvertUnit, so editing one here leaves those
     * methods unchanged.
     */
    public static final double LBS_TO_KG = 0.453592;
    public static final double KG_TO_LBS = 2.20462262;
    public static final double CM_TO_INCHES = 0.393700787;
    public static final double INCHES_TO_CM = 2.54;
    public static final double CM_TO_FT = 0.032808399;
    /**
     * Equals 12 × 2.54, which keeps feet consistent with INCHES_TO_CM.
     */
    public static final double FT_TO_CM = 30.48;
    public static final double METER_TO_MILES = 0.000621371192;
}
