/*
 * Sends log records through Trace to a ConsoleHandler and a StringWriterHandler, both using
 * PatternFormatter. The first test changes levels and handlers on two shared JVM loggers, so it
 * saves their levels first and restores levels and handlers in a finally block; it then checks the
 * printed lines, the filtering by level and which records ConsoleHandler keeps as application
 * entries. The second test checks that a circular buffer of fixed size drops the oldest text.
 */
package oracle.adfmf.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adfmf.framework.api.LogEntry;

import org.junit.jupiter.api.Test;

/**
 * Log lines through Trace and the framework's handlers: the pattern format, the logger levels,
 * the kept application entries and the circular string buffer.
 */
public class LoggingTest
{
  @Test
  public void formatLevelsAndKeptEntries()
    throws Exception
  {
    Logger app = Logger.getLogger("oracle.adfmf.application");
    Logger fwk = Logger.getLogger("oracle.adfmf.framework");
    // The loggers are shared across the JVM, so their levels are saved here and put back in the
    // finally block below.
    Level appLevel = app.getLevel(), fwkLevel = fwk.getLevel();
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    ConsoleHandler h;
    // System.out is swapped only while the handler is built and restored straight after; the
    // handler's later output still lands in captured, which the assertions below depend on.
    System.setOut(new PrintStream(captured, true, "UTF-8"));
    try
    {
      h = new ConsoleHandler();
    }
    finally
    {
      System.setOut(out);
    }
    // Each %NAME% token is replaced from the record, so the INFO line becomes "[INFO] <logger>
    // LoggingTest.approve: <message>".
    h.setFormatter(new PatternFormatter("[%LEVEL%] %LOGGER% %CLASS%.%METHOD%: %MESSAGE%"));
    try
    {
      app.addHandler(h);
      fwk.addHandler(h);
      // The application logger passes INFO and up, so the FINE line is dropped; the framework
      // logger passes only SEVERE, so its INFO line is dropped.
      app.setLevel(Level.INFO);
      fwk.setLevel(Level.SEVERE);
      // Clears entries kept by earlier logging so the count below sees only this test's records.
      ConsoleHandler.clearApplicationLogEntries();

      // The arguments fill {0} and {1}, giving "Approved 3 of 7".
      Trace.logInfo(app, LoggingTest.class, "approve", "Approved {0} of {1}", new Object[] { 3, 7 });
      Trace.log(app, Level.FINE, LoggingTest.class, "approve", "not at FINE");
      Trace.logInfo(fwk, LoggingTest.class, "start", "not at INFO for the framework");
      // Takes the message from the bundle by id and formats it with the argument, giving the
      // feature-does-not-exist text.
      Trace.logSevere(fwk, LoggingTest.class, "start", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11126",
                      new Object[] { "Nowhere" });
      h.flush();
    }
    finally
    {
      app.removeHandler(h);
      fwk.removeHandler(h);
      app.setLevel(appLevel);
      fwk.setLevel(fwkLevel);
    }

    String lines = captured.toString("UTF-8");
    assertTrue(lines.contains("[INFO] oracle.adfmf.application LoggingTest.approve: Approved 3 of 7"), lines);
    assertTrue(lines.contains("[SEVERE] oracle.adfmf.framework LoggingTest.start: The feature Nowhere does not exist."),
               lines);
    // Both dropped messages start with "not at", so this one check covers both filters.
    assertFalse(lines.contains("not at"), lines);

    // only the application logger's entries are kept for the application
    List<LogEntry> kept = ConsoleHandler.getApplicationLogEntries(ConsoleHandler.INFO_LEVEL_MASK |
                                                                  ConsoleHandler.SEVERE_LEVEL_MASK);
    assertEquals(1, kept.size());
    assertEquals("oracle.adfmf.application", kept.get(0).getLoggerName());
    assertEquals(Level.INFO, kept.get(0).getLevel());
  }

  @Test
  public void circularBufferKeepsTheNewestText()
  {
    StringWriterHandler h = new StringWriterHandler();
    h.setFormatter(new PatternFormatter("%MESSAGE%"));
    // The buffer holds at most 40 characters; in circular mode older text is dropped to make room.
    h.setBufferSize(40);
    h.setIsCircular(true);
    Logger l = Logger.getLogger("test.circular");
    l.setLevel(Level.ALL);
    // Without parent handlers the lines go only to this handler and not to the root logger's
    // console.
    l.setUseParentHandlers(false);
    l.addHandler(h);
    // Ten lines of about seven characters each, about 70 in all, overflow the 40-character buffer,
    // so the earliest lines have to go.
    for (int i = 0; i < 10; i++)
      Trace.logWarning(l, LoggingTest.class, "m", "line " + i);
    String buf = h.getBuffer().toString();
    assertTrue(buf.length() <= 40, buf);
    // The newest line, with its line separator, stays at the end, and the one before it is still
    // whole.
    assertTrue(buf.endsWith("line 9" + System.lineSeparator()), buf);
    assertTrue(buf.contains("line 8"), buf);
    l.removeHandler(h);
  }
}
