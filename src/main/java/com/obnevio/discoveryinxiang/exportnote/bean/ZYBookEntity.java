/*
 * Gson-mapped book with an author, id, name and two lists of ZYBaseEntity entries. equals and
 * hashCode use only bookId and handle null, so two records for the same book are equal whatever
 * their names or lists contain. Two records with a null bookId are also equal. toString is the
 * inherited default.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ZYBookEntity {
    @SerializedName("annotateList")
    private List<ZYBaseEntity> annotateList;
    @SerializedName("author")
    private String author;
    @SerializedName("bookId")
    private String bookId;
    @SerializedName("bookName")
    private String bookName;

    /**
     * Returns the stored list rather than a copy. It is null when the JSON lacked annotateList.
     */
    public List<ZYBaseEntity> getAnnotateList() {
        return annotateList;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public List<ZYBaseEntity> getLineList() {
        return lineList;
    }

    /**
     * Declared after its getter. Field order has no effect on Gson mapping.
     */
    @SerializedName("lineList")
    private List<ZYBaseEntity> lineList;

    public void setAnnotateList(List<ZYBaseEntity> annotateList) {
        this.annotateList = annotateList;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setLineList(List<ZYBaseEntity> lineList) {
        this.lineList = lineList;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        //如果对象相同，直接返回true
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZYBookEntity)) {
            return false;
        }
        ZYBookEntity objB = (ZYBookEntity) obj;
        // Example: two books with bookId "b1" but different bookName values compare equal.
        return bookId == null ? objB.bookId == null : bookId.equals(objB.bookId);

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which fits equals treating all null ids as equal.
        return bookId == null ? 0 : bookId.hashCode();
    }
}
