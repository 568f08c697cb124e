/*
 * Forwards each click to the DialpadView it was built with by calling onBackspaceClick with the
 * clicked view.
 */
package app.callrecorder.adapter;

import android.view.View;

import com.ralroza.callrecorder.widget.DialpadView;

public final class DialpadBackspaceListener implements View.OnClickListener {
    public final DialpadView dialpadView;

    public DialpadBackspaceListener(DialpadView dialpadView) {
        this.dialpadView = dialpadView;
    }

    @Override
    public final void onClick(View view) {
        this.dialpadView.onBackspaceClick(view);
    }
}
