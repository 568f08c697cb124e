/*
 * Click listener that holds one DialpadView and, on each click, calls its onResetClick with the
 * clicked view. The dialpad stays referenced while the listener is registered.
 */
package app.callrecorder.adapter;

import android.view.View;

import com.ralroza.callrecorder.widget.DialpadView;

/**
 * Forwards reset button clicks to the dialpad view, passing the clicked view.
 */
public final class DialpadResetListener implements View.OnClickListener {
    public final DialpadView dialpadView;

    public DialpadResetListener(DialpadView dialpadView) {
        this.dialpadView = dialpadView;
    }

    @Override
    public final void onClick(View view) {
        this.dialpadView.onResetClick(view);
    }
}
