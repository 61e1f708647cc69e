package com.evernote.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.engine.comm.CommEngineEmbeddedView;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.SyncUtils;
import com.evernote.util.TabletUtils;
import com.obnevio.eldaren.R;

import placement.Placement;
import placement.PlacementOptions;

/**
 * Base activity that hosts a main {@link EvernoteFragment} in R.id.fragment_container (tag
 * "EVERNOTE_MAIN_FRAGMENT"), runs the fragments' actions, forwards sync broadcasts to them and
 * keeps the action mode.
 */
public class EvernoteFragmentActivity extends BetterFragmentActivity {

    public EvernoteFragment mMainFragment;

    /**
     * The fragment whose context menu is showing; it gets the context item clicks first.
     */
    public EvernoteFragment mContextMenuFragment;

    /**
     * Actions of the sync broadcasts the fragments listen to; see {@link #setSyncIntentFilter}.
     */
    public IntentFilter mSyncIntent = new IntentFilter();

    public boolean mIsTablet = TabletUtils.isTablet();

    protected LocalBroadcastManager mLocalBroadcastManager;

    protected ActionMode mMode;

    /** The full-screen in-app message shown over this screen, while one is. */
    private Dialog fullscreenMessage;

    /** The root view of the layout set by {@link #getLayoutId()}. */
    public View mRootView;

    private BroadcastReceiver syncReceiver;

    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
            if (f instanceof EvernoteFragment) {
                EvernoteFragmentActivity.this.onFragmentViewCreated(fm, (EvernoteFragment) f, v, savedInstanceState);
            }
        }
    };

    /**
     * @return the layout of this screen; it holds R.id.fragment_container for the main fragment
     */
    protected int getLayoutId() {
        return R.layout.fragment_shell;
    }

    /**
     * @return the main fragment of a new screen, or null when the subclass builds its content
     * itself
     */
    public EvernoteFragment createFragment() {
        return null;
    }

    public EvernoteFragment getMainFragment() {
        return mMainFragment;
    }

    /** Screens without a navigation drawer; the drawer screens override these. */
    public boolean isDrawerEnabled() {
        return false;
    }

    public boolean isDrawerOpened() {
        return false;
    }

    /**
     * @return the fragment that the toolbar and the keys act on
     */
    public EvernoteFragment getFocusedEvernoteFragment() {
        return mMainFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        setStatusBarGrayBg();
        setContentView(getLayoutId());
        mRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        FragmentManager fm = getSupportFragmentManager();
        fm.registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
        mMainFragment = (EvernoteFragment) fm.findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        if (mMainFragment == null) {
            mMainFragment = createFragment();
            if (mMainFragment != null) {
                mMainFragment.setPendingIntent(getIntent());
                fm.beginTransaction().add(R.id.fragment_container, mMainFragment, "EVERNOTE_MAIN_FRAGMENT").commit();
            }
        }
        getWindow().getDecorView().setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return event.getAction() != DragEvent.ACTION_DROP || handleDragDrop(v, event);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mMainFragment != null) {
            initToolbar();
        }
    }

    /** Tells sync that this account's screen came up: the periodic sync, which ends while the app is away, starts again. */
    @Override
    protected void onResume() {
        super.onResume();
        SyncUtils.getInstance().onAccountResumed(getAccount());
    }

    @Override
    protected void onDestroy() {
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        if (fullscreenMessage != null) {
            fullscreenMessage.dismiss();
            fullscreenMessage = null;
        }
        super.onDestroy();
    }

    /**
     * Shows in-app message {@code message} of AccountEngine over the whole screen, in the view the
     * banner and card messages use (its dismiss button tells the engine); false when the screen is
     * finishing or the message is empty.
     */
    public boolean show(Placement placement, String message, PlacementOptions options) {
        if (isFinishing() || TextUtils.isEmpty(message)) {
            return false;
        }
        dismissMessage(placement);
        CommEngineEmbeddedView view = (CommEngineEmbeddedView) getLayoutInflater()
                .inflate(R.layout.comm_engine_message_banner_view, null);
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        dialog.setContentView(view);
        boolean shown = view.showMessage(this, placement, message);
        if (shown) {
            dialog.show();
            fullscreenMessage = dialog;
        }
        return shown;
    }

    /** Closes the full-screen message shown by {@link #show}; false when none is shown. */
    public boolean dismissMessage(Placement placement) {
        if (fullscreenMessage == null) {
            return false;
        }
        fullscreenMessage.dismiss();
        fullscreenMessage = null;
        return true;
    }

    /**
     * Colors the status bar for this screen; subclasses pick their own color.
     */
    protected void setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(this, ContextCompat.getColor(this, R.color.gray_fc));
    }

    /**
     * Sets the screen's own toolbar, R.id.toolbar, as the action bar when the layout has one.
     */
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            mToolbar = toolbar;
            setSupportActionBar(mToolbar);
        }
    }

    /**
     * Called when the view of a hosted {@link EvernoteFragment} was created.
     */
    protected void onFragmentViewCreated(FragmentManager fm, EvernoteFragment fragment, View view, Bundle savedInstanceState) {
    }

    public void refreshToolbar() {
        EvernoteFragment fragment = getFocusedEvernoteFragment();
        if (fragment != null) {
            fragment.refreshToolbar();
        } else {
            invalidateOptionsMenu();
        }
    }

    public String getTitleText() {
        EvernoteFragment fragment = getFocusedEvernoteFragment();
        return fragment != null ? fragment.getTitleText() : null;
    }

    public View getHomeCustomView() {
        return null;
    }

    public View getTitleCustomView() {
        EvernoteFragment fragment = getFocusedEvernoteFragment();
        return fragment != null ? fragment.getCustomToolbarView() : null;
    }

    /** The toolbar's navigation icon leaves the screen, except a note editor's done (its CHECK state), which keeps the note open. */
    public void onActionBarHomeIconClicked() {
        EvernoteFragment fragment = getFocusedEvernoteFragment();
        if (!(fragment instanceof NewNoteFragment) || !((NewNoteFragment) fragment).handleCustomSave()) {
            onBackPressed();
        }
    }

    /** The action bar's home (up) item goes to {@link #onActionBarHomeIconClicked()}. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onActionBarHomeIconClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides the thin progress bar (R.id.progress_bar) of the layout, if it has one.
     */
    public void setSmoothProgressBarVisibility(boolean visible) {
        View bar = findViewById(R.id.progress_bar);
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMaskVisibility(boolean visible) {
    }

    /**
     * Starts what the fragment asked for. "ACTION_FRAGMENT_FINISHED" closes the screen with the
     * fragment's result; any other intent is started, for a result when requestCode is not -1.
     */
    public void handleFragmentAction(Fragment fragment, Intent intent) {
        handleFragmentAction(fragment, intent, -1, null);
    }

    public void handleFragmentAction(Fragment fragment, Intent intent, int requestCode, Bundle extras) {
        if (intent == null) {
            return;
        }
        if ("ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
            if (fragment instanceof EvernoteFragment) {
                EvernoteFragment evernoteFragment = (EvernoteFragment) fragment;
                Intent result = evernoteFragment.getActivityResultIntent();
                if (result != null || evernoteFragment.getRequestCode() != 0) {
                    setResult(evernoteFragment.getRequestCode(), result);
                }
            }
            finish();
            return;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (requestCode != -1 && fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Listens to the sync broadcasts of the filter's actions and hands them to
     * {@link #handleSyncEvent}.
     */
    public void setSyncIntentFilter(IntentFilter syncIntent) {
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        mSyncIntent = syncIntent;
        if (syncIntent == null || syncIntent.countActions() == 0) {
            return;
        }
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleSyncEvent(context, intent);
            }
        };
        registerReceiver(syncReceiver, syncIntent);
    }

    /**
     * @return true when the broadcast was handled; by default the main fragment gets it
     */
    protected boolean handleSyncEvent(Context context, Intent intent) {
        EvernoteFragment fragment = mMainFragment;
        return fragment != null && fragment.onFragmentIntent(context, intent);
    }

    public void showingContextMenu(EvernoteFragment fragment) {
        mContextMenuFragment = fragment;
    }

    public void setActionMode(ActionMode mode) {
        mMode = mode;
    }

    public boolean isActionModeStarted() {
        return mMode != null;
    }

    /** A primary action mode that a view of this screen started (the notes home's selection) counts as started too. */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        if (mode.getType() == ActionMode.TYPE_PRIMARY) {
            mMode = mode;
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        if (mMode == mode) {
            mMode = null;
        }
    }

    public void dismissActionMode() {
        if (mMode != null) {
            mMode.finish();
            mMode = null;
        }
    }

    public void setActionModeTitle(String title) {
        if (mMode != null) {
            mMode.setTitle(title);
            mMode.invalidate();
        }
    }

    /**
     * Called for an item dropped on the screen.
     *
     * @return true when the drop is taken
     */
    public boolean handleDragDrop(View v, DragEvent de) {
        return true;
    }
}
