/*
 * Keeps the dialog's search EditText and the view model's filterText LiveData in step in both
 * directions. executeBindings writes the LiveData value into the box and registers the LiveData as
 * observed field 0. When that value changes, onFieldChange sets dirty bit 1 and a rebind repeats
 * the write. Typing goes the other way through searchInputandroidTextAttrChanged, attached as a
 * text watcher on the first full rebind, which sets the LiveData value. setViewModel sets bit 2,
 * so the next rebind reads the new model's LiveData.
 */
package com.obnevio.eldaren.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.eldaren.R;
import com.obnevio.supernote.comment.viewmodel.MentionListViewModel;

public class DialogMentionListLayoutBindingImpl extends DialogMentionListLayoutBinding {

    @Nullable
    private static final SparseIntArray viewIdMap;
    /**
     * Inverse listener built in the constructor: it reads the EditText text and stores it in
     * getFilterText(). Typed text is dropped when there is no view model or its filterText is
     * null.
     */
    private InverseBindingListener searchInputandroidTextAttrChanged;
    /**
     * Bit 1 means the filterText value changed, bit 2 the view model was replaced, and bit 4 a
     * full rebind is pending.
     */
    private long dirtyFlags;

    /**
     * Only id 6, the view model, is accepted, and any other id returns false.
     */
    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object obj) {
        boolean trush = true;
        if (6 == variableId) {
            setViewModel((MentionListViewModel) obj);
        } else {
            trush = false;
        }
        return trush;
    }

    public DialogMentionListLayoutBindingImpl(@Nullable DataBindingComponent component, @NonNull View root) {
        this(
                component, root, ViewDataBinding.mapBindings(component, root, 10, (ViewDataBinding.IncludedLayouts) null, viewIdMap)
        );
    }

    private DialogMentionListLayoutBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        // The 1 is the number of observed local fields; field id 0 holds the filterText LiveData.
        super(component, root, 1, (ImageView) bindings[4], (EditText) bindings[1], (ImageView) bindings[2], (ProgressBar) bindings[9], (RecyclerView) bindings[5], (LinearLayout) bindings[6], (TextView) bindings[8], (ImageView) bindings[7], (TextView) bindings[3]);
        this.searchInputandroidTextAttrChanged = new InverseBindingListener() {
            @Override // androidx.databinding.InverseBindingListener
            public void onChange() {
                String nameString = TextViewBindingAdapter.getTextString(DialogMentionListLayoutBindingImpl.this.searchInput);
                MentionListViewModel mentionListViewModel = DialogMentionListLayoutBindingImpl.this.viewModel;
                int trush = 1;
                if ((mentionListViewModel != null ? 1 : 0) != 0) {
                    MutableLiveData<String> equals = mentionListViewModel.getFilterText();
                    if ((equals == null ? 0 : trush) != 0) {
                        equals.setValue(nameString);
                    }
                }
            }
        };
        this.dirtyFlags = -1;
        this.searchInput.setTag((Object) null);
        ((LinearLayout) bindings[0]).setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override // com.obnevio.eldaren.databinding.DialogMentionListLayoutBinding
    public void setViewModel(@Nullable MentionListViewModel bindViewModel) {
        this.viewModel = bindViewModel;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        String memberListFilterText;
        long previousDirty = 0;
        synchronized (this) {
            long previousDirty2 = this.dirtyFlags;
            previousDirty = previousDirty2;
            this.dirtyFlags = 0;
        }
        MentionListViewModel mentionListViewModel = this.viewModel;
        // Any of bits 1, 2 or 4 re-reads filterText. For example, after construction the flags are
        // 4 and 7 & 4 is nonzero. The LiveData is then registered, or unregistered with null when
        // no model is set, and its value goes into the box; that value is null without a model.
        long dirtyFlags = 7 & previousDirty;
        if (dirtyFlags != 0) {
            MutableLiveData mutableLiveData = mentionListViewModel != null ? mentionListViewModel.getFilterText() : null;
            updateLiveDataRegistration(0, mutableLiveData);
            memberListFilterText = mutableLiveData != null ? (String) mutableLiveData.getValue() : null;
        } else {
            memberListFilterText = null;
        }
        if (dirtyFlags != 0) {
            // TextViewBindingAdapter.setText leaves the view unchanged when the text is equal, so
            // a write caused by typing does not replace the text being edited.
            TextViewBindingAdapter.setText(this.searchInput, memberListFilterText);
        }
        // The watcher is attached only on a full rebind, so it is added once rather than on every
        // change.
        if ((previousDirty & 4) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.searchInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, this.searchInputandroidTextAttrChanged);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 4 instead of OR-ing, but bit 4 alone still re-reads filterText through the 7
            // mask, so a pending bit 1 or 2 loses nothing.
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    /**
     * Only local field 0, the filterText LiveData registered in executeBindings, with fieldId 0
     * marks bit 1 and returns true so a rebind follows. Anything else returns false.
     */
    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        MutableLiveData<String> mutable;
        boolean trush = false;
        if (localFieldId != 0) {
            return false;
        }
        mutable = (MutableLiveData) object;
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
                trush = true;
            }
        }
        return trush;
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.iv_back, 2);
        sparseIntArray.put(R.id.tv_title, 3);
        sparseIntArray.put(R.id.add_contract_out, 4);
        sparseIntArray.put(R.id.member_list, 5);
        sparseIntArray.put(R.id.prompt_layout, 6);
        sparseIntArray.put(R.id.status_icon, 7);
        sparseIntArray.put(R.id.status_desc, 8);
        sparseIntArray.put(R.id.loading_progress, 9);
    }
}
