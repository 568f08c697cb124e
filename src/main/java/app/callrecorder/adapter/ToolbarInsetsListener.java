/*
 * Routes the insets dispatched to a view to CustomToolbar.applyTopMargin and returns that method's
 * result, so the toolbar sets its margin and decides what insets go on.
 */
package app.callrecorder.adapter;

import android.view.View;
import android.view.WindowInsets;

import com.ralroza.callrecorder.widget.CustomToolbar;

public final class ToolbarInsetsListener implements View.OnApplyWindowInsetsListener {
    public final CustomToolbar toolbar;

    public ToolbarInsetsListener(CustomToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return this.toolbar.applyTopMargin(view, windowInsets);
    }
}
