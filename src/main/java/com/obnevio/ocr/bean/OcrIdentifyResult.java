package com.obnevio.ocr.bean;

import com.google.gson.annotations.SerializedName;

/** The content of a recognition reply: {@code result} is the recognition JSON, as a string. */
public class OcrIdentifyResult {
  @SerializedName("result")
  private String result;

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }
}
