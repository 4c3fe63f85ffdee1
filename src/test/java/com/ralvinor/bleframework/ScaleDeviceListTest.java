/*
 * Feeds raw byte chunks to a ScaleDevice's processNewData and checks that it returns a frame only
 * once all of its bytes have arrived. Leftover bytes stay buffered for the next call, and a stray
 * byte before the start byte is skipped. Runs as a plain JUnit test, without the Robolectric
 * runner.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ScaleDeviceListTest {

    // 0x02, cmd 0xD0, len 3, payload, trailer 0xAA at index len + 4
    private static final byte[] FRAME = { 0x02, (byte) 0xD0, 3, 0x01, 0x02, 0x03, 0x00, (byte) 0xAA };

    private static ScaleDeviceList.ScaleDevice device() {
        ScaleDeviceList list = new ScaleDeviceList();
        list.addDevice("00:11:22:33:44:55", null, null);
        return list.findScaleDevice("00:11:22:33:44:55");
    }

    @Test
    public void reassemblesAFrameSplitOverNotifications() {
        ScaleDeviceList.ScaleDevice device = device();

        // The first five bytes end inside the payload, so no frame is returned yet.
        assertNull(device.processNewData(java.util.Arrays.copyOfRange(FRAME, 0, 5)));
        // copyOfRange past the end pads with two zeros, which the next two lines overwrite with
        // 0x02 0xD0, the start of a second frame.
        byte[] rest = java.util.Arrays.copyOfRange(FRAME, 5, FRAME.length + 2);
        rest[rest.length - 2] = 0x02;
        rest[rest.length - 1] = (byte) 0xD0;
        // array() equals FRAME, so the returned buffer holds exactly the eight frame bytes and not
        // the two extra ones.
        assertArrayEquals(FRAME, device.processNewData(rest).array());
        // the start of the next frame stays buffered for the next call
        assertNull(device.processNewData(null));
        // The buffered 0x02 0xD0 plus FRAME bytes 2 to 7 complete the second frame.
        assertArrayEquals(FRAME, device.processNewData(java.util.Arrays.copyOfRange(FRAME, 2, 8)).array());
    }

    @Test
    public void recoversAFrameAfterAStrayByte() {
        byte[] data = new byte[FRAME.length + 1];
        data[0] = 0x55;
        System.arraycopy(FRAME, 0, data, 1, FRAME.length);
        // The 0x55 before the start byte is discarded.
        assertArrayEquals(FRAME, device().processNewData(data).array());
    }
}
