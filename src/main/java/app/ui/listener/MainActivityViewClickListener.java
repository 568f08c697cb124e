package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.MainActivity;

/**
 * Forwards clicks to onRemoveAdsClick and holds the activity while it stays registered.
 */
public final class MainActivityViewClickListener implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainActivityViewClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.onRemoveAdsClick(view);
    }
}
