/*
 * Holds one widget's settings and moves them between the public fields, a Bundle, and a
 * SharedPreferences file named after the widget id. There are three loading paths: the preferences
 * constructor, the Bundle constructor and loadSettingsValues. Each fills the fields, falls back to
 * the account manager's current account when no account is found, and then calls normalizeButtons
 * to dedupe the button ids, drop some of them and top them up from the button enum. toBundle and
 * saveToPreferences write the fields back under the keys the readers use. saveFilterSettings and
 * saveNotebookSettings copy a subset of fields onto the settings held by WidgetSettingsStore.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.util.ServiceLocator;

import java.util.LinkedHashSet;
import java.util.Set;

import logging.TaggedLogger;

public class WidgetSettingsValues {
	protected static final TaggedLogger logger = TaggedLogger.forClass(WidgetSettingsValues.class);
	// Number of buttons used by a widget that is not small.
	public static int maxButtonCount = 5;
	public static int fallbackButtonCount = 4;
	// Number of buttons used by a small widget.
	public static int minButtonCount = 1;
	/**
	 * Indexed in step with buttons: every read and write loops over buttons.length and looks the
	 * key up here, so the two arrays must stay the same length.
	 */
	public static final String[] buttonPreferenceKeys = {"WIDGET_BUTTON_1", "WIDGET_BUTTON_2", "WIDGET_BUTTON_3", "WIDGET_BUTTON_4", "WIDGET_BUTTON_5"};

	// widget settings
	public int widgetId;
	/**
	 * toString shows 0 as Classic and any other value as Dark.
	 */
	public int theme;
	/**
	 * The value 3 makes normalizeButtons force the settings button into the last slot.
	 */
	public int type;
	/**
	 * normalizeButtons reads 0 as the small widget, which needs minButtonCount buttons.
	 */
	public int size;
	// button ids, -1 when not set
	public int buttons[] = new int[5];
	public int noteListType;
	public int listOptions;
	public int listViewShows;

	public String filterByKey;
	public String filterByNotebookName;

    public String saveInNotebook;
    public String saveInNotebookName;
    public boolean saveInNotebookIsLinked;
    public boolean filterByNotebookIsLinked;
    public int reminderSortOptions;
    public int viewOptions;

	/**
	 * Resolved from the stored user key or from the Bundle, with the account manager's current
	 * account as the fallback.
	 */
	public AbstractAccount account;


	/**
	 *
	 * @param context mandatory to get the widget settings
	 * @param widgetId the corresponding widget id
	 */
	public WidgetSettingsValues(Context context, int widgetId, int defWidgetType, int defWidgetSize) {
		// Set first, because the id names the preferences file and appears in the error log.
		this.widgetId = widgetId;
		SharedPreferences preferences;

		try {
			// Each widget id has its own preferences file, and saveToPreferences writes to the
			// same file name.
			preferences = context.getSharedPreferences("pref_widget_file_" + this.widgetId, Context.MODE_PRIVATE);

			if (preferences == null) {
				logger.errorWithThrowable("preferences is null:pref_widget_file_" + this.widgetId, null);
			}

			if (preferences != null) {
				// If not set, use the current account as the default
				int accountKey = preferences.getInt("WIDGET_USER_ID", AccountUtils.getAccountKey(ServiceLocator.accountManager().getAccount()));
				account = ServiceLocator.accountManager().getAccount(accountKey);
				if (account == null) {
					// no account for the stored key, use the current account
					account = ServiceLocator.accountManager().getAccount();
				}

				// theme
				theme = preferences.getInt("WIDGET_THEME", 0);

				// type
				type = preferences.getInt("WIDGET_TYPE", defWidgetType);

				// size
				size = preferences.getInt("WIDGET_SIZE", defWidgetSize);

				listOptions = preferences.getInt("WIDGET_LIST_OPTIONS", 0);

				listViewShows = preferences.getInt("WIDGET_LIST_VIEW_SHOWS", 0);

				// buttons settings
				for (int i = 0; i < buttons.length; i++) {
					// -1 marks an empty slot, which normalizeButtons skips.
					buttons[i] = preferences.getInt(buttonPreferenceKeys[i], -1);
				}

                // note list type
                noteListType = preferences.getInt("WIDGET_NOTE_LIST_TYPE", 0);

                // Looked up only after account is resolved, because it reads that account's
                // default notebook guid; both notebook keys default to it.
                String defaultNotebook = getDefaultNotebookName();
                saveInNotebook = preferences.getString("WIDGET_SAVE_IN_NOTEBOOK", defaultNotebook);
                filterByKey = preferences.getString("WIDGET_FILTER_BY_KEY", defaultNotebook);
                filterByNotebookName = preferences.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
                saveInNotebookName = preferences.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");
                // The linked flags default to account.isInvalid() here, but to false when read
                // from a Bundle.
                saveInNotebookIsLinked = preferences.getBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", account.isInvalid());
                filterByNotebookIsLinked = preferences.getBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", account.isInvalid());

                reminderSortOptions = preferences.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);
                viewOptions = preferences.getInt("WIDGET_VIEW_OPTIONS", 6);
			}
		} catch (Exception e) {
			// If loading fails early, the remaining fields keep their Java defaults, and buttons
			// still holds zeros rather than -1, so normalizeButtons keeps a 0 id.
			logger.errorWithThrowable("error while querying for widget settings for widget id=" + widgetId, e);
		}
		// Runs whether or not loading succeeded, so the buttons are processed on every
		// construction.
		normalizeButtons();
	}

	private void normalizeButtons(){
		// A small widget (size 0) needs one button; any other size needs five.
		int maxButtons = size == 0 ? minButtonCount : maxButtonCount;

		// Keep the set buttons once each, in their order.
		Set<Integer> normalizedButtons = new LinkedHashSet<Integer>(maxButtons);

        // The LinkedHashSet keeps the first occurrence of each id in slot order; for example,
        // stored {2,-1,2,9,4} becomes [2,9,4].
        for (int button : buttons) {
            if (button != -1) {
                normalizedButtons.add(button);
            }
        }

        // Drop button ids that the widget does not show.
        normalizedButtons.remove(10);
        // These literals are autoboxed and passed to remove(Object), because a Set has no
        // index-based remove; ids 10, 7, 8 and 13 are therefore dropped wherever they appear.
        normalizedButtons.remove(7);
        normalizedButtons.remove(8);
        normalizedButtons.remove(13);

		// Fill the remaining values directly from the enum in order.
		int i = 0;
		// Walks WidgetButtonType.values() from the start and relies on the set ignoring ids it
		// already holds; with [2,9,4] and five slots, it adds the first two enum ids not yet
		// present.
		int enumIndex = 0;
		while (normalizedButtons.size() < maxButtons) {
			normalizedButtons.add(WidgetActionsSettingsActivity.WidgetButtonType.values()[enumIndex++].getId());
		}

        // Written back from slot 0, and slots past the set's size keep their earlier values, so
        // with size 0 only slot 0 is sure to change.
        for (Integer normalizedButton : normalizedButtons) {
            buttons[i++] = normalizedButton;
        }

        // List widgets always have the settings button last.
        if (type == 3) {
            // Slot index maxButtonCount - 1 is overwritten whatever the size, replacing whatever
            // the fill put there.
            buttons[maxButtonCount - 1] = WidgetActionsSettingsActivity.WidgetButtonType.SETTINGS.getId();
        }
	}

    /**
     * Returns null without an account, else the guid of the account's default notebook (a local
     * account keeps its default under the same setting).
     */
    private String getDefaultNotebookName() {
        if (account == null) {
            return null;
        }

        return account.getAccountInfo().getDefaultNotebookGuid();
    }

	/**
	 * Returns a filled Bundle of this
	 * 
	 * @return the filled bundle of the settings
	 */
	@NonNull
	public Bundle toBundle() {
		// The keys match those readBundle reads; the account is written through the account
		// manager's putAccount, and readBundle reads it back with getAccountFromBundle.
		Bundle data = new Bundle();
		// widget settings values
		data.putInt("WIDGET_ID", widgetId);
		data.putInt("WIDGET_THEME", theme);
		data.putInt("WIDGET_TYPE", type);
		data.putInt("WIDGET_SIZE", size);
		data.putInt("WIDGET_LIST_OPTIONS", listOptions);
		data.putInt("WIDGET_LIST_VIEW_SHOWS", listViewShows);
		// button settings
		for (int i = 0; i < buttons.length; i++) {
			data.putInt(buttonPreferenceKeys[i], buttons[i]);
		}
        data.putInt("WIDGET_NOTE_LIST_TYPE", noteListType);
        data.putString("WIDGET_SAVE_IN_NOTEBOOK", saveInNotebook);
        data.putString("WIDGET_FILTER_BY_KEY", filterByKey);
        data.putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", filterByNotebookName);
        data.putString("WIDGET_SAVE_IN_NOTEBOOK_NAME", saveInNotebookName);
        data.putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", saveInNotebookIsLinked);
        data.putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", filterByNotebookIsLinked);
        data.putInt("WIDGET_REMINDER_SORT_OPTIONS", reminderSortOptions);
        data.putInt("WIDGET_VIEW_OPTIONS", viewOptions);
        ServiceLocator.accountManager().putAccount(data, account);

		return data;
	}

	/**
	 * Load the widget settings from a bundle
	 * 
	 * @param settingsValues Settings bundle
	 */
	public void loadSettingsValues(Bundle settingsValues) {
		// The outer Bundle must hold the settings nested under WIDGET_SETTINGS_VALUE_BUNDLE,
		// because readBundle dereferences that nested bundle directly.
		Bundle widgetSettingsData = settingsValues.getBundle("WIDGET_SETTINGS_VALUE_BUNDLE");
		readBundle(widgetSettingsData);
		normalizeButtons();
	}

    public WidgetSettingsValues(Bundle bundle) {
        readBundle(bundle);
        normalizeButtons();
    }

    public void readBundle(Bundle widgetSettingsData) {
		// Missing keys take defaults: -1 for the id and for empty button slots, 6 for view
		// options, and 0 for the other ints.
		this.widgetId = widgetSettingsData.getInt("WIDGET_ID", -1);
		this.theme = widgetSettingsData.getInt("WIDGET_THEME", 0);
		this.type = widgetSettingsData.getInt("WIDGET_TYPE", 0);
		this.size = widgetSettingsData.getInt("WIDGET_SIZE", 0);
		this.listOptions = widgetSettingsData.getInt("WIDGET_LIST_OPTIONS", 0);
		this.listViewShows = widgetSettingsData.getInt("WIDGET_LIST_VIEW_SHOWS", 0);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = widgetSettingsData.getInt(buttonPreferenceKeys[i], -1);
		}

        this.noteListType = widgetSettingsData.getInt("WIDGET_NOTE_LIST_TYPE", 0);

		// Resolved before the notebook defaults below, because getDefaultNotebookName reads
		// account.
		account = ServiceLocator.accountManager().getAccountFromBundle(widgetSettingsData);

		if (account == null) {
			// If not set, use the current account as the default
			account = ServiceLocator.accountManager().getAccount();
		}

		saveInNotebook = widgetSettingsData.getString("WIDGET_SAVE_IN_NOTEBOOK", getDefaultNotebookName());
		filterByNotebookName = widgetSettingsData.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
        saveInNotebookName = widgetSettingsData.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");
		saveInNotebookIsLinked = widgetSettingsData.getBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", false);
		filterByKey = widgetSettingsData.getString("WIDGET_FILTER_BY_KEY", getDefaultNotebookName());
        filterByNotebookIsLinked = widgetSettingsData.getBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", false);
        reminderSortOptions = widgetSettingsData.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);
        viewOptions = widgetSettingsData.getInt("WIDGET_VIEW_OPTIONS", 6);
    }

    public void saveToPreferences(Context context) {
        // Writes to the same per-widget file the constructor reads; apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences sp = context.getSharedPreferences("pref_widget_file_" + widgetId, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        for (int i = 0; i < buttons.length; i++) {
            e.putInt(buttonPreferenceKeys[i], buttons[i]);
        }
        // The log lists every slot, including -1 placeholders, for example "Saving widgetId: 7
        // [2,9,4,1,3,]".
        StringBuilder sb = new StringBuilder("Saving widgetId: ").append(widgetId).append(" [");
        for (int button : buttons) {
            sb.append(button).append(",");
        }
        sb.append("]");
        logger.debugWithThrowable(sb.toString(), null);
        // WIDGET_USER_ID stores the account key, which the preferences constructor uses to find
        // the account again.
        e.putInt("WIDGET_ID", widgetId).putInt("WIDGET_THEME", theme).putInt("WIDGET_TYPE", type).putInt("WIDGET_SIZE", size).putInt("WIDGET_LIST_OPTIONS", listOptions)
         .putInt("WIDGET_LIST_VIEW_SHOWS", listViewShows).putInt("WIDGET_NOTE_LIST_TYPE", noteListType).putString("WIDGET_SAVE_IN_NOTEBOOK", saveInNotebook).putString(
                "WIDGET_FILTER_BY_KEY", filterByKey).putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", filterByNotebookName).putString("WIDGET_SAVE_IN_NOTEBOOK_NAME",
                saveInNotebookName).putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", saveInNotebookIsLinked).putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED",
                filterByNotebookIsLinked).putInt("WIDGET_VIEW_OPTIONS", viewOptions).putInt("WIDGET_REMINDER_SORT_OPTIONS", reminderSortOptions).putInt("WIDGET_USER_ID",
                AccountUtils.getAccountKey(account));
        e.apply();
    }

	public void saveFilterSettings(Context context) {
		// Copies only the filter fields onto the stored settings, so every other stored field
		// keeps its saved value; nothing is written if no stored settings are returned.
		WidgetSettingsValues settings = WidgetSettingsStore.getSettings(context, widgetId);
        if (settings != null) {
            settings.filterByKey = filterByKey;
            settings.filterByNotebookIsLinked = filterByNotebookIsLinked;
            settings.filterByNotebookName = filterByNotebookName;
            WidgetSettingsStore.saveSettings(context, settings);
        }
    }

	public void saveNotebookSettings(Context context) {
		// Copies the save-in notebook fields, plus filterByNotebookName, onto the stored settings;
		// all other stored fields are left as they were.
		WidgetSettingsValues settings = WidgetSettingsStore.getSettings(context, widgetId);
        if (settings != null) {
            settings.saveInNotebook = saveInNotebook;
            settings.saveInNotebookIsLinked = saveInNotebookIsLinked;
            settings.saveInNotebookName = saveInNotebookName;
            settings.filterByNotebookName = filterByNotebookName;
            WidgetSettingsStore.saveSettings(context, settings);

        }
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Uses the platform line separator, so each field appears on its own line.
		final String ls = System.getProperty("line.separator");
		sb.append("WidgetSettingsValues {").append(ls);
		sb.append("  mAppVersion=").append(0).append(ls);
		sb.append("  mWidgetId=").append(widgetId).append(ls);
		sb.append("  mWidgetType=").append(type).append(ls);
		sb.append("  mWidgetSize=").append(size).append(ls);
		sb.append("  mWidgetTheme=").append(theme).append(" (").append(theme == 0 ? "Classic" : "Dark").append(")").append(ls);
		sb.append("  mWidgetButton1=").append(buttons[0]).append(ls);
		sb.append("  mWidgetButton2=").append(buttons[1]).append(ls);
		sb.append("  mWidgetButton3=").append(buttons[2]).append(ls);
		sb.append("  mWidgetButton4=").append(buttons[3]).append(ls);
		sb.append("  mWidgetButton5=").append(buttons[4]).append(ls);
		// Prints the raw list type followed by the name NoteListTypes gives it.
		sb.append("  mNoteListType=").append(noteListType).append(" (").append(NoteListTypes.getNoteListType(noteListType)).append(")").append(ls);
        sb.append("  mWidgetFilterByKey=").append(filterByKey).append(ls);
        sb.append("  mFilterByNotebookName=").append(filterByNotebookName).append(ls);
		sb.append("  mWidgetSaveInNotebook=").append(saveInNotebook).append(ls);
		sb.append("  mSaveInNotebookName=").append(saveInNotebookName).append(ls);
		sb.append("  mWidgetSaveInNotebookIsLinked=").append(saveInNotebookIsLinked).append(ls);
		sb.append("  mAccount=").append(account).append(ls);
		sb.append("}");

		return sb.toString();
	}

}
