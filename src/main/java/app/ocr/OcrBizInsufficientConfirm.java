/*
 * Runnable used as the OK action of OcrManager's business insufficient-quota dialog.
 */
package app.ocr;

class OcrBizInsufficientConfirm implements Runnable {

    OcrBizInsufficientConfirm(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
