/*
 * Compares parsed ISO-8601 texts against instants built with a UTC calendar, covering offsets, the
 * basic form without separators and fractional last units, and checks that format output parses
 * back to the same Date.
 */
package oracle.adfmf.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * ISO-8601 texts read into dates (zones, fractions) and dates written back.
 */
public class ISO8601DateTimeUtilTest
{
  /**
   * Builds epoch milliseconds for a UTC wall time; the month is passed 1-based and lowered for the
   * calendar, and ms is added afterwards.
   */
  private static long utc(int y, int mo, int d, int h, int mi, int s, int ms)
  {
    GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    // clear zeroes every field, including milliseconds, so the result holds only what set and ms
    // supply.
    c.clear();
    c.set(y, mo - 1, d, h, mi, s);
    return c.getTimeInMillis() + ms;
  }

  @Test
  public void dateTimesWithZonesAndFractionsParse()
    throws ParseException
  {
    // An offset of -05:00 means UTC is five hours later, so 15:23 local gives 20:23 UTC.
    assertEquals(utc(2002, 2, 9, 20, 23, 10, 0), ISO8601DateTimeUtil.parse("2002-02-09T15:23:10-05:00").getTime());
    assertEquals(utc(2002, 2, 9, 15, 23, 10, 0), ISO8601DateTimeUtil.parse("2002-02-09T15:23:10Z").getTime());
    // The basic form without separators parses too; +0200 gives 13:23 UTC.
    assertEquals(utc(2002, 2, 9, 13, 23, 10, 0), ISO8601DateTimeUtil.parse("20020209T152310+0200").getTime());
    // a fraction of the last unit: 0.25 s, and 0.5 of a minute
    assertEquals(utc(2002, 2, 9, 15, 23, 10, 250), ISO8601DateTimeUtil.parse("2002-02-09T15:23:10.25Z").getTime());
    // A fraction on the minute scales to seconds: .5 of a minute adds 30 seconds.
    assertEquals(utc(2002, 2, 9, 15, 23, 30, 0), ISO8601DateTimeUtil.parse("2002-02-09T15:23.5+00:00").getTime());
    assertThrows(ParseException.class, () -> ISO8601DateTimeUtil.parse("09/02/2002"));
  }

  @Test
  public void formatReadsBack()
    throws ParseException
  {
    Date d = new Date(utc(2017, 11, 30, 8, 5, 9, 123));
    String text = ISO8601DateTimeUtil.format(d);
    assertEquals(d, ISO8601DateTimeUtil.parse(text));
    // The third character from the end must be a colon, as in a +hh:mm offset or a hh:mm:ss
    // ending.
    assertEquals(':', text.charAt(text.length() - 3));
  }
}
