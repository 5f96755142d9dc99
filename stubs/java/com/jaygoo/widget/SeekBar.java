// Stand-in for RangeSeekBar's thumb object SeekBar (com.jaygoo.widget), written from the app's callers:
// they read rangeSeekBar.leftSeekBar.progress and rightSeekBar.progress (a Float).
package com.jaygoo.widget;

public class SeekBar {
    float progress;

    SeekBar(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }
}
