package oracle.adfmf.misc.iso8601;

import java.util.regex.Pattern;

/**
 * A form made of another form (captured as group 1 of this one's pattern) with something after
 * it.
 */
abstract class NestedFormatEntry
  extends FormatEntry
{
  NestedFormatEntry(FormatEntry entry, int groups, String name, String pattern, String format, boolean preCompile)
  {
    super(name, pattern, format);
    this.entry = entry;
    if (preCompile)
      getMatcher("");
  }

  /** The number of groups inside the nested form's own pattern. */
  int getEntryCaptureGroupOffset()
  {
    return Pattern.compile(entry.pattern).matcher("").groupCount();
  }

  final FormatEntry entry;
}
