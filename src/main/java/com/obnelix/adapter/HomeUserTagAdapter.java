/*
 * Shows a list of plain strings as tag labels inflated from layout_home_user_tag_text. Binding
 * sets only the label text. refresh replaces the list, and remove deletes one entry with the
 * matching RecyclerView notifications.
 */
package com.obnelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.R;
import com.obnelix.ui.mine.user.edit.PersonCenterTagEntity;

import java.util.List;

public class HomeUserTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<String> list;
    private onItemClickListener mOnClickListener;

    public HomeUserTagAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (this.list == null) {
            return 0;
        }
        return this.list.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the item's root layout attributes are not applied against
        // the RecyclerView.
        View itemView = View.inflate(this.context, R.layout.layout_home_user_tag_text, null);
        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe to index because a null list gives zero rows.
        final String obj = this.list.get(position);
        TextView textView = ((MyHolder) holder).text;
        textView.setText(obj);
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.mOnClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void onClick(int position, PersonCenterTagEntity personCenterTagEntity);
    }

    public void refresh(List<String> mInfos) {
        // Stores the caller's list without copying, then redraws every row.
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
        // A position equal to the size is also ignored. For example, with 5 strings remove(4)
        // removes the last one and refreshes 4 - 4 = 0 rows after it.
        if (list != null && position != getList().size()) {
            list.remove(position);
            notifyItemRemoved(position);
            // Refreshes the rows after the removed one, whose positions have each shifted down by
            // one.
            notifyItemRangeChanged(position, getList().size() - position);
        }
    }

    public List<String> getList() {
        return list;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public MyHolder(View view) {
            super(view);
            // Found once per holder and reused on every bind.
            this.text = (TextView) view.findViewById(R.id.pc_text);
        }
    }
}
