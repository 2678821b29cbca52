/*
 * Blank check: null, "" and "  " all count as empty.
 */
package com.core.lib.utils.main;

/**
 * 字符串工具。
 */
public class StringUtilBase {
    /** null 或只有空白时为 true */
    public static boolean stringIsEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
