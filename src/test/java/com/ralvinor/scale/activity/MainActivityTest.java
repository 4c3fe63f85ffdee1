package com.ralvinor.scale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvinor.bleframework.ScaleProtocolService;
import com.ralvinor.host.HostProcess;
import com.ralvinor.scale.R;
import com.ralvinor.scale.fragment.DashboardLiveFragment;
import com.ralvinor.scale.fragment.HistoryChartFragment;
import com.ralvinor.scale.fragment.InfoFragment;
import com.ralvinor.scale.fragment.SettingsFragment;
import com.ralvinor.scale.model.WeightData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        HostProcess.restart();
        // the history chart sizes its charts in each layout pass, which asks for another one:
        // frames come only as the clock moves (see settle), so idling ends
        ShadowChoreographer.setPaused(true);
        // the main screen binds the scale's service: hand it a real one
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ScaleProtocolService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScaleProtocolService.class),
                Robolectric.buildService(ScaleProtocolService.class, intent).create().get().onBind(intent));
    }

    /**
     * Runs what is due after one frame: the layout pass, then what waited for it.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static Fragment tap(MainActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        settle();
        return shown(activity);
    }

    @Test
    public void skipLoginOpensTheMainScreenOnTheFragmentAskedFor() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.ARGUMENT_NEXT_FRAGMENT, MainActivity.FragmentNavigation.Settings.ordinal());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.btn_skip).performClick();

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(shown(start(main)) instanceof SettingsFragment);
    }

    @Test
    public void bottomTabsSwitchFragments() {
        MainActivity activity = start(new Intent());
        assertTrue(shown(activity) instanceof DashboardLiveFragment);
        assertFalse(activity.findViewById(R.id.dashboard).isClickable());

        assertTrue(tap(activity, R.id.history) instanceof HistoryChartFragment);
        assertTrue(tap(activity, R.id.info) instanceof InfoFragment);
        assertTrue(tap(activity, R.id.settings) instanceof SettingsFragment);
        assertFalse(activity.findViewById(R.id.settings).isClickable());
        assertTrue(tap(activity, R.id.dashboard) instanceof DashboardLiveFragment);
        assertTrue(activity.findViewById(R.id.settings).isClickable());
    }

    @Test
    public void infoShowsTheGlobalOrTheAsianCharts() {
        MainActivity activity = start(new Intent());
        Fragment info = tap(activity, R.id.info);
        assertEquals(activity.getString(R.string.info_title_global),
                ((TextView) info.getView().findViewById(R.id.text_fitness_info_title)).getText().toString());
        assertEquals(R.drawable.info_bmi_global, shadowOf(((ImageView) info.getView()
                .findViewById(R.id.image_info_bmi)).getDrawable()).getCreatedFromResId());

        // the BMI standard is chosen in the settings
        tap(activity, R.id.settings).getView().findViewById(R.id.text_bmi_standard).performClick();
        info = tap(activity, R.id.info);
        assertEquals(activity.getString(R.string.info_title_asian),
                ((TextView) info.getView().findViewById(R.id.text_fitness_info_title)).getText().toString());
        assertEquals(R.drawable.info_visceral_fat_asian, shadowOf(((ImageView) info.getView()
                .findViewById(R.id.image_info_visceral_fat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void historyDebugListsTheWeightAndProfileTables() {
        MainActivity activity = start(new Intent());
        WeightData weight = new WeightData();
        weight.mWeight = 7250;
        weight.mRecordTS.setTimeInMillis(1700000000000L);
        activity.UpdateLastWeightByUser(weight);

        activity.SwitchFragmentListener(MainActivity.FragmentNavigation.HistoryDebug);
        settle();
        ListView list = (ListView) shown(activity).getView().findViewById(R.id.list_history);
        // the new database's default reading comes after this older one
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("7250", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.weight)).getText().toString());

        shown(activity).getView().findViewById(R.id.btn_profile).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("GLANCE", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
    }
}
