package com.ralvinor.host;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the body-composition scale (a device that can't be had here), on BlePeripheral:
 * name FSRK-FRK-001, service FFF0 with characteristic FFF6. It answers a profile write with a
 * set-profile reply and plays a weighing from the values it is given, in the frames that
 * ScaleProtocolService reads (0x02, command, length, payload, checksum, 0xAA), cut into
 * notifications of 20 bytes at most as the link carries them.
 */
public class ScalePeripheral extends BlePeripheral {

    public static final String NAME = "FSRK-FRK-001";
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");

    public ScalePeripheral(String address) {
        super(address, NAME);
        addCharacteristic(SERVICE, CHARACTERISTIC);
        setWriteListener((characteristic, value) -> {
            // a profile frame (0x02, 0xE2, ...) is acknowledged with result 0
            if (value.length > 1 && (value[1] & 0xFF) == 0xE2) {
                reply(CHARACTERISTIC, frame(0xD0, 1, new byte[] { 0 }));
            }
        });
    }

    public void advertise() {
        advertise(advertisement(NAME, new UUID[] { SERVICE }));
    }

    /**
     * Plays one weighing: each temporary weight, the final weight, then the body details.
     * Weights in kg; fat, hydration, body substance and muscle in %; BMI; visceral fat level.
     */
    public void weigh(float[] temporary, float weight, float fat, float hydration, float bodySubstance,
            float muscle, int metabolism, float bmi, float visceralFat, int metabolicAge) {
        for (float t : temporary) {
            send(frame(0xD6, 3, weightPayload(t)));
        }
        send(frame(0xD1, 3, weightPayload(weight)));
        byte[] detail = new byte[16];
        put16(detail, 0, weight * 10);
        put16(detail, 2, fat * 10);
        put16(detail, 4, hydration * 10);
        put16(detail, 6, bodySubstance * 10);
        put16(detail, 8, muscle * 10);
        put16(detail, 10, metabolism);
        put16(detail, 12, bmi * 10);
        detail[14] = (byte) Math.round(visceralFat * 10);
        detail[15] = (byte) metabolicAge;
        // the body-detail frame's length byte counts one less than its payload
        send(frame(0xD2, 15, detail));
    }

    private static byte[] weightPayload(float kg) {
        byte[] payload = new byte[3];
        put16(payload, 0, kg * 10);
        payload[2] = 0x01; // kg
        return payload;
    }

    private static void put16(byte[] buffer, int index, float value) {
        int v = Math.round(value);
        buffer[index] = (byte) (v >> 8);
        buffer[index + 1] = (byte) v;
    }

    private static byte[] frame(int command, int lengthByte, byte[] payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 0x02;
        frame[1] = (byte) command;
        frame[2] = (byte) lengthByte;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        for (int i = 0; i < frame.length - 2; i++) {
            frame[frame.length - 2] += frame[i];
        }
        frame[frame.length - 1] = (byte) 0xAA;
        return frame;
    }

    private void send(byte[] frame) {
        for (int offset = 0; offset < frame.length; offset += 20) {
            notify(CHARACTERISTIC, Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + 20)));
        }
    }
}
