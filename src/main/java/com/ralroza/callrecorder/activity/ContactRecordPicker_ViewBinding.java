/*
 * Binds a ContactRecordPicker's toolbar, empty text, list, progress bar and floating action button
 * to views found by id in the source layout, after the base binding has run. The button's click
 * goes to a listener built with this binding and the target. unbind undoes this: it clears each
 * field, removes the button's listener, then calls the base unbind last.
 */
package com.ralroza.callrecorder.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralroza.callrecorder.R;

public class ContactRecordPicker_ViewBinding extends BaseActivity_ViewBinding {

    private ContactRecordPicker target;
    /**
     * Kept apart from target.mFab so unbind can still reach the button and remove its listener
     * after that field is nulled.
     */
    private View fabView;

    @UiThread
    public ContactRecordPicker_ViewBinding(
            final ContactRecordPicker target,
            View source) {
        super(target, source);

        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLoadingLayout'", ProgressBar.class);
        // The button is looked up as a plain View first, so it can be stored in fabView and given
        // a listener, and is then cast for the typed field; the quoted description is used if the
        // id is missing.
        View fab = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClicked'");
        target.mFab = Utils.castView(fab, R.id.fab, "field 'mFab'", FloatingActionButton.class);
        this.fabView = fab;
        fab.setOnClickListener(new PickerClickListener(this, target));
    }

    @Override
    public void unbind() {
        ContactRecordPicker target = this.target;
        // A second unbind fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mEmptyLayout = null;
        target.mRecyclerView = null;
        target.mLoadingLayout = null;
        target.mFab = null;

        fabView.setOnClickListener(null);
        fabView = null;

        super.unbind();
    }
}
