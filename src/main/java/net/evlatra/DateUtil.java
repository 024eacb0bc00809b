/*
 * Turns a past Date into an English phrase by subtracting it from the current time in
 * milliseconds. It then picks the largest unit whose length the difference strictly exceeds. For
 * example, 90 minutes gives hours = 1 and "1 hour ago", and 25 hours gives "yesterday".
 * Differences of 2 minutes or less, including future dates, give "just now".
 */
package net.evlatra;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	final private static long MS_PER_WEEK = 1000 * 60 * 60 * 24 * 7;
	final private static long MS_PER_DAY = 1000 * 60 * 60 * 24;
	final private static long MS_PER_HOUR = 1000 * 60 * 60;
	final private static long MS_PER_MINUTE = 1000 * 60;
	public final static long MS_PER_SECOND = 1000;
	
	public static String getTimeAgo(Date date) {
		// Get the current date, UTC time.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Date now = c.getTime();
		
		long diff = now.getTime() - date.getTime();
		String ago;
		
		if (diff > MS_PER_WEEK) {
			long weeks = diff / MS_PER_WEEK;
			
			if (weeks > 1)
				ago = String.format("%d weeks ago", weeks);
			else
				ago = "last week";
		} else if (diff > MS_PER_DAY) {
			long days = diff / MS_PER_DAY;
			
			if (days > 1)
				ago = String.format("%d days ago", days);
			else
				ago = "yesterday";
		} else if (diff > MS_PER_HOUR) {
			long hours = diff / MS_PER_HOUR;
			
			if (hours > 1)
				ago = String.format("%d hours ago", hours);
			else
				ago = "1 hour ago";
		} else if (diff > MS_PER_MINUTE * 2) {
			// Only reached above 2 minutes, so mins is at least 2; 3.5 minutes prints "3 minutes
			// ago".
			long mins = diff / MS_PER_MINUTE;
			ago = String.format("%d minutes ago", mins);
		} else {
			// Less than 2 minutes ago
			ago = "just now";
		}
		
		return ago;
	}

}
