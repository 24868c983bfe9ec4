/*
 * Checks the length of a value's text by passing that length as an Integer to
 * CompareValidator.compare, with CompareType as the operator.
 */
package oracle.adfmf.dc.rules;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * validation:LengthValidationBean: the length of the value's text compared with CompareLength by
 * CompareType; no value has length 0.
 */
public class LengthValidator extends CompareValidator {
  public static void registerValidator() {
    ValidatorFactory.registerValidator("validation:LengthValidationBean", LengthValidator.class);
  }

  private final String compareType;
  private final String compareLength;

  public LengthValidator(XmlAnyDefinition metadata) {
    super(metadata);
    compareType = (String)metadata.getAttributeValue("CompareType");
    compareLength = (String)metadata.getAttributeValue("CompareLength");
  }

  public boolean validateValue(Object value) {
    // For example, "abc" with LESSOREQUALTO and a CompareLength of "5" gives length 3. Both sides
    // parse as numbers, and 3.0 against 5.0 passes.
    int length = (value == null) ? 0 : value.toString().length();
    return compare(Integer.valueOf(length), resolve(compareLength), compareType);
  }
}
