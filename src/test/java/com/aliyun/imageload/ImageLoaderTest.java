/*
 * Tests the image loading used by the app's cards, and the lower-level loader, against a local
 * HTTP server. The first test starts the app so that the cards' IImageLoader is registered. It
 * then loads one PNG three ways: from the network, from memory and as a 404, checking the decoded
 * size, the disk copy and the number of downloads. The second test checks how a load from a worker
 * thread treats the caller's param. The third test drives TotalSizeLimitedDiscCache's deletions
 * through file sizes and use order. The load helper idles the main looper so callbacks posted
 * there can run.
 */
package com.aliyun.imageload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.ailabs.tv.AsrSDK.MainApplication;
import com.aliyun.imageload.cache.ImageCacheManager;
import com.aliyun.imageload.cache.disk.impl.TotalSizeLimitedDiscCache;
import com.aliyun.imageload.entity.LoadResult;
import com.aliyun.imageload.utils.Md5FileNameGenerator;
import com.sun.net.httpserver.HttpServer;
import com.yunos.tv.alitvasr.AsrTestHost;
import com.yunos.tv.baseui.ImageLoader.ImageLoadParamCommon;
import com.yunos.tv.baseui.ImageLoader.ImageLoaderComponent;
import com.yunos.tv.baseui.ImageLoader.Interfaces.IImageLoader;
import com.yunos.tv.baseui.ImageLoader.Interfaces.IImageLoaderListener;
import com.yunos.tv.baseui.ImageLoader.LoadResultUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication.class) // the app's start short of the agent's MyApplication
public class ImageLoaderTest {
    /**
     * Only the first test starts the server; tearDown stops it at once, so the port is freed even
     * after a failure.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** A card's picture is downloaded, decoded to the asked size, kept on disk, then served from memory. */
    @Test
    public void cardPictureIsDownloadedCachedAndServedFromMemory() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400x200 source; the loads ask for 100x50, the same 2:1 ratio, so the decoded bitmap is
        // expected at exactly that size.
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/card.png");
            // hits counts only served pictures, which means the number of downloads of card.png.
            if (found) hits.incrementAndGet();
            // In HttpServer, a length of -1 means no body, so the 404 is sent empty.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream os = exchange.getResponseBody()) {
                if (found) os.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/card.png";
        AsrTestHost.start().finish(); // the app's start registers the cards' image loader
        IImageLoader cards = ImageLoaderComponent.getInstance().getmImageLoader();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        Card first = load(cards, view, url);
        assertEquals(100, first.bitmap.getWidth());
        assertEquals(50, first.bitmap.getHeight());
        // The disk cache names each file by the MD5 name of its URL. The file holds the downloaded
        // bytes as they came, not the 100x50 decode, so its length equals body.length.
        File cached = ImageCacheManager.instance().getLocalHttpCache().get(Md5FileNameGenerator.generate(url));
        assertEquals(body.length, cached.length());

        Card second = load(cards, view, url);
        // The same Bitmap object and still only one hit: the second load came from memory without
        // any request.
        assertSame(first.bitmap, second.bitmap);
        assertEquals(1, hits.get());

        // The path /missing.png gets a 404, and the load must end in onLoadFail rather than with a
        // bitmap.
        Card missing = load(cards, view, url.replace("card", "missing"));
        assertTrue(missing.failed);
    }

    /** A load from a worker thread runs its callbacks there but gives the caller's param back unchanged. */
    @Test
    public void loadFromWorkerThreadRestoresCallersParam() throws Exception {
        final ImageLoader loader = new ImageLoader();
        // The URL cannot be fetched; only the param's thread flag is checked, whichever callback
        // ends the load.
        final ImageLoadParam param = new ImageLoadParam("no-network-url", 10, 10);
        final Listener l = new Listener();
        // loadImage runs on a new thread, and join waits for that thread to end before the flags
        // are read.
        Thread t = new Thread(() -> loader.loadImage(param, l));
        t.start();
        t.join();
        // The param handed to the listener is marked as loaded in a user thread, while the
        // caller's own param still reads false.
        assertTrue(l.param.isLoadInUserThread());
        assertFalse(param.isLoadInUserThread());
    }

    /** The disk cache deletes its least recently used files once their total passes the limit. */
    @Test
    public void diskCacheKeepsItsSizeLimit() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "limit");
        dir.mkdirs();
        File old = write(new File(dir, "old"), 400);
        // Modification times are set by hand so that, before the cache exists, "older" (500) is
        // older than "old" (1000).
        old.setLastModified(1000L);
        File older = write(new File(dir, "older"), 400);
        older.setLastModified(500L);
        TotalSizeLimitedDiscCache cache = new TotalSizeLimitedDiscCache(dir, 1000);
        // This use makes "old" the least recently used file.
        cache.get("older"); // used again: now newer than "old"
        // 400 + 400 + 400 = 1200, which is over 1000, so the least recently used "old" is deleted,
        // leaving 800.
        cache.put("http://x/new", write(cache.get("new"), 400));
        assertTrue(!old.exists() && older.exists() && new File(dir, "new").exists());
        // 400 for "older" plus 900 for "new" is 1300, which is over 1000; deleting "older" leaves
        // 900, under the limit.
        cache.put("new", write(cache.get("new"), 900)); // rewritten larger: only it stays
        assertTrue(!older.exists() && new File(dir, "new").exists());
    }

    private static File write(File f, int size) throws Exception {
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(new byte[size]);
        }
        return f;
    }

    /**
     * Asks for 100x50, then waits up to 1000 rounds of 10 ms (about 10 s) for either callback.
     * Each round idles the main looper; on timeout it returns a card with neither field set, so
     * the caller's assertions fail.
     */
    private static Card load(IImageLoader cards, View view, String url) throws InterruptedException {
        Card card = new Card();
        ImageLoadParamCommon param = new ImageLoadParamCommon();
        param.setImageUrl(url);
        param.setWidth(100);
        param.setHeight(50);
        cards.loadImage(view, card, param);
        for (int i = 0; i < 1000 && card.bitmap == null && !card.failed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return card;
    }

    /**
     * Keeps the outcome of one card load for the waiting loop in load.
     */
    static class Card extends IImageLoaderListener {
        Bitmap bitmap;
        boolean failed;

        @Override
        public void onLoadComplete(View v, LoadResultUtils result, ImageLoadParamCommon param) {
            bitmap = result.bitmap;
        }

        @Override
        public void onLoadFail(View v, ImageLoadParamCommon param) {
            failed = true;
        }
    }

    static class Listener extends OnImageLoadListener {
        /**
         * volatile, because the worker thread writes these fields and the test thread reads them.
         */
        volatile LoadResult result;
        volatile ImageLoadParam param;

        @Override
        public void onLoadComplete(View view, LoadResult r, ImageLoadParam p) {
            result = r;
            param = p;
        }

        @Override
        public void onLoadFail(View view, ImageLoadParam p) {
            param = p;
        }
    }
}
