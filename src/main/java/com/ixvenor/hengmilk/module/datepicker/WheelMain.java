/*
 * Binds three WheelViews found in a given view to year, month and day ranges, seeds them with a
 * starting date and reads back the picked date. Any change to the year or month wheel rebuilds the
 * day wheel through updateDays, so the day range always matches the selected month. The caller
 * must assign screenheight before initDateTimePicker, because the text size is derived from it.
 */
package com.ixvenor.hengmilk.module.datepicker;

import android.view.View;

import com.ixvenor.hengmilk.R;

import java.util.Calendar;

/**
 * The year, month and day wheels of activity_register_timepicker.
 */
public class WheelMain {

    /**
     * Year wheel index 0 is 1900, so a wheel index and a year differ by START_YEAR everywhere in
     * this class.
     */
    private static final int START_YEAR = 1900, END_YEAR = 2100;

    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    /**
     * Screen height in pixels, assigned from outside; if still 0 when initDateTimePicker runs, the
     * text size becomes 0.
     */
    public int screenheight;

    public WheelMain(View view) {
        this.view = view;
    }

    /**
     * month is zero-based, as Calendar.MONTH.
     */
    public void initDateTimePicker(int year, int month, int day) {
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        // 字号随屏幕高度
        int textSize = screenheight / 100 * 3;
        wv_year.textSize = textSize;
        wv_month.textSize = textSize;
        wv_day.textSize = textSize;

        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        // A year outside 1900..2100 gives an out-of-range index, which setCurrentItem ignores,
        // leaving the wheel at 1900.
        wv_year.setCurrentItem(year - START_YEAR);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        // The month wheel shows 1..12, so zero-based month 0 lands on "1".
        wv_month.setCurrentItem(month);
        // The day adapter must exist with the right length before the day is set, because
        // setCurrentItem ignores indexes at or beyond the adapter's count.
        updateDays();
        wv_day.setCurrentItem(day - 1);

        // 年或月变了，天数跟着变
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Listeners are attached only after the initial values are set, so seeding the wheels does
        // not run updateDays again.
        wv_year.addChangingListener(listener);
        wv_month.addChangingListener(listener);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // Clearing the calendar removes the current time fields, so only the year, month and day
        // set next count.
        calendar.clear();
        // The month wheel index is already zero-based like Calendar.MONTH. Year index 100 with
        // month index 1 gives February 2000.
        calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
        // For February 2000 this gives 29.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        wv_day.setAdapter(new NumericWheelAdapter(1, days));
        // A new adapter keeps the old currentItem. If day 31 (index 30) was picked and the month
        // switches to one with 30 days, the selection moves to index 29.
        if (wv_day.getCurrentItem() >= days) {
            wv_day.setCurrentItem(days - 1);
        }
    }

    /**
     * The picked date as yyyy-MM-dd.
     */
    public String getTime() {
        // Indexes are turned back into values: year index 100, month index 1 and day index 28 give
        // "2000-02-29".
        return String.format("%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
    }
}
