/*
 * Shows person-center tags as selectable chips inflated from layout_pc_tag_text2, with the
 * background the layout gives them. Binding copies each entity's name and isSelected onto its
 * chip. A tap, when a listener is set, flips the entity's isSelected, schedules a rebind of the
 * row and then reports the position and the entity. The list is held by reference: refresh
 * replaces it and remove shortens it.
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

public class FlowTagUserDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<PersonCenterTagEntity> list;
    private onItemClickListener mOnClickListener;

    public FlowTagUserDetailAdapter(Context context, List<PersonCenterTagEntity> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (this.list == null) {
            return 0;
        }
        return this.list.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root's layout attributes are not resolved against the
        // RecyclerView.
        View itemView = View.inflate(this.context, R.layout.layout_pc_tag_text2, null);
        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PersonCenterTagEntity obj = this.list.get(position);
        TextView textView = ((MyHolder) holder).text;
        textView.setText(obj.name);
        // Selection is read from the entity, so recycled rows show the right state.
        textView.setSelected(obj.isSelected);
        // Set on every bind so the listener captures this row's current entity and position.
        holder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Without a registered listener, a tap leaves the selection unchanged.
                if (mOnClickListener != null) {
                    obj.isSelected = !obj.isSelected;
                    // Rebinds this row so the chip shows the flipped flag.
                    notifyItemChanged(position);
                    mOnClickListener.onClick(position, obj);
                }
            }
        });
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.mOnClickListener = onItemClickListener;
    }


    public interface onItemClickListener {
        void onClick(int position, PersonCenterTagEntity personCenterTagEntity);
    }

    public void refresh(List<PersonCenterTagEntity> mInfos) {
        // Holds the given list itself, not a copy.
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
        // A position equal to the size is ignored. With 4 items, remove(2) deletes the third item
        // and refreshes the 4 - 1 - 2 = 1 row after it.
        if (list != null && position != getList().size()) {
            list.remove(position);
            notifyItemRemoved(position);
            // Rebinds the shifted rows so the positions captured by their click listeners stay
            // correct.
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
