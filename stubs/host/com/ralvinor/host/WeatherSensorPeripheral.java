package com.ralvinor.host;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the iWeather sensor (a device that can't be had here), on SensorPeripheral: name
 * sensor_01, battery service 180F beside the UART service. It sends its key packet (0x88) when
 * sendKey() is called, keeps the time the phone writes to RX (dd:MM:yy HH:mm:ss), and broadcasts
 * its readings and battery level as service data 0x6738 (packet 0x86 sealed with its key).
 */
public class WeatherSensorPeripheral extends SensorPeripheral {

    public static final String NAME = "sensor_01";
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public String time;

    public WeatherSensorPeripheral(String address) {
        super(address, NAME);
        addCharacteristic(BATTERY_SERVICE, BATTERY_LEVEL);
        setWriteListener((characteristic, value) -> {
            if (RX.equals(characteristic)) time = new String(value, StandardCharsets.US_ASCII);
        });
    }

    public void advertise() {
        advertise(advertisement(NAME, new UUID[] { BATTERY_SERVICE }));
    }

    public void sendKey() {
        sendKey(0x88, 16);
    }

    /** Broadcasts the readings to the running legacy scans. */
    public void broadcastReadings() {
        byte[] packet = sealed(0x86, readings(13).put((byte) battery).array());
        byte[] serviceData = new byte[packet.length + 4];
        serviceData[0] = (byte) (packet.length + 3);
        serviceData[1] = 0x16;
        serviceData[2] = 0x38;
        serviceData[3] = 0x67;
        System.arraycopy(packet, 0, serviceData, 4, packet.length);
        broadcast(advertisement(NAME, new UUID[] { BATTERY_SERVICE }, serviceData), -60);
    }
}
