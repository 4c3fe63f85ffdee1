/*
 * Runs the sign-in screen. The email and password fields feed login, which asks HttpRequestManager
 * for a token, fetches the profile, and hands the profile and tokens to MainActivity. The
 * next-fragment extra read in onCreate is carried along, so a successful login and skip/back both
 * open MainActivity on that fragment. A NetworkManager is created on each resume and released in
 * onStop. Each resume also logs out when the stored latest user id is not 1. As
 * NetworkActivityListener, the activity exposes its two managers and itself to code that takes
 * that interface.
 */
package com.ralvinor.scale.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvinor.scale.R;
import com.ralvinor.scale.listener.NetworkActivityListener;
import com.ralvinor.scale.manager.HttpRequestManager;
import com.ralvinor.scale.manager.NetworkManager;
import com.ralvinor.scale.model.OAuthServerResponse;
import com.ralvinor.scale.model.ProfileData;
import com.ralvinor.scale.model.ResourceServerResponse;
import com.ralvinor.scale.util.AppPref;
import com.ralvinor.scale.util.Encryption;

public class LoginActivity extends Activity implements NetworkActivityListener{
    public static final String ARGUMENT_NEXT_FRAGMENT = "next_fragment";
    private NetworkManager mNetworkManager;
    private HttpRequestManager mHttpRequestManager;

    /**
     * Defaults to DashboardLive. onCreate overwrites it from the intent, and both onBackPressed
     * and a successful login pass its ordinal on to MainActivity.
     */
    private MainActivity.FragmentNavigation mSkipTargetFragment = MainActivity.FragmentNavigation.DashboardLive;

    private TextView tvSkip;
    private TextView tvSignUp;
    private TextView tvLogin;
    private TextView tvStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppPref.initContext(getApplicationContext());
        Intent intent = getIntent();
        // The extra is an enum ordinal, and a missing extra falls back to DashboardLive's ordinal,
        // 0. A value outside the enum's eight ordinals would throw ArrayIndexOutOfBoundsException,
        // so senders must pass ordinal() values.
        mSkipTargetFragment = MainActivity.FragmentNavigation.values()
                [intent.getIntExtra(ARGUMENT_NEXT_FRAGMENT, MainActivity.FragmentNavigation.DashboardLive.ordinal())];
        initButton();

        // Built in onCreate, before onResume can call logout or a click can call login; both
        // depend on it.
        mHttpRequestManager = new HttpRequestManager(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Releasing any earlier manager first keeps at most one NetworkManager alive across
        // repeated resumes.
        checkAndDeInitNetwork();
        initNetwork();
        // Any stored latest user id other than 1 triggers logout, which stores 1, so later resumes
        // skip this branch until another user id is saved.
        if(AppPref.getLatestUserId() != 1){
            logout();
        }
    }

    private void checkAndDeInitNetwork(){
        if(mNetworkManager != null){
            mNetworkManager.deInit();
            mNetworkManager = null;
        }
    }

    @Override
    public void onBackPressed(){
        // Returns to MainActivity with the remembered start fragment. finish() removes this
        // screen, so going back from MainActivity does not return here.
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(MainActivity.INTENT_EXTRA_START_FRAGMENT, mSkipTargetFragment.ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop(){
        super.onStop();
        checkAndDeInitNetwork();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private void initButton(){
        // Skip goes through onBackPressed, so both routes land on the same fragment.
        tvSkip = (TextView)findViewById(R.id.btn_skip);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View weight) {
                LoginActivity.this.onBackPressed();
            }
        });

        tvSignUp = (TextView)findViewById(R.id.btn_sign_up);
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View weight) {
                // Sign-up replaces this screen, and the next-fragment value is not forwarded to
                // it.
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        });

        tvLogin = (TextView)findViewById(R.id.btn_login);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editEmail = (EditText)findViewById(R.id.login_email);
                EditText editPW = (EditText)findViewById(R.id.login_password);
                String email = editEmail.getText().toString();
                // Only the Encryption.doEncryption result of the password is passed on. The email
                // goes exactly as typed, with no empty check before login.
                String pw = Encryption.doEncryption(editPW.getText().toString());
                LoginActivity.this.login(email, pw);
            }
        });

        tvStore = (TextView)findViewById(R.id.btn_store);
        tvStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store page in a viewer app. EXTRA_APPLICATION_ID lets a browser reuse
                // one window for repeated launches from this package.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/store/"));
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                startActivity(intent);
            }
        });

    }

    @Override
    public void ForceLogout() {

    }

    @Override
    public Activity getParentActivity() {
        return this;
    }

    private void logout(){
        // Revokes the stored tokens first, because the following lines overwrite them. It then
        // stores user id 1 and empty access and refresh tokens.
        mHttpRequestManager.RevokeToken(AppPref.getLatestAccessToken(), AppPref.getLatestRefreshToken());
        AppPref.setLatestUserId(1);
        AppPref.setLatestAccessToken("");
        AppPref.setLatestRefreshToken("");
    }

    private void login(String email, String pw){
        // GetToken returns its response directly. Its request result code picks the success path
        // (0) or one of the error toasts below.
        OAuthServerResponse response = mHttpRequestManager.GetToken(email, pw);
        int request_result = response.getRequestResult();
        // 0 means the request succeeded
        if(request_result == 0){
            // Starts as an empty ProfileData, so MainActivity still receives a profile object when
            // the profile fetch returns a nonzero result.
            ProfileData profile_for_start = new ProfileData();
            ResourceServerResponse response2 = mHttpRequestManager.GetProfileWhenLogin(response.getAccessToken());
            if(response2.getRequestResult() == 0) {
                    profile_for_start = response2.getProfile();
            }
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The start fragment goes in as a plain extra and the profile and tokens go in a
            // bundle. putExtras merges both into the one extras bundle that MainActivity.onCreate
            // reads.
            intent.putExtra(MainActivity.INTENT_EXTRA_START_FRAGMENT, mSkipTargetFragment.ordinal());
            Bundle bundle = new Bundle();
            bundle.putSerializable(MainActivity.INTENT_EXTRA_PROFILE, profile_for_start);
            bundle.putString(MainActivity.INTENT_EXTRA_ACCESS_TOKEN, response.getAccessToken());
            bundle.putString(MainActivity.INTENT_EXTRA_REFRESH_TOKEN, response.getRefreshToken());
            intent.putExtras(bundle);
            LoginActivity.this.startActivity(intent);
            LoginActivity.this.finish();
        }else{
            // Codes 105, 600 and 601 each get their own message. Every other nonzero code is
            // reported as a wrong password.
            switch(request_result){
                case 105:
                    Toast.makeText(LoginActivity.this, R.string.login_msg_user_not_exist,
                            Toast.LENGTH_LONG).show();
                    break;
                case 600:
                    Toast.makeText(LoginActivity.this, R.string.login_msg_connect_network_fail,
                            Toast.LENGTH_LONG).show();
                    break;
                case 601:
                    Toast.makeText(LoginActivity.this, R.string.login_msg_connect_to_server_fail,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(LoginActivity.this, R.string.login_msg_wrong_password,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private void initNetwork(){
        // Rebuilt on every resume. checkAndDeInitNetwork releases it on the next resume or in
        // onStop.
        mNetworkManager = NetworkManager.newInstance(LoginActivity.this);
    }

    @Override
    public NetworkManager getNetworkManager() { return mNetworkManager; }

    @Override
    public HttpRequestManager getHttpRequestManager() { return mHttpRequestManager; }
}
