package com.ralvinor.bleframework;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Helpers shared by the protocol services: log text for packets, the zero-packet test, the CRC
 * that Glance log transfers carry and the conversion of device dates to timestamps.
 */
class Utils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex text of the bytes, two digits a byte; "" for null. */
    static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /** True when every byte of the packet is 0. */
    static boolean isZeroPacket(byte[] packet) {
        if (packet == null) return false;
        for (byte b : packet) {
            if (b != 0) return false;
        }
        return true;
    }

    /**
     * CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF) over the payloads of the list in order; slots
     * not filled yet are skipped. Returns the unsigned 16-bit value.
     */
    static int Crc16(ArrayList<GlanceStatus.RawData> rawDataArray) {
        int crc = 0xFFFF;
        if (rawDataArray == null) return crc;
        for (GlanceStatus.RawData raw : rawDataArray) {
            if (raw == null || raw.rawData == null) continue;
            for (byte b : raw.rawData) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    /**
     * Epoch milliseconds of a local date and time (full year, month 1-12); 0 for an invalid date.
     */
    static long convertTimeToTimestamp(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(year, month - 1, day, hour, minute, 0);
        try {
            return calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
