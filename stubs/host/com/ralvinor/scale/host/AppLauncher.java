package com.ralvinor.scale.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvinor.bleframework.ScaleProtocolService;
import com.ralvinor.host.BlePeripheral;
import com.ralvinor.host.HostProcess;
import com.ralvinor.host.ScalePeripheral;
import com.ralvinor.host.ScaleServer;
import com.ralvinor.scale.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the host's part of launching the app. With the scale stand-in in place and the scale's
 * service bindable, it starts the launcher activity as Android would, lets the splash time pass,
 * follows each activity the app starts, steps through the first-start pages with their Next
 * buttons and agrees to the disclaimer, skips the login, taps "tap here" on the main screen and
 * allows the location permission; the scale is found, connects and plays a weighing, shown on the
 * live dashboard, then the progress dashboard and the history chart.
 * Each screen's visible text is printed and its picture saved as target/screens/NN-Name.png.
 * Run it with: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private int mScreenCount;
    private ScaleServer mServer;

    /**
     * The server that the app talks to runs from before the launch to the end.
     */
    @Before
    public void startServer() throws Exception {
        mServer = new ScaleServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScalePeripheral scale = new ScalePeripheral("C0:11:22:33:44:55");
        HostProcess.bindable(ScaleProtocolService.class);
        Intent launcherIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launcherIntent);
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity = follow(activity);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            show(activity.getClass().getSimpleName() + "-page" + (page + 1), activity.getWindow().getDecorView());
            Fragment current = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            current.getView().findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        Dialog disclaimer = ShadowDialog.getLatestDialog();
        show("Disclaimer", disclaimer.getWindow().getDecorView());
        disclaimer.findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity = follow(activity);
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());

        // from here on frames come as the clock moves: the history chart lays itself out again in
        // every frame
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.btn_skip).performClick();
        Activity main = follow(activity);
        frame();
        show("MainActivity", main.getWindow().getDecorView());

        main.findViewById(R.id.tap_here).performClick();
        // the system asks for the location permission; the user allows it
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        scale.advertise();
        TextView state = (TextView) main.findViewById(R.id.text_connect_state);
        BlePeripheral.await(() -> {
            frame();
            return state.getText().toString().equals(main.getString(R.string.connection_state_connected));
        });
        scale.weigh(new float[] { 35.6f, 70.8f }, 72.4f, 21.5f, 55.1f, 4.2f, 38.0f, 1650, 23.6f, 9.0f, 31);
        frame();
        show("DashboardLive", main.getWindow().getDecorView());

        main.findViewById(R.id.progress).performClick();
        frame();
        View progress = ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildAt(0);
        do {
            frame();
        } while (progress.getAnimation() != null);
        show("DashboardProgress", main.getWindow().getDecorView());

        main.findViewById(R.id.history).performClick();
        // the fragment comes in one frame and is laid out in the next
        frame();
        frame();
        show("HistoryChart", main.getWindow().getDecorView());
    }

    /**
     * Moves the clock one frame on: the frame's layout and drawing, then what waited for them.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /**
     * Builds and starts the activity that the intent names, as the system would.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println("-> " + next);
        return start(next);
    }

    /**
     * Prints the screen's visible text and saves its picture.
     */
    private void show(String name, View root) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++mScreenCount, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")");
        printText(root);
    }

    private static void printText(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("   " + text.toString().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
