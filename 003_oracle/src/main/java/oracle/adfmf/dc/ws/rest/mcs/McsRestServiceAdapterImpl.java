package oracle.adfmf.dc.ws.rest.mcs;

import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.dc.ws.rest.RestServiceAdapterImpl;

/**
 * Implementation of REST service adapter for Mobile Cloud Service requests.
 */
public class McsRestServiceAdapterImpl
  extends RestServiceAdapterImpl
{
  public McsRestServiceAdapterImpl(String namespace, String connName,
                                   String op)
  {
    super(namespace, connName, op);
  }

  /**
   * Returns the original request properties together with the common headers
   * required for a MCS request.
   * 
   * @return a map of key/value header pairs
   */
  public Map<String, String> getRequestProperties()
  {
    // get the original request properties to preserve their current behavior
    Map<String, String> origProps = super.getRequestProperties();
    // A new map is built so the map returned by the superclass is never modified here.
    Map<String, String> props = new HashMap<String, String>();
    if (origProps != null && !origProps.isEmpty())
    {
        props.putAll(origProps);
    }
    // MCS headers are added after the original properties, so they replace any original property
    // with the same name.
    props.putAll(McsUtil.getMCSHeaders());
    return props;
  }
}
