/*
 * Feeds a banner with one page per URL string: onCreateHolder inflates a page from the banner
 * image layout, and onBindView loads the string into that holder's image view through Glide.
 */
package com.obnelix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obnelix.R
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.youth.banner.adapter.BannerAdapter

class GroupBureauImageNetAdapter(private val context: Context, mDatas: List<String>?) :
    BannerAdapter<String, BannerImageHolder>(mDatas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerImageHolder {
        return BannerImageHolder(
            LayoutInflater.from(context).inflate(R.layout.item_other_people_banner_img, parent, false)
        )
    }

    override fun onBindView(holder: BannerImageHolder, data: String, position: Int, size: Int) {
        // DiskCacheStrategy.ALL keeps both the downloaded source and the transformed result on
        // disk, so a page shown again can be served from the disk cache.
        GlideApp.with(context).load(data).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
    }
}
