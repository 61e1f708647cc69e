/*
 * Hosts a uCrop crop screen configured entirely from intent extras under uCrop's key names.
 * onCreate makes the window draw edge to edge behind transparent bars, wires the load listener and
 * the back and confirm buttons, then runs processOptions before loading the image from the input
 * URI into the crop view. processOptions fills the compression fields that saveCroppedImage later
 * hands to cropAndSaveImage, and sets gestures, overlay styling, target aspect ratio and output
 * size limits. A missing URI, a throw from setImageUri or a load failure all store the error in
 * the result and finish the activity.
 */
package com.obnevio.eldaren.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.evernote.ui.EvernoteFragmentActivity
import com.yalantis.ucrop.model.AspectRatio
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView
import com.obnevio.eldaren.R

open class SolviraCropActivity : EvernoteFragmentActivity() {
  companion object {
    @JvmStatic
    fun saveCroppedImage(activity: SolviraCropActivity) {
      val ucropView = activity.findViewById<UCropView>(R.id.ucrop)
      val gestureCropImageView = ucropView?.cropImageView
      gestureCropImageView?.cropAndSaveImage(activity.compressFormat, activity.compressQuality,
          CropResultCallback(activity, gestureCropImageView))
    }
    /**
     * Fallback format, used both as the field's initial value and when the compression-format
     * extra is null or empty.
     */
    private val defaultCompressFormat = Bitmap.CompressFormat.JPEG
  }

  private var compressFormat: Bitmap.CompressFormat = defaultCompressFormat
  /**
   * Also the default for the quality extra, so an absent extra keeps 90.
   */
  private var compressQuality: Int = 90
  // 1: scale, 2: rotate, 3: all gestures
  private var allowedGestures = intArrayOf(1, 2, 3)

  override fun getLayoutId() = R.layout.activity_solvira_crop

  override fun onCreate(savedInstanceState: Bundle?) {
    // Window features must be requested before content is added, so this comes ahead of
    // super.onCreate.
    window.requestFeature(Window.FEATURE_NO_TITLE)
    super.onCreate(savedInstanceState)

    val window = window
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    // These layout flags let the content extend under the status and navigation bars; with the
    // translucent flags cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, the transparent bar
    // colors below take effect.
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
    
    val ucropView = findViewById<UCropView>(R.id.ucrop)
    ucropView.cropImageView.setTransformImageListener(transformListener)
    findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(BackClickListener(this))
    findViewById<AppCompatImageView>(R.id.iv_confirm)
        .setOnClickListener(SolviraCropClickListener(this))

    val intent = intent
    val inputUri = intent.getParcelableExtra<Uri>("com.yalantis.ucrop.InputUri")
    val outputUri = intent.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
    // Runs before setImageUri so gestures, limits and the aspect ratio are in place when the image
    // loads.
    processOptions(intent)

    // Both URIs are required; if either is absent the error is reported and the screen closes
    // without loading anything.
    if (inputUri != null && outputUri != null) {
      try {
        findViewById<UCropView>(R.id.ucrop)?.cropImageView?.setImageUri(inputUri, outputUri)
      } catch (e: Exception) {
        setResultError(e)
        finish()
      }
    } else {
      setResultError(NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)))
      finish()
    }
  }

  override fun onStop() {
    super.onStop()
    val ublView = findViewById<UCropView>(R.id.ucrop)
    // Stops any crop view animations still running once the screen is no longer visible.
    ublView?.cropImageView?.cancelAllAnimations()
  }

  override fun isPinLockable() = false

  private val transformListener = object : TransformImageView.TransformImageListener {
    override fun onLoadComplete() {
      val _ucrop = findViewById<FrameLayout>(R.id.ucrop)
      // Fades the crop view to full opacity over 300 ms with an accelerating curve once the image
      // is loaded; the animator starts on its own.
      _ucrop?.animate()?.alpha(1f)?.setDuration(300)?.interpolator = AccelerateInterpolator()
    }

    override fun onLoadFailure(e: Exception) {
      setResultError(e)
      finish()
    }

    // Rotation and scale changes need no response here.
    override fun onRotate(currentAngle: Float) {}

    override fun onScale(currentScale: Float) {}
  }

  fun setResultError(throwable: Throwable) {
    // Stores the throwable under uCrop's error key; finishing is left to the caller, and every
    // caller here finishes right after.
    setResult(96, Intent().putExtra("com.yalantis.ucrop.Error", throwable))
  }

  private fun processOptions(intent: Intent) {
    val _compressFormat = intent.getStringExtra("com.yalantis.ucrop.CompressionFormatName")
    // A non-empty name goes through valueOf, so it must match a CompressFormat constant exactly,
    // such as "PNG"; null or empty falls back to JPEG.
    val format = if (_compressFormat == null || _compressFormat.isEmpty()) null else
      Bitmap.CompressFormat.valueOf(_compressFormat)
    compressFormat = format ?: defaultCompressFormat
    compressQuality = intent.getIntExtra("com.yalantis.ucrop.CompressionQuality", 90)
    // A missing array keeps the current gestures, which start as all three.
    allowedGestures = intent.getIntArrayExtra("com.yalantis.ucrop.AllowedGestures") ?: allowedGestures

    findViewById<UCropView>(R.id.ucrop)?.cropImageView?.apply {
      // Code 3 enables both; for example [2] turns scale off and rotate on, and [1, 2] enables
      // both.
      isScaleEnabled = allowedGestures.contains(3) || allowedGestures.contains(1)
      isRotateEnabled = allowedGestures.contains(3) || allowedGestures.contains(2)

      setMaxBitmapSize(intent.getIntExtra("com.yalantis.ucrop.MaxBitmapSize", 0))
      setMaxScaleMultiplier(intent.getFloatExtra("com.yalantis.ucrop.MaxScaleMultiplier", 10.0f))
      setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.yalantis.ucrop.ImageToCropBoundsAnimDuration",
          500).toLong())
    }

    findViewById<UCropView>(R.id.ucrop)?.overlayView?.apply {
      // Overlay extras fall back to the library's default colors and stroke widths from resources,
      // and to a grid of 2 rows by 2 columns.
      setFreestyleCropEnabled(intent.getBooleanExtra("com.yalantis.ucrop.FreeStyleCrop", false))
      setDimmedColor(intent.getIntExtra("com.yalantis.ucrop.DimmedLayerColor", resources.getColor(R.color.ucrop_color_default_dimmed)))
      setCircleDimmedLayer(intent.getBooleanExtra("com.yalantis.ucrop.CircleDimmedLayer", false))
      setShowCropFrame(intent.getBooleanExtra("com.yalantis.ucrop.ShowCropFrame", true))
      setCropFrameColor(intent.getIntExtra("com.yalantis.ucrop.CropFrameColor", resources.getColor(R.color.ucrop_color_default_crop_frame)))
      setCropFrameStrokeWidth(intent.getIntExtra("com.yalantis.ucrop.CropFrameStrokeWidth", resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)))
      setShowCropGrid(intent.getBooleanExtra("com.yalantis.ucrop.ShowCropGrid", true))
      setCropGridRowCount(intent.getIntExtra("com.yalantis.ucrop.CropGridRowCount", 2))
      setCropGridColumnCount(intent.getIntExtra("com.yalantis.ucrop.CropGridColumnCount", 2))
      setCropGridColor(intent.getIntExtra("com.yalantis.ucrop.CropGridColor", resources.getColor(R.color.ucrop_color_default_crop_grid)))
      setCropGridStrokeWidth(intent.getIntExtra("com.yalantis.ucrop.CropGridStrokeWidth", resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)))
    }

    val aspectRatioX = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", -1f)
    val aspectRatioY = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioY", -1f)
    val aspectRationSelectedByDefault = intent.getIntExtra("com.yalantis.ucrop.AspectRatioSelectedByDefault", 0)
    val aspectRatioList = intent.getParcelableArrayListExtra<AspectRatio>("com.yalantis.ucrop.AspectRatioOptions") ?: ArrayList()
    findViewById<UCropView>(R.id.ucrop)?.cropImageView?.apply {
      // An explicit X/Y ratio wins when both are non-negative, e.g. 16 and 9 give about 1.78; 0
      // and 0 yield NaN, which becomes 0f.
      if (aspectRatioX >= 0 && aspectRatioY >= 0) {
        val targetAspectRatio = aspectRatioX.div(aspectRatioY)
        targetAspectRatio.apply {
          setTargetAspectRatio(if (this.isNaN()) 0f else this)
        }
      } else if (aspectRationSelectedByDefault < aspectRatioList.size) {
        val targetAspectRatio =
            aspectRatioList[aspectRationSelectedByDefault].aspectRatioX.div(aspectRatioList[aspectRationSelectedByDefault].aspectRatioY)
        targetAspectRatio.apply {
          setTargetAspectRatio(if (this.isNaN()) 0f else this)
        }
      } else {
        setTargetAspectRatio(0f)
      }

      val maxSizeX = intent.getIntExtra("com.yalantis.ucrop.MaxSizeX", 0)
      val maxSizeY = intent.getIntExtra("com.yalantis.ucrop.MaxSizeY", 0)
      // Result size caps are set only when both values are positive; otherwise neither is applied.
      if (maxSizeX > 0 && maxSizeY > 0) {
        setMaxResultImageSizeX(maxSizeX)
        setMaxResultImageSizeY(maxSizeY)
      }
    }
  }
}
