package prompt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tutorial prompt: a bubble (a title and message, or a given layout) next to a target view. A touch
 * hides it (telling the listener whether the touch was on the target); close/dismiss hide it from code.
 * Built by {@link SkittlePromptBuilder}; the prompts it builds are {@link CollectPrompt}s.
 */
public class TutorialPrompt {

    /**
     * Told when the prompt's content is made and when it hides. Callers use several sets of names;
     * each set is reached from onHide/onHideComplete (which the prompt calls) through these defaults.
     */
    public interface CollectPromptCallback {
        default void onViewCreated(View content) {}

        default void onHide(MotionEvent event, boolean clicked) { onHidePrompt(event, clicked); }

        default void onHideComplete() { onHidePromptComplete(); }

        default void onHidePrompt(MotionEvent event, boolean clicked) {
            if (event != null) onTouchUp(event, clicked);
            onClosed(event, clicked);
        }

        default void onHidePromptComplete() { onDismissed(); }

        default void onTouchUp(MotionEvent event, boolean inside) { onTouch(event, inside); }

        default void onTouch(MotionEvent event, boolean inside) {}

        default void onClosed(MotionEvent event, boolean clicked) {}

        default void onDismissed() {}
    }

    /** Told once the prompt has gone. */
    public interface DismissCallback {
        void onDismiss();
    }

    /** Gives the view the prompt points at. */
    public interface HeaderViewCallback {
        default View getTargetView() { return findTargetView(); }

        default View findTargetView() { return null; }
    }

    private final PopupWindow popup;
    private final View content;
    final View target;
    private final CollectPromptCallback listener;
    private final DismissCallback dismissCallback;
    private boolean hidden;

    TutorialPrompt(PopupWindow popup, View content, View target, CollectPromptCallback listener, DismissCallback dismissCallback) {
        this.popup = popup;
        this.content = content;
        this.target = target;
        this.listener = listener;
        this.dismissCallback = dismissCallback;
    }

    /** Shows the bubble under its target; nothing when the target is gone. */
    public void show() {
        if (target == null || hidden) return;
        if (listener != null) listener.onViewCreated(content);
        popup.showAsDropDown(target, 0, 0, Gravity.START);
    }

    /** Hides the prompt; animate is kept for callers (the window fades as it closes). */
    public void close(boolean animate) {
        hide(null, false);
    }

    void hide(MotionEvent event, boolean clicked) {
        if (hidden) return;
        hidden = true;
        if (listener != null) listener.onHide(event, clicked);
        popup.dismiss();
        if (listener != null) listener.onHideComplete();
        if (dismissCallback != null) dismissCallback.onDismiss();
    }

    boolean isOnTarget(MotionEvent event) {
        if (target == null) return false;
        Rect r = new Rect();
        target.getGlobalVisibleRect(r);
        return r.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static class SkittlePromptBuilder {
        private final Context context;
        private View target;
        private int anchorId;
        private HeaderViewCallback headerViewCallback;
        private CollectPromptCallback listener;
        private DismissCallback dismissCallback;
        private CharSequence title;
        private CharSequence text;
        private int layoutRes;
        private int backgroundColor;
        private int titleTextColor;
        private int textColor;
        private int textSize;
        private int width;
        private int focalRadius;
        private Interpolator interpolator;
        private boolean cancelable = true;

        public SkittlePromptBuilder(Context context) { this.context = context; }

        public void setTarget(View target) { this.target = target; }
        /** The target is the view with this id in the builder's activity. */
        public void setAnchorId(int id) { this.anchorId = id; }
        public void setHeaderViewCallback(HeaderViewCallback callback) { this.headerViewCallback = callback; }
        public void setHeaderViewProvider(HeaderViewCallback callback) { this.headerViewCallback = callback; }
        public void setListener(CollectPromptCallback listener) { this.listener = listener; }
        public void setPromptListener(CollectPromptCallback listener) { this.listener = listener; }
        public void setPromptCallback(CollectPromptCallback listener) { this.listener = listener; }
        public void setDismissCallback(DismissCallback callback) { this.dismissCallback = callback; }
        public void setFocalRadius(int dimenRes) { this.focalRadius = context.getResources().getDimensionPixelSize(dimenRes); }
        public void setCircleColor(int colorRes) { this.backgroundColor = context.getResources().getColor(colorRes); }
        public void setBackgroundColor(int colorRes) { this.backgroundColor = context.getResources().getColor(colorRes); }
        /** A color value (not a resource). */
        public void setAccentColor(int color) { this.backgroundColor = color; }
        public void setTitleTextColor(int colorRes) { this.titleTextColor = context.getResources().getColor(colorRes); }
        public void setTextColor(int colorRes) { this.textColor = context.getResources().getColor(colorRes); }
        public void setMessageTextColor(int colorRes) { this.textColor = context.getResources().getColor(colorRes); }
        public void setTextSize(int dimenRes) { this.textSize = context.getResources().getDimensionPixelSize(dimenRes); }
        public void setWidth(int dimenRes) { this.width = context.getResources().getDimensionPixelSize(dimenRes); }
        public void setTitle(int stringRes) { this.title = context.getString(stringRes); }
        public void setTitleRes(int stringRes) { setTitle(stringRes); }
        public void setText(int stringRes) { this.text = context.getString(stringRes); }
        public void setText(CharSequence text) { this.text = text; }
        public void setMessage(int stringRes) { this.text = context.getString(stringRes); }
        public void setMessageRes(int stringRes) { setMessage(stringRes); }
        /** The bubble's content is this layout instead of the title and message. */
        public void setLayoutRes(int layoutRes) { this.layoutRes = layoutRes; }
        public void setInterpolator(Interpolator interpolator) { this.interpolator = interpolator; }
        public void setCancelable(boolean cancelable) { this.cancelable = cancelable; }
        public void setCanceledOnTouchOutside(boolean cancel) { this.cancelable = cancel; }
        /** A touch anywhere hides the tooltip. */
        public void setDismissOnTouch(boolean dismiss) { this.cancelable = dismiss; }
        /** Tooltips point at their anchor from below it; the bubble is drawn without a separate arrow. */
        public void setArrow(boolean arrow) {}

        /** Makes the prompt without showing it. */
        public CollectPrompt build() {
            View anchor = target;
            if (anchor == null && anchorId != 0 && context instanceof Activity) anchor = ((Activity) context).findViewById(anchorId);
            if (anchor == null && headerViewCallback != null) anchor = headerViewCallback.getTargetView();
            View content;
            if (layoutRes != 0) {
                content = LayoutInflater.from(context).inflate(layoutRes, null);
                if (backgroundColor != 0) content.setBackgroundColor(backgroundColor);
            } else {
                LinearLayout box = new LinearLayout(context);
                box.setOrientation(LinearLayout.VERTICAL);
                box.setBackgroundColor(backgroundColor);
                int pad = focalRadius > 0 ? focalRadius / 2 : (int) (12 * context.getResources().getDisplayMetrics().density);
                box.setPadding(pad, pad, pad, pad);
                if (title != null) box.addView(textView(title, titleTextColor, true));
                if (text != null) box.addView(textView(text, textColor, false));
                content = box;
            }
            PopupWindow popup = new PopupWindow(content, width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setOutsideTouchable(cancelable);
            final CollectPrompt prompt = new CollectPrompt(popup, content, anchor, listener, dismissCallback);
            popup.setTouchInterceptor((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                    prompt.hide(event, prompt.isOnTarget(event));
                    return true;
                }
                return false;
            });
            if (interpolator != null) content.animate().alpha(1f).setInterpolator(interpolator);
            return prompt;
        }

        /** Builds and shows the tooltip. */
        public CollectPrompt buildTooltip() {
            CollectPrompt prompt = build();
            prompt.show();
            return prompt;
        }

        /** Builds and shows the prompt; null when there is no target. */
        public TutorialPrompt show() {
            CollectPrompt prompt = build();
            if (prompt.target == null) return null;
            prompt.show();
            return prompt;
        }

        private TextView textView(CharSequence s, int color, boolean bold) {
            TextView tv = new TextView(context);
            tv.setText(s);
            if (color != 0) tv.setTextColor(color);
            if (textSize > 0) tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
            if (bold) tv.setTypeface(null, android.graphics.Typeface.BOLD);
            return tv;
        }
    }
}
