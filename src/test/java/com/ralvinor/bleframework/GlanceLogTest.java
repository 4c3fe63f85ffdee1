/*
 * Tests the log downloads of GlanceProtocolService against the band object. Each test loads
 * records into one of the band's logs, asks the service for that log, reads the parsed result out
 * of the response broadcast, and then acknowledges or clears the log. Two band switches make the
 * transfer go wrong: dropPacket withholds a packet so the service has to ask for it again, and
 * corruptCrc spoils the checksum so the download ends in an error. Times are compared as epoch
 * milliseconds of local dates built by time().
 */
package com.ralvinor.bleframework;

import static com.ralvinor.bleframework.GlanceProtocolService.*;
import static com.ralvinor.host.GlanceBand.activityHours;
import static com.ralvinor.host.GlanceBand.activityStart;
import static com.ralvinor.host.GlanceBand.sessionStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ralvinor.host.GlanceBand;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The band's logs downloaded through the service (header, sequenced packets, CRC), then acknowledged. */
public class GlanceLogTest extends GlanceTestBase {

    /**
     * Runs before each test, so every test starts with the band connected.
     */
    @Before
    public void connectBand() {
        connect();
    }

    private static long time(int year, int month, int day, int hour, int minute) {
        // The month is 1-12 here but GregorianCalendar wants 0-11, hence month - 1. The default
        // time zone is used, as in Utils.convertTimeToTimestamp.
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
    }

    @Test
    public void activityLogThenAck() {
        // A start record at 8:00 is followed by two hour records. The asserts show that a first
        // argument of 0 lands in the walk list and 1 in the run list.
        band.activity.records.add(activityStart(2020, 5, 17, 8));
        band.activity.records.add(activityHours(0, 1, 1200, 20));
        band.activity.records.add(activityHours(1, 1, 900, 7));
        GlanceStatus.LogData log = (GlanceStatus.LogData) ok(service.getLOGData(ADDRESS, 0), GLANCE_GET_LOGDATA_RESPONSE)
                .getSerializableExtra(EXTRA_LOG_DATA);
        GlanceStatus.SportData walk = log.getWalkData().get(0);
        // The walk entry begins 1 ms after the 8:00 start, and the run entry, second in the log,
        // ends exactly at 10:00.
        assertEquals(time(2020, 5, 17, 8, 0) + 1, walk.getLogStartUTCTime());
        assertEquals(1200, walk.getCount());
        assertEquals(20, walk.getDuration());
        GlanceStatus.SportData run = log.getRunData().get(0);
        assertEquals(time(2020, 5, 17, 10, 0), run.getLogEndUTCTime());
        assertEquals(900, run.getCount());
        assertEquals(GlanceStatus.SportType.RUN, run.mSportType);
        ok(service.ackGetLogData(ADDRESS), GLANCE_SET_ACK_GET_LOG_DATA_RESPONSE, EXTRA_GET_ACK_LOG_DATA_RESULT);
    }

    @Test
    public void sleepLogThenAck() {
        band.sleep.records.add(sessionStart(4, 2020, 5, 17, 23, 10));
        band.sleep.records.add(GlanceBand.sleepSpans(3, 20, 2, 5));
        GlanceStatus.SleepLogData log = (GlanceStatus.SleepLogData) ok(service.getSleepLogData(ADDRESS),
                GLANCE_GET_SLEEP_LOGDATA_RESPONSE).getSerializableExtra(EXTRA_SLEEP_LOG_DATA);
        // The records expand to one SleepData per minute from 23:10; the asserts read minutes 0, 2
        // and 4 of the five.
        List<GlanceStatus.SleepData> minutes = log.getSleepData();
        assertEquals(5, minutes.size());
        assertEquals(time(2020, 5, 17, 23, 10) + 1, minutes.get(0).getLogStartUTCTime());
        assertEquals(20, minutes.get(2).getDebugAvgRms());
        assertEquals(5, minutes.get(4).getDebugAvgRms());
        ok(service.ackGetSleepLogData(ADDRESS), GLANCE_SET_ACK_GET_SLEEP_LOG_DATA_RESPONSE, EXTRA_GET_ACK_SLEEP_LOG_DATA_RESULT);
    }

    @Test
    public void proRunLogThenAck() {
        band.proRun.records.add(sessionStart(8, 2020, 5, 18, 7, 30));
        band.proRun.records.add(GlanceBand.proRunMinute(2, 42, 160, 5000, 900, 300));
        band.proRun.records.add(GlanceBand.proRunMinute(2, 40, 150, 4800, 880, 310));
        GlanceStatus.ProRunLogData log = (GlanceStatus.ProRunLogData) ok(service.getProRunLogData(ADDRESS),
                GLANCE_GET_PRORUN_LOGDATA_RESPONSE).getSerializableExtra(EXTRA_PRORUN_LOG_DATA);
        // Two minute records give two ProRunData entries in order. Cadence, step and valley come
        // from different argument positions of proRunMinute, as the asserts pair them.
        List<GlanceStatus.ProRunData> minutes = log.getRunProRunData();
        assertEquals(2, minutes.size());
        assertEquals(time(2020, 5, 18, 7, 30) + 1, minutes.get(0).getLogStartUTCTime());
        assertEquals(42, minutes.get(0).getCadence());
        assertEquals(150, minutes.get(1).getStep());
        assertEquals(310, minutes.get(1).getAvgValley());
        ok(service.ackGetProRunLogData(ADDRESS), GLANCE_SET_ACK_GET_PRORUN_LOG_DATA_RESPONSE, EXTRA_GET_ACK_PRORUN_LOG_DATA_RESULT);
    }

    @Test
    public void postureLogThenAck() {
        band.posture.records.add(sessionStart(16, 2020, 5, 18, 9, 0));
        // A posture minute is 16 bytes read back by position: byte 2 gives
        // getPostureSecondCount(2) = 12 and byte 15 gives getPostureSecondCount(15) = 18.
        band.posture.records.add(new byte[] { 30, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18 });
        GlanceStatus.PostureLogData log = (GlanceStatus.PostureLogData) ok(service.getPostureLogData(ADDRESS),
                GLANCE_GET_POSTURE_LOG_DATA_RESPONSE).getSerializableExtra(EXTRA_GET_POSTURE_LOG_DATA_RESULT);
        GlanceStatus.PostureData minute = log.getPostureSecondCountArray().get(0);
        assertEquals(time(2020, 5, 18, 9, 0) + 1, minute.getLogStartUTCTime());
        assertEquals(12, minute.getPostureSecondCount(2));
        assertEquals(18, minute.getPostureSecondCount(15));
        ok(service.ackGetPostureLogData(ADDRESS), GLANCE_SET_ACK_GET_POSTURE_LOG_DATA_RESPONSE, EXTRA_SET_ACK_GET_POSTURE_LOG_DATA_RESULT);
    }

    @Test
    public void debugLogThenClear() {
        band.debug.records.add(GlanceBand.debugEntry(42, 0xDEAD0001, 317, "motion.c", 3));
        GlanceStatus.DebugLogData log = (GlanceStatus.DebugLogData) ok(service.getDebugLogData(ADDRESS),
                GLANCE_GET_DEBUG_LOGDATA_RESPONSE).getSerializableExtra(EXTRA_DEBUG_LOG_DATA);
        GlanceStatus.DebugData entry = log.getDebugData().get(0);
        assertEquals(42, entry.getBuildNumber());
        assertEquals(0xDEAD0001, entry.getErrorCode());
        assertEquals(317, entry.getLineNumber());
        // The expected name is the file name that was passed, framed by dots, as getFileName
        // returns it.
        assertEquals("...motion.c...", entry.getFileName());
        // The debug log is cleared instead of acknowledged.
        ok(service.clearDebugLOGData(ADDRESS), GLANCE_CLEAR_DEBUG_LOG_DATA_RESPONSE, EXTRA_CLEAR_DEBUG_LOG_DATA_RESULT);
    }

    @Test
    public void missingPacketIsRequestedAgainAndTheLogCompletes() {
        band.activity.records.add(activityStart(2020, 5, 17, 0));
        for (int hour = 1; hour <= 8; hour++) {
            // The counts are 100 times the hour, so entry n carries 100 * (n + 1). Entries 3 and 4
            // at 400 and 500 show that no record was lost or moved around the packet sent again.
            band.activity.records.add(activityHours(0, 1, 100 * hour, hour));
        }
        // Packet 2 is withheld, yet the download completes, and the last command written to
        // UART_WRITE is the request naming packet 2.
        band.dropPacket = 2;
        GlanceStatus.LogData log = (GlanceStatus.LogData) ok(service.getLOGData(ADDRESS, 0), GLANCE_GET_LOGDATA_RESPONSE)
                .getSerializableExtra(EXTRA_LOG_DATA);
        List<byte[]> commands = band.writesTo(GlanceBand.UART_WRITE);
        // The check is on the last write, so the request for the missing packet must be the
        // service's final command for this download.
        assertArrayEquals(new byte[] { 0x11, 2, 0 }, commands.get(commands.size() - 1));
        assertEquals(8, log.getWalkData().size());
        assertEquals(400, log.getWalkData().get(3).getCount());
        assertEquals(500, log.getWalkData().get(4).getCount());

        // the posture log: one record a packet
        band.posture.records.add(sessionStart(16, 2020, 5, 18, 9, 0));
        band.posture.records.add(new byte[] { 30, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 18 });
        band.posture.records.add(new byte[] { 5, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15 });
        band.posture.records.add(new byte[] { 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9 });
        // The same check runs on the posture log with packet 3, and the second record's byte 3
        // (40) must come through.
        band.dropPacket = 3;
        GlanceStatus.PostureLogData posture = (GlanceStatus.PostureLogData) ok(service.getPostureLogData(ADDRESS),
                GLANCE_GET_POSTURE_LOG_DATA_RESPONSE).getSerializableExtra(EXTRA_GET_POSTURE_LOG_DATA_RESULT);
        commands = band.writesTo(GlanceBand.UART_WRITE);
        assertArrayEquals(new byte[] { 0x1A, 3, 0 }, commands.get(commands.size() - 1));
        assertEquals(40, posture.getPostureSecondCountArray().get(1).getPostureSecondCount(3));
    }

    @Test
    public void badCrcIsReported() {
        band.activity.records.add(activityStart(2020, 5, 17, 8));
        band.corruptCrc = true;
        // A return of 0 only means the request was sent. The CRC failure arrives later, in the
        // response broadcast's EXTRA_GET_RESULT.
        assertEquals(0, service.getLOGData(ADDRESS, 0));
        assertEquals(GlanceStatus.ErrorResponse.ERROR_INCORRECT_CHECKSUM,
                await(GLANCE_GET_LOGDATA_RESPONSE).getSerializableExtra(EXTRA_GET_RESULT));
    }
}
