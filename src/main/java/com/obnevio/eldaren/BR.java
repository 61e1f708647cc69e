/*
 * Integer ids of the data-binding variables in this package; _all, 0, stands for every property.
 */
package com.obnevio.eldaren;

public class BR {
  public static final int _all = 0;

  public static final int container = 1;

  public static final int isEdit = 2;

  public static final int isMyChannel = 3;

  public static final int itemModel = 4;

  public static final int viewModel = 5;

  public static final int vm = 6;
}
