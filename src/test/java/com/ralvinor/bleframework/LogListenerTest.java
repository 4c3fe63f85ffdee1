/*
 * Checks that a listener set through Log.setOnLogListener receives the log lines written while a
 * Z2bandProtocolService is created, bound and initialized, each one recorded as "tag: message".
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogListenerTest extends ServiceTestBase {

    private final List<String> lines = new ArrayList<String>();

    @After
    public void dropListener() {
        // The listener is set through a static method, so it is cleared after the test to keep
        // later tests from writing into this instance's list.
        Log.setOnLogListener(null);
    }

    @Test
    public void listenerReceivesTheLibraryLines() {
        Log.setOnLogListener(new Log.onLogListener() {
            public void d(String tag, String msg) {
                lines.add(tag + ": " + msg);
            }

            public void i(String tag, String msg) {
                // Every level funnels into d(), so contains() below matches whatever level a line
                // was logged at. The exception passed to e() is dropped.
                d(tag, msg);
            }

            public void v(String tag, String msg) {
                d(tag, msg);
            }

            public void w(String tag, String msg) {
                d(tag, msg);
            }

            public void e(String tag, String msg, Exception tr) {
                d(tag, msg);
            }

            public void e(String tag, String msg) {
                d(tag, msg);
            }
        });
        start(Z2bandProtocolService.class);

        assertTrue(lines.contains("Z2bandProtocolService: onCreate()"));
        assertTrue(lines.contains("Z2bandProtocolService: onBind"));
        // The initialize() line carries the BluetoothLeService tag, although the class started is
        // Z2bandProtocolService.
        assertTrue(lines.contains("BluetoothLeService: initialize()"));
    }
}
