/*
 * Turns an editor command plus optional data into a line of JavaScript for the editor page and
 * pairs it with a numeric id. A Builder is made for one CeCommand and given data through setData
 * or setRawData. Each of its four build methods then takes the next id from the shared counter,
 * asks the CeCommand for an EN.<call>(...) expression, and wraps that expression in a call on
 * noteEditor that carries the id. CeCommand maps each constant to the name the page knows and
 * decides which commands are sensitive, and toString uses that to keep their data out of logs.
 */
package com.evernote.note.composer.richtext.ce;

import androidx.annotation.NonNull;

import com.evernote.android.ce.event.ActionNotificationResponse;
import com.evernote.android.ce.event.CeEventKt;
import com.evernote.android.ce.event.ConfirmAlertResponse;
import com.evernote.android.ce.event.CreateSummaryCeEvent;
import com.evernote.android.ce.event.CreateTemplateCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.event.OptionsPopupResponse;
import com.evernote.util.JsonBuilder;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text2.LayoutUtils;

/**
 * Script command that runs an editor command through the {@code EN} JavaScript API.
 */

public class CeJavascriptCommand extends ScriptCommand {

    /**
     * The command this script was built for; toString reads it to decide how much to reveal.
     */
    private final CeCommand ceCommand;
    /**
     * The Builder's data before serialization, read here only by toString; the script already
     * holds its serialized form.
     */
    private final Object data;

    protected CeJavascriptCommand(Object data, CeCommand ceCommand, String script, int id) {
        super(script, id);
        this.ceCommand = ceCommand;
        this.data = data;
    }

    @Override
    public String toString() {
        // The id and command are always shown, and only the branches below add more. A sensitive
        // command other than RTE_CONTENT prints just these two, e.g. CeJavascriptCommand(12):
        // ceCommand=CRYPT.
        String out = LayoutUtils.newBuilder("CeJavascriptCommand(").append(getId()).append("): ceCommand=").append(ceCommand).toString();
        // Non-sensitive commands show both the raw data and the full script text.
        if (!ceCommand.isSensitive()) {
            out = LayoutUtils.newBuilderWith(out, ", data='").append(data).append("', ").append(script()).toString();
        } else if (ceCommand == CeCommand.RTE_CONTENT && data instanceof JsonBuilder) {
            try {
                // This branch runs only when RTE_CONTENT is sensitive, that is with debug logging
                // off. The note body is swapped for its length, so content "Hello" prints as
                // content 5, and other keys print as they are. A JSONException leaves only the id
                // and command in the output.
                JSONObject json = ((JsonBuilder) data).getJson();
                if (json.has("content")) {
                    int length = json.getString("content").length();
                    json.remove("content");
                    json.put("content", length);
                }
                out += ", data='" + json;
            } catch (JSONException ex) {
            }
        }

        return out;
    }

    /**
     * Collects the command and optional data. It can be reused: each build call takes a new id and
     * leaves the Builder's state unchanged.
     */
    public static class Builder {

        private CeCommand ceCommand;
        private boolean isRawString = false;
        private Object data = null;

        /**
         * A null command is rejected up front because every build method dereferences it.
         */
        public Builder(CeCommand ceCommand) {
            if (ceCommand == null) {
                throw new IllegalArgumentException("ceCommand can't be null");
            }
            this.ceCommand = ceCommand;
        }

        /**
         * Turns data into JavaScript argument text. Null gives null, so the call is emitted with
         * no second argument, and a JsonBuilder becomes its JSON object text. A String from
         * setData is quoted with JSONObject.quote, so a'b becomes "a'b" with quotes and escapes,
         * while one from setRawData goes in verbatim. Anything else uses its toString, e.g. the
         * Integer 3 becomes 3.
         */
        private String serializeData() {

            if (data == null) {
                return null;
            }

            if (data instanceof JsonBuilder) {
                return ((JsonBuilder) data).getJson().toString();
            } else if (data instanceof String) {
                return isRawString ? (String) data : JSONObject.quote((String) data);
            } else {
                return data.toString();
            }
        }

        /**
         * Builds noteEditor.commandEnabled(id, EN.queryCommandEnabled(...)). buildQueryState pairs
         * sendState with queryCommandState in the same way, and buildQueryValue pairs sendData
         * with queryCommandValue. Locale.US keeps the %d id in ASCII digits whatever the device
         * locale.
         */
        public CeJavascriptCommand buildQueryEnabled() {
            final int jsCommandId = counter.getAndIncrement();

            String fmt = "noteEditor.commandEnabled(%d, %s);";
            String script = String.format(Locale.US, fmt, jsCommandId, ceCommand.jsQueryCommandEnabled(serializeData()));

            return new CeJavascriptCommand(data, ceCommand, script, jsCommandId);
        }

        public CeJavascriptCommand buildQueryState() {
            final int jsCommandId = counter.getAndIncrement();

            String fmt = "noteEditor.sendState(%d, %s);";
            String script = String.format(Locale.US, fmt, jsCommandId, ceCommand.jsQueryState(serializeData()));

            return new CeJavascriptCommand(data, ceCommand, script, jsCommandId);
        }

        public CeJavascriptCommand buildQueryValue() {
            final int jsCommandId = counter.getAndIncrement();

            String fmt = "noteEditor.sendData(%d, %s);";
            String script = String.format(Locale.US, fmt, jsCommandId, ceCommand.jsQueryValue(serializeData()));

            return new CeJavascriptCommand(data, ceCommand, script, jsCommandId);
        }

        /**
         * Here the EN.execCommand call runs first and noteEditor.commandExecuted(id) follows as a
         * separate statement, unlike the query forms, where the EN result is passed in as an
         * argument. With BOLD, no data and id 7, the script is
         * EN.execCommand('bold');noteEditor.commandExecuted(7);.
         */
        public CeJavascriptCommand buildExec() {
            final int jsCommandId = counter.getAndIncrement();

            String fmt = "%s;noteEditor.commandExecuted(%d);";
            String script = String.format(Locale.US, fmt, ceCommand.jsExec(serializeData()), jsCommandId);

            return new CeJavascriptCommand(data, ceCommand, script, jsCommandId);
        }

        /**
         * Clears the raw flag, so a String given here gets quoted. Whichever of setData and
         * setRawData is called last decides both the value and how it is serialized.
         */
        @NonNull
        public Builder setData(Object data) {
            isRawString = false;
            this.data = data;
            return this;
        }

        /**
         * The string goes into the script unquoted and unescaped, so the caller must supply valid
         * JavaScript text such as {"a":1} or a number literal.
         */
        @NonNull
        public Builder setRawData(String data) {
            isRawString = true;
            this.data = data;
            return this;
        }
    }

    /**
     * Each constant carries the command name that buildCall puts inside the quotes of the EN call.
     * Only that name reaches the page, never the constant itself.
     */
    public enum CeCommand {

        ACTIVATE_APP("activateapp"),
        ENML("enml"),
        RTE_CONTENT("rte.content"),
        NOTE("note"),
        ENV("env"),
        RTE_CHANGES("rte.changes"),

        FIND("find"),
        COUNT("count"),
        ACCENTUATE("accentuate"),
        STATS("stats"),
        ACTIVE("content.active"),
        DELETE("rte.delete"),
        MARGIN("margin"),
        SETMARGIN("setmargin"),
        ANNOTATE("annotate"),
        MERGE_CELLS("mergecells"),


        BOLD("bold"),
        FONT_NAME("fontname"),
        FONT_SIZE("fontsize"),
        HIGHLIGHT("highlight"),
        SUPERSCRIPT("superscript"),
        SUBSCRIPT("subscript"),
        STRIKETHROUGH("strikethrough"),
        INDENT("indent"),
        INSERT_HTML("inserthtml"),
        INSERT_HORIZONTAL_RULE("inserthorizontalrule"),
        INSERT_LINE_BREAK("insertlinebreak"),
        INSERT_ORDERED_LIST("insertorderedlist"),
        INSERT_PARAGRAPH("insertparagraph"),
        INSERT_TODO("inserttodo"),
        INSERT_UNORDERED_LIST("insertunorderedlist"),
        ITALIC("italic"),
        OUTDENT("outdent"),
        RESOURCES("resources"),
        UNDERLINE("underline"),

        CREATE_LINK("createlink"),
        UN_LINK("unlink"),
        COPY("copy"),
        CUT("cut"),
        PASTE("paste"),
        RTE_INSERT_TEXT("rte.inserttext"),
        SIMPLE_TEXT("simpletext"),
        FORE_COLOR("forecolor"),
        REMOVE_FORMAT("removeformat"),
        BLOCK_QUOTE("blockquote"),
        CODE_BLOCK("codeblock"),
        CODE("code"),
        JUSTIFY_RIGHT("justifyright"),
        JUSTIFY_LEFT("justifyleft"),
        JUSTIFY_FULL("justifyfull"),
        JUSTIFY_CENTER("justifycenter"),
        REDO("content.redo"),
        UNDO("content.undo"),

        FOCUS("focus"),
        RTE_FOCUS("rte.focus"),
        BLUR("rte.blur"),
        EDITABLE("editable"),

        CRYPT("crypt"),

        REFRESH_RICHLINKS("richlinks.refresh"),
        AUTH_TOKEN("authtoken"),
        OPTION_SELECTED("richlinks.optionselected"),
        CACHED_DATA("richlinks.cacheddata"),
        CREATE_NEW_DRIVE_LINK("google-drive.createdrivelink"),

        /**
         * These names come from CeEventKt.messageId for the given event class and are computed
         * once, when the enum is initialized.
         */
        CREATE_TEMPLATE(CeEventKt.messageId(CreateTemplateCeEvent.class)),
        CREATE_SUMMARY(CeEventKt.messageId(CreateSummaryCeEvent.class)),
        RESOLVE_OPTIONS_POPUP(CeEventKt.messageId(OptionsPopupResponse.class)),
        RESOLVE_FORM_DIALOG(CeEventKt.messageId(FormDialogResponse.class)),
        RESOLVE_ACTION_NOTIFICATION(CeEventKt.messageId(ActionNotificationResponse.class)),
        RESOLVE_CONFIRM_ALERT(CeEventKt.messageId(ConfirmAlertResponse.class)),

        HAS_CHANGES("changes"),
        RENAME_ATTACHMENT("renameattachment"),

        LINE_HEIGHT("lineheight"),

        SUPER_NOTE_BlOCK_COPY("copyblock"),
        SUPER_NOTE_BlOCK_DELETE("deleteblock"),
        CODE_BLOCK_LANGUAGE_SELECT("languageselect"),

        AUDIO_WAVE_DATA("audiowavedata"),
        CALL_OUT("callout"),
        BOOKMARK("bookmark"),

        ONLINE_VIDEO("onlinevideo"),
        HEADING("heading"),

        INSERT_TODOLIST("inserttodolist"),
        DATE("date"),
        TASK_TIME_SELECTED("timeSelected"),
        DATE_TASK_INFO("datetaskinfo"),

        INSERT_TABLE("inserttable"),
        DELETE_TABLE("deletetable"),

        INSERT_SMART_TABLE("insertsmarttable"),
        DELETE_SMART_TABLE("deletesmarttable"),

        SMART_TABLE_COLUMN_HEADER_NAME("columnheadername"),
        SMART_TABLE_COLUMN_HEADER_BOLD("columnheaderbold"),
        SMART_TABLE_COLUMN_HEADER_ITALICS("columnheaderitalic"),
        SMART_TABLE_COLUMN_HEADER_UNDERLINE("columnheaderunderline"),
        SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH("columnheaderstrikethrough"),
        SMART_TABLE_COLUMN_HEADER_FONT_SIZE("columnheaderfontsize"),
        SMART_TABLE_COLUMN_HEADER_FORE_COLOR("columnheaderforecolor"),
        SMART_TABLE_COLUMN_HEADER_HIGHLIGHT("columnheaderhighlight"),
        SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN("columnheadertextalign"),
        SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR("columnheaderbackgroundcolor"),

        SMART_TABLE_DEACTIVE("smarttabledeactive"),
        SMART_TABLE_MORE_ACTION("smarttablemoreaction"),
        SMART_TABLE_TOGGLE_STATISTICS("smarttablestatistics"),

        PLACE_INSERT_BLOCK("placeinsertblock"),
        CONVERT_BLOCK("convertblock"),
        UN_SELECT("unselect"),

        CONFIRM_AUDIO_MARK("confirmaudiomark"),

        RTE_VERSION("ixtera"),
        RESTORE_VERSION("restore_version"),

        // Mind map
        MIND_MAP_INCREASEINDENT("increaseindent"),
        MIND_MAP_DESCREASEINDENT("decreaseindent"),
        MIND_MAP_ADD_SIBLING("addSiblingNode"),
        MIND_MAP_ADD_CHILD("addchildnode"),
        MIND_MAP_DELETE_NODE("deletenode"),
        MIND_MAP_UNDO("undo"),
        MIND_MAP_REDO("redo"),
        MIND_MAP_EXPORT_AS_IMAGE("exportimage"),
        MIND_MAP_ROOT_NODE_TEXT("rootnodetitle"),
        MIND_MAP_SWITCH_MODE("switchmode"),
        MIND_MAP_SWITCH_THEME("switchtheme"),
        MIND_MAP_ACCOUNT_TYPE("userlevelchanged"),
        /**
         * MIND_MAP_UNLINK and MIND_MAP_CREATE_LINK use the same names as UN_LINK and CREATE_LINK,
         * so their scripts are identical. They differ only in set membership: CREATE_LINK is in
         * SENSITIVE_COMMANDS and MIND_MAP_CREATE_LINK is not.
         */
        MIND_MAP_UNLINK("unlink"),
        MIND_MAP_CREATE_LINK("createlink"),
        MIND_MAP_EDIT_NODE("editnode"),
        MIND_MAP_COPY_NODE("copynode"),
        MIND_MAP_CUT_NODE("cutnode"),
        MIND_MAP_PASTE_NODE("pastenode"),

        QUERY_MIND_MAP_BLOCK_EDITOR_MODULE("mindmapmodule"),
        SET_CLOUD_FONT_INFO("setFontsInfo"),
        UPDATE_USER_INFO("updateUserInfo"),

        HIDE_SMART_TABLE_MENU("hidesmarttablemenu"),
        /** Asks the editor to report its toolbar (style) state again. */
        REFRESH_TOOLBAR("refreshtoolbar"),
        /** The quick action: the editor's quick block, or its quick style at the selection. */
        QUICK_BLOCK("quickblock"),
        QUICK_STYLE("quickstyle"),

        SNAPSHOT_START("snapshotStart"),
        SNAPSHOT_FINISH("snapshotFinish"),
        DARK_MODE("darkmode"),
        MATH_BLOCK("mathblock"),

        LATEX_SETUP("setup"),
        LATEX_INPUT("latex"),
        LATEX_INSERT("insert"),

        SET_SELECTIONAT_END("setselectionatend"),

        YSELECTION("ySelection"),

        ADDTHREAD("addThread"),
        REPLYTHREAD("replyThread"),
        GETTHREADLIST("getThreadList"),
        GETTHREAD("getThread"),
        RESOLVETHREAD("resolveThread"),
        REOPENTHREAD("reOpenThread"),
        DELETETHERAD("deleteThread"),
        DELETECOMMENT("deleteComment"),
        EDITCOMMENT("editComment"),
        SCROLLTOTHREADBLOCK("scrollToThreadBlock"),
        THREADCOUNT("threadCount"),
        THREADSTATE("threadState");

        private final String jsCommandName;

        /**
         * The commands whose data toString hides from logs, through isSensitive.
         */
        private static final Set<CeCommand> SENSITIVE_COMMANDS = Collections.unmodifiableSet(new HashSet<CeCommand>() {
            {
                add(AUTH_TOKEN);
                add(CACHED_DATA);
                add(CREATE_LINK);
                add(RTE_CONTENT);
                add(CREATE_NEW_DRIVE_LINK);
                add(CRYPT);
                add(PASTE);
                add(RTE_INSERT_TEXT);
                add(SIMPLE_TEXT);
                add(INSERT_HTML);
                add(ACCENTUATE);
                add(NOTE);
                add(ENML);
                add(FIND);
            }
        });

        /**
         * RTE_CONTENT alone is exempted from hiding when debug logging is on; see isSensitive.
         */
        private static final Set<CeCommand> RTE_CONTENT_ONLY = Collections.unmodifiableSet(new HashSet<CeCommand>() {
            {
                add(RTE_CONTENT);
            }
        });

        CeCommand(String jsCommandName) {
            this.jsCommandName = jsCommandName;
        }

        /**
         * Maps an array to its command names in order, keeping duplicates; an empty array gives an
         * empty list.
         */
        public static List<String> Convert2CommandList(@NonNull CeCommand[] commands) {
            List<String> commandList = new ArrayList<>();
            for (CeCommand command : commands) {
                commandList.add(command.jsCommandName);
            }
            return commandList;
        }

        /**
         * arg is inserted as is, so it must already be JavaScript text, which serializeData
         * provides; only the command name is wrapped in single quotes. FONT_SIZE with arg 3 gives
         * EN.execCommand('fontsize', 3).
         */
        private String buildCall(String type, String arg) {
            if (arg == null) {
                return String.format(Locale.US, "EN.%s('%s')", type, jsCommandName);
            } else {
                return String.format(Locale.US, "EN.%s('%s', %s)", type, jsCommandName, arg);
            }
        }

        /**
         * Gives the same names as Convert2CommandList but as JSON array text, e.g. [BOLD, ITALIC]
         * gives ["bold","italic"].
         */
        @NonNull
        public static String toCommandList(@NonNull CeCommand[] commands) {
            JSONArray jsonArray = new JSONArray();
            for (CeCommand command : commands) {
                jsonArray.put(command.jsCommandName);
            }

            return jsonArray.toString();
        }

        /**
         * A command missing from the state object counts as on. When the key is present,
         * optBoolean decides, so {"bold":false} gives false for BOLD and {} gives true. A value
         * optBoolean cannot read as a boolean gives false.
         */
        public boolean isOn(@NonNull JSONObject state) throws JSONException {
            return !state.has(this.jsCommandName) || state.optBoolean(this.jsCommandName);
        }

        /**
         * Reads the feature flag on every call, so the result can change at runtime. For example,
         * RTE_CONTENT is sensitive with debug logging off and not sensitive with it on, while FIND
         * stays sensitive either way.
         */
        public boolean isSensitive() {
            // Content logging goes with debug logging (internal and test builds).
            return SENSITIVE_COMMANDS.contains(this) && !(ServiceLocator.features().isDebugLoggingEnabled() && RTE_CONTENT_ONLY.contains(this));
        }

        String jsExec(String arg) {
            return buildCall("execCommand", arg);
        }

        String jsQueryCommandEnabled(String arg) {
            return buildCall("queryCommandEnabled", arg);
        }

        String jsQueryState(String arg) {
            return buildCall("queryCommandState", arg);
        }

        String jsQueryValue(String arg) {
            return buildCall("queryCommandValue", arg);
        }
    }
}
