package com.ralvinor.host;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

/**
 * Base of the stand-ins for the Lantern light and the iWeather sensor (devices that can't be had
 * here), on BlePeripheral: both offer the UART service 5301 (RX 5302 written by the phone, TX 5303
 * notifying), hand the phone a random 2-byte data key in a key packet (key at bytes 3 and 13,
 * plain XOR checksum last), and send their readings sealed with that key: every byte after the ID
 * XORed with key[0] at even offsets and key[1] at odd ones, then a checksum, the XOR of the bytes
 * before it XORed with the key byte of its own offset. The second byte of both packets is the
 * packet's length.
 */
public class SensorPeripheral extends BlePeripheral {

    public static final UUID UART_SERVICE = UUID.fromString("00005301-0000-0041-4C50-574953450000");
    public static final UUID RX = UUID.fromString("00005302-0000-0041-4C50-574953450000");
    public static final UUID TX = UUID.fromString("00005303-0000-0041-4C50-574953450000");

    public final byte[] key = new byte[2];
    /** Temperature current, minimum and maximum (degrees C), humidity current, minimum, maximum (%). */
    public double[] readings = { 21.5, 18.0, 24.5, 45.0, 40.0, 52.5 };
    public int battery = 80;

    public SensorPeripheral(String address, String name) {
        super(address, name);
        new Random().nextBytes(key);
        addCharacteristic(UART_SERVICE, RX);
        addCharacteristic(UART_SERVICE, TX);
    }

    /** Sends the key packet (ID, length, firmware version, key and filler bytes, checksum). */
    protected void sendKey(int id, int length) {
        byte[] packet = new byte[length];
        new Random().nextBytes(packet);
        packet[0] = (byte) id;
        packet[1] = (byte) length;
        packet[2] = 0x01;
        packet[3] = key[0];
        packet[13] = key[1];
        packet[length - 1] = xor(packet, length - 1);
        notify(TX, packet);
    }

    /** The packet of this ID carrying the fields, sealed with the key. */
    protected byte[] sealed(int id, byte[] fields) {
        int length = fields.length + 3;
        byte[] packet = new byte[length];
        packet[0] = (byte) id;
        packet[1] = (byte) length;
        System.arraycopy(fields, 0, packet, 2, fields.length);
        for (int i = 1; i < length - 1; i++) {
            packet[i] ^= key[i % 2];
        }
        packet[length - 1] = (byte) (xor(packet, length - 1) ^ key[(length - 1) % 2]);
        return packet;
    }

    /**
     * The six readings, 16 bits each, big-endian, in BCD: bit 15 the sign, bit 12 the hundreds,
     * then tens, units and tenths in a nibble each.
     */
    protected ByteBuffer readings(int capacity) {
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        for (double reading : readings) {
            int tenths = (int) Math.round(Math.abs(reading) * 10);
            int bcd = (tenths / 1000) << 12 | (tenths / 100 % 10) << 8 | (tenths / 10 % 10) << 4 | tenths % 10;
            buffer.putShort((short) (reading < 0 ? bcd | 0x8000 : bcd));
        }
        return buffer;
    }

    protected static byte xor(byte[] bytes, int length) {
        byte x = 0;
        for (byte b : Arrays.copyOf(bytes, length)) {
            x ^= b;
        }
        return x;
    }
}
