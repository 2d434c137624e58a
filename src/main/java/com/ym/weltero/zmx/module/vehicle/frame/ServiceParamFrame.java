/*
 * Sends a service-parameter request that describes this device and reads back a server list.
 * create() gathers firmware version, device serial and module number from shared preferences, and
 * the ICCID, app version and IMEI from DeviceInfoUtils. It also fixes the function identification
 * at 1. toFrame() copies these into a ServiceParasetRequest and wraps it with the header and a
 * checksum. parseFrom() copies the header and the response's server list into a new instance.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.commons.util.StringUtil;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;

/**
 * 业务服务动态管理
 * 
 */
public class ServiceParamFrame extends BaseFrame {
	private Request mRequest = new Request();
	private Response mResponse = new Response();

	private ServiceParamFrame() {
	}

	@Override
	public DeviceProto.Frame toFrame() {
		DeviceProto.Frame.Builder frameBuilder = DeviceProto.Frame.newBuilder();
		DeviceProto.Message.Builder messageBuilder = DeviceProto.Message.newBuilder();
		RequestProto.Request.Builder requestBuilder = RequestProto.Request.newBuilder();

		RequestProto.ServiceParasetRequest.Builder serviceParasetRequestBuilder = RequestProto.ServiceParasetRequest.newBuilder();
		// Every string passed here must be non-null, because generated protobuf setters reject
		// null; create() gives versionNo and extendedEsn a "0" fallback when the stored preference
		// is empty.
		serviceParasetRequestBuilder.setVersionNo(mRequest.versionNo).setImei(mRequest.imei).setVersionNo2(mRequest.versionNo2)
				.setExtendedEsn(mRequest.extendedEsn).setModules(mRequest.modules)
				.setFunctionIdentification(mRequest.functionIdentification);
		// SIM presence is checked when the frame is built, not in create(). So flowNo is replaced
		// with "0" whenever no SIM is detected at send time, whatever create() stored.
		if (DeviceInfoUtils.ishasSimCard(GlobalApplication.getInstance().getContext())) {
			serviceParasetRequestBuilder.setFlowNo(mRequest.flowNo);
		} else {
			serviceParasetRequestBuilder.setFlowNo("0");
		}

		requestBuilder.setServiceParasetRequest(serviceParasetRequestBuilder);

		messageBuilder.setHeader(getFrameHeader()).setRequest(requestBuilder);

		frameBuilder.setChecksum(CheckValueUtil.getCheckValue(messageBuilder.build().toByteArray()))
				.setMessage(messageBuilder);

		return frameBuilder.build();
	}

	private class Request {
		public String versionNo;
		public String versionNo2;
		public String flowNo;
		public String extendedEsn;
		public String imei;
		public boolean has_functionIdentification;
		public int functionIdentification;
		public int modules;
	}

	private class Response {
		public int responseCode;
		/** 服务器列表 */
		public String serverList;
	}

	/**
	 * If the stored module value is not a plain integer, Integer.parseInt throws
	 * NumberFormatException out of create(); if nothing is stored, 15 is used.
	 */
	public static ServiceParamFrame create() {
		ServiceParamFrame spFrame = new ServiceParamFrame();

		//初始化报文头
		spFrame.initHeader(Protocol.SERVICE_PARASET_1);
		//设备固件程序版本号
		spFrame.mRequest.versionNo = StringUtil.isNotEmpty(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_FIRMWARE_VERSION_NO))
				? SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_FIRMWARE_VERSION_NO) : "0";
		//SIM卡号(SIM Card Number)
		spFrame.mRequest.flowNo = DeviceInfoUtils.getIccid(GlobalApplication.getInstance().getContext());
		//APP版本(APP Version)
		spFrame.mRequest.versionNo2 = DeviceInfoUtils.getApkVersion();
		//IMEI
		spFrame.mRequest.imei = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance().getContext());
		//设备序列号(This Device Serial Number)
		spFrame.mRequest.extendedEsn = StringUtil.isNotEmpty(SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ESN))
				? SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_ESN) : "0";
		//模块信息(Information Module)
		spFrame.mRequest.modules = Integer.parseInt(StringUtil.isNotEmpty(
				SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_DEVICE_VERSION_NO)) ?
				SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_DEVICE_VERSION_NO) : "15");
		spFrame.mRequest.functionIdentification = 1;
		spFrame.mRequest.has_functionIdentification = true;

		return spFrame;
	}

	public static ServiceParamFrame parseFrom(DeviceProto.Frame frame) {
		ServiceParamFrame spFrame = new ServiceParamFrame();

		spFrame.parseFromHeader(frame.getMessage().getHeader());
		// Only the header and server list are copied; responseCode keeps its default of 0.
		spFrame.mResponse.serverList = frame.getMessage().getResponse().getServiceParasetResponse().getServerList();

		return spFrame;
	}
}
