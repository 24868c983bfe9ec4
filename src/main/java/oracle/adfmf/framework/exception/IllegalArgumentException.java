package oracle.adfmf.framework.exception;

/**
 * The framework's unchecked illegal-argument failure.
 */
public class IllegalArgumentException
  extends AdfException
{
  public IllegalArgumentException()
  {
    super("Illegal argument", "ERROR");
  }
}
