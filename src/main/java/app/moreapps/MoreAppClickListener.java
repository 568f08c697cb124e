/*
 * Click handler bound to one list row; it passes that row's app to the adapter, which forwards it
 * to the item listener.
 */
package app.moreapps;

import android.view.View;

import app.model.MoreApp;

public final class MoreAppClickListener implements View.OnClickListener {
    public final MoreAppsAdapter adapter;
    public final MoreApp app;

    public MoreAppClickListener(MoreAppsAdapter adapter, MoreApp app) {
        this.adapter = adapter;
        this.app = app;
    }

    @Override
    public final void onClick(View view) {
        adapter.handleItemClick(app, view);
    }
}
