/*
 * Exercises ImageViewLoader against a local HttpServer that serves one 40×20 PNG and counts
 * requests in hits, and against files and raw bytes. Recorder logs each callback as "fetched",
 * "cache" or "failed" followed by the cache key, which is the source plus an effect suffix such as
 * "-Crop10x10". Tests check both what the views show and the order of these outcomes. Some tests
 * let the loader's own threads run and poll with waitFor; others swap the executor for a list so
 * each task runs exactly when the test says.
 */
package cz.telsavan.imageviewloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import cz.telsavan.imageviewloader.effect.ScaleBitmapEffect;
import cz.telsavan.imageviewloader.fetcher.DataDecodeImageFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Native graphics make Bitmap really encode and decode pixels, so sizes such as 40×20 survive the
 * PNG round trip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    /**
     * Counts requests to /a.png; a load answered from either cache leaves it unchanged.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        byte[] png = png(40, 20);
        // Port 0 lets the system pick a free loopback port, and the URL is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a.png", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, png.length);
            exchange.getResponseBody().write(png);
            // Closing the exchange ends the response, so the loader's read completes.
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
    }

    @After
    public void stopServer() {
        // Stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void loadsUrlOffMainThreadThenServesRepeatFromMemoryPerEffect() throws Exception {
        ImageViewLoader loader = ImageViewLoader.createInstance();
        ScaleBitmapEffect crop = new ScaleBitmapEffect(10, 10, ScaleBitmapEffect.ScaleMode.Crop);
        ImageView first = new ImageView(context);
        loader.loadImageAtUrl(url, first, null, crop, recorder);
        // The fetch runs off the main thread, so right after the call the view is still empty.
        assertNull(first.getDrawable());
        waitFor(() -> first.getDrawable() != null);
        // Crop to 10×10 gives exactly 10×10 from a 40×20 source.
        assertEquals(10, bitmapOf(first).getWidth());
        assertEquals(10, bitmapOf(first).getHeight());

        // Same source and effect: answered at once from memory, the server is not asked again.
        ImageView second = new ImageView(context);
        loader.loadImageAtUrl(url, second, null, crop, recorder);
        // Both views hold the very same Bitmap object.
        assertSame(bitmapOf(first), bitmapOf(second));
        assertEquals(1, hits.get());

        // No effect: another cache entry, fetched anew at full size.
        ImageView plain = new ImageView(context);
        // With no effect the cache key is the bare URL, a separate entry, so the server is asked a
        // second time.
        loader.loadImageAtUrl(url, plain, null, null, recorder);
        waitFor(() -> plain.getDrawable() != null);
        assertEquals(40, bitmapOf(plain).getWidth());
        assertEquals(2, hits.get());
        assertEquals(Arrays.asList("fetched " + url + "-Crop10x10", "cache " + url + "-Crop10x10",
                "fetched " + url), recorder.events);
    }

    @Test
    public void servesFromFileCacheWhenMemoryCacheIsOff() throws Exception {
        File dir = new File(context.getCacheDir(), "images");
        ImageViewLoader loader = new ImageViewLoader(1, 0);
        loader.setFileCache(dir.getPath(), 1024 * 1024);
        ImageView first = new ImageView(context);
        loader.loadImageAtUrl(url, first);
        waitFor(() -> first.getDrawable() != null);
        // The file cache names each entry by its URL-encoded source; the file may be written after
        // the view shows, hence the wait.
        File cached = new File(dir, URLEncoder.encode(url, "UTF-8"));
        waitFor(cached::isFile);

        ImageView second = new ImageView(context);
        loader.loadImageAtUrl(url, second);
        waitFor(() -> second.getDrawable() != null);
        assertEquals(40, bitmapOf(second).getWidth());
        // Hits stays at 1, so the second image came from the file, not the server.
        assertEquals(1, hits.get());
    }

    @Test
    public void dropsResultForViewGivenAnotherImage() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        ImageViewLoader loader = ImageViewLoader.createInstance();
        // Tasks are queued here instead of run, so the test decides when each one executes.
        loader.setExecutor(tasks::add);
        File file = new File(context.getFilesDir(), "b.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(30, 30));
        }
        ImageView view = new ImageView(context);
        loader.loadImageFromRawData("raw", png(20, 20), view, null, null, recorder);
        // The raw-data task runs and posts its result, but that result isn't delivered until the
        // looper idles.
        tasks.get(0).run();
        // The view is given another source before that delivery, so the raw result must be
        // dropped: the view stays empty and no callback fires.
        loader.loadImageFile(file.getPath(), view, null, null, recorder);
        idle();
        assertNull(view.getDrawable());
        assertTrue(recorder.events.isEmpty());

        // The file task's result is delivered, since it matches the view's current source.
        tasks.get(1).run();
        idle();
        assertEquals(30, bitmapOf(view).getWidth());
        assertEquals(Arrays.asList("fetched " + file.getPath()), recorder.events);
        // The dropped result was not cached either.
        loader.loadImageFromRawData("raw", png(20, 20), new ImageView(context), null, null, recorder);
        // A third queued task shows the dropped bitmap never reached the memory cache.
        assertEquals(3, tasks.size());
    }

    @Test
    public void sameSourceAgainWhilePendingOrAfterAFailureIsFetchedAgain() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        ImageViewLoader loader = ImageViewLoader.createInstance();
        loader.setExecutor(tasks::add);
        ImageViewLoader.ImageViewAttributes attributes = new ImageViewLoader.ImageViewAttributes();
        attributes.loadPlaceholder = new ColorDrawable(Color.GRAY);
        attributes.failPlaceholder = new ColorDrawable(Color.BLACK);
        File file = new File(context.getFilesDir(), "later.png");
        ImageView view = new ImageView(context);
        // The file doesn't exist yet, so both loads fail.
        loader.loadImageFile(file.getPath(), view, attributes, null, recorder);
        // A second load of the same source while the first is still pending queues its own task
        // rather than joining the first.
        loader.loadImageFile(file.getPath(), view, attributes, null, recorder);
        // Runs a snapshot of the list, so tasks queued during the loop aren't picked up by it.
        new ArrayList<>(tasks).forEach(Runnable::run);
        idle();
        assertEquals(Arrays.asList("failed " + file.getPath(), "failed " + file.getPath()), recorder.events);

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(30, 30));
        }
        loader.loadImageFile(file.getPath(), view, attributes, null, recorder);
        // Index 2 is the task this new load queued, so the earlier failure wasn't cached.
        tasks.get(2).run();
        idle();
        assertEquals(30, bitmapOf(view).getWidth());
        assertEquals("fetched " + file.getPath(), recorder.events.get(2));
    }

    @Test
    public void loadsRawBytesIntoIImageView() throws Exception {
        // TestImageView stands in for an Android view through IImageView, so no ImageView is
        // involved.
        TestImageView target = new TestImageView();
        // DataDecodeImageFetcher decodes the given bytes. Fit into 10×10 keeps the 40:20 ratio,
        // which gives 10×5.
        ImageViewLoader.createInstance().loadImage("key", target, new DataDecodeImageFetcher(png(40, 20)), null,
                new ScaleBitmapEffect(10, 10, ScaleBitmapEffect.ScaleMode.Fit), recorder);
        waitFor(() -> target.bitmap != null);
        assertEquals(10, target.bitmap.getWidth());
        assertEquals(5, target.bitmap.getHeight());
        // The target's tag under imageViewTag holds the cache key.
        assertEquals("key-Fit10x10", target.getTag(R.id.imageViewTag));
        assertEquals(Arrays.asList("fetched key-Fit10x10"), recorder.events);
    }

    /**
     * Builds a solid red ARGB bitmap and compresses it to PNG; the quality argument has no effect
     * on lossless PNG.
     */
    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Assumes a bitmap was set, because the placeholders used here are ColorDrawables.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms intervals, about five seconds, idling each time so posted
        // results get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The final check turns a timeout into a test failure.
        assertTrue(done.getAsBoolean());
    }

    private static class TestImageView implements IImageView {
        final Map<Integer, String> tags = new HashMap<>();
        /**
         * volatile because the loader may set the bitmap on another thread while waitFor reads it
         * on the test thread.
         */
        volatile Bitmap bitmap;

        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setTag(int id, String tag) {
            tags.put(id, tag);
        }

        public Object getTag(int id) {
            return tags.get(id);
        }
    }

    private static class Recorder implements ImageViewLoader.ImageViewLoadCallbacks {
        /**
         * Callbacks may arrive from the loader's threads while the test reads the list, hence a
         * concurrent list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onImageViewLoaded(String key, String cacheKey, ImageView view, boolean fromCache) {
            // Both target kinds are logged in the same format, so the expected events don't depend
            // on which overload the loader calls.
            events.add((fromCache ? "cache " : "fetched ") + cacheKey);
        }

        public void onImageViewLoaded(String key, String cacheKey, IImageView view, boolean fromCache) {
            events.add((fromCache ? "cache " : "fetched ") + cacheKey);
        }

        public void onImageViewLoadFailed(String key, String cacheKey, ImageView view) {
            events.add("failed " + cacheKey);
        }

        public void onImageViewLoadFailed(String key, String cacheKey, IImageView view) {
            events.add("failed " + cacheKey);
        }
    }
}
