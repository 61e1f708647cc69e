package com.obnevio.supernote.note

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import com.obnevio.supernote.comment.viewmodel.CommentViewModel

class CommentViewModelProvider(
    private val fragment: Fragment, private val qualifier: org.koin.core.qualifier.Qualifier?,
    private val parameters: org.koin.core.parameter.ParametersDefinition?
) : () -> CommentViewModel {
    /**
     * Every call looks up the CommentViewModel of fragment's activity, which the comment
     * dialogs share, passing qualifier and parameters through unchanged.
     */
    override fun invoke(): CommentViewModel {
        return fragment.getSharedViewModel(
            qualifier = qualifier, clazz = CommentViewModel::class, parameters = parameters
        )
    }
}
