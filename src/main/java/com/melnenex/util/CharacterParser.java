/*
 * Singleton that returns the uppercase first letter of a name. ASCII letters stand for themselves,
 * a double-byte GB2312 character is placed by its area-position code within the CODES table, and
 * anything else gives "#".
 */
package com.melnenex.util;

/**
 * 取名字的首字母：英文取本身，汉字取拼音首字母（GB2312一级汉字按拼音排列），其他为"#"
 */
public class CharacterParser {

	/** 各拼音首字母在GB2312中第一个汉字的区位码 */
	private static final int[] CODES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249,
			5590 };
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	private static class CharacterParserHolder {
		private static final CharacterParser parser = new CharacterParser();
	}

	private CharacterParser() {
	}

	public static CharacterParser getInstance() {
		return CharacterParserHolder.parser;
	}

	/**
	 * 首字母，大写A到Z，取不到时为"#"
	 */
	public String getFirstLetter(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(name.charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			if (b.length == 2) {
				// 区位码 = (区 - 160) * 100 + (位 - 160)
				int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
				// LETTERS has one entry fewer than CODES, so CODES[i + 1] stays in range. Codes
				// below the first bound, or at or above the last one, fall through to "#".
				for (int i = 0; i < LETTERS.length(); i++) {
					if (code >= CODES[i] && code < CODES[i + 1]) {
						return String.valueOf(LETTERS.charAt(i));
					}
				}
			}
		} catch (Exception e) {
		}
		return "#";
	}
}
