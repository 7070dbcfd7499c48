/*
 * Builds one Glide request per instance: each with() binds a fresh loader to Glide's
 * RequestManager for that owner, the setters only record choices and return this, and nothing
 * loads until into(). into() turns the stored fields into RequestOptions and a list of
 * transformations, then starts the load. The base URL is static, so init() affects every loader
 * created afterwards, and into() clears no fields, so calling it again repeats the same request.
 */
package com.obtalio.tbcommon.imageloader.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * A fluent image request over Glide: ImageLoader.with(owner).setNetworkUrl(url)....into(view).
 * The transformations are applied in this order: scale mode, the given transformation, blur,
 * circle crop.
 */
public class ImageLoader {

    private static final int SCALE_MODE_NONE = 0;
    private static final int SCALE_MODE_CENTER_CROP = 1;
    private static final int SCALE_MODE_FIT_CENTER = 2;

    private static final int DEFAULT_BLUR_RADIUS = 25;

    /**
     * Shared by all instances and stays "" until init() is called.
     */
    private static String sImageBaseUrl = "";

    private final RequestManager mRequestManager;
    private Object mSource;
    private Transformation<Bitmap> mTransformation;
    private int mPlaceHolderResId = 0;
    private int mScaleMode = SCALE_MODE_NONE;
    private boolean isShowCircleAvatar = false;
    private boolean isNeedBlur = false;
    private int mBlurRadius = DEFAULT_BLUR_RADIUS;

    /**
     * imageBaseUrl is put before network paths that are not absolute URLs; "" leaves every path as
     * it is. Glide itself needs no set-up.
     */
    public static void init(Context context, String imageBaseUrl) {
        sImageBaseUrl = imageBaseUrl == null ? "" : imageBaseUrl;
    }

    /**
     * Glide ties the request to this context's lifecycle, so it is paused or cleared along with
     * its owner.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(Glide.with(fragment));
    }

    private ImageLoader(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    /**
     * A null or empty url shows the placeholder.
     */
    public ImageLoader setNetworkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty url also clears any source set earlier on this loader.
            mSource = null;
        } else if (!TextUtils.isEmpty(sImageBaseUrl) && !url.contains("://")) {
            mSource = sImageBaseUrl + url;
        } else {
            mSource = url;
        }
        return this;
    }

    public ImageLoader setFile(File file) {
        mSource = file;
        return this;
    }

    public ImageLoader setTransformation(Transformation<Bitmap> transformation) {
        mTransformation = transformation;
        return this;
    }

    /**
     * Shown while loading and when the image cannot be loaded.
     */
    public ImageLoader setPlaceHolderResId(int placeHolderResId) {
        mPlaceHolderResId = placeHolderResId;
        return this;
    }

    /**
     * SCALE_MODE_CENTER_CROP (1) fills the view and crops, SCALE_MODE_FIT_CENTER (2) fits the whole
     * image; any other value leaves the scaling to the ImageView.
     */
    public ImageLoader setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
        return this;
    }

    public ImageLoader setShowCircleAvatar(boolean showCircleAvatar) {
        isShowCircleAvatar = showCircleAvatar;
        return this;
    }

    public ImageLoader setNeedBlur(boolean needBlur) {
        isNeedBlur = needBlur;
        return this;
    }

    public ImageLoader setBlurRadius(int blurRadius) {
        mBlurRadius = blurRadius;
        return this;
    }

    public void into(ImageView imageView) {
        // A null view starts no request at all, and no callback reports it.
        if (imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (mPlaceHolderResId != 0) {
            // Using the same resource for error keeps the placeholder in place when the load fails
            // or the source is null; 0 sets neither.
            options = options.placeholder(mPlaceHolderResId).error(mPlaceHolderResId);
        }
        // List order is the order of application, e.g. center crop with blur and circle gives
        // CenterCrop, Blur, CircleCrop: the blur works on the cropped image and the circle is cut
        // last, so its edge stays sharp.
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        if (mScaleMode == SCALE_MODE_CENTER_CROP) {
            transformations.add(new CenterCrop());
        } else if (mScaleMode == SCALE_MODE_FIT_CENTER) {
            transformations.add(new FitCenter());
        }
        if (mTransformation != null) {
            transformations.add(mTransformation);
        }
        if (isNeedBlur) {
            transformations.add(new BlurTransformation(mBlurRadius));
        }
        if (isShowCircleAvatar) {
            transformations.add(new CircleCrop());
        }
        // A single transformation is applied as it is, several are chained in list order, and an
        // empty list leaves the options without any transformation.
        if (transformations.size() == 1) {
            options = options.transform(transformations.get(0));
        } else if (transformations.size() > 1) {
            options = options.transform(new MultiTransformation<>(transformations));
        }
        // load(Object) takes the String url, the File or null, whichever the setters last stored.
        RequestBuilder<?> builder = mRequestManager.load(mSource).apply(options);
        builder.into(imageView);
    }
}
