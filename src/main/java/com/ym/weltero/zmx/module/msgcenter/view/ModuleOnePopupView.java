/*
 * Top-of-screen banner popup that shows an icon and a title from ModuleOneData. onShow schedules
 * an automatic dismiss after data.duration seconds on the icon view. It also starts the icon as a
 * looping Lottie animation loaded from iconUrl, with a Picasso image as fallback, and sends a
 * text-to-speech broadcast when audible is 1. The close button cancels the pending dismiss, sends
 * the disable request for eligible messages, and dismisses, and onDismiss stops the animation.
 */
package com.ym.weltero.zmx.module.msgcenter.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.squareup.picasso.Picasso;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.commons.BroadcastSender;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleOneData;

/**
 * 模板1
 */
public class ModuleOnePopupView extends AbstractPopupView<ModuleOneData> {
    private LottieAnimationView ivStoreRemindIcon;//图标
    /**
     * Kept in a field so the same instance can be posted and later removed with removeCallbacks.
     */
    private Runnable dismissRunnable = this::dismiss;//窗口关闭 runnable

    public ModuleOnePopupView(Context context, ModuleOneData data) {
        super(context, data);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onShow() {
        try {
            // Seconds are widened to long milliseconds, so a duration of 5 gives a 5000 ms delay;
            // a zero or negative duration means no auto-dismiss.
            if (data.duration > 0) {
                ivStoreRemindIcon.postDelayed(dismissRunnable, data.duration * 1000L);
            }
            if (!TextUtils.isEmpty(data.iconUrl)) {
                // 动画加载失败时，改用Picasso加载图片
                ivStoreRemindIcon.setFailureListener(result -> Picasso.get().load(data.iconUrl).into(ivStoreRemindIcon));
                ivStoreRemindIcon.setAnimationFromUrl(data.iconUrl);
                ivStoreRemindIcon.setRepeatMode(ValueAnimator.RESTART);
                ivStoreRemindIcon.setRepeatCount(ValueAnimator.INFINITE);
                ivStoreRemindIcon.playAnimation();
            }
            // Speech is sent only when there is text and audible equals 1.
            if (!TextUtils.isEmpty(data.voiceWords) && data.audible == 1) {
                BroadcastSender.sendTTSBroadcast(mContext, data.voiceWords);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss() {
        //释放动画
        if (ivStoreRemindIcon != null) {
            ivStoreRemindIcon.setRepeatCount(0);
            ivStoreRemindIcon.pauseAnimation();
            ivStoreRemindIcon.clearAnimation();
        }
    }

    @Override
    public View createView() {
        // Called from the superclass constructor, so data is already set but dismissRunnable is
        // not yet; the click lambda reads it only when clicked, after construction has finished.
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_icon_title_bar, null);
        View rlStoreRemindParent = view.findViewById(R.id.rlStoreRemindParent);
        LinearLayout llStoreRemindTitle = view.findViewById(R.id.llStoreRemindTitle);
        llStoreRemindTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        rlStoreRemindParent.setBackgroundResource(R.drawable.shape_black_round8);
        TextView tvStoreRemindName= view.findViewById(R.id.tvStoreRemindName);
        ivStoreRemindIcon = view.findViewById(R.id.ivStoreRemindIcon);
        tvStoreRemindName.setText(data.iconName);
        // Removing the delayed runnable first keeps the timer from calling dismiss again after the
        // manual close.
        view.findViewById(R.id.ibStoreClose).setOnClickListener(v -> {
            checkAndSetMessageDisable();
            if (ivStoreRemindIcon != null) {
                ivStoreRemindIcon.removeCallbacks(dismissRunnable);
            }
            dismiss();
        });
        return view;
    }

    @Override
    public WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        // 类型：TYPE_SYSTEM_ALERT receives touches (SYSTEM_ALERT_WINDOW); a system overlay gets none
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.format = PixelFormat.TRANSLUCENT;
        // 顶部显示
        mParams.gravity = Gravity.TOP;
        // 不可聚焦
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 窗口的宽高
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.x = 0;
        mParams.y = 26;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        return mParams;
    }
}
