package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One image of the album: its content URI, file path, MIME type and size, and whether the user
 * checked it. Two files are equal when they point at the same URI and path, so a selection that
 * went through an Intent (and came back as copies) still matches the album's files.
 */
public class AlbumFile implements Parcelable {
  private String uri;
  private String filePath;
  private String mimeType;
  private long size;
  private boolean checked;

  public AlbumFile() {
  }

  protected AlbumFile(Parcel in) {
    uri = in.readString();
    filePath = in.readString();
    mimeType = in.readString();
    size = in.readLong();
    checked = in.readByte() != 0;
  }

  public String getUri() {
    return uri;
  }

  public String getUriString() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getPath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  /** The same flag as {@link #isChecked()}: the preview screen calls it "selected". */
  public boolean isSelected() {
    return checked;
  }

  public void setSelected(boolean selected) {
    this.checked = selected;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AlbumFile)) return false;
    AlbumFile other = (AlbumFile) o;
    return Objects.equals(uri, other.uri) && Objects.equals(filePath, other.filePath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(uri, filePath);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(uri);
    dest.writeString(filePath);
    dest.writeString(mimeType);
    dest.writeLong(size);
    dest.writeByte((byte) (checked ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
    @Override
    public AlbumFile createFromParcel(Parcel in) {
      return new AlbumFile(in);
    }

    @Override
    public AlbumFile[] newArray(int size) {
      return new AlbumFile[size];
    }
  };
}
