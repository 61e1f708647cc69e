/*
 * Builds, as static constants, the SQL that lists message threads, filters them by message text,
 * attachment text or thread name, and reads a thread's note and notebook attachments. The thread
 * queries share one template full of %NAME% tokens. Each public constant fills those tokens with
 * String.replace, which swaps every occurrence, so a token used in both halves of a union is
 * filled in both. Each constant is built from those declared above it, so declaration order
 * matters during static initialization.
 */
package com.evernote.messaging;

import messagestore.ContextType;

public class MessageThreadQueries {

    // Messages and thread changes merged into one row set
    private static final String messagesQuery = "SELECT inner_mt.message_id,inner_mt.message_thread_id,inner_mt.sender_id,inner_mt.sent_at,inner_mt.message_body,"
            + "NULL AS change_type,NULL AS identity_id,NULL AS string_value FROM messages inner_mt %MESSAGE_WHERE_APPEND%"
            + " UNION ALL SELECT inner_mtc.id AS message_id,inner_mtc.message_thread_id AS message_thread_id,inner_mtc.changed_by_user_id AS sender_id,"
            + "inner_mtc.changed_at AS sent_at,NULL AS message_body,inner_mtc.change_type,inner_mtc.identity_id,inner_mtc.string_value FROM message_thread_changes inner_mtc";

    // Threads in which every participant except one is blocked
    private static final String blockedParticipantThreadsQuery = "SELECT mtp.message_thread_id FROM message_thread_participants mtp INNER JOIN"
            + " identities itt ON itt.identity_id = mtp.participant_id AND (itt.blocked = 1)"
            + " GROUP BY mtp.message_thread_id HAVING ((COUNT(DISTINCT mtp.participant_id)) + 1) = (SELECT COUNT(1) FROM message_thread_participants WHERE message_thread_participants.message_thread_id = mtp.message_thread_id)";

    /**
     * Only the messages branch gets reshare_message=0; rows from message_thread_changes pass
     * unfiltered. Both branches pad their missing columns with NULL so the union lines up eight
     * columns. Change ids fill message_id, so a later MAX over message_id counts thread changes as
     * activity too.
     */
    private static final String nonReshareMessagesQuery = messagesQuery.replace("%MESSAGE_WHERE_APPEND%", "WHERE inner_mt.reshare_message=0");

    // Threads without any message or change from an unblocked user
    private static final String blockedSendersThreadQuery = " SELECT mtt.message_thread_id,mt.message_body,mtt.max_message_id,mtt.last_read_message_id,mt.sender_id,mt.sent_at,"
            + "mtt.local_last_read_message_id,mtt.max_deleted_message_id,mtt.local_max_deleted_message_id,mtt.name,"
            + "mt.change_type,mt.string_value,mt.identity_id,MAX(mt.message_id) AS max_unblocked_unread_message_id %SELECT_APPEND%"
            + " FROM message_threads mtt LEFT JOIN (" + nonReshareMessagesQuery + ") AS mt ON mtt.message_thread_id=mt.message_thread_id"
            + " WHERE mtt.message_thread_id %IN_OR_NOT_IN% (" + blockedParticipantThreadsQuery + ") %WHERE_APPEND%"
            + " AND NOT EXISTS (SELECT 1 FROM messages mt INNER JOIN identities itt ON"
            + "  (itt.blocked <> 1 OR itt.blocked IS NULL) AND mt.message_thread_id = mtt.message_thread_id AND itt.user_id = mt.sender_id LIMIT 1)"
            + " AND NOT EXISTS (SELECT 1 FROM message_thread_changes mtc INNER JOIN identities itt ON"
            + "  (itt.blocked <> 1 OR itt.blocked IS NULL) AND mtc.message_thread_id = mtt.message_thread_id AND itt.user_id"
            + " = mtc.changed_by_user_id LIMIT 1) GROUP BY mtt.message_thread_id %HAVING%";

    /**
     * The INNER JOIN on the sender's identity comes after the LEFT JOIN, so a thread with no rows,
     * or with rows only from blocked senders, drops out here. GROUP BY leaves one row per thread.
     * %IN_OR_NOT_IN% picks threads inside or outside the all-but-one-blocked set: with 3
     * participants of which 2 are blocked, 2 + 1 = 3, so the thread is in it.
     */
    public static final String baseThreadQuery = "SELECT mtt.message_thread_id,mt.message_body,mtt.max_message_id,mtt.last_read_message_id,mt.sender_id,mt.sent_at,"
            + "mtt.local_last_read_message_id,mtt.max_deleted_message_id,mtt.local_max_deleted_message_id,mtt.name,"
            + "mt.change_type,mt.string_value,mt.identity_id,MAX(mt.message_id) AS max_unblocked_unread_message_id %SELECT_APPEND%"
            + " FROM message_threads mtt LEFT JOIN (" + nonReshareMessagesQuery + ") AS mt ON mtt.message_thread_id=mt.message_thread_id"
            + " INNER JOIN identities it ON it.user_id = mt.sender_id %FROM_APPEND% WHERE (it.blocked <> 1 OR it.blocked IS NULL)"
            + " AND mtt.message_thread_id %IN_OR_NOT_IN% (" + blockedParticipantThreadsQuery + ") %WHERE_APPEND% GROUP BY mtt.message_thread_id %HAVING%";

    /**
     * The blocked-senders string starts with a space, so the join reads UNION ALL SELECT.
     * %ORDER_BY% follows the second half and so sorts the whole union, and ALL keeps duplicate
     * rows.
     */
    private static final String combinedThreadsQuery = baseThreadQuery + " UNION ALL" + blockedSendersThreadQuery + " %ORDER_BY%";

    /**
     * IN keeps only the all-but-one-blocked threads; the variant below differs only in this token,
     * so the two split threads by that test.
     */
    public static final String blockedThreadsQuery = combinedThreadsQuery.replace("%IN_OR_NOT_IN%", " IN")
            .replace("%WHERE_APPEND%", "")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "")
            .replace("%SELECT_APPEND%", "")
            .replace("%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");

    public static final String unblockedThreadsQuery = combinedThreadsQuery.replace("%IN_OR_NOT_IN%", "NOT IN")
            .replace("%WHERE_APPEND%", "")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "")
            .replace("%SELECT_APPEND%", "")
            .replace("%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");

    /**
     * Built from the base template alone, so it has no blocked-senders half and no ORDER BY. The
     * subquery keeps threads with a message from an unblocked sender whose body matches the LIKE
     * pattern, which holds the %FILTERTEXT% token between % wildcards.
     */
    public static final String messageBodyFilterQuery = baseThreadQuery.replace("%IN_OR_NOT_IN%", "NOT IN")
            .replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN(SELECT DISTINCT message_thread_id FROM messages, identities WHERE"
                    + " messages.sender_id = identities.user_id AND (identities.blocked <> 1 OR identities.blocked IS NULL)"
                    + " AND message_body LIKE '%%FILTERTEXT%%')")
            .replace("%SELECT_APPEND%", "")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "");

    /**
     * Matches attachment title or snippet, with no check on who sent the attachment.
     */
    public static final String noteAttachmentFilterQuery = baseThreadQuery.replace("%IN_OR_NOT_IN%", "NOT IN")
            .replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN(SELECT DISTINCT message_thread_id FROM message_attachments"
                    + " WHERE title LIKE '%%FILTERTEXT%%' OR snippet LIKE '%%FILTERTEXT%%')")
            .replace("%SELECT_APPEND%", "")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "");

    public static final String nameFilterQuery = baseThreadQuery.replace("%IN_OR_NOT_IN%", "NOT IN")
            .replace("%WHERE_APPEND%", " AND mtt.name LIKE '%%FILTERTEXT%%'")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "")
            .replace("%SELECT_APPEND%", "");

    /**
     * Drops the token with no condition, so unlike the non-reshare version it keeps reshare
     * messages.
     */
    private static final String allMessagesQuery = messagesQuery.replace("%MESSAGE_WHERE_APPEND%", "");

    /**
     * Three ? parameters, bound in order: thread id, the user id whose own attachments the first
     * half skips, and thread id again. The first half takes owner details from remote_notebooks,
     * NULL when no row matches. The second covers notebooks in the local notebooks table, filling
     * owner columns from the $userName$ and $userId$ tokens, with business_id -1. UNION drops rows
     * that both halves return identically.
     */
    public static final String notebookAttachmentsQuery = "SELECT a.title as att_title, a.guid as att_notebook_guid, a.note_store_url as att_notestore_url, a.web_prefix_url as att_webprefix_url,"
            + " a.shard_id as att_shard_id, lnb.user_name as owner_name, lnb.user_id as owner_user_id, lnb.business_id as business_id "
            + " FROM message_attachments a  LEFT JOIN remote_notebooks lnb  ON lnb.notebook_guid = a.guid"
            + " WHERE a.type=" + ContextType.NOTEBOOK.getValue() + " AND a.message_thread_id= ? AND a.user_id!=?"
            + " UNION SELECT a.title as att_title, a.guid as att_notebook_guid, a.note_store_url as att_notestore_url, a.web_prefix_url as att_webprefix_url,"
            + " a.shard_id as att_shard_id, '$userName$' AS owner_name, '$userId$' AS owner_user_id, -1 as business_id "
            + " FROM message_attachments a  INNER JOIN notebooks nb ON a.type= " + ContextType.NOTEBOOK.getValue()
            + " AND nb.guid = a.guid AND a.message_thread_id= ?";

    /**
     * One ? parameter, the thread id; message_id ties each note attachment to its message.
     */
    public static final String noteAttachmentsQuery = " SELECT title,guid,note_store_url,web_prefix_url,message_id,shard_id,user_id"
            + " FROM message_attachments WHERE type=" + ContextType.NOTE.getValue() + " AND message_thread_id = ? ";

}
