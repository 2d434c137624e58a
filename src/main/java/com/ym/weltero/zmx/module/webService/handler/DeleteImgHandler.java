package com.ym.weltero.zmx.module.webService.handler;

import android.content.Context;
import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.module.webService.NanoHTTPD;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * /deleteImg?imgUrl=: deletes one image that /imageList lists (a jpg/jpeg/png directly in one of
 * its picture directories). imgUrl is the listed url or the on-disk path.
 */
public class DeleteImgHandler extends AbstractWebHandler {

    private static final List<String> IMAGE_DIRS = Arrays.asList(
            "/storage/sdcard0/Pictures",
            "/storage/sdcard0/ime/alarm/pictrue",
            "/storage/sdcard0/ImeSmart/Picture",
            "/storage/sdcard1/ImeSmart/ImeSmartImgMain",
            "/storage/sdcard1/ImeSmart/ImeSmartImgSub");

    public DeleteImgHandler(Context mContext) {
        super(mContext);
    }

    @Override
    public boolean isIntercept(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        return uri.startsWith("/deleteImg");
    }

    @Override
    public NanoHTTPD.Response handler(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        String filePath = parms.get("imgUrl");
        if (TextUtils.isEmpty(filePath)) {
            return createNotFoundRespone();
        }
        File file = new File(filePath.replace(BASE_URL, ""));
        String name = file.getName();
        if (!IMAGE_DIRS.contains(file.getParent())
                || !(name.endsWith("jpeg") || name.endsWith("png") || name.endsWith("jpg"))
                || !file.isFile()) {
            return createNotFoundRespone();
        }
        if (!file.delete()) {
            return createCustomWrapperRespone("100001", "删除失败", "");
        }
        LogHelper.getInstance().d("server", "delete img:" + file.getAbsolutePath());
        return createSuccessRespone("");
    }
}
