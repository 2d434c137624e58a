/*
 * Sends a safety-monitoring report and reads back the settings the other side returns.
 * create(Model) stamps the header with OBD_SAFETY_MONITORING_1 and takes the time in whole
 * seconds. It copies status and shake bytes from the Model and fills latitude and longitude from
 * the current converted location. toFrame() packs those Request fields, the header and a checksum
 * into a Frame. parseFrom() goes the other way, copying the header and every
 * SafetyMonitoringResponse field into Response and leaving Request at its defaults.
 */
package com.ym.weltero.zmx.module.vehicle.frame;

import cn.weltero.framework.components.gis.bean.Coordinate;

import com.google.protobuf.ByteString;
import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.RequestProto;
import com.ym.weltero.zmx.ResponseProto;
import com.ym.weltero.zmx.commons.util.CheckValueUtil;
import com.ym.weltero.zmx.module.location.LocationConversion;
import com.ym.weltero.zmx.module.vehicle.constant.Protocol;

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
		// shake must not be null here, because generated protobuf setters reject null; create()
		// always sets at least ByteString.EMPTY.
		safetyMonitoringRequestBuilder.setReportTime(request.reportTime).setStatus(request.status)
				.setLatitude(request.latitude).setLongitude(request.longitude).setDirection(request.direction)
				.setShake(request.shake);
		requestBuilder.setSafetyMonitoringRequest(safetyMonitoringRequestBuilder);

		messageBuilder.setHeader(getFrameHeader()).setRequest(requestBuilder);
		frameBuilder.setChecksum(CheckValueUtil.getCheckValue(messageBuilder.build().toByteArray()))
				.setMessage(messageBuilder);

		return frameBuilder.build();
	}

	/**
	 * Input to create(): bytes becomes the shake payload and may be null. ByteString.copyFrom
	 * copies the array, so changing bytes after create() does not change the frame.
	 */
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

	public static SafetyMonitoringFrame parseFrom(DeviceProto.Frame frame) {
		SafetyMonitoringFrame smFrame = new SafetyMonitoringFrame();
		smFrame.parseFromHeader(frame.getMessage().getHeader());

		ResponseProto.SafetyMonitoringResponse smResponse = frame.getMessage().getResponse().getSafetyMonitoringResponse();
		smFrame.response.responseCode = smResponse.getResponseCode();
		smFrame.response.calibration = smResponse.getCalibration();
		smFrame.response.shakeGsensor = smResponse.getShakeGsensor();
		smFrame.response.collisionGsensor = smResponse.getCollisionGsensor();
		smFrame.response.alarmInterval = smResponse.getAlarmInterval();
		smFrame.response.alarmCycle = smResponse.getAlarmCycle();
		smFrame.response.collisionSpeed = smResponse.getCollisionSpeed();
		// The response's limit speed is stored in the field named speed.
		smFrame.response.speed = smResponse.getLimitSpeed();
		smFrame.response.stopDelay = smResponse.getStopDelay();
		smFrame.response.datumSample = smResponse.getDatumSample();
		smFrame.response.resetWindow = smResponse.getResetWindow();
		smFrame.response.breakGsensor = smResponse.getBreakGsensor();
		smFrame.response.breakSpeed = smResponse.getBreakSpeed();
		smFrame.response.accelerateGsensor = smResponse.getAccelerateGsensor();
		smFrame.response.accelerateSpeed = smResponse.getAccelerateSpeed();
		smFrame.response.lamp = smResponse.getLamp();

		return smFrame;
	}

	public static SafetyMonitoringFrame create(Model model) {
		SafetyMonitoringFrame smFrame = new SafetyMonitoringFrame();

		smFrame.initHeader(Protocol.OBD_SAFETY_MONITORING_1);
		// Integer division by 1000 turns milliseconds into whole seconds and drops the remainder,
		// so 12345 ms gives 12.
		smFrame.request.reportTime = System.currentTimeMillis() / 1000;
		smFrame.request.status = model.status;
		double latitude = 0;
		double longitude = 0;
		// Without bytes the shake is sent empty.
		smFrame.request.shake = model.bytes != null ? ByteString.copyFrom(model.bytes) : ByteString.EMPTY;
		// Any failure here is only printed; the frame is still returned, and fields not yet
		// assigned keep their defaults (latitude, longitude and direction 0).
		try {
			Coordinate coordinate = LocationConversion.getConversionLocation();
			// getLat() and getLng() return boxed Doubles; a null coordinate or a null value throws
			// on unboxing and lands in the catch below.
			Double lat = coordinate.getLat();
			Double lon = coordinate.getLng();
			// 纬度
			latitude = lat.intValue() + (lat - lat.intValue()) / 100.00 * 60.00;
			// 经度
			longitude = lon.intValue() + (lon - lon.intValue()) / 100.00 * 60.00;

			smFrame.request.latitude = latitude;
			smFrame.request.longitude = longitude;
			smFrame.request.direction = 0.0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return smFrame;
	}
}
