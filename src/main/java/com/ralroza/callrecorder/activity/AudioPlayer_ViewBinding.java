/*
 * Wires an AudioPlayer to its layout. The constructor finds the play/pause button, the seek bar,
 * the two time labels and the record-name label inside the given root view, stores them in the
 * player's fields, and sends button clicks to onBtnPlayPauseClicked(). unbind() undoes this once:
 * it nulls those fields and detaches the click listener, and a second call throws.
 */
package com.ralroza.callrecorder.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;

public class AudioPlayer_ViewBinding implements Unbinder {
    /**
     * unbind() sets this to null, and a null value here is how a repeated unbind() is detected.
     */
    private AudioPlayer target;

    /**
     * Kept only so unbind() can remove the click listener from the same button it was set on.
     */
    private View buttonView;

    @UiThread
    public AudioPlayer_ViewBinding(final AudioPlayer target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when R.id.mp_button is absent from source, and the quoted text
        // names in that error what needed the view. castView then throws if the view is not an
        // ImageView.
        view = Utils.findRequiredView(source, R.id.mp_button, "field 'mButton' and method 'onBtnPlayPauseClicked'");
        target.mButton = Utils.castView(view, R.id.mp_button, "field 'mButton'", ImageView.class);
        buttonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnPlayPauseClicked();
            }
        });
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.mp_seek_bar, "field 'mSeekBar'", SeekBar.class);
        target.mTimeCurrent = Utils.findRequiredViewAsType(source, R.id.mp_time_current, "field 'mTimeCurrent'", TextView.class);
        target.mTimeDuration = Utils.findRequiredViewAsType(source, R.id.mp_time_duration, "field 'mTimeDuration'", TextView.class);
        target.mRecordName = Utils.findRequiredViewAsType(source, R.id.record_name, "field 'mRecordName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AudioPlayer target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mButton = null;
        target.mSeekBar = null;
        target.mTimeCurrent = null;
        target.mTimeDuration = null;
        target.mRecordName = null;

        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
