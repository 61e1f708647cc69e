/*
 * Turns the HTTP reply of a quota request into a call on an OcrLimitListener. The listener gets
 * the parsed limit content on success, or an integer error code otherwise. OcrRequester.fetchLimit
 * builds one handler for each request and passes it to the HTTP client, which then calls onFailure
 * or onSuccess.
 */
package ocr;

import app.download.ResponseCallback;
import com.google.gson.Gson;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.bean.OcrResult;

import java.lang.reflect.Type;

import text2.ConstantUtils;

class LimitResponseHandler extends ResponseCallback {

  private final OcrLimitListener callback;

  LimitResponseHandler(OcrRequester requester, OcrLimitListener callback) {
    this.callback = callback;
  }


  @Override
  public void onFailure(int responseCode, String error) {
    OcrRequester.LOG.debugWithThrowable(Thread.currentThread().getName() + "onFailure ;error=" + error, null);
    callback.onLimitError(responseCode);
  }

  @Override
  public void onSuccess(int responseCode, String response) {
    ConstantUtils.logErrorDetail("getQuotaSuccess response=", response, OcrRequester.LOG, null);
    try {
      if (responseCode != 200) {
        callback.onLimitError(responseCode);
      } else {
        Type ocr = new com.google.gson.reflect.TypeToken<OcrResult<OcrLimitResultBean>>() {
        }.getType();
        OcrResult<OcrLimitResultBean> ocrResult = new Gson().fromJson(response, ocr);
        // Success needs both the body's own code to be 200 and its content to be present.
        // Otherwise the body's code, not the HTTP status, goes to onLimitError.
        if (ocrResult.getCode() == 200 && ocrResult.getContent() != null) {
          callback.onLimitResult(ocrResult.getContent());
        } else {
          callback.onLimitError(ocrResult.getCode());
        }

      }
    } catch (Exception e) {
      // A parse failure, such as malformed JSON or a null result from Gson, falls back to
      // reporting the HTTP status code.
      e.printStackTrace();
      callback.onLimitError(responseCode);
    }

  }


}
