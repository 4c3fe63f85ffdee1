/*
 * Runs a LanternProtocolService against a simulated lantern through pairing and control. pair()
 * starts the service listening for every broadcast the tests await, connects after a scan, has the
 * lantern send its key, then waits for key exchange and after it time sync; each test begins with
 * it. Later tests set light, proximity and auto-off options and read them back through a
 * system-status request, or check sensor readings. One test disconnects and verifies again with
 * the key stored during pairing.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvinor.host.LanternPeripheral;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanternProtocolServiceTest extends ServiceTestBase {

    private static final String ADDRESS = "C0:22:33:44:55:66";
    private final LanternPeripheral lantern = new LanternPeripheral(ADDRESS);
    private LanternProtocolService service;

    /** Scan, connect, the lantern's key, verification and time sync. */
    private Intent pair() {
        // GATT_DISCONNECTED is registered for the reconnect test, which awaits it after
        // disconnect().
        service = start(LanternProtocolService.class, LanternProtocolService.ACTION_LANTERN_CONNECT_COMPLETE,
                LanternProtocolService.ACTION_LANTERN_EXCHANGE_KEY_COMPLETE, LanternProtocolService.ACTION_LANTERN_TIME_SYNC_COMPLETE,
                LanternProtocolService.ACTION_LANTERN_GET_SENSOR_DATA, LanternProtocolService.ACTION_LANTERN_GET_AUX_DATA,
                LanternProtocolService.ACTION_LANTERN_PROXIMITY_RESULT, LanternProtocolService.ACTION_LANTERN_AUTOOFF_RESULT,
                BluetoothLeService.ACTION_GATT_DISCONNECTED);
        connect(service, lantern, lantern::advertise, LanternProtocolService.ACTION_LANTERN_CONNECT_COMPLETE);
        // The key is sent only after connect-complete has been awaited, so the service is already
        // connected when it arrives.
        lantern.sendKey();
        Intent keyExchanged = await(LanternProtocolService.ACTION_LANTERN_EXCHANGE_KEY_COMPLETE);
        // Time sync completes after key exchange, so waiting for it leaves the lantern fully
        // paired before any command in a test.
        await(LanternProtocolService.ACTION_LANTERN_TIME_SYNC_COMPLETE);
        return keyExchanged;
    }

    private LanternStatus auxStatus() {
        // With (false, true) only the aux broadcast is awaited. systemStatusGivesSensorAndAuxData
        // passes (true, true) and gets both a sensor and an aux broadcast.
        service.requestSystemStatus(ADDRESS, false, true);
        return (LanternStatus) await(LanternProtocolService.ACTION_LANTERN_GET_AUX_DATA)
                .getSerializableExtra(LanternProtocolService.EXTRA_LANTERN_STATUS);
    }

    @Test
    public void scanConnectKeyExchangeAndTimeSync() {
        // The key file name is built from the address with its colons dropped: C0:22:33:44:55:66
        // gives key_C02233445566.dat.
        assertEquals("key_C02233445566.dat", pair().getStringExtra(LanternProtocolService.EXTRA_DATA_KEY_FILE));

        assertTrue(lantern.verified);
        assertTrue(service.isKeyExchanged(ADDRESS));
        assertTrue(service.isTimeSyncCompleted(ADDRESS));
        Calendar now = Calendar.getInstance();
        // lantern.time holds the hour, minute and second it was sent; both times are turned into
        // seconds of the day.
        int sent = lantern.time[0] * 3600 + lantern.time[1] * 60 + lantern.time[2];
        int nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        // floorMod keeps the difference in 0..86399 across midnight: sent 23:59:59 (86399) and now
        // 00:00:02 (2) give floorMod(-86397, 86400) = 3, which passes.
        assertTrue(Math.floorMod(nowSeconds - sent, 86400) < 5);
    }

    @Test
    public void reconnectVerifiesWithTheStoredKey() {
        pair();
        service.disconnect();
        await(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        // Clearing the flag means the assertion below can pass only if verification runs again on
        // this connection.
        lantern.verified = false;

        assertTrue(service.connect(ADDRESS));
        await(LanternProtocolService.ACTION_LANTERN_CONNECT_COMPLETE);
        // The key file written during pair() is still on disk, so it can be loaded instead of
        // exchanging a new key.
        assertTrue(service.doKeyFileExist(ADDRESS));
        assertTrue(service.loadKeyFromDisk(ADDRESS));
        service.keyVerification(ADDRESS);
        // Time sync completing is awaited as the sign that verification with the loaded key went
        // through.
        await(LanternProtocolService.ACTION_LANTERN_TIME_SYNC_COMPLETE);
        assertTrue(lantern.verified);
        assertTrue(service.isKeyExchanged(ADDRESS));
    }

    @Test
    public void lightIntensityFlashingAndMorse() {
        pair();
        service.setMainLightIntensity(ADDRESS, 200);
        service.setMainLightFlashingFrequency(ADDRESS, 5);
        LanternStatus status = auxStatus();
        assertEquals(LanternStatus.LightState.MAIN_LIGHT_ON, status.getLightState());
        // Brightness and flash frequency are read back exactly as set, 200 and 5.
        assertEquals(200, status.getLightBrightness());
        assertEquals(5, status.getLightFlashFrequency());

        // Switching to the night light changes both the reported light state and the brightness,
        // now 20.
        service.setNightLightIntensity(ADDRESS, 20);
        status = auxStatus();
        assertEquals(LanternStatus.LightState.NIGHT_LIGHT_ON, status.getLightState());
        assertEquals(20, status.getLightBrightness());

        service.setMorseCodePattern(ADDRESS, LanternProtocolService.MorseCodePattern.SHORT_FLASH_MAIN_LIGHT);
        // The Morse pattern is checked on the byte the lantern recorded, not through a status
        // reply.
        assertEquals(0x2D, lantern.morse);
    }

    @Test
    public void proximityAndAutoOffAreAcknowledged() {
        pair();
        service.setProximityOnOff(ADDRESS, true);
        // Each setting gets its own result broadcast, in which 1 is expected; -1 is only the
        // default for a missing extra.
        assertEquals(1, await(LanternProtocolService.ACTION_LANTERN_PROXIMITY_RESULT)
                .getIntExtra(LanternProtocolService.EXTRA_PROXIMITY_RESULT, -1));
        // LightAutoOff is an inner class, so an enclosing LanternStatus instance is needed to
        // create it.
        LanternStatus.LightAutoOff autoOff = new LanternStatus().new LightAutoOff();
        autoOff.setTargetOffHour(22);
        autoOff.setTargetOffMinute(30);
        autoOff.setLightAutoOffOption(LanternStatus.LightAutoOffOption.EVERY_DAY);
        service.setLightAutoOff(ADDRESS, autoOff);
        assertEquals(1, await(LanternProtocolService.ACTION_LANTERN_AUTOOFF_RESULT)
                .getIntExtra(LanternProtocolService.EXTRA_AUTOOFF_RESULT, -1));

        // The status read afterwards confirms that both settings were stored, with auto-off at
        // 22:30 every day.
        LanternStatus status = auxStatus();
        assertTrue(status.isProximityOn());
        assertEquals(22, status.getLightAutoOff().getTargetOffHour());
        assertEquals(30, status.getLightAutoOff().getTargetOffMinute());
        assertEquals(LanternStatus.LightAutoOffOption.EVERY_DAY, status.getLightAutoOff().getLightAutoOffOption());
    }

    @Test
    public void systemStatusGivesSensorAndAuxData() {
        pair();
        lantern.readings = new double[] { -5.5, -8.0, 3.5, 45.0, 40.2, 152.5 };
        lantern.battery = 76;
        service.startGettingSensorData(ADDRESS);
        // Both flags are true, so a sensor broadcast and an aux broadcast follow. await takes each
        // one by its action, so the order in which they arrive does not matter.
        service.requestSystemStatus(ADDRESS, true, true);

        WeatherData weather = (WeatherData) await(LanternProtocolService.ACTION_LANTERN_GET_SENSOR_DATA)
                .getSerializableExtra(LanternProtocolService.EXTRA_WEATHER_DATA);
        // readings() lists temperature then humidity, each as current, minimum and maximum, which
        // is the order of lantern.readings.
        assertArrayEquals(lantern.readings, readings(weather), 0.001);
        assertEquals(SensorData.SensorState.NORMAL, weather.getTemperatureCurrent().getState());
        assertEquals(76, weather.getBatteryLevel());
        // Noise level, sensor temperature and pressure are not set by this test.
        assertEquals(30, weather.getNoiseLevel());
        LanternStatus aux = (LanternStatus) await(LanternProtocolService.ACTION_LANTERN_GET_AUX_DATA)
                .getSerializableExtra(LanternProtocolService.EXTRA_LANTERN_STATUS);
        assertTrue(aux.isKeyAuthenticated());
        assertEquals(23.4, aux.getSensorTemperature(), 0.001);
        assertEquals(101325, aux.getSensorPressure(), 0.001);
    }
}
