/*
 * Gives network code the network and HTTP request managers and the hosting activity, and lets it
 * force a logout.
 */
package com.ralvinor.scale.listener;

import android.app.Activity;

import com.ralvinor.scale.manager.HttpRequestManager;
import com.ralvinor.scale.manager.NetworkManager;

public interface NetworkActivityListener {
    NetworkManager getNetworkManager();
    void ForceLogout();
    HttpRequestManager getHttpRequestManager();
    Activity getParentActivity();
}
