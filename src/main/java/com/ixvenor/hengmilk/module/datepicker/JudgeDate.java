package com.ixvenor.hengmilk.module.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Whether a string is a date in a pattern.
 */
public class JudgeDate {

    public static boolean isDate(String date, String pattern) {
        try {
            new SimpleDateFormat(pattern).parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
