/*
 * Banner adapter for advert entries whose pages are bare ImageViews built in code rather than
 * inflated from a layout. onCreateHolder makes each page fill its parent and wraps it in a holder
 * that keeps the view typed as an ImageView.
 */
package com.obnelix.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.ui.friend.AdvertDataEntity;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class HomeEndImageAdapter extends BannerAdapter<AdvertDataEntity, HomeEndImageAdapter.BannerViewHolder> {

    public HomeEndImageAdapter(List<AdvertDataEntity> datas) {
        super(datas);
    }

    @Override
    public void onBindView(BannerViewHolder holder, AdvertDataEntity data, int position, int size) {

    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public BannerViewHolder(ImageView itemView) {
            super(itemView);
            // The holder's itemView is this ImageView itself, kept in a typed field so callers
            // need no cast.
            imageView = itemView;
        }
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // MATCH_PARENT in both directions makes each page fill the banner's page area.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerViewHolder(imageView);
    }
}
