package com.obnevio.supernote.comment.viewmodel

/** Where loading the mention list stands. */
enum class LoadState {
    LOADING,
    SHOW_MEMBER,
    NO_MEMBER,
    MEMBER_NOT_FOUND,
    ERROR
}
