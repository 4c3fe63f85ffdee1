package com.ralvinor.bleframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvinor.host.GlanceBand;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A bound GlanceProtocolService and a GlanceBand: connects them and collects every broadcast the
 * service sends (its ACTION_ and GLANCE_ constants).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GlanceTestBase extends ServiceTestBase {

    static final String ADDRESS = "C0:11:22:33:44:66";
    GlanceBand band;
    GlanceProtocolService service;

    @Before
    public void bind() throws IllegalAccessException {
        Set<String> actions = new LinkedHashSet<String>();
        for (Field field : GlanceProtocolService.class.getFields()) {
            if (field.getType() == String.class && field.getName().matches("(ACTION|GLANCE)_.*")) {
                actions.add((String) field.get(null));
            }
        }
        actions.remove(BluetoothLeService.ACTION_FOUND_DEVICE);
        band = new GlanceBand(ADDRESS);
        service = start(GlanceProtocolService.class, actions.toArray(new String[0]));
    }

    @After
    public void unbindService() {
        service.onUnbind(new Intent());
    }

    /** Scans (the band advertises into the running scan), connects and turns UART replies on. */
    Intent connect() {
        service.startScanningPeripheral(false);
        band.advertise();
        Intent found = await(GlanceProtocolService.ACTION_FOUND_DEVICE);
        assertTrue(service.connect(ADDRESS));
        await(GlanceProtocolService.ACTION_GLANCE_CONNECT_COMPLETE);
        assertEquals(0, service.startGettingUARTData(ADDRESS, true));
        return found;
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
