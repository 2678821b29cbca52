/*
 * Helpers for the glucose screens: classifying a clock time into a reminder type, reading the
 * current measuring slot, unpacking scanned calibration text from 4-bit codes carried in Base64
 * characters, and wiping the app's local files under SdLocal's root.
 */
package com.welsanex.app.utils;

import android.content.Context;

import com.core.lib.utils.main.DateUtilBase;

import java.io.File;
import java.util.Date;

public class Utils {

	// 三餐开始时间（分钟）：早餐 07:00，午餐 12:00，晚餐 18:00
	private static final int[] MEAL_START = { 7 * 60, 12 * 60, 18 * 60 };
	// 空腹时段 05:00 - 08:00（与 DateUtilBase.getMealWhich 的早餐前一致）
	private static final int FASTING_START = 5 * 60;
	private static final int FASTING_END = 8 * 60;

	/**
	 * 根据时间 HH:mm 判断提示类型：3 空腹（05:00-08:00），1 餐后一小时（三餐开始后 1-2 小时），
	 * 2 餐后两小时（开始后 2-3 小时），其他返回 0
	 */
	public static int getMealAfterHour(String hhmm) {
		// Input must be "H:mm" or "HH:mm"; without a colon, or with non-digits, the split or
		// parseInt throws. Example: "08:30" is 510 minutes, past the fasting end of 480, and 480 ≤
		// 510 < 540 after breakfast, so it returns 1. "09:10" (550) returns 2.
		String[] parts = hhmm.split(":");
		int minutes = Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
		if (minutes >= FASTING_START && minutes < FASTING_END) {
			return 3;
		}
		for (int start : MEAL_START) {
			if (minutes >= start + 60 && minutes < start + 120) {
				return 1;
			}
			if (minutes >= start + 120 && minutes < start + 180) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * 当前时间对应的测量时段下标（R.array.gls_select_test_time_array 中的位置），
	 * 与 DateUtilBase.getMealWhich 一致
	 */
	public static int getCurrentBloodMeal() {
		return DateUtilBase.getMealWhich(DateUtilBase.stringFromDate(new Date(), "HH:mm"));
	}

	// 4 位编码对应的字符，14、15 表示结束
	private static final char[] CODE_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ':', '-', 'E' };
	private static final String BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * 解压二维码标曲数据，得到 "n:v1:...:vk:x" 文本。
	 * 格式（树中未给出，此处选定）：二维码文本为 Base64 字符（A-Z a-z 0-9 + /，其他字符如 '=' 忽略），
	 * 每个字符 6 位，按高位在前连成位串；位串每 4 位一个编码（高位在前）：0-9 为数字，10 '.'，11 ':'，
	 * 12 '-'，13 'E'，14/15 为结束，不足 4 位的尾部忽略（编码时用 1 补足 6 的倍数）。
	 * 例如 "1:2.5" 编码为 0001 1011 0010 1010 0101 1111 -> "Gypf"。
	 */
	public static char[] UncompressFirstTime(String text) {
		StringBuilder bits = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			int value = BASE64_CHARS.indexOf(text.charAt(i));
			if (value < 0) {
				continue;
			}
			String bit6 = Integer.toBinaryString(value);
			// Pads to six bits because toBinaryString drops leading zeros: 'G' (index 6) gives
			// "110", which is written as "000110".
			for (int j = bit6.length(); j < 6; j++) {
				bits.append('0');
			}
			bits.append(bit6);
		}

		StringBuilder result = new StringBuilder();
		// Six bits per character leave two bits over whenever the character count is odd, and
		// trailing bits short of four are skipped. A lone "A" gives 000000, which is one code 0,
		// so the result is "0".
		for (int i = 0; i + 4 <= bits.length(); i += 4) {
			int code = bit2byte("0000" + bits.substring(i, i + 4));
			// Codes 14 and 15 stop the read, and anything after them is discarded.
			if (code >= CODE_CHARS.length) {
				break;
			}
			result.append(CODE_CHARS[code]);
		}
		char[] chars = new char[result.length()];
		result.getChars(0, result.length(), chars, 0);
		return chars;
	}

	/**
	 * 8 位 "0"/"1" 字串（高位在前）转为 byte
	 */
	public static byte bit2byte(String bits8) {
		return (byte) Integer.parseInt(bits8, 2);
	}

	/**
	 * 清除应用本地文件（SdLocal 根目录下的全部内容）
	 */
	public static void cleanAllFile(Context context) {
		File[] files = SdLocal.getRootDir(context).listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
	}

	/**
	 * Deletes depth-first, so each directory is already empty when its own delete runs. The root
	 * itself is kept, since only its children are passed in.
	 */
	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
