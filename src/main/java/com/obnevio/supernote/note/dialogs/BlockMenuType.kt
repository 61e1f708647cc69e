package com.obnevio.supernote.note.dialogs

import app.blocktype.BlockType

/**
 * Maps a block type name to its menu options in display order; the dialog lists them exactly as
 * given. Options are shared singletons, so a flag change on one affects every type listing it.
 */
enum class BlockMenuType(
    val typeName: String,
    vararg options: DialogOption
) {
    TABLE(
        BlockType.TABLE.type,
        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    CALLOUT(
        BlockType.CALLOUT.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    CODE_BLOCK(
        BlockType.CODE_BLOCK.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,
        DeleteOption,
        ),
    TEXT(
        BlockType.PARAGRAPH.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,
        DeleteOption,
        ),
    IMAGE(
        BlockType.IMAGE.type,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,

        DeleteOption,
        ),
    FILE(
        BlockType.FILE.type,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,

        DeleteOption,
        ),
    HEADER1(
        BlockType.HEADER1.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    HEADER2(
        BlockType.HEADER2.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    HEADER3(
        BlockType.HEADER3.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    OL(
        BlockType.OL.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    UL(
        BlockType.UL.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    BLOCK_QUOTA(
        BlockType.BLOCK_QUOTE.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    TODOLIST(
        BlockType.TODOLIST.type,
        SwitchStyleDialog.switchStyleDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    /**
     * Preview and Delete both handle BookmarkEvent, which this menu relies on.
     */
    BOOK_MARK(
        BlockType.BOOKMARK.type,
        PreviewOption,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        CopyLinkMenuItem.COPY_LINK,
        DeleteOption,
        ),
    /**
     * This type, ATTACHMENT_IN_NOTE, AUDIO_TRANSCRIBE and UNKNOWN all carry
     * BlockType.UNKNOWN.type, so typeName alone cannot tell them apart. This menu has no
     * DeleteOption.
     */
    RELATED_NOTE(
        BlockType.UNKNOWN.type,
        PreviewOption,

        ChangeRelatedNoteMenuItem.CHANGE_RELATED_NOTE,
        UnlinkDialog.unlinkDialog,
        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,

        CopyBlockMenuItem.COPY_BLOCK,
        ),
    ATTACHMENT_IN_NOTE(
        BlockType.UNKNOWN.type,
        PreviewOption,
        RenameDialog.renameDialog,
        AddToLibraryMenuItem.ADD_TO_LIBRARY,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,

        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
        ),
    ONLINE_VIDEO(
        BlockType.ONLINE_VIDEO.type,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,

        CopyBlockMenuItem.COPY_BLOCK,
        DeleteOption,
        ),
    /**
     * AUDIO and VIDEO offer no copy entry.
     */
    AUDIO(
        BlockType.AUDIO.type,
        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        DeleteOption,
        ),
    VIDEO(
        BlockType.VIDEO.type,
        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        DeleteOption,
        ),
    /**
     * Add-to-library comes after copy here, the reverse of the ATTACHMENT_IN_NOTE order.
     */
    AUDIO_TRANSCRIBE(
        BlockType.UNKNOWN.type,
        AudioTranscribeMenuItem.AUDIO_TRANSCRIBE,
        RenameDialog.renameDialog,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,

        CopyBlockMenuItem.COPY_BLOCK,
        AddToLibraryMenuItem.ADD_TO_LIBRARY,

        DeleteOption,
        ),
    /**
     * EditOption acts only on a ShowBlockMenuEvent; other events leave it as a no-op after the
     * callback.
     */
    MATH_BLOCK(
        BlockType.MATH_BLOCK.type,
        EditOption,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
    ),
    /**
     * MindMapOption needs a MindMapBlockMenuEvent; any other event makes it return at once.
     */
    MIND_MAP_BLOCK_MENU(
        BlockType.MIND_MAP_OUTLINE_BLOCK.type,
        MindMapOption,

        AddCommentMenuItem.ADD_COMMENT,
        CommentViewDialog.commentViewDialog,
        CopyBlockMenuItem.COPY_BLOCK,

        DeleteOption,
    ),
    /**
     * No options, so its menu is empty.
     */
    UNKNOWN(BlockType.UNKNOWN.type)
    ;

    /**
     * Copied from the vararg array and declared var, so an entry's list can be swapped at runtime
     * for every later menu of that type.
     */
    var options: List<DialogOption> = options.toList()

    companion object
}
