package oracle.maf.impl.amx.taghandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.el.ELContext;
import javax.el.PropertyNotWritableException;
import javax.el.ValueExpression;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.util.Utility;
import oracle.maf.api.amx.MessageUtils;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.taghandler.UITagHandler;

/**
 * Superclass for fragment tag handlers that support fragment attributes.
 */
public abstract class FragmentAttributeSupportTagHandler extends UITagHandler {
  /**
   * Namespace of the fragment metadata tags (attribute, facet, attribute-list); usage tags such as
   * attribute, facet and attributeList are looked up in the amx namespace instead.
   */
  static final String __FRAGMENT_NS = "http://xmlns.oracle.com/adf/mf/amx/fragment";

  /**
   * Creates value expressions for all attributes defined for a
   * particular fragment definition.
   * @param node associated fragment node
   * @param attributeParentTag the tag containing the attribute tags
   * @param fragmentMetaDataTag the metadata definition tag for the
   * fragment, containing attribute definitions
   * @return map between attribute names and value expressions
   */
  protected Map<String, ValueExpression> createValueExpressionAttributeMap(Node node,
                                                                           Tag attributeParentTag,
                                                                           Tag fragmentMetaDataTag) {
    // Keys are attribute names. An attribute gets no entry when it is required and missing or
    // null, since the node is then marked not rendered instead.
    Map<String, ValueExpression> elMap = new HashMap<>();
    MafElContext elContext = EmbeddedFeatureContextManager.getInstance().getMafELContext();
    Set<String> definedAttributes = new HashSet<>();
    Map<String, AttributeDefinition> attrDefs = _getAttributeDefinitions(fragmentMetaDataTag);
    // Each attribute tag in the usage must name an attribute declared in the metadata. Usages
    // without an attribute tag are handled by the second pass below.
    attributeParentTag.findChildren("http://xmlns.oracle.com/adf/mf/amx", "attribute").
      forEach(attributeTag -> {
        // Process value expression for one attribute from attribute body in fragment
        String attributeName = attributeTag.getAttribute("name");

        // Must match fragment attribute
        AttributeDefinition attrDef = attrDefs.get(attributeName);
        if (attrDef == null) {
          MessageUtils.sendMessage(MessageUtils.Severity.SEVERE,
                                   __getErrorLog("ADF-MF-15020", attributeName));
          // The loop keeps going after a mismatch, so every unknown attribute name gets its own
          // error before rendering is turned off.
          node.setAttribute("rendered", false);
        } else {
          definedAttributes.add(attributeName);
          _createValueExpression(elContext, node, attributeTag, elMap, attributeName, attrDef);
        }
      });

    // For each remaining attribute in fragment metadata, provide a value or assertion
    if (node.isRendered()) {
      for (AttributeDefinition attrDef : attrDefs.values()) {
        String attributeName = attrDef.getName();
        if (!definedAttributes.contains(attributeName)) {
          // Required attributes missing from the usage are caught here, either for lacking a
          // default or for a default that evaluates to null.
          _createValueExpressionForMissingAttribute(elContext, node, attributeName, attrDef, elMap);
        }
      }
    }
    return elMap;
  }

  /**
   * Return the tag's text content from optional child of the passed in
   * tag with the passed in name
   * @param parent parent tag
   * @param namespace child namespace
   * @param tagName child tag name
   * @return the tag's text content, if child is defined; null if
   * child is not defined
   */
  protected static String getTextContent(Tag parent,
                                         String namespace,
                                         String tagName) {
    Optional<Tag> tag = parent.findChildren(namespace, tagName).findFirst();
    // The trimmed text of only the first matching child is returned; any later duplicates are
    // ignored.
    return tag.isPresent() ? tag.get().getTextContent().trim() : null;
  }

  /** 
   * Returns the error log message for the specified key.
   * @param key the key of the localized message in {@code AMXErrorBundle}
   * @param params the parameter substitutions in the message, if any
   * @return the localized exception message
   */
   protected String __getErrorLog(String key,
                                         Object... params) {
     return Utility.getResourceString("oracle.adfmf.resource.AMXErrorBundle", key, params);
   }


  /**
   * Returns the map of attribute definitions for the fragment
   * metadata.
   */
  private Map<String, AttributeDefinition> _getAttributeDefinitions(Tag fragmentMetaDataTag) {
    // A repeated attribute-name keeps the last definition. An attribute tag without attribute-name
    // is stored under a null key.
    Map<String, AttributeDefinition> map = new HashMap<>();
    fragmentMetaDataTag.findChildren(__FRAGMENT_NS, "attribute").forEach(
      attrTag -> {
        String name = getTextContent(attrTag, __FRAGMENT_NS, "attribute-name");
        String defaultValue = getTextContent(attrTag, __FRAGMENT_NS, "default-value");
        String required = getTextContent(attrTag, __FRAGMENT_NS, "required");
        // An absent required element means false. Otherwise Boolean.parseBoolean applies, so only
        // "true" in any case makes the attribute required.
        map.put(name, new AttributeDefinition(name, defaultValue, required == null ? false : Boolean.
                        parseBoolean(required)));
      });
    return map;
  }


  /**
   * Creates a value expression for a fragment attribute that is not defined
   * in the fragment usage.  If there is no default value, a required
   * attribute marks the node not rendered, otherwise a generic object
   * value expression is created.
   */
  private void _createValueExpressionForMissingAttribute(MafElContext elContext,
                                                         Node node,
                                                         String attributeName,
                                                         AttributeDefinition attrDef,
                                                         Map<String,
                                                           ValueExpression> elMap) {
    // Three outcomes: a default expression, a null-valued placeholder, or no entry with the node
    // marked not rendered.
    String defaultValue = attrDef.getDefaultValue();
    boolean required = attrDef.isRequired();
    if (defaultValue == null) {
      if (required) {
        MessageUtils.sendMessage(MessageUtils.Severity.SEVERE,
                                 __getErrorLog("ADF-MF-15022", attributeName));
        node.setAttribute("rendered", false);
      } else {
        // An optional attribute without a default still gets an entry that evaluates to null, so
        // the name is always present in the map.
        elMap.put(attributeName, elContext.getExpressionFactory().
                  createValueExpression(null, Object.class));
      }
    } else {
      ValueExpression vExpr = node.createValueExpression(elContext, defaultValue);
      // The default is evaluated now only when the attribute is required; optional defaults stay
      // unevaluated until used.
      if (!required || _checkRequiredAttributeIsNonNull(elContext, node, attributeName, vExpr)) {
        elMap.put(attributeName, vExpr);
      }
    }
  }

  /**
   * Checks the required attribute is non-null and if not marks the
   * node not rendered and logs an error message.  
   * @param elContext EL context to evaluate value expression
   * @param node associated node
   * @param attributeName attribute name
   * @param vExpr value expression to evaluate
   * @return true if the required attribute had a non-null value
   */
  private boolean _checkRequiredAttributeIsNonNull(MafElContext elContext,
                                                   Node node,
                                                   String attributeName,
                                                   ValueExpression vExpr) {
    // EL evaluation runs under this global lock. The release sits in finally so an exception
    // thrown by the expression does not leave the lock held.
    GlobalLocks.getLock("ELandDCEGlobalLock");
    Object value;
    try {
      value = vExpr.getValue(elContext);
    } finally {
      GlobalLocks.releaseLock("ELandDCEGlobalLock");
    }
    // A null result fails a required attribute the same way as a missing one, with the same error
    // key.
    if (value == null) {
      MessageUtils.sendMessage(MessageUtils.Severity.SEVERE,
                               __getErrorLog("ADF-MF-15022", attributeName));
      node.setAttribute("rendered", false);
      return false;
    }
    return true;
  }

  /**
   * Creates a value expression for an attribute specified in the
   * fragment usage. If there's also a fragment attribute definition with a
   * default value, then create the value expression by chaining first
   * to the attribute's EL, and then to default value.
   */
  private void _createValueExpression(MafElContext elContext,
                                      Node node,
                                      Tag attributeTag,
                                      Map<String, ValueExpression> elMap,
                                      String attributeName,
                                      AttributeDefinition attrDef) {
    String defaultValue = attrDef.getDefaultValue();
    String attrExpr = attributeTag.getAttribute("value");
    // The usage's value attribute is compiled as is. The default, if any, is only consulted at
    // evaluation time.
    ValueExpression vExpr = node.createValueExpression(elContext, attrExpr);

    if (defaultValue != null) {
      // After wrapping, the required check below passes when either the usage value or the default
      // is non-null.
      vExpr = new AttributeValueExpression(vExpr, node.createValueExpression(elContext, defaultValue));
    }

    // The lock and evaluation only happen for required attributes.
    if (!attrDef.isRequired() || _checkRequiredAttributeIsNonNull(elContext, node, attributeName, vExpr)) {
      elMap.put(attributeName, vExpr);
    }
  }

  /**
   * A simple container for attribute definition information.
   */
  private static class AttributeDefinition {
    private AttributeDefinition(String name,
                                String defaultValue,
                                boolean required) {
      _name = name;
      _defaultValue = defaultValue;
      _required = required;
    }

    public String getName() {
      return _name;
    }

    public String getDefaultValue() {
      return _defaultValue;
    }

    public boolean isRequired() {
      return _required;
    }

    private final String _name;
    private final String _defaultValue;
    private final boolean _required;
  }


  /**
   * Value expression wrapper that has an attribute value expression
   * as well as a default value expression.  The semantics are that we
   * first try the attribute expression, and use the default if the
   * attribute value expression evaluates to null.
   */
  @SuppressWarnings("rawtypes")
  private static class AttributeValueExpression extends ValueExpression {
    /**
     * Both expressions must be non-null; equals, hashCode and getType dereference them without
     * checks.
     */
    private AttributeValueExpression(ValueExpression attributeValueExpression,
                                     ValueExpression defaultValueExpression) {
      _attributeValueExpression = attributeValueExpression;
      _defaultValueExpression = defaultValueExpression;
    }

    /**
     * Get the expected type of the attribute value expression.
     */
    @Override
    public Class getExpectedType() {
      // The expected type, expression string and literal flag come only from the usage expression;
      // the default only contributes values and a fallback type.
      return _attributeValueExpression.getExpectedType();
    }

    /**
     * Get the type represented by this expression, which is determined by
     * invoking the getType method on first the attribute value expression.
     * If that returns null we try the default value expression.
     */
    @Override
    public Class getType(ELContext context) {
      // First try attribute value expression
      Class<?> type = _attributeValueExpression.getType(context);
      if (type == null) {
        type = _defaultValueExpression.getType(context);
      }
      return type;
    }

    /**
     * Gets the attribute value based on evaluating the attribute value
     * expression.  If it evaluates to null, we evaluate the default value
     * expression.
     */
    @Override
    public Object getValue(ELContext context) {
      // First try attribute value expression
      Object value = _attributeValueExpression.getValue(context);
      // Only null triggers the fallback. Empty strings, zero and false from the usage expression
      // are returned unchanged.
      if (value == null) {
        value = _defaultValueExpression.getValue(context);
      }
      return value;
    }

    /**
     * This value expression is read-only, so this always returns true.
     */
    @Override
    public boolean isReadOnly(ELContext context) {
      // Writes are refused because a value could not be routed to only one of the two expressions.
      return true;
    }

    /**
     * Since this value expression is read-only, we throw a
     * PropertyNotWritableException should this method be called.
     */
    @Override
    public void setValue(ELContext context,
                         Object value) {
      throw new PropertyNotWritableException();
    }

    /**
     * Two AttributeValueExpression objects are <i>equal</i> if the attribute
     * value expression and the default value expression are each <i>equal</i>.
     */
    @Override
    public boolean equals(Object obj) {
      if (obj instanceof AttributeValueExpression) {
        AttributeValueExpression expr = (AttributeValueExpression)obj;
        return _attributeValueExpression.equals(expr._attributeValueExpression) &&
                _defaultValueExpression.equals(expr._defaultValueExpression);
      }
      return false;
    }

    /**
     * Delegate our expression back to the attribute value expression.
     */
    @Override
    public String getExpressionString() {
      return _attributeValueExpression.getExpressionString();
    }

    /**
     * Create a hashcode based on the the attribute value expression
     * and the default value expression.
     */
    @Override
    public int hashCode() {
      // Combines the same two fields that equals compares. For example, hash codes 2 and 5 give 2
      // * 31 + 5 = 67.
      return _attributeValueExpression.hashCode() * 31 +
              _defaultValueExpression.hashCode();
    }

    /**
     * Delegate to the attribute value expression.
     */
    @Override
    public boolean isLiteralText() {
      return _attributeValueExpression.isLiteralText();
    }


    private final ValueExpression _defaultValueExpression;
    private final ValueExpression _attributeValueExpression;
    private static final long serialVersionUID = 1L;
  }
}
