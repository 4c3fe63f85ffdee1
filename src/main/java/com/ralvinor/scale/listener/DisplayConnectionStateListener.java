/*
 * Callback that BleManager gives connection-state changes to, but only after it reports ready.
 */
package com.ralvinor.scale.listener;

import com.ralvinor.scale.manager.BleManager;

public interface DisplayConnectionStateListener {

    boolean isReady();
    void updateConnectionState( BleManager.ConnectionState connectionState );
}
