/*
 * Receives a fresh record from loadImage and each recognition result with its code and path.
 */
package ocr;

import com.obnevio.ocr.bean.OcrImage;

public interface OcrResultCallback {
  void onImageReady(OcrImage image);

  void onImageResult(int code, String imagePath, OcrImage ocrImage);

}
