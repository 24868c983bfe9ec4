package oracle.adfmf.misc;

import javax.el.ExpressionFactory;

/**
 * Converts values between types by the rules of the expression language.
 */
public class Converter
{
  /** The value coerced to the type; fails (javax.el.ELException) when it cannot be. */
  public static Object coerceToType(Object value, Class target)
  {
    return _FACTORY.coerceToType(value, target);
  }

  private Converter()
  {
  }

  private static final ExpressionFactory _FACTORY = ExpressionFactory.newInstance();
}
