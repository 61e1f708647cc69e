/*
 * Opens the topic list for one tag when clicked and records a click event carrying that tag's
 * name.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.model.TagInfo;

import java.util.HashMap;

class TagClickListener implements View.OnClickListener {
    final TagInfo tag;

    /**
     * Only the tag is kept; the activity argument is not stored, and the tag's name is read at
     * click time.
     */
    TagClickListener(EverhubTagsActivity activity1, TagInfo tagInfo) {
        this.tag = tagInfo;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        EverhubTopicListActivity.startTagActivity(v.getContext(), this.tag.name);
        HashMap<String, String> param = new HashMap<>();
        param.put("tag_name", this.tag.name);
        Tracker.trackEvent("discover", "shitang_tag", "click_tagpage_more", null, param);
    }
}
