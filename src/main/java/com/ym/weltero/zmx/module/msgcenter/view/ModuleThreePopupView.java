/*
 * Small card popup in the bottom-left corner that shows an icon, a title and a description from
 * ModuleThreeData. onCreate runs during construction: it binds the data, wires the clicks and
 * starts a one-second countdown of data.duration ticks, or 8 when duration is not positive. The
 * three close paths here all play the exit animation, whose end calls dismiss: countdown end,
 * tapping the card when it has a link, and the close button. onDismiss cancels the timer again,
 * and onShow only plays the enter animation.
 */
package com.ym.weltero.zmx.module.msgcenter.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.WebActivity;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.timer.handler.HandlerTaskTimer;
import com.ym.weltero.zmx.commons.timer.interfaces.Action;
import com.ym.weltero.zmx.commons.timer.interfaces.Consumer;
import com.ym.weltero.zmx.commons.util.ZmxJumper;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleThreeData;

import java.util.concurrent.TimeUnit;

/**
 * 模板3
 */
public class ModuleThreePopupView extends AbstractPopupView<ModuleThreeData> {
    private static final String TAG = "ModuleThreePopupView";
    private LinearLayout mContainer;
    private ImageView mLeftImg;
    private ImageView mRightClose;
    private TextView mTitle;
    private TextView mContent;
    /**
     * Created in onCreate and cancelled on each close path.
     */
    private HandlerTaskTimer.Builder mTimer;
    /**
     * Fallback countdown length in seconds, used when data.duration is zero or negative.
     */
    private static final int DEFALUT_COUNTDOWN_NUM = 8;

    public ModuleThreePopupView(Context context, ModuleThreeData data) {
        super(context, data);
    }


    @Override
    public void onCreate() {
        // Picasso loads asynchronously into the view, so the card can appear before its icon does.
        Picasso.get().load(data.iconUrl).into(mLeftImg);
        // For example, a duration of 5 gives a 5-second countdown and a duration of 0 gives 8.
        int countDown = data.duration > 0 ? data.duration : DEFALUT_COUNTDOWN_NUM;
        mTitle.setText(data.title);
        mContent.setText(data.desc);

        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps do nothing when link is empty; the card then closes only by timer or by the
                // close button.
                if (!TextUtils.isEmpty(data.link)) {
                    // Custom URLs are routed through ZmxJumper; any other link leaves stream media
                    // mode first and opens in WebActivity.
                    if (ZmxJumper.getInstance().isCustomUrl(data.link)) {
                        LogHelper.getInstance().d("popupMsg", "模板三，自定义跳转：" + data.link);
                        ZmxJumper.getInstance().start(mContext, data.link);
                    } else {
                        DeviceInfoUtils.exitStreamMediaMode(mContext);
                        LogHelper.getInstance().d("popupMsg", "打开网址：" + data.link);
                        WebActivity.turnToUrl(mContext, data.link);
                    }
                    // Cancelling before the exit animation stops the timer's end action from
                    // starting a second exit animation.
                    mTimer.cancel();
                    showOutAnim();
                }
            }
        });

        mTimer = HandlerTaskTimer.getInstance().newBuilder();
        // The timer starts here, at construction, not in onShow. The per-tick consumer is empty
        // because this layout shows no countdown text.
        mTimer.period(1, TimeUnit.SECONDS)
                .takeWhile(countDown)
                .countDown()
                .tag(TAG)
                .accept(new Consumer<Long>() {//监听事件
                    @Override
                    public void accept(Long secondsLeft) throws Exception {

                    }
                }, new Action() {//监听结束
                    @Override
                    public void run() throws Exception {
                        showOutAnim();
                    }
                })
                .start();

        // Close cancels the timer, sends the disable request for eligible messages, then animates
        // out.
        mRightClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.getInstance().d("popupMsg", "关闭模版3，configId：" + data.configId);
                mTimer.cancel();
                checkAndSetMessageDisable();
                showOutAnim();
            }
        });
    }

    @Override
    public void onShow() {
        showInAnim();
    }

    private void showInAnim() {
        mContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.module_three_in_anim));
    }

    /**
     * dismiss is deferred to onAnimationEnd so the view stays attached while the exit animation
     * plays.
     */
    private void showOutAnim() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.module_three_out_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContainer.startAnimation(animation);
    }

    @Override
    public void onDismiss() {
        mTimer.cancel();
    }

    @Override
    public WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        // 类型：TYPE_SYSTEM_ALERT receives touches (SYSTEM_ALERT_WINDOW); a system overlay gets none
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.format = PixelFormat.RGBA_8888;
        // 左下角显示
        mParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // 不可聚焦
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // 窗口的宽高
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        mParams.x = 20;
        mParams.y = 20;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        return mParams;
    }


    /**
     * Only looks up the views; data binding happens in onCreate, which the superclass calls right
     * after this.
     */
    @Override
    public View createView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.layout_module_three, null, false);
        mLeftImg = root.findViewById(R.id.ivLeftImg);
        mRightClose = root.findViewById(R.id.ivRightClose);
        mTitle = root.findViewById(R.id.tvTitle);
        mContainer = root.findViewById(R.id.llContainer);
        mContent = root.findViewById(R.id.tvContent);
        return root;
    }
}
