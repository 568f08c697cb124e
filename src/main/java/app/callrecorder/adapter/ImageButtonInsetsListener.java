/*
 * Hands the insets dispatched to a view to the CustomImageButton's onWindowInsetsApplied, and
 * returns that method's insets unchanged as this listener's result.
 */
package app.callrecorder.adapter;

import android.view.View;
import android.view.WindowInsets;

import com.ralroza.callrecorder.widget.CustomImageButton;

public final class ImageButtonInsetsListener implements View.OnApplyWindowInsetsListener {
    public final CustomImageButton button;

    public ImageButtonInsetsListener(CustomImageButton button) {
        this.button = button;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return this.button.onWindowInsetsApplied(view, windowInsets);
    }
}
