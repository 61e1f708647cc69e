/*
 * Shows four switches for signature options and binds each one to a Boolean LiveData in the
 * activity-scoped SignatureSelectorViewModel, so every fragment of the same activity sees the same
 * choices. Turning a switch on records a tracking event that combines the current theme id, the
 * watermark id, this note's guid and a fixed field label. Turning a switch off updates the flag
 * without tracking.
 */
package com.evernote.ui.long_image.signature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.long_image.LongImageTracker
import com.evernote.ui.long_image.theme.ThemeViewModel
import com.evernote.ui.long_image.watermark.WatermarkViewModel
import com.evernote.ui.long_image.watermark.watermarkId
import com.obnevio.eldaren.databinding.FragmentSelectSignatureBinding

class SignatureSelectorFragment : EvernoteFragment() {

    private val signatureViewModel by activityViewModels<SignatureSelectorViewModel>()

    private val themeViewModel by activityViewModels<ThemeViewModel>()

    private val watermarkViewModel by activityViewModels<WatermarkViewModel>()

    /**
     * This is the same activity-scoped instance as signatureViewModel, and it is handed to the
     * layout binding.
     */
    private val viewModel: SignatureSelectorViewModel get() = signatureViewModel

    /**
     * Read lazily on the first tracking call. requireArguments throws if the fragment has no
     * arguments, and a missing "extra_guid" yields "".
     */
    private val guid by lazy {
        requireArguments().getString("extra_guid") ?: ""
    }

    /**
     * This is set in onCreateView and must not be read before then.
     */
    private lateinit var mBinding: FragmentSelectSignatureBinding

    override fun getFragmentName(): String = "SignatureSelectorFragment"

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentSelectSignatureBinding.inflate(inflater, container, false).apply {
            setViewModel(viewModel)
            // Using the view's lifecycle lets the LiveData-backed bindings stop when the view is
            // destroyed, even while the fragment itself lives on.
            lifecycleOwner = viewLifecycleOwner
        }
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fun SwitchCompat.bind(ld: MutableLiveData<Boolean>, field: String) {
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked != ld.value) {
                    ld.value = isChecked
                    if (isChecked) {
                        trackSelection(field)
                    }
                }
            }
        }

        mBinding.run {
            // Each switch drives the flag its binding shows (the footer reads the same flags).
            bOpenWatermark.bind(signatureViewModel.watermarkEnabled, "name")
            // The field strings are the labels sent to the tracker and are passed exactly as
            // written.
            aCloseWatermark.bind(signatureViewModel.watermarkDisabled, "note_creation_time")
            dOpenPreviewWatermark.bind(signatureViewModel.previewWatermarkEnabled, "account_registration_time")
            cClosePreviewWatermark.bind(signatureViewModel.previewWatermarkDisabled, "total_notes")
        }
    }

    private fun trackSelection(field: String) {
        LongImageTracker.trackSignatureSelection(
            themeViewModel.selectedTheme.value?.themeId.toString(),
            watermarkViewModel.selectedWatermark.value?.watermarkId.toString(),
            guid,
            field
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
