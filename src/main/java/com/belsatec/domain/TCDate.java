/*
 * A mutable date-time value backed by a Calendar in the default time zone, used by records for
 * their start and end times. Constructors take a Date or separate fields with a 0-based month, and
 * setDate and setTime copy only the date fields or only the time fields from another instance.
 * Five pattern constants drive both the hand-written formatting in getFormattedDate and the
 * parsing in parseDate, which supports only the two short patterns. Comparison, equality, day
 * matching and minute arithmetic all read the same calendar, and plusMinutes and minusMinutes
 * return new instances.
 */
package com.belsatec.domain;

import com.belsatec.TCErrorCodes;
import com.belsatec.TCException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * This class is a wrapper around {@link Calendar} class
 */
public class TCDate implements Serializable {

	/**
	 * These constants are matched by string equality and never handed to a formatter.
	 * getFormattedDate accepts all five and parseDate only the two short ones; any other string
	 * throws IllegalArgumentException.
	 */
	public static final String TIME_FORMAT_SHORT = "HHmmss";
	public static final String DATE_FORMAT_SHORT = "ddMMyyyy";
	public static final String DATE_FORMAT = "dd-MMM-yyyy";
	public static final String DATE_TIME_FORMAT = "dd-MMM-yyyy HH:mm";
	public static final String TIME_FORMAT = "HH:mm";

	private static final long serialVersionUID = 7033399904513601321L;
	protected Calendar calendar;

	public TCDate() {
		this(new Date());
	}

	/**
	 * Copies the instant of the given Date into a fresh Calendar, so later changes to that Date do
	 * not affect this instance.
	 */
	public TCDate(Date date) {
		calendar = Calendar.getInstance();
		calendar.setTime(date);
	}

	/**
	 * Month is 0-based as in Calendar.MONTH, so 0 is January; hour, minute and second are set to
	 * zero.
	 */
	public TCDate(int year, int month, int dayOfMonth) {
		calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
	}

	/**
	 * Uses the same month convention; parseDate uses this form with year 1, month index 1 and day
	 * 1 when it reads a time alone.
	 */
	public TCDate(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
		calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
	}

	/**
	 * Joins the fields without padding and with a 1-based month, so day 5, month index 2 at
	 * 9:07:03 reads as "5.3.<year> 9:7:3". TCRecord and TCFilter toString show dates in this form.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer();

		strBuf.append(calendar.get(Calendar.DAY_OF_MONTH));
		strBuf.append(".");
		strBuf.append(calendar.get(Calendar.MONTH) + 1);
		strBuf.append(".");
		strBuf.append(calendar.get(Calendar.YEAR));
		strBuf.append(" ");
		strBuf.append(calendar.get(Calendar.HOUR_OF_DAY));
		strBuf.append(":");
		strBuf.append(calendar.get(Calendar.MINUTE));
		strBuf.append(":");
		strBuf.append(calendar.get(Calendar.SECOND));

		return strBuf.toString();
	}

	/**
	 * Takes only year, month and day from the argument and keeps this instance's hour, minute and
	 * second.
	 */
	public void setDate(TCDate date) {
		calendar.set(Calendar.YEAR, date.getYear());
		calendar.set(Calendar.MONTH, date.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());
	}

	/**
	 * Takes only hour, minute and second from the argument and keeps this instance's calendar day.
	 */
	public void setTime(TCDate time) {
		calendar.set(Calendar.HOUR_OF_DAY, time.getHourOfDay());
		calendar.set(Calendar.MINUTE, time.getMinute());
		calendar.set(Calendar.SECOND, time.getSecond());
	}

	/**
	 * Builds the text by hand for each pattern. For 9:07:03 on day 5, month index 2,
	 * DATE_FORMAT_SHORT gives "0503" plus the year and TIME_FORMAT_SHORT gives "090703".
	 * DATE_FORMAT gives "05-Mar-" plus the year, DATE_TIME_FORMAT adds " 09:07" to that, and
	 * TIME_FORMAT gives "09:07".
	 */
	public String getFormattedDate(String pattern) {
		StringBuffer strBuf = new StringBuffer();
		String formatted;
		if(DATE_FORMAT_SHORT.equals(pattern)) {
			strBuf.append(this.getFormattedNumberWithLeadingZero(this.getDayOfMonth()));
			strBuf.append(this.getFormattedNumberWithLeadingZero(this.getMonth() + 1));
			strBuf.append(this.getYear());
			formatted = strBuf.toString();
		} else if(TIME_FORMAT_SHORT.equals(pattern)) {
			strBuf.append(this.getFormattedNumberWithLeadingZero(this.getHourOfDay()));
			strBuf.append(this.getFormattedNumberWithLeadingZero(this.getMinute()));
			strBuf.append(this.getFormattedNumberWithLeadingZero(this.getSecond()));
			formatted = strBuf.toString();
		} else if(DATE_FORMAT.equals(pattern)) {
			this.appendDateFormat(strBuf);
			formatted = strBuf.toString();
		} else if(DATE_TIME_FORMAT.equals(pattern)) {
			this.appendDateFormat(strBuf);
			strBuf.append(" ");
			strBuf.append(this.getFormattedNumberWithLeadingZero(this.getHourOfDay())).append(":");
			strBuf.append(this.getFormattedNumberWithLeadingZero(this.getMinute()));
			formatted = strBuf.toString();
		} else if(TIME_FORMAT.equals(pattern)) {
			strBuf.append(this.getFormattedNumberWithLeadingZero(this.getHourOfDay())).append(":");
			strBuf.append(this.getFormattedNumberWithLeadingZero(this.getMinute()));
			formatted = strBuf.toString();
		} else {
			strBuf.append("Passed pattern is not supported by TCDate: [").append(pattern).append("].");
			throw new IllegalArgumentException(strBuf.toString());
		}
		return formatted;
	}

	/**
	 * Shared by DATE_FORMAT and DATE_TIME_FORMAT; the year goes through the padding helper, which
	 * leaves any year of 10 or more unchanged.
	 */
	private void appendDateFormat(StringBuffer strBuf) {
		strBuf.append(this.getFormattedNumberWithLeadingZero(this.getDayOfMonth())).append("-");
		strBuf.append(this.getShortMonthNameByNumber(this.getMonth())).append("-");
		strBuf.append(this.getFormattedNumberWithLeadingZero(this.getYear()));
	}

	/**
	 * Names are fixed English abbreviations whatever the device locale; a value outside the twelve
	 * Calendar month constants throws IllegalArgumentException.
	 */
	private String getShortMonthNameByNumber(int month) {
		String name;
		switch(month) {
			case Calendar.JANUARY:
				name = "Jan";
				break;
			case Calendar.FEBRUARY:
				name = "Feb";
				break;
			case Calendar.MARCH:
				name = "Mar";
				break;
			case Calendar.APRIL:
				name = "Apr";
				break;
			case Calendar.MAY:
				name = "May";
				break;
			case Calendar.JUNE:
				name = "Jun";
				break;
			case Calendar.JULY:
				name = "Jul";
				break;
			case Calendar.AUGUST:
				name = "Aug";
				break;
			case Calendar.SEPTEMBER:
				name = "Sep";
				break;
			case Calendar.OCTOBER:
				name = "Oct";
				break;
			case Calendar.NOVEMBER:
				name = "Nov";
				break;
			case Calendar.DECEMBER:
				name = "Dec";
				break;
			default:
				throw new IllegalArgumentException("Unknown month number [" + month + "].");
		}
		return name;
	}

	/**
	 * Adds one leading zero to numbers below 10, so 7 becomes "07" and 12 stays "12".
	 */
	private String getFormattedNumberWithLeadingZero(int number){
		StringBuffer strBuf = new StringBuffer();
		if(number < 10) {
			strBuf.append("0");
		}
		strBuf.append(number);
		return strBuf.toString();
	}

	/**
	 * Reads fixed positions. For DATE_FORMAT_SHORT, "0503" followed by the year gives day 5 and
	 * month index 2, the 1-based month minus 1. For TIME_FORMAT_SHORT, "090703" gives 9:07:03 on
	 * year 1, month index 1, day 1. A value too short for the substrings becomes a TCException.
	 * Non-digit text throws an uncaught NumberFormatException, and an unknown pattern throws
	 * IllegalArgumentException.
	 */
	public static TCDate parseDate(String pattern, String value) throws TCException {
		TCDate date;
		try {
			if(DATE_FORMAT_SHORT.equals(pattern)) {
				String dayOfMonthStr = value.substring(0, 2);
				String monthStr = value.substring(2, 4);
				String yearStr = value.substring(4);
				date = new TCDate(Integer.parseInt(yearStr), Integer.parseInt(monthStr) - 1, Integer.parseInt(dayOfMonthStr));
			} else if(TIME_FORMAT_SHORT.equals(pattern)) {
				String hourOfDayStr = value.substring(0, 2);
				String minuteStr = value.substring(2, 4);
				String secondStr = value.substring(4);
				date = new TCDate(1, 1, 1, Integer.parseInt(hourOfDayStr), Integer.parseInt(minuteStr), Integer.parseInt(secondStr));
			} else {
				StringBuffer strBuf = new StringBuffer();
				strBuf.append("Passed pattern is not supported by TCDate: [").append(pattern).append("].");
				throw new IllegalArgumentException(strBuf.toString());
			}
		} catch(IndexOutOfBoundsException e) {
			throw new TCException("Could not parse date with format [{0}] for value [{1}].", TCErrorCodes.DOMAIN_COULD_NOT_PARSE_DATE, new Object[]{pattern, value}, e);
		}
		return date;
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}

	/**
	 * Returns -1, 0 or 1 as this date is earlier, equal or later. It uses Calendar before and
	 * after on the full instant, while equals compares fields only down to the second. A null
	 * argument fails on the field access before the explicit check.
	 */
	public int compareTo(TCDate date) {
		Calendar passedCalendar = date.calendar;
		if(calendar == null || passedCalendar == null) {
			throw new NullPointerException("Either passed date or current instance is not initialized.");
		}
		return calendar.before(passedCalendar) ? -1 : calendar.after(passedCalendar) ? 1 : 0;
	}

	/**
	 * Rebuilds from the six fields into a new Calendar, so changing the clone never touches this
	 * instance.
	 */
	public TCDate clone() {
		return new TCDate(getYear(), getMonth(), getDayOfMonth(), getHourOfDay(), getMinute(), getSecond());
	}

	/**
	 * Equal when the class matches and year, month, day, hour, minute and second all agree.
	 */
	public boolean equals(Object o) {
		boolean equal;
		if(this == o) {
			equal = true;
		} else if(o == null || getClass() != o.getClass()) {
			equal = false;
		} else {
			TCDate tcDate = (TCDate)o;
			equal = getYear() == tcDate.getYear() && getMonth() == tcDate.getMonth() &&
					getDayOfMonth() == tcDate.getDayOfMonth() && getHourOfDay() == tcDate.getHourOfDay() &&
					getMinute() == tcDate.getMinute() && getSecond() == tcDate.getSecond();
		}
		return equal;
	}

	/**
	 * Hashes the same six fields that equals compares, which keeps the two consistent.
	 */
	public int hashCode() {
		return calendar != null ? Arrays.hashCode(new int[] {getYear(), getMonth(), getDayOfMonth(),
				getHourOfDay(), getMinute(), getSecond()}) : 0;
	}

	/**
	 * Compares only the calendar day, so 08:00 and 23:59 on the same day match.
	 */
	public boolean areDatesEqual(TCDate date) {
		return getDayOfMonth() == date.getDayOfMonth() &&
				getMonth() == date.getMonth() &&
				getYear() == date.getYear();
	}

	/**
	 * Calendar.getTime returns a new Date, so callers cannot change this instance through it.
	 */
	public Date getDate() {
		return calendar.getTime();
	}

	/**
	 * Returns deviation between passed date and this date in millis
	 *
	 * @param date date for which we should count deviation
	 * @return deviation in millisecond
	 */
	public long deviationWith(TCDate date) {
		// The result is signed: positive when this date is later than the argument, so 10:05
		// against 10:00 gives 300000.
		return calendar.getTime().getTime() - date.getDate().getTime();
	}

	public TCDate plusMinutes(int minutes) {
		long sourceMillis = calendar.getTime().getTime();
		// The 1000L literal makes the product a long, so large minute counts do not overflow int;
		// 90 minutes gives 5400000 ms.
		long plusInMillis = minutes * 1000L * 60; //min * sec * mills
		return new TCDate(new Date(plusInMillis + sourceMillis));
	}

	/**
	 * Subtracts the same way plusMinutes adds; this instance is left unchanged and a new one is
	 * returned.
	 */
	public TCDate minusMinutes(int minutes) {
		long sourceMillis = calendar.getTime().getTime();
		long plusInMillis = minutes * 1000L * 60; //min * sec * mills
		return new TCDate(new Date(sourceMillis - plusInMillis));
	}
}
