/*
 * Turns a message-center item into its on-screen form and reports items as read to the server.
 * showMessage chooses by viewType. A POI item with a poi value opens the POI list activity instead
 * of a popup. Other known types get a popup that is shown at once and returned, so the caller can
 * dismiss it later. init must be called first, because the stored Context is what the views and
 * the activity start receive.
 */
package com.ym.weltero.zmx.module.msgcenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMsgCenter;
import com.ym.weltero.zmx.commons.http.callback.CallbackHandler;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.module.msgcenter.data.AbstractModuleData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleOneData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleThreeData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleTwoData;
import com.ym.weltero.zmx.module.msgcenter.view.AbstractPopupView;
import com.ym.weltero.zmx.module.msgcenter.view.ModuleOnePopupView;
import com.ym.weltero.zmx.module.msgcenter.view.ModuleThreePopupView;
import com.ym.weltero.zmx.module.msgcenter.view.ModuleTwoPopupView;

import java.util.List;

public class MessageHandler {

    /**
     * viewType values; each selects the data subclass that showMessage casts the item to.
     */
    public static final int TYPE_POI = 1;
    public static final int TYPE_BIG_IMAGE = 2;
    public static final int TYPE_FLOAT_TIP = 3;

    private Context mContext;

    private MessageHandler() {
    }

    public static MessageHandler getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final MessageHandler instance = new MessageHandler();
    }

    public void init(Context context) {
        mContext = context;
    }

    public AbstractPopupView showMessage(AbstractModuleData moduleData) {
        if (moduleData == null) {
            return null;
        }
        AbstractPopupView popupView = null;
        // The casts assume viewType matches the data's class. An unknown viewType yields null, and
        // nothing is shown.
        switch (moduleData.viewType) {
            case TYPE_POI:
                ModuleOneData moduleOneData = (ModuleOneData) moduleData;
                if (!TextUtils.isEmpty(moduleOneData.poi)) {
                    // Passes -1 as the third argument, where the list activity's own click path
                    // passes 0.
                    MsgCenterPoiListActivity.start(mContext, moduleOneData, -1);
                    //有poi时，只展示poi列表，不展示气泡
                    return null;
                }

                popupView = new ModuleOnePopupView(mContext, moduleOneData);
                break;
            case TYPE_BIG_IMAGE:
                popupView = new ModuleTwoPopupView(mContext, (ModuleTwoData) moduleData);
                break;
            case TYPE_FLOAT_TIP:
                popupView = new ModuleThreePopupView(mContext, (ModuleThreeData) moduleData);
                break;
            default:
                break;
        }
        if (popupView != null) {
            // Shown before returning, so callers receive a popup that is already visible.
            popupView.show();
        }
        return popupView;

    }

    /**
     * Joins the ids into one comma-separated string and posts it with the device IMEI. The result
     * is only logged and nothing is retried. A null or empty list sends no request.
     */
    public void setMessageReadStatus(Context context, List<String> configIds) {
        if (configIds == null || configIds.isEmpty()) {
            return;
        }
        StringBuilder configIdBuilder = new StringBuilder();
        for (String configId : configIds) {
            configIdBuilder.append(configId);
            configIdBuilder.append(",");
        }
        String joinedIds = configIdBuilder.toString();
        // Trims the trailing separator: [a, b] builds "a,b," and sends "a,b".
        if (joinedIds.endsWith(",")) {
            joinedIds = joinedIds.substring(0, joinedIds.length() - 1);
        }
        String imei = DeviceInfoUtils.getIMEI(context);
        LogHelper.getInstance().d("popupMsg", "设置消息的已读状态：" + joinedIds);
        RestApi.getInstance().create(ApiMsgCenter.class).
                setMessageReadStatus(
                        new HttpRequestParameters(ApiMsgCenter.PARAMS_SET_MESSAGE_STATUS, imei, joinedIds).toString(),
                        InterfaceParameters.TRANS_PARAM_V).enqueue(new CallbackHandler<BaseResponse>() {
            @Override
            protected void onSuccess(@NonNull BaseResponse baseResponse) {
                LogHelper.getInstance().d("popupMsg", "设置消息的已读状态成功");
            }

            @Override
            protected void onFailure(String errCode, String msg) {
                // Runs the base handler's failure handling before logging.
                super.onFailure(errCode, msg);
                LogHelper.getInstance().d("popupMsg", "设置消息的已读状态失败");
            }
        });
    }
}
