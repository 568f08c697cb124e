/*
 * Click handler holding a MainActivity and forwarding each click, with its view, to rateApp on
 * that activity.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.MainActivity;

public final class MainActivityRateClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;
    public MainActivityRateClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.rateApp(view);
    }
}
