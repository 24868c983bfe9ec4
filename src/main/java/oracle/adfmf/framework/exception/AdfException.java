package oracle.adfmf.framework.exception;

import oracle.adfmf.util.Utility;

/**
 * The framework's unchecked exception: a message with a severity ("ERROR", "WARNING", "FATAL", ...),
 * the message taken directly or from a resource bundle and id.
 */
public class AdfException
  extends RuntimeException
{
  public AdfException()
  {
    super();
  }

  public AdfException(Throwable t)
  {
    this(t, "ERROR");
  }

  public AdfException(Throwable t, String severity)
  {
    super(t == null ? null : t.getLocalizedMessage(), t);
    _severity = severity;
  }

  public AdfException(String message, String severity)
  {
    super(message);
    _severity = severity;
  }

  public AdfException(String message, String severity, Throwable cause)
  {
    super(message, cause);
    _severity = severity;
  }

  /**
   * The message is the text of {@code id} in {@code bundle}, formatted with {@code params}.
   */
  public AdfException(String severity, String bundle, String id, Object[] params)
  {
    super(Utility.getResourceString(bundle, id, params));
    _severity = severity;
  }

  /**
   * An AdfException as is, else one wrapping the given exception.
   */
  public static AdfException create(Exception e)
  {
    return (e instanceof AdfException) ? (AdfException) e : new AdfException(e);
  }

  public String getSeverity()
  {
    return _severity;
  }

  private String _severity = "ERROR";
}
