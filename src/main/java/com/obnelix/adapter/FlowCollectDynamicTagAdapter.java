/*
 * Shows collected-post topic entries as text tags in a RecyclerView. Each row is inflated from
 * item_dynamic_tag and bound to the entry's name. Rows get no click handling.
 */
package com.obnelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.R;
import com.obnelix.ui.mine.post.PostCollectEntity;

import java.util.List;

public class FlowCollectDynamicTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<PostCollectEntity.DynamicTopicsEntity> list;

    public FlowCollectDynamicTagAdapter(Context context, List<PostCollectEntity.DynamicTopicsEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown and onBindViewHolder is never asked
        // for an item.
        if (this.list == null) {
            return 0;
        }
        return this.list.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root's layout attributes are not resolved against the
        // RecyclerView.
        View itemView = View.inflate(this.context, R.layout.item_dynamic_tag, null);
        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe to index because getItemCount reported 0 for a null list.
        final PostCollectEntity.DynamicTopicsEntity obj = this.list.get(position);
        ((MyHolder) holder).text.setText(obj.name);

    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public MyHolder(View view) {
            super(view);
            // Looks up the label once per holder, so binding does not search the view tree again.
            this.text = (TextView) view.findViewById(R.id.pc_text);
        }
    }
}
