package com.ym.weltero.zmx.commons.http.httprespone;

/**
 * Adds only a data string: the greeting text of the reply.
 */
public class DrivingGreetingRespone extends BaseResponse {
  public String data;

  @Override
  public void setResponseResult(String result) throws Exception {
    super.setResponseResult(result);
    data = result;
  }
}
