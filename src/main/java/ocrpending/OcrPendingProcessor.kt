package ocrpending

import app.ocr.OcrManager
import com.obnevio.ocr.bean.OcrImage
import ocr.OcrController
import ocr.OcrResultCallback

/**
 * Recognizes one image (the single-image OCR path of a note resource) and hands the outcome to
 * the manager: its progress is dismissed and the recognized image submitted.
 */
class OcrPendingProcessor(private val manager: OcrManager) : OcrResultCallback {

    private var controller: OcrController? = null

    fun process(imagePath: String) {
        val controller = OcrController(this)
        this.controller = controller
        controller.recognizeOne(imagePath)
    }

    override fun onImageReady(image: OcrImage) {
    }

    override fun onImageResult(code: Int, imagePath: String?, ocrImage: OcrImage) {
        controller?.release()
        controller = null
        manager.dismissProgress()
        manager.submitOcrImages(arrayListOf(ocrImage))
    }
}
