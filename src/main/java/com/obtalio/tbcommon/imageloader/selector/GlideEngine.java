/*
 * Implements PictureSelector's image engine as a single shared instance that holds no per-request
 * state. Grid and folder thumbnails are decoded at fixed small pixel sizes, GIFs are loaded as
 * animations, and both preview overloads pass to loadPreview. There, Glide loads a full bitmap
 * into a custom ImageViewTarget, and setResource looks at the bitmap's size to choose between the
 * plain ImageView and the zoomable long-image view, showing one and hiding the other.
 */
package com.obtalio.tbcommon.imageloader.selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loading done with Glide. Long images in the preview are shown in the
 * zoomable SubsamplingScaleImageView instead of the plain ImageView.
 */
public class GlideEngine implements ImageEngine {

    /**
     * Grid thumbnails are decoded at 200 x 200 px whatever the view's size, so memory stays small
     * across long grids.
     */
    private static final int GRID_SIZE = 200;
    private static final int FOLDER_SIZE = 180;
    /**
     * The corner radius is in pixels, not dp.
     */
    private static final int FOLDER_CORNER = 8;

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * The engine has only constants, so one lazily created instance serves every caller;
     * synchronized stops two threads from each creating one.
     */
    public static synchronized GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // With no override, Glide sizes the decode to the ImageView.
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        loadPreview(context, url, imageView, longImageView, callback);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        // Without a callback, loading starts and ends without driving any indicator.
        loadPreview(context, url, imageView, longImageView, null);
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // asBitmap makes an animated cover show a still frame, and the crop runs before the
        // rounding, so the corners sit on the 180 x 180 edges.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(FOLDER_SIZE, FOLDER_SIZE)
                .transform(new CenterCrop(), new RoundedCorners(FOLDER_CORNER))
                .into(imageView);
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // centerCrop fills the whole square and cuts off whatever overhangs.
        Glide.with(context)
                .load(url)
                .override(GRID_SIZE, GRID_SIZE)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Loads the full bitmap; a long image goes to longImageView (when there is one), any other to
     * imageView. The callback, when given, hears when loading starts and ends.
     */
    private void loadPreview(Context context, String url, ImageView imageView,
                             SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // A bitmap is needed because setResource reads its width and height and may hand it to
        // longImageView. The target wraps imageView, so Glide takes size and clearing from
        // imageView even when the image ends up in the long view.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        // The super call keeps ImageViewTarget's placeholder handling on
                        // imageView; the callback then shows the loading indicator.
                        super.onLoadStarted(placeholder);
                        if (callback != null) {
                            callback.onShowLoading();
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The indicator is hidden on failure as well, so it does not stay up when
                        // no bitmap arrives.
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                    }

                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        // Glide also sets null when a load starts, fails or is cleared.
                        if (resource == null) {
                            return;
                        }
                        if (callback != null) {
                            callback.onHideLoading();
                        }
                        // Without a longImageView, every image goes to imageView whatever its
                        // shape.
                        boolean isLong = longImageView != null
                                && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                        if (isLong) {
                            // Only one of the two views is visible at a time; the else branch
                            // swaps them back for a normal image.
                            imageView.setVisibility(View.GONE);
                            longImageView.setVisibility(View.VISIBLE);
                            longImageView.setQuickScaleEnabled(true);
                            longImageView.setZoomEnabled(true);
                            // The minimum scale fills the view, so a tall image spans the full
                            // width and scrolls vertically.
                            longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                            // cachedBitmap tells the view not to recycle the bitmap, which Glide
                            // still manages; the state places the view at the image's top-left, so
                            // a long image opens at its start.
                            longImageView.setImage(ImageSource.cachedBitmap(resource),
                                    new ImageViewState(0, new PointF(0, 0), 0));
                        } else {
                            // Hiding the long view here matters when a view that last showed a
                            // long image gets a normal one.
                            if (longImageView != null) {
                                longImageView.setVisibility(View.GONE);
                            }
                            imageView.setVisibility(View.VISIBLE);
                            // The bitmap is set directly instead of through super, because the
                            // visibility of both views has to change too.
                            imageView.setImageBitmap(resource);
                        }
                    }
                });
    }
}
