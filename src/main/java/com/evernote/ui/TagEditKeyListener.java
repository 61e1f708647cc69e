/*
 * Handles keys in the tag entry field, acting on key down (action 0) only. Enter adds the typed
 * text as a tag if it is non-empty and canAddTag accepts it, then clears the field. Delete on an
 * empty field removes the last tag.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class TagEditKeyListener
    implements android.view.View.OnKeyListener
{
    final TagEditDialogFragment fragment;

    TagEditKeyListener(TagEditDialogFragment tageditdialogfragment)
    {
        fragment = tageditdialogfragment;
    }

    public boolean onKey(View view, int i, KeyEvent keyevent)
    {
        TextView textview = (TextView)view;
        if(keyevent.getAction() == 0)
        {
            // Enter adds the typed tag
            if(i == 66)
            {
                String s = textview.getText().toString();
                if(!TextUtils.isEmpty(s) && fragment.canAddTag(s))
                {
                    fragment.addTag(s);
                    textview.setText("");
                    fragment.updateTagViews();
                }
                // Enter is consumed even when no tag is added, so it never reaches the field.
                return true;
            }
            // Delete on an empty field removes the last tag
            if(i == 67)
            {
                if(TextUtils.isEmpty(textview.getText()) && !fragment.tags.isEmpty())
                {
                    fragment.tags.remove(-1 + fragment.tags.size());
                    fragment.updateTagViews();
                    return true;
                }
                // Delete with text present returns false, so the field removes a character as
                // usual.
                return false;
            }
        }
        return false;
    }
}
