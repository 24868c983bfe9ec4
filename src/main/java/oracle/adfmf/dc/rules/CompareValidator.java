/*
 * Checks a value against a configured bound. The constructor reads the Operator and CompareValue
 * attributes once. Each validateValue call resolves the bound again, so an EL bound reflects the
 * current state. The static compare method is also used by the length, list and range validators.
 */
package oracle.adfmf.dc.rules;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * validation:CompareValidationBean: the value compared with CompareValue (a literal or an EL
 * expression) by Operator, numerically when both are numbers.
 */
public class CompareValidator extends Validator {
  private final String operator;
  private final String compareValue;

  public static void registerValidator() {
    ValidatorFactory.registerValidator("validation:CompareValidationBean", CompareValidator.class);
  }

  public CompareValidator(XmlAnyDefinition metadata) {
    initValidatorProperties(metadata);
    operator = (String)metadata.getAttributeValue("Operator");
    compareValue = (String)metadata.getAttributeValue("CompareValue");
  }

  public boolean validateValue(Object value) {
    return compare(value, resolve(compareValue), operator);
  }

  /**
   * An EL expression is evaluated; any other text is the value itself.
   */
  Object resolve(String text) {
    if (text != null && AdfmfJavaUtilities.isEvaluationExpression(text)) {
      // The expression is evaluated against the current EL context on every call, so a bound that
      // changes between calls is always current.
      return getValueExpression(text, Object.class).getValue(AdfmfJavaUtilities.getELContext());
    }
    return text;
  }

  /**
   * A null value only equals null.
   */
  static boolean compare(Object value, Object other, String operator) {
    int result;
    if (value == null || other == null) {
      // When either side is null, the result is 0 only if both are null. Only NOTEQUALTO is
      // honoured in this case; every other operator, LESSTHAN included, asks for equality.
      result = (value == other) ? 0 : 1;
      return ValidatorConstants.NOTEQUALTO.equals(operator) ? result != 0 : result == 0;
    }
    try {
      // If both sides parse as numbers, they compare by value: "10" against "9.0" gives 10 > 9. If
      // either side fails to parse, both compare as text, where "10" sorts before "9".
      result = Double.compare(Double.parseDouble(value.toString()), Double.parseDouble(other.toString()));
    } catch (NumberFormatException e) {
      result = value.toString().compareTo(other.toString());
    }
    if (ValidatorConstants.NOTEQUALTO.equals(operator))
      return result != 0;
    if (ValidatorConstants.LESSTHAN.equals(operator))
      return result < 0;
    if (ValidatorConstants.GREATERTHAN.equals(operator))
      return result > 0;
    if (ValidatorConstants.LESSOREQUALTO.equals(operator))
      return result <= 0;
    if (ValidatorConstants.GREATEROREQUALTO.equals(operator))
      return result >= 0;
    // EQUALTO, a null operator and any unrecognised name all fall through to equality.
    return result == 0;
  }
}
