/*
 * Exercises GlanceProtocolService command by command against the band object, after connect() from
 * the shared base class. Most tests are round trips: a set call is handed to ok() with the
 * broadcast action to wait for and the result extra, then the matching get returns a GlanceStatus
 * value to compare with what was written. A few calls are expected to refuse their input; they
 * return 2 and the test awaits no broadcast. The raw commands the service wrote are read back with
 * band.writesTo(GlanceBand.UART_WRITE), and the last element is the latest command.
 */
package com.ralvinor.bleframework;

import static com.ralvinor.bleframework.GlanceProtocolService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvinor.host.GlanceBand;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GlanceProtocolServiceTest extends GlanceTestBase {

    @Test
    public void scanReportsTheAdvertisementThenConnectsAndDisconnects() {
        // Set before connecting, so the advertisement that the scan reports carries the pressed
        // button.
        band.buttonPressed = true;
        Intent found = connect();
        assertEquals(ADDRESS, found.getStringExtra(EXTRA_DEVICE_ADDRESS));
        assertEquals(GlanceBand.NAME, found.getStringExtra(EXTRA_DEVICE_NAME));
        assertEquals(BUTTON_PRESSED, found.getIntExtra(EXTRA_GET_BUTTON_STATE, BUTTON_UNKNOWN));
        assertEquals(1, found.getIntExtra(EXTRA_GET_PROTOCOL_VERSION, PROTOCOL_UNKNOWN));
        assertArrayEquals(new byte[] { (byte) 0xC0, 0x11, 0x22, 0x33, 0x44, 0x66 }, found.getByteArrayExtra(EXTRA_GET_MAC_ADDR));
        // the band's state is found by its link as by its address
        GlanceDeviceList.GlanceDevice state = service.mGlanceDeviceList.findGlanceDevice(ADDRESS);
        // Both lookups must return the very same object (==), not merely equal ones, so state
        // stored under one key is seen under the other.
        assertTrue(state != null && state == service.mGlanceDeviceList.findGlanceDevice(service.mDeviceList.findDeviceService(ADDRESS).getBluetoothGatt()));
        service.disconnect();
        // disconnect() takes no address; the test waits for ACTION_GATT_DISCONNECTED as the sign
        // that it took effect.
        await(ACTION_GATT_DISCONNECTED);
    }

    @Test
    public void protocolVersionFirmwareAndBattery() {
        connect();
        assertEquals(1, ok(service.requestProtocolVersion(ADDRESS), GLANCE_PROTOCOL_VER_RESPONSE).getIntExtra(EXTRA_PROTOCOL_VER, -1));
        GlanceStatus.FirmwareVersion firmware = (GlanceStatus.FirmwareVersion) ok(service.getFirmwareVersions(ADDRESS),
                GLANCE_FW_VER_RESPONSE).getSerializableExtra(EXTRA_FW_VER);
        // Firmware 2.3 build 300, battery 87 and CHARGING_NOT_FULL are what the band object
        // answers with; no set call comes before these reads.
        assertEquals(2, firmware.getFirmwareMajorVersion());
        assertEquals(3, firmware.getFirmwareMinorVersion());
        assertEquals(300, firmware.getBuildNumber());
        GlanceStatus.BatteryResult battery = (GlanceStatus.BatteryResult) ok(service.readBatteryLevel(ADDRESS),
                GLANCE_GET_BATTERY_LEVEL_RESPONSE).getSerializableExtra(EXTRA_BATTERY_LEVEL);
        assertEquals(87, battery.getBatteryLevel());
        assertEquals(GlanceStatus.BatteryStatus.CHARGING_NOT_FULL, battery.getBatteryStatus());
    }

    @Test
    public void dateAndTimeSetThenRead() {
        connect();
        // the arguments run year, month, day, hour, second, minute
        ok(service.setDateTime(ADDRESS, 2024, 2, 29, 13, 30, 45), GLANCE_SET_DATETIME_RESPONSE, EXTRA_SET_DATETIME_RESULT);
        // Read back through getMin and getSecond, 45 and 30 land in the fields named by the
        // argument order above, not by their position.
        GlanceStatus.DateTime time = (GlanceStatus.DateTime) ok(service.getDateTime(ADDRESS), GLANCE_GET_DATETIME_RESPONSE)
                .getSerializableExtra(EXTRA_DATETIME);
        assertEquals(2024, time.getYear());
        assertEquals(2, time.getMonth());
        assertEquals(29, time.getDay());
        assertEquals(13, time.getHour());
        assertEquals(45, time.getMin());
        assertEquals(30, time.getSecond());
        // 29 February is accepted in 2024, but day 0 is refused with a return of 2.
        assertEquals(2, service.setDateTime(ADDRESS, 2024, 3, 0, 13, 30, 45));
    }

    @Test
    public void motionStreamReachesTheListenerAndRunningDataIsBroadcast() {
        connect();
        List<byte[]> frames = new ArrayList<byte[]>();
        // Each motion frame reaches the listener as GlanceMotionStreamRawData, and the lambda
        // keeps its raw bytes for parserMotionData below.
        service.setOnUartReceivedListener((device, data, type) -> frames.add(((GlanceMotionStreamRawData) data).getRawData()));
        assertEquals(0, service.enableGenericMotionStreaming(ADDRESS, true));
        band.streamMotion(120, -340, 1010, 5, -6, 7);
        await(ACTION_GLANCE_MOTION_STREAM);
        // parserMotionData splits a frame into named readings; under "accel", y and z match the
        // second and third values given to streamMotion.
        GlanceStatus.SensorData accel = service.parserMotionData(frames.get(0)).get("accel");
        assertEquals(-340, accel.getY());
        assertEquals(1010, accel.getZ());

        assertEquals(0, service.gettingRSCData(ADDRESS, true));
        // The service turns a raw notification on RSC2_MEASUREMENT into an RSCData2 broadcast.
        band.notify(GlanceBand.RSC2_MEASUREMENT, new byte[] { 3, (byte) 0xD2, 0x04, 50, 0, 0x7B, 0 });
        GlanceProtocolService.RSCData2 running = (GlanceProtocolService.RSCData2) await(ACTION_GLANCE_RSC_DATA2).getSerializableExtra(EXTRA_RSC_DATA2);
        // The delta of 0 makes these exact comparisons of floating-point fields.
        assertEquals(1234, running.mWalkingCount, 0);
        assertEquals(1230, running.mWalkingDistance, 0);
    }

    @Test
    public void alarmsSetThenRead() {
        connect();
        // AlarmResult is an inner class, so a GlanceStatus instance is needed to create it.
        GlanceStatus.AlarmResult alarms = new GlanceStatus().new AlarmResult();
        alarms.getAlarm2().setHour(6);
        alarms.getAlarm2().setMin(30);
        alarms.getAlarm2().setEnable(true);
        ok(service.setUserDataAlarm(ADDRESS, alarms), GLANCE_SET_USER_DATA_1_ALARM_RESPONSE, EXTRA_SET_USER_DATA_1_ALARM_RESULT);
        GlanceStatus.AlarmResult read = (GlanceStatus.AlarmResult) ok(service.getUserDataAlarm(ADDRESS),
                GLANCE_GET_USER_DATA_1_ALARM_RESPONSE).getSerializableExtra(EXTRA_GET_USER_DATA_1_ALARM_RESULT);
        assertEquals(6, read.getAlarm2().getHour());
        assertEquals(30, read.getAlarm2().getMin());
        assertTrue(read.getAlarm2().getEnable());
        // Only alarm 2 was set, so alarm 1 must read back disabled.
        assertFalse(read.getAlarm1().getEnable());

        // the single alarm: hour, minute, second, enable, nTH
        ok(service.setAlarm(ADDRESS, 7, 45, 10, 1, 2), GLANCE_SET_ALARM_RESPONSE, EXTRA_SET_ALARM_RESULT);
        // The single alarm is read by its index 2 and comes back in the getAlarm1 slot. Its
        // toString shows the time as hh:mm:ss and the nTH value as the index.
        GlanceStatus.Alarm alarm = ((GlanceStatus.AlarmResult) ok(service.getAlarm(ADDRESS, 2), GLANCE_GET_ALARM_RESPONSE)
                .getSerializableExtra(EXTRA_GET_ALARM_RESULT)).getAlarm1();
        assertEquals("Alarm clock : 07:45:10, enable : yes, index : 2", alarm.toString());
    }

    @Test
    public void profileAndGoalsSetThenRead() {
        connect();
        GlanceStatus.UserData2Profile profile = new GlanceStatus().new UserData2Profile();
        profile.setWeight(7250);
        profile.setAge(34);
        profile.setGender(0);
        profile.setOledBrightness(2);
        profile.setMainGoal(5);
        profile.setStepGoal(12000);
        ok(service.setUserDataProfile(ADDRESS, profile), GLANCE_SET_USER_DATA_2_PROFILE_RESPONSE, EXTRA_SET_USER_DATA_2_PROFILE_RESULT);
        GlanceStatus.UserData2Profile read = (GlanceStatus.UserData2Profile) ok(service.getUserDataProfile(ADDRESS),
                GLANCE_GET_USER_DATA_2_PROFILE_RESPONSE).getSerializableExtra(EXTRA_GET_USER_DATA_2_PROFILE_RESULT);
        assertEquals(7250, read.getWeight());
        assertEquals(34, read.getAge());
        assertEquals(0, read.getGender());
        assertEquals(2, read.getOledBrightness());
        assertEquals(5, read.getMainGoal());
        // This test never sets the time format; the assert fixes the value it comes back with, 1.
        assertEquals(1, read.getTimeFormat());
        assertEquals(12000, read.getStepGoal());

        // The goal object is new, so the run distance goal is the only goal this test sets.
        GlanceStatus.UserData3Goal goal = new GlanceStatus().new UserData3Goal();
        goal.setRunDistanceGoal(8000);
        ok(service.setUserDataGoal(ADDRESS, goal), GLANCE_SET_USER_DATA_3_GOAL_RESPONSE, EXTRA_SET_USER_DATA_3_GOAL_RESULT);
        GlanceStatus.UserData3Goal readGoal = (GlanceStatus.UserData3Goal) ok(service.getUserDataGoal(ADDRESS),
                GLANCE_GET_USER_DATA_3_GOAL_RESPONSE).getSerializableExtra(EXTRA_GET_USER_DATA_3_GOAL_RESULT);
        assertEquals(8000, readGoal.getRunDistanceGoal());
        // The walk distance goal is never set; 3000 is the value it comes back with.
        assertEquals(3000, readGoal.getWalkDistanceGoal());
    }

    @Test
    public void displayAndDeviceSettingsSetThenRead() {
        connect();
        ok(service.setOLEDIntensity(ADDRESS, 2), GLANCE_SET_SCREEN_BRIGHTNESS_RESPONSE, EXTRA_SET_SCREEN_BRIGHTNESS_RESULT);
        assertEquals(2, ok(service.getOLEDIntensity(ADDRESS), GLANCE_GET_SCREEN_BRIGHTNESS_RESPONSE).getIntExtra(EXTRA_GET_SCREEN_BRIGHTNESS, -1));
        ok(service.setTimeFormat(ADDRESS, true), GLANCE_SET_TIME_FORMAT_RESPONSE, EXTRA_SET_TIME_FORMAT_RESULT);
        assertEquals(GlanceStatus.TimeFormat.TIME_FORMAT_24_HR,
                ok(service.getTimeFormat(ADDRESS), GLANCE_GET_TIME_FORMAT_RESPONSE).getSerializableExtra(EXTRA_GET_TIME_FORMAT));
        ok(service.setSecondoryDisplay(ADDRESS, 7, 1234), GLANCE_SET_SECONDARY_DISPLAY_RESPONSE, EXTRA_SET_SECONDARY_DISPLAY_RESULT);
        // a value with no unit letters is sent whole; one with no value is refused
        ok(service.setSecondoryDisplay(ADDRESS, 6, "12.5"), GLANCE_SET_SECONDARY_DISPLAY_RESPONSE, EXTRA_SET_SECONDARY_DISPLAY_RESULT);
        List<byte[]> commands = band.writesTo(GlanceBand.UART_WRITE);
        // The last UART write is the command for the "12.5" value, checked byte for byte.
        assertArrayEquals(new byte[] { 0x18, 6, 125, 0, 0 }, commands.get(commands.size() - 1));
        assertEquals(2, service.setSecondoryDisplay(ADDRESS, 6, "km"));
        ok(service.setHandArise(ADDRESS, 1), GLANCE_SET_HAND_ARISE_RESPONSE, EXTRA_SET_HAND_ARISE_RESULT);
        assertEquals(1, ok(service.getHandArise(ADDRESS), GLANCE_GET_HAND_ARISE_RESPONSE).getIntExtra(EXTRA_HAND_ARISE, -1));
    }

    @Test
    public void calibrationMeasuresFacesThenReportsOffsets() {
        connect();
        // Face 1 reports its number and averaged axes. Faces 1 and 2 are measured before the
        // finish call, and only then is the calibration data read.
        GlanceStatus.CalibrationFaceResult face = (GlanceStatus.CalibrationFaceResult) ok(service.executeCalibrateFaceN(ADDRESS, 1),
                GLANCE_CALIBRATE_FACE_N_RESPONSE).getSerializableExtra(EXTRA_CALIBRATE_FACE_N);
        assertEquals(1, face.getFaceNumber());
        assertEquals(1012, face.getAvgX());
        assertEquals(-8, face.getAvgY());
        ok(service.executeCalibrateFaceN(ADDRESS, 2), GLANCE_CALIBRATE_FACE_N_RESPONSE);
        ok(service.executeFinishCalibration(ADDRESS), GLANCE_FINISH_CALIBRATION_RESPONSE);
        GlanceStatus.CalibrationData data = (GlanceStatus.CalibrationData) ok(service.getLPCalibrationData(ADDRESS),
                GLANCE_GET_LP_CALIBRATION_DATA_RESPONSE).getSerializableExtra(EXTRA_LP_CALIBRATION_DATA);
        // After the finish call the band reports itself calibrated, with offset 12 and scale 1000
        // on X.
        assertTrue(data.isCalibrated());
        assertEquals(12, data.getOffsetX());
        assertEquals(1000, data.getScaleX());
    }

    @Test
    public void factoryResetShipmentAndDfuMode() {
        connect();
        // Brightness is first moved to 1 so that the reset's effect shows: afterwards it reads 3.
        ok(service.setOLEDIntensity(ADDRESS, 1), GLANCE_SET_SCREEN_BRIGHTNESS_RESPONSE, EXTRA_SET_SCREEN_BRIGHTNESS_RESULT);
        ok(service.executeFactoryReset(ADDRESS), GLANCE_FACTORY_RESET_RESPONSE, EXTRA_FACTORY_RESET_RESULT);
        assertEquals(3, ok(service.getOLEDIntensity(ADDRESS), GLANCE_GET_SCREEN_BRIGHTNESS_RESPONSE).getIntExtra(EXTRA_GET_SCREEN_BRIGHTNESS, -1));
        // Shipment and DFU mode are sent last, after the reads, and only their response broadcasts
        // are checked.
        ok(service.executeShipmentMode(ADDRESS), GLANCE_SHIPMENT_MODE_RESPONSE, EXTRA_SHIPMENT_MODE_RESULT);
        ok(service.executeDFUMode(ADDRESS), GLANCE_DFU_MODE_RESPONSE, EXTRA_DFU_MODE_RESULT);
    }

    @Test
    public void diagnostics() {
        connect();
        // The cold boot count starts at 7 on the band object and must read 0 after the reset call.
        assertEquals(7, ok(service.getColdBootCount(ADDRESS), GLANCE_GET_COLD_BOOT_COUNT_RESPONSE).getIntExtra(EXTRA_GET_COLD_BOOT_COUNT_RESULT, -1));
        ok(service.resetColdBootCount(ADDRESS), GLANCE_RESET_COLD_BOOT_COUNT_RESPONSE, EXTRA_RESET_COLD_BOOT_COUNT_RESULT);
        assertEquals(0, ok(service.getColdBootCount(ADDRESS), GLANCE_GET_COLD_BOOT_COUNT_RESPONSE).getIntExtra(EXTRA_GET_COLD_BOOT_COUNT_RESULT, -1));
        // Voltage, SPI whoami and MPU values are compared with what the band object answers;
        // nothing in the test sets them.
        assertEquals(3950, ok(service.getExactVoltage(ADDRESS), GLANCE_GET_EXACT_VOLTAGE_RESPONSE).getIntExtra(EXTRA_GET_EXACT_VOLTAGE_RESULT, -1));
        assertEquals(0x71, ok(service.getSPIWhoami(ADDRESS), GLANCE_GET_SPI_WHOAMI_RESPONSE).getIntExtra(EXTRA_GET_SPI_WHOAMI_RESULT, -1));
        GlanceStatus.MpuConfigResult mpu = (GlanceStatus.MpuConfigResult) ok(service.getMpuConfig(ADDRESS),
                GLANCE_GET_MPU_CONFIG_RESPONSE).getSerializableExtra(EXTRA_GET_MPU_CONFIG_RESULT);
        assertEquals(100, mpu.getFrequency());
        assertEquals(500, mpu.getGyroScale());
        assertTrue(mpu.hasGyro());
    }
}
