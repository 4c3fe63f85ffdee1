package com.ralvinor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvinor.bleframework.BluetoothLeService;
import com.ralvinor.scale.manager.SyncServerManager;
import com.ralvinor.scale.util.AppPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of starting the app's process: Android gives each start a fresh process, while
 * Robolectric keeps classes loaded from one test to the next. restart() clears the statics that
 * would carry an earlier test's activities and services over (the local broadcast manager and its
 * receivers, the preferences' context, the sync slot, the library's bound flag). bindable() does
 * what the system does for a service its manifest declares: a bindService call gets its binder.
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

    public static void bindable(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                Robolectric.buildService(type, intent).create().get().onBind(intent));
    }
}
