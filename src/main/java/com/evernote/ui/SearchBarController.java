/*
 * Animates the search bar into a search action mode and back out. A click calls startSearchMode,
 * whose SearchActionModeCallback inflates the search field into the action mode. A posted runnable
 * then places snapshots of the bar, hint and icon in an overlay on the window's decor view, and
 * plays them together with a slide of the content view as one 350 ms set. SearchTransitionListener
 * shows the real search field near the end of that set and removes the overlay afterwards.
 * closeSearchMode undoes it all: it cancels running animators, clears the text, shows the bar
 * again and finishes the action mode. The controller and SearchActionModeCallback share the
 * actionMode, searchContainer, searchEditText and searchActive fields.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bun.miitmdid.R;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EditTextContainerView;
import logging.TaggedLogger;
import android.animation.AnimatorListenerAdapter;
import ui.transition.BezierInterpolator;
import ui.transition.ViewTransitions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the search bar transition into and out of the search action mode.
 *
 */
public class SearchBarController implements View.OnClickListener {

  /**
   * Supplies extra offsets for the content slide: the bottom inset is added to the start position
   * and the top inset to the end. With no provider set, both count as 0.
   */
  public interface InsetsProvider {

    public int getTopInset();

    public int getBottomInset();
  }

  protected static final TaggedLogger logger = TaggedLogger.forName(SearchBarController.class.getSimpleName());

  /**
   * Easing for every animator in the opening, since it is set on the whole AnimatorSet.
   */
  public static final BezierInterpolator searchInterpolator = new BezierInterpolator(0.64f, 0.2f, 0.16f, 0.88f);

  protected Activity activity;

  private EvernoteFragment fragment;

  /**
   * The running search action mode. SearchActionModeCallback sets it when the mode is created and
   * clears it on destroy; it is null while no search is open.
   */
  protected ActionMode actionMode;
  /**
   * Optional outside callback. SearchActionModeCallback forwards every action mode event to it
   * before doing its own work.
   */
  protected ActionMode.Callback actionModeCallback;

  /**
   * Inflated anew for each action mode; it stays invisible on a null query until the opening
   * animation reveals it.
   */
  protected EditTextContainerView searchContainer;
  protected EditText searchEditText;
  protected CharSequence hint;
  protected TextWatcher textWatcher;

  /**
   * Bound to the looper of the thread that builds the controller. It defers the opening animation
   * and the overlay removal, and all of its pending messages are dropped at the end of an opening.
   */
  protected Handler uiHandler;

  /**
   * Full-window layer added to the decor view that holds the animation snapshots. It is created
   * lazily, reused if still present, and set back to null 250 ms after an opening ends.
   */
  protected AbsoluteLayout searchOverlay;

  protected View contentView;

  /**
   * Run when the opening set ends, which includes a cancel, since Animator reports an end after a
   * cancel.
   */
  private Runnable openEndListener;

  /**
   * Run at the end of every closeSearchMode.
   */
  private Runnable closeListener;

  /**
   * Both run right after the opening set starts, preOpenCallback first; neither waits for the set
   * to finish.
   */
  private Runnable openedCallback;
  private Runnable preOpenCallback;
  // The open search's callback: the action mode holds it only weakly, so it is kept here.
  private ActionMode.Callback searchModeCallback;

  /**
   * Holds the opening AnimatorSet and its value animator while they run, so closeSearchMode can
   * cancel them; null otherwise.
   */
  protected List<Animator> activeAnimators;

  /**
   * True from a click, or from the action mode's creation, until a close; it makes a second click
   * a no-op.
   */
  private boolean searchActive;

  private View searchBar;
  private View anchorView;
  private WindowManager windowManager;

  /**
   * Stays 0 when the platform's status_bar_height dimen is missing, because getIdentifier then
   * returns 0 and the lookup is skipped.
   */
  private int statusBarHeight;
  private int actionBarHeight;

  InsetsProvider insetsProvider;

  public SearchBarController(Activity activity, EvernoteFragment fragment, CharSequence hint, TextWatcher textWatcher, View anchorView, View searchBar, View contentView) {
      this.activity = activity;
      this.fragment = fragment;
      this.hint = hint;
      this.textWatcher = textWatcher;

      uiHandler = new Handler();

      Resources resources = activity.getResources();
      final int status_bar_height = resources.getIdentifier("status_bar_height", "dimen", "android");
      if (status_bar_height > 0) {
          statusBarHeight = resources.getDimensionPixelSize(status_bar_height);
      }
      // Height of the strip the search mode occupies. It is the target height of the bar clone and
      // sets the content's final top.
      actionBarHeight = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

      windowManager = com.evernote.util.SystemServices.getWindowManager(this.activity);

      this.anchorView = anchorView;
      this.searchBar = searchBar;
      this.contentView = contentView;
  }

    /**
     * Returns the screen to its non-search state. killActionMode is true only on the closeSearch
     * path, which SearchActionModeCallback.onDestroyActionMode takes, and only then is the
     * keyboard hidden; tryExitSearch passes false.
     */
    private void closeSearchMode(boolean killActionMode) {
        searchActive = false;

        // Cancelling stops the snapshots and the content slide mid-flight; their end listeners
        // still run.
        if (activeAnimators != null) {
            for (Animator animator : activeAnimators) {
                animator.cancel();
            }
            activeAnimators = null;
        }

        if (searchEditText != null) {
            if (killActionMode) {
                com.evernote.util.KeyboardUtils.hideKeyboardWithToken(activity, searchEditText.getWindowToken(), 2);

            }
            // Clearing the text also notifies textWatcher, which is attached to this field.
            searchEditText.setText(null);
        }

        // This container was set GONE when the search opened. The bar's parent must be a View for
        // this cast.
        View searchBarContainer = (View) searchBar.getParent();
        searchBarContainer.setVisibility(View.VISIBLE);

        // Finishing the mode makes the platform call onDestroyActionMode on the callback; clearing
        // the field keeps a later close from finishing it again.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        // On the tablet layout, this undoes the fragment expansion that the opening applied.
        if ((activity instanceof TabletMainActivity)) {
            if (((TabletMainActivity) activity).isFragmentExpanded()) {
                ((TabletMainActivity) activity).setFragmentExpanded(fragment, false);
            }
        }

        if (closeListener != null) {
            closeListener.run();
        }

        // refreshOnStart runs on opening, in startSearchMode, as well as here on closing.
        fragment.refreshOnStart();
    }

    /**
     * Returns true only if a search was open and has now been closed, so a caller can consume its
     * event in that case alone.
     */
    public boolean tryExitSearch() {
        if (searchActive) {
            searchActive = false;
            closeSearchMode(false);
            return true;
        }

        return false;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void setActionModeCallback(ActionMode.Callback actionModeCallback) {
        this.actionModeCallback = actionModeCallback;
    }

    public void setOpenEndListener(Runnable openEndListener) {
        this.openEndListener = openEndListener;
    }

    public void setCloseListener(Runnable closeListener) {
        this.closeListener = closeListener;
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    /**
     * Opens search in two phases. The action mode starts at once, and the transition is built in a
     * posted runnable that reads views the mode has just created, such as searchEditText.
     */
    @Override
    public void onClick(View v) {
        if (searchActive) {
            logger.infoWithThrowable("Already in search mode", null);
            return;
        }

        // Set before the action mode starts, so a second click during the transition is ignored.
        searchActive = true;

        // Declared final because the posted runnable fills and reads them.
        final int[] searchBarInWindow = new int[2];
        final int[] finalSearchBarPos = new int[2];

        startSearchMode(null);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The activity may finish before the posted runnable runs; in that case nothing is
                // animated.
                if (activity.isFinishing()) {
                    return;
                }
                // Reuses an overlay left over from a previous opening whose delayed removal has
                // not run yet.
                if (searchOverlay == null) {
                    View decorView = activity.getWindow().getDecorView();

                    if (decorView == null) {
                        logger.warnWithThrowable("couldn't find decor view, so just starting the search mode", null);
                        return;
                    }

                    searchOverlay = new AbsoluteLayout(activity);
                    ((ViewGroup) decorView).addView(searchOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                // A plain view carrying the bar's background stands in for the bar while it grows
                // to the action bar's size.
                final View searchBarClone = new View(activity);
                com.evernote.util.ViewUtils.setBackgroundSafe(searchBarClone, searchBar.getBackground());

                searchBar.getLocationOnScreen(searchBarInWindow);

                //compute final search bar position/size
                int[] searchBarSize = {searchBar.getWidth(), searchBar.getHeight()};
                int[] displaySize = {
                        windowManager.getDefaultDisplay().getWidth(), actionBarHeight
                };

                // Target top-left corner of the bar, centred in the action bar strip below the
                // status bar. Example: a 1080 px wide display, a 1000 x 120 bar, a 168 px action
                // bar and a 72 px status bar give x = (1080 - 1000) / 2 = 40 and y = (168 - 120) /
                // 2 + 72 = 96.
                finalSearchBarPos[0] = (displaySize[0] - searchBarSize[0]) / 2;
                finalSearchBarPos[1] = ((displaySize[1] - searchBarSize[1]) / 2) + statusBarHeight;

                searchOverlay.addView(searchBarClone,
                        new AbsoluteLayout.LayoutParams(searchBar.getWidth(), searchBar.getHeight(), searchBarInWindow[0], searchBarInWindow[1]));

                // These reduce to displayWidth / barWidth and actionBarHeight / barHeight. Scaling
                // is about the clone's centre, the default pivot, so with the numbers above 1.08
                // widens 40..1040 to 0..1080 and 1.4 grows 96..216 to 72..240, exactly filling the
                // action bar strip.
                float searchBarScaleX = (float) (searchBarSize[0] + (displaySize[0] - searchBarSize[0])) / (float) searchBarSize[0];
                float searchBarScaleY = (float) (searchBarSize[1] + (displaySize[1] - searchBarSize[1])) / (float) searchBarSize[1];

                Animator searchBarAnim = ObjectAnimator.ofPropertyValuesHolder(searchBarClone,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, finalSearchBarPos[0] - searchBarInWindow[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, finalSearchBarPos[1] - searchBarInWindow[1]),
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, searchBarScaleX),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, searchBarScaleY));


                // The snapshot, not the real icon, is what moves and fades in the overlay.
                ImageView searchIcon = ViewTransitions.snapshotView(searchBar.findViewById(com.obnevio.eldaren.R.id.search_icon));
                final int searchIconWidth = searchBar.findViewById(com.obnevio.eldaren.R.id.search_icon).getWidth();
                final int searchIconHeight = searchBar.findViewById(com.obnevio.eldaren.R.id.search_icon).getHeight();

                searchBar.findViewById(com.obnevio.eldaren.R.id.search_icon).setVisibility(View.INVISIBLE);

                int[] searchEditTextInWindow = new int[2];
                searchEditText.getLocationOnScreen(searchEditTextInWindow);

                // finalSearchBarPos is reused as the hint's target: the same y as the bar, and the
                // x where the search field starts, so the hint slides onto the field.
                finalSearchBarPos[0] = searchEditTextInWindow[0];
                finalSearchBarPos[1] = ((displaySize[1] - searchBarSize[1]) / 2) + statusBarHeight;

                int[] hintPos = new int[2];
                TextView hint = (TextView) searchBar.findViewById(com.obnevio.eldaren.R.id.search_hint);
                hint.getLocationOnScreen(hintPos);

                ImageView hintSnapshot = ViewTransitions.snapshotView(hint);

                // The hint snapshot is placed at the hint's own x but at the bar's top, with the
                // bar's height.
                searchOverlay.addView(hintSnapshot,
                        new AbsoluteLayout.LayoutParams(hint.getWidth(), searchBar.getHeight(), hintPos[0], searchBarInWindow[1]));

                Animator hintAnimator = ObjectAnimator.ofPropertyValuesHolder(hintSnapshot,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, finalSearchBarPos[0] - hintPos[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, finalSearchBarPos[1] - searchBarInWindow[1]));
                int searchIconPos[] = new int[2];
                int searchIconFinalPos[] = new int[2];

                searchBar.findViewById(com.obnevio.eldaren.R.id.search_icon).getLocationOnScreen(searchIconPos);
                // Keeps the icon's offset inside the bar, measured from the bar's centred,
                // unscaled final corner; the icon fades to alpha 0 on the way.
                searchIconFinalPos[0] = ((displaySize[0] - searchBarSize[0]) / 2) + searchIconPos[0] - searchBarInWindow[0];
                searchIconFinalPos[1] = ((displaySize[1] - searchBarSize[1]) / 2) + searchIconPos[1] - searchBarInWindow[1] + statusBarHeight;

                searchOverlay.addView(searchIcon, new AbsoluteLayout.LayoutParams(searchIconWidth, searchIconHeight, searchIconPos[0], searchIconPos[1]));

                Animator searchIconAnimator = ObjectAnimator.ofPropertyValuesHolder(searchIcon,
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0,
                                searchIconFinalPos[0] - searchIconPos[0]),
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0,
                                searchIconFinalPos[1] - searchIconPos[1]),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0f));

                //use a hardware layer for the hint snapshot
                hintSnapshot.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                int anchorPos[] = new int[2];
                int parentPos[] = new int[2];
                int contentPos[] = new int[2];

                anchorView.getLocationOnScreen(anchorPos);
                contentView.getLocationOnScreen(contentPos);
                View anchorParent = (View) contentView.getParent();
                anchorParent.getLocationOnScreen(parentPos);

                //show the original search icon again

                searchBar.findViewById(com.obnevio.eldaren.R.id.search_icon).setVisibility(View.VISIBLE);

                // The anchor's bottom edge, measured from the content view's top. Example: an
                // anchor at screen y 400, content at 300 and an anchor height of 150 give an
                // offset of 100 and anchorBottom 250.
                int anchorOffset = anchorPos[1] - contentPos[1];
                int anchorBottom = anchorView.getHeight() + anchorOffset;

                // The real bar's container stays hidden for the whole search. Its icon was made
                // visible again just above, so it shows when closeSearchMode restores the
                // container.
                View searchBarContainer = (View) searchBar.getParent();
                searchBarContainer.setVisibility(View.GONE);

                int bottomInsets = insetsProvider == null ? 0 : insetsProvider.getBottomInset();
                int topInsets = insetsProvider == null ? 0 : insetsProvider.getTopInset();

                // The content starts pushed down to just below the anchor and slides up until its
                // parent's top sits under the action bar. With the numbers above, no insets and
                // the parent at screen y 72: fromY = 250 and toY = 168 - 72 = 96.
                int fromY = anchorBottom + bottomInsets;
                int toY = actionBarHeight - parentPos[1] + topInsets;


                // Applied at once, so the content is already at fromY before the set starts.
                contentView.setTranslationY(fromY);

                // try to speed up the animation
                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                final Animator contentAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, fromY, toY);
                // When the slide ends or is cancelled, the translation is forced back to 0 so the
                // view sits at its laid-out position. The hardware layer is then dropped and a
                // layout pass is requested.
                contentAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentAnimator.cancel();
                        Animator cancelAnimation = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, 0);
                        cancelAnimation.start();
                        contentView.clearAnimation();
                        contentView.invalidate();
                        contentView.setLayerType(View.LAYER_TYPE_NONE, null);
                        contentView.requestLayout();
                    }
                });

                contentAnimator.setDuration(350);

                // Animates no property; its updates only let SearchTransitionListener reveal the
                // real search field near the end.
                final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(searchBarAnim, hintAnimator, searchIconAnimator, contentAnimator, valueAnimator);
                // The set's interpolator and its 350 ms duration apply to every child animator.
                animatorSet.setInterpolator(searchInterpolator);

                SearchTransitionListener listener = new SearchTransitionListener(searchOverlay, openEndListener);
                valueAnimator.addUpdateListener(listener);
                animatorSet.addListener(listener);
                animatorSet.setDuration(350);

                // Both are kept so closeSearchMode can cancel them; SearchTransitionListener
                // clears the list when the set ends.
                activeAnimators = new ArrayList<Animator>();
                activeAnimators.add(animatorSet);
                activeAnimators.add(valueAnimator);

                animatorSet.start();

                // On the tablet layout, the fragment is expanded for the search, and
                // closeSearchMode collapses it.
                if ((activity instanceof TabletMainActivity)) {
                    if (!((TabletMainActivity) activity).isFragmentExpanded()) {
                        ((TabletMainActivity) activity).setFragmentExpanded(fragment, true);
                    }
                }

                if (preOpenCallback != null) {
                    preOpenCallback.run();
                }

                if (openedCallback != null) {
                    openedCallback.run();
                }
            }
        });
    }

    public void setInsetsProvider(InsetsProvider insetsProvider) {
        this.insetsProvider = insetsProvider;
    }

    public void setOpenedCallback(Runnable openedCallback) {
        this.openedCallback = openedCallback;
    }

    public void setPreOpenCallback(Runnable preOpenCallback) {
        this.preOpenCallback = preOpenCallback;
    }

    /**
     * Starts the search action mode on the fragment's toolbar. A null query keeps the search field
     * hidden for the opening animation; any other query shows the field at once with that text.
     */
    public void startSearchMode(String query) {
      fragment.refreshOnStart();
      ViewGroup actionBar = fragment.getToolbar();
      ActionMode.Callback callback = new SearchActionModeCallback(this, query);
      searchModeCallback = callback;
      actionBar.startActionMode(new WeakCallbackWrapper(callback));
    }

    /**
     * Closes the search and hides the keyboard. SearchActionModeCallback.onDestroyActionMode calls
     * this after clearing actionMode.
     */
    public void closeSearch() {
        closeSearchMode(true);
    }

    /**
     * A new instance is made for each opening. It hears the set's end and the value animator's
     * progress, so revealed starts false every time.
     */
    private class SearchTransitionListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        Runnable endCallback;
        boolean revealed;

        public SearchTransitionListener(View revealView, Runnable endCallback) {
            this.endCallback = endCallback;

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activeAnimators = null;
            // Drops every pending message on uiHandler, including an earlier overlay removal still
            // waiting, before this one is queued.
            uiHandler.removeCallbacksAndMessages(null);
            // The overlay stays for 250 ms past the end, then is detached from its parent and
            // forgotten, so the next opening creates a new one.
            uiHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      ViewParent parent = searchOverlay.getParent();
                      if (parent instanceof ViewGroup) {
                          ((ViewGroup) parent).removeView(searchOverlay);
                      }
                      searchOverlay = null;
                  }
              }, 250);

            if (endCallback != null) {
                endCallback.run();
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Reveals the field once, on the closing frames when the fraction passes 0.99, and
            // only if the search is still open; revealed stops it from repeating.
            if (isSearchActive() && !revealed && animation.getAnimatedFraction() > .99f) {
                revealed = true;
                searchContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes every action mode event to a weakly held callback, so the action mode does not keep
     * that callback alive. The owner must hold a strong reference for as long as the mode should
     * work.
     */
    public static class WeakCallbackWrapper implements ActionMode.Callback
    {
        private WeakReference<ActionMode.Callback> delegate;

        public WeakCallbackWrapper(ActionMode.Callback delegate) {
            this.delegate = new WeakReference<>(delegate);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return callDelegate().onActionItemClicked(mode, item);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return callDelegate().onCreateActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callDelegate().onDestroyActionMode(mode);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callDelegate().onPrepareActionMode(mode, menu);
        }

        /**
         * Once the delegate has been collected, events go to NULL_CALLBACK instead of failing on
         * null.
         */
        private ActionMode.Callback callDelegate() {
            ActionMode.Callback callback = delegate.get();
            if (callback == null) {
                return NULL_CALLBACK;
            }

            return callback;
        }


        /**
         * Does nothing and answers false to every event. A false from onCreateActionMode makes the
         * platform not start the mode.
         */
        private static final ActionMode.Callback NULL_CALLBACK = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        };
    }
}
