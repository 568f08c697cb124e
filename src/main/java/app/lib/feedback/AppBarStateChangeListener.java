/*
 * Base listener for collapsing app bars. AppBarLayout calls onOffsetChanged on each scroll, and
 * subclasses implement onStateChanged to react only at state transitions, with currentState
 * remembering the last one.
 */
package app.lib.feedback;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns AppBarLayout offsets into states: 0 expanded, 1 collapsed, 2 in between. onStateChanged
 * runs only when the state differs from the last one reported.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public static final int EXPANDED = 0;
    public static final int COLLAPSED = 1;
    public static final int IDLE = 2;

    /**
     * Starts as IDLE, so the first offset at either end is reported.
     */
    public int currentState = IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int state;
        // Offsets are zero or negative. With a scroll range of 300, 0 gives EXPANDED, -300 or
        // beyond gives COLLAPSED, and -150 gives IDLE. Zero is checked first, so a bar that cannot
        // scroll reads as EXPANDED.
        if (verticalOffset == 0) {
            state = EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = COLLAPSED;
        } else {
            state = IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, int state);
}
