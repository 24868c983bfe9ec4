package oracle.adfmf.misc;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import oracle.adfmf.misc.iso8601.Format;
import oracle.adfmf.misc.iso8601.Parser;

/**
 * Utility for parsing and formatting iso-8601 dates
 */
public class ISO8601DateTimeUtil {
  private ISO8601DateTimeUtil() {
  }

  /**
   * Parse an iso-8601 date string into other desired Date types (store as epoch long)
   * @param cls Target Date class
   * @param dateString iso-8601 formatted date string
   * @return Desired Date
   * @throws ParseException - unable to parse the iso-8601 date string
   * @throws NoSuchMethodException - cannot find the constructor for instantiating an object
   * @throws InvocationTargetException - there was a problem instantiating the object
   * @throws IllegalAccessException -  there was a problem instantiating the object
   * @throws InstantiationException -  there was a problem instantiating the object
   */
  public static Date coerceToDate(Class cls, String dateString)
    throws ParseException, NoSuchMethodException, InvocationTargetException,
           IllegalAccessException, InstantiationException {
    Date date = parse(dateString);
    if (Date.class != cls) {
      // Any class other than Date itself, subclasses included, must have a public constructor
      // taking the epoch time in milliseconds, or NoSuchMethodException is thrown.
      Constructor ctor = cls.getConstructor(new Class[] {long.class});
      date = (Date)ctor.newInstance(new Object[] {new Long(date.getTime())});
    }
    return date;
  }

  /**
   * Return true if cls is or subclasses java.util.Date
   * @param cls - describes type to be tested for being java.util.Date-related
   * @return true if instance of java.util.Date subtype
   */
  public static boolean isDateType(Class cls) {
    return (Date.class.isAssignableFrom(cls));
  }
  
  /**
   * Parse iso-8601 date string into date
   * @param dateString iso-8601 formatted date string
   * @return Date
   * @throws ParseException - unable to parse the iso-8601 date string
   */
  public static Date parse(String dateString) throws ParseException {
    Date ret = null;
    Format format = _makeFormatInfo(dateString);
    if (format != null) {

      // Pattern and value both come from _makeFormatInfo. Locale.US keeps parsing independent of
      // the default locale. A new formatter is made per call because SimpleDateFormat keeps state.
      SimpleDateFormat formatter = new SimpleDateFormat(format.pattern, Locale.US);
      ret = formatter.parse(format.value);
      // Ticks are milliseconds from a fractional unit that the pattern cannot express. For
      // example, "12:30.5" parses as HH:mm and adds 0.5 * 60000 = 30000 ms.
      if (format.ticks != 0) {
        ret = new Date(ret.getTime() + format.ticks);
      }
    } else {
      String msg = "Unable to parse '" + dateString + "' - value must be in the ISO-8601 date-time format";
      throw new java.text.ParseException(msg, -1);
    }
    return ret;
  }
  
  public static String format(Date date) {
    return(format(date, null));
  }
  
  /** 
   * Format Date into explicit string field values
   * 
   * Format a Date into string with the following ISO-8601 convention: http://www.w3.org/TR/NOTE-datetime
   * 
   * Year:
   *    four or more digits, positive or negative
   * Example: 2002
   *          0001
   *          -0001 (This is 2 BC)
   * 
   * Year and month:
   *    YYYY-MM (If a complete representation with fewer elements is required, ommit from right best as possible)
   * Example: 2002-02
   * 
   * Complete date:
   *    YYYY-MM-DD
   * Example: 2002-02-09
   * 
   * Complete date + hours and minutes:
   *    YYYY-MM-DDThh:mm TZD
   * Example: 2002-02-09T15:23-08:00
   * 
   * Complete date + hours, minutes, seconds:
   *    YYYY-MM-DDThh:mm:ss TZD
   *  ...
   * 
   * @param date
   * @param type
   * @return string with ISO-8601 date encoding
   */
  public static String format(Date date, String type) {
    // A null date yields the empty string.
    String ret = "";
    if (date != null) {
      
      String patternType = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
      boolean hasDate = true;
      // A null or unrecognised type keeps the full date-time pattern.
      if (null != type) {
        if (type.equals("date")) {
          patternType = "yyyy-MM-ddZ";
        } else if (type.equals("time")) {
          patternType = "HH:mm:ss.SSSZ";
          hasDate = false;
        }
      }
      
      SimpleDateFormat formatter = new SimpleDateFormat(patternType, Locale.US);
      ret = formatter.format(date);
      int len = ret.length();
      // Z produces an offset such as "-0800". Inserting a colon before the last two characters
      // gives "-08:00".
      if (len > 2) {
        ret = ret.substring(0,len - 2) + ":" + ret.substring(len - 2);
      }
      if (hasDate) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Era 0 is BC. Because yyyy prints the year of the era without a sign, 2 BC first comes
        // out as "0002".
        int era = calendar.get(Calendar.ERA);
        // crock - method fails for negative years and calendar class does not handle correctly
        if (0 == era) {
          // make modification to formatted string
          int endYear = ret.indexOf("-");
          try {
            int intVal = Integer.parseInt(ret.substring(0, endYear), 10);
            // This converts to ISO year numbering: 2 BC becomes year -1, padded to "-0001".
            intVal--;
            String newYear = "" + intVal;
            int pad = 4 - newYear.length();
            while (pad > 0) {
              newYear = "0" + newYear;
              pad--;
            }
            // ISO year 0 is 1 BC and carries no sign.
            if (intVal != 0)
              newYear = "-" + newYear;
            ret = newYear + ret.substring(endYear);
          } catch (NumberFormatException nfe) {
            // On failure the string is returned with its unadjusted year.
            System.err.println(nfe);
            nfe.printStackTrace();
          }
        }
      }
    }
    return ret;
  }
      
  /**
   * Table of support data ISO-8601 date/time formats
   *  Format supported:
   *    date-time:  date 'T' time, where the date part has no zone
   *    date only:  [-]y{4,6}-mm-dd[Zone] | [-]y{4}mmdd[Zone]
   *    time only:  hh:mm:ss | hhmmss | hh:mm | hhmm | hh,
   *                each with an optional fraction ([.,]digits) and optional Zone
   *    
   *  this class currently does not support:
   *    - year only and year-month formats
   *    - week formats: YYYY-Www, YYYY-Www-D, YYYYWwwD, YYYYWww
   *    - ordinal formats: YYYY-DDD, YYYYDDD
   * 
   *  Reference:  <a href="http://www.w3.org/TR/NOTE-datetime">Date and Time Formats</a>
   * 
   * @param dateTime iso-8601 date or time string
   * @return Format info for parsing date str
   */
  private static Format _makeFormatInfo(String dateTime) {
    String date = null;
    String time = null;
    long timeTicks = 0;
    Format dateFormat = null;
    Format timeFormat = null;
    
    int len = dateTime.length();
    int t = dateTime.indexOf('T');
    
    // The 'T' must have at least one character after it. "2002-02-09T" skips this branch and falls
    // through to the date-only and time-only attempts, which do not match it. A leading 'T' leaves
    // an empty date part, which does not parse, so null is returned.
    if (t >= 0 && t + 1 < len) {
      // got a date time string
      date = dateTime.substring(0, t);
      time = dateTime.substring(t + 1);
      // The date part of a date-time may not carry a zone; only the time part can.
      dateFormat = Parser.getDateFormat(date, false);
      if (dateFormat == null) {
        return(null);
      }
      timeFormat = Parser.getTimeFormat(time);
      if (timeFormat == null) {
        return(null);
      }
      // Both parts are joined with the same single space, so the combined pattern lines up with
      // the combined value.
      String value = dateFormat.value + " " + timeFormat.value;
      String pattern = dateFormat.pattern + " " + timeFormat.pattern;
      timeTicks = dateFormat.ticks + timeFormat.ticks;
      return(new Format(value, pattern, timeTicks));
    }
    
    // Without a 'T', the date forms are tried first (zone allowed), then the time forms.
    Format dtFormat = Parser.getDateFormat(dateTime, true);
    if (dtFormat == null) {
      dtFormat = Parser.getTimeFormat(dateTime);
    }
    return(dtFormat);
  }
  
}
