/*
 * Wraps the Universal Image Loader singleton. init configures it once, with a disk cache under
 * AppConfig.PATH_IMAGE and defaultOptions as the loader-wide default. The displayImage overloads
 * then load a URI into an ImageView with one DisplayImageOptions set. The int overload maps the
 * TYPE_* constants to option sets that differ in placeholder drawable, corner rounding, bitmap
 * config and downsampling. init must run before any displayImage call, because the loader cannot
 * display until it has a configuration, and defaultOptions stays null until then.
 */
package com.garnovo.yqp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garnovo.yqp.R;
import com.garnovo.yqp.config.AppConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public final class ImageLoaderUtil {

    /**
     * Every method here delegates to this one shared instance, so the configuration applied in
     * init holds for the whole app.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * These are the keys for displayImage(String, ImageView, int); each value from 1 to 10 selects
     * one option set.
     */
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_WITHOUT_ROUND = 2;
    public static final int TYPE_AVATAR = 3;
    public static final int TYPE_NO_LOAD_CACHE = 4;
    public static final int TYPE_GOODS = 5;
    public static final int TYPE_BRAND = 6;
    public static final int TYPE_AD = 7;
    public static final int TYPE_MAIN = 8;
    public static final int TYPE_RGB = 9;
    public static final int TYPE_LITILE = 10;

    /**
     * This is read only inside init, so a different pool size must be set before init runs.
     */
    public static int threadPoolSize = 10;

    /**
     * Each set except defaultOptions stays null until its TYPE_* constant is first requested.
     */
    public static DisplayImageOptions defaultOptions, squareOptions, avatarOptions, noLoadingImageOptions,
            goodsOptions, brandOptions, adOptions, mainOptions, rgbOptions, littleOptions;

    /**
     * defaultOptions is built here and is also the loader's default options. The overloads without a
     * type and any unknown type use it.
     */
    public static void init(Context context) {
        // Corner radius 10 px, the placeholder for the loading, empty-URI and failed states, and
        // caching in both memory and disk.
        defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.placeholder)
                .showImageForEmptyUri(R.mipmap.placeholder).showImageOnFail(R.mipmap.placeholder)
                .displayer(new RoundedBitmapDisplayer(10))
                .cacheInMemory(true).cacheOnDisk(true).build();

        File cacheFile = new File(AppConfig.PATH_IMAGE);
        // Thread priority 3 is below Java's normal priority of 5. LIFO order loads the most
        // recently requested image first, for example a row that has just scrolled into view. Disk
        // cache files are named by the MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(threadPoolSize)
                .diskCache(new UnlimitedDiskCache(cacheFile))// 不限制大小
                .memoryCache(new WeakMemoryCache())//强制内存回收
                .diskCacheSize(50 * 1024 * 1024)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheFileCount(100)
                .build();
        // The loader cannot display anything until this configuration has been applied.
        imageLoader.init(config);
    }

    public static void displayImage(String imgUrl, ImageView imageView) {
        // Relies on init having already assigned defaultOptions.
        imageLoader.displayImage(imgUrl, imageView, defaultOptions);
    }

    /**
     * The listener receives this request's started, complete, failed and cancelled callbacks from
     * the loader.
     */
    public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, defaultOptions, listener);
    }

    /**
     * Caller-supplied options bypass the TYPE_* sets entirely.
     */
    public static void displayImage(String imgUrl, ImageView imageView, DisplayImageOptions options) {
        imageLoader.displayImage(imgUrl, imageView, options);
    }

    /**
     * Every option set other than defaultOptions is built on the first request for its type and then
     * reused. Any unlisted type falls back to defaultOptions.
     */
    public static void displayImage(String imgUrl, ImageView imageView, int type) {

        switch (type) {

            case ImageLoaderUtil.TYPE_DEFAULT:
                imageLoader.displayImage(imgUrl, imageView, defaultOptions);
                break;
            case ImageLoaderUtil.TYPE_WITHOUT_ROUND:
                if (squareOptions == null) {
                    // Like defaultOptions but with corner radius 0 and IN_SAMPLE_INT, which
                    // subsamples by a whole-number factor derived from the target view size; for
                    // example, a 1200 px wide image for a 400 px wide view can decode at a third
                    // of its width.
                    squareOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.placeholder)
                            .showImageForEmptyUri(R.mipmap.placeholder).showImageOnFail(R.mipmap.placeholder)
                            .displayer(new RoundedBitmapDisplayer(0))
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .cacheInMemory(true).cacheOnDisk(true).build();
                }
                imageLoader.displayImage(imgUrl, imageView, squareOptions);
                break;
            case ImageLoaderUtil.TYPE_AVATAR:
                if (avatarOptions == null) {
                    // Uses the avatar drawable for the loading, empty and failed states, with
                    // square corners.
                    avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.avatar_default)
                            .showImageForEmptyUri(R.mipmap.avatar_default).showImageOnFail(R.mipmap.avatar_default)
                            .displayer(new RoundedBitmapDisplayer(0)).cacheInMemory(true).cacheOnDisk(true).build();
                }
                imageLoader.displayImage(imgUrl, imageView, avatarOptions);
                break;

            case ImageLoaderUtil.TYPE_NO_LOAD_CACHE:
                if (noLoadingImageOptions == null) {
                    // With no loading image the view keeps its previous content while the request
                    // runs, and SimpleBitmapDisplayer shows the bitmap without rounding.
                    noLoadingImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.avatar_default)
                            .showImageOnFail(R.mipmap.avatar_default).displayer(new SimpleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).build();
                }
                imageLoader.displayImage(imgUrl, imageView, noLoadingImageOptions);
                break;

            case ImageLoaderUtil.TYPE_GOODS:
                if (goodsOptions == null) {
                    // Rounded like defaultOptions but with no loading placeholder.
                    goodsOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.placeholder)
                            .displayer(new RoundedBitmapDisplayer(10))
                            .showImageOnFail(R.mipmap.placeholder).cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                }
                imageLoader.displayImage(imgUrl, imageView, goodsOptions);
                break;

            case ImageLoaderUtil.TYPE_BRAND:
                if (brandOptions == null) {
                    // No placeholders or displayer are set, so nothing is shown while loading and
                    // the library's default displayer draws the result.
                    brandOptions = new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true)
                            .build();
                }
                imageLoader.displayImage(imgUrl, imageView, brandOptions);

                break;

            case ImageLoaderUtil.TYPE_AD:
                if (adOptions == null) {
                    // The banner drawable appears only for an empty or failed URI, never during
                    // loading.
                    adOptions = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.mipmap.icon_fg_main_banner4)
                            .showImageOnFail(R.mipmap.icon_fg_main_banner4).cacheInMemory(true).cacheOnDisk(true)
                            .build();
                }
                imageLoader.displayImage(imgUrl, imageView, adOptions);

                break;
            case ImageLoaderUtil.TYPE_MAIN:
                if (mainOptions == null) {
                    // Uses the white shape drawable for all three states; cacheOnDisc is the
                    // library's older spelling of cacheOnDisk.
                    mainOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.shape_bg_white)
                            .showImageForEmptyUri(R.drawable.shape_bg_white)
                            .showImageOnFail(R.drawable.shape_bg_white)
                            .cacheInMemory(true).cacheOnDisc(true).build();
                }
                imageLoader.displayImage(imgUrl, imageView, mainOptions);
                break;

            case ImageLoaderUtil.TYPE_RGB:
                if (rgbOptions == null) {
                    // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha
                    // channel, so a 1000×1000 bitmap takes about 2 MB instead of 4 MB.
                    rgbOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.placeholder)
                            .showImageForEmptyUri(R.mipmap.placeholder)
                            .showImageOnFail(R.mipmap.placeholder)
                            .displayer(new RoundedBitmapDisplayer(0))
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .cacheInMemory(true).cacheOnDisk(true).build();
                }
                imageLoader.displayImage(imgUrl, imageView, rgbOptions);

                break;
            case ImageLoaderUtil.TYPE_LITILE:
                if (littleOptions == null) {
                    // Uses the white placeholders of mainOptions together with the RGB_565 and
                    // whole-number subsampling of rgbOptions, without rounding.
                    littleOptions = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.shape_bg_white)
                            .showImageForEmptyUri(R.drawable.shape_bg_white)
                            .showImageOnFail(R.drawable.shape_bg_white)
                            .cacheInMemory(true).cacheOnDisk(true)

                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .build();
                }
                imageLoader.displayImage(imgUrl, imageView, littleOptions);
                break;
            default:
                imageLoader.displayImage(imgUrl, imageView, defaultOptions);
                break;
        }
    }
}
