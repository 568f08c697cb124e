/*
 * Routes the insets dispatched to a view to CustomImageView.applyTopPadding and returns its
 * insets, so the image view decides the padding and what it passes on.
 */
package app.callrecorder.adapter;

import android.view.View;
import android.view.WindowInsets;

import com.ralroza.callrecorder.widget.CustomImageView;

public final class ImageViewInsetsListener implements View.OnApplyWindowInsetsListener {
    public final CustomImageView imageView;

    public ImageViewInsetsListener(CustomImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        return this.imageView.applyTopPadding(view, windowInsets);
    }
}
