/*
 * Item-click handler for the single-pick album screen: one tap ends the picker and returns the
 * tapped file to the caller.
 */
package app.album.callback;

import android.content.Intent;
import android.view.View;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.SelectSingleAlbumActivity;

import java.util.ArrayList;

import listener.AlbumItemListener;

public final class SingleAlbumPicker implements AlbumItemListener {
    public final SelectSingleAlbumActivity activity;

    public SingleAlbumPicker(SelectSingleAlbumActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemClick(View view, int i2, AlbumFile albumFile) {
        // Return the tapped file as the only checked item and close the picker.
        Intent intent = new Intent();
        // The single file still goes into a list because the result extra is written as a
        // parcelable array list.
        ArrayList checked = new ArrayList<>();
        checked.add(albumFile);
        intent.putParcelableArrayListExtra("EXTRA_CHECKED_IMAGES", checked);
        // -1 is Activity.RESULT_OK. The result must be set before finish() for the caller to
        // receive it.
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
