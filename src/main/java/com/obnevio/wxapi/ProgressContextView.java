package com.obnevio.wxapi;

import android.content.Context;

/** A screen that shows progress while a WeChat request runs. */
public interface ProgressContextView {
    Context getContext();

    void hideProgress();
}
