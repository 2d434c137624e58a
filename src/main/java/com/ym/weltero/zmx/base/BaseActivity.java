package com.ym.weltero.zmx.base;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Fixes the creation order for subclasses: beforeLayoutInflated, then setContentView only when
 * getLayoutRes is non-zero, then onCreateInit, then onBindData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeLayoutInflated();
        if (getLayoutRes() != 0) {
            setContentView(getLayoutRes());
        }
        onCreateInit();
        onBindData();
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    protected void beforeLayoutInflated() {
    }

    protected abstract void onCreateInit();

    protected abstract void onBindData();
}
