package oracle.adfmf.misc.iso8601;

/**
 * Parse ISO 8601 date/time/date-time format.
 */
public class Parser {
  private Parser(){
  }
  /**
   * These are milliseconds per second, minute and hour: 1000, 60000 and 3600000.
   */
  private static final long SECOND_FRAC = 1000;
  private static final long MINUTE_FRAC = 60 * SECOND_FRAC;
  private static final long HOUR_FRAC = 60 * MINUTE_FRAC;
  /**
   * DATE_0 allows a signed year of 4 to 6 digits. DATE_1 takes exactly 4 digits, optionally
   * signed.
   */
  private static final FormatEntry DATE_0 = new FormatEntry("Date0", "[\\-]?[0-9]{4,6}-[0-9]{2}-[0-9]{2}","yyyy-MM-dd");
  private static final FormatEntry DATE_1 = new FormatEntry("Date1", "[\\-]?[0-9]{4}[0-9]{2}[0-9]{2}","yyyyMMdd");
  // TODO: add year only and year-month only date formats
  private static final FormatEntry TIME_0 = new FormatEntry("Time0", "[0-9]{2}:[0-9]{2}:[0-9]{2}","HH:mm:ss");
  private static final FormatEntry TIME_1 = new FormatEntry("Time1", "[0-9]{2}[0-9]{2}[0-9]{2}","HHmmss");
  private static final FormatEntry TIME_2 = new FormatEntry("Time2", "[0-9]{2}:[0-9]{2}", "HH:mm");
  private static final FormatEntry TIME_3 = new FormatEntry("Time3", "[0-9]{2}[0-9]{2}", "HHmm");
  private static final FormatEntry TIME_4 = new FormatEntry("Time4", "[0-9]{2}", "HH");
  /** Parse for valid date format. */
  public static final FormatEntry[] s_dateEntry = {
    DATE_0, DATE_1
  };
  /** Parse for valid time format. */
  public static final FormatEntry[] s_timeEntry = {
    TIME_0, TIME_1, TIME_2, TIME_3, TIME_4
  };
  /** Multiplier for fractional value of a unit for time format.<p>
   *  Order matches s_timeEntry */
  public static final long[] s_fracMult = {
    SECOND_FRAC, SECOND_FRAC,
    MINUTE_FRAC, MINUTE_FRAC,
    HOUR_FRAC,
  };
  /** Parse for valid date-zone format. */
  public static final FormatEntry[] s_dateTzEntry;
  /** Parse for valid time-zone format. */
  public static final FormatEntry[] s_timeTzEntry;
  /** Parse for fractional time format. */
  public static final FormatEntry[] s_timeFracEntry;
  /** Parse for fractional time format with time zone suffix. */
  public static final FormatEntry[] s_timeFracTzEntry;

  static {
    // The derived tables are built in place, one per base entry. Each fraction-with-zone entry
    // wraps the fraction entry built in the same iteration, so the zone follows the fraction, as
    // in "12:30:15.25-08:00".
    int sz = s_dateEntry.length;
    s_dateTzEntry = new FormatEntry[sz];
    for (int m = 0; m < sz; m++) {
      s_dateTzEntry[m] =
              new FormatEntryTz(s_dateEntry[m]);
    }
    sz = s_timeEntry.length;
    s_timeTzEntry = new FormatEntry[sz];
    s_timeFracEntry = new FormatEntry[sz];
    s_timeFracTzEntry = new FormatEntry[sz];
    for (int m = 0; m < sz; m++) {
      s_timeTzEntry[m] =
              new FormatEntryTz(s_timeEntry[m]);
      s_timeFracEntry[m] =
              new FormatEntryFrac(s_timeEntry[m], s_fracMult[m]);
      s_timeFracTzEntry[m] =
              new FormatEntryTz(s_timeFracEntry[m]);
    }
  }


  /***
   * Get format representing date-only.
   * @param dateOnly 
   * @param tzSuffixAllowed
   * @return normalized value, null if can't parse
   */
  public static Format getDateFormat(String dateOnly, boolean tzSuffixAllowed) {
    // The plain form is tried before the zone form, and the zone form only when a suffix is
    // allowed.
    Format dateFormat = _getDateOrTimeFormat(s_dateEntry, dateOnly);
    if(dateFormat == null && tzSuffixAllowed){
      dateFormat = _getDateOrTimeFormat(s_dateTzEntry, dateOnly);
    }
    return dateFormat;
  }

  /***
   * Get format representing time-only.
   * @param timeOnly
   * @return normalized value, or null if can't parse
   */
  public static Format getTimeFormat(String timeOnly) {
    // The order is plain, zone, fraction, then fraction with zone; the first match wins.
    Format timeFormt = _getDateOrTimeFormat(s_timeEntry, timeOnly);
    if(timeFormt == null) {
      timeFormt = _getDateOrTimeFormat(s_timeTzEntry, timeOnly);
    }
    if(timeFormt == null) {
      timeFormt = _getDateOrTimeFormat(s_timeFracEntry, timeOnly);
    }
    if(timeFormt == null) {
      timeFormt = _getDateOrTimeFormat(s_timeFracTzEntry, timeOnly);
    }
    return timeFormt;
  }

  /***
   * Get format of the first entry matching a date-only or time-only value.
   * @param entry
   * @param dateOrTimeOnly
   * @return format of the first matching entry, or null if can't parse.
   */
  private static Format _getDateOrTimeFormat(FormatEntry[] entry, String dateOrTimeOnly){
    final int LEN = entry.length;
    // Entries are tried in array order, and the first that matches decides the format.
    for(int i = 0; i < LEN; i++){
      FormatEntry ent = entry[i];
      Format info = ent.getFormat(dateOrTimeOnly);
      if(info != null){
        return info;
      }
    }
    return null;
  }
}
