/*
 * Turns a date-time string or epoch timestamp into a short Chinese label chosen by how recent it
 * is: a morning/afternoon clock time for today, the same after a "yesterday" word, month and day
 * for earlier this year, and the full date otherwise. formatDateString parses its input and hands
 * the instant to formatTimestamp, which uses prefixAmPm for the time part.
 */
package org.peltevia.yicihuiyou.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	public static String formatDateString(String dateString) {

		try {
			// The string is parsed in the default time zone, and input in any other shape is
			// returned unchanged.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(dateString);
			return formatTimestamp(date.getTime());
		} catch (ParseException exception) {
			return dateString;
		}
	}

	public static String formatTimestamp(long timestamp) {
		String str;
		if (timestamp == 0) {
			str = "";
		} else {
			// A 10-digit value is taken as seconds, e.g. 1700000000 becomes 1700000000000 ms; zero
			// gives an empty string instead.
			if ((timestamp + "").length() == 10) {
				timestamp *= 1000;
			}

			Calendar inputTimeCal = Calendar.getInstance();
			inputTimeCal.setTimeZone(TimeZone.getTimeZone("UTC"));
			inputTimeCal.setTimeInMillis(timestamp);

			Calendar localCal = Calendar.getInstance();
			localCal.setTimeInMillis(inputTimeCal.getTimeInMillis());
			Date localDate = localCal.getTime();

			Calendar currentTimeCal = Calendar.getInstance();
			// currentTimeCal starts at today's midnight, then moves back to yesterday's midnight
			// and then to January 1 of this year. Each check is strictly after, so a time exactly
			// on a boundary gets the older label, and any later time, future ones included, counts
			// as today.
			currentTimeCal.set(Calendar.HOUR_OF_DAY, 0);
			currentTimeCal.set(Calendar.MINUTE, 0);
			currentTimeCal.set(Calendar.SECOND, 0);
			currentTimeCal.set(Calendar.MILLISECOND, 0);

			// 输入的时间在今天
			if (currentTimeCal.before(localCal)) {
				str = new SimpleDateFormat("h:mm").format(localDate);
				str = prefixAmPm(localCal, str);
			} else {
				currentTimeCal.add(Calendar.DATE, -1);
				if (currentTimeCal.before(localCal)) {
					str = "昨天 "
							+ prefixAmPm(localCal,
									new SimpleDateFormat("h:mm")
											.format(localDate));
				} else {
					currentTimeCal.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 1);
					if (currentTimeCal.before(localCal)) {
						str = new SimpleDateFormat("M月d日").format(localDate)
								+ prefixAmPm(localCal, new SimpleDateFormat(
										"h:mm").format(localDate));
					} else {
						str = new SimpleDateFormat("yyyy年M月d日")
								.format(localDate)
								+ prefixAmPm(localCal, new SimpleDateFormat(
										"h:mm").format(localDate));
					}
				}
			}
		}
		return str;
	}

	// 是否是上午或者下午
	public static String prefixAmPm(Calendar cal, String dateString) {
		String resStr = "";
		// Hours 12 to 23 get the afternoon prefix and 0 to 11 the morning one, e.g. 14:30 gives
		// "下午 2:30".
		if (cal.get(Calendar.HOUR_OF_DAY) > 11){
			resStr = "下午" + " " + dateString;
		}else{
			resStr = "上午" + " " + dateString;
		}
		return resStr;
	}
}
