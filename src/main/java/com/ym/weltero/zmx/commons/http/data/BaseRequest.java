/*
 * Common request fields inherited by the upload request bodies. Every initializer runs anew on
 * each construction, reading the stored last-login time as a decimal string and the device IMEI at
 * that moment.
 */
package com.ym.weltero.zmx.commons.http.data;

import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;

import java.io.Serializable;

public class BaseRequest implements Serializable {
	public String channelMark = InterfaceParameters.CHANNEL_MARK_VALUE;
	public String platform = InterfaceParameters.PLATFORM_VALUE;
	public String lastLoginTime = "" + SharePreferenceUtil.getInstance().getLong(SpKeyConst.KEY_LAST_LOGIN_TIME);
	public String imei = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
}
