/*
 * Receives the outcome of a quota query: the parsed limit content, or an error code.
 */
package ocr;

import com.obnevio.ocr.bean.OcrLimitResultBean;

public interface OcrLimitListener {
  void onLimitResult(OcrLimitResultBean bean);
  void onLimitError(int code);
}
