package com.obnevio.profile.bean;

/** The server's answer to saving whom a note is shared with. */
public class SaveSharedPrivilege {
    private int code;
    private boolean success;
    private String msg;

    public int getCode() {
        return code;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
