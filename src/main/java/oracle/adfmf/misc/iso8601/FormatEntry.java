package oracle.adfmf.misc.iso8601;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One ISO-8601 form: its name, the regular expression it matches and the SimpleDateFormat pattern
 * that parses it.
 */
public class FormatEntry
{
  public FormatEntry(String name, String pattern, String format)
  {
    this.name = name;
    this.pattern = pattern;
    this.format = format;
  }

  /** The format of the text when it has this form, else null. */
  protected Format getFormat(String string)
  {
    return getMatcher(string).matches() ? new Format(string, format, 0) : null;
  }

  Matcher getMatcher(String string)
  {
    if (_compiled == null)
      _compiled = Pattern.compile(pattern);
    return _compiled.matcher(string);
  }

  final String name;
  final String pattern;
  final String format;
  private volatile Pattern _compiled;
}
