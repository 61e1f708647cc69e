/*
 * Plain fields with getters and setters, flattened to a Parcel and rebuilt from it through
 * CREATOR.
 */
package com.obnevio.ocr.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image sent for text recognition: its path, a thumbnail, the recognised text and the state
 * ({@code type}: 0 not recognised yet, 1 recognised, 2 failed, 3 no text found), and whether the
 * user selected it.
 */
public class OcrImage implements Parcelable {
  private String imagePath;
  private Bitmap thumbnail;
  private String text;
  private int type;
  private boolean selected;

  public String getImagePath() {
    return imagePath;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public Bitmap getThumbnail() {
    return thumbnail;
  }

  public void setThumbnail(Bitmap thumbnail) {
    this.thumbnail = thumbnail;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public OcrImage() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them; changing one side without the
   * other shifts every later field.
   */
  protected OcrImage(Parcel in) {
    imagePath = in.readString();
    // The thumbnail travels as a Parcelable and may be null.
    thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    text = in.readString();
    type = in.readInt();
    // selected is stored as one byte, 1 for true and 0 for false.
    selected = in.readByte() != 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(imagePath);
    dest.writeParcelable(thumbnail, flags);
    dest.writeString(text);
    dest.writeInt(type);
    dest.writeByte((byte) (selected ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * CREATOR is the static field Android looks up to rebuild an OcrImage from a Parcel; newArray
   * serves arrays of them.
   */
  public static final Creator<OcrImage> CREATOR = new Creator<OcrImage>() {
    @Override
    public OcrImage createFromParcel(Parcel in) {
      return new OcrImage(in);
    }

    @Override
    public OcrImage[] newArray(int size) {
      return new OcrImage[size];
    }
  };
}
