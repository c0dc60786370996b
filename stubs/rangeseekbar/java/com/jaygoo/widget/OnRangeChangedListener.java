/*
 * Stand-in for the listener interface of the com.jaygoo.widget range seek bar library, which no
 * package registry serves. Written from the calls the app makes, nothing more.
 */
package com.jaygoo.widget;

/**
 * Told about value changes and about the start and end of a drag of a {@link RangeSeekBar}.
 */
public interface OnRangeChangedListener {

    /**
     * @param leftValue  the left (or only) thumb, in the bar's min..max units
     * @param rightValue the right thumb; in single mode the same as leftValue
     * @param isFromUser true while the user drags, false for setValue
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
