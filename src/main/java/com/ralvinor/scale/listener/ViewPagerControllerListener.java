/*
 * Returns the implementer's ViewPager to whoever needs to control it.
 */
package com.ralvinor.scale.listener;

import android.support.v4.view.ViewPager;

public interface ViewPagerControllerListener {
    ViewPager getPagerController();
}
