/*
 * Application subclass that publishes itself through a static field, hands out one lazily created
 * analytics tracker, and sets up app-wide services at startup. In onCreate it first starts Fabric
 * with crash reporting and a Twitter kit. It then configures four separate image loaders in a
 * fixed order. All four loaders cache on disk in the same directory from
 * StorageUtils.getCacheDirectory. They differ only in thread count, thread priority, memory cache
 * size, disk cache size and file count.
 */
package talnenix.howto.diy.crafts;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import talnenix.howto.diy.crafts.util.view.image.loaders.CoversImageLoader;
import talnenix.howto.diy.crafts.util.view.image.loaders.ThumbsImageLoader;
import talnenix.howto.diy.crafts.util.view.image.loaders.UsersImageLoader;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class TalneNixApplication extends MultiDexApplication {

    /**
     * Assigned in the constructor, so getInstance returns null only before the platform has
     * constructed the application object.
     */
    protected static TalneNixApplication instancia;
    private Tracker mTracker;

    public TalneNixApplication() {
        instancia = this;
    }

    public static TalneNixApplication getInstance() {
        return instancia;
    }

    /**
     * Synchronized so that concurrent first callers cannot each build a tracker; the first call
     * creates it from R.xml.global_tracker and later calls return the same one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The consumer key and secret come from string resources and go straight into the Twitter
        // kit registered below.
        TwitterAuthConfig authConfig =  new TwitterAuthConfig(getString(R.string.twitter_consumerkey), getString(R.string.twitter_consumersecret));
        Fabric.with(this, new Crashlytics(), new Twitter(authConfig));

        // Each initializer builds its own configuration and passes it to a different loader, so
        // the four caches and thread pools are configured independently.
        initializeStepsImageLoader();
        initializeCoversImageLoader();
        initializeUsersImageLoader();
        initializeThumbsImageLoader();

    }

    /**
     * Configures the loader for step images: 5 threads at Thread.MAX_PRIORITY, a 2 MB LRU memory
     * cache, a 50 MB / 100-file disk cache, a 10 s connect timeout and a 30 s read timeout.
     */
    private void initializeStepsImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // 2 * 1024 * 1024 = 2,097,152 bytes; the same value sizes both the LruMemoryCache and
        // memoryCacheSize so the two settings agree.
        int memoryCacheSize = 2 * 1024 * 1024;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(Thread.MAX_PRIORITY)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .memoryCacheSize(memoryCacheSize)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this, 10 * 1000,30 * 1000))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
                // This configuration goes to the library's global ImageLoader, which serves step
                // images.
                ImageLoader.getInstance().init(config);
    }

    /**
     * Covers get the largest setup: 8 threads at normal priority, a 3 MB memory cache and room for
     * 150 files on disk.
     */
    private void initializeCoversImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        int memoryCacheSize = 3 * 1024 * 1024;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(8)
                .threadPriority(Thread.NORM_PRIORITY)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .memoryCacheSize(memoryCacheSize)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(150)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this, 10 * 1000,30 * 1000))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        CoversImageLoader.getInstance().init(config);
    }

    /**
     * Same as the covers loader except for a 2 MB memory cache, 100 files and priority
     * NORM_PRIORITY - 1 (4), one step below the other normal-priority pools.
     */
    private void initializeUsersImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        int memoryCacheSize = 2 * 1024 * 1024;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(8)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .memoryCacheSize(memoryCacheSize)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this, 10 * 1000,30 * 1000))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        UsersImageLoader.getInstance().init(config);
    }

    /**
     * Thumbnails use 8 normal-priority threads and a smaller 10 MB disk cap with 100 files.
     */
    private void initializeThumbsImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        int memoryCacheSize = 2 * 1024 * 1024;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(8)
                .threadPriority(Thread.NORM_PRIORITY)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .memoryCacheSize(memoryCacheSize)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(10 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this, 10 * 1000,30 * 1000))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        ThumbsImageLoader.getInstance().init(config);
    }
}
