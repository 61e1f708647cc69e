/*
 * Position and category id, both mutable so they can be updated in place.
 */
package com.obnevio.discoveryinxiang.viewmodel

data class SelectedItem(var position: Int,var categoryId: Int)
