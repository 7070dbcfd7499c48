/*
 * Builds a row from an inflated layout that holds an icon, a title, a description and an action
 * button, and fills them from XML attributes when the view is declared in a layout. Every
 * constructor chains to the four-argument one, which calls init once. init looks up the child
 * views before it reads the attributes, so setPerfectStatus can already style the button.
 * setPerfectStatus switches the button between an enabled action state and a disabled done state,
 * and the click listener is attached to the button alone, not the whole row.
 */
package com.obnelix.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obnelix.R;

public class PerfectUserDataItemView extends RelativeLayout {

    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvBtn;

    public PerfectUserDataItemView(Context context) {
        this(context, null);
    }

    public PerfectUserDataItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PerfectUserDataItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PerfectUserDataItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With a null root, the inflated layout's own layout_ attributes are dropped, so addView
        // at the end gives it RelativeLayout's default wrap_content params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_perfect_user_data_item_view, null, false);

        mIvIcon = view.findViewById(R.id.mIvIcon);
        mTvTitle = view.findViewById(R.id.mTvTitle);
        mTvDesc = view.findViewById(R.id.mTvDesc);
        mTvBtn = view.findViewById(R.id.mTvBtn);

        if (attrs != null) {
            // Styleable indices: 0 = description, 1 = icon, 2 = perfect status, 3 = title
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PerfectUserDataItemView);
            // A missing icon attribute yields 0, and setImageResource(0) leaves the image empty.
            int icon = typedArray.getResourceId(1, 0);

            mIvIcon.setImageResource(icon);
            // Absent string attributes come back as null, which the TextView shows as empty text.
            String title = typedArray.getString(3);
            mTvTitle.setText(title);
            String desc = typedArray.getString(0);
            mTvDesc.setText(desc);
            boolean mIsPerfect = typedArray.getBoolean(2, false);
            typedArray.recycle();
            setPerfectStatus(mIsPerfect);
        }
        // When attrs is null, as with the one-argument constructor, the button keeps its layout
        // defaults until a caller invokes setPerfectStatus.
        addView(view);
    }

    /**
     * A disabled view gets no clicks, so the listener set through setOnPerfectClickListener only
     * fires while the item is not yet complete.
     */
    public void setPerfectStatus(boolean isPerfect) {
        if (!isPerfect) {
            mTvBtn.setEnabled(true);
            mTvBtn.setBackgroundResource(R.drawable.shape_mine_info_perfect_btn);
            mTvBtn.setText("去完善");
            mTvBtn.setTextColor(Color.WHITE);
        } else {
            mTvBtn.setEnabled(false);
            mTvBtn.setBackgroundResource(R.drawable.shape_people_label_text);
            mTvBtn.setText("已完善");
            mTvBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_989899));
        }
    }

    public void setOnPerfectClickListener(OnClickListener listener) {
        mTvBtn.setOnClickListener(listener);
    }
}
