package oracle.maf.impl.amx.taghandler;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Objects;

import javax.el.ValueExpression;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.util.Utility;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.metadata.AttributeDefinition;
import oracle.maf.api.amx.taghandler.UITagHandler;
import oracle.maf.impl.amx.AmxUtils;

/**
 * Tag handler for input components.
 */
public class InputTagHandler extends UITagHandler {
  /**
   * Validates an input tag, which involves checking the required value and,
   * if the <i>value</i> attribute is bound to a writable value expression,
   * setting the current value through it.
   * @param node node associated to the component being validated
   * @throws AdfException thrown if we fail to set the value
   */
  @Override
  public void validate(Node node) throws AdfException {
    AttributeDefinition attributeToValidate = 
      node.getTag().getTagDefinition().getAttributeToValidate();
    // Only tags whose definition names an attribute to validate are checked or written back.
    if (attributeToValidate != null) {
      // Only set the value if the value expression is read/write
      ValueExpression expression = node.getAttributeExpression("value");
      MafElContext elContext = getElContext();
      // The required check runs before the write, so a missing required value throws without
      // updating the bound value.
      validateRequired(node);
      if ((expression != null) && !expression.isReadOnly(elContext)) {
        Object value = node.getAttribute("value");
        try {
          expression.setValue(elContext, value);
        } catch (Exception ex) {
          // Any exception from the write is reported as an AdfException.
          throw Utility.getOrCreateAdfException(ex);
        }
      }
    }
  }

  /**
   * Checks whether the value is set and if required throws an
   * AdfException displaying the appropriate validation message for
   * a required value. 
   * 
   * @param node node associated to the component being validated.
   * @throws AdfException Thrown if the value is required and not set.
   */
  protected void validateRequired(Node node) throws AdfException {
    // Only a "required" value that resolves to true enforces the check; null falls back to false.
    if (Objects.equals(AmxUtils.asBoolean(node.getAttribute("required"), false), Boolean.TRUE) &&
        !_isValueSet(node.getAttribute("value"))) {
      throw new AdfException(getRequiredValidationMessage(node), "ERROR");
    }
  }
  
  /**
   * Returns the message displayed when validation using the "required" 
   * attribute fails for this node (if "required" is set but no value given).
   * @param node node associated with the component being validated.
   * @return the message string using label attribute, if set.
   */
  protected String getRequiredValidationMessage(Node node) {
    String label = (String)node.getAttribute("label");
    String message = Utility.getResourceString("oracle.adfmf.resource.AMXInfoBundle", "ADF-MF-40029");
    // The builder is sized exactly. For example, label "Name" gives "Name: " followed by the
    // message.
    return label == null ? message: new StringBuilder(label.length() + 2 + message.length()).
                                      append(label).append(": ").append(message).
                                      toString();
  }
  
  /**
   * Returns whether the value of the input component is set.
   * @param value The value retrieved from the input component.
   * @return True if the value is set, false otherwise.
   */
  private boolean _isValueSet(Object value) {
    // A value counts as unset when it is null, when String.valueOf gives "", or when it is an
    // empty array or collection. For example, "" and new int[0] are unset, while 0 and false are
    // set.
    return value != null 
           && !String.valueOf(value).isEmpty()
           && (!value.getClass().isArray() || Array.getLength(value) > 0)
           && (!(value instanceof Collection) || ((Collection<?>) value).stream().findFirst().isPresent());
  }

}
