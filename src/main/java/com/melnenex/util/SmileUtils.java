/*
 * Turns emoticon codes in chat text into inline pictures. codeOf builds the code for picture n,
 * and getSmiledText scans the text with a regex and lays an ImageSpan over each code it
 * recognises. Any code built by codeOf for 1 to 35 matches the pattern, so it comes back as the
 * same picture.
 */
package com.melnenex.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.melnenex.act.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的"[ee_N]"显示为图片ee_N（N为1到35）
 */
public class SmileUtils {

	/**
	 * One or two digits only: [ee_123] never matches, while [ee_0] or [ee_99] match but are
	 * skipped by the range check below.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\[ee_(\\d{1,2})\\]");

	/** 表情图片ee_1到ee_35 */
	public static final int[] IMGS = { R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3,
			R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8,
			R.drawable.ee_9, R.drawable.ee_10, R.drawable.ee_11, R.drawable.ee_12,
			R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15, R.drawable.ee_16,
			R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20,
			R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24,
			R.drawable.ee_25, R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28,
			R.drawable.ee_29, R.drawable.ee_30, R.drawable.ee_31, R.drawable.ee_32,
			R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35 };

	/** 第n个表情（ee_n）的文字代码 */
	public static String codeOf(int n) {
		return "[ee_" + n + "]";
	}

	/** 把文字中的表情代码换成图片 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable span = new SpannableString(text);
		Matcher m = PATTERN.matcher(text);
		while (m.find()) {
			// The group holds at most two digits, so parsing cannot fail or overflow.
			int n = Integer.parseInt(m.group(1));
			if (n >= 1 && n <= IMGS.length) {
				// Codes count from 1, so [ee_3] uses IMGS[2]; the span covers the whole code, so
				// the picture shows in place of its text.
				span.setSpan(new ImageSpan(context, IMGS[n - 1]), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
