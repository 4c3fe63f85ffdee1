/*
 * Provides static getters and setters over one private SharedPreferences file for the latest user
 * id, access and refresh tokens, and a first-use flag. All of them go through the shared static
 * context, so initContext has to run before any of them. Otherwise the getSharedPreferences call
 * dereferences null. Getters return Settings defaults when a key has never been written.
 */
package com.ralvinor.scale.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {

    private static final String SHARED_PREFERENCE_NAME = "Scale";
    /**
     * Set once and kept for the life of the process.
     */
    private static Context mApplicationContext;

    /**
     * Only the first call stores a context; later calls are ignored even if they pass a different
     * one.
     */
    public static void initContext (Context context) {
        if (mApplicationContext == null) {
            mApplicationContext = context;
        }
    }

    private static void putString(String key, String string) {
        SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, string);
        // commit writes synchronously and blocks the calling thread until stored; its success
        // result is discarded here.
        editor.commit();
    }

    private static void putInt (String key, int value) {

        SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key has never been written.
     */
    private static String getString(String key, String defaultValue) {

        SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        return sharedPref.getString(key, defaultValue);
    }

    private static int getInt(String key, int defaultValue) {

        SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        return sharedPref.getInt(key, defaultValue);
    }

    //************************************************************
    //*********************** Latest User ID **************************
    //***********************************************************

    private static final String LATEST_USER_ID = "latest_user_id";
    public static void setLatestUserId(int userId) {
        putInt(LATEST_USER_ID, userId);
    }

    public static int getLatestUserId() {
        // Falls back to Settings.DEFAULT_ID when no id has been saved.
        return getInt(LATEST_USER_ID, Settings.DEFAULT_ID);
    }

    //************************************************************
    //*********************** Latest access token **************************
    //***********************************************************

    private static final String LATEST_ACCESS_TOKEN = "latest_access_token";
    public static void setLatestAccessToken(String accessToken) {
        putString(LATEST_ACCESS_TOKEN, accessToken);
    }

    public static String getLatestAccessToken() {
        return getString(LATEST_ACCESS_TOKEN, Settings.DEFAULT_ACCESS_TOKEN);
    }

    // ***********************************************************
    // *********************** Latest refresh token **************************
    // ***********************************************************

    private static final String LATEST_REFRESH_TOKEN = "latest_refresh_token";
    public static void setLatestRefreshToken(String accessToken) {

        putString(LATEST_REFRESH_TOKEN, accessToken);
    }

    public static String getLatestRefreshToken() {

        return getString(LATEST_REFRESH_TOKEN, Settings.DEFAULT_REFRESH_TOKEN);
    }

    //************************************************************
    //*********************** Show sign up instruction**********************
    //***********************************************************

    private static final String IS_FIRST_USE = "is_first_use";
    /**
     * The flag is stored as an int, and any non-zero value means the first use is over.
     */
    public static void setIsFirstUseToFalse () {
        putInt(IS_FIRST_USE, 1);
    }

    /**
     * True while the key is absent or 0, and false once setIsFirstUseToFalse has stored 1.
     */
    public static boolean getIsFirstUse() {

        return getInt(IS_FIRST_USE, 0) == 0? true:false;
    }
}
