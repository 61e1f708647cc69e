/*
 * Shows a third-party material passed in as JSON, sizes and loads its thumbnail, and lets the user
 * save it or turn it into a note. onCreate parses the intent extra and finishes with a toast if it
 * is missing. Otherwise it asks the view model to load the detail and wires click listeners that
 * receive the activity itself. Two observers update the screen from the view model's material and
 * error streams. The create-new-note flag is read once in onCreate. It decides which buttons show
 * and whether sendToNote opens a note screen or returns the file to the caller.
 */
package com.obnevio.library

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NewNoteAloneActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LibraryThirdPartyDetailBinding
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.library.bean.ThirdPartyMaterialImage
import com.obnevio.library.viewmodel.LibraryDetailViewModel
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import share.ShareTargetKeys
import text2.dpToPx
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import java.io.File

class ThirdPartyMaterialDetailActivity : EvernoteFragmentActivity() {
  private val tag = "ThirdPartyMaterialDetailActivity"
  internal val viewModel by lazy { getViewModel<LibraryDetailViewModel>() }
  private val gson by lazy { getKoin().get<Gson>() }
  private var isCreateNewNote = false
  var material: ThirdPartyMaterial? = null
    private set
  /**
   * Screen width minus 24dp, in pixels; lazy, so it is computed on first use, after setContentView
   * in onCreate.
   */
  private val imageWidth by lazy { ScreenUtils.getScreenWidth() - rootView.context.dpToPx(24f) }

  override fun isPinLockable(): Boolean {
    return true
  }

  override fun getGAName(): String {
    return tag
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val binding = DataBindingUtil.setContentView<LibraryThirdPartyDetailBinding>(
      this, R.layout.library_third_party_detail
    )
    binding.lifecycleOwner = this
    // The flag is read from EXTRA_TEXT; any other value, or none, means the plain library flow.
    isCreateNewNote =
      "com.obnevio.action.CREATE_NEW_NOTE" == intent.getStringExtra(Intent.EXTRA_TEXT)
    if (intent.hasExtra("THIRD_PARTY_MATERIAL")) material =
      gson.fromJson(
        intent.getStringExtra("THIRD_PARTY_MATERIAL"),
        ThirdPartyMaterial::class.java
      )
          .apply {
            // The material's content field holds its own JSON for the image details, which needs
            // this second parse.
            this.materialImage = gson.fromJson(this.content, ThirdPartyMaterialImage::class.java)
          }

    // Reached when the THIRD_PARTY_MATERIAL extra is absent, so nothing can be shown or loaded.
    if (material == null) {
      ToastUtils.showLong(R.string.library_error_not_exist)
      finish()
      return
    }

    viewModel.run {
      loadDetail(material!!.id)
    }

    // While creating a note, the save-to-library button is hidden; otherwise the note button is
    // relabelled to create a note.
    if (isCreateNewNote) binding.saveToLibrary.visibility = View.GONE
    else binding.saveToNote.text = getString(R.string.library_create_note)

    binding.saveToNote.setOnClickListener(ThirdPartyDownloadClickListener(lifecycleScope, this))
    binding.saveToLibrary.setOnClickListener(SaveToFootageClickListener(lifecycleScope, this))
    binding.tvProtocol.setOnClickListener(ImageLicenseClickListener(lifecycleScope, this))
    binding.tvComplete.setOnClickListener(ThirdPartyCloseClickListener(lifecycleScope, this))
    // A missing aspect ratio falls back to 1, giving a square image box.
    val aspectRatio: Float = if (material?.materialImage?.aspectRatio != null) {
      material?.materialImage?.aspectRatio!!
    } else {
      1F
    }

    val imageParams =
      binding.ivMaterial.layoutParams.apply {
        width = imageWidth.toInt()
        // The ratio is applied as height over width: a 1000 px width with ratio 0.75 gives a 750
        // px height.
        height = (imageWidth * aspectRatio).toInt()
      }
    binding.ivMaterial.layoutParams = imageParams

    val mRoundingRadius = rootView.context.dpToPx(4f).toFloat()
    Glide.with(binding.ivMaterial)
      .load(material?.thumbnailUrl)
      .transform(
        GranularRoundedCorners(
          mRoundingRadius, mRoundingRadius, mRoundingRadius, mRoundingRadius
        )
      )
      .placeholder(R.drawable.vd_album_default)
      .into(binding.ivMaterial)

    viewModel.materialLiveData.observe(this, ThirdPartyMaterialObserver(this, binding))
    viewModel.errorLiveData.observe(this, ThirdPartyErrorObserver(this))
    // The event label records the entry point: from_library without the flag, and otherwise
    // from_supernote or from_uno, depending on the SOURCE extra.
    if (isCreateNewNote) {
      when {
        ShareTargetKeys.targetW ==
            intent.getStringExtra(
                "SOURCE"
            ) -> {
          Tracker.trackEvent("Library", "show_image_preivew", "from_supernote", null)
        }
        else -> {
          Tracker.trackEvent("Library", "show_image_preivew", "from_uno", null)
        }
      }
    } else {
      Tracker.trackEvent("Library", "show_image_preivew", "from_library", null)
    }
  }

  /**
   * Builds an explicit CREATE_NEW_NOTE intent to NewNoteAloneActivity that carries the file as a
   * file Uri in EXTRA_STREAM.
   */
  fun sendToNote(file: File) {
    if (isCreateNewNote) {
      Tracker.trackEvent("Library", "click_apply_to_note", "preview_window", null)
    } else {
      Tracker.trackEvent("Library", "click_create_note", "preview_window", null)
    }
    val rtnIntent: Intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
    // Outside the create flow, SOURCE tags the new note with ShareTargetKeys.targetW.
    if (!isCreateNewNote) {
      rtnIntent.putExtra("SOURCE", ShareTargetKeys.targetW)
    }
    rtnIntent.component = ComponentName(
      "com.obnevio.eldaren", NewNoteAloneActivity::class.java.name
    )
    rtnIntent.putParcelableArrayListExtra(
      Intent.EXTRA_STREAM, arrayListOf(Uri.fromFile(file))
    )
    rtnIntent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
    rtnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Lets the receiving screen read the file Uri.
    rtnIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // When picking for a note being created, the file goes back to the caller
    if (!isCreateNewNote) {
      startActivity(rtnIntent)
    } else {
      // The same intent serves as the result data, so the caller gets the stream extra.
      setResult(RESULT_OK, rtnIntent)
      finish()
    }
  }

  companion object {
    const val ZERO = 0

    /**
     * Lets code holding an activity instance reach its internal view model.
     */
    fun ThirdPartyMaterialDetailActivity.obtainViewModel(): LibraryDetailViewModel {
      return viewModel
    }
  }
}
