package oracle.adfmf.framework.exception;

/**
 * A message arrived for a feature that has no context to handle it.
 */
public class UnhandledAdfMessageException
  extends AdfException
{
  public UnhandledAdfMessageException(Object referenceId, Object type)
  {
    super("Unhandled message: reference id " + referenceId + ", type " + type, "ERROR");
  }
}
