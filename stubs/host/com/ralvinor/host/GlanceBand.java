package com.ralvinor.host;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Glance band (a wearable that can't be had here), on BlePeripheral. It
 * advertises a "Glance" name with manufacturer data (discoverable flag, button state, protocol
 * version 1, its MAC), offers the UART, motion-stream and RSC2 services, and answers each command
 * written to the UART write characteristic in the protocol-1 layout (command, status 0 or an error
 * code, payload) from the state it holds: date and time, settings and user data blocks (what is
 * set is read back), calibration, diagnostic counters, and five logs (activity, sleep, pro-run,
 * posture, debug). A log goes out as a header (record count, CRC-16/CCITT-FALSE of the records)
 * and sequenced data packets; a request for sequence n resends packet n alone; an ack naming one
 * of the log's records (or the debug log's clear) empties it.
 */
public class GlanceBand extends BlePeripheral {

    public static final String NAME = "Glance 3A1F";
    private static final String BASE = "-8997-4b19-af71-000000000000";
    public static final UUID UART = UUID.fromString("c0000001" + BASE);
    public static final UUID UART_WRITE = UUID.fromString("c0001001" + BASE);
    public static final UUID UART_TX = UUID.fromString("c0001002" + BASE);
    public static final UUID MOTION = UUID.fromString("c0000002" + BASE);
    public static final UUID MOTION_STREAM = UUID.fromString("c0001003" + BASE);
    public static final UUID RSC2 = UUID.fromString("c0000003" + BASE);
    public static final UUID RSC2_MEASUREMENT = UUID.fromString("c0001004" + BASE);

    /** The band's setters, each with the getter that reads its value back. */
    private static final int[][] SET_GET = { { 0x07, 0x08 }, { 0x21, 0x22 }, { 0x25, 0x26 }, { 0x2F, 0x2E },
            { 0x30, 0x31 }, { 0x32, 0x33 }, { 0x34, 0x35 }, { 0x36, 0x37 }, { 0x38, 0x39 }, { 0x3A, 0x3B },
            { 0x3C, 0x3D }, { 0x40, 0x41 }, { 0x42, 0x43 }, { 0x44, 0x45 }, { 0x46, 0x47 }, { 0x4A, 0x4B }, { 0x58, 0x59 },
            { 0x60, 0x61 }, { 0x62, 0x63 }, { 0x64, 0x65 } };
    /** Commands that are only acknowledged: shipment mode, secondary display, app connection, DFU. */
    private static final List<Integer> ACKED = Arrays.asList(0x04, 0x18, 0x0C, 0x0D);
    /** The accelerometer's offsets (mg) that calibration finds; gravity reads 1000. */
    private static final int[] BIAS = { 12, -8, 20 };

    /** One log: its get and ack commands, records per data packet, and the records held. */
    public static class BandLog {
        final int command;
        final int ack;
        final int perPacket;
        public final List<byte[]> records = new ArrayList<byte[]>();

        BandLog(int command, int ack, int perPacket) {
            this.command = command;
            this.ack = ack;
            this.perPacket = perPacket;
        }
    }

    public final BandLog activity = new BandLog(0x11, 0x12, 4);
    public final BandLog sleep = new BandLog(0x13, 0x14, 4);
    public final BandLog proRun = new BandLog(0x15, 0x16, 2);
    public final BandLog posture = new BandLog(0x1A, 0x1B, 1);
    public final BandLog debug = new BandLog(0x2C, 0x2D, 1);
    private final BandLog[] logs = { activity, sleep, proRun, posture, debug };

    public boolean buttonPressed;
    /** A data packet to leave out of the next full log transfer (0: none). */
    public int dropPacket;
    /** Sends a wrong CRC in the next full log transfer's header. */
    public boolean corruptCrc;

    /** Reply payload per getter command. */
    private final Map<Integer, byte[]> values = new HashMap<Integer, byte[]>();
    private final int[][] faces = new int[7][];
    private int motionCount;

    public GlanceBand(String address) {
        super(address, NAME);
        addCharacteristic(UART, UART_WRITE);
        addCharacteristic(UART, UART_TX);
        addCharacteristic(MOTION, MOTION_STREAM);
        addCharacteristic(RSC2, RSC2_MEASUREMENT);
        defaults();
        setWriteListener((characteristic, value) -> {
            if (characteristic.equals(UART_WRITE)) command(value);
        });
    }

    private void defaults() {
        values.clear();
        values.put(0x00, bytes(1)); // protocol version
        values.put(0x01, bytes(3, 2, 0x2C, 0x01, 1, 4, 0, 1)); // firmware 2.3 build 300, algorithm 4.1, bootloader 1.0
        values.put(0x0E, bytes(87, 2)); // battery 87 %, charging
        values.put(0x10, bytes(8, 1, 1, 0, 0, 0)); // 2024-01-01 00:00:00
        values.put(0x3D, bytes(3));
        values.put(0x39, bytes(0));
        values.put(0x45, bytes(0));
        values.put(0x61, filled(16));
        values.put(0x63, filled(16));
        values.put(0x65, filled(8));
        values.put(0x17, new byte[13]); // not calibrated
        values.put(0x19, new byte[13]);
        values.put(0x24, bytes(7, 0)); // cold boots
        values.put(0x5A, bytes(0x6E, 0x0F)); // 3950 mV
        values.put(0x50, bytes(0x71)); // motion sensor who-am-I
        values.put(0x54, bytes(0x40, 100, 0, 8, 2)); // gyro on, 100 Hz, 8 g, 500 dps
    }

    public void advertise() {
        byte[] mac = new byte[6];
        String[] parts = device.getAddress().split(":");
        for (int i = 0; i < 6; i++) mac[i] = (byte) Integer.parseInt(parts[i], 16);
        ByteArrayOutputStream manufacturer = new ByteArrayOutputStream();
        manufacturer.write(new byte[] { 10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) (0x80 | (buttonPressed ? 0x10 : 0) | 1) }, 0, 5);
        manufacturer.write(mac, 0, 6);
        advertise(advertisement(NAME, new UUID[0], manufacturer.toByteArray()));
    }

    /** Sends one motion-stream frame: a counter, then accelerometer x, y, z and gyroscope x, y, z. */
    public void streamMotion(int... axes) {
        byte[] frame = new byte[13];
        frame[0] = (byte) motionCount++;
        for (int i = 0; i < 6; i++) put16(frame, 1 + 2 * i, axes[i]);
        notify(MOTION_STREAM, frame);
    }

    private void command(byte[] cmd) {
        int op = cmd[0] & 0xFF;
        for (BandLog log : logs) {
            if (op == log.command) {
                send(log, (cmd[1] & 0xFF) | (cmd[2] & 0xFF) << 8);
                return;
            }
            if (op == log.ack) {
                boolean named = cmd.length == 1;
                for (byte[] record : log.records) named |= Arrays.equals(Arrays.copyOf(record, 4), Arrays.copyOfRange(cmd, 1, 5));
                if (named) log.records.clear();
                answer(op, named ? 0 : 4);
                return;
            }
        }
        for (int[] pair : SET_GET) {
            if (op == pair[0]) {
                values.put(pair[1], Arrays.copyOfRange(cmd, 1, cmd.length));
                answer(op, 0);
                return;
            }
        }
        if (op == 0x0F) { // date and time: year, month, day, hour, second, minute; read back with the minute first
            values.put(0x10, new byte[] { cmd[1], cmd[2], cmd[3], cmd[4], cmd[6], cmd[5] });
        } else if (op == 0x03) {
            defaults();
        } else if (op == 0x23) {
            values.put(0x24, bytes(0, 0));
        } else if (op == 0x05) {
            calibrateFace(cmd[1]);
            return;
        } else if (op == 0x06) {
            finishCalibration();
        } else if (values.containsKey(op)) {
            answer(op, 0, values.get(op));
            return;
        } else if (!ACKED.contains(op)) {
            answer(op, 1); // command not supported
            return;
        }
        answer(op, 0);
    }

    /** Face n (1..6) lies with +x, -x, +y, -y, +z or -z up: gravity on that axis, plus the bias. */
    private void calibrateFace(int face) {
        if (face > 6) {
            answer(0x05, 4); // invalid data
            return;
        }
        int[] reading = BIAS.clone();
        reading[(face - 1) / 2] += face % 2 == 1 ? 1000 : -1000;
        faces[face] = reading;
        byte[] payload = new byte[13];
        for (int i = 0; i < 3; i++) {
            put16(payload, 2 * i, reading[i]);
            put16(payload, 6 + 2 * i, 3); // deviation
        }
        payload[12] = (byte) face;
        answer(0x05, 0, payload);
    }

    /** Offsets and scales from the faces measured, per axis; read by the LP and FIFO calibration gets. */
    private void finishCalibration() {
        byte[] data = new byte[13];
        for (int axis = 0; axis < 3; axis++) {
            int[] plus = faces[2 * axis + 1];
            int[] minus = faces[2 * axis + 2];
            if (plus == null || minus == null) continue;
            put16(data, 2 * axis, (plus[axis] + minus[axis]) / 2);
            put16(data, 6 + 2 * axis, (plus[axis] - minus[axis]) / 2);
        }
        data[12] = 1;
        values.put(0x17, data);
        values.put(0x19, data);
    }

    /** A header, then the data packets: all of them (sequence 0) or packet n alone. */
    private void send(BandLog log, int sequence) {
        int packets = (log.records.size() + log.perPacket - 1) / log.perPacket;
        int first = sequence == 0 ? 1 : sequence;
        int last = sequence == 0 ? packets : Math.min(sequence, packets);
        List<byte[]> records = log.records.subList(Math.min((first - 1) * log.perPacket, log.records.size()),
                Math.min(last * log.perPacket, log.records.size()));
        int crc = crc16(records) ^ (sequence == 0 && corruptCrc ? 0xFFFF : 0);
        byte[] header = new byte[4];
        put16(header, 0, records.size());
        put16(header, 2, crc);
        answer(log.command, 0, header);
        for (int packet = first; packet <= last; packet++) {
            if (sequence == 0 && packet == dropPacket) continue;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(log.command);
            out.write(packet);
            out.write(packet >> 8);
            for (byte[] record : records.subList((packet - first) * log.perPacket,
                    Math.min((packet - first + 1) * log.perPacket, records.size()))) {
                out.write(record, 0, record.length);
            }
            reply(UART_TX, out.toByteArray());
        }
        if (sequence == 0) {
            dropPacket = 0;
            corruptCrc = false;
        }
    }

    private void answer(int op, int status, byte... payload) {
        byte[] packet = new byte[payload.length + 2];
        packet[0] = (byte) op;
        packet[1] = (byte) status;
        System.arraycopy(payload, 0, packet, 2, payload.length);
        reply(UART_TX, packet);
    }

    /** CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) over the records in order. */
    private static int crc16(List<byte[]> records) {
        int crc = 0xFFFF;
        for (byte[] record : records) {
            for (byte b : record) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    // The records the band logs, in its formats.

    /** Activity log: the hour a day's records start from (year 2016..2023). */
    public static byte[] activityStart(int year, int month, int day, int hour) {
        return bytes(6 << 5 | (year - 2016) << 2 | month >> 2, (month & 3) << 6 | day, hour << 3, 0);
    }

    /** Activity log: steps of one kind (0 walk, 1 run) over the hours since the last record, and their minutes. */
    public static byte[] activityHours(int kind, int hours, int steps, int minutes) {
        return bytes(kind << 5 | hours << 2 | steps >> 12, steps >> 4, (steps & 0xF) << 4 | minutes >> 2, (minutes & 3) << 6);
    }

    /** Sleep, pro-run and posture logs: a session's start record of the log's record size. */
    public static byte[] sessionStart(int size, int year, int month, int day, int hour, int minute) {
        return Arrays.copyOf(bytes(0xFE, (year - 2016) << 4 | month, day << 3 | hour >> 2, (hour & 3) << 6 | minute), size);
    }

    /** Sleep log: two spans of minutes, each with the movements counted in its last minute. */
    public static byte[] sleepSpans(int minutes1, int moves1, int minutes2, int moves2) {
        return bytes(minutes1 >> 1, (minutes1 & 1) << 7 | moves1, minutes2 >> 1, (minutes2 & 1) << 7 | moves2);
    }

    /** Pro-run log: one minute of a sport (2 run) with its cadence, steps, sum, average peak and valley. */
    public static byte[] proRunMinute(int sport, int cadence, int steps, int sum, int peak, int valley) {
        return bytes(sport << 6 | cadence, steps, sum >> 8, sum, peak >> 8, peak, valley >> 8, valley);
    }

    /** Debug log: one entry (build, error code, source line, file name of 8 characters, boot time). */
    public static byte[] debugEntry(int build, int error, int line, String file, int bootTime) {
        byte[] entry = bytes(build, error >> 24, error >> 16, error >> 8, error, line >> 8, line, 0, 0, 0, 0, 0, 0, 0, 0, bootTime);
        System.arraycopy(file.getBytes(), 0, entry, 7, 8);
        return entry;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static byte[] filled(int length) {
        byte[] b = new byte[length];
        Arrays.fill(b, (byte) 0xFF);
        return b;
    }

    private static void put16(byte[] buffer, int index, int value) {
        buffer[index] = (byte) value;
        buffer[index + 1] = (byte) (value >> 8);
    }
}
