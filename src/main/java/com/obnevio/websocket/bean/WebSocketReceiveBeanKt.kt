/*
 * Declares two top-level integer message-type constants with the values 1 and 2.
 */
package com.obnevio.websocket.bean

const val ELDAREN_MSG_TYPE_LIKE_SOLVIRA = 1

const val ELDAREN_MSG_TYPE_FOLLOW_GALLERY = 2
