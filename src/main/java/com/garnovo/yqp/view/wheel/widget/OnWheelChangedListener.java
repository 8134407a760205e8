package com.garnovo.yqp.view.wheel.widget;

/**
 * Told each time the current item of a wheel changes, also while it is still scrolling.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
