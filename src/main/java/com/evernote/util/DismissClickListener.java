/*
 * Click handler that calls the optional listener's onReject and then always dismisses the dialog
 * it was built with.
 */
package com.evernote.util;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener
    implements android.view.View.OnClickListener
{

    public DismissClickListener(DialogUtils.DialogActionListener dialogactionlistener, Dialog dialog)
    {
        this.listener = dialogactionlistener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        DialogUtils.DialogActionListener listener = this.listener;
        Dialog dialog = this.dialog;
        // A null listener is allowed, but the dialog must be non-null.
        if(listener != null)
            listener.onReject();
        dialog.dismiss();
    }

    public final DialogUtils.DialogActionListener listener;
    public final Dialog dialog;
}
