/*
 * Round swatch for one saved colour that keeps two forms of it in step: the packed colour used for
 * drawing and an integer HSV triple. setHsv converts HSV to a colour, and setBackgroundColor
 * converts a colour back; both then redraw. getColor and getHSV return whatever the last setter
 * stored.
 */
package com.teltavo.mesh.lishuai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A saved-colour slot, drawn as a round swatch. The colour 0 (transparent) marks an empty slot,
 * drawn as a grey outline. Hue is 0..360, saturation and value 0..100.
 */
public class PresetColorView extends View {

    private int mColor = Color.TRANSPARENT;
    /**
     * Whole numbers, so a colour set through setBackgroundColor reads back rounded; pure red gives
     * {0, 100, 100}.
     */
    private int[] mHsv = new int[3];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PresetColorView(Context context) {
        this(context, null);
    }

    public PresetColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PresetColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHsv(int hue, int sat, int value) {
        mHsv = new int[]{hue, sat, value};
        // Saturation and value are scaled from 0..100 to the 0..1 range HSVToColor expects; (120,
        // 50, 100) gives an opaque light green. The result is always opaque, so this setter cannot
        // empty the slot.
        mColor = Color.HSVToColor(new float[]{hue, sat / 100f, value / 100f});
        invalidate();
    }

    /**
     * Sets the slot's colour directly (0 empties it); the HSV values follow from the colour.
     */
    @Override
    public void setBackgroundColor(int color) {
        mColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Transparent 0 reads back as {0, 0, 0}, the same triple as black.
        mHsv = new int[]{Math.round(hsv[0]), Math.round(hsv[1] * 100), Math.round(hsv[2] * 100)};
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Returns the stored array itself; setters replace it, so an array fetched earlier keeps the
     * old values.
     */
    public int[] getHSV() {
        return mHsv;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 2dp in pixels, and the radius is pulled in by one stroke so the outline
        // stays inside the view: a 48px view at density 2 gives stroke 4 and radius 20.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (mColor == Color.TRANSPARENT) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.LTGRAY);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColor);
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
