/*
 * Displays tag names from a LinkedList as RecyclerView items and reports taps through
 * onItemClickListener with the tag and its bound position. A null list shows zero items. setList
 * swaps the list without notifying, while refresh swaps it and redraws. remove deletes one index
 * in place and renumbers the rows after it.
 */
package com.obnelix.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnelix.R
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.ui.mine.user.edit.PersonCenterTagEntity

import java.util.LinkedList

class FlowChooseAdapter(private val context: Context, private var list: LinkedList<PersonCenterTagEntity>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mOnClickListener: onItemClickListener? = null

    interface onItemClickListener {
        fun onClick(v: PersonCenterTagEntity, pos: Int)
    }

    fun getList() = list

    fun setList(list: LinkedList<PersonCenterTagEntity>?) {
        this.list = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The item is inflated without a parent, so the layout params declared on the XML root are
        // not applied.
        val view = View.inflate(context, R.layout.item_pc_choose_tag, null)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val obj = list!![position]
        (holder as MyHolder).getText().text = obj.name
        // A new OnMultiClickListener is set on each bind and captures obj and position as they
        // were at that bind. remove's range notification rebinds the later rows, so their captured
        // positions stay current.
        holder.itemView.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                if (mOnClickListener != null) {
                    mOnClickListener!!.onClick(obj, position)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    fun setOnItemClickListener(l: onItemClickListener?) {
        this.mOnClickListener = l
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refresh(list: LinkedList<PersonCenterTagEntity>?) {
        this.list = list
        notifyDataSetChanged()
    }

    fun remove(del_tag: Int) {
        if (del_tag < 0) return
        // Negative indexes and an index equal to the size are ignored. E.g. removing index 2 of 5
        // leaves 4 items and rebinds positions 2 and 3 (count 4 - 2 = 2).
        if (list != null && del_tag != list!!.size) {
            list!!.removeAt(del_tag)
            notifyItemRemoved(del_tag)
            notifyItemRangeChanged(del_tag, list!!.size - del_tag)
        }
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text: TextView = itemView.findViewById(R.id.mTvTitle)

        fun getText(): TextView {
            return text
        }
    }
}
