/*
 * Shows a popup screen for one message-center entry passed in as a serialized ModuleOneData extra.
 * onCreateInit builds a two-page pager of PoiListFragment pages and keeps it in step with a
 * two-button radio group. onBindData then fills the title, loads the icon as a looping Lottie
 * animation with a Picasso image as fallback, and may send a TTS broadcast. The close button
 * finishes the screen, first sending a disable-message request for event codes 500 and 400.
 * countDown and vipGone are public hooks that schedule an automatic close or drop the first tab.
 */
package com.ym.weltero.zmx.module.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.squareup.picasso.Picasso;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.base.BaseActivity;
import com.ym.weltero.zmx.base.FragAdapter;
import com.ym.weltero.zmx.commons.BroadcastSender;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiMsgCenter;
import com.ym.weltero.zmx.commons.http.callback.CallbackHandler;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.params.HttpRequestParameters;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.module.msgcenter.data.ModuleOneData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MsgCenterPoiListActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Read from the intent in onBindData and null when the extra is absent, so countDown and
     * onClick check it before use.
     */
    private ModuleOneData detail;

    private ScrollViewPager viewPager;
    private RadioGroup rgStore;
    private RadioButton vipButton;
    private RadioButton recommendButton;
    private TextView tvStoreRemindName;
    private LottieAnimationView ivStoreRemindIcon;
    /**
     * One shared instance, so the removeCallbacks call in onDestroy cancels the exact runnable
     * that countDown posted.
     */
    private Runnable finishRunnable = this::finish;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen. The serializable must
     * be a ModuleOneData, or the cast in onBindData throws.
     */
    public static void start(Context context, Serializable serializable, int close) {
        Intent intent = new Intent(context, MsgCenterPoiListActivity.class);
        intent.putExtra("msgInfoDetail", serializable);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("close", close);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_msg_center_poi_list;
    }

    @Override
    protected void onCreateInit() {
        // Pages come from getFragmentList in fixed order: index 0 is the VIP tab and index 1 the
        // recommend tab.
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), this.getFragmentList());
        viewPager = findViewById(R.id.viewPager);
        rgStore = findViewById(R.id.rgStore);
        vipButton = findViewById(R.id.rbStoreVip);
        recommendButton = findViewById(R.id.rbStoreRecommend);
        tvStoreRemindName = findViewById(R.id.tvStoreRemindName);
        ivStoreRemindIcon = findViewById(R.id.ivStoreRemindIcon);
        findViewById(R.id.ibStoreClose).setOnClickListener(this);
        viewPager.setAdapter(adapter);
        rgStore.setOnCheckedChangeListener(this);
        // Page selection checks the matching radio button, and checking a button moves the pager,
        // so swiping and tapping stay in sync in both directions.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets 20sp text and the other 16sp. Selecting page 0, for
                // example, makes vipButton 20sp and recommendButton 16sp.
                if (position == 0) {
                    vipButton.setTextSize(20);
                    recommendButton.setTextSize(16);
                    vipButton.setChecked(true);
                } else {
                    recommendButton.setChecked(true);
                    recommendButton.setTextSize(20);
                    vipButton.setTextSize(16);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onBindData() {
        detail = (ModuleOneData) getIntent().getSerializableExtra("msgInfoDetail");
        if (detail != null) {
            tvStoreRemindName.setText(detail.iconName);
            try {
                if (!TextUtils.isEmpty(detail.iconUrl)) {
                    // Fall back to a static image when the URL is not a Lottie animation
                    ivStoreRemindIcon.setFailureListener((LottieListener<Throwable>) result -> {
                        Picasso.get().load(detail.iconUrl).into(ivStoreRemindIcon);
                    });
                    ivStoreRemindIcon.setAnimationFromUrl(detail.iconUrl);
                    ivStoreRemindIcon.setRepeatMode(LottieDrawable.RESTART);
                    ivStoreRemindIcon.setRepeatCount(LottieDrawable.INFINITE);
                    ivStoreRemindIcon.playAnimation();
                }
                // Speech is sent only when words are present and audible is exactly 1. Any other
                // value stays silent.
                if (!TextUtils.isEmpty(detail.voiceWords) && detail.audible == 1) {
                    BroadcastSender.sendTTSBroadcast(this, detail.voiceWords);
                }
            } catch (Exception e) {
                // An exception from icon loading or the broadcast is only printed, so the screen
                // still opens with its title set.
                e.printStackTrace();
            }
        }
    }

    public void countDown() {
        // Duration is in seconds. A value of 5, for example, posts finish after 5000 ms, while
        // zero or a negative value never closes the screen automatically.
        if (detail != null && ivStoreRemindIcon != null && detail.duration > 0) {
            ivStoreRemindIcon.postDelayed(finishRunnable, detail.duration * 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the infinite loop and drops any pending auto-finish before the activity is torn
        // down.
        if (ivStoreRemindIcon != null) {
            ivStoreRemindIcon.setRepeatCount(0);
            ivStoreRemindIcon.pauseAnimation();
            ivStoreRemindIcon.clearAnimation();
            ivStoreRemindIcon.removeCallbacks(finishRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Without a configId there is nothing to disable on the server, so the screen closes at
        // once.
        if (detail == null || TextUtils.isEmpty(detail.configId)) {
            finish();

        } else if (detail.eventCode == 500 || detail.eventCode == 400) {
            LogHelper.getInstance().d("popupMsg", "禁用当条违章或者是年检消息:" + detail.configId);
            String imei = DeviceInfoUtils.getIMEI(this);
            // The request carries the disable-message constant, the device IMEI and this entry's
            // configId.
            HttpRequestParameters requestParameters = new HttpRequestParameters(ApiMsgCenter.PARAMS_DISABLE_MESSAGE_STATUS, imei, detail.configId);
            RestApi.getInstance().create(ApiMsgCenter.class).setDisableMessage(requestParameters.toString(), InterfaceParameters.TRANS_PARAM_V).enqueue(new CallbackHandler<BaseResponse>() {
                @Override
                protected void onSuccess(@NonNull BaseResponse baseResponse) {
                    LogHelper.getInstance().d("popupMsg", "禁用当条违章或者是年检消息成功");
                    // For codes 500 and 400 the screen stays open until the request answers, then
                    // closes on success or failure alike.
                    finish();
                }

                @Override
                protected void onFailure(String errCode, String msg) {
                    super.onFailure(errCode, msg);
                    LogHelper.getInstance().d("popupMsg", "禁用当条违章或者是年检消息失败：" + msg);
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private List<Fragment> getFragmentList() {
        List<Fragment> list = new ArrayList<>();
        list.add(PoiListFragment.newInstance(0));
        list.add(PoiListFragment.newInstance(1));
        return list;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than rbStoreVip maps to page 1.
        viewPager.setCurrentItem(checkedId == R.id.rbStoreVip ? 0 : 1);
    }

    /**
     * Hides the VIP tab, jumps to page 1 and calls setNoScroll(true) on the pager. The page-change
     * listener then checks recommendButton.
     */
    public void vipGone() {
        vipButton.setVisibility(View.GONE);
        viewPager.setCurrentItem(1);
        viewPager.setNoScroll(true);
    }
}
