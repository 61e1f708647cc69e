/*
 * Builds the JavaScript strings that drive the web rich-text editor through its EN object. Each
 * EditorCommand holds the name the page expects. jsExec passes that name to EN.execCommand, while
 * jsQuery passes a caller-given name to EN.queryCommandValue; both go through one formatter.
 */
package com.obnevio.eldaren.editor

import com.evernote.note.composer.richtext.ce.ScriptCommand
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class EldarenRichTextCommands(command: EditorCommand?, name: String?, id: Int) : ScriptCommand(name, id) {

    /**
     * Each command string must match a name that the page's EN.execCommand accepts.
     */
    enum class EditorCommand(val command: String) {

        /**
         * 设置富文本编辑器
         */
        SET_UP("setup"),

        /**
         * 设置web端富文本变更
         */
        NOTE_SET_UP("noteSetup"),

        /**
         * 改变主题
         */
        CHANGE_THEME("changeTheme"),

        /**
         * 设置富文本内容
         */
        CONTENT("content"),

        /**
         * 富文本失焦
         */
        BLUR("blur"),

        /**
         * 富文本获焦
         */
        FOCUS("focus"),

        /**
         * 改变字号
         */
        CHANGE_FONT_SIZE("changeFontSize"),

        /**
         * 改变一句话笔记编辑区域行高
         */
        CHANGE_LIGHT_NOTE_LINE_HEIGHT("changeLightnoteLineHeight"),

        /**
         * 改变编辑区域行高
         */
        CHANGE_LINE_HEIGHT("changeLineHeight"),

        /**
         * 改变一句话编辑区域字号
         */
        CHANGE_LIGHT_NOTE_FONT_SIZE("changeLightnoteFontSize"),

        /**
         * 确定标记
         */
        CONFIRM_MARK("confirmMark"),

        /**
         * 编辑标记文字
         */
        EDIT_MARK("editMarkContent"),

        GET_ALL_MARKS("getAllMarksOfNote"),

        /**
         * 根据标记id查找位置
         */
        MOVE_TO_MARK_POSITION("markPositionToNote"),

        /**
         * 改变标题
         */
        CHANGE_TITLE("changeTitle"),

        /**
         * 设置富文本可编辑与否
         */
        EDITABLE("editable"),

        /**
         * 设置相似标签
         */
        SET_SIMILAR_TAGS("setSimilarTags"),

        FEEDBACK_SUCCESS("summaryFeedbackSuccess"),

        INSERT_IMAGE("insertImages"),

        NEW_TAG("tag"),

        BOLD("bold"),

        BULLET_LIST("bulletlist"),

        REDO("redo"),

        UNDO("undo"),

        SET_TAGS("setTags");

        /**
         * arg is wrapped in single quotes, but postfix is inserted raw, so postfix must already be
         * valid JavaScript. BOLD.jsExec(null) gives EN.execCommand('bold'), and
         * BOLD.jsExec("true") gives EN.execCommand('bold', true). Locale.US keeps the formatting
         * the same in every locale.
         */
        private fun buildJsCall(method: String, arg: String?, postfix: String?) = when {
            postfix == null -> String.format(Locale.US, "EN.%s('%s')", method, arg)
            else -> String.format(Locale.US, "EN.%s('%s', %s)", method, arg, postfix)
        }
        fun jsExec(value: String?) = buildJsCall("execCommand", command, value)

        /**
         * Unlike jsExec, the queried name comes from arg and not from this constant's command.
         */
        fun jsQuery(arg: String?, value: String?) = buildJsCall("queryCommandValue", arg, value)
    }

    companion object {
        /**
         * Shared by commands and queries, so no two of them get the same id.
         */
        val counter = AtomicInteger()
    }
}
