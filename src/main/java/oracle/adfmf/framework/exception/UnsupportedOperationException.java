package oracle.adfmf.framework.exception;

/**
 * The framework's unchecked unsupported-operation failure.
 */
public class UnsupportedOperationException
  extends AdfException
{
  public UnsupportedOperationException()
  {
    super("Unsupported operation", "ERROR");
  }
}
