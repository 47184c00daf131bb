/*
 * Maps wheel indexes to a run of consecutive integers, where index i shows minValue + i and both
 * ends are included.
 */
package com.ixvenor.hengmilk.module.datepicker;

/**
 * Numeric wheel adapter: the numbers from minValue to maxValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Inclusive range, so 1..12 gives 12 items and 1900..2100 gives 201.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        // For the range 1..12, index 0 shows "1" and index 11 shows "12".
        return String.valueOf(minValue + index);
    }

    @Override
    public int getMaximumLength() {
        // Digit count of maxValue, so 2100 gives 4.
        return String.valueOf(maxValue).length();
    }
}
