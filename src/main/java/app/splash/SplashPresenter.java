/*
 * Coordinates the splash for the home screen. It picks a layout mode from the device shape, loads
 * the splash bitmap off the main thread and hands it to the listener on the main thread. It also
 * forwards refresh requests to SplashModel. The bitmap is cached in the presenter after the first
 * load, and clearing the listener makes a late result get dropped.
 */
package app.splash;

import android.graphics.Bitmap;

import com.evernote.ui.HomeActivity;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.TabletUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import logging.TaggedLogger;
import splash.SplashListener;

import java.util.concurrent.Callable;

public class SplashPresenter {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(SplashPresenter.class);

    public static boolean enabled = false;

    private SplashModel model = new SplashModel();
    private SplashListener listener;
    private Bitmap bitmap;

    /**
     * Takes the value 0, 1 or 2, which selects the l, xl or xxl image key in
     * SplashModel.requestSplash.
     */
    public int layoutMode;

    public SplashPresenter() {
        if (TabletUtils.isTablet()) {
            layoutMode = 2;
        } else if (ScreenUtils.getWindowWidth() / ScreenUtils.getScreenHeight() < 0.51f) {
            layoutMode = 1;
        } else {
            layoutMode = 0;
        }
    }


    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * 在splash页面做展示之前加载资源到内存
     */
    public void loadBitmap() {
        Single<Bitmap> single = new SingleFromCallable<>(
                new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        // Only a call that finds the field null reaches SplashModel. Later calls
                        // reuse the cached bitmap and skip getSplashBitmap's preference writes.
                        if (bitmap == null) {
                            long startTime = System.currentTimeMillis();
                            int mode = layoutMode;
                            bitmap = model.getSplashBitmap();
                            LOG.infoWithThrowable(new StringBuilder("splash_time 加载图片时间 ").append(System.currentTimeMillis() - startTime).toString(), null);
                        }
                        return bitmap;
                    }
                }
        );

        RxJavaPlugins.onAssembly(single)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Exception {
                                // A null bitmap or a cleared listener drops the result. A set
                                // listener must be a HomeActivity because of the cast.
                                if (bitmap != null) {
                                    if (listener != null) {
                                        ((HomeActivity) listener).showSplashBitmap(bitmap);
                                    }
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Load failures are only logged, and nothing reaches the listener.
                                LOG.errorWithThrowable(throwable.getMessage(), null);
                            }
                        }
                );
    }

    /**
     * 请求服务器接口，获取图片素材
     */
    public void requestSplash() {
        // Passes the mode computed in the constructor.
        model.requestSplash(layoutMode);
    }
}
