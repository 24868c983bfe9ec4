package oracle.adfmf.dc.ws.rest;

import java.util.List;
import java.util.Set;

//A wrapper class for the text/plain response. This is created to provide the non-tree based model to the GenericType interfaces
class StringResponseWrapper extends RestResponseWrapper {

  private final String str;
    
  StringResponseWrapper(String str)
  {
    this.str = str;
  }
  
  @Override
  String getText()
  {
    return str;
  }

  @Override
  Set getAttributeNames()
  {
    return null;
  }
  
  @Override
  Object getAttributeValue(String attrName)
  {
    return null;
  }
  
  @Override
  String getElementName()
  {
    return null;
  }
  
  @Override
  List getChildren()
  {
    return null;
  }
}
