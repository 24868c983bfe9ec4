/*
 * Wraps the application node of the binding file whose default name is DataBindings.cpx. It gives
 * typed reads of the node's attributes and lookups into its three sections: data control usages,
 * page definition usages and the page map. Each lookup first finds the section under this node,
 * then finds a child in it by id or by path, and wraps the match in a small definition class.
 * merge folds the same three sections from another definition into this one, working on a clone of
 * any section this node already has. Entries whose key already exists are reported through the
 * framework logger at SEVERE level.
 */
package oracle.adfmf.metadata.cpx;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

public class ApplicationDefinition extends XmlAnyDefinition {
    /**
     * Passes the wrapped node to the base class together with the _ATTRIBUTES and _CHILDREN name
     * arrays defined at the end of this class.
     */
    public ApplicationDefinition(XmlAnyDefinition any) {
        super(any, _ATTRIBUTES, _CHILDREN);
    }

    public String getId() {
        return getAttributeStringValue("id");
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

    public boolean getSeparateXMLFiles() {
        return getAttributeBooleanValue(_SEPARATE_XML_FILES_ATTRIBUTE);
    }

    public String getClientType() {
        return getAttributeStringValue(_CLIENT_TYPE_ATTRIBUTE);
    }

    public String getErrorHandlerClass() {
        return getAttributeStringValue(_ERROR_HANDLER_CLASS_ATTRIBUTE);
    }

    public String getOperationProvider() {
        return getAttributeStringValue(_OPERATION_PROVIDER_ATTRIBUTE);
    }

    /**
     * Returns null both when the dataControlUsages section is absent and when no dc element in it
     * carries the given id.
     */
    public DataControlUsageDefinition getDataControlUsageDefinition(String id) {
        XmlAnyDefinition params = _getDataControlUsages();
        XmlAnyDefinition any = null;
        if (params != null) {
            any = params.getChildDefinition(_DC, "id", id);
        }
        return any == null ? null : new DataControlUsageDefinition(any);
    }

    private XmlAnyDefinition _getDataControlUsages() {
        return this.getChildDefinition(_DATA_CONTROL_USAGES);
    }

    /**
     * Unlike the data control lookup, a missing pageDefinitionUsages section is an error: it
     * throws NullPointerException with message ADF-MF-11066 from the CDC error bundle. An unknown
     * page id still returns null.
     */
    public PageDefinitionUsageDefinition getPageUsageDefinition(String id) {
        XmlAnyDefinition params = _getPageUsages();
        XmlAnyDefinition any = null;
        if (params == null) {
            throw new NullPointerException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle",
                                                                     "ADF-MF-11066"));
        }
        any = params.getChildDefinition(_PAGE, "id", id);
        return any == null ? null : new PageDefinitionUsageDefinition(any);
    }

    private XmlAnyDefinition _getPageUsages() {
        return this.getChildDefinition(_PAGE_DEFINITION_USAGES);
    }

    /**
     * Scans the page entries of the pageMap section in order and returns the first whose path
     * equals the argument ignoring case, so /home.amx matches /Home.amx. A null path, an absent
     * section or no match gives null.
     */
    public PageMapDefinition getPageMapDefinition(String path) {
        if (path != null) {
            XmlAnyDefinition pageMap = _getPageMap();
            if (pageMap != null) {
                List<XmlAnyDefinition> pageMapDefs = pageMap.getChildDefinitions(_PAGE);
                if (pageMapDefs != null) {
                    for (XmlAnyDefinition page : pageMapDefs) {
                        if (path.equalsIgnoreCase(page.getAttributeStringValue("path"))) {
                            return new PageMapDefinition(page);
                        }
                    }
                }
            }
        }
        return null;
    }

    private XmlAnyDefinition _getPageMap() {
        return this.getChildDefinition(_PAGE_MAPS);
    }

    /**
     * Gives a fixed-size list view over _CHILDREN, the three section names this class handles.
     */
    public static List<String> getChildrenNames() {
        return Arrays.asList(_CHILDREN);
    }

    /**
     * Each section is keyed by its own attribute: page map entries by usageId, and the two usage
     * sections by id. Only data control usages get an ignore list, so repeated ApplicationFeatures
     * or DeviceFeatures ids there are merged without a log message.
     */
    public void merge(XmlAnyDefinition newDef) {
        _addUniqueChildren(_PAGE_MAPS, newDef, _USAGE_ID_ATTRIBUTE,  Collections.<String>emptyList());
        _addUniqueChildren(_PAGE_DEFINITION_USAGES, newDef, "id",  Collections.<String>emptyList());
        _addUniqueChildren(_DATA_CONTROL_USAGES, newDef, "id", _CPX_IGNORE_LIST);
    }

    /**
     * A null newDef, or a newDef without the section, changes nothing. When this node lacks the
     * section, the whole new section object is added with no duplicate check.
     */
    private void _addUniqueChildren(String name, XmlAnyDefinition newDef, String uniqueAttributeName, List<String> ignoreList) {
        if (newDef == null) {
            return;
        }
        XmlAnyDefinition newParent = newDef.getChildDefinition(name);
        if (newParent == null) {
            return;
        }
        XmlAnyDefinition parent = this.getChildDefinition(name);
        if (parent == null) {
            addChild(newParent);
            return;
        }
        // The section is copied before adding to it, since it may be the cached definition's own.
        XmlAnyDefinition copy = (XmlAnyDefinition)parent.clone();
        // Replacing at the same index keeps the section's position among this node's children.
        children.set(children.indexOf(parent), copy);
        parent = copy;
        // Each new child that carries the key attribute is appended whether or not a match exists;
        // a match only causes the log. With existing ids a and b and new children b, c and one
        // lacking the key, b is logged, b and c are appended, and the keyless child is dropped.
        List<XmlAnyDefinition> newDefs = newParent.getKids();
        List<XmlAnyDefinition> defs = parent.getKids();
        for (XmlAnyDefinition newChild : newDefs) {
            String newAttribute = newChild.getAttributeStringValue(uniqueAttributeName);
            if (newAttribute != null) {
                if (defs != null) {
                    for (XmlAnyDefinition child : defs) {
                        String attribute = child.getAttributeStringValue(uniqueAttributeName);
                        if (newAttribute.equals(attribute)) {
                            // The log is skipped for keys in the ignore list or when SEVERE is
                            // off. Each matching existing child logs once, and the location falls
                            // back to the default cpx file name.
                            if (!ignoreList.contains(newAttribute) && Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                                String location = newDef.getLocation() != null? newDef.getLocation() : _CPX;
                                Trace.logSevere(Utility.FrameworkLogger, ApplicationDefinition.class, "addUniqueChildren", 
                                                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11285",
                                                new Object[] { newChild.getElementName(), location, uniqueAttributeName, newAttribute });
                            }
                        }
                    }
                }
                parent.addChild(newChild);
            }
        }
    }

    private static final String _PACKAGE_ATTRIBUTE = "Package";

    private static final String _SEPARATE_XML_FILES_ATTRIBUTE = "SeparateXMLFiles";

    private static final String _CLIENT_TYPE_ATTRIBUTE = "ClientType";

    private static final String _ERROR_HANDLER_CLASS_ATTRIBUTE = "ErrorHandlerClass";

    private static final String _OPERATION_PROVIDER_ATTRIBUTE = "OperationProvider";

    private static final String _DATA_CONTROL_USAGES = "dataControlUsages";

    private static final String _PAGE_MAPS = "pageMap";

    private static final String _PAGE_DEFINITION_USAGES = "pageDefinitionUsages";

    private static final String _PAGE = "page";

    private static final String _DC = "dc";

    private static final String _USAGE_ID_ATTRIBUTE = "usageId";
    
    private static final String _CPX = "DataBindings.cpx";

    private static final String[] _ATTRIBUTES =
        { "id", "xmlns", "version", _PACKAGE_ATTRIBUTE, _SEPARATE_XML_FILES_ATTRIBUTE, _CLIENT_TYPE_ATTRIBUTE,
          _ERROR_HANDLER_CLASS_ATTRIBUTE, _OPERATION_PROVIDER_ATTRIBUTE };

    private static final String[] _CHILDREN = { _DATA_CONTROL_USAGES, _PAGE_MAPS, _PAGE_DEFINITION_USAGES };
    
    private static final String _APPLICATAION_FEATURES = "ApplicationFeatures";

    private static final String _DEVICE_FEATURES = "DeviceFeatures";
    
    private static final List<String> _CPX_IGNORE_LIST =  Arrays.asList(new String[]{_APPLICATAION_FEATURES, _DEVICE_FEATURES });

}
