/*
 * Iterator adapter for REST generic types. It reports every attribute's type as String and returns
 * attribute values from the base adapter unchanged.
 */
package oracle.adfmf.dc.ws.rest;

import oracle.adfmf.bindings.BindingContainer;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericTypeIteratorAdapter;
import oracle.adfmf.util.XmlAnyDefinition;

public class RestGenericTypeIteratorAdapter extends GenericTypeIteratorAdapter
{
  public RestGenericTypeIteratorAdapter(DataControl dc, XmlAnyDefinition metadataDef, BindingContainer bc, GenericType provider)
  {
    super(dc, metadataDef, bc, provider);
  }
  @Override
  public Class getAttributeType(String name)
  {
    // Fixed for every name, including names that match no attribute at all.
    return String.class;
  }

  @Override
  public Object getAttributeValue(String name)
  {
    Object value = super.getAttributeValue(name);
     
    return value;
  }
}
