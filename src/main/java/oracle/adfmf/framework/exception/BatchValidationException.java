package oracle.adfmf.framework.exception;

import java.util.List;

/**
 * Several failed validation rules at once; the severity is the most severe of them.
 */
public class BatchValidationException
  extends AdfException
{
  public BatchValidationException(String severity, List<? extends Exception> exceptions)
  {
    super(_join(exceptions), severity);
  }

  private static String _join(List<? extends Exception> exceptions)
  {
    StringBuilder sb = new StringBuilder();
    for (Exception e : exceptions)
    {
      if (sb.length() > 0)
        sb.append('\n');
      sb.append(e.getMessage());
    }
    return sb.toString();
  }
}
