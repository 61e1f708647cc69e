/*
 * Reads a note document from an XML stream and hands the built note and its resources to a
 * QuickSendNoteSaver as each one closes. parseNoteStream walks pull-parser events. A note start
 * tag creates the note and, when service-level correction is on, stamps a former service level.
 * Child elements fill the note, its attributes or the current resource, and resource and note end
 * tags trigger the save calls. Leaf values are read with nextText or the parse helpers, which
 * leave the parser on the element's end tag; the constructor options affect only the former
 * service level.
 */
package com.evernote.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.obnevio.supernote.paywall.apiservice.PaywallConfigStore;

import logging.TaggedLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import servicelevel.ServiceLevelChecker;
import trial.FreeTrialStatus;
import parser.PullParserFactory;

public class NoteXmlParser {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(NoteXmlParser.class);

    /**
     * Shared by all instances. It matches a four-digit year, month and day, a literal T, hours,
     * minutes and seconds, then a literal Z, and the static block makes it read that time as UTC.
     */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // for service level correction
    private boolean correctServiceLevel = false;
    /**
     * Forces BASIC as the former service level, but only when serviceLevelJson is empty.
     */
    private boolean basicOnly = false;
    /**
     * When non-empty, this JSON is checked by ServiceLevelChecker, and that check takes precedence
     * over basicOnly.
     */
    private String serviceLevelJson = null;

    protected final PullParserFactory parserFactory;

    public NoteXmlParser() throws IOException {
        this(false, false, null);
    }

    public NoteXmlParser(boolean correctServiceLevel, boolean basicOnly, String serviceLevelJson) throws IOException {
        this.correctServiceLevel = correctServiceLevel;
        this.basicOnly = basicOnly;
        this.serviceLevelJson = serviceLevelJson;
        parserFactory = new PullParserFactory();
    }

    /**
     * The parser must sit on the start tag so its attributes can be read. Only an encoding
     * attribute equal to base64 turns on decoding; in every other case the text's UTF-8 bytes are
     * stored as they stand.
     */
    protected tiers.ResourceData parseBody(XmlPullParser parser)
        throws XmlPullParserException, IOException {
        boolean base64 = false;
        for (int x = 0; x < parser.getAttributeCount(); ++x) {
            String attrName = parser.getAttributeName(x);
            if ("encoding".equals(attrName)) {
                if ("base64".equals(parser.getAttributeValue(x))) {
                    base64 = true;
                    break;
                }
            }
        }

        // nextToken, unlike next, stops on every token type, so the data text must directly follow
        // the start tag.
        parser.nextToken(); // go to the text
        tiers.ResourceData body = new tiers.ResourceData();
        if (base64) {
            int[] len = new int[2];
            // getTextCharacters fills len with the start offset and length of the text inside the
            // returned buffer, so decoding uses only that window; for example, 8 base64 characters
            // give 6 bytes. Flag 0 is Base64.DEFAULT.
            char dataArray[] = parser.getTextCharacters(len);
            int realLength = len[1];
            int off = len[0];
            body.setBody(android.util.Base64.decode(
                String.valueOf(dataArray).getBytes(), off, realLength, 0));

            LOG.infoWithThrowable("Decoding data of length: " + realLength + " decoded size:" + body.getBody().length, null);
        } else {
            body.setBody(parser.getText().getBytes("UTF-8"));
        }
        // Size and hash are both taken from the final bytes, decoded when the data was base64, so
        // they describe the stored data rather than the XML text.
        body.setSize(body.getBody().length);
        body.setBodyHash(com.evernote.android.edam.EDAMHashUtil.hash(body.getBody()));
        return body;
    }

    protected long parseDate(XmlPullParser parser)
        throws XmlPullParserException, IOException, ParseException {
        // Returns epoch milliseconds, and throws ParseException when the text does not match
        // DATE_FORMAT.
        return DATE_FORMAT.parse(parser.nextText()).getTime();
    }

    protected double parseDouble(XmlPullParser parser)
        throws XmlPullParserException, IOException {
        return Double.parseDouble(parser.nextText());
    }

    protected short parseShort(XmlPullParser parser)
        throws XmlPullParserException, IOException {
        // Values outside -32768 to 32767 throw NumberFormatException, which escapes
        // parseNoteStream.
        return Short.parseShort(parser.nextText());
    }

    /**
     * Every callback casts the listener to QuickSendNoteSaver, so any other type throws
     * ClassCastException at the first note tag. Element names are matched in lower case. Note
     * fields must sit inside note and resource fields inside resource, and resource-attributes
     * must come before file-name, timestamp, reco-type, the camera fields and attachment.
     * Otherwise the null note or resource throws.
     */
    public void parseNoteStream(InputStream stream, NoteParseListener listener)
        throws XmlPullParserException, IOException, ParseException {
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(stream, "UTF-8");
        int event;

        tiers.ConflictInfo note = null;
        tiers.Resource currentResource = null;
        // The loop reads the current event and advances at the bottom. A branch that calls
        // nextText leaves the parser on its own end tag, which that advance then skips, so only
        // container end tags such as resource and note reach the END_TAG case.
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName().toLowerCase();
                    if ("note".equals(name)) {
                        note = new tiers.ConflictInfo();
                        note.setAttributes(new tiers.NoteAttributes());

                        tiers.NoteAttributes na = note.getAttributes();
                        // Any failure here, such as missing account info, is logged and leaves the
                        // former service level unset without stopping the parse.
                        if (correctServiceLevel) {
                            try {
                                int serviceLevel = ServiceLocator.accountManager().getAccount().getInfo().getServiceLevel().getValue();
                                // An active free trial raises the level to PRO, but a failed check
                                // below can still lower it to BASIC.
                                if (PaywallConfigStore.Companion.getInstance().loadInfo().getFreeTrialStatus() == FreeTrialStatus.USING.getCode()) {
                                    serviceLevel = tiers.ServiceLevel.PRO.getValue();
                                }

                                if (!TextUtils.isEmpty(serviceLevelJson)) {
                                    // An error from the checker counts as false, so a failing
                                    // check yields BASIC.
                                    boolean hasAiAudioRecognition = new ServiceLevelChecker().check(serviceLevelJson)
                                        .onErrorReturnItem(Boolean.FALSE).blockingGet(Boolean.FALSE);
                                    if (!hasAiAudioRecognition) {
                                        serviceLevel = tiers.ServiceLevel.BASIC.getValue();
                                    }
                                } else if (basicOnly) {
                                    serviceLevel = tiers.ServiceLevel.BASIC.getValue();
                                }

                                na.setFormerServiceLevel(serviceLevel);
                            } catch (Exception e) {
                                LOG.errorWithThrowable("Error correctNoteServiceLevel: " + e, null);
                            }
                        }

                        ((QuickSendNoteSaver) listener).assignNoteGuid(note);
                    } else if ("title".equals(name)) {
                        note.setTitle(parser.nextText());
                    } else if ("tag".equals(name)) {
                        note.addToTagNames(parser.nextText());
                    } else if ("content".equals(name)) {
                        // next moves to the text inside content. Its length is counted in UTF-16
                        // chars, not bytes, and the hash is taken over that string.
                        parser.next();
                        note.setContent(parser.getText());
                        note.setContentHash(com.evernote.android.edam.EDAMHashUtil.hash(note.getContent()));
                        note.setContentLength(note.getContent().length());
                    } else if ("created".equals(name)) {
                        note.setCreated(parseDate(parser));
                    } else if ("updated".equals(name)) {
                        note.setUpdated(parseDate(parser));
                    } else if ("timestamp".equals(name)) {
                        currentResource.getAttributes().setTimestamp(parseDate(parser));
                    } else if ("altitude".equals(name)) {
                        note.getAttributes().setAltitude(parseDouble(parser));
                    } else if ("longitude".equals(name)) {
                        note.getAttributes().setLongitude(parseDouble(parser));
                    } else if ("latitude".equals(name)) {
                        note.getAttributes().setLatitude(parseDouble(parser));
                    } else if ("author".equals(name)) {
                        note.getAttributes().setAuthor(parser.nextText());
                    } else if ("source-application".equals(name)) {
                        note.getAttributes().setSourceApplication(parser.nextText());
                    } else if ("source-url".equals(name)) {
                        note.getAttributes().setSourceURL(parser.nextText());
                    } else if ("longitude".equals(name)) {
                        note.getAttributes().setLatitude(parseDouble(parser));
                    } else if ("longitude".equals(name)) {
                        note.getAttributes().setLatitude(parseDouble(parser));
                    } else if ("source".equals(name)) {
                        note.getAttributes().setSource(parser.nextText());
                    } else if ("subject-date".equals(name)) {
                        note.getAttributes().setSubjectDate(parseDate(parser));
                    } else if ("content-class".equals(name)) {
                        note.getAttributes().setContentClass(parser.nextText());
                    } else if ("application-data".equals(name)) {
                        // Only the first key attribute is used. A missing or empty key leaves the
                        // existing map untouched; otherwise the element's text is stored under the
                        // key, in the existing map or in a new one.
                        tiers.LazyMap data = note.getAttributes().getApplicationData();
                        String key = null;
                        for (int x = 0; x < parser.getAttributeCount(); ++x) {
                            String attrName = parser.getAttributeName(x);
                            if ("key".equals(attrName)) {
                                key = parser.getAttributeValue(x);
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(key)) {
                            data = null;
                        } else {
                            parser.nextToken();
                            if (data == null) {
                                data = new tiers.LazyMap();
                            }
                            data.putToFullMap(key, parser.getText());
                        }
                        if (data != null) {
                            note.getAttributes().setApplicationData(data);
                        }
                    } else if ("place-name".equals(name)) {
                        note.getAttributes().setPlaceName(parser.nextText());
                    } else if ("resource".equals(name)) {
                        currentResource = new tiers.Resource();
                        ((QuickSendNoteSaver) listener).prepareResource(note, currentResource);
                    } else if ("resource-attributes".equals(name)) {
                        currentResource.setAttributes(new tiers.ResourceAttributes());
                    } else if ("mime".equals(name)) {
                        currentResource.setMime(parser.nextText());
                    } else if ("width".equals(name)) {
                        currentResource.setWidth(parseShort(parser));
                    } else if ("duration".equals(name)) {
                        currentResource.setDuration(parseShort(parser));
                    } else if ("height".equals(name)) {
                        currentResource.setHeight(parseShort(parser));
                    } else if ("file-name".equals(name)) {
                        currentResource.getAttributes().setFileName(parser.nextText());
                    } else if ("recognition".equals(name)) {
                        currentResource.setRecognition(parseBody(parser));
                    } else if ("data".equals(name)) {
                        currentResource.setData(parseBody(parser));
                    } else if ("alternate-data".equals(name)) {
                        currentResource.setAlternateData(parseBody(parser));
                    } else if ("reco-type".equals(name)) {
                        currentResource.getAttributes().setRecoType(parser.nextText());
                    } else if ("camera-make".equals(name)) {
                        currentResource.getAttributes().setCameraMake(parser.nextText());
                    } else if ("camera-model".equals(name)) {
                        currentResource.getAttributes().setCameraModel(parser.nextText());
                    } else if ("attachment".equals(name)) {
                        // Only an exact lowercase true or false changes the flag; any other text
                        // leaves it as it was.
                        String value = parser.nextText();
                        if ("true".equals(value)) {
                            currentResource.getAttributes().setAttachment(true);
                        } else if ("false".equals(value)) {
                            currentResource.getAttributes().setAttachment(false);
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    String name = parser.getName().toLowerCase();
                    // The resource is saved against its enclosing note before currentResource is
                    // cleared, so a resource field that appears outside a resource element throws.
                    if ("resource".equals(name)) {
                        ((QuickSendNoteSaver) listener).saveResource(note, currentResource);
                        currentResource = null;
                    } else if ("note".equals(name)) {
                        ((QuickSendNoteSaver) listener).saveNewNote(note);
                        // The note is cleared after saving, so a note field that appears after
                        // this end tag throws until the next note starts.
                        note = null;
                    }
                    break;
                }
            }
            parser.next();
        }
    }
}
