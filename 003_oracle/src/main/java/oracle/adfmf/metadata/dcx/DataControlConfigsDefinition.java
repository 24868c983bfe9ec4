/*
 * Wraps the DataControlConfigs root of the data controls file and finds its data control entries
 * by id or by bean class name. Lookups search AdapterDataControl children first and
 * RestDataControl children second, and return the matching subclass wrapper. merge appends
 * AdapterDataControl entries from another definition whose ids are not yet taken, and logs the
 * others at SEVERE level.
 */
package oracle.adfmf.metadata.dcx;

import java.util.List;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * Wrapper for the DataControlConfigs node in the DataControls.dcx file
 *
 */
public class DataControlConfigsDefinition extends XmlAnyDefinition {

    public DataControlConfigsDefinition(XmlAnyDefinition any) {
        super(any);
    }

    public String getXmlns() {
        return getAttributeStringValue("xmlns");
    }

    public String getVersion() {
        return getAttributeStringValue("version");
    }

    public String getPackage() {
        return getAttributeStringValue(_PACKAGE_ATTRIBUTE);
    }

    /**
     * retrieves the AdapterDataControl matching the id
     */
    public AdapterDataControlDefinition getAdapterDataControl(String id) {
        // Returns null when the id belongs to a RestDataControl, since only adapter wrappers pass
        // the instanceof test.
        XmlBasedDataControlDefinition def = getXmlBasedDataControl(id);
        return def instanceof AdapterDataControlDefinition ? (AdapterDataControlDefinition)def : null;
    }

    public AdapterDataControlDefinition getAdapterDataControlByBeanClass(String bcn) {
        XmlBasedDataControlDefinition def = getXmlBasedDataControlByBeanClass(bcn);
        return def instanceof AdapterDataControlDefinition ? (AdapterDataControlDefinition)def : null;
    }

    public XmlBasedDataControlDefinition getXmlBasedDataControl(String id) {
        return _getXmlBasedDataControlBy("id", id);
    }
    
    public XmlBasedDataControlDefinition getXmlBasedDataControlByBeanClass(String bcn) {
        return _getXmlBasedDataControlBy("BeanClass", bcn);
    }
    
    public List getRestDataControls() {
        return getChildDefinitions(_REST_DATA_CONTROL);
    }
    
    
    /**
     * When an adapter and a REST control share the same attribute value, the adapter wins because
     * it is searched first. No match in either kind gives null.
     */
    private XmlBasedDataControlDefinition _getXmlBasedDataControlBy(String by, String value) {
        XmlAnyDefinition any = getChildDefinition(_ADAPTER_DATA_CONTROL, by, value);
        if (any != null) {
            return new AdapterDataControlDefinition(any);
        }
        any = getChildDefinition(_REST_DATA_CONTROL, by, value);
        return any == null? null : new RestDataControlDefinition(any);
    }
    

    public void merge(XmlAnyDefinition newDef) {
        if (newDef == null) {
            return;
        }
        String newId = null;
        // Only AdapterDataControl children of newDef are merged; RestDataControl entries in it are
        // not copied.
        List<XmlAnyDefinition> newDcs = newDef.getChildDefinitions(_ADAPTER_DATA_CONTROL);
        for (XmlAnyDefinition newDc : newDcs) {
            if (newDc != null) {
                newId = newDc.getAttributeStringValue("id");
                // The id check covers both kinds, so a new adapter whose id matches an existing
                // RestDataControl is rejected too.
                if (getXmlBasedDataControl(newId) == null) {
                    addChild(newDc);
                    continue;
                }
                // Unlike ApplicationDefinition's merge, a duplicate is not added here, and the log
                // is not gated on SEVERE being enabled. The location falls back to the default dcx
                // file name.
                String location = newDef.getLocation() != null? newDef.getLocation() : _DCX;
                Trace.logSevere(Utility.FrameworkLogger, DataControlConfigsDefinition.class, "merge",
                                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11285",
                                new Object[]{_ADAPTER_DATA_CONTROL, location, "id", newId});
            }
        }
    }

    private static final String _BEAN_CLASS_ATTRIBUTE = "BeanClass";

    private static final String _PACKAGE_ATTRIBUTE = "Package";
    
    private static final String _ADAPTER_DATA_CONTROL = "AdapterDataControl";

    private static final String _REST_DATA_CONTROL = "RestDataControl";

    private static final String _DCX = "DataControls.dcx";
}
