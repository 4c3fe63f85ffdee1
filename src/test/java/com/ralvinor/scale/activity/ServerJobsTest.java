/*
 * Runs the app's server jobs against a ScaleServer that is started before each test with one
 * account and stopped after it. The token from that account goes to the main screen through
 * startLoggedIn, along with a profile that holds only the email. Tests fill fields and click
 * through typeAndClick, which settles one frame and returns the latest toast. They wait out
 * background sync with awaitSync, which polls SyncServerManager.isSyncingServer while frames run.
 * Results are checked on both sides: the server's stored profile, weights, bindings and debug
 * messages, and the activity's profile, pending uploads, token preference and started intents.
 */
package com.ralvinor.scale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.ralvinor.host.ScaleServer;
import com.ralvinor.scale.R;
import com.ralvinor.scale.manager.HttpRequestManager;
import com.ralvinor.scale.manager.SyncServerManager;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.ResourceServerResponse;
import com.ralvinor.scale.model.WeightData;
import com.ralvinor.scale.util.AppPref;
import com.ralvinor.scale.util.Encryption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs that talk to the server, with the replacement server running.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends MainActivityTestBase {
    /**
     * Only the first address is registered, in startServer. The second is never registered, so
     * logging in with it gives the user-not-exist message and sign-up can create it. The last two
     * are the inviters in the invitation test.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String NEW_EMAIL = "bob@example.com";
    private static final String DANA = "dana@northside.example";
    private static final String SAM = "sam@corefit.example";

    private final Application app = RuntimeEnvironment.getApplication();
    private ScaleServer server;
    private String token;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so accounts, weights and bindings set in one test do not
        // carry into the next.
        server = new ScaleServer();
        // The password is registered in its Encryption.doEncryption form, which is what lets a
        // login that types the plain "secret" succeed.
        token = server.addAccount(EMAIL, Encryption.doEncryption("secret")).getString("access_token");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The main screen as the login screen opens it, once its sync on resume is over.
     */
    private ActivityController<MainActivity> startLoggedIn() {
        // Only the email is set. The name and other fields are expected to come from the server in
        // the sync the main screen runs on resume.
        ProfileData profile = new ProfileData();
        profile.mEmail = EMAIL;
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(MainActivity.INTENT_EXTRA_PROFILE, (Serializable) profile)
                .putExtra(MainActivity.INTENT_EXTRA_ACCESS_TOKEN, token);
        // setup takes the activity through create, start and resume, and resume begins the sync,
        // so awaitSync must come before the server or the profile is checked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        awaitSync();
        return main;
    }

    private static void awaitSync() {
        // Each poll settles a frame before it tests, so main-thread work posted by the sync gets
        // to run between checks.
        await(() -> !SyncServerManager.isSyncingServer());
    }

    private static String typeAndClick(Activity activity, int button, int[] fields, String... texts) {
        // Fields and texts are paired by index, so texts needs at least as many entries as fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
        }
        activity.findViewById(button).performClick();
        settle();
        // This is the latest toast of any kind: if the click shows none, an earlier toast comes
        // back.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logInGetsTheTokenAndProfileOrTellsWhatWentWrong() throws Exception {
        // The server profile gets a name so the test can see the login carry the server's profile
        // into the intent for the main screen.
        server.profile(EMAIL).put("c_name", "Ann");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] fields = {R.id.login_email, R.id.login_password};
        // An unknown address and a wrong password each give their own message. The messages are
        // compared with the string resources, not with literal text.
        assertEquals(login.getString(R.string.login_msg_user_not_exist),
                typeAndClick(login, R.id.btn_login, fields, NEW_EMAIL, "secret"));
        assertEquals(login.getString(R.string.login_msg_wrong_password),
                typeAndClick(login, R.id.btn_login, fields, EMAIL, "guess"));

        typeAndClick(login, R.id.btn_login, fields, EMAIL, "secret");
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Ann", ((ProfileData) main.getSerializableExtra(MainActivity.INTENT_EXTRA_PROFILE)).mName);

        // With the server stopped, the request cannot connect. This gives a different message from
        // the no-network case below.
        server.stop();
        assertEquals(login.getString(R.string.login_msg_connect_to_server_fail),
                typeAndClick(login, R.id.btn_login, fields, EMAIL, "secret"));
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION lets any receiver for
        // that action see the loss. The settle runs it before the next click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(login.getString(R.string.login_msg_connect_network_fail),
                typeAndClick(login, R.id.btn_login, fields, EMAIL, "secret"));
    }

    @Test
    public void signUpChecksTheEmailStepThenCreatesTheAccountWithItsProfile() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        settle();
        int[] fields = {R.id.sign_up_email, R.id.sign_up_password, R.id.sign_up_confirm_password};
        // Each row is email, password, confirmation and the expected toast. The rows cover a
        // missing email, a malformed email, a missing password, a missing confirmation, mismatched
        // passwords and an address already registered.
        String[][] cases = {
                {"", "pw", "pw", signUp.getString(R.string.sign_up_fail_msg_missing_email)},
                {"bob@", "pw", "pw", signUp.getString(R.string.sign_up_fail_msg_email_format_error)},
                {NEW_EMAIL, "", "pw", signUp.getString(R.string.sign_up_fail_msg_missing_password)},
                {NEW_EMAIL, "pw", "", signUp.getString(R.string.sign_up_fail_msg_missing_password_confirmation)},
                {NEW_EMAIL, "pw", "px", signUp.getString(R.string.sign_up_fail_msg_password_mismatch)},
                {EMAIL, "pw", "pw", signUp.getString(R.string.sign_up_fail_msg_email_already_exist)}};
        for (String[] c : cases) {
            assertEquals(c[3], typeAndClick(signUp, R.id.btn_next, fields, c[0], c[1], c[2]));
        }
        // Valid input moves on to the profile step, so no toast is checked here.
        typeAndClick(signUp, R.id.btn_next, fields, NEW_EMAIL, "pw", "pw");

        // the profile step
        signUp.findViewById(R.id.btn_female).performClick();
        signUp.findViewById(R.id.btn_next).performClick();
        // The check follows the click with no wait, so the profile must already be on the server
        // when the click returns.
        assertEquals("F", server.profile(NEW_EMAIL).getString("c_gender"));

        // Building the main screen from the intent that sign-up started checks that the new
        // account's email reaches the screen and its token reaches the stored preferences.
        Intent intent = shadowOf(signUp).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        awaitSync();
        assertEquals(NEW_EMAIL, main.GetCurrentUserProfile().mEmail);
        assertEquals(intent.getStringExtra(MainActivity.INTENT_EXTRA_ACCESS_TOKEN), AppPref.getLatestAccessToken());
    }

    @Test
    public void syncOnResumeTakesTheNewerProfileAndWeightsBothWaysAndLogsOutWhenTheTokenIsRefused() throws Exception {
        // The server profile's last update of 1000 is in seconds. A local edit stamped with the
        // current time counts as newer in the second sync.
        server.profile(EMAIL).put("c_name", "Server name").put("c_last_update", 1000);
        // On the server, record times are in seconds and values in hundredths. The key 1700000000
        // matches 1700000000000 ms on the device.
        server.weights(EMAIL).put(1700000000L, new JSONObject("{record_ts: 1700000000, weight: 7000, fat: 2000,"
                + " hydration: 5000, bodysubstance: 300, muscle: 4000, metabolism: 150000, bmi: 2200,"
                + " visceral_fat: 500, metabolic_age: 30}"));
        ActivityController<MainActivity> main = startLoggedIn();
        MainActivity activity = main.get();
        assertEquals("Server name", activity.GetCurrentUserProfile().mName);
        // After the first sync, the latest sync time equals the record time of the server's only
        // weight, in seconds.
        assertEquals(1700000000, activity.GetWeightLatestSync());

        activity.GetCurrentUserProfile().mName = "Local name";
        // The local profile is stamped now, later than the server's 1000, so the next sync sends
        // the local name up instead of taking the server's again.
        activity.GetCurrentUserProfile().mLastUpdate = Calendar.getInstance();
        WeightData reading = new WeightData();
        reading.mWeight = 6900;
        reading.mRecordTS.setTimeInMillis(1700100000000L);
        activity.UpdateLastWeightFromScale(reading);
        // Pausing and resuming starts another sync. The reading at 1700100000000 ms is stored on
        // the server under its time in seconds, 1700100000.
        main.pause().resume();
        awaitSync();
        assertEquals("Local name", server.profile(EMAIL).getString("c_name"));
        assertEquals(6900, server.weights(EMAIL).get(1700100000L).getInt("weight"));

        // The server does not know this token, so the next sync is refused. The main screen
        // answers by starting the login screen and finishing itself.
        AppPref.setLatestAccessToken("revoked");
        main.pause().resume();
        awaitSync();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadButtonSendsTheUnsentReadingsAndToastsTheirCount() {
        MainActivity activity = startLoggedIn().get();
        // Times are given in seconds and multiplied by 1000 for the Calendar. Two distinct times
        // make two unsent readings.
        for (long time : new long[] {1700000000L, 1700100000L}) {
            WeightData reading = new WeightData();
            reading.mWeight = 7000;
            reading.mRecordTS.setTimeInMillis(time * 1000);
            activity.UpdateLastWeightFromScale(reading);
        }
        shown(activity).getView().findViewById(R.id.btn_upload).performClick();
        awaitSync();
        assertEquals(2, server.weights(EMAIL).size());
        // The toast is the count followed by the plural message, so two readings give "2" and then
        // that string.
        assertEquals(2 + activity.getString(R.string.dashboard_toast_upload_succeed_plural),
                ShadowToast.getTextOfLatestToast());

        // the server goes away as the next reading is sent: it stays unsent
        ReflectionHelpers.setField(activity, "mHttpRequestManager", new HttpRequestManager(activity) {
            @Override
            public ResourceServerResponse SetWeightData(String email, ArrayList<WeightData> weights) {
                // Stopping the server inside the overridden call, just before the real request,
                // makes that request fail after the upload job has already taken the reading.
                server.stop();
                return super.SetWeightData(email, weights);
            }
        });
        WeightData reading = new WeightData();
        reading.mWeight = 7100;
        activity.UpdateLastWeightFromScale(reading);
        shown(activity).getView().findViewById(R.id.btn_upload).performClick();
        awaitSync();
        // Only the reading whose upload failed is still pending. The two sent earlier are no
        // longer counted.
        assertEquals(1, activity.GetWeightDataForUpload().size());
    }

    @Test
    public void aSettingsEditIsSentToTheServer() throws Exception {
        MainActivity activity = startLoggedIn().get();
        // The gender button saves the change straight away, since the server profile is checked
        // with no await.
        tap(activity, R.id.settings).getView().findViewById(R.id.btn_female).performClick();
        assertEquals("F", server.profile(EMAIL).getString("c_gender"));
        // The server keeps the last update in seconds, so the local Calendar's milliseconds are
        // divided by 1000 before the comparison.
        assertEquals(activity.GetCurrentUserProfile().mLastUpdate.getTimeInMillis() / 1000,
                server.profile(EMAIL).getLong("c_last_update"));
    }

    @Test
    public void invitationsAreShownAndTheirAcceptAndRejectStoredOnTheServerAndInTheTable() {
        // Both invitations start as pending on the server, and the sync at start turns them into a
        // visible envelope on the dashboard.
        server.bindings(EMAIL).put(DANA, "PENDING");
        server.bindings(EMAIL).put(SAM, "PENDING");
        MainActivity activity = startLoggedIn().get();
        View envelope = shown(activity).getView().findViewById(R.id.invitation_envelop);
        assertEquals(View.VISIBLE, envelope.getVisibility());

        envelope.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, intent).setup().get();
        // Each button opens a confirm dialog. Its positive button sends the answer, and the
        // progress bar going away marks the end of the request before the next button is tried.
        for (int button : new int[] {R.id.btn_accept, R.id.btn_reject}) {
            invitation.findViewById(button).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> invitation.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        }
        assertEquals("BINDED", server.bindings(EMAIL).get(DANA));
        assertEquals("UNBINDED", server.bindings(EMAIL).get(SAM));

        invitation.findViewById(R.id.back).performClick();
        // The invitation screen's result is handed to the main screen by hand, since separately
        // built activities do not pass results to each other. With both invitations answered, no
        // inviter remains and the envelope hides.
        shadowOf(activity).receiveResult(intent, shadowOf(invitation).getResultCode(), shadowOf(invitation).getResultIntent());
        assertEquals(0, activity.getInvitingProfessional().size());
        assertEquals(View.GONE, envelope.getVisibility());
    }

    @Test
    public void logoutFromTheSettingsRevokesTheTokens() {
        MainActivity activity = startLoggedIn().get();
        // In settings, the login button logs out and starts the login screen.
        tap(activity, R.id.settings).getView().findViewById(R.id.btn_login).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The stored token is emptied, and the server no longer accepts the old one: a nonzero
        // request result marks the failed profile request.
        assertEquals("", AppPref.getLatestAccessToken());
        assertNotEquals(0, new HttpRequestManager(login).GetProfileWhenLogin(token).getRequestResult());
    }

    @Test
    public void aZeroWeightWithFatFromTheScaleIsReportedToTheServer() throws Exception {
        MainActivity activity = startLoggedIn().get();
        // The broadcast names the framework's action and extras as strings and carries a weight of
        // zero with a fat value.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.ralvinor.bleframework.SCALE_BODY_DETAIL_RESPONSE")
                        .putExtra("com.ralvinor.bleframework.EXTRA_WEIGHT_DATA", 0f)
                        .putExtra("com.ralvinor.bleframework.EXTRA_FAT_DATA", 21.5f));
        // one from the broadcast's handling, one before the reading is stored
        await(() -> server.debugMessages().size() == 2);
        // Every message must name the app, carry weight 0 and have a positive fat.
        for (JSONObject message : server.debugMessages()) {
            assertEquals("AndroidScaleApp", message.getString("app"));
            assertEquals(0, message.getDouble("weight"), 0);
            assertTrue(message.getDouble("fat") > 0);
        }
    }
}
