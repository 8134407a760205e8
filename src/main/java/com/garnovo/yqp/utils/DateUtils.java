/*
 * Converts between Date objects, formatted strings and numeric timestamps using fixed-pattern
 * SimpleDateFormat instances. These are held in static fields and reused by every call. A null
 * date, empty input or a zero timestamp gives an empty string, or null when parsing, rather than
 * an exception. The longTo* methods expect different units: longToDate and longToDate2 format the
 * number as milliseconds, while longToDateNoHour, longToDateNoSecond and longToDateL treat it as
 * seconds and multiply by 1000 first.
 */
package com.garnovo.yqp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static SimpleDateFormat slashSecondFormat = new SimpleDateFormat(
			"yyyy/M/d H:mm:ss", Locale.CHINA);
	private static SimpleDateFormat dashMinuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);
	private final static SimpleDateFormat compactFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.CHINA);
	private final static SimpleDateFormat slashMinuteFormat = new SimpleDateFormat(
			"yyyy/M/d HH:mm", Locale.CHINA);
	private final static SimpleDateFormat monthFormat = new SimpleDateFormat(
			"yyyy.MM", Locale.CHINA);
	private final static SimpleDateFormat dateFormaterDate = new SimpleDateFormat(
			"yyyy年MM月dd日", Locale.CHINA);

	private static SimpleDateFormat dashDayFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);

	/**
	 * Only text matching "yyyy/M/d H:mm:ss" parses; empty input (per Tools.isNull) and a
	 * ParseException both yield null, so callers must null-check the result.
	 */
	public static Date stringToDate(String time) {

		Date strtodate = null;
		if (!Tools.isNull(time)) {

			try {
				strtodate = slashSecondFormat.parse(time);
			} catch (ParseException e) {
				strtodate = null;
			}

		}
		return strtodate;

	}

	public static String getDate() {

		// Uses the device's default locale and a new formatter on each call, unlike the
		// Locale.CHINA formatters above.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return dayFormat.format(date);
	}

	/**
	 * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException,
	 * which is not caught here.
	 */
	public static String dataToString(Date date, String formaterStr) {
		if (date == null) {
			return "";
		} else {
			SimpleDateFormat format = new SimpleDateFormat(formaterStr,
					Locale.CHINA);
			if (format == null) {
				return "";
			} else {

				return format.format(date);
			}

		}
	}

	public static String toCompactString(Date date) {
		if (date == null)
			return "";
		else
			return compactFormat.format(date);
	}

	public static String dataToString(Date date) {
		if (date == null) {
			return "";
		} else {
			return dashMinuteFormat.format(date);
		}

	}

	/**
	 * The number goes to format unchanged, as milliseconds; a non-numeric string makes
	 * Long.valueOf throw NumberFormatException, and 0 gives an empty string.
	 */
	public static String longToDate(Object longString) {
		long time = Long.valueOf(Tools.formatString(longString));
		if (time == 0) {
			return "";
		}
		return slashMinuteFormat.format(time);
	}

	public static String longToDate2(Object longString) {
		long time = Long.valueOf(Tools.formatString(longString));
		if (time == 0) {
			return "";
		}
		return monthFormat.format(time);
	}

	public static String longToDateNoHour(Object longString) {
		long time = Long.valueOf(Tools.formatString(longString));
		if (time == 0) {
			return "";
		}
		// Seconds become milliseconds, so 1500000000 becomes 1500000000000 before formatting.
		time = time * 1000;

		return dashDayFormat.format(time);
	}

	public static String longToDateNoSecond(Object longString) {
		long time = Long.valueOf(Tools.formatString(longString));
		if (time == 0) {
			return "";
		}
		time = time * 1000;

		return dashMinuteFormat.format(time);
	}

	public static String longToDateL(Object longString) {
		long time = Long.valueOf(Tools.formatString(longString));
		if (time == 0) {
			return "";
		}
		time = time * 1000;

		return dateFormaterDate.format(time);
	}

}
