/*
 * Base for message-center popup windows that each wrap one data item of type T. The constructor
 * stores the context and data, then builds the view through the subclass hooks createView and
 * onCreate. show and dismiss ask FloatingBoxManager to add or remove the popup. Only when that
 * call returns true do they run the subclass onShow or onDismiss hook, plus the read-status report
 * or the dismiss listener. getParams supplies the window layout, which subclasses override, and
 * their close buttons call checkAndSetMessageDisable to send a disable request for the message's
 * configId.
 */
package com.ym.weltero.zmx.module.msgcenter.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMsgCenter;
import com.ym.weltero.zmx.commons.http.callback.CallbackHandler;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.module.msgcenter.FloatingBoxManager;
import com.ym.weltero.zmx.module.msgcenter.MessageHandler;
import com.ym.weltero.zmx.module.msgcenter.data.AbstractModuleData;

import java.util.ArrayList;

/**
 * 模板窗口父类
 */
public abstract class AbstractPopupView<T extends AbstractModuleData> {
    protected View mView;
    protected T data;
    protected Context mContext;
    private PopupMenu.OnDismissListener onDismissListener;

    /**
     * data and context are assigned before init so createView and onCreate can read them; both
     * hooks therefore run inside this constructor, before any subclass field initializers run.
     */
    public AbstractPopupView(Context context, T data) {
        this.data = data;
        this.mContext = context;
        init();
    }

    /**
     * createView runs before onCreate so onCreate can use the views it stores. Because this runs
     * from the superclass constructor, subclass fields set in these hooks must not have their own
     * initializers, or those initializers would overwrite them afterwards.
     */
    public void init() {
        mView = createView();
        onCreate();
    }

    public T getData() {
        return data;
    }

    public View getView() {
        return mView;
    }

    public void setOnDismissListener(PopupMenu.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Default layout is a full-screen window anchored at the top-left that also watches touches
     * outside itself; each subclass here replaces it with its own sizing.
     */
    public WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        // 类型：TYPE_SYSTEM_ALERT receives touches (SYSTEM_ALERT_WINDOW); a system overlay gets none
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.format = PixelFormat.RGBA_8888;
        // 左上角的坐标，设置为0，0
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // 窗口的宽高
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.x = 0;
        mParams.y = 0;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        return mParams;
    }

    /**
     * onShow and the read report run only when the manager accepted the popup, so a refused show
     * has no side effects.
     */
    public void show() {
        if (FloatingBoxManager.getInstance().show(this)) {
            onShow();
            notifyMessageReadStatus();
        }
    }

    /**
     * The listener receives null because no PopupMenu exists here; the PopupMenu interface is used
     * only as a callback type.
     */
    public void dismiss() {
        if (FloatingBoxManager.getInstance().dismiss(this)) {
            onDismiss();
            if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
            }
        }
    }

    /**
     * Reports the single configId as read only when read is 0, so an already-read message sends
     * nothing; null data or an empty configId skips it entirely.
     */
    public void notifyMessageReadStatus() {
        if (getData() == null || TextUtils.isEmpty(getData().configId)) {
            return;
        }
        ArrayList<String> msgIds = new ArrayList<>();
        msgIds.add(getData().configId);
        if (getData().read == 0) {
           MessageHandler.getInstance().setMessageReadStatus(mContext, msgIds);
        }
    }

    /**
     * The request is enqueued asynchronously and its success or failure is only logged, so callers
     * close the popup without waiting for the outcome.
     */
    public void checkAndSetMessageDisable(){
        if (getData() == null || TextUtils.isEmpty(getData().configId)) {
            return;
        }
        // 仅违章或年检消息可禁用
        if (getData().eventCode == 500 || getData().eventCode == 400) {
            LogHelper.getInstance().d("popupMsg", "禁用当条违章或者是年检消息:" + getData().configId);
            String imei = DeviceInfoUtils.getIMEI(mContext);
            // The request body carries the device IMEI and the configId.
            RestApi.getInstance().create(ApiMsgCenter.class)
                    .setDisableMessage(
                            new HttpRequestParameters(ApiMsgCenter.PARAMS_DISABLE_MESSAGE_STATUS, imei, getData().configId).toString(),
                            InterfaceParameters.TRANS_PARAM_V)
                    .enqueue(new CallbackHandler<BaseResponse>() {
                        @Override
                        protected void onSuccess(@NonNull BaseResponse baseResponse) {
                            LogHelper.getInstance().d("popupMsg", "禁用当条违章或者是年检消息成功");
                        }

                        @Override
                        protected void onFailure(String errCode, String msg) {
                            super.onFailure(errCode, msg);
                            LogHelper.getInstance().d("popupMsg", "禁用当条违章或者是年检消息失败：" + msg);
                        }
                    });
        }
    }


    public abstract View createView();

    public abstract void onCreate();

    public abstract void onShow();

    public abstract void onDismiss();
}
