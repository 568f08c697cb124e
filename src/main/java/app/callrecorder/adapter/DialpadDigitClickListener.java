/*
 * Forwards each click to the DialpadView it was built with by calling onDigitClick with the
 * clicked view, which tells the keys apart.
 */
package app.callrecorder.adapter;

import android.view.View;

import com.ralroza.callrecorder.widget.DialpadView;

public final class DialpadDigitClickListener implements View.OnClickListener {
    public final DialpadView dialpadView;

    public DialpadDigitClickListener(DialpadView dialpadView) {
        this.dialpadView = dialpadView;
    }

    @Override
    public final void onClick(View view) {
        this.dialpadView.onDigitClick(view);
    }
}
