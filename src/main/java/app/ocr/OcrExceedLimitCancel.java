/*
 * Runnable used as the cancel action of OcrManager's dialog for code 11410.
 */
package app.ocr;

class OcrExceedLimitCancel implements Runnable {

    OcrExceedLimitCancel(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
