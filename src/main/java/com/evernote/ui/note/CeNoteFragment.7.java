package com.evernote.ui.note;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.android.ce.event.UserInfo;
import com.evernote.asynctask.DuplicateNoteAsyncTask;
import com.evernote.asynctask.ResultCallback;
import com.evernote.audio.AudioPlayerController;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.sharing.qzone.QzoneShareListener;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.skittles.SkittleScrollTracker;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.DebugUtil;
import com.evernote.util.DeviceUtil;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.NoteRefUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketVelviTraBean;

import coedit.CoEditState;
import dragdrop.DropTargetHelper;
import eventbus.MessageBus;
import functional.Maybe;
import lifecycle.Releasable;
import logging.Logger;
import notefetch.DefaultNoteFetcher;
import notefetch.NoteFetcher;
import notesave.ChangeChecker;
import notesave.SaveCopyDialog;
import padland.PadLandUtil;

import java.io.IOException;
import java.util.List;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe>
    implements StretchScrollView.OnScrollChangedListener, QzoneShareListener
{
	public interface Callback
	{
		void onComplete();
	}

	protected static final Logger log = Logger.forClass(CeNoteFragment.class);
	private static final String STATE_USER_IS_EDITING = "CE_USER_IS_EDITING";
	private static final String STATE_IN_EDIT_MODE = "CE_IN_EDIT_MODE";
	private static final String STATE_IS_FINDING_IN_NOTE = "SI_IS_FINDING_IN_NOTE";
	View editToolbar;
	ViewStub viewStub;
	View undoButton;
	View redoButton;
	protected boolean isFrozen = false;
	protected NoteFetcher noteFetcher = new DefaultNoteFetcher();
	protected FindInNoteControl findInNoteControl;
	protected ViewGroup animatedPanel;
	private SkittleScrollTracker skittlesController;
	private AudioPlayerController audioPlayer;
	protected EditSkittle editSkittle;
	private boolean editMode = false;
	private boolean skipViewMode = false;
	private boolean openedFromPadLandFragment = false;

	private boolean awaitingLinkResult = false;

	@Nullable
	private Releasable releasable = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Restored before super.onCreateView so the base class runs with the saved editing state.
		if (savedInstanceState != null)
		{
			setUserEditingState(savedInstanceState.getBoolean(STATE_USER_IS_EDITING, false), true, false);
			editMode = savedInstanceState.getBoolean(STATE_IN_EDIT_MODE, false);
			isFindingInNote = savedInstanceState.getBoolean(STATE_IS_FINDING_IN_NOTE, false);
		}

		View root = super.onCreateView(inflater, container, savedInstanceState);

		findInNoteControl = new FindInNoteControl(savedInstanceState);

		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				scheduleEditSkittleHide(true, true);
				performOptionsItem(view.getId());
			}
		};

		View.OnTouchListener onTouchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				switch (motionEvent.getActionMasked())
				{
					case MotionEvent.ACTION_HOVER_ENTER:
					case MotionEvent.ACTION_DOWN:
						scheduleEditSkittleHide(true, false);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						scheduleEditSkittleHide(false, true);
						break;
					case MotionEvent.ACTION_HOVER_EXIT:
						scheduleEditSkittleHide(false, true);
						break;
				}
				// Returns false so the event is not consumed and the click listener still fires.
				return false;
			}
		};

		if (getHostActivity().getIntent() != null)
		{
			openedFromPadLandFragment = getHostActivity().getIntent().getBooleanExtra("intent_param_pad_land_fragment_to_activity_click", false);
		}

		audioPlayer = new AudioPlayerController((AudioPlayerUI) root.findViewById(R.id.audio_player), true);
		editToolbar = root.findViewById(R.id.undo_redo_container);

		undoButton = editToolbar.findViewById(R.id.undo_btn);
		undoButton.setOnClickListener(onClickListener);
		undoButton.setOnTouchListener(onTouchListener);

		redoButton = editToolbar.findViewById(R.id.redo_btn);
		redoButton.setOnClickListener(onClickListener);
		redoButton.setOnTouchListener(onTouchListener);

		viewStub = root.findViewById(R.id.rte_toast);
		titleView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateEditSkittleAppearance2();
			}
		});

		setKeyListeners();

		showSpaceQuotaToast();

		return root;
	}

	@Override
	public void onDestroy()
	{
		// Shared co-edit state is reset before cleanup, since the next note opened must not
		// inherit it.
		CoEditState.INSTANCE.reset();
		cleanUp();
		super.onDestroy();
		MessageBus.getDefault().unregister(this);
		AudioPlayerController player = audioPlayer;
		// audioPlayer is only created in onCreateView, so it can be null here.
		if (player != null)
		{
			player.release();
		}
		Releasable currentReleasable = releasable;
		if (currentReleasable != null)
		{
			currentReleasable.release();
		}
	}

	@Override
	public void onPause()
	{
		// The editor state is saved while observers are still attached and before the base class
		// pauses.
		saveEditorState();
		stopObserving();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RichTextComposerCe composer = richTextComposer;
		// The composer may not exist yet when the result arrives.
		if (composer != null)
		{
			composer.onPermissionsResult();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (isCoEditingNote())
		{
			trackRteEvent("note_view");
		}
		startObserving();
		updateUi();
		scheduleRefresh(2000L);
		if (awaitingLinkResult)
		{
			log.debug("onResume(): mReloadOnResume = true");
			// Cleared first so the postponed refresh runs only once per link result.
			awaitingLinkResult = false;
			requestRefresh("onResume(): postponed note refresh");
		}
		noteFetcher.fetch(getGuid(), updateRequired -> markNeedsRefresh(updateRequired));
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saved under the user-editing key; onCreateView reads it back.
		outState.putBoolean(STATE_USER_IS_EDITING, isFrozen);
		outState.putBoolean(STATE_IN_EDIT_MODE, editMode);
		outState.putBoolean(STATE_IS_FINDING_IN_NOTE, isFindingInNote);
		FindInNoteControl control = findInNoteControl;
		if (control != null)
		{
			control.saveState(outState);
		}
	}

	@Override
	public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
	{

		Maybe<Boolean> resultOptional = skittlesController.onScroll(scrollY, oldScrollY);

		if (resultOptional.isPresent())
		{
			BetterFragmentActivity activity = mActivity;
			if (activity instanceof EvernoteFragmentActivity && ((EvernoteFragmentActivity) activity).isSoftKeyboardVisible())
			{
				/* Leave the skittle as it is while the soft keyboard is showing */
				return;
			}
			if (!canShowEditSkittle())
			{
				//editSkittle should not be showing in this case
				return;
			}

			boolean showWhileScrolling = resultOptional.get();
			// Changes the skittle only when the wanted state differs from its current one. Finding
			// in note keeps it expanded even when the other flags are false.
			if ((isPending() || keepSkittleVisible || showWhileScrolling)
					!= editSkittle.isExpanded())
			{
				boolean shortUpdate = isPending()
						|| keepSkittleVisible
						|| showWhileScrolling
						|| isFindingInNote;
				editSkittle.setExpanded(shortUpdate);
				// Resets the tracker after every change, so the next change is measured from this
				// state.
				skittlesController.reset();
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (startHidden)
		{
			// A fragment marked startHidden starts fully transparent.
			view.setAlpha(0.0F);
		}
	}

	@Keep
	@RxBusSubscribe
	public void onWebSocketVelviTra(WebSocketVelviTraBean bean)
	{
		// Without a co-space id, no socket event applies to this note.
		if (TextUtils.isEmpty(velviTraId))
		{
			return;
		}

		if (bean.getSpaceId().equals(velviTraId))
		{
			if ((bean.getType() == WebSocketVelviTraBean.Companion.getREMOVE_MEMBER()) || (bean.getType() == WebSocketVelviTraBean.Companion.getDELETE_SPACE()) || (bean.getType() == WebSocketVelviTraBean.Companion.getSTOP_SHARE_SPACE()))
			{
				// Unsaved work gets a chance to be copied to the default notebook before access is
				// lost; otherwise the no-access dialog shows at once.
				if (isNoteModified() || hasUnsavedChanges() || isPending())
				{
					// offer to keep a copy of the note before access is lost
					showSaveCopyDialog(false, true, new SaveCopyDialog.Listener() {
						@Override
						public void onConfirm()
						{
							final DuplicateNoteAsyncTask dupeNoteTask = new DuplicateNoteAsyncTask(CeNoteFragment.this, NoteRefUtil.getInstance().toNoteRefs(getAccount(), getGuid()),
									sourceNotebookGuid, isLinked,
									getAccount().info().getDefaultNotebookGuid(), false,
									"", "", new ResultCallback() {
								@Override
								public void result(Exception error, Object result)
								{
									// The copy can finish after the fragment is detached; then
									// neither the toast nor the dialog is shown.
									if (isAttachedToActivity())
									{
										if (error != null)
										{
											ToastUtils.show(R.string.create_error, Toast.LENGTH_SHORT);
										}
										else if (result != null)
										{
											showNoAccessDialog();
										}
									}
								}

								@Override
								public void cancelled()
								{
									log.debug("cancelled - called");
								}
							});

							// Runs on the shared pool so it does not wait behind tasks on the
							// serial executor.
							dupeNoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}


					});
				}
				else
				{
					showNoAccessDialog();
				}
			}
		}
	}

	@Override
	protected ChangeChecker createChangeChecker()
	{
		return new DraftChangeChecker(this);
	}

	protected void updateMenuIcon()
	{
		if (materialMenu != null)
		{
			MaterialMenuDrawable.IconState iconState = getMenuIconState();
			materialMenu.o(iconState);
		}
	}

	protected void convertToRte(boolean userInitiated, boolean needsLock)
	{
		// Conversion needs the network, so it fails at once when offline.
		if (NetworkUtils.isNetworkUnreachable(getContext()))
		{
			showRteConversionError(R.string.convert_rte_failed_network);
		}
		else
		{
			convertToRteWithLock(userInitiated, needsLock, () -> onRteConverted());
		}
	}

	@Override
	protected boolean handleCustomSave()
	{
		log.debug("handleCustomSave()");
		// Only the CHECK icon counts as a custom save; any other icon returns false and leaves the
		// save to the caller.
		if (getMenuIconState() == MaterialMenuDrawable.IconState.CHECK)
		{
			customSaveRequests.post(Boolean.TRUE);
			log.debug("handleCustomSave(): hideKeyboard");
			KeyboardUtil.hideKeyboard(mActivity);
			if (titleView.hasFocus())
			{
				titleView.clearFocus();
			}
			commitTitle();
			if (isPending())
			{
				log.debug("handleCustomSave(): Setting note back to view mode");
				// The CE editor leaves editing through setEditing; other editors through
				// disableEditing.
				if (richTextComposer.isCeEditorActive())
				{
					richTextComposer.setEditing(false);
				}
				else
				{
					richTextComposer.disableEditing();
				}
				editMode = false;
				setEditModeUi(false);
			}
			return true;
		}
		// Read later by shouldSkipViewMode, unless the host intent overrides it.
		skipViewMode = true;
		return false;
	}

	@Override
	protected void registerDropTargets()
	{
		StretchScrollView view = scrollView;
		// The scroll view takes URI lists only when present; the composer always takes plain text.
		if (view != null)
		{
			DropTargetHelper.register(view, uriDropListener, new String[]{"text/uri-list"});
		}
		DropTargetHelper.register(richTextComposer, textDropListener, new String[]{"text/plain"});
	}

	public void requestEditing()
	{
		// Once editing has started, only the skittle needs hiding.
		if (isEditingStarted())
		{
			EditSkittle skittle = editSkittle;
			if (skittle != null)
			{
				skittle.hide();
			}
			return;
		}
		startEditing(null, true);
	}

	@Override
	protected ViewGroup createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup baseView = super.createRootView(inflater, container, savedInstanceState);

		editSkittle = (EditSkittle) inflater.inflate(R.layout.skittle_edit, baseView, false);
		ViewGroup skittleContainer = animatedPanel = (ViewGroup) baseView.findViewById(R.id.skittle_container);
		try
		{
			// The container can be missing from the layout; the skittle is then added to the root
			// view.
			skittleContainer.addView(editSkittle);
		}
		catch (Exception e)
		{
			DebugUtil.logException(e);
			baseView.addView(editSkittle);
		}

		skittlesController = new SkittleScrollTracker();
		editSkittle.setEditClickListener(new Runnable()
		{
			@Override
			public void run()
			{
				com.evernote.client.tracker.EventTracker.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L);
				// In pad landscape inside MainActivity, editing opens the note in its own activity
				// instead of editing here.
				if (mActivity instanceof MainActivity && PadLandUtil.INSTANCE.isPadLandscape(mActivity))
				{
					Intent intent = getFragmentIntent();
					intent.putExtra("intent_param_pad_land_edit_click", true);
					intent.putExtra("intent_param_pad_land_fragment_to_activity_click", true);
					openInActivity(intent);
				}
				else
				{
					enableEditing();
				}
			}
		});

		richTextComposer.setiCeNoteRichTextListener(new CeNoteRichTextListener()
		{
			@Override
			public boolean interceptEdit()
			{
				// Returns whether the edit was sent to another activity, so the composer does not
				// also start editing.
				boolean isEditIntercepted = (mActivity instanceof MainActivity && PadLandUtil.INSTANCE.isPadLandscape(mActivity));
				if (isEditIntercepted)
				{
					Intent intent = getFragmentIntent();
					intent.putExtra("intent_param_pad_land_edit_click", true);
					openInActivity(intent);
				}
				return isEditIntercepted;
			}
		});

		return baseView;
	}

	public void startEditing(Runnable runnable, boolean enterEditMode)
	{
		log.debug("startEditing()");
		// Edit mode is entered only once. With enterEditMode false the steps below still run;
		// onNoteOpened relies on this.
		if (enterEditMode && !editMode)
		{
			log.debug("startEditing(): entering edit mode");
			editMode = true;
			if (isPending())
			{
				updateEditSkittleAppearance2();
			}
			updateToolbar();
		}
		if (isPending())
		{
			log.debug("startEditing(): mIsUserEditing is true, exiting method");
			// A pending edit with a draft needs only the callback. Without a draft the state is
			// rebuilt below.
			if (draft != null)
			{
				if (runnable != null)
				{
					runnable.run();
				}
				return;
			}
			log.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this");
		}
		if (mActivity instanceof TabletMainActivity)
		{
			Runnable enterFullScreen = new Runnable()
			{
				@Override
				public void run()
				{
					if (isAttachedToActivity() && !mActivity.isSoftKeyboardVisible())
					{
						richTextComposer.setFormattingBarVisible(false);
						((TabletMainActivity) mActivity).setFullScreenMode(true);
					}
					EditSkittle skittle = editSkittle;
					if (skittle != null)
					{
						skittle.hide();
					}
				}
			};
			// Runs at once on the main thread; otherwise posted to it.
			if (NetworkUtils.isMainThread())
			{
				enterFullScreen.run();
			}
			else
			{
				mHandler.post(enterFullScreen);
			}
		}
		// Co-edited notes take no note lock.
		if (noteCapabilities.canAcquireLock && !isCoEditingNote())
		{
			log.debug("startEditing(): Can acquire note lock. Acquiring note lock ...");
			getAccount().noteLocks().acquireLock(getGuid(), isLinked, linkedNotebookGuid, lockListener);
		}
		if (draft == null)
		{
			log.debug("startEditing(): draft is null, loading draft");
			// The runnable goes to loadDraft and is not run here.
			loadDraft(runnable);
		}
		else if (runnable != null)
		{
			runnable.run();
		}
		setEditModeUi(true);
	}

	@Override
	protected boolean shouldSkipViewMode()
	{
		if (getHostActivity() != null && getHostActivity().getIntent() != null)
		{
			// When the host intent exists it overrides any value set by handleCustomSave. A
			// missing extra reads as false, so skipViewMode becomes false again.
			skipViewMode = getHostActivity().getIntent().getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false);
		}
		return skipViewMode;
	}

	public void onAwarenessChanged(List<UserInfo> userInfos)
	{
		log.debug("###### awarenessChange portraits = " + userInfos.size());
		noteHeader.showCollaborators(userInfos, getAwarenessSource());
	}

	@Override
	@Deprecated
	public boolean shouldToolbarCastShadow()
	{
		return isFindingInNote;
	}

	@Override
	protected boolean handleFragmentMessage(Message message)
	{
		int what = message.what;
		// 101 refreshes the note helper, 102 loads the note
		if (what != 101)
		{
			if (what == 102)
			{
				log.debug("MSG_LOAD_NOTE");
				mHandler.removeMessages(102);
				try
				{
					// A frozen (user editing) note keeps editing on a fresh draft; otherwise local
					// changes are thrown away and the note text reloads.
					if (isFrozen)
					{
						resetDraft(null);
						loadDraft(null);
					}
					else
					{
						discardChangesAndExitEditMode();
					}
				}
				catch (IOException e)
				{
					log.error("error: ", e);
				}
				setLoading(false);
			}
			return super.handleFragmentMessage(message);
		}
		log.debug("MSG_WRK_REFRESH_NOTE_HELPER");
		// Drops any other queued 101 so refreshes that pile up run once. Loading stays on until
		// 102 clears it at the end of the load.
		mHandler.removeMessages(101);
		setLoading(true);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (TextUtils.isEmpty(getGuid()))
				{
					log.warn("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty");
					return;
				}
				final NoteHelper helper = createNoteHelper();
				if (helper == null)
				{
					return;
				}
				// Cleared before the fetch so a failure leaves null rather than the extras of a
				// note loaded earlier.
				noteExtras = null;
				try
				{
					noteExtras = getAccount().notes().getNoteExtras(getGuid(), isLinked);
				}
				catch (Throwable t)
				{
					log.warn(t);
				}
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The fragment can exit while the background thread runs; after that the
						// header and helper must not be touched.
						if (mbIsExited)
						{
							return;
						}
						Intent intent = getFragmentIntent();
						// Copied so the extras added below do not change the fragment's own
						// intent.
						Intent headerIntent = intent != null ? new Intent(intent) : new Intent();
						NotePermissions currentPermissions = permissions;
						if (currentPermissions != null)
						{
							headerIntent.putExtra("PERMISSIONS", NotePermissions.serialize(currentPermissions));
						}
						headerIntent.putExtra("WORKSPACE_NAME", workspaceName);
						noteHeader.bind(helper, headerIntent, null);
						notebookGuid = helper.getNotebookGuid(0);
						onNoteHelperLoaded();
						NoteHelper previousHelper = noteHelper;
						synchronized (noteHelperLock)
						{
							noteHelper = helper;
							mActivity.invalidateOptionsMenu();
							// The old helper is closed only after the new one is installed under
							// the lock, so readers holding the lock never get a closed helper.
							if (previousHelper != null)
							{
								previousHelper.close();
							}
							// Sent only after the new helper is in place, so 102 reloads the draft
							// or text against the new helper.
							mHandler.sendEmptyMessage(102);
						}
					}
				});
			}
		}).start();
		return true;
	}

	@Override
	protected void flushComposer(final Runnable runnable)
	{
		richTextComposer.flush(runnable);
	}

	@Override
	protected void reclip(String clipSource)
	{
		com.evernote.clipper.ClipRequest request;
		request = new com.evernote.clipper.ClipRequest(getAccount(), noteHelper.getSourceUrl(0), noteHelper.getGuid(0),
				isLinked ? noteHelper.getLinkedNotebookGuid(0) : null,
				com.evernote.clipper.ClipperConfig.ClipMode.FULL_PAGE, noteHelper.getTitle(0));
		com.evernote.clipper.ClipperLauncher.start(getAccount(), request, clipflow.ClipEntryPoint.NOTE);
		// On phones the app returns home and the note closes; tablets keep the note open.
		if (!DeviceUtil.isTablet())
		{
			Intent intent = mActivity.getIntent();
			clipflow.ClipNavigator.INSTANCE.prepareIntent(intent);
			intent.setClass(mActivity, com.evernote.ui.phone.PhoneNavigation.Home.getActivityClass());
			startActivity(intent);
		}
		new com.evernote.clipper.ClipProgressNotifier.Builder(mActivity, getAccount())
				.setUrl(noteHelper.getSourceUrl(0))
				.setNote(noteHelper.getGuid(0), isLinkedNote(), clipSource)
				.show(noteHelper.getTitle(0));
		if (!DeviceUtil.isTablet())
		{
			closeNote();
		}
	}

	@Override
	protected void onEditFinished()
	{
		// Co-edited notes skip the base class finish step.
		if (isCoEditingNote())
		{
			return;
		}
		super.onEditFinished();
	}

	public void setEditorEnabled(boolean enabled)
	{
		richTextComposer.webEditor.setEnabled(enabled);
	}

	@Override
	protected void discardChangesAndExitEditMode() throws IOException
	{
		// Logs the caller stack to trace where discards come from.
		log.debug("discardChangesAndExitEditMode(): setRichTextFromNote" + DebugUtil.getStackTrace(5));
		try
		{
			setRichTextFromNote(true);
			refreshComposer();
		}
		finally
		{
			// Runs even when setting the text or refreshing throws.
			onDiscardFinished();
		}
	}

	protected void postRteToast(String message, boolean isError, boolean isLong)
	{
		postRteToast(message, isError, isLong, "");
	}

	@Override
	protected void onNoteOpened()
	{
		// Starts editing without entering edit mode before the base class handles the open.
		startEditing(null, false);
		super.onNoteOpened();
	}

	protected void postRteToast(String message, boolean isError, boolean isLong, String extra)
	{
		// Callers may be off the UI thread. The extra argument is not used.
		mActivity.runOnUiThread(() -> showRteToast(message, isError, isLong));
	}

	protected void convertToRteWithLock(boolean userInitiated, boolean needsLock, Callback callback)
	{
		try
		{
			// The conversion waits for the lock result; any exception while starting it shows the
			// lock error.
			if (needsLock)
			{
				getAccount().noteLocks().acquireLock(getGuid(), isLinkedNote(), getLinkedNotebookGuid(),
						result -> onConversionLockResult(userInitiated, callback, result));
			}
			else
			{
				performRteConversion(userInitiated, callback);
			}
		}
		catch (Exception e)
		{
			showRteConversionError(R.string.convert_rte_failed_lock);
		}
	}

	@Override
	protected boolean handleAttachment(@Nullable Uri uri, @Nullable String mimeType)
	{
		richTextComposer.onAttachmentAdded();
		return super.handleAttachment(uri, mimeType);
	}
}
