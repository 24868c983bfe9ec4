package oracle.adfmf.misc.iso8601;

/**
 * A date/time text ready for SimpleDateFormat: the value, the pattern that parses it and the
 * milliseconds to add for a fraction the pattern cannot express.
 */
public class Format
{
  public Format(String value, String pattern, long ticks)
  {
    this.value = value;
    this.pattern = pattern;
    this.ticks = ticks;
  }

  public final String value;
  public final String pattern;
  public final long ticks;
}
