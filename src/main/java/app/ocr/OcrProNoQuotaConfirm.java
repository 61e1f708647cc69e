/*
 * Runnable used as the OK action of OcrManager's professional no-quota-left dialog.
 */
package app.ocr;

class OcrProNoQuotaConfirm implements Runnable {

    OcrProNoQuotaConfirm(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
