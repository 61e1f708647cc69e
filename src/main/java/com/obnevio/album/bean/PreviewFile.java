/*
 * Carries the preview's data in one Parcelable so it can travel inside an Intent or Bundle. Copies
 * read back from the parcel still match the album's files through AlbumFile.equals. The setters
 * turn a null list into an empty one, so lists set through them are never null.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the preview screen pages through: the files shown, the files checked (the selection,
 * edited by the preview and handed back), the page to open at and the most files one may check.
 */
public class PreviewFile implements Parcelable {
  private ArrayList<AlbumFile> files = new ArrayList<>();
  private ArrayList<AlbumFile> checkedFiles = new ArrayList<>();
  private int position;
  private int maxCount;

  public PreviewFile() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them, and changing one order
   * without the other misreads every field after it.
   */
  protected PreviewFile(Parcel in) {
    files = in.createTypedArrayList(AlbumFile.CREATOR);
    checkedFiles = in.createTypedArrayList(AlbumFile.CREATOR);
    position = in.readInt();
    maxCount = in.readInt();
  }

  /**
   * Returns the live list, so changes made through it stay in this object.
   */
  public ArrayList<AlbumFile> getFiles() {
    return files;
  }

  public void setAllFiles(ArrayList<AlbumFile> files) {
    this.files = files != null ? files : new ArrayList<>();
  }

  public ArrayList<AlbumFile> getCheckedFiles() {
    return checkedFiles;
  }

  /**
   * The same list as getCheckedFiles.
   */
  public ArrayList<AlbumFile> getSelectedFiles() {
    return checkedFiles;
  }

  public void setCheckedFiles(ArrayList<AlbumFile> checkedFiles) {
    this.checkedFiles = checkedFiles != null ? checkedFiles : new ArrayList<>();
  }

  public int getPosition() {
    return position;
  }

  /**
   * An index into files, stored without a range check.
   */
  public void setPosition(int position) {
    this.position = position;
  }

  public int getMaxCount() {
    return maxCount;
  }

  public void setMaxCount(int maxCount) {
    // Stored as given, and nothing in this class limits the size of checkedFiles by it.
    this.maxCount = maxCount;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(files);
    dest.writeTypedList(checkedFiles);
    dest.writeInt(position);
    dest.writeInt(maxCount);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * createTypedArrayList uses AlbumFile.CREATOR in the same way to rebuild each element.
   */
  public static final Creator<PreviewFile> CREATOR = new Creator<PreviewFile>() {
    @Override
    public PreviewFile createFromParcel(Parcel in) {
      return new PreviewFile(in);
    }

    @Override
    public PreviewFile[] newArray(int size) {
      return new PreviewFile[size];
    }
  };
}
