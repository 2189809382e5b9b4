// Stand-in for the CrystalRangeSeekbar library's change listener, written for this project,
// with only the members the app calls.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
