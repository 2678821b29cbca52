package com.barcode.decode;

/**
 * 判断扫码文字该按 UTF-8 还是 GB2312 读.
 */
public class IsChineseOrNot {

	/**
	 * U+FFFD(替换字符)的 UTF-8 字节 EF BF BD 按 ISO-8859-1 读出来的样子.
	 */
	private static final String UTF8_REPLACEMENT_AS_ISO = "\u00EF\u00BF\u00BD";

	/**
	 * 文字里有汉字或中文标点时为 true.
	 */
	public static boolean isChineseCharacter(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(str.charAt(i));
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 原始文字(ISO-8859-1 读出)里带有 UTF-8 编码的"�"时为 true: 这种内容本来就是 UTF-8.
	 */
	public static boolean isSpecialCharacter(String str) {
		return str != null && str.contains(UTF8_REPLACEMENT_AS_ISO);
	}
}
