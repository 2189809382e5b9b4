// Stand-in for the CrystalRangeSeekbar library's final-value listener, written for this project,
// with only the members the app calls.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
