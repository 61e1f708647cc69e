/*
 * Generic envelope for recognition service replies, holding a status code, a message and a payload
 * of caller-chosen type T. With Gson the full parameterized type must be supplied, for example
 * through a TypeToken; otherwise content is not read as a T.
 */
package com.obnevio.ocr.bean;

import text2.LayoutUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Ocr result
 */
public class OcrResult<T> {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("content")
    private T content;

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a debug string in which a null content prints as null through String.valueOf,
        // e.g. OcrResult{code=0,message=ok,content'null'}.
        return LayoutUtils.newBuilder("OcrResult{code=")
                .append(code)
                .append(",message=")
                .append(message)
                .append(",content'")
                .append(String.valueOf(content))
                .append("'}")
                .toString();
    }
}
