/*
 * Maps each kind of editor block to the ordered list of options its block menu shows. Each
 * constant pairs a block type string with a vararg of DialogOption singletons, and that order is
 * the row order once the list reaches BlockMenuDialog. RELATED_NOTE, ATTACHMENT_IN_NOTE,
 * AUDIO_TRANSCRIBE and UNKNOWN all share BlockType.UNKNOWN.type, so a type string alone does not
 * pick one constant.
 */
package com.obnevio.supernote.note.dialogs

import app.blocktype.BlockType

/**
 * typeName is nullable, and options is only a constructor parameter that is copied into the
 * options property below.
 */
enum class BlockMenuType(
    val typeName: String?,
    vararg options: DialogOption
) {
    /**
     * Tables get no style switch, so their menu starts with commenting.
     */
    TABLE(
        BlockType.TABLE.type,
        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
        ),
    CALLOUT(
        BlockType.CALLOUT.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
        ),
    CODE_BLOCK(
        BlockType.CODE_BLOCK.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,
        DeleteOption,
        ),
    TEXT(
        BlockType.PARAGRAPH.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,
        DeleteOption,
        ),
    /**
     * Image and file blocks get no copy option, only comment and delete.
     */
    IMAGE(
        BlockType.IMAGE.type,

        AddCommentMenuItem,
        CommentViewDialog,

        DeleteOption,
        ),
    FILE(
        BlockType.FILE.type,

        AddCommentMenuItem,
        CommentViewDialog,

        DeleteOption,
        ),
    HEADER1(
        BlockType.HEADER1.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
        ),
    HEADER2(
        BlockType.HEADER2.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
        ),
    HEADER3(
        BlockType.HEADER3.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
        ),
    OL(
        BlockType.OL.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
        ),
    UL(
        BlockType.UL.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
        ),
    BLOCK_QUOTA(
        BlockType.BLOCK_QUOTE.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
        ),
    TODOLIST(
        BlockType.TODOLIST.type,
        SwitchStyleDialog,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
        ),
    /**
     * This is the only constant with CopyLinkMenuItem. Its PreviewOption depends on
     * PreviewOptionAction handling BookmarkEvent.
     */
    BOOK_MARK(
        BlockType.BOOKMARK.type,
        PreviewOption,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        CopyLinkMenuItem,
        DeleteOption,
        ),
    /**
     * This menu has no DeleteOption, unlike most constants.
     */
    RELATED_NOTE(
        BlockType.UNKNOWN.type,
        PreviewOption,

        ChangeRelatedNoteMenuItem,
        UnlinkDialog,
        AddCommentMenuItem,
        CommentViewDialog,

        CopyBlockMenuItem,
        ),
    ATTACHMENT_IN_NOTE(
        BlockType.UNKNOWN.type,
        PreviewOption,
        RenameDialog,
        AddToLibraryMenuItem,

        AddCommentMenuItem,
        CommentViewDialog,

        CopyBlockMenuItem,

        DeleteOption,
        ),
    ONLINE_VIDEO(
        BlockType.ONLINE_VIDEO.type,

        AddCommentMenuItem,
        CommentViewDialog,

        CopyBlockMenuItem,
        DeleteOption,
        ),
    /**
     * Audio and video blocks get neither copy nor style options.
     */
    AUDIO(
        BlockType.AUDIO.type,
        AddCommentMenuItem,
        CommentViewDialog,
        DeleteOption,
        ),
    VIDEO(
        BlockType.VIDEO.type,
        AddCommentMenuItem,
        CommentViewDialog,
        DeleteOption,
        ),
    /**
     * Copy comes before add-to-library here, the reverse of the order in ATTACHMENT_IN_NOTE.
     */
    AUDIO_TRANSCRIBE(
        BlockType.UNKNOWN.type,
        AudioTranscribeMenuItem,
        RenameDialog,

        AddCommentMenuItem,
        CommentViewDialog,

        CopyBlockMenuItem,
        AddToLibraryMenuItem,

        DeleteOption,
        ),
    /**
     * EditOptionAction only acts on a ShowBlockMenuEvent, so this menu must be opened with one.
     */
    MATH_BLOCK(
        BlockType.MATH_BLOCK.type,
        EditOption,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
    ),
    /**
     * MindMapOptionAction returns early unless the event is a MindMapBlockMenuEvent.
     */
    MIND_MAP_BLOCK_MENU(
        BlockType.MIND_MAP_OUTLINE_BLOCK.type,
        MindMapOption,

        AddCommentMenuItem,
        CommentViewDialog,
        CopyBlockMenuItem,

        DeleteOption,
    ),
    /**
     * No options are given, so the list is empty and a dialog built from it has no rows.
     */
    UNKNOWN(BlockType.UNKNOWN.type)
    ;

    /**
     * toList copies the vararg array. Because this is a var on a singleton constant, replacing it
     * changes the menu for every later use of that constant.
     */
    var options: List<DialogOption> = options.toList()

    /**
     * The empty companion lets extension functions be declared on BlockMenuType.Companion.
     */
    companion object
}
