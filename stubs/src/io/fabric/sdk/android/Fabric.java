package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric crash-reporting service (not served by any registry): starts no kit
 * and sends nothing.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
