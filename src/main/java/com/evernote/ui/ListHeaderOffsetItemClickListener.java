/*
 * Passes on only clicks that land on adapter items, and converts list positions to adapter
 * positions before handing them to the fragment.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public abstract class ListHeaderOffsetItemClickListener implements AdapterView.OnItemClickListener {
   private ListView listView;

   public ListHeaderOffsetItemClickListener(ListView listView) {
      this.listView = listView;
   }

   // Ignores clicks on header and footer views and passes the adapter position on.
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      int headerCount = this.listView.getHeaderViewsCount();
      int footerCount = this.listView.getFooterViewsCount();
      // Example: 2 headers, 1 footer and a getCount of 10 give 7 items. Positions 2 to 8 pass and
      // become 0 to 6, while header and footer positions are dropped.
      int itemCount = this.listView.getCount() - footerCount - headerCount;
      if(position >= headerCount && position < headerCount + itemCount) {
         ((NoteListFragment.ItemClickListener)this).fragment.onAdapterItemClick(view, position - headerCount, id);
      }

   }
}
