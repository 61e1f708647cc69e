/*
 * Static helpers for everyday view work: shadows and banners, hit testing, reparenting, capturing
 * and rounding bitmaps, searching and logging view trees, finding the account behind a view or
 * context, rounded backgrounds and padding. Most methods are independent, but two pairs share
 * state. attachGlobalLayoutListener stores its listener in a view tag that
 * removeGlobalLayoutListener reads back, so removal only finds listeners added through it.
 * getScreenLocation returns one static buffer that is reused on every call.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.EvernoteBanner;
import com.obnevio.eldaren.R;

import java.util.List;

import logging.TaggedLogger;
import text2.LayoutUtils;

public class ViewUtils {
    public static final int NONE = 0;
    /**
     * Reused by every getScreenLocation call, so a returned array is overwritten by the next call;
     * it is meant for main-thread use.
     */
    private static final int[] LOCATION_BUFFER = new int[2];
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ViewUtils.class);

    public static void setShadow(Activity activity, View view, boolean bShow) {
        if (view == null) {
            return;
        }
        boolean bIssuePresent = false;
        String strMessage = "";
        // Elevation is applied whether or not the warning below fires; hiding the shadow sets it
        // to 0.
        ViewCompat.setElevation(view, bShow ? ActionBarUtils.shadowElevation : 0.0f);
        // Elevation shadows take their outline from the background, so a view without one is
        // flagged.
        if (view.getBackground() == null) {
            bIssuePresent = true;
            strMessage = "setShadowOnView(): For Lollipop versions, Without a proper background, shadows may not show. Offending view:" + view;
        }
        if (bIssuePresent) {
            // The dialog appears only on debug builds with the shadow-warning preference on.
            // Otherwise, internal builds log an error and all other builds stay silent.
            if (!ServiceLocator.features().isDebugBuild() || !com.evernote.Pref.Test.SHOW_SHADOW_WARNINGS.value()) {
                if (app.worker.BuildInfo.getInstance(com.evernote.Evernote.getAppContext()).isInternalBuild()) {
                    LOG.errorWithThrowable(strMessage, null);
                    return;
                }
                return;
            }
            // Both buttons have empty handlers, so tapping either one just closes the alert.
            AlertDialog.Builder buildDialog = new AlertDialog.Builder(activity).setTitle("Shadow Wrong Usage Detected").setMessage(strMessage).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            buildDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    public static void showBanner(ViewGroup vg, EvernoteBanner banner) {
        if (banner != null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. A null banner adds
            // nothing, but the container is still shown and raised.
            vg.addView(banner, new FrameLayout.LayoutParams(-1, -2));
        }
        // 0 is View.VISIBLE; bringToFront moves the container above its siblings in drawing order.
        vg.setVisibility(0);
        vg.bringToFront();
    }

    /**
     * Tests against on-screen coordinates, so x and y must be raw screen positions, not positions
     * local to the view. A null view, or one that is not VISIBLE, returns false.
     */
    public static boolean isPointInView(View view, int x, int y) {
        if (view != null && view.getVisibility() == 0) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            // Bounds are exclusive on all four edges: a view at x 100 with width 50 accepts x from
            // 101 to 149, while 100 and 150 fall outside.
            if (x <= viewX || x >= viewX + viewWidth || y <= viewY || y >= viewY + viewHeight) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static void attachGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // The tag lets removeGlobalLayoutListener find this listener later. Attaching a second
        // listener overwrites the tag, so only the latest can be removed that way.
        view.setTag(R.id.tag_view_tree_observer_on_global_layout_listener, listener);
        viewTreeObserver.addOnGlobalLayoutListener(listener);
    }

    /**
     * Each text change cancels the pending callback and schedules it again, so it runs once, 600
     * ms after the last edit. Both onTextChanged and afterTextChanged reschedule, which only
     * pushes back the same deadline.
     */
    public static void addDebouncedTextWatcher(EditText editText, final Runnable callback, final Handler handler) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(callback);
                handler.postDelayed(callback, 600L);
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(callback);
                handler.postDelayed(callback, 600L);
            }
        });
    }

    public static void addViewIfDetached(@NonNull ViewGroup layout, @NonNull View view) {
        // A view already in layout is left where it is. Otherwise it is first taken from any old
        // parent, since adding a view that still has a parent throws, and then appended at the
        // end.
        if (view.getParent() != layout) {
            detachFromParent(view);
            layout.addView(view);
        }
    }

    public static Bitmap viewToBitmap(View view) {
        // Dropping the old cache first makes the capture reflect the view's current drawing.
        view.destroyDrawingCache();
        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();
        if (b == null) {
            // When no cache could be built, the view is drawn into a new bitmap of its measured
            // size. RGB_565 has no alpha, so transparency is lost in this path.
            b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
            view.draw(new Canvas(b));
        }
        return b;
    }

    /**
     * Walks the tree depth first, visiting each parent before its children; the root vg itself is
     * not tested. Matches are appended to results in visiting order.
     */
    public static <T extends View> void collectChildViews(ViewGroup vg, Class<T> klass, List<T> results, boolean exactChildOnly) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            // With exactChildOnly, the class must match exactly and subclasses are excluded;
            // otherwise any instance of klass, subclasses included, is kept.
            if (exactChildOnly && child.getClass().equals(klass) || (!exactChildOnly && klass.isInstance(child))) {
                results.add(klass.cast(child));
            }
            if (child instanceof ViewGroup) {
                collectChildViews((ViewGroup) child, klass, results, exactChildOnly);
            }
        }
    }

    /**
     * Checked in order: a context that hosts an account wins, then an Activity's launching intent,
     * then the default account.
     */
    public static AbstractAccount getAccountFromContext(@NonNull Context context) {
        if (context instanceof AppAccountProviderPlugin.AccountHost) {
            return ((AppAccountProviderPlugin.AccountHost) context).getAccount();
        }
        if (context instanceof Activity) {
            return ServiceLocator.accountManager().getAccountFromIntent(((Activity) context).getIntent());
        }
        return ServiceLocator.accountManager().getAccount();
    }

    @NonNull
    public static AbstractAccount getAccountFromView(@NonNull View view) {
        return getAccountFromViewContext(view, view.getContext());
    }

    /**
     * A null context falls back to the view's own; only if that is also null is the default
     * account returned.
     */
    @NonNull
    public static AbstractAccount getAccountFromViewContext(@NonNull View view, @Nullable Context context) {
        if (context == null) {
            context = view.getContext();
        }
        if (context == null) {
            LOG.errorWithThrowable("The view doesn't have a context, that shouldn't happen", null);
            return ServiceLocator.accountManager().getAccount();
        }
        return getAccountFromContext(context);
    }

    @Nullable
    public static FragmentManager getChildFragmentManagerSafe(@Nullable Fragment fragment) {
        // These checks skip fragments that are not attached or are leaving, since
        // getChildFragmentManager throws when the fragment has no host. Anything else it throws is
        // logged and turned into null.
        if (fragment != null && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()) {
            try {
                return fragment.getChildFragmentManager();
            } catch (Exception e) {
                LOG.errorWithThrowable("Error while getting child fragment manager", e);
                return null;
            }
        }
        return null;
    }

    @MainThread
    public static int[] getScreenLocation(@NonNull View view) {
        view.getLocationOnScreen(LOCATION_BUFFER);
        return LOCATION_BUFFER;
    }

    /**
     * Returns srcBitmap itself when no side is rounded; otherwise it returns a new ARGB_8888
     * bitmap of the same size. It draws an opaque mask, then keeps source pixels only where the
     * mask is.
     */
    public static Bitmap roundBitmapCorners(Bitmap srcBitmap, int roundRad, boolean roundTop, boolean roundBottom) {
        if (!roundTop && !roundBottom) {
            return srcBitmap;
        }
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(outputBitmap);
        // Flag 1 is ANTI_ALIAS_FLAG, which smooths the curved edges of the mask.
        Paint paint = new Paint(1);
        // SRC_IN uses only the mask's alpha, so this colour never shows in the output.
        paint.setColor(-12434878);
        RectF rect = new RectF(0.0f, 0.0f, width, height);
        bitmapCanvas.drawRoundRect(rect, roundRad, roundRad, paint);
        // Squares off the corners that should stay sharp. With height 100, radius 10 and only the
        // top rounded, the rect from y 10 to 100 covers the rounded bottom corners.
        if (!roundBottom) {
            bitmapCanvas.drawRect(0.0f, roundRad, width, height, paint);
        }
        if (!roundTop) {
            bitmapCanvas.drawRect(0.0f, 0.0f, width, height - roundRad, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect stretches the whole source bitmap over the full mask.
        bitmapCanvas.drawBitmap(srcBitmap, null, rect, paint);
        return outputBitmap;
    }

    /**
     * Gives the height of the part of the view that is on screen, e.g. 30 when only 30 of its 100
     * pixels show. A null view, a view that is not VISIBLE, or a fully hidden view gives 0.
     */
    public static int getVisibleHeight(View view) {
        if (view != null && view.getVisibility() == 0) {
            Rect rect = new Rect();
            if (view.getGlobalVisibleRect(rect)) {
                return rect.height();
            }
            return 0;
        }
        return 0;
    }

    public static boolean isLandscape(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        return config.orientation == 2;
    }

    /**
     * Each logged line becomes the prefix for that child's own children, so deeper views log
     * longer lines that carry their whole ancestry. The bracket shows the child index and the last
     * index, e.g. [0/2] for the first of three.
     */
    public static void logViewHierarchy(ViewGroup viewGroup, String fmt) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            String line = fmt + " | [" + i + "/" + (viewGroup.getChildCount() - 1) + "] " + child.getClass().getSimpleName();
            Object idName = null;
            try {
                // getResourceName throws for a view with no id or with an id that has no resource
                // name.
                idName = child.getResources().getResourceName(child.getId());
            } catch (Exception ignored) {
                // views without a resource name fall back to the raw id below
            }
            StringBuilder builder = LayoutUtils.newBuilderWith(line, " ");
            // Without a resource name, the raw int id is logged instead, which is -1 for views
            // with no id.
            if (idName == null) {
                idName = child.getId();
            }
            String entry = builder.append(idName).toString();
            LOG.debugWithThrowable(entry, null);
            if (child instanceof ViewGroup) {
                logViewHierarchy((ViewGroup) child, entry);
            }
        }
    }

    /**
     * Unlike detachFromParent, this does nothing when the parent is not a ViewGroup and gives no
     * index back.
     */
    public static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void removeGlobalLayoutListener(View view) {
        if (view == null) {
            LOG.warnWithThrowable("removeOnGlobalLayoutListener - view is null; aborting", null);
            return;
        }
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // Reads back the listener stored by attachGlobalLayoutListener; it is null if none was
        // stored.
        ViewTreeObserver.OnGlobalLayoutListener listener = (ViewTreeObserver.OnGlobalLayoutListener) view.getTag(R.id.tag_view_tree_observer_on_global_layout_listener);
        viewTreeObserver.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Returns the index the child held in its old parent, so a caller can put it back in the same
     * place. Returns -1 when the child is null or has no parent. The parent is cast to ViewGroup.
     */
    public static int detachFromParent(View child) {
        int index = -1;
        if (child == null) {
            return -1;
        }
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null) {
            index = parent.indexOfChild(child);
            parent.removeView(child);
        }
        return index;
    }

    public static void setBackgroundSafe(View view, Drawable drawable) {
        if (view == null) {
            LOG.errorWithThrowable("setBackground - view is null; aborting!", null);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Fills the view with one colour and gives all four corners the same radius, in pixels.
     */
    public static void setRoundedBackground(View view, int color, int radius) {
        if (view == null) {
            LOG.warnWithThrowable("setBackgroundWithRoundedCorners - view param is null; aborting", null);
            return;
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(radius);
        setBackgroundSafe(view, gd);
    }

    public static void setDefaultRoundedBackground(View view, int color) {
        // The default radius is 4dp converted to pixels.
        setRoundedBackground(view, color, ScreenUtils.dpToPx(4.0f));
    }

    public static void setPartialRoundedBackground(View view, int color, int radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        if (view == null) {
            LOG.warnWithThrowable("setBackgroundWithSomeRoundedCorners - view param is null; aborting", null);
            return;
        }
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        float[] corners = new float[8];
        boolean[] cornersArg = {topLeft, topRight, bottomRight, bottomLeft};
        // each corner takes an x and a y radius
        for (int i = 0; i < 8; i += 2) {
            // Corners run top-left, top-right, bottom-right, bottom-left, the order
            // GradientDrawable expects. With radius 8 and only the top two set, the array is
            // 8,8,8,8,0,0,0,0.
            corners[i + 1] = cornersArg[i / 2] ? radius : 0;
            corners[i] = corners[i + 1];
        }
        gd.setCornerRadii(corners);
        setBackgroundSafe(view, gd);
    }

    public static void setTopRoundedBackground(View view, int color, int radius) {
        setPartialRoundedBackground(view, color, radius, true, true, false, false);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @TargetApi(21)
    public static void enableRippleHotspot(final View target) {
        if (target != null) {
            // The background is read on every touch, so a background swapped in later still gets
            // its hotspot moved, and non-ripple backgrounds are ignored. Returning false leaves
            // the event unconsumed, so clicks and the view's own touch handling still run.
            target.setOnTouchListener(new View.OnTouchListener() {
                @Override // android.view.View.OnTouchListener
                public boolean onTouch(View v, MotionEvent e) {
                    Drawable drawable = target.getBackground();
                    try {
                        if (drawable instanceof RippleDrawable) {
                            RippleDrawable rippleDrawable = (RippleDrawable) drawable;
                            rippleDrawable.setHotspot(e.getX(), e.getY());
                            return false;
                        }
                        return false;
                    } catch (Throwable e2) {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Each padding helper changes only the named sides and keeps the others.
     */
    public static void setPaddingBottom(View view, int paddingBottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    public static void setPaddingHorizontal(View view, int padding) {
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    public static void setPaddingTop(View view, int paddingTop) {
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    }
}
