/*
 * Adapts an XmlAnyDefinition node to RestResponseWrapper. The text, the attribute names and values
 * and the element name are read straight from the wrapped node, and the child nodes are rewrapped
 * one by one.
 */
package oracle.adfmf.dc.ws.rest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.adfmf.util.XmlAnyDefinition;

class AnyResponseWrapper extends RestResponseWrapper {

    private final XmlAnyDefinition any;

    AnyResponseWrapper(XmlAnyDefinition any) {
        this.any = any;
    }

    String getText() {
        return any.getText();
    }

    Set getAttributeNames() {
        return any.getAttributeNames();
    }

    Object getAttributeValue(String attrName) {
        return any.getAttributeValue(attrName);
    }

    String getElementName() {
        return any.getElementName();
    }

    List getChildren() {
        // A node with no child list gives null, not an empty list. Otherwise each child is cast to
        // XmlAnyDefinition and passed through RestResponseWrapper.create, and the children keep
        // their original order.
        List result = null;
        final List children = any.getChildren();
        if (children != null) {
            final int len = children.size();
            result = new ArrayList(len);
            final Iterator it = children.iterator();
            while (it.hasNext()) {
                final RestResponseWrapper value = RestResponseWrapper.create((XmlAnyDefinition) it.next());
                result.add(value);
            }
        }
        return result;
    }
}
