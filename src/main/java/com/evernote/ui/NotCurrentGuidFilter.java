/*
 * Passes only GUID strings that differ from the guid in the fragment's current list state,
 * dropping those equal to it.
 */
package com.evernote.ui;

class NotCurrentGuidFilter implements io.reactivex.functions.Predicate {
  final NoteListFragment fragment;

  NotCurrentGuidFilter(NoteListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean test(Object o) throws Exception {
    return !((String) o).equals(fragment.getListState().guid);
  }
}
