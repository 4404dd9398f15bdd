package com.melbevik.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

/**
 * This class contains static methods used for parsing {@link Date} objects as well as performing various tasks on them.
 * 
 */
public final class DateUtil {

	/**
	 * Every pattern in this block is a SimpleDateFormat pattern, so letter case matters: "MM" is
	 * month, "mm" is minute, and "HH" is a 0-23 hour.
	 */
	public static final String COMPLETE_FORMAT = "yyyyMMddHHmmss";

	public static final String COMPRESSED_LONG = "yyyyMMdd";

	public static final String COMPRESSED_SHORT = "MMddyy";

	public static final String DATE_TIME = "MM/dd/yy  HH:mm";

	public static final String HOUR_MINUTE = "HH:mm";

	public static final String JDBC_DATE = "yyyyMMdd";

	public static final String LONG_FORMAT = "MMMM d, yyyy";

	public static final String MONTH_YEAR_FORMAT = "MMMM yyyy";

	public static final String SHORT_FORMAT_2YEAR = "MM/dd/yy";

	public static final String SHORT_FORMAT_4YEAR = "MM/dd/yyyy";

	public static final String USER_DATE_FORMAT = "MM/dd/yyyy";

	public static final String MONTH_DAY_YEAR = "MMM dd, yyyy";

	public static final String DAY_OF_WEEK_MONTH_DAY_YEAR = "EEEEEEEEEE MMM dd, yyyy";

	private final static SplkLoggerSSFJ log = new SplkLoggerSSFJ(DateUtil.class);

	/**
	 * One calendar is shared by every method that uses it. Each such method is static synchronized
	 * and so locks on DateUtil.class, and any new use of this field must do the same.
	 */
	private static GregorianCalendar calendar_ = new GregorianCalendar();

	private DateUtil() {
		// do nothing
	}

	/**
	 * Given a date it will change the time to "00 : 00 : 00 : 000"
	 * 
	 * @param date
	 * @return Date with the time set to "00 : 00 : 00 : 000"
	 */
	public static synchronized Date formatAs_00_00_00_000(Date date) {
		if (null == date) {
			throw new IllegalArgumentException("parameter 'date' can't be null");
		}
		calendar_.setTime(date);
		calendar_.set(Calendar.HOUR_OF_DAY, 0);
		calendar_.set(Calendar.MINUTE, 0);
		calendar_.set(Calendar.SECOND, 0);
		calendar_.set(Calendar.MILLISECOND, 0);
		return calendar_.getTime();
	}

	/**
	 * Given a date it will change the time to "23 : 59 : 59 : 999"
	 * 
	 * @param date
	 * @return Date with the time set to "23 : 59 : 59 : 999"
	 */
	public static synchronized Date formatAs_23_59_59_999(Date date) {
		if (null == date) {
			throw new IllegalArgumentException("parameter 'date' can't be null");
		}
		calendar_.setTime(date);
		// This gives the last millisecond of the day, so a range from formatAs_00_00_00_000 to
		// this value covers the whole day inclusively.
		calendar_.set(Calendar.HOUR_OF_DAY, 23);
		calendar_.set(Calendar.MINUTE, 59);
		calendar_.set(Calendar.SECOND, 59);
		calendar_.set(Calendar.MILLISECOND, 999);
		return calendar_.getTime();
	}

	/**
	 * Gets the current age based on the given birth date as of todays date.
	 * 
	 * @param aBirthDate
	 * @return age
	 */
	public static synchronized int getAge(Date aBirthDate) {
		Calendar today = new GregorianCalendar();
		// This reuses the shared calendar, which is why the method is synchronized.
		Calendar birthday = calendar_;
		birthday.setTime(aBirthDate);
		int thisyear = today.get(Calendar.YEAR);
		int age = thisyear - birthday.get(Calendar.YEAR);
		// Moving the birthday into the current year makes the comparison below a plain date
		// comparison. For example, someone born 2000-06-15 and checked on 2024-03-01 gives 24, the
		// birthday becomes 2024-06-15, which is after today, so the result is 23.
		birthday.set(Calendar.YEAR, thisyear);
		// birthday not yet reached this year
		if (birthday.after(today)) {
			age--;
		}
		return age;
	}

	/**
	 * Given a date, a number is days, it creates a date which is x days in the
	 * past
	 * 
	 * @param date
	 * @param days
	 * @return a date which is a number of days in the past from the given date
	 */
	public static synchronized Date getDateInThePast(Date date, int days) {
		calendar_.setTime(date);
		// A negative days value moves the date forward. Calendar.add carries across year ends, so
		// 5 days before January 2 lands in late December of the previous year.
		calendar_.add(Calendar.DAY_OF_YEAR, -days);
		return calendar_.getTime();
	}

	/**
	 * @return a comparator which compares dates
	 * 
	 * @see com.melbevik.util.DateUtil.DateComparator
	 */
	public static DateComparator getDateComparator() {
		return new DateComparator();
	}

	/**
	 * @return a comparator which compares dates as Strings
	 * 
	 * @see DateComparatorLongFormat
	 */
	public static DateComparatorLongFormat getDateComparatorLongFormat() {
		return new DateComparatorLongFormat();
	}

	/**
	 * Formats the current date.
	 * 
	 * @param formatString - The string format used by the SimpleDateFormat class
	 * @return returns a string representation of the current date in the
	 *         format provided by the caller.
	 */
	public static String getFormattedDate(String formatString) {
		Date today = new Date();
		return getFormattedDate(today, formatString);
	}

	/**
	 * @param date date to be formated
	 * @param formatString - The string format used by the SimpleDateFormat
	 *            class
	 * @return a formatted string representation of the date passed if a null
	 *         value is found for the date parameter it will return the provided
	 *         formatString
	 */
	public static String getFormattedDate(Date date, String formatString) {
		String dateString = formatString;
		if (date != null) {
			// A new SimpleDateFormat is made on each call because instances hold mutable state and
			// cannot be shared between threads.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
			dateString = simpleDateFormat.format(date);
		} else {
			log.debug("Date argument is NULL, this method will return the provided formatString (%s)", formatString);
		}
		return dateString;
	}

	/**
	 * @param date date to be formated
	 * @return a formatted string representation of the date according to the 'yyyyMMddHHmmss' format
	 */
	public static String getFormattedDateDefault(Date date) {
		// There is one zero for each of the fourteen pattern letters in COMPLETE_FORMAT.
		String dateString ="00000000000000" ;
		if (date != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(COMPLETE_FORMAT);
			dateString = simpleDateFormat.format(date);
		} else {
			log.debug("Date argument is NULL, this method will return a defulat string: (%s)", dateString);
		}
		return dateString;
	}

	/**
	 * @param addMonths
	 * @return Return a date String in the JDBC format.
	 */
	public static String getJdbcFormattedDate(int addMonths) {
		return getJdbcFormattedDate(addMonths, 0);
	}

	public static Date calculateDate(int addMonths, int addDays) {
		Calendar calendar = new GregorianCalendar();
		// Months are added before days, and the order changes the result. From January 30 in a
		// non-leap year, adding one month then one day gives March 1, while adding the day first
		// would give February 28.
		calendar.add(Calendar.MONTH, addMonths);
		calendar.add(Calendar.DATE, addDays);
		return calendar.getTime();
	}

	/**
	 * @param addMonths
	 * @param addDays
	 * @return return the date in the JDBC format
	 */
	public static String getJdbcFormattedDate(int addMonths, int addDays) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(JDBC_DATE);
		return simpleDateFormat.format(calculateDate(addMonths, addDays));
	}

	/**
	 * @param date
	 * @return a formatted string representation of the date according to the
	 *         'MM/dd/yyyy' format
	 */
	public static String getSimpleDate(Date date) {
		String dateString = "00/00/0000";
		if (date != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SHORT_FORMAT_4YEAR);
			dateString = simpleDateFormat.format(date);
		} else {
			log.debug("Date argument is NULL, this method will return a defulat string: (%s)", dateString);
		}
		return dateString;
	}

	/**
	 * @return a date object for today, with the hours, minutes, and seconds set
	 *         to zero
	 * 
	 * @see #getDateToTheDay(Date)
	 */
	public static Date getDateToTheDay() {
		// A fresh calendar is used here, so no lock is needed.
		Calendar calendar = new GregorianCalendar();
		clearBelowDay(calendar);
		return calendar.getTime();
	}

	/**
	 * @param date
	 * @return Method will update the date to the day, sets the time to 00:00:00
	 */
	public static synchronized Date getDateToTheDay(Date date) {
		calendar_.setTime(date);
		clearBelowDay(calendar_);
		return calendar_.getTime();
	}

	/**
	 * @param month
	 * @param day
	 * @return a date object to the day, with hours, minutes, and seconds set to
	 *         zero for the currently set year
	 */
	public static synchronized Date getDateToTheDay(int month, int day) {
		calendar_.setTime(getDateToTheDay());
		// Calendar.MONTH is zero-based, so January is 0. The calendar is lenient, so an
		// out-of-range day rolls into the next month.
		calendar_.set(Calendar.MONTH, month);
		calendar_.set(Calendar.DAY_OF_MONTH, day);
		return calendar_.getTime();
	}

	/**
	 * @param year
	 * @param month
	 * @param day
	 * @return a date object to the day, with hours, minutes, and seconds set to
	 *         zero
	 */
	public static synchronized Date getDateToTheDay(int year, int month, int day) {
		// The year is set before the month and day, so the month and day are resolved against the
		// requested year.
		calendar_.setTime(getDateToTheDay());
		calendar_.set(Calendar.YEAR, year);
		calendar_.set(Calendar.MONTH, month);
		calendar_.set(Calendar.DAY_OF_MONTH, day);
		return calendar_.getTime();
	}

	/**
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @return a date object to the second
	 */
	public static synchronized Date getDateToSecond(int year, int month, int day, int hour, int minute, int second) {
		// A year of zero or less leaves whatever year the shared calendar last held.
		if (year > 0) {
			calendar_.set(Calendar.YEAR, year);
		}
		calendar_.set(Calendar.MONTH, month);
		calendar_.set(Calendar.DAY_OF_MONTH, day);
		calendar_.set(Calendar.HOUR_OF_DAY, hour);
		calendar_.set(Calendar.MINUTE, minute);
		calendar_.set(Calendar.SECOND, second);
		calendar_.set(Calendar.MILLISECOND, 0);
		return calendar_.getTime();
	}

	/**
	 * @param date
	 * @return true if this passed passed in date is today
	 */
	public static synchronized boolean isToday(Date date) {
		Calendar today = Calendar.getInstance();
		calendar_.setTime(date);
		// Both dates are compared in the default time zone, so two instants on the same UTC day
		// can still differ here.
		return today.get(Calendar.YEAR) == calendar_.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == calendar_.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * @param dateString
	 * @return Date from date string formatted using the COMPLETE_FORMAT
	 *         ("yyyyMMddHHmmss")
	 * @throws ParseException the parsing fails.
	 */
	public static Date parse(String dateString) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(COMPLETE_FORMAT);
		return simpleDateFormat.parse(dateString);
	}

	/**
	 * Parses date and time from a string and returns a Date object.
	 * 
	 * @param dateString
	 * @param formatString
	 * @return Date object
	 * @throws ParseException the parsing fails.
	 */
	public static Date parseDate(String dateString, String formatString) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
		return simpleDateFormat.parse(dateString);
	}

	/**
	 * This method will convert the given date into a Date.
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param formatString
	 * @return Date
	 * @throws ParseException
	 */

	public static Date parseDate(int year, int month, int day, String formatString) throws ParseException {
		StringBuilder strbuf = new StringBuilder();
		// The month is written as given, one-based and unpadded. For example, year 5, month 3 and
		// day 7 give "3/7/05", so formatString must read month, day and year in that order.
		strbuf.append(month);
		strbuf.append("/");
		strbuf.append(day);
		strbuf.append("/");
		// zero pad year if it's a single digit number
		if (year < 10) {
			strbuf.append("0");
		}
		strbuf.append(year);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatString);
		return simpleDateFormat.parse(strbuf.toString());
	}

	/**
	 * @param dateString
	 * @return Date parsed from dateString using the SHORT_FORMAT_2YEAR format,
	 *         or null after showing an error dialog if parsing fails
	 */
	public static Date parseForUser(String dateString) {
		Date date = null;
		try {
			date = parseSimple(dateString);
		} catch (ParseException pe) {
			// This shows a modal Swing dialog, so the method needs a UI thread and a display. On
			// failure it returns null rather than throwing.
			JOptionPane.showMessageDialog(null, "Bad date.  Try:  mm/dd/yyyy", "Error", JOptionPane.ERROR_MESSAGE);
		}
		return date;
	}

	/**
	 * @param dateString
	 * @return Date from date string formated using the "MM/dd/yy"
	 * @throws ParseException the parsing fails
	 */
	public static Date parseSimple(String dateString) throws ParseException {
		// With the "yy" pattern, a two-digit year is placed within roughly 80 years before and 20
		// years after now, while a four-digit year is taken literally.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SHORT_FORMAT_2YEAR);
		return simpleDateFormat.parse(dateString);
	}

	/**
	 * Sets the hours, minutes, seconds and milliseconds in the calendar to zero.
	 */
	private static void clearBelowDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Comparator that compares {@link Date} objects.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "legacy code. not used for serialization.")
	static class DateComparator implements Comparator<Date> {
		@Override
		public int compare(Date date1, Date date2) {
			// Null dates are not handled, so either argument being null throws.
			return date1.compareTo(date2);
		}
	}

	/**
	 * Comparator used to support a <code>TreeMap</code> where the dates are
	 * indexed by a <code>String</code> in "MMMM d, yyyy"
	 * (<code>LONG_FORMAT</code>) format but compared by date.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "legacy code. not used for serialization.")
	static class DateComparatorLongFormat implements Comparator<String> {
		@Override
		public int compare(String dateString1, String dateString2) {
			try {
				// Both strings must be in LONG_FORMAT, for example "March 7, 2024".
				Date date1 = DateUtil.parseDate(dateString1, LONG_FORMAT);
				try {
					Date date2 = DateUtil.parseDate(dateString2, LONG_FORMAT);
					return date1.compareTo(date2);
				} catch (ParseException e) {
					log.debug("Error trying to parse date <" + dateString2 + ">", e);
				}
			} catch (ParseException e) {
				log.debug("Error trying to parse date <" + dateString1 + ">", e);
			}
			return -1;
		}
	}
}
