/*
 * Front object for OCR work. It builds OcrImage records for local paths and passes recognition
 * requests to its own OcrRequester. That requester calls notifyResult back, so each result reaches
 * the OcrResultCallback given at construction. The requester is created in the constructor and set
 * to null by release, so the recognize methods must not be called after release.
 */
package ocr;

import android.text.TextUtils;

import com.obnevio.ocr.bean.OcrImage;

import java.util.List;
import java.util.Objects;

import network.HttpClient;

public class OcrController {

  private OcrResultCallback callback;
  private OcrRequester requester;

  public OcrController(OcrResultCallback callback) {
    this.callback = callback;
    this.requester = new OcrRequester(this);
  }


  public void loadImage(String imagePath) {
    OcrImage ocrImage = null;
    ocrImage = this.createImage(imagePath);
    if (ocrImage == null) {
      return;
    }
    this.callback.onImageReady(ocrImage);
  }


  public void release() {
    Objects.requireNonNull(this.requester);
    // Cancels every HTTP request tagged with this requester. Both recognize and fetchLimit tag
    // their requests this way.
    HttpClient.getInstance().cancelTag(this.requester);
    this.requester = null;
  }

  /**
   * A null or empty path gives null, and loadImage then skips the callback. Otherwise the result
   * is a new unselected record with no text and type 0.
   */
  public OcrImage createImage(String imagePath) {
    if (TextUtils.isEmpty(imagePath)) {
      return null;
    } else {
      OcrImage ocrImage = new OcrImage();
      ocrImage.setSelected(false);
      ocrImage.setImagePath(imagePath);
      ocrImage.setText(null);
      ocrImage.setType(0);
      return ocrImage;
    }
  }

  public void notifyResult(int code, String imagePath, OcrImage ocrImage) {
    this.callback.onImageResult(code, imagePath, ocrImage);
  }

  public void recognizeAll(List<String> imagePaths) {
    this.requester.recognizeAll(imagePaths);
  }

  public void recognizeOne(String imagePath) {
    this.requester.recognizeOne(imagePath);
  }

  public void recognizeImage(OcrImage ocrImage) {
    this.requester.recognizeImage(ocrImage);
  }

}
