/*
 * Enum without fields; each constant's name alone carries its arrangement.
 */
package com.obnevio.eldaren.util

/**
 * 正方形与内容的排列方式
 */
enum class SquareLayoutMode {
    CONTENT_SQUARE,
    SQUARE_CONTENT,
    CONTENT_SQUARE_CONTENT
}
