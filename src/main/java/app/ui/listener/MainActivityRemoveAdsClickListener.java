/*
 * The same View object that was clicked reaches onRemoveAdsClick; a null activity given to the
 * constructor is accepted and only fails, with a NullPointerException, when a click arrives.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.MainActivity;

/**
 * Forwards clicks to onRemoveAdsClick and holds the activity while it stays registered.
 */
public final class MainActivityRemoveAdsClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityRemoveAdsClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.onRemoveAdsClick(view);
    }
}
