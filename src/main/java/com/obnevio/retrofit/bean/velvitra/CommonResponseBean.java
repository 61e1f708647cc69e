package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * The envelope of the co-space server's replies: {@code commonResponse} holds the status (0 is
 * success) and the message. Replies with data extend this class.
 */
@Keep
public class CommonResponseBean {
  private CommonResponseChildBean commonResponse = new CommonResponseChildBean();

  public CommonResponseChildBean getCommonResponse() {
    return commonResponse;
  }

  public void setCommonResponse(CommonResponseChildBean commonResponse) {
    this.commonResponse = commonResponse;
  }

  /** A reply's status and message; some calls answer with this alone. */
  @Keep
  public static class CommonResponseChildBean {
    private int status;
    private String msg = "";

    public int getStatus() {
      return status;
    }

    public void setStatus(int status) {
      this.status = status;
    }

    public String getMsg() {
      return msg;
    }

    public void setMsg(String msg) {
      this.msg = msg;
    }
  }
}
