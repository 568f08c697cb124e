/*
 * Button listener for a MainActivity dialog. The which value tells onAccessibilityGuideOk which
 * button was pressed, such as DialogInterface.BUTTON_POSITIVE, so one instance can serve several
 * buttons.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.MainActivity;

/**
 * Passes both the dialog and the which value to onAccessibilityGuideOk without changing them.
 */
public final class MainActivityAccessibilityGuideOkListener implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityAccessibilityGuideOkListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mainActivity.onAccessibilityGuideOk(dialog, which);
    }
}
