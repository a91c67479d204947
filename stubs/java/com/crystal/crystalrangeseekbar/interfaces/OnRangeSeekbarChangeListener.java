/*
 * Stand-in for the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar), which no registry
 * serves: hears the range that the bar holds.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
