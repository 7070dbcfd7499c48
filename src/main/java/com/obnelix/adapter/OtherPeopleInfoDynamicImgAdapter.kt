/*
 * Shows a list of image URLs, loading each one into the row's ivImg through ImageLoader, with a
 * loading placeholder until the network image arrives.
 */
package com.obnelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obtalio.tbcommon.imageloader.loader.ImageLoader

/**
 * 其他人的资料
 *
 */
class OtherPeopleInfoDynamicImgAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_people_dynamic_img, arrayListOf()) {

    override fun convert(helper: BaseViewHolder, item: String) {
        ImageLoader
                .with(context)
                .setNetworkUrl(item)
                .setPlaceHolderResId(R.mipmap.ic_img_loading)
                .into(helper.getView(R.id.ivImg))


    }

}
