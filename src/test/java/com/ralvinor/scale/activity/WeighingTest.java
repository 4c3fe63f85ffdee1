/*
 * Weighs on a ScalePeripheral at a fixed address through the main screen. weighed starts the
 * screen, connects through MainActivityTestBase.connect and plays one weighing. The scale's
 * results arrive as local broadcasts and reach the live dashboard, the stored readings, the
 * progress arc and the history charts, which the tests read from views, the database file and
 * private fields. The app's writes to the scale are read back with writesTo, and profileSent
 * returns the last frame on the profile characteristic, whose bytes are checked by index.
 */
package com.ralvinor.scale.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvinor.bleframework.ScaleProtocolService;
import com.ralvinor.host.BlePeripheral;
import com.ralvinor.host.ScalePeripheral;
import com.ralvinor.scale.R;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.WeightData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.model.TimeSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The weighing jobs from the main screen, with the scale stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeighingTest extends MainActivityTestBase {

    private final ScalePeripheral scale = new ScalePeripheral("C0:11:22:33:44:55");

    /** The scale plays the temporary weights, then 72.4 kg, fat 21.5 %, water 55.1 %, metabolic age 31. */
    private void weigh(float... temporary) {
        // Of the values after the temporary weights, the tests read the weight, fat, water and
        // metabolic age named above, plus visceral fat 9.0 on the dashboard.
        scale.weigh(temporary, 72.4f, 21.5f, 55.1f, 4.2f, 38.0f, 1650, 23.6f, 9.0f, 31);
        settle();
    }

    /** The main screen, connected to the scale after "tap here", with one weighing done. */
    private MainActivity weighed() {
        MainActivity activity = start(new Intent());
        connect(activity, scale);
        weigh(40.2f);
        return activity;
    }

    private static float bar(MainActivity activity, int id) {
        // A bar's size is read from its layout weight, so the checks compare weights, not pixels.
        return ((LinearLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).weight;
    }

    /** The last profile frame written to the scale. */
    private byte[] profileSent() {
        List<byte[]> writes = scale.writesTo(ScalePeripheral.CHARACTERISTIC);
        // The last write is taken because the profile is sent again during weighings and after
        // settings edits.
        return writes.get(writes.size() - 1);
    }

    @Test
    public void tapHereConnectsThenTheLiveDashboardShowsTheWeighingUntilTheScaleLeaves() {
        MainActivity activity = start(new Intent());
        connect(activity, scale);
        // data enabled and the profile sent: user 1, 180 cm, male
        assertArrayEquals(new byte[] { 1, 0 }, scale.writesTo(BlePeripheral.CCC_DESCRIPTOR).get(0));
        // Byte 3 holds the user number and byte 4 the height. The height is read unsigned with &
        // 0xFF because 180 would read as -76 from a signed byte.
        assertEquals(1, profileSent()[3]);
        assertEquals(180, profileSent()[4] & 0xFF);

        // what the dashboard shows as each weight arrives
        List<String> shown = new ArrayList<String>();
        // The receiver reads the weight text as each broadcast is delivered, giving 40.2 for the
        // temporary weight and 72.4 for the final one.
        IntentFilter weights = new IntentFilter(ScaleProtocolService.ACTION_SCALE_TEMP_WEIGHT_RESPONSE);
        weights.addAction(ScaleProtocolService.ACTION_SCALE_FINAL_WEIGHT_RESPONSE);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(text(activity, R.id.text_weight_value));
            }
        }, weights);
        weigh(40.2f);

        assertArrayEquals(new String[] { "40.2", "72.4" }, shown.toArray());
        assertEquals("72.4", text(activity, R.id.text_weight_value));
        assertEquals("21.5", text(activity, R.id.text_fat_value));
        assertEquals("9.0", text(activity, R.id.text_visceral_value));
        assertEquals("31", text(activity, R.id.text_body_age_value));
        assertEquals(7, bar(activity, R.id.bar_fat), 0);
        assertEquals(5, bar(activity, R.id.bar_water), 0);

        scale.disconnect();
        // Six seconds of looper time pass after the disconnect before the dashboard shows it and
        // returns to the tap-here layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(activity.getString(R.string.connection_state_disconnect), text(activity, R.id.text_connect_state));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_beforetap).getVisibility());
    }

    @Test
    public void aReadingIsStoredOnceThoughItsFramesComeInPiecesAndRepeat() throws InterruptedException {
        MainActivity activity = weighed();
        // the scale sends the result again a second later
        Thread.sleep(1000);
        // weigh with no arguments replays only the final reading.
        weigh();

        // The database is opened read-only from its file. Values are in hundredths, so 72.4 kg and
        // 21.5 % are stored as 7240 and 2150, and a count of one means the repeat was not stored
        // again.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("Glance_profile").getPath(),
                null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, DatabaseUtils.longForQuery(db,
                    "SELECT COUNT(*) FROM user_weight WHERE weight = ? AND fat = ? AND metabolic_age = ?",
                    new String[] { "7240", "2150", "31" }));
        }
    }

    @Test
    public void progressDashboardMovesTheArcFromThePreviousToTheLastWeight() {
        // the new database's reading, 75.0 kg, is the previous one
        MainActivity activity = weighed();
        ProfileData profile = activity.GetCurrentUserProfile();
        // Start 80.0 kg and goal 70.0 kg are in hundredths. At 75.0 kg the arc is (8000 - 7500) /
        // (8000 - 7000) = 50 %, and at 72.4 kg it is (8000 - 7240) / 1000 = 76 %.
        profile.mWeightStart = 8000;
        profile.mWeightGoal = 7000;
        activity.UpdateUserProfileByUser(profile);

        View progress = tap(activity, R.id.progress).getView();
        View arc = progress.findViewById(R.id.arc_progress);
        // the first frame of the animation
        settle();
        assertEquals(50f, ReflectionHelpers.<Float>getField(arc, "mProgress"), 0);
        assertEquals("75.0", text(activity, R.id.text_weight_value));
        // Frames are stepped until the view has no animation left. The arc and the weight then
        // show the last reading.
        while (progress.getAnimation() != null) {
            settle();
        }
        assertEquals(76f, ReflectionHelpers.<Float>getField(arc, "mProgress"), 0);
        assertEquals("72.4", text(activity, R.id.text_weight_value));
        assertEquals("80.0 kg", text(activity, R.id.weight_start));
        assertEquals("70.0 kg", text(activity, R.id.weight_goal));
        assertEquals("21.5", text(activity, R.id.text_fat_value));
        assertEquals(7, bar(activity, R.id.bar_fat), 0);
    }

    /** Taps the weight chart and returns the toast it gives. */
    private static String tapWeightChart(MainActivity activity) {
        // The chart is the container's first child. A down and an up at its center make a tap, and
        // the toast names the point that was hit.
        View chart = ((ViewGroup) activity.findViewById(R.id.chart_weight)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = chart.getWidth() / 2f;
        float y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void historyChartShowsTheStoredReadingsByWeekAndMonth() {
        MainActivity activity = weighed();
        // a reading from the server, on the first of last month
        WeightData older = new WeightData();
        older.mWeight = 7000;
        older.mBMI = 2160;
        older.mMetabolicAge = 36;
        // One month back, on day 1 at noon, keeps the reading inside last month's view whatever
        // today is.
        older.mRecordTS.add(Calendar.MONTH, -1);
        older.mRecordTS.set(Calendar.DAY_OF_MONTH, 1);
        older.mRecordTS.set(Calendar.HOUR_OF_DAY, 12);
        ArrayList<WeightData> downloaded = new ArrayList<WeightData>();
        downloaded.add(older);
        // The list is stored as if it came from the server, beside the reading from the weighing.
        activity.DownloadServerWeights(downloaded);

        Fragment history = tap(activity, R.id.history);
        // In the week view the toast gives the weekday's short name and the weight: today's 72.4
        // kg.
        assertEquals(String.format("%ta, 72.4 kg", Calendar.getInstance()), tapWeightChart(activity));

        tap(activity, R.id.btn_calendar);
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Item 1 of the calendar popup switches to the month view. performItemClick gets position
        // and id 1 and no view.
        menu.performItemClick(null, 1, 1);
        settle();
        assertEquals(activity.getString(R.string.history_title_month), text(activity, R.id.history_title));
        assertEquals(activity.getString(R.string.history_time_this_month), text(activity, R.id.history_time));

        // The left arrow steps one month back, where the only reading is the downloaded 70.0 kg,
        // shown with its day and short month.
        tap(activity, R.id.btn_left);
        assertEquals(activity.getString(R.string.history_time_last_month), text(activity, R.id.history_time));
        assertEquals(String.format("%1$td %1$tb, 70.0 kg", older.mRecordTS), tapWeightChart(activity));
        tap(activity, R.id.btn_right);
        assertEquals(activity.getString(R.string.history_time_this_month), text(activity, R.id.history_time));
        // last month's metabolic age, in years, extends the age chart to the left
        TimeSeries ages = ReflectionHelpers.getField(ReflectionHelpers.getField(history, "mGraphAge"), "mDataSeries");
        assertEquals(36, ages.getY(0), 0);
    }

    @Test
    public void settingsEditsAreSentToTheScale() {
        // the first weight of a weighing sends the profile again
        MainActivity activity = weighed();
        // The count taken before the edit lets the check below confirm that exactly one more
        // profile write is made.
        int sent = scale.writesTo(ScalePeripheral.CHARACTERISTIC).size();
        // Byte 6 is 1 with the default male profile and 0 once female is chosen.
        assertEquals(1, profileSent()[6]);

        tap(activity, R.id.settings).getView().findViewById(R.id.btn_female).performClick();
        // Between the edit and the end of this weighing, exactly one profile write is made.
        weigh(40.2f);
        assertEquals(sent + 1, scale.writesTo(ScalePeripheral.CHARACTERISTIC).size());
        // BleManager passes the gender where the scale's frame keeps the initial weight
        assertEquals(0, profileSent()[6]);
    }
}
