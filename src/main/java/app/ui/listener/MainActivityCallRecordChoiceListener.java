/*
 * Bridges MaterialChoicePreference's choice callback to MainActivity, for use with
 * setOnInputListener; the preference has already stored the value and updated its summary before
 * this listener runs.
 */
package app.ui.listener;

import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.mp.MaterialChoicePreference;

/**
 * Passes the selected value string unchanged to onPreferenceSelected and holds the activity while
 * registered.
 */
public final class MainActivityCallRecordChoiceListener implements MaterialChoicePreference.OnChoiceSelectedListener {
    public final MainActivity mainActivity;

    public MainActivityCallRecordChoiceListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onChoiceSelected(String value) {
        mainActivity.onPreferenceSelected(value);
    }
}
