/*
 * Shows person-center tags as toggleable text chips whose background depends on a type string,
 * MYINFO ("1") or USERINFO ("2"). Binding copies each entity's name and isSelected onto its chip.
 * A tap, when a listener is set, flips the entity's isSelected, schedules a rebind of that row and
 * then reports the row to the listener, so the selection lives in the entities themselves. refresh
 * replaces the whole list and remove deletes one entry, and each notifies the RecyclerView.
 */
package com.obnelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.R;
import com.obnelix.listener.OnMultiClickListener;
import com.obnelix.ui.mine.user.edit.PersonCenterTagEntity;

import java.util.List;

public class FlowTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values accepted by setType; a new adapter starts as MYINFO.
     */
    public static final String MYINFO = "1";
    public static final String USERINFO = "2";
    private Context context;
    private List<PersonCenterTagEntity> list;
    private onItemClickListener mOnClickListener;
    /**
     * Read on every bind; setType sends no notification, so rows already on screen keep their old
     * background until they are bound again.
     */
    private String type = "1";

    public FlowTagAdapter(Context context, List<PersonCenterTagEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int getItemCount() {
        if (this.list == null) {
            return 0;
        }
        return this.list.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = View.inflate(this.context, R.layout.layout_pc_tag_text, null);
        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PersonCenterTagEntity obj = this.list.get(position);
        TextView textView = ((MyHolder) holder).text;
        // Any other type leaves the background the row already had, either from the layout or from
        // its last bind.
        switch (this.type) {
            case "1":
                textView.setBackgroundResource(R.drawable.selector_tag_white);
                break;
            case "2":
                textView.setBackgroundResource(R.drawable.shape_people_info_tag);
                break;
        }
        textView.setText(obj.name);
        // Selected state comes from the entity, so a recycled row shows the state of the item it
        // now holds.
        textView.setSelected(obj.isSelected);
        holder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // With no listener registered, a tap changes nothing, not even the selection.
                if (mOnClickListener != null) {
                    obj.isSelected = !obj.isSelected;
                    // Schedules a rebind so the chip's selected state follows the flipped flag.
                    notifyItemChanged(position);
                    mOnClickListener.onClick(position, obj);
                }
            }
        });
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.mOnClickListener = onItemClickListener;
    }


    /**
     * Called with the tapped position and the entity after its isSelected has been flipped.
     */
    public interface onItemClickListener {
        void onClick(int position, PersonCenterTagEntity personCenterTagEntity);
    }

    public void refresh(List<PersonCenterTagEntity> mInfos) {
        // Keeps the caller's list itself rather than a copy, so the caller's later changes appear
        // after the next notification.
        list = mInfos;
        notifyDataSetChanged();
    }

    /**
     * 移除
     */
    public void remove(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        // A position equal to the size is also ignored. For example, with 3 items remove(3) does
        // nothing, while remove(1) drops the middle item and then refreshes 2 - 1 = 1 row after
        // it.
        if (list != null && position != getList().size()) {
            list.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from position to the end, so the positions captured by their click
            // listeners match the shifted indices.
            notifyItemRangeChanged(position, getList().size() - position);
        }
    }

    public List<PersonCenterTagEntity> getList() {
        return list;
    }


    class MyHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public MyHolder(View view) {
            super(view);
            this.text = (TextView) view.findViewById(R.id.pc_text);
        }


    }
}
