/*
 * Binds system notification rows with load-more support, each showing a date, a title and an
 * optional cover image. With a cover, the row's LinearLayout is given a fixed width based on the
 * screen, the image is loaded, and the description view is hidden. Without a cover, the image is
 * hidden and the description is shown.
 */
package com.obnelix.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.message.notify.SystemMessageEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.utils.ToolsUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class SystemMessageAdapter : BaseQuickAdapter<SystemMessageEntity, BaseViewHolder>(R.layout.item_system_message,ArrayList()),
    LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: SystemMessageEntity) {
        holder.setText(R.id.mTvDate,item.created_at ?: "")
        val mTopIv = holder.getView<ImageView>(R.id.mIvTopPic)
        // Despite its name, this is the row's LinearLayout, whose width is set below.
        val mIvTopPic = holder.getView<LinearLayout>(R.id.mLayout)
        if (TextUtils.isEmpty(item.cover)){
            mTopIv.visibility = View.GONE
            // In this adapter's library, setGone with false makes the view visible, so the
            // description appears only when there is no cover.
            holder.setGone(R.id.mTvDesc,false)
        }else{
            mTopIv.visibility = View.VISIBLE
            // The first element returned by getSystemDisplay is used as the screen width.
            val screenWidth = ToolsUtil.getSystemDisplay(context)[0]
            // 重新设置宽高
            val llParams = mIvTopPic.layoutParams
            // The width is the screen width minus 118dp; on a 1080px screen where 118dp equals
            // 354px, this gives 726px.
            llParams.width = screenWidth - AutoSizeUtils.dp2px(context, 118f)
            llParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            mIvTopPic.layoutParams = llParams
            ImageLoader.with(context).setNetworkUrl(item.cover).into(mTopIv)
            holder.setGone(R.id.mTvDesc,true)
        }
        holder.setText(R.id.mTvTx,item.title ?: "")
    }
}
