/*
 * Displays square topics as text tags. Tapping a tag opens TopicListActivity for that topic. Each
 * bind reads the topic at its position from the list given to the constructor and sets the row's
 * text and click handler. Rows reuse the item_dynamic_tag layout.
 */
package com.obnelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.R;
import com.obnelix.listener.OnMultiClickListener;
import com.obnelix.ui.dynamic.detail.TopicListActivity;
import com.obnelix.ui.square.TopicsListEntity;

import java.util.List;

public class FlowDynamicTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TopicsListEntity> list;

    public FlowDynamicTagAdapter(Context context, List<TopicsListEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if (this.list == null) {
            return 0;
        }
        return this.list.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so layout attributes on the item's root are not applied against
        // the RecyclerView.
        View itemView = View.inflate(this.context, R.layout.item_dynamic_tag, null);
        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicsListEntity obj = this.list.get(position);
        ((MyHolder) holder).text.setText(obj.name);

        // A new listener is set on every bind, so a recycled row opens the topic it now shows
        // rather than the one it showed before; obj is final so the anonymous class can capture
        // it.
        holder.itemView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                TopicListActivity.Companion.start(context, obj);
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public MyHolder(View view) {
            super(view);
            // The label view is found once per holder and reused on every bind.
            this.text = (TextView) view.findViewById(R.id.pc_text);
        }
    }
}
