/*
 * Shows a small overlay at the left edge, vertically centred, that plays a named Lottie animation
 * and removes itself when the animation ends or is cancelled. One lazily created instance holds
 * the overlay in mRootView, so each call first removes any overlay still showing before adding a
 * new one. All window work runs in a task posted to ThreadManager.THREAD_UI, and exceptions raised
 * there are caught inside the task rather than reaching the caller.
 */
package com.ym.weltero.zmx.commons;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.ym.weltero.zmx.R;

public class FloatingWindowManager {
    private static FloatingWindowManager instance;
    WindowManager mWindowManager;
    private LayoutInflater mFlater;
    /**
     * The attached overlay, or null once the animation listener has removed it; this is what the
     * next call checks.
     */
    View mRootView;

    private WindowManager.LayoutParams mParams;

    private FloatingWindowManager() {
    }

    public static FloatingWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        return instance;
    }

    /**
     * Returns at once; the overlay appears when the posted task runs, and lottieFileName goes to
     * setAnimation as the animation file name.
     */
    public void abnormalDriving(Context context, String lottieFileName) {
        ThreadManager.post(ThreadManager.THREAD_UI, () -> {
            try {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (mRootView != null) {
                    mWindowManager.removeView(mRootView);
                }
                mFlater = LayoutInflater.from(context);
                // No parent, since the view is attached straight to the window manager.
                mRootView = mFlater.inflate(R.layout.view_abnormal_driving, null);
                LottieAnimationView lavIcon = mRootView.findViewById(R.id.lavViewAbnormalIcon);
                lavIcon.setFailureListener(new LottieListener<Throwable>() {
                    @Override
                    public void onResult(Throwable result) {

                    }
                });
                lavIcon.setAnimation(lottieFileName);
                lavIcon.playAnimation();

                mParams = new WindowManager.LayoutParams();
                mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                mParams.format = PixelFormat.RGBA_8888;
                mParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                mParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // Window sizes are in pixels, so the icon is 60 by 60 pixels at any density.
                mParams.height = 60;
                mParams.x = 0;
                mParams.y = 0;
                mParams.width = 60;
                mWindowManager.addView(mRootView, mParams);
                // 动画结束或取消后移除悬浮窗
                lavIcon.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the field after removal lets the next call skip removeView for
                        // this view.
                        if (mRootView != null) mWindowManager.removeView(mRootView);
                        mRootView = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (mRootView != null) mWindowManager.removeView(mRootView);
                        mRootView = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } catch (Exception e) {
            }
        });
    }


}
