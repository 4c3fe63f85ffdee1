/*
 * Covers the splash screen and the first-start pages after it, with HostProcess restarted before
 * each test. The splash opens its next screen after a delay, which the tests pass by idling the
 * main looper for two seconds. On first use it goes to the pages and later straight to the main
 * screen, and while it is paused it holds the next screen until it resumes. The pages advance with
 * their next buttons and end in a disclaimer, whose agree button starts the login screen asking
 * for the live dashboard.
 */
package com.ralvinor.scale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ralvinor.host.HostProcess;
import com.ralvinor.scale.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void restart() {
        // Restarting makes each test a first use again, which the first-start checks rely on.
        HostProcess.restart();
    }

    /**
     * Builds the splash, lets two seconds pass and returns the class it started. The splash must
     * also finish itself.
     */
    private static String splashTarget() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(landing.isFinishing());
        return shadowOf(landing).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheFirstStartPagesOnFirstUseOnlyThenTheMainScreen() {
        assertEquals(FirstStartViewPagerActivity.class.getName(), splashTarget());
        // The second run finds the first use already recorded, so the splash now goes straight to
        // the main screen.
        assertEquals(MainActivity.class.getName(), splashTarget());
    }

    @Test
    public void leavingTheSplashBeforeItsDelayHoldsItsNextScreenUntilItIsBack() {
        // While the splash is paused, two seconds pass and no screen starts.
        ActivityController<LandingActivity> splash = Robolectric.buildActivity(LandingActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // After the resume, another two seconds are enough for the first-start pages to be
        // started.
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(FirstStartViewPagerActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextThroughThePagesAndAgreeToTheDisclaimerOpenTheLoginScreen() {
        FirstStartViewPagerActivity activity = Robolectric.buildActivity(FirstStartViewPagerActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // There are four pages. Each next click must advance the pager by one, and after the
        // fourth the disclaimer is showing.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            // The page's fragment is fetched through the adapter so that its own next button can
            // be clicked.
            Fragment current = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            current.getView().findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        disclaimer.findViewById(R.id.btn_agree).performClick();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is asked for the live dashboard by its FragmentNavigation ordinal. The
        // -1 is only the default for a missing extra.
        assertEquals(MainActivity.FragmentNavigation.DashboardLive.ordinal(),
                login.getIntExtra(LoginActivity.ARGUMENT_NEXT_FRAGMENT, -1));
        assertTrue(activity.isFinishing());
    }
}
