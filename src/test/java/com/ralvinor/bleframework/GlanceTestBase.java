package com.ralvinor.bleframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvinor.host.BlePeripheral;
import com.ralvinor.host.GlanceBand;
import com.ralvinor.host.HostProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A bound GlanceProtocolService and a GlanceBand: connects them and collects every broadcast the
 * service sends (its ACTION_ and GLANCE_ constants).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GlanceTestBase {

    static final String ADDRESS = "C0:11:22:33:44:66";
    GlanceBand band;
    GlanceProtocolService service;
    private final List<Intent> received = new ArrayList<Intent>();

    @Before
    public void bind() throws IllegalAccessException {
        HostProcess.restart();
        IntentFilter filter = new IntentFilter();
        for (Field field : GlanceProtocolService.class.getFields()) {
            if (field.getType() == String.class && field.getName().matches("(ACTION|GLANCE)_.*")
                    && !filter.hasAction((String) field.get(null))) {
                filter.addAction((String) field.get(null));
            }
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        band = new GlanceBand(ADDRESS);
        service = Robolectric.buildService(GlanceProtocolService.class).create().get();
        service.onBind(new Intent());
    }

    @After
    public void unbind() {
        service.onUnbind(new Intent());
    }

    /** Scans (the band advertises into the running scan), connects and turns UART replies on. */
    Intent connect() {
        assertTrue(service.initialize());
        service.startScanningPeripheral(false);
        band.advertise();
        Intent found = await(GlanceProtocolService.ACTION_FOUND_DEVICE);
        assertTrue(service.connect(ADDRESS));
        await(GlanceProtocolService.ACTION_GLANCE_CONNECT_COMPLETE);
        assertEquals(0, service.startGettingUARTData(ADDRESS, true));
        return found;
    }

    /** The next broadcast of this action, waited for. */
    Intent await(String action) {
        BlePeripheral.await(() -> find(action) != null);
        Intent intent = find(action);
        received.remove(intent);
        return intent;
    }

    private Intent find(String action) {
        for (Intent intent : received) {
            if (intent.getAction().equals(action)) return intent;
        }
        return null;
    }

    /** Checks that the command was sent, waits for its answer and checks the answer's result. */
    Intent ok(int sent, String action, String resultKey) {
        assertEquals(GlanceProtocolService.GLANCE_APP_BLE_PROTOCOL_ERROR_NONE, sent);
        Intent intent = await(action);
        assertEquals(GlanceStatus.ErrorResponse.ERROR_NONE, intent.getSerializableExtra(resultKey));
        return intent;
    }

    /** ok() for the answers that carry their result under EXTRA_GET_RESULT. */
    Intent ok(int sent, String action) {
        return ok(sent, action, GlanceProtocolService.EXTRA_GET_RESULT);
    }
}
