/*
 * Sends images to the account's OCR service and turns each reply into an OcrImage passed to
 * OcrController.notifyResult. It also queries the remaining quota and builds thumbnails. A batch
 * of paths goes one at a time: recognize sends one request, and its handler calls processNext
 * after reporting, so requests run in sequence. Results carry a type: 1 for recognized text, 2 for
 * any failure, 3 for a reply with no words.
 */
package ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import app.download.ResponseCallback;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.obnevio.eldaren.R;
import com.obnevio.ocr.bean.OcrIdentifyResult;
import com.obnevio.ocr.bean.OcrIdentifyResultBean;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrResult;
import com.obnevio.wxapi.WechatLoginHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import encoding.ImageEncoder;
import logging.TaggedLogger;
import org.json.JSONObject;
import network.HttpClient;
import request.HttpRequest2;

public class OcrRequester {

  /**
   * Shared with LimitResponseHandler, which logs through it.
   */
  protected static final TaggedLogger LOG = TaggedLogger.forClass(OcrRequester.class);

  /**
   * Recognition results are reported through this field, so the recognize paths need a non-null
   * controller. The no-argument constructor leaves it null.
   */
  private OcrController controller;

  public OcrRequester() {

  }

  public OcrRequester(OcrController controller) {
    this.controller = controller;
  }

  /**
   * Builds the failure record: type 2, no text, a fresh thumbnail, and the selection flag copied
   * from the given image, or false when it is null.
   */
  private OcrImage createImageRecord(String path, OcrImage ocrImage) {
    OcrImage image = new OcrImage();
    image.setSelected(ocrImage == null ? false : ocrImage.isSelected());
    image.setImagePath(path);
    image.setThumbnail(createThumbnail(path));
    image.setText(null);
    image.setType(2);
    return image;
  }

  /**
   * Either ocrImage is set and paths is null, for a single existing image, or ocrImage is null and
   * paths.get(id) gives the path. The final copies let the anonymous handler capture them.
   */
  private void recognize(OcrImage ocrImage, List<String> paths, int id) {

    final OcrImage originalImage = ocrImage;
    final List<String> pathList = paths;
    final int index = id;
    final String imagePath;
    if (originalImage == null) {
      imagePath = pathList.get(index);
    } else {
      imagePath = originalImage.getImagePath();
    }

    ResponseCallback responseHandler = new ResponseCallback() {
      @Override
      public void onFailure(int responseCode, String error) {
        LOG.debugWithThrowable("statusCode=" + responseCode + "onFailure ;error=" + error, null);
        Tracker.trackEvent("ocr", "failed_ocr", "", null);
        OcrImage response = createImageRecord(imagePath, ocrImage);
        controller.notifyResult(responseCode, imagePath, response);
        if (pathList != null) {
          processNext(OcrRequester.this, index, pathList);
        }
      }

      @Override
      public void onSuccess(int responseCode, String response) {
        LOG.debugWithThrowable("onSuccess ; code=" + responseCode + ", response=" + response,
            null);
        // An empty body returns before the try and finally, so nothing is reported and processNext
        // is not called for the rest of a batch.
        if (StringUtils.isEmptyText(response)) {
          return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        OcrImage ocrImage = new OcrImage();
        ocrImage.setImagePath(imagePath);
        ocrImage.setSelected(originalImage == null ? false : originalImage.isSelected());
        // An existing image keeps its thumbnail, while a batch path gets a new one decoded from
        // disk.
        ocrImage.setThumbnail(
            originalImage == null ? createThumbnail(imagePath) : originalImage.getThumbnail());

        try {
          if (responseCode != 200) {
            Tracker.trackEvent("ocr", "failed_ocr", "", null);
            ocrImage.setType(2);
          } else {
            // The TypeToken keeps the generic argument, so Gson can build
            // OcrResult<OcrIdentifyResult>.
            Type ocr = new com.google.gson.reflect.TypeToken<OcrResult<OcrIdentifyResult>>() {
            }.getType();
            OcrResult<OcrIdentifyResult> ocrResult = new Gson().fromJson(response, ocr);
            if (ocrResult == null || ocrResult.getCode() != 200 || ocrResult.getContent() == null
                || StringUtils.isEmptyText(ocrResult.getContent().getResult())) {
              ocrImage.setType(2);
              Tracker.trackEvent("ocr", "failed_ocr", "", null);

            } else {
              // The content's result field is itself a JSON string, so it is parsed a second time
              // to get the words list.
              OcrIdentifyResultBean ocrIdentify =
                  new Gson().fromJson(ocrResult.getContent().getResult(),
                      OcrIdentifyResultBean.class);
              if (ocrIdentify == null || ocrIdentify.getWordsResult() == null) {
                ocrImage.setType(2);
                Tracker.trackEvent("ocr", "failed_ocr", "", null);

              } else {
                Tracker.trackEvent("ocr", "success_ocr", "", null);
                List<OcrIdentifyResultBean.WordsResult> list = ocrIdentify.getWordsResult();
                // An empty words list means recognition ran but found nothing. It gets type 3
                // rather than the failure type 2.
                if (list.size() == 0) {
                  ocrImage.setType(3);
                } else {
                  // Each word entry becomes one line; for example, entries "Hello" and "World"
                  // give "Hello\nWorld\n".
                  for (OcrIdentifyResultBean.WordsResult result : list) {
                    stringBuilder.append(result.getWords());
                    stringBuilder.append("\n");
                  }
                  if (!StringUtils.isEmptyText(stringBuilder.toString())) {
                    ocrImage.setType(1);
                    ocrImage.setText(stringBuilder.toString());
                  }
                }
              }
            }

          }

        } catch (Exception e) {
          // Any exception while parsing marks the image as failed, and the finally block still
          // reports it.
          e.printStackTrace();
          ocrImage.setType(2);
          Tracker.trackEvent("ocr", "failed_ocr", "", null);
        } finally {
          // The controller hears about this image before the next batch request is sent.
          controller.notifyResult(responseCode, imagePath, ocrImage);
          if (pathList != null) {
            processNext(OcrRequester.this, index, pathList);
          }
        }
      }

    };

    String url;
    try {
      url = ServiceLocator.accountManager().getAccount().getInfo()
          .getServiceUrl() + "/third/ocr/v1/ocr";
      // The encoded image goes in a JSON body together with a signature and the account token.
      String image = ImageEncoder.encode(imagePath);
      JSONObject params = new JSONObject();
      WechatLoginHelper.addSignature(params);
      params.put("authToken", ServiceLocator.accountManager().getAccount().getAuthToken());
      params.put("image", image);
      HttpRequest2 httpReq = HttpClient.getInstance().newRequest();
      httpReq.tag(this);
      httpReq.url(url);
      httpReq.json(true);
      httpReq.setBody(params.toString());
      httpReq.execute(responseHandler);
      Tracker.trackEvent("ocr", "send_a_photo", "", null);

    } catch (Exception e) {
      e.printStackTrace();
      OcrImage ocrImages= createImageRecord(imagePath, ocrImage);
      // Setup failures, such as a missing account or an encode error, report the fixed code 11414
      // with a failure record. They do not call processNext.
      controller.notifyResult(11414,imagePath,ocrImages);
    }
  }

  /**
   * Setup failures report 11414 to the listener directly. Otherwise the result arrives through
   * LimitResponseHandler.
   */
  public void fetchLimit(OcrLimitListener callback) {
    LimitResponseHandler responseHandler = new LimitResponseHandler(this, callback);
    String url;
    try {
      url = ServiceLocator.accountManager().getAccount().getInfo()
          .getServiceUrl() + "/third/ocr/v1/getLimit";
      JSONObject params = new JSONObject();
      WechatLoginHelper.addSignature(params);
      params.put("authToken", ServiceLocator.accountManager().getAccount().getAuthToken());
      HttpRequest2 httpReq = HttpClient.getInstance().newRequest();
      httpReq.tag(this);
      httpReq.url(url);
      // Unlike recognize, this request sends the signed fields as individual request parameters
      // rather than as a JSON body.
      for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
        String key = keys.next();
        httpReq.addParam(key, params.get(key));
      }
      httpReq.execute(responseHandler);
    } catch (Exception e) {
      e.printStackTrace();
      callback.onLimitError(11414);
    }

  }

  public Bitmap createThumbnail(String imagePath) {
    final int THUMBNAIL_SIZE_W = Evernote.getAppContext().getResources()
        .getDimensionPixelSize(R.dimen.ocr_thumbnail_width);
    final int THUMBNAIL_SIZE_H = Evernote.getAppContext().getResources()
        .getDimensionPixelSize(R.dimen.ocr_thumbnail_height);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first decode only fills outWidth and outHeight.
    options.inJustDecodeBounds = true;
    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
    options.inJustDecodeBounds = false;
    final int originalHeight = options.outHeight;
    final int originalWidth = options.outWidth;
    // Example with a 200x200 thumbnail: a 4000x3000 image gives ratios 20 and 15. The smaller one,
    // 15, is rounded down by the decoder to 8, which decodes at 500x375, and extractThumbnail then
    // crops and scales that.
    int value1 = originalWidth / THUMBNAIL_SIZE_W;
    int value2 = originalHeight / THUMBNAIL_SIZE_H;
    // use the smaller of the two ratios
    if (value1 >= value2) {
      options.inSampleSize = value2;
    } else {
      options.inSampleSize = value1;
    }
    // A side smaller than the thumbnail gives a ratio of 0, which is raised to 1 so the image
    // decodes at full size.
    if (options.inSampleSize < 1) {
      options.inSampleSize = 1;
    }
    bitmap = BitmapFactory.decodeFile(imagePath, options);
    bitmap = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE_W, THUMBNAIL_SIZE_H,
        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    return bitmap;
  }

  /**
   * Starts the chain at index 0. processNext then walks the remaining paths, one for each
   * response.
   */
  public void recognizeAll(List<String> imagePaths) {
    if (imagePaths == null || imagePaths.size() == 0) {
      return;
    } else {
      recognize(null, imagePaths, 0);
    }

  }

  public void recognizeOne(String imagePath) {
    List<String> strings = new ArrayList<>();
    strings.add(imagePath);
    if (strings.size() == 0) {
      return;
    } else {
      recognize(null, strings, 0);
    }

  }

  public void recognizeImage(OcrImage ocrImage) {
    recognize(ocrImage, null, 0);
  }

  /**
   * Sends the next path only when index + 1 is above 0 and inside the list; for a list of 3, index
   * 2 stops the chain.
   */
  static void processNext(OcrRequester controller, int index, List<String> imagePaths) {
    Objects.requireNonNull(controller);
    if (index + 1 > 0 && imagePaths != null && index + 1 < imagePaths.size()) {
      controller.recognize(null, imagePaths, index + 1);
    }
  }
}
