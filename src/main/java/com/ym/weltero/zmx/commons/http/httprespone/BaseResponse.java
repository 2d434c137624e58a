/*
 * Base reply holder filled through setters; a fresh instance reads as failed, with an empty result
 * and a network-error message, until it is set. Three setters declare throws Exception, so
 * subclasses can override setResponseResult with JSON parsing that may throw.
 */
package com.ym.weltero.zmx.commons.http.httprespone;

import java.io.Serializable;

public class BaseResponse implements Serializable {
	public static final String ERROR_NET_MESSAGE = "网络不给力，请稍后尝试";
	protected boolean isSuccess = false;
	protected String code;
	protected String result = "";
	protected String message = ERROR_NET_MESSAGE;

	public void setResponseCode(boolean isSuccess) throws Exception {
		this.isSuccess = isSuccess;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setResponseResult(String result) throws Exception {
		this.result = result;
	}

	public void setResponseMessage(String msg) throws Exception {
		this.message = msg;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "BaseResponse{" + "isSuccess=" + isSuccess + ", result='" + result + '\'' + ", message='" + message + '\'' + '}';
	}
}
