/*
 * Feeds the single-picture album screen one folder holding a JPEG under a directory whose name
 * begins with "gif" and an upper-case .GIF file. It checks that onAlbumDataLoaded removes only the
 * GIF, so the filter goes by file type regardless of case rather than by any "gif" text in the
 * path.
 */
package com.obnevio.album.ui;

import static org.junit.Assert.assertEquals;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** The single-picture album (the skin picker's) leaves out animated GIFs and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class SelectSingleAlbumTest {

    @Test
    public void aPhotoInAFolderNamedGiftsIsOfferedAndAnUpperCaseGifIsNot() {
        SelectSingleAlbumActivity album = Robolectric.buildActivity(SelectSingleAlbumActivity.class).setup().get();
        AlbumFolder all = new AlbumFolder();
        for (String path : new String[]{"/storage/emulated/0/Pictures/gifts/cake.jpg", "/storage/emulated/0/Download/PARTY.GIF"}) {
            AlbumFile file = new AlbumFile();
            file.setFilePath(path);
            all.addFile(file);
        }
        // The folder list is a mutable ArrayList and the same folder object is inspected
        // afterwards, so the filtering must have changed that folder's file list in place.
        album.onAlbumDataLoaded(new ArrayList<>(Collections.singletonList(all)), null);
        assertEquals(1, all.getFiles().size());
        assertEquals("/storage/emulated/0/Pictures/gifts/cake.jpg", all.getFiles().get(0).getPath());
    }
}
