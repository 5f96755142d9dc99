/*
 * Draws a hue ring with a round thumb and turns touches into a ring angle held in mAngle, the only
 * shared state. onDraw reads mAngle to place and colour the thumb. moveTo writes it from a touch
 * and reports it to the listener. setAngle and setCurrentColor also write it, and then only
 * redraw.
 */
package com.teltavo.mesh.lishuai.ui.widget.huepickup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue ring. The angle is in degrees 0..360, clockwise from the 3 o'clock position, and the hue
 * under it is the angle minus 90 (wrapped), so red sits at 6 o'clock. A touch moves the thumb to
 * the touched direction; changes made from code are drawn but not reported.
 */
public class RingColorPicker extends View {

    /**
     * Callbacks come as start, then one change per down and per move, then stop on up or cancel.
     * The angle passed is the ring angle, so the hue is that angle minus 90.
     */
    public interface OnRingColorPickerChangeListener {
        void onStartTrackingTouch(RingColorPicker ringColorPicker);

        void onStopTrackingTouch(RingColorPicker ringColorPicker);

        void onChangeListener(RingColorPicker ringColorPicker, float angle, boolean fromUser);
    }

    /**
     * 90 is the 6 o'clock angle, so a new picker shows hue 0.
     */
    private float mAngle = 90f;
    private OnRingColorPickerChangeListener mListener;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingColorPicker(Context context) {
        this(context, null);
    }

    public RingColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnRingColorPickerChangeListener(OnRingColorPickerChangeListener listener) {
        mListener = listener;
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        // Wraps any int, negatives included, into 0..359. For example, -30 % 360 is -30, and
        // adding 360 gives 330; 370 gives 10.
        mAngle = ((angle % 360) + 360) % 360;
        invalidate();
    }

    /**
     * Moves the thumb to the hue of the colour.
     */
    public void setCurrentColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // This is the inverse of colorAt: hue 120 gives angle 210, and hue 300 gives 390 % 360 =
        // 30.
        mAngle = (hsv[0] + 90f) % 360f;
        invalidate();
    }

    private static int colorAt(float angle) {
        // Java's % keeps the sign, hence the extra 360: angle 30 gives -60, then 300.
        return Color.HSVToColor(new float[]{((angle - 90f) % 360f + 360f) % 360f, 1f, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ringWidth = Math.min(getWidth(), getHeight()) / 10f;
        // The stroke is centred on radius, so the ring keeps half a ring width clear of the
        // shorter side. In a 400x300 view, ringWidth is 30 and radius is 150 - 30 = 120.
        float radius = Math.min(cx, cy) - ringWidth;
        // Stops every 30 degrees, so red falls exactly on a stop.
        int[] colors = new int[13];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorAt(i * 30f);
        }
        // With null positions the 13 stops are spread evenly over the sweep, which starts at 3
        // o'clock and runs clockwise like mAngle. The last stop, at 360, repeats the first, so the
        // seam shows no jump.
        mRingPaint.setShader(new SweepGradient(cx, cy, colors, null));
        mRingPaint.setStrokeWidth(ringWidth);
        // Paint alpha also scales the shader, so a disabled ring is dimmed while the thumb is not.
        mRingPaint.setAlpha(isEnabled() ? 255 : 100);
        canvas.drawCircle(cx, cy, radius, mRingPaint);

        double rad = Math.toRadians(mAngle);
        float tx = (float) (cx + radius * Math.cos(rad));
        float ty = (float) (cy + radius * Math.sin(rad));
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(colorAt(mAngle));
        canvas.drawCircle(tx, ty, ringWidth * 0.8f, mThumbPaint);
        mThumbPaint.setStyle(Paint.Style.STROKE);
        mThumbPaint.setStrokeWidth(ringWidth / 5f);
        mThumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(tx, ty, ringWidth * 0.8f, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled view pass touches on. Returning true below keeps the
            // down, so later moves and ups arrive here.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                moveTo(event);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveTo(MotionEvent event) {
        // With screen y growing downward, atan2 gives -180..180 degrees clockwise from 3 o'clock.
        // A touch straight above the centre gives -90, wrapped to 270, which is hue 180. Distance
        // from the centre is not checked, so any touch in the view moves the thumb.
        double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        mAngle = (float) ((degrees + 360) % 360);
        invalidate();
        if (mListener != null) {
            mListener.onChangeListener(this, mAngle, true);
        }
    }
}
