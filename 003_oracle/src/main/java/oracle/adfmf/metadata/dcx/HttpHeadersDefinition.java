/*
 * Wraps an XML node and exposes its paramName attribute, cast to String from the untyped attribute
 * value.
 */
package oracle.adfmf.metadata.dcx;

import oracle.adfmf.util.XmlAnyDefinition;

public class HttpHeadersDefinition extends XmlAnyDefinition {
    public HttpHeadersDefinition(XmlAnyDefinition xmlAnyDefinition) {
        super(xmlAnyDefinition);
    }

    public String getParamName() {
        return (String) getAttributeValue("paramName");
    }
}
