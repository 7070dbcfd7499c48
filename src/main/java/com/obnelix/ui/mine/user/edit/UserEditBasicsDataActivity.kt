/*
 * Lets the user edit one short value (a nickname, a height or a weight), picked by the "type"
 * extra, and hands it back to the caller as an activity result. start() launches the screen for a
 * result with "type" and "content" extras. initView() sets the title and hint, adds an 8-character
 * limit for nicknames and prefills the field. save() re-reads "type", checks the trimmed text, and
 * on success returns "type" and "content" with RESULT_OK, then finishes.
 */
package com.obnelix.ui.mine.user.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import com.obnelix.R
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import kotlinx.android.synthetic.main.activity_user_edit_basics_data.*

/**
 * 编辑昵称、身高、体重
 */
class UserEditBasicsDataActivity : BaseActionBarActivity() {

    override fun setContentLayoutId(): Int {
        return R.layout.activity_user_edit_basics_data
    }

    override fun initView(savedInstanceState: Bundle?) {

        createActionBar().setLeftBack()

        // The type defaults to 0, which matches no constant, so a launch without a type gets no
        // title or hint, and save() skips every check.
        when (intent.getIntExtra("type", 0)) {
            TYPE_NICKNAME -> {
                setTitleContent("编辑昵称")
                mEtNickname?.hint = "请设置您的昵称"
                // Only the nickname branch caps input at 8 characters; height and weight get no
                // length filter.
                val filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                mEtNickname?.filters = filters
            }

            TYPE_HEIGHT -> {
                setTitleContent("编辑身高")
                mEtNickname?.hint = "请输入您的身高"
            }

            TYPE_WEIGHT -> {
                setTitleContent("编辑体重")
                mEtNickname?.hint = "请输入您的体重"
            }
        }

        mEtNickname?.addTextChangedListener(object : TextWatcher {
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
                // Rewrites the counter on every change with the current length out of 8, so a
                // fifth character shows 5/8.
                mTvNicknameHint?.text = "输入您的昵称，昵称不能为空。（${s?.length ?: 0}/8）"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Prefills from the caller's value, or an empty string when it is absent, then moves the
        // cursor to the end so typing appends.
        val content = intent?.getStringExtra("content") ?: ""
        mEtNickname?.setText(content)
        mEtNickname?.setSelection(mEtNickname?.text?.length ?: 0)

        mTvSave?.setOnClickListener {
            save()
        }

    }

    private fun save() {
        // Trimmed before checking, so surrounding spaces neither count toward the limits nor reach
        // the result.
        val content = mEtNickname?.text?.toString()?.trim()
        val type = intent.getIntExtra("type", 0)
        when (type) {
            TYPE_NICKNAME -> {
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入昵称")
                    return
                }
                // A trimmed nickname must be 2 to 8 characters long, so "a" is rejected and "ab"
                // passes.
                if ((content?.length ?: 0) < 2) {
                    showToast("昵称不能少于2个字符")
                    return
                }
                if ((content?.length ?: 0) > 8) {
                    showToast("昵称不能超过8个字符")
                    return
                }
            }

            TYPE_HEIGHT -> {
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入身高")
                    return
                }
                // Height must parse as a positive whole number: "170" passes and "0" gets the
                // empty-input toast, while "1.7" makes toInt() throw, which clears the field and
                // asks for a correct height.
                try {
                    val height = content?.toInt() ?: 0
                    if (height <= 0) {
                        showToast("请输入身高")
                        return
                    }
                } catch (e: Exception) {
                    mEtNickname?.setText("")
                    showToast("请输入正确身高")
                    return
                }
            }

            TYPE_WEIGHT -> {
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入体重")
                    return
                }
                // Weight follows the same rule as height: a positive integer, and the field is
                // cleared when parsing fails.
                try {
                    val weight = content?.toInt() ?: 0
                    if (weight <= 0) {
                        showToast("请输入体重")
                        return
                    }
                } catch (e: Exception) {
                    mEtNickname?.setText("")
                    showToast("请输入正确体重")
                    return
                }
            }
        }
        // Returns the type alongside the text so the caller can tell which field was edited.
        val intent = Intent()
        intent.putExtra("type", type)
        intent.putExtra("content", content ?: "")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initData() {

    }

    companion object {

        const val TYPE_NICKNAME = 0X1 // 昵称
        const val TYPE_HEIGHT = 0X2 // 身高
        const val TYPE_WEIGHT = 0X3 // 体重

        /**
         * Does nothing when context is null; a null content is sent as an empty string, and the
         * value comes back in the caller's onActivityResult under requestCode.
         */
        fun start(context: Activity?, type: Int, content: String?, requestCode: Int) {
            context?.let {
                val intent = Intent(context, UserEditBasicsDataActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("content", content ?: "")
                it.startActivityForResult(intent, requestCode)
            }
        }
    }
}
