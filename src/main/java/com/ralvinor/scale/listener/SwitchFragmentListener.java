/*
 * Asks the implementer to switch to the given MainActivity fragment target.
 */
package com.ralvinor.scale.listener;

import com.ralvinor.scale.activity.MainActivity;

public interface SwitchFragmentListener {
    void SwitchFragmentListener( MainActivity.FragmentNavigation _WhichFragment );
}
