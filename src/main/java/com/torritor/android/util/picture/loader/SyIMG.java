/*
 * Declares a pluggable image-loading API. get() returns the single implementation found through
 * ServiceLoader, and with() binds it to an activity, fragment, view or context and yields a Load.
 * Load.load() starts a Config chain that sets placeholders, error images, scaling and a Listener,
 * then ends in into() or preload(). downloadCache and getBitmap work on the implementation
 * directly.
 */
package com.torritor.android.util.picture.loader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ServiceLoader;
import java.util.concurrent.ExecutionException;

public interface SyIMG {

    static SyIMG get() {
        return Single.INSTANCE;
    }

    void init(Application application);

    Load with(Activity activity);

    Load with(FragmentActivity activity);

    Load with(Fragment fragment);

    Load with(View view);

    Load with(Context c);

    void downloadCache(String url);

    void downloadCache(String url, int width, int height);

    Bitmap getBitmap(String url) throws ExecutionException, InterruptedException;

    final class Single {
        /**
         * The holder is initialised on the first get(), so the lookup runs once and the first
         * registered provider wins. With no provider registered, next() throws
         * NoSuchElementException, which surfaces as ExceptionInInitializerError.
         */
        private static final SyIMG INSTANCE = ServiceLoader.load(SyIMG.class, SyIMG.class.getClassLoader()).iterator().next();
    }

    interface Load {
        Config load(String url);

        Config load(Bitmap bitmap);

        Config load(int resId);

        void cache(String url);
    }

    interface Config {
        Config defaultRes(Drawable drawable);

        Config defaultRes(int drawableId);

        Config placeholder(Drawable drawable);

        Config placeholder(int drawableID);

        Config error(Drawable drawable);

        Config error(int drawableID);

        Config fitCenter();

        Config centerCrop();

        Config centerInside();

        Config listener(Listener listener);

        void into(ImageView imageView);

        void preload();
    }

    interface Listener {
        void loadFinish(boolean success);
    }
}
