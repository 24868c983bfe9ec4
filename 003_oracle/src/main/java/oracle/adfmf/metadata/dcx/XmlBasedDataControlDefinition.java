/*
 * Base wrapper for data control nodes, giving string reads of their shared attributes such as id,
 * BeanClass and FactoryClass. Its six capability flags all return false.
 * AdapterDataControlDefinition replaces them with attribute values, and RestDataControlDefinition
 * replaces them with true. DataControlConfigsDefinition's lookups return one of those two
 * subclasses.
 */
package oracle.adfmf.metadata.dcx;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Base wrapper for a data control node in the DataControls.dcx file.
 *
 */
public class XmlBasedDataControlDefinition extends XmlAnyDefinition {
    public XmlBasedDataControlDefinition(XmlAnyDefinition any) {
      super(any);
    }

    public String getBeanClass() {
      return getAttributeStringValue(_BEAN_CLASS_ATTRIBUTE);
    }

    public String getFactoryClass() {
      return getAttributeStringValue(_FACTORY_CLASS_ATTRIBUTE);
    }

    public String getId() {
      return getAttributeStringValue("id");
    }

    public String getImplDef() {
      return getAttributeStringValue(_IMPL_DEF_ATTRIBUTE);
    }

    public String getDefinition() {
      return getAttributeStringValue(_DEFINITION_ATTRIBUTE);
    }

    public String getXmlns() {
      return getAttributeStringValue("xmlns");
    }

    /**
     * AdapterDataControlDefinition and RestDataControlDefinition each override all six of these
     * flags.
     */
    public boolean isSupportsTransactions() {
        return false;
    }

    public boolean isSupportsFindMode() {
        return false;
    }

    public boolean isSupportsRangeSize() {
        return false;
    }

    public boolean isSupportsResetState() {
        return false;
    }

    public boolean isSupportsSortCollection() {
        return false;
    }

    public boolean isSupportsUpdates() {
        return false;
    }

    private static final String _FACTORY_CLASS_ATTRIBUTE = "FactoryClass";

    private static final String _BEAN_CLASS_ATTRIBUTE = "BeanClass";

    private static final String _IMPL_DEF_ATTRIBUTE = "ImplDef";

    private static final String _DEFINITION_ATTRIBUTE = "Definition";
}
