/*
 * Shows a numbered questionnaire. Each QuestionsEntity row has its question and either a text
 * field (type "1") or a nested PersonCenterChooseAdapter of options (types "2" and "3"). Saved
 * answers come from the map passed to setMyAnswer, keyed by question id. It must be set before
 * rows bind, because convert and getChooseInfo dereference it with !!. Typing writes into item.ans
 * and option clicks change the option entities held in item.list. Both report through
 * onChangeContext, and getChooseInfo gathers the non-empty answers into QAEntity objects.
 */
package com.obnelix.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.ui.mine.user.edit.QAEntity
import com.obnelix.ui.mine.user.edit.QuestionChooseEntity
import com.obnelix.ui.mine.user.edit.QuestionsEntity
import com.obnelix.ui.mine.user.edit.QuestionsNeedEntity
import me.jessyan.autosize.utils.AutoSizeUtils

class PersonCenterQaAdapter(val onChangeContext: (Boolean) -> Unit) : BaseQuickAdapter<QuestionsEntity, BaseViewHolder>(R.layout.item_person_center_qa, ArrayList()) {

    /**
     * Maps question id to saved answer strings. For text questions the first string is the text;
     * for choice questions each string is matched exactly against the option texts.
     */
    private var ansMap : HashMap<String, List<String>>? = null

    override fun convert(holder: BaseViewHolder, item: QuestionsEntity) {

        val mRecyclerView = holder.getView<RecyclerView>(com.obtalio.tbcommon.R.id.mRecyclerView)
        val mTvTitle = holder.getView<AppCompatTextView>(R.id.mTvTitle)
        val mTvCount= holder.getView<AppCompatTextView>(R.id.mTvCount)
        val mEditText = holder.getView<AppCompatEditText>(R.id.mEditText)

        // Numbers are zero-padded to two digits: position 0 shows "01", and position 9 shows "10".
        if (holder.layoutPosition >= 9) {
            mTvCount.text = (holder.layoutPosition+1).toString()
        }
        else {
            mTvCount.text = "0" + (holder.layoutPosition+1).toString()
        }


        mTvTitle.text = item.question

        //刷新内容
        (mEditText.getTag(R.id.mEditText) as? TextWatcher)?.let { mEditText.removeTextChangedListener(it) }
        // The old row's watcher has just been removed, so the setText calls below cannot write
        // into the previously bound item. A null ansMap throws here.
        val containsKey = ansMap?.containsKey(item.id)!!
        if (containsKey && item.type == "1") { //文本输入
            var mCurrentContext = ""
            try {
                // An empty saved list makes get(0) throw; the catch leaves the text empty.
                mCurrentContext = ansMap?.get(item.id)?.get(0).toString()
            }
            catch (e: Exception) {
            }
            // Whenever the saved text exists it overwrites item.ans on each bind. It is also kept
            // as the plain view tag, which the watcher uses as the baseline for a change.
            item.ans = mCurrentContext
            mEditText.setText(mCurrentContext)
            mEditText.tag = mCurrentContext
        }
        else {
            // With no saved text the field shows item.ans, and a null tag makes the baseline "".
            mEditText.setText(item.ans ?: "")
            mEditText.tag = null
        }

        val mWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val mState = if (mEditText.tag==null) "" else mEditText.tag as String

                // Any text that differs from the baseline counts as a change, even when it only
                // differs from the saved answer and not the last edit.
                if (!TextUtils.equals(mState, s.toString())) {
                    onChangeContext.invoke(true)
                }
                // Text over 45 chars is cut to the first 45 and the cursor is moved to the end.
                // setText runs this watcher again with 45 chars, which passes the check and keeps
                // them as the answer.
                if (s!!.length > 45) {
                    ToastUtils.show("不能超过45个字符")
                    mEditText.setText(s.toString().subSequence(0, 45))
                    mEditText.setSelection(45)
                    return
                }
                item.ans = s.toString()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
        mEditText.addTextChangedListener(mWatcher)
        // The watcher is kept under a keyed tag, separate from the plain tag holding the baseline,
        // so the next bind of this view can remove it.
        mEditText.setTag(R.id.mEditText, mWatcher)

        //判断选择类型
        when(item.type) {
            "1" -> {
                mEditText.visibility = View.VISIBLE
                mRecyclerView.visibility = View.GONE
            }
            "2" -> {
                mEditText.visibility = View.GONE
                mRecyclerView.visibility = View.VISIBLE
            }
            "3" -> {
                mEditText.visibility = View.GONE
                mRecyclerView.visibility = View.VISIBLE
            }
        }

        //添加标签
        val chooseData = getChooseData(item.id, item.options)
        //按行或者列表现
        val linearLayoutManager  = LinearLayoutManager(context)
        //设置标签布局
        val mLayoutParams : LinearLayout.LayoutParams
        // More than 4 options gives a full-width vertical list. Otherwise a longest option over 5
        // characters also gives a vertical list, and short ones lie in a centered horizontal row.
        // For example, "Yes" and "No" lie side by side, while five options or one option of 8
        // characters stack vertically.
        if (chooseData.size > 4) {
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            mLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mLayoutParams.setMargins(AutoSizeUtils.dp2px(context,37.5f), AutoSizeUtils.dp2px(context,32.5f), 0,AutoSizeUtils.dp2px(context,12.5f))
        }
        else {
            //判断行列
            if (chooseData.maxLength > 5) {
                mLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                mLayoutParams.setMargins(AutoSizeUtils.dp2px(context,37.5f), AutoSizeUtils.dp2px(context,32.5f), 0,AutoSizeUtils.dp2px(context,12.5f))
                linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            }
            else {
                mLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                mLayoutParams.setMargins(0, AutoSizeUtils.dp2px(context,32.5f), 0,AutoSizeUtils.dp2px(context,12.5f))
                mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
            }
        }

        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.layoutParams = mLayoutParams
        // A new child adapter is made on each bind and passes its change flag straight to
        // onChangeContext.
        val chooseListAdapter = PersonCenterChooseAdapter {
            onChangeContext.invoke(it)
        }
        chooseListAdapter.setType(item.type)
        mRecyclerView.adapter = chooseListAdapter

        // item.list is built once from the saved answers and then reused. Checkbox toggles
        // therefore stay in it across rebinds, and getChooseInfo reads it.
        if (item.list==null) item.list = chooseData.list
        chooseListAdapter.setList(item.list)
    }

    /**
     * Marks each option checked if any saved answer for the id equals it exactly, and records the
     * longest option length and the option count. For options "A" and "BB" with saved "BB",
     * maxLength is 2, size is 2, and only "BB" is checked.
     */
    private fun getChooseData(id: String, options: List<String>): QuestionsNeedEntity {
        val needEntity = QuestionsNeedEntity()
        //获取item最大长度
        var maxLength = 0
        var list = ArrayList<QuestionChooseEntity>()
        for (x in options) {
            if (x.length > maxLength) {
                maxLength = x.length
            }

            //判断是否有答案
            var isHasAns = false
            if (ansMap?.containsKey(id)!!) {
                ansMap?.get(id)?.let {
                    for (y in it) {
                        if (TextUtils.equals(x, y)) {
                            isHasAns = true
                            break
                        }
                    }
                }
            }
            list.add(QuestionChooseEntity(isHasAns, x))
        }

        needEntity.maxLength = maxLength
        needEntity.size = options.size
        needEntity.list = list
        return needEntity
    }

    /**
     * Must be called before the list binds, since convert reads the map without a null fallback.
     */
    fun setMyAnswer(map: HashMap<String, List<String>>) {
        this.ansMap = map
    }

    override fun getDefItemCount(): Int {
        return if(data==null) 0 else data.size
    }

    fun getList(): List<QuestionsEntity> {
        return data
    }

    fun getShowCount(): Int {
        return 0
    }

    /**
     * A text question is included only if its answer is non-empty. A choice question is included
     * only if at least one option is checked, with answers in option order. Questions of other
     * types, and choice questions whose row never bound (so item.list is still null), are left
     * out.
     */
    fun getChooseInfo() : List<QAEntity> {
        val list = ArrayList<QAEntity>()
        for (x in data) {
            val item = QAEntity()
            val ans = ArrayList<String>()
            when(x.type) {
                "1" -> {
                    if (!TextUtils.isEmpty(x.ans)) {
                        item.id = x.id
                        item.question = x.question
                        ans.add(x.ans!!)
                        item.answer = ans
                        list.add(item)
                    }
                }
                "2","3" -> {
                    if (x.list!=null) {
                        for(y in x.list!!) {
                            if (y.isCheck) {
                                ans.add(y.name)
                            }
                        }
                        if (ans.size > 0) {
                            item.id = x.id
                            item.question = x.question
                            item.answer = ans
                            list.add(item)
                        }

                    }
                }
            }
        }

        return list
    }

}
