/*
 * Lets MainActivity.clearEmailError run as a Runnable, for example posted to a Handler or view.
 * Every run passes the same TextInputLayout captured at construction.
 */
package app.ui.listener;

import com.ralroza.callrecorder.activity.MainActivity;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the email error on the captured layout whenever it is run.
 */
public final class ClearEmailErrorRunnable implements Runnable {
    public final TextInputLayout inputLayout;
    public ClearEmailErrorRunnable(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    @Override
    public final void run() {
        MainActivity.clearEmailError(inputLayout);
    }
}
