/*
 * Runs iWeatherProtocolService against a simulated weather sensor. exchangeKey() starts the
 * service, connects after a scan, names the key file, starts the exchange and has the sensor send
 * its key. The tests then check the stored key and the time sent to the sensor, and readings
 * decoded from advertisements, both directly and after a Parcel round trip.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.ralvinor.host.WeatherSensorPeripheral;

import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class iWeatherProtocolServiceTest extends ServiceTestBase {

    private static final String ADDRESS = "C0:33:44:55:66:77";
    private static final String KEY_FILE = "iweather.key";
    private final WeatherSensorPeripheral sensor = new WeatherSensorPeripheral(ADDRESS);
    private iWeatherProtocolService service;

    /** Scan, connect and the sensor's key; the key file name is set first, as a client does. */
    private void exchangeKey() {
        service = start(iWeatherProtocolService.class, iWeatherProtocolService.ACTION_IWEATHER_CONNECT_COMPLETE,
                iWeatherProtocolService.ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE, iWeatherProtocolService.ACTION_IWEATHER_GET_SENSOR_DATA);
        connect(service, sensor, sensor::advertise, iWeatherProtocolService.ACTION_IWEATHER_CONNECT_COMPLETE);
        // Called before startExchangeKey, so the exchange-complete broadcast names KEY_FILE, as
        // asserted below.
        service.loadKeyFromDisk(KEY_FILE);
        service.startExchangeKey(ADDRESS);
        sensor.sendKey();
        assertEquals(KEY_FILE, await(iWeatherProtocolService.ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE)
                .getStringExtra(iWeatherProtocolService.EXTRA_DATA_KEY_FILE));
    }

    @Test
    public void scanConnectAndKeyExchange() throws Exception {
        exchangeKey();

        assertTrue(service.mIsKeyExchanged);
        // The key file is read from the path getFileStreamPath resolves for KEY_FILE, and its
        // bytes must match the sensor's key exactly.
        assertArrayEquals(sensor.key, Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(KEY_FILE).toPath()));
        // sensor.time is the text the sensor received. It parses with the pattern "dd:MM:yy
        // HH:mm:ss" and must be within 5 seconds of now.
        long sent = new SimpleDateFormat("dd:MM:yy HH:mm:ss").parse(sensor.time).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - sent) < 5000);
    }

    @Test
    public void weatherReadingsFromAdvertisements() {
        exchangeKey();
        sensor.readings = new double[] { 19.6, -2.5, 27.0, 63.5, 30.0, 99.9 };
        sensor.battery = 55;
        service.gettingBroadcastData(false);
        // Runs any tasks that gettingBroadcastData queued on the main looper before the sensor
        // broadcasts its readings.
        shadowOf(Looper.getMainLooper()).idle();
        sensor.broadcastReadings();

        WeatherData weather = (WeatherData) await(iWeatherProtocolService.ACTION_IWEATHER_GET_SENSOR_DATA)
                .getSerializableExtra(iWeatherProtocolService.EXTRA_WEATHER_DATA);
        assertArrayEquals(sensor.readings, readings(weather), 0.001);
        assertEquals(55, weather.getBatteryLevel());
        // as when the broadcast leaves the process
        Parcel parcel = Parcel.obtain();
        // Writing the object into a Parcel and reading it back checks that WeatherData survives
        // Java serialization with its readings intact.
        parcel.writeSerializable(weather);
        // setDataPosition(0) rewinds the parcel, so readSerializable starts at the object just
        // written.
        parcel.setDataPosition(0);
        assertArrayEquals(sensor.readings, readings((WeatherData) parcel.readSerializable()), 0.001);
    }
}
