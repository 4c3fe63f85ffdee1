/*
 * Gives each protocol-service test a simulated host restarted before the test, a bound and
 * initialized service, and a list of the broadcasts that service sends. start() registers a
 * receiver that appends every matching broadcast to received. await() takes intents back out of
 * that list one at a time. connect() chains scan, advertisement, a found-device check and the
 * connection on top of both, so subclasses call start() before connect() or await().
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvinor.host.BlePeripheral;
import com.ralvinor.host.HostProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts a bound protocol service as a client does, collects its broadcasts and waits for them. */
abstract class ServiceTestBase {

    /**
     * Standard Bluetooth battery service and battery level characteristic, shared by the band
     * tests.
     */
    protected static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    protected static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * Filled by the receiver registered in start() and emptied by await(); each test instance has
     * its own list.
     */
    private final List<Intent> received = new ArrayList<Intent>();

    @Before
    public void restart() {
        // JUnit runs this superclass @Before ahead of any subclass @Before, so the host is fresh
        // before a subclass binds a service.
        HostProcess.restart();
    }

    @After
    public void unbind() {
        // mIsBound is static, so without this reset its value could carry into the next test.
        BluetoothLeService.mIsBound = false;
    }

    /** Creates and binds the service, listens for the actions and ACTION_FOUND_DEVICE, initializes. */
    protected <S extends BluetoothLeService> S start(Class<S> type, String... actions) {
        // ACTION_FOUND_DEVICE is always in the filter, so connect() can await it whatever actions
        // the caller passes.
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_FOUND_DEVICE);
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // The receiver is registered before the service is created, so broadcasts sent during
        // creation and initialization are already collected.
        S service = Robolectric.buildService(type).create().get();
        service.onBind(new Intent());
        assertTrue(service.initialize());
        return service;
    }

    /** Scans, sees the device advertise, connects and waits for the connect-complete action. */
    protected void connect(BluetoothLeService service, BlePeripheral device, Runnable advertise, String connectComplete) {
        service.startScanningPeripheral(false);
        advertise.run();
        String address = device.device.getAddress();
        // Fails if the first device found is not the one that just advertised.
        assertEquals(address, await(BluetoothLeService.ACTION_FOUND_DEVICE).getStringExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS));
        assertTrue(service.connect(address));
        await(connectComplete);
    }

    /** Waits for the next broadcast of the action and takes it. */
    protected Intent await(String action) {
        // find() returns the oldest matching intent. Removing it after the wait lets a second
        // await of the same action wait for a fresh broadcast, as the two battery levels in the
        // Z2band test need.
        BlePeripheral.await(() -> find(action) != null);
        Intent intent = find(action);
        received.remove(intent);
        return intent;
    }

    /** Temperature current, minimum, maximum, then humidity current, minimum, maximum. */
    protected static double[] readings(WeatherData weather) {
        return new double[] { weather.getTemperatureCurrent().getValue(), weather.getTemperatureMinimum().getValue(),
                weather.getTemperatureMaximum().getValue(), weather.getHumidityCurrent().getValue(),
                weather.getHumidityMinimum().getValue(), weather.getHumidityMaximum().getValue() };
    }

    private Intent find(String action) {
        for (Intent intent : received) {
            if (intent.getAction().equals(action)) return intent;
        }
        return null;
    }
}
