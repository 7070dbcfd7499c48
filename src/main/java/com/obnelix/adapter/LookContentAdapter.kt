/*
 * Binds each LikeNoTimeEntity to an item_look_content cell in a three-column layout: it sizes the
 * cell from the screen width, fills the name, info and view-count text, and loads the avatar
 * through Glide. convert picks blurImg or noBlurImg for each item. Those two helpers also flip
 * which overlay views are shown, so every bind ends in one of two visibility states. The hastVague
 * flag only matters for items that are neither new users nor marked isShow.
 */
package com.obnelix.adapter

import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.look.LikeNoTimeEntity
import com.obtalio.tbcommon.imageloader.transformation.CropRoundTransformation
import com.obtalio.tbcommon.utils.ToolsUtil
import jp.wasabeef.glide.transformations.BlurTransformation
import me.jessyan.autosize.utils.AutoSizeUtils

class LookContentAdapter(private val hastVague: Boolean, private val mList: MutableList<LikeNoTimeEntity>) : BaseQuickAdapter<LikeNoTimeEntity, BaseViewHolder>(R.layout.item_look_content, mList) {

    override fun convert(helper: BaseViewHolder, item: LikeNoTimeEntity) {
        //动态设置宽度
        val width = (ToolsUtil.getSystemDisplay(context)[0] - AutoSizeUtils.dp2px(context, 47F)) / 3
        // Three cells share the screen width minus 47dp, and the height is 1.8098 times the width;
        // e.g. on a 1080px screen where 47dp is 141px, width = (1080 - 141) / 3 = 313 and height =
        // 566.47, truncated to 566.
        val height = (width * 1.8098F).toInt()
        val layoutContent = helper.getView<FrameLayout>(R.id.mLayoutContent)
        val layoutParams = layoutContent.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        layoutContent.layoutParams = layoutParams

        helper.setText(R.id.mTvName, item.nickname)
        helper.setText(R.id.mTvInfo, item.sex_text + "/" + item.age + "岁" + "/" + item.address_text)
        helper.setVisible(R.id.likeimg1, false)
        helper.setVisible(R.id.likeimg2, false)
        // TextUtils.equals returns false for a null sex, so any value other than "1" gets the 她
        // wording.
        val content = if (TextUtils.equals(item.sex, "1")) {
            "他看过你" + item.count + "次"
        } else {
            "她看过你" + item.count + "次"
        }
        helper.setVisible(R.id.mTvLookNum, item.count > 0)
        helper.setText(R.id.mTvLookNum, content)
        // The order of checks matters: new_user "1" always blurs; otherwise isShow forces a clear
        // avatar; only after both does hastVague decide.
        if (TextUtils.equals(item.new_user, "1")) {
            blurImg(width, height, helper, item)
        } else {
            if (item.isShow) {
                noBlurImg(width, height, item, helper)
            } else {
                if (hastVague) {
                    blurImg(width, height, helper, item)
                } else {
                    noBlurImg(width, height, item, helper)
                }
            }
        }
    }

    private fun noBlurImg(width: Int, height: Int, item: LikeNoTimeEntity, helper: BaseViewHolder) {
        val options: RequestOptions = RequestOptions()
                .transform(
                        CropRoundTransformation(
                                width,
                                height,
                                AutoSizeUtils.dp2px(context, 9F)
                        )
                )
        Glide.with(context)
                .load(item.avatar)
                .apply(options)
                .into(helper.getView<ImageView>(R.id.mIvAvatar))
        helper.setVisible(2131297038, true)
        helper.setVisible(R.id.mLayoutNoInfo, false)
    }

    private fun blurImg(width: Int, height: Int, helper: BaseViewHolder, item: LikeNoTimeEntity) {
        val transformation = MultiTransformation(
                BlurTransformation(50),
                CropRoundTransformation(width, height, AutoSizeUtils.dp2px(context, 9F))
        )
        // Hides the numeric-id view and shows mLayoutNoInfo, the reverse of noBlurImg, so a
        // recycled holder never keeps the other state.
        helper.setVisible(2131297038, false)
        helper.setVisible(R.id.mLayoutNoInfo, true)
        val options = RequestOptions().transform(transformation)
        Glide.with(context)
                .load(item.avatar)
                .apply(options)
                .into(helper.getView<ImageView>(R.id.mIvAvatar))
    }

}
