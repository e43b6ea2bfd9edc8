/*
 * Robolectric tests for the Glide-backed SyIMG, reached through SyIMG.get() and its ServiceLoader
 * lookup. Each test writes small real image files to a temporary folder. It then checks display
 * into an ImageView through the listener's result, four routes into Glide's cache, getBitmap, and
 * the refusal of a fresh instance that was never initialised.
 */
package com.torritor.androidutil.picture.loader.glide4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.torritor.android.util.picture.loader.SyIMG;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GlideMakeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Resets Glide's singleton so that caches and settings from one test cannot satisfy the
        // next.
        Glide.tearDown();
    }

    private String image(String name) throws Exception {
        File file = folder.newFile(name);
        // Writes a 4x3 RGB image in the format named by the extension; for example, "b.gif" gives
        // "gif".
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), name.substring(name.indexOf('.') + 1), file);
        return file.getPath();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // This version never asserts; callers check the outcome themselves.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Glide's blocking get refuses to run on the main thread, so the work runs on a worker while
     * the main looper keeps idling. get then throws TimeoutException if await gave up.
     */
    private <T> T offMain(Callable<T> callable) throws Exception {
        Future<T> future = Executors.newSingleThreadExecutor().submit(callable);
        await(future::isDone);
        return future.get(1, TimeUnit.SECONDS);
    }

    private Boolean show(SyIMG.Config config, ImageView view) throws InterruptedException {
        // One-element Boolean array that the listener writes into. null means the listener has not
        // been called yet, which keeps false distinct from pending.
        Boolean[] loaded = new Boolean[1];
        config.listener(ok -> loaded[0] = ok).into(view);
        await(() -> loaded[0] != null);
        return loaded[0];
    }

    private void assertCached(String path, int width, int height) throws Exception {
        offMain(() -> {
            for (int i = 0; ; i++) {
                try {
                    // onlyRetrieveFromCache makes a miss fail instead of loading, and the size is
                    // part of the lookup. Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL.
                    return Glide.with(application).load(path).onlyRetrieveFromCache(true).submit(width, height).get();
                } catch (ExecutionException e) {
                    // Caching is asynchronous, so misses are retried: 51 attempts, 50 ms apart,
                    // before the last ExecutionException is rethrown.
                    if (i == 50) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
        });
    }

    @Test
    public void showsImagesInImageView() throws Exception {
        SyIMG.Load load = SyIMG.get().with(application);
        ImageView view = new ImageView(application);
        // Fixed 8x8 layout params let Glide size the request without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(8, 8));
        assertTrue(show(load.load(image("a.png")).placeholder(android.R.drawable.ic_menu_gallery).centerCrop(), view));
        assertTrue(show(load.load(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)).fitCenter(), view));
        assertTrue(show(load.load(android.R.drawable.ic_delete).centerInside(), view));
        assertTrue(show(load.load(image("b.gif")), view));
        assertTrue(view.getDrawable() instanceof GifDrawable);
        ColorDrawable error = new ColorDrawable(0xffff0000);
        // A missing file reports false and leaves that same error drawable instance on the view.
        assertEquals(false, show(load.load(folder.getRoot() + "/missing.png").error(error), view));
        assertSame(error, view.getDrawable());
        assertEquals(false, show(load.load(folder.getRoot() + "/missing.gif").defaultRes(android.R.drawable.ic_delete), view));
    }

    @Test
    public void preloadsIntoCache() throws Exception {
        // init is required before downloadCache, as refusesBeforeInit shows.
        SyIMG.get().init(application);
        String[] paths = {image("a.png"), image("b.png"), image("c.png"), image("d.png")};
        SyIMG.get().with(application).cache(paths[0]);
        SyIMG.get().with(application).load(paths[1]).preload();
        SyIMG.get().downloadCache(paths[2]);
        SyIMG.get().downloadCache(paths[3], 2, 1);
        assertCached(paths[0], Integer.MIN_VALUE, Integer.MIN_VALUE);
        assertCached(paths[1], Integer.MIN_VALUE, Integer.MIN_VALUE);
        assertCached(paths[2], Integer.MIN_VALUE, Integer.MIN_VALUE);
        // Only this entry was cached at 2x1, so only it is looked up at that size; the others are
        // looked up at original size.
        assertCached(paths[3], 2, 1);
    }

    @Test
    public void getBitmapFromRegisteredInstance() throws Exception {
        assertSame(SyIMG.get(), SyIMG.get());
        assertTrue(SyIMG.get() instanceof GlideMake);
        SyIMG.get().init(application);
        Bitmap bitmap = offMain(() -> SyIMG.get().getBitmap(image("a.png")));
        assertEquals("4x3", bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void refusesBeforeInit() {
        // A fresh instance is needed because SyIMG.get() may already have been initialised by
        // another test.
        GlideMake glide = new GlideMake();
        for (ThrowingRunnable call : new ThrowingRunnable[]{() -> glide.downloadCache("a.png"), () -> glide.downloadCache("a.png", 1, 1), () -> glide.getBitmap("a.png")}) {
            assertEquals("还未初始化，在Application中调用 SyIMG.get().init(application);", assertThrows(RuntimeException.class, call).getMessage());
        }
    }
}
