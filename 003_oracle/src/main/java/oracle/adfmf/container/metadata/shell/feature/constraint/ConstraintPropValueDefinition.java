package oracle.adfmf.container.metadata.shell.feature.constraint;

import java.util.logging.Level;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * An implementation of ConstraintDefinition that supports a lookup
 * of a property value. If the property compares to the expected value
 * according to the operator, the constraint is met.
 */
public class ConstraintPropValueDefinition 
  extends ConstraintDefinition
{
  public ConstraintPropValueDefinition(XmlAnyDefinition any)
  {
    super(any);
  }

  /**
   * The property that will be obtained to compare with the value
   * specified when the definition was parsed.  This is expected
   * to be published in the environmentScope.
   * 
   * @return the property to lookup or null if none defined
   */
  public String getProperty()
  {
    return (String)getAttributeValue(PROPERTY_ATTR_NAME);
  }
  
  /**
   * Operator to evaluate the property with value.
   * @return the operation to be executed
   */
  public String getOperator()
  {
    return (String)getAttributeValue(OPERATOR_ATTR_NAME);
  }
  
  /**
   * The value will be obtained from environmentScope using the 
   * AdfmfJavaUtilities.getELValue() method and compared, using the
   * operator, with the value defined in the <constraint>
   * with the property specified.
   * 
   * @return true if the constraint meets the constraint and false if not
   */
  public boolean evaluateConstraint()
  {
    String property = getProperty();
    // With no property named, there is nothing to check and the constraint counts as met.
    if (Utility.isNotEmpty(property))
    {
      // For example, property "device.os" is resolved as "#{environmentScope.device.os}".
      Object propertyValue = 
          AdfmfJavaUtilities.getELValue("#{environmentScope." + 
                                        property + "}");
      // The expected value stays a String. A numeric property value triggers numeric comparison,
      // e.g. Integer 7 against "10" is "less". Two Strings compare as text.
      Object expectedValue = getValue();
      boolean result = ConstraintOperations.evaluate(getOperator(), propertyValue, expectedValue);
      // The message is built only when FINE logging is on, avoiding string concatenation on every
      // evaluation.
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger,
                  Level.FINE,
                  ConstraintDefinition.class,
                  "evaluateConstraint",
                  "Evaluating property=" + propertyValue + " " + 
                  "operation=" + getOperator() + " to " + expectedValue + " " +
                  "resulted with " + result);
      }
      return result;
    }
    return true;
  }

  protected static final String PROPERTY_ATTR_NAME   = "property";
  protected static final String OPERATOR_ATTR_NAME   = "operator";
}
