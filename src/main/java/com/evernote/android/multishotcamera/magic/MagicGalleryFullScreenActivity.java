/*
 * Shows the gallery images full screen in a swipeable pager and returns the page the user left on.
 * Each page is an ItemFragment that reads its image from the shared image container by position
 * and shows a cached or tray-sized bitmap at once. Unless the cached bitmap is already full
 * resolution, the page then loads the full bitmap and swaps it in. Back returns the current pager
 * index as RESULT_POSITION with RESULT_OK. A page transformer shifts the image for a parallax
 * effect when the device reports parallax support.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.obnevio.eldaren.R;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.PermissionManager;

import device.DeviceInfo;
import imaging.ImageSize;
import uk.co.senab.photoview.PhotoViewAttacher;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class MagicGalleryFullScreenActivity extends AppCompatActivity {
    private static final String EXTRA_POSITION = "EXTRA_POSITION";

    public static final String RESULT_POSITION = "RESULT_POSITION";

    private MagicImageContainer mImageContainer;
    private ViewPager mViewPager;

    public static Intent create(Context context, int position) {
        return new Intent(context, MagicGalleryFullScreenActivity.class).putExtra(EXTRA_POSITION, position);
    }

    /**
     * Example: opened at position 2 and swiped forward twice, the result carries 4.
     */
    private void exit() {
        final Intent intent = new Intent();
        intent.putExtra(RESULT_POSITION, mViewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, which may restore pager fragments whose onCreate reads
        // images from MagicImageContainer.instance().
        mImageContainer = MagicImageContainer.create(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.amsc_activity_magic_gallery_full_screen);

        final Window window = getWindow();
        // Translucent status and navigation bars let the images extend under both system bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        MyViewPagerAdapter adapter = new MyViewPagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.amsc_viewPager);
        mViewPager.setAdapter(adapter);
        mViewPager.setPageMargin(ViewUtil.dpToPixels(this, 16.0f));
        mViewPager.setPageTransformer(false, new ParallelPageTransformer(R.id.amsc_imageView, DeviceInfo.isParallaxCapable(this)));

        // Only on a fresh start; after recreation the pager restores its own current page.
        if (savedInstanceState == null) {
            mViewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Permission results go to the permission manager before the default handling.
        PermissionManager.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        public MyViewPagerAdapter() {
            // Only the visible page fragment is resumed; neighbouring pages the adapter keeps
            // alive stay started.
            super(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return ItemFragment.create(position);
        }

        @Override
        public int getCount() {
            // Uses the same false flag as ItemFragment's getImage, so the page count and page
            // positions refer to the same image list.
            return mImageContainer.getSize(false);
        }
    }

    public static class ItemFragment extends Fragment {
        private static final String EXTRA_POSITION = "EXTRA_POSITION";

        private MagicImage mImage;
        /**
         * The shared bitmap cache, fetched once in the constructor.
         */
        private final BitmapCache<MagicCacheKey, MagicImage> mCache;
        private Disposable mLoadDisposable;

        public ItemFragment() {
            mCache = MagicBitmapCache.instance().getCache();
        }

        public static ItemFragment create(int position) {
            final Bundle arguments = new Bundle();
            arguments.putInt(EXTRA_POSITION, position);

            ItemFragment fragment = new ItemFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A missing position key falls back to 0.
            final int position = getArguments().getInt(EXTRA_POSITION, 0);
            mImage = MagicImageContainer.instance().getImage(position, false);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.amsc_fragment_magic_gallery_full_screen_item, container, false);
        }

        @Override
        public void onDestroyView() {
            // Stops a pending full-size load so its callback cannot set a bitmap on the torn-down
            // view. The field is nulled so a second teardown does not dispose again.
            if (mLoadDisposable != null) {
                mLoadDisposable.dispose();
                mLoadDisposable = null;
            }
            super.onDestroyView();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            final ImageView imageView = view.findViewById(R.id.amsc_imageView);

            final ImageSize originalSize = mCache.getOriginalSize(mImage);

            // Decides whether a full-resolution load is needed. With no cached bitmap, the
            // tray-sized one is shown and a reload follows; a cached bitmap at least as large as
            // the original in both dimensions skips the reload. With an original of 3000x4000, a
            // cached 750x1000 bitmap triggers the load and a 3000x4000 one does not.
            boolean refresh = true;

            Bitmap bitmap = mCache.getCachedBitmap(mImage);
            if (bitmap == null) {
                bitmap = mCache.getBitmap(MagicCacheKey.fromTray(mImage), true);
            } else if (bitmap.getWidth() >= originalSize.getWidth() && bitmap.getHeight() >= originalSize.getHeight()) {
                // the cached bitmap already has the full resolution
                refresh = false;
            }

            // The tray bitmap can also be null, which leaves the view empty until the load
            // finishes.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

            // Adds pinch-zoom and pan to the image view. update() runs after the bitmap swap so
            // the attacher fits the new image.
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);

            // Load errors go to RxJava's missing-error handler, and completion does nothing.
            if (refresh) {
                mLoadDisposable = mCache.loadBitmap(mImage)
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                                photoViewAttacher.update();
                            }
                        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION);
            }
        }
    }

    public static class HackyViewPager extends ViewPager {
        public HackyViewPager(Context context) {
            super(context);
        }

        public HackyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // An IllegalArgumentException from the pager's touch handling is swallowed and
            // reported as not intercepted, so the gesture stays with the child view.
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
    }

    private static class ParallelPageTransformer implements ViewPager.PageTransformer {

        @IdRes
        private int mId;
        private float mMultiplier;

        public ParallelPageTransformer(@IdRes int id, boolean rtl) {
            mId = id;
            // A false flag gives a multiplier of 0, which turns the shift off.
            mMultiplier = rtl ? 0.5f : .0f;
        }

        @Override
        public void transformPage(View page, float position) {
            View view = page.findViewById(mId);
            // Only pages partly on screen, with position strictly between -1 and 1, are shifted by
            // minus position times image width times the multiplier. With width 1000, position 0.5
            // and multiplier 0.5, the image moves by -250 px.
            if (view != null && position > -1 && position < 1) {
                view.setTranslationX(-(position * view.getWidth() * mMultiplier));
            }
        }
    }
}
