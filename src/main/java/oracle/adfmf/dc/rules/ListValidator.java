/*
 * Accepts a value when CompareValidator.compare finds it equal to any listed item, so numbers
 * match numerically.
 */
package oracle.adfmf.dc.rules;

import java.util.Iterator;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * validation:ListValidationBean: the value is one of the Value attributes of its
 * validation:ListValue children.
 */
public class ListValidator extends CompareValidator {
  public static void registerValidator() {
    ValidatorFactory.registerValidator("validation:ListValidationBean", ListValidator.class);
  }

  private final XmlAnyDefinition metadata;

  public ListValidator(XmlAnyDefinition metadata) {
    super(metadata);
    this.metadata = metadata;
  }

  public boolean validateValue(Object value) {
    // Each item's Value is resolved on every call, so EL items are evaluated each time. The first
    // match returns true; no ListValue children means rejection.
    for (Iterator it = metadata.getChildDefinitions("validation:ListValue").iterator(); it.hasNext(); ) {
      Object item = resolve((String)((XmlAnyDefinition)it.next()).getAttributeValue("Value"));
      // Equality is numeric when both sides parse, so 5 matches "5.0".
      if (compare(value, item, ValidatorConstants.EQUALTO)) {
        return true;
      }
    }
    return false;
  }
}
