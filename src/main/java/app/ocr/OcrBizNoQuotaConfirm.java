/*
 * Runnable used as the OK action of OcrManager's business no-quota-left dialog.
 */
package app.ocr;

class OcrBizNoQuotaConfirm implements Runnable {

    OcrBizNoQuotaConfirm(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
