/*
 * Builds the rows of a home-screen widget list that shows shortcuts. refreshCursor clears the row
 * cache and loads a new NoteListCursor for the account in the settings. If that cursor is loaded
 * and has rows, it becomes the current cursor, and its item list is taken along with it. getCount
 * and getViewAt read those two fields, and close releases the cursor and clears both. Each row
 * uses items to map a list position to a cursor index, so the two fields are set and cleared
 * together. Results are reported through a per-widget RefreshStatus, whose flags are written while
 * holding its own monitor.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.ServiceLocator;
import com.evernote.util.PuckIconCache;
import com.obnevio.eldaren.R;

import java.util.List;

import logging.TaggedLogger;

/**
 * Supplies the rows of the shortcut list widget: refreshCursor loads a NoteListCursor, and
 * getViewAt builds one row per shortcut item.
 */
public class EvernoteWidgetListFactory extends WidgetListFactory.BaseListener implements WidgetListFactory.WidgetListListener {
    protected static final TaggedLogger logger = TaggedLogger.forClass(EvernoteWidgetListFactory.class);

    // shortcut helpers
    private volatile NoteListCursor cursor;
	/**
	 * This is the list of items described by what kind of item it is and what
	 * the index is from the cursor that maps to the item.
	 */
	private List<NoteListCursor.ShortcutItem> items;

	/**
	 * Receives each row after fillShortcutChildView has filled it; rows that fail the checks in
	 * getViewAt are not passed to it.
	 */
	private WidgetListViewHelper viewHelper = new WidgetListViewHelper(this);

	public EvernoteWidgetListFactory(Context context, WidgetSettingsValues settings) {
		super(context, settings);
	}

	// Fills the icon cache for notes and notebooks when it is empty
	private void refreshDisplayColors() {
		// The cache is warmed only when it is empty, so repeated refreshes skip this step; both
		// calls use the same light-theme grey that light rows request in fillShortcutChildView.
		if (PuckIconCache.isCacheEmpty()) {
			PuckIconCache.getIconBitmap(mContext, ShortcutType.NOTE, mContext.getResources().getColor(R.color.en_light_warm_grey));
			PuckIconCache.getIconBitmap(mContext, ShortcutType.NOTEBOOK, mContext.getResources().getColor(R.color.en_light_warm_grey));
		}
	}

	@Override
	public EvernoteWidgetListService.RefreshStatus refreshCursor(WidgetSettingsValues settings) {
		// Stored first so that later row builds use the account and theme of these settings.
		this.mSettings = settings;

		// Always clear the cached views
		viewCache.clear();

		EvernoteWidgetListService.RefreshStatus result = null;
		NoteListCursor tempCursor = null;

		try {
			// The status object for this widget id is reset before loading, and every write to its
			// flags in this method happens while holding its monitor.
			result = EvernoteWidgetListService.getRefreshStatus(settings.widgetId);
			synchronized (result) {
				result.hasError = false;
				result.isEmpty = false;
			}

            logger.errorWithThrowable("EvernoteWidgetListFactory:refreshCursor()", null);
            // A missing account is turned into an exception, so the catch below marks the status
            // as an error.
            if (settings.account == null) {
                logger.errorWithThrowable("EvernoteWidgetListFactory:refreshCursor(): null account", null);
                throw new RuntimeException("EvernoteWidgetListFactory:refreshCursor(): null account");
            }
            // The second argument is 1 for the small list layout and 0 otherwise.
            tempCursor = new NoteListCursor(settings.account, isListWidgetViewSmall() ? 1 : 0);

			// An unloaded cursor counts as an error and a loaded empty one as an empty list; only
			// a loaded cursor with rows replaces the current one.
			if (tempCursor.isLoaded()) {
				if (tempCursor.getCount() <= 0) {
					// no data
					synchronized (result) {
						result.isEmpty = true;
					}
					close();
				} else {
					// update cursor
					close();
					cursor = tempCursor;
					items = cursor.getItems();
					refreshDisplayColors();
				}
			} else {
				tempCursor = null;

				logger.errorWithThrowable("EvernoteWidgetListFactory:cursor is null", null);
				synchronized (result) {
					result.hasError = true;
				}
				close();
			}
		} catch (Exception e) {
			synchronized (result) {
				result.hasError = true;
			}

			close();
			logger.errorWithThrowable("EvernoteWidgetListFactory:refreshCursor", e);
		} finally {
            // Releases a new cursor that did not become current, such as an empty result or one
            // opened before an exception; the installed cursor stays open so later rows can read
            // it.
            if ((tempCursor != null) && (tempCursor != cursor)) {
                tempCursor.release();
            }
		}

		return result;
	}

	@Override
	public void close() {
		// A second call does nothing, because cursor is already null after the first.
		if (cursor != null) {
			cursor.release();
			cursor = null;
			items = null;
		}
	}

	@Override
	public int getCount() {
		// Zero before the first successful refresh and after close.
		return (items != null) ? items.size() : 0;
	}

	/**
	 * Returns the title of the list
	 * 
	 * @return the title
	 */
	@Override
	public String getTitle() {
		Resources res = mContext.getResources();
		return res.getString(R.string.shortcuts);
	}

	/**
	 * Fills the list item views for the shortcut at the given position
	 * 
	 * @param views the views of the list item
	 * @param position the position of the shortcut in the list
	 */
	protected void fillShortcutChildView(RemoteViews views, int position) {
		try {
			// position indexes items, while the cursor methods take the cursor index stored in
			// that item.
			int cursorIndex = items.get(position).cursorPosition;
			// The row carries only a fill-in intent, with the real click intent nested as an
			// extra; RemoteViews merges it into the list's click template.
			Intent intent = new Intent();
			Intent clickIntent = cursor.getIntent(cursorIndex);
			clickIntent.putExtra("EXTRA_FROM_SHORTCUT", true);
			clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The widget's account goes into the click intent, so the opened screen uses that
			// account rather than whichever one is current.
			ServiceLocator.accountManager().putAccountInIntent(clickIntent, mSettings.account);
			intent.putExtra("EXTRA_ORIGINAL_INTENT", clickIntent);
			views.setOnClickFillInIntent(R.id.root_listitem_layout, intent);

			ShortcutType type = cursor.getType(cursorIndex);

			// Stacks are titled by their stack name, and every other type by its name.
			if (type == ShortcutType.STACK) {
				views.setTextViewText(R.id.title, cursor.getStackName(cursorIndex));
			} else {
				views.setTextViewText(R.id.title, cursor.getName(cursorIndex));
			}

			Resources resources = mContext.getResources();
			// Text colour, icon tint and divider colour follow the theme.
			if (isDarkTheme()) {
				views.setInt(R.id.title, "setTextColor", resources.getColor(R.color.yxcommon_day_ffffff));
				Bitmap bitmap = PuckIconCache.getIconBitmap(mContext, type, resources.getColor(R.color.gray_8a));
				views.setImageViewBitmap(R.id.type, bitmap);
				views.setInt(R.id.widget_list_divider, "setBackgroundColor", resources.getColor(R.color.gray_5A5856));
			} else {
				views.setInt(R.id.title, "setTextColor", resources.getColor(R.color.yxcommon_day_212121));
				Bitmap bitmap = PuckIconCache.getIconBitmap(mContext,	type, resources.getColor(R.color.en_light_warm_grey));
				views.setImageViewBitmap(R.id.type, bitmap);
				views.setInt(R.id.widget_list_divider, "setBackgroundColor", resources.getColor(R.color.gray_e0));
			}
		} catch (Exception e) {
			// Errors are only logged, so the row is returned partly filled.
			logger.errorWithThrowable("fillShortcutChildView", e);
		}
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// Rows are served from viewCache until refreshCursor clears it.
		if (viewCache.containsKey(position)) {
			return viewCache.get(position);
		} else {
			RemoteViews views = null;

			try {
				views = new RemoteViews(mContext.getPackageName(),
						R.layout.app_widget_list_shortcut_layout);
				// views that could not be filled are not cached
				if (cursor == null) {
					logger.errorWithThrowable("helper is null", null);
					return views;
				} else if (items == null) {
					logger.errorWithThrowable("data list is null", null);
					return views;
				} else if (position >= items.size()
						|| items.get(position) == null) {
					logger.errorWithThrowable("invalid position :" + position, null);
					return views;
				} else {
					fillShortcutChildView(views, position);
					viewHelper.attach(position, views);
				}

			} catch (Exception e) {
				// An exception here still falls through to the cache, so whatever views holds,
				// partly filled or null, is cached for this position.
				logger.errorWithThrowable("getViewAt pos = " + position + e, e);
			}
			viewCache.put(position, views);

			return views;
		}
	}

	@Override
	@Nullable
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public boolean hasStableIds(int position) {
		return false;
	}
}
