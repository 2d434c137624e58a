/*
 * Gives subclasses one fixed start-up path: they supply a layout id, bind their views from the
 * inflated root, then do setup once the view exists. The root is inflated without being attached,
 * and onActivityCreate is driven from onViewCreated, so it runs each time the fragment's view is
 * recreated, for example on return from the back stack.
 */
package com.ym.weltero.zmx.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Order: the layout is inflated and handed to initView, then onActivityCreate runs once the view
 * is attached to its activity.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching it here as well would give the view two parents.
        View rootView = inflater.inflate(getLayoutRes(), container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onActivityCreate();
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void initView(View rootView);

    protected abstract void onActivityCreate();
}
