/*
 * Lists message-center items and, each time the screen resumes, marks the unread ones as read on
 * the server. onResume reads event types from the database on a worker thread and requests the
 * list for them. The list is shown, then the unread ids are sent and a read count of 0 is
 * broadcast. Tapping an item dismisses popups opened by earlier taps and shows the new item
 * through MessageHandler, tracking the popups it must close later.
 */
package com.ym.weltero.zmx.module.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ym.weltero.zmx.BuildConfig;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.base.BaseActivity;
import com.ym.weltero.zmx.base.BaseRecyclerAdapter;
import com.ym.weltero.zmx.commons.BroadcastSender;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMsgCenter;
import com.ym.weltero.zmx.commons.http.callback.CallbackHandler;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.httprespone.MsgListResponse;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;
import com.ym.weltero.zmx.module.msgcenter.adapter.MsgCenterListAdapter;
import com.ym.weltero.zmx.module.msgcenter.data.AbstractModuleData;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleOneData;
import com.ym.weltero.zmx.module.msgcenter.view.AbstractPopupView;
import com.ym.weltero.zmx.module.uploader.TestCollisionActivity;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterListActivity extends BaseActivity
        implements BaseRecyclerAdapter.OnItemClickListener<AbstractModuleData> {

    private RecyclerView recyclerView;

    private MsgCenterListAdapter mAdapter;

    /**
     * Popups opened by item taps, closed on the next tap; only POI and floating-tip popups are
     * added.
     */
    private List<AbstractPopupView> popupViews;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_msg_center_list;
    }

    @Override
    protected void onCreateInit() {
        popupViews = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        mAdapter = new MsgCenterListAdapter();
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onBindData() {
        // Only debug builds wire this button to the collision test screen.
        if (BuildConfig.DEBUG) {
            findViewById(R.id.tvMsgListBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MsgCenterListActivity.this, TestCollisionActivity.class));

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen refetches the list and re-marks read
        // items.
        getEventTypes();
    }

    private void request(String eventTypes) {
        // Called from the worker thread in getEventTypes; enqueue makes the request itself
        // asynchronous.
        String imei = DeviceInfoUtils.getIMEI(this);
        RestApi.getInstance().create(ApiMsgCenter.class).
                getMsgCenter(
                        new HttpRequestParameters(
                                ApiMsgCenter.MSG_LIST_PARAM, imei, eventTypes)
                                .toString(),
                        InterfaceParameters.TRANS_PARAM_V).enqueue(new CallbackHandler<MsgListResponse>() {
            @Override
            protected void onSuccess(@NonNull MsgListResponse msgListResponse) {
                // The adapter is updated even when the list is null or empty. In that case only
                // the read-status step is skipped, and no broadcast is sent.
                mAdapter.setNewData(msgListResponse.msgList);
                if (msgListResponse.msgList == null || msgListResponse.msgList.isEmpty()) {
                    return;
                }
                StringBuilder configIdBuilder = new StringBuilder();
                for (AbstractModuleData msg : msgListResponse.msgList) {
                    // Items whose read is 0 are collected, each configId followed by a comma, so
                    // ids 7 and 9 give "7,9,".
                    if (msg.read == 0) {
                        configIdBuilder.append(msg.configId);
                        configIdBuilder.append(",");
                    }
                }

                // If no item had read 0, the count broadcast goes out without a server call.
                if (!TextUtils.isEmpty(configIdBuilder.toString())) {
                    updateReadStatus(configIdBuilder.toString());
                } else {
                    BroadcastSender.sendReadStatusBroadcast(MsgCenterListActivity.this, 0);
                }
            }
        });
    }

    private void updateReadStatus(String configIds) {
        String imei = DeviceInfoUtils.getIMEI(this);

        // The id string is sent as built here, trailing comma included.
        RestApi.getInstance().create(ApiMsgCenter.class).setMessageReadStatus(
                new HttpRequestParameters(ApiMsgCenter.PARAMS_SET_MESSAGE_STATUS, imei, configIds).toString()
                , InterfaceParameters.TRANS_PARAM_V).enqueue(new CallbackHandler<BaseResponse>() {
            @Override
            protected void onSuccess(@NonNull BaseResponse baseResponse) {
                // The count-0 broadcast is sent on success and on failure, so it does not depend
                // on the server accepting the update.
                BroadcastSender.sendReadStatusBroadcast(MsgCenterListActivity.this, 0);
            }

            @Override
            protected void onFailure(String errCode, String msg) {
                BroadcastSender.sendReadStatusBroadcast(MsgCenterListActivity.this, 0);
            }
        });
    }

    private void getEventTypes() {

        // The database query runs off the main thread using the application context.
        Context context = MsgCenterListActivity.this.getApplicationContext();
        ThreadManager.post(ThreadManager.THREAD_WORKER, () -> {
            String eventTypes = DbContentResolverHelper.getInstance().getMsgCenterEventTypes(context);
            request(eventTypes);
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the tracked references only; the popups are not dismissed here.
        if (popupViews != null) {
            popupViews.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(View v, AbstractModuleData info, int position) {
        if (popupViews != null) {
            // Iterates a copy, because a popup's dismiss listener, set below, clears popupViews
            // while the loop may still be running.
            for (AbstractPopupView popupView : new ArrayList<>(popupViews)) {
                popupView.dismiss();
            }
            popupViews.clear();
        }
        if (info.viewType == MessageHandler.TYPE_POI) {
            ModuleOneData moduleOneData = (ModuleOneData) info;
            if (!TextUtils.isEmpty(moduleOneData.poi)) {
                // A POI item with a poi value opens the list activity with 0 and shows no popup.
                MsgCenterPoiListActivity.start(this, moduleOneData, 0);
            } else {
                AbstractPopupView popupView = MessageHandler.getInstance().showMessage(info);
                if (popupView != null) {
                    // Closing this popup on its own also clears the tracking list.
                    popupView.setOnDismissListener((PopupMenu menu) -> popupViews.clear());
                    popupViews.add(popupView);
                }
            }
        } else {
            // Big-image popups are shown but not tracked, so a later tap does not dismiss them.
            AbstractPopupView popupView = MessageHandler.getInstance().showMessage(info);
            if (info.viewType == MessageHandler.TYPE_FLOAT_TIP && popupView != null) {
                popupView.setOnDismissListener((PopupMenu menu) -> popupViews.clear());
                popupViews.add(popupView);
            }
        }
    }
}
