/*
 * Lets the user write a longer free-text profile entry (about me, view on love, or partner
 * criteria), picked by the "type" extra. initView() sets the title and hint for each type. For the
 * first two types it also shows a fixed sample text, and for every type it prefills the editor and
 * keeps a live count out of 500. save() requires at least 10 trimmed characters. If start() was
 * given a positive requestCode, save() then returns the text as an activity result; otherwise
 * updateInfo() sends a single-field update to the server. A successful update posts
 * UpdateUserInfoEvent on the default EventBus and finishes the screen.
 */
package com.obnelix.ui.mine.user.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import com.obnelix.R
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import kotlinx.android.synthetic.main.activity_user_edit_desc_data.*
import org.greenrobot.eventbus.EventBus

/**
 * 编辑“关于我”、"恋爱观"、"心动标准"
 */
class UserEditDescDataActivity : BaseActionBarActivity() {

    override fun setContentLayoutId(): Int {
        return R.layout.activity_user_edit_desc_data
    }

    override fun initView(savedInstanceState: Bundle?) {

        createActionBar().setLeftBack()

        // A missing type falls back to TYPE_ABOUT_US, so a title, hint and check still apply.
        when (intent.getIntExtra("type", TYPE_ABOUT_US)) {
            TYPE_ABOUT_US -> {
                setTitleContent("关于我")
                // The sample panel is made visible only for about-me and love-view; the
                // partner-criteria branch leaves it as the layout defines it.
                mLayoutOtherWrit?.visibility = View.VISIBLE
                mTvSimple?.visibility = View.VISIBLE
                mTvSimple?.text =
                    "求学：我是重庆本地人，家在重庆城区。从小时候就在重庆上学，高中在重庆二中，后来考入重庆大学。我对于学习工作都比较认真上进，算是个小学霸，当时本来准备本科毕业出国，gre，托福都考好了，但后来保研了，就继续留在重庆，一直到现在。" +
                            "工作：我平时对工作尽职尽责，虽然目前工作强度比较大，基本属于996工作制，但是我觉得没问题，男人还是应该多承担承担，年轻时候在事业上拼一拼有所作为，以后再家庭中更好的担当。" +
                            "家庭：比较传统的教师家庭，父母身体健康，为人和善，有一姐姐已婚，家庭无负担。"
                mEtContent.hint = "一篇详细的自我介绍能让更多有心人发现您的闪光点哦"
            }

            TYPE_EMOTIONAL -> {
                setTitleContent("婚恋观")
                mLayoutOtherWrit?.visibility = View.VISIBLE
                mTvSimple?.visibility = View.VISIBLE
                mTvSimple?.text =
                    "自己其实一直是名晚婚主义者，想先立业再成家。我会偶尔浪漫，给你想要的安全感，但是不会每时每刻浪漫，因为我想给你的不是一时的风花雪月，而是未来每一天的幸福安稳。毕竟爱一个人，就要竭尽全力给她最好的！\n" +
                            "希望未来的她，你跟我有着差不多的想法或者人生规划吧，这样我们才能有更多的相同话题，也才有可能实现齐头并进一起成长~~"
                mEtContent.hint = "你所期待的爱情是什么样的呢？描述一下叭..."
            }

            TYPE_HEART -> {
                setTitleContent("择偶标准")
                mEtContent.hint = "你对TA的所有要求都可以写在这里哦~"
            }
        }

        // The watcher is attached before the prefill below, so setText also updates the counter.
        mEtContent?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Shows the live length against 500, for example 123/500; this code sets no input
                // filter, so it only counts and does not stop typing.
                mTvWordCount?.text = "${s?.length ?: 0}/500"
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        val content = intent?.getStringExtra("content") ?: ""
        // A value equal to "暂未填写" is not copied into the editor, so the field starts empty and
        // shows the hint.
        if (!TextUtils.equals(content, "暂未填写")) {
            mEtContent?.setText(content)
            mEtContent?.setSelection(content.length)
        }

        mTvSave?.setOnClickListener {
            save()
        }

    }

    private fun save() {
        val content = mEtContent?.text?.toString()?.trim()

        when (intent.getIntExtra("type", TYPE_ABOUT_US)) {
            TYPE_ABOUT_US -> {
                // All three types share one rule: the trimmed text must have at least 10
                // characters, so nine letters padded with spaces are rejected.
                if (content?.length!! < 10) {
                    showToast("请输入至少10字")
                    return
                }
            }

            TYPE_EMOTIONAL -> {
                if (content?.length!! < 10) {
                    showToast("请输入至少10字")
                    return
                }
            }

            TYPE_HEART -> {
                if (content?.length!! < 10) {
                    showToast("请输入至少10字")
                    return
                }
            }
        }

        // A positive requestCode sends the text back to the caller without saving it. Any other
        // code, including 0, saves it to the server here.
        if (intent.getIntExtra("requestCode", 0) > 0) {
            val intent = Intent()
            // this.intent is needed because the local val intent shadows the launch intent.
            intent.putExtra("type", this.intent.getIntExtra("type", TYPE_ABOUT_US))
            intent.putExtra("content", content ?: "")
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            // Each type maps to exactly one server field name, introduction, feeling or favorite,
            // and only that key is sent.
            val map = ArrayMap<String, Any?>()
            when (intent.getIntExtra("type", TYPE_ABOUT_US)) {
                TYPE_ABOUT_US -> {
                    map["introduction"] = content
                    updateInfo(map)
                }

                TYPE_EMOTIONAL -> {
                    map["feeling"] = content
                    updateInfo(map)
                }

                TYPE_HEART -> {
                    map["favorite"] = content
                    updateInfo(map)
                }
            }
        }
    }

    private fun updateInfo(map: ArrayMap<String, Any?>) {
        // When onRequestComplete runs, the dialog is dismissed. The toast, the event and finish()
        // happen only for a non-null result whose isReqSuccess() is true; otherwise the screen
        // stays open with the text intact.
        showLoadDialog()
        requestHttpData(
            "updateInfo",
            getProvider(UserServiceProvider::class.java).updateUserData(map),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    result?.run {
                        if (isReqSuccess()) {
                            showToast(msg ?: "")
                            EventBus.getDefault().post(UpdateUserInfoEvent())
                            finish()
                        }
                    }
                }
            }
        )
    }

    override fun initData() {
    }

    companion object {
        const val TYPE_ABOUT_US = 0X1 // 关于我
        const val TYPE_EMOTIONAL = 0X2 // 感情观
        const val TYPE_HEART = 0X3 // 心动标准

        /**
         * A requestCode of 0 launches without expecting a result, and any other code uses
         * startActivityForResult. Content is passed as given, possibly null, and initView() turns
         * a null into an empty string.
         */
        fun start(context: Activity?, type: Int, content: String?, requestCode: Int) {
            context?.let {
                val intent = Intent(context, UserEditDescDataActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("content", content)
                intent.putExtra("requestCode", requestCode)
                if (requestCode == 0) {
                    context.startActivity(intent)
                } else {
                    it.startActivityForResult(intent, requestCode)
                }
            }
        }
    }
}
