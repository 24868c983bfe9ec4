package oracle.adfmf.metadata.dcx.rest;

import oracle.adfmf.metadata.dcx.DefinitionDefinition;
import oracle.adfmf.metadata.dcx.HttpHeadersDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * One REST request of a data control: the connection (@name), the path after the connection's
 * url (@source, with ##param## placeholders), @httpMethod, and the parameters and httpHeaders
 * children.
 */
public class RestDefinitionDefinition extends DefinitionDefinition {
  public RestDefinitionDefinition(XmlAnyDefinition any) {
    super(any);
  }

  public String getName() {
    return getAttributeStringValue("name");
  }

  public String getSource() {
    return getAttributeStringValue("source");
  }

  public String getHttpMethod() {
    return getAttributeStringValue("httpMethod");
  }

  /**
   * @return the parameters child, or null.
   */
  public RestParametersDefinition getParametersDef() {
    XmlAnyDefinition any = getChildDefinition("parameters");
    return (any == null) ? null : new RestParametersDefinition(any);
  }

  /**
   * @return the httpHeaders child, or null.
   */
  public HttpHeadersDefinition getHttpHeadersDef() {
    XmlAnyDefinition any = getChildDefinition("httpHeaders");
    return (any == null) ? null : new HttpHeadersDefinition(any);
  }
}
