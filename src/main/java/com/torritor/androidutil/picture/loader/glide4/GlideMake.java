/*
 * Implements the SyIMG picture-loading contract on top of Glide. The with overloads wrap a Glide
 * RequestManager in GlideLoad. Its load methods choose a GIF builder for URLs ending in ".gif" and
 * a drawable builder for other sources, and wrap that builder in a Config. Config methods chain
 * placeholder, error and scaling options onto one RequestBuilder field, and into or preload starts
 * the request. downloadCache and getBitmap run against the Application passed to init and throw
 * RuntimeException if init has not been called.
 */
package com.torritor.androidutil.picture.loader.glide4;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torritor.android.util.picture.loader.SyIMG;
import com.torritor.auto.service.SingleInstance;

import java.util.concurrent.ExecutionException;

@SingleInstance(packageName = "com.torritor.android.util.picture.loader", implPackageName
        = "com.torritor.android.util.picture.loader", implSimpleName = "SyIMG", name = "Picture")
public class GlideMake implements SyIMG {

    /**
     * Set only by init. It gives the download and bitmap methods a request manager bound to the
     * application rather than to a screen.
     */
    private Application application;

    @Override
    public void init(Application application) {
        this.application = application;
    }

    @Override
    public Load with(Activity activity) {
        return new GlideLoad(Glide.with(activity));
    }

    @Override
    public Load with(FragmentActivity activity) {
        return new GlideLoad(Glide.with(activity));
    }

    @Override
    public Load with(Fragment fragment) {
        return new GlideLoad(Glide.with(fragment));
    }

    @Override
    public Load with(View view) {
        return new GlideLoad(Glide.with(view));
    }

    @Override
    public Load with(Context c) {
        return new GlideLoad(Glide.with(c));
    }

    @Override
    public void downloadCache(String url) {
        if (application == null) {
            throw new RuntimeException("还未初始化，在Application中调用 SyIMG.get().init(application);");
        }

        // Fetches at the original size and caches with DiskCacheStrategy.ALL, so later loads of
        // the same URL can be served from disk.
        Glide.with(application).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).preload();
    }

    @Override
    public void downloadCache(String url, int width, int height) {
        if (application == null) {
            throw new RuntimeException("还未初始化，在Application中调用 SyIMG.get().init(application);");
        }

        // Preloads at the given width and height. No disk cache strategy is set here, unlike the
        // one-argument overload.
        Glide.with(application).load(url).preload(width, height);
    }

    @Override
    public Bitmap getBitmap(String url) throws ExecutionException, InterruptedException {
        if (application == null) {
            throw new RuntimeException("还未初始化，在Application中调用 SyIMG.get().init(application);");
        }

        // Blocks the calling thread until the load ends, because of submit().get(). Glide does not
        // allow that on the main thread. DiskCacheStrategy.NONE keeps this load out of the disk
        // cache, and a failed load surfaces as ExecutionException.
        return Glide.with(application)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(url)
                .submit()
                .get();
    }

    /**
     * Wraps a RequestManager from one of the with overloads, so requests follow the lifecycle of
     * the activity, fragment, view or context given there.
     */
    public static class GlideLoad implements Load {

        private final RequestManager requestManager;

        public GlideLoad(RequestManager requestManager) {
            this.requestManager = requestManager;
        }

        @Override
        public Config load(String url) {
            // The check is case-sensitive and matches only the end of the string: "a.GIF" and
            // "a.gif?v=1" take the drawable path. A null url throws NullPointerException here.
            if (url.endsWith(".gif")) {
                return new GlideGifConfig(requestManager.asGif().load(url));
            }

            return new GlideDrawableConfig(requestManager.load(url));
        }

        @Override
        public Config load(Bitmap bitmap) {
            return new GlideDrawableConfig(requestManager.load(bitmap));
        }

        @Override
        public Config load(int resId) {
            return new GlideDrawableConfig(requestManager.load(resId));
        }

        @Override
        public void cache(String url) {
            // Preloads through the wrapped manager without setting a disk cache strategy, whereas
            // a Config built by load always uses ALL.
            requestManager.load(url).preload();
        }
    }

    /**
     * The constructor applies DiskCacheStrategy.ALL to every builder. Each option reassigns load
     * to the builder Glide returns and then returns this for chaining. Setting the same option
     * twice keeps the later value, so defaultRes followed by error leaves the error drawable from
     * the second call.
     */
    private static abstract class AbstractConfig<T> implements Config {

        protected RequestBuilder<T> load;

        public AbstractConfig(RequestBuilder<T> load) {
            this.load = load.diskCacheStrategy(DiskCacheStrategy.ALL);
        }

        @Override
        public Config defaultRes(Drawable drawable) {
            load = load.placeholder(drawable)
                    .error(drawable);
            return this;
        }

        @Override
        public Config defaultRes(int drawableId) {
            load = load.placeholder(drawableId).error(drawableId);
            return this;
        }

        @Override
        public Config placeholder(Drawable drawable) {
            load = load.placeholder(drawable);
            return this;
        }

        @Override
        public Config placeholder(int drawableID) {
            load = load.placeholder(drawableID);
            return this;
        }

        @Override
        public Config error(Drawable drawable) {
            load = load.error(drawable);
            return this;
        }

        @Override
        public Config error(int drawableID) {
            load = load.error(drawableID);
            return this;
        }

        @Override
        public Config fitCenter() {
            // Glide's optional transformations apply to the default resource types and skip types
            // they cannot transform, instead of failing the load.
            load = load.optionalFitCenter();
            return this;
        }

        @Override
        public Config centerCrop() {
            load = load.optionalCenterCrop();
            return this;
        }

        @Override
        public Config centerInside() {
            load = load.optionalCenterInside();
            return this;
        }

        @Override
        public void into(ImageView imageView) {
            // Starts the request into the view; preload below fills the caches without a target.
            load.into(imageView);
        }

        @Override
        public void preload() {
            load.preload();
        }
    }

    private static class GlideDrawableConfig extends AbstractConfig<Drawable> {

        public GlideDrawableConfig(RequestBuilder<Drawable> load) {
            super(load);
        }

        /**
         * Both callbacks return false, so Glide still sets the resource or error drawable on the
         * target after the listener is told the outcome. Calling listener again replaces the
         * previous one.
         */
        @Override
        public Config listener(Listener listener) {
            load = load.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                            Target<Drawable> target, boolean isFirstResource) {
                    listener.loadFinish(false);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                               Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    listener.loadFinish(true);
                    return false;
                }
            });
            return this;
        }
    }

    private static class GlideGifConfig extends AbstractConfig<GifDrawable> {

        public GlideGifConfig(RequestBuilder<GifDrawable> load) {
            super(load);
        }

        @Override
        public Config listener(Listener listener) {
            // Same reporting as the drawable variant, typed for GifDrawable so that it fits the
            // builder made by asGif.
            load = load.listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                            Target<GifDrawable> target, boolean isFirstResource) {
                    listener.loadFinish(false);
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model,
                                               Target<GifDrawable> target, DataSource dataSource,
                                               boolean isFirstResource) {
                    listener.loadFinish(true);
                    return false;
                }
            });
            return this;
        }
    }
}
