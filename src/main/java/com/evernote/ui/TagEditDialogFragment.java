package com.evernote.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.DialogFragment;

import com.evernote.PreferenceHelper;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import tiers.AccountLimits;
import tiers.ServiceLevel;

/**
 * Edits the tags of a note in a dialog. Names typed into {@link #tagInput} (ended by Enter or a
 * comma) or picked from its suggestions become tags, shown as bubbles above the input; the list of
 * the account's tags (the linked notebook's, with "LINKED_NOTEBOOK_GUID") toggles a tag on and
 * off; the suggested tags ("SUGGESTED_TAGS") are offered as bubbles. Arguments: "TAG_LIST", the
 * note's tags at first. A note holds at most the account tier's noteTagCountMax tags.
 */
public class TagEditDialogFragment extends DialogFragment {

    /** The tags on the note, in the order they were added. */
    final List<String> tags = new ArrayList<>();

    /** The suggested tags that are not on the note yet. */
    final List<String> suggestedTags = new ArrayList<>();

    /** The input that tag names are typed into. */
    TagInput tagInput;

    /** The list of the account's tags. */
    TagAdapter tagAdapter;

    /** The dialog's content, swapped for {@link #loadingView} while the tags are saved. */
    View contentView;

    View loadingView;

    /** The bubbles of the tags on the note. */
    private LinearLayout tagViews;

    private ListView tagList;

    private BubbleField<Object> suggestionField;

    /**
     * Told when a suggestion is tapped by an account that may not add suggested tags; opens the
     * tier carousel unless set before the view is made.
     */
    View.OnClickListener upsellListener;

    /** The tag input: its tag bubbles are text views made by {@link #createTagView()}. */
    public static class TagInput extends AppCompatAutoCompleteTextView {
        public TagInput(Context context) {
            super(context);
        }

        /** @return a new, empty bubble of a tag */
        public TextView createTagView() {
            TextView view = new TextView(getContext());
            int padding = (int) (4 * getResources().getDisplayMetrics().density);
            view.setPadding(padding * 2, padding, padding * 2, padding);
            return view;
        }
    }

    /** The rows of the account's tags; {@link #updateTagList()} checks those on the note. */
    class TagAdapter extends TagSuggestionAdapter {
        final TagEditDialogFragment outer = TagEditDialogFragment.this;

        TagAdapter(Context context, List<String> tagNames) {
            super(context, tagNames);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ArrayList<String> noteTags = args.getStringArrayList("TAG_LIST");
        if (noteTags != null) {
            tags.addAll(noteTags);
        }
        ArrayList<String> suggested = args.getStringArrayList("SUGGESTED_TAGS");
        if (suggested != null) {
            for (String tag : suggested) {
                if (!containsTag(tag)) {
                    suggestedTags.add(tag);
                }
            }
        }
        List<String> allTags = loadTags(context, args.getString("LINKED_NOTEBOOK_GUID"));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        tagViews = new LinearLayout(context);
        content.addView(tagViews);
        tagInput = new TagInput(context);
        tagInput.setSingleLine(true);
        tagInput.setAdapter(new TagSuggestionAdapter(context, new ArrayList<>(allTags)));
        tagInput.setOnKeyListener(new TagEditKeyListener(this));
        tagInput.addTextChangedListener(new TagEditCommaTextWatcher(this));
        tagInput.setOnItemClickListener(new TagEditSuggestionClickListener(this));
        content.addView(tagInput);
        suggestionField = new BubbleField<>(context);
        suggestionField.getEditText().setVisibility(View.GONE);
        if (upsellListener == null) {
            upsellListener = v -> startActivity(TierCarouselActivity.createCarouselIntent(
                    ServiceLocator.accountManager().getAccount(), context, true, ServiceLevel.PREMIUM, null));
        }
        suggestionField.setActionListener(new TagBubbleClickListener(this, upsellListener));
        content.addView(suggestionField);
        tagList = new ListView(context);
        tagList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tagAdapter = new TagAdapter(context, allTags);
        tagList.setAdapter(tagAdapter);
        tagList.setOnItemClickListener(new TagEditTagClickListener(this));
        content.addView(tagList);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        contentView = content;
        root.addView(content);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView);
        updateTagList();
        refreshSuggestedTags();
        return root;
    }

    private static List<String> loadTags(Context context, String linkedNotebookGuid) {
        List<String> names = new ArrayList<>();
        Uri uri = linkedNotebookGuid != null ? ProviderContract.LinkedTags.CONTENT_URI : ProviderContract.Tags.CONTENT_URI;
        String selection = linkedNotebookGuid != null ? "linked_notebook_guid=?" : null;
        String[] selectionArgs = linkedNotebookGuid != null ? new String[]{linkedNotebookGuid} : null;
        Cursor c = context.getContentResolver().query(uri, new String[]{"name"}, selection, selectionArgs, "name COLLATE LOCALIZED ASC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    names.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return names;
    }

    /** @return true when the note has a tag of this name (tag names ignore case) */
    boolean containsTag(String name) {
        for (String tag : tags) {
            if (tag.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** @return true when the note holds fewer tags than its account's tier allows */
    boolean canAddMoreTags() {
        AccountLimits limits = PreferenceHelper.AccountLimitsCache.getAccountLimits(requireContext())
                .get(ServiceLocator.accountManager().getAccount().getAccountInfo().getServiceLevel());
        return limits == null || tags.size() < limits.getNoteTagCountMax();
    }

    /** @return true when a tag of this name is not on the note yet and one more fits */
    boolean canAddTag(String name) {
        return !containsTag(name) && canAddMoreTags();
    }

    void addTag(String name) {
        tags.add(name);
    }

    void removeTag(String name) {
        for (int i = tags.size() - 1; i >= 0; i--) {
            if (tags.get(i).equalsIgnoreCase(name)) {
                tags.remove(i);
            }
        }
    }

    /** Takes the text of a bubble made from the typed text as a tag, and clears the input. */
    void addTagView(TextView tagView) {
        String name = tagView.getText().toString().trim();
        if (!name.isEmpty() && canAddTag(name)) {
            addTag(name);
            tagViews.addView(tagView);
        }
        tagInput.setText("");
    }

    /** Builds the bubbles of the note's tags again. */
    void updateTagViews() {
        tagViews.removeAllViews();
        for (String tag : tags) {
            TextView tagView = tagInput.createTagView();
            tagView.setText(tag);
            tagViews.addView(tagView);
        }
    }

    /** Shows the changed tags in the list (their rows checked) and in the bubbles. */
    void updateTagList() {
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            tagList.setItemChecked(i, containsTag(tagAdapter.getItem(i)));
        }
        tagAdapter.notifyDataSetChanged();
        updateTagViews();
    }

    /** Builds the bubbles of the suggested tags again, and those of the note's tags. */
    void refreshSuggestedTags() {
        suggestionField.setItems(new ArrayList<Object>(suggestedTags));
        suggestionField.refresh(true);
        updateTagViews();
    }
}
