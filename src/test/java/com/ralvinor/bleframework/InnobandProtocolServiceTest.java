/*
 * Drives an InnobandProtocolService against a simulated band that offers UART, running speed and
 * cadence, and battery characteristics. Each test first calls connect(), which builds the band's
 * characteristics and write listener, starts the service listening for the three Innoband
 * broadcasts and connects after a scan. The tests then check UART writes and the reply handed to
 * the listener, a decoded RSC notification, and a battery read.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvinor.host.BlePeripheral;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InnobandProtocolServiceTest extends ServiceTestBase {

    private static final String ADDRESS = "C0:44:55:66:77:88";
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RSC = UUID.fromString("00001814-0000-1000-8000-00805f9b34fb");
    private static final UUID RSC_MEASUREMENT = UUID.fromString("00002a53-0000-1000-8000-00805f9b34fb");

    /** The band: UART, running speed and cadence, battery; it answers 'C' with its firmware version. */
    private final BlePeripheral band = new BlePeripheral(ADDRESS, "innoband");
    private InnobandProtocolService service;

    /**
     * Characteristics and the write listener are set before the service starts and the band
     * advertises, so they are in place when the service connects.
     */
    private void connect() {
        band.addCharacteristic(UART, UART_WRITE);
        band.addCharacteristic(UART, UART_TX);
        band.addCharacteristic(RSC, RSC_MEASUREMENT);
        band.addCharacteristic(BATTERY, BATTERY_LEVEL);
        band.setWriteListener((characteristic, value) -> {
            // Only a write whose first byte is 'C' gets a reply; the 'F' date-time write in the
            // UART test gets none.
            if (value[0] == 'C') band.reply(UART_TX, "V1.02".getBytes());
        });
        service = start(InnobandProtocolService.class, InnobandProtocolService.ACTION_INNOBAND_CONNECT_COMPLETE,
                InnobandProtocolService.ACTION_INNOBAND_RSC_DATA, InnobandProtocolService.ACTION_INNOBAND_BATTERY_LEVEL);
        connect(service, band, () -> band.advertise(BlePeripheral.advertisement("innoband", new UUID[] { UART, RSC, BATTERY })),
                InnobandProtocolService.ACTION_INNOBAND_CONNECT_COMPLETE);
    }

    @After
    public void dropListener() {
        // service stays null if connect() never ran. Clearing the listener drops this test's
        // reference to its replies list.
        if (service != null) service.setOnUartReceivedListener(null);
    }

    @Test
    public void uartCommandsAndRepliesToTheListener() {
        connect();
        List<String> replies = new ArrayList<String>();
        service.setOnUartReceivedListener((device, data, text) -> replies.add(device.getAddress() + " " + text));
        // UART data is switched on before the firmware request, so the 'V1.02' reply can reach the
        // listener.
        assertTrue(service.startGettingUARTData(ADDRESS, true));

        assertTrue(service.setDateTime(ADDRESS, 24, 2, 29, 13, 5, 0));
        // Expected payload: 'F' followed by the six arguments unchanged as single bytes, year 24
        // through second 0.
        assertArrayEquals(new byte[] { 'F', 24, 2, 29, 13, 5, 0 }, band.writesTo(UART_WRITE).get(0));
        assertTrue(service.getFirmwareVersion(ADDRESS));
        // The reply to the 'C' write arrives asynchronously, so this waits until the listener has
        // been called at least once.
        BlePeripheral.await(() -> !replies.isEmpty());
        // The listener builds "address text", so the band's "V1.02" reply gives ADDRESS + "
        // V1.02".
        assertEquals(ADDRESS + " V1.02", replies.get(0));
    }

    @Test
    public void rscDataWithDistance() {
        connect();
        assertTrue(service.gettingRSCData(ADDRESS, true));
        // flags stride + total distance + running, calories 300, distance 120, stride 90, total 10000
        band.notify(RSC_MEASUREMENT, new byte[] { 0x07, 0x2C, 0x01, 120, 90, 0, 0x10, 0x27, 0, 0 });

        // Worked values: 0x2C, 0x01 read little-endian is 0x012C = 300 calories; 0x10, 0x27, 0, 0
        // is 0x2710 = 10000 total distance; 120 and 90 are single bytes.
        InnobandProtocolService.RSCData rsc = (InnobandProtocolService.RSCData) await(InnobandProtocolService.ACTION_INNOBAND_RSC_DATA)
                .getSerializableExtra(InnobandProtocolService.EXTRA_RSC_DATA);
        // A delta of 0 makes these exact floating-point comparisons.
        assertEquals(300, rsc.mCalories, 0);
        assertEquals(120, rsc.mDistance, 0);
        assertEquals(90, rsc.mStrideLength, 0);
        assertEquals(10000, rsc.mTotalDistance, 0);
        assertTrue(rsc.mIsRunning);
    }

    @Test
    public void batteryLevelRead() {
        connect();
        // The value is set before the read request, so the read returns 87; the default -1 below
        // makes a missing extra fail visibly.
        band.setReadValue(BATTERY_LEVEL, new byte[] { 87 });
        assertTrue(service.readBatteryLevel(ADDRESS));

        assertEquals(87, await(InnobandProtocolService.ACTION_INNOBAND_BATTERY_LEVEL)
                .getIntExtra(InnobandProtocolService.EXTRA_BATTERY_LEVEL, -1));
    }
}
