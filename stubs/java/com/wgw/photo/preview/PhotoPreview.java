// Stand-in for the PhotoPreview library (com.wgw.photo.preview, not served by any registry): only the members this app calls.
package com.wgw.photo.preview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen preview of pictures: a dialog paging through the sources on black, starting at
 * defaultShowPosition, each page's ImageView filled by the app's image loader. A tap closes it.
 */
public class PhotoPreview {
    private final FragmentActivity activity;
    private final List<Object> sources;
    private final int defaultShowPosition;
    private final IImageLoader imageLoader;

    private PhotoPreview(Builder builder) {
        activity = builder.activity;
        sources = new ArrayList<>(builder.sources);
        defaultShowPosition = builder.defaultShowPosition;
        imageLoader = builder.imageLoader;
    }

    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private final List<Object> sources = new ArrayList<>();
        private int defaultShowPosition;
        private IImageLoader imageLoader;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder defaultShowPosition(int position) {
            defaultShowPosition = position;
            return this;
        }

        public Builder sources(List<?> sources) {
            this.sources.clear();
            if (sources != null) {
                this.sources.addAll(sources);
            }
            return this;
        }

        public Builder sources(Object... sources) {
            return sources(sources == null ? null : Arrays.asList(sources));
        }

        public Builder imageLoader(IImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public PhotoPreview build() {
            return new PhotoPreview(this);
        }
    }

    /** Opens the preview; thumbnailView is the picture it opens from. */
    public void show(View thumbnailView) {
        // thumbnailView is never read in this stub, so the preview opens and closes with no
        // animation from the picture it came from, unlike the PhotoPreview library, which animates
        // from that view.
        if (activity.isFinishing() || sources.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        ViewPager2 pager = new ViewPager2(activity);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView indicator = new TextView(activity);
        indicator.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = Math.round(24 * activity.getResources().getDisplayMetrics().density);
        root.addView(indicator, lp);
        indicator.setVisibility(sources.size() > 1 ? View.VISIBLE : View.GONE);

        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each page is a plain ImageView in this stub, so a picture cannot be pinch- or
                // double-tap-zoomed as it can in the library's preview.
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (imageLoader != null) {
                    imageLoader.onLoadImage(position, sources.get(position), (ImageView) holder.itemView);
                }
            }

            @Override
            public int getItemCount() {
                return sources.size();
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + sources.size());
            }
        });
        int start = Math.max(0, Math.min(sources.size() - 1, defaultShowPosition));
        pager.setCurrentItem(start, false);
        indicator.setText((start + 1) + "/" + sources.size());

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        dialog.show();
    }
}
