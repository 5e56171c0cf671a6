/*
 * Turns the time elapsed between a post date and the current clock into display text:
 * getDateDifference gives short unit strings such as "5m" or "2y", while getFBDateDifference gives
 * phrases such as "3 hours ago" from fixed minute ranges. Both methods are static, keep no state
 * and read the clock on every call.
 */
package com.example.sytetro.util;

import java.util.Calendar;

public class Utility {

	/**
	 * Display the time difference in minutes,hours,days,months or years
	 */
	public static String getDateDifference(java.util.Date postDate) {

		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(new java.util.Date());
		cal2.setTime(postDate);

		// All units are in milliseconds, and a month is treated as a flat 30 days.
		long minute = 60 * 1000;

		long hour = 60 * minute;

		long day = 24 * hour;

		long month = 30 * day;
		// Unlike the other units, this is a count of days, because it divides yearDiff, which is
		// already in days.
		long year = 365;

		long timeDifference = cal1.getTimeInMillis() - cal2.getTimeInMillis();
		// difference in whole days, divided by year to get years
		long yearDiff = timeDifference / day;

		StringBuilder timePost = new StringBuilder();

		// Units are tried from smallest to largest and the first one under its limit wins, so 90
		// minutes fails the minute test and gives "1h".
		if ((timeDifference / minute) < 60) {
			if ((timeDifference / minute) == 1) {
				timePost.append((timeDifference / minute) + "m");
			} else {
				timePost.append((timeDifference / minute) + "m");
			}
		} else if ((timeDifference / hour) < 24) {
			if ((timeDifference / hour) == 1) {
				timePost.append((timeDifference / hour) + "h");
			} else {
				timePost.append((timeDifference / hour) + "h");
			}
		} else if ((timeDifference / day) < 30) {
			if ((timeDifference / day) == 1) {
				timePost.append((timeDifference / day) + "d");
			} else {
				timePost.append((timeDifference / day) + "d");
			}
		} else if ((yearDiff / year) == 0) {
			if ((timeDifference / month) == 1) {
				timePost.append((timeDifference / month) + "mnth");
			} else {
				timePost.append((timeDifference / month) + "mnths");
			}
		} else {
			// For 365 days or more, whole years are counted by 365-day steps, so 800 days gives
			// "2y".
			timePost.append((yearDiff / year) + "y");
		}

		return timePost.toString();
	}

	/**
	 * Facebook's datetime format
	 */
	public static String getFBDateDifference(java.util.Date postDate) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(new java.util.Date());
		cal2.setTime(postDate);

		long timeDifference = cal1.getTimeInMillis() - cal2.getTimeInMillis();
		long timeDiffMin = timeDifference / (60 * 1000);

		String timeValue = "";
		// Ranges are tested in order, so a shared endpoint goes to the earlier branch: 1 minute
		// gives "few seconds ago" and 45 minutes gives "45 minutes ago".
		if (timeDiffMin >= 0 && timeDiffMin <= 1) {
			timeValue = "few seconds ago";
		} else if (timeDiffMin >= 1 && timeDiffMin <= 45) {
			timeValue = timeDiffMin + " minutes ago";
		} else if (timeDiffMin >= 45 && timeDiffMin <= 89) {
			timeValue = "1 hour";
		} else if (timeDiffMin >= 90 && timeDiffMin <= 1439) {
			timeValue = (timeDiffMin / 60) + " hours ago";
		} else if (timeDiffMin >= 1440 && timeDiffMin <= 2529) {
			timeValue = "1 day ago";
		} else if (timeDiffMin >= 2530 && timeDiffMin <= 43199) {
			// Days are counted by integer division by 1440, so 3000 minutes gives "2 days ago".
			timeValue = (timeDiffMin / 1440) + " days ago";
		} else if (timeDiffMin >= 43200 && timeDiffMin <= 86399) {
			timeValue = "1 month ago";
		} else if (timeDiffMin >= 86400 && timeDiffMin <= 525599) {
			// Months are counted as 43200-minute (30-day) blocks, so 100000 minutes gives "2
			// months ago".
			timeValue = (timeDiffMin / 43200) + " months ago";
		} else {
			timeValue = (timeDiffMin / 525600) + " years ago";
		}
		return timeValue;
	}
}
