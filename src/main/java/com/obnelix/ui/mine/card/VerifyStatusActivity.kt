/*
 * Shows the review state of an ID card or education verification. initView reads the type,
 * defaulting to TYPE_ID_CARD, and sets the title. initData then uses that mType with the status
 * extra to choose text, image and button. Status "2" shows a pending message, "3" a failure with a
 * button that reopens the matching upload screen, and any other status leaves the inflated layout
 * as is. Leaving by back, or by the ID-card pending button, posts UploadIdCardInfoVerifyEvent so
 * that UploadIDCardPicActivity finishes too.
 */
package com.obnelix.ui.mine.card

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obnelix.R
import com.obnelix.event.UploadIdCardInfoVerifyEvent
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity

import org.greenrobot.eventbus.EventBus

class VerifyStatusActivity : BaseActionBarActivity() {
    /**
     * Defaults to 1, which equals TYPE_ID_CARD; any unknown type sets no title and no content.
     */
    private var mType = 1
    override fun setContentLayoutId(): Int {
        return R.layout.activity_verify_status
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack()
        mType = intent.getIntExtra("type", TYPE_ID_CARD)
        when (mType) {
            TYPE_ID_CARD -> {
                setTitleContent("身份证认证")
            }
            TYPE_EDUCATION -> {
                setTitleContent("学历认证")
            }
        }
    }

    override fun initData() {
        // Null after the start overload without a status, in which case neither branch below
        // matches.
        val status = intent.getStringExtra("status")
        when (mType) {
            TYPE_ID_CARD -> {
                // Pending ID card: the button posts the event with "1" and closes, and
                // UploadIDCardPicActivity finishes on that event.
                if ("2" == status) {
                    findViewById<TextView>(R.id.mTvStatus).text = "身份证已上传,等待审核…"
                    findViewById<ImageView>(R.id.mIvStatus).setImageResource(R.mipmap.icon_id_card_verify1)
                    findViewById<TextView>(R.id.mTvSave).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mTvSave).text = "返回"
                    findViewById<TextView>(R.id.mTvSave).setOnClickListener {
                        EventBus.getDefault().post(UploadIdCardInfoVerifyEvent("1"))
                        finish()
                    }
                } else if ("3" == status) {
                    findViewById<TextView>(R.id.mTvStatus).text = "认证失败"
                    findViewById<ImageView>(R.id.mIvStatus).setImageResource(R.mipmap.icon_id_card_verify2)
                    findViewById<TextView>(R.id.mTvSave).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mTvSave).setOnClickListener {
                        // Reopens the upload screen without a bundle, so its name and ID fields
                        // start empty.
                        UploadIDCardPicActivity.start(this)
                        finish()
                    }
                }
            }
            TYPE_EDUCATION -> {
                if ("2" == status) {
                    findViewById<TextView>(R.id.mTvStatus).text = "提交成功，学历正在审核中…"
                    findViewById<ImageView>(R.id.mIvStatus).setImageResource(R.mipmap.icon_id_card_verify1)
                    // A pending education review offers no action button.
                    findViewById<TextView>(R.id.mTvSave).visibility = View.GONE
                } else if ("3" == status) {
                    findViewById<TextView>(R.id.mTvStatus).text = "认证失败"
                    findViewById<ImageView>(R.id.mIvStatus).setImageResource(R.mipmap.icon_id_card_verify2)
                    findViewById<TextView>(R.id.mTvSave).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mTvSave).setOnClickListener {
                        UploadEducationPicActivity.start(this)
                        finish()
                    }
                }
            }
        }


    }

    /**
     * The event is posted after super has handled back, so listeners such as
     * UploadIDCardPicActivity close along with this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        EventBus.getDefault().post(UploadIdCardInfoVerifyEvent())
    }

    companion object {
        /**
         * Values passed as the "type" extra and compared against mType.
         */
        const val TYPE_ID_CARD = 1
        const val TYPE_EDUCATION = 2
        fun start(context: Context?, type: Int) {
            if (null != context) {
                val intent = Intent(context, VerifyStatusActivity::class.java)
                intent.putExtra("type", type)
                context.startActivity(intent)
            }
        }


        fun start(context: Context?, type: Int, status: String) {
            if (null != context) {
                val intent = Intent(context, VerifyStatusActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("status", status)
                context.startActivity(intent)
            }
        }
    }
}
