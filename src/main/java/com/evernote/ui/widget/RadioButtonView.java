/*
 * A clickable FrameLayout that inflates a layout holding an icon, a selector image, a text label
 * and a container for custom content, then applies the icon, background, selector, text and color
 * given by styled attributes. A click toggles the checked state. setChecked shows or hides the
 * selector and, when a group listener is set, syncs the state with its HorizontalIconRadioGroup
 * through the group's protectFromCheckedChange flag, checkedId and setCheckedId. Subclasses choose
 * another layout by overriding getLayoutResource, which the constructor calls.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.CommonUtils;
import com.obnevio.eldaren.R;

public class RadioButtonView extends FrameLayout {

   
    /**
     * Empty marker type; setChecked casts any registered listener to
     * HorizontalIconRadioGroup.GroupCheckListener to reach its group.
     */
    public interface OnCheckedChangeWidgetListener
    {
    }
    
    protected FrameLayout  viewContainer;
    protected ImageView    iconView;
    protected ImageView    selectorView;
    /**
     * Null until setOnCheckedChangeWidgetListener is called; while it is null, setChecked only
     * updates the selector.
     */
    protected OnCheckedChangeWidgetListener listener = null;
    protected boolean      checked = false;
    protected TextView textView = null;
    View        view; 
    Context     context;
    
    public RadioButtonView(Context context) {
        this(context, null);
    }
    
    @Override
    public boolean performClick() {
        // Toggles before super.performClick so the checked state and selector are already updated
        // when the click listener runs.
        setChecked(!checked);
        return super.performClick();
    }
    
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The cast below assumes the listener is a GroupCheckListener; any other implementation
        // throws ClassCastException here.
        if (listener != null) {
            final HorizontalIconRadioGroup.GroupCheckListener groupCheckListener =
                    (HorizontalIconRadioGroup.GroupCheckListener) listener;
            HorizontalIconRadioGroup group = groupCheckListener.group;
            // The flag blocks re-entry: while it is true, setChecked on any view of the same group
            // skips this block and only updates its own selector.
            if (!group.protectFromCheckedChange) {
                group.protectFromCheckedChange = true;
                // A checkedId of -1 means the group has nothing checked, so no earlier view is
                // updated; otherwise the view holding checkedId is set to true if it is this view
                // and to false if it is another one.
                if (group.checkedId != -1)
                {
                    int id = getId();
                    HorizontalIconRadioGroup group_ = groupCheckListener.group;
                    int checkedId = group_.checkedId;
                    if (id == checkedId)
                        group_.setCheckedStateForView(checkedId, true);
                    else
                        group_.setCheckedStateForView(checkedId, false);
                }
                group.protectFromCheckedChange = false;
                int id = getId();
                // Runs whether the new state is checked or not, so toggling a checked button off
                // still reports this view's id to the group.
                group.setCheckedId(id);
            }
        }
        // GONE rather than INVISIBLE, so an unchecked selector takes no layout space.
        if (this.checked) {
            selectorView.setVisibility(View.VISIBLE);
        } else {
            selectorView.setVisibility(View.GONE);
        }
    }
    
    public void setIconBackground(int resid) {
        // Resolves the resource through the constructor's context and hands off to the Drawable
        // overload.
        setIconBackground(context.getResources().getDrawable(resid));
    }
    
    public void setIconDrawable(int resid) {
        setIconDrawable(context.getResources().getDrawable(resid));
    }
    
    public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener) {
        this.listener = listener;
    }
    
    /**
     * Called from the base constructor before subclass fields are set, so an override must return
     * a constant layout id.
     */
    protected int getLayoutResource() {
        return R.layout.radio_button_view;
    }
    
    public void setSelectorDrawable(Drawable drawable) {
        selectorView.setImageDrawable(drawable);
    }
    
    public void setText(String text) {
       // textView is null when the inflated layout has no R.id.text view, and then the text is
       // ignored.
       if (textView != null) {
          textView.setText(text);
       }
    }
    
    public void setTextColor(int textColor) {
        if (textView != null) {
            textView.setTextColor(textColor);
        }
     }

    public void setView(View view) {
        if (viewContainer != null) {
            // Clears any earlier custom view so the container holds only the new one, sized to its
            // content.
            viewContainer.removeAllViews();
            viewContainer.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        // iconView is null from here on, and the icon setters use it without a check, so they only
        // work before setView.
        iconView = null;
    }
    
    public RadioButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void setIconBackground(Drawable drawable) {
        if (viewContainer != null) {
            // Clearing the container drops any view added by setView before the background is
            // applied.
            viewContainer.removeAllViews();
        }
        iconView.setBackgroundDrawable(drawable);
    }

    public void setIconDrawable(Drawable drawable) {
        if (viewContainer != null) {
            viewContainer.removeAllViews();
        }
        iconView.setImageDrawable(drawable);
    }
    
    public RadioButtonView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed to the superclass; it is only used when the styled attributes are
        // read below.
        super(context, attrs);
        
        
        this.context = context;
        setClickable(true);
        setEnabled(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate adds the layout under this view and returns this
        // view itself, so the lookups below search this view's children.
        view = inflater.inflate(getLayoutResource(), this, true);
        viewContainer = (FrameLayout) view.findViewById(R.id.view_container);
        iconView = (ImageView) view.findViewById(R.id.icon);
        selectorView = (ImageView) view.findViewById(R.id.selector);
        textView = (TextView) findViewById(R.id.text);

        // Indices into CommonUtils.iconBadgeAttrs as used below: 4 icon, 0 icon background, 5
        // selector, 2 text, 3 text color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CommonUtils.iconBadgeAttrs, defStyle, 0);
        
        Drawable icon = typedArray.getDrawable(4);
        if (icon != null) {
            // The icon is applied before the background, and each setter clears viewContainer
            // first.
            setIconDrawable(icon);
        }

        Drawable iconBackground = typedArray.getDrawable(0);
        if (iconBackground != null) {
            setIconBackground(iconBackground);
        }

        Drawable selectorDrawable = typedArray.getDrawable(5);
        if (selectorDrawable != null) {
            setSelectorDrawable(selectorDrawable);
        }

        String text = typedArray.getString(2);
        if (text != null) {
            setText(text);
        }
        // Defaults to the label's current color, so nothing changes when the attribute is absent;
        // textView must exist here because it is read without a null check.
        int textColor = typedArray.getColor(3, textView.getCurrentTextColor());
        setTextColor(textColor);
        
        // recycle returns the TypedArray to the shared pool, so it must not be read after this.
        typedArray.recycle();
    }
}
