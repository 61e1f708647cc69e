package com.obnevio.album.bean;

import java.util.ArrayList;

/** A folder of the album (a media bucket): its name and its image files, newest first. */
public class AlbumFolder {
  private String name;
  private final ArrayList<AlbumFile> files = new ArrayList<>();
  private boolean selected;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ArrayList<AlbumFile> getFiles() {
    return files;
  }

  public ArrayList<AlbumFile> getAlbumFiles() {
    return files;
  }

  public void addFile(AlbumFile file) {
    files.add(file);
  }

  public void addAlbumFile(int index, AlbumFile file) {
    files.add(index, file);
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
