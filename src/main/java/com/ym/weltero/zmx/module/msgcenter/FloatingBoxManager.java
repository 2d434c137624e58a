package com.ym.weltero.zmx.module.msgcenter;

import android.content.Context;
import android.view.WindowManager;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.module.msgcenter.view.AbstractPopupView;

/**
 * Shows at most one popup window at a time through WindowManager.
 */
public class FloatingBoxManager {

    private AbstractPopupView mCurentShowPopupView;
    private Context mContext;

    WindowManager mWindowManager;


    private FloatingBoxManager() {
    }

    private static class Holder {
        private static final FloatingBoxManager instance = new FloatingBoxManager();
    }

    public static FloatingBoxManager getInstance() {
        return Holder.instance;
    }

    /**
     * Must be called before show. If the service lookup throws, mWindowManager stays null and both
     * show and dismiss return false.
     */
    public void init(Context context) {
        mContext = context;
        try {
            mWindowManager = (WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE));
        } catch (Exception e) {
        }
    }


    /**
     * 显示。注：同一时间只显示一条消息，其他消息不显示
     *
     * @param floatingBoxView 悬浮框，具体悬浮呈现形式在实现类中定制
     * @return 是否显示成功
     */
    public boolean show(AbstractPopupView floatingBoxView) {
        // While a popup is showing, a new one is refused, not queued.
        if (mCurentShowPopupView != null || floatingBoxView == null) {
            // 当前正在展示消息，这条消息不展示
            LogHelper.getInstance().d("popupMsg", "当前正在展示消息，这条消息不展示");
            return false;
        }

        if (mWindowManager != null && floatingBoxView.getParams() != null && floatingBoxView.getView() != null) {
            mCurentShowPopupView = floatingBoxView;
            try {
                mWindowManager.addView(mCurentShowPopupView.getView(), mCurentShowPopupView.getParams());
            } catch (RuntimeException e) {
                // The window manager refused the window (e.g. no overlay permission): nothing
                // shows, so the slot stays free for the next popup.
                mCurentShowPopupView = null;
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean dismiss(AbstractPopupView floatingBoxView) {
        // Only the popup on show is removed: a refused one was never added, and its slot belongs
        // to the popup on show.
        if (floatingBoxView != null && floatingBoxView == mCurentShowPopupView && mWindowManager != null && floatingBoxView.getView() != null) {
            mWindowManager.removeView(floatingBoxView.getView());
            mCurentShowPopupView = null;
            return true;
        } else {
            return false;
        }
    }

    public void dismissCurrentPopupView() {
        if (mCurentShowPopupView != null) {
            dismiss(mCurentShowPopupView);
            LogHelper.getInstance().d("popupMsg", "acc off，当前还有悬浮广告还在显示，关闭当前正在显示的广告");
        }
    }
}
