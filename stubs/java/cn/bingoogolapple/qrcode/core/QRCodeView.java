// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core), written from the app's callers:
// ScanQRCodeActivity implements QRCodeView.Delegate and drives the layout's ZXingView (id zxingview) with
// setDelegate, startCamera, startSpotAndShowRect, stopCamera and decodeQRCode(path).
// The camera is android.hardware.Camera: a camera that does not open reaches onScanQRCodeOpenCameraError;
// while spotting, each preview frame is decoded and a QR text reaches onScanQRCodeSuccess (on the main thread).
// decodeQRCode(path) decodes a picture file and answers onScanQRCodeSuccess with the text or null.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final SurfaceView mSurfaceView;
    private final Paint mRectPaint = new Paint();
    private boolean mSurfaceCreated;
    private boolean mSpotAble;
    private boolean mShowRect;
    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;
    protected Delegate mDelegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4);
        mRectPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        mCamera.setPreviewCallback(this);
        if (mSurfaceCreated) {
            startPreview();
        }
    }

    public void startSpotAndShowRect() {
        mSpotAble = true;
        mShowRect = true;
        invalidate();
    }

    public void stopCamera() {
        mSpotAble = false;
        mShowRect = false;
        invalidate();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Decodes on the calling thread and calls onScanQRCodeSuccess before returning, whereas the
     * library decodes the picture in a background task and answers later on the main thread.
     */
    public void decodeQRCode(String picturePath) {
        String result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(picturePath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1600) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decodeFile(picturePath, options);
        if (bitmap != null) {
            result = processBitmap(bitmap);
        }
        BGAQRCodeUtil.d("picture " + picturePath + ": " + result);
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    // Reads the picture through a plain stream (BitmapFactory.decodeFile closes its own through libcore's IoBridge).
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of a QR code in a preview frame (NV21), or null. */
    protected abstract String processData(byte[] data, int width, int height);

    /** The text of a QR code in a picture, or null. */
    protected abstract String processBitmap(Bitmap bitmap);

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Each frame is decoded inside this callback, and onCameraAmbientBrightnessChanged is
        // never called here, whereas the library decodes frames in a background task and reports
        // changes in ambient brightness.
        if (!mSpotAble || mDelegate == null || data == null || data.length < mPreviewWidth * mPreviewHeight) {
            return;
        }
        String result = processData(data, mPreviewWidth, mPreviewHeight);
        if (result != null) {
            BGAQRCodeUtil.d("frame: " + result);
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (IOException e) {
            BGAQRCodeUtil.d("preview display: " + e);
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Only a white square outline is drawn, its side three fifths of the view's shorter side,
        // with none of the library's scan box corners or moving scan line.
        if (mShowRect) {
            int side = Math.min(getWidth(), getHeight()) * 3 / 5;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }
}
