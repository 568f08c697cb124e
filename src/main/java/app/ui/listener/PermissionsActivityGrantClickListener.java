/*
 * Nothing is checked at construction: the final reference is used as given, so a null activity
 * fails only when the first click reaches onGrantPermissionsClick; the view passes through
 * unchanged.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.PermissionsActivity;

/**
 * Forwards clicks to onGrantPermissionsClick and holds the activity for as long as it stays
 * registered.
 */
public final class PermissionsActivityGrantClickListener implements View.OnClickListener {
    public final PermissionsActivity permissionsActivity;

    public PermissionsActivityGrantClickListener(PermissionsActivity permissionsActivity) {
        this.permissionsActivity = permissionsActivity;
    }

    @Override
    public final void onClick(View view) {
        permissionsActivity.onGrantPermissionsClick(view);
    }
}
