// Stand-in for FabSpeedDial (io.github.yavski:fab-speed-dial), not served by the registry: only the members this app calls.
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

/**
 * Listener with a default for every callback; the app overrides onMenuItemSelected only.
 */
public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
