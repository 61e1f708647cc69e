/*
 * Runnable used as the OK action of OcrManager's professional insufficient-quota dialog.
 */
package app.ocr;

class OcrProInsufficientConfirm implements Runnable {

    OcrProInsufficientConfirm(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
