/*
 * Exception for a required command-line option that was not given; the message names the option's
 * short name with a leading dash, and getOption returns the option itself.
 */
package oracle.adfmf.util.cli.exception;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.cli.Option;

/**
 * Command-line option is required but was not given.
 */
public class OptionNotFoundException
  extends AdfException
{
  public OptionNotFoundException(Option option)
  {
    super("Option -" + option.getShortName() + " is required but was not given", "ERROR");
    _option = option;
  }

  public Option getOption()
  {
    return _option;
  }

  private final Option _option;
}
