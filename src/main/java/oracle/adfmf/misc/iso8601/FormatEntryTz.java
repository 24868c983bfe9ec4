package oracle.adfmf.misc.iso8601;

import java.util.regex.Matcher;

/**
 * A form followed by a time zone: "Z", "+hh", "+hhmm" or "+hh:mm".
 */
class FormatEntryTz
  extends NestedFormatEntry
{
  FormatEntryTz(FormatEntry entry)
  {
    super(entry, 2, entry.name + "_Tz", "(" + entry.pattern + ")(Z|[+\\-][0-9]{2}(?::?[0-9]{2})?)",
          entry.format + "XXX", false);
  }

  @Override
  protected Format getFormat(String string)
  {
    Matcher m = getMatcher(string);
    if (!m.matches())
      return null;
    Format base = entry.getFormat(m.group(1));
    if (base == null)
      return null;
    // The zone is written as "+hh:mm" (or "Z"), the form the XXX pattern parses.
    String tz = m.group(getEntryCaptureGroupOffset() + 2).replace(":", "");
    if (!tz.equals("Z"))
      tz = tz.substring(0, 3) + ":" + (tz.length() > 3 ? tz.substring(3) : "00");
    return new Format(base.value + tz, base.pattern + "XXX", base.ticks);
  }
}
