package com.obnelix.weight.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The front camera's live picture, for the face photo. The preview starts when the surface is
 * ready (or on startPreview); captureImage takes a photo and hands it, upright and mirrored as the
 * preview showed it, to the CameraListener — or null when there is no camera or the shot failed.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private int mCameraId = -1;
    private boolean mSurfaceReady;
    private CameraListener mCameraListener;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setCameraListener(CameraListener listener) {
        mCameraListener = listener;
    }

    /**
     * Opens the camera if needed and (re)starts the live picture once the surface exists.
     */
    public void startPreview() {
        if (!openCamera() || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
        }
    }

    /**
     * Takes a photo; the result (null on failure) reaches the listener on the main thread.
     */
    public void captureImage() {
        if (!openCamera()) {
            deliver(null);
            return;
        }
        try {
            mCamera.takePicture(null, null, (data, camera) -> {
                deliver(data == null ? null : decode(data));
                // The preview stops on a shot; it stays frozen on the photo until startPreview.
            });
        } catch (RuntimeException e) {
            deliver(null);
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        releaseCamera();
    }

    /**
     * The front camera, or else the first camera. false when the device has none or it is busy.
     */
    private boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return false;
        }
        mCameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            mCamera = null;
            return false;
        }
        if (mCamera == null) {
            return false;
        }
        mCamera.setDisplayOrientation(getDisplayOrientation());
        return true;
    }

    /**
     * The rotation that shows the sensor's picture upright on a portrait screen.
     */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - info.orientation % 360) % 360;
        }
        return info.orientation % 360;
    }

    private Bitmap decode(byte[] data) {
        Bitmap raw = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (raw == null) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Mirrored, as the user saw themselves in the preview.
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(), raw.getHeight(), matrix, true);
        if (upright != raw) {
            raw.recycle();
        }
        return upright;
    }

    private void deliver(Bitmap bitmap) {
        if (mCameraListener != null) {
            post(() -> mCameraListener.onCaptured(bitmap));
        }
    }

    public interface CameraListener {
        void onCaptured(Bitmap bitmap);
    }
}
