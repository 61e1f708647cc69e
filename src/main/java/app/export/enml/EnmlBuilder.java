/*
 * Turns a book's highlighted lines and annotations into ENML note markup and works out which of
 * them are not saved yet. collectShowItems groups lines and annotations by source key into an
 * insertion-ordered map and can also write a complete document. buildEnmlContent places the
 * grouped items between two halves of an existing note. Both render each item through
 * appendItemHtml, which shows a chapter heading only when the chapter changes. diffUnsavedBook
 * drops entries whose ids already appear in a stored var record.
 */
package app.export.enml;

import android.text.TextUtils;

import com.evernote.util.StringUtils;
import com.obnevio.discoveryinxiang.exportnote.bean.ShowItemEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.StoreBaseEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.StoreVarEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBaseEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import features.KollectorFeatures;
import text2.LayoutUtils;
import text2.LogFormat;

public class EnmlBuilder
{
    /**
     * Joins firstHalf, the rendered items, a footer built from checkedMap, and secondHalf, in that
     * order.
     */
    public static String buildEnmlContent(String firstHalf, String secondHalf, Map<String, ShowItemEntity> showItems, Map<String, List<String>> checkedMap)
    {
        // Returns null when either half is empty or there are no items, so a caller gets either a
        // complete document or nothing.
        if (StringUtils.isEmptyText(firstHalf)
                || TextUtils.isEmpty(secondHalf)
                || null == showItems
                || showItems.size() == 0)
        {
            return null;
        }
        StringBuilder sb = LayoutUtils.newBuilder(firstHalf);
        // Holds keys in visit order so appendItemHtml can look up the item rendered just before
        // the current one.
        ArrayList<String> showItemKeys = new ArrayList<>();
        // pos counts the items rendered so far and is threaded through each appendItemHtml call.
        int pos = 0;
        Iterator entryIterator = showItems.entrySet().iterator();
        while (entryIterator.hasNext())
        {
            Map.Entry<String, ShowItemEntity> itemEntry = (Map.Entry)entryIterator.next();
            pos = appendItemHtml(showItems, sb, showItemKeys, pos, itemEntry);
        }
        // The footer goes after every item but before the old second half.
        sb.append(KollectorFeatures.buildFooter(checkedMap));
        sb.append(secondHalf);
        return sb.toString();
    }

    /**
     * Groups the entity's lines and annotations into one ShowItemEntity per source key and returns
     * the map, or null when the entity is empty or yields no items. A null sb means grouping only,
     * although heading flags are still set on the items. A null id list skips collecting ids of
     * that kind.
     */
    public static Map<String, ShowItemEntity> collectShowItems(ZYBookEntity entity, StringBuilder sb, List<String> lineIds, List<String> annotateIds)
    {
        if (DiscoveryUtils.isEntityEmpty(entity))
        {
            return null;
        }
        else
        {
            Map<String, ShowItemEntity> showItems = null;
            List<ZYBaseEntity> annotateList = entity.getAnnotateList();
            List<ZYBaseEntity> lineList = entity.getLineList();
            // The LinkedHashMap keeps keys in first-seen order: all line keys first, then any new
            // annotation keys. That order decides which items are neighbours when chapter headings
            // are suppressed.
            showItems = new LinkedHashMap();
            String key;
            ShowItemEntity se;
            Iterator iterator;
            ZYBaseEntity zy;
            if (lineList != null && lineList.size() > 0)
            {
                iterator = lineList.iterator();

                while (iterator.hasNext())
                {
                    zy = (ZYBaseEntity)iterator.next();
                    key = zy.getSourceUnique();
                    // A second line with the same key calls setLineEntity again on the existing
                    // item; no new entry is created.
                    if (showItems.containsKey(key))
                    {
                        se = (ShowItemEntity)showItems.get(key);
                        se.setLineEntity(zy);
                    }
                    else
                    {
                        se = new ShowItemEntity();
                        se.setLineEntity(zy);
                        // The chapter name is set only when an item is created. Because lines run
                        // first, an item whose key has both a line and annotations takes its
                        // chapter name from the line.
                        se.setChapterName(zy.getChapterName());
                        showItems.put(key, se);
                    }
                    if (lineIds != null)
                    {
                        // Ids are added for every line visited, including lines whose key repeats.
                        lineIds.add(zy.getUniquecheck());
                    }
                }
            }
            if (annotateList != null && annotateList.size() > 0)
            {
                iterator = annotateList.iterator();
                while (iterator.hasNext())
                {
                    zy = (ZYBaseEntity)iterator.next();
                    key = zy.getSourceUnique();
                    if (showItems.containsKey(key))
                    {
                        se = (ShowItemEntity)showItems.get(key);
                        // An annotation sharing a key with a line is attached to that line's item,
                        // so the two render together.
                        se.addAnnotateList(zy);
                    }
                    else
                    {
                        se = new ShowItemEntity();
                        se.addAnnotateList(zy);
                        se.setChapterName(zy.getChapterName());
                        showItems.put(key, se);
                    }
                    if (annotateIds != null)
                    {
                        annotateIds.add(zy.getUniquecheck());
                    }
                }
            }
            // An empty map returns null, and sb is left untouched.
            if (showItems.size() > 0)
            {
                if (sb != null)
                {
                    // The XML prolog, the en-note root and the wrapper div are written only when
                    // there is at least one item.
                    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><div style=\"margin:0px auto; padding:5px; font-size:12pt;\">\n");
                }

                List<String> showItemKeys = new ArrayList();
                int pos = 0;
                Iterator entryIterator = showItems.entrySet().iterator();
                while (entryIterator.hasNext())
                {
                    Map.Entry<String, ShowItemEntity> itemEntry = (Map.Entry)entryIterator.next();
                    pos = appendItemHtml(showItems, sb, (List)showItemKeys, pos, itemEntry);
                }
                if (sb != null)
                {
                    sb.append("</div>\n");
                    // The footer map holds whatever id lists the caller passed in, null entries
                    // included.
                    Map<String, List<String>> checkedMap = new LinkedHashMap();
                    checkedMap.put("lineList", lineIds);
                    checkedMap.put("annotateList", annotateIds);
                    sb.append(KollectorFeatures.buildFooter(checkedMap));
                    // Closes the root element, so sb now holds a complete standalone note.
                    sb.append("</en-note>");
                }
                return showItems;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Renders one item and returns i + 1. First it records the key and sets the item's heading
     * flag by comparing its chapter name with the previous key's item. The HTML is appended only
     * when sb is non-null, but the flag is set in either case.
     */
    private static int appendItemHtml(Map<String, ShowItemEntity> showItems, StringBuilder sb, List<String> showItemKeys, int i, Map.Entry<String, ShowItemEntity> itemEntry)
    {
        String html = null;
        ShowItemEntity sie = (ShowItemEntity)itemEntry.getValue();
        showItemKeys.add(itemEntry.getKey());
        // Example: chapters A, A, B give heading flags true, false, true.
        if (i == 0)
        {
            sie.setShowChapterName(true);
        }
        else
        {
            // i - 1 indexes showItemKeys only while i equals the number of earlier calls on the
            // same key list.
            ShowItemEntity pre = (ShowItemEntity)showItems.get(showItemKeys.get(i - 1));
            if (null != pre && TextUtils.equals(pre.getChapterName(), sie.getChapterName()))
            {
                sie.setShowChapterName(false);
            }
            else
            {
                sie.setShowChapterName(true);
            }
        }
        ++i;
        if (sb != null)
        {
            if (sie == null)
            {
                html = null;
            }
            else
            {
                String lineTimeHtml = "<div style=\"padding-top:1em; padding-bottom:1em; \">\n<div style=\"font-size: 10pt; margin-bottom: 1em; padding-left: 8px; border-left: 5px solid rgb(237, 108, 0);\">\n<span style=\"font-size: 10pt; color: rgb(136, 136, 136);\">";
                String lineHtml = "<div style=\"font-size:12pt;\">\n<span style=\"font-size: 12pt;\">";
                ZYBaseEntity lineEntity = sie.getLineEntity();
                List<ZYBaseEntity> annotates = sie.getAnnotateList();
                boolean isShowChapterName = sie.isShowChapterName();
                String annotateHtml = "";
                String title = "";
                String time;
                String annotate;
                if (isShowChapterName)
                {
                    title = LayoutUtils.newBuilder("<div style=\"font-size:14pt; text-align:left; margin-top:0.5em; margin-bottom:0.3em;\">\n").append("<span style=\"font-size: 14pt; color: rgba(0, 181, 72, 1); font-weight: bold;\">").append(encodeText(sie.getChapterName())).append("</span>\n").append("</div>\n").toString();
                }

                // The timestamp and text come from the item's line when it has one, otherwise from
                // its first annotation. With neither, only the opening wrappers are kept.
                if (lineEntity != null)
                {
                    // SimpleDateFormat uses the device's default time zone, so the same entry can
                    // show different times on different devices.
                    time = LayoutUtils.newBuilder(lineTimeHtml).append((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(lineEntity.getTime()))).toString();
                    annotate = LayoutUtils.newBuilder(lineHtml).append(encodeText(lineEntity.getSummary())).toString();
                }
                else if (annotates != null && annotates.size() > 0)
                {
                    time = LayoutUtils.newBuilder(lineTimeHtml).append((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(annotates.get(0).getTime()))).toString();
                    annotate = LayoutUtils.newBuilder(lineHtml).append(encodeText(annotates.get(0).getSummary())).toString();
                }
                else
                {
                    time = lineTimeHtml;
                    annotate = lineHtml;
                }
                // Closing tags are added in every branch, so the time and text blocks stay
                // balanced even when empty.
                time = androidx.appcompat.view.AccountLookupUtils.concat(time, "</span>\n</div>\n");
                annotate = androidx.appcompat.view.AccountLookupUtils.concat(annotate, "</span>\n</div>\n");
                if (annotates != null && annotates.size() > 0)
                {
                    // Every annotation on the item, not only the first, adds a table row showing
                    // its remark.
                    annotateHtml = "<table style=\"font-size: 11pt; border-collapse: collapse; max-width: 100%;\">\n<colgroup>\n<col style=\"width: 48px;\"/>\n<col style=\"width: 80%;\"/>\n</colgroup>\n<tbody>\n";
                    for (ZYBaseEntity note : annotates)
                    {
                        annotateHtml = LayoutUtils.newBuilderWith(annotateHtml, "<tr>\n<td style=\"vertical-align: top; width: 48px; padding: 8px; border: 1px solid;\">\n<span style=\"font-size: 11pt; color: rgb(169, 169, 169);\">注</span>\n</td><td style=\"vertical-align: top; width: 80%; padding: 8px; border: 1px solid;\">\n<span style=\"font-size: 11pt; color: rgb(85, 85, 85);\">").append(encodeText(note.getRemark())).append("</span>\n</td>\n</tr>\n").toString();
                    }
                    annotateHtml = androidx.appcompat.view.AccountLookupUtils.concat(annotateHtml, "</tbody>\n</table>");
                }
                html = LogFormat.formatItem(title, time, annotate, annotateHtml, "<div>\n<br/>\n</div>\n</div>\n");
            }
            sb.append(html);
        }

        return i;
    }

    /**
     * HTML-escapes text for the markup; null passes through as null.
     */
    private static String encodeText(String text)
    {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Returns a copy of the book holding only lines and annotations whose ids are not in
     * varEntity. It returns null when varEntity is null or nothing new remains. lineIds and
     * annotateIds receive every current id, saved or not, and must be non-null whenever the entity
     * has entries of that kind.
     */
    public static ZYBookEntity diffUnsavedBook(StoreVarEntity varEntity, ZYBookEntity entity, List<String> lineIds, List<String> annotateIds)
    {
        if (null == varEntity)
        {
            return null;
        }
        List<String> savedLines = varEntity.getLineList();
        List<String> savedNotes = varEntity.getAnnotateList();
        List<ZYBaseEntity> inputLines = null;
        List<ZYBaseEntity> inputAnnotates = null;
        Iterator iterator;
        Object item;
        if (entity.getLineList() != null && entity.getLineList().size() > 0)
        {
            inputLines = new ArrayList();
            ((List)inputLines).addAll(entity.getLineList());
            iterator = entity.getLineList().iterator();
            while (iterator.hasNext())
            {
                item = (ZYBaseEntity)iterator.next();
                // Example: saved lines [a] and current lines a, b leave inputLines as [b], and
                // lineIds becomes [a, b].
                if (savedLines != null && savedLines.contains(((StoreBaseEntity)item).getUniquecheck()))
                {
                    ((List)inputLines).remove(item);
                }
                // Every id is recorded, including ones already saved, so the footer lists the full
                // current set.
                lineIds.add(((StoreBaseEntity)item).getUniquecheck());
            }
        }
        if (entity.getAnnotateList() != null && entity.getAnnotateList().size() > 0)
        {
            inputAnnotates = new ArrayList();
            ((List)inputAnnotates).addAll(entity.getAnnotateList());
            iterator = entity.getAnnotateList().iterator();
            while (iterator.hasNext())
            {
                item = (ZYBaseEntity)iterator.next();
                if (savedNotes != null && savedNotes.contains(((StoreBaseEntity)item).getUniquecheck()))
                {
                    ((List)inputAnnotates).remove(item);
                }
                annotateIds.add(((StoreBaseEntity)item).getUniquecheck());
            }
        }
        boolean isLineEmpty = inputLines == null || ((List)inputLines).size() == 0;
        boolean isNoteEmpty = inputAnnotates == null || ((List)inputAnnotates).size() == 0;
        // A book is returned if either kind has anything new.
        if (!isLineEmpty || !isNoteEmpty)
        {
            ZYBookEntity entity2 = new ZYBookEntity();
            entity2.setBookId(entity.getBookId());
            entity2.setBookName(entity.getBookName());
            entity2.setAuthor(entity.getAuthor());
            // A list stays null when the source entity had none of that kind.
            entity2.setAnnotateList((List)inputAnnotates);
            entity2.setLineList((List)inputLines);
            return entity2;
        }
        else
        {
            return null;
        }
    }
}
