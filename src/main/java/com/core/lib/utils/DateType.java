package com.core.lib.utils;

/**
 * 日期选择器的显示方式(MyDialog.setDateTimePicker)。
 */
public enum DateType {
    /** 年、月、日 */
    YEAR_MONTH_DAY
}
