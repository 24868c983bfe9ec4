package oracle.adfmf.misc.iso8601;

import java.util.regex.Matcher;

/**
 * Handle time format for date and time, with a fractional portion (< 1).
 */
class FormatEntryFrac extends NestedFormatEntry {
  final long multiplier;
  FormatEntryFrac(FormatEntry entry, long multiplier) {
    this(entry, multiplier, false);
  }

  FormatEntryFrac(FormatEntry entry, long multiplier, boolean preCompile) {
    super(entry,
          2,
          entry.name + "_Frac",
          "(" + entry.pattern + ")" + "([\\.,][0-9]{1,})",
          entry.format, preCompile);
    this.multiplier = multiplier;
  }

  @Override
  protected Format getFormat(String string) {
    Matcher m = getMatcher(string);
    if (!m.matches()) {
      return null;
    }
    final int ENTRY_CAPTURE_GROUP_OFFSET = 1; // TODO: find out why the CG offset is now a 0-base but the match calls still use this parameter as a 1-base.
    // The fraction group comes after the base entry's own groups, so its index moves with
    // getEntryCaptureGroupOffset().
    final int FRAC_CAPTURE_GROUP_INDEX =
                 getEntryCaptureGroupOffset() + ENTRY_CAPTURE_GROUP_OFFSET;
    String dateOrTime = m.group(1);
    String frac = m.group(FRAC_CAPTURE_GROUP_INDEX + 1);
    Long ticksToAdd = _getTicksToAdd(frac);
    if(ticksToAdd == null){
        return null;
    }
    Format dateOrTimeRet = entry.getFormat(dateOrTime);
    if(dateOrTimeRet == null){
        return null;
    }
    long ticks = ticksToAdd.longValue();
    // A zero fraction such as "12:30:00.000" returns the base format unchanged.
    if(ticks == 0){
        return dateOrTimeRet;
    }
    return new Format(dateOrTimeRet.value, dateOrTimeRet.pattern, ticks);
  }


  /**
   * Get sanitized fraction (string always begins with a '.').
   * Aviod issues with i18n handling of floats.
   * @param str with '.' or ',' at index 0.
   * @return
   */
  private static String _sanitizeFraction(String str) {
    // A comma separator is replaced with '.', because Double.parseDouble only accepts '.'.
    return("." + str.substring(1));
  }
  
  /**
   * Get time to add to date-only, time-only or date-time format.
   * @param frac fractional portion of the last time unit, [.,] followed by digits
   * @return ticks (Long) or null if not parsable...
   */
  private Long _getTicksToAdd(String frac) {
    try {
      double d = Double.parseDouble(_sanitizeFraction(frac));
      // The fraction of the last unit is scaled to milliseconds and truncated toward zero. For
      // example, ".5" of a minute gives 30000, and ".0004" of a second gives 0.
      return(Long.valueOf((long)(d * multiplier)));
    } catch(NumberFormatException e) {
      return null;
    }
  }
}
