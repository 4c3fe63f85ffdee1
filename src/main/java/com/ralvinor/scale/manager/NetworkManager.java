/*
 * Keeps a connected or not-connected flag for an activity. The flag is read once in newInstance
 * and again on each connectivity broadcast for as long as the receiver is registered. It is
 * volatile because the receiver writes it on the main thread while request threads read it.
 */
package com.ralvinor.scale.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity while its activity is visible (newInstance to deInit). HttpRequestManager
 * asks it before each request and answers 600 at once when there is no network.
 */
public class NetworkManager {
    private Activity mActivity;
    private volatile boolean mIsConnected;

    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConnectionState();
        }
    };

    private NetworkManager(Activity activity) {
        mActivity = activity;
    }

    public static NetworkManager newInstance(Activity activity) {
        NetworkManager networkManager = new NetworkManager(activity);
        // The state is read before the receiver is registered, so isConnected() is valid as soon
        // as the instance is returned.
        networkManager.updateConnectionState();
        activity.registerReceiver(networkManager.mConnectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return networkManager;
    }

    public void deInit() {
        // Must follow exactly one newInstance. After it, the flag keeps its last value and no
        // longer changes.
        mActivity.unregisterReceiver(mConnectivityReceiver);
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    private void updateConnectionState() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        mIsConnected = networkInfo != null && networkInfo.isConnected();
    }
}
