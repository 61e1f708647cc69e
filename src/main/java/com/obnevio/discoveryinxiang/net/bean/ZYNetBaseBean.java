package com.obnevio.discoveryinxiang.net.bean;

/**
 * Result of a special-notebook request as posted on the EventBus: the HTTP status, and the code
 * and message of the body.
 */
public class ZYNetBaseBean {

    private int httpCode;
    private int code;
    private String message;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
