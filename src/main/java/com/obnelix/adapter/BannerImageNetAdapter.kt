/*
 * Shows a banner of album photos, inflating one image item per page and loading each entry's image
 * URL with Glide.
 */
package com.obnelix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obnelix.R
import com.obnelix.ui.mine.user.info.PhotoAlbumsEntity
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.youth.banner.adapter.BannerAdapter

class BannerImageNetAdapter(private val  context: Context,
    mDatas: List<PhotoAlbumsEntity?>?
) : BannerAdapter<PhotoAlbumsEntity, BannerImageHolder>(mDatas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_other_people_banner_img, parent, false)
        return BannerImageHolder(view)
    }

    /**
     * DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, so later
     * pages and rebinds can reuse them.
     */
    override fun onBindView(holder: BannerImageHolder, data: PhotoAlbumsEntity, position: Int, size: Int) {
        GlideApp.with(context)
            .load(data.image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.imageView)
    }
}
