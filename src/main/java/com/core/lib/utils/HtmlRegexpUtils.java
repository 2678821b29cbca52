/*
 * Turns HTML into plain text. Whole script and style blocks are removed first, then every
 * remaining tag, and then each &nbsp; becomes a space: "<b>a</b>&nbsp;b" gives "a b", and null
 * gives an empty string.
 */
package com.core.lib.utils;

import java.util.regex.Pattern;

/**
 * HTML 文本处理。
 */
public class HtmlRegexpUtils {
    private static final Pattern SCRIPT_STYLE = Pattern.compile(
            "<(script|style)[^>]*>.*?</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    /** 去掉 HTML 标签(连同 script/style 的内容)，并把 &nbsp; 换成空格 */
    public static String filterHtml(String html) {
        if (html == null) {
            return "";
        }
        String text = SCRIPT_STYLE.matcher(html).replaceAll("");
        text = TAG.matcher(text).replaceAll("");
        return text.replace("&nbsp;", " ");
    }
}
