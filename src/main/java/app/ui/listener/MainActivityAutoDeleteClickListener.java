/*
 * Click handler holding a MainActivity and forwarding each click, with its view, to
 * showAutoDeleteDialog on that activity instance.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.MainActivity;

public final class MainActivityAutoDeleteClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityAutoDeleteClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.showAutoDeleteDialog(view);
    }
}
