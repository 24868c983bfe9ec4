package oracle.adfmf.dc.ws;

import oracle.adfmf.metadata.dcx.AdapterDataControlDefinition;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;
import oracle.adfmf.metadata.dcx.rest.RestSourceDefinition;

/**
 * Web-service data control of a dcx AdapterDataControl whose Source describes REST operations:
 * its provider registers one operation per operation of the bean definition.
 */
public class WebServiceDataControl extends WebServiceDataControlAdapter {
  protected void loadDataControlDefinition(XmlBasedDataControlDefinition dcd) {
    AdapterDataControlDefinition adc = new AdapterDataControlDefinition(dcd);
    WebServiceObject wso = (WebServiceObject)getDataProviderManager().getDataProvider(getName());
    wso.registerBean(adc, (RestSourceDefinition)adc.getSourceDefinition());
  }
}
