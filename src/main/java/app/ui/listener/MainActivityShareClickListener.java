/*
 * Click handler holding a MainActivity and forwarding each click, with its view, to shareApp on
 * that activity.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.MainActivity;

public final class MainActivityShareClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityShareClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.shareApp(view);
    }
}
