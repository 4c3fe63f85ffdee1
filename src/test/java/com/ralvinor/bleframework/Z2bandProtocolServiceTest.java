/*
 * Tests Z2bandProtocolService against a simulated band. Its MSDATA service offers either the
 * 16-bit or the 12-bit attempt notification characteristic, plus a read-write field, next to a
 * battery service. connect() builds that band with a chosen battery level and connects. The tests
 * then check the battery level, the decoding of both notification formats into int arrays, and
 * reading and writing the read-write field.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvinor.host.BlePeripheral;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Z2bandProtocolServiceTest extends ServiceTestBase {

    private static final String ADDRESS = "C0:55:66:77:88:99";
    private static final UUID MSDATA = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIF_16BIT = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIF_12BIT = UUID.fromString("00002aac-0000-1000-8000-00805f9b34fb");
    private static final UUID RW = UUID.fromString("0000ff2f-0000-1000-8000-00805f9b34fb");

    private final BlePeripheral band = new BlePeripheral(ADDRESS, "Z2band");
    private Z2bandProtocolService service;

    /** Connects a band that offers this attempt characteristic and has this battery level. */
    private void connect(UUID attempt, int battery) {
        band.addCharacteristic(MSDATA, attempt);
        band.addCharacteristic(MSDATA, RW);
        band.addCharacteristic(BATTERY, BATTERY_LEVEL);
        // The battery level is set before connecting; the first battery broadcast comes without
        // any read call from the test.
        band.setReadValue(BATTERY_LEVEL, new byte[] { (byte) battery });
        service = start(Z2bandProtocolService.class, Z2bandProtocolService.ACTION_Z2BAND_CONNECT_COMPLETE,
                Z2bandProtocolService.ACTION_Z2BAND_BATTERY_LEVEL, Z2bandProtocolService.ACTION_Z2BAND_ATTEMPT_NOTIF_16BIT_DATA,
                Z2bandProtocolService.ACTION_Z2BAND_ATTEMPT_NOTIF_12BIT_DATA, Z2bandProtocolService.ACTION_Z2BAND_ATTEMPT_RW_DATA);
        connect(service, band, () -> band.advertise(BlePeripheral.advertisement("Z2band", new UUID[] { MSDATA })),
                Z2bandProtocolService.ACTION_Z2BAND_CONNECT_COMPLETE);
    }

    /**
     * Each attempt and read-write broadcast carries its values under EXTRA_READ_DATA, here read as
     * an int array.
     */
    private int[] attempts(String action) {
        return await(action).getIntArrayExtra(Z2bandProtocolService.EXTRA_READ_DATA);
    }

    @Test
    public void batteryReadOnConnectThenNotified() {
        connect(NOTIF_16BIT, 64);
        // This first broadcast, 64, is the level read at connect. await removes it, so the next
        // await waits for the notified 63.
        assertEquals(64, await(Z2bandProtocolService.ACTION_Z2BAND_BATTERY_LEVEL).getIntExtra(Z2bandProtocolService.EXTRA_READ_DATA, -1));

        service.enableBatteryLevelUpdate(ADDRESS);
        band.notify(BATTERY_LEVEL, new byte[] { 63 });
        assertEquals(63, await(Z2bandProtocolService.ACTION_Z2BAND_BATTERY_LEVEL).getIntExtra(Z2bandProtocolService.EXTRA_READ_DATA, -1));
    }

    @Test
    public void attemptNotifications16Bit() {
        connect(NOTIF_16BIT, 50);
        // is16Bit() is true here, with only the 16-bit characteristic offered.
        assertTrue(service.is16Bit());
        assertTrue(service.startGettingAttemptNotif(ADDRESS, true));
        // a signed byte, then signed 16-bit little-endian values
        band.notify(NOTIF_16BIT, new byte[] { -2, 0x34, 0x12, 0x00, (byte) 0x80, (byte) 0xAB, 0x0C });

        // Decoding traced: -2 is the signed first byte; 0x34 0x12 gives 0x1234; 0x00 0x80 gives
        // 0x8000, signed -32768; 0xAB 0x0C gives 0x0CAB. The array is ten entries long, so the
        // remaining entries stay 0.
        assertArrayEquals(new int[] { -2, 0x1234, -32768, 0x0CAB, 0, 0, 0, 0, 0, 0 }, attempts(Z2bandProtocolService.ACTION_Z2BAND_ATTEMPT_NOTIF_16BIT_DATA));
    }

    @Test
    public void attemptNotifications12Bit() {
        connect(NOTIF_12BIT, 50);
        assertTrue(service.startGettingAttemptNotif(ADDRESS, true));
        // two halves: a signed byte, then three pairs of 12-bit values in three bytes each
        band.notify(NOTIF_12BIT, new byte[] { -3, 0x12, 0x34, (byte) 0xF8, (byte) 0x80, 0x0F, (byte) 0xFF, 0x7F, (byte) 0xF8, 0x00,
                7, 0x00, 0x10, (byte) 0x80, (byte) 0xFF, (byte) 0xF0, 0x01, 0x44, 0x45, 0x67 });

        // The 20 bytes split into two 10-byte halves, each a signed byte followed by six 12-bit
        // values, giving 14 entries. Every three bytes hold two values, each placed in the top 12
        // bits of a signed 16-bit value. For example, 0x12 0x34 0xF8 gives 0x123 and 0x4F8, so
        // 0x1230 and 0x4F80; 0x800 becomes 0x8000, which is -32768; 0xFFF becomes (short) 0xFFF0,
        // which is -16.
        assertArrayEquals(new int[] { -3, 0x1230, 0x4F80, -32768, (short) 0xFFF0, 0x7FF0, -32768,
                7, 0x0010, 0x0800, (short) 0xFFF0, 0x0010, 0x4440, 0x5670 }, attempts(Z2bandProtocolService.ACTION_Z2BAND_ATTEMPT_NOTIF_12BIT_DATA));
    }

    @Test
    public void rwFieldReadAndWrite() {
        connect(NOTIF_16BIT, 50);
        band.setReadValue(RW, new byte[] { 0x34, 0x12 });
        assertTrue(service.readAttemptRWField(ADDRESS));
        // 0x34 0x12 reads little-endian as 0x1234.
        assertEquals(0x1234, await(Z2bandProtocolService.ACTION_Z2BAND_ATTEMPT_RW_DATA).getIntExtra(Z2bandProtocolService.EXTRA_READ_DATA, -1));

        assertTrue(service.writeUARTData(ADDRESS, new byte[] { 0x78, (byte) 0xA6 }));
        // writeUARTData sends the bytes unchanged to the RW characteristic.
        assertArrayEquals(new byte[] { 0x78, (byte) 0xA6 }, band.writesTo(RW).get(0));
        assertTrue(service.readAttemptRWField(ADDRESS));
        // Reading back gives 0xA678 as a positive int, so the field is read as an unsigned 16-bit
        // value and not sign-extended.
        assertEquals(0xA678, await(Z2bandProtocolService.ACTION_Z2BAND_ATTEMPT_RW_DATA).getIntExtra(Z2bandProtocolService.EXTRA_READ_DATA, -1));
    }
}
