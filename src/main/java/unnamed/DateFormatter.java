package unnamed;

import java.util.Calendar;

public final class DateFormatter {

	// Format a calendar date as DD.MM.YYYY
	public static final String format(Calendar cal) {

		// Ten characters fit DD.MM.YYYY for a four-digit year.
		StringBuffer buf = new StringBuffer(10);

		// Extract year, month (0-based), and day
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// Append day with leading zero if needed
		if (day < 10) {
			buf.append('0');
		}

		buf.append(day).append(".");

		// Append one-based month with leading zero if needed
		if (month < 9) {
			buf.append('0');
		}

		buf.append(month + 1).append(".");

		// The year is not padded.
		buf.append(year);

		return buf.toString();
	}
}
