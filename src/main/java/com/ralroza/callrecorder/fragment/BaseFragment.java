/*
 * Base for fragments whose views come from a layout id. onCreateView inflates getLayoutId(), binds
 * the annotated fields through ButterKnife and keeps the returned Unbinder; onViewCreated then
 * calls setupViews(), and onDestroyView releases the bindings. Both creation callbacks are final,
 * so subclasses customise only through the two abstract methods.
 */
package com.ralroza.callrecorder.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;

    @Override
    @NonNull
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews() runs after the bind in onCreateView, so bound fields are already set when
        // subclasses use them.
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onCreateView having set unbinder. The bound fields are nulled here while the
        // fragment object itself may live on.
        unbinder.unbind();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void setupViews();
}
