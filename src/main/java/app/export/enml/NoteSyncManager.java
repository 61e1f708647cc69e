/*
 * Coordinates saving a book's notes. exportBook builds a new ENML body and saves it as a draft in
 * the background. syncBookChanges reloads an existing note, drops entries already stored in it,
 * and rewrites the note with only the new entries through NoteExporter. parseEnmlParts cuts a
 * stored document around its var payload. Outcomes reach the ExportCallback listener, which helper
 * classes in this package read directly from the field.
 */
package app.export.enml;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.util.Base64Codec;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.discoveryinxiang.exportnote.bean.ShowItemEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.StoreVarEntity;
import com.obnevio.discoveryinxiang.exportnote.bean.ZYBookEntity;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;

import io.reactivex.internal.operators.single.SingleCreate;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import exportlistener.ExportCallback;
import app.export.NoteExporter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import app.rx.RxSchedulers;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NoteSyncManager
{
    /**
     * Package-private so the consumers and parser in this package can report to it; it may be
     * null.
     */
    ExportCallback listener;
    private Context context;
    public NoteSyncManager(ExportCallback listener, Context context)
    {
        this.listener = listener;
        this.context = context;
    }


    /**
     * When the entity is empty or yields no items, noteBody stays null and the draft is still
     * requested.
     */
    public void exportBook(ZYBookEntity entity, String noteTitle)
    {
        String noteBody = null;
        if (!DiscoveryUtils.isEntityEmpty(entity))
        {

            final StringBuilder sb = new StringBuilder();
            List<String> lineIds = new ArrayList<>();
            List<String> noteIds = new ArrayList<>();
            // The id lists are filled here only so the footer written into sb lists them.
            Map<String, ShowItemEntity> showItems = EnmlBuilder.collectShowItems(entity, sb, lineIds, noteIds);
            if (null != showItems && showItems.size() > 0)
            {
                noteBody = sb.toString();

            }
        }

        BookShareSubscriber bookShareSubscriber = new BookShareSubscriber(this, entity, noteTitle, noteBody, null);
        // The draft is saved on the computation scheduler, and the consumers run on the main
        // thread.
        RxJavaPlugins.onAssembly(new SingleCreate<>(bookShareSubscriber))
                .subscribeOn(RxSchedulers.computationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ExportSuccessConsumer(this), new ExportErrorConsumer(this));
    }

    /**
     * Runs synchronously: blockingGet holds the calling thread until the old note has been loaded
     * and parsed.
     */
    public void syncBookChanges(ZYBookEntity bookEntity, String noteTitle, String oldNoteGuid)
    {
        // An empty book stops here with an error message to the listener.
        if (DiscoveryUtils.isEntityEmpty(bookEntity))
        {
            if (listener != null)
            {
                listener.onError("暂无需要保存的笔记");
            }
            return;
        }
        String txt2 = null;
        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        try
        {
            LoadEnmlSingle loadEnmlSingle = new LoadEnmlSingle(this, account, oldNoteGuid, false);
            Map enmlPartsMap = (Map) RxJavaPlugins.onAssembly(new SingleCreate<>(loadEnmlSingle))
                    .subscribeOn(RxSchedulers.computationScheduler())
                    .onErrorReturn(new ErrorSwallowingMapper(this))
                    .blockingGet();
            if (enmlPartsMap != null && enmlPartsMap.size() > 0)
            {
                // These keys are the ones parseEnmlParts fills.
                StoreVarEntity varEntity = (StoreVarEntity) enmlPartsMap.get("var");
                String txt1 = (String) enmlPartsMap.get("enml_first_part");
                txt2 = (String) enmlPartsMap.get("enml_second_part");
                List<String> lineIds = new ArrayList<>();
                List<String> annotateIds = new ArrayList<>();
                // Fills lineIds and annotateIds with every id in the current book, already saved
                // ones included.
                ZYBookEntity filteredEntity =EnmlBuilder.diffUnsavedBook(varEntity, bookEntity, lineIds, annotateIds);
                // A null result means every current entry is already in the stored note, so
                // nothing is exported.
                if (null == filteredEntity)
                {
                    if (listener != null)
                    {
                        listener.onError("已保存过相同的内容");
                    }
                    return;
                }
                // A null sb only groups the new entries and sets their heading flags; the markup
                // is built next by buildEnmlContent.
                Map<String, ShowItemEntity> showItems = EnmlBuilder.collectShowItems(filteredEntity, null, null, null);
                Map<String, List<String>> checkedMap = new LinkedHashMap<>();
                checkedMap.put("lineList", lineIds);
                checkedMap.put("annotateList", annotateIds);
                // New entries and a footer listing all current ids go between the old note's two
                // halves.
                String enmlStr = EnmlBuilder.buildEnmlContent(txt1, txt2, showItems, checkedMap);
                NoteExporter exporter = new NoteExporter(this.context, listener);
                // The rebuilt ENML is passed on with oldNoteGuid, together with the title.
                exporter.exportNote(noteTitle, enmlStr, oldNoteGuid);
            }
            else
            {
                listener.onError(null);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            listener.onError(null);
        }
    }

    /**
     * Looks for the first var start tag, compared case-insensitively, whose base64 text decodes to
     * something containing lineList or annotateList. It then finds that raw text in parseTxt and
     * returns a map with the decoded record and the text before and after it. Returns null when
     * parseTxt is empty or no such tag is found.
     */
    static Map parseEnmlParts(NoteSyncManager manager, Reader reader, String parseTxt)
    {
        Map enmlPartsMap = null;
        Objects.requireNonNull(manager);

        // An empty text returns null before any parsing; this is the path taken when the first
        // read failed.
        if (TextUtils.isEmpty(parseTxt)) {
            return null;
        }
        try {
            XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
            newInstance.setNamespaceAware(true);
            XmlPullParser newPullParser = newInstance.newPullParser();
            newPullParser.setInput(reader);
            for (int eventType = newPullParser.getEventType(); eventType !=
                    XmlPullParser.END_DOCUMENT; eventType = newPullParser.next()) {
                // eventType 2 is XmlPullParser.START_TAG.
                if (eventType == 2 && "var".equals(newPullParser.getName().toLowerCase())) {
                    String nextText = newPullParser.nextText();
                    if (!TextUtils.isEmpty(nextText)) {
                        String decodeBase64 = Base64Codec.decodeBase64(nextText);
                        if (!TextUtils.isEmpty(decodeBase64) && (decodeBase64.contains("lineList") || decodeBase64.contains("annotateList"))) {
                            // Only the first occurrence of the payload counts, and it must not be
                            // at the very start of the text.
                            int indexOf = parseTxt.indexOf(nextText);
                            if (indexOf > 0) {
                                // Split the ENML around the stored <var> payload.
                                String substring = parseTxt.substring(0, indexOf - 27);
                                String substring2 = parseTxt.substring(indexOf + nextText.length() + 6);
                                // The decoded JSON is read by Gson into the stored record of saved
                                // ids.
                                Object parsed = new Gson().fromJson(decodeBase64, (Type) StoreVarEntity.class);
                                StoreVarEntity storeVarEntity = (StoreVarEntity) Primitives.wrap(StoreVarEntity.class).cast(parsed);
                                enmlPartsMap = new LinkedHashMap();
                                enmlPartsMap.put("var", storeVarEntity);
                                enmlPartsMap.put("enml_first_part", substring);
                                enmlPartsMap.put("enml_second_part", substring2);
                                return enmlPartsMap;
                            }
                        }
                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
            if (manager.listener != null) {
                manager.listener.onError(null);
            }
        }

        // Reached when the document ends without a matching var block, returning null.
        return enmlPartsMap;
    }

}
