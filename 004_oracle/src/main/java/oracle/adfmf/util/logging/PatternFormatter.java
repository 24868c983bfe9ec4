package oracle.adfmf.util.logging;

import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.adfmf.util.Utility;

/**
 * A Class used to provide a formatted message
 */
public class PatternFormatter
  extends Formatter
{
  /**
   * The default pattern to use when decoding tokens from a pattern
   *
   * The intent is to print out the level, logger name, class and method followed by the actual string.
   */
  private static final String DEFAULT_PATTERN =  "[%LEVEL% - %LOGGER% - %CLASS% - %METHOD%] %MESSAGE%";
  /**
   * Token used within the pattern to indicate where the logger name will be inserted.
   **/
  private static final String LOGGER_TOKEN = "%LOGGER%";
  /**
   * Token used within the pattern to indicate where the logging level will be inserted.
   **/
  private static final String LEVEL_TOKEN = "%LEVEL%";
  /**
   * Token used within the pattern to indicate where the timestamp will be inserted.
   **/
  private static final String TIME_TOKEN = "%TIME%";
  /**
   * Token used within the pattern to indicate where the log message will be inserted.
   **/
  private static final String MESSAGE_TOKEN = "%MESSAGE%";
  /**
   * Token used within the pattern to indicate where the source class name of the log message will be inserted.
   **/
  private static final String CLASS_TOKEN = "%CLASS%";
  /**
   * Token used within the pattern to indicate where the source method name of the log message will be inserted.
   **/
  private static final String METHOD_TOKEN = "%METHOD%";

  /**
   * Creates a PatternFormatter using the &lt;class name&gt;.pattern property, if one has been supplied, or the DEFAULT_PATTERN.
   * Also uses the timestamp format supplied by the &lt;class name&gt;.timeFormat property, if present.
   *
   * @see #PatternFormatter(String)
   * @see #PatternFormatter(String, String)
   */
  public PatternFormatter()
  {
    // The time style must be set before setPattern, because setPattern builds the MessageFormat
    // from it.
    String userPattern;
    String userTimeFormatStyle;
    // Retrieve any complete pattern to use:
    String className = getClass().getName();
    userTimeFormatStyle = LoggingUtility.getStringProperty(className + ".timeFormat", null);
    this._setTimeFormatStyle(userTimeFormatStyle);
    userPattern = LoggingUtility.getStringProperty(className + ".pattern", DEFAULT_PATTERN);
    setPattern(userPattern);
  }

  /**
   * Creates a PatternFormatter using the specified pattern, or the DEFAULT_PATTERN, if no pattern is supplied.
   * Uses the default time format of 'yyyy/MM/dd HH:mm:ss.SSS'.
   *
   * @param pattern The pattern used to format the supplied LogRecord.
   * @see #PatternFormatter
   * @see #PatternFormatter(String, String)
   */
  public PatternFormatter (String pattern)
  {
    // The time style is still null here; validatePattern fills in the default.
    setPattern(pattern);
  }

  /**
   * Creates a PatternFormatter using the specified pattern and timestamp information.
   *
   * @param pattern The pattern used to format the supplied LogRecord.
   * @param timeFormat The timestamp format in a java.text.MessageFormat 'time' part specification (such as
   * 'HH:mm:ss.SSS').
   * @see #PatternFormatter
   * @see #PatternFormatter(String)
   */
  public PatternFormatter(String pattern, String timeFormat)
  {
    // Must come before setPattern, which bakes the time style into the compiled format.
    this._setTimeFormatStyle(timeFormat);
    setPattern(pattern);
  }

  /**
   * Trim the package from a class name.  Searches from right to left trying to find
   * a '.' cutting off everything before that, then returning.  If no '.' is found, the string is
   * returned unchanged.
   *
   * @param className The name of the class to be trimmed.
   */
  private String trimClassName(String className)
  {
    String newClassName = className;
    if (newClassName == null)
      return null;
    int lastDot = newClassName.lastIndexOf('.');
    // lastIndexOf returns -1 when there is no dot, so +1 keeps the whole string; "a.b.C" gives
    // "C".
    newClassName = newClassName.substring(++lastDot);
    return newClassName;
  }

  /**
   * Specifies the pattern to be used when rendering output from this PatternFormatter.
   *
   * @param pattern The pattern to use when rendering LogRecord output.
   */
  public void setPattern(String pattern)
  {
    // MessageFormat treats certain quotes specially, so keep the base pattern handy:
    _pattern = pattern;
    validatePattern();
  }

  /**
   * Set the time format style.
   *
   * @param timeFormatStyle the time format style.
   */
  private void _setTimeFormatStyle(String timeFormatStyle)
  {
    if (Utility.isEmpty(timeFormatStyle))
    {
      _timeFormatStyle = DEFAULT_TIME_FORMAT_STYLE;
    }
    else
    {
      // Wraps the style as a MessageFormat time element for argument 2, so "HH:mm" becomes
      // "{2,time,HH:mm}".
      StringBuilder sb = new StringBuilder("{2,time,");
      sb.append(timeFormatStyle);
      sb.append("}");
      this._timeFormatStyle = sb.toString();
    }
  }

  /**
   * Retrieves the pattern being used for rendering this PatternFormatter.
   *
   * @return The pattern to use when rendering LogRecord output.
   */
  public String getPattern()
  {
    return _pattern;
  }

  private void validatePattern()
  {
    // An empty pattern reverts to the default, so a format is always attempted.
    if (Utility.isEmpty(_pattern))
    {
      // if no pattern is set, we use the default:
      _pattern = DEFAULT_PATTERN;
    }
    if (Utility.isEmpty(_timeFormatStyle))
    {
      _timeFormatStyle = DEFAULT_TIME_FORMAT_STYLE;
    }
    // Substitute the MessageFormat pattern-replaceable parameters in to the
    // pattern we want to use:
    String patternToUse = this._pattern;
    // Each token becomes the argument index used in format_args, so "%LEVEL% %MESSAGE%" becomes
    // "{1} {5}"; other pattern text goes through MessageFormat, where quotes and braces are
    // special.
    patternToUse = Utility.replaceString(patternToUse, LOGGER_TOKEN, "{0}");
    patternToUse = Utility.replaceString(patternToUse, LEVEL_TOKEN, "{1}");
    patternToUse = Utility.replaceString(patternToUse, TIME_TOKEN, _timeFormatStyle);
    patternToUse = Utility.replaceString(patternToUse, CLASS_TOKEN, "{3}");
    patternToUse = Utility.replaceString(patternToUse, METHOD_TOKEN, "{4}");
    patternToUse = Utility.replaceString(patternToUse, MESSAGE_TOKEN, "{5}");

    try
    {
      // For an invalid pattern the format stays null, and format() falls back to
      // Formatter.formatMessage.
      _messageFormat = new MessageFormat("");
      _messageFormat.applyPattern(patternToUse);
    }
    catch (IllegalArgumentException ex)
    {
      logIllegalArgumentException(ex, "validatePattern");
      _messageFormat = null;
    }
  }

  /**
   * Format a LogRecord and return a String.<p>
   *
   *   @param r the log record to format.
   *   @see java.util.logging.Formatter#format
   *   @return a formatted log record
  **/
  public String format(LogRecord r)
  {
    String message = null;
    if ((null == r) || (null == _messageFormat))
    {
      // The fallback yields the localized message only, with no pattern and no trailing newline.
      message = super.formatMessage(r);
    }
    else
    {
      message = r.getMessage();
      // apply the record's parameters to its message, if it has any:
      Object[] params = r.getParameters();
      // Parameters are applied only when both the message and the parameters are non-empty.
      if ((Utility.isNotEmpty(message)) && (Utility.isNotEmpty(params)))
      {
        try
        {
          message = MessageFormat.format(message, r.getParameters());
        }
        catch (IllegalArgumentException ex)
        {
          // The unexpanded message text is kept and still rendered with the pattern.
          logIllegalArgumentException(ex, "format");
        }
      }

      try
      {
        // The indices must match those substituted in validatePattern.
        Object[] format_args = new Object[]
                               {
                                 r.getLoggerName(),                                  // 0
                                 r.getLevel(),                                       // 1
                                 new Date(r.getMillis()),                            // 2
                                 this.trimClassName(r.getSourceClassName()),         // 3
                                 r.getSourceMethodName(),                            // 4
                                 message                                             // 5
                               };

        // build our output with appended newline character:
        message = _messageFormat.format(format_args) + NEWLINE;
      }
      catch (IllegalArgumentException ex)
      {
        // On failure the parameter-expanded message is returned without the pattern or a newline.
        logIllegalArgumentException(ex, "format");
      }
    }

    return message;
  }

  private void logIllegalArgumentException(IllegalArgumentException ex, String methodName)
  {
    // The FINE detail is attempted only when WARNING is loggable.
    if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
    {
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
        Trace.logWarning(Utility.FrameworkLogger, oracle.adfmf.util.logging.PatternFormatter.class, methodName, "oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-11104", new Object[]{ex.getClass().getName()});
      Trace.log(Utility.FrameworkLogger, Level.FINE, oracle.adfmf.util.logging.PatternFormatter.class, methodName, ex.getLocalizedMessage());
    }
  }

  /**
   * Falls back to "\n" when the property is absent.
   */
  private static final String NEWLINE = System.getProperty("line.separator", "\n");
  /**
   * The Default format style used for print out timestamps.
   */
  private static final String DEFAULT_TIME_FORMAT_STYLE = "{2,time,yyyy/MM/dd HH:mm:ss.SSS}";
  /**
   * The pattern used for formatting log records in this PatternFormatter.
   */
  private String _pattern = null;
  /**
   * The time format used for timestamps in this PatternFormatter.
   */
  private String _timeFormatStyle = null;
  /**
   * The formatter for the message (using the expanded _pattern as the pattern)
   */
  private MessageFormat _messageFormat = null;
}
