package oracle.adfmf.dc.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.adfmf.dc.DefaultValues;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.BatchValidationException;
import oracle.adfmf.framework.exception.ValidationException;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Class responsible for delegating to the Validator instances.
 * 
 * <br><b>Applications should never call the methods on this object directly, 
 * rather the methods are called by the EditableValueHolder components automatically 
 * as part of the page lifecycle, and the presence of validation declarations 
 * in the data control metadata. </b>
 */
public class ValidationManager {

  static {
    // register validators
    LengthValidator.registerValidator();
    RangeValidator.registerValidator();
    CompareValidator.registerValidator();
    ListValidator.registerValidator();
  }
  public ValidationManager() {
  }
  
  /** 
   * Validates the {@code value} using the validators specified in the metadata for
   * the attribute named {@code attributeName} in the object named {@code className}. 
   * @param className The declared namespace of the Java Class to retrieve metadata about
   * @param attributeName The name of the attribute to validate
   * @param value The unconverted new value for this attribute taken from the {@code setValue} call
   * @throws BatchValidationException if any of the validations fail for this {@code value}
   * for the specified attribute on this object
   */
  public static void validate(String className, String attributeName, Object value) throws BatchValidationException {
    // Each failing validator adds its own exception here, so one call reports every failed rule.
    ArrayList<Exception> exceptions = new ArrayList<Exception>();
    Map classValidators = DefaultValues.getClassValidators(className);
    List attributeValidatorsMetadata = DefaultValues.getAttributeValidators(classValidators, attributeName);
    
    // With no metadata for the attribute the loop does nothing and the value goes straight to the
    // valid list.
    int size = (attributeValidatorsMetadata == null) ? 0 : attributeValidatorsMetadata.size();
    // The resolution path is captured up front and becomes the key added to the valid list when
    // every rule passes.
    String currentEl = EmbeddedFeatureContextManager.getInstance().getMafELContext().getCurrentELResolutionPath();
    String severityString = "WARNING";
    for (int idxCur = 0; idxCur < size; idxCur++) {
      XmlAnyDefinition attributeValidatorMetadata = (XmlAnyDefinition)attributeValidatorsMetadata.get(idxCur);
      // Any problem other than a failed rule stops the loop at once. An AdfException is passed on
      // unchanged and anything else is wrapped with ERROR severity.
      try {
        Validator attributeValidator = ValidatorFactory.createValidator(attributeValidatorMetadata);
        boolean isValid = attributeValidator.validateValue(value);
        // A validator fails when its result equals its inverse flag. With Inverse off, a false
        // result fails. With Inverse on, a value that passes the rule fails instead.
        if (isValid == attributeValidator.getInverse()) {
          ValidationException ve = attributeValidator.createException(value);
          // Check to see if have a more severe level of severity.
          if (severityString == "WARNING") {
            String newSeverityString = ve.getSeverity();
            if (newSeverityString == "ERROR" ||
                newSeverityString == "FATAL") {
                severityString = newSeverityString;
            }
          }         
          exceptions.add(ve);
        }
      } catch (AdfException adf) {
        // These are little internal framework problem
        throw adf;
      } catch (Exception e) {
        // Catch and rethrow anything else as an ADFException
        throw new AdfException(e, "ERROR");
      }
    }
    if (!exceptions.isEmpty()) {
      // A single failure is thrown on its own rather than in a batch, so its own severity applies.
      if (exceptions.size() == 1) {
        ValidationException ve = (ValidationException)exceptions.get(0);
        throw ve;
      }
      throw new BatchValidationException(severityString, exceptions);
    }
    else {
      // Adding the value expression to the valid list. Use the slightly odd string
      // representing it, instead of an actual value expression that hasn't been resolved yet.
      EmbeddedFeatureContext.getInstance().getValidationScope().addToValidList("#{" + currentEl + "}");
    }
  }
}
