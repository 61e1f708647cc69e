package com.evernote.ui.note

/**
 * 用于还原历史版本的回调
 */
interface NoteHistoryTarget
