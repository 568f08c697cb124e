/*
 * Click handler that keeps a MainActivity reference and forwards each click, with the clicked
 * view, to that activity's onAccessibilityGuideClick method.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.MainActivity;

public final class MainActivityAccessibilityGuideClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityAccessibilityGuideClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.onAccessibilityGuideClick(view);
    }
}
