/*
 * Runnable used as the OK action of OcrManager's dialog for code 11410.
 */
package app.ocr;

class OcrExceedLimitConfirm implements Runnable {

    OcrExceedLimitConfirm(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
