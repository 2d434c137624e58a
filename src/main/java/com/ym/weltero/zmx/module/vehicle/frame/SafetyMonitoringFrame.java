package com.ym.weltero.zmx.module.vehicle.frame;

import cn.weltero.framework.components.gis.bean.Coordinate;

import com.google.protobuf.ByteString;
import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.ResponseProto;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.location.LocationConversion;

import java.io.Serializable;

/**
 * 安全监控动态参数设置
 *
 */
public class SafetyMonitoringFrame extends BaseFrame implements Serializable {
	public Request request = new Request();
	public Response response = new Response();

	private SafetyMonitoringFrame() {
	}

	@Override
	public DeviceProto.Frame toFrame() {
		DeviceProto.Frame.Builder frameBuilder = DeviceProto.Frame.newBuilder();
		DeviceProto.Message.Builder messageBuilder = DeviceProto.Message.newBuilder();
		RequestProto.Request.Builder requestBuilder = RequestProto.Request.newBuilder();

		RequestProto.SafetyMonitoringRequest.Builder safetyMonitoringRequestBuilder = RequestProto.SafetyMonitoringRequest.newBuilder();
		safetyMonitoringRequestBuilder.setReportTime(request.reportTime).setStatus(request.status)
				.setLatitude(request.latitude).setLongitude(request.longitude).setDirection(request.direction)
				.setShake(request.shake);
		requestBuilder.setSafetyMonitoringRequest(safetyMonitoringRequestBuilder);

		messageBuilder.setHeader(getFrameHeader()).setRequest(requestBuilder);
		frameBuilder.setChecksum(CheckValueUtil.getCheckValue(messageBuilder.build().toByteArray()))
				.setMessage(messageBuilder);

		return frameBuilder.build();
	}

	public static class Model implements Serializable {
		public int status;
		public byte[] bytes;
	}

	public static class Request {
		public long reportTime;
		public int status;
		public double latitude;
		public double longitude;
		public double direction;
		public ByteString shake;
	}

	public static class Response {
		public int responseCode;

		public int calibration;
		public int shakeGsensor;

		public int collisionGsensor;
		public int alarmInterval;
		public int alarmCycle;
		public int collisionSpeed;

		public int speed;
		public int stopDelay;
		public int datumSample;
		public int resetWindow;

		public int breakGsensor;
		public int breakSpeed;
		public int accelerateGsensor;
		public int accelerateSpeed;
		public int lamp;
	}

	/**
	 * Copies the header and every field of the safety monitoring response; fields the device left
	 * unset read as protobuf defaults (0).
	 */
	public static SafetyMonitoringFrame parseFrom(DeviceProto.Frame frame) {
		SafetyMonitoringFrame smFrame = new SafetyMonitoringFrame();
		smFrame.parseFromHeader(frame.getMessage().getHeader());

		ResponseProto.SafetyMonitoringResponse ohResponse = frame.getMessage().getResponse().getSafetyMonitoringResponse();
		smFrame.response.responseCode = ohResponse.getResponseCode();
		smFrame.response.calibration = ohResponse.getCalibration();
		smFrame.response.shakeGsensor = ohResponse.getShakeGsensor();
		smFrame.response.collisionGsensor = ohResponse.getCollisionGsensor();
		smFrame.response.alarmInterval = ohResponse.getAlarmInterval();
		smFrame.response.alarmCycle = ohResponse.getAlarmCycle();
		smFrame.response.collisionSpeed = ohResponse.getCollisionSpeed();
		// The response field is limitSpeed; it is stored here as speed.
		smFrame.response.speed = ohResponse.getLimitSpeed();
		smFrame.response.stopDelay = ohResponse.getStopDelay();
		smFrame.response.datumSample = ohResponse.getDatumSample();
		smFrame.response.resetWindow = ohResponse.getResetWindow();
		smFrame.response.breakGsensor = ohResponse.getBreakGsensor();
		smFrame.response.breakSpeed = ohResponse.getBreakSpeed();
		smFrame.response.accelerateGsensor = ohResponse.getAccelerateGsensor();
		smFrame.response.accelerateSpeed = ohResponse.getAccelerateSpeed();
		smFrame.response.lamp = ohResponse.getLamp();

		return smFrame;
	}

	public static SafetyMonitoringFrame create(Model model) {
		SafetyMonitoringFrame smFrame = new SafetyMonitoringFrame();

		smFrame.initHeader(10);
		// Seconds since the epoch, not milliseconds.
		smFrame.request.reportTime = System.currentTimeMillis() / 1000;
		smFrame.request.status = model.status;
		double lati = 0;
		double LOng = 0;
		// Without bytes the shake is sent empty.
		smFrame.request.shake = model.bytes != null ? ByteString.copyFrom(model.bytes) : ByteString.EMPTY;
		// Any failure here is only printed; the frame is still returned, and fields not yet
		// assigned keep their defaults (latitude, longitude and direction 0).
		try {
			Coordinate coordinate = LocationConversion.getConversionLocation();
			Double lat = coordinate.getLat();
			// Below, the fraction of a degree is scaled by 0.6, giving degrees plus minutes as
			// hundredths: 30.5 becomes 30 + 0.5 / 100 * 60 = 30.3, that is 30 degrees 30 minutes.
			// intValue truncates toward zero, so -30.5 becomes -30.3 and the sign is kept.
			Double lon = coordinate.getLng();
			// 纬度
			lati = (double) lat.intValue() + (lat - (double) lat.intValue()) / 100.00 * 60.00;
			// 经度
			LOng = (double) lon.intValue() + (lon - (double) lon.intValue()) / 100.00 * 60.00;

			smFrame.request.latitude = lati;
			smFrame.request.longitude = LOng;
			smFrame.request.direction = 0.0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return smFrame;
	}
}
