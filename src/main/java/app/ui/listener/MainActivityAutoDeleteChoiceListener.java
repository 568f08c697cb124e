/*
 * Routes a dialog's clicks to MainActivity, with the activity and list held in final fields set
 * once, so every click reaches the same activity with the same raw, untyped List, and changes made
 * to that list elsewhere are seen by the callback.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.ralroza.callrecorder.activity.MainActivity;

import java.util.List;

/**
 * Passes the captured list by reference, together with the dialog and which, to
 * onAutoDeleteChosen.
 */
public final class MainActivityAutoDeleteChoiceListener implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;
    public final List items;

    public MainActivityAutoDeleteChoiceListener(MainActivity mainActivity, List items) {
        this.mainActivity = mainActivity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mainActivity.onAutoDeleteChosen(items, dialog, which);
    }
}
