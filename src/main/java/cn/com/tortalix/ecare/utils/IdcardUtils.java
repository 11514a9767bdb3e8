/*
 * Checks an ID number's shape, check character and birth date. Both lengths take their birth date
 * from the digits after the first six, and a strict date parse makes the final decision.
 */
package cn.com.tortalix.ecare.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号校验
 */
public class IdcardUtils {

	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/** 15位(全数字)或18位(末位校验码), 出生日期须为有效日期且不晚于今天 */
	public static boolean validateCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		// Trimmed and upper-cased, so a trailing lowercase x passes.
		String card = idCard.trim().toUpperCase();
		String birthday;
		if (card.matches("\\d{15}")) {
			// 15-digit numbers hold a two-digit year, so "19" is prefixed to make yyyyMMdd.
			birthday = "19" + card.substring(6, 12);
		} else if (card.matches("\\d{17}[\\dX]")) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Each of the first 17 digits is multiplied by its weight in POWER, and the
				// products are summed.
				sum += (card.charAt(i) - '0') * POWER[i];
			}
			// sum % 11 picks the expected last character: remainder 0 needs '1', remainder 2 needs
			// 'X'.
			if (CHECK_CODES.charAt(sum % 11) != card.charAt(17)) {
				return false;
			}
			birthday = card.substring(6, 14);
		} else {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
		// over.
		format.setLenient(false);
		try {
			Date date = format.parse(birthday);
			return !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
