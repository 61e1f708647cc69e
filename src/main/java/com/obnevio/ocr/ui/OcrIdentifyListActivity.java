/*
 * Fills a multiple-choice list from OcrController callbacks: onImageReady appends an image,
 * onImageResult swaps in the recognised one, and refresh rebuilds the rows from images each time.
 * Row positions match indexes in images, so the list's check state is read by index when
 * submitting. The controller is created in onCreate and released in onDestroy.
 */
package com.obnevio.ocr.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evernote.util.ToastUtils;
import com.obnevio.base.BaseActivity;
import com.obnevio.eldaren.R;
import com.obnevio.ocr.bean.OcrImage;

import java.util.ArrayList;
import java.util.List;

import app.ocr.OcrManager;
import ocr.OcrController;
import ocr.OcrResultCallback;

/**
 * Lists the images OcrManager passes (EXTRA_OCR_IMGS, image paths) with the text recognised in
 * each; the checked ones are handed back to OcrManager.submitOcrImages.
 */
public class OcrIdentifyListActivity extends BaseActivity implements OcrResultCallback {

    /**
     * Index i here is row i of the list view; the shown code only appends or replaces entries and
     * never removes them, which keeps the two aligned.
     */
    private final List<OcrImage> images = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private OcrController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_identify_list);
        listView = findViewById(R.id.ocr_identify_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        findViewById(R.id.ocr_identify_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        ArrayList<String> paths = getIntent().getStringArrayListExtra("EXTRA_OCR_IMGS");
        controller = new OcrController(this);
        // Without the extra no image is loaded and the list stays empty; every path is loaded
        // before recognition of the whole list starts.
        if (paths != null) {
            for (String path : paths) {
                controller.loadImage(path);
            }
            controller.recognizeAll(paths);
        }
    }

    @Override
    public void onImageReady(OcrImage image) {
        images.add(image);
        refresh();
    }

    @Override
    public void onImageResult(int code, String imagePath, OcrImage ocrImage) {
        // Results are applied on the UI thread, since they touch the list view and adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < images.size(); i++) {
                    // Every entry with this path is replaced, and a result for a path not in the
                    // list yet changes nothing.
                    if (images.get(i).getImagePath().equals(imagePath)) {
                        images.set(i, ocrImage);
                        // A recognised image is checked; a failed one (type 2) is left unchecked.
                        listView.setItemChecked(i, ocrImage.getType() == 1);
                    }
                }
                refresh();
            }
        });
    }

    /** Each row shows the recognised text, or the image path while it has none. */
    private void refresh() {
        // Rows are rebuilt in full, and check marks stay because the list view keeps them by
        // position.
        adapter.clear();
        for (OcrImage image : images) {
            adapter.add(image.getText() != null ? image.getText() : image.getImagePath());
        }
        adapter.notifyDataSetChanged();
    }

    private void submit() {
        ArrayList<OcrImage> selected = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            OcrImage image = images.get(i);
            // Each image's selected flag is overwritten from its row, so unchecked images are
            // reset to false.
            image.setSelected(listView.isItemChecked(i));
            if (image.isSelected()) {
                selected.add(image);
            }
        }
        // If nothing is checked, a toast asks for one item and the screen stays open.
        if (selected.isEmpty()) {
            ToastUtils.showLong(R.string.ocr_toast_please_select_one_item);
            return;
        }
        OcrManager.getInstance().submitOcrImages(selected);
        // With a result callback OcrManager finishes this screen itself; after an upload it is closed here.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        controller.release();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "OcrIdentifyListActivity";
    }
}
