package com.torretro.dms.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting of dates read from the database and of file sizes.
 */
public class StringHelper {

	/**
	 * Formats a database date ("yyyy-MM-dd HH:mm:ss[.S...]" or "yyyy-MM-dd") with the pattern;
	 * answers the input unchanged when it is no such date.
	 */
	public static String formatDate(String dbDate, String pattern) {
		if (dbDate == null) {
			return null;
		}
		String s = dbDate.trim();
		Date date;
		try {
			date = s.length() > 10 ? Timestamp.valueOf(s) : java.sql.Date.valueOf(s);
		} catch (IllegalArgumentException e) {
			return dbDate;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Today for the page header, e.g. "Thursday, December 17, 2026".
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.ENGLISH).format(new Date());
	}

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getCurrentDateString() {
		return LocalDate.now().toString();
	}

	/**
	 * A file size as "n KB" below a megabyte, else "n.n MB".
	 */
	public static String formatSize(long bytes) {
		if (bytes < 1024 * 1024) {
			return ((bytes + 1023) / 1024) + " KB";
		}
		return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
	}
}
