/*
 * Click handler that captures a MainActivity, a TextInputLayout and an EditText at construction
 * and, on each click, passes all three plus the clicked view to onSecurityEmailConfirm.
 */
package app.ui.listener;

import android.view.View;
import android.widget.EditText;

import com.ralroza.callrecorder.activity.MainActivity;
import com.google.android.material.textfield.TextInputLayout;

public final class MainActivitySecurityEmailConfirmListener implements View.OnClickListener {
    public final MainActivity mainActivity;
    public final TextInputLayout inputLayout;
    public final EditText editText;

    /**
     * References are stored as given, so the same widget objects go to every call.
     */
    public MainActivitySecurityEmailConfirmListener(MainActivity mainActivity, TextInputLayout inputLayout, EditText editText) {
        this.mainActivity = mainActivity;
        this.inputLayout = inputLayout;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        mainActivity.onSecurityEmailConfirm(inputLayout, editText, view);
    }
}
