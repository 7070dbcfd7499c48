/*
 * Builds a reusable title bar. It inflates one layout into this FrameLayout and keeps references
 * to its left and right click areas, their image and text views, the title, a search input and an
 * underline. Callers configure it through chained setters that each return this, so calls such as
 * setTitleContent(...).setLeftBack().hideUnderLine() read as one statement. Each side has one
 * click container, so the text and the icon on that side share a single listener. The last setter
 * or clear call on a side decides what a tap does. Getters hand out the inner views for changes
 * the setters do not cover.
 */
package com.obtalio.tbcommon.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Dimension;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obtalio.tbcommon.R;
import com.obtalio.tbcommon.utils.EditTextInputUtils;

/**
 * <pre>
 *     desc   : 通用ActionBar设计控件
 * </pre>
 */
public class BaseActionBarView extends FrameLayout {

    /**
     * Every field is assigned once in initView from the inflated layout and is not reassigned
     * afterwards. The setters only change the visibility, content or listeners of these views.
     */
    private FrameLayout mLayoutLeftClick;
    private FrameLayout mLayoutRightClick;
    private FrameLayout mLayoutActionBar;
    private FrameLayout mLayoutTitleContent;
    private FrameLayout mLayoutSearchInput;
    private ImageView mIvLeft;
    private TextView mTvLeft;
    private ImageView mIvRight;
    private TextView mTvRight;
    private TextView mTvTitle;
    private EditText mSearch;
    private View mUnderLine;
    private LinearLayout inputLin;

    /**
     * Constructing from code chains to the three-argument constructor with no attributes and a
     * zero default style, so initView still runs exactly once.
     */
    public BaseActionBarView(Context context) {
        this(context, null);
    }

    public BaseActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21, so this path works
     * only there. Like the other constructors, it ends in initView.
     */
    public BaseActionBarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot set to true makes the layout's views children of this bar,
        // which lets the findViewById calls below find them. This must run before any setter or
        // getter, because all of them dereference these fields.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_action_bar_title, this, true);
        mLayoutActionBar = findViewById(R.id.mLayoutActionBar);
        mLayoutLeftClick = findViewById(R.id.mLayoutLeftClick);
        mLayoutRightClick = findViewById(R.id.mLayoutRightClick);
        mLayoutTitleContent = findViewById(R.id.mLayoutTitleContent);
        mLayoutSearchInput = findViewById(R.id.mLayoutSearchContent);
        inputLin = findViewById(R.id.mInputLin);
        mSearch = findViewById(R.id.mInputEditText);
        mIvLeft = findViewById(R.id.mIvLeft);
        mTvLeft = findViewById(R.id.mTvLeft);
        mIvRight = findViewById(R.id.mIvRight);
        mTvRight = findViewById(R.id.mTvRight);

        mTvTitle = findViewById(R.id.mTvTitle);
        mUnderLine = findViewById(R.id.mUnderLine);
    }

    /**
     * 设置TitleContent，并使其可见
     *
     * @param resourceId
     * @return
     */
    public BaseActionBarView setTitleContent(int resourceId) {
        // getString throws Resources.NotFoundException for an unknown id. Otherwise the text goes
        // through the same empty check as the CharSequence overload.
        return setTitleContent(getContext().getString(resourceId));
    }

    /**
     * 设置TitleContent，并使其可见
     *
     * @param charSequence
     * @return
     */
    public BaseActionBarView setTitleContent(CharSequence charSequence) {
        // Null or empty text is ignored, leaving the current title and its visibility unchanged,
        // so passing "" does not clear the title.
        if (!TextUtils.isEmpty(charSequence)) {
            mTvTitle.setText(charSequence);
            mTvTitle.setVisibility(VISIBLE);
        }
        return this;
    }

    /**
     * 隐藏整个ActionBar（标题栏不占位置）
     *
     * @return
     */
    public BaseActionBarView hideTitle() {
        // Setting the whole bar to GONE removes it from layout, so the views below move up.
        // Nothing here brings it back; a caller must set VISIBLE directly.
        setVisibility(GONE);
        return this;
    }

    /**
     * 显示搜索的layout
     *
     * @return
     */
    public BaseActionBarView showSearchInput() {
        // Both the search container and the inner input row are made visible. closeSearch hides
        // only the outer container, so the inner row keeps its state and a later call here shows
        // both again.
        mLayoutSearchInput.setVisibility(View.VISIBLE);
        inputLin.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 标题内容输入框监听
     *
     * @return
     */
    public BaseActionBarView setInputListener(EditTextInputUtils editTextInputUtils) {
        // addTextChangedListener appends rather than replaces, so each call registers another
        // watcher and all of them fire on every edit. The argument must be a TextWatcher for this
        // call to compile.
        mSearch.addTextChangedListener(editTextInputUtils);
        return this;
    }

    /**
     * 获取搜索输入框
     *
     * @return
     */
    public EditText getSearchInput() {
        return mSearch;
    }

    /**
     * 隐藏搜索
     *
     * @return
     */
    public BaseActionBarView closeSearch() {
        mLayoutSearchInput.setVisibility(View.GONE);
        return this;
    }

    /**
     * 标题内容颜色设置
     *
     * @param colorResourceId
     * @return
     */
    public BaseActionBarView setTitleContentColor(@ColorRes int colorResourceId) {
        // The argument is a color resource id, not an ARGB value. ContextCompat.getColor resolves
        // it against the current theme.
        mTvTitle.setTextColor(ContextCompat.getColor(getContext(), colorResourceId));
        return this;
    }

    /**
     * 标题文字大小，单位是px
     *
     * @param sizePx
     * @return
     */
    public BaseActionBarView setTitleContentTextSize(@Dimension int sizePx) {
        // The size is taken as raw pixels with no density scaling. For example, 48 on a screen of
        // density 3.0 with font scale 1 looks like 16sp.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        return this;
    }

    /**
     * 设置标题内容view，比如标题区域可以放图片等等
     *
     * @param view
     * @return
     */
    public BaseActionBarView setTitleContentView(@NonNull View view) {
        // Old children are removed first, so repeated calls replace the content rather than stack
        // it. addView throws IllegalStateException if the given view already has a parent.
        mLayoutTitleContent.removeAllViews();
        mLayoutTitleContent.addView(view);
        return this;
    }

    /**
     * 设置ActionBar背景色
     *
     * @param colorResourceId
     * @return
     */
    public BaseActionBarView setTitleBgColor(@ColorRes int colorResourceId) {
        mLayoutActionBar.setBackgroundColor(ContextCompat.getColor(getContext(), colorResourceId));
        return this;
    }

    /**
     * 设置标题字体为粗体显示
     *
     * @return
     */
    public BaseActionBarView setTitleStyleBold() {
        // Fake bold thickens the stroke on the title's paint instead of switching to a bold font,
        // so it works with any typeface.
        TextPaint paint = mTvTitle.getPaint();
        paint.setFakeBoldText(true);
        return this;
    }

    /**
     * 恢复默认Title文本显示（正常字体显示）
     *
     * @return
     */
    public BaseActionBarView cleanTitleStyleBold() {
        TextPaint paint = mTvTitle.getPaint();
        paint.setFakeBoldText(false);
        // Besides undoing fake bold, this replaces the title's typeface with the default normal
        // one. Any custom typeface set earlier through getTitleTextView is lost.
        mTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        return this;
    }

    /**
     * 设置左侧返回功能
     *
     * @return
     */
    public BaseActionBarView setLeftBack() {
        // The delegate installs the back icon and a finish listener. The listener set right after
        // does the same thing and replaces it on the shared left container.
        setLeftBack(R.drawable.icon_come_back);
        mLayoutLeftClick.setOnClickListener(view -> {
            // finish runs only when the view's context is the Activity itself. If the context is a
            // wrapper such as a ContextThemeWrapper, the tap does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        // The left text view is made visible here whatever text it holds. setLeftTextContent, by
        // contrast, shows it only for non-empty text.
        mTvLeft.setVisibility(VISIBLE);
        return this;
    }

    /**
     * 设置左侧返回功能
     *
     * @param imageResourceId
     * @return
     */
    public BaseActionBarView setLeftBack(@DrawableRes int imageResourceId) {
        setLeftImage(imageResourceId, view -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        return this;
    }

    /**
     * 设置返回文本
     *
     * @param resourceId
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setLeftTextContent(int resourceId, OnClickListener onClickListener) {
        return setLeftTextContent(getContext().getString(resourceId), onClickListener);
    }

    /**
     * 设置返回文本，并使其可见
     *
     * @param charSequence
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setLeftTextContent(CharSequence charSequence, OnClickListener onClickListener) {
        // Empty text and a null listener are each skipped, so a call can update just the text or
        // just the listener. Passing a null listener keeps whatever listener the left container
        // already had.
        if (!TextUtils.isEmpty(charSequence)) {
            mTvLeft.setText(charSequence);
            mTvLeft.setVisibility(VISIBLE);
        }
        if (onClickListener != null) {
            mLayoutLeftClick.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * 设置返回Icon
     *
     * @param imageResourceId
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setLeftImage(@DrawableRes int imageResourceId, OnClickListener onClickListener) {
        // Unlike the text setter, the image setters always assign the listener. Passing null
        // therefore removes the current left click handler, including one set by
        // setLeftTextContent.
        mIvLeft.setVisibility(VISIBLE);
        mIvLeft.setImageResource(imageResourceId);
        mLayoutLeftClick.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置返回Icon
     *
     * @param drawable
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setLeftImage(Drawable drawable, OnClickListener onClickListener) {
        mIvLeft.setVisibility(VISIBLE);
        mIvLeft.setImageDrawable(drawable);
        mLayoutLeftClick.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置返回Icon
     *
     * @param bitmap
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setLeftImage(Bitmap bitmap, OnClickListener onClickListener) {
        mIvLeft.setVisibility(VISIBLE);
        mIvLeft.setImageBitmap(bitmap);
        mLayoutLeftClick.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 清空Left文本内容，并隐藏相应View
     *
     * @return
     */
    public BaseActionBarView clearLeftText() {
        // Text and icon share mLayoutLeftClick, so clearing the text also removes the listener a
        // left icon relies on. clearLeftIcon has the same effect in the other direction.
        mTvLeft.setText("");
        mTvLeft.setVisibility(GONE);
        mLayoutLeftClick.setOnClickListener(null);
        return this;
    }

    /**
     * 清空Left Icon信息，并隐藏相应View
     *
     * @return
     */
    public BaseActionBarView clearLeftIcon() {
        // The icon's drawable stays loaded; only the visibility and the shared listener are reset.
        mIvLeft.setVisibility(GONE);
        mLayoutLeftClick.setOnClickListener(null);
        return this;
    }

    /**
     * 设置ActionBar右边显示文本内容
     *
     * @param resourceId
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setRightTextContent(int resourceId, OnClickListener onClickListener) {
        return setRightTextContent(getContext().getString(resourceId), onClickListener);
    }

    /**
     * 设置ActionBar右边显示文本内容，同时使其可见
     *
     * @param charSequence
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setRightTextContent(CharSequence charSequence, OnClickListener onClickListener) {
        // The same rules as the left text setter apply: empty text leaves the right text
        // untouched, and a null listener keeps the existing one.
        if (!TextUtils.isEmpty(charSequence)) {
            mTvRight.setText(charSequence);
            mTvRight.setVisibility(VISIBLE);
        }
        if (onClickListener != null) {
            mLayoutRightClick.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * 设置ActionBar右边显示图片内容
     *
     * @param imageResourceId
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setRightImage(@DrawableRes int imageResourceId, OnClickListener onClickListener) {
        // Each right image setter always overwrites the right container's listener, including with
        // null.
        mIvRight.setVisibility(VISIBLE);
        mIvRight.setImageResource(imageResourceId);
        mLayoutRightClick.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置ActionBar右边显示图片内容
     *
     * @param drawable
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setRightImage(Drawable drawable, OnClickListener onClickListener) {
        mIvRight.setVisibility(VISIBLE);
        mIvRight.setImageDrawable(drawable);
        mLayoutRightClick.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置ActionBar右边显示图片内容
     *
     * @param bitmap
     * @param onClickListener
     * @return
     */
    public BaseActionBarView setRightImage(Bitmap bitmap, OnClickListener onClickListener) {
        mIvRight.setVisibility(VISIBLE);
        mIvRight.setImageBitmap(bitmap);
        mLayoutRightClick.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 清空Right文本内容，并且隐藏控件
     *
     * @return
     */
    public BaseActionBarView clearRightText() {
        // This also clears the listener of the shared right container, so a visible right icon
        // stops responding to taps.
        mTvRight.setText("");
        mTvRight.setVisibility(GONE);
        mLayoutRightClick.setOnClickListener(null);
        return this;
    }

    /**
     * 清空Right Icon，并隐藏相应View
     *
     * @return
     */
    public BaseActionBarView clearRightIcon() {
        mIvRight.setVisibility(GONE);
        mLayoutRightClick.setOnClickListener(null);
        return this;
    }

    /**
     * 隐藏右侧View
     *
     * @return
     */
    public BaseActionBarView closeRightIcon() {
        // Unlike clearRightIcon, this keeps the drawable and the right listener, so showRightIcon
        // restores the same icon and behavior.
        mIvRight.setVisibility(GONE);
        return this;
    }

    /**
     * 显示右侧View
     *
     * @return
     */
    public BaseActionBarView showRightIcon() {
        // Shows whatever the right image view currently holds; this method sets no drawable or
        // listener itself.
        mIvRight.setVisibility(VISIBLE);
        return this;
    }

    /**
     * 默认分割线显示，如有需求，则用此方法隐藏
     *
     * @return
     */
    public BaseActionBarView hideUnderLine() {
        // This only hides the line. No method here shows it again, but getUnderLineView gives
        // direct access for that.
        mUnderLine.setVisibility(GONE);
        return this;
    }

    /**
     * 获取下划线view
     *
     * @return
     */
    public View getUnderLineView() {
        return mUnderLine;
    }

    /**
     * 获取ActionBar的Layout
     *
     * @return
     */
    public FrameLayout getRootActionBarLayout() {
        // Returns the inner bar layout that setTitleBgColor paints, not this outer view. Changes
        // made through the returned views bypass the setters but act on the same instances the
        // setters use.
        return mLayoutActionBar;
    }

    /**
     * 获取Title内容layout
     *
     * @return
     */
    public FrameLayout getTitleContentLayout() {
        return mLayoutTitleContent;
    }

    /**
     * 获取左侧点击区域内容layout
     *
     * @return
     */
    public FrameLayout getLeftLayout() {
        return mLayoutLeftClick;
    }

    /**
     * 获取右侧点击区域layout
     *
     * @return
     */
    public FrameLayout getRightLayout() {
        return mLayoutRightClick;
    }

    /**
     * 获取搜索内容区域layout
     *
     * @return
     */
    public FrameLayout getSearchLayout() {
        return mLayoutSearchInput;
    }

    /**
     * 获取ActionBar左侧的imageView
     *
     * @return
     */
    public ImageView getLeftImageView() {
        return mIvLeft;
    }

    /**
     * 获取ActionBar左侧的文本TextView
     *
     * @return
     */
    public TextView getLeftTextView() {
        return mTvLeft;
    }

    /**
     * 获取ActionBar右侧的ImageView
     *
     * @return
     */
    public ImageView getRightImageView() {
        return mIvRight;
    }

    /**
     * 获取ActionBar右侧的文本TextView
     *
     * @return
     */
    public TextView getRightTextView() {
        return mTvRight;
    }

    /**
     * 获取标题TextView
     *
     * @return
     */
    public TextView getTitleTextView() {
        return mTvTitle;
    }
}
