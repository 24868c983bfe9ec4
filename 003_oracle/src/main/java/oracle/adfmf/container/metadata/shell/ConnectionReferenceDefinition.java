package oracle.adfmf.container.metadata.shell;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class extends the XmlAnyDefintion class and provides access to the 
 * data of a connection reference.
 */
public class ConnectionReferenceDefinition extends XmlAnyDefinition
{
    
  /**
   * Creates a new instance of ConnectionReferenceDefinition
   * @param def
   */
  public ConnectionReferenceDefinition(XmlAnyDefinition def)
  {
    super(def);
  }

  protected String getConnectionName()
  {
    return getAttributeStringValue("name");
  }

  /**
   * Retrieve the remote URL for the passed in connection name, preferring an
   * override if one is defined.
   * 
   * @param connectionName
   * @return the remote URL, or null if none is defined
   */
  public String getRemoteUrl(String connectionName)
  {

    String val = null;

    // override?
    if ( (val = (String)OverrideManager.getAttributeOverride(connectionName, "urlconnection", "url")) != null)
    {
      return val;
    }
    else
    {
      XmlAnyDefinition refAddresses = getChildDefinition("RefAddresses");
      if (refAddresses != null)
      {
        // XmlRefAddr
        XmlAnyDefinition xmlRefAddr = refAddresses.getChildDefinition("XmlRefAddr", "addrType", connectionName);
        if (xmlRefAddr != null)
        {
          // contents
          XmlAnyDefinition contents = xmlRefAddr.getChildDefinition("Contents");
          if (contents != null)
          {
            // url connection
            XmlAnyDefinition urlconnection = contents.getChildDefinition("urlconnection", "name", connectionName);
            if (urlconnection != null)
            {
              Object url = urlconnection.getAttributeValue("url");
              return (url != null) ? url.toString() : null;
            }
          }
        }
      }
    }
    return null;
  }
}
