package com.ym.weltero.zmx.commons.http.httprespone;

/**
 * Adds only a data string; parsing relies on the inherited setters.
 */
public class DrivingGreetingRespone extends BaseResponse {
  public String data;
}
