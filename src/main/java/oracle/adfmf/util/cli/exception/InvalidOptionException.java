package oracle.adfmf.util.cli.exception;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.cli.Option;

/**
 * Command-line option needs a value that is missing.
 */
public class InvalidOptionException
  extends AdfException
{
  public InvalidOptionException(Option option)
  {
    super("Option -" + option.getShortName() + " needs a value that is missing", "ERROR");
  }
}
