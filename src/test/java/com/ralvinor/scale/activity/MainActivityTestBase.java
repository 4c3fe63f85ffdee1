package com.ralvinor.scale.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralvinor.bleframework.ScaleProtocolService;
import com.ralvinor.host.BlePeripheral;
import com.ralvinor.host.HostProcess;
import com.ralvinor.host.ScalePeripheral;
import com.ralvinor.scale.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Starts the main screen as the app does, with the scale's service bound, and steps its frames. */
abstract class MainActivityTestBase {

    @Before
    public void setUp() {
        HostProcess.restart();
        // the history chart sizes its charts in each layout pass, which asks for another one:
        // frames come only as the clock moves (see settle), so idling ends
        ShadowChoreographer.setPaused(true);
        // the main screen binds the scale's service
        HostProcess.bindable(ScaleProtocolService.class);
    }

    /**
     * Runs what is due after one frame: the layout pass, then what waited for it.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static Fragment tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
        return shown(activity);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Location allowed, "tap here" on the live dashboard scans; the scale is found and connects. */
    static void connect(MainActivity activity, ScalePeripheral scale) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(activity, R.id.tap_here);
        assertEquals(activity.getString(R.string.connection_state_scanning), text(activity, R.id.text_connect_state));
        scale.advertise();
        String connected = activity.getString(R.string.connection_state_connected);
        await(() -> connected.equals(text(activity, R.id.text_connect_state)));
    }

    /**
     * Waits for the condition in real time while the main looper runs, a frame at a time: a
     * change on screen holds the messages behind it until the next frame draws it.
     */
    static void await(BooleanSupplier condition) {
        BlePeripheral.await(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }
}
