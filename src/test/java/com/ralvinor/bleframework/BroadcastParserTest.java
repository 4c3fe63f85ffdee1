/*
 * Checks BroadcastParser on advertisement bytes built by hand: one payload with each kind of
 * structure the parser reads, and payloads cut short. Each structure is a length byte, which
 * counts the type byte and the data, followed by the type and the data.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastParserTest {

    /**
     * These sixteen bytes are in the order they sit in the advertisement; the test expects the
     * parser to return them as the UUID asserted below.
     */
    private static final byte[] UUID_128_LE = {
            (byte) 0x9E, (byte) 0xCA, (byte) 0xDC, 0x24, 0x0E, (byte) 0xE5, (byte) 0xA9, (byte) 0xE0,
            (byte) 0x93, (byte) 0xF3, (byte) 0xA3, (byte) 0xB5, 0x01, 0x00, 0x40, 0x6E };

    private static byte[] advertisement() {
        ByteBuffer adv = ByteBuffer.allocate(64);
        adv.put(new byte[] { 2, 0x01, 0x06 });                                   // flags
        adv.put(new byte[] { 5, 0x08, 'L', 'a', 'n', 't' });                     // short name
        adv.put(new byte[] { 7, 0x09, 'S', 'c', 'a', 'l', 'e', '1' });           // complete name
        adv.put(new byte[] { 3, 0x03, (byte) 0xF0, (byte) 0xFF });               // 16-bit UUID FFF0
        adv.put(new byte[] { 17, 0x07 }).put(UUID_128_LE);                       // 128-bit UUID
        adv.put(new byte[] { 5, 0x16, 0x1A, 0x18, 0x11, 0x22 });                 // service data 0x181A
        // The buffer holds 64 bytes, so it is cut to the 45 bytes actually written.
        return java.util.Arrays.copyOf(adv.array(), adv.position());
    }

    @Test
    public void parsesNamesUuidsAndServiceData() {
        BroadcastParser parser = BroadcastParser.getBroadcastParser(advertisement());

        assertEquals("Lant", parser.getShortName());
        assertEquals("Scale1", parser.getLongName());
        // The 16-bit UUID comes back as its raw bytes in advertised order, not as a number.
        assertEquals(ByteBuffer.wrap(new byte[] { (byte) 0xF0, (byte) 0xFF }),
                parser.getService16BitUUIDList().get(0));
        assertEquals(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                parser.getServiceUUIDList().get(0).getUuid());
        // Service data is keyed by the UUID bytes as advertised, while searchServiceData takes the
        // same UUID as the short 0x181A.
        assertArrayEquals(new byte[] { 0x11, 0x22 },
                parser.getServiceData().get(ByteBuffer.wrap(new byte[] { 0x1A, 0x18 })));
        assertEquals(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"),
                BroadcastParser.searchUUID(advertisement()));
        // The expected result is the index of the service data payload. The last structure starts
        // at 39 and its payload at 43, which is the length 45 minus the 2 payload bytes.
        assertEquals(advertisement().length - 2,
                BroadcastParser.searchServiceData(advertisement(), (short) 0x181A));
    }

    @Test
    public void stopsAtATruncatedStructure() {
        // the name structure claims 9 bytes where 4 remain: it and what follows are not read
        byte[] adv = { 3, 0x03, (byte) 0xF0, (byte) 0xFF, 9, 0x09, 'A', 'B' };
        BroadcastParser parser = BroadcastParser.getBroadcastParser(adv);

        // Structures before the broken one are still kept.
        assertEquals(1, parser.getService16BitUUIDList().size());
        assertNull(parser.getLongName());
        // When even the first structure runs past the end, the factory returns null instead of an
        // empty parser.
        assertNull(BroadcastParser.getBroadcastParser(new byte[] { 9, 0x09, 'A', 'B' }));
    }
}
