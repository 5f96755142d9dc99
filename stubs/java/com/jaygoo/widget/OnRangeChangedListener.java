// Stand-in for RangeSeekBar's OnRangeChangedListener (com.jaygoo.widget), written from the app's callers:
// AppUtil, CustomSeekbarView, RealTimeColorFragment and BasePixelFragment implement all three methods.
// onStartTrackingTouch on touch down, onRangeChanged on each change (isFromUser false when set from code),
// onStopTrackingTouch on touch up; isLeft tells which thumb is dragged.
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
