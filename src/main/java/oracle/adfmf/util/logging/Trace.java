/*
 * Builds one java.util.logging record per call and passes it to the given logger after stamping
 * the logger name, source class and source method. The logInfo, logWarning and logSevere helpers
 * only pick a level and forward to the log overloads. Text arrives in one of three forms: a plain
 * message with optional parameters, a bundle id resolved through Utility.getResourceString, or a
 * Throwable. Every path ends in _log. A null logger or a level the logger rejects turns every call
 * into a no-op before any record is built.
 */
package oracle.adfmf.util.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.adfmf.util.Utility;

/**
 * Static logging facade: each call logs one record with the source class and method, a message
 * (given, or the text of an id in a resource bundle) and its parameters, or a throwable.
 */
public final class Trace
{
  /** Logs the message, or the throwable with its stack trace. */
  public static void log(Logger logger, Level level, Class source, String method, Object msg)
  {
    // A Throwable becomes the record's thrown value, so handlers print its stack trace, and its
    // toString becomes the message.
    if (msg instanceof Throwable)
    {
      if (logger != null && logger.isLoggable(level))
      {
        LogRecord r = new LogRecord(level, msg.toString());
        r.setThrown((Throwable) msg);
        _log(logger, r, source, method);
      }
    }
    else
    {
      // Casting null to Object[] selects the message-plus-parameters overload; a bare null would
      // also fit the bundle-and-id overload and would not compile.
      log(logger, level, source, method, msg == null ? null : msg.toString(), (Object[]) null);
    }
  }

  public static void log(Logger logger, Level level, Class source, String method, String msg,
                         Object[] params)
  {
    if (logger != null && logger.isLoggable(level))
    {
      // Handlers' formatters fill placeholders such as {0} from these parameters; with null params
      // the message is used as it is.
      LogRecord r = new LogRecord(level, msg);
      r.setParameters(params);
      _log(logger, r, source, method);
    }
  }

  public static void log(Logger logger, Level level, Class source, String method, String bundle, String id)
  {
    log(logger, level, source, method, bundle, id, null);
  }

  public static void log(Logger logger, Level level, Class source, String method, String bundle, String id,
                         Object[] params)
  {
    // The level is checked before the bundle lookup, so disabled levels skip it. The Object cast
    // routes the resolved text to the Throwable-aware overload, which checks the level again.
    if (logger != null && logger.isLoggable(level))
      log(logger, level, source, method, (Object) Utility.getResourceString(bundle, id, params));
  }

  /** Logs the throwable at SEVERE. */
  public static void log(Logger logger, Class source, String method, Throwable t)
  {
    log(logger, Level.SEVERE, source, method, t);
  }

  public static void logInfo(Logger logger, Class source, String method, String msg)
  {
    log(logger, Level.INFO, source, method, msg);
  }

  public static void logInfo(Logger logger, Class source, String method, String msg, Object[] params)
  {
    log(logger, Level.INFO, source, method, msg, params);
  }

  public static void logInfo(Logger logger, Class source, String method, String bundle, String id)
  {
    log(logger, Level.INFO, source, method, bundle, id, null);
  }

  public static void logInfo(Logger logger, Class source, String method, String bundle, String id,
                             Object[] params)
  {
    log(logger, Level.INFO, source, method, bundle, id, params);
  }

  public static void logWarning(Logger logger, Class source, String method, String msg)
  {
    log(logger, Level.WARNING, source, method, msg);
  }

  public static void logWarning(Logger logger, Class source, String method, String bundle, String id)
  {
    log(logger, Level.WARNING, source, method, bundle, id, null);
  }

  public static void logWarning(Logger logger, Class source, String method, String bundle, String id,
                                Object[] params)
  {
    log(logger, Level.WARNING, source, method, bundle, id, params);
  }

  public static void logWarning(Logger logger, Class source, String method, Throwable t)
  {
    log(logger, Level.WARNING, source, method, t);
  }

  public static void logSevere(Logger logger, Class source, String method, String msg)
  {
    log(logger, Level.SEVERE, source, method, msg);
  }

  public static void logSevere(Logger logger, Class source, String method, String bundle, String id)
  {
    log(logger, Level.SEVERE, source, method, bundle, id, null);
  }

  public static void logSevere(Logger logger, Class source, String method, String bundle, String id,
                               Object[] params)
  {
    log(logger, Level.SEVERE, source, method, bundle, id, params);
  }

  public static void logSevere(Logger logger, Class source, String method, Throwable t)
  {
    log(logger, Level.SEVERE, source, method, t);
  }

  /** Logs the values at SEVERE, one after the other. */
  public static void logSevere(Logger logger, Class source, String method, Object[] values)
  {
    StringBuilder sb = new StringBuilder();
    // Joins the values with commas, so {"a", 7, null} gives "a, 7, null"; a null or empty array
    // gives an empty message.
    for (int i = 0; values != null && i < values.length; i++)
      sb.append(i > 0 ? ", " : "").append(values[i]);
    log(logger, Level.SEVERE, source, method, (Object) sb);
  }

  private static void _log(Logger logger, LogRecord r, Class source, String method)
  {
    // Stamped here so every record carries the logger's name; a null source class leaves the class
    // name unset.
    r.setLoggerName(logger.getName());
    r.setSourceClassName(source == null ? null : source.getName());
    r.setSourceMethodName(method);
    logger.log(r);
  }

  /**
   * The class has only static methods, so no instance is ever made.
   */
  private Trace()
  {
  }
}
