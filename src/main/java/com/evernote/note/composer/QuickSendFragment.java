/*
 * Shows a small overlay where the user confirms where a clipped item goes: a spinner button, a
 * result toast, an optional education panel, and an options panel with notebook, tags, checkbox,
 * share button and account picker. ArgsBuilder puts the settings into the fragment arguments, and
 * onViewCreated copies them into @State fields only on first creation. The notebook is resolved in
 * the background by NotebookInfoLoader, and its name is filled in on the main thread. The notebook
 * picker, tag editor and account picker return through onActivityResult with request codes 1, 2
 * and 3. The outcome reaches the host activity's ResultCallback through postResult, whose second
 * call finishes the activity instead.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.messaging.notesoverview.NoteUtils;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.CollectionUtils;
import com.evernote.util.AppConfig;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.TaggedLogger;
import ui.transition.AnimationListenerAdapter;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A class that can be used as the base for clipper views to allow users to choose a notebook, tag and send
 */
public class QuickSendFragment extends EvernoteFragment {

	/**
	 * Shared with the nested NotebookInfo and NotebookInfoLoader, which log through it too.
	 */
	protected static final TaggedLogger LOG4 = TaggedLogger.forName("QuickSendFragment");

	private MaterialProgressSpinner spinner;
	private ViewGroup optionsContainer;
	private View educationView;
	private TextView actionToastView;
	private TextView notebookNameView;
	private BubbleField<String> tagsField;
	private View tagsAddView;
	private CheckBox checkBox;
	private Animation clipUpAnimation;
	private Animation clipDownAnimation;
	private Animation growFadeInAnimation;
	private Animation shrinkFadeOutAnimation;
	private View accountPickerContainer;
	private AvatarImageView avatarView;
	private View businessBadge;
	private TextView userNameView;
	private TextView businessNameView;

    /**
     * Set once the callback has fired; any later postResult finishes the activity instead of
     * reporting a second time.
     */
    @State
    protected boolean mResultPosted;

    @State
    protected String mCheckBoxText;

    @State
    protected String mEducationTitle;

    @State
    protected String mEducationMessage;

    @State
    protected String mToastChecked;

    @State
    protected String mToastUnchecked;

    /**
     * String resource formatted with the notebook name; the default of -1, or any value of zero or
     * less, turns it off, and a positive id overrides both toast texts in updateToast.
     */
    @State
    protected int mToastWithNotebookNameId;

    /**
     * Read from the arguments only to give the checkbox its starting state; postResult reads the
     * checkbox itself.
     */
    @State
    protected boolean mKeyBoxesChecked;

    @State
    protected boolean mShowShareText;

    @State
    protected boolean mShowTags;

    /**
     * Not part of the saved state; set when updateToast runs before mNotebookInfo is known, so the
     * loader callback can show the toast once the name arrives.
     */
    protected boolean toastPending;

    /**
     * Used only while mNotebookInfo is still null; when it is empty, loadNotebook falls back to
     * the account's default notebook.
     */
    @State
    protected String mInitialNotebookGuid;

    @State
    protected NotebookInfo mNotebookInfo;

	/**
	 * May be null when no tags were passed in; a tag editor result replaces the whole list.
	 */
	@State
	protected ArrayList<String> mTags;

	/**
	 * The host activity, checked and cast in onAttach.
	 */
	private ResultCallback callback;

    /**
     * Created in onCreate and used only to schedule autoHideTask; each path that schedules the
     * task removes any pending one first.
     */
    private Handler handler;

	/** Posts the result once the auto-hide delay has passed. */
	private final Runnable autoHideTask = new Runnable() {
		@Override
		public void run() {
			postResult(false);
		}
	};

	/**
	 * Collects the arguments that onViewCreated reads on first creation; each setter writes one or
	 * two keys and returns the builder for chaining.
	 */
	public static class ArgsBuilder {
		private final Bundle args = new Bundle();
        private Class<? extends QuickSendFragment> fragmentClass = QuickSendFragment.class;

        public QuickSendFragment build() {
			QuickSendFragment f;
            try {
                // The chosen class needs a public no-arg constructor; if reflection fails, the
                // error is logged and a plain QuickSendFragment gets the same arguments.
                f = fragmentClass.newInstance();
            } catch (Exception e) {
                LOG4.errorWithThrowable(e.getMessage(), e);
                f = new QuickSendFragment();
            }
            f.setArguments(args);
			return f;
		}

        public ArgsBuilder setFragmentClass(@NonNull Class<? extends QuickSendFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

		public ArgsBuilder setSelectedNotebookGuid(String guid) {
			args.putString("KEY_SELECTED_NOTEBOOK_GUID", guid);
			return this;
		}

		public ArgsBuilder setCheckBox(@Nullable String text, boolean isChecked) {
			args.putString("KEY_CHECK_BOX_TEXT", text);
			args.putBoolean("KEY_CHECK_BOX_CHECKED", isChecked);
			return this;
		}

		/**
		 * If both title and message end up empty, no education panel appears and the fragment
		 * starts in toast mode instead.
		 */
		public ArgsBuilder setEducation(@Nullable String title, @Nullable String message) {
			args.putString("KEY_EDUCATION_TITLE", title);
			args.putString("KEY_EDUCATION_MESSAGE", message);
			return this;
		}

		public ArgsBuilder setShowShareButton(boolean enabled) {
			args.putBoolean("KEY_SHOW_SHARE_BUTTON", enabled);
			return this;
		}

		public ArgsBuilder setShowTags(boolean enabled) {
			args.putBoolean("KEY_SHOW_TAGS", enabled);
			return this;
		}

		public ArgsBuilder setTags(ArrayList<String> tags) {
			args.putStringArrayList("KEY_TAGS", tags);
			return this;
		}

		/**
		 * One text per checkbox state. If only one is set, onViewCreated copies it to the other
		 * state: setToast("Saved", false) alone shows "Saved" whether the box is checked or not.
		 */
		public ArgsBuilder setToast(@Nullable String text, boolean isChecked) {
            args.putString(isChecked ? "KEY_TOAST_CHECKED" : "KEY_TOAST_UNCHECKED", text);
			return this;
		}

		/**
		 * Once the notebook name is known, the resource is formatted with that name as its one
		 * argument and replaces both toast texts.
		 */
		public ArgsBuilder setToastWithNotebookName(@StringRes int strResId) {
            args.putInt("KEY_TOAST_WITH_NOTEBOOK_NAME", strResId);
			return this;
		}

	}

	/**
	 * Implemented by the host activity; the notebook may be null if loading has not finished, and
	 * the tags may be null when none were given.
	 */
	public interface ResultCallback {
		void onResult(NotebookInfo notebookInfo, ArrayList<String> tags, boolean isChecked, boolean wasShared);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Views are looked up here, and the animations they use are loaded further down in this
        // method.
        actionToastView = (TextView) root.findViewById(R.id.current_action_toast);
        spinner = (MaterialProgressSpinner) root.findViewById(R.id.clip_elephant);
        optionsContainer = (ViewGroup) root.findViewById(R.id.clip_options);
        educationView = root.findViewById(R.id.clip_education);

        accountPickerContainer = root.findViewById(R.id.account_picker_item_container);
        avatarView = (AvatarImageView) root.findViewById(R.id.avatar);
        businessBadge = root.findViewById(R.id.business_badge);
        userNameView = (TextView) root.findViewById(R.id.user_name);
        businessNameView = (TextView) root.findViewById(R.id.business_name);

        notebookNameView = (TextView) root.findViewById(R.id.clip_notebook_text);
		tagsField = (BubbleField<String>) root.findViewById(R.id.clip_tags_bubble_field);
		tagsAddView = root.findViewById(R.id.clip_tags_plus_view);
		checkBox = (CheckBox) root.findViewById(R.id.clip_checkbox);
		View tagsView = root.findViewById(R.id.clip_tags_container);
		View checkBoxView = root.findViewById(R.id.clip_checkbox_container);
		TextView checkboxTextView = (TextView) root.findViewById(R.id.clip_checkbox_text);

		BetterFragmentActivity activity = mActivity;
		// The activity hears about checkbox toggles only when it implements the listener;
		// otherwise the state is read later by postResult and updateToast.
		if (activity instanceof CompoundButton.OnCheckedChangeListener) {
			checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) activity);
		}

		// The spinner's drawable must be a TransitionDrawable. startTransition marks toast mode,
		// and reverseTransition marks the education or options mode.
		TransitionDrawable drawable = (TransitionDrawable) spinner.getDrawable();
		drawable.setCrossFadeEnabled(true);

		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.clip_elephant: {
						toggleOptions();
						break;
					}

					case R.id.clip_notebook_container: {
						openNotebookPicker();
						break;
					}

					case R.id.clip_tags_container: {
						openTagEditor();
						break;
					}

					// Tapping the whole row toggles the box, not just the box itself.
					case R.id.clip_checkbox_container: {
						checkBox.setChecked(!checkBox.isChecked());
						break;
					}

					case R.id.clip_share_button: {
						postResult(true);
						break;
					}

					case R.id.account_picker_item_container: {
						AccountPickerActivity.IntentBuilder builder = new AccountPickerActivity.IntentBuilder();
						builder.setAccount(getAccount());
						// Request code 3 is handled in onActivityResult as an account switch.
						startActivityForResult(builder.build(), 3);
						break;
					}

				}
			}
		};

		spinner.setOnClickListener(listener);
		tagsView.setOnClickListener(listener);
		root.findViewById(R.id.clip_notebook_container).setOnClickListener(listener);
		checkBoxView.setOnClickListener(listener);
		root.findViewById(R.id.clip_share_button).setOnClickListener(listener);
		accountPickerContainer.setOnClickListener(listener);

        // Caps the area holding the tag bubbles at 100 dp tall.
        tagsField.getItemsContainer().setMaxHeight(ScreenUtils.dpToPx(100.0F));
        tagsField.setActionListener(new BubbleField.ItemActionListener<String>() {
			@Override
			public void onItemAction(String item, View view) {
				// Removes the tag from mTags, the list postResult reports, and redraws the field.
				String tag = (String) item;
				mTags.remove(tag);
				tagsField.refresh(true);
			}
		});
		tagsField.getEditText().setHintTextColor(notebookNameView.getTextColors());
		tagsField.setTextHint(mActivity.getString(R.string.add_tags_label));

		// Returning false lets the click listener still receive the tap; this listener only adds
		// the press-down and release animations.
		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.startAnimation(clipDownAnimation);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.startAnimation(clipUpAnimation);
						break;
				}
				return false;
			}
		});

		root.findViewById(R.id.clip_layout).setBackgroundColor(0x66000000);

		clipDownAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_down);
		clipUpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_up);
		growFadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.grow_fade_in_bottom_fast);
		shrinkFadeOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shrink_fade_out_bottom_fast);
		// The panel is hidden only after the shrink animation ends, so it still reads as VISIBLE
		// while it fades out.
		shrinkFadeOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
			@Override
			public void onAnimationEnd(Animation animation) {
				optionsContainer.setVisibility(View.GONE);
			}
		});

		// Arguments are copied only on first creation; after recreation these fields keep their
		// saved values.
		if (savedInstanceState == null) {
			Bundle args = getArguments();
            mToastWithNotebookNameId = args.getInt("KEY_TOAST_WITH_NOTEBOOK_NAME", -1);
            mToastChecked = args.getString("KEY_TOAST_CHECKED", null);
            mToastUnchecked = args.getString("KEY_TOAST_UNCHECKED", null);
            mEducationTitle = args.getString("KEY_EDUCATION_TITLE", null);
            mEducationMessage = args.getString("KEY_EDUCATION_MESSAGE", null);
            mCheckBoxText = args.getString("KEY_CHECK_BOX_TEXT", null);
			mShowShareText = args.getBoolean("KEY_SHOW_SHARE_BUTTON", false);
            mShowTags = args.getBoolean("KEY_SHOW_TAGS", true);
            mKeyBoxesChecked = args.getBoolean("KEY_CHECK_BOX_CHECKED", false);
            mTags = args.getStringArrayList("KEY_TAGS");
            mInitialNotebookGuid = args.getString("KEY_SELECTED_NOTEBOOK_GUID", null);
		}

		// When only one toast text is given, it is used for both checkbox states; if both or
		// neither are set, nothing changes.
		if (TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked)) {
			mToastChecked = mToastUnchecked;
		} else if (!TextUtils.isEmpty(mToastChecked) && TextUtils.isEmpty(mToastUnchecked)) {
			mToastUnchecked = mToastChecked;
		}

		if (!TextUtils.isEmpty(mCheckBoxText)) {
			checkboxTextView.setText(mCheckBoxText);
			checkBox.setChecked(mKeyBoxesChecked);
			checkBoxView.setVisibility(View.VISIBLE);
		} else {
			checkBoxView.setVisibility(View.GONE);
		}

		TextView educationTitleView = (TextView) root.findViewById(R.id.clip_education_title);
		TextView educationMessageView = (TextView) root.findViewById(R.id.clip_education_message);

		// Without education the fragment starts in toast mode, and the result is posted after 3000
		// ms unless the user opens the options first.
		if (TextUtils.isEmpty(mEducationTitle) && TextUtils.isEmpty(mEducationMessage)) {
			// no education to show, just focus on the action result
			cancelAutoHide();
			spinner.startTransition();
			updateToast();
			handler.postDelayed(autoHideTask, 3000);
		} else {
			// show education message
			educationTitleView.setText(mEducationTitle);
			educationMessageView.setText(mEducationMessage);
			educationView.setVisibility(View.VISIBLE);
			educationView.startAnimation(growFadeInAnimation);
			spinner.reverseTransition();
			actionToastView.setVisibility(View.GONE);
		}

		View sharedContainer = root.findViewById(R.id.clip_share_container);

		if (mShowShareText) {
			sharedContainer.setVisibility(View.VISIBLE);
		} else {
			sharedContainer.setVisibility(View.GONE);
		}

		if (mShowTags) {
			tagsView.setVisibility(View.VISIBLE);
		} else {
			tagsView.setVisibility(View.GONE);
		}

        // Also hides the plus view when there are no tags.
        updateTags(mTags);

        // After recreation the saved notebook is shown at once; otherwise the name appears when
        // the background load finishes.
        if (mNotebookInfo == null) {
            loadNotebook(mInitialNotebookGuid);
        } else {
            notebookNameView.setText(mNotebookInfo.getName());
        }

		updateAccountView(getAccount());

		if (TextUtils.isEmpty(tagsField.getText())) {
			tagsField.refresh(false);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mActivity.getWindow().setWindowAnimations(0);
		handler = new Handler();
        // Without an account that is ready to sync, a sign-in toast is shown and the host activity
        // is finished.
        if (!getAccount().isReadyToSync()) {
            LOG4.debugWithThrowable("User not signed in", null);
            ToastUtils.showWithGravity(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG, 0);
            mActivity.finish();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup root, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_clipper, root, false);
		return v;
	}

	/**
	 * Stores the given list in mTags even when it is null. The bubble field is refreshed only for
	 * a non-null list, and the plus view is hidden when the list is null or empty.
	 */
	private void updateTags(ArrayList<String> tags) {
		mTags = tags;
		if (tags != null) {
			tagsField.setItems(tags);
			tagsField.refresh(true);
		}
		tagsAddView.setVisibility(CollectionUtils.isCollectionEmpty(tags) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Leaves toast mode: the pending auto-hide is cancelled and the toast hidden, so only an
	 * explicit action posts the result while the options are open.
	 */
	private void revealOptions() {
		optionsContainer.setVisibility(View.VISIBLE);
		// coming from the education screen just hides it; otherwise the options animate in
		if (educationView.getVisibility() != View.GONE) {
			educationView.setVisibility(View.GONE);
		} else {
			optionsContainer.startAnimation(growFadeInAnimation);
			spinner.reverseTransition();
		}

		cancelAutoHide();
		actionToastView.setVisibility(View.GONE);
	}

	private void cancelAutoHide() {
		handler.removeCallbacks(autoHideTask);
	}

	@Override
	public void onDestroyView() {
		// Stops a pending auto-hide so the task cannot post a result after the views are gone.
		cancelAutoHide();
		super.onDestroyView();
	}

	/**
	 * Handles a close request in three steps. While education is shown it does nothing; while the
	 * options are shown it animates them out and restarts toast mode with a fresh 3000 ms
	 * auto-hide; otherwise it posts the result. Each branch returns true.
	 */
	private boolean dismissOptions() {
		if (educationView.getVisibility() != View.GONE) {
			return true;
		}

		if (optionsContainer.getVisibility() != View.GONE) {
			optionsContainer.clearAnimation();
			optionsContainer.startAnimation(shrinkFadeOutAnimation);
			cancelAutoHide();
			spinner.startTransition();
			updateToast();
			handler.postDelayed(autoHideTask, 3000);
			return true;
		}

		postResult(false);
		return true;
	}

    /**
     * Resolves the notebook for the given GUID in the background and shows its name.
     */
    private void loadNotebook(String guid) {
		if (TextUtils.isEmpty(guid)) {
            // If the provided GUID is empty, use the account's default notebook.
            AbstractAccount account = getAccount();
			// Personal accounts use their default notebook; other accounts use the default
			// business notebook.
			if (account.isPersonal()) {
				guid = account.getAccountInfo().getDefaultNotebookGuid();
			} else {
                guid = account.getAccountInfo().getDefaultBusinessNotebookGuid();
			}
        }

		NotebookInfoLoader loader = new NotebookInfoLoader(guid, getAccount());
		// The loader runs on the io scheduler, and its result is delivered on the main thread,
		// where the views can be updated.
		io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<>(loader))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.functions.Consumer() {
					@Override
                    public void accept(Object o) throws Exception {
                        NotebookInfo info = (NotebookInfo) o;
                        mNotebookInfo = info;
                        notebookNameView.setText(info.getName());
                        updateAccountView(getAccount());

                        // Take care of the case where we couldn't resolve the notebook name immediately
						if (toastPending) {
							toastPending = false;
							updateToast();
						}
					}
				}, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
	}

	/**
	 * With a single account the picker row is hidden. Otherwise it shows the username, plus either
	 * a business badge and business name when isInvalid() is true, or the avatar loaded from its
	 * URL.
	 */
	private void updateAccountView(@NonNull AbstractAccount account) {
        if (!ServiceLocator.accountManager().hasMultipleAccounts()) {
            accountPickerContainer.setVisibility(View.GONE);
            return;
        }

		accountPickerContainer.setVisibility(View.VISIBLE);
		userNameView.setText(account.getAccountInfo().getUsername());

		if (account.isInvalid()) {
			avatarView.setVisibility(View.GONE);
			businessBadge.setVisibility(View.VISIBLE);
			businessNameView.setVisibility(View.VISIBLE);
			businessNameView.setText(account.getAccountInfo().getBusinessName());

		} else {
			avatarView.setVisibility(View.VISIBLE);
			businessBadge.setVisibility(View.GONE);
			businessNameView.setVisibility(View.GONE);
            avatarView.loadAvatar(account.getAccountInfo().getAvatarUrl());
		}
	}

	/**
	 * Passes the current tags and, for a linked notebook, its GUID; the edited list comes back
	 * under "TAGS" with request code 2.
	 */
	protected void openTagEditor() {
		Intent intent = new Intent(mActivity, TagEditActivity.class);
		intent.putExtra("UPDATE_TAGS", false);
		intent.putExtra("TAG_LIST", mTags);
		if (mNotebookInfo != null && mNotebookInfo.isLinked()) {
			intent.putExtra("LINKED_NOTEBOOK_GUID", mNotebookInfo.getGuid());
		}
		startActivityForResult(intent, 2);
	}

	protected void toggleOptions() {
		// Anything other than VISIBLE counts as closed; an open panel goes through the same close
		// steps as a tap outside it.
		boolean isVisible = optionsContainer.getVisibility() == View.VISIBLE;
		if (!isVisible) {
			revealOptions();
	} else {
			dismissOptions();
		}

	}

	/**
	 * Preselects the current notebook if one is loaded; the choice comes back with request code 1.
	 */
	protected void openNotebookPicker() {
		Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
		intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
		if (mNotebookInfo != null) {
			intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookInfo.getGuid());
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * The pending auto-hide is cancelled first so it cannot post as well. The first call sends the
	 * notebook, the tags, the checkbox's current state and the share flag, then sets
	 * mResultPosted; later calls finish the activity.
	 */
	protected void postResult(boolean share) {
		cancelAutoHide();

		if (!mResultPosted) {
			callback.onResult(mNotebookInfo, mTags, checkBox.isChecked(), share);
			mResultPosted = true;
		} else {
			mActivity.finish();
		}
	}

	protected void updateToast() {
        // Example: with an id set and the notebook not yet loaded, toastPending is set and nothing
        // shows; when the loader delivers, this runs again and both texts become the formatted
        // string with the name.
        if (mToastWithNotebookNameId > 0) {
            if (mNotebookInfo == null) {
				toastPending = true;
				return;
			} else {
                mToastChecked = mToastUnchecked = mActivity.getString(mToastWithNotebookNameId, mNotebookInfo.getName());
			}
		}

		// The text follows the checkbox state at the moment of this call.
		if (!TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked)) {
			actionToastView.setText(checkBox.isChecked() ? mToastChecked : mToastUnchecked);
			actionToastView.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onAttach(Activity activity) {
		// The check runs before super.onAttach, so a host without ResultCallback fails at attach
		// time.
		if (!(activity instanceof ResultCallback)) {
			throw new IllegalStateException("Activity must implement callback interface");
		}

		super.onAttach(activity);
		this.callback = (ResultCallback) activity;
	}

	@Override
	protected String getFragmentName() {
		return "QuickSendFragment";
	}

	@Override
	public final boolean onKeyPressed(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			postResult(false);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean onTouchIntercepted(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			if (!ViewUtils.isPointInView(spinner, x, y) && !(ViewUtils.isPointInView(optionsContainer, x, y))) {
				dismissOptions();
				return true;
			}
		}
		return false;
	}

	@Override
	public int getDialogId() {
		return 0;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Results other than RESULT_OK change nothing here, but they still reopen the options
		// below.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1: {
					boolean isLinkedNotebook = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
					boolean isBusinessNotebook = intent.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
					String notebookName = intent.getStringExtra("EXTRA_NB_TITLE");
					String notebookGuid = intent.getStringExtra("EXTRA_NB_GUID");
					// Built from the picker's extras; the linked and business flags are taken from
					// the picker as given.
					mNotebookInfo = new NotebookInfo(notebookGuid, notebookName, isLinkedNotebook, isBusinessNotebook);
					notebookNameView.setText(notebookName);
					break;
				}

				case 2:
					ArrayList<String> updatedTags = intent.getStringArrayListExtra("TAGS");
					updateTags(updatedTags);
					break;

				case 3:
					// Switches only to a different account that has account info; its default
					// notebook is then loaded, the business one when isInvalid() is true.
					AbstractAccount account = ServiceLocator.accountManager().getAccountFromIntent(intent);
					AppAccountInfo info = account != null
							? account.getAccountInfo()
							: null;
					if (info != null && !account.equals(getAccount())) {
						String defaultNotebookGuid = account.isInvalid() ? info.getDefaultBusinessNotebookGuid() : info.getDefaultNotebookGuid();
                        mActivity.setAccount(account, false);
                        updateAccountView(account);
                        loadNotebook(defaultNotebookGuid);
					}
					break;
			}
		}

		// Reopens the options after any returning activity, whatever its result, unless they are
		// already visible.
		boolean isVisible = optionsContainer.getVisibility() == View.VISIBLE;
		if (!isVisible) {
			revealOptions();
	}
	}

	/**
	 * Immutable value that is sent to ResultCallback and kept in the saved state; it is Parcelable
	 * so the state saver can store it.
	 */
	public static class NotebookInfo implements Parcelable {

		private final String mNotebookGuid;
		private final String mNotebookName;
        private final boolean mLinked;

        private final boolean mBusiness;

		NotebookInfo(String guid, String name, boolean linked, boolean business) {
			mNotebookGuid = guid;
			mNotebookName = name;
            mLinked = linked;

            mBusiness = business;
		}

        /**
         * Loads the notebook info synchronously, using the account's default notebook when no GUID is given.
         *
         * @return the notebook info, or null if it could not be loaded
         */
        public static NotebookInfo fetch(String notebookGuid, AbstractAccount account) {
            // An empty GUID means the default read from getDefaultNotebookGuid. Any failure is reported and
            // yields null rather than throwing.
            try {
                String guid = TextUtils.isEmpty(notebookGuid)
                        ? account.getAccountInfo().getDefaultNotebookGuid() : notebookGuid;
                NotebookInfoLoader loader = new NotebookInfoLoader(guid, account);
                return loader.call();
            } catch (Exception e) {
                LOG4.errorWithThrowable("NotebookInfo is null, even default notebook wasn't found", null);
                AppConfig.reportHandledException(e);
                return null;
            }
        }

		public String getGuid() {
			return mNotebookGuid;
		}

		public String getName() {
			return mNotebookName;
		}

		public boolean isLinked() {
            return mLinked;
        }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mNotebookGuid);
            dest.writeString(mNotebookName);
            dest.writeByte((byte) (mLinked ? 1 : 0));
            dest.writeByte((byte) (mBusiness ? 1 : 0));
        }

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			@Override
			public Object createFromParcel(Parcel source) {
				return new NotebookInfo(
                        source.readString(),
                        source.readString(),
                        source.readByte() == 1,
                        source.readByte() == 1);
			}

			@Override
			public Object[] newArray(int size) {
				return new NotebookInfo[size];
			}
		};

    }

    /**
     * Resolves a GUID against the account's provider cache, trying the personal name first and
     * then the linked name. It runs on whichever thread calls it; loadNotebook moves it to the io
     * scheduler, and fetch calls it directly.
     */
    public static class NotebookInfoLoader implements Callable<NotebookInfo> {

        private final String notebookGuid;
        private final AbstractAccount account;

        public NotebookInfoLoader(String notebookGuid, AbstractAccount account) {
            this.notebookGuid = notebookGuid;
            this.account = account;
        }

        @Override
        public NotebookInfo call() throws Exception {
            // Check whether the specified notebook exists in the personal scope
            final String guid = notebookGuid;
			// Passing false asks the personal scope; a name found there gives a notebook that is
			// neither linked nor business.
			String notebookName = account.getProviderCache().getNotebookName(guid, false);
            if (!TextUtils.isEmpty(notebookName)) {
                return new NotebookInfo(guid, notebookName, false, false);
            }

            // Check the linked scope; if nothing is found there, use the account's default notebook.
            notebookName = account.getProviderCache().getNotebookName(guid, true);
            if (TextUtils.isEmpty(notebookName)) {
                return loadDefaultNotebook();
            }

            // Figure out if the results came from a linked or business notebook
            try {
                // A name from the linked scope is kept only when hasLinkedNotebook confirms the
                // GUID; otherwise, or on any exception, the default notebook is used.
                if (account.getProviderCache().hasLinkedNotebook(guid)) {
                    return new NotebookInfo(guid, notebookName, true, account.getProviderCache().isBusinessNotebook(guid));
                }

                return loadDefaultNotebook();
            } catch (Exception e) {
                LOG4.errorWithThrowable(e.getMessage(), e);
                return loadDefaultNotebook();
            }
        }

        private NotebookInfo loadDefaultNotebook() {
            String defaultGuid;
            // If either account flag is set, the default comes from getDefaultBusinessNotebookGuid and its name is
            // read from the linked scope. Otherwise getDefaultNotebookGuid is used with the personal scope.
            boolean isBusinessNotebook = account.getAccountInfo().isBobUser() ||
                    account.getAccountInfo().isBusinessAccount();
            if (isBusinessNotebook) {
                defaultGuid = account.getAccountInfo().getDefaultBusinessNotebookGuid();
            } else {
                defaultGuid = account.getAccountInfo().getDefaultNotebookGuid();
            }

            // The linked flag is asked of the cache separately, so a business default may or may
            // not be linked. The name is not checked, so whatever the cache returns is used.
            boolean isLinkedNotebook = account.getProviderCache().isLinkedNotebook(defaultGuid);
            String notebookName = account.getProviderCache().getNotebookName(defaultGuid, isBusinessNotebook);
            return new NotebookInfo(defaultGuid, notebookName, isLinkedNotebook, isBusinessNotebook);
        }
    }
}
