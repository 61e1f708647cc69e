/*
 * Fills the detail screen's text when the view model emits a material: the picture dimensions and
 * file size with asset format, only when image details exist, then the title.
 */
package com.obnevio.library

import android.view.View
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LibraryThirdPartyDetailBinding
import com.obnevio.library.bean.ThirdPartyMaterial

internal class ThirdPartyMaterialObserver(
  private val activity: ThirdPartyMaterialDetailActivity,
  private val binding: LibraryThirdPartyDetailBinding
) : Observer<ThirdPartyMaterial> {

  override fun onChanged(t: ThirdPartyMaterial) {
    t.materialImage?.apply {
      binding.tvSpec.text = activity.getString(
        R.string.pay_wall_dialog_material_basic_info_picture_size, "${this.width} X ${this.height} px"
      )
      binding.tvSize.text = activity.getString(
        R.string.pay_wall_dialog_material_basic_info_file_size,
        "${this.maxStoreSize}" + " - " + t.assetFormat
      )
    }

    // The title view is only ever made visible here, never hidden; an empty title still replaces
    // the text.
    if (t.title.isNotEmpty()) binding.tvMaterialTitle.visibility = View.VISIBLE
    binding.tvMaterialTitle.text = t.title
  }
}
