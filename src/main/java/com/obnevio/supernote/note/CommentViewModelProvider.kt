package com.obnevio.supernote.note

import androidx.fragment.app.Fragment
import com.obnevio.supernote.comment.viewmodel.CommentViewModel

class CommentViewModelProvider(
    private val sharedViewModel: Fragment, private val qualifier: org.koin.core.qualifier.Qualifier?,
    private val parameters: (() -> Any?)?
) : () -> CommentViewModel {
    /**
     * Every call looks up CommentViewModel for sharedViewModel, passing qualifier and parameters
     * through unchanged.
     */
    override fun invoke(): CommentViewModel {
        return org.koin.androidx.viewmodel.ext.android.a_2.a(
            sharedViewModel, qualifier, CommentViewModel::class, parameters
        )
    }
}
