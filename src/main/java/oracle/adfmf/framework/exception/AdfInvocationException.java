package oracle.adfmf.framework.exception;

/**
 * Checked form of {@link AdfInvocationRuntimeException} for public APIs that declare it.
 */
public class AdfInvocationException
  extends Exception
{
  public AdfInvocationException(AdfInvocationRuntimeException cause)
  {
    super(cause.getMessage(), cause);
  }
}
