/*
 * Runtime exception carrying an optional numeric code, message and detail. code stays 0 unless the
 * two-argument constructor is used, and errorMessage is null for the no-argument one. detail is
 * set only through setDetail.
 */
package com.ss.union.gamecommon.net;

public class ApiException extends RuntimeException {

  private int code;
  private String errorMessage;
  private String detail;

  public int getCode() {
    return code;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public String getDetail() {
    return detail;
  }

  public ApiException() {
    super();
  }

  public ApiException(String errorMessage) {
    super(errorMessage);
    this.errorMessage = errorMessage;
  }

  public ApiException(int code, String errorMessage) {
    super(errorMessage);
    this.code = code;
    this.errorMessage = errorMessage;
  }
}
