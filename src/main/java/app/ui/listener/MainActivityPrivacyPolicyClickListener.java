/*
 * Click handler holding a MainActivity and forwarding each click, with its view, to
 * openPrivacyPolicy on that activity instance.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.MainActivity;

public final class MainActivityPrivacyPolicyClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityPrivacyPolicyClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.openPrivacyPolicy(view);
    }
}
