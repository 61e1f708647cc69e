/*
 * Binds a SelectMyCollectionViewModel to a collection-picking screen. The view model's observable
 * title becomes the text of titleView, and a click on titleView calls publishSelected on the
 * current view model. Dirty bits are 0x1 for the title field, 0x2 for a new view model and 0x4 for
 * a full invalidation. executeBindings drains them, re-reads and re-registers the title field, and
 * attaches the click listener only on a full invalidation.
 */
package com.obnevio.eldaren.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.eldaren.BR;
import com.obnevio.eldaren.R;

import callback.ActionClickListener;

public class LayoutActivitySelectCollectionBindingImpl extends LayoutActivitySelectCollectionBinding implements ActionClickListener.ActionClickCallback {

    /**
     * Views found by id take indices 2 to 7; index 0 is the root and index 1 the tagged titleView.
     */
    private static final android.util.SparseIntArray sViewIds;
    
    static {
        sViewIds = new android.util.SparseIntArray();
        sViewIds.put(R.id.view_empty, 2);
        sViewIds.put(R.id.iv_back, 3);
        sViewIds.put(R.id.tv_title, 4);
        sViewIds.put(R.id.widget_refresh, 5);
        sViewIds.put(R.id.header_view, 6);
        sViewIds.put(R.id.rv_my_collection_list, 7);
    }
    
    private long valueIN_PROGRESS_MASK = -1L;
    
    
    /**
     * Final, so it is never replaced and only needs attaching on the first pass.
     */
    @Nullable
    private final android.view.View.OnClickListener valueValueOnClickAndroidViewViewOnClickListener;
    
    public LayoutActivitySelectCollectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 8, null, sViewIds));
    }
    
    private LayoutActivitySelectCollectionBindingImpl(DataBindingComponent bindingComponent,
                                                      View root, Object[] bindings) {
        // One observable slot, the title field. Following the superclass signature: [6] header,
        // [3] back icon, [7] list, [1] titleView, [4] tvTitle, [2] empty view, [5] refresh layout.
        super(bindingComponent, root, 1, (com.obnevio.eldaren.widget.smart_refresh.RefreshHeaderView) bindings[6],
                (androidx.appcompat.widget.AppCompatImageView) bindings[3], (androidx.recyclerview.widget.RecyclerView) bindings[7],
                (android.widget.TextView) bindings[1], (android.widget.TextView) bindings[4],
                (android.view.View) bindings[2], (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[5]);
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0])
                .setTag(null);
        this.titleView.setTag(null);
        this.setRootTag(root);
        // Must be created before invalidateAll, so the first pass has a listener to attach. Source
        // id 1 is handed back to onClick.
        valueValueOnClickAndroidViewViewOnClickListener = new ActionClickListener(this, 1);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the only bit that attaches the click listener, and it is also part of the
            // text mask 0x7.
            valueIN_PROGRESS_MASK = 0x4L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (valueIN_PROGRESS_MASK != 0) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 5 is accepted; any other id returns false.
        if (5 == variableId) {
            setViewModel((com.obnevio.eldaren.mine.viewmodel.SelectMyCollectionViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
    
    @Override
    public void setViewModel(@Nullable com.obnevio.eldaren.mine.viewmodel.SelectMyCollectionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x2 re-reads the title from the new model but does not reattach the click listener.
            // The listener reads mViewModel at click time, so it needs no rebinding.
            valueIN_PROGRESS_MASK |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelTitle(
                        (androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            }
        }
        return false;
    }
    
    private boolean onChangeViewModelTitle(
            androidx.databinding.ObservableField<java.lang.String> ViewModelTitle, int fieldId) {
        // Only a whole-object change of the title field sets 0x1; any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized (this) {
                valueIN_PROGRESS_MASK |= 0x1L;
            }
            return true;
        }
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear in one locked step, so a title set during this pass raises a new
            // bit for a later pass.
            dirtyFlags = valueIN_PROGRESS_MASK;
            valueIN_PROGRESS_MASK = 0;
        }
        java.lang.String viewModelTitleGet = null;
        com.obnevio.eldaren.mine.viewmodel.SelectMyCollectionViewModel viewModel =
                mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelTitle = null;
        
        // Any of the three bits re-reads the title. With a null model the slot is unregistered and
        // the text is set to null.
        if ((dirtyFlags & 0x7L) != 0) {
            
            
            if (viewModel != null) {
                viewModelTitle = viewModel.getTitle();
            }
            updateRegistration(0, viewModelTitle);
            
            
            if (viewModelTitle != null) {
                viewModelTitleGet = viewModelTitle.get();
            }
        }
        // For example, a title change gives 0x1, which misses 0x4, so only setText runs and the
        // listener attached by the first pass stays.
        if ((dirtyFlags & 0x4L) != 0) {
            this.titleView.setOnClickListener(valueValueOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView,
                    viewModelTitleGet);
        }
    }

    // Invoked by the click listener set on titleView
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        com.obnevio.eldaren.mine.viewmodel.SelectMyCollectionViewModel viewModel =
                mViewModel;
        boolean viewModelJavaLangObjectNull = false;
        
        
        
        // mViewModel is read at click time, so a click before setViewModel, or after it is set to
        // null, does nothing. sourceId is not checked because this binding creates a single
        // listener.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            
            
            viewModel.publishSelected();
        }
    }
}
