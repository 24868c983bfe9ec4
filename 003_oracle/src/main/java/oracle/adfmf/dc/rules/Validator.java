package oracle.adfmf.dc.rules;

import javax.el.ValueExpression;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.ValidationException;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The abstract class is the superclass of all the predefined validators.
 * <p>
 * If you want to create a new validator, you should use this class as the base
 * class and create the proper validateValue() method for the purpose.
 */
public abstract class Validator {
  // A flag make to identify that this validator must be inverted.
  protected boolean mbInverse = false;
  protected String mDescription;
  protected String mMsgId;
  protected String mValidatingAttrName;
  protected String mOnCondition;
  /**
   * Index into ValidatorConstants.mSeverityVals. It stays 0 unless Severity metadata is present.
   */
  private int mSeverity = 0;

  /**
   * Set the inverse flag to the given value. If the flag is set to true, the
   * validator implementation will understand this situation.
   *
   * @param bInverse inverse flag
   */
  public void setInverse(boolean bInverse) {
    mbInverse = bInverse;
  }

  /**
   * ValidationManager counts a result equal to this flag as a failure.
   */
  public boolean getInverse() {
    return mbInverse;
  }

  /**
   * Returns the validator description
   *
   * @return
   */
  public String getDescription() {
    return mDescription;
  }

  /**
   * Set the validator description
   *
   * @param description
   */
  public void setDescription(String description) {
    mDescription = description;
  }

  /**
   * Set the validator description the built-in description by Id
   *
   * @param descId
   */
  protected void setDefaultDescription(String descId) {
  }

  /**
   * Set the validator attribute name, it is a String that defines the attribute
   * that this validator validates on.
   *
   * @param name
   */
  public void setValidatingAttributeName(String name) {
    mValidatingAttrName = name;
  }

  /**
   * Returns the String name to identify the attribute that this validator
   * validates on.
   *
   * @return
   */
  public String getValidatingAttributeName() {
    return mValidatingAttrName;
  }

  /**
   * Initialize the validator properties
   * 
   * @param props the metadata definition containing the validator properties.
   */
  public void initValidatorProperties(XmlAnyDefinition props) {
    String s;
    // Each property overwrites its field only when present in the metadata, so absent entries keep
    // their current values.
    if ((s = (String) props.getAttributeValue("OnAttribute")) != null) {
      setValidatingAttributeName(s);
    }
    Object obj;
    // Presence is checked before reading the boolean, so a missing Inverse leaves the flag as it
    // is instead of forcing false.
    obj = props.getAttributeValue("Inverse");
    if (obj != null) {
      boolean b = props.getAttributeBooleanValue("Inverse");
      setInverse(b);
    }
    if ((s = (String) props.getAttributeValue("ResId")) != null) {
      setErrorMsgId(s);
    }
    if ((s = (String) props.getAttributeValue("OnCondition")) != null) {
      mOnCondition = s;
    }
    // A severity name that matches nothing parses to 0.
    if ((s = (String)props.getAttributeValue("Severity")) != null) {
        setSeverity(parseSeverityStr(s));
    }
  }

  /**
   * Return whether this validator contains an error message ID, which
   * represents a general assertation issued when the incoming value
   * does not match the validation rules in the validator.
   * @return boolean
   */
  public boolean hasCustomErrorMsgId() {
    return (mMsgId != null);
  }

  /**
   * Return the error message ID, which represents a general assertation 
   * issued when the incoming value does not match the validation rules 
   * in the validator.
   * @return String
   */
  public String getErrorMsgId() {
    return mMsgId;
  }

  /**
   * Set the error message ID, which represents a general assertation issued
   * when the incoming value does not match the validation rules in the
   * validator.
   * @param msgId
   */
  public void setErrorMsgId(String msgId) {
    mMsgId = msgId;
  }

  /**
   * The method to actually create the message, depending on whether the validator
   * provide a custom message or use the system build-in message.
   * <p>
   * @return
   */
  private String createMessage(Object newValue) {
    String message = getErrorMsgId();
    if (message != null) {
      // A custom message id is treated as an EL expression and resolved when the exception is
      // built, so it reflects the state at that moment.
      message = (String)AdfmfJavaUtilities.getELValue(message);
    } else {
      // The built-in message receives the attribute name and the rejected value as its arguments.
      message = Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle",
                                          "ADF-MF-11031",
                                          new Object[] { getValidatingAttributeName(), newValue });
    }
    return message;
  }
    
  /**
   * Sets the severity of the exception.  The conditions for severity are:
   * WARNING - It is just a warning. Arguably a coding error.
   * ERROR - The value failed a validation test
   * FATAL - There is something really wrong with the meta data and it is better for the developer 
   *  to know about it.
   *
   */
  public void setSeverity(int severity) {
      mSeverity = severity;
  }
  
  public int getSeverity() {
      // Only 0 to 2 are reported; any other stored value comes back as 0, for example
      // setSeverity(5) gives getSeverity() == 0.
      return (mSeverity >= 0 && mSeverity <= 2) ? mSeverity : 0;
  }
  
  /**
   * Given the string, return the index of the matching validator severity or
   * the default, which is warning.
   * @param severityStr  The string we will turn into the severity.
   * @return
   */
  public static int parseSeverityStr(String severityStr) {
    if (severityStr != null) {
        // Exact, case-sensitive match; the first matching index wins.
        for (int i = 0; i < ValidatorConstants.mSeverityVals.length; i++) {
            if (ValidatorConstants.mSeverityVals[i].equals(severityStr)) {
                return i;
            }
        }
    }
    return 0;
  }
  
  /**
   * Constructs a new ValidationException harvested with the proper error message,
   * depending on whether it is a system build-in message or a custom message.
   * 
   * @return ValidationException
   */
  public ValidationException createException(Object newValue) {
    String message = createMessage(newValue);
    // The exception carries the severity name of the range-checked getSeverity.
    ValidationException ve = new ValidationException(message, ValidatorConstants.mSeverityVals[getSeverity()]);
    return ve;
  }

  /**
   * Validates the given {@code value} against the validation rules in the
   * Validator
   * @param value The new value to attempt to set
   */
  public abstract boolean validateValue(Object value);
  
  /**
   * This gets a value expression that is resolved in the current context.
   * This is usually used to implement a method like getMax() in a NumberRangeValidator
   * that points to an EL expression that must be resolved at the time getMax() is called.
   * @param expressionStr
   * @param expectedType
   * @return
   */
  protected final ValueExpression getValueExpression( String expressionStr, Class expectedType ) {
    // A null expression becomes "#{null}", so callers always receive a ValueExpression and never
    // null.
    if ( expressionStr == null ) {
      return getValueExpression("#{null}",Object.class);
    }
    MafElContext context = EmbeddedFeatureContextManager.getInstance().getMafELContext();
    // The expression is only parsed here; it is evaluated when the caller reads its value.
    ValueExpression ve = 
    context.getExpressionFactory().createValueExpression(context,expressionStr,expectedType);
    return ve;
  }
}
