/*
 * Shows a bottom sheet with a mission list and the count passed in by the caller, shown in the
 * mTvYyd label. Callers construct it with an initial count, fill the list through setList, and
 * open it with show(), which dims the activity window until the dismiss listener restores it. The
 * buy button closes the sheet and calls onBuy. Tapping a row's task-state view passes that row's
 * position to onComplete, leaving the real work to the caller.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.YydMissionAdapter
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.ui.mine.user.yyd.YydMissionEntity
import com.obtalio.tbcommon.base.activity.BaseActivity

class YydMissionPopup(
    private val activity: BaseActivity,
    private var count: String?, private val onBuy: () -> Unit,
    private val onComplete: (Int) -> Unit
) : PopupWindow() {
    /**
     * Created in init, so setList works right after construction, even before show.
     */
    private var adapter: YydMissionAdapter? = null

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_yyd_mission, null, false)

        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        //设置PopupWindow可获得焦点，可触摸
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true

        //设置背景颜色
        setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    activity,
                    R.color.color_translucent00
                )
            )
        )

        //设置弹出动画
        animationStyle = R.style.BottomPopupStyle


        // Restores full window opacity after the 0.5 dimming set in show().
        setOnDismissListener {
            setBackgroundAlpha(1f)
        }

        // The sheet is dismissed before onBuy runs, so the caller reacts with the popup already
        // closed.
        view.findViewById<AppCompatTextView>(R.id.mTvYydBug).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                this@YydMissionPopup.dismiss()

                onBuy()
            }

        })

        adapter = YydMissionAdapter()

        view.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter

        // Registers mTvTaskState so the child click listener below receives its taps.
        adapter?.addChildClickViewIds(R.id.mTvTaskState)

        // position is the row's index in the adapter; the caller maps it to its own mission list.
        adapter?.setOnItemChildClickListener { _, childView, position ->
            if (childView.id == R.id.mTvTaskState) {
                onComplete(position)
            }
        }

        // A null initial count renders literally as "null" through the Kotlin string template.
        view.findViewById<AppCompatTextView>(R.id.mTvYyd).text = "又又豆：${count}"
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 0-1.0
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    fun setList(list: MutableList<YydMissionEntity>) {
        // Replaces the adapter's data with the caller's list, then redraws all rows.
        adapter?.setNewInstance(list)
        adapter?.notifyDataSetChanged()
    }

    fun show(count: String) {
        // An empty count keeps the previous label, so a caller can reopen the sheet without
        // changing the shown count.
        if (count.isNotEmpty()) {
            contentView.findViewById<AppCompatTextView>(R.id.mTvYyd).text = "又又豆：${count}"
        }

        // The list background is set to white on every show.
        contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
            .setBackgroundColor(ContextCompat.getColor(activity, R.color.white))

        showAtLocation(activity.getRootView(), Gravity.BOTTOM, 0, 0)

        setBackgroundAlpha(0.5f)
    }

    /**
     * 修改又又豆
     */
    fun setYydInfo(count: String) {
        // Uses the same empty-string rule as show(), and can update the label while the sheet is
        // open.
        if (count.isNotEmpty()) {
            contentView.findViewById<AppCompatTextView>(R.id.mTvYyd).text = "又又豆：${count}"
        }
    }
}
