package com.obnelix.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity;
import com.obtalio.tbcommon.utils.ToastUtils;

/**
 * A round avatar with a small badge at its bottom end (verified, liked, ...). A click opens the
 * user's profile, unless the view is disabled, no user is set, or the user's profile is not
 * complete (then a toast says so).
 */
public class AvatarImageView extends FrameLayout implements View.OnClickListener {

    private static final int COLOR_UNKNOWN = Color.parseColor("#E5E5E5");
    private static final int COLOR_MALE = Color.parseColor("#CFE3FF");
    private static final int COLOR_FEMALE = Color.parseColor("#FFD6E4");

    private final ImageView mAvatar;
    private final ImageView mMarker;
    private final GradientDrawable mPlaceholder = new GradientDrawable();

    private String mUserId;
    /** Set once setUserInformationStatus has been called: "0" = the profile is complete. */
    private boolean mHasInformationStatus;
    private String mInformationStatus;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlaceholder.setShape(GradientDrawable.OVAL);
        mPlaceholder.setColor(COLOR_UNKNOWN);

        mAvatar = new ImageView(context);
        mAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAvatar.setImageDrawable(mPlaceholder);
        addView(mAvatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMarker = new ImageView(context);
        mMarker.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mMarker.setVisibility(GONE);
        addView(mMarker, new LayoutParams(0, 0, Gravity.BOTTOM | Gravity.END));

        setOnClickListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The badge is a third of the avatar's size.
        int size = Math.min(w, h) / 3;
        LayoutParams params = (LayoutParams) mMarker.getLayoutParams();
        if (params.width != size) {
            params.width = size;
            params.height = size;
            post(() -> mMarker.setLayoutParams(params));
        }
    }

    /**
     * Loads the avatar (a URL or a local path) into the circle; an empty path shows the
     * placeholder.
     */
    public void setAvatarPath(String path) {
        if (TextUtils.isEmpty(path)) {
            Glide.with(this).clear(mAvatar);
            mAvatar.setImageDrawable(mPlaceholder);
            return;
        }
        Glide.with(this)
                .load(path)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(mPlaceholder)
                .error(mPlaceholder)
                .into(mAvatar);
    }

    /**
     * The sex of the user ("1" man, "2" woman) tints the placeholder shown while there is no
     * picture.
     */
    public void setSex(String sex) {
        if (TextUtils.equals(sex, "1")) {
            mPlaceholder.setColor(COLOR_MALE);
        } else if (TextUtils.equals(sex, "2")) {
            mPlaceholder.setColor(COLOR_FEMALE);
        } else {
            mPlaceholder.setColor(COLOR_UNKNOWN);
        }
        mAvatar.invalidate();
    }

    /**
     * The user whose profile a click opens.
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * 是否有资料: "0" = the user's profile is complete, anything else = not.
     */
    public void setUserInformationStatus(String newUser) {
        mHasInformationStatus = true;
        mInformationStatus = newUser;
    }

    /**
     * Shows the badge with this picture.
     */
    public void setMarkerImage(@DrawableRes int resId) {
        mMarker.setImageResource(resId);
        mMarker.setVisibility(VISIBLE);
    }

    public void setMarkerImageVisibility(int visibility) {
        mMarker.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled() || TextUtils.isEmpty(mUserId)) {
            return;
        }
        if (mHasInformationStatus && !TextUtils.equals(mInformationStatus, "0")) {
            ToastUtils.makeText("该用户未完善资料！");
            return;
        }
        OtherPeopleInfoNewActivity.Companion.start(getContext(), mUserId);
    }
}
