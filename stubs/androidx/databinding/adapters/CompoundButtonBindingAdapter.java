// Stand-in for the data-binding adapters' CompoundButtonBindingAdapter: checks or unchecks a CompoundButton only when its state differs.
package androidx.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
