/*
 * Carries one item of related content (identifiers, title and links, source details, a date,
 * teaser text, thumbnail and author lists, and a nested contact) and converts it to and from a
 * Thrift protocol stream. Only the long date needs a separate presence flag; every other field
 * counts as present when non-null. read fills fields from incoming field headers until the stop
 * marker, and hands thumbnails and contact to their own read methods. write mirrors it, emitting
 * present fields in id order and calling each nested write. equals and hashCode compare present
 * fields only.
 */
package tiers;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A piece of related content shown on a context card: source, title, link, date, teaser, thumbnails, authors and contact.
 * Wire form: binary-protocol struct, fields numbered 1.. in the order declared here.
 */
public class RelatedContent implements TBase<RelatedContent>, java.io.Serializable {
    /**
     * Struct name for writeStructBegin. Each TField fixes a field's name, wire type code and id,
     * and the cases in read test the same ids and codes, so a change here must be made there too.
     * The two list fields carry the list code; the codes of their elements are given separately in
     * write.
     */
    private static final TStruct STRUCT_DESC = new TStruct("RelatedContent");
    private static final TField CONTENTID_FIELD = new TField("contentId", (byte) 11, (short) 1);
    private static final TField TITLE_FIELD = new TField("title", (byte) 11, (short) 2);
    private static final TField URL_FIELD = new TField("url", (byte) 11, (short) 3);
    private static final TField SOURCEID_FIELD = new TField("sourceId", (byte) 11, (short) 4);
    private static final TField SOURCEURL_FIELD = new TField("sourceUrl", (byte) 11, (short) 5);
    private static final TField SOURCEFAVICONURL_FIELD = new TField("sourceFaviconUrl", (byte) 11, (short) 6);
    private static final TField SOURCENAME_FIELD = new TField("sourceName", (byte) 11, (short) 7);
    private static final TField DATE_FIELD = new TField("date", (byte) 10, (short) 8);
    private static final TField TEASER_FIELD = new TField("teaser", (byte) 11, (short) 9);
    private static final TField THUMBNAILS_FIELD = new TField("thumbnails", (byte) 15, (short) 10);
    private static final TField CONTENTTYPE_FIELD = new TField("contentType", (byte) 11, (short) 11);
    private static final TField AUTHORS_FIELD = new TField("authors", (byte) 15, (short) 12);
    private static final TField CONTACT_FIELD = new TField("contact", (byte) 12, (short) 13);
    /**
     * One flag, for date at index 0. A long cannot be null, so without this flag a stored 0 could
     * not be told apart from never set.
     */
    private final boolean[] __isset_vector = new boolean[1];
    private String contentId;
    private String title;
    private String url;
    private String sourceId;
    private String sourceUrl;
    private String sourceFaviconUrl;
    private String sourceName;
    private long date;
    private String teaser;
    /**
     * Held by reference. setThumbnails stores the caller's list and getThumbnails returns this
     * same list, so changes made through either one show up in this object and in what write
     * sends.
     */
    private List<EvernoteComponents> thumbnails;
    private String contentType;
    private List<String> authors;
    private Contact contact;

    public RelatedContent() {
    }

    public String getContentId() {
        return this.contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public boolean isSetContentId() {
        return this.contentId != null;
    }

    /**
     * Only false has an effect, and it nulls the field. The same holds for every String, list and
     * Contact field here: presence means non-null, so true cannot restore a value.
     */
    public void setContentIdIsSet(boolean value) {
        if (!value) {
            this.contentId = null;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSetTitle() {
        return this.title != null;
    }

    public void setTitleIsSet(boolean value) {
        if (!value) {
            this.title = null;
        }
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSetUrl() {
        return this.url != null;
    }

    public void setUrlIsSet(boolean value) {
        if (!value) {
            this.url = null;
        }
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isSetSourceId() {
        return this.sourceId != null;
    }

    public void setSourceIdIsSet(boolean value) {
        if (!value) {
            this.sourceId = null;
        }
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public boolean isSetSourceUrl() {
        return this.sourceUrl != null;
    }

    public void setSourceUrlIsSet(boolean value) {
        if (!value) {
            this.sourceUrl = null;
        }
    }

    public String getSourceFaviconUrl() {
        return this.sourceFaviconUrl;
    }

    public void setSourceFaviconUrl(String sourceFaviconUrl) {
        this.sourceFaviconUrl = sourceFaviconUrl;
    }

    public boolean isSetSourceFaviconUrl() {
        return this.sourceFaviconUrl != null;
    }

    public void setSourceFaviconUrlIsSet(boolean value) {
        if (!value) {
            this.sourceFaviconUrl = null;
        }
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public boolean isSetSourceName() {
        return this.sourceName != null;
    }

    public void setSourceNameIsSet(boolean value) {
        if (!value) {
            this.sourceName = null;
        }
    }

    public long getDate() {
        return this.date;
    }

    /**
     * The setter makes date present; read sets the same flag when it assigns date from the stream.
     */
    public void setDate(long date) {
        this.date = date;
        __isset_vector[0] = true;
    }

    public boolean isSetDate() {
        return __isset_vector[0];
    }

    /**
     * Clearing the flag leaves the old long in place, but write, equals and hashCode then ignore
     * it.
     */
    public void setDateIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public String getTeaser() {
        return this.teaser;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public boolean isSetTeaser() {
        return this.teaser != null;
    }

    public void setTeaserIsSet(boolean value) {
        if (!value) {
            this.teaser = null;
        }
    }

    public List<EvernoteComponents> getThumbnails() {
        return this.thumbnails;
    }

    public void setThumbnails(List<EvernoteComponents> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public boolean isSetThumbnails() {
        return this.thumbnails != null;
    }

    public void setThumbnailsIsSet(boolean value) {
        if (!value) {
            this.thumbnails = null;
        }
    }

    /**
     * Returns 0 for both a null and an empty list, so it cannot tell an absent field from a
     * present, empty one; isSetThumbnails can.
     */
    public int getThumbnailsSize() {
        return this.thumbnails == null ? 0 : this.thumbnails.size();
    }

    /**
     * Creates the list on the first add, which also makes the field present. For example, two
     * calls on a fresh object leave a two-element list, which write then sends as field 10.
     */
    public void addToThumbnails(EvernoteComponents elem) {
        if (this.thumbnails == null) {
            this.thumbnails = new ArrayList<>();
        }
        this.thumbnails.add(elem);
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isSetContentType() {
        return this.contentType != null;
    }

    public void setContentTypeIsSet(boolean value) {
        if (!value) {
            this.contentType = null;
        }
    }

    public List<String> getAuthors() {
        return this.authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public boolean isSetAuthors() {
        return this.authors != null;
    }

    public void setAuthorsIsSet(boolean value) {
        if (!value) {
            this.authors = null;
        }
    }

    public int getAuthorsSize() {
        return this.authors == null ? 0 : this.authors.size();
    }

    /**
     * Creates the list on the first add, just as addToThumbnails does, so adding makes authors
     * present.
     */
    public void addToAuthors(String elem) {
        if (this.authors == null) {
            this.authors = new ArrayList<>();
        }
        this.authors.add(elem);
    }

    public Contact getContact() {
        return this.contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public boolean isSetContact() {
        return this.contact != null;
    }

    public void setContactIsSet(boolean value) {
        if (!value) {
            this.contact = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Loops until a field header has type 0, the stop marker written by writeFieldStop. A
        // known id is read only when its type code matches the one declared above. Otherwise its
        // value is skipped, as with unknown ids, so the next header is read from the right place.
        // Fields absent from the stream keep their previous values.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.contentId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    // For example, a title that arrives with type code 10 is skipped, and any
                    // title held before stays unchanged.
                    if (field.type == 11) {
                        this.title = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.url = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == 11) {
                        this.sourceId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == 11) {
                        this.sourceUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.sourceFaviconUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == 11) {
                        this.sourceName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == 10) {
                        this.date = iprot.readI64();
                        // The flag must be set here because date is assigned directly, not through
                        // setDate.
                        __isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.teaser = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == 15) {
                        // The list header gives the element count. Each element is a new
                        // EvernoteComponents that reads its own struct from the stream. The result
                        // replaces any list held before rather than adding to it.
                        TList list = iprot.readListBegin();
                        this.thumbnails = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            EvernoteComponents elem = new EvernoteComponents();
                            elem.read(iprot);
                            this.thumbnails.add(elem);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == 11) {
                        this.contentType = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 12:
                    if (field.type == 15) {
                        TList list = iprot.readListBegin();
                        // Authors arrive as a count followed by that many strings. A count of 0
                        // gives an empty but present list, unlike an absent field, which leaves
                        // authors untouched.
                        this.authors = new ArrayList<>(list.size);
                        for (int i = 0; i < list.size; i++) {
                            String elem = iprot.readString();
                            this.authors.add(elem);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 13:
                    if (field.type == 12) {
                        // A new Contact is created on each read. Its read consumes exactly one
                        // nested struct, up to that struct's own stop marker, before this loop
                        // reads the next header.
                        this.contact = new Contact();
                        this.contact.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields are emitted in id order and only when present. The stop marker at the end is what
        // ends the loop in read.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetContentId()) {
            oprot.writeFieldBegin(CONTENTID_FIELD);
            oprot.writeString(this.contentId);
            oprot.writeFieldEnd();
        }
        if (isSetTitle()) {
            oprot.writeFieldBegin(TITLE_FIELD);
            oprot.writeString(this.title);
            oprot.writeFieldEnd();
        }
        if (isSetUrl()) {
            oprot.writeFieldBegin(URL_FIELD);
            oprot.writeString(this.url);
            oprot.writeFieldEnd();
        }
        if (isSetSourceId()) {
            oprot.writeFieldBegin(SOURCEID_FIELD);
            oprot.writeString(this.sourceId);
            oprot.writeFieldEnd();
        }
        if (isSetSourceUrl()) {
            oprot.writeFieldBegin(SOURCEURL_FIELD);
            oprot.writeString(this.sourceUrl);
            oprot.writeFieldEnd();
        }
        if (isSetSourceFaviconUrl()) {
            oprot.writeFieldBegin(SOURCEFAVICONURL_FIELD);
            oprot.writeString(this.sourceFaviconUrl);
            oprot.writeFieldEnd();
        }
        if (isSetSourceName()) {
            oprot.writeFieldBegin(SOURCENAME_FIELD);
            oprot.writeString(this.sourceName);
            oprot.writeFieldEnd();
        }
        if (isSetDate()) {
            oprot.writeFieldBegin(DATE_FIELD);
            oprot.writeI64(this.date);
            oprot.writeFieldEnd();
        }
        if (isSetTeaser()) {
            oprot.writeFieldBegin(TEASER_FIELD);
            oprot.writeString(this.teaser);
            oprot.writeFieldEnd();
        }
        if (isSetThumbnails()) {
            oprot.writeFieldBegin(THUMBNAILS_FIELD);
            // Element code 12 is the same struct code that CONTACT_FIELD uses, since each
            // thumbnail writes itself as a struct. The count comes from the live list size, so an
            // empty list writes a header with 0 elements and no bodies.
            oprot.writeListBegin(new TList((byte) 12, this.thumbnails.size()));
            for (EvernoteComponents elem : this.thumbnails) {
                elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetContentType()) {
            oprot.writeFieldBegin(CONTENTTYPE_FIELD);
            oprot.writeString(this.contentType);
            oprot.writeFieldEnd();
        }
        if (isSetAuthors()) {
            oprot.writeFieldBegin(AUTHORS_FIELD);
            // Element code 11 is the same code the string fields use, since each author is written
            // with writeString.
            oprot.writeListBegin(new TList((byte) 11, this.authors.size()));
            for (String elem : this.authors) {
                oprot.writeString(elem);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetContact()) {
            oprot.writeFieldBegin(CONTACT_FIELD);
            // Contact writes its own field headers and stop marker nested inside this field.
            this.contact.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RelatedContent)) {
            return false;
        }
        RelatedContent that = (RelatedContent) other;
        // Presence must agree before values are compared. Two unset fields count as equal, and an
        // unset field never equals a set one.
        if (isSetContentId() != that.isSetContentId() || (isSetContentId() && !(Objects.equals(this.contentId, that.contentId)))) {
            return false;
        }
        if (isSetTitle() != that.isSetTitle() || (isSetTitle() && !(Objects.equals(this.title, that.title)))) {
            return false;
        }
        if (isSetUrl() != that.isSetUrl() || (isSetUrl() && !(Objects.equals(this.url, that.url)))) {
            return false;
        }
        if (isSetSourceId() != that.isSetSourceId() || (isSetSourceId() && !(Objects.equals(this.sourceId, that.sourceId)))) {
            return false;
        }
        if (isSetSourceUrl() != that.isSetSourceUrl() || (isSetSourceUrl() && !(Objects.equals(this.sourceUrl, that.sourceUrl)))) {
            return false;
        }
        if (isSetSourceFaviconUrl() != that.isSetSourceFaviconUrl() || (isSetSourceFaviconUrl() && !(Objects.equals(this.sourceFaviconUrl, that.sourceFaviconUrl)))) {
            return false;
        }
        if (isSetSourceName() != that.isSetSourceName() || (isSetSourceName() && !(Objects.equals(this.sourceName, that.sourceName)))) {
            return false;
        }
        // date is compared only when both sides have it set, so any stale long behind a cleared
        // flag is ignored.
        if (isSetDate() != that.isSetDate() || (isSetDate() && !(this.date == that.date))) {
            return false;
        }
        if (isSetTeaser() != that.isSetTeaser() || (isSetTeaser() && !(Objects.equals(this.teaser, that.teaser)))) {
            return false;
        }
        // Lists compare with List.equals, element by element and in order, so the same thumbnails
        // in a different order are not equal.
        if (isSetThumbnails() != that.isSetThumbnails() || (isSetThumbnails() && !(Objects.equals(this.thumbnails, that.thumbnails)))) {
            return false;
        }
        if (isSetContentType() != that.isSetContentType() || (isSetContentType() && !(Objects.equals(this.contentType, that.contentType)))) {
            return false;
        }
        if (isSetAuthors() != that.isSetAuthors() || (isSetAuthors() && !(Objects.equals(this.authors, that.authors)))) {
            return false;
        }
        // The nested contact is compared through Contact's own equals.
        if (isSetContact() != that.isSetContact() || (isSetContact() && !(Objects.equals(this.contact, that.contact)))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // date is boxed only when set and is null otherwise, so a stale long left by
        // setDateIsSet(false) does not alter the hash, just as equals ignores it. The reference
        // fields hash directly, because unset means null; the lists and contact use their own
        // hashCode.
        return Objects.hash(contentId, title, url, sourceId, sourceUrl, sourceFaviconUrl, sourceName, isSetDate() ? Long.valueOf(date) : null, teaser, thumbnails, contentType, authors, contact);
    }
}
