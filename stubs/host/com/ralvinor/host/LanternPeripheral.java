package com.ralvinor.host;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Stand-in for the Lantern light (a device that can't be had here), on SensorPeripheral: name
 * Lantern_01. It sends its key packet (0x89) when sendKey() is called, as the lamp does when it is
 * paired; acknowledges a key verification (0xA0, 1 only for its own key), a time sync (0xA1), the
 * proximity (0xA2) and auto-off (0xA3) commands; keeps the light, flashing and Morse settings it
 * is sent; and answers a system-status request with its sensor packet (0x8A: readings, battery,
 * noise) and its aux packet (0x8B: its settings, temperature and pressure), both sealed with the
 * key.
 */
public class LanternPeripheral extends SensorPeripheral {

    public static final String NAME = "Lantern_01";

    public boolean verified;
    /** Hour, minute and second of the last time sync. */
    public int[] time;
    /** 0 all off, 1 main light on, 2 night light on. */
    public int lightState;
    public int brightness;
    public int flashing;
    public int morse;
    public boolean proximity;
    public int offHour, offMinute, offOption;
    public int noise = 30;
    public double temperature = 23.4;
    public int pressure = 101325;

    public LanternPeripheral(String address) {
        super(address, NAME);
        setWriteListener((characteristic, value) -> {
            if (RX.equals(characteristic)) command(value);
        });
    }

    public void advertise() {
        advertise(advertisement(NAME, new UUID[] { UART_SERVICE }));
    }

    public void sendKey() {
        sendKey(0x89, 17);
    }

    private void command(byte[] v) {
        // the commands with a length byte end in a checksum; a packet that fails it is dropped
        if (v.length > 2 && xor(v, v.length - 1) != v[v.length - 1]) return;
        switch (v[0]) {
        case 0x70:
            verified = v[2] == key[0] && v[3] == key[1];
            ack(0xA0, verified ? 1 : 0);
            break;
        case 0x71:
            time = new int[] { v[2], v[3], v[4] };
            ack(0xA1, 1);
            break;
        case 0x72:
            proximity = v[2] != 0;
            ack(0xA2, v[2]);
            break;
        case 0x73:
            offHour = v[2];
            offMinute = v[3];
            offOption = v[4];
            ack(0xA3, 1);
            break;
        case 0x74: // main light: state 1
        case 0x75: // night light: state 2
            lightState = v[0] - 0x73;
            brightness = v[1] & 0xFF;
            break;
        case 0x76:
            morse = v[1];
            break;
        case 0x77:
            flashing = v[1] & 0xFF;
            break;
        case 0x78:
            // 0: sensor data, 1: aux status, 2: both
            if (v[2] != 1) reply(TX, sealed(0x8A, readings(14).put((byte) battery).put((byte) noise).array()));
            if (v[2] != 0) reply(TX, sealed(0x8B, aux()));
            break;
        }
    }

    private byte[] aux() {
        return ByteBuffer.allocate(14)
                .put(new byte[] { (byte) (verified ? 1 : 0), (byte) lightState, (byte) brightness,
                        (byte) (proximity ? 1 : 0), (byte) offHour, (byte) offMinute, (byte) offOption, (byte) flashing })
                .putShort((short) Math.round(temperature * 10)).putInt(pressure).array();
    }

    private void ack(int id, int status) {
        byte[] packet = { (byte) id, 0x04, (byte) status, 0 };
        packet[3] = xor(packet, 3);
        reply(TX, packet);
    }
}
