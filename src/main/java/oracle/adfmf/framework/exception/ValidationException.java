package oracle.adfmf.framework.exception;

/**
 * A failed validation rule, with the rule's message and severity.
 */
public class ValidationException
  extends AdfException
{
  public ValidationException(String message, String severity)
  {
    super(message, severity);
  }
}
