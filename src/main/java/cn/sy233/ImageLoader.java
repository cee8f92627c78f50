package cn.sy233;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads images from URLs into ImageViews on a fixed number of threads. With LIFO the newest request
 * runs first, so the rows on screen load before ones scrolled away.
 */
public class ImageLoader {
    public enum LoadOrder { FIFO, LIFO }

    private static ImageLoader instance;
    private final LoadOrder order;
    private final ExecutorService executor;
    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();
    private final LruCache<String, Bitmap> cache = new LruCache<>(20);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, LoadOrder order) {
        this.order = order;
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public static synchronized ImageLoader getInstance(int threadCount, LoadOrder order) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, order);
        }
        return instance;
    }

    /**
     * The view shows the image only if it still wants this url when the image arrives.
     */
    public void loadImage(final String url, final ImageView view, final boolean useCache) {
        view.setTag(url);
        Bitmap cached = useCache ? cache.get(url) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        return;
                    }
                    if (useCache) {
                        cache.put(url, bitmap);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.log("image " + url, e);
                }
            }
        };
        if (order == LoadOrder.LIFO) {
            tasks.addFirst(task);
        } else {
            tasks.addLast(task);
        }
        // One pull per request: each pull runs whichever task is at the head at that moment.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next = tasks.pollFirst();
                if (next != null) {
                    next.run();
                }
            }
        });
    }
}
