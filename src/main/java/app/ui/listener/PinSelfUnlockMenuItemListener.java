/*
 * Popup menu item callback that delegates to handleMenuItem on the PinSelfUnlock given at
 * construction.
 */
package app.ui.listener;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.ralroza.callrecorder.activity.PinSelfUnlock;

public final class PinSelfUnlockMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final PinSelfUnlock pinSelfUnlock;
    public PinSelfUnlockMenuItemListener(PinSelfUnlock pinSelfUnlock) {
        this.pinSelfUnlock = pinSelfUnlock;
    }

    @Override//PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The boolean is returned as is; PopupMenu treats true as the click having been handled.
        return pinSelfUnlock.handleMenuItem(menuItem);
    }
}
