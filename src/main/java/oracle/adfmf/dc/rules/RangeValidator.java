package oracle.adfmf.dc.rules;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * validation:RangeValidationBean: the value lies between MinValue and MaxValue, both included;
 * a bound that is not given is not checked, and no value is not checked.
 */
public class RangeValidator extends CompareValidator {
  public static void registerValidator() {
    ValidatorFactory.registerValidator("validation:RangeValidationBean", RangeValidator.class);
  }

  private final String minValue;
  private final String maxValue;

  public RangeValidator(XmlAnyDefinition metadata) {
    super(metadata);
    minValue = (String)metadata.getAttributeValue("MinValue");
    maxValue = (String)metadata.getAttributeValue("MaxValue");
  }

  public boolean validateValue(Object value) {
    if (value == null) {
      return true;
    }
    return (minValue == null || compare(value, resolve(minValue), ValidatorConstants.GREATEROREQUALTO)) &&
           (maxValue == null || compare(value, resolve(maxValue), ValidatorConstants.LESSOREQUALTO));
  }
}
