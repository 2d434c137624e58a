/*
 * Debug screen whose buttons drive the collision and upload pipeline by hand. The two simulate
 * buttons feed a fresh AccData to AntiCollisionHelper, and the stop button tears that helper down.
 * The upload buttons queue fixed test files from external storage on Uploader, and auth either
 * checks the OSS token or first fetches the auth token.
 */
package com.ym.weltero.zmx.module.uploader;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.base.BaseActivity;
import com.ym.weltero.zmx.commons.BroadcastSender;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.http.request.AuthRequest;
import com.ym.weltero.zmx.module.uploader.data.model.AccData;
import com.ym.weltero.zmx.module.uploader.data.model.AntiCheckData;
import com.ym.weltero.zmx.module.uploader.interf.CallBack;
import com.ym.weltero.zmx.module.uploader.oss.OssRequest;
import com.ym.weltero.zmx.module.uploader.oss.UploadRequestTask;
import com.ym.weltero.zmx.module.uploader.oss.Uploader;
import com.ym.weltero.zmx.module.uploader.request.UploadFile;

public class TestCollisionActivity extends BaseActivity {

    boolean isPlay = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_test_collision;
    }

    @Override
    protected void onCreateInit() {
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginToSimulate();
            }
        });
        findViewById(R.id.btnStart2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginToSimulate2();
            }
        });
        findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopToSimulate();
            }
        });
        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlay = !isPlay;
                BroadcastSender.sendPlayBroadcast(getApplicationContext());
            }
        });

        findViewById(R.id.btnUploadAuth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });

        findViewById(R.id.btnUploadStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        findViewById(R.id.btnUploadPic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPic();
            }
        });
    }

    private void beginToSimulate() {
        AccData accData = new AccData();
        // Uses the same seconds actionTime and seconds×1000 sid convention as
        // EventUploadController.upload, with event type 1 and a photo type. The callback discards
        // its result.
        accData.setActionTime((int) (System.currentTimeMillis() / 1000));
        accData.setSid(String.valueOf(accData.getActionTime() * 1000L));
        accData.setEventId(1);
        accData.setFileType(UploadFile.TYPE_PHOTO);

        AntiCollisionHelper.getInstance().isCollisionHappened(accData, new CallBack<AntiCheckData<AccData>>() {
            @Override
            public void callBack(AntiCheckData<AccData> data) {
            }
        });
    }

    private void beginToSimulate2() {
        AccData accData = new AccData();
        accData.setActionTime((int) (System.currentTimeMillis() / 1000));
        accData.setSid(String.valueOf(accData.getActionTime() * 1000L));
        accData.setEventId(1);
        // Builds the same record but with the front-video type, and passes it to onCheckMark
        // instead of the collision check.
        accData.setFileType(UploadFile.TYPE_VIDEO_FRONT);

        AntiCollisionHelper.getInstance().onCheckMark(accData);
    }

    private void stopToSimulate() {
        // Ends the helper's collision session, the same call EventUploadController.onDestroy
        // makes.
        AntiCollisionHelper.getInstance().onDestroy();
    }

    @Override
    protected void onBindData() {
    }

    private void auth() {
        Log.d("uploadTag", "upload start ==== ");
        // A non-empty real token goes straight to the OSS token check. Otherwise only the auth
        // token is requested on this tap.
        if (!TextUtils.isEmpty(AuthRequest.get().getRealToken())) {
            OssRequest.get().checkTokenExisted();
        } else {
            AuthRequest.get().getToken();
        }
    }

    private void upload() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test.mp4";
        // Here sid is plain seconds, not the seconds×1000 form EventUploadController builds, and
        // uid comes from getUUID rather than the IMEI.
        long sid = System.currentTimeMillis() / 1000;
        AccData accData = new AccData();
        accData.setEventId(1);
        accData.setFilePath(filePath);
        accData.setSequence(1);
        accData.setActionTime((int) sid);
        accData.setSid(sid + "");
        accData.setLevel(1);
        accData.setUid(DeviceInfoUtils.getUUID());
        accData.setFileType(UploadFile.TYPE_VIDEO);
        Uploader.get().addTask(new UploadRequestTask(accData));
    }

    private void uploadPic() {
        // Works like upload but sends test3.jpg as a photo with event type 3, the type the
        // controller uses for the ACC-off picture.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test3.jpg";
        long sid = System.currentTimeMillis() / 1000;
        AccData accData = new AccData();
        accData.setEventId(3);
        accData.setFilePath(filePath);
        accData.setSequence(1);
        accData.setActionTime((int) sid);
        accData.setSid(sid + "");
        accData.setLevel(1);
        accData.setUid(DeviceInfoUtils.getUUID());
        accData.setFileType(UploadFile.TYPE_PHOTO);
        Uploader.get().addTask(new UploadRequestTask(accData));
    }

}
