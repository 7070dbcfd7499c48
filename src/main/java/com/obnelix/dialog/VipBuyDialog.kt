/*
 * A modal dialog lets the user pick one of three VIP tiers and a plan from a horizontal list, then
 * reports the choice through a callback. Construction inflates the layout and wires the listeners,
 * then setUiStatus draws the tier held in vipType. Every tier-switch tap rewrites vipType and
 * calls setUiStatus again. The buy button sends the adapter's selected plan and the tier label
 * last set by setUiStatus to onBuyVip, then closes the dialog; cancel only closes it.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.VipBuyAdapter
import com.obnelix.ui.vip.VipSchemeEntity

/**
 * vipType is only the starting tier and changes as tier switches are tapped; onBuyVip receives
 * null as its entity when mAdapter is null.
 */
class VipBuyDialog(
    private val activity: Activity,
    private var vipType: Int,
    private val mPrivilegeCount: String,
    private val mList: List<VipSchemeEntity>,
    private val sizeStr: String,
    private val onBuyVip: (VipSchemeEntity?, String) -> Unit
) : Dialog(activity, R.style.CommonDialogStyle) {
    /**
     * Set only by setUiStatus; if vipType is outside 0..2 it stays empty, and the buy button then
     * sends that empty label.
     */
    private var mTypeName = ""
    private lateinit var mLayoutOrdinary: FrameLayout
    private lateinit var mLayoutSenior: FrameLayout
    private lateinit var mLayoutCustomMade: FrameLayout

    private lateinit var mTvCount1: TextView
    private lateinit var mTvCount2: TextView
    private lateinit var mTvCount3: TextView

    private var mAdapter: VipBuyAdapter? = null

    private lateinit var mTvCancel: TextView
    private lateinit var mTvBuyVip: TextView

    /**
     * Content is set in initView before the window is sized to wrap it; outside taps and the back
     * key cannot cancel, so only the cancel and buy buttons close the dialog.
     */
    init {
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val lp = this.window?.attributes
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.window?.attributes = lp
    }

    private fun initView() {
        val inflater = activity.layoutInflater
        // With a null parent the root's XML layout params are not applied, which is why the window
        // size is set to wrap content in init.
        val conentView = inflater.inflate(R.layout.dialog_vip_buy, null, false)
        setContentView(conentView)

        val mRecyclerView = conentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(activity.applicationContext, RecyclerView.HORIZONTAL, false)

        mTvCancel = conentView.findViewById(R.id.mTvCancel)
        mTvCancel.setOnClickListener { dismiss() }

        mTvBuyVip = conentView.findViewById(R.id.mTvBuyVip)

        mLayoutOrdinary = conentView.findViewById(R.id.mLayoutOrdinary)
        mLayoutSenior = conentView.findViewById(R.id.mLayoutSenior)
        mLayoutCustomMade = conentView.findViewById(R.id.mLayoutCustomMade)

        mTvCount1 = conentView.findViewById(R.id.mTvCount1)
        mTvCount2 = conentView.findViewById(R.id.mTvCount2)
        mTvCount3 = conentView.findViewById(R.id.mTvCount3)

        mAdapter = VipBuyAdapter()
        mRecyclerView.adapter = mAdapter

        // A tap only moves the adapter's selection; nothing is sent until the buy button is
        // pressed.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mAdapter?.setSelectPosition(position)
        }

        // Each switch writes a fixed tier into vipType and redraws, so the last tap decides which
        // label the buy button sends.
        conentView.findViewById<TextView>(R.id.mTvSenior1).setOnClickListener {
            vipType = 1
            setUiStatus()
        }
        conentView.findViewById<TextView>(R.id.mTvCustomMade1).setOnClickListener {
            vipType = 2
            setUiStatus()
        }

        conentView.findViewById<TextView>(R.id.mTvOrdinary2)?.setOnClickListener {
            vipType = 0
            setUiStatus()
        }
        conentView.findViewById<TextView>(R.id.mTvCustomMade2).setOnClickListener {
            vipType = 2
            setUiStatus()
        }
        conentView.findViewById<TextView>(R.id.mTvOrdinary3).setOnClickListener {
            vipType = 0
            setUiStatus()
        }
        conentView.findViewById<TextView>(R.id.mTvSenior2).setOnClickListener {
            vipType = 1
            setUiStatus()
        }

        mTvBuyVip.setOnClickListener {
            // The plan comes from the adapter's current selection at the moment of the tap, and
            // the dialog closes after the callback returns.
            val entity = mAdapter?.getPlanId()
            onBuyVip(entity, mTypeName)
            dismiss()
        }
        // Runs last because it reads lateinit views that must all be assigned above first.
        setUiStatus()
    }

    // vipType: 0 ordinary, 1 senior, 2 custom made; sizeStr holds the privilege counts in that order
    private fun setUiStatus() {
        // Example: sizeStr "5,8,12" with vipType 1 shows the second part, 8, in mTvCount2. sizeStr
        // needs at least vipType + 1 comma-separated parts, or the index below throws
        // IndexOutOfBoundsException.
        val size = sizeStr.split(",")
        // Each branch shows only its tier's panel; any other vipType leaves all views and
        // mTypeName unchanged.
        when (vipType) {
            0 -> {
                mTvBuyVip.setBackgroundResource(R.drawable.shape_buy_vip_ordinary_bg)
                mLayoutOrdinary.visibility = View.VISIBLE
                mLayoutSenior.visibility = View.GONE
                mLayoutCustomMade.visibility = View.GONE
                mTvCancel.text = "暂不获取"
                mTvBuyVip.text = "获取特权"
                mTvCount1.text = "（" + size[0] + "项特权）"
                mTypeName = "普通会员特权"
            }

            1 -> {
                mTvBuyVip.setBackgroundResource(R.drawable.shape_buy_vip_senior_bg)
                mLayoutOrdinary.visibility = View.GONE
                mLayoutSenior.visibility = View.VISIBLE
                mLayoutCustomMade.visibility = View.GONE
                mTvCancel.text = "暂不获取"
                mTvBuyVip.text = "获取特权"
                mTvCount2.text = "（" + size[1] + "项特权）"
                mTypeName = "高级会员特权"
            }

            2 -> {
                mTvBuyVip.setBackgroundResource(R.drawable.shape_buy_vip_custom_made_bg)
                mLayoutOrdinary.visibility = View.GONE
                mLayoutSenior.visibility = View.GONE
                mLayoutCustomMade.visibility = View.VISIBLE
                mTvCancel.text = "暂不获取"
                mTvBuyVip.text = "获取特权"
                mTvCount3.text = "（" + size[2] + "项特权）"
                mTypeName = "私人订制特权"
            }
        }
    }
}
