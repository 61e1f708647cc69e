package com.obnevio.share.bean;

/** RxBus event: a share to a social app finished; {@code isShareSuccess} when it went through. */
public class ShareBusBean {
    public boolean isShareSuccess;
}
