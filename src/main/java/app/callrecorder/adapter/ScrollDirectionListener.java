/*
 * Turns scroll deltas into one-shot events: while isVisible, positive dy accumulates and once past
 * 100 fires onScrollUp and clears isVisible; while hidden, negative dy past -50 fires
 * onScrollDown. The check runs before the current dy is added.
 */
package app.callrecorder.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A helper class to listen up and down scroll changes
 */
public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {
    public int scrollDistance = 0;
    public boolean isVisible = true;

    public abstract void onScrollDown();

    public abstract void onScrollUp();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (isVisible && scrollDistance > 100f) {
            onScrollUp();
            scrollDistance = 0;
            isVisible = false;
        } else if (!isVisible && scrollDistance < -50f) {
            onScrollDown();
            scrollDistance = 0;
            isVisible = true;
        }
        // Only movement toward flipping the state counts; dy 60 then 50 gives 110, firing on the
        // next callback.
        if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
            scrollDistance += dy;
        }
    }
}
