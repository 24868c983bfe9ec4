package oracle.adfmf.util.logging;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import oracle.adfmf.framework.api.LogEntry;

/**
 * A {@link StreamHandler} writing to {@code System.out} that also keeps
 * bounded buffers of recent SEVERE, WARNING and INFO log entries.
 */
public class ConsoleHandler extends StreamHandler
{
  /** Mask for processing SEVERE entries via {@link #getLogEntries(ArrayList, long)} */
  public static final long SEVERE_LEVEL_MASK = 1L;
  /** Mask for processing WARNING entries via {@link #getLogEntries(ArrayList, long)} */
  public static final long WARNING_LEVEL_MASK = 2L;
  /** Mask for processing INFO entries via {@link #getLogEntries(ArrayList, long)} */
  public static final long INFO_LEVEL_MASK = 4L;
  /**
   * The {@link LogEntry} for any SEVERE, WARNING or INFO {@link LogRecord}
   * sent to the application logger.
   * <p>
   * The contents of this collection are managed through the
   * {@link #processApplicationLogEntries(LogRecord)} method.
   */
  private static ArrayList s_appEntries = new ArrayList();
  /**
   * The {@link LogEntry} for any {@link LogRecord} published to this handler.
   * <p>
   * The contents of this collection are managed through the
   * {@link #processInterestingLogEntries(LogRecord)} method, but only
   * includes entries that match {@link #SEVERE_LEVEL_MASK},
   * {@link #WARNING_LEVEL_MASK}, or {@link #INFO_LEVEL_MASK}.
   */
  private static ArrayList s_fwkEntries = new ArrayList();
  /**
   * Shared by every instance; each constructor overwrites it with the configured size.
   */
  private static int s_bufferSize = 20;

  public static void clearApplicationLogEntries()
  {
    synchronized (s_appEntries)
    {
      s_appEntries.clear();
    }
  }

  public static void clearImportantLogEntries()
  {
    synchronized (s_fwkEntries)
    {
      s_fwkEntries.clear();
    }
  }

  public static List getApplicationLogEntries(long mask)
  {
    ArrayList list = null;
    synchronized (s_appEntries)
    {
      // The list is copied under the lock so filtering runs without holding it.
      list = new ArrayList(s_appEntries);
    }
    return getLogEntries(list, mask);
  }

  public static List getImportantLogEntries(long mask)
  {
    ArrayList list = null;
    synchronized (s_fwkEntries)
    {
      list = new ArrayList(s_fwkEntries);
    }
    return getLogEntries(list, mask);
  }

  private static void addLogEntry(ArrayList list, LogRecord record)
  {
    Level l = record.getLevel();
    // Only these three levels are buffered; other records are still printed but not kept.
    if ((l == Level.SEVERE) ||
        (l == Level.WARNING) ||
        (l == Level.INFO))
    {
      // Newest entry goes first, and the oldest entries are dropped from the end; with size 20,
      // the 21st entry pushes out the oldest.
      list.add(0, new LogEntry(record));
      // enforce a fixed-sized ring buffer
      while (list.size() > s_bufferSize)
        list.remove(list.size() - 1);
    }
  }

  private static List getLogEntries(ArrayList list, long mask)
  {
    // filter from the master list down to generate our final
    // list to return...
    List entries = new ArrayList();
    Iterator it = list.iterator();
    while (it.hasNext())
    {
      LogEntry le = (LogEntry)it.next();
      Level    l  = le.getLevel();
      // Any other level stays 0 and never matches; masks combine, so 1|2 = 3 returns SEVERE and
      // WARNING entries.
      long level = 0;
      if (l == Level.SEVERE)
        level = SEVERE_LEVEL_MASK;
      else if (l == Level.WARNING)
        level = WARNING_LEVEL_MASK;
      else if (l == Level.INFO)
        level = INFO_LEVEL_MASK;
      if ((level & mask) != 0)
        entries.add(le);
    }
    return entries;
  }

  private static final void processApplicationLogEntries(LogRecord record)
  {
    // filter on application logger only:
    if ("oracle.adfmf.application".equalsIgnoreCase(record.getLoggerName()))
    {
      synchronized (s_appEntries)
      {
        addLogEntry(s_appEntries, record);
      }
    }
  }

  private static final void processInterestingLogEntries(LogRecord record)
  {
    synchronized (s_fwkEntries)
    {
      addLogEntry(s_fwkEntries, record);
    }
  }

  public ConsoleHandler()
  {
    // Output goes to System.out, which stays open because close only flushes.
    super.setOutputStream(System.out);
    String className = getClass().getName();
    this.setFormatter(LoggingUtility.getFormatterProperty(className + ".formatter", new SimpleFormatter()));
    // The keys use the runtime class name, so a subclass reads its own properties.
    s_bufferSize = LoggingUtility.getIntegerProperty(getClass().getName() + ".buffer.size", 20);

    try
    {
      // If UTF-8 cannot be set, the stream keeps its previous encoding and the error is ignored.
      setEncoding("UTF-8");
    }
    catch (SecurityException ex)
    {
    }
    catch (UnsupportedEncodingException ex)
    {
    }
  }

  /**
   * Does not close the StreamHandler, but calls flush to shuffle out the StreamHandler buffers without
   * actually closing the output stream.
  **/
  public void close()
  {
    super.flush();
  }

  public void publish(LogRecord record)
  {
     // Both buffers are updated before writing, and each record is flushed at once so console
     // output is not held back.
     processApplicationLogEntries (record);
     processInterestingLogEntries (record);
     super.publish(record);
     super.flush();
  }
}
