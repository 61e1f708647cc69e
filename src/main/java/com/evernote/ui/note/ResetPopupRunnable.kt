package com.evernote.ui.note

class ResetPopupRunnable(
        private val fragment: NoteRtePortraitFragment, private val items: List<*>) : Runnable {
    override fun run(){
        val popup = NoteRtePortraitFragment.getPopupWindow(fragment)
        if (popup != null&& popup.isShowing){
            popup.dismiss()
        }
        // Mode 3 starts no animator; only the notifyDataSetChanged below triggers the reset
        // layout.
        fragment.layoutManager.startAnimation(3,0)
        fragment.adapter.notifyDataSetChanged()

        NoteRtePortraitFragment.updatePortraitMore(fragment, items)
    }


}
