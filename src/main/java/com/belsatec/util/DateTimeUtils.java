package com.belsatec.util;

import com.belsatec.TCException;
import com.belsatec.domain.TCDate;

public class DateTimeUtils {

  public static String getPersistentValueForTime(TCDate obj) {
    // Null dates persist as the empty string rather than null.
    return (obj != null ? obj.getFormattedDate(TCDate.TIME_FORMAT_SHORT) : "");
  }

  public static String getPersistentValueForDate(TCDate obj) {
    return (obj != null ? obj.getFormattedDate(TCDate.DATE_FORMAT_SHORT) : "");
  }

  /**
   * @param date
   *          - The date to add the time to
   * @param time
   *          - The time to add to the date (format : HHmmss)
   * @return The date / time with the time set, or <code>null</code> if
   *         either argument is <code>null</code>.
   * @throws TCException
   *           if format of time is not correct
   */
  public static TCDate parseTime(TCDate date, String time) throws TCException {
    TCDate revisedDate = null;
    if (date != null && time != null) {
      TCDate timeAsDate = TCDate.parseDate(TCDate.TIME_FORMAT_SHORT, time);
      // Keeps the parsed time of day and takes the day, month and year from the given date.
      timeAsDate.setDate(date);
      revisedDate = timeAsDate;
    }
    return revisedDate;
  }

  public static TCDate parseDate(String dateStr) throws TCException {
    // Null input returns null; a malformed string throws TCException from TCDate.parseDate.
    return (dateStr == null ? null : TCDate.parseDate(TCDate.DATE_FORMAT_SHORT, dateStr));
  }


}
