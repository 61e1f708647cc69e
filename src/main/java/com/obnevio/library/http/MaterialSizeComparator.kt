/*
 * Sorts materials by ascending resourceSize; compareValues ranks a null size lowest.
 */
package com.obnevio.library.http

import com.obnevio.library.bean.Material

class MaterialSizeComparator : Comparator<Material> {
  override fun compare(o1: Material, o2: Material): Int = compareValues(o1.resourceSize, o2.resourceSize)
}
