package com.obnelix.weight.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * A round window onto the camera preview, with a ring around it: the face frame of the face
 * recognition screen.
 */
public class CircleCameraLayout extends FrameLayout {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPreview mCameraPreview;

    public CircleCameraLayout(Context context) {
        this(context, null);
    }

    public CircleCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        mRingPaint.setColor(Color.parseColor("#FF4D6A"));
        // Children (the preview) are clipped to the circle.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int size = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - size) / 2;
                int top = (view.getHeight() - size) / 2;
                outline.setOval(left, top, left + size, top + size);
            }
        });
        setClipToOutline(true);
    }

    /**
     * Puts the preview into the circle; its camera starts once it is on screen.
     */
    public void setCameraPreview(CameraPreview cameraPreview) {
        mCameraPreview = cameraPreview;
        if (cameraPreview != null) {
            addView(cameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    /**
     * Starts the picture of the preview again (after the screen comes back).
     */
    public void startView() {
        if (mCameraPreview != null) {
            mCameraPreview.startPreview();
        }
    }

    /**
     * Lets the camera go and takes the preview out.
     */
    public void release() {
        if (mCameraPreview != null) {
            mCameraPreview.releaseCamera();
            removeView(mCameraPreview);
            mCameraPreview = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float half = mRingPaint.getStrokeWidth() / 2;
        float radius = Math.min(getWidth(), getHeight()) / 2f - half;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mRingPaint);
    }
}
