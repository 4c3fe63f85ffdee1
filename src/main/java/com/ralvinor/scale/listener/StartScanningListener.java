/*
 * Single-method callback that asks the implementer to start scanning.
 */
package com.ralvinor.scale.listener;

public interface StartScanningListener {
    void startScanning();
}
