/*
 * Full-image popup that shows a picture from ModuleTwoData.imgUrl with a countdown label and a
 * close button. onCreate loads the bitmap synchronously on a ThreadManager worker thread. On the
 * UI thread it then sets the bitmap, makes the popup visible and starts a one-second countdown of
 * data.duration or 8 seconds, whose end calls dismiss. Tapping the image follows a non-empty link
 * and closes, while the close button sends the disable request for eligible messages and closes.
 * onShow does nothing because visibility and timing depend on the image load.
 */
package com.ym.weltero.zmx.module.msgcenter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.WebActivity;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.timer.handler.HandlerTaskTimer;
import com.ym.weltero.zmx.commons.timer.interfaces.Action;
import com.ym.weltero.zmx.commons.timer.interfaces.Consumer;
import com.ym.weltero.zmx.commons.util.ZmxJumper;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleTwoData;

import java.util.concurrent.TimeUnit;

/**
 * 模板2
 */
public class ModuleTwoPopupView extends AbstractPopupView<ModuleTwoData> {
    private ImageView mBigImage;
    private ImageView mClose;
    private TextView  mCountDown;
    private static final String TAG = "ModuleTwoPopupView";
    /**
     * Built at the start of onCreate, before the image finishes loading, so the click handlers and
     * onDismiss can always call cancel on it.
     */
    private HandlerTaskTimer.Builder mTimer;
    private static final int DEFALUT_COUNTDOWN_NUM = 8;

    public ModuleTwoPopupView(Context context, ModuleTwoData data) {
        super(context, data);
    }

    @Override
    public void onCreate() {
        // Created first: if it were assigned only inside the UI callback, a close tap or dismiss
        // before the image arrives would hit a null timer.
        mTimer = HandlerTaskTimer.getInstance().newBuilder();
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Picasso's get blocks until the image is downloaded and decoded, which is why
                    // this runs off the UI thread; view updates are posted back to THREAD_UI.
                    final Bitmap bitmap = Picasso.get().load(data.imgUrl).get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        ThreadManager.post(ThreadManager.THREAD_UI, new Runnable() {
                            @Override
                            public void run() {
                                mBigImage.setImageBitmap(bitmap);
                                // The popup becomes visible, and the countdown starts, only after
                                // the image is set. If loading throws, the catch below dismisses
                                // the popup; with no usable bitmap no countdown starts.
                                mView.setVisibility(View.VISIBLE);
                                int countDown = data.duration > 0? data.duration:DEFALUT_COUNTDOWN_NUM;
                                mTimer.period(1, TimeUnit.SECONDS) .takeWhile(countDown)
                                        .countDown()
                                        .tag(TAG)
                                        .accept(new Consumer<Long>() {//监听事件
                                            @Override
                                            public void accept(Long secondsLeft) throws Exception {
                                                // Each tick shows the seconds left with an S suffix,
                                                // so 8 seconds left reads 8S.
                                                mCountDown.setText(secondsLeft+"S");
                                            }
                                        }, new Action() {//监听结束
                                            @Override
                                            public void run() throws Exception {
                                                dismiss();
                                            }
                                        }).start();
                            }
                        });
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // No image to show: close the invisible popup instead of leaving it attached.
                    ThreadManager.post(ThreadManager.THREAD_UI, () -> dismiss());
                }
            }
        });


        mBigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty link makes the image tap do nothing.
                if (!TextUtils.isEmpty(data.link)) {
                    // Custom URLs go through ZmxJumper; other links leave stream media mode first
                    // and open in WebActivity, and the timer is then cancelled so its end action
                    // cannot dismiss a second time.
                    if (ZmxJumper.getInstance().isCustomUrl(data.link)) {
                        ZmxJumper.getInstance().start(mContext, data.link);
                        LogHelper.getInstance().d("popupMsg", "模板二， 自定义跳转：" + data.link);
                    } else {
                        DeviceInfoUtils.exitStreamMediaMode(mContext);
                        LogHelper.getInstance().d("popupMsg", "打开网址：" + data.link);
                        WebActivity.turnToUrl(mContext, data.link);
                    }
                    mTimer.cancel();
                    dismiss();
                }
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimer.cancel();
                checkAndSetMessageDisable();
                dismiss();
            }
        });
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDismiss() {
        // Cancelling here also covers dismissals that come from outside this class's own handlers.
        mTimer.cancel();
    }


    @Override
    public View createView() {
        // Only looks up the views; onCreate, called by the superclass right after, binds the data.
        View root = LayoutInflater.from(mContext).inflate(R.layout.layout_module_two, null, false);
        mBigImage = root.findViewById(R.id.ivBigPicture);
        mClose = root.findViewById(R.id.ivClose);
        mCountDown = root.findViewById(R.id.tvCountDown);
        return root;
    }
}
