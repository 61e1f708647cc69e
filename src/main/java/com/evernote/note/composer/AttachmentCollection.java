/*
 * Indexes a note's rich-text attachments two ways and keeps running size totals. Each attachment
 * is stored under its rich-text reference, and also in a list for the group (resource hash) it was
 * added under. add and remove keep the two maps in step and adjust totalSize and recognizedSize.
 * Lookups read either map. Iteration follows the reference map in insertion order.
 */
package com.evernote.note.composer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.util.MimeTypes;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import logging.TaggedLogger;

public class AttachmentCollection implements Iterable<Attachment> {

    /**
     * Group key (hash) to the attachments added under it, in insertion order; a group is dropped
     * once its list becomes empty.
     */
    protected LinkedHashMap<String, List<Attachment>> attachmentsByGroup = new LinkedHashMap<>();
    /**
     * Reference key to attachment; only AttachmentCe instances are stored, so this map decides
     * size() and iteration order.
     */
    protected LinkedHashMap<String, Attachment> attachmentsByCeReference = new LinkedHashMap<>();
    /**
     * Sum of the lengths of stored attachments whose MIME type MimeTypes counts as an image.
     */
    protected long recognizedSize = 0;
    protected long totalSize = 0;

    static {
        String simpleName = AttachmentCollection.class.getSimpleName();
        TaggedLogger.forName(simpleName);
    }

    public Collection<Attachment> getAttachments() {
        return attachmentsByCeReference.values();
    }

    /**
     * Returns the stored list itself rather than a copy, or null for a group that holds no
     * attachments; only a null group yields an empty list.
     */
    public List<Attachment> getAttachmentsForGroup(@Nullable String group) {
        if (group == null) {
            return Collections.emptyList();
        }

        return attachmentsByGroup.get(group);
    }

    /** The attachments of the resource with this hash (the group they are stored under); empty when none. */
    @NonNull
    public List<Attachment> getAttachmentByHash(@Nullable String hash) {
        List<Attachment> list = hash == null ? null : attachmentsByGroup.get(hash);
        return list == null ? Collections.<Attachment>emptyList() : list;
    }

    /**
     * Matches on the reference id, then checks that the attachment's guid equals the given hash; a
     * reference registered under another guid gives null.
     */
    public AttachmentCe getCeAttachment(@Nullable String hash, @Nullable String id) {
        if (hash == null || id == null) {
            return null;
        }

        Attachment list = attachmentsByCeReference.get(id);
        if (list instanceof AttachmentCe && list.getGuid().equals(hash)) {
            return (AttachmentCe) list;
        }

        return null;
    }

    public void clear() {
        attachmentsByGroup.clear();
        attachmentsByCeReference.clear();
        recognizedSize = 0;
        totalSize = 0;
    }

    @Nullable
    public Attachment getAttachmentByCeReference(@Nullable String ceReference) {
        if (ceReference == null) {
            return null;
        }

        return attachmentsByCeReference.get(ceReference);
    }

    public int size() {
        return attachmentsByCeReference.size();
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getRecognizedSize() {
        return recognizedSize;
    }

    /**
     * Walks every attachment in insertion order and compares each reference, so the cost is
     * linear; getAttachmentByCeReference does the same match with one map lookup.
     */
    @Nullable
    public String findGuidByCeReference(@NonNull String ceReference) {
        Iterator iterator = iterator();
        Attachment attachment;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            attachment = (Attachment) iterator.next();
            if (attachment instanceof AttachmentCe) {
                if (((AttachmentCe) attachment).mCeReference.equals(ceReference)) {
                    return attachment.getGuid();
                }
            }
        } while (true);
    }

    /**
     * Checks the group map, not the reference map; add and remove update both together, so the two
     * agree.
     */
    public boolean isEmpty() {
        return attachmentsByGroup.size() == 0;
    }

    @Override
    public Iterator<Attachment> iterator() {
        Iterator attachments = attachmentsByCeReference.values().iterator();
        // Read-only view over the attachments
        return new Iterator() {
            @Override
            public boolean hasNext() {
                return attachments.hasNext();
            }

            @Override
            public Object next() {
                return (Attachment) attachments.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Non-AttachmentCe input and a reference that is already stored are both ignored, so adding
     * the same reference twice under two groups keeps only the first.
     */
    public void add(@NonNull Attachment attachment, @NonNull String group) {
        if (!(attachment instanceof AttachmentCe)) {
            return;
        }

        AttachmentCe ceAttachment = (AttachmentCe) attachment;
        String ceReference = ceAttachment.mCeReference;
        if (attachmentsByCeReference.containsKey(ceReference)) {
            return;
        }

        // Store under new groups if necessary
        List<Attachment> groupList = attachmentsByGroup.get(group);
        if (groupList == null) {
            groupList = new LinkedList<>();
            attachmentsByGroup.put(group, groupList);
        }
        groupList.add(attachment);

        // Store under the ce reference
        attachmentsByCeReference.put(ceReference, attachment);

        // Track the total size and the size of images
        String mime = ceAttachment.mMime;
        long len = ceAttachment.mLength;
        totalSize += len;
        if (MimeTypes.isImage(mime)) {
            recognizedSize += len;
        }
    }

    @Nullable
    public Attachment remove(@NonNull String group, @NonNull String ceReference) {
        Attachment result = attachmentsByCeReference.remove(ceReference);
        List<Attachment> groupList = attachmentsByGroup.get(group);
        if (groupList != null && result != null) {
            groupList.remove(result);

            AttachmentCe attachmentCe = (AttachmentCe) result;
            String mime = attachmentCe.mMime;
            long len = -attachmentCe.mLength;
            totalSize += len;
            if (MimeTypes.isImage(mime)) {
                recognizedSize += len;
            }

            if (groupList.isEmpty()) {
                attachmentsByGroup.remove(group);
            }
        }

        return result;
    }
}
