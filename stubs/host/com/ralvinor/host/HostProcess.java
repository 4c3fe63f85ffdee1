package com.ralvinor.host;

import android.support.v4.content.LocalBroadcastManager;

import com.ralvinor.bleframework.BluetoothLeService;
import com.ralvinor.scale.manager.SyncServerManager;
import com.ralvinor.scale.util.AppPref;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of starting the app's process: Android gives each start a fresh process, while
 * Robolectric keeps classes loaded from one test to the next. restart() clears the statics that
 * would carry an earlier test's activities and services over (the local broadcast manager and its
 * receivers, the preferences' context, the sync slot, the library's bound flag).
 */
public final class HostProcess {

    private HostProcess() {
    }

    public static void restart() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppPref.class, "mApplicationContext", null);
        ReflectionHelpers.setStaticField(SyncServerManager.class, "sSyncServerAsyncTask", null);
        ReflectionHelpers.setStaticField(BluetoothLeService.class, "mIsBound", false);
    }
}
