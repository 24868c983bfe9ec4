package oracle.adfmf.util.cli.exception;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.cli.Option;

/**
 * Command-line option is given more times than allowed.
 */
public class TooManyOccurrenceException
  extends AdfException
{
  public TooManyOccurrenceException(Option option)
  {
    super("Option -" + option.getShortName() + " is given more times than allowed", "ERROR");
  }
}
