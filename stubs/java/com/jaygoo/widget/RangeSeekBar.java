// Stand-in for Jay-Goo's RangeSeekBar (com.jaygoo.widget), written from the app's callers:
// layouts inflate it by full class name ((Context, AttributeSet); custom attributes are ignored); code calls
// setRange(min, max), setProgress(v) (Float or Int), setProgress(left, right), `progress = Int`,
// minProgress/maxProgress, leftSeekBar/rightSeekBar.progress, setOnRangeChangedListener,
// setProgressDrawableId/setProgressDefaultDrawableId (track images) and setProgressHeight (px).
// A value outside minProgress..maxProgress is rejected: the bar keeps its value and reports nothing
// (AppCommon.setProgressSafe clamps before calling setProgress). Default range 0..100, value 0.
// One thumb (left) unless setProgress(left, right) was called, which shows both thumbs of a range.
// It draws a track (the default image or grey, and the progress image or blue on the chosen part) and a
// round thumb per value, and follows touch while enabled.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private float min = 0f, max = 100f;
    private final SeekBar left = new SeekBar(0f);
    private final SeekBar right = new SeekBar(100f);
    private boolean rangeMode;
    private boolean draggingLeft = true;
    private OnRangeChangedListener listener;
    private Drawable progressDrawable, defaultDrawable;
    private int progressHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressHeight = dp(4);
        // Only rsb_min and rsb_max are read from the layout here, and the left and right values
        // start at those bounds. The real RangeSeekBar also reads its other rsb_ attributes, such
        // as rsb_mode and the track and thumb colours, so those layout settings have no effect in
        // this stub.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) { // app:rsb_min / app:rsb_max from the layout
            if ("rsb_min".equals(attrs.getAttributeName(i))) min = left.progress = attrs.getAttributeFloatValue(i, min);
            if ("rsb_max".equals(attrs.getAttributeName(i))) max = right.progress = attrs.getAttributeFloatValue(i, max);
        }
    }

    private int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    // Callers pass Float, Int (getCCTMin()) and mixed `cctMin ?: 25f` values, hence Number.
    public void setRange(Number min, Number max) {
        this.min = min.floatValue();
        this.max = max.floatValue();
        float oldLeft = left.progress, oldRight = right.progress;
        left.progress = Math.max(this.min, Math.min(this.max, left.progress));
        right.progress = rangeMode ? Math.max(left.progress, Math.min(this.max, right.progress)) : this.max;
        invalidate();
        if (oldLeft != left.progress || (rangeMode && oldRight != right.progress)) changed(false);
    }

    public float getMinProgress() {
        return min;
    }

    public float getMaxProgress() {
        return max;
    }

    public SeekBar getLeftSeekBar() {
        return left;
    }

    public SeekBar getRightSeekBar() {
        return right;
    }

    public void setProgress(float value) {
        if (value < min || value > max) return;
        left.progress = value;
        if (rangeMode && right.progress < value) right.progress = value;
        invalidate();
        changed(false);
    }

    public void setProgress(int value) {
        setProgress((float) value);
    }

    // Read side of `progress = Int` (ColorPaperFragment): the left value, rounded.
    public int getProgress() {
        return Math.round(left.progress);
    }

    public void setProgress(float leftValue, float rightValue) {
        if (leftValue < min || rightValue > max || leftValue > rightValue) return;
        rangeMode = true;
        left.progress = leftValue;
        right.progress = rightValue;
        invalidate();
        changed(false);
    }

    public void setProgressDrawableId(int id) {
        progressDrawable = getContext().getDrawable(id);
        invalidate();
    }

    public void setProgressDefaultDrawableId(int id) {
        defaultDrawable = getContext().getDrawable(id);
        invalidate();
    }

    public void setProgressHeight(int height) {
        progressHeight = height;
        requestLayout();
        invalidate();
    }

    private void changed(boolean fromUser) {
        if (listener != null) listener.onRangeChanged(this, left.progress, right.progress, fromUser);
    }

    private float thumbRadius() {
        return Math.max(dp(10), progressHeight * 0.6f);
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius());
    }

    private float xOf(float value) {
        float f = max > min ? (value - min) / (max - min) : 0f;
        return trackStart() + f * trackWidth();
    }

    private float valueAt(float x) {
        float f = (x - trackStart()) / trackWidth();
        f = Math.max(0f, Math.min(1f, f));
        return min + f * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = Math.round(Math.max(2 * thumbRadius(), progressHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int top = Math.round(cy - progressHeight / 2f), bottom = top + progressHeight;
        int start = Math.round(trackStart()), end = Math.round(trackStart() + trackWidth());
        float from = rangeMode ? xOf(left.progress) : start;
        float to = rangeMode ? xOf(right.progress) : xOf(left.progress);
        if (defaultDrawable != null) {
            defaultDrawable.setBounds(start, top, end, bottom);
            defaultDrawable.draw(canvas);
        } else {
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(start, top, end, bottom, paint);
        }
        canvas.save();
        canvas.clipRect(from, top, to, bottom);
        if (progressDrawable != null) {
            progressDrawable.setBounds(start, top, end, bottom);
            progressDrawable.draw(canvas);
        } else {
            paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
            canvas.drawRect(start, top, end, bottom, paint);
        }
        canvas.restore();
        drawThumb(canvas, xOf(left.progress), cy);
        if (rangeMode) drawThumb(canvas, xOf(right.progress), cy);
    }

    private void drawThumb(Canvas canvas, float cx, float cy) {
        float r = thumbRadius();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (rangeMode) {
                    float dl = Math.abs(x - xOf(left.progress)), dr = Math.abs(x - xOf(right.progress));
                    draggingLeft = dl < dr || (dl == dr && x <= xOf(left.progress));
                } else {
                    draggingLeft = true;
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, draggingLeft);
                moveTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) moveTo(x);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this, draggingLeft);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float v = valueAt(x);
        SeekBar thumb = draggingLeft ? left : right;
        if (rangeMode) v = draggingLeft ? Math.min(v, right.progress) : Math.max(v, left.progress);
        if (v == thumb.progress) return;
        thumb.progress = v;
        invalidate();
        changed(true);
    }
}
